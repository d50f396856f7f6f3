package com.kryptanium.event;

/**
 * A named notification posted on the EventBus, with optional payload fields.
 */
public class Event {
    public String name;
    public Object data;
    public int value;
    public int type;
    public int count;

    /**
     * The payload fields start as null and 0; posters set them directly.
     */
    public Event(String name) {
        this.name = name;
    }

    /**
     * False whenever this event has no name, even if name is null too.
     */
    public boolean matches(String name) {
        return this.name != null && this.name.equals(name);
    }
}
