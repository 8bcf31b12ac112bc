/*
 * Calls the game's static loaders through the host's class loader. It loads a real .sfb sprite and
 * checks how its frames step for each play count. It also checks the sheet reader on a real file,
 * a missing file and a short file.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceRulesTest {
    static Class<?> loader;

    /**
     * The game must be running first, because Game.type takes the host's class loader from the
     * canvas.
     */
    @BeforeClass
    public static void host() throws Exception {
        Game.toMenu();
        loader = Game.type("unnamed.ResourceLoader");
    }

    /**
     * Steps every sprite the loader still holds, steps times, then reads this sprite's frame.
     */
    static int stepTo(Object sprite, int steps) {
        for (int k = 0; k < steps; k++) {
            Game.call(loader, "afterSpriteDraw");
        }
        return Game.i(sprite, "frame");
    }

    @Test
    public void spriteFilesLoadAndTheirFramesStepAsTheCountAllows() {
        Object sprite = Game.call(loader, "loadSprite", "/RushPlay/res/fei.sfb");
        assertArrayEquals(new byte[] {4, 4, 4, 4, 4, 4, 4}, (byte[]) Game.get(sprite, "frameCounts"));
        assertEquals(32, Game.i(sprite, "frameWidth"));
        // Each action has 4 frames, so 5 steps from frame 0 go 1, 2, 3, 0, 1.
        assertEquals(1, stepTo(sprite, 5));
        Game.call(sprite, "setAction", 2, 1, -1);
        assertEquals(2, Game.i(sprite, "action"));
        assertEquals(0, Game.i(sprite, "frame"));
        Game.call(sprite, "setAction", 1, 2, 1);
        // Count 1 plays once: 6 steps go 1, 2, 3 and then stay at 3.
        assertEquals(3, stepTo(sprite, 6));
        Game.call(sprite, "setAction", 1, 2, 2);
        // Count 2 wraps once: 4 steps go 1, 2, 3, 0 with the count down to 1, and 6 more stop at
        // 3.
        assertEquals(0, stepTo(sprite, 4));
        assertEquals(3, stepTo(sprite, 6));
        Game.call(sprite, "setAction", 0, 0, -1);
        // clearCache drops the sprite from the loader's list, so afterSpriteDraw no longer moves
        // it and its frame stays 0.
        Game.call(loader, "clearCache");
        assertEquals(0, stepTo(sprite, 2));
        // The missing file makes loadSprite catch the error and return null.
        assertNull(Game.call(loader, "loadSprite", "/RushPlay/res/none.sfb"));
    }

    @Test
    public void sheetsReadLittleEndianAndAMissingOrShortFileGivesNull() throws Exception {
        Class<?> canvas = Game.type("unnamed.RushCanvas");
        short[][] track = (short[][]) Game.call(canvas, "loadSheet", "/RushPlay/res/40");
        // The first array holds 128 and 101, and the second has 128 × 101 entries.
        assertArrayEquals(new short[] {128, 101}, track[0]);
        assertEquals(128 * 101, track[1].length);
        assertNull(Game.call(canvas, "loadSheet", "/RushPlay/res/none"));
        // A .sfb file serves as the short file, and loadSheet gives null for it too.
        assertNull(Game.call(canvas, "loadSheet", "/RushPlay/res/caipan.sfb"));
    }
}
