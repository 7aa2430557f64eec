package com.github.pridedex.interceptor.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.StringJoiner;

public class Utils {

    /**
     * One message per argument whose runtime class is not assignable to the parameter at that
     * index (a primitive parameter takes its box); joined by spaces, empty when all fit. A null
     * argument throws NullPointerException at getClass().
     */
    public static String findIllegal(Method method, Object... args) {

        StringJoiner joiner = new StringJoiner(" ");

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];

            Class<?> parameterClass = method.getParameterTypes()[i];

            if (!MethodType.methodType(parameterClass).wrap().returnType().isAssignableFrom(arg.getClass())) {

                joiner.add(String.format("Invalid argument at index %d. Expected type '%s', found type '%s (toString: %s)'.",
                        i,
                        parameterClass.getCanonicalName(),
                        arg.getClass().getCanonicalName(),
                        arg));
            }
        }

        return joiner.toString();
    }
}
