package com.braranor.cocovoice.activity.chat.voip;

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
import com.braranor.cocovoice.activity.ad.item.AdItem;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.gamecenter.GameDownloadManager;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdClickHandler {

    public static boolean handleUrl(CocoBaseActivity context, String url, boolean fromPublicAccounts, PublicAccountModel model, int chatType, int fromType) {
        if (context == null || TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String tag = uri.getQueryParameter("tag");
            String action = uri.getQueryParameter("action");
            String queryUrl = uri.getQueryParameter("url");
            if (tag != null && action != null && queryUrl != null) {
                if ("open".equals(action) || "go".equals(action) || "download".equals(tag) || "update".equals(tag)) {
                    // The inner url is launched externally only when AppUtils resolves a package
                    // for it; otherwise nothing is opened, but the method still returns.
                    String pkgName = AppUtils.getPackageForUrl(context, queryUrl);
                    if (!TextUtils.isEmpty(pkgName)) {
                        openUri(context, Uri.parse(queryUrl), false);
                    }
                    // The result does not depend on whether anything was launched: it is false
                    // only when action is "open", and true for "go" and for download or update
                    // tags.
                    return !"open".equals(action);
                } else if (fromPublicAccounts) {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
                    intent.putExtra("KEY_URL", queryUrl);
                    intent.putExtra("KEY_FROM_PUBLICACCOUNTS", fromPublicAccounts);
                    intent.putExtra("KEY_PUBLICACCOUNT_MODEL", model);
                    intent.putExtra("KEY_FROMTYPE", fromType);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        // Covers links without the full wrapper and non-public-account wrapper links whose action
        // and tag did not match; the outer uri is routed as a whole.
        handleUri(context, uri, fromPublicAccounts, model, chatType, fromType);
        return true;
    }

    /**
     * Uses -1 for chat type and source type, no error toast, no public account model and no ad
     * item.
     */
    public static boolean handleUri(CocoBaseActivity context, Uri uri) {
        return handleUriFull(context, uri, false, false, null, -1, -1, null);
    }

    public static boolean handleUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccounts, PublicAccountModel model, int chatType) {
        return handleUriFull(context, uri, fromPublicAccounts, false, model, chatType, -1, null);
    }

    public static boolean handleUri(CocoBaseActivity context, Uri uri, boolean fromPublicAccounts, PublicAccountModel model, int chatType, int fromType) {
        return handleUriFull(context, uri, fromPublicAccounts, false, model, chatType, fromType, null);
    }

    public static boolean handleAdItem(CocoBaseActivity context, AdItem adItem, int chatType) {
        // adItem must not be null, because its url is read before routing; passing it through lets
        // the install route start a download for this ad.
        return handleUriFull(context, Uri.parse(adItem.getAdUrl()), false, false, null, chatType, -1, adItem);
    }


    /**
     * 处理分享的链接：官号、群邀请以及其它普通链接
     */
    public static boolean handleUriFull(CocoBaseActivity context, final Uri uri, final boolean fromPublicAccounts, boolean showErrorToast, PublicAccountModel model, int chatType, int fromType, AdItem adItem) {
        // Returns true only for the join, official-account and mini-game routes; every other
        // route, including ones that did nothing, returns false.
        if (uri == null) return false;

        Uri targetUri;

        if (uri.getAuthority() != null && "im-service.example".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                List<String> pathSegmentsCopy = new ArrayList<>(pathSegments);
                final String path1 = pathSegmentsCopy.remove(0);
                if ("join".equals(path1)) {// 邀请入群
                    handleJoin(context, uri, fromType);
                    return true;
                } else if ("oa".equals(path1)) {// 官号
                    handleOfficialAccount(context, uri, showErrorToast, chatType, fromType);
                    return true;
                } else if ("minigame".equals(path1)) {// minigame
                    handleMiniGame(context, uri, chatType);
                    return true;
                } else if ("ad".equals(path1)) {// advertisement
                    // A missing or unknown second segment does nothing, yet the method still
                    // returns false here and does not fall through to openUrl.
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("gamecenter".equals(path2)) {// gamecenter
                            GameCenterAdsManager.getInstance().gotoGameCenter(context, false);
                        }
                    }
                    return false;
                } else if ("watchad".equals(path1)) {// watchad
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("increasepower".equals(path2)) {
                            GoldUrls.showWatchAdsDialog(context);
                        }
                    }
                    return false;
                } else if ("vip".equals(path1)) {// vip
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("center".equals(path2)) {// vip
                            MainTabNavigator.open(context, 26);
                        }
                    }
                    return false;
                } else if ("install".equals(path1)) {// 下载app
                    handleGameCenterInstall(context, uri, adItem);
                    return false;
                } else if ("camera".equals(path1)) {// 打开相机
                    openCamera(context);
                    return false;
                } else if ("qruser".equals(path1)) {
                    handleQrUser(context, uri);
                    return false;
                }
            }
        }

        // For soma: links the authority names the action; the scheme test is case-sensitive.
        if ("soma".equals(uri.getScheme())) {
            String scheme = uri.getAuthority();
            if ("join".equals(scheme)) {
                handleJoin(context, uri, fromType);
                return true;
            } else if ("visit".equals(scheme)) {
                // The page to open is the "url" query parameter, not the soma link; openUrl
                // returns early when that parameter is missing.
                openVisitUrl(context, uri.getQueryParameter("url"), fromPublicAccounts, model, fromType);
                return false;
            } else if ("oa".equals(scheme)) {
                handleOfficialAccount(context, uri, showErrorToast, chatType, fromType);
                return true;
            } else if ("install".equals(scheme)) {// 下载app
                handleGameCenterInstall(context, uri, adItem);
                return false;
            } else if ("camera".equals(scheme)) {// 打开相机
                openCamera(context);
                return false;
            } else if ("minigame".equals(scheme)) {// minigame
                handleMiniGame(context, uri, chatType);
                return true;
            }
            String path = uri.getPath();
            String host = uri.getHost();
            // Only /oauth paths on the listed hosts take this route. It differs from the
            // fallthrough below only in passing no error toast, so an untrusted oauth host opens
            // in the browser without a dialog.
            if (path != null && host != null && path.startsWith("/oauth") && (host.equals("im-service.example")
                    || host.equals("gateway.im-service.example") || host.equals("gateway-a.example")
                    || host.equals("gateway-b.example") || host.equals("gateway-c.example") || host.equals("gateway-d.example")
                    || host.equals("gateway-e.example"))) {
                openVisitUrl(context, uri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/"), fromPublicAccounts, model, fromType);
                return false;
            }
        }
        targetUri = uri;
        // Fallthrough for every unmatched link, with the caller's showErrorToast, so an untrusted
        // http link may get the confirmation dialog.
        openUrl(context, targetUri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/"), fromPublicAccounts, showErrorToast, model, fromType);
        return false;
    }

    /**
     * gamecenter ad link.
     */
    public static boolean isGameCenterUrl(String userInput) {
        // Performs the same ad/gamecenter test as handleUriFull with no side effects; any other
        // path, host or empty input gives false.
        if (TextUtils.isEmpty(userInput)) {
            return false;
        }
        Uri uri = Uri.parse(userInput);

        if (uri.getAuthority() != null && "im-service.example".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                List<String> pathSegmentsCopy = new ArrayList<>(pathSegments);
                final String path1 = pathSegmentsCopy.remove(0);
                if ("ad".equals(path1)) {// advertisement
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("gamecenter".equals(path2)) {// gamecenter
                            return true;
                        }
                    }
                }
            }

        }

        return false;
    }

    /**
     * Handles only the ad, vip and camera routes of handleUriFull; every other link goes to
     * openUrl. The result slot lets the caller learn that the camera route found no main tab
     * instance.
     */
    public static boolean handleUriWithResult(CocoBaseActivity context, Uri uri, boolean fromPublicAccounts, int[] result) {
        if (uri == null) return false;

        Uri targetUri;

        if (uri.getAuthority() != null && "im-service.example".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                List<String> pathSegmentsCopy = new ArrayList<>(pathSegments);
                final String path1 = pathSegmentsCopy.remove(0);
                if ("ad".equals(path1)) {// advertisement
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("gamecenter".equals(path2)) {// gamecenter
                            GameCenterAdsManager.getInstance().gotoGameCenter(context, true);
                        }
                    }
                    return false;
                } else if ("vip".equals(path1)) {// vip
                    if (pathSegmentsCopy.size() > 0) {
                        final String path2 = pathSegmentsCopy.remove(0);
                        if ("center".equals(path2)) {// vip
                            MainTabNavigator.open(context, 26);
                        }
                    }
                    return false;
                } else if ("camera".equals(path1)) {// 打开相机
                    // When the main tab activity exists it is refreshed directly. Otherwise
                    // result[0] is set to 1 so the caller can act; the array must be non-null for
                    // this path.
                    if (MainTabActivity.instance != null) {
                        MainTabActivity.instance.onDataRefresh();
                    } else {
                        if (result.length > 0) {
                            result[0] = 1;
                        }
                    }
                    return false;
                }
            }

        }
        targetUri = uri;


        String finalUrl = targetUri.toString().replaceFirst("soma:\\/\\/", "https:\\/\\/");
        openUrl(context, finalUrl, fromPublicAccounts, false, null, -1);
        // Repeats openUrl's branch test on the original host, so true means the link was sent to
        // openUri rather than to the web view.
        return !fromPublicAccounts && !HttpRequest.isTrustedDomain(uri.getHost());
    }

    private static void handleJoin(CocoBaseActivity context, final Uri uri, int fromType) {
        // An empty or missing "g" parameter opens the home site instead of requesting a group
        // share link.
        String groupId = uri.getQueryParameter("g");
        if (TextUtils.isEmpty(groupId)) {
            openVisitUrl(context, "http://im-service.example", false, null, fromType);
        } else {
            GroupRpcRequestService.getInstance().queryGroupShareLink(groupId);
        }
    }

    private static void handleOfficialAccount(CocoBaseActivity context, final Uri uri, boolean showErrorToast, final int chatType, int fromType) {
        // An empty "o" parameter finishes the current action before opening the home site. A value
        // that does not parse as a long lands in the catch below and shows the not-recognized
        // message.
        final String officialStr = uri.getQueryParameter("o");
        if (TextUtils.isEmpty(officialStr)) {
            dismissAndFinish(context);
            openVisitUrl(context, "http://im-service.example", false, null, fromType);
        } else {
            try {
                final long o = Long.parseLong(officialStr.trim());
                // The follow-state check runs on the main handler, and the catch below does not
                // cover exceptions thrown inside run.
                BabaApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
                            int oaStatus = OfficialAccountService.getFollowState(o);
                            // Follow state -1 fetches the profile with the caller's chat type.
                            // State 0 shows the region message, finishes, and fetches with chat
                            // type -1. State 1 opens the account's messages. Any other value only
                            // finishes.
                            if (oaStatus == -1) {
                                OfficialAccountService.getInstance().acquireOfficialProfile(o, chatType);
                            } else if (oaStatus == 0) {
                                context.showShortToast(R.string.baba_pubacc_regioninvalid);
                                dismissAndFinish(context);
                                OfficialAccountService.getInstance().acquireOfficialProfile(o, -1);
                            } else if (oaStatus == 1) {
                                CallUtil.openPublicAccountMsg(context, o, (ChatMessageModel) null);
                                dismissAndFinish(context);
                            } else {
                                dismissAndFinish(context);
                            }
                        } else {
                            dismissAndFinish(context);
                            if (showErrorToast) {
                                context.showShortToast(R.string.baba_activate_nosupportitle);
                            }
                        }
                    }
                });
            } catch (Throwable th) {
                context.dismissLoading();
                context.showObjectNotRecognized(showErrorToast);
            }
        }
    }

    private static void handleMiniGame(CocoBaseActivity context, Uri uri, int chatType) {
        try {
            // A missing or non-numeric appid throws and is swallowed by the empty catch, so the
            // link silently does nothing; appid 0 or an empty gameid also return before the
            // loading indicator is shown.
            String appIdStr = uri.getQueryParameter("appid");
            long appId = Long.parseLong(appIdStr);
            final String gameId = uri.getQueryParameter("gameid");
            if (appId == 0 || TextUtils.isEmpty(gameId)) {
                return;
            }
            context.showCancelableLoading();
            ServiceLocator.getMiniGameService().startMiniGame(appId, gameId, chatType);

        } catch (Throwable th) {
        }
    }

    private static void handleGameCenterInstall(CocoBaseActivity context, Uri uri, AdItem adItem) {
        // Without an ad item the install route does nothing, which is always the case when the
        // call comes through handleUri.
        if (adItem != null) {
            String downloadUrl = uri.getQueryParameter("url");
            GameDownloadManager.getInstance(context).download(adItem.getAdUnitId(), Uri.parse(downloadUrl), adItem.getAdName());
        }
    }

    private static void openCamera(CocoBaseActivity context) {
        if (context != null) {
            // The camera route is carried out by the activity's onDataRefresh.
            context.onDataRefresh();
        }
    }

    private static void handleQrUser(CocoBaseActivity context, Uri uri) {
        String code = uri.getQueryParameter("code");
        // A missing "code" parameter does nothing; an empty string is still sent.
        if (code != null) {
            AccountRequestManager.getInstance().fetchUidByQRCode(code);
        }
    }

    private static void dismissAndFinish(CocoBaseActivity context) {
        // Hides the loading indicator first, then lets the activity run its finish action.
        context.dismissLoading();
        context.onFinishAction();
    }

    private static void openVisitUrl(final Context context, String webUrl, boolean fromPublicAccounts, PublicAccountModel model, int fromType) {
        openUrl(context, webUrl, fromPublicAccounts, false, model, fromType);
    }


    /**
     * The context must be a CocoBaseActivity because of the cast. The loading indicator is
     * dismissed even when the url is empty or fails to parse. Public-account links always use the
     * web view; other links use it only for trusted hosts.
     */
    private static void openUrl(final Context context, String webUrl, boolean fromPublicAccounts, boolean showErrorToast, PublicAccountModel model, int fromType) {
        ((CocoBaseActivity) context).dismissLoading();
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(webUrl);
        } catch (Exception e) {
        }
        if (uri == null) {
            return;
        }
        if (!fromPublicAccounts && !HttpRequest.isTrustedDomain(uri.getHost())) {

            openUri(context, uri, showErrorToast);

        } else {

            Intent intent = new Intent(context, MainTabActivity.class);
            intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
            intent.putExtra("KEY_URL", webUrl);
            intent.putExtra("KEY_FROM_PUBLICACCOUNTS", fromPublicAccounts);
            intent.putExtra("KEY_PUBLICACCOUNT_MODEL", model);
            intent.putExtra("KEY_FROMTYPE", fromType);
            context.startActivity(intent);
        }
    }

    private static void openUri(final Context context, final Uri uri, boolean showErrorToast) {
        if (uri == null) {
            return;
        }
        if (showErrorToast) {
            String url = uri.toString().toLowerCase();
            if (url.startsWith("www.") || url.startsWith("http://") || url.startsWith("https://")) {
                showOpenLinkDialog(context, uri);
            } else {
                ((CocoBaseActivity) context).showObjectNotRecognized(showErrorToast);
            }
        } else {
            openInBrowser(context, uri);
        }
    }

    private static void showOpenLinkDialog(final Context context, final Uri uri) {
        // Both buttons dismiss the dialog and call onFinishAction; OK launches the browser first.
        DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openInBrowser(context, uri);
                ((CocoBaseActivity) context).onFinishAction();
            }
        };
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((CocoBaseActivity) context).onFinishAction();
            }
        };
        AlertDialogBuilder builder = AlertDialogBuilder.newBuilder(context)
                .setTitle(R.string.scan_qr_openlink)
                .setMessage(uri.toString())
                .setPositiveButton(R.string.OK, onOKListener)
                .setNegativeButton(R.string.Cancel, onCancelListener);
        builder.create().show();
    }

    private static void openInBrowser(Context context, Uri uri) {
        try {
            // Sets the shared updateChecked flag before leaving the app for the browser.
            CocoBaseActivity.updateChecked.set(true);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // This is the well-known browser application id extra, which lets a browser reuse one
            // window for links from this app; NEW_TASK allows the launch from a non-activity
            // context.
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure is swallowed. The "no browser" dialog appears only when nothing
            // handles a browsable http view intent, so a failure for some other scheme shows
            // nothing.
            if (!hasBrowserApp(context)) {
                DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                };
                AlertDialogBuilder builder = AlertDialogBuilder.newBuilder(context)
                        .setMessage(R.string.baba_chats_browsernill)
                        .setPositiveButton(R.string.OK, onOKListener)
                        .setOnCancelListener(onCancelListener);
                builder.create().show();
            }
        }
    }

    private static boolean hasBrowserApp(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> services = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // 0 > 0 is simply false, so a null list means no browser; otherwise one or more matching
        // activities means true.
        return services == null ? 0 > 0 : services.size() > 0;
    }

}
