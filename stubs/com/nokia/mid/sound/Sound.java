/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player (a device), which no
 * package registry serves. It keeps the tune, the gain and whether it is playing, and
 * plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private int gain;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Ignores loop, which Nokia's Sound uses as a repeat count.
     */
    public void play(int loop) {
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }
}
