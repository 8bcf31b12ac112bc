package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host and reaches its objects, which the host's
 * MIDlet class loader defines, by reflection.
 */
final class Game {
    /**
     * FIRE and JUMP are the ASCII codes of '5' and '3'. The negative values are device key codes.
     */
    static final int UP = -1, DOWN = -2, FIRE = 53, JUMP = 51, PAUSE = -6, BACK = -7;
    static MIDlet midlet;
    static Object canvas;

    static Object start() throws Exception {
        // Starts the MIDlet by class name on a 128x128 device.
        Headless.main(new String[] {"--resizableDevice", "128", "128", "RushPlay.ExampleMIDlet"});
        until("the canvas is shown", () -> {
            // Read again on each poll, because the display has no current screen until startApp
            // has run.
            midlet = MIDletBridge.getCurrentMIDlet();
            canvas = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            return canvas != null && canvas.getClass().getName().equals("unnamed.RushCanvas");
        }, 20000);
        return canvas;
    }

    /** Starts the game and skips the splash's wait, to the main menu. */
    static Object toMenu() throws Exception {
        start();
        until("the splash", () -> i("state") == 1, 20000);
        set("timer", (byte) -40);
        ready(2);
        return canvas;
    }

    /** Starts a new game and pages through its first dialogue, to the training menu. */
    static Object toTraining() throws Exception {
        toMenu();
        press(FIRE, 20);
        pageThrough(20);
        ready(3);
        return canvas;
    }

    /** From the training menu, chooses Match and pages through its dialogue to the race. */
    static void toMatch() {
        press(UP);
        press(FIRE, 21);
        pageThrough(21);
        ready(14);
    }

    /** Presses 5 while the game shows the given text screen. */
    static void pageThrough(int state) {
        // If the state never changes, press times out and fails the test.
        while (i("state") == state) {
            press(FIRE);
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField only sees the class's own fields, so superclasses are searched too.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(String name) {
        return get(canvas, name);
    }

    static void set(String name, Object value) {
        set(canvas, name, value);
    }

    static int i(Object target, String name) {
        Object v = get(target, name);
        // Booleans read as 1 or 0, so one getter serves flags and numbers. Any other type throws
        // ClassCastException.
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    static int i(String name) {
        return i(canvas, name);
    }

    static Object call(Object target, String name, Object... args) {
        try {
            // A Class target means a static method, which is invoked with a null receiver.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            for (Method m : type.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, so among overloads the
                // first one found is called.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A class of the game, as the host's class loader defines it. */
    static Class<?> type(String name) throws Exception {
        // Game classes must come through the canvas's loader. A copy loaded by the test's own
        // loader would not share the game's statics.
        return canvas.getClass().getClassLoader().loadClass(name);
    }

    static void until(String what, BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Polls every 5 ms. The failure message gives the game state at timeout.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + " (state " + i("state") + ")");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game has entered the state and takes keys again. */
    static void ready(int state) {
        until("state " + state, () -> i("state") == state && i("ready") == 1 && i("inputLockFrames") == 0, 20000);
    }

    static void frames(int n) {
        for (int k = 0; k < n; k++) {
            // A frame counts as passed when frameStartTime changes, so every frame must write a
            // new value.
            long start = (Long) get("frameStartTime");
            until("a frame", () -> (Long) get("frameStartTime") != start, 5000);
        }
    }

    /** Waits until a frame has been drawn, so that fields set now stand before the next one. */
    static void idle() {
        frames(1);
        set("frameElapsed", -1L);
        until("the frame drawn", () -> (Long) get("frameElapsed") != -1L, 5000);
    }

    /**
     * Runs the race that the game is in: starts at 0, holds 5 while stamina lasts and jumps each
     * hurdle three frames ahead, until the state changes.
     */
    static void race() {
        int raceState = i("state");
        until("the start", () -> i("startCountdown") >= 0, 20000);
        call(canvas, "keyPressed", FIRE);
        Object p = player();
        // Capped at 1200 frames, so a race that never ends cannot hang the test.
        for (int k = 0; k < 1200 && i("state") == raceState; k++) {
            idle();
            int d = i(p, "distance");
            int s = Math.max(1, i(p, "speed"));
            // Distance to the next multiple of 300. At d = 1250 that is 1500 - 1250 = 250.
            int ahead = (d / 300 + 1) * 300 - d;
            // At speed 15, the jump comes when the next mark is 32 to 61 ahead. There are no jumps
            // from 3150 on.
            if (i(p, "state") == 3 && d < 3150 && ahead > 2 * s + 1 && ahead <= 4 * s + 1) {
                call(canvas, "keyPressed", JUMP);
            } else if (i(p, "stamina") > 40) {
                call(canvas, "keyPressed", FIRE);
            } else {
                // Lets stamina recover. JUMP is released when keyBits is 8, FIRE otherwise.
                call(canvas, "keyReleased", i("keyBits") == 8 ? JUMP : FIRE);
            }
        }
        call(canvas, "keyReleased", FIRE);
    }

    /**
     * Presses a key through the canvas's own handlers, holds it until a frame has taken it (or
     * left the state), and releases it until a frame has seen the release.
     */
    static void press(int keyCode) {
        until("keys taken", () -> i("ready") == 1 && i("inputLockFrames") == 0, 20000);
        int state = i("state");
        // mapKey gives the key's bit, which is then watched for in keyPrevBits.
        int bit = (Integer) call(canvas, "mapKey", keyCode);
        call(canvas, "keyPressed", keyCode);
        // A change of state also counts, since the frame that takes the key may move to a screen
        // that clears the bits.
        until("the key taken", () -> (i("keyPrevBits") & bit) != 0 || i("state") != state, 5000);
        call(canvas, "keyReleased", keyCode);
        // Waits until the release is seen and keyLatch is 0, so that the next press counts as a
        // new one.
        until("the key released", () -> (i("keyPrevBits") & bit) == 0 && i("keyLatch") == 0, 5000);
    }

    /** Presses a key and waits for the state it leads to. */
    static void press(int keyCode, int state) {
        press(keyCode);
        ready(state);
    }

    static Object player() {
        return get("player");
    }
}
