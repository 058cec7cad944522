package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for a Play services vision frame: Play services cannot be had here. A frame is one
 * picture, from the stand-in camera ({@link CameraSource}) or from a bitmap. Only the members the
 * app calls.
 */
public class Frame {

    private final Bitmap bitmap;
    private final Metadata metadata;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.metadata = new Metadata(bitmap.getWidth(), bitmap.getHeight());
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * The picture as NV21 (BT.601): width x height bytes of grayscale, then the interleaved V and
     * U samples of each 2x2 block, as a camera preview gives it.
     */
    public ByteBuffer getGrayscaleImageData() {
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                nv21[y * width + x] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[uv++] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return ByteBuffer.wrap(nv21);
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }

    /** The size of a frame. */
    public static class Metadata {

        private final int width;
        private final int height;

        Metadata(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data");
            }
            return new Frame(bitmap);
        }
    }
}
