/*
 * Pairs a converter with a declared target type. canConvert and canConvertFrom return the queried
 * class when the converter accepts it and null otherwise, so MethodBridge can test for a match and
 * pass the class on in one step. convert and convertFrom pass their values straight to the
 * converter.
 */
package com.github.pridedex.interceptor.converter;

public class ConverterSettings<TO> {

    private final Class<? extends TO> toType;
    private final Converter<TO> converter;

    public ConverterSettings(Class<? extends TO> toType, Converter<TO> converter) {
        this.toType = toType;
        this.converter = converter;
    }

    public Class<?> canConvert(Class<?> type) {
        if(this.converter.canConvert(type)) {
            return type;
        }

        return null;
    }

    public Class<?> canConvertFrom(Class<?> fromType) {
        if(this.converter.canConvertFrom(fromType)) {
            return fromType;
        }

        return null;
    }

    /**
     * Only stored and returned here; matching goes through the converter's checks, not this type.
     */
    public Class<?> getToType() {
        return this.toType;
    }

    public TO convert(Object o, ConvertType convertType) {
        return this.converter.convert(o, convertType);
    }

    public Object convertFrom(TO to, Class<?> fromType, ConvertType convertType) {
        return converter.convertFrom(to, fromType, convertType);
    }

}
