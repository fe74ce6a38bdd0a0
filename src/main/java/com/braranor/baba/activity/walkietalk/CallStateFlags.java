/*
 * Packs a room's state into an int bit mask that callers test with hasFlag. updateFlags reads the
 * room's state, speaker state and mode, plus talking, close and hang-up status from a
 * CallStateSource, and writes bits 0–7, 8–15 and 16–23. Each call clears only some parts, so bits
 * the current state does not touch carry over from earlier calls; a null room clears all.
 */
package com.braranor.baba.activity.walkietalk;

public class CallStateFlags {
    private int flags = 0;
    private CallStateSource talkManager;

    public CallStateFlags(CallStateSource talkManager) {
        this.talkManager = talkManager;
    }

    private void addFlags(int f) {
        flags |= f;
    }

    private void removeFlags(int f) {
        flags &= (~f);
    }

    private void setLowByte(int value) {
        // Keeps bits 8 and up and replaces bits 0–7; e.g. flags 0x0130 with value 4 becomes
        // 0x0104.
        flags = (flags & 0xFFFFFF00) | (value & 0xFF);
    }

    private void clearLowByte() {
        flags = (flags & 0xFFFFFF00);
    }

    private void setMidByte(int value) {
        // Takes the value already shifted: 256 sets bit 8, while 1 sets nothing because of the
        // 0xFF00 mask; setHighByte works the same with 65536 for bit 16.
        flags = (flags & 0xFFFF00FF) | (value & 0xFF00);
    }

    private void clearMidByte() {
        flags = (flags & 0xFFFF00FF);
    }

    private void setHighByte(int value) {
        flags = (flags & 0xFF00FFFF) | (value & 0xFF0000);
    }

    private void clearHighByte() {
        flags = (flags & 0xFF00FFFF);
    }

    public void updateFlags(BibiTalkManager room) {

        if (room == null) {
            flags = 0;
            return;
        }

        // flag update
        int state = room.getState();
        int speaker = room.getSpeakerState();
        int talkMode = room.getMode();

        // A state with no case, such as -1 after cancel, leaves the bits from the previous call.
        switch (state) {
            case 0:
                clearMidByte();
                break;
            case 2: // active
                setMidByte(256);
                clearLowByte();
                addFlags(16);
                addFlags(32);
                break;
            case 3: // busy
                setLowByte(8);
                setMidByte(256);
                break;
            case 1: // ready
                setLowByte(4);
                clearMidByte();
                break;
            case 5: // wait
                clearMidByte();
                addFlags(256);
                addFlags(1024);
                break;
            // Talk ends with bits 8 and 9 set (0x300) and a low byte of 0x30.
            case 6: // talk
                clearMidByte();
                addFlags(256);
                addFlags(512);
                clearLowByte();
                addFlags(16);
                addFlags(32);
                break;
        }

        switch (speaker) {
            case -2:
                setLowByte(128);
                break;
            case 6:
                clearHighByte();
                addFlags(65536);
                addFlags(131072);
                if (talkManager.isTalking()) {
                    addFlags(64);
                } else {
                    removeFlags(64);
                }
                break;
            case 2:
                setHighByte(65536);
                removeFlags(64);
                break;
            case 0:
                clearHighByte();
                break;
        }

        // Applied after both switches, so mode 1 and then the close or hang-up source overwrite
        // the whole low byte, including bits set above.
        if (talkMode == 1) {
            setLowByte(2);
        }

        // A close request wins over a hang-up; both replace the low byte.
        if (talkManager.isCloseRequested()) {
            setLowByte(2);
        } else if (talkManager.isHungUp()) {
            setLowByte(1);
        }
    }

    public boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    interface CallStateSource {
        boolean isTalking();

        boolean isCloseRequested();

        boolean isHungUp();
    }
}
