package com.telmenia.util;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test side of the game: keeps every EventPay / EventItem posted on the game's EventBus. */
public class GameEventRecorder {
    public final List<EventPay> pays = Collections.synchronizedList(new ArrayList<EventPay>());
    public final List<EventItem> items = Collections.synchronizedList(new ArrayList<EventItem>());

    public GameEventRecorder start() {
        EventBus.getDefault().register(this);
        return this;
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventPay event) {
        pays.add(event);
    }

    public void onEvent(EventItem event) {
        items.add(event);
    }

    /** Resets a private static the game keeps for the whole process (static state outlives a test). */
    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
