/*
 * Registers two video-view factories with ad component registries when init runs: one under
 * AdVideoView.TAG in Components, and one under LotAdVideoView.TAG in ComponentsDelegate. The
 * second is registered only if the ComponentsDelegate class and its getInstance method resolve at
 * runtime. Each factory builds its view from a Context passed as the first argument.
 */
package com.quaveza.gcenter.ads.player;

import android.content.Context;

import cn.lotks.bridge.view.ComponentsDelegate;

import com.iclicash.advlib.trdparty.components.Components;
import com.quaveza.gcenter.base.ads.IAdPlayerManager;

public class GCAdPlayerManagerWrapper implements IAdPlayerManager {
    @Override
    public void init(Context context) {
        registerAdPlayer();
    }

    /**
     * 注册 AdVideoView
     */
    private static void registerAdPlayer()
    {
        Components.getInstance().putComponents(AdVideoView.TAG, new Components.ComponentCallback()
        {
            @Override
            public <T> T newInstance(Object ... args)
            {
                // Returns null unless the first argument is a Context. The cast to T is unchecked,
                // so the caller's expected type must match the view built here.
                if (args != null && args.length > 0 && args[0] instanceof Context)
                {
                    Context context = (Context) args[0];
                    return (T) new AdVideoView(context);
                }

                return null;
            }
        });


        // lot 播放控件
        try
        {
            // A reflective probe that throws if the class or method cannot be found. The catch
            // below then skips the registration instead of failing init.
            Class.forName("cn.lotks.bridge.view.ComponentsDelegate").getMethod("getInstance");
            ComponentsDelegate.getInstance().putComponents(LotAdVideoView.TAG, new ComponentsDelegate.ComponentCallback()
            {
                @Override
                public <T> T newInstance(Object... args)
                {
                    if (args != null && args.length > 0 && args[0] instanceof Context)
                    {
                        Context context = (Context) args[0];
                        return (T) new LotAdVideoView(context);
                    }

                    return null;
                }
            });
        } catch (Exception e)
        {
            System.out.println("lot not support");
        }
    }
}
