/*
 * Runs two drills from the training menu with fixed counts of fire and back presses. After them,
 * stat 0 and then stat 1 read 5, and the lives drop to 2 and then 1. With lives at 0, pressing
 * fire leaves the game in state 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingDrillsTest {
    @Test
    public void drillsRaiseAStatForALife() throws Exception {
        Game.toTraining();
        byte[] stats = (byte[]) Game.get(Game.player(), "stats");
        Game.press(Game.FIRE, 10);
        Game.press(Game.BACK, 3);
        Game.press(Game.FIRE, 10);
        Game.press(Game.FIRE, 11);
        Game.press(Game.BACK, 10);
        Game.press(Game.FIRE, 11);
        Game.ready(3);
        assertEquals(5, stats[0]);
        assertEquals(2, Game.i("lives"));
        Game.press(Game.FIRE, 10);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 12);
        Game.ready(3);
        assertEquals(5, stats[1]);
        assertEquals(1, Game.i("lives"));
        Game.set("lives", (byte) 0);
        Game.press(Game.FIRE);
        Game.frames(3);
        assertEquals(3, Game.i("state"));
    }
}
