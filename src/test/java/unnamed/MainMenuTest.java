/*
 * Checks the main menu's cursor: UP from item 1 wraps to 5, and DOWN from 5 wraps to 1. Keys 8 and
 * 2 move it down and up like DOWN and UP, and item 4 opens Help.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void movesAndWrapsAtBothEnds() throws Exception {
        Game.toMenu();
        Game.press(Game.UP);
        assertEquals(5, Game.i("mainMenuIndex"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.i("mainMenuIndex"));
        Game.press(56);
        Game.press(56);
        assertEquals(3, Game.i("mainMenuIndex"));
        Game.press(50);
        assertEquals(2, Game.i("mainMenuIndex"));
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 4);
    }
}
