/*
 * Serves as the invocation handler behind a proxy: each interface call is routed to a matching
 * method on the base object, or else to the interface's default body. The result may then pass
 * through an interceptor object. A method matches by name, which an @Intercept entry for the
 * base's exact class may replace. It must also match the parameter and return types after any
 * @Convert rewriting, using the shared converter settings. A MethodBridge wraps the matched method
 * and performs the call.
 */
package com.github.pridedex.interceptor.methodinterceptor;

import com.github.pridedex.interceptor.annotation.Convert;
import com.github.pridedex.interceptor.annotation.Intercept;
import com.github.pridedex.interceptor.annotation.Result;
import com.github.pridedex.interceptor.bridge.MethodBridge;
import com.github.pridedex.interceptor.converter.ConverterSettings;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

public class MethodInterceptor implements InvocationHandler {

    private final Object interceptor;
    private final Object base;
    private final Class<?>[] interfaces;
    /**
     * Read-only view shared by every find and MethodBridge made for this handler. It wraps the
     * caller's list, so later changes to that list still show through.
     */
    private final List<ConverterSettings<?>> converterSettingses;

    public MethodInterceptor(Object interceptor, Object base, Class<?>[] interfaces) {
        this(interceptor, base, interfaces, new ArrayList<>());
    }

    public MethodInterceptor(Object interceptor, Object base, Class<?>[] interfaces, List<ConverterSettings<?>> converterSettingses) {
        this.interceptor = interceptor;
        this.base = base;
        this.interfaces = interfaces;
        this.converterSettingses = Collections.unmodifiableList(converterSettingses);
    }

    /**
     * Checks getDeclaredMethods first, which covers non-public methods of that class alone, then
     * getMethods for public inherited ones. Returns null when neither holds a match.
     */
    public static MethodBridge find(String alternativeName, Method interfaceMethod, Class<?> in, MethodInterceptor methodInterceptor) {
        MethodBridge extracted = find(alternativeName, interfaceMethod, in.getDeclaredMethods(), methodInterceptor);

        if (extracted != null) {
            return extracted;
        }

        return find(alternativeName, interfaceMethod, in.getMethods(), methodInterceptor);
    }

    public static MethodBridge find(String alternativeName, Method interfaceMethod, Method[] methods, MethodInterceptor methodInterceptor) {
        // A non-null @Intercept name replaces the interface method's name, but types are still
        // checked against the interface method.
        String name = alternativeName != null ? alternativeName : interfaceMethod.getName();

        for (Method method : methods) {
            // Another parameter count can't match, and convertParamToTypes would read past its types.
            if (method.getName().equals(name) && method.getParameterCount() == interfaceMethod.getParameterCount()) {

                // Example: setBreed(Breeds) against setCatBreed(CatBreed) passes only when the
                // @Convert lookup yields CatBreed for index 0.
                Class<?>[] parameterTypes = convertParamToTypes(interfaceMethod.getParameters(), method, methodInterceptor.converterSettingses);
                Class<?> returnType = convertReturnType(interfaceMethod, method, methodInterceptor.converterSettingses);

                // Parameter types must be equal, while the candidate's return type may be the
                // expected type or a subtype of it.
                if (Arrays.deepEquals(method.getParameterTypes(), parameterTypes)
                        && returnType.isAssignableFrom(method.getReturnType())) {
                    // The first match in array order wins, so declared methods shadow inherited
                    // ones.
                    return new MethodBridge(method, interfaceMethod, methodInterceptor.converterSettingses);
                }
            }
        }

        return null;
    }

    /**
     * Returns the interceptor method's result, or lastResult when no method fits or it returns
     * null, as a void method does through reflection.
     */
    public static Object invoke(Object interceptor, Method toInvoke, Object[] args, Object lastResult) throws InvocationTargetException, IllegalAccessException {
        // Declared methods first, then public inherited ones, in one search: the first that fits runs once.
        Method[] methods = Stream.concat(Arrays.stream(interceptor.getClass().getDeclaredMethods()),
                Arrays.stream(interceptor.getClass().getMethods())).toArray(Method[]::new);
        Object result = invoke(interceptor, methods, toInvoke, args, lastResult);

        if (result != null) {
            return result;
        }

        return lastResult;
    }

