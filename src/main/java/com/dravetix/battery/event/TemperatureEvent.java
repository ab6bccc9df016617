/*
 * Event carrying a battery temperature as a double, set through a setter that returns this for
 * chaining.
 */
package com.dravetix.battery.event;

public class TemperatureEvent {
    private double temperature;

    public TemperatureEvent setTemperature(double temperature) {
        this.temperature = temperature;
        return this;
    }

    public double getTemperature() {
        return temperature;
    }
}
