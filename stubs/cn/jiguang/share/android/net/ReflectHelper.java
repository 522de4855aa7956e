package cn.jiguang.share.android.net;

import java.lang.reflect.Method;

/**
 * Replacement for the share SDK's reflection helper, which no registry serves: it loads classes
 * and invokes public methods by name.
 */
public class ReflectHelper {
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalArgumentException e) {
                    // another overload of the same name and arity
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
