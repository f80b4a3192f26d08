/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: marks a required field; Validator refuses an object whose marked field is null or empty. */
package com.ellerix.commonbase.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotNull {
}
