/*
 * Holds the outcome of one match request. retCode 0 means success, errCode and code travel to
 * listeners in the end broadcast, and matchUsers holds the parsed user list.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import com.selvevik.javaserver.friendship.proto.MatchUserListPB;

public class MatchResult {
    public static final MatchResult EMPTY;
    public static final MatchResult FAILURE;
    int code = 0;
    String errMsg;
    int errCode = 0;
    MatchUserListPB matchUsers;
    int retCode = -1;

    static {
        // FAILURE and EMPTY are shared instances. FAILURE uses the same values as a failed parse,
        // and EMPTY has retCode 0, so it counts as success.
        FAILURE = new MatchResult(-1, 2);
        EMPTY = new MatchResult(0, 1);
    }

    private MatchResult(int retCode2, int errCode2) {
        this.retCode = retCode2;
        this.errCode = errCode2;
    }

    public MatchResult() {
    }

    /**
     * Only retCode decides success. errCode and code do not affect it.
     */
    boolean isSuccess() {
        return this.retCode == 0;
    }

    void setMatchUsers(MatchUserListPB matchUsers2) {
        this.matchUsers = matchUsers2;
    }

    void setErrMsg(String msg) {
        this.errMsg = msg;
    }

    int getCode() {
        return this.code;
    }

    void setCode(int code2) {
        this.code = code2;
    }

    public void setRetCode(int retCode2) {
        this.retCode = retCode2;
    }

    public void setErrCode(int errCode2) {
        this.errCode = errCode2;
    }

    public int getErrCode() {
        return this.errCode;
    }
}
