/*
 * Event naming the power mode just applied; PhoneUtils.setModel posts it after writing the
 * settings.
 */
package com.dravetix.battery.event;

public class SaveModelEvent {
    private String model;

    public SaveModelEvent setModel(String model) {
        this.model = model;
        return this;
    }

    public String getModel() {
        return model;
    }
}
