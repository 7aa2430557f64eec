/*
 * Collects converter settings for one handler, target and interface set, then creates the JDK
 * proxy and wraps it in a Proxy. Template holds a converter list apart from any handler or target,
 * so one set of converters can be applied to many proxies. applyAsBuilder copies the template's
 * converters into a new builder, while applyAsProxy hands the template's own list on.
 */
package com.github.pridedex.interceptor;

import com.github.pridedex.interceptor.converter.Converter;
import com.github.pridedex.interceptor.converter.ConverterSettings;
import com.github.pridedex.interceptor.methodinterceptor.MethodInterceptor;

import java.util.ArrayList;
import java.util.List;

public class ProxyBuilder {

    private final Object handler;
    private final Object target;
    private final Class<?>[] interfaces;
    /**
     * buildProxy passes this same list instance to the Proxy it returns, so converters added after
     * buildProxy also appear in that Proxy's getConverterSettingses.
     */
    private final List<ConverterSettings<?>> converterSettingses = new ArrayList<>();

    /**
     * Callers get instances through Interceptor.builder or Template.applyAsBuilder.
     */
    protected ProxyBuilder(Object handler, Object target, Class<?>[] interfaces) {
        this.handler = handler;
        this.target = target;
        this.interfaces = interfaces;
    }

    /**
     * Returns this so calls can be chained; entries are appended in call order, and duplicates are
     * kept.
     */
    public <TO> ProxyBuilder withConverter(Class<? extends TO> to, Converter<TO> converter) {
        this.converterSettingses.add(new ConverterSettings<>(to, converter));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> Proxy<V> buildProxy() {
        Object o = java.lang.reflect.Proxy.newProxyInstance(
                Interceptor.class.getClassLoader(),
                this.interfaces,
                new MethodInterceptor(this.handler, this.target, this.interfaces, this.converterSettingses));
        return new Proxy<>((V) o, this.target, this.handler, this.interfaces, this.converterSettingses);
    }

    public static final class Template {

        private final List<ConverterSettings<?>> converterSettingses = new ArrayList<>();

        /**
         * Instances come from Interceptor.template(), because this constructor is package-private.
         */
        Template() {

        }

        public <TO> Template withConverter(Class<? extends TO> to, Converter<TO> converter) {
            this.converterSettingses.add(new ConverterSettings<>(to, converter));
            return this;
        }

        public ProxyBuilder applyAsBuilder(Object handler, Object target, Class<?>[] interfaces) {
            ProxyBuilder proxyBuilder = new ProxyBuilder(handler, target, interfaces);
            // Copies the template's entries into the builder's own list, so later additions to
            // either one do not affect the other.
            proxyBuilder.converterSettingses.addAll(this.converterSettingses);
            return proxyBuilder;
        }

        @SuppressWarnings("unchecked")
        public <V> Proxy<V> applyAsProxy(Object handler, Object target, Class<?>[] interfaces) {
            // Unlike applyAsBuilder, this passes the template's own list, so converters added to
            // the template later also show up in this Proxy's list.
            Object o = java.lang.reflect.Proxy.newProxyInstance(
                    Interceptor.class.getClassLoader(),
                    interfaces,
                    new MethodInterceptor(handler, target, interfaces, this.converterSettingses));
            return new Proxy<>((V) o, target, handler, interfaces, this.converterSettingses);
        }


    }

}
