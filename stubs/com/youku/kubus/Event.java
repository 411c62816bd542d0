package com.youku.kubus;

/** Stand-in for the Youku Kubus event: a type URI and its data. */
public class Event {
    public String type;
    public Object data;

    public Event() {
    }

    public Event(String type) {
        this.type = type;
    }

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
