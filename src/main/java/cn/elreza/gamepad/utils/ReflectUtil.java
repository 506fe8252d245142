/*
 * Builds an object from a class name through reflection, matching a declared constructor by its
 * exact parameter types.
 */
package cn.elreza.gamepad.utils;

import java.lang.reflect.Constructor;

public final class ReflectUtil {

    /**
     * 通过（可能非公开的）构造器创建实例，失败返回null
     */
    public static Object newInstance(String classFullName, Class<?>[] paraTypes, Object[] args) {
        Object instance = null;
        try {
            Class<?> clazz = Class.forName(classFullName);
            final Constructor<?> constructor = clazz.getDeclaredConstructor(paraTypes);
            constructor.setAccessible(true);
            instance = constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
