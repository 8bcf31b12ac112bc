/*
 * Replacement for the Nokia UI API's FullCanvas, which no package registry serves.
 * Written from its callers: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
