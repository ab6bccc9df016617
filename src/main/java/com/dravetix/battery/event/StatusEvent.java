/*
 * Event carrying a BatteryManager charging status code, set through a chaining setter.
 */
package com.dravetix.battery.event;

public class StatusEvent {
    private int status;

    public StatusEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }
}
