/*
 * Plays the training challenge from the training menu (state 3). It checks the life that opening
 * the region screen takes and BACK returns, and a region pick that UP selects. It checks the stats
 * after a finished run, and that three false starts end a run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest {
    @Test
    public void regionSelectTrainingRaceAndFalseStarts() throws Exception {
        Game.toTraining();
        Object player = Game.player();
        byte[] stats = (byte[]) Game.get(player, "stats");
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 13);
        // Opening the region screen (state 13) has taken one of the three lives.
        assertEquals(2, Game.i("lives"));
        Game.press(Game.BACK, 3);
        assertEquals(3, Game.i("lives"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 13);
        Game.press(Game.UP);
        // One UP from where the region list opens selects region 4.
        assertEquals(4, Game.i("regionIndex"));
        Game.press(Game.FIRE, 23);
        Game.until("the start", () -> Game.i("startCountdown") >= 0, 20000);
        Game.press(Game.FIRE);
        Game.idle();
        // idle lets a frame pass first, so this distance stands when the next frame runs, and
        // ready(3) then waits for the run to end in the training menu.
        Game.set(player, "distance", 3270);
        Game.ready(3);
        assertEquals(5, stats[2]);
        assertEquals(5, stats[3]);

        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 13);
        Game.press(Game.FIRE, 23);
        for (int foul = 1; foul <= 3; foul++) {
            // Pressing as soon as startCountdown passes -25, still short of 0, is a false start,
            // and the third one ends the run.
            Game.until("the digits", () -> Game.i("startCountdown") > -25, 20000);
            Game.press(Game.FIRE);
        }
        Game.ready(3);
        // The run ends with its life spent and the player's distance back at 0.
        assertEquals(1, Game.i("lives"));
        assertEquals(0, Game.i(player, "distance"));
    }
}
