/*
 * Immutable result of proxy creation: holds the proxy object together with the original target,
 * the handler, the interfaces and the converter settings used to build it. accessField reads a
 * field straight from the original target by reflection.
 */
package com.github.pridedex.interceptor;

import com.github.pridedex.interceptor.converter.ConverterSettings;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public final class Proxy<V> {

    private final V proxyObject;
    private final Object original;
    private final Object handler;
    private final Class<?>[] interfaces;
    private final List<ConverterSettings<?>> converterSettingses;

    Proxy(V proxyObject, Object original, Object handler, Class<?>[] interfaces, List<ConverterSettings<?>> converterSettingses) {
        this.proxyObject = proxyObject;
        this.original = original;
        this.handler = handler;
        this.interfaces = interfaces;
        this.converterSettingses = converterSettingses;
    }

    public V getProxy() {
        return this.proxyObject;
    }

    /**
     * Looks first for a field declared on the original's own runtime class, private ones included,
     * and forces access to it. If that fails, it falls back to getField, which finds only public
     * fields but also searches superclasses and interfaces. If both lookups fail, the second
     * exception is wrapped in a RuntimeException.
     */
    public Object accessField(String field) {
        try {
            Field declared = this.original.getClass().getDeclaredField(field);
            declared.setAccessible(true);
            return declared.get(this.original);
        } catch (IllegalAccessException | NoSuchFieldException e1) {
            try {
                return this.original.getClass().getField(field).get(this.original);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this Proxy's
     * array.
     */
    public Class<?>[] getInterfaces() {
        return interfaces;
    }

    /**
     * The view is read-only, but it still shows later additions to the underlying list, such as
     * converters added to the ProxyBuilder or Template that created this Proxy.
     */
    public List<ConverterSettings<?>> getConverterSettingses() {
        return Collections.unmodifiableList(this.converterSettingses);
    }

    public Object getHandler() {
        return handler;
    }

    public Object getOriginal() {
        return original;
    }

    public V getProxyObject() {
        return proxyObject;
    }
}
