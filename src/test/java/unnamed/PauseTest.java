/*
 * Opens the pause menu (state 114) during a match and tries its items. It resumes by BACK and by
 * FIRE, then saves, turns music off and quits to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuInARace() throws Exception {
        Game.toTraining();
        Game.toMatch();
        Game.press(Game.PAUSE, 114);
        int countdown = Game.i("startCountdown");
        Game.frames(3);
        // The countdown stands still while the game is paused.
        assertEquals(countdown, Game.i("startCountdown"));
        Game.press(Game.BACK, 14);
        Game.press(Game.PAUSE, 114);
        Game.press(Game.FIRE, 14);
        Game.press(Game.PAUSE, 114);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // saveFlash is read right after the press, and the game then returns to the race.
        assertTrue(Game.i("saveFlash") > 0);
        Game.ready(14);
        byte[] saved = RecordStore.openRecordStore("Rushplay_Save", false).getRecord(1);
        // Byte 4 of the save's first record holds the level minus one.
        assertEquals(Game.i("level") - 1, saved[4]);
        Game.press(Game.PAUSE, 114);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("Off", Game.call(Game.canvas, "musicLabel"));
        Game.press(Game.DOWN);
        // The item after music quits to the main menu.
        Game.press(Game.FIRE, 2);
    }
}
