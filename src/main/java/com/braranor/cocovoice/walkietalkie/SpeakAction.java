package com.braranor.cocovoice.walkietalkie;

/**
 * Asks for (ACQUIRE) or gives back (RELEASE) the right to speak in a walkie-talkie room, sent as the
 * action code of walkietalkie.getSpeakToken.
 */
public enum SpeakAction {
    ACTION_ACQUIRE(1),
    ACTION_RELEASE(2);

    private final int value;

    SpeakAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
