/*
 * Pairs the recorded time and value of a photo with a scaled bitmap kept in memory for display.
 */
package principle.suite.three.models;

import android.graphics.Bitmap;

import principle.suite.three.input.parsing.task_template.TimeAndValue;

/**
 * A photo taken for a check: its time and file, and the thumbnail shown for it.
 */
public class ImageObject {

    /**
     * Starts as an empty TimeAndValue, so the getter is not null until it is set to null.
     */
    private TimeAndValue timeAndValue = new TimeAndValue();
    /**
     * null until setScaledBitMaps is called.
     */
    private Bitmap scaledBitMaps;

    public TimeAndValue getTimeAndValue() {
        return timeAndValue;
    }

    public void setTimeAndValue(TimeAndValue timeAndValue) {
        this.timeAndValue = timeAndValue;
    }

    public Bitmap getScaledBitMaps() {
        return scaledBitMaps;
    }

    public void setScaledBitMaps(Bitmap scaledBitMaps) {
        this.scaledBitMaps = scaledBitMaps;
    }
}
