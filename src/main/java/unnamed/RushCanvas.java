/*
 * Runs a 128x128 full-screen game as one integer state machine: menus, help pages, training
 * drills, a region map, races, result podiums and chapter dialogue. The run thread loops about
 * every 100 ms. While loadPending is false it calls enterState(nextState), which drops the loaded
 * images and sheets, loads what the target needs, sets state and raises loadPending; then it
 * repaints. paint draws the current state, then reads keyEdgeBits (keys newly down since the last
 * frame) to act on input. To change screen, a handler sets state to 100 (the Loading screen), sets
 * nextState and clears loadPending, so the next loop pass loads the target. Pausing adds 100 to a
 * race state and suspending adds 300, and progress is saved as six bytes in record 1 of the
 * Rushplay_Save record store.
 */
package unnamed;

import RushPlay.ExampleMIDlet;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Being Runnable lets the same object serve as the canvas and as the body of the loop thread. Key
 * callbacks only write the static key fields, and paint reads them once per frame.
 */
public final class RushCanvas extends FullCanvas implements Runnable {
    /**
     * Loop flag for run. Once it is false, run stops after the current pass and destroys the
     * MIDlet. It is cleared by the exit screen's paint and by the main menu's exit item.
     */
    public boolean running = true;
    /**
     * Bit of the key currently held, as returned by mapKey. keyPressed overwrites it rather than
     * ORing, so at most one key is held at a time.
     */
    public static int keyBits;
    /**
     * Bits of keys released before any paint saw them pressed. At the end of paint a nonzero latch
     * clears keyBits, so a tap shorter than a frame still shows up for exactly one frame.
     */
    public static int keyLatch;
    /**
     * keyBits as seen by the current or previous paint. It drives edge detection, and keyReleased
     * uses it to choose between clearing a bit and latching it.
     */
    public static int keyPrevBits;
    /**
     * Keys down in this frame but not in the last one. Handlers compare it with == against a
     * single bit such as 32 (key 5) or 8192 (code -7).
     */
    public static int keyEdgeBits;
    /**
     * run records the start and the duration of each loop pass so it can sleep off the rest of 100
     * ms.
     */
    public long frameStartTime;
    public long frameElapsed;
    /**
     * Current screen. Values 0 to 24 are screens and 100 is the Loading screen. 114 and 123 are
     * paused races (14 and 23 plus 100). Anything above 170 is a screen suspended by hideNotify
     * (plus 300).
     */
    public int state = 0;
    /**
     * DirectGraphics wrapper of the Graphics passed to the running paint. It is refreshed at the
     * start of each paint, and the static drawing helpers draw through it.
     */
    public static DirectGraphics directGfx;
    /**
     * The small font is set at the start of every paint. The bold font is swapped in for headings
     * and the race countdown and then swapped back.
     */
    public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Last Graphics passed to paint. Several enterState targets set fonts and draw through it, so
     * they rely on an earlier paint having stored it.
     */
    public static Graphics drawGraphics;
    /**
     * Scratch x position reused inside the track painters; it carries nothing from one call to the
     * next.
     */
    public int scrollOffset;
    /**
     * Dialogue portraits that enterState 20 to 22 load into slots 1 to 5. Slot 0 stays null, and
     * characterFrames values index this array.
     */
    public Image[] characterImages;
    /**
     * mainImage, secondImage and backgroundImage hold whatever the current screen loaded.
     * enterState nulls all three before each load, so what they show depends on the screen.
     */
    public Image mainImage;
    public Image secondImage;
    public Image backgroundImage;
    /**
     * Paged text used by the help pages, the chapter dialogue and the ending.
     */
    public TextRenderer textBox;
    /**
     * Menu cursors are 1-based and wrap between 1 and the matching count through prevIndex and
     * nextIndex. enterState resets each cursor to 1 on every screen change.
     */
    public byte mainMenuIndex = 1;
    public byte mainMenuCount = 5;
    public byte helpMenuIndex = 1;
    public byte helpMenuCount = 5;
    public byte trainMenuIndex = 1;
    public byte trainMenuCount = 3;
    public byte pauseMenuIndex = 1;
    public byte pauseMenuCount = 4;
    public byte modeMenuIndex = 1;
    public byte modeMenuCount = 2;
    /**
     * Selected region on the map. It indexes regionX, regionY and regionNames at regionIndex - 1.
     */
    public byte regionIndex = 1;
    public byte regionCount = 4;
    /**
     * Frame counter whose direction depends on the screen. The splash counts it down from 15, and
     * both drills count it up from 0 to 20.
     */
    public byte timer = 15;
    /**
     * Race start counter. It is set to -40 on entering a race and incremented once per frame. From
     * -29 to 0 paintCountdown shows digits, the judge sprite changes frame at 0, and the frame of
     * the 5 press is graded by this value. A false start resets it to -40.
     */
    public int startCountdown = -30;
    /**
     * opponent is drawn beside the player. rivals exist only in state 14 races and appear only as
     * head markers on the HUD minimap.
     */
    public Runner player;
    public Runner[] rivals;
    public Runner opponent;
    /**
     * False starts in the current race, reset on race entry. A third one ends a state 14 race with
     * stage 5, or sends state 23 back to the training hub.
     */
    public byte foulCount = 0;
    public SpriteSheet mainSprite;
    public SpriteSheet auxSprite;
    public SpriteSheet judgeSprite;
    /**
     * Result placing read by the result screen. Values 0 to 2 choose the podium slot that holds
     * mainSprite. A value of 3 or more, including 5 after fouls, shows the sprite alone on black.
     */
    public byte stage = 0;
    /**
     * Track positions of the markers drawn by paintDistanceMarks, 300 apart. The marker loop stops
     * before the last entry, 3300, which is the finish position used by paintScrollingTrack.
     */
    public short[] distanceMarks = {300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000, 3300};
    /**
     * One frame selector for each drawn marker, matching distanceMarks without its last entry.
     * Each race entry resets them to 1. The value scales the source x by 47 and shrinks the cut of
     * a marker the player has passed.
     */
    public byte[] markFrames = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Raw pixel sheets from loadSheet. Row 0 holds width and height and row 1 the pixels. Callers
     * pass sheet[0][0] as the stride to drawPixelSprite.
     */
    public short[][] uiSheet;
    public short[][] iconSheet;
    public short[][] markerSheet;
    /**
     * 1-based page of textBox currently shown.
     */
    public byte pageIndex = 1;
    public Random random;
    /**
     * Which dialogue panel holds the text; it flips on each speaker change.
     */
    public boolean textAtBottom = true;
    /**
     * Cursor offsets on the map for each region, added to the centred map origin.
     */
    public byte[] regionX = {20, 41, 48, 96};
    public byte[] regionY = {14, 21, 24, 17};
    public String[] regionNames = {"Europe", " China", " Japan", " America"};
    /**
     * Cursor screens flip this on every frame they draw, so their cursor alternates between
     * mirrored and plain.
     */
    private boolean animFlip = true;
    /**
     * Chapter counter. enterState 20, 21 and 22 raise it before loading text keyed by its number
     * and portrait row level - 1. It is saved in byte 4, and reaching 13 leads to the ending.
     */
    public int level;
    private boolean menuDirty;
    public byte[] scoreHistory;
    /**
     * Pause overlay of the training hub (state 3). Races pause by adding 100 to state instead.
     */
    private boolean pauseOpen = false;
    /**
     * Training attempts. Finishing a drill or choosing the region map spends one. The main menu
     * and each chapter started through 20 reset it to 3, and it is saved in byte 5.
     */
    public byte lives = 3;
    /**
     * false asks run to call enterState(nextState) on its next pass, and enterState sets it back
     * to true. When a paint clears it, run flushes a second time, so the Loading screen is drawn
     * before the load starts.
     */
    public boolean loadPending = false;
    /**
     * For each dialogue row, the characterImages slots shown in turn as speakers change. Row r
     * serves level r + 1, or level 3 after a poor result via the +10 offset. enterState uses
     * entries 0 and 1 as the opening pair, and paintDialogue continues from index animFrame - 1.
     */
    public static byte[][] characterFrames = {{1, 2, 1, 2}, {1, 2}, {1, 2, 1, 2, 5}, {3, 2, 3, 2}, {1, 2}, {3, 2, 3, 2, 3, 5}, {3, 2, 3, 4, 2, 4, 2, 4}, {2, 3, 2, 1, 2}, {2, 1}, {2, 1, 2}, {4, 2, 3, 2, 3}, {1, 2, 3, 2, 4, 2}, {1, 2}, new byte[0], new byte[0], {2, 1}, new byte[0], new byte[0], {2, 1}, new byte[0], new byte[0], {2, 1}};
    /**
     * Position within the current characterFrames row. It starts at 1 because enterState has
     * already shown entries 0 and 1.
     */
    private byte animFrame;
    /**
     * Set by the dialogue handlers when the new page has another speaker; paintDialogue consumes
     * it on the next frame.
     */
    private boolean frameAdvance;
    /**
     * False while enterState swaps resources. Key presses are then ignored, and paint only does
     * its final clip and latch steps.
     */
    private boolean ready = true;
    /**
     * Loop passes left during which key presses are ignored. setInputLock sets it after each load,
     * and run counts it down once per pass.
     */
    private static int inputLockFrames;
    /**
     * Screen that run will pass to enterState the next time loadPending is false.
     */
    public int nextState;
    private boolean soundOn = true;
    private String[] soundLabels = {"On", "Off"};
    /**
     * Frames left showing the SaveOk banner. While it is nonzero, 5 is ignored in the pause menus.
     */
    private int saveFlash = 0;
    private Sound bgm;
    /**
     * Music bytes kept so a new Sound can be built each time music starts or resumes.
     */
    public byte[] bgmData;

    /**
     * Starts in state 100 with nextState 1 and loadPending false, so run's first pass loads the
     * splash screen. The player is created here so player.stats exists before any screen or save
     * reads it.
     */
    public RushCanvas() {
        // Tone data played as background music
        byte[] data = new byte[113];
        data[0] = 0x02;
        data[1] = 0x4A;
        data[2] = 0x3A;
        data[3] = 0x40;
        data[4] = 0x04;
        data[6] = (byte)0x9F; data[7] = (byte)0x18;
        data[8] = 0x6A; data[9] = (byte)0xA4;
        data[10] = 0x20; data[11] = (byte)0x5E;
        data[12] = (byte)0xA4; data[13] = (byte)0xEA;
        data[14] = (byte)0x83; data[15] = 0x55;
        data[16] = 0x21; data[17] = 0x04;
        data[18] = (byte)0x93; data[19] = (byte)0xA9;
        data[20] = 0x7A; data[21] = (byte)0x9A;
        data[22] = (byte)0xA9; data[23] = 0x08;
        data[24] = 0x17; data[25] = (byte)0xA9;
        data[26] = 0x08; data[27] = 0x1A;
        data[28] = (byte)0xA9; data[29] = 0x08;
        data[30] = 0x28; data[31] = (byte)0x9D;
        data[32] = 0x48; data[33] = 0x41;
        data[34] = 0x27; data[35] = 0x2A;
        data[36] = 0x42; data[37] = 0x06;
        data[38] = 0x6A; data[39] = 0x56;
        data[40] = (byte)0xA8; data[41] = 0x39;
        data[42] = 0x52; data[43] = 0x10;
        data[44] = 0x49; data[45] = 0x5A;
        data[46] = (byte)0x99; data[47] = (byte)0xA9;
        data[48] = (byte)0xCA; data[49] = (byte)0x90;
        data[50] = (byte)0x81; data[51] = (byte)0x9A;
        data[52] = (byte)0x90; data[53] = (byte)0x81;
        data[54] = (byte)0xCA; data[55] = (byte)0x90;
        data[56] = (byte)0x82; data[57] = (byte)0x8A;
        data[58] = (byte)0xD4; data[59] = (byte)0x84;
        data[60] = 0x09; data[61] = 0x54;
        data[62] = (byte)0x84; data[63] = 0x12;
        data[64] = 0x6A; data[65] = (byte)0xA5;
        data[66] = (byte)0xEA;
        data[67] = 0x4A; data[68] = (byte)0xA4;
        data[69] = 0x20; data[70] = 0x5E;
        data[71] = (byte)0xA6; data[72] = (byte)0xAA;
        data[73] = (byte)0xA2; data[74] = 0x55;
        data[75] = 0x21; data[76] = 0x04;
        data[77] = (byte)0x9A; data[78] = (byte)0xA9;
        data[79] = 0x08; data[80] = 0x28;
        data[81] = (byte)0x95; data[82] = 0x48;
        data[83] = 0x40; data[84] = (byte)0xBD;
        data[85] = 0x48; data[86] = 0x40;
        data[87] = (byte)0x95; data[88] = 0x48;
        data[89] = 0x41; data[90] = 0x26;
        data[91] = (byte)0xAA; data[92] = 0x5E;
        data[93] = (byte)0xA4; data[94] = (byte)0xAA;
        data[95] = 0x42; data[96] = 0x05;
        data[97] = (byte)0xEA; data[98] = 0x6A;
        data[99] = (byte)0xAA; data[100] = 0x25;
        data[101] = 0x52; data[102] = 0x10;
        data[103] = 0x49;
        data[104] = (byte)0xAA; data[105] = (byte)0x90;
        data[106] = (byte)0x81; data[107] = (byte)0x89;
        data[108] = 0x54; data[109] = (byte)0x84;
        data[110] = 0x0B; data[111] = (byte)0xD4;
        // Every Sound built later, in enterState, the music toggles or the resume from suspension,
        // uses this array.
        this.bgmData = data;
        level = 0;
        state = 100;
        loadPending = false;
        nextState = 1;
        // The text renderer is sized from the small font's line height.
        textBox = new TextRenderer(smallFont.getHeight(), 1);
        scoreHistory = new byte[7];
        ResourceLoader.preloadImage("/RushPlay/res/caipan.png");
        ResourceLoader.preloadImage("/RushPlay/res/ok1.png");
        ResourceLoader.preloadImage("/RushPlay/res/feixiang_0.png");
        resetPlayers();
    }

