package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryEndTest {
    @Test
    public void winningTheFinalLeadsToTheEndingThenTheMenu() throws Exception {
        Game.toTraining();
        Game.set("level", 10);
        Game.press(Game.UP);
        Game.press(Game.FIRE, 21);
        while (Game.i("state") == 21) {
            Game.press(Game.FIRE);
        }
        Game.ready(14);
        Game.until("the start", () -> Game.i("startCountdown") >= 0, 20000);
        Game.press(Game.FIRE);
        Game.idle();
        Game.set(Game.player(), "distance", 3270);
        Game.ready(15);
        assertEquals(0, Game.i("stage"));
        Game.press(Game.FIRE, 22);
        assertEquals(12, Game.i("level"));
        while (Game.i("state") == 22) {
            Game.press(Game.FIRE);
        }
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
