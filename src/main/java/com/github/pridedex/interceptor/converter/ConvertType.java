/*
 * Encodes where a conversion happens as one int: RETURN() stores -1 and PARAMETER(i) stores i. Any
 * negative position counts as a return and any position of zero or more as a parameter, so
 * PARAMETER(2) is a parameter and RETURN() is a return.
 */
package com.github.pridedex.interceptor.converter;

public class ConvertType {

    private final int position;

    public ConvertType(int position) {
        this.position = position;
    }

    public static ConvertType RETURN() {
        return new ConvertType(-1);
    }

    public static ConvertType PARAMETER(int index) {
        return new ConvertType(index);
    }

    public static boolean isReturn(ConvertType type) {
        return type.position <= -1;
    }

    public static boolean isParameter(ConvertType type) {
        return type.position >= 0;
    }

    public boolean isReturn() {
        return ConvertType.isReturn(this);
    }

    public boolean isParameter() {
        return ConvertType.isParameter(this);
    }
}
