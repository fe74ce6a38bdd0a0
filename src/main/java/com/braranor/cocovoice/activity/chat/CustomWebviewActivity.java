/*
 * Runs an in-app web page screen inside a fragment. onCreate2 reads the start URL and flags from
 * the launching intent, and initViews builds the toolbar and the WebView, wires its clients, and
 * loads the filtered URL with session parameters appended. Every link navigation goes through
 * handleUrl, which dispatches the cocox and soma schemes, mailto and intent links, and portal
 * paths to native screens, and loads other pages in place. Page script calls back through the
 * local_obj bridge, which gathers share metadata into webclipMessage and, while trustedDomain is
 * set, can start a timed SMS listener that hands matching message text to the page. A simulated
 * progress bar advances on handler message 123 until real WebView progress takes over.
 */
package com.braranor.cocovoice.activity.chat;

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
import android.support.v4.view.ActionProvider;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.norlanex.mdt.sdk.util.ApplicationUtil;
import com.obrilia.android.http.HttpRequest;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.SessionParamHelper;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BaseJsInterface;
import com.selvevik.errorcode.proto.ECocoErrorcode;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * When the start URL begins with one of the seven OAuth prefixes, the screen runs in OAuth mode:
 * the navigation icon and unhandled back presses call cancelOAuth, pausing closes the screen, the
 * share and copy entries are left out of the menu, and a cocox open command also closes it.
 */
public class CustomWebviewActivity extends ActionBarBaseFragment {
   /**
    * Start URL from the intent. It is not updated on navigation, so every OAuth prefix check tests
    * where the screen started, not the page now shown.
    */
   private String url;
   /**
    * Collects the title, description, image and URL reported by the bridge for a share. fromtype
    * is set once in onCreate2, and the object is reused for later shares on the same screen.
    */
   private WebclipChatMessage webclipMessage;
   protected WebView webView;
   private View errorPage;
   private ProgressBar progressBar;
   private boolean pageFinished;
   private ImageButton backButton;
   private ImageButton forwardButton;
   private ImageButton reloadButton;
   /**
    * Set once WebView reports 100 percent. It ends the simulated tick loop and, in
    * onPrepareSubMenu, also makes the share entries available.
    */
   private boolean progressComplete;
   /**
    * Simulated bar position on a 0 to 10000 scale (hundredths of a percent). It climbs 90 per tick
    * and stops at 9000.
    */
   private int progressValue;
   /**
    * Chooses the share target read in setTitle: 1 opens SnsUploadActivity, any other value opens
    * ForwardActivity. Each menu entry sets it before shareCurrentPage runs.
    */
   private int shareType = 0;
   private volatile boolean trustedDomain;
   private boolean fromPublicAccounts;
   private PublicAccountModel publicAccountModel = null;
   /**
    * Marks the screen as closing, so markPaused and the cocox open command do not call
    * collapseContainer a second time.
    */
   private boolean shouldClose;
   private CustomWebviewActivity.SmsReceiver smsReceiver;
   View.OnClickListener navClickListener;
   /**
    * Starts true. It is flipped only inside the synchronized register and unregister methods, so
    * each registration is matched by at most one unregisterReceiver call.
    */
   private boolean isReceiverUnregistered;
   /**
    * Kept as fields so listenSms can remove the pending stopSmsRunnable and post it again, which
    * restarts the timeout instead of stacking several.
    */
   private Runnable listenSmsRunnable;
   private Runnable stopSmsRunnable;

   /**
    * Replaces each run of whitespace with a single space. For example "A\n\n  B" becomes "A B". A
    * null input gives "".
    */
   public static String collapseWhitespace(String s) {
      return s != null?Pattern.compile("(\\s+|\t+|\r\n|\n)").matcher(s).replaceAll(" "):"";
   }

   /**
    * True only when the protocol starts with "http" and HttpRequest.isTrustedDomain accepts the
    * host. A null or malformed URL throws inside the try and gives false.
    */
   private static boolean isTrustedPageUrl(String pageUrl) {
      try {
         URL parsedUrl = new URL(pageUrl);
         return parsedUrl.getProtocol().startsWith("http") && HttpRequest.isTrustedDomain(parsedUrl.getHost());
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * The listeners refer to CustomWebviewActivity.this, so they read webView when clicked rather
    * than when they are built; the view does not exist yet at construction time.
    */
   public CustomWebviewActivity() {
      this.webclipMessage = new WebclipChatMessage();
      this.trustedDomain = false;
      this.fromPublicAccounts = false;
      this.shouldClose = false;
      this.navClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch(v.getId()) {
            case R.id.webview_back:
               CustomWebviewActivity.this.webView.goBack();
               break;
            case R.id.webview_forward:
               CustomWebviewActivity.this.webView.goForward();
               break;
            case R.id.webview_reload:
               CustomWebviewActivity.this.reloadPage();
            }

         }
      };
      this.isReceiverUnregistered = true;
      this.listenSmsRunnable = new Runnable() {
         @Override
         public void run() {
            CustomWebviewActivity.this.registerSmsReceiver();
         }
      };
      this.stopSmsRunnable = new Runnable() {
         @Override
         public void run() {
            CustomWebviewActivity.this.unregisterSmsReceiver();
         }
      };
   }

   /**
    * Any exception while reading extras is swallowed, so missing extras keep their defaults. An
    * empty or unparseable URL ends the fragment, and createView then sees isDestroyed and builds
    * nothing.
    */
   @Override
   public void onCreate2(Bundle savedInstanceState) {
      super.onCreate2(savedInstanceState);

      try {
         AZusLog.i("CustomWebviewActivity", "----url-111111->");
         this.url = this.getIntent2().getStringExtra("KEY_URL");
         AZusLog.i("CustomWebviewActivity", "----url-->" + this.url);
         this.fromPublicAccounts = this.getIntent2().getBooleanExtra("KEY_FROM_PUBLICACCOUNTS", false);
         this.publicAccountModel = (PublicAccountModel)this.getIntent2().getSerializableExtra("KEY_PUBLICACCOUNT_MODEL");
         this.webclipMessage.setFromtype(this.getIntent2().getIntExtra("KEY_FROMTYPE", -1));
      } catch (Exception ignored) {
      }

      // destroyFragment does not return from this method, so execution goes on to the URL parse
      // below.
      if(TextUtils.isEmpty(this.url)) {
         this.shouldClose = true;
         this.destroyFragment();
      }

      try {
         URL parsedUrl = new URL(this.url);
         // For http and https, the starting flag comes from the host check. Any other protocol
         // that URL accepts is marked true here, and onPageStarted recomputes the flag later with
         // isTrustedPageUrl.
         if(parsedUrl.getProtocol().startsWith("http")) {
            this.trustedDomain = HttpRequest.isTrustedDomain(parsedUrl.getHost());
         } else {
            this.trustedDomain = true;
         }
      } catch (Exception ex) {
         this.shouldClose = true;
         this.destroyFragment();
      }

      this.interactive = false;
   }

