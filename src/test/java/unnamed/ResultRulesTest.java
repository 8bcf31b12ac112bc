/*
 * Forces the result screen (state 15) at a given level and place, presses fire, and checks which
 * state follows: 22, a text screen whose speaker turns are then counted, or 2, the main menu. Each
 * case also checks the level that is left behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultRulesTest {
    /** Enters the result screen at a level and place, and presses 5 on it. */
    static int result(int level, int stage) {
        Game.idle();
        Game.set("level", level);
        Game.set("stage", (byte) stage);
        Game.set("nextState", 15);
        Game.set("loadPending", false);
        Game.ready(15);
        // Pose 2 is expected for places 0 to 2, except at level 11 past place 0. For example,
        // level 5 place 2 gives 2 and level 11 place 1 gives 1.
        assertEquals("podium at " + stage, stage <= 2 && !(level == 11 && stage > 0) ? 2 : 1,
                Game.i(Game.get("mainSprite"), "action"));
        Game.call(Game.canvas, "keyPressed", Game.FIRE);
        Game.until("the next screen", () -> Game.i("state") != 15 && Game.i("state") != 100, 10000);
        Game.call(Game.canvas, "keyReleased", Game.FIRE);
        return Game.i("state");
    }

    static int speakerChanges() {
        Object text = Game.get("textBox");
        int changes = 0;
        for (int page = 1; page <= Game.i(text, "pageCount"); page++) {
            // Counts turns as changes between pages, so a text of five turns gives 4.
            changes += (Boolean) Game.call(text, "isSpeakerChange", page) ? 1 : 0;
        }
        return changes;
    }

    @Test
    public void placeAndLevelDecideWhatFollowsTheResult() throws Exception {
        Game.toMenu();
        assertEquals(22, result(2, 1));
        assertEquals(3, Game.i("level"));
        assertEquals("entry 3 has five turns", 4, speakerChanges());
        assertEquals(22, result(2, 3));
        assertEquals("entry 13 has two turns", 1, speakerChanges());
        assertEquals(22, result(5, 2));
        assertEquals(2, result(5, 3));
        assertEquals(0, Game.i("level"));
        assertEquals(2, result(8, 4));
        assertEquals(22, result(11, 0));
        assertEquals(12, Game.i("level"));
        assertEquals(2, result(11, 1));
    }
}
