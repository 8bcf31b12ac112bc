/*
 * Opens Help (state 4), two UPs from the main menu's first item, and opens each of its five items.
 * Items 3 and 5 must span several pages that FIRE walks through and then leaves. The others must
 * fit one page and close with BACK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void eachHelpItemShowsItsTextAndGoesBack() throws Exception {
        Game.toMenu();
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE, 4);
        for (int item = 1; item <= 5; item++) {
            // Each return puts the list back at its first item, so item n is n-1 DOWNs away and
            // opens state 4 + n.
            for (int k = 1; k < item; k++) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.FIRE, 4 + item);
            int pages = Game.i(Game.get("textBox"), "pageCount");
            if (item == 3 || item == 5) {
                assertTrue("item " + item + " has " + pages + " pages", pages > 1);
                for (int page = 2; page <= pages; page++) {
                    Game.press(Game.FIRE);
                    assertEquals(page, Game.i("pageIndex"));
                }
                // FIRE on the last page closes the item, back to state 4.
                Game.press(Game.FIRE, 4);
            } else {
                assertEquals("item " + item, 1, pages);
                Game.press(Game.BACK, 4);
            }
        }
        Game.press(Game.BACK, 2);
    }
}
