package com.norvarel.framework.core.service;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务注册表：按接口名登记实现类，get 时创建(单例则缓存)实现对象。
 * 未手动登记的接口在声明了 @QkServiceDeclare 的实现类中查找。
 */
public class QKServiceManager {
    private static final String TAG = "QKServiceManager";

    /**
     * 声明了 @QkServiceDeclare 的实现类(相当于编译期生成的服务索引)
     */
    private static final String[] DECLARED_SERVICES = {
            "com.quaveza.gcenter.push.GCPushManager",
    };

    /**
     * All three maps are keyed by interface name. They are touched only under the class lock,
     * because every public method is synchronized.
     */
    private static final Map<String, Class> sImplMap = new HashMap<>();
    private static final Map<String, Boolean> sSingletonMap = new HashMap<>();
    private static final Map<String, Object> sInstanceMap = new HashMap<>();
    private static boolean sDeclaredLoaded;

    public static synchronized void add(String apiName, Class impl, boolean singleton) {
        if (apiName == null || impl == null) {
            return;
        }
        sImplMap.put(apiName, impl);
        sSingletonMap.put(apiName, singleton);
        // Re-adding an interface replaces its implementation and drops any cached instance, so the
        // next get builds from the new class. Null arguments are ignored.
        sInstanceMap.remove(apiName);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> api) {
        if (api == null) {
            return null;
        }
        String apiName = api.getName();
        Object instance = sInstanceMap.get(apiName);
        if (instance != null) {
            return (T) instance;
        }
        Class impl = sImplMap.get(apiName);
        if (impl == null) {
            // The declared list is scanned only on a miss, and only once per process.
            loadDeclaredServices();
            impl = sImplMap.get(apiName);
        }
        if (impl == null) {
            Log.e(TAG, "no service for " + apiName);
            return null;
        }
        try {
            // The implementation needs a no-argument constructor, of any visibility.
            // Non-singletons get a new object on each call.
            Constructor constructor = impl.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Throwable e) {
            Log.e(TAG, "create service " + impl.getName() + " failed", e);
            return null;
        }
        // The type check happens after construction. A mismatch returns null and is never cached.
        if (!api.isInstance(instance)) {
            Log.e(TAG, impl.getName() + " does not implement " + apiName);
            return null;
        }
        // Only singletons are cached, using the flag from add or from the declaration.
        if (Boolean.TRUE.equals(sSingletonMap.get(apiName))) {
            sInstanceMap.put(apiName, instance);
        }
        return (T) instance;
    }

    /**
     * 读取声明类上的注解并登记，手动 add 过的接口不被覆盖
     */
    private static void loadDeclaredServices() {
        if (sDeclaredLoaded) {
            return;
        }
        // The flag is set before the loop, so a class that fails to load is never tried again.
        sDeclaredLoaded = true;
        for (String className : DECLARED_SERVICES) {
            try {
                Class impl = Class.forName(className);
                QkServiceDeclare declare = (QkServiceDeclare) impl.getAnnotation(QkServiceDeclare.class);
                if (declare == null || declare.api() == null) {
                    continue;
                }
                String apiName = declare.api().getName();
                // A manual add wins over a declaration. An add made after loading also replaces
                // the declared one.
                if (!sImplMap.containsKey(apiName)) {
                    sImplMap.put(apiName, impl);
                    sSingletonMap.put(apiName, declare.singleton());
                }
            } catch (Throwable e) {
                Log.e(TAG, "load declared service " + className + " failed", e);
            }
        }
    }
}
