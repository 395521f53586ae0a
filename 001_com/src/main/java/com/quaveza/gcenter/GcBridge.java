package com.quaveza.gcenter;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 壳与热更包之间的桥：记录每个接口对应的实现类(由热更包的类加载器加载)，并为每个接口提供唯一实例。
 */
public class GcBridge {
    private static final String TAG = "GcBridge";

    /**
     * Maps an interface to its implementation class; instanceMap holds the one object built for
     * each interface.
     */
    private final Map<Class, Class> classMap = new HashMap<>();
    private final Map<Class, Object> instanceMap = new HashMap<>();

    private GcBridge() {
    }

    public static GcBridge ins() {
        return Inner.instance;
    }

    private static class Inner {
        private static final GcBridge instance = new GcBridge();
    }

    /**
     * 登记接口的实现类；重新加载(如远程包失败改用内置包)时替换旧的实现，旧实例随之作废。
     */
    public synchronized void add(Class api, Class impl) {
        if (api == null || impl == null) {
            return;
        }
        // This rejects an implementation that would make the unchecked cast in callProxyObj throw
        // ClassCastException.
        if (!api.isAssignableFrom(impl)) {
            Log.e(TAG, impl.getName() + " does not implement " + api.getName());
            return;
        }
        classMap.put(api, impl);
        // Drops the cached object so the next callProxyObj builds one from the newly registered
        // class.
        instanceMap.remove(api);
    }

    /**
     * 取接口的实现对象，第一次调用时创建，之后返回同一个实例；接口未登记时返回 null。
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T callProxyObj(Class<T> api) {
        Object obj = instanceMap.get(api);
        if (obj != null) {
            return (T) obj;
        }
        Class impl = classMap.get(api);
        if (impl == null) {
            Log.e(TAG, "no implementation registered for " + api.getName());
            return null;
        }
        try {
            // Needs a no-argument constructor; setAccessible allows it to be private.
            Constructor constructor = impl.getDeclaredConstructor();
            constructor.setAccessible(true);
            obj = constructor.newInstance();
            instanceMap.put(api, obj);
            return (T) obj;
        } catch (Throwable e) {
            Log.e(TAG, "create " + impl.getName() + " failed", e);
            return null;
        }
    }
}
