/*
 * Starts the game: startApp shows a new RushCanvas and runs it on its own thread, and destroyApp
 * only reports the MIDlet destroyed.
 */
package RushPlay;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RushCanvas;

public class ExampleMIDlet extends MIDlet {
    /**
     * Set by the constructor to the running MIDlet.
     */
    public static ExampleMIDlet instance;

    public ExampleMIDlet() {
        instance = this;
    }

    protected void startApp() {
        RushCanvas canvas = new RushCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
