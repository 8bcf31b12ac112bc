/*
 * Builds a TextRenderer from the small font's height and 1, loads entries from word.txt by section
 * and name, and lays them out in a given width and height. The tests check that lines fit, how
 * many lines a page holds, the speaker turns, the order of the text, when the text counts as
 * finished, and reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    static Font font;
    static Object text;

    @BeforeClass
    public static void host() throws Exception {
        Game.toMenu();
        font = (Font) Game.get("smallFont");
        text = Game.type("unnamed.TextRenderer").getConstructors()[0].newInstance(font.getHeight(), 1);
    }

    /**
     * Pages are numbered from 1, while the vector is indexed from 0.
     */
    static String[] page(int page) {
        return (String[]) ((java.util.Vector) Game.get(text, "pages")).elementAt(page - 1);
    }

    @Test
    public void dialogueWrapsIntoPagesAndStartsAPageAtEachTurn() {
        Game.call(text, "loadSection", "/RushPlay/res/word.txt", 5, "7");
        Game.call(text, "layout", font, 2, 70, 50);
        int pages = Game.i(text, "pageCount");
        int changes = 0;
        StringBuilder words = new StringBuilder();
        for (int p = 1; p <= pages; p++) {
            String[] lines = page(p);
            // With 2 pixels between lines, a page 50 pixels high holds at most 50 / (height + 2)
            // lines.
            assertTrue(lines.length <= 50 / (font.getHeight() + 2));
            for (String line : lines) {
                // A line may be wider than 70 only when it has no space to break at.
                assertTrue(line, font.stringWidth(line) <= 70 || line.indexOf(' ') < 0);
                words.append(' ').append(line);
            }
            changes += (Boolean) Game.call(text, "isSpeakerChange", p) ? 1 : 0;
        }
        assertEquals("eight turns", 7, changes);
        assertFalse((Boolean) Game.call(text, "isSpeakerChange", 1));
        assertTrue(words.toString().startsWith(" The third stage. The real runners are here. Marco is back"));
        assertTrue(words.toString().endsWith(" We will see who is first."));
        // isFinished becomes true once the page number passes the last page.
        assertFalse((Boolean) Game.call(text, "isFinished", pages));
        assertTrue((Boolean) Game.call(text, "isFinished", pages + 1));
        Game.call(text, "reset");
        assertEquals(0, Game.i(text, "pageCount"));
        assertTrue((Boolean) Game.call(text, "isFinished", 1));
    }

    @Test
    public void sectionsAndEntriesAreFoundByTheirWholeName() {
        Game.call(text, "loadSection", "/RushPlay/res/word.txt", 5, "1");
        Game.call(text, "layout", font, 2, 70, 50);
        assertEquals("Coach, I", page(1)[0]);
        Game.call(text, "loadSection", "/RushPlay/res/word.txt", 4, "1");
        Game.call(text, "layout", font, 2, 128, 128);
        assertEquals("The crowd is on its", page(1)[0]);
        // Entry "14" gives no pages, so a name is not matched by a shorter name such as "1".
        Game.call(text, "loadSection", "/RushPlay/res/word.txt", 5, "14");
        Game.call(text, "layout", font, 2, 70, 50);
        assertEquals(0, Game.i(text, "pageCount"));
    }
}
