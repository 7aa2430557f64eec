/*
 * Converts results into TO and arguments out of TO; the two can-methods say which source classes
 * each direction accepts.
 */
package com.github.pridedex.interceptor.converter;

public interface Converter<TO> {

    TO convert(Object from, ConvertType convertType);

    Object convertFrom(TO from, Class<?> to, ConvertType convertType);

    boolean canConvert(Class<?> type);

    boolean canConvertFrom(Class<?> from);

}
