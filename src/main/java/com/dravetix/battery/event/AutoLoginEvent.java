package com.dravetix.battery.event;

/**
 * Posted when a login has succeeded and its data is cached.
 */
public class AutoLoginEvent {
}
