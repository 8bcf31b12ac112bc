/*
 * Toggles music from the main menu and from the pause menu in training. Turning it off must set
 * bgm to null and label it Off. Turning it on must bring back a playing bgm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MusicTest {
    @Test
    public void mainMenuAndPauseMenuTurnTheTonePlayerOnAndOff() throws Exception {
        Game.toMenu();
        assertEquals(true, Game.get(Game.get("bgm"), "playing"));
        // The main menu's third item toggles music and keeps the state, so press waits for no new
        // one.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertNull(Game.get("bgm"));
        assertEquals("Off", Game.call(Game.canvas, "musicLabel"));
        Game.press(Game.FIRE);
        assertEquals(true, Game.get(Game.get("bgm"), "playing"));
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE, 20);
        Game.pageThrough(20);
        Game.ready(3);
        // PAUSE opens the pause menu, where the third item also toggles music.
        Game.press(Game.PAUSE);
        assertEquals("On", Game.call(Game.canvas, "musicLabel"));
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("Off", Game.call(Game.canvas, "musicLabel"));
        assertNull(Game.get("bgm"));
        Game.press(Game.FIRE);
        assertNotNull(Game.get("bgm"));
    }
}