    /**
     * Removes this MIDlet's current displayable by passing null to its Display.
     */
    public final void releaseDisplay() {
        Display.getDisplay(ExampleMIDlet.instance).setCurrent(null);
    }

    /**
     * Called when the canvas leaves the screen. It clears every key field so nothing stays held
     * across the gap. States below 150 (which includes 114, 123 and 100) become suspended by
     * adding 300. Stopping a null bgm throws inside the try and is ignored.
     */
    public final void hideNotify() {
        keyPrevBits = 0;
        keyBits = 0;
        keyEdgeBits = 0;
        // Values of 150 and up are left alone, so a second hide does not add another 300.
        if (state < 150) {
            state += 300;
        }
        try {
            bgm.stop();
            bgm = null;
        } catch (Exception e) {
        }
    }

    /**
     * Returns On or Off from soundLabels to follow Music in the pause menus.
     */
    private String musicLabel() {
        if (soundOn) {
            return soundLabels[0];
        }
        return soundLabels[1];
    }

    /**
     * Nothing resumes here; paint's suspended branch waits for 5 before subtracting 300 and
     * restarting music.
     */
    public final void showNotify() {}

    /**
     * Runs once per loop pass. It computes edge bits, then, only if ready, runs the draw switch,
     * the input switch, the suspended prompt and the save banner, and last applies keyLatch. All
     * state changes from input happen inside this method, during a repaint started by run.
     */
    public final void paint(Graphics g) {
        drawGraphics = g;
        // Keys newly pressed since the previous frame
        keyEdgeBits = ~keyPrevBits & keyBits;
        // Must come after the edge computation; saving it first would make every edge zero.
        keyPrevBits = keyBits;
        directGfx = DirectUtils.getDirectGraphics(g);
        g.setFont(this.smallFont);
        // While enterState is loading, nothing is drawn or handled.
        if (ready) {
            switch (state) {
                // Exit screen: blanks the display and stops the loop.
                case 0:
                    running = false;
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 128, 128);
                    break;
                // Splash: counts timer down each frame and shows a 100x38 cut of mainImage at x
                // 14, centred vertically.
                case 1:
                    timer--;
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 128, 128);
                    drawSprite(mainImage, 0, 0, 100, 38, 14, (getHeight() - 38) / 2, 0, g);
                    break;
                // Main menu: resets lives to 3, draws the title art clipped to 60x40 and, when
                // menuDirty is set, draws the label strip of the current item from secondImage at
                // 44,102.
                case 2:
                    lives = 3;
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 128, 128);
                    g.setColor(0x000000);
                    g.setClip(0, 0, 60, 40);
                    drawSprite(mainImage, 0, 0, 128, 128, 0, 0, 0, g);
                    g.setClip(0, 0, 128, 128);
                    if (menuDirty) {
                        if (mainMenuIndex == 5) {
                            drawSprite(secondImage, 0, 55, 49, 11, 44, 102, 0, g);
                            break;
                        } else if (mainMenuIndex == 3) {
                            // Music item: label at x 39, then On or Off at x 68, taken from strip
                            // rows 78 and 89.
                            drawSprite(secondImage, 0, 67, 36, 11, 39, 102, 0, g);
                            if (soundOn) {
                                drawSprite(secondImage, 0, 78, 36, 11, 68, 102, 0, g);
                                break;
                            }
                            drawSprite(secondImage, 0, 89, 36, 11, 68, 102, 0, g);
                            break;
                        }
                        // Item 4 reuses strip row 22: (4 - 2) * 11 = 22. Items 1 and 2 take rows 0
                        // and 11, item 3 row 67 and item 5 row 55.
                        if (mainMenuIndex == 4) {
                            drawSprite(secondImage, 0, (mainMenuIndex - 2) * 11, 49, 11, 44, 102, 0, g);
                            break;
                        }
                        drawSprite(secondImage, 0, (mainMenuIndex - 1) * 11, 49, 11, 44, 102, 0, g);
                        break;
                    }
                    menuDirty = false;
                    break;
                // Training hub: background, a framed image at 74,3, the three choices, the lives
                // count and four stat bars.
                case 3:
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x124ABC);
                    g.fillRect(72, 1, 52, 52);
                    g.setColor(0xFFFFFF);
                    g.fillRect(73, 2, 50, 50);
                    g.drawImage(mainImage, 74, 3, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x316DC6);
                    g.setClip(0, 0, 128, 128);
                    g.drawString("Training", 20, 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Challenge", 20, 25, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Match", 20, 110, Graphics.TOP | Graphics.LEFT);
                    g.drawString(String.valueOf(lives), 40, 75, Graphics.TOP | Graphics.LEFT);
                    drawPixelSprite(iconSheet[1], 0, 7, 17, 16, 70, 55, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 40, 7, 17, 16, 70, 71, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 0, 23, 17, 16, 70, 87, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 40, 23, 17, 16, 70, 103, 0, iconSheet[0][0]);
                    // Each bar is as many pixels wide as its stat, so the starting stat of 4 draws
                    // a 4-pixel bar.
                    g.setColor(0xB51418);
                    g.fillRect(89, 62, player.stats[0], 8);
                    g.setColor(0xFFF7BD);
                    g.fillRect(89, 77, player.stats[1], 8);
                    g.setColor(0x08CB10);
                    g.fillRect(89, 92, player.stats[2], 8);
                    g.setColor(0x5A96E7);
                    g.fillRect(89, 107, player.stats[3], 8);
                    // The 37x10 bar frames are drawn after the bars so they sit on top.
                    drawPixelSprite(iconSheet[1], 0, 48, 37, 10, 88, 60, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 0, 48, 37, 10, 88, 75, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 0, 48, 37, 10, 88, 90, 0, iconSheet[0][0]);
                    drawPixelSprite(iconSheet[1], 0, 48, 37, 10, 88, 105, 0, iconSheet[0][0]);
                    // With the pause overlay open, the cursor row is 34 + (pauseMenuIndex - 1) *
                    // 20. For example Music (3) lands at 74, the y of its text.
                    if (pauseOpen) {
                        g.setColor(0x6699CC);
                        g.setClip(0, 0, 128, 128);
                        g.fillRect(24, 31, 90, 81);
                        g.setColor(0xFFFFFF);
                        g.drawString("Resume", 74, 34, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("Save", 74, 54, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("Music " + musicLabel(), 74, 74, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("Quit", 74, 94, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0xFFFF99);
                        drawPixelSprite(uiSheet[1], 0, 0, 10, 15, 29, 34 + (pauseMenuIndex - 1) * 20, 0, uiSheet[0][0]);
                    } else {
                        // ResourceLoader.afterSpriteDraw follows each SpriteSheet draw on these
                        // screens.
                        mainSprite.draw(25, 74, g);
                        ResourceLoader.afterSpriteDraw();
                        g.setClip(0, 0, 128, 128);
                        int y = 0;
                        // The cursor y sits near each label. The labels drawn at 1, 25 and 110 get
                        // cursor y 0, 25 and 105.
                        switch (trainMenuIndex) {
                            case 1:
                                y = 0;
                                break;
                            case 2:
                                y = 25;
                                break;
                            case 3:
                                y = 105;
                                break;
                        }
                        if (animFlip) {
                            drawPixelSprite(uiSheet[1], 0, 0, 10, 15, 10, y, DirectGraphics.FLIP_HORIZONTAL, uiSheet[0][0]);
                        } else {
                            drawPixelSprite(uiSheet[1], 0, 0, 10, 15, 10, y, 0, uiSheet[0][0]);
                        }
                        animFlip = !animFlip;
                    }
                    break;
                // Help menu: five titles in the bold font, 18 pixels apart from y 20.
                case 4:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0xFFFF99);
                    g.setClip(30, 30 + (helpMenuIndex - 1) * 40, 60, 20);
                    g.fillRect(30, 30 + (helpMenuIndex - 1) * 40, 10, 20);
                    g.setClip(0, 0, 128, 128);
                    drawSprite(backgroundImage, 0, 0, 128, 128, 0, 0, 0, g);
                    g.setColor(0x316DC6);
                    g.setFont(this.boldFont);
                    g.drawString("Introduction", 64, 20, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Operation", 64, 38, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Game Guidence", 64, 56, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Work Group", 64, 74, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(" About", 64, 92, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(this.smallFont);
                    g.setClip(0, 0, 128, 128);
                    // The cursor steps 18 pixels per item. For example item 3 gives 20 + 2 * 18 =
                    // 56, the y of Game Guidence.
                    if (animFlip) {
                        drawPixelSprite(iconSheet[1], 0, 0, 10, 15, 5, 20 + (helpMenuIndex - 1) * 18, DirectGraphics.FLIP_HORIZONTAL, iconSheet[0][0]);
                    } else {
                        drawPixelSprite(iconSheet[1], 0, 0, 10, 15, 5, 20 + (helpMenuIndex - 1) * 18, 0, iconSheet[0][0]);
                    }
                    animFlip = !animFlip;
                    break;
                // Help text screens 5 to 9 differ only in which page they draw: 5, 6 and 8 draw
                // page 1, and 7 and 9 follow pageIndex. Screen 8 uses drawPageSpaced with 4 as its
                // last argument.
                case 5:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x0);
                    textBox.drawPage(g, 1, 0, 0);
                    break;
                case 6:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    textBox.drawPage(g, 1, 0, 0);
                    break;
                case 7:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    textBox.drawPage(g, pageIndex, 0, 0);
                    break;
                case 8:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    textBox.drawPageSpaced(g, 1, 0, 0, 4);
                    break;
                case 9:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    textBox.drawPage(g, pageIndex, 0, 0);
                    break;
                // Drill choice: two labels 30 pixels apart, and the cursor follows modeMenuIndex
                // at 49 + (index - 1) * 30.
                case 10:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Resistance training", 64, 49, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Bounce Training", 64, 79, Graphics.TOP | Graphics.HCENTER);
                    if (animFlip) {
                        drawPixelSprite(uiSheet[1], 0, 0, 10, 15, 6, 49 + (modeMenuIndex - 1) * 30, DirectGraphics.FLIP_HORIZONTAL, uiSheet[0][0]);
                    } else {
                        drawPixelSprite(uiSheet[1], 0, 0, 10, 15, 6, 49 + (modeMenuIndex - 1) * 30, 0, uiSheet[0][0]);
                    }
                    animFlip = !animFlip;
                    break;
                // Resistance drill: draws the sprite and a 39x30 cut of mainImage, and counts
                // timer up; the input side ends the drill at 20.
                case 11:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    mainSprite.draw(64, 64, g);
                    drawSprite(mainImage, 80, 34, 39, 30, 48, 40, 0, g);
                    ResourceLoader.afterSpriteDraw();
                    timer++;
                    break;
                // Bounce drill: five 26-wide ground tiles along y 106, with the sprite standing on
                // them.
                case 12:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    for (int x = 0; x < 5; x++) {
                        drawPixelSprite(uiSheet[1], 83, 31, 26, 22, x * 26, 106, 0, uiSheet[0][0]);
                    }
                    mainSprite.draw(44, 118, g);
                    ResourceLoader.afterSpriteDraw();
                    timer++;
                    break;
                // Region map: a line grid every 5 pixels, then the map sheet centred by (128 -
                // width) / 2 + 2. For a sheet 117 wide that puts it at x 7.
                case 13:
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0x01326A);
                    g.fillRect(0, 0, 128, 128);
                    g.setColor(26762);
                    for (int x = 10; x <= 80; x += 5) {
                        g.drawLine(7, x, 122, x);
                    }
                    for (int x = 7; x <= 120; x += 5) {
                        g.drawLine(x, 7, x, 82);
                    }
                    drawPixelSprite(uiSheet[1], 0, 0, 117, 61, ((128 - uiSheet[0][0]) / 2) + 2, 10, 0, uiSheet[0][0]);
                    if (animFlip) {
                        // Cursor at the map origin plus the selected region's regionX and regionY,
                        // minus 2.
                        drawPixelSprite(iconSheet[1], 0, 0, 10, 15, (((128 - uiSheet[0][0]) / 2) + regionX[regionIndex - 1]) - 2, regionY[regionIndex - 1] - 2, 0, iconSheet[0][0]);
                    } else {
                        drawPixelSprite(iconSheet[1], 0, 0, 10, 15, (((128 - uiSheet[0][0]) / 2) + regionX[regionIndex - 1]) - 2, regionY[regionIndex - 1] - 2, DirectGraphics.FLIP_HORIZONTAL, iconSheet[0][0]);
                    }
                    animFlip = !animFlip;
                    drawFrame(1, 2, 127, 62);
                    g.setColor(0x326A);
                    g.fillRect(31, 91, 68, 10);
                    drawFrame(30, 90, 70, 12);
                    g.setColor(0xFFD700);
                    // Region 4's name is drawn 6 pixels further left than the others.
                    if (regionIndex == 4) {
                        g.drawString(this.regionNames[regionIndex - 1], 43, 102, Graphics.TOP | Graphics.LEFT);
                        break;
                    } else {
                        g.drawString(this.regionNames[regionIndex - 1], 49, 102, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                // Chapter race frame: track, markers, HUD, player, then the opponent placed
                // relative to the player. For example a player at distance 500 and x 30 with the
                // opponent at 520 gives 520 - 500 + 30 - 19 = 31.
                case 14:
                    try {
                        paintScrollingTrack(g);
                        paintDistanceMarks();
                        paintHud(g);
                        player.render(g);
                        opponent.x = (opponent.distance - player.distance) + player.x - 19;
                        // At countdown 1 the opponent and every rival switch to state 2 together.
                        if (startCountdown == 1) {
                            opponent.state = 2;
                            for (int x = 0; x < rivals.length; x++) {
                                rivals[x].state = 2;
                            }
                        }
                        opponent.render(g);
                        paintPowerBar(g);
                        paintCountdown(g);
                        g.setColor(0);
                        g.setClip(0, 0, 128, 20);
                        // From distance 3225 paintLetterbox runs, and it draws only when the
                        // player is in state 8.
                        if (3225 <= player.distance) {
                            paintLetterbox(g);
                        }
                        // Beyond 3310 the race is over and the result screen 15 loads.
                        if (3310 < player.distance) {
                            state = 100;
                            nextState = 15;
                            loadPending = false;
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        state = 100;
                        nextState = 15;
                        loadPending = false;
                    }
                    break;
                // Result screen. At level 11, stage 0 shows the podium with mainSprite in the
                // centre; any other stage shows it alone on black. At other levels stage 0, 1 or 2
                // puts mainSprite at the centre (64,86), left (41,102) or right (87,102) slot, and
                // 3 or more shows it alone.
                case 15:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    if (level == 11) {
                        if (stage == 0) {
                            paintTrack(g);
                            if (stage == 0) {
                                mainSprite.draw(64, 86, g);
                                auxSprite.draw(41, 102, g);
                                auxSprite.draw(87, 102, g);
                            }
                        } else {
                            g.setColor(0);
                            g.fillRect(0, 0, 128, 128);
                            mainSprite.draw(59, 74, g);
                            ResourceLoader.afterSpriteDraw();
                        }
                    } else if (stage < 3) {
                        paintTrack(g);
                        if (stage == 0) {
                            mainSprite.draw(64, 86, g);
                            auxSprite.draw(41, 102, g);
                            auxSprite.draw(87, 102, g);
                        }
                        if (stage == 1) {
                            auxSprite.draw(64, 86, g);
                            mainSprite.draw(41, 102, g);
                            auxSprite.draw(87, 102, g);
                        }
                        if (stage == 2) {
                            auxSprite.draw(64, 86, g);
                            auxSprite.draw(41, 102, g);
                            mainSprite.draw(87, 102, g);
                        }
                        ResourceLoader.afterSpriteDraw();
                    } else {
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 128);
                        mainSprite.draw(59, 74, g);
                        ResourceLoader.afterSpriteDraw();
                    }
                    break;
                // Dialogue states 20, 21 and 22 share one painter; they differ only in input
                // handling.
                case 20:
                    paintDialogue(g);
                    break;
                case 21:
                    paintDialogue(g);
                    break;
                case 22:
                    paintDialogue(g);
                    break;
                // Training race frame: the same as 14 but without rivals, so only the opponent
                // starts at countdown 1.
                case 23:
                    paintScrollingTrack(g);
                    paintDistanceMarks();
                    paintHud(g);
                    player.render(g);
                    opponent.x = (opponent.distance - player.distance) + player.x - 19;
                    if (startCountdown == 1) {
                        opponent.state = 2;
                    }
                    opponent.render(g);
                    paintPowerBar(g);
                    paintCountdown(g);
                    g.setColor(0);
                    g.setClip(0, 0, 128, 20);
                    if (3225 <= player.distance) {
                        paintLetterbox(g);
                    }
                    // Finishing returns to the hub; with stage 0 it also raises stats[2] and
                    // stats[3] by one.
                    if (3310 < player.distance) {
                        state = 100;
                        nextState = 3;
                        if (stage == 0) {
                            player.stats[2]++;
                            player.stats[3]++;
                        }
                        loadPending = false;
                        break;
                    }
                    break;
                // Ending text page over the background.
                case 24:
                    g.setColor(0);
                    g.setClip(0, 0, 128, 128);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    textBox.drawPage(g, pageIndex, 0, 0);
                    break;
                case 100:
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0x6094FF);
                    g.fillRect(0, 0, 128, 128);
                    g.setColor(0xF0F0F0);
                    g.drawString("Loading", 64, 64, Graphics.TOP | Graphics.HCENTER);
                    break;
            }

            // Input pass. It switches on state as the draw pass left it, so a race that finished
            // while drawing is already 100 here and gets no input handling.
            switch (state) {
                case 0:
                    // Bit 8192 comes from code -7.
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 2;
                        loadPending = false;
                        menuDirty = true;
                    }
                    break;
                case 1:
                    // The splash ends once timer drops below -30. From 15 that is 46 frames, about
                    // 4.6 s at 100 ms a frame.
                    if (timer < -30) {
                        state = 100;
                        nextState = 2;
                        loadPending = false;
                        menuDirty = true;
                    }
                    break;
                case 2:
                    // Bits 4 and 256 (keys 2 and 8, or codes -1 and -2) move the cursor with
                    // wrap-around, and 32 (key 5 or code 20) selects.
                    if (keyEdgeBits == 4) {
                        mainMenuIndex = prevIndex(mainMenuIndex, mainMenuCount);
                        menuDirty = true;
                    }
                    if (keyEdgeBits == 256) {
                        mainMenuIndex = nextIndex(mainMenuIndex, mainMenuCount);
                        menuDirty = true;
                    }
                    if (keyEdgeBits == 32) {
                        // Main menu items: 1 starts the chapter dialogue, 2 loads a save, 3
                        // toggles music, 4 opens help and 5 stops the loop, which ends the MIDlet.
                        switch (mainMenuIndex) {
                            case 1:
                                state = 100;
                                loadPending = false;
                                nextState = 20;
                                break;
                            case 2:
                                // Continue acts only if the store exists and holds a record.
                                // loadRecord is read three times: for stats (bytes 0 to 3), lives
                                // (5) and level (4). A missing store throws
                                // RecordStoreNotFoundException, which is printed, and the menu
                                // stays as it is.
                                try {
                                    RecordStore saveSlot = RecordStore.openRecordStore("Rushplay_Save", false);
                                    int savedRecords = saveSlot.getNumRecords();
                                    saveSlot.closeRecordStore();
                                    if (savedRecords > 0) {
                                        player.stats = loadRecord();
                                        // loadRecord marks an empty store with -1 in byte 0.
                                        if (player.stats[0] != -1) {
                                            state = 100;
                                            lives = loadRecord()[5];
                                            level = loadRecord()[4];
                                            loadPending = false;
                                            nextState = 3;
                                        }
                                    }
                                } catch (RecordStoreFullException badSave) {
                                    badSave.printStackTrace();
                                } catch (RecordStoreNotFoundException badSave) {
                                    badSave.printStackTrace();
                                } catch (RecordStoreException badSave) {
                                    badSave.printStackTrace();
                                }
                                break;
                            case 3:
                                // Turning music on builds a new Sound at gain 200 and calls
                                // play(0), which in the Nokia Sound API repeats without end.
                                soundOn = !soundOn;
                                if (soundOn) {
                                    bgm = new Sound(bgmData, 1);
                                    bgm.setGain(200);
                                    bgm.play(0);
                                    break;
                                }
                                // Turning music off stops the current Sound and drops it, so the
                                // next toggle builds a fresh one.
                                bgm.stop();
                                bgm = null;
                                break;
                            case 4:
                                state = 100;
                                nextState = 4;
                                loadPending = false;
                                break;
                            case 5:
                                state = 100;
                                nextState = 0;
                                running = false;
                                break;
                        }
                    }
                    break;
                case 3:
                    if (!pauseOpen) {
                        if (keyEdgeBits == 4) {
                            trainMenuIndex = prevIndex(trainMenuIndex, trainMenuCount);
                        }
                        if (keyEdgeBits == 256) {
                            trainMenuIndex = nextIndex(trainMenuIndex, trainMenuCount);
                        }
                        if (keyEdgeBits == 32) {
                            switch (trainMenuIndex) {
                                case 1:
                                    // A drill costs its life only when it finishes (states 11 and
                                    // 12), while the region map takes one at selection. With 0
                                    // lives, neither choice does anything.
                                    if (lives > 0) {
                                        state = 100;
                                        ResourceLoader.clearCache();
                                        nextState = 10;
                                        loadPending = false;
                                        break;
                                    }
                                    break;
                                case 2:
                                    if (lives > 0) {
                                        state = 100;
                                        nextState = 13;
                                        loadPending = false;
                                        lives--;
                                        break;
                                    }
                                    break;
                                // Match continues the chapters through dialogue 21, which leads
                                // into the race 14.
                                case 3:
                                    state = 100;
                                    nextState = 21;
                                    loadPending = false;
                                    break;
                            }
                        }
                        // Bit 4096 (code -6) opens the overlay with the cursor on Resume.
                        if (keyEdgeBits == 4096) {
                            pauseOpen = true;
                            pauseMenuIndex = 1;
                        }
                    } else {
                        if (keyEdgeBits == 4) {
                            pauseMenuIndex = prevIndex(pauseMenuIndex, pauseMenuCount);
                        }
                        if (keyEdgeBits == 256) {
                            pauseMenuIndex = nextIndex(pauseMenuIndex, pauseMenuCount);
                        }
                        if (keyEdgeBits == 8192) {
                            pauseOpen = false;
                        }
                        // 5 is ignored while the SaveOk banner is still counting.
                        if (keyEdgeBits == 32 && saveFlash == 0) {
                            switch (pauseMenuIndex) {
                                case 1:
                                    pauseOpen = false;
                                    break;
                                case 2:
                                    pauseOpen = false;
                                    // Save layout: bytes 0 to 3 are stats, 4 is level and 5 is
                                    // lives.
                                    byte[] snapshot = new byte[6];
                                    snapshot[0] = player.stats[0];
                                    snapshot[1] = player.stats[1];
                                    snapshot[2] = player.stats[2];
                                    snapshot[3] = player.stats[3];
                                    if (state == 114) {
                                        snapshot[4] = (byte) (level - 1);
                                    } else {
                                        snapshot[4] = (byte) level;
                                    }
                                    snapshot[5] = lives;
                                    saveRecord(snapshot);
                                    // Shows SaveOk for 10 frames, about one second.
                                    saveFlash += 10;
                                    break;
                                case 3:
                                    soundOn = !soundOn;
                                    if (soundOn) {
                                        bgm = new Sound(bgmData, 1);
                                        bgm.setGain(200);
                                        bgm.play(0);
                                        break;
                                    }
                                    bgm.stop();
                                    bgm = null;
                                    break;
                                case 4:
                                    pauseOpen = false;
                                    state = 100;
                                    nextState = 2;
                                    loadPending = false;
                                    break;
                            }
                        }
                    }
                    break;
                case 4:
                    if (keyEdgeBits == 8192) {
                        loadPending = false;
                        state = 100;
                        nextState = 2;
                    }
                    if (keyEdgeBits == 4) {
                        helpMenuIndex = prevIndex(helpMenuIndex, helpMenuCount);
                    }
                    if (keyEdgeBits == 256) {
                        helpMenuIndex = nextIndex(helpMenuIndex, helpMenuCount);
                    }
                    if (keyEdgeBits == 32) {
                        // Each help item below loads its own section of word.txt (3, 2, 0, 1 and
                        // 5) and lays it out over the full 128x128 screen before switching to its
                        // text state.
                        mainImage = loadImage("/RushPlay/res/diwen.png");
                        switch (helpMenuIndex) {
                            case 1:
                                textBox.loadSection("/RushPlay/res/word.txt", 3, null);
                                textBox.layout(this.smallFont, 1, 128, 128);
                                state = 100;
                                nextState = 5;
                                loadPending = false;
                                break;
                            case 2:
                                textBox.loadSection("/RushPlay/res/word.txt", 2, null);
                                textBox.layout(this.smallFont, 1, 128, 128);
                                state = 100;
                                nextState = 6;
                                loadPending = false;
                                break;
                            case 3:
                                textBox.loadSection("/RushPlay/res/word.txt", 0, null);
                                textBox.layout(this.smallFont, 1, 128, 128);
                                state = 100;
                                nextState = 7;
                                loadPending = false;
                                break;
                            case 4:
                                textBox.loadSection("/RushPlay/res/word.txt", 1, null);
                                // Work Group is laid out with 4 as the second argument instead of
                                // 1, and its screen draws with the spaced page call.
                                textBox.layout(this.smallFont, 4, 128, 128);
                                state = 100;
                                nextState = 8;
                                loadPending = false;
                                break;
                            case 5:
                                textBox.loadSection("/RushPlay/res/word.txt", 5, "100");
                                textBox.layout(this.smallFont, 1, 128, 128);
                                state = 100;
                                nextState = 9;
                                loadPending = false;
                                break;
                        }
                    }
                    break;
                case 5:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 4;
                        loadPending = false;
                    }
                    // 5 turns pages until textBox.pageCount is reached, then goes back to the help
                    // menu; code -7 goes back at once.
                    if (keyEdgeBits == 32) {
                        if (pageIndex < this.textBox.pageCount) {
                            pageIndex++;
                        } else {
                            state = 100;
                            nextState = 4;
                            loadPending = false;
                        }
                    }
                    break;
                case 6:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 4;
                        loadPending = false;
                    }
                    if (keyEdgeBits == 32) {
                        if (pageIndex < this.textBox.pageCount) {
                            pageIndex++;
                        } else {
                            state = 100;
                            nextState = 4;
                            loadPending = false;
                        }
                    }
                    break;
                case 7:
                    if (keyEdgeBits == 8192) {
                        nextState = 4;
                        state = 100;
                        loadPending = false;
                    }
                    if (keyEdgeBits == 32) {
                        if (pageIndex < this.textBox.pageCount) {
                            pageIndex++;
                        } else {
                            nextState = 4;
                            state = 100;
                            loadPending = false;
                        }
                    }
                    break;
                case 8:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 4;
                        loadPending = false;
                    }
                    if (keyEdgeBits == 32) {
                        if (pageIndex < this.textBox.pageCount) {
                            pageIndex++;
                        } else {
                            state = 100;
                            nextState = 4;
                            loadPending = false;
                        }
                    }
                    break;
                case 9:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 4;
                        loadPending = false;
                    }
                    if (keyEdgeBits == 32) {
                        if (pageIndex < this.textBox.pageCount) {
                            pageIndex++;
                        } else {
                            nextState = 4;
                            state = 100;
                            loadPending = false;
                        }
                    }
                    break;
                // Drill choice: -7 returns to the hub; 5 starts either drill with timer at 0.
                case 10:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 3;
                        loadPending = false;
                    }
                    if (keyEdgeBits == 4) {
                        modeMenuIndex = prevIndex(modeMenuIndex, modeMenuCount);
                    }
                    if (keyEdgeBits == 256) {
                        modeMenuIndex = nextIndex(modeMenuIndex, modeMenuCount);
                    }
                    if (keyEdgeBits == 32) {
                        switch (modeMenuIndex) {
                            case 1:
                                state = 100;
                                nextState = 11;
                                loadPending = false;
                                timer = 0;
                                break;
                            case 2:
                                state = 100;
                                nextState = 12;
                                loadPending = false;
                                timer = 0;
                                break;
                        }
                    }
                    break;
                // Back returns to the drill choice at no cost. Otherwise, once timer reaches 20
                // (about 2 s of draw passes), the drill completes, raising stats[0] by one and
                // spending a life.
                case 11:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 10;
                        loadPending = false;
                    } else if (timer >= 20) {
                        player.stats[0]++;
                        loadPending = false;
                        state = 100;
                        nextState = 3;
                        lives--;
                    }
                    break;
                // Same flow for the bounce drill, raising stats[1]. Here back and completion are
                // tested separately, and completion needs timer to equal 20 exactly.
                case 12:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 10;
                        loadPending = false;
                    }
                    if (timer == 20) {
                        player.stats[1]++;
                        loadPending = false;
                        state = 100;
                        nextState = 3;
                        lives--;
                    }
                    break;
                // Back refunds the life taken when the map was chosen.
                case 13:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 3;
                        loadPending = false;
                        lives++;
                        trainMenuIndex = 1;
                    }
                    // Bits 16 and 64 (keys 4 and 6, or codes -3 and -4) also move the region
                    // cursor.
                    if (keyEdgeBits == 4 || keyEdgeBits == 16) {
                        regionIndex = prevIndex(regionIndex, regionCount);
                    }
                    if (keyEdgeBits == 256 || keyEdgeBits == 64) {
                        regionIndex = nextIndex(regionIndex, regionCount);
                    }
                    // Every region leads to the same training race 23; the choice changes only
                    // what the map shows.
                    if (keyEdgeBits == 32) {
                        g.setClip(0, 0, 128, 128);
                        switch (regionIndex) {
                            case 1:
                                state = 100;
                                nextState = 23;
                                loadPending = false;
                                break;
                            case 2:
                                state = 100;
                                nextState = 23;
                                loadPending = false;
                                break;
                            case 3:
                                state = 100;
                                nextState = 23;
                                loadPending = false;
                                break;
                            case 4:
                                state = 100;
                                nextState = 23;
                                loadPending = false;
                                break;
                        }
                    }
                    break;
                // Chapter race input, including the start reaction, false starts, held-key
                // boosting and runner updates.
                case 14:
                    try {
                        // Bit 4096 pauses by turning 14 into 114, which the pause case handles
                        // from the next frame.
                        if (keyEdgeBits == 4096) {
                            state += 100;
                            pauseMenuIndex = 1;
                        }
                        // Counts once per frame from -40: Ready shows up to -30, digits from -29,
                        // and the start is at 0.
                        startCountdown++;
                        // Reached at the start of every attempt, including after a foul resets to
                        // -40. Key state is cleared here so a press made before it cannot count as
                        // the start.
                        if (startCountdown == -32) {
                            ready = true;
                            keyEdgeBits = 0;
                            keyPrevBits = 0;
                        }
                        // A start press counts only while the player has not moved and the counter
                        // is above -30; presses during Ready are ignored.
                        if (keyEdgeBits == 32 && player.distance == 0 && startCountdown > -30) {
                            // All three early bands are fouls. Each one restarts the countdown at
                            // -40, which shows Ready and the foul count again.
                            if (startCountdown < -20) {
                                foulCount++;
                                startCountdown = -40;
                            }
                            if (-20 <= startCountdown && startCountdown < -10) {
                                foulCount++;
                                startCountdown = -40;
                            }
                            if (-10 <= startCountdown && startCountdown < 0) {
                                foulCount++;
                                startCountdown = -40;
                            }
                            // Reaction sets the start speed. A press at 0 or 1 gives maxSpeed, 2
                            // to 4 gives 80%, 5 to 9 gives 60%, and later gives 40%, each plus
                            // stats[2]. Example: maxSpeed 10 and stats[2] 4 pressed at 3 give 8 +
                            // 4 = 12. The byte cast wraps values above 127.
                            if (startCountdown >= 0 && startCountdown < 2) {
                                player.speed = (byte) (player.maxSpeed + player.stats[2]);
                                player.state = 2;
                            }
                            if (2 <= startCountdown && startCountdown < 5) {
                                player.speed = (byte) ((player.maxSpeed * 8) / 10 + player.stats[2]);
                                player.state = 2;
                            }
                            if (5 <= startCountdown && startCountdown < 10) {
                                player.speed = (byte) ((player.maxSpeed * 6) / 10 + player.stats[2]);
                                player.state = 2;
                            }
                            if (startCountdown >= 10) {
                                player.speed = (byte) ((player.maxSpeed * 4) / 10 + player.stats[2]);
                                player.state = 2;
                            }
                            // A third foul ends the chapter race with stage 5 on the result
                            // screen.
                            if (foulCount >= 3) {
                                state = 100;
                                nextState = 15;
                                stage = 5;
                                loadPending = false;
                                break;
                            }
                        }
                        // keyPrevBits already equals this frame's keyBits, so boosting is off in
                        // any frame where 5 is held once the player has moved.
                        player.boosting = true;
                        if (keyPrevBits == 32 && player.distance != 0) {
                            player.boosting = false;
                        }
                        // Bit 8 (key 3) while the player is in state 3 and moving switches it to
                        // state 4 from frame 0.
                        if (keyEdgeBits == 8 && player.state == 3 && player.speed != 0) {
                            player.state = 4;
                            player.frame = 0;
                        }
                        // The != 3 test keeps frame 0 from being set again every frame. Any other
                        // state inside this window is put back to 3.
                        if (3150 <= player.distance && player.distance <= 3280 && player.state != 3) {
                            player.state = 3;
                            player.frame = 0;
                        }
                        // The player updates first, then the opponent, then each rival; each
                        // runner other than the player also gets checkSegment.
                        player.update();
                        opponent.update();
                        opponent.checkSegment();
                        for (int i = 0; i < rivals.length; i++) {
                            rivals[i].update();
                            rivals[i].checkSegment();
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        state = 100;
                        nextState = 15;
                        loadPending = false;
                    }
                    break;
                // From level 5 on, a stage of 3 or more goes back to the main menu with a fresh
                // player and level 0. Otherwise 5 leads to dialogue 22. For example level 4 with
                // stage 5 goes to 22, while level 6 with stage 3 goes back to the menu.
                case 15:
                    if (keyEdgeBits == 32) {
                        if (level >= 5 && stage >= 3) {
                            state = 100;
                            nextState = 2;
                            loadPending = false;
                            resetPlayers();
                            level = 0;
                        } else {
                            state = 100;
                            nextState = 22;
                            loadPending = false;
                        }
                        // At level 11, any stage above 0 also ends play and returns to the main
                        // menu.
                        if (level == 11 && stage > 0) {
                            state = 100;
                            nextState = 2;
                            loadPending = false;
                            resetPlayers();
                            level = 0;
                        }
                        break;
                    }
                    break;
                // -7 abandons to the main menu. Each 5 turns a page; isSpeakerChange decides
                // whether paintDialogue swaps a portrait next frame, and once isFinished is true
                // the game moves to the hub.
                case 20:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 2;
                        loadPending = false;
                        break;
                    } else if (keyEdgeBits == 32) {
                        this.pageIndex++;
                        if (this.textBox.isSpeakerChange(this.pageIndex)) {
                            this.frameAdvance = true;
                        } else {
                            this.frameAdvance = false;
                        }
                        if (this.textBox.isFinished(this.pageIndex)) {
                            this.textBox.reset();
                            state = 100;
                            nextState = 3;
                            loadPending = false;
                            break;
                        }
                    }
                    break;
                // Back undoes the level increase made on entering 21 and returns to the hub;
                // finishing the pages starts race 14.
                case 21:
                    if (keyEdgeBits == 8192) {
                        state = 100;
                        nextState = 3;
                        level--;
                        loadPending = false;
                        break;
                    } else if (keyEdgeBits == 32) {
                        this.pageIndex++;
                        if (this.textBox.isSpeakerChange(this.pageIndex)) {
                            this.frameAdvance = true;
                        } else {
                            this.frameAdvance = false;
                        }
                        if (this.textBox.isFinished(this.pageIndex)) {
                            state = 100;
                            nextState = 14;
                            loadPending = false;
                            break;
                        }
                    }
                    break;
                // Dialogue after a result leads to 20, which raises level again, or to the ending
                // 24 when level + 1 would be 13. For example level 12 goes to 24.
                case 22:
                    if (keyEdgeBits == 32) {
                        this.pageIndex++;
                        if (this.textBox.isSpeakerChange(this.pageIndex)) {
                            this.frameAdvance = true;
                        } else {
                            this.frameAdvance = false;
                        }
                        if (this.textBox.isFinished(this.pageIndex)) {
                            if (level + 1 == 13) {
                                state = 100;
                                nextState = 24;
                                loadPending = false;
                                break;
                            }
                            state = 100;
                            nextState = 20;
                            loadPending = false;
                            break;
                        }
                    }
                    break;
                // Training race input: like 14, but the counter advances before the pause check,
                // there is no key clear at -32, three fouls return to the hub, and there are no
                // rivals to update.
                case 23:
                    startCountdown++;
                    if (keyEdgeBits == 4096) {
                        state += 100;
                        pauseMenuIndex = 1;
                    }
                    if (keyEdgeBits == 32 && player.distance == 0 && startCountdown > -30) {
                        if (startCountdown < -20) {
                            foulCount++;
                            startCountdown = -40;
                        }
                        if (-20 <= startCountdown && startCountdown < -10) {
                            foulCount++;
                            startCountdown = -40;
                        }
                        if (-10 <= startCountdown && startCountdown < 0) {
                            foulCount++;
                            startCountdown = -40;
                        }
                        if (startCountdown >= 0 && startCountdown < 2) {
                            player.speed = (byte) (player.maxSpeed + player.stats[2]);
                            player.state = 2;
                        }
                        if (2 <= startCountdown && startCountdown < 5) {
                            player.speed = (byte) ((player.maxSpeed * 8) / 10 + player.stats[2]);
                            player.state = 2;
                        }
                        if (5 <= startCountdown && startCountdown < 10) {
                            player.speed = (byte) ((player.maxSpeed * 6) / 10 + player.stats[2]);
                            player.state = 2;
                        }
                        if (startCountdown >= 10) {
                            player.speed = (byte) ((player.maxSpeed * 4) / 10 + player.stats[2]);
                            player.state = 2;
                        }
                        if (foulCount >= 3) {
                            state = 100;
                            loadPending = false;
                            nextState = 3;
                        }
                    }
                    player.boosting = true;
                    if (keyPrevBits == 32 && player.distance != 0) {
                        player.boosting = false;
                    }
                    if (keyEdgeBits == 8 && player.state == 3 && player.speed != 0) {
                        player.state = 4;
                        player.frame = 0;
                    }
                    if (3150 <= player.distance && player.distance <= 3280 && player.state != 3) {
                        player.state = 3;
                        player.frame = 0;
                    }
                    player.update();
                    opponent.update();
                    opponent.checkSegment();
                    break;
                // Ending pages; once finished, 5 returns to the main menu.
                case 24:
                    if (keyEdgeBits == 32) {
                        this.pageIndex++;
                        if (this.textBox.isSpeakerChange(this.pageIndex + 1)) {
                            this.frameAdvance = true;
                        } else {
                            this.frameAdvance = false;
                        }
                        if (this.textBox.isFinished(this.pageIndex)) {
                            state = 100;
                            nextState = 2;
                            loadPending = false;
                        }
                    }
                    break;
                // Paused race, drawn and handled here only: the panel, a 5x5 cursor at 37 + (index
                // - 1) * 20, and the four choices. Back or Resume subtracts 100 and returns to 14
                // or 23 with the race unchanged.
                case 114:
                case 123:
                    g.setColor(0x6699CC);
                    g.setClip(0, 0, 128, 128);
                    g.fillRect(24, 31, 90, 81);
                    g.setColor(0xFFFFFF);
                    g.drawString("Resume", 74, 34, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Save", 74, 54, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Music " + musicLabel(), 74, 74, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Quit", 74, 94, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFF99);
                    g.fillRect(29, 37 + (pauseMenuIndex - 1) * 20, 5, 5);
                    if (keyEdgeBits == 4) {
                        pauseMenuIndex = prevIndex(pauseMenuIndex, pauseMenuCount);
                    }
                    if (keyEdgeBits == 256) {
                        pauseMenuIndex = nextIndex(pauseMenuIndex, pauseMenuCount);
                    }
                    if (keyEdgeBits == 8192) {
                        state -= 100;
                    }
                    if (keyEdgeBits == 32 && saveFlash == 0) {
                        switch (pauseMenuIndex) {
                            case 1:
                                state -= 100;
                                break;
                            case 2:
                                pauseOpen = false;
                                byte[] snapshot = new byte[6];
                                snapshot[0] = player.stats[0];
                                snapshot[1] = player.stats[1];
                                snapshot[2] = player.stats[2];
                                snapshot[3] = player.stats[3];
                                // Storing level - 1 during a chapter race means that loading this
                                // save and choosing Match, which raises level on entering 21,
                                // lands on the same chapter.
                                if (state == 114) {
                                    snapshot[4] = (byte) (level - 1);
                                } else {
                                    snapshot[4] = (byte) level;
                                }
                                snapshot[5] = lives;
                                saveRecord(snapshot);
                                // Once saveFlash reaches 0 again, the banner code below subtracts
                                // 100 and resumes the race.
                                saveFlash += 10;
                                break;
                            case 3:
                                soundOn = !soundOn;
                                if (soundOn) {
                                    bgm = new Sound(bgmData, 1);
                                    bgm.setGain(200);
                                    bgm.play(0);
                                    break;
                                }
                                bgm.stop();
                                bgm = null;
                                break;
                            // Quit leaves the race for the main menu without saving.
                            case 4:
                                pauseOpen = false;
                                state = 100;
                                nextState = 2;
                                loadPending = false;
                                break;
                        }
                    }
                    break;
            }
            // Suspended screen from hideNotify: the prompt is drawn over whatever is there, and 5
            // subtracts the 300 and restarts music if it is on.
            if (state > 170) {
                g.setClip(0, 0, 128, 128);
                g.setColor(0xFFFF00);
                g.drawString("press 5 to continue", 64, 64, Graphics.TOP | Graphics.HCENTER);
                if (keyEdgeBits == 32) {
                    state -= 300;
                    if (soundOn) {
                        bgm = new Sound(bgmData, 1);
                        bgm.setGain(200);
                        bgm.play(0);
                    }
                }
            }
            // The SaveOk banner counts down one per frame. When it ends in a paused race (state
            // above 100), the race resumes. In the hub overlay state is 3, so the banner simply
            // disappears.
            if (saveFlash > 0) {
                saveFlash--;
                g.setColor(0x6699CC);
                g.setClip(0, 0, 128, 128);
                g.fillRect(24, 24, 95, 95);
                g.setColor(0xF0F0F0);
                g.drawString("SaveOk", 76, 54, Graphics.TOP | Graphics.HCENTER);
                if (saveFlash == 0 && state > 100) {
                    state -= 100;
                }
            }
        }
        // Runs even while not ready, so the clip reset and the latch handling happen every frame.
        g.setColor(0);
        g.setClip(0, 0, 128, 128);
        // A key released before any paint saw it keeps its bit for exactly this frame's handling,
        // and is cleared here.
        if (keyLatch != 0) {
            keyBits = 0;
        }
        keyLatch = 0;
    }

    /**
     * Dialogue shows two portrait panels and swaps the text between them. A frame with
     * frameAdvance moves to the next entry of characterFrames for the current level. Even frames
     * replace the lower portrait and odd frames the upper one. characterFrames values are indexes
     * into characterImages, where slot 0 is unused. The row is level - 1, so level must be at
     * least 1, except in state 22 at level 3 after a stage of 3 or more, which uses row 12 as its
     * load does.
     */
    public final void paintDialogue(Graphics g) {
        g.setColor(0x0);
        g.setClip(0, 0, 128, 128);
        if (this.backgroundImage != null) {
            g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x124ABC);
        g.fillRect(4, 4, 120, 50);
        g.fillRect(4, 74, 120, 50);
        g.setColor(0x6094FF);
        g.fillRect(5, 5, 118, 48);
        g.fillRect(5, 75, 118, 48);
        if (frameAdvance) {
            this.animFrame++;
            this.textAtBottom = !(this.textAtBottom);
            int row = this.level - 1;
            if (this.state == 22 && this.level == 3 && this.stage >= 3) {
                row += 10;
            }
            if (this.animFrame % 2 == 0) {
                // Reading characterFrames[row][animFrame - 1] past the end of a row throws.
                // Dialogue page counts must stay within the row length for their level.
                this.secondImage = this.characterImages[(characterFrames[row][(this.animFrame - 1)])];
            } else {
                this.mainImage = this.characterImages[(characterFrames[row][(this.animFrame - 1)])];
            }
            this.frameAdvance = false;
        } else {
            this.frameAdvance = false;
        }
        g.setColor(0xF0F0F0);
        g.setClip(0, 0, 128, 128);
        // Text starts at x 56, right of the portrait, at y 80 in the lower panel or y 8 in the
        // upper one.
        if (this.textAtBottom) {
            this.textBox.drawPage(g, this.pageIndex, 56, 80);
        } else {
            this.textBox.drawPage(g, this.pageIndex, 56, 8);
        }
        // Portraits are drawn only when both exist; each is a 48x48 cut placed at its panel's
        // top-left corner.
        if ((this.mainImage != null) && (this.secondImage != null)) {
            drawSprite(this.mainImage, 0, 0, 48, 48, 5, 5, 0, g);
            drawSprite(this.secondImage, 0, 0, 48, 48, 5, 75, 0, g);
        }
    }

    /**
     * Shows |startCountdown - 10| / 10 as the digit: -29 to -20 shows 3, -19 to -10 shows 2 and -9
     * to 0 shows 1. Ready shows at -30 and below, along with the foul count once there is a foul.
     */
    private void paintCountdown(Graphics g) {
        g.setFont(this.boldFont);
        g.setClip(0, 0, 128, 128);
        if (-30 < startCountdown && startCountdown <= 0) {
            g.setColor(0xFFF300);
            g.drawString(String.valueOf(Math.abs(startCountdown - 10) / 10), 60, 60, Graphics.TOP | Graphics.LEFT);
        }
        if (startCountdown <= -30) {
            g.setColor(0xFFF300);
            g.drawString("Ready!", 60, 60, Graphics.TOP | Graphics.LEFT);
        }
        if (1 <= foulCount && startCountdown <= -30) {
            g.setColor(0);
            g.drawString("Foul " + foulCount + " Time", 50, 90, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(this.smallFont);
    }

    /**
     * The clip width is stamina * 36 / 100, so stamina 100 reveals all three 12-pixel segments,
     * and 50 reveals 18 pixels: the first segment and half of the second. The frame sprite is
     * drawn after the clip is reset.
     */
    public final void paintPowerBar(Graphics g) {
        g.setClip(91, 116, (player.stamina * 36) / 100, 5);
        g.setColor(15866112);
        g.fillRect(91, 116, 12, 5);
        g.setColor(16776990);
        g.fillRect(103, 116, 12, 5);
        g.setColor(8766208);
        g.fillRect(115, 116, 12, 5);
        g.setClip(0, 0, 128, 128);

        drawPixelSprite(iconSheet[1], 0, 48, 37, 10, 91, 112, 0, iconSheet[0][0]);
    }

    /**
     * Minimap: each head marker's x is distance * 39 / 1700, so 1700 maps to 39 and 3300 to 75. A
     * distance of -100 hides a runner's marker, and the bar and the other runners appear only once
     * the opponent's distance is nonzero.
     */
    private void paintHud(Graphics g) {
        if (opponent.distance != 0) {
            drawPixelSprite(iconSheet[1], 0, 40, 39, 7, 3, 118, 0, iconSheet[0][0]);
            drawPixelSprite(iconSheet[1], 0, 40, 39, 7, 42, 118, 0, iconSheet[0][0]);
            if (opponent.distance != -100) {
                drawPixelSprite(markerSheet[1], 9, 0, 9, 16, (opponent.distance * 39) / 1700, 105, 0, markerSheet[0][0]);
            }
            if (state == 14) {
                for (int i = 0; i < rivals.length; i++) {
                    if (rivals[i].distance != -100) {
                        drawPixelSprite(markerSheet[1], 18, 0, 9, 16, (rivals[i].distance * 39) / 1700, 105, 0, markerSheet[0][0]);
                    }
                }
            }
        }
        drawPixelSprite(markerSheet[1], 0, 0, 9, 16, (player.distance * 39) / 1700, 105, 0, markerSheet[0][0]);
        g.setColor(0xFFFFFF);
        // Returns with the clip narrowed to a 50x50 box starting at player.x.
        g.setClip(player.x, 0, 50, 50);
    }

    /**
     * Only while the player is in state 8: black bars over rows 0 to 39 and 80 to 119. The full
     * clip is restored first, because the callers narrow it to the top 20 rows.
     */
    public final void paintLetterbox(Graphics g) {
        if (player.state == 8) {
            g.setColor(0);
            g.setClip(0, 0, 128, 128);
            g.fillRect(0, 0, 128, 40);
            g.fillRect(0, 80, 128, 40);
            g.setColor(3692960);
        }
    }

    /**
     * Markers 1 to 87 ahead of the player are drawn full size at screen x = mark - distance + 50;
     * markers up to 80 behind use a cut sized by markFrames. For example mark 600 with the player
     * at 560 lands at x 90. Each marker has a twin 19 left and 20 lower for the second lane.
     */
    public final void paintDistanceMarks() {
        if (player.distance > 1) {
            for (int i = 0; i < distanceMarks.length - 1; i++) {
                if (distanceMarks[i] - player.distance > 0 && distanceMarks[i] - player.distance < 88) {
                    drawPixelSprite(uiSheet[1], 47 * markFrames[i], 0, 36, 43, (distanceMarks[i] - player.distance) + 50, player.y - 33, 0, uiSheet[0][0]);
                    drawPixelSprite(uiSheet[1], 47, 0, 36, 43, ((distanceMarks[i] - player.distance) + 50) - 19, (player.y - 33) + 20, 0, uiSheet[0][0]);
                }
                if (-80 <= distanceMarks[i] - player.distance && distanceMarks[i] - player.distance <= 0) {
                    drawPixelSprite(uiSheet[1], 47 * markFrames[i], 0, 47 - (markFrames[i] * 11), 43 - (markFrames[i] * 4), (distanceMarks[i] - player.distance) + 50, player.y - 33, 0, uiSheet[0][0]);
                    drawPixelSprite(uiSheet[1], 47, 0, 36, 43, ((distanceMarks[i] - player.distance) + 50) - 19, (player.y - 33) + 20, 0, uiSheet[0][0]);
                }
            }
        }
    }

    /**
     * Layers are drawn back to front, each tiled and shifted by (distance + 1) % 100, so the
     * pattern repeats every 100 distance units. For example distance 250 shifts by 51. The two top
     * rows drift with startCountdown instead, at /20 and /10 rates.
     */
    public final void paintScrollingTrack(Graphics g) {
        int offsetParam = player.distance + 1;

        for (byte col = 0; col <= 6; col++) {
            drawPixelSprite(uiSheet[1], 110, 0, 18, 29, col * 18, 0, 0, uiSheet[0][0]);
        }

        for (byte band = 0; band <= 4; band++) {
            scrollOffset = band * 48 - (offsetParam % 100);

            drawPixelSprite(uiSheet[1], 83, 58, 24, 10,  band * 48 - (startCountdown / 20 % 100),      0, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 58, 24, 10, (band * 48 - (startCountdown / 10 % 100)) - 10, 9, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 18, 66, 24,  8, scrollOffset, 15, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 68, 24,  8, scrollOffset + 24, 15, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 18, 74, 24,  4, scrollOffset + 5, 22, 0, uiSheet[0][0]);
        }

        for (byte hurdle = 0; hurdle <= 12; hurdle++) {
            scrollOffset = hurdle * 18 - (offsetParam % 100);
            // Tiles whose left edge is past 128 are skipped.
            if (scrollOffset <= 128) {
                drawPixelSprite(uiSheet[1], 110, 29, 18, 17, scrollOffset, 25, 0, uiSheet[0][0]);
            }
        }

        for (byte fence = 0; fence <= 9; fence++) {
            drawPixelSprite(uiSheet[1], 83, 53, 24, 6, fence * 24 - (offsetParam % 100), 35, 0, uiSheet[0][0]);
        }

        // Math.abs(cloud % 2) alternates the source row between 43 and 78; abs makes index -1 act
        // as odd.
        for (byte cloud = -1; cloud <= 3; cloud++) {
            drawPixelSprite(uiSheet[1], 0, 43 + Math.abs(cloud % 2) * 35, 50, 23,
                            128 - (cloud * 47 + (offsetParam % 100)), 42, 0, uiSheet[0][0]);
        }

        for (byte bush1 = -5; bush1 <= 7; bush1++) {
            drawPixelSprite(uiSheet[1], 0, 66, 18, 12,
                            128 - (bush1 * 18 + (offsetParam % 100)) - 2, 64, 0, uiSheet[0][0]);
        }

        for (byte bush2 = -2; bush2 <= 4; bush2++) {
            drawPixelSprite(uiSheet[1], 42, 66, 38, 8, 128 - (bush2 * 38 + (offsetParam % 100)), 76, 0, uiSheet[0][0]);
        }

        for (int spriteIdx = 0; spriteIdx < 5; spriteIdx++) {
            drawPixelSprite(uiSheet[1], 83, 31, 26, 22, spriteIdx * 26,  84, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 31, 26, 22, spriteIdx * 26, 106, 0, uiSheet[0][0]);
        }

        // Near the finish line
        if (3300 - player.distance < 100) {
            // One finish sprite per lane at player.x + (3300 - distance - 3) - 25, which reaches
            // player.x - 28 at distance 3300.
            drawPixelSprite(uiSheet[1], 83, 9, 25, 22,
                            player.x + (3300 - player.distance - 3) - 25, player.y - 9, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 9, 25, 22,
                            player.x + (3297 - player.distance - 20) - 25, player.y + 25 - 9 - 3, 0, uiSheet[0][0]);
        }

        // Near the start line
        if (48 - player.distance > 0) {
            drawPixelSprite(uiSheet[1], 83, 9, 25, 22,
                            player.x - player.distance - 3, player.y - 9, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 9, 25, 22,
                            player.x - 3 - player.distance - 20, player.y + 25 - 9 - 3, 0, uiSheet[0][0]);

            // The judge shows frame 0 during the countdown and frame 1 only at exactly 0.
            if (startCountdown < 0) {
                judgeSprite.drawFrame(0, 0, player.x - player.distance - 3 + 25, player.y - 29, g);
            }
            if (startCountdown >= 0 && startCountdown < 1) {
                judgeSprite.drawFrame(0, 1, player.x - player.distance - 3 + 25, player.y - 29, g);
            }
        }

        // Start-line pieces for both lanes, scrolling off once the player passes distance 48.
        if (48 - player.distance > 0) {
            drawPixelSprite(uiSheet[1], 83, 0, 27, 9,
                            player.x - 22 - player.distance, player.y - 7, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 0, 27, 9,
                            player.x - 22 - player.distance - 20 - 2, player.y - 7 + 25, 0, uiSheet[0][0]);
        }
    }

    /**
     * Same layout as paintScrollingTrack with the scroll fixed at 1. This is the still backdrop for
     * the result podium.
     */
    public final void paintTrack(Graphics g) {
        for (byte band = 0; band <= 6; band++) {
            drawPixelSprite(uiSheet[1], 110, 0, 18, 29, band * 18, 0, 0, uiSheet[0][0]);
        }

        for (byte row = 0; row <= 4; row++) {
            scrollOffset = row * 48 - 1;
            // The two top rows still drift with startCountdown here; every other layer sits at
            // offset 1.
            drawPixelSprite(uiSheet[1], 83, 58, 24,  10, row * 48 - (startCountdown / 20 % 100),  0, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 58, 24,  10, (row * 48 - (startCountdown / 10 % 100)) - 10, 9, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 18, 66, 24,  8, scrollOffset, 15, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 68, 24,  8, scrollOffset + 24, 15, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 18, 74, 24,  4, scrollOffset + 5, 22, 0, uiSheet[0][0]);
        }

        for (byte post = 0; post <= 12; post++) {
            scrollOffset = post * 18 - 1;
            if (scrollOffset <= 128) {
                drawPixelSprite(uiSheet[1], 110, 29, 18, 17, scrollOffset, 25, 0, uiSheet[0][0]);
            }
        }

        for (byte rail = 0; rail <= 9; rail++) {
            drawPixelSprite(uiSheet[1], 83, 53, 24, 6, rail * 24 - 1, 35, 0, uiSheet[0][0]);
        }

        for (byte scene = -1; scene <= 3; scene++) {
            drawPixelSprite(uiSheet[1], 0, 43 + Math.abs(scene % 2) * 35, 50, 23,
                            128 - (scene * 47 + 1), 42, 0, uiSheet[0][0]);
        }

        for (byte tree = -5; tree <= 7; tree++) {
            drawPixelSprite(uiSheet[1], 0, 66, 18, 12,
                            128 - (tree * 18 + 1) - 2, 64, 0, uiSheet[0][0]);
        }

        for (byte bush = -2; bush <= 4; bush++) {
            drawPixelSprite(uiSheet[1], 42, 66, 38, 8, 128 - (bush * 38 + 1), 76, 0, uiSheet[0][0]);
        }

        for (int j = 0; j < 5; j++) {
            drawPixelSprite(uiSheet[1], 83, 31, 26, 22, j * 26,  84, 0, uiSheet[0][0]);
            drawPixelSprite(uiSheet[1], 83, 31, 26, 22, j * 26, 106, 0, uiSheet[0][0]);
        }

        // Three steps along y 96 plus a raised one at 52,83 under the centre slot that the result
        // screen uses.
        drawPixelSprite(uiSheet[1], 49, 43, 25, 22, 52, 96, 0, uiSheet[0][0]);
        drawPixelSprite(uiSheet[1], 49, 43, 25, 22, 76, 96, 0, uiSheet[0][0]);
        drawPixelSprite(uiSheet[1], 49, 43, 25, 22, 28, 96, 0, uiSheet[0][0]);
        drawPixelSprite(uiSheet[1], 49, 43, 25, 22, 52, 83, 0, uiSheet[0][0]);
    }

    /**
     * Draws a border from 12x12 corner tiles, flipped per corner, with edge tiles between them.
     * The bottom corners sit at posY + height + 12. For example drawFrame(30, 90, 70, 12) puts
     * them at y 114 and draws 70 / 12 - 1 = 4 edge tiles along the top and the bottom.
     */
    public final void drawFrame(int posX, int posY, int width, int height) {
        drawPixelSprite(iconSheet[1], 15, 14, 12, 12, posX, posY, 0, iconSheet[0][0]);
        drawPixelSprite(iconSheet[1], 15, 14, 12, 12, (posX + width) - 12, posY, DirectGraphics.FLIP_HORIZONTAL, iconSheet[0][0]);
        drawPixelSprite(iconSheet[1], 15, 14, 12, 12, posX, posY + height + 12, DirectGraphics.FLIP_VERTICAL, iconSheet[0][0]);
        drawPixelSprite(iconSheet[1], 15, 14, 12, 12, (posX + width) - 12, (posY + height) + 12, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL, iconSheet[0][0]);
        for (int i = 0; i < (width / 12) - 1; i++) {
            drawPixelSprite(iconSheet[1], 2, 16, 12, 3, posX + 12 * (i + 1), posY + 3, 0, iconSheet[0][0]);
            drawPixelSprite(iconSheet[1], 2, 16, 12, 3, posX + 12 * (i + 1), (posY + height) + 18, 0, iconSheet[0][0]);
        }
        for (int i2 = 0; i2 <= height / 12; i2++) {
            drawPixelSprite(iconSheet[1], 11, 1, 3, 13, posX + 3, (posY + 12 * (i2 + 1)) - 6, 0, iconSheet[0][0]);
            drawPixelSprite(iconSheet[1], 11, 1, 3, 13, (posX - 6) + width, (posY + 12 * (i2 + 1)) - 6, 0, iconSheet[0][0]);
        }
    }

    /**
     * serviceRepaints waits until the paint queued by repaint has run, so each call finishes a
     * whole frame, input handling included.
     */
    public final void flush() {
        repaint();
        serviceRepaints();
    }

    /**
     * Game loop: loads when asked, counts down the input lock, paints, and pads each pass to at
     * least 100 ms. An exception ends only the current pass. When running turns false, the MIDlet
     * is destroyed.
     */
    public final void run() {
        Thread.yield();
        System.out.println(state);
        while (running) {
            try {
                if (!loadPending) {
                    enterState(nextState);
                }
                frameStartTime = System.currentTimeMillis();
                if (inputLockFrames > 0) {
                    inputLockFrames--;
                }
                flush();
                // If that paint started a transition, a second paint draws the Loading screen
                // before the next pass runs the load.
                if (!loadPending) {
                    flush();
                }
                frameElapsed = System.currentTimeMillis() - frameStartTime;
                if (frameElapsed < 100) {
                    Thread.sleep(100 - frameElapsed);
                }
            } catch (Exception e) {
            }
        }
        ExampleMIDlet.instance.destroyApp(true);
    }

    /**
     * Maps a key code to one bit. Pairs of codes share a bit: key 2 and -1 give 4, key 8 and -2
     * give 256, key 4 and -3 give 16, key 6 and -4 give 64, and key 5 and 20 give 32. Any other
     * code gives 0.
     */
    private int mapKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_STAR:
                return 1024;
            case KEY_POUND:
                return 2048;
            case -1:
                return 4;
            case -4:
                return 64;
            case -2:
                return 256;
            case -3:
                return 16;
            case -6:
                return 4096;
            case -7:
                return 8192;
            case KEY_NUM9:
                return 512;
            case 20:
                return 32;
            default:
                return 0;
        }
    }

    /**
     * Replaces keyBits, so pressing a second key drops the first, and an unmapped key clears it.
     * Ignored while loading or while the input lock is active.
     */
    public final void keyPressed(int i) {
        if (!ready) {
            return;
        }
        if (inputLockFrames > 0) {
            return;
        }
        keyBits = mapKey(i);
    }

    /**
     * Repeats reassert the same bit. Since paint fires edges only on a change, holding a key does
     * not repeat menu moves.
     */
    public final void keyRepeated(int i) {
        if (!ready) {
            return;
        }
        if (inputLockFrames > 0) {
            return;
        }
        keyBits = mapKey(i);
    }

    /**
     * Not gated by ready or the lock, so releases are always recorded.
     */
    public final void keyReleased(int i) {
        int bit = mapKey(i);
        if ((keyPrevBits & bit) != 0) {
            keyBits &= ~bit;
        } else {
            keyLatch |= bit;
        }
    }


    /**
     * Copies a width x height block out of a loaded sheet. Pixels are read from offset srcY *
     * stride + srcX, and the stride is the sheet width kept in sheet[0][0]. Example: srcX 83
     * and srcY 31 on a 128-wide sheet start at 31 * 128 + 83 = 4051. Format 4444 is the 16-bit
     * ARGB layout of DirectGraphics. The rotation values used here are 8192 for a horizontal flip,
     * 16384 for a vertical flip and 24576 for both. The static directGfx set in paint must already
     * exist, so this can only run while a paint is in progress.
     */
    public static final void drawPixelSprite(short[] spriteData, int srcX, int srcY, int width, int height, int dstX, int dstY, int rotation, int stride) {
        directGfx.drawPixels(spriteData, true, (srcY * stride) + srcX, stride, dstX, dstY, width, height, rotation, 4444);
    }

    /**
     * Draws the width x height region at srcX,srcY of image to dstX,dstY by clipping to the
     * destination box and offsetting the whole image; the clip is left set. For example source
     * 0,55 with size 49x11 at 44,102 draws the image at 44,47, clipped to x 44 to 92 and y 102 to
     * 112.
     */
    public static final void drawSprite(Image image, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform, Graphics g) {
        g.setClip(dstX, dstY, width, height);
        if (transform != 0) {
            directGfx.drawImage(image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT, transform);
        } else {
            g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Reads width, height, then width * height pixels, each a little-endian 16-bit value from
     * readShort. Any failure, a missing resource included, returns null.
     */
    public static final short[][] loadSheet(String imgPath) {
        try {
            DataInputStream in = new DataInputStream("a".getClass().getResourceAsStream(imgPath));
            short w = readShort(in);
            short h = readShort(in);
            short[][] sheet = new short[2][];
            sheet[0] = new short[2];
            sheet[1] = new short[w * h];
            sheet[0][0] = w;
            sheet[0][1] = h;
            for (int i = 0; i < sheet[1].length; i++) {
                sheet[1][i] = readShort(in);
            }
            in.close();
            return sheet;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when the image cannot be read, after printing the IOException.
     */
    public static final Image loadImage(String imgPath) {
        Image img = null;
        try {
            img = Image.createImage(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * The first byte is the low byte, so bytes 0x80 then 0x00 give 128. (ch1 | ch2) is negative
     * only when a read returned -1 at end of stream.
     */
    public static final short readShort(DataInputStream dis) throws IOException {
        int ch1 = dis.read();
        int ch2 = dis.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return (short) ((ch2 << 8) + (ch1 << 0));
    }

    /**
     * Wraps within 1 to maxIndex; for example prevIndex(1, 5) returns 5.
     */
    public final byte prevIndex(byte currentIndex, byte maxIndex) {
        byte temp = (byte) (currentIndex - 1);
        if (temp < 1) {
            temp = maxIndex;
        }
        return temp;
    }

    /**
     * Wraps within 1 to maxIndex; for example nextIndex(5, 5) returns 1.
     */
    public final byte nextIndex(byte currentIndex, byte maxIndex) {
        byte temp = (byte) (currentIndex + 1);
        if (temp > maxIndex) {
            temp = 1;
        }
        return temp;
    }

    /**
     * New player at x 30, y 93 with all four stats at 4; stage is cleared too.
     */
    public final void resetPlayers() {
        player = new Runner(this, (byte) 30, (byte) 93);
        stage = 0;
        for (byte i = 0; i <= 3; i++) {
            player.stats[i] = 4;
        }
    }

    /**
     * Creates a replay runner 15 pixels left of and 23 pixels below the player. Its tilt comes
     * from nextInt() % 3, so it ranges from -2 to 2.
     */
    public final Runner spawnRival(Runner ref) {
        if (random == null) {
            random = new Random();
        }
        Runner rival = new Runner(this, (byte) (player.x - 15), (byte) (player.y + 23));
        rival.isReplay = true;
        rival.tilt = (byte) (random.nextInt() % 3);
        return rival;
    }

    /**
     * Opens or creates the store. An empty store first gets a 2-byte placeholder, which becomes
     * record id 1 because record ids start at 1, and then record 1 is overwritten with data. The
     * store is closed whenever it was opened.
     */
    public final void saveRecord(byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Rushplay_Save", true);
            if (store.getNumRecords() <= 0) {
                byte[] dummy = new byte[2];
                dummy[0] = 1;
                dummy[1] = 2;
                store.addRecord(dummy, 0, dummy.length);
            }
            store.setRecord(1, data, 0, data.length);
        } catch (RecordStoreFullException badSave) {
            badSave.printStackTrace();
        } catch (RecordStoreNotFoundException badSave) {
            badSave.printStackTrace();
        } catch (RecordStoreException badSave) {
            badSave.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException badClose) {
                    badClose.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 6 bytes: record 1 copied in, or -1 in byte 0 when the store has no records. If the
     * store is missing, the exception is printed and zeros are returned, which is why the caller
     * first checks that the store exists.
     */
    public final byte[] loadRecord() {
        byte[] ret = new byte[6];
        try {
            RecordStore store = RecordStore.openRecordStore("Rushplay_Save", false);
            if (store.getNumRecords() <= 0) {
                ret[0] = -1;
            } else {
                store.getRecord(1, ret, 0);
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException badSave) {
            badSave.printStackTrace();
        } catch (RecordStoreNotFoundException badSave) {
            badSave.printStackTrace();
        } catch (RecordStoreException badSave) {
            badSave.printStackTrace();
        }
        return ret;
    }

    /**
     * Screen loader. It clears input, drops every image and sheet and the judge sprite, clears the
     * ResourceLoader cache, then loads what the target needs. It ends with ready and loadPending
     * true, state set to target and every menu cursor at 1. ready stays false throughout, so key
     * handlers and paint are idle meanwhile.
     */
    public final void enterState(int target) {
        ready = false;
        keyEdgeBits = 0;
        keyPrevBits = 0;
        keyBits = 0;
        characterImages = null;
        mainImage = null;
        secondImage = null;
        backgroundImage = null;
        uiSheet = null;
        iconSheet = null;
        markerSheet = null;
        judgeSprite = null;
        ResourceLoader.clearCache();
        switch (target) {
            case 1:
                mainImage = loadImage("/RushPlay/res/gts_40.png");
                loadPending = true;
                // Ignores key presses for the next 5 loop passes; other targets use 4, 6 or 10.
                setInputLock(5);
                break;
            // Main menu resets progress: level 0, a fresh player and a new score array. If music
            // is on it is restarted, stopping any earlier Sound first.
            case 2:
                mainImage = loadImage("/RushPlay/res/feng40.png");
                secondImage = loadImage("/RushPlay/res/zi.png");
                level = 0;
                this.scoreHistory = new byte[7];
                resetPlayers();
                loadPending = true;
                if (this.soundOn) {
                    if (bgm != null) {
                        bgm.stop();
                    }
                    bgm = new Sound(bgmData, 1);
                    bgm.setGain(200);
                    bgm.play(0);
                }
                setInputLock(5);
                break;
            case 3:
                this.uiSheet = loadSheet("/RushPlay/res/kuang");
                this.iconSheet = loadSheet("/RushPlay/res/tubiao");
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.mainImage = loadImage("/RushPlay/res/zhong.png");
                mainSprite = ResourceLoader.loadSprite("/RushPlay/res/fei.sfb");
                mainSprite.setAction(2, SpriteSheet.MODE_MENU, -1);
                loadPending = true;
                setInputLock(5);
                break;
            case 4:
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.mainImage = loadImage("/RushPlay/res/zi.png");
                this.iconSheet = loadSheet("/RushPlay/res/kuang");
                loadPending = true;
                setInputLock(5);
                drawGraphics.setFont(this.boldFont);
                break;
            case 5:
            case 6:
            case 8:
                backgroundImage = loadImage("/RushPlay/res/diwen.png");
                loadPending = true;
                setInputLock(5);
                break;
            case 7:
            case 9:
                backgroundImage = loadImage("/RushPlay/res/diwen.png");
                loadPending = true;
                pageIndex = 1;
                setInputLock(5);
                break;
            case 10:
                uiSheet = loadSheet("/RushPlay/res/kuang");
                backgroundImage = loadImage("/RushPlay/res/diwen.png");
                loadPending = true;
                setInputLock(4);
                break;
            case 11:
                mainSprite = ResourceLoader.loadSprite("/RushPlay/res/fei.sfb");
                mainImage = loadImage("/RushPlay/res/feixiang_0.png");
                mainSprite.setAction(2, SpriteSheet.MODE_MENU, -1);
                backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.timer = 0;
                loadPending = true;
                setInputLock(5);
                break;
            case 12:
                backgroundImage = loadImage("/RushPlay/res/diwen.png");
                mainSprite = ResourceLoader.loadSprite("/RushPlay/res/fei2.sfb");
                uiSheet = loadSheet("/RushPlay/res/40");
                mainSprite.setAction(0, SpriteSheet.MODE_MENU, -1);
                this.timer = 0;
                loadPending = true;
                setInputLock(6);
                break;
            case 13:
                uiSheet = loadSheet("/RushPlay/res/map128");
                iconSheet = loadSheet("/RushPlay/res/kuang");
                loadPending = true;
                setInputLock(10);
                break;
            // Chapter race setup: resets the player's race fields and the markers, sets the
            // countdown to -40, and loads the sheets and the judge. It creates the opponent and
            // six rivals, and all of them share the player's stats array, so a stat change affects
            // every runner.
            case 14:
                this.foulCount = 0;
                this.player.slideOffset = -50;
                this.player.state = 1;
                this.player.x = 30;
                this.player.y = 93;
                this.player.stamina = 100;
                this.stage = 0;
                for (int i = 0; i < this.distanceMarks.length - 1; i++) {
                    this.markFrames[i] = 1;
                }
                this.startCountdown = -40;
                drawGraphics.setFont(this.boldFont);
                iconSheet = loadSheet("/RushPlay/res/tubiao");
                uiSheet = loadSheet("/RushPlay/res/40");
                markerSheet = loadSheet("/RushPlay/res/head");
                this.judgeSprite = ResourceLoader.loadSprite("/RushPlay/res/caipan.sfb");
                this.player.distance = 0;
                this.opponent = spawnRival(this.opponent);
                this.opponent.stats = this.player.stats;
                this.rivals = new Runner[6];
                for (int i = 0; i < this.rivals.length; i++) {
                    this.rivals[i] = spawnRival(this.rivals[i]);
                    this.rivals[i].stats = this.player.stats;
                }
                loadPending = true;
                setInputLock(10);
                break;
            case 15:
                drawGraphics.setFont(this.smallFont);
                this.mainImage = loadImage("/RushPlay/res/feixiang_0.png");
                mainSprite = ResourceLoader.loadSprite("/RushPlay/res/fei2.sfb");
                auxSprite = ResourceLoader.loadSprite("/RushPlay/res/fei2.sfb");
                auxSprite = ResourceLoader.loadSprite("/RushPlay/res/fei3.sfb");
                mainSprite.setAction(0, SpriteSheet.MODE_RESULT, -1);
                uiSheet = loadSheet("/RushPlay/res/40");

                // Result action 2 for stages 0 to 2, otherwise 1. Three fouls, and level 11 with
                // any stage above 0, also force 1.
                if (stage <= 2) {
                    mainSprite.setAction(2, SpriteSheet.MODE_RESULT, -1);
                } else {
                    mainSprite.setAction(1, SpriteSheet.MODE_RESULT, -1);
                }
                if (foulCount >= 3) {
                    mainSprite.setAction(1, SpriteSheet.MODE_RESULT, -1);
                }
                if (level == 11 && stage > 0) {
                    mainSprite.setAction(1, SpriteSheet.MODE_RESULT, -1);
                }
                loadPending = true;
                setInputLock(5);
                break;
            // Chapter dialogue: lives back to 3 and level plus one. It loads portraits into slots
            // 1 to 5 and section 5 of word.txt keyed by the level number as text, laid out in a 70
            // by 50 box. The first two entries of characterFrames[level - 1] become the opening
            // pair of portraits.
            case 20:
                lives = 3;
                this.level++;
                // At 13 this clears loadPending, sets state 24 and skips the chapter load.
                if (this.level == 13) {
                    this.loadPending = false;
                    this.state = 24;
                    break;
                }
                this.textAtBottom = false;
                this.pageIndex = 1;
                this.characterImages = new Image[6];
                this.characterImages[1] = loadImage("/RushPlay/res/jiao.png");
                this.characterImages[2] = loadImage("/RushPlay/res/zhong.png");
                this.characterImages[3] = loadImage("/RushPlay/res/bairen.png");
                this.characterImages[4] = loadImage("/RushPlay/res/heiren.png");
                this.characterImages[5] = loadImage("/RushPlay/res/face.png");
                this.animFrame = 1;
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.textBox.reset();
                this.textBox.loadSection("/RushPlay/res/word.txt", 5, new Integer(this.level).toString());
                this.textBox.layout(this.smallFont, 2, 70, 50);
                this.loadPending = true;
                this.mainImage = this.characterImages[(characterFrames[this.level - 1][0])];
                this.secondImage = this.characterImages[(characterFrames[this.level - 1][1])];
                setInputLock(5);
                break;
            // Same load as 20 but lives are kept; this is the route into the chapter race.
            case 21:
                this.level++;
                this.textAtBottom = false;
                this.pageIndex = 1;
                this.characterImages = new Image[6];
                this.characterImages[1] = loadImage("/RushPlay/res/jiao.png");
                this.characterImages[2] = loadImage("/RushPlay/res/zhong.png");
                this.characterImages[3] = loadImage("/RushPlay/res/bairen.png");
                this.characterImages[4] = loadImage("/RushPlay/res/heiren.png");
                this.characterImages[5] = loadImage("/RushPlay/res/face.png");
                this.animFrame = 1;
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.textBox.reset();
                this.textBox.loadSection("/RushPlay/res/word.txt", 5, new Integer(this.level).toString());
                this.textBox.layout(this.smallFont, 2, 70, 50);
                this.loadPending = true;
                this.mainImage = this.characterImages[(characterFrames[this.level - 1][0])];
                this.secondImage = this.characterImages[(characterFrames[this.level - 1][1])];
                setInputLock(5);
                break;
            // Dialogue after a result. At level 3 with a stage of 3 or more, the text key and the
            // portrait row move up by 10; for example level 3 then loads text 13 and row 12.
            case 22:
                this.level++;
                this.textAtBottom = false;
                this.pageIndex = 1;
                int lvl = this.level;
                if (this.level == 3 && this.stage >= 3) {
                    lvl += 10;
                }
                this.characterImages = new Image[6];
                this.characterImages[1] = loadImage("/RushPlay/res/jiao.png");
                this.characterImages[2] = loadImage("/RushPlay/res/zhong.png");
                this.characterImages[3] = loadImage("/RushPlay/res/bairen.png");
                this.characterImages[4] = loadImage("/RushPlay/res/heiren.png");
                this.characterImages[5] = loadImage("/RushPlay/res/face.png");
                this.animFrame = 1;
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.textBox.reset();
                this.textBox.loadSection("/RushPlay/res/word.txt", 5, new Integer(lvl).toString());
                this.textBox.layout(this.smallFont, 2, 70, 50);
                this.loadPending = true;
                this.mainImage = this.characterImages[(characterFrames[lvl - 1][0])];
                this.secondImage = this.characterImages[(characterFrames[lvl - 1][1])];
                setInputLock(5);
                break;
            // Training race setup: like 14 but with the opponent only. The loading caption is
            // drawn between sheet loads through the stored Graphics.
            case 23:
                this.foulCount = 0;
                this.player.state = 1;
                this.player.stamina = 100;
                this.player.x = 30;
                this.player.y = 93;
                this.player.distance = 0;
                this.player.slideOffset = -50;
                this.stage = 0;
                for (int i = 0; i < this.distanceMarks.length - 1; i++) {
                    this.markFrames[i] = 1;
                }
                this.startCountdown = -40;
                drawGraphics.setFont(this.boldFont);
                drawLoadingText();
                iconSheet = loadSheet("/RushPlay/res/tubiao");
                uiSheet = loadSheet("/RushPlay/res/40");
                drawLoadingText();
                markerSheet = loadSheet("/RushPlay/res/head");
                this.judgeSprite = ResourceLoader.loadSprite("/RushPlay/res/caipan.sfb");
                this.opponent = spawnRival(this.opponent);
                this.opponent.isReplay = true;
                this.opponent.stats = this.player.stats;
                this.loadPending = true;
                setInputLock(10);
                break;
            case 24:
                this.backgroundImage = loadImage("/RushPlay/res/diwen.png");
                this.loadPending = true;
                this.textBox.reset();
                this.textBox.loadSection("/RushPlay/res/word.txt", 4, "1");
                this.textBox.layout(this.smallFont, 2, 128, 128);
                this.loadPending = true;
                setInputLock(5);
                this.pageIndex = 1;
                break;
        }
        // finishLoad runs for every target before the canvas is marked ready.
        ResourceLoader.finishLoad();
        this.ready = true;
        this.loadPending = true;
        this.state = target;
        keyPrevBits = 0;
        keyEdgeBits = 0;
        this.mainMenuIndex = 1;
        this.helpMenuIndex = 1;
        this.trainMenuIndex = 1;
        this.pauseMenuIndex = 1;
        this.modeMenuIndex = 1;
        this.regionIndex = 1;
    }

    /**
     * Also clears all key bits, so nothing held before the lock counts after it.
     */
    public static final void setInputLock(int frames) {
        inputLockFrames = frames;
        keyPrevBits = 0;
        keyEdgeBits = 0;
        keyBits = 0;
    }

    /**
     * Draws the loading caption at the bottom centre through the stored Graphics; enterState calls
     * it between sheet loads.
     */
    public final void drawLoadingText() {
        drawGraphics.setFont(this.smallFont);
        drawGraphics.setClip(0, 0, 128, 128);
        drawGraphics.setColor(16771840);
        drawGraphics.drawString("L O A D I N G ...", 96, 120, Graphics.TOP | Graphics.HCENTER);
    }
}
