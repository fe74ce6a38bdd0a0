/*
 * Routes links from chat messages, public accounts, QR scans, launch ads and game ads either to
 * in-app screens or to an external browser. dealSomaUri checks in order: links whose authority
 * matches SOMA_AUTHORITY, using the first path segment as the command; then links with the
 * SOMA_SCHME scheme, using the authority as the command. Anything left has its custom-scheme
 * prefix rewritten to https and is handed to openUrlWithOptions. openUrlWithOptions is the common
 * sink: public-account links and trusted hosts open in MainTabActivity's web view fragment, and
 * every other link goes through openUri to the browser, with a confirm dialog for QR-code results.
 * Several helpers cast the context to CocoBaseActivity and call its loading and decoding hooks, so
 * callers must pass an activity of that type.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.http.HttpRequest;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.ad.game.IGameAdActionAble;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.gamecenter.ContentManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRPCRequestServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.List;

public final class PageUtil {
    /**
     * Scheme and authority the dispatchers recognise; the authority is compared ignoring case,
     * while the scheme and every command string below are compared exactly.
     */
    public static final String SOMA_SCHME = "soma";
    public static final String SOMA_AUTHORITY = "soma.im";

    public static final String JOIN = "join";
    public static final String AD = "ad";
    public static final String VIP = "vip";
    public static final String CENTER = "center";
    public static final String CAMERA = "camera";
    public static final String OA = "oa";
    public static final String INSTALL = "install";
    public static final String GAMECENTER = "gamecenter";

    /**
     * Query parameter holding the target url for rich-media, visit and install links.
     */
    public static final String QUERY_PARAM_URL = "url";

    /**
     * Returns false only for a link that carries tag, action and url with action=open. Every other
     * path returns true, including a null context or empty url, which do nothing. Example:
     * ?tag=download&action=go&url=X may open X through openUri and returns true;
     * ?tag=t&action=open&url=X does the same but returns false. When any of the three parameters
     * is missing, the whole original url, not X, goes to openUrl.
     */
    public static boolean dealRichMediaUrl(Context context, String url, boolean fromPublicAccount,
                                           PublicAccountModel publicAccountModel, int fromtype) {
        if (context == null || TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            // rich media links carry tag, action and target url as query parameters
            String tag = uri.getQueryParameter("tag");
            String action = uri.getQueryParameter("action");
            String targetUrl = uri.getQueryParameter(QUERY_PARAM_URL);
            if (tag != null && action != null && targetUrl != null) {
                if ("open".equals(action) || "go".equals(action)
                        || "download".equals(tag) || "update".equals(tag)) {
                    // The target is opened only when the helper returns a non-empty string for it;
                    // in either case the branch returns here.
                    if (!TextUtils.isEmpty(HelperFunc.openGooglePlayLink(context, targetUrl))) {
                        openUri(context, Uri.parse(targetUrl), false);
                    }
                    return !"open".equals(action);
                }
                // Reached only when all three parameters are present but none of the open, go,
                // download or update cases matched; the web view gets the target url, not the
                // wrapper link.
                if (fromPublicAccount) {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
                    intent.putExtra("KEY_URL", targetUrl);
                    intent.putExtra("KEY_FROM_PUBLICACCOUNTS", fromPublicAccount);
                    intent.putExtra("KEY_PUBLICACCOUNT_MODEL", publicAccountModel);
                    intent.putExtra("KEY_FROMTYPE", fromtype);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        openUrl(context, url, fromPublicAccount, publicAccountModel, fromtype);
        return true;
    }

    /**
     * The short overloads fill the unused flags with false, the ints with -1 and the model and ad
     * object with null before delegating to the full form.
     */
    public static boolean dealSomaUri(CocoBaseActivity context, Uri uri) {
        return dealSomaUri(context, uri, false, false, null, -1, -1, null);
    }

    public static boolean dealSomaUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccounts
            , PublicAccountModel publicAccountModel, int fromtype) {
        return dealSomaUri(context, uri, fromPublicAccounts, false, publicAccountModel, fromtype
                , -1, null);
    }

    public static boolean dealSomaUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccount,
                                      PublicAccountModel publicAccountModel, int fromtype, int fromPublicAccountSource) {
        return dealSomaUri(context, uri, fromPublicAccount, false, publicAccountModel, fromtype
                , fromPublicAccountSource, null);
    }

    /**
     * Game ads go through the same dispatcher. Only the install command reads the ad object, to
     * start its download.
     */
    public static boolean dealGameUri(CocoBaseActivity context, IGameAdActionAble actionAble) {
        return dealSomaUri(context, Uri.parse(actionAble.getActionUrl()), false, false, null, -1
                , -1, actionAble);
    }

    /**
     * Returns true only for the join and oa commands. Every other outcome returns false, including
     * the final fallback that opens a url, and a null uri returns false without any action.
     */
    public static boolean dealSomaUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccount,
                                      boolean fromScanSomabackCode, PublicAccountModel publicAccountModel,
                                      int fromtype, int fromPublicAccountSource, IGameAdActionAble actionAble) {
        if (uri == null) {
            return false;
        }
        if (uri.getAuthority() != null && SOMA_AUTHORITY.equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                // Copied into a mutable list so segments can be consumed in order with remove(0).
                List<String> paths = new ArrayList<String>(pathSegments);
                String path = paths.remove(0);
                if (JOIN.equals(path)) {
                    joinGroupLink(context, uri, fromPublicAccountSource);
                    return true;
                } else if (OA.equals(path)) {
                    openPublicAccount(context, uri, fromScanSomabackCode, fromtype, fromPublicAccountSource);
                    return true;
                } else if (AD.equals(path)) {
                    // The second segment is read only when present; ad with no second segment, or
                    // with a different one, does nothing but still returns false.
                    if (paths.size() > 0 && GAMECENTER.equals(paths.remove(0))) {
                        GameCenterAdsManager.getInstance().gotoGameCenter(context, false);
                    }
                    return false;
                } else if (VIP.equals(path)) {
                    if (paths.size() > 0 && CENTER.equals(paths.remove(0))) {
                        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_VIPCENTER);
                    }
                    return false;
                } else if (INSTALL.equals(path)) {
                    startGameDownload(context, uri, actionAble);
                    return false;
                } else if (CAMERA.equals(path)) {
                    openCamera(context);
                    return false;
                }
            }
        }

        if (SOMA_SCHME.equals(uri.getScheme())) {
            String authority = uri.getAuthority();
            if (JOIN.equals(authority)) {
                joinGroupLink(context, uri, fromPublicAccountSource);
                return true;
            } else if ("visit".equals(authority)) {
                // When the url parameter is missing, openUrlWithOptions receives null and only
                // dismisses loading.
                String url = uri.getQueryParameter(QUERY_PARAM_URL);
                openUrl(context, url, fromPublicAccount, publicAccountModel, fromPublicAccountSource);
                return false;
            } else if (OA.equals(authority)) {
                openPublicAccount(context, uri, fromScanSomabackCode, fromtype, fromPublicAccountSource);
                return true;
            } else if (INSTALL.equals(authority)) {
                startGameDownload(context, uri, actionAble);
                return false;
            } else if (CAMERA.equals(authority)) {
                openCamera(context);
                return false;
            }

            String path = uri.getPath();
            String host = uri.getHost();
            // Paths starting with /oauth on one of the listed hosts are reopened with an https
            // scheme through openUrl, which passes the QR-code flag as false, so no confirm dialog
            // is shown for them.
            if (path != null && host != null && path.startsWith("/oauth") && (host.equals("soma.im") || host.equals("api.soma.im")
                    || host.equals("api.onesixtwosix.com") || host.equals("api.onesixonesix.com")
                    || host.equals("api.oneonesixsix.com") || host.equals("api.oneonesixone.com")
                    || host.equals("api.onetwosixone.com"))) {
                openUrl(context, uri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/"), fromPublicAccount, publicAccountModel,
                        fromPublicAccountSource);
                return false;
            }
        }

        openUrlWithOptions(context, uri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/"),
                fromPublicAccount, fromScanSomabackCode, publicAccountModel, fromPublicAccountSource);
        return false;
    }

    /**
     * Applies dealSomaUri's first-pass parsing without side effects: true only when the authority
     * matches and the first two segments are ad and gamecenter. A null or empty string returns
     * false.
     */
    public static boolean isGameCenterUri(String actionUrl) {
        boolean ret = false;
        if (TextUtils.isEmpty(actionUrl)) {
            return ret;
        }
        Uri uri = Uri.parse(actionUrl);
        if (uri.getAuthority() != null && SOMA_AUTHORITY.equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                List<String> paths = new ArrayList<>(pathSegments);
                String path = paths.remove(0);
                if (AD.equals(path)) {
                    if (paths.size() > 0 && GAMECENTER.equals(paths.remove(0))) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Launch-ad variant of the first pass. gotoGameCenter gets true here, and camera calls the
     * running MainTabActivity; when there is none, result[0] is set to 1 for the caller to act on,
     * and an empty array is left alone.
     */
    public static boolean dealLaunchAdsUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccount, int[] result) {
        if (uri == null) {
            return false;
        }
        if (uri.getAuthority() != null && SOMA_AUTHORITY.equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                List<String> paths = new ArrayList<String>(pathSegments);
                String path = paths.remove(0);
                if (AD.equals(path)) {
                    if (paths.size() > 0 && GAMECENTER.equals(paths.remove(0))) {
                        GameCenterAdsManager.getInstance().gotoGameCenter(context, true);
                    }
                    return false;
                } else if (VIP.equals(path)) {
                    if (paths.size() > 0 && CENTER.equals(paths.remove(0))) {
                        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_VIPCENTER);
                    }
                    return false;
                } else if (CAMERA.equals(path)) {
                    if (MainTabActivity.m_mainTabActivity != null) {
                        MainTabActivity.m_mainTabActivity.dealGoCameraFromLink();
                    } else {
                        if (result.length > 0) result[0] = 1;
                    }
                    return false;
                }
            }
        }

        openUrlWithOptions(context, uri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/"), fromPublicAccount, false, null, -1);
        // Mirrors the condition inside openUrlWithOptions, so it returns true only when the link
        // took the external-browser branch: not a public-account link and a host that is not
        // trusted.
        if (fromPublicAccount || HttpRequest.isTrustedDomain(uri.getHost())) {
            return false;
        }
        return true;
    }

    private static void joinGroupLink(final CocoBaseActivity context, final Uri uri,
                                      int fromPublicAccountSource) {
        // Without a g parameter the home page is opened instead. With one, the share-link lookup
        // is handed to the group request service, and this method does not wait for its result.
        String groupid = uri.getQueryParameter("g");
        if (TextUtils.isEmpty(groupid)) {
            openUrl(context, "http://soma.im", false, null, fromPublicAccountSource);
        } else {
            GroupRPCRequestServiceImpl.getInstance().queryGroupShareLink(groupid);
        }
    }

    /**
     * The parameter names differ from dealSomaUri's arguments: from receives dealSomaUri's
     * fromtype and is forwarded to the profile request, while fromtype receives
     * fromPublicAccountSource and is used only for the fallback url.
     */
    private static void openPublicAccount(final CocoBaseActivity context, final Uri uri,
                                          final boolean fromQrCode, final int from, final int fromtype) {
        String publicAccountID = uri.getQueryParameter("o");
        if (TextUtils.isEmpty(publicAccountID)) {
            resetCaptureState(context);
            openUrl(context, "http://soma.im", false, null, fromtype);

        } else {
            try {
                // The id is trimmed before parsing. A non-numeric id throws here and lands in the
                // catch, which ends loading and reports an object that was not recognised.
                final long publicAcountID = Long.parseLong(publicAccountID.trim());
                // The support check runs later on the main handler, so exceptions thrown inside
                // run are not caught by the catch below.
                BabaApplication.mainHandler.post(new Runnable() {
                    public void run() {
                        if (SomaConfigMgr.getInstance().supportPublicAccount()) {
                            int isSupport = PublicAccountServiceImpl.isPublicAccountSupport(publicAcountID);
                            // -1 requests the profile with the caller's from value; 0 shows a
                            // region toast, resets capture and requests the profile with -1; 1
                            // opens the info screen and then resets capture. Any other value only
                            // resets capture, so every branch except -1 calls resetCaptureState.
                            if (isSupport == -1) {
                                PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(publicAcountID, from);

                            } else if (isSupport == 0) {
                                context.showShortToast(R.string.baba_pubacc_regioninvalid);
                                resetCaptureState(context);
                                PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(publicAcountID
                                        , -1);

                            } else if (isSupport == 1) {
                                ChatUtil.startPublicAccountInfoActivity(context, publicAcountID, null);
                                resetCaptureState(context);

                            } else {
                                resetCaptureState(context);
                            }
                        } else {
                            resetCaptureState(context);
                            // Capture is reset in every case, but the not-supported toast is shown
                            // only for QR-code scans.
                            if (fromQrCode) {
                                context.showShortToast(R.string.baba_activate_nosupportitle);
                            }
                        }
                    }
                });

            } catch (Throwable e) {
                context.dismissLoading();
                context.showObjectNotRecognized(fromQrCode);
            }
        }
    }

    private static void startGameDownload(CocoBaseActivity context, Uri uri, IGameAdActionAble actionAble) {
        // Without an ad object nothing starts. With one, the ad's id and title and the link's url
        // parameter are handed to ContentManager.
        if (actionAble != null) {
            ContentManager.getInstance(context).startDownload(actionAble.getAd_id(),
                    Uri.parse(uri.getQueryParameter(QUERY_PARAM_URL)), actionAble.getTitle());
        }
    }

    /**
     * The camera command only calls the activity's onDataRefresh hook, and a null context does
     * nothing.
     */
    private static void openCamera(CocoBaseActivity context) {
        if (context != null) {
            context.onDataRefresh();
        }
    }

    /**
     * Ends the loading state before calling restartDecoding.
     */
    private static void resetCaptureState(final CocoBaseActivity context) {
        context.dismissLoading();
        context.restartDecoding();
    }

    private static void openUrl(Context context, String urlStr, boolean isPublicAccount,
                                PublicAccountModel publicAccountModel, int fromtype) {
        openUrlWithOptions(context, urlStr, isPublicAccount, false, publicAccountModel, fromtype
        );
    }

    /**
     * dismissLoading runs first, even for an empty url, so any pending indicator is cleared
     * whatever happens next.
     */
    private static void openUrlWithOptions(Context context, String urlStr, boolean isPublicAccount,
                                           boolean fromQrCode, PublicAccountModel publicAccountModel,
                                           int fromtype) {
        ((CocoBaseActivity) context).dismissLoading();
        if (!TextUtils.isEmpty(urlStr)) {
            Uri uriResult = null;
            try {
                uriResult = Uri.parse(urlStr);

            } catch (Exception e) {
            }

            if (uriResult != null) {
                // The original string, not the parsed Uri, goes into KEY_URL together with the
                // public-account model and fromtype.
                if (isPublicAccount || HttpRequest.isTrustedDomain(uriResult.getHost())) {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
                    intent.putExtra("KEY_URL", urlStr);
                    intent.putExtra("KEY_FROM_PUBLICACCOUNTS", isPublicAccount);
                    intent.putExtra("KEY_PUBLICACCOUNT_MODEL", publicAccountModel);
                    intent.putExtra("KEY_FROMTYPE", fromtype);
                    context.startActivity(intent);

                } else {
                    openUri(context, uriResult, fromQrCode);
                }
            }
        }
    }

    private static void openUri(Context context, Uri result, boolean fromQrCode) {
        if (result != null) {
            if (fromQrCode) {
                String url = result.toString().toLowerCase();
                if (url.startsWith("www.") || url.startsWith("http://") || url.startsWith("https://")) {
                    showOpenLinkDialog(context, result);

                } else {
                    ((CocoBaseActivity) context).showObjectNotRecognized(fromQrCode);
                }

            } else {
                openInBrowser(context, result);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog and call restartDecoding, so decoding resumes whether or not
     * the link is opened. OK launches the browser first.
     */
    private static void showOpenLinkDialog(final Context context
            , final Uri uri) {
        CocoAlertDialog
                .newBuilder(context)
                .setTitle(R.string.scan_qr_openlink)
                .setMessage(uri.toString())
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                openInBrowser(context, uri);
                                ((CocoBaseActivity) context).restartDecoding();
                            }
                        })
                .setNegativeButton(R.string.Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                ((CocoBaseActivity) context).restartDecoding();
                            }
                        }).create().show();
    }

    private static void openInBrowser(final Context context, final Uri uri) {
        try {
            // The flag is set before the launch attempt, so it stays set even when starting the
            // activity fails.
            CocoBaseActivity.updateChecked.set(true);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The extra names this package as the calling application. NEW_TASK is needed because
            // the context passed in may not be an Activity.
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            // A failed launch shows a message only when no browsable handler is found. Otherwise
            // the failure is dropped without any notice.
            if (!hasBrowserApp(context)) {
                CocoAlertDialog.newBuilder(context).setMessage(R.string.baba_chats_browsernill).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    private static boolean hasBrowserApp(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 32);
        return (list == null) ? false : (list.size() > 0);
    }
}
