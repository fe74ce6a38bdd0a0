/*
 * Builds the invite and share menus: it finds which apps from a fixed list are installed and turns
 * a tapped entry into a send intent, with slot 2 reserved for the default SMS app. getShareApp
 * maps each list position to one installed activity. The two dialog methods list only the resolved
 * positions, and on click build an intent through createTellFriendIntent or
 * createShareContentIntent and start it. The automatic invite popup runs on shared static state
 * and stored counters: addCount raises the pending flag, checkShowTellFriend reads it, and
 * popTellFriendDialogInner clears it, bumps the shown count and resets the action count.
 */
package com.braranor.cocovoice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

	public static final String FROMPAGE_CONTACT = "contact";
	public static final String FROMPAGE_CALLS = "calls";
	public static final String FROMPAGE_FAVOURATE = "favorites";
	public static final String FROMPAGE_CHATS = "chats";
    public static final String FROMPAGE_CONTACT_CONTACT = "contacts_invite";
    public static final String FROMPAGE_FRIENDINFO = "contacts_info";
    public static final String FROMPAGE_AUTO = "popup";

    public static final String AUTO_REASON_NO_FRIEND = "no_friend";
    public static final String AUTO_REASON_DO_LONG_CALL = "do_long_call";
    public static final String AUTO_REASON_UPDATE_AVATOR = "update_avator";
    public static final String AUTO_REASON_CHANGE_BACKGROUND = "change_background";
    public static final String AUTO_REASON_ADD_GROUP_FAVORITES = "add_group_favorites";
	
	private static final String logTag = ShareHelper.class.getSimpleName();
	
	/**
	 * An entry's position in this array is its menu item id and its key in getShareApp's map.
	 * Position 2 is filled from the default SMS app rather than by name match, and the tracking
	 * switch in popTellFriendDialogInner relies on this exact order.
	 */
	private static final String[] sharePackages = {
		 "com.facebook.katana",
		 "com.twitter.android",
		 "",
		 "com.whatsapp",
		 "com.facebook.orca",
		 "jp.naver.line.android",
		 "com.tencent.mm"
	};
	
	/**
	 * Linear search that returns the array position of pkg, or -1 when pkg is not listed; pkg must
	 * be non-null.
	 */
	private static int indexOfSharePackage(String pkg){
	    for(int i=0; i<sharePackages.length; ++i){
	      if(pkg.equals(sharePackages[i])){
	        return i;
	      }
	    }
	  
	    return -1;
	}

    /**
     * Set by addCount when a popup is due and cleared each time the invite menu is shown;
     * checkShowTellFriend reads it.
     */
    private static boolean showTellFriend = false;
    /**
     * Starts true, so the no-contact branch in checkShowTellFriend stays off until
     * setHasContact(false) is called.
     */
    private static boolean hasContact = true;
    /**
     * Reason from the latest addCount, sent with every tracking event of the invite menu;
     * popTellFriendDialog clears it, so menus opened by hand report no reason.
     */
    private static String lastReason;

    public static void popTellFriendDialog(final Context context, final String smsNumber, final String fromPage) {
        lastReason = null;
        popTellFriendDialogInner(context, smsNumber, fromPage);
    }

	/**
	 * Shares caller-supplied text rather than configured invite text; unlike the invite menu it
	 * has no extra item and logs no tracking event.
	 */
	public static void popShareLinkDialog(final Context context, final String smsNumber, final String content){
		Resources res = context.getResources();
	    final ICocoContextMenu menu = CocoContextMenu.createContextMenu(context);
	    menu.setHeaderTitle(res.getString(R.string.baba_contacts_invite));
	    final Map<Integer,ResolveInfo> resolveInfos = getShareApp(context, smsNumber);
	    
	    for(int i=0; i< sharePackages.length; ++i){
	    	
	      ResolveInfo info = resolveInfos.get(i);
	      if(info == null)
	        continue;
	      
	      PackageManager pm = context.getPackageManager();
	      String title = null;
	      
	      // The SMS slot is titled with its activity's label, the other slots with their
	      // application label.
	      if(i != 2){
	        try{
	          title = pm.getApplicationLabel(pm.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA)).toString();
	        }catch(PackageManager.NameNotFoundException e){
	          AZusLog.e(logTag, e);
	          title = "";
	        }
	      }
	      else{
	        title = info.activityInfo.loadLabel(pm).toString();
	      }
	      
	      menu.addItem(i, title);
	    }
	    
	    menu.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener(){

	      @Override
	      public void onCocoContextMenuItemClick(Context clickContext,
	          final int itemId) {
	        // itemId is always a key with a resolved entry, because only those were added, so the
	        // ResolveInfo passed on is non-null.
	        Intent intent = createShareContentIntent(itemId, smsNumber, context, resolveInfos.get(itemId), content);
	        try{
	          clickContext.startActivity(intent);
	        }
	        catch(Exception e){
	          AZusLog.e(logTag, e);
	        }
	      }
	    });
	    
	    menu.show();
	}

    /**
     * Showing the menu counts as one display: the pending flag is cleared, the stored show count
     * goes up by one and the action counter restarts at 0 before the menu is built.
     */
    public static void popTellFriendDialogInner(final Context context, final String smsNumber, final String fromPage) {
        showTellFriend = false;
        setTellFriendShowCount(getTellFriendShowCount() + 1);
        setTellFriendCount(0L);

        Resources res = context.getResources();
        final ICocoContextMenu menu = CocoContextMenu.createContextMenu(context);
        menu.setHeaderTitle(res.getString(R.string.baba_contacts_invite));
        final Map<Integer,ResolveInfo> resolveInfos = getShareApp(context, smsNumber);

        for(int i=0; i< sharePackages.length; ++i){

            ResolveInfo info = resolveInfos.get(i);
            if(info == null)
                continue;

            PackageManager pm = context.getPackageManager();
            String title = null;

            try{
                title = pm.getApplicationLabel(pm.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA)).toString();
            }catch(PackageManager.NameNotFoundException e){
                AZusLog.e(logTag, e);
                title = "";
            }

            menu.addItem(i, title);
        }
        // Id 10 lies outside the array, so resolveInfos.get(10) is null and createTellFriendIntent
        // builds an ACTION_SEND with no target package; no tracking case matches it.
        menu.addItem(10, HelperFunc.getString(R.string.baba_menu_moreoption));

        menu.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener(){

            @Override
            public void onCocoContextMenuItemClick(Context clickContext,
                                                   final int itemId) {
                // Each click is tracked before the intent starts, so the event is logged even if
                // startActivity then throws.
                switch (itemId) {
                    case 0:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "facebook", lastReason);
                        break;
                    case 1:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "twitter", lastReason);
                        break;
                    case 2:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "sms", lastReason);
                        break;
                    case 3:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "whatsapp", lastReason);
                        break;
                    case 4:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "messenger", lastReason);
                        break;
                    case 5:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "line", lastReason);
                        break;
                    case 6:
                        RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "wechat", lastReason);
                        break;
                }
                Intent intent = createTellFriendIntent(itemId, smsNumber, context, resolveInfos.get(itemId));
                try{
                    clickContext.startActivity(intent);
                }
                catch(Exception e){
                    AZusLog.e(logTag, e);
                }
            }
        });

        // Dismissing the menu without a choice is tracked with the literal channel "null".
        menu.setOnCancelListener(new ICocoContextMenu.OnICocoContextMenuCancelListener(){

            @Override
            public void onCancel() {
                RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "null", lastReason);
            }
        });

        menu.show();
    }

	/**
	 * Queries every activity that accepts ACTION_SEND of any type and keys the matches by their
	 * sharePackages position.
	 */
	public static Map<Integer,ResolveInfo> getShareApp(Context context, String smsNumber){
	  String defaultSmsPkgName = getSmsAppPackage(context, smsNumber);
	  
	  Intent shareIntent = new Intent();
	  shareIntent.setAction(Intent.ACTION_SEND);
	  shareIntent.setType("*/*");
	  
	  PackageManager packageManager = context.getPackageManager();
	  List<ResolveInfo> resolveInfoList = packageManager
	    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
	  Map<Integer,ResolveInfo> resolveInfoMap = new HashMap<Integer,ResolveInfo>();
	  
	  for(ResolveInfo info : resolveInfoList){
		  
	    // This put is unconditional, so when the default SMS package has several SEND activities
	    // the last one listed takes slot 2; for the other slots the containsKey check keeps the
	    // first match.
	    if(info.activityInfo.packageName.equals(defaultSmsPkgName)){
	      resolveInfoMap.put(2, info);
	    }
	    
	    int indexOf = indexOfSharePackage(info.activityInfo.packageName);
	    if(indexOf == -1)
	      continue;
	    
		if(!resolveInfoMap.containsKey(indexOf)){
			resolveInfoMap.put(indexOf, info);
		}
	    
	  }
	  
	  return resolveInfoMap;
	}
	
	/**
	 * Starts from an explicit text/plain SEND to the chosen activity, or an untargeted one when
	 * info is null. It then picks the text by item: SMS, id 1 and all other ids each read their
	 * own configured text and fall back to a string resource when that text is empty.
	 */
	private static Intent createTellFriendIntent(int itemId, String smsNumber, Context context, ResolveInfo info){
	  Intent intent = new Intent(Intent.ACTION_SEND);
	  intent.setType("text/plain");
	  
	  if(info != null){
	    intent.setPackage(info.activityInfo.packageName);
	    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	  }
	  
	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	  
	  if(itemId == 2) {
	    // The SMS case replaces the intent entirely, so the package, class and flag set above do
	    // not carry over; the text goes into both EXTRA_TEXT and sms_body.
	    intent = createSmsIntent(context, smsNumber);
        String content = SomaConfigMgr.getInstance().getSmsInviteContent();
        if (TextUtils.isEmpty(content)) {
            content = context.getResources().getString(R.string.baba_invite_sms);
        }
	    intent.putExtra(Intent.EXTRA_TEXT, content);
	    intent.putExtra("sms_body", content);
	  } else if (itemId == 1){
	      String content = SomaConfigMgr.getInstance().getTwitterInviteContent();
	      if (TextUtils.isEmpty(content)) {
	          content = context.getResources().getString(R.string.baba_smsinvite_twitter);
	      }
	      intent.putExtra(Intent.EXTRA_TEXT, content);
	  } else {
          String content = SomaConfigMgr.getInstance().getOtherInviteContent();
          if (TextUtils.isEmpty(content)) {
              content = context.getResources().getString(R.string.baba_tellfriend_email);
          }
          intent.putExtra(Intent.EXTRA_TEXT, content);
      }
	  
	  return intent;
	}
		
	/**
	 * info must be non-null, because it is dereferenced before the SMS check; content is passed
	 * through unchanged for every item.
	 */
	private static Intent createShareContentIntent(int itemId, String smsNumber, Context context, ResolveInfo info, String content){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.setPackage(info.activityInfo.packageName);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (itemId == 2) {
            intent = createSmsIntent(context, smsNumber);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putExtra("sms_body", content);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        AZusLog.d(logTag, "content == " + content);
        return intent;
    }

	@SuppressLint("NewApi")
	public static void shareFromSms(Context context, String smsNumber, String fromPage) {
		Intent intent = createSmsIntent(context, smsNumber);

        String content = SomaConfigMgr.getInstance().getSmsInviteContent();
        if (TextUtils.isEmpty(content)) {
            content = context.getResources().getString(R.string.baba_invite_sms);
        }
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.putExtra("sms_body", content);

		try{
			context.startActivity(intent);
			RegisterLoginLogTrackUtil.trackTellFriend(fromPage, "sms", null, smsNumber);
		} catch(Exception e){
			AZusLog.e(logTag, "Start SMS Activity fail");
		}
	}

	@SuppressLint("NewApi")
	private static Intent createSmsIntent(Context context, String smsNumber) {
	    Uri smsToUri = Uri.parse("sms:" + smsNumber);
	    Intent sendIntent = new Intent();
	    sendIntent.setData(smsToUri);
	    sendIntent.putExtra("address", smsNumber);

	    if(Build.VERSION.SDK_INT >= 19) {
	        sendIntent.setAction(Intent.ACTION_SENDTO);
	        String defPkName = Telephony.Sms.getDefaultSmsPackage(context);
	        if (defPkName != null) {
	            sendIntent.setPackage(defPkName);
	        }
	    } else {
	        sendIntent.setAction(Intent.ACTION_VIEW);
	        sendIntent.setType("vnd.android-dir/mms-sms");
	    }
	    return sendIntent;
	}
	
	  private static String getSmsAppPackage(Context context, String smsNumber){
		    // Falls back to the first SENDTO handler when no default SMS app is found
		    String smsAppPackage = null;
		    if(smsAppPackage == null)
		      smsAppPackage = getDefaultSmsPackageName(context);
		    
		    // Example: when no default is found, the first app answering SENDTO for smsto:<number>
		    // supplies the package name; if none answers, null is returned and getShareApp fills
		    // no slot 2.
		    return smsAppPackage != null ? smsAppPackage : querySmsToPackage(context, smsNumber);
	 }
	  
	 /**
	  * On API 19 and later reads the sms_default_application secure setting through the
	  * application context; on earlier versions it takes the first activity handling MAIN with the
	  * mms-sms type, or null when none does.
	  */
	 private static String getDefaultSmsPackageName(Context context){
		    if(Build.VERSION.SDK_INT >= 19)
		    	return Settings.Secure.getString(BabaApplication.getAppContext().getContentResolver(), "sms_default_application");
		    else{
		        Intent i = new Intent(Intent.ACTION_MAIN);
			    i.addCategory(Intent.CATEGORY_DEFAULT);
			    i.setType("vnd.android-dir/mms-sms");
			    List<ResolveInfo> defaultResolveInfo = context.getPackageManager().
			      queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			    return defaultResolveInfo != null && defaultResolveInfo.size() > 0 ? defaultResolveInfo.get(0).activityInfo.packageName
			      : null;
		    }
	 }
	  
	  /**
	   * Returns the package of the first activity handling SENDTO on an smsto: URI, or null when
	   * the query finds nothing.
	   */
	  private static String querySmsToPackage(Context context, String smsNumber){
		    Uri smsToUri = Uri.parse("smsto:" + smsNumber);
		    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		    List<ResolveInfo> resolveInfos =
		      context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    return resolveInfos == null || resolveInfos.isEmpty() ? null : resolveInfos.get(0).activityInfo.packageName;
	  }
	  
	  /**
	   * Two routes lead to the automatic popup. If there are no contacts, the no-friend config
	   * check passes and no popup has ever been shown, it waits 2000 ms and checks again, since
	   * meanwhile the activity may have gone inactive, contacts may have arrived or the user may
	   * have logged out. Otherwise it shows the popup only if addCount has set the pending flag.
	   */
	  public static void checkShowTellFriend(final CocoBaseActivity context) {
		  
		  if (!hasContact && SomaConfigMgr.getInstance().checkNoFriend() && ShareHelper.getTellFriendShowCount() == 0) {
              context.postDelayedSafely(new Runnable() {
                  @Override
                  public void run() {
                      if (context.isActiveState() && !hasContact && ShareHelper.getTellFriendShowCount() == 0 && LoginedUserMgr.getCurrentLoginedUser() != null) {
                          popTellFriendDialogInner(context, "", FROMPAGE_AUTO);
                      }
                  }
              }, 2000);
          } else {
              if (showTellFriend) {
                  popTellFriendDialogInner(context, "", FROMPAGE_AUTO);
              }
          }
	  }
	  
	  /**
	   * Counts one qualifying action for a logged-in user and decides whether a popup is due. A
	   * never-shown popup is due at once for a newly registered user. Otherwise it is due once the
	   * count reaches the configured trigger interval and the open count modulo 500 lies between
	   * 169 and 369. Example: 1,200 opens give 200, inside the range; 1,450 give 450, outside it.
	   */
	  public static void addCount(String reason){
          CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
          if (currentUser == null) {
              return;
          }
		  setTellFriendCount(getCount() + 1L);
          lastReason = reason;
          if (getTellFriendShowCount() == 0L && isNewRegisteredUser()) {
              showTellFriend = true;
              return;
          } else if (!showTellFriend && getCount() >= SomaConfigMgr.getInstance().getTellFriendsTriggerInterval()) {
              long openCount = RateCocoHelper.getOpenCount();
              openCount = openCount % 500;
              if (openCount >= 169 && openCount <= 369) {
                  showTellFriend = true;
                  return;
              }
          }
	  }

      private static boolean isNewRegisteredUser() {
          CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
          if (currentUser != null) {
              // Example: a configured duration of 3 days gives 259,200,000 ms, so an account
              // created 2 days earlier by server time counts as new.
              long created = currentUser.getCreated();
              // Compares the time since account creation with the configured duration in days,
              // converted to milliseconds.
              return BabaAppRuntime.getInstance().getServerTimeMillisecond() - created < SomaConfigMgr.getInstance().getTellFriendsNewRegisterDuration() * 24L * 3600 * 1000;
          }
          return false;
      }
	  
	  /**
	   * Both counters are read and written through SettingHelper rather than kept in this class's
	   * static fields.
	   */
	  private static void setTellFriendCount(long value){
          SettingHelper.setTellFriendCount(value);
    	}
	  
	  public static long getCount(){
          return SettingHelper.getTellFriendCount();
    	}
	  
	  private static long getTellFriendShowCount() {
          return SettingHelper.getTellFriendShowCount();
      }
	  
	  private static void setTellFriendShowCount(long value) {
          SettingHelper.setTellFriendShowCount(value);
    	}

	/**
	 * Feeds the no-contact branch of checkShowTellFriend; the value is kept only in this static
	 * field.
	 */
	public static void setHasContact(boolean hasContact) {
		ShareHelper.hasContact = hasContact;
	}
}
