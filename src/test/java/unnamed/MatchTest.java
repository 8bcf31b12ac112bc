/*
 * Plays a whole match from the training menu with Game.race. It then checks the result screen
 * against the runners' distances, and the level as the game moves through the result and the
 * dialogue after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    @Test
    public void raceWithHurdlesToResultAndDialogues() throws Exception {
        Game.toTraining();
        Game.toMatch();
        assertEquals(2, Game.i("level"));
        // The race opens with startCountdown within 10 of -40.
        assertEquals(-40, Game.i("startCountdown"), 10);
        Game.race();
        Game.ready(15);
        Object player = Game.player();
        // race stops once the state changes, and the result screen is state 15; the player must
        // end past 3310.
        assertTrue(Game.i(player, "distance") > 3310);
        int cleared = 0;
        for (byte mark : (byte[]) Game.get("markFrames")) {
            cleared += mark;
        }
        assertTrue("hurdles jumped: " + cleared, cleared > 0);
        // Counts the opponent and the rivals whose distance is -100. stage must equal that count,
        // and the main sprite shows action 2 for a count of two or less and action 1 otherwise.
        int ahead = Game.i(Game.get("opponent"), "distance") == -100 ? 1 : 0;
        for (Object rival : (Object[]) Game.get("rivals")) {
            ahead += Game.i(rival, "distance") == -100 ? 1 : 0;
        }
        assertEquals(ahead, Game.i("stage"));
        assertEquals(ahead <= 2 ? 2 : 1, Game.i(Game.get("mainSprite"), "action"));
        // FIRE on the result opens dialogue 22 at level 3, and paging through it ends in state 20
        // at level 4.
        Game.press(Game.FIRE, 22);
        assertEquals(3, Game.i("level"));
        Game.pageThrough(22);
        Game.ready(20);
        assertEquals(4, Game.i("level"));
    }
}