   /**
    * Returns null either when onCreate2 already destroyed the fragment or when initViews rejects
    * the start URL.
    */
   @Override
   public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(this.isDestroyed()) {
         return null;
      } else {
         View view = super.createView(inflater, container, savedInstanceState);
         return !this.initViews()?null:view;
      }
   }

   /**
    * Builds the toolbar for the OAuth or normal mode, configures the WebView and its clients,
    * calls the initWebView hook, binds the navigation buttons, then loads the start URL. Returns
    * false only when AppUtils.filterUrl rejects the URL.
    */
   private boolean initViews() {
      View content = this.addCustomView(R.layout.custom_webview);
      this.setNavigationBackVisible(true);
      // The overflow menu is shown unless the caller passes false.
      boolean showRightButton = this.getIntent2().getBooleanExtra("KEY_NEEDRIGHTBUTTON", true);
      // OAuth mode: the close icon cancels the login through its redirect instead of just closing,
      // and the title is fixed.
      if(this.url != null && (this.url.startsWith("https://portal.example/oauth") || this.url.startsWith("https://api.portal.example/oauth") || this.url.startsWith("https://api.mirror-one.example/oauth") || this.url.startsWith("https://api.mirror-two.example/oauth") || this.url.startsWith("https://api.mirror-three.example/oauth") || this.url.startsWith("https://api.mirror-four.example/oauth") || this.url.startsWith("https://api.mirror-five.example/oauth"))) {
         this.setNavigationIcon(R.drawable.ic_clear_white_enable);
         this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CustomWebviewActivity.this.cancelOAuth();
            }
         });
         this.setTitle2("Log in With SOMA");
         if(showRightButton) {
            this.addMenuItem(0, new ActionBarBaseFragment.MenuItemInfo(0, R.string.more_tab, R.drawable.btn_more, 0, new CustomWebviewActivity.MenuActionProvider(BabaApplication.getAppContext())));
         }
      } else {
         this.setNavigationIcon(R.drawable.ic_clear_white_enable);
         // With a public account model, its name stays as the title, because the page-title
         // updates in onLoadResource and onPageFinished skip this case.
         if(this.fromPublicAccounts && this.publicAccountModel != null) {
            this.setTitle2(this.publicAccountModel.getName());
         }

         if(showRightButton) {
            this.addMenuItem(0, new ActionBarBaseFragment.MenuItemInfo(0, R.string.more_tab, R.drawable.btn_more, 0, new CustomWebviewActivity.MenuActionProvider(BabaApplication.getAppContext())));
         }
      }

      // Needed after addMenuItem so the toolbar shows the new overflow entry.
      this.refreshMenu();
      this.pageFinished = false;
      this.progressBar = (ProgressBar)content.findViewById(R.id.webview_progressbar);
      webView = (WebView)content.findViewById(R.id.webview);
      this.errorPage = content.findViewById(R.id.webview_errorpage);
      // Drops these interface names so they are not exposed to page script. The WebView's
      // removeJavascriptInterface exists from API 11.
      if(Build.VERSION.SDK_INT >= 11) {
         webView.removeJavascriptInterface("searchBoxJavaBridge_");
         webView.removeJavascriptInterface("accessibility");
         webView.removeJavascriptInterface("accessibilityTraversal");
      }

      // Turns off WebView's own saving of passwords entered in forms.
      webView.getSettings().setSavePassword(false);
      if(Build.VERSION.SDK_INT >= 17) {
         webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      }

      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      // Registered as "local_obj". The scripts in shareCurrentPage call window.local_obj.* to
      // return results.
      webView.addJavascriptInterface(new CustomWebviewActivity.InJavaScriptLocalObj(), "local_obj");
      webView.setWebViewClient(new WebViewClient() {
         @Override
         public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            CustomWebviewActivity.this.backButton.setEnabled(view.canGoBack());
            CustomWebviewActivity.this.forwardButton.setEnabled(view.canGoForward());
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomWebviewActivity.this.handleUrl(view, url);
            return true;
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recomputed for every page, so the bridge checks follow the page now loading rather
            // than the start URL.
            CustomWebviewActivity.this.trustedDomain = CustomWebviewActivity.isTrustedPageUrl(url);
            CustomWebviewActivity.this.startLoadingProgress();
            CustomWebviewActivity.this.backButton.setEnabled(view.canGoBack());
            CustomWebviewActivity.this.forwardButton.setEnabled(view.canGoForward());
            CustomWebviewActivity.this.pageFinished = false;
         }

         @Override
         public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if(!TextUtils.isEmpty(view.getTitle())) {
               // Equivalent to: not opened from public accounts, or opened from them without a
               // model. Only then does the page title replace the toolbar title.
               if(!CustomWebviewActivity.this.fromPublicAccounts || CustomWebviewActivity.this.fromPublicAccounts && CustomWebviewActivity.this.publicAccountModel == null) {
                  // Skips titles that are really URLs (the "http" test also covers "https") and
                  // the literal "null" some pages report.
                  if(!view.getTitle().startsWith("http") && !view.getTitle().startsWith("https") && !view.getTitle().equalsIgnoreCase("null")) {
                     CustomWebviewActivity.this.setTitle2(view.getTitle());
                  }
               }

            }
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CustomWebviewActivity.this.pageFinished = true;
            // Taken from the URL that just finished, before posting, so the check matches this
            // page even if another navigation starts first.
            final boolean pageTrusted = CustomWebviewActivity.isTrustedPageUrl(url);
            // Posted to the UI thread. It passes the user's number only when the flag above is
            // true, a number exists, and the page defines window.getMobileNumber.
            CustomWebviewActivity.this.post(new Runnable() {
               @Override
               public void run() {
                  CurrentUser user = LoginedUserManager.getCurrentUser();
                  if(pageTrusted && user != null && !TextUtils.isEmpty(user.getCountryPhone())) {
                     CustomWebviewActivity.this.webView.loadUrl("javascript:if(window.getMobileNumber){window.getMobileNumber(\'" + user.getCountryPhone() + "\');}");
                  }

               }
            });
            // Runs after the phone-number post is queued but before the title update.
            CustomWebviewActivity.this.onPageFinishedHook();
            if(!TextUtils.isEmpty(view.getTitle())) {
               if(!CustomWebviewActivity.this.fromPublicAccounts || CustomWebviewActivity.this.fromPublicAccounts && CustomWebviewActivity.this.publicAccountModel == null) {
                  if(!view.getTitle().startsWith("http") && !view.getTitle().startsWith("https") && !view.getTitle().equalsIgnoreCase("null")) {
                     CustomWebviewActivity.this.setTitle2(view.getTitle());
                  }
               }

            }
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(Build.VERSION.SDK_INT < 23) {
               CustomWebviewActivity.this.showErrorPage();
            }

         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Reacts only to main-frame failures, so a broken image or script does not hide a page
            // that otherwise loaded.
            if(Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
               CustomWebviewActivity.this.showErrorPage();
            }

         }

         @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
            CustomWebviewActivity.this.showShortToast("SslError");
         }
      });
      webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles a VIEW intent for the URL. If no app
            // matches, the download is dropped without notice.
            if(!TextUtils.isEmpty(url)) {
               Uri uri = Uri.parse(url);
               Intent intent = new Intent("android.intent.action.VIEW", uri);
               try {
                  CustomWebviewActivity.this.startActivity2(intent);
               } catch (ActivityNotFoundException e) {
               }
            }

         }
      });
      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            AZusLog.d("CustomWebviewActivity", "onProgressChanged newProgress == " + newProgress);
            // Passes real progress (0 to 100) to setLoadProgress, which ignores it until the
            // simulated bar reaches 9000.
            CustomWebviewActivity.this.setLoadProgress(newProgress);
         }
      });
      // Subclass hook, run after the clients are installed and before the buttons are bound and
      // the first load starts.
      this.initWebView();
      this.backButton = (ImageButton)content.findViewById(R.id.webview_back);
      this.backButton.setOnClickListener(this.navClickListener);
      this.forwardButton = (ImageButton)content.findViewById(R.id.webview_forward);
      this.forwardButton.setOnClickListener(this.navClickListener);
      this.reloadButton = (ImageButton)content.findViewById(R.id.webview_reload);
      this.reloadButton.setOnClickListener(this.navClickListener);
      if(!TextUtils.isEmpty(this.url)) {
         // filterUrl can return empty to reject a URL. In that case the screen closes and
         // createView returns null.
         String url = AppUtils.filterUrl(this.getContext(), this.url);
         if(TextUtils.isEmpty(url)) {
            this.shouldClose = true;
            this.destroyFragment();
            return false;
         }

         // Session parameters are appended to every in-app load. copyPageUrl, openInBrowser and
         // setTitle strip them again before exposing the URL.
         webView.loadUrl(SessionParamHelper.appendSessionParams(url));
      }

      return true;
   }

   /**
    * Resets the bar to 0 of 10000, makes it visible and queues the first tick 30 ms later. At 90
    * per tick, the simulated part reaches 9000 after 100 ticks, about three seconds.
    */
   protected void startLoadingProgress() {
      this.progressComplete = false;
      this.sendEmptyMessageDelayed(123, 30);
      this.progressValue = 0;
      this.progressBar.setMax(10000);
      this.progressBar.setProgress(0);
      this.progressBar.setVisibility(0);
   }

   /**
    * Scales real progress from 0 to 100 onto 0 to 10000. Progress 100 sets progressComplete even
    * during the simulated phase, and the next tick then finishes the bar.
    */
   protected void setLoadProgress(int progress) {
      int scaledProgress = progress * 100;
      if(scaledProgress == 10000) {
         this.progressComplete = true;
      }

      // While the simulated bar is below 9000, real progress is not drawn, so the bar never jumps
      // backwards.
      if(this.progressValue < 9000) {
         return;
      }

      if(scaledProgress < 10000) {
         // Maps the rest of the load into 9000 to 9900 in steps of 100. For example, progress 57
         // gives 5700 / 1000 = 5, then 5 * 100 + 9000 = 9500.
         this.progressBar.setProgress(scaledProgress / 1000 * 100 + 9000);
      } else {
         this.progressBar.setProgress(10000);
         // The bar is drawn full, then made INVISIBLE (4) 300 ms later, so the 100 percent state
         // is briefly visible.
         this.postDelayed2(new Runnable() {
            @Override
            public void run() {
               CustomWebviewActivity.this.progressBar.setVisibility(4);
               CustomWebviewActivity.this.progressComplete = true;
            }
         }, 300L);
      }

   }

   /**
    * One simulated step. Removing pending 123 messages first keeps only one tick chain alive, even
    * if startLoadingProgress ran again. After 8910 + 90 = 9000, no new tick is queued and
    * setLoadProgress takes over.
    */
   protected void updateProgressTick() {
      this.removeMessages(123);
      this.progressValue += 90;
      this.progressBar.setProgress(this.progressValue);
      if(this.progressValue < 9000) {
         this.sendEmptyMessageDelayed(123, 30);
      }

      // If the page already finished during the simulation, the bar jumps to full and hides 300 ms
      // later.
      if(this.progressComplete) {
         this.removeMessages(123);
         this.progressBar.setProgress(10000);
         this.postDelayed2(new Runnable() {
            @Override
            public void run() {
               CustomWebviewActivity.this.progressBar.setVisibility(4);
            }
         }, 300L);
      }

   }

   /**
    * Hides the WebView (GONE, 8) and shows the error view (VISIBLE, 0). reloadPage reverses this.
    */
   private void showErrorPage() {
      webView.setVisibility(8);
      this.errorPage.setVisibility(0);
   }

   private void reloadPage() {
      webView.setVisibility(0);
      this.errorPage.setVisibility(8);
      webView.reload();
   }

   @Override
   public void handleMessage2(Message msg) {
      // Case 123 has no break, so the tick message is also passed on to the base handler.
      switch(msg.what) {
      case 123:
         this.updateProgressTick();
      default:
         super.handleMessage2(msg);
      }
   }

   /**
    * Routes each navigation. host is the URI authority, which includes any port or user info. An
    * empty URL closes the screen. cocox hosts that match no branch are ignored, and the current
    * page stays.
    */
   private void handleUrl(WebView view, String url) {
      if(TextUtils.isEmpty(url)) {
         this.shouldClose = true;
         this.collapseContainer();
      } else {
         Uri uri = Uri.parse(url);
         String host = uri.getAuthority();
         List path = uri.getPathSegments();
         String type;
         // cocox commands: closeweb closes; go opens the target outside and closes; open opens it
         // outside and closes only in OAuth mode; view filters the target and loads it here.
         if("cocox".equals(uri.getScheme())) {
            if("closeweb".equals(host)) {
               this.shouldClose = true;
               this.collapseContainer();
            } else if("go".equals(host)) {
               type = uri.getQueryParameter("url");
               this.handleOpenUrl(type);
               this.shouldClose = true;
               this.collapseContainer();
            } else if("open".equals(host)) {
               type = uri.getQueryParameter("url");
               this.handleOpenUrl(type);
               if(!this.shouldClose && this.url != null && (this.url.startsWith("https://portal.example/oauth") || this.url.startsWith("https://api.portal.example/oauth") || this.url.startsWith("https://api.mirror-one.example/oauth") || this.url.startsWith("https://api.mirror-two.example/oauth") || this.url.startsWith("https://api.mirror-three.example/oauth") || this.url.startsWith("https://api.mirror-four.example/oauth") || this.url.startsWith("https://api.mirror-five.example/oauth"))) {
                  this.shouldClose = true;
                  this.collapseContainer();
               }
            } else if("view".equals(host)) {
               type = AppUtils.filterUrl(this.getContext(), uri.getQueryParameter("url"));
               if(!TextUtils.isEmpty(type)) {
                  view.loadUrl(SessionParamHelper.appendSessionParams(type));
               }
            }
         } else if("soma".equals(uri.getScheme())) {
            if("join".equals(host) || "oa".equals(host)) {
               Intent type1 = new Intent("android.intent.action.VIEW", uri);
               type1.setClass(this.getContext(), ChatLinkActivity.class);
               this.startActivity2(type1);
               this.shouldClose = true;
               this.collapseContainer();
               return;
            }

            if("visit".equals(host)) {
               String subModule = uri.getQueryParameter("url");
               if(!TextUtils.isEmpty(subModule)) {
                  view.loadUrl(SessionParamHelper.appendSessionParams(subModule));
                  return;
               }
            } else if("portal.example".equals(host) && path != null && path.size() > 0) {
               // The segment list is copied before remove(0) because Uri.getPathSegments returns
               // an unmodifiable list.
               type = (String)(new ArrayList(path)).remove(0);
               if("join".equals(type) || "oa".equals(type)) {
                  // The oa path returns without loading, whether or not the region allows official
                  // accounts. A missing or non-numeric "o" parameter throws inside the try and is
                  // ignored.
                  if("oa".equals(type)) {
                     if(SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
                        try {
                           final long accountId = Long.parseLong(uri.getQueryParameter("o").trim());
                           if(accountId > 0L) {
                              int accountState = OfficialAccountService.getFollowState(accountId);
                              // Follow state -1 requests the profile with from 19, the value
                              // handleBroadcast waits for. State 0 uses -1, so that broadcast is
                              // ignored here. State 1 opens the account's chat on the main
                              // handler.
                              if(accountState == -1) {
                                 OfficialAccountService.getInstance().acquireOfficialProfile(accountId, 19);
                              } else if(accountState == 0) {
                                 OfficialAccountService.getInstance().acquireOfficialProfile(accountId, -1);
                              } else if(accountState == 1) {
                                 BabaApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       CallUtil.openPublicAccountMsg(CustomWebviewActivity.this.activity, accountId, (ChatMessageModel)null);
                                    }
                                 });
                              }
                           }
                        } catch (Throwable ignored) {
                        }
                     }

                     return;
                  }

                  // Portal join links open ChatLinkActivity but leave this screen open, unlike the
                  // soma join host above.
                  Intent rmEnableId = new Intent("android.intent.action.VIEW", uri);
                  rmEnableId.setClass(this.getContext(), ChatLinkActivity.class);
                  this.startActivity2(rmEnableId);
                  return;
               }
            }

            view.loadUrl(SessionParamHelper.appendSessionParams(url));
         } else if(url.startsWith("mailto:")) {
            // Only the first To address and the CC field are forwarded; MailTo's own parsing
            // splits the header fields.
            MailTo mailTo = MailTo.parse(url);
            this.sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
         } else if(url.startsWith("intent:")) {
            // intent: URLs go to openUri without the error dialog, so an unmatched intent fails
            // silently.
            this.openUri(Uri.parse(url), false);
         } else {
            // Ordinary web links are filtered first; a rejected link is ignored and the current
            // page stays.
            url = AppUtils.filterUrl(this.getContext(), url);
            if(TextUtils.isEmpty(url)) {
               return;
            }

            // Same portal handling as the soma branch, plus ad/gamecenter and vip/center paths.
            // After launching ChatLinkActivity for a join or oa link, the WebView steps back a
            // page.
            if("portal.example".equals(host) && path != null && path.size() > 0) {
               List type2 = new ArrayList(path);
               String popCommand = (String)type2.remove(0);
               if("join".equals(popCommand) || "oa".equals(popCommand)) {
                  if("oa".equals(popCommand)) {
                     if(SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
                        try {
                           final long data1 = Long.parseLong(uri.getQueryParameter("o").trim());
                           if(data1 > 0L) {
                              final int consumersChecked = OfficialAccountService.getFollowState(data1);
                              if(consumersChecked == -1) {
                                 OfficialAccountService.getInstance().acquireOfficialProfile(data1, 19);
                              } else if(consumersChecked == 0) {
                                 OfficialAccountService.getInstance().acquireOfficialProfile(data1, -1);
                              } else if(consumersChecked == 1) {
                                 BabaApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       CallUtil.openPublicAccountMsg(CustomWebviewActivity.this.activity, data1, (ChatMessageModel)null);
                                    }
                                 });
                              }
                           }
                        } catch (Throwable ignored) {
                        }
                     }

                     return;
                  }

                  Intent consumersChecked1 = new Intent("android.intent.action.VIEW", uri);
                  consumersChecked1.setClass(this.getContext(), ChatLinkActivity.class);
                  this.startActivity2(consumersChecked1);
                  if(webView != null) {
                     webView.goBack();
                  }

                  return;
               }

               if("ad".equals(popCommand)) {
                  // The second segment is consumed only after the size check. For example,
                  // /ad/gamecenter opens the game center, while /ad alone falls through to a
                  // normal load.
                  if(type2.size() > 0 && "gamecenter".equals(type2.remove(0))) {
                     GameCenterAdsManager.getInstance().gotoGameCenter(this.getContext(), false);
                     return;
                  }
               } else if("vip".equals(popCommand) && type2.size() > 0 && "center".equals(type2.remove(0))) {
                  MainTabNavigator.open(this.activity, 26);
                  return;
               }
            }

            // Portal paths that match none of the commands above, such as /ad/other, load as
            // ordinary pages.
            view.loadUrl(SessionParamHelper.appendSessionParams(url));
         }
      }
   }

   /**
    * message/rfc822 restricts the chooser to mail apps. A null CC is stored as a null extra rather
    * than an empty array.
    */
   private void sendEmail(String emailAddr, String subject, String body, String ccAddr) {
      Intent intent = new Intent("android.intent.action.SEND");
      intent.putExtra("android.intent.extra.EMAIL", new String[]{emailAddr});
      intent.putExtra("android.intent.extra.TEXT", body);
      intent.putExtra("android.intent.extra.SUBJECT", subject);
      intent.putExtra("android.intent.extra.CC", ccAddr == null ? null : new String[]{ccAddr});
      intent.setType("message/rfc822");
      this.startActivity2(intent);
   }

   /**
    * Used by the cocox go and open commands. A target rejected by filterUrl closes the screen
    * instead of opening anything.
    */
   private void handleOpenUrl(String url) {
      url = AppUtils.filterUrl(this.getContext(), url);
      if(TextUtils.isEmpty(url)) {
         this.shouldClose = true;
         this.collapseContainer();
      } else {
         Uri data = Uri.parse(url);
         this.openUri(data, true);
      }

   }

   /**
    * The browser application-id extra set to this package asks a browser to reuse one tab for this
    * app. If launching fails, the dialog appears only when showToastOnError is true.
    */
   private void openUri(Uri data, boolean showToastOnError) {
      try {
         Intent intent = new Intent("android.intent.action.VIEW", data);
         intent.putExtra("com.android.browser.application_id", this.getContext().getPackageName());
         this.startActivity2(intent);
      } catch (Exception ex) {
         if(showToastOnError) {
            AlertDialogBuilder.with(this.getContext()).setMessage(R.string.baba_chats_browsernill).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            }).create().show();
         }
      }

   }

   @Override
   public void onFinish() {
      super.onFinish();
   }

   /**
    * Detaches the WebView from its parent before destroy, then drops the reference. The SMS
    * receiver is also unregistered here, so it does not outlive the page.
    */
   @Override
   public void onRestart() {
      if(webView != null) {
         if(webView.getParent() != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
         }

         webView.stopLoading();
         webView.destroy();
         webView = null;
      }

      this.unregisterSmsReceiver();
      super.onRestart();
   }

   /**
    * Runs three scripts in order. The first reports image candidates to setImageUrl. The second
    * reports a description to setDescription. The third calls setTitle, whose callback starts the
    * share. The order matters because that callback reads the description and image set by the
    * first two.
    */
   private void shareCurrentPage() {
      // main is the og or twitter image if present; otherwise it is the largest-area image with
      // area above 10000 and top under 640. Area is the smallest box among the image and its
      // ancestors, and is 0 inside nav, header, footer, sidebar, comment or video areas, when
      // hidden, or when wider or taller than 3:1. urls lists images with top at most 640, and
      // always includes the first image.
      webView.loadUrl("javascript:window.local_obj.setImageUrl((function() {var ogImage = null; var metas = document.getElementsByTagName('meta'); for (var i=0; i<metas.length; i++) { var p = metas[i].getAttribute(\"property\"); if (p == \"og:image\" || p == \"twitter:image\" || p == \"http://ogp.me/ns#image\") { var v = metas[i].getAttribute(\"content\"); if (v != null && v.length > 0) { ogImage = v; break; } } } var getTop=function(el) { var srcEl = el; var top = 0; while (el != null && el != document.body) { top += el.offsetTop - el.scrollTop; if (el != srcEl) { var style = document.defaultView.getComputedStyle (el, null); if (style != null) { var bw = style.borderTopWidth; if (bw.length != 0) { var w = parseInt (bw);if (!isNaN(w)) { top += w; } } } } el = el.offsetParent; } return top}; var getArea=function (el) { var minArea = 0; do { if (\"nav\" == el.nodeName || \"header\" == el.nodeName || \"footer\" == el.nodeName) return 0; if (el.className != null && el.className.length > 0 && (el.className.indexOf(\"sidebar\") != -1 || el.className.indexOf(\"header\") != -1 || el.className.indexOf(\"footer\") != -1 || el.className.indexOf(\"comment\") != -1 || el.className.indexOf(\"video\") != -1)) return 0; var style = document.defaultView.getComputedStyle (el, null); if (style != null && style.display == \"none\") return 0; var elWidth = Math.max(el.width, Math.max(el.offsetWidth, Math.max(el.clientWidth, el.scrollWidth))); var elHeight = Math.max(el.height, Math.max(el.offsetHeight, Math.max(el.clientHeight, el.scrollHeight))); var elArea = elWidth * elHeight; if (elArea > 0 && (elWidth / elHeight > 3.0 || elHeight / elWidth > 3.0)) elArea = 0; if (elArea > 0 && (minArea == 0 || elArea < minArea)) minArea = elArea; el = el.parentNode; } while (el != null && el != document.body); return minArea; };var images=document.querySelectorAll(\"img\");var imageUrls=[];var area = 0;var main = '';[].forEach.call(images, function(el) { var narea = getArea(el); var ntop=getTop(el); if (ntop <= 640 || imageUrls.length == 0) imageUrls.push(el.src); if(narea>area){ area = narea; if (narea > 10000 && ntop < 640) main = el.src;}}); var result = {'urls':imageUrls,'main':(ogImage != null ? ogImage : main)}; return JSON.stringify(result);})());");
      // Prefers a description, og or twitter description meta tag. Otherwise it uses the longest
      // nearby text (over 20 characters) around large top images, then the first such text, then
      // the whole page text.
      webView.loadUrl("javascript:window.local_obj.setDescription((function() { var metas = document.getElementsByTagName('meta'); for (var i=0; i<metas.length; i++) { var p = metas[i].getAttribute(\"property\"); if (p == null) {p = metas[i].getAttribute(\"name\");} if (p == \"og:description\" || p == \"twitter:description\" || p == \"description\") { var v = metas[i].getAttribute(\"content\"); if (v != null && v.length > 0) { return v; break; } } } var getTop=function(el) { var srcEl = el; var top = 0; while (el != null && el != document.body) { top += el.offsetTop - el.scrollTop; if (el != srcEl) { var style = document.defaultView.getComputedStyle (el, null); if (style != null) { var bw = style.borderTopWidth; if (bw.length != 0) { var w = parseInt (bw);if (!isNaN(w)) { top += w; } } } } el = el.offsetParent; } return top}; var getArea=function (el, textArr) { var minArea = 0; var oEl = el; do { if (\"nav\" == el.nodeName || \"header\" == el.nodeName || \"footer\" == el.nodeName) return 0; if (el.className != null && el.className.length > 0 && (el.className.indexOf(\"sidebar\") != -1 || el.className.indexOf(\"header\") != -1 || el.className.indexOf(\"footer\") != -1 || el.className.indexOf(\"comment\") != -1 || el.className.indexOf(\"video\") != -1)) return 0; if (document.defaultView.getComputedStyle(el, null).display == \"none\") return 0; var elWidth = Math.max(el.width, Math.max(el.offsetWidth, Math.max(el.clientWidth, el.scrollWidth))); var elHeight = Math.max(el.height, Math.max(el.offsetHeight, Math.max(el.clientHeight, el.scrollHeight))); var elArea = elWidth * elHeight; if (elArea > 0 && (elWidth / elHeight > 3.0 || elHeight / elWidth > 3.0)) elArea = 0; if (elArea > 0 && (minArea == 0 || elArea < minArea)) { minArea = elArea; } el = el.parentNode; } while (el != null && el != document.body); el = oEl; var parentNode = el.parentNode; do { if (parentNode != null) { var t = parentNode.innerText; if (t != null) t = t.replace (/^\\s+/g, '').replace (/\\s+$/g, ''); if (t != null && t.length > 20 && t.charAt(0) != '<') { textArr[textArr.length] = t; break; } parentNode = parentNode.parentNode; } } while (parentNode != null && parentNode != document.body); return minArea; };var images=document.querySelectorAll(\"img\");var imageTexts =[];var area = 0;var main = null;[].forEach.call(images, function(el) { var narea = getArea(el, imageTexts); var ntop=getTop(el); if(narea>area){ area = narea; if (narea > 10000 && ntop < 640 ) {var nextMain = imageTexts.length == 0 ? null : imageTexts[imageTexts.length - 1]; if (nextMain != null) { if (main == null) { main = nextMain; } else if (main.length < nextMain.length || nextMain.length >= 40) { main = nextMain; } }}}});return main != null ? main : (imageTexts.length == 0 ? document.documentElement.innerText : imageTexts[0]); })());");
      webView.loadUrl("javascript:window.local_obj.setTitle(document.title);");
   }

   /**
    * Copies the page's current URL with session parameters removed, not the start URL.
    */
   private void copyPageUrl() {
      CallUtil.copyToClipboard(SessionParamHelper.stripSessionParams(webView.getUrl()));
   }

   /**
    * Calls Context.startActivity directly. Any failure, including a bad URI, shows the no-browser
    * dialog.
    */
   private void openInBrowser() {
      String url = SessionParamHelper.stripSessionParams(webView.getUrl());
      if(!TextUtils.isEmpty(url)) {
         try {
            Uri uri = Uri.parse(url);
            Context ctx = this.getContext();
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("com.android.browser.application_id", ctx.getPackageName());
            ctx.startActivity(intent);
         } catch (Exception ex) {
            AlertDialogBuilder.with(this.getContext()).setMessage(R.string.baba_chats_browsernill).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
            }).create().show();
         }
      }

   }

   /**
    * backButton's enabled state follows canGoBack, so a back press first steps back in page
    * history. Without history, OAuth mode cancels the login; otherwise false leaves the press to
    * the base class.
    */
   @Override
   public boolean handlesBackPress() {
      if(this.backButton != null && webView != null && this.backButton.isEnabled()) {
         webView.goBack();
         return true;
      } else {
         return this.url != null && (this.url.startsWith("https://portal.example/oauth") || this.url.startsWith("https://api.portal.example/oauth") || this.url.startsWith("https://api.mirror-one.example/oauth") || this.url.startsWith("https://api.mirror-two.example/oauth") || this.url.startsWith("https://api.mirror-three.example/oauth") || this.url.startsWith("https://api.mirror-four.example/oauth") || this.url.startsWith("https://api.mirror-five.example/oauth"))?this.cancelOAuth():false;
      }
   }

   /**
    * Returns true only when the start URL has a redirect_uri. It then opens that redirect with
    * error=cancel and the original state added.
    */
   private boolean cancelOAuth() {
      Uri uri = Uri.parse(this.url);
      if(uri != null) {
         String redirectUri = uri.getQueryParameter("redirect_uri");
         if(redirectUri != null) {
            String state = uri.getQueryParameter("state");
            String stateParam = "";
            if(state != null && state.length() > 0) {
               stateParam = "&state=" + state;
            }

            // 63 is '?': insert the cancel parameters ahead of the existing query
            int insertPos = redirectUri.indexOf(63);
            if(insertPos != -1) {
               redirectUri = redirectUri.substring(0, insertPos + 1) + "error=cancel" + stateParam + "&" + redirectUri.substring(insertPos + 1);
            } else {
               redirectUri = redirectUri + "?error=cancel" + stateParam;
            }

            Uri uri1 = Uri.parse(redirectUri);
            this.openUri(uri1, true);
            return true;
         }
      }

      return false;
   }

   @Override
   public void markPaused() {
      super.markPaused();
      if(!this.shouldClose && this.url != null && (this.url.startsWith("https://portal.example/oauth") || this.url.startsWith("https://api.portal.example/oauth") || this.url.startsWith("https://api.mirror-one.example/oauth") || this.url.startsWith("https://api.mirror-two.example/oauth") || this.url.startsWith("https://api.mirror-three.example/oauth") || this.url.startsWith("https://api.mirror-four.example/oauth") || this.url.startsWith("https://api.mirror-five.example/oauth"))) {
         this.shouldClose = true;
         this.collapseContainer();
      }

   }

   @Override
   protected void addReceiverActions(IntentFilter filter) {
      super.addReceiverActions(filter);
      // Subscribes to the official-profile result, which handleBroadcast filters by its from
      // value.
      filter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
   }

   @Override
   protected void handleBroadcast(Context context, Intent intent) {
      super.handleBroadcast(context, intent);
      if("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
         final int from = intent.getIntExtra("from", 0);
         if(from != 19) {
            return;
         }

         this.dismissLoading();
         int errcode = intent.getIntExtra("extra_errcode", 166);
         int code = intent.getIntExtra("code", 0);
         final long cocoIdIndex = intent.getLongExtra("cocoIdIndex", -1L);
         switch(errcode) {
         case 165:
            int consumersChecked2 = OfficialAccountService.getFollowState(cocoIdIndex);
            if(consumersChecked2 == 1) {
               CallUtil.openPublicAccountMsg(this.getContext(), cocoIdIndex, (ChatMessageModel)null);
            }
            break;
         case 166:
            // The region-not-supported code gets no toast; every other failure shows a network
            // error toast with its code.
            if(code == ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
               return;
            }

            this.showErrorToast(R.string.network_error, code);
         }

         return;
      }

   }

   /**
    * Does nothing if already registered. The receiver is created once and reused.
    * Integer.MAX_VALUE is the highest priority a filter can ask for among ordered SMS receivers.
    */
   public synchronized void registerSmsReceiver() {
      if(this.isReceiverUnregistered) {
         this.isReceiverUnregistered = false;
         if(this.smsReceiver == null) {
            this.smsReceiver = new CustomWebviewActivity.SmsReceiver();
         }

         IntentFilter filter = new IntentFilter();
         filter.addAction("android.provider.Telephony.SMS_RECEIVED");
         filter.setPriority(2147483647);
         this.getContext().registerReceiver(this.smsReceiver, filter);
      }
   }

   /**
    * The flag flips before the call, so repeated calls are no-ops. With a null context the flag
    * still flips but no unregister happens, and any exception from unregisterReceiver is ignored.
    */
   public synchronized void unregisterSmsReceiver() {
      if(!this.isReceiverUnregistered) {
         this.isReceiverUnregistered = true;

         try {
            if(this.smsReceiver != null && this.getContext() != null) {
               this.getContext().unregisterReceiver(this.smsReceiver);
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Subclass hook for extra WebView setup, run from initViews after the clients are set.
    */
   protected void initWebView() {
   }

   @Override
   public int getFragmentKey() {
      return 19;
   }

   /**
    * Receives the raw JSON string the page passes to playad.
    */
   protected void onPlayAd(String article_id) {
   }

   /**
    * Subclass hook, called from onPageFinished on every page finish.
    */
   protected void onPageFinishedHook() {
   }

   /**
    * Methods called by page script on the WebView's bridge thread. Work that touches views or
    * starts screens is posted to the UI thread, and the SMS and auth methods return at once while
    * trustedDomain is false.
    */
   final class InJavaScriptLocalObj extends BaseJsInterface {
      @JavascriptInterface
      public void setTitle(String title) {
         if(title != null) {
            title = CustomWebviewActivity.collapseWhitespace(title);
         }

         final String cleanTitle = title;
         CustomWebviewActivity.this.post(new Runnable() {
            @Override
            public void run() {
               CustomWebviewActivity.this.webclipMessage.setTitle(cleanTitle);
               CustomWebviewActivity.this.webclipMessage.setUrl(SessionParamHelper.stripSessionParams(CustomWebviewActivity.this.webView.getUrl()));
               if(CustomWebviewActivity.this.webclipMessage.getDescription() == null) {
                  CustomWebviewActivity.this.webclipMessage.setDescription(SessionParamHelper.stripSessionParams(CustomWebviewActivity.this.webView.getUrl()));
               }

               Intent i = new Intent();
               i.putExtra("forward_msg", CustomWebviewActivity.this.webclipMessage);
               i.putExtra("forward_from", 1);
               if(1 == CustomWebviewActivity.this.shareType) {
                  i.setClass(CustomWebviewActivity.this.getContext(), SnsUploadActivity.class);
                  CustomWebviewActivity.this.startActivity2(i);
               } else {
                  i.setClass(CustomWebviewActivity.this.getContext(), ForwardActivity.class);
                  CustomWebviewActivity.this.startActivityForResult(i, 9010);
               }

            }
         });
      }

      @JavascriptInterface
      public void setDescription(String description) {
         if(description != null) {
            description = CustomWebviewActivity.collapseWhitespace(description);
         }

         CustomWebviewActivity.this.webclipMessage.setDescription(description);
      }

      @JavascriptInterface
      public void setImageUrl(String imageJSON) {
         CustomWebviewActivity.this.webclipMessage.setImage("");
         String searchStr;
         int pos;
         int pos1;
         String imageUrl;
         if(imageJSON != null && imageJSON.length() > "\"main\":".length()) {
            searchStr = "\"main\":";
            pos = imageJSON.lastIndexOf(searchStr);
            if(pos >= 0) {
               pos1 = imageJSON.lastIndexOf("\"");
               imageUrl = imageJSON.substring(pos + searchStr.length() + 1, pos1);
               if(!TextUtils.isEmpty(imageUrl)) {
                  CustomWebviewActivity.this.webclipMessage.setImage(imageUrl);
               }
            }
         }

         // When main is empty, it falls back to the first urls entry. Skipping two characters
         // after "[" drops the bracket and quote, and the text up to the next quote is kept, so
         // ["a.jpg","c.jpg"] gives a.jpg.
         if(TextUtils.isEmpty(CustomWebviewActivity.this.webclipMessage.getImage()) && !TextUtils.isEmpty(imageJSON) && imageJSON.contains("[\"")) {
            imageUrl = imageJSON.substring(imageJSON.indexOf("[") + 2);
            pos = imageUrl.indexOf("\"");
            CustomWebviewActivity.this.webclipMessage.setImage(imageUrl.substring(0, pos));
         }

      }

      @JavascriptInterface
      public void listenSms() {
         if(!CustomWebviewActivity.this.trustedDomain) {
            return;
         }

         CustomWebviewActivity.this.post(CustomWebviewActivity.this.listenSmsRunnable);
         CustomWebviewActivity.this.removeCallbacks(CustomWebviewActivity.this.stopSmsRunnable);
         CustomWebviewActivity.this.postDelayed2(CustomWebviewActivity.this.stopSmsRunnable, 60000L);
      }

      @JavascriptInterface
      public void reportVisitEvent(long id, String eventName) {
         if(id > 0L && !TextUtils.isEmpty(eventName)) {
            if("view".equalsIgnoreCase(eventName)) {
               MiscRpcRequests.trackAdImpressionWithId(id, "ads.news.detail");
            } else if("click".equalsIgnoreCase(eventName)) {
               MiscRpcRequests.trackAdWithId(id, "ads.news.detail");
            }
         }

      }

      @JavascriptInterface
      public void playad(String adJSONContent) {
         CustomWebviewActivity.this.onPlayAd(adJSONContent);
      }

      @JavascriptInterface
      public void setAuthStatus(String param) {
         if(!CustomWebviewActivity.this.trustedDomain) {
            return;
         }

         BabaApplication.getPreferences().putBoolean((LoginedUserManager.getCurrentUser().getUserId() + param).trim(), true);
      }

      @JavascriptInterface
      public void getAuthStatus(final String param) {
         if(!CustomWebviewActivity.this.trustedDomain) {
            return;
         }

         ApplicationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               boolean b = BabaApplication.getPreferences().getBoolean((LoginedUserManager.getCurrentUser().getUserId() + param).trim(), false);
               if(b) {
                  CustomWebviewActivity.this.webView.loadUrl("javascript:window._setThirdPartyAuth(\"" + param + "\")");
               }

            }
         });
      }

      @JavascriptInterface
      public void urlGoJump(String url) {
         if(CustomWebviewActivity.this.trustedDomain && !TextUtils.isEmpty(url)) {
            AdClickHandler.handleUri(CustomWebviewActivity.this.activity, Uri.parse(url), true, null, 0);
         }

      }

      @JavascriptInterface
      public void xcgame_advertising() {
         AdsManager.showAd(CustomWebviewActivity.this.activity, "ads.game.resurrection");
      }

      @JavascriptInterface
      public void xcgame_adIsAvailable() {
         final boolean available = AdsManager.isResurrectionReady("ads.game.resurrection");
         ApplicationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               CustomWebviewActivity.this.webView.loadUrl("javascript:XCGame.adIsAvailable(\"" + available + "\")");
               if(!available) {
                  AdsManager.reloadAd("ads.game.resurrection");
               }

            }
         });
      }
   }

   /**
    * Builds the overflow submenu fresh each time it opens, so the entries reflect load progress at
    * that moment.
    */
   private class MenuActionProvider extends ActionProvider {
      public MenuActionProvider(Context context) {
         super(context);
      }

      @Override
      public void onPrepareSubMenu(SubMenu subMenu) {
         subMenu.clear();
         // Outside OAuth mode, the share entries appear once loading finished or WebView progress
         // reaches 60, and the copy and open-in-browser entries always appear. Refresh appears in
         // both modes.
         if(CustomWebviewActivity.this.url == null || !CustomWebviewActivity.this.url.startsWith("https://portal.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.portal.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.mirror-one.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.mirror-two.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.mirror-three.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.mirror-four.example/oauth") && !CustomWebviewActivity.this.url.startsWith("https://api.mirror-five.example/oauth")) {
            if(CustomWebviewActivity.this.progressComplete || CustomWebviewActivity.this.webView.getProgress() >= 60) {
               subMenu.add(BabaApplication.getAppContext().getString(R.string.send_to_chat)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                  @Override
                  public boolean onMenuItemClick(MenuItem item) {
                     // shareType must be set before shareCurrentPage, because setTitle's callback
                     // reads it to choose the target screen.
                     CustomWebviewActivity.this.shareType = 0;
                     CustomWebviewActivity.this.shareCurrentPage();
                     return true;
                  }
               });
               subMenu.add(BabaApplication.getAppContext().getString(R.string.share_on_moments)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                  @Override
                  public boolean onMenuItemClick(MenuItem item) {
                     CustomWebviewActivity.this.shareType = 1;
                     CustomWebviewActivity.this.shareCurrentPage();
                     return true;
                  }
               });
            }

            subMenu.add(BabaApplication.getAppContext().getString(R.string.chat_weblink_url)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  CustomWebviewActivity.this.copyPageUrl();
                  return true;
               }
            });
            subMenu.add(R.string.com_web_openinbrowser).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  CustomWebviewActivity.this.openInBrowser();
                  return true;
               }
            });
         }

         subMenu.add(R.string.near_by_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               CustomWebviewActivity.this.reloadPage();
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
    * For each non-email PDU, the sender is accepted when it equals the fixed number or occurs in
    * the configured sender string. The message body is then passed to the page's getSmsVerifyCode
    * on the UI thread.
    */
   private class SmsReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         AZusLog.d("CustomWebviewActivity", "receive sms");
         Bundle bundle = intent.getExtras();
         if(bundle != null) {
            // Reads the raw PDUs from the standard pdus extra. An empty array returns without
            // doing anything.
            Object[] pdus = (Object[])bundle.get("pdus");
            int len = pdus.length;
            if(len == 0) {
               return;
            }

            for(int i = 0; i < len; ++i) {
               byte[] pdu = (byte[])pdus[i];
               SmsMessage sms = SmsMessage.createFromPdu(pdu);
               if(!sms.isEmail()) {
                  final String body = sms.getMessageBody();
                  String address = sms.getOriginatingAddress();
                  AZusLog.d("CustomWebviewActivity", "address=" + address);
                  boolean isPermitServer = "555123".equals(address);
                  if(!isPermitServer) {
                     String permitNumbers = SomaConfigManager.getInstance().getSmsSender();
                     if(!TextUtils.isEmpty(permitNumbers) && !TextUtils.isEmpty(address)) {
                        // The test is a substring check on the configured string, so a list such
                        // as "111,222" matches the address 222.
                        isPermitServer = permitNumbers.contains(address);
                     }
                  }

                  if(isPermitServer) {
                     CustomWebviewActivity.this.post(new Runnable() {
                        @Override
                        public void run() {
                           // Checked again at delivery time, since the page may have changed or
                           // the WebView may have been destroyed since listening started.
                           if(CustomWebviewActivity.this.trustedDomain && CustomWebviewActivity.this.webView != null) {
                              // JSONObject.quote turns the body into a quoted, escaped literal, so
                              // quotes in it cannot end the string: Code "12" becomes "Code
                              // \"12\"".
                              CustomWebviewActivity.this.webView.loadUrl("javascript:getSmsVerifyCode(" + JSONObject.quote(body) + ")");
                           }
                        }
                     });
                  }
               }
            }
         }

      }
   }
}
