/*
 * Contract for blocking and unblocking contacts and fetching matched users; getMatchUsers takes a
 * RequestCallBack for success or failure.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;

public interface FriendshipRpcService {

    public interface RequestCallBack {

        void onSuccess();

        void onFail();
    }

    void blockContact(long uid);

    void unblockContact(long uid);

    public void getMatchUsers(GetMatchUserParam getMatchUserParam, FriendshipRpcService.RequestCallBack callBack);
}
