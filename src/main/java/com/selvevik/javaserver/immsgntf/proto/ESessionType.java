/*
 * Wire enum that maps each session kind to the integer written on the wire; getValue returns that
 * number, not the ordinal.
 */
package com.selvevik.javaserver.immsgntf.proto;

import com.squareup.wire.ProtoEnum;

public enum ESessionType implements ProtoEnum {
    ESessionType_P2P(0),
    ESessionType_GroupChat(1),
    /**
     * Constants are declared out of numeric order (5 sits between 1 and 2), so ordinal() does not
     * match the wire number and only getValue gives it.
     */
    ESessionType_GroupVoip(5),
    ESessionType_NearbyGroup(2),
    ESessionType_FriendMsg(3),
    ESessionType_PublicAppMsg(4),
    ESessionType_SomaNewsMsg(6),
    ESessionType_WalkieTalkie(7),
    ESessionType_FriendWithoutContactMsg(8),
    ESessionType_SocialGroupMsg(9),
    ESessionType_InvestigationMsg(10),
    ESessionType_P2PAck(1000),
    ESessionType_SYSTEM_MSG(1001),
    ESessionType_SYSTEM_EXTEND_MSG(1002),
    ESessionType_SYSTEM_CLIENT_REPORT(1003),
    ESessionType_USER_SETTING(1004),
    ESessionType_MSG_CANCEL(1005),
    ESessionType_SELF_NOTIFY(2000);

    private final int value;

    private ESessionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
