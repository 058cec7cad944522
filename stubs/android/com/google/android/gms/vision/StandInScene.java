package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the Play services vision stand-in (Play services and a camera cannot be had here): what
 * the stand-in camera sees, read from settings each time it is asked, so a test can turn the card
 * around while the camera runs.
 * <ul>
 * <li>{@code stub.vision.text}: path of a UTF-8 text file; each non-blank line is one text block,
 * drawn on its own row from the top of the picture (row i at the i-th line height), indented by
 * its leading spaces (a character's width each).</li>
 * <li>{@code stub.vision.face}: {@code true} when a face is in the picture (a coloured oval on the
 * right side).</li>
 * </ul>
 * With no setting nothing is seen. The text recognizer and face detector stand-ins report exactly
 * what is drawn, in the same places.
 */
public final class StandInScene {

    private static final String TAG = "StandInScene";

    private StandInScene() {
    }

    /** The text blocks in view, top to bottom. */
    public static List<String> textLines() {
        String path = System.getProperty("stub.vision.text");
        if (path == null || path.trim().isEmpty()) {
            return Collections.emptyList();
        }
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path.trim()), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.stripTrailing());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "No se pudo leer " + path, e);
        }
        return lines;
    }

    public static boolean faceVisible() {
        return Boolean.parseBoolean(System.getProperty("stub.vision.face"));
    }

    /** Where text block {@code index} of {@code count} lies in a picture of the given size. */
    public static Rect textBox(int index, int count, String text, int width, int height) {
        int margin = width / 20;
        int lineHeight = Math.min(height / 12, (height - 2 * margin) / Math.max(count, 1));
        int boxHeight = lineHeight * 3 / 4;
        int indent = (text.length() - text.stripLeading().length()) * charWidth(boxHeight);
        int boxWidth = Math.min(text.trim().length() * charWidth(boxHeight), width - 2 * margin - indent);
        int top = margin + index * lineHeight;
        return new Rect(margin + indent, top, margin + indent + boxWidth, top + boxHeight);
    }

    /** Where the face lies in a picture of the given size. */
    public static Rect faceBox(int width, int height) {
        return new Rect(width * 68 / 100, height * 25 / 100, width * 94 / 100, height * 75 / 100);
    }

    /** The picture the camera sees: a light card with the face and the text blocks on it. */
    public static Bitmap render(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(243, 239, 217));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (faceVisible()) {
            paint.setColor(Color.rgb(224, 128, 58));
            Rect face = faceBox(width, height);
            canvas.drawOval(face.left, face.top, face.right, face.bottom, paint);
        }
        List<String> lines = textLines();
        paint.setColor(Color.rgb(32, 32, 32));
        paint.setTypeface(android.graphics.Typeface.MONOSPACE);
        for (int i = 0; i < lines.size(); i++) {
            Rect box = textBox(i, lines.size(), lines.get(i), width, height);
            paint.setTextSize(box.height());
            paint.setTextScaleX(1f);
            float drawn = paint.measureText(lines.get(i).trim());
            if (drawn > 0) {
                paint.setTextScaleX(Math.min(1f, box.width() / drawn));
            }
            canvas.drawText(lines.get(i).trim(), box.left, box.bottom - box.height() / 5f, paint);
        }
        return bitmap;
    }

    private static int charWidth(int textHeight) {
        return textHeight * 6 / 10;
    }
}
