package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from a .sfb file: one image cut into frame-sized cells, frame f of action a
 * in column f, row a. It plays one action at a time, stepped by ResourceLoader.afterSpriteDraw.
 */
public final class SpriteSheet {
    public static final int LOOP = 0;
    public static final int MODE_MENU = 1;
    public static final int MODE_RESULT = 2;
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private byte[] frameCounts;
    private int action;
    private int frame;
    private int count;

    public SpriteSheet(Image image, int frameWidth, int frameHeight, byte[] frameCounts) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCounts = frameCounts;
        // A count of -1 loops the action until the next setAction.
        this.count = -1;
    }

    /**
     * Makes action current from its first frame, played count times, -1 for endlessly. The
     * frames cycle the same way in every mode.
     */
    public final void setAction(int action, int mode, int count) {
        this.action = action;
        this.count = count;
        this.frame = 0;
    }

    /**
     * Moves to the next frame of the current action. The last frame of the last pass stays.
     */
    public final void step() {
        // With 4 frames and count 2, the frames run 0,1,2,3,0,1,2,3 and then stay on 3.
        if (this.frame + 1 < this.frameCounts[this.action]) {
            this.frame++;
        } else if (this.count != 1) {
            // Any count below 1, not only -1, is never counted down and so loops endlessly.
            if (this.count > 1) {
                this.count--;
            }
            this.frame = 0;
        }
    }

    public final void draw(int x, int y, Graphics g) {
        drawFrame(this.action, this.frame, x, y, g);
    }

    /**
     * Draws frame of action with its top-left corner at (x, y), clipped to the frame, and
     * gives the caller its clip back.
     */
    public final void drawFrame(int action, int frame, int x, int y, Graphics g) {
        // The clip is saved first, so the caller's clip is the same after the draw.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The cell is at column frame, row action. With 32x32 cells, frame 2 of action 1 is read
        // from (64, 32).
        RushCanvas.drawSprite(this.image, frame * this.frameWidth, action * this.frameHeight, this.frameWidth, this.frameHeight, x, y, 0, g);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
