/*
 * Invokes one method by reflection while reading @Convert annotations from a paired main method.
 * For each parameter of main that carries @Convert, findParam picks converter settings and
 * convertFrom replaces the argument before the call. After the call, @Convert on main itself makes
 * find pick settings by method's return type, and convert replaces the result. Both lookups use
 * the converter settings list given to the constructor.
 */
package com.github.pridedex.interceptor.bridge;

import com.github.pridedex.interceptor.annotation.Convert;
import com.github.pridedex.interceptor.converter.ConvertType;
import com.github.pridedex.interceptor.converter.ConverterSettings;
import com.github.pridedex.interceptor.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public class MethodBridge {

    private final Method     method;
    private final Method     main;
    private final List<ConverterSettings<?>> converterSettingses;

    public MethodBridge(Method method, Method main, List<ConverterSettings<?>> converterSettingses) {
        this.method = method;
        this.main = main;
        this.converterSettingses = converterSettingses;
    }

    /**
     * For each settings entry, scans from in order and stops at the first class that target's
     * return type is assignable to. The entry is kept only if its converter accepts that class;
     * later classes are never tried. For example, with from {Number, Integer} and return type
     * Integer, Number matches first, so a converter that rejects Number but accepts Integer is
     * still skipped. When ref is non-null, it receives the accepted class. The result is empty if
     * no entry passes.
     */
    public static Optional<ConverterSettings<?>> find(
            Class<?>[] from,
            Method target,
            List<ConverterSettings<?>> converterSettingses,
            AtomicReference<Class<?>> ref
    ) {
        return converterSettingses.stream().filter(converterSettings -> {
            for (Class<?> cfrom : from) {
                if (cfrom.isAssignableFrom(target.getReturnType())) {
                    Class<?> con;
                    if ((con = converterSettings.canConvert(cfrom)) != null) {
                        if (ref != null)
                            ref.set(con);
                        return true;
                    } else return false;
                }
            }
            return false;
        }).findAny();
    }

    /**
     * Same first-match rule as find, but tested against the parameter type pType and the
     * converter's canConvertFrom.
     */
    public static Optional<ConverterSettings<?>> findParam(Class<?>[] type, Class<?> pType, List<ConverterSettings<?>> converterSettingses, AtomicReference<Class<?>> ref) {
        return converterSettingses.stream().filter(converterSettings -> {
            for (Class<?> cfrom : type) {
                if (cfrom.isAssignableFrom(pType)) {
                    Class<?> con;
                    if ((con = converterSettings.canConvertFrom(cfrom)) != null) {
                        if (ref != null)
                            ref.set(con);
                        return true;
                    } else return false;
                }
            }
            return false;
        }).findAny();
    }

    public Method getMethod() {
        return method;
    }

    public Object invoke(Object instance, Object... arguments) throws InvocationTargetException, IllegalAccessException {
        Parameter[] parameters = method.getParameters();
        // Converted arguments go into a copy: the caller's array is handed on to the handler as given.
        arguments = arguments == null ? null : arguments.clone();

        for(int x = 0; x < parameters.length; x++) {
            Parameter parameter = parameters[x];
            // Reads from the copy, so an argument already replaced at an earlier index stays as
            // converted.
            Object argument = arguments[x];

            // Parameters are paired by index, so main needs at least as many parameters as method.
            Parameter mainParameter = this.main.getParameters()[x];

            Convert convert;

            if((convert = mainParameter.getAnnotation(Convert.class)) != null) {
                Optional<ConverterSettings<?>> settingOpt = findParam(convert.value(), parameter.getType(), this.converterSettingses, null);

                // get() throws NoSuchElementException when no converter matches; PARAMETER(x)
                // tells the converter which argument index it is handling.
                arguments[x] = helperFrom(settingOpt.get(), argument, parameter.getType(), ConvertType.PARAMETER(x));
            }

        }

        Object returnObject = null;

        try {
            // Forcing access lets handler methods that are not public be called.
            this.method.setAccessible(true);
            returnObject = this.method.invoke(instance, arguments);
        } catch(IllegalArgumentException e) {
            // Rethrows with a message built from the method and the converted arguments, keeping
            // the original exception as the cause.
            throw new IllegalArgumentException(Utils.findIllegal(this.method, arguments), e);
        }

        Convert convert;

        if((convert = this.main.getDeclaredAnnotation(Convert.class)) != null) {
            Optional<ConverterSettings<?>> settingOpt = find(convert.value(), this.method, this.converterSettingses, null);

            // Only main's own annotation counts here; the lookup uses method's return type, and a
            // missing converter throws NoSuchElementException.
            return helper(settingOpt.get(), returnObject, ConvertType.RETURN());
        }

        return returnObject;

    }

    /**
     * The type parameter captures the wildcard in ConverterSettings<?>, so convert can be called
     * on it.
     */
    private <TO> TO helper(ConverterSettings<TO> converterSettings, Object from, ConvertType convertType) {
        return converterSettings.convert(from, convertType);
    }

    private <TO> Object helperFrom(ConverterSettings<TO> converterSettings, Object from, Class<?> fromType, ConvertType convertType) {
        // The cast to TO is erased and unchecked, so a value of the wrong type fails only inside
        // the converter.
        return converterSettings.convertFrom((TO) from, fromType, convertType);
    }

    @Override
    public String toString() {
        return this.method.toString() + " => " + main.toString();
    }
}
