/*
 * Event carrying a battery level in percent; the chaining setter lets it be built and posted in
 * one expression.
 */
package com.dravetix.battery.event;

public class ElePercentEvent {
    private int levelPercent;

    public ElePercentEvent setLevelPercent(int levelPercent) {
        this.levelPercent = levelPercent;
        return this;
    }

    public int getLevelPercent() {
        return levelPercent;
    }
}
