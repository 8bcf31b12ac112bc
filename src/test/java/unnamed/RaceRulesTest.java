/*
 * Checks the race rules. A foul restarts the countdown, and a start taken at countdown 2 gives
 * speed 12 plus stats[2]. A jump that lands past the finish completes the race, and three fouls
 * disqualify and put the level back to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceRulesTest {
    /**
     * Every match must open with the player's slideOffset at -50.
     */
    static void toMatch() {
        Game.toMatch();
        assertEquals("every race starts with the slide", -50, Game.i(Game.player(), "slideOffset"));
    }

    static void foul() {
        // Between -25 and -10 the count-in has not reached 0, so FIRE there is a false start.
        Game.until("the digits", () -> Game.i("startCountdown") > -25 && Game.i("startCountdown") < -10, 20000);
        Game.press(Game.FIRE);
    }

    @Test
    public void foulsReactionAJumpAcrossTheFinishAndDisqualification() throws Exception {
        Game.toTraining();
        toMatch();
        foul();
        assertEquals(1, Game.i("foulCount"));
        // After the foul the countdown starts over from below -30.
        assertTrue(Game.i("startCountdown") < -30);

        Object player = Game.player();
        Game.until("the start", () -> Game.i("startCountdown") >= 0, 20000);
        Game.idle();
        // Set just after a frame, so the start is taken with startCountdown at 2.
        Game.set("startCountdown", 2);
        Game.call(Game.canvas, "keyPressed", Game.FIRE);
        Game.until("the start taken", () -> Game.i(player, "state") != 1, 5000);
        assertEquals(12 + ((byte[]) Game.get(player, "stats"))[2], Game.i(player, "speed"));

        Game.idle();
        // Running (state 3) at 3284, 26 short of 3310, at speed 15, a jump pressed now must carry
        // the player across and end the race.
        Game.set(player, "distance", 3284);
        Game.set(player, "state", (byte) 3);
        Game.set(player, "frame", (byte) 0);
        Game.set(player, "speed", (byte) 15);
        Game.call(Game.canvas, "keyPressed", Game.JUMP);
        Game.ready(15);
        assertTrue("the jump reaches the finish", Game.i(player, "distance") > 3310);

        Game.press(Game.FIRE, 22);
        // FIRE pages through the dialogues until the training menu comes back.
        while (Game.i("state") != 3) {
            Game.press(Game.FIRE);
        }
        toMatch();
        // The second match is entered at level 5.
        assertEquals(5, Game.i("level"));
        for (int k = 0; k < 3; k++) {
            foul();
        }
        Game.ready(15);
        // Disqualification shows stage 5 and action 1, and FIRE then leads to the main menu with
        // level back at 0.
        assertEquals(5, Game.i("stage"));
        assertEquals(1, Game.i(Game.get("mainSprite"), "action"));
        Game.press(Game.FIRE, 2);
        assertEquals(0, Game.i("level"));
    }
}
