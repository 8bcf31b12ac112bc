/*
 * Sets level 10, enters the match and places the player at 3270 so that the race ends in place 0.
 * It then follows the result, the text screen and every page of state 24 back to the menu, where
 * the level is 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryEndTest {
    @Test
    public void winningTheFinalLeadsToTheEndingThenTheMenu() throws Exception {
        Game.toTraining();
        Game.set("level", 10);
        Game.toMatch();
        Game.until("the start", () -> Game.i("startCountdown") >= 0, 20000);
        Game.press(Game.FIRE);
        Game.idle();
        Game.set(Game.player(), "distance", 3270);
        Game.ready(15);
        assertEquals(0, Game.i("stage"));
        Game.press(Game.FIRE, 22);
        assertEquals(12, Game.i("level"));
        Game.pageThrough(22);
        Game.ready(24);
        int pages = 0;
        while (Game.i("state") == 24) {
            Game.press(Game.FIRE);
            pages++;
        }
        assertEquals(Game.i(Game.get("textBox"), "pageCount"), pages);
        Game.ready(2);
        assertEquals(0, Game.i("level"));
    }
}
