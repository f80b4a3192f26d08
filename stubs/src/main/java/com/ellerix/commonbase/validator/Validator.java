/** Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: checks the @NotNull fields of an object. */
package com.ellerix.commonbase.validator;

import com.ellerix.commonbase.annotation.NotNull;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public class Validator {

    /**
     * @return true when every @NotNull field (of the class and its superclasses) holds a value that
     * is neither null nor empty (empty string, collection or map); false otherwise, and for a null object
     */
    public static boolean validate(Object obj) {
        if (obj == null) {
            return false;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(NotNull.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null
                        || value instanceof CharSequence && ((CharSequence) value).length() == 0
                        || value instanceof Collection && ((Collection<?>) value).isEmpty()
                        || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
