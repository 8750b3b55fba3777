package com.oblatia.rp1.core.db;

enum ConsistencyIssue {

    // Event has no type
    NoType,

    // Device was off when event occurred
    EventWhileDeviceOff,

    // App Event was un-ended
    NoMatchingAppEnd,

    // App end event was recorded without a preceding start event
    NoMatchingAppStart,

    NoMatchingComStart,

    // DevOn requested multiple times
    DuplicateDeviceOn,

    // Device end was recorded while the device was already off
    MissingDeviceOff;

}
