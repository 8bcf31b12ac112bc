/*
 * Checks that the main menu's last item, one UP from the first, quits. Running must turn false,
 * the host must drop the MIDlet, and in the end no thread may run RushCanvas code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        Game.toMenu();
        Game.press(Game.UP);
        // Calls keyPressed directly, because press would wait for a frame to take the key, and
        // none may follow once the loop stops.
        Game.call(Game.canvas, "keyPressed", Game.FIRE);
        Game.until("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet, 10000);
        assertEquals(false, Game.get("running"));
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
        // The loop's thread is gone once no thread's stack holds a RushCanvas frame.
        Game.until("the game loop ended", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals("unnamed.RushCanvas")) {
                        return false;
                    }
                }
            }
            return true;
        }, 10000);
    }
}