    private static Object invoke(Object interceptor, Method[] interceptorMethods, Method interceptedMethod, Object[] fullArgs, Object result) throws InvocationTargetException, IllegalAccessException {
        methods:
        for (Method method : interceptorMethods) {
            if (!method.getName().equals(interceptedMethod.getName())) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            Parameter[] parameterTypes = method.getParameters();
            Parameter[] fullParameterTypes = interceptedMethod.getParameters();

            // Cursor into the call's arguments that only non-@Result parameters advance. Arguments
            // left after the candidate's last parameter are not passed.
            int toGet = 0;

            for (int i = 0; i < parameterTypes.length; i++) {
                Parameter parameter = parameterTypes[i];

                Parameter fp = null;

                if (toGet < fullParameterTypes.length) {
                    fp = fullParameterTypes[toGet];
                }

                // A @Result parameter must have exactly the intercepted return type. A mismatch
                // here throws instead of trying the next candidate.
                if (parameter.getAnnotation(Result.class) != null) {
                    if (parameter.getType() == interceptedMethod.getReturnType()) {
                        args.add(result);
                    } else {
                        throw new IllegalStateException("Invalid return '" + interceptedMethod.getReturnType() + "' for method expecting result '" + parameter.getType() + "'");
                    }
                } else {
                    // Matching is exact, so an Object parameter does not take a String. A
                    // candidate with more plain parameters than the call supplies is skipped. With
                    // no call arguments, fp stays null and fullArgs is never indexed.
                    if (fp != null && parameter.getType() == fp.getType()) {
                        args.add(fullArgs[toGet]);
                        toGet++;
                    } else {
                        continue methods;
                    }
                }
            }

            Object[] argsArray = args.toArray();
            method.setAccessible(true);
            // Prints every interceptor call's arguments to standard output.
            System.out.println(Arrays.toString(argsArray));

            return method.invoke(interceptor, argsArray);
        }

        return null;
    }

    private static Class<?> convertReturnType(Method method, Method target, List<ConverterSettings<?>> settings) {
        Convert convert = method.getDeclaredAnnotation(Convert.class);

        if (convert != null) {
            Class<?>[] from = convert.value();

            AtomicReference<Class<?>> fromC = new AtomicReference<>();
            Optional<ConverterSettings<?>> settingOpt = MethodBridge.find(from, target, settings, fromC);

            if (settingOpt.isPresent()) {
                return fromC.get();
            } else {
                throw new RuntimeException("Cannot find converter from type '" + Arrays.toString(from) + "' to '" + method.getReturnType() + "' in '" + method + "' targ: " + target);
            }
        } else {
            return method.getReturnType();
        }
    }

    private static Class<?>[] convertParamToTypes(Parameter[] types, Method target, List<ConverterSettings<?>> settings) {
        Class<?>[] out = new Class<?>[types.length];

        for (int i = 0; i < types.length; i++) {
            out[i] = types[i].getType();
            Class<?> targType = target.getParameterTypes()[i];

            Parameter param = types[i];

            Convert convert = param.getAnnotation(Convert.class);

            if (convert != null) {
                Class<?>[] from = convert.value();

                AtomicReference<Class<?>> fromC = new AtomicReference<>();
                Optional<ConverterSettings<?>> settingOpt = MethodBridge.findParam(from, targType, settings, fromC);

                if (settingOpt.isPresent()) {
                    out[i] = fromC.get();
                } else {
                    throw new RuntimeException("Cannot find converter from type(s) '" + param.getType() + "' to '" + Arrays.toString(from) + "'");
                }
            }
        }

        return out;
    }

    public Object getInterceptor() {
        return interceptor;
    }

    public Object getBase() {
        return base;
    }

    public Class<?>[] getInterfaces() {
        return interfaces;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Only the first @Intercept whose ifClass equals the base's exact runtime class counts; a
        // subclass of ifClass gets no alternative name.
        Intercept[] intercepts = method.getDeclaredAnnotationsByType(Intercept.class);

        String alt = null;

        for (Intercept intercept : intercepts) {
            if (intercept.ifClass() == base.getClass()) {
                alt = intercept.method();
                break;
            }
        }

        MethodBridge methodBridge = find(alt, method, this.base.getClass(), this);

        Object result = null;

        if (methodBridge != null) {
            result = methodBridge.invoke(this.base, args);
        } else if (method.isDefault()) {

            Class<?> cls = method.getDeclaringClass();

            // A lookup with private access to the interface, so unreflectSpecial may invoke its default method.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(cls, MethodHandles.lookup());

            // bindTo(proxy) runs the default body with the proxy as this, so its calls to other
            // interface methods return through this handler.
            result = lookup.unreflectSpecial(method, cls).bindTo(proxy).invokeWithArguments(args);
        }

        // A non-void call yielding null is reported as not implemented, whether no method matched
        // or the matched call returned null.
        if (result == null && method.getReturnType() != void.class) {
            throw new IllegalStateException("Method " + method + " isn't implemented and cannot be found in base class: '" + this.base.getClass().getCanonicalName() + "'");
        }

        // invoke interceptor
        if (this.interceptor == null) {
            return result;
        } else {
            // The interceptor gets the original arguments and this result; a non-null return from
            // it replaces the result.
            return MethodInterceptor.invoke(this.interceptor, method, args, result);
        }
    }
}
