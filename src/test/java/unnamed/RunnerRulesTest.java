/*
 * Builds runners through Runner's first public constructor, then forces their state, distance,
 * speed and slide offset. The tests check what happens at the hurdles at 300 and 600, a rival's
 * jump and finish reset, and the speed that the tilt picks in each band.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runners made by the game's own class, stepped as the canvas steps them: draw, then update. */
public class RunnerRulesTest {
    static Graphics g;

    @BeforeClass
    public static void host() throws Exception {
        Game.toMenu();
        g = Image.createImage(128, 128).getGraphics();
    }

    static Object runner(int state, int distance, int speed) throws Exception {
        Object r = Game.type("unnamed.Runner").getConstructors()[0].newInstance(Game.canvas, (byte) 30, (byte) 93);
        Game.set(r, "state", (byte) state);
        Game.set(r, "distance", distance);
        Game.set(r, "speed", (byte) speed);
        Game.set(r, "slideOffset", (byte) 0);
        return r;
    }

    static void frame(Object r) {
        Game.call(r, "render", g);
        Game.call(r, "update");
    }

    @Test
    public void aHurdleFallsUnlessTheJumpCarriesTheRunnerOverIt() throws Exception {
        // Every mark starts at 1, so a 0 afterwards shows a fallen hurdle. Mark 0 belongs to the
        // hurdle at 300 and mark 1 to the one at 600.
        byte[] marks = (byte[]) Game.get("markFrames");
        java.util.Arrays.fill(marks, (byte) 1);
        // In state 3 at 290 with speed 15, the runner stops at 300 rather than 305, drops mark 0
        // and enters state 5.
        Object runner = runner(3, 290, 15);
        frame(runner);
        assertEquals(300, Game.i(runner, "distance"));
        assertEquals(0, marks[0]);
        assertEquals(5, Game.i(runner, "state"));

        // An extra update before the frames carries the jump from 560 past 600, so mark 1 stays up
        // and the runner ends in state 3.
        Object early = runner(4, 560, 15);
        Game.call(early, "update");
        for (int k = 0; k < 5; k++) {
            frame(early);
        }
        assertEquals(1, marks[1]);
        assertEquals(3, Game.i(early, "state"));
        assertTrue(Game.i(early, "distance") > 600);

        // From 580 the runner ends at 600, mark 1 falls and the runner enters state 7.
        Object late = runner(4, 580, 15);
        Game.call(late, "update");
        frame(late);
        frame(late);
        assertEquals(600, Game.i(late, "distance"));
        assertEquals(0, marks[1]);
        assertEquals(7, Game.i(late, "state"));
    }

    @Test
    public void aRivalJumpsAtEachBoundaryAndPastTheFinishRaisesTheStage() throws Exception {
        // A replay rival at 280 jumps (state 4) and has its own stage set to 2. At 3300 it raises
        // the game's stage by one and restarts at -100 in state 0.
        Object rival = runner(3, 280, 20);
        Game.set(rival, "isReplay", true);
        Game.call(rival, "checkSegment");
        assertEquals(4, Game.i(rival, "state"));
        assertEquals(2, Game.i(rival, "stage"));
        int stage = Game.i("stage");
        Game.set(rival, "distance", 3300);
        Game.call(rival, "checkSegment");
        assertEquals(stage + 1, Game.i("stage"));
        assertEquals(-100, Game.i(rival, "distance"));
        assertEquals(0, Game.i(rival, "state"));
    }

    @Test
    public void tiltPicksTheSpeedOfEachThousandUnitBand() throws Exception {
        // Each row holds a tilt and its expected speeds at 500, 1500 and 2500; a tilt of -2 gives
        // the same speeds as 2. At 3000 the speed of 99 set just before is kept.
        int[][] bands = {{2, 19, 10, 15}, {-2, 19, 10, 15}, {1, 22, 12, 7}, {-1, 22, 12, 7}, {0, 15, 10, 18}};
        int[] distances = {500, 1500, 2500};
        for (int[] band : bands) {
            Object rival = runner(3, 0, 99);
            Game.set(rival, "tilt", (byte) band[0]);
            for (int k = 0; k < 3; k++) {
                Game.set(rival, "distance", distances[k]);
                Game.call(rival, "adjustSpeedForTilt");
                assertEquals("tilt " + band[0] + " at " + distances[k], band[k + 1], Game.i(rival, "speed"));
            }
            Game.set(rival, "speed", (byte) 99);
            Game.set(rival, "distance", 3000);
            Game.call(rival, "adjustSpeedForTilt");
            assertEquals(99, Game.i(rival, "speed"));
        }
    }
}
