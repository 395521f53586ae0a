// Stand-in for the lot ad SDK bridge (cn.lotks.bridge.view.ComponentsDelegate): the registry where the host
// puts the views the SDK creates by tag.
package cn.lotks.bridge.view;

import java.util.HashMap;
import java.util.Map;

public class ComponentsDelegate {

    public interface ComponentCallback {
        <T> T newInstance(Object... args);
    }

    private final Map<String, ComponentCallback> components = new HashMap<>();

    private static class Inner {
        private static final ComponentsDelegate INSTANCE = new ComponentsDelegate();
    }

    public static ComponentsDelegate getInstance() {
        return Inner.INSTANCE;
    }

    public synchronized void putComponents(String tag, ComponentCallback callback) {
        components.put(tag, callback);
    }

    /**
     * What the SDK calls when it needs the view registered under tag; null when none is registered.
     */
    public synchronized <T> T newComponent(String tag, Object... args) {
        ComponentCallback callback = components.get(tag);
        return callback == null ? null : callback.<T>newInstance(args);
    }
}
