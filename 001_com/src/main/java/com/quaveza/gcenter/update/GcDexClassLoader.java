/*
 * Loads the SDK's classes from a jar and registers them with GcBridge. loadAllClass reads the
 * shared LoadRemote.gcShellConfig, maps each key class to the class this loader loads by name,
 * then checks that the callback's shell version and market equal BuildConfig.SDK_VERSION and
 * BuildConfig.MARKET.
 */
package com.quaveza.gcenter.update;

import com.quaveza.gcenter.GcBridge;
import com.quaveza.gcenter.MatchShellException;
import com.quaveza.gcenter.shell.BuildConfig;

import dalvik.system.DexClassLoader;

import java.util.Map;

public class GcDexClassLoader extends DexClassLoader {

    public GcDexClassLoader(String dexPath, String optimizedDirectory,
                            String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    /**
     * Set only on the last step of loadAllClass, so it stays false when the config is missing, a
     * class is not found or a check throws. It is volatile so a write here is visible to readers
     * on other threads.
     */
    private volatile boolean isInitialized;

    public void loadAllClass() throws MatchShellException, ClassNotFoundException {
        if (LoadRemote.gcShellConfig == null) {
            return;
        }
        if (LoadRemote.gcShellConfig.getBridgeClassMap() == null) {
            return;
        }

        Map<Class, String> bridgeClassMap = LoadRemote.gcShellConfig.getBridgeClassMap();
        if (bridgeClassMap != null) {
            for (Map.Entry<Class, String> entry : bridgeClassMap.entrySet()) {
                GcBridge.ins().add(entry.getKey(), loadClass(entry.getValue()));
            }
        }

        if (LoadRemote.gcShellConfig.getConfigCallback() != null) {
            // This callback runs before the version and market checks, so it still fires when one
            // of those checks then throws.
            LoadRemote.gcShellConfig.getConfigCallback().initSdkSuccessful();
            String shellVersion = LoadRemote.gcShellConfig.getConfigCallback().getShellVersion();
            String shellMarket = LoadRemote.gcShellConfig.getConfigCallback().getSdkMarket();
            if (!BuildConfig.SDK_VERSION.equals(shellVersion)) {
                throw new MatchShellException("版本匹配异常");
            }
            if (!BuildConfig.MARKET.equals(shellMarket)) {
                throw new MatchShellException("market匹配异常");
            }
        }
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }
}
