/*
 * Runtime annotation listing the classes that MethodBridge matches against a parameter's type or a
 * method's return type when it picks a converter.
 */
package com.github.pridedex.interceptor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.METHOD})
public @interface Convert {

    Class<?>[] value();

}
