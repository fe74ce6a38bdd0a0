/*
 * Sends wallet requests to the server for the logged-in user and reports each reply as an event on
 * EventDispatcher rather than returning it. Every public method follows the same path: it reads
 * the current user and returns silently if there is none, fills a request builder with the uid and
 * AppUtils base info, and passes the encoded bytes to SocketRpcClient.callMethod under a
 * "walletproxy." method name. The anonymous EmptyAsyncCallback then dispatches a fixed event id,
 * carrying either the parsed response and its ret, or null and -1 when the call fails or the reply
 * cannot be parsed. Methods keyed by a coin type and methods keyed by a symbol use separate event
 * ids. The list and hasPayPwd replies also update the wallet password flag in UserPrefs. The two
 * transfer methods prepare a chat message before sending and save it only after a zero ret.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.SyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.WalletTransferBlob;
import com.braranor.cocovoice.dao.model.chatmessage.WalletTransferChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imwallet.proto.GetAuthCodeRequest;
import com.selvevik.javaserver.imwallet.proto.GetAuthCodeResponse;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountDepositAddressRequest;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HasPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.HasPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountDepositAddressRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinTransferByUidResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest;
import com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressResponse;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountRequest;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.ResetPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.ResetPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.SetPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.SetPayPwdResponse;
import com.selvevik.javaserver.imwallet.proto.TransferByUidRequest;
import com.selvevik.javaserver.imwallet.proto.TransferByUidResponse;
import com.selvevik.javaserver.imwallet.proto.VerifyAuthCodeRequest;
import com.selvevik.javaserver.imwallet.proto.VerifyAuthCodeResponse;
import com.selvevik.javaserver.imwallet.proto.VerifyPayPwdRequest;
import com.selvevik.javaserver.imwallet.proto.VerifyPayPwdResponse;

import java.util.UUID;

/**
 * Has no fields and keeps no state between calls, so the methods can be called in any order. A
 * caller learns the outcome only by listening on EventDispatcher for the id that matches the
 * method it called.
 */
