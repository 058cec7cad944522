package com.google.android.gms.vision.text;

import android.graphics.Rect;

/**
 * Stand-in for a recognised block of text (see {@link TextRecognizer}): Play services cannot be
 * had here. Only the members the app calls.
 */
public class TextBlock {

    private final String value;
    private final Rect boundingBox;

    TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
