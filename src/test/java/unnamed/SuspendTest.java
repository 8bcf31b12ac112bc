/*
 * Hides the canvas behind a form and checks that the game enters state 303 and drops its music.
 * Showing the canvas again keeps state 303 until fire is pressed, which returns to state 3 with
 * the music playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SuspendTest {
    @Test
    public void hiddenGameWaitsForFiveAndResumesTheSameScreen() throws Exception {
        Game.toTraining();
        Display display = Display.getDisplay(Game.midlet);
        display.setCurrent(new Form("call"));
        Game.until("the game frozen", () -> Game.i("state") == 303, 5000);
        assertNull(Game.get("bgm"));
        display.setCurrent((Displayable) Game.canvas);
        Game.frames(3);
        assertEquals(303, Game.i("state"));
        Game.press(Game.FIRE);
        assertEquals(3, Game.i("state"));
        assertEquals(true, Game.get(Game.get("bgm"), "playing"));
    }
}
