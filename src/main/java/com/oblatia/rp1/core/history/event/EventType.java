/*
 * Lists start and end event kinds for comms, profiles, apps and device, each with the label
 * EventEntry.toString prints.
 */
package com.oblatia.rp1.core.history.event;

public enum EventType {
    ComStart("comStart"),
    ComEnd("comEnd"),

    ProfileStart("profileStart"),
    ProfileEnd("profileEnd"),

    AppStart("appStart"),
    AppEnd("appEnd"),

    DevStart("devStart"),
    DevEnd("devEnd");

    public final String label;

    EventType(String label) {
        this.label = label;
    }
}
