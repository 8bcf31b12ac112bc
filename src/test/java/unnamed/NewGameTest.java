/*
 * Starts a new game and pages through its opening dialogue (state 20). Each page that starts a new
 * speaker's turn must swap in that speaker's portrait and move the text box between top and
 * bottom. The dialogue must end in the training menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void dialogueSwapsPortraitsAndEndsInTrainingMenu() throws Exception {
        Game.toMenu();
        Game.press(Game.FIRE, 20);
        // BACK leaves the dialogue for the main menu, and the second new game starts at level 1
        // with 3 lives.
        Game.press(Game.BACK, 2);
        Game.press(Game.FIRE, 20);
        assertEquals(1, Game.i("level"));
        assertEquals(3, Game.i("lives"));
        Object text = Game.get("textBox");
        Object[] portraits = (Object[]) Game.get("characterImages");
        // Each turn's speaker as an index into characterImages; turn 0 opens the dialogue.
        byte[] speakers = {1, 2, 1, 2};
        int turn = 0;
        while (Game.i("state") == 20) {
            boolean atBottom = (Boolean) Game.get("textAtBottom");
            Game.press(Game.FIRE);
            int page = Game.i("pageIndex");
            if ((Boolean) Game.call(text, "isSpeakerChange", page)) {
                turn++;
                // One frame lets the canvas pick up the new speaker before its portrait fields are
                // read.
                Game.frames(1);
                // Odd turns replace secondImage and even turns replace mainImage.
                Object changed = turn % 2 == 1 ? Game.get("secondImage") : Game.get("mainImage");
                assertSame(portraits[speakers[turn]], changed);
                assertEquals(!atBottom, Game.get("textAtBottom"));
            }
        }
        // Three speaker changes mean the dialogue has four turns.
        assertEquals(3, turn);
        Game.ready(3);
    }
}
