/*
 * Shows one news or web page inside a WebView, with an action-bar menu for sharing, copying the
 * link, opening in a browser and reloading. The fragment reads the URL and origin from its intent
 * in onCreate2, builds the WebView in setupWebView, and then routes every navigation through
 * handleUrlLoading, which either opens native screens or loads the URL back into the same WebView.
 * Sharing works as a round trip: shareCurrentPage injects scripts whose results come back through
 * the local_obj bridge into a shared webclip message, and setTitle finally starts the forward or
 * upload screen. Pages whose host passes the trusted-domain check can also receive the user's
 * phone number and incoming verification SMS text through injected JavaScript calls. The first
 * page load is timed and reported once, on success or on error.
 */
package com.braranor.cocovoice.activity.news;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obrilia.android.http.HttpRequest;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.SessionParamHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.activity.chat.CustomWebviewActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.news.report.NewsReporter;
import com.braranor.cocovoice.activity.news.report.ReportItemHolder;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BaseJsInterface;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.misc.proto.NetRequestPB;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fragment hosting a single web page; it is keyed as 36 through getFragmentKey and expects KEY_URL
 * in its intent, or it destroys itself before any view is built.
 */
public class SingleSomaNewsFragment extends ActionBarBaseFragment {

    /**
     * Tag used for debug logging in the progress callback and the SMS receiver.
     */
    private static final String logTag = CustomWebviewActivity.class.getSimpleName();

    private View loadingView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set to false when a page starts and to true in onPageFinished.
     */
    private boolean pageFinished;
    /**
     * Chosen by the menu before sharing: 0 forwards the page to a chat, 1 opens the moments upload
     * screen; setTitle reads it once the page data is collected.
     */
    private int shareTarget;
    /**
     * True once the WebView reports 100 percent; the fake progress timer and the share menu both
     * read it.
     */
    private boolean pageLoaded;
    /**
     * Timer-driven progress on the 0 to 10000 scale used by the progress bar; real progress is
     * only drawn once this reaches 9000.
     */
    private int progress;
    /**
     * Reused across shares: the injected scripts fill its image, description and title, and
     * setTitle then hands it to the next screen.
     */
    private WebclipChatMessage webclipMessage = new WebclipChatMessage();
    private String url;
    /**
     * Computed in onCreate2 from the start URL: the host check for http and https, and true for
     * any other protocol.
     */
    private boolean trustedDomain = false;

    private PublicAccountModel accountModel;
    private boolean fromPublicAccount = false;
    /**
     * Origin code from KEY_NEWS_FROM, -1 when absent; the value 4096 makes back and navigation
     * clicks return to the main tab screen.
     */
    private int newsFrom;

    /**
     * Stays true until the first titled resource, finished page or load error, so the load-time
     * report is sent at most once.
     */
    private boolean firstLoad = true;
    /**
     * Taken in onCreate2; the first-load report measures its duration from here.
     */
    private long startTime;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton reloadButton;
    /**
     * URL of the first page started; progress changes for this URL keep the bar hidden because the
     * full-screen loading view covers that load.
     */
    private String firstPageUrl;

    /**
     * Collapses every run of whitespace into a single space, so "a\n\n  b" becomes "a b"; null
     * yields an empty string rather than null.
     */
    public static String normalizeWhitespace(String p_text) {
        if (p_text != null) {
            // The \s+ alternative already covers tabs and line breaks, so every whitespace run
            // becomes one space.
            return Pattern.compile("(\\s+|\t+|\r\n|\n)").matcher(p_text).replaceAll(" ");
        }
        return "";
    }

