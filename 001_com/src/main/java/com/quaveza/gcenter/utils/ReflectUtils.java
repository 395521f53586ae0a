package com.quaveza.gcenter.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射链式调用：ReflectUtils.reflect("a.b.C").field("name").get()
 */
public class ReflectUtils {

    private final Class<?> type;
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * 按类名取类，失败时抛出 ReflectException
     */
    public static ReflectUtils reflect(String className) {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 取字段的值(当前对象为 null 时取静态字段)，沿父类查找；结果可继续链式调用
     */
    public ReflectUtils field(String name) {
        // Walks from the current type up through its superclasses; the first declared match wins,
        // so a subclass field hides a parent field of the same name.
        Class<?> t = type;
        while (t != null) {
            try {
                Field field = t.getDeclaredField(name);
                field.setAccessible(true);
                // With no object only static fields can be read; an instance field raises
                // ReflectException here instead of failing inside Field.get.
                if (object == null && !Modifier.isStatic(field.getModifiers())) {
                    throw new ReflectException(new IllegalStateException(name + " is not static"));
                }
                Object value = field.get(object);
                // The next type is the value's runtime class, or the declared type when the value
                // is null, so a chain can continue past a null value to static fields.
                return new ReflectUtils(value == null ? field.getType() : value.getClass(), value);
            } catch (NoSuchFieldException e) {
                t = t.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchFieldException(name + " in " + type.getName()));
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
