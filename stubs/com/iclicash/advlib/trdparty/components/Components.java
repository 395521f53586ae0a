// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.trdparty.components.Components): the registry where the host
// puts the views the SDK creates by tag.
package com.iclicash.advlib.trdparty.components;

import java.util.HashMap;
import java.util.Map;

public class Components {

    public interface ComponentCallback {
        <T> T newInstance(Object... args);
    }

    private final Map<String, ComponentCallback> components = new HashMap<>();

    private static class Inner {
        private static final Components INSTANCE = new Components();
    }

    public static Components getInstance() {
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
