package com.nokia.mid.sound;

/**
 * Stand-in for the phone's tone player, a device that no registry serves: it plays nothing.
 */
public class Sound {

    public Sound(byte[] data, int type) {
    }

    /**
     * This stub plays nothing; Nokia's Sound plays the tone.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
