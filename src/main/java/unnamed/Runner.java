/*
 * Simulates one runner on a track split into 300-unit segments, using a byte state machine that
 * both update() and render() drive. update() moves distance and changes speed and stamina each
 * tick. render() draws the sprite action for the current state, but it also steps frames, changes
 * state and adds distance, so several sequences finish only through render. checkSegment() starts
 * the state 4 sequence near each multiple of 300 and ends the run at 3300, reporting progress
 * through the canvas's stage and markFrames. In replay, adjustSpeedForTilt() overwrites speed on
 * each frame advance.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Runner {
    /**
     * Position along the track, in the same units as the 300-unit segment boundaries; reaching
     * 3300 ends the run in checkSegment().
     */
    public int distance;
    /**
     * Index 0 sets how much stamina each accelerating update spends; index 1 sets the distance
     * gained per update in state 2 and how far render lifts frames 1 and 2 of state 4.
     */
    public byte[] stats;
    public RushCanvas game;
    public SpriteSheet sprite;
    public boolean boosting;
    public int x;
    public byte y;
    /**
     * Starts at -40 and rises by one per update in states 2 and 3 while x moves right one pixel,
     * so the runner slides 40 pixels in and then stops sliding.
     */
    public byte slideOffset;
    public byte speed;
    /**
     * State 1 draws a still frame and never moves, 3 is the normal moving state, and 0 is set
     * after the run ends; neither switch handles 0, so the runner then does nothing.
     */
    public byte state;
    public byte frame;
    public byte stamina;
    public byte maxSpeed;
    public byte stage;
    /**
     * Counts 0 to 1 so that at low speed the frame advances only every second update.
     */
    public byte tick;
    /**
     * Set when state 3 advances the frame; distance grows only on those updates, and the flag is
     * then cleared.
     */
    private boolean advanceFlag;
    public boolean isReplay;
    public byte tilt;
    public Random random;

    public Runner(RushCanvas canvas, byte startX, byte startY) {

        this.stage = 1;
        this.tick = 0;
        this.isReplay = false;
        this.random = new Random();
        this.game = canvas;
        this.x = startX;
        this.y = startY;
        this.distance = 0;
        this.slideOffset = -40;
        this.sprite = ResourceLoader.loadSprite("/RushPlay/res/fei.sfb");
        this.state = 1;
        this.maxSpeed = 15;
        this.stamina = 100;
        this.stats = new byte[7];
        this.stats[0] = 8;
        // scoreHistory is used only when its first entry differs from 8 and entries 1 to 3 are
        // nonzero; otherwise a fresh array with stats[0] = 8 is used. Using it shares the canvas's
        // array, so a later write through either reference is seen by both.
        if (game.scoreHistory[0] != 8
                && (game.scoreHistory[1] != 0)
                && (game.scoreHistory[2] != 0)
                && (game.scoreHistory[3] != 0)) {
            this.stats = game.scoreHistory;
        } else {
            this.stats = new byte[7];
            this.stats[0] = 8;
        }
        if (isReplay) {
            this.stats = game.player.stats;
        }
    }

    public final void render(Graphics g) {
        // Any distance from 3290 to 3310 forces state 6 on every draw, whatever state update left,
        // and a frame above 3 restarts at 1.
        if (3290 <= this.distance && this.distance <= 3310) {
            this.state = 6;
            if (frame > 3) {
                this.frame = 1;
            }
            this.sprite.setAction(6, SpriteSheet.LOOP, -1);
        }
        switch (state) {
            case 1: {
                g.setClip(x, y, 32, 32);
                this.sprite.drawFrame(0, 0, x, y, g);
                this.frame = 0;

                break;
            }
            case 2: {
                g.setClip(x, y, 32, 32);
                this.sprite.drawFrame(1, frame, x, y, g);
                // With the else branch, each draw advances two frames, e.g. 0 becomes 2. Reaching
                // 3 switches to state 3 with a random frame from 0 to 2.
                this.frame = (byte) (++frame % 4);
                if (this.frame == 3) {
                    this.state = 3;
                    this.frame = (byte) (Math.abs(random.nextInt()) % 3);

                } else this.frame++;
                break;
            }
            case 3: {
                g.setClip(x, y, 32, 32);
                this.sprite.drawFrame(2, frame, x, y, g);
                break;
            }
            case 4: {

                // Frames 1 and 2 are drawn raised by twice stats[1] pixels, frames 0 and 3 are
                // drawn unraised, and any other frame falls back to the sprite's current action.
                if (this.frame == 0 || this.frame == 3) {
                    this.sprite.drawFrame(3, this.frame, x + 5, y, g);
                } else if (this.frame == 1 || this.frame == 2) {
                    this.sprite.drawFrame(3, this.frame, x + 5, y - stats[1]
                            * 2, g);
                } else this.sprite.draw(x, y, g);
                // After frame 4 the runner returns to state 3 at nine tenths speed, kept at least
                // 1: 15 becomes 13, and 1 becomes 0, which is raised back to 1.
                if (this.frame == 4) {
                    this.state = 3;
                    this.frame = 0;
                    this.speed = (byte)((this.speed * 9) / 10);
                    if(this.speed == 0)
                        this.speed = 1;
                } else this.frame++;
                break;
            }
            case 5: {
                g.setClip(x, y, 32, 32);
                this.sprite.setAction(5, SpriteSheet.LOOP, -1);
                this.sprite.drawFrame(5, this.frame, x, y, g);
                // Ends on frame 3. Each draw adds 4 to distance and the final draw adds 2 more, on
                // top of what update adds.
                if (this.frame == 3) {
                    this.state = 3;
                    this.frame = 0;
                    this.distance += 2;
                    this.speed = 1;
                } else
                    this.frame++;
                this.distance += 4;
                break;
            }
            case 6: {
                g.setClip(x, y, 32, 32);
                this.sprite.setAction(6, SpriteSheet.LOOP, -1);
                this.sprite.drawFrame(6, this.frame, x, y, g);
                this.frame = (byte) (++frame % 4);
                break;
            }
            case 7: {
                g.setClip(x, y, 32, 32);
                this.sprite.setAction(4, SpriteSheet.LOOP, -1);
                this.sprite.drawFrame(4, this.frame, x, y, g);
                // Counts frames down: entered at frame 2, it draws frames 2 and 1 and then resumes
                // state 3 at seven tenths speed, e.g. 15 becomes 10, with a minimum of 1.
                if (this.frame == 1) {
                    this.state = 3;
                    this.frame = 0;
                    this.distance += 5;
                    this.speed = (byte)((this.speed * 7) / 10);
                    if(this.speed == 0)
                        this.speed = 1;
                } else
                    this.frame--;
                this.distance += 5;
                break;
            }
            case 8: {
                g.setClip(x, y, 32, 32);
                this.sprite.setAction(6, SpriteSheet.LOOP, 1);
                this.sprite.drawFrame(6, 3, x, y, g);
                // Draws the last frame of action 6 once, then hands over to state 9, which loops
                // that action.
                this.state = 9;
                break;
            }
            case 9: {
                g.setClip(x, y, 32, 32);
                this.sprite.drawFrame(6, this.frame, x, y, g);
                this.frame = (byte) (++frame % 4);
                // Leaves the colour and a clip of 50 by 10 at x 100 set on g after drawing.
                g.setColor(0x3859A0);
                g.setClip(100, 0, 50, 10);
            }
        }

    }

    public final void update() {
        switch (state) {
            case 1:
                return;
            case 2: {
                // Distance grows by stats[1] per update while the slide-in runs.
                this.distance = this.distance + stats[1];
                if (slideOffset < 0) {
                    this.x += 1;
                    this.slideOffset += 1;
                }
                frame = (byte) (++frame % 4);
                if (frame == 3) {
                    this.state = 3;
                    this.frame = 0;
                }
                break;
            }
            case 3: {
                //ADVANCE ANIMATION FRAME
                if (this.speed <= maxSpeed / 2) {
                    if (tick < 1)
                        tick++;
                    else {
                        tick = 0;
                        this.frame++;
                        advanceFlag = true;
                    }
                } else {
                    tick = 0;
                    this.frame++;
                    advanceFlag = true;
                }
                if (this.frame >= 4)
                    this.frame = 0;
                //ACCELERATE TO FIRST POINT
                if (this.slideOffset < 0) {
                    this.x += 1;
                    this.slideOffset += 1;
                }
                //PLAYER INDUCED ACCELERATION
                if (boosting) {
                    if (0 <= stamina && stamina <= 30)
                        stamina += 1 + 2;
                    if (31 <= stamina && stamina <= 60)
                        stamina += 1 + 1;
                    if (61 <= stamina && stamina < 100)
                        stamina += 1;
                } else {
                    // Otherwise speed rises by maxSpeed / 5 (3) while stamina is at least 5,
                    // capped at 15 outside replay. Stamina drops by (10 - stats[0]) / 2, which is
                    // 1 for the default stats[0] of 8.
                    if(stamina >= 5)
                    {
                        this.speed += maxSpeed / 5;
                        if(speed >= maxSpeed && !(isReplay)){
                            speed = 15;
                        }
                        stamina -= (10 - stats[0]) / 2;
                        if(stamina <= 0)
                            stamina = 4;
                    }
                }

                if (advanceFlag) {
                    if (this.isReplay)
                        adjustSpeedForTilt();
                    int tmpdistance = this.distance + this.speed;
                    // Crossing a boundary before distance 3100 snaps distance to it. Outside
                    // replay it also clears the markFrames entry for that boundary (index 2 for
                    // 900) and stops the runner in state 5.
                    if ((tmpdistance / 300) > (this.distance / 300)
                            && this.distance < 3100) {
                        // Distance snaps down to the boundary it crossed. For example, 880 plus a
                        // speed of 30 gives 910, and distance becomes 3*300 = 900.
                        this.distance = (tmpdistance / 300) * 300;
                        if (!(this.isReplay)) {
                            this.game.markFrames[tmpdistance / 300 - 1] = 0;
                            this.frame = 1;
                            this.state = 5;
                            this.speed = 0;
                        }
                    } else
                        this.distance = tmpdistance;
                    advanceFlag = false;
                }
                break;
            }
            case 4: {
                int tmpdistance2;
                // A frame of 5 or more sends the runner back to state 2. Outside replay, frame 0
                // moves only 1 unit; other frames move by speed.
                if (frame >= 5) {
                    this.frame = 0;
                    this.state = 2;
                }
                if (this.frame == 0) {
                    if (this.isReplay)
                        tmpdistance2 = (this.distance + this.speed);
                    else
                        tmpdistance2 = (this.distance + 1);
                } else
                    tmpdistance2 = (this.distance + this.speed);
                // A boundary crossed on frame 1 or 2 snaps distance to it and enters state 7 at
                // frame 2 with speed 0. markFrames is cleared only below 3300, so the highest
                // index written is 9.
                if ((tmpdistance2 / 300) > (this.distance / 300)
                        && (this.frame == 1 || this.frame == 2)) {
                    if (!(this.isReplay)) {
                        if (tmpdistance2 < 3300)
                            this.game.markFrames[tmpdistance2 / 300 - 1] = 0;
                    }
                    this.distance = (tmpdistance2 / 300) * 300;
                    this.state = 7;
                    this.frame = 2;
                    this.speed = 0;
                } else {
                    this.distance = tmpdistance2;
                }
                break;
            }
            case 5: {
                if (this.frame == 5) {
                    this.state = 3;
                    this.frame = 0;
                    this.distance += 2;
                    this.speed = 1;
                }
                // Adds 4 here, and render adds 4 more per draw while in state 5.
                this.distance += 4;
                break;
            }
            case 6: {
                // Moves on to state 8 at once, but render puts the state back to 6 while distance
                // is still within 3290 to 3310.
                this.state = 8;
                this.distance += 2;
                break;
            }
            case 7: {
                if (frame == 0) {
                    this.state = 3;
                    this.frame = 0;
                    this.distance += 5;
                    this.speed = (byte)((this.speed * 7) / 10);
                    if(this.speed == 0)
                        this.speed = 1;
                } else
                    this.distance += 5;
                break;
            }
            case 8: {
                // Puts the canvas in state 15 through both the field and enterState, and clears
                // loadPending.
                this.game.state = 15;
                this.game.enterState(15);
                this.game.loadPending = false;
            }
        }

    }

    public final void checkSegment() {
        // stage * 300 must lie between distance + speed/2 and distance + speed*3/2. For stage 1,
        // distance 280 and speed 15: 287 <= 300 <= 302, so state 4 starts at frame 1 and stage
        // becomes 2, which stops a second trigger at 300.
        if (this.distance < 3150
                && this.distance + (this.speed / 2) <= (stage * 300)
                && (stage * 300) <= ((this.distance + this.speed * 3 / 2))) {
            this.state = 4;
            this.stage++;
            this.frame = 1;
        }
        // On every call, any speed up to maxSpeed is reset to seven tenths of it, which is 10 for
        // 15.
        if (speed <= maxSpeed)
            speed = (byte) (maxSpeed * 7 / 10);
        // At 3300 the canvas stage advances and the runner is parked at -100 with speed 0 in state
        // 0.
        if (this.distance >= 3300) {
            this.game.stage++;
            this.distance = -100;
            this.speed = 0;
            this.state = 0;
        }
    }

    public final void adjustSpeedForTilt() {
        // Speed depends on tilt and on which 1000-unit band distance is in. With maxSpeed 15, tilt
        // ±2 gives 19, 10 and 15, tilt ±1 gives 22, 12 and 7, and tilt 0 gives 15, 10 and 18.
        // Distance 0, distance of 3000 or more, or any other tilt leaves speed unchanged.
        if (tilt == -2 || tilt == 2) {
            if (1 <= distance && distance < 1000)
                speed = (byte) ((maxSpeed * 13) / 10);
            if (1000 <= distance && distance < 2000)
                speed = (byte) ((maxSpeed * 7) / 10);
            if (2000 <= distance && distance < 3000)
                speed = maxSpeed;
        }

        if (tilt == -1 || tilt == 1) {
            if (1 <= distance && distance < 1000)
                speed = (byte) ((maxSpeed * 15) / 10);
            if (1000 <= distance && distance < 2000)
                speed = (byte) ((maxSpeed * 8) / 10);
            if (2000 <= distance && distance < 3000)
                speed = (byte) ((maxSpeed * 5) / 10);
        }

        if (tilt == 0) {
            if (1 <= distance && distance < 1000)
                speed = maxSpeed;
            if (1000 <= distance && distance < 2000)
                speed = (byte) ((maxSpeed * 7) / 10);
            if (2000 <= distance && distance < 3000)
                speed = (byte) ((maxSpeed * 12) / 10);

        }

    }
}
