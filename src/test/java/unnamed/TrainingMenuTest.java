/*
 * Checks that the training menu wraps: up from the start gives index 3, and down gives 1. In the
 * pause menu, up wraps its index to 4, and back or an immediate fire closes it. Up then fire,
 * waiting for state 2, leaves the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingMenuTest {
    @Test
    public void menuWrapsAndPauseMenuOpensAndQuits() throws Exception {
        Game.toTraining();
        Game.press(Game.UP);
        assertEquals(3, Game.i("trainMenuIndex"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.i("trainMenuIndex"));
        Game.press(Game.PAUSE);
        assertTrue((Boolean) Game.get("pauseOpen"));
        Game.press(Game.UP);
        assertEquals(4, Game.i("pauseMenuIndex"));
        Game.press(Game.BACK);
        assertEquals(false, Game.get("pauseOpen"));
        Game.press(Game.PAUSE);
        Game.press(Game.FIRE);
        assertEquals(false, Game.get("pauseOpen"));
        Game.press(Game.PAUSE);
        Game.press(Game.UP);
        Game.press(Game.FIRE, 2);
    }
}
