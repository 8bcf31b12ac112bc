package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images and .sfb sprites. Images are cached by path, and every sprite handed out is
 * stepped once a frame by afterSpriteDraw until the next clearCache.
 */
public final class ResourceLoader {
    private static Hashtable images = new Hashtable();
    private static Vector sprites = new Vector();

    /**
     * Images are cached by path, so one path loaded twice gives the same Image until clearCache.
     */
    public static final Image preloadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            image = RushCanvas.loadImage(path);
            // A null image is not cached, so the next call for the path tries to load it again.
            if (image != null) {
                images.put(path, image);
            }
        }
        return image;
    }

    /**
     * A .sfb file holds the image's resource path (UTF), the frame width and height, the number
     * of actions, then each action's number of frames. A missing or short file gives null.
     */
    public static final SpriteSheet loadSprite(String path) {
        try {
            // The resource is looked up through String's class, so the path must be absolute, with
            // a leading '/'. A missing resource gives a null stream, and the first read then
            // throws, which ends in null.
            DataInputStream in = new DataInputStream("a".getClass().getResourceAsStream(path));
            Image image = preloadImage(in.readUTF());
            int frameWidth = in.readShort();
            int frameHeight = in.readShort();
            byte[] frameCounts = new byte[in.readShort()];
            for (int i = 0; i < frameCounts.length; i++) {
                // Each count is stored as a short but kept in a byte, so counts above 127 wrap.
                frameCounts[i] = (byte) in.readShort();
            }
            in.close();
            SpriteSheet sprite = new SpriteSheet(image, frameWidth, frameHeight, frameCounts);
            // Registered here so that afterSpriteDraw steps it each frame.
            sprites.addElement(sprite);
            return sprite;
        } catch (Exception e) {
            System.out.println(path + ": " + e);
            return null;
        }
    }

    /**
     * Steps every sprite loaded since the last clearCache, whether or not it was drawn this frame.
     */
    public static final void afterSpriteDraw() {
        for (int i = 0; i < sprites.size(); i++) {
            ((SpriteSheet) sprites.elementAt(i)).step();
        }
    }

    /**
     * Sprites already handed out still draw, but they are no longer stepped.
     */
    public static final void clearCache() {
        images.clear();
        sprites.removeAllElements();
    }

    public static final void finishLoad() {
        System.gc();
    }
}