    /**
     * Reads the intent, checks the URL and decides trustedDomain; createView and setupWebView
     * depend on url being set here.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Marks news as seen, and if the stored unread count is nonzero the social tab is told to
        // refresh its badge.
        NewsCacheManager.getInstance().onPageShown();

        boolean hasNew = UserPrefs.getSomanewsUnreadCount() != 0;
        if (hasNew) {
            LocalBroadcastHelper.sendLocalBroadcast( new Intent("ACTION_REFRESH_SOCIAL_TAB"));
        }
        startTime = System.currentTimeMillis();
        // Any failure reading extras is ignored; a missing url is caught by the empty check that
        // follows.
        try {
            url = getIntent2().getStringExtra("KEY_URL");
            fromPublicAccount = getIntent2().getBooleanExtra("KEY_FROM_PUBLICACCOUNTS", false);

            accountModel = (PublicAccountModel) getIntent2().getSerializableExtra("KEY_PUBLICACCOUNT_MODEL");

            webclipMessage.setFromtype(getIntent2().getIntExtra("KEY_FROMTYPE", -1));

            newsFrom = getIntent2().getIntExtra("KEY_NEWS_FROM", -1);
        } catch (Exception e) {
        }
        // An empty URL ends the fragment; createView then sees isDestroyed and returns no view.
        if (TextUtils.isEmpty(url)) {
            destroyFragment();
        }
        // new URL throws on a malformed or null string, which also destroys the fragment; "https"
        // passes the startsWith("http") test, so both web protocols get the host check.
        try {
            URL weburl = new URL(url);
            String protocol = weburl.getProtocol();

            if (protocol.startsWith("http")) {
                trustedDomain = HttpRequest.isTrustedDomain(weburl.getHost());
            } else {
                trustedDomain = true;
            }
        } catch (Exception e) {
            destroyFragment();
        }

        interactive = false;
    }

    /**
     * Builds the view only for a live fragment and clears the news notification; a null return
     * happens when destroyed or when setupWebView fails to resolve the URL.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }
        NewsCacheManager.getInstance().onPageShown();
        NotificationHelper.getInstance().cancelSomaNewsNotification();

        View view = super.createView(inflater, container, savedInstanceState);
        if (setupWebView()) {
            return view;
        }
        return null;
    }

    /**
     * Inflates the web layout, configures the menu and WebView callbacks, wires the back, forward
     * and reload buttons, and starts loading; it returns false only when the start URL cannot be
     * resolved.
     */
    private boolean setupWebView() {
        View v = addCustomView(R.layout.custom_webview);
        setNavigationBackVisible(true);
        // For a URL starting with one of these OAuth login prefixes, the toolbar navigation
        // cancels the login by sending an error back to the redirect URI instead of simply
        // closing.
        if (url != null && (url.startsWith("https://chatapp.example/oauth")
                || url.startsWith("https://api.chatapp.example/oauth")
                || url.startsWith("https://api.login-one.example/oauth")
                || url.startsWith("https://api.login-two.example/oauth")
                || url.startsWith("https://api.login-three.example/oauth")
                || url.startsWith("https://api.login-four.example/oauth")
                || url.startsWith("https://api.login-five.example/oauth"))) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOAuthLogin();
                }
            });
            setTitle2("Log in With ChatApp");
        } else if (fromPublicAccount && accountModel != null) {
            setTitle2(accountModel.getName());
        }
        // The single overflow item has no direct action; WebMenuProvider fills its submenu each
        // time it opens.
        addMenuItem(0, new ActionBarBaseFragment.MenuItemInfo(0, R.string.more_tab, R.drawable
                .btn_more, 0, new WebMenuProvider(BabaApplication.getAppContext())));

        refreshMenu();

        pageFinished = false;

        progressBar = (ProgressBar) v.findViewById(R.id.webview_progressbar);
        loadingView = v.findViewById(R.id.web_loading_view);
        webView = (WebView) v.findViewById(R.id.webview);

        // Drops these JavaScript interfaces on API 11 and above, so the only bridge left for pages
        // is local_obj.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Turns off password saving and, on API 17 and above, lets media start without a user tap;
        // JavaScript and DOM storage are on because the injected scripts and bridge need them.
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Registered as local_obj because shareCurrentPage's scripts call
        // window.local_obj.setImageUrl, setDescription and setTitle.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrlLoading(view, url);
                AZusLog.e("WEBVIEWLOGTAG", "shouldOverrideUrlLoading isFirstLoad = " +
                        firstLoad);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The first page uses the full loading view instead of the progress bar; every
                // later page restarts the timer-driven bar.
                if (firstLoad) {
                    firstPageUrl = url;
                } else {
                    startProgressBar();
                }


                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                pageFinished = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }

                // A title that looks like a URL or is the text "null" is not shown, and a
                // public-account page with a model keeps the account name set in setupWebView.
                if ((!fromPublicAccount || (fromPublicAccount && accountModel == null)) &&
                        !view.getTitle().startsWith("http") && !view.getTitle()
                        .startsWith("https") && !view.getTitle()
                        .equalsIgnoreCase("null")) {
                    setTitle2(view.getTitle());
                    // Clearing firstLoad here stops onPageFinished and onReceivedError from
                    // reporting the same load again.
                    if (firstLoad) {
                        firstLoad = false;
                        long duration = System.currentTimeMillis() - startTime;

                        String pageUrl = SingleSomaNewsFragment.this.url;
                        NetRequestPB.Builder propBuilder = new NetRequestPB.Builder();
                        // Success is reported with HTTP 200 as the code, the elapsed time since
                        // onCreate2, the start URL and the current network type.
                        NetRequestPB request = propBuilder.whole_time(duration)
                                .url(pageUrl == null ? "" : pageUrl)
                                .response_code(HttpURLConnection.HTTP_OK)
                                .nettype(AppUtils.getNetType(BabaApplication
                                        .getAppContext()))
                                .build();
                        ReportItemHolder holder = new ReportItemHolder();
                        holder.request = request;
                        NewsReporter.reportNewsDetail(holder);
                        AZusLog.e("WEBVIEWLOGTAG", "onLoadResource first load report duration " +
                                "= " + duration);
                    }
                }
                // The loading view goes away as soon as a titled resource arrives, even before
                // onPageFinished.
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }

            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AZusLog.e("WEBVIEWLOGTAG", "onPageFinished");
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                // A load that finishes without a titled resource still ends the first-load phase,
                // so no success report is sent for it.
                if (firstLoad) {
                    firstLoad = false;
                }
                pageFinished = true;
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }
                // Posted to run after the callback; the current URL is checked again inside
                // because the page may have changed by then.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView == null || !isOwnDomainPage(webView.getUrl())) {
                            return;
                        }
                        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                        if (currentUser != null && !TextUtils.isEmpty(currentUser
                                .getCountryPhone())) {
                            // Passes the user's country phone number to the page only if the page
                            // defines window.getMobileNumber; the number is placed directly inside
                            // single quotes.
                            String addnumberUrl = "javascript:if(window.getMobileNumber){" +
                                    "window.getMobileNumber('" + currentUser.getCountryPhone() +
                                    "');}";
                            webView.loadUrl(addnumberUrl);
                        }
                    }
                });
                if ((!fromPublicAccount || (fromPublicAccount && accountModel == null)) &&
                        !view.getTitle().startsWith("http") && !view.getTitle()
                        .startsWith("https") && !view.getTitle()
                        .equalsIgnoreCase("null")) {
                    setTitle2(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AZusLog.e("WEBVIEWLOGTAG", "onReceivedError errorCode = " + errorCode);

                // A failing first load is reported once with the WebView error mapped to an
                // HTTP-style code and the failing URL; later errors are only logged.
                if (firstLoad) {
                    firstLoad = false;

                    int httpStatusCode = NewsReporter.mapHttpErrorCode(errorCode);

                    long duration = System.currentTimeMillis() - startTime;
                    NetRequestPB.Builder propBuilder = new NetRequestPB.Builder();
                    NetRequestPB request = propBuilder.whole_time(duration)
                            .url(failingUrl)
                            .response_code(httpStatusCode)
                            .nettype(AppUtils.getNetType(BabaApplication
                                    .getAppContext()))
                            .build();
                    ReportItemHolder holder = new ReportItemHolder();
                    holder.request = request;
                    NewsReporter.reportNewsDetail(holder);
                    AZusLog.e("WEBVIEWLOGTAG", "onReceivedError first load report duration = " +
                            duration);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                showShortToast("SslError");
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity2(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!TextUtils.isEmpty(firstPageUrl) && firstPageUrl.equals(view.getUrl())) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                AZusLog.d(logTag, "onProgressChanged newProgress == " + newProgress);
                // Scales the 0 to 100 WebView value onto the bar's 0 to 10000 range; 100 becomes
                // 10000 and marks the page loaded.
                int pro = newProgress * 100;
                if (pro == 10000) {
                    pageLoaded = true;
                }
                // While the timer is still below 9000 only pageLoaded is recorded; handleMessage2
                // then jumps to full when it next ticks.
                if (progress < 9000) {
                    return;
                }

                if (pro < 10000) {
                    // Real progress fills only the last tenth of the bar; integer division rounds
                    // down to steps of 100, so 57 gives 5700/1000*100+9000 = 9500.
                    progressBar.setProgress(pro / 1000 * 100 + 9000);
                } else {
                    progressBar.setProgress(10000);
                    // The full bar is hidden 300 ms later so the user briefly sees it complete.
                    postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            pageLoaded = true;
                        }
                    }, 300);
                }
            }
        });

        backButton = (ImageButton) v.findViewById(R.id.webview_back);
        backButton.setOnClickListener(navClickListener);
        forwardButton = (ImageButton) v.findViewById(R.id.webview_forward);
        forwardButton.setOnClickListener(navClickListener);
        reloadButton = (ImageButton) v.findViewById(R.id.webview_reload);
        reloadButton.setOnClickListener(navClickListener);

        // The start URL is resolved and given session parameters; an unresolvable URL destroys the
        // fragment and createView then returns null.
        if (!TextUtils.isEmpty(url)) {
            final String realUrl = AppUtils.resolveUrl(getContext(), url);
            if (TextUtils.isEmpty(realUrl)) {
                destroyFragment();
                return false;
            }
            webView.loadUrl(SessionParamHelper.appendSessionParams(realUrl));
            AZusLog.e("WEBVIEWLOGTAG", "SingleSomaNewsFragment m_webview load url = " +
                    webView.getUrl());
        }
        // The loading view stays until the first titled resource or onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);
        return true;
    }


    /**
     * Shared by the three toolbar buttons, told apart by view id; the back and forward buttons are
     * enabled only when history allows.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.webview_back:
                    webView.goBack();
                    break;
                case R.id.webview_forward:
                    webView.goForward();
                    break;
                case R.id.webview_reload:
                    webView.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the bar and starts the fake progress timer, message 123, ticking every 30 ms from
     * zero.
     */
    private void startProgressBar() {
        pageLoaded = false;
        this.sendEmptyMessageDelayed(123, 30);
        progress = 0;
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each tick of message 123 adds 90 out of 10000, so 100 ticks over about 3 seconds bring
     * progress to 9000, where the timer stops and real progress takes over.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 123:
                // Removing queued copies first keeps only one timer chain alive even if
                // startProgressBar runs again mid-animation.
                removeMessages(123);
                progress += 90;
                progressBar.setProgress(progress);
                if (progress < 9000) {
                    sendEmptyMessageDelayed(123, 30);
                }

                // Once the page has loaded, the timer stops and the bar fills and hides after 300
                // ms, however far the animation had got.
                if (pageLoaded) {
                    removeMessages(123);
                    progressBar.setProgress(10000);
                    postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                }
                break;
        }
        super.handleMessage2(msg);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        AZusLog.e("WEBVIEWLOGTAG", "SingleSomaNewsFragment onResume() ");
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        AZusLog.e("WEBVIEWLOGTAG", "SingleSomaNewsFragment onPause() ");
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    /**
     * Routes a URL the WebView wanted to open; anything it does not turn into a native action is
     * loaded back into the same view with session parameters added, and empty URLs are ignored.
     */
    public void handleUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Holds the URI authority, not the scheme; for a cocox URL whose authority is closeweb it
        // is compared to "closeweb", and later it is replaced by the first path segment.
        String scheme = uri.getAuthority();
        List<String> pathSegments = uri.getPathSegments();
        // cocox URLs are commands: closeweb collapses the container, go opens the url parameter
        // outside and collapses, open only opens it outside, view loads it here; any other
        // authority does nothing.
        if ("cocox".equals(uri.getScheme())) {
            if ("closeweb".equals(scheme)) {
                collapseContainer();
            } else if ("go".equals(scheme)) {
                String u = uri.getQueryParameter("url");
                openExternalUrl(u);
                collapseContainer();
            } else if ("open".equals(scheme)) {
                String u = uri.getQueryParameter("url");
                openExternalUrl(u);
            } else if ("view".equals(scheme)) {
                String u = uri.getQueryParameter("url");
                view.loadUrl(SessionParamHelper.appendSessionParams(u));
            }
        } else if ("soma".equals(uri.getScheme())) {
            if ("join".equals(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClass(getContext(), ChatLinkActivity.class);
                startActivity2(intent);
                return;
            } else if ("visit".equals(scheme)) {
                String u = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(u)) {
                    view.loadUrl(SessionParamHelper.appendSessionParams(u));
                    return;
                }
            } else if ("oa".equals(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setClass(getContext(), ChatLinkActivity.class);
                startActivity2(intent);
                return;
            } else if ("chatapp.example".equals(scheme) && pathSegments != null && pathSegments.size() > 0) {
                List<String> paths = new ArrayList<String>(pathSegments);
                scheme = paths.remove(0);
                if ("join".equals(scheme) || "oa".equals(scheme)) {
                    if ("oa".equals(scheme)) {
                        // The oa command does nothing unless official accounts are open for the
                        // region; the id comes from the o query parameter, and a missing or
                        // non-numeric value is swallowed by the catch.
                        if (SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
                            try {
                                long cocoId = Long.parseLong(uri.getQueryParameter("o").trim());
                                if (cocoId > 0) {
                                    // The follow state picks the action: -1 fetches the profile
                                    // with source 19, which handleBroadcast answers; 0 fetches it
                                    // with source -1; 1 opens the account's chat at once on the
                                    // main thread.
                                    int value = OfficialAccountService.getFollowState(cocoId);
                                    if (value == -1) {
                                        OfficialAccountService.getInstance()
                                                .acquireOfficialProfile(cocoId, 19);
                                    } else if (value == 0) {
                                        OfficialAccountService.getInstance()
                                                .acquireOfficialProfile(cocoId, -1);
                                    } else if (value == 1) {
                                        BabaApplication.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CallUtil.openPublicAccountMsg(activity, cocoId,
                                                        null);
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable th) {
                            }
                        }
                        // An oa link always stops here, whether or not any action was taken, so
                        // the WebView never loads it.
                        return;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setClass(getContext(), ChatLinkActivity.class);
                        startActivity2(intent);
                        return;
                    }
                }
            }
            // soma URLs that matched no command are loaded into the WebView as they are, with
            // session parameters added.
            view.loadUrl(SessionParamHelper.appendSessionParams(url));
        } else if (url.startsWith("mailto:")) {
            // mailto links are split into recipient, subject, body and cc and handed to an email
            // app.
            MailTo mailTo = MailTo.parse(url);
            sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
        } else if (url.startsWith("intent:")) {
            // intent: URIs go to openUri without an error dialog, so a missing handler is ignored.
            openUri(Uri.parse(url), false);
        } else {
            // Other URLs must resolve first; an empty result drops the navigation without loading
            // anything.
            final String realUrl = AppUtils.resolveUrl(getContext(), url);
            if (TextUtils.isEmpty(realUrl)) {
                return;
            }
            // Links on this host are checked for app commands before being loaded as pages; the
            // command is the first path segment.
            if ("chatapp.example".equals(scheme) && pathSegments != null && pathSegments.size() > 0) {
                List<String> paths = new ArrayList<String>(pathSegments);
                scheme = paths.remove(0);
                if ("join".equals(scheme) || "oa".equals(scheme)) {
                    if ("oa".equals(scheme)) {
                        if (SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
                            try {
                                long cocoId = Long.parseLong(uri.getQueryParameter("o").trim());
                                if (cocoId > 0) {
                                    int value = OfficialAccountService.getFollowState(cocoId);
                                    if (value == -1) {
                                        OfficialAccountService.getInstance()
                                                .acquireOfficialProfile(cocoId, 19);
                                    } else if (value == 0) {
                                        OfficialAccountService.getInstance()
                                                .acquireOfficialProfile(cocoId, -1);
                                    } else if (value == 1) {
                                        BabaApplication.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CallUtil.openPublicAccountMsg(activity, cocoId,
                                                        null);
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable th) {
                            }
                        }
                        return;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setClass(getContext(), ChatLinkActivity.class);
                        startActivity2(intent);
                        // After opening the chat link screen for join, the WebView steps back in
                        // its history.
                        if (webView != null) {
                            webView.goBack();
                        }
                        return;
                    }
                } else if ("ad".equals(scheme)) {
                    // Only ad/gamecenter and vip/center are commands; any other second segment
                    // falls through and the URL is loaded as a page.
                    if (paths.size() > 0 && "gamecenter".equals(paths.remove(0))) {
                        GameCenterAdsManager.getInstance().gotoGameCenter(getContext(), false);
                        return;
                    }
                } else if ("vip".equals(scheme)) {
                    if (paths.size() > 0 && "center".equals(paths.remove(0))) {
                        // Opens the main tab screen at destination 26.
                        MainTabNavigator.open(activity, 26);
                        return;
                    }
                }
            }

            view.loadUrl(SessionParamHelper.appendSessionParams(realUrl));
        }
    }

    /**
     * Bridge exposed to page scripts as local_obj; its methods run off the UI thread, so work that
     * touches the WebView or starts screens is posted to the UI thread.
     */
    final class InJavaScriptLocalObj extends BaseJsInterface {
        @JavascriptInterface
        public void setTitle(String title) {
            if (title != null) {
                title = normalizeWhitespace(title);
            }
            final String finalT = title;
            post(new Runnable() {
                @Override
                public void run() {
                    webclipMessage.setTitle(finalT);
                    // Session parameters are stripped from the shared URL, and the stripped URL
                    // also stands in as the description when no script set one.
                    webclipMessage.setUrl(SessionParamHelper.stripSessionParams(webView.getUrl()));
                    if (webclipMessage.getDescription() == null) {
                        webclipMessage.setDescription(SessionParamHelper.stripSessionParams(webView.getUrl()));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("forward_msg", webclipMessage);
                    intent.putExtra("forward_from", 1);
                    // shareTarget 1 opens the moments upload screen; any other value opens the
                    // forward screen and expects a result under request 9010.
                    if (1 == shareTarget) {
                        intent.setClass(getContext(), SnsUploadActivity.class);
                        startActivity2(intent);
                    } else {
                        intent.setClass(getContext(), ForwardActivity.class);
                        startActivityForResult(intent, 9010);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setDescription(String description) {
            if (description != null) {
                description = normalizeWhitespace(description);
            }

            webclipMessage.setDescription(description);
        }

        @JavascriptInterface
        public void setImageUrl(String urls) {
            webclipMessage.setImage("");
            if (urls != null && urls.length() > "\"main\":".length()) {
                int mainStart = urls.lastIndexOf("\"main\":");
                if (mainStart >= 0) {
                    // Takes the text from just after the quote that opens the main value to the
                    // last quote; for {"urls":["a.jpg"],"main":"b.jpg"} this gives b.jpg.
                    String main = urls.substring(mainStart + "\"main\":".length() + 1, urls
                            .lastIndexOf("\""));
                    if (!TextUtils.isEmpty(main)) {
                        webclipMessage.setImage(main);
                    }
                }
            }

            // With an empty main value, the first entry of the urls array is used: skipping the ["
            // gives a.jpg"],... and cutting at the next quote gives a.jpg.
            if (TextUtils.isEmpty(webclipMessage.getImage())) {
                if (!TextUtils.isEmpty(urls)) {
                    String imgUrl = urls.substring(urls.indexOf("[") + 2);
                    webclipMessage.setImage(imgUrl.substring(0, imgUrl.indexOf("\"")));
                }
            }
        }

        @JavascriptInterface
        public void listenSms() {
            post(registerSmsTask);
            removeCallbacks(unregisterSmsTask);
            postDelayed2(unregisterSmsTask, 60000);
        }


        @JavascriptInterface
        public void reportVisitEvent(long adId, String adEvent) {
            if (adId > 0 && !TextUtils.isEmpty(adEvent)) {
                if ("view".equalsIgnoreCase(adEvent)) {
                    MiscRpcRequests.trackAdWithId(adId, "ads.news.detail");
                } else if ("click".equalsIgnoreCase(adEvent)) {
                    MiscRpcRequests.trackAdImpressionWithId(adId, "ads.news.detail");
                }
            }
        }
    }

    /**
     * Supplies the overflow submenu; hasSubMenu returning true makes the menu call
     * onPrepareSubMenu each time it opens.
     */
    private class WebMenuProvider extends android.support.v4.view.ActionProvider {

        public WebMenuProvider(Context context) {
            super(context);

        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // Cleared and rebuilt on every open, so the items reflect the current load state and
            // never pile up.
            subMenu.clear();

            // On the OAuth login pages only the refresh item is offered; sharing, link copy and
            // open in browser are hidden there.
            if (url == null || !(url.startsWith("https://chatapp.example/oauth")
                    || url.startsWith("https://api.chatapp.example/oauth")
                    || url.startsWith("https://api.login-one.example/oauth")
                    || url.startsWith("https://api.login-two.example/oauth")
                    || url.startsWith("https://api.login-three.example/oauth")
                    || url.startsWith("https://api.login-four.example/oauth")
                    || url.startsWith("https://api.login-five.example/oauth"))) {
                // Sharing appears only once the page has loaded or the WebView reports at least 60
                // percent, so the scripts have a document to read.
                if (pageLoaded || webView.getProgress() >= 60) {
                    subMenu.add(BabaApplication.getAppContext().getString(R.string
                            .send_to_chat)).setOnMenuItemClickListener(new MenuItem
                            .OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            shareTarget = 0;
                            shareCurrentPage();
                            return true;
                        }
                    });
                    subMenu.add(BabaApplication.getAppContext().getString(R.string
                            .share_on_moments)).setOnMenuItemClickListener(new MenuItem
                            .OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            shareTarget = 1;
                            shareCurrentPage();
                            return true;
                        }
                    });

                }
                subMenu.add(BabaApplication.getAppContext().getString(R.string
                        .chat_weblink_url)).setOnMenuItemClickListener(new MenuItem
                        .OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        sendLinkToChat();
                        return true;
                    }
                });

                subMenu.add(R.string.com_web_openinbrowser).setOnMenuItemClickListener(new
                        MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openInBrowser();
                        return true;
                    }
                });

            }

            // Refresh is always offered and reloads the current WebView page.
            subMenu.add(R.string.near_by_refresh).setOnMenuItemClickListener(new MenuItem
                    .OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    webView.reload();
                    return true;
                }
            });
            super.onPrepareSubMenu(subMenu);
        }

        @Override
        public View onCreateActionView() {
            return null;
        }

        @Override
        public boolean hasSubMenu() {
            return true;
        }

    }


    /**
     * Starts a share by injecting three scripts whose results come back through local_obj: image
     * data, then description, then the title, which triggers sending.
     */
    private void shareCurrentPage() {
        // Uses og:image or a similar meta image if present; otherwise picks the largest image
        // above a 640 px line with more than 10000 px of area, ignoring images inside nav, header,
        // footer, sidebar, comment or video parts, hidden ones and shapes more than three times as
        // long as wide, and returns JSON with urls and main.
        webView.loadUrl("javascript:window.local_obj.setImageUrl((function() {var ogImage = null; " +
                "var metas = document.getElementsByTagName('meta'); for (var i=0; i<metas.length;" +
                " i++) { var p = metas[i].getAttribute(\"property\"); if (p == \"og:image\" || p " +
                "== " + "\"twitter:image\" || p == \"http://ogp.me/ns#image\") { var v = " +
                "metas[i].getAttribute(\"content\"); if (v != null && v.length > 0) { ogImage = v;" +
                " break; } } } var getTop=function(el) { var srcEl = el; var top = 0; while (el != " +
                "null && el != document.body) { top += el.offsetTop - el.scrollTop; if (el != srcEl)" +
                " { var style = document.defaultView.getComputedStyle (el, null); if (style != null)" +
                " { var bw = style.borderTopWidth; if (bw.length != 0) { var w = parseInt (bw);if " +
                "(!isNaN(w)) { top += w; } } } } el = el.offsetParent; } return top}; " + "var " +
                "getArea=function (el) { var minArea = 0; do { if (\"nav\" == el.nodeName || " +
                "\"header\" == el.nodeName || \"footer\" == el.nodeName) return 0; if (el.className" +
                " != null && el.className.length > 0 && (el.className.indexOf(\"sidebar\") != -1 " +
                "|| el.className.indexOf(\"header\") != -1 || el.className.indexOf(\"footer\") != " +
                "-1 || el.className.indexOf(\"comment\") != -1 || el.className.indexOf(\"video\") " +
                "!= -1)) return 0; var style = document.defaultView.getComputedStyle (el, null); if" +
                " (style != null && style.display == \"none\") return 0; var elWidth = Math.max" +
                "(el.width, Math.max(el.offsetWidth, Math.max(el.clientWidth, el.scrollWidth))); " +
                "var elHeight = Math.max(el.height, Math.max(el.offsetHeight, Math.max(el" +
                ".clientHeight, el.scrollHeight))); var elArea = elWidth * elHeight; if (elArea > " +
                "0 && (elWidth / elHeight > 3.0 || elHeight / elWidth > 3.0)) elArea = 0; if " +
                "(elArea > 0 && (minArea == 0 || elArea < minArea)) minArea = elArea; el = el" +
                ".parentNode; } while (el != null && el != document.body); return minArea; };" +
                "var images=document.querySelectorAll(\"img\");var imageUrls=[];var area = 0;var " +
                "main = '';[].forEach.call(images, function(el) { var narea = getArea(el); var " +
                "ntop=getTop(el); if (ntop <= 640 || imageUrls.length == 0) imageUrls.push(el.src);" +
                " if(narea>area){ area = narea; if (narea > 10000 && ntop < 640) main = el.src;}}); " +
                "var result = {'urls':imageUrls,'main':(ogImage != null ? ogImage : main)}; return" +
                " JSON.stringify(result);})());");

        // Uses an og, twitter or plain description meta tag if present; otherwise takes the text
        // of the nearest ancestor with over 20 characters around large images near the top,
        // falling back to the first such text or the whole page text.
        webView.loadUrl("javascript:window.local_obj.setDescription((function() { " +
                "var metas = document.getElementsByTagName('meta'); for (var i=0; i<metas.length;" +
                " i++) { var p = metas[i].getAttribute(\"property\"); if (p == null) {p = " +
                "metas[i].getAttribute(\"name\");} if (p == \"og:description\" || p == " +
                "\"twitter:description\" || p == \"description\") { var v = metas[i].getAttribute(" +
                "\"content\"); if (v != null && v.length > 0) { return v; break; } } } var " +
                "getTop=function(el) { var srcEl = el; var top = 0; while (el != null && el != " +
                "document.body) { top += el.offsetTop - el.scrollTop; if (el != srcEl) { var style" +
                " = document.defaultView.getComputedStyle (el, null); if (style != null) { var " +
                "bw = style.borderTopWidth; if (bw.length != 0) { var w = parseInt (bw);" +
                "if (!isNaN(w)) { top += w; } } } } el = el.offsetParent; } return top}; var " +
                "getArea=function (el, textArr) { var minArea = 0; var oEl = el; do { if (\"nav\" " +
                "== el.nodeName || \"header\" == el.nodeName || \"footer\" == el.nodeName) return " +
                "0; if (el.className != null && el.className.length > 0 && (el.className.indexOf" +
                "(\"sidebar\") != -1 || el.className.indexOf(\"header\") != -1 || el.className" +
                ".indexOf(\"footer\") != -1 || el.className.indexOf(\"comment\") != -1 || el" +
                ".className.indexOf(\"video\") != -1)) return 0; if (document.defaultView" +
                ".getComputedStyle(el, null).display == \"none\") return 0; var elWidth = Math" +
                ".max(el.width, Math.max(el.offsetWidth, Math.max(el.clientWidth, el.scrollWidth))" +
                "); var elHeight = Math.max(el.height, Math.max(el.offsetHeight, Math.max(el" +
                ".clientHeight, el.scrollHeight))); var elArea = elWidth * elHeight; if (elArea > " +
                "0 && (elWidth / elHeight > 3.0 || elHeight / elWidth > 3.0)) elArea = 0; if " +
                "(elArea > 0 && (minArea == 0 || elArea < minArea)) { minArea = elArea; } el = el" +
                ".parentNode; } while (el != null && el != document.body); el = oEl; var " +
                "parentNode = el.parentNode; do { if (parentNode != null) { var t = parentNode" +
                ".innerText; if (t != null) t = t.replace (/^\\s+/g, '').replace (/\\s+$/g, '');" +
                " if (t != null && t.length > 20 && t.charAt(0) != '<') { textArr[textArr.length]" +
                " = t; break; } parentNode = parentNode.parentNode; } } while (parentNode != null" +
                " && parentNode != document.body); return minArea; };var " +
                "images=document.querySelectorAll(\"img\");var imageTexts =[];var area = 0;var " +
                "main = null;[].forEach.call(images, function(el) { var narea = getArea(el, " +
                "imageTexts); var ntop=getTop(el); " + "if(narea>area){ area = narea; if (narea >" +
                " 10000 && ntop < 640 ) {var nextMain = imageTexts.length == 0 ? null : imageTexts" +
                "[imageTexts.length - 1]; if (nextMain != null) { if (main == null) { main = " +
                "nextMain; } else if (main.length < nextMain.length || nextMain.length >= 40) { " +
                "main = nextMain; } }}}});return main != null ? main : (imageTexts.length == 0 ? " +
                "document.documentElement.innerText : imageTexts[0]); })());");

        // Must stay last: setTitle is what starts the forward or upload screen.
        webView.loadUrl("javascript:window.local_obj.setTitle(document.title);");
    }

    /**
     * Copies the current page URL, without session parameters, to the clipboard.
     */
    private void sendLinkToChat() {
        String webviewurl = SessionParamHelper.stripSessionParams(webView.getUrl());
        CallUtil.copyToClipboard(webviewurl);
    }

    /**
     * Opens the current page in an outside browser; if starting it fails, a dialog explains that
     * no browser is available.
     */
    private void openInBrowser() {
        Context applicationContext = this.getContext();

        String webviewurl = SessionParamHelper.stripSessionParams(webView.getUrl());
        if (!TextUtils.isEmpty(webviewurl)) {
            try {
                Uri uri = Uri.parse(webviewurl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // The application id extra asks the browser to reuse one tab for links from this
                // app.
                intent.putExtra("com.android.browser.application_id", applicationContext
                        .getPackageName());
                applicationContext.startActivity(intent);
            } catch (Exception e) {
                AlertDialogBuilder.create(getContext()).setMessage(R.string.baba_chats_browsernill)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).build().show();
            }
        }
    }

    @Override
    public boolean handlesBackPress() {
        if (backButton != null && webView != null && backButton.isEnabled()) {
            webView.goBack();
            return true;
        } else if (url != null && (url.startsWith("https://chatapp.example/oauth")
                || url.startsWith("https://api.chatapp.example/oauth")
                || url.startsWith("https://api.login-one.example/oauth")
                || url.startsWith("https://api.login-two.example/oauth")
                || url.startsWith("https://api.login-three.example/oauth")
                || url.startsWith("https://api.login-four.example/oauth")
                || url.startsWith("https://api.login-five.example/oauth")) && cancelOAuthLogin()) {
            // cancelOAuthLogin returns false when the login URL has no redirect_uri, in which case
            // the later checks still run.
            return true;
        } else if (redirectToMainTab()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onNavigationClick() {
        if(!redirectToMainTab()){
            super.onNavigationClick();
        }
    }

    /**
     * Only for origin 4096: tries to show destination 27 in the current container, and if that
     * fails launches the main tab screen with key_fragment 27 and removes this fragment; it
     * returns true for 4096 either way.
     */
    private boolean redirectToMainTab(){
        if(newsFrom == 4096){
            if(!dispatchToContainer(27)){
                Intent intent = new Intent(activity, MainTabActivity.class);
                intent.putExtra("key_fragment", 27);
                MainTabActivity.launch(activity, intent);
                removeSelfFromContainer();
            }
            return true;
        }
        return false;
    }


    /**
     * Tells the OAuth client the user cancelled by opening its redirect URI with error=cancel and
     * the original state; a redirect_uri of cb?x=1 with state s becomes
     * cb?error=cancel&state=s&x=1.
     */
    private boolean cancelOAuthLogin() {
        Uri url = Uri.parse(this.url);
        if (url != null) {
            String redirectUri = url.getQueryParameter("redirect_uri");
            // With no redirect_uri there is nothing to open, so false is returned and the caller
            // falls back.
            if (redirectUri != null) {
                String state = url.getQueryParameter("state");
                String joinParam = "";
                if (state != null && state.length() > 0) {
                    joinParam = "&state=" + state;
                }
                int pos = redirectUri.indexOf('?');
                if (pos != -1) {
                    // insert the error parameter in front of the existing query
                    redirectUri = redirectUri.substring(0, pos + 1) + "error=cancel" + joinParam + "&"
                            + redirectUri.substring(pos + 1);
                } else {
                    // Without an existing query the error starts one, so cb with state s becomes
                    // cb?error=cancel&state=s.
                    redirectUri = redirectUri + "?error=cancel" + joinParam;
                }
                // fromCancel set to true makes a failure to open the redirect show a dialog.
                openUri(Uri.parse(redirectUri), true);
                return true;
            }
        }
        return false;
    }

    private void sendEmail(String to, String subject, String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The cc extra is put only as an array; a null cc puts a null value.
        emailIntent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        startActivity2(emailIntent);
    }

    /**
     * Resolves the URL first and quietly does nothing when it resolves to nothing; failures to
     * open are also silent because fromCancel is false.
     */
    private void openExternalUrl(String url) {
        final String realUrl = AppUtils.resolveUrl(getContext(), url);
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        openUri(Uri.parse(realUrl), false);
    }

    /**
     * Opens a URI outside the app; when that throws, a dialog is shown only for the OAuth cancel
     * path and other failures are ignored.
     */
    private void openUri(Uri uri, boolean fromCancel) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
            startActivity2(intent);
        } catch (Exception e) {
            if (fromCancel) {
                AlertDialogBuilder.create(getContext()).setMessage(R.string.baba_chats_browsernill)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).build().show();
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onRestart() {
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        // Any SMS receiver still registered is removed so it does not outlive the page.
        unregisterSmsReceiver();
        super.onRestart();
    }


    /**
     * Posted by listenSms; registers the receiver only while the current page passes the
     * own-domain check.
     */
    private Runnable registerSmsTask = new Runnable() {

        @Override
        public void run() {
            if (webView != null && isOwnDomainPage(webView.getUrl())) {
                registerSmsReceiver();
            }
        }
    };

    /**
     * True only for http or https URLs with a non-empty host that HttpRequest accepts as trusted;
     * the phone number and SMS code are sent only to such pages.
     */
    private static boolean isOwnDomainPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String protocol = uri.getScheme();
        String host = uri.getHost();
        return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                && !TextUtils.isEmpty(host) && HttpRequest.isTrustedDomain(host);
    }

    /**
     * Posted 60 seconds after listenSms, so the receiver stays active at most that long after the
     * last call.
     */
    private Runnable unregisterSmsTask = new Runnable() {

        @Override
        public void run() {
            unregisterSmsReceiver();
        }
    };


    /**
     * Named in reverse: true while no receiver is registered, false while one is, so register and
     * unregister each act only once per cycle.
     */
    private boolean receiverRegistered = true;

    private SmsReceiver smsReceiver;

    /**
     * Synchronized with unregister so the flag and the registration change together; a second call
     * while registered returns at once.
     */
    public synchronized void registerSmsReceiver() {
        if (!receiverRegistered) {
            return;
        }
        receiverRegistered = false;
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority asks for this receiver to be called ahead of other SMS receivers.
        filter.setPriority(Integer.MAX_VALUE);
        getContext().registerReceiver(smsReceiver, filter);
    }

    public synchronized void unregisterSmsReceiver() {
        // Returns when nothing is registered, so the timeout task and onRestart can both call this
        // safely.
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        try {
            if (smsReceiver != null && getContext() != null) {
                // The exception from unregistering a receiver the system no longer holds is
                // ignored.
                getContext().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            // java.lang.IllegalArgumentException: Receiver not registered
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
        filter.addAction("ACTION_PUSH_NEW");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(action)) {
            int fromType = intent.getIntExtra("from", 0);
            // Only fetches started with source 19 from an oa link are handled here; other sources
            // belong to other screens.
            if (fromType != 19) {
                return;
            }
            dismissLoading();

            // A missing error code defaults to 166, the failure branch.
            int errcode = intent.getIntExtra("extra_errcode", 166);
            int errstatus = intent.getIntExtra("code", 0);
            long cocoId = intent.getLongExtra("cocoIdIndex", -1);
            switch (errcode) {
                // 165: opens the account's chat only if the fetch has left the user following it.
                case 165:
                    int value = OfficialAccountService.getFollowState(cocoId);
                    if (value == 1) {
                        CallUtil.openPublicAccountMsg(getContext(), cocoId, null);
                    }
                    break;
                case 166:
                    // 166: shows a network error with the status, except when the status says the
                    // user's region is not supported.
                    if (errstatus != ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION
                            .getValue()) {
                        showErrorToast(R.string.network_error, errstatus);
                    }
                    break;
                default:
                    break;
            }
        } else if ("ACTION_PUSH_NEW".equals(action)){
            // A news push marks the page as shown and asks the social tab to refresh.
            NewsCacheManager.getInstance().onPageShown();
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Reads incoming SMS while registered and passes the body of each matching message to the
     * page's getSmsVerifyCode function.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AZusLog.d(logTag, "receive sms");
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Each entry in pdus is one raw message part; the loop handles every part separately
            // and skips email-gateway messages.
            final Object[] pdusObjects = (Object[]) bundle.get("pdus");
            int num = pdusObjects.length;
            if (num == 0) {
                return;
            }
            for (int index = 0; index < num; index++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObjects[index]);
                if (smsMessage.isEmail()) {
                    continue;
                }
                final String body = smsMessage.getMessageBody();
                String address = smsMessage.getOriginatingAddress();
                AZusLog.d(logTag, "address=" + address);
                // A sender matches if it is the fixed number here or appears inside the configured
                // sender string; with a configured value of 111,222 the sender 222 matches.
                boolean matchSoma = "555010".equals(address);
                if (!matchSoma) {
                    String phoneNumber = SomaConfigManager.getInstance().getSmsSender();
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(address)) {
                        matchSoma = phoneNumber.contains(address);
                    }
                }
                if (matchSoma) {
                    // Posted to the UI thread, where the WebView is checked again so the code goes
                    // only to a live page that passes the own-domain check.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView == null || !isOwnDomainPage(webView.getUrl())) {
                                return;
                            }
                            // The body is escaped because it is placed inside a single-quoted
                            // JavaScript string.
                            webView.loadUrl("javascript:getSmsVerifyCode('" + escapeJsString(body) + "')");
                        }
                    });
                }
            }
        }

    }

    @Override
    public int getFragmentKey() {
        return 36;
    }


}
