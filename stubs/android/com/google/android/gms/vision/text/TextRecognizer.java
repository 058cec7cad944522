package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.StandInScene;

import java.util.List;

/**
 * Stand-in for Play services' on-device text recognizer: Play services cannot be had here. It
 * reports the text blocks the stand-in camera sees ({@link StandInScene}, setting
 * {@code stub.vision.text}), one per line, with their places in the frame; with no setting it
 * finds nothing. It is operational (its on-device library is there) unless the setting
 * {@code stub.vision.operational} is {@code false}. Only the members the app calls.
 */
public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    @Override
    public boolean isOperational() {
        return !"false".equalsIgnoreCase(System.getProperty("stub.vision.operational", "true").trim());
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        List<String> lines = StandInScene.textLines();
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (int i = 0; i < lines.size(); i++) {
            blocks.put(i, new TextBlock(lines.get(i).trim(),
                    StandInScene.textBox(i, lines.size(), lines.get(i), width, height)));
        }
        return blocks;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
