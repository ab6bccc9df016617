/*
 * Event carrying a BatteryManager health code, built with a chaining setter.
 */
package com.dravetix.battery.event;

public class HealthEvent {
    private int health;

    public HealthEvent setHealth(int health) {
        this.health = health;
        return this;
    }

    public int getHealth() {
        return health;
    }
}
