/*
 * Starts the game and records each distinct state it passes through until main menu state 2; the
 * path must be 1, 100, 2, optionally preceded by 100.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingThenSplashThenMainMenu() throws Exception {
        Game.start();
        StringBuilder seen = new StringBuilder();
        Game.until("the main menu", () -> {
            int s = Game.i("state");
            if (seen.length() == 0 || !seen.toString().endsWith(" " + s)) {
                seen.append(" ").append(s);
            }
            return s == 2;
        }, 30000);
        assertTrue(seen.toString(), seen.toString().matches("( 100)? 1 100 2"));
    }
}
