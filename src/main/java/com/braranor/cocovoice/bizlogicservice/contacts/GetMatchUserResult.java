/*
 * Holds the outcome of one match-users round. retCode alone decides success (0 means success),
 * errCode and errorCode carry status codes for the broadcast, and matchUserList holds the decoded
 * users.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import com.selvevik.javaserver.friendship.proto.MatchUserListPB;

public class GetMatchUserResult {
    int retCode = -1;
    int errCode = 0;
    MatchUserListPB matchUserList = null;
    int errorCode = 0;
    String errorMessage;
    /**
     * Shared instances used as shortcuts and fallbacks; calling setters on them would change every
     * later use.
     */
    public final static GetMatchUserResult FAIL_RESULT = new GetMatchUserResult(-1, 2);
    public final static GetMatchUserResult OK_RESULT = new GetMatchUserResult(0, 1);

    public GetMatchUserResult(){}

    private GetMatchUserResult (int retCode, int errCode){
        this.retCode = retCode;
        this.errCode = errCode;
    }

    boolean isSuccess(){
        return retCode == 0;
    }

    void setMatchUserList(MatchUserListPB matchUserList){
        this.matchUserList = matchUserList;
    }

    void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int code) {
        this.errorCode = code;
    }

    public void setResponseRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRet() {
        return retCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
