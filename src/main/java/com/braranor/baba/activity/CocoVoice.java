/*
 * Entry activity that decides where a cold start or a relaunch goes. Both onCreate and onNewIntent
 * pass their intent to dealEnterCocoVoice, so the same routing runs for a fresh instance and for
 * an intent delivered to an existing one. That routing finishes non-root launches that are not
 * crash restarts and installs the crash handler. It then opens the update screen when a downloaded
 * package is ready, the post-login flow when a user is logged in, or activation otherwise.
 */
package com.braranor.baba.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.system.VersionAvailableActivity;
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.dao.DaoInitializer;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.utils.CrashHandler;
import com.braranor.cocovoice.utils.TrackingUtil;

public class CocoVoice extends CocoBaseActivity
{
	protected static final String TAG = "CocoVoice";

	@Override
	protected boolean shouldCountActive()
	{
		return false;
	}

	@Override
	protected boolean isLoadingEnabled()
	{
		return false;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		BabaApplication.logStartTime("CocoVoice oncreate start ");
		super.onCreate(savedInstanceState);
		BadgeManager.refreshBadgeFromAllSources();
		// Loading layout stays on screen while routing decides the next activity.
		setContentView(R.layout.main_load);
		dealEnterCocoVoice(this.getIntent());
        // Still runs when dealEnterCocoVoice has already called finish(), because finish() does
        // not end onCreate.
        DaoInitializer.getInstance().init();
		BabaApplication.logStartTime("CocoVoice oncreate end");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		BabaApplication.logStartTime("CocoVoice onNewIntent");
		dealEnterCocoVoice(intent);
	}

	private void dealEnterCocoVoice(Intent intent)
	{
		final boolean isCrashRestart = isCrashRestart(intent);
		BabaApplication.logStartTime(" dealEnterCocoVoice !isTaskRoot() = "
				+ (!isTaskRoot()) + " isCrashRestart:" + isCrashRestart);
		// A non-root instance sits above other activities in the task; finishing it returns the
		// user there instead of restarting the flow.
		if (!isCrashRestart && !isTaskRoot())
		{
			finish();
			return;
		}
		BabaApplication.logStartTime("post initCocoVoice");
		initCocoVoice(isCrashRestart);
		if (LoginedUserManager.getCurrentUser() != null)
		{ // 正常启动
			BabaApplication.logStartTime("dealEnterCocoVoice postDelayed");
			// Logged-in routing is posted, so it runs after onCreate returns; the update check is
			// made inside the runnable.
			postSafely(new Runnable()
			{
				@Override
				public void run()
				{
					BabaApplication
							.logStartTime("dealEnterCocoVoice in postDelayed");
					if (AppUpdateManager.getInstance().isApkReady())
					{
						// On this branch the activity is not finished, unlike the route below.
						VersionAvailableActivity.show(CocoVoice.this);
					} else
					{
						ActivateNavigator.routeAfterLogin(CocoVoice.this, false);
						CocoVoice.this.finish();
					}

				}
			});
		} else
		{
			if(AppUpdateManager.getInstance().isApkReady())
			{
				VersionAvailableActivity.show(CocoVoice.this);
			}
			else
			{
				AZusLog.d(TAG, "跳转到激活页面");
				ActivateNavigator.openActivateStart(this, 8);
				this.finish();
			}
		}
	}

	private boolean isCrashRestart(Intent intent)
	{
		// A missing extra defaults to 0, so only an intent that explicitly carries 1101 counts as
		// a crash restart.
		return 1101 == intent.getIntExtra("intent_restart", 0);
	}

	private void initCocoVoice(boolean isCrashRestart)
	{
		BabaApplication.logStartTime("in initCocoVoice");
		if (isCrashRestart)
		{
			TrackingUtil.trackPage("kAppCrashReStart");
			AZusLog.e(TAG, "application crash started");
		}
		// Installed on every entry, including onNewIntent, replacing whatever default handler was
		// set before.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				BabaApplication.getAppContext()));
		BabaApplication.logStartTime("end initCocoVoice");
	}

}
