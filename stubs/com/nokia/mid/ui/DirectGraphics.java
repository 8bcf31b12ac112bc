/*
 * Replacement for the Nokia UI API's DirectGraphics, which no package registry serves.
 * Written from its callers: 16-bit 4444 ARGB pixels and images drawn with a flip, done
 * through MIDP 2.0 (Image.createRGBImage and Graphics.drawRegion).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    private final Graphics graphics;

    DirectGraphics(Graphics g) {
        this.graphics = g;
    }

    /**
     * Draws a width x height block of 4444 pixels, row r starting at offset + r * scanlength.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Reads every pixel as 4444 whatever format says, unlike Nokia's class.
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                argb[row * width + col] = (a * 17 << 24) | (((p >> 8) & 0xF) * 17 << 16)
                        | (((p >> 4) & 0xF) * 17 << 8) | ((p & 0xF) * 17);
            }
        }
        Image image = Image.createRGBImage(argb, width, height, transparency);
        graphics.drawRegion(image, 0, 0, width, height, transform(manipulation), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y, anchor);
    }

    private static int transform(int manipulation) {
        // Rotation bits are masked off; Nokia's class also rotates.
        switch (manipulation & (FLIP_HORIZONTAL | FLIP_VERTICAL)) {
            case FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case FLIP_VERTICAL:
                return Sprite.TRANS_MIRROR_ROT180;
            case FLIP_HORIZONTAL | FLIP_VERTICAL:
                return Sprite.TRANS_ROT180;
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
