/*
 * Wraps a target object in a JDK dynamic proxy for the given interfaces, with each call on the
 * proxy handled by a MethodInterceptor built from the handler, the target and those interfaces.
 * getFor builds the proxy at once with no converters. builder and template return ProxyBuilder
 * objects, so converters can be added before the proxy is made. main and the nested Hyper,
 * MyInterceptor and Original types build a proxy over Original with MyInterceptor as handler, then
 * print what callMe on that proxy returns.
 */
package com.github.pridedex.interceptor;

import com.github.pridedex.interceptor.annotation.Result;
import com.github.pridedex.interceptor.methodinterceptor.MethodInterceptor;

import java.util.Collections;

public class Interceptor {

    public static <V> Proxy<V> getFor(Object handler, Object target, Class<?> interfaceClass) {
        // Wraps the single interface in a one-element array so both overloads share one path.
        return getFor(handler, target, new Class[] {interfaceClass});
    }

    @SuppressWarnings("unchecked")
    public static <V> Proxy<V> getFor(Object handler, Object target, Class<?>[] interfaces) {
        // The interfaces must be visible from this class's loader, or newProxyInstance throws
        // IllegalArgumentException.
        Object implemented = java.lang.reflect.Proxy.newProxyInstance(
                Interceptor.class.getClassLoader(),
                interfaces,
                new MethodInterceptor(handler, target, interfaces));
        // The cast to V is unchecked, so a wrong V only fails where the proxy is used; this path
        // always records an empty converter list.
        return new Proxy<>((V) implemented, target, handler, interfaces, Collections.emptyList());
    }


    public static ProxyBuilder builder(Object handler, Object target, Class<?> interfaces) {
        return builder(handler, target, new Class<?>[] {interfaces});
    }

    public static ProxyBuilder builder(Object handler, Object target, Class<?>[] interfaces) {
        return new ProxyBuilder(handler, target, interfaces);
    }

    public static ProxyBuilder.Template template() {
        return new ProxyBuilder.Template();
    }

    public static void main(String[] args) {
        Hyper theHyper = (Hyper) Interceptor.getFor(new MyInterceptor(), new Original(), Hyper.class).getProxy();

        System.out.println("Result: " + theHyper.callMe("abcdef"));
    }

    public interface Hyper {

        default int callMe(String name) {
            System.out.println("Name: " + name);
            return 9;
        }

    }

    public static class MyInterceptor {

        public int callMe(String name, @Result int result) {
            System.out.println("[+] Name: " + name + " > result = " + result);
            return name.length();
        }

    }

    public static class Original {
        public int callMe(String name) {
            System.out.println("[-] Name: " + name);
            return 1;
        }
    }

}
