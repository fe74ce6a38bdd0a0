package com.braranor.cocovoice.walkietalkie;

/**
 * What the user does in a walkie-talkie room, sent as the action code of walkietalkie.userAction.
 */
public enum UserAction {
    ACTION_ENTER(1),
    ACTION_LEAVE(2),
    ACTION_REJECT(3),
    ACTION_BUSY(4);

    private final int value;

    UserAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
