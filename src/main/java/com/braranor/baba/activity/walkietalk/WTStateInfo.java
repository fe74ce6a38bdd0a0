/*
 * Turns the integer codes in BibiCallData into one bit set: the low byte holds room flags, the
 * next byte local-user flags and the third byte party flags. updateState applies the local code,
 * then the party code, then the room state, and finally lets the delegate override the room byte,
 * so later steps win. Bits a step does not touch keep their old values between updates.
 */
package com.braranor.baba.activity.walkietalk;

public class WTStateInfo {
    // STATES
    public static final int MASK_ROOM_STATE = 0x000000ff;

    public static final int ROOM_STATE_STOP_FIRST = 0x00000001;
    public static final int ROOM_STATE_TALK_ENDED = 0x00000002;
    public static final int ROOM_STATE_CONNECTING = 0x00000004;
    public static final int ROOM_STATE_WAITING = 0x00000008;
    public static final int ROOM_STATE_ONGOING = 0x00000010;
    public static final int ROOM_STATE_TALKABLE = 0x00000020;
    public static final int ROOM_STATE_TALKING_CONFLICT = 0x00000040;
    public static final int ROOM_STATE_TALKING_DECLINED = 0x00000080;
    public static final int MASK_ME_STATE = 0x0000ff00;

    public static final int USER_STATE_ME_ONLINE = 0x00000100;
    public static final int USER_STATE_ME_SPEAKING = 0x00000200;
    public static final int USER_STATE_ME_SPEAKING_CONNECTING = 0x00000400;

    public static final int MASK_PART_STATE = 0x00FF0000;
    public static final int USER_STATE_PART_ONLINE = 0x00010000;
    public static final int USER_STATE_PART_SPEAKING = 0x00020000;
    public static final int USER_STATE_PART_SPEAKING_CONNECTING = 0x00040000;

    private int state = 0;
    private StateDelegate stateDelegate;
    /**
     * Supplied by the owner; updateState calls canTalk for a speaking party, and isTalkEnded and
     * isStopFirst on every non-null update.
     */
    interface StateDelegate{
        boolean isTalkEnded();
        boolean isStopFirst();
        boolean canTalk();
    }

    public WTStateInfo(StateDelegate stateDelegate){
        this.stateDelegate = stateDelegate;
    }

    private void addFlags(int flags) {
        this.state |= flags;
    }

    private void removeFlags(int flags) {
        this.state &= ~flags;
    }

    /**
     * Swaps only the room byte and keeps the rest; for example state 0x00010130 with
     * ROOM_STATE_WAITING becomes 0x00010108.
     */
    private void replaceRoomState(int roomState) {
        this.state = (this.state & (~MASK_ROOM_STATE)) | (MASK_ROOM_STATE & roomState);
    }

    private void clearRoomState() {
        this.state &= ~MASK_ROOM_STATE;
    }

    private void replaceMeState(int meState) {
        this.state = (this.state & (~MASK_ME_STATE)) | (MASK_ME_STATE & meState);
    }

    private void clearMeState() {
        this.state &= ~MASK_ME_STATE;
    }

    private void replacePartState(int partState) {
        this.state = (this.state & (~MASK_PART_STATE)) | (MASK_PART_STATE & partState);
    }

    private void clearPartState() {
        this.state &= ~MASK_PART_STATE;
    }

    public int getCurrentState() {
        return state;
    }

    /**
     * Null data resets every bit to 0.
     */
    public void updateState(BibiCallData data) {
        if (data == null) {
            this.state = 0;
        } else {
            int meState = data.getMyStates();
            int partState = data.getPartStates();
            int roomState = data.getRoomState();
            // Codes outside these cases, such as -1, leave the local and room bytes as they were.
            switch (meState) {
                case 0:
                    clearMeState();
                    break;
                case 1:
                    // me connecting means room not ready
                    replaceRoomState(ROOM_STATE_CONNECTING);
                    clearMeState();
                    break;
                case 3:
                    replaceRoomState(ROOM_STATE_WAITING);
                    replaceMeState(USER_STATE_ME_ONLINE);
                    break;
                // Code 2 yields local online plus ongoing and talkable: 0x100 | 0x10 | 0x20 =
                // 0x130 in the low two bytes.
                case 2:
                    replaceMeState(USER_STATE_ME_ONLINE);
                    // me online means room ready
                    clearRoomState();
                    addFlags(ROOM_STATE_ONGOING);
                    addFlags(ROOM_STATE_TALKABLE);
                    break;
                case 6:
                    // me speaking means room ready
                    clearMeState();
                    addFlags(USER_STATE_ME_ONLINE);
                    addFlags(USER_STATE_ME_SPEAKING);

                    clearRoomState();
                    addFlags(ROOM_STATE_ONGOING);
                    addFlags(ROOM_STATE_TALKABLE);
                    break;
                // Unlike codes 2 and 6, code 5 leaves the room byte unchanged.
                case 5:
                    clearMeState();
                    addFlags(USER_STATE_ME_ONLINE);
                    addFlags(USER_STATE_ME_SPEAKING_CONNECTING);
                    break;
            }
            switch (partState) {
                case 0:
                    clearPartState();
                    break;
                case 2:
                    replacePartState(USER_STATE_PART_ONLINE);
                    // clear talking conflict flag
                    removeFlags(ROOM_STATE_TALKING_CONFLICT);
                    break;
                // A speaking party sets the conflict bit only when the delegate reports that this
                // side can talk; party code 2 clears it again.
                case 6:
                    clearPartState();
                    addFlags(USER_STATE_PART_ONLINE);
                    addFlags(USER_STATE_PART_SPEAKING);
                    if (stateDelegate.canTalk()) {
                        addFlags(ROOM_STATE_TALKING_CONFLICT);
                    } else {
                        removeFlags(ROOM_STATE_TALKING_CONFLICT);
                    }

                    break;
                // A reject replaces the room byte but leaves the local and party bits in place.
                case -2:
                    replaceRoomState(ROOM_STATE_TALKING_DECLINED);
                    break;

            }

            switch (roomState) {
                case 1:
                    replaceRoomState(ROOM_STATE_TALK_ENDED);
                    break;
            }

            // Checked last, so an ended talk or stop-first state overrides any room flag set
            // above.
            if (stateDelegate.isTalkEnded()) {
                replaceRoomState(ROOM_STATE_TALK_ENDED);
            } else if (stateDelegate.isStopFirst()) {
                replaceRoomState(ROOM_STATE_STOP_FIRST);
            }
        }

    }

    /**
     * True if any bit of the given flags is set, so passing a mask tests its whole byte.
     */
    public boolean isStateEnabled(int stateFlag) {
        return (this.state & stateFlag) != 0;
    }
}
