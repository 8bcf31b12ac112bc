/*
 * Walks through the save cycle from the main menu. Loading with no store, and then with an empty
 * store, stays on menu state 2. A new game with fixed stats and lives is saved from the pause
 * menu, quit to the menu, and loaded back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest {
    static void load() {
        Game.press(Game.FIRE);
        Game.frames(3);
    }

    @Test
    public void saveInPauseMenuAndLoadFromMainMenu() throws Exception {
        Game.toMenu();
        Game.press(Game.DOWN);
        load();
        assertEquals("no store", 2, Game.i("state"));
        RecordStore.openRecordStore("Rushplay_Save", true).closeRecordStore();
        // An empty store makes loadRecord return a record whose first byte is -1.
        assertEquals(-1, ((byte[]) Game.call(Game.canvas, "loadRecord"))[0]);
        load();
        assertEquals("empty store", 2, Game.i("state"));

        Game.press(Game.UP);
        Game.press(Game.FIRE, 20);
        Game.pageThrough(20);
        Game.ready(3);
        byte[] stats = (byte[]) Game.get(Game.player(), "stats");
        stats[0] = 6;
        stats[1] = 7;
        stats[2] = 8;
        stats[3] = 9;
        Game.set("lives", (byte) 2);
        Game.press(Game.PAUSE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // The record holds the four stats, then 1, then the lives; the game reads back as level 1
        // after loading.
        assertArrayEquals(new byte[] {6, 7, 8, 9, 1, 2}, RecordStore.openRecordStore("Rushplay_Save", false).getRecord(1));
        Game.until("SaveOk shown", () -> Game.i("saveFlash") == 0, 5000);
        Game.press(Game.PAUSE);
        Game.press(Game.UP);
        Game.press(Game.FIRE, 2);
        assertEquals(0, Game.i("level"));
        Game.press(Game.DOWN);
        load();
        Game.ready(3);
        assertArrayEquals(new byte[] {6, 7, 8, 9}, java.util.Arrays.copyOf((byte[]) Game.get(Game.player(), "stats"), 4));
        assertEquals(1, Game.i("level"));
        assertEquals(2, Game.i("lives"));
    }
}