public final class WalletRpcRequestServiceImpl implements SyncCallback {
    @Override
    public void notifyChanged() {
        // With no logged-in user, nothing is sent and no event 20 is dispatched, so a screen
        // waiting for that event gets no answer at all.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Lists the user's coin accounts keyed by coin type; the request carries only the uid and
        // base info.
        ListUserCoinAccountRequest.Builder request = new ListUserCoinAccountRequest.Builder();
        request.uid = user.getUserId();
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.listUserCoinAccount", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                // The base callback runs first. The failure is then reported with null data and
                // ret -1, so a listener can tell it apart from a parsed reply by the null data.
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(20, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    // A parse error is thrown here and handled in the catch below, which reports
                    // it the same way as a transport failure.
                    ListUserCoinAccountResponse data = WireUtils.parseMessage(response, ListUserCoinAccountResponse.class);

                    // hasPayPwd is a boxed Boolean, and null means the server left the field out.
                    // In that case the stored flag keeps its previous value instead of being set
                    // to false.
                    Boolean boo = data.hasPayPwd;
                    if (boo != null) {
                        UserPrefs.setWalletHasPwd(boo.booleanValue());
                    }
                    // Dispatched with the server's own ret, including nonzero values, so listeners
                    // must check ret as well as the data to tell success from a server-side error.
                    EventDispatcher.getInstance().dispatchEvent(20, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from parsing or from the prefs write ends up here and is
                    // reported as event 20 with null and -1, just like a failed call.
                    EventDispatcher.getInstance().dispatchEvent(20, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyRemoved() {
        // The symbol-keyed counterpart of the account list. It reports through event 2001 instead
        // of 20 and updates the same UserPrefs flag, so whichever list reply arrives last sets the
        // flag.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        HiCoinListUserCoinAccountRequest.Builder request = new HiCoinListUserCoinAccountRequest.Builder();
        request.uid = user.getUserId();
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.hiCoinListUserCoinAccount", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(2001, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HiCoinListUserCoinAccountResponse data = WireUtils.parseMessage(response, HiCoinListUserCoinAccountResponse.class);
                    // Same rule as the coin-type list: the stored flag changes only when the reply
                    // carries the field.
                    Boolean boo = data.hasPayPwd;
                    if (boo != null) {
                        UserPrefs.setWalletHasPwd(boo.booleanValue());
                    }
                    // As with event 20, a nonzero server ret is passed through with the parsed
                    // data, not turned into -1.
                    EventDispatcher.getInstance().dispatchEvent(2001, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(2001, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyStatus(Integer type) {
        // A null type returns before the user is even looked up, so no request goes out and no
        // event 21 is dispatched.
        if (type == null) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Fetches a single account by coin type; the reply is handed on as event 21 without
        // touching UserPrefs.
        GetUserCoinAccountRequest.Builder request = new GetUserCoinAccountRequest.Builder();
        request.uid = user.getUserId();
        request.coin_type = type;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.getUserCoinAccount", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(21, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    GetUserCoinAccountResponse data = WireUtils.parseMessage(response, GetUserCoinAccountResponse.class);
                    // Forwards the parsed account with its ret; callers filter on event 21 and
                    // check ret themselves.
                    EventDispatcher.getInstance().dispatchEvent(21, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(21, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyAccount(String symbol) {
        // A null symbol stops the call with no event, like the null type check in the coin-type
        // lookup.
        if (symbol == null) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Symbol-keyed single-account lookup, reported as event 2101. It pairs with the coin-type
        // lookup that uses event 21.
        HiCoinGetUserCoinAccountRequest.Builder request = new HiCoinGetUserCoinAccountRequest.Builder();
        request.uid = user.getUserId();
        request.symbol = symbol;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.hiCoinGetUserCoinAccount", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(2101, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HiCoinGetUserCoinAccountResponse data = WireUtils.parseMessage(response, HiCoinGetUserCoinAccountResponse.class);
                    // Both success and server errors come through here; only transport or parse
                    // failures produce the null and -1 pair.
                    EventDispatcher.getInstance().dispatchEvent(2101, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(2101, null, -1);
                }

            }
        }, true, false);
    }

    @Override
    public void notifyRemovedStatus(Integer type) {
        // A null coin type means no deposit-address request and no event 22.
        if (type == null) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Asks for the deposit address of the account with this coin type; the reply is dispatched
        // as event 22.
        GetUserCoinAccountDepositAddressRequest.Builder request = new GetUserCoinAccountDepositAddressRequest.Builder();
        request.uid = user.getUserId();
        request.coin_type = type;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.getUserCoinAccountDepositAddress", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(22, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    GetUserCoinAccountDepositAddressResponse data = WireUtils.parseMessage(response, GetUserCoinAccountDepositAddressResponse.class);
                    // The parsed address response is not cached here. Listeners on event 22
                    // receive it once and must keep it themselves.
                    EventDispatcher.getInstance().dispatchEvent(22, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(22, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyRemovedKey(String symbol) {
        // A null symbol returns early, so event 2201 is never dispatched for it.
        if (symbol == null) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Symbol-keyed deposit-address request, reported as event 2201.
        HiCoinGetUserCoinAccountDepositAddressRequest.Builder request = new HiCoinGetUserCoinAccountDepositAddressRequest.Builder();
        request.uid = user.getUserId();
        request.symbol = symbol;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.hiCoinGetUserCoinAccountDepositAddress", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(2201, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HiCoinGetUserCoinAccountDepositAddressResponse data = WireUtils.parseMessage(response, HiCoinGetUserCoinAccountDepositAddressResponse.class);
                    EventDispatcher.getInstance().dispatchEvent(2201, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(2201, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyFailed() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Besides the uid, this request also carries the user's country code and the app's current
        // language.
        GetAuthCodeRequest.Builder request = new GetAuthCodeRequest.Builder();
        request.uid = user.getUserId();// uid
        request.countrycode = user.getCountryInt();// 国家码
        request.languagecode = LanguageManager.getCurrentLanguage();// 语言码
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.getAuthCode", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(23, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    GetAuthCodeResponse data = WireUtils.parseMessage(response, GetAuthCodeResponse.class);
                    // A nonzero ret here still carries the parsed response, so listeners should
                    // read ret before treating event 23 as a sent code.
                    EventDispatcher.getInstance().dispatchEvent(23, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(23, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyFailedReason(String authCode) {
        // Unlike the lookups, this method does not check authCode for null; it goes into the
        // builder as given.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Checks the auth code from the previous step; the answer arrives only as event 24.
        VerifyAuthCodeRequest.Builder request = new VerifyAuthCodeRequest.Builder();
        request.uid = user.getUserId();
        request.auth_code = authCode;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.verifyAuthCode", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(24, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    VerifyAuthCodeResponse data = WireUtils.parseMessage(response, VerifyAuthCodeResponse.class);
                    EventDispatcher.getInstance().dispatchEvent(24, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(24, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyPair(String authCode, String pwd) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        SetPayPwdRequest.Builder request = new SetPayPwdRequest.Builder();
        request.uid = user.getUserId();
        request.auth_code = authCode;
        request.pay_pwd = pwd;
        request.baseinfo = AppUtils.getBaseInfo();
        // A successful reply here does not update the UserPrefs password flag. The flag changes
        // only after a later hasPayPwd or account-list reply.
        SocketRpcClient.callMethod("walletproxy.setPayPwd", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(25, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    SetPayPwdResponse data = WireUtils.parseMessage(response, SetPayPwdResponse.class);
                    // The reply is reported as event 25, with the server ret deciding whether the
                    // password was accepted.
                    EventDispatcher.getInstance().dispatchEvent(25, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(25, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyDone() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        HasPayPwdRequest.Builder request = new HasPayPwdRequest.Builder();
        request.uid = user.getUserId();
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.hasPayPwd", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(26, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HasPayPwdResponse data = WireUtils.parseMessage(response, HasPayPwdResponse.class);
                    // The flag is written before event 26 is dispatched, so a listener reading
                    // UserPrefs in its handler already sees the new value.
                    Boolean boo = data.hasPayPwd;
                    if (boo != null) {
                        UserPrefs.setWalletHasPwd(boo.booleanValue());
                    }
                    EventDispatcher.getInstance().dispatchEvent(26, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(26, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyDoneReason(String pwd) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        VerifyPayPwdRequest.Builder request = new VerifyPayPwdRequest.Builder();
        request.uid = user.getUserId();
        request.pay_pwd = pwd;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.verifyPayPwd", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(27, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    VerifyPayPwdResponse data = WireUtils.parseMessage(response, VerifyPayPwdResponse.class);
                    // Listeners get the parsed reply and its ret. A wrong password is expected to
                    // show up as a nonzero ret rather than as -1.
                    EventDispatcher.getInstance().dispatchEvent(27, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(27, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyRemovedPair(String oldPwd, String newPwd) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        ResetPayPwdRequest.Builder request = new ResetPayPwdRequest.Builder();
        request.uid = user.getUserId();
        request.old_pay_pwd = oldPwd;
        request.new_pay_pwd = newPwd;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.resetPayPwd", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(28, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    ResetPayPwdResponse data = WireUtils.parseMessage(response, ResetPayPwdResponse.class);
                    EventDispatcher.getInstance().dispatchEvent(28, data, data.ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(28, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyUserUpdatedWithStatus(long toUID, String note, String amount, String pwd, final String coinCode, Integer coinType) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // One server-time reading is used both as the request msgid and as the message's msg,
        // display and server times, so the request and the local message carry the same value.
        long serverTime = SessionManager.getInstance().getServerTime();

        final TransferByUidRequest.Builder request = new TransferByUidRequest.Builder();
        // Strips the dashes from a random UUID, for example 123e4567-e89b-12d3-a456-426614174000
        // becomes 123e4567e89b12d3a456426614174000. The same string is copied into the blob so the
        // saved message matches the transfer.
        request.uuid = UUID.randomUUID().toString().replace("-", "");
        request.from_uid = user.getUserId();
        request.to_uid = toUID;
        request.extra_info = note;
        request.coin_type = coinType;
        request.coin_amount = amount;
        request.pay_pwd = pwd;
        request.msgid = serverTime;
        request.baseinfo = AppUtils.getBaseInfo();
        final WalletTransferChatMessage message = new WalletTransferChatMessage();
        WalletTransferBlob blob = message.getBlobObj();
        // The blob takes its uuid from the request rather than making a new one, which keeps the
        // two linked.
        blob.uuid = request.uuid;
        blob.coin_code = coinCode;
        blob.coin_amount =   amount;
        blob.extra_info = note;
        message.setFromuid(request.from_uid);
        message.setTouid(request.to_uid);
        // The session id is the recipient uid as a decimal string; for example, uid 10086 gives
        // session "10086".
        message.setSessionid(String.valueOf(request.to_uid));
        message.setMsgtime(serverTime);
        message.setDisplaytime(serverTime);
        message.setSrvtime(serverTime);
        message.setFromP2PTable();
        message.setStatus(2);
        // allocateRowId is called before the request is sent, whatever the later outcome.
        message.setRowid(SessionManager.getInstance().allocateRowId());
        SocketRpcClient.callMethod("walletproxy.transferByUid", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(29, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    TransferByUidResponse data = WireUtils.parseMessage(response, TransferByUidResponse.class);
                    // Event 29 is dispatched before the message is saved. The save is posted to
                    // the work handler and runs later, so listeners cannot assume the message is
                    // already stored.
                    EventDispatcher.getInstance().dispatchEvent(29, data, data.ret);
                    // Only a zero ret saves the chat message. A nonzero ret, a failed call or a
                    // parse error all skip it.
                    if (data.ret == 0) {
                        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the work handler's thread, not in this callback, so
                                // saving the message does not hold up the socket reply handling.
                                ServiceLocator.getMessageService().saveChatMessage(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(29, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyUserUpdated(long toUID, String note, String amount, String pwd, final String symbol) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        long serverTime = SessionManager.getInstance().getServerTime();
        // This request names its amount field amount rather than coin_amount, and it takes symbol
        // where the coin-type transfer takes coin_type.
        final HiCoinTransferByUidRequest.Builder request = new HiCoinTransferByUidRequest.Builder();
        request.uuid = UUID.randomUUID().toString().replace("-", "");
        request.from_uid = user.getUserId();
        request.to_uid = toUID;
        request.extra_info = note;
        request.symbol = symbol;
        request.amount = amount;
        request.pay_pwd = pwd;
        request.msgid = serverTime;
        request.baseinfo = AppUtils.getBaseInfo();
        final WalletTransferChatMessage message = new WalletTransferChatMessage();
        WalletTransferBlob blob = message.getBlobObj();
        blob.uuid = request.uuid;
        // Because the symbol is stored as coin_code, messages from both transfer paths share one
        // blob layout.
        blob.coin_code = symbol;
        blob.coin_amount =   amount;
        blob.extra_info = note;
        message.setFromuid(request.from_uid);
        message.setTouid(request.to_uid);
        message.setSessionid(String.valueOf(request.to_uid));
        message.setMsgtime(serverTime);
        message.setDisplaytime(serverTime);
        message.setSrvtime(serverTime);
        message.setFromP2PTable();
        message.setStatus(2);
        message.setRowid(SessionManager.getInstance().allocateRowId());
        // As in the coin-type transfer, the message and its row id exist before the call, and the
        // callback decides whether the message is kept.
        SocketRpcClient.callMethod("walletproxy.hiCoinTransferByUid", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(30, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HiCoinTransferByUidResponse data = WireUtils.parseMessage(response, HiCoinTransferByUidResponse.class);
                    EventDispatcher.getInstance().dispatchEvent(30, data, data.ret);
                    // On ret 0 the save goes to the work handler, after event 30 has already
                    // reached listeners.
                    if (data.ret == 0) {
                        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.getMessageService().saveChatMessage(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EventDispatcher.getInstance().dispatchEvent(30, null, -1);
                }
            }
        }, true, false);
    }

    @Override
    public void notifyDetails(String toAddress, String symbol, String amount, String pwd) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        HiCoinWithdrawByAddressRequest.Builder request = new HiCoinWithdrawByAddressRequest.Builder();
        // Made in the same dashless form as the transfer uuids, but not kept anywhere locally
        // after sending.
        request.uuid = UUID.randomUUID().toString().replace("-", "");
        request.uid = user.getUserId();
        request.address = toAddress;
        request.symbol = symbol;
        request.amount = amount;
        request.pay_pwd = pwd;
        request.baseinfo = AppUtils.getBaseInfo();
        SocketRpcClient.callMethod("walletproxy.hiCoinWithdrawByAddress", request.build().toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int ret, String method, String error, byte[] request) {
                super.ResponseFail(ret, method, error, request);
                EventDispatcher.getInstance().dispatchEvent(32, null, -1);
            }

            @Override
            public void ResponseSuccess(String method, byte[] request, byte[] response) {
                super.ResponseSuccess(method, request, response);
                try {
                    HiCoinWithdrawByAddressResponse data = WireUtils.parseMessage(response, HiCoinWithdrawByAddressResponse.class);
                    // Dispatched for every parsed reply; the nonzero-ret case gets no extra
                    // handling beyond this event.
                    EventDispatcher.getInstance().dispatchEvent(32, data, data.ret);
                    if (data.ret == 0) {
                        // Runs only when ret is 0, so it always logs that zero. Other outcomes are
                        // visible only through event 32.
                        AZusLog.i("WalletRpcRequestServiceImpl", "----code----" + data.ret);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure after a withdrawal request is reported as null and -1, the
                    // same as a failed call, so listeners cannot tell whether the server processed
                    // the withdrawal.
                    EventDispatcher.getInstance().dispatchEvent(32, null, -1);
                }
            }
        }, true, false);
    }
}
