/*
 * Holds an integer event type that subclasses such as EventWeb assign.
 */
package com.telmenia.util;

public class EventBase {
    private int EventType = 0;

    public void setEventType(int et) {
        EventType = et;
    }

    public int getEventType() {
        return EventType;
    }
}
