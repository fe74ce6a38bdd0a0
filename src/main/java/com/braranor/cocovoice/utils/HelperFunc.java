/*
 * Gathers the app's shared static helpers: density-based unit conversion, null-tolerant string
 * comparison and formatting, MD5 hashing with hex output, bitmap decoding, rotation and saving,
 * network, telephony and Bluetooth queries, intent builders and small UI tweaks. The static
 * initializer reads the screen density and display size through BabaApplication.getAppContext, so
 * the application context must exist before any member of this class is first touched. density,
 * displaySize and statusBarHeight are public statics that the conversion helpers and getViewInset
 * read. Several helpers feed others: the user-agent builders combine getDefaultUserAgent,
 * getVersionCode, getCountryString and getSimOperatorName; is2GNetwork and isInWifi test the
 * labels produced by getNetworkType; and getMd5OfString, getMd5OfFile and getHashUserId all end in
 * getMd5OfBtye and toHexString.
 */
package com.braranor.cocovoice.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Browser;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.MD5Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.HttpProxyGeoServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.bean.HttpProxyGeoBean;
import com.braranor.cocovoice.service.CustomFirebaseInstanceIDService;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.device.UUID;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * All members are static, so the class holds no per-instance state and its static fields are
 * shared by every caller and thread.
 */
public class HelperFunc {
	/**
	 * Display density, for example 1.0 at mdpi and 2.0 at xhdpi, read once when the class loads.
	 * The 1.0 default only holds until the static block runs. The conversions below multiply by
	 * this value and do not follow later configuration changes.
	 */
	public static float density = 1.0F;
	/**
	 * Read by getViewInset to recognise a full-height view. Nothing in this class assigns it, so
	 * it stays 0 unless it is set from outside.
	 */
	public static int statusBarHeight;

	/**
	 * Screen size in pixels, filled by checkDisplaySize and compared with view heights in
	 * getViewInset.
	 */
	public static Point displaySize = new Point();
	/**
	 * Fixed table of 28 characters, filled once by the static block. The array is public and
	 * mutable, so any caller can change its entries for everyone.
	 */
	public static char[] arabChar;

	/**
	 * Epoch milliseconds of a fixed calendar day at 00:00:00 in the device's default time zone,
	 * computed once in the static block.
	 */
	public static long minValidTime;
	
	static {
		// Static initializers run on first use of the class, so this line runs before
		// checkDisplaySize and before any conversion helper can be called.
		density = BabaApplication.getAppContext().getResources().getDisplayMetrics().density;
	    checkDisplaySize();
	    
	    // The locale only chooses calendar conventions. The time zone is still the default one, so
	    // minValidTime differs between devices in different zones.
	    final GregorianCalendar calendar = new GregorianCalendar(Locale.ENGLISH);
	    calendar.set(2017, 4, 10, 0, 0, 0);
	    minValidTime = calendar.getTimeInMillis();

	    arabChar = new char[] { '\u0627', '\ufe8f', '\ufe95', '\ufe99', '\ufe9d', '\ufea1', '\ufea5', '\ufea9', '\ufeab',
	            '\ufead', '\ufeaf', '\ufeb1', '\u0634', '\u0635', '\ufebd', '\u0637', '\u0638', '\u0639', '\u063a',
	            '\u0641', '\u0642', '\u0643', '\u0644', '\u0645', '\u0646', '\u0647', '\u0648', '\u064a' };
	}

	/**
	 * Refreshes displaySize from the default display. The static block runs it only once, and it
	 * is public so callers can rerun it after the screen changes.
	 */
	@SuppressLint("NewApi")
	public static void checkDisplaySize() {
    try {
        WindowManager windowManager = (WindowManager)BabaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            boolean bLandscape = (BabaApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            Point displaySizeOrginal = new Point();

            if (display != null) {
                // Display.getSize is not available before API 13, so the deprecated width and
                // height getters are used there instead.
                if (android.os.Build.VERSION.SDK_INT < 13) {
                    displaySizeOrginal.set(display.getWidth(), display.getHeight());
                } else {
                    display.getSize(displaySizeOrginal);
                }
                AZusLog.e("HelperFunc", "displaySizeOrginal size = " + displaySizeOrginal.x + " " + displaySizeOrginal.y + " isScreenLandscape:" + bLandscape);

                // 横屏时交换宽高, displaySize 始终按竖屏保存
                if (bLandscape) {
                    // Example: a landscape display reporting 1920 x 1080 stores displaySize as x =
                    // 1080, y = 1920.
                    displaySize.x = displaySizeOrginal.y;
                    displaySize.y = displaySizeOrginal.x;
                } else {
                    displaySize.x = displaySizeOrginal.x;
                    displaySize.y = displaySizeOrginal.y;
                }
            }
        }
    } catch (Exception e) {
        // Any failure is only logged. displaySize then keeps its earlier values, which are (0, 0)
        // if it was never filled.
        AZusLog.e("HelperFunc", e);
        }
	}

	/**
	 * Preview size of 210 dp in pixels, truncated; at density 2.0 it is 420.
	 */
	public static final int getPreImageSize() {
		return (int) (210 * density);
	}

	/**
	 * Truncates toward zero: at density 1.5, scale(3) gives 4, because 4.5 is cut down.
	 */
	public static final int scale(int original) {
		return (int) (original * density);
	}
	
	/**
	 * Rounds up instead, so small values never collapse to 0: at density 1.5, dp(1) is 2 while
	 * scale(1) is 1.
	 */
	public static final int dp(float value) {
        return (int) Math.ceil(density * value);
    }

	/**
	 * Outside the open range between 1.0 and 1.5 it gives the same result as scale, for example 20
	 * for rescale(10) at density 2.0. Densities below 1.0 also shrink the value.
	 */
	public static final int rescale(int original) {
	    
	    if (density > 1.0f && density < 1.5)
	    {
	        return (int) (original * 1.5f);
	    }
	    
		return (int) (original * density);
	}

	/**
	 * Unlike scale and dp, keeps the fractional part: dip2px(10.5f) at density 1.5 is 15.75.
	 */
	public static final float dip2px(float dipValue) {
		return density * dipValue;
	}

	/**
	 * Inverse of dip2px, using the same cached density.
	 */
	public static final float px2dip(float pxValue) {
		return pxValue / density;
	}

	/**
	 * Reads scaledDensity fresh on every call, so unlike density it follows the current font-size
	 * setting. At a scaledDensity of 2.0, 30 px is 15 sp.
	 */
	public static final float px2sp(float pxValue) {
		final float scale = BabaApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
		return (pxValue / scale);
	}

	/**
	 * Multiplies by the current scaledDensity, read on each call just like in px2sp.
	 */
	public static final float sp2px(float spValue) {
		final float scale = BabaApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
		return (spValue * scale);
	}

	public static void saveStatusBarHeight(int nHeight) {
	    int nStatusBarHeight = BabaApplication.getPreferences().getInt("saveStatusBarHeight", -1);
	    if (nStatusBarHeight > 0) return;
	}

	/**
	 * 获取通知栏的高度
	 */
	public static int getStatusHeight() {
		// -1 is returned when the internal dimension cannot be read.
		int statusHeight = -1;
		try {
			// Looks up the internal status_bar_height resource id by reflection on a hidden R
			// class, then resolves it through the app's resources. Any exception along the way
			// leaves the result at -1.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = BabaApplication.getAppContext().getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusHeight;
	}

	/**
	 * Case-insensitive ordering in which null sorts before any string: compareString(null, "a") is
	 * -1, compareString("a", null) is 1, and compareString("ABC", "abc") is 0.
	 */
	public static final int compareString(String left, String right) {
		int result = 0;
		// The reference check also makes two nulls equal without reaching the null branches.
		if (left != right) {
			if (left == null) {
				result = (right != null) ? -1 : 0;
			} else {
				result = (right == null) ? 1 : left.compareToIgnoreCase(right);
			}
		}
		return result;
	}

	/**精确区分大小写比较*/
	public static final int compareStringStrict(String left, String right) {
		// Same null ordering as compareString but case-sensitive, so "ABC" sorts before "abc"
		// because uppercase letters have lower char values.
		int result = 0;
		if (left != right) {
			if (left == null) {
				result = (right != null) ? -1 : 0;
			} else {
				result = (right == null) ? 1 : left.compareTo(right);
			}
		}
		return result;
	}

	/**if isAlpha() or else, return '#'*/
	public static String getAlpha(String str) {
		// Returns "#" for null, blank or digit-led input. Otherwise the index letter is taken from
		// the first non-blank character.
		String alpha = "#";
		if (str == null) {
			return alpha;
		}

		if (str.trim().length() == 0) {
			return alpha;
		}

		// trim() drops leading spaces, so "  bob" is indexed by 'b'.
		char c = str.trim().charAt(0);
		if (isDigital(c)) {
			return alpha;
		}

		// A Latin letter is returned as it is and keeps its case: "bob" yields "b", not "B".
		if (isAlpha(c)) {
			return String.valueOf(c);
		} else if (isArabChar(c)) { // 阿拉伯字符
			return c + "";
		} else {
			// Everything else, including Han characters, goes through pinyin conversion of the
			// whole string, not just its first character.
			String pinyin = PinyinUtil2.hanziToPinyin(str);
			if (!TextUtils.isEmpty(pinyin)) {
				pinyin = pinyin.trim();
				int nLength = pinyin.length();
				if (nLength > 0) {
					char c2 = pinyin.charAt(0);
					if (isAlpha(c2)) {
						// Returns the entire converted string upper-cased, not only its first
						// letter. A result that starts with anything other than a Latin letter
						// falls back to "#".
						return pinyin.toUpperCase();
					} else {
						return alpha;
					}
				} else {
					return alpha;
				}
			}
			return alpha;
		}
	}

	/**
	 * A character counts when it lies in the U+0600 to U+06FF range tested by arabicPattern.
	 */
	public static boolean isArabChar(char source) {
		return isContainsArabic(source+"");
	}

	/**
	 * ASCII letters only; accented letters such as 'é' return false.
	 */
	public static boolean isAlpha(char c) {
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
	}

	public static boolean isDigital(char c) {
		return ('0' <= c && c <= '9');
	}

	/**
	 * -1 stands for "no logged-in user", and getHashUserId refuses to hash that value.
	 */
	public static long getUserId() {
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		return (user == null) ? -1 : user.getUserId();
	}

	/**
	 * Builds local midnight of the same calendar day from the deprecated Date fields, dropping the
	 * time of day. The result therefore depends on the default time zone.
	 */
	public static Date getZeroTime(Date date) {
		int year = date.getYear();
		int monty = date.getMonth();
		int day = date.getDate();
		return new Date(year, monty, day);
	}

	/**
	 * Strings shorter than 3 characters, and strings no longer than max, come back unchanged. A
	 * longer string is cut to max - 3 characters plus "...", so the result is exactly max long:
	 * "abcdefghij" with max 8 gives "abcde...".
	 */
	public static String limitStringLength(String str, int max) {
		if (str != null) {
			int len = str.length();
			if (len >= 3) {
				if (len > max) {
					str = str.substring(0, max - 3) + "...";
				}
			}
		}
		return str;
	}

	/**
	 * True only when an active network exists and reports itself connected; a network that is
	 * still connecting counts as offline.
	 */
	public final static boolean hasInternet() {
		ConnectivityManager conManager = (ConnectivityManager) BabaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
	
	/**
	 * Returns -1, 0 or 1 without subtracting, so values far apart such as Long.MIN_VALUE and 1
	 * still compare correctly.
	 */
	public static int compareLong(long a, long b) {
		return a < b ? -1 : a == b ? 0 : 1;
	}

	/** return rotated image of @param bmp if angle != 0, else return @param bmp */
	public static Bitmap rotateImg(Bitmap bmp, int angle) {
		// The original bitmap is returned untouched for angle 0, and also when creating the
		// rotated copy throws.
		try {
			if (angle != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				Bitmap newBmp = ImageUtil.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				// The source is recycled only after a rotated copy exists, so after a nonzero
				// rotation the caller must use only the returned bitmap. If createBitmap returns
				// null, null is returned and bmp stays alive.
				if (newBmp != null) {
					bmp.recycle();
				}
				return newBmp;
			}
		} catch (Exception e) {
			AZusLog.e("HelperFunc", e);
		}
		return bmp;
	}

	/**
	 * Sleeps without making callers handle InterruptedException. An interrupt ends the sleep early
	 * and is only logged.
	 */
	public static void safeSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			AZusLog.e("HelperFunc", e);
		}
	}

	/**
	 * Only the fully silent ringer mode counts; vibrate mode returns false.
	 */
	public static boolean isSlientMode() {
		AudioManager am = (AudioManager) BabaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		return mode == AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * 是否是真正的飞行模式,即是否有的飞行设置,且BroadCastReciver也没接收任何信号
	 */
	public static boolean isRealAirplaneMode(Context context) {
		// Airplane mode is reported only while NetworkBroadcastReceiver says no intent has
		// arrived, and the system setting must also read 1. When the setting is absent it is read
		// as 0.
		return !NetworkBroadcastReceiver.hasIntent()
				&& (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
	}

	/**
	 * Null-safe equality: two nulls or the same reference are equal, and a null compared with a
	 * non-null string is not.
	 */
	public static boolean stringIsEqual(String str1, String str2) {
		if (str1 == str2) {
			return true;
		}

		return (str1 != null) ? str1.equals(str2) : str2.equals(str1);
	}
	
	
	
	/**
	 * Decodes an image file downsampled to roughly fit maxWidth x maxHeight. Returns null when the
	 * file is missing, cannot be decoded, or decoding throws, including OutOfMemoryError.
	 */
	public static final Bitmap getScaleImage(File file, int maxWidth, int maxHeight) {
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap scaleImage = null;
		try {
			BitmapFactory.Options bOptions = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the costly decode.
			bOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bOptions);

			// The ratio is rounded up to a whole inSampleSize, so a ratio of 2.08 becomes 3.
			int sampleSize = (int) Math.ceil(calcSampleRatio(bOptions.outWidth, bOptions.outHeight, maxWidth, maxHeight));

			// A fresh Options object leaves inJustDecodeBounds false, so the second pass returns
			// real pixels.
			bOptions = new BitmapFactory.Options();
			bOptions.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bOptions);
			if (bitmap != null) {
				scaleImage = bitmap;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

		return scaleImage;
	}
	
	
	//保存文件
    public static String zoomAvatar(String imgPath) {
        // Builds a thumbnail with ImageUtil.fileToBitmapThumb at 200 by 200 and writes it to a new
        // path. Returns that path, or null when the input is empty or missing, or when the written
        // file does not appear on disk.
        String newImgPath = null;
    	if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
			try {
				Bitmap bmp = ImageUtil.fileToBitmapThumb(imgPath, 200, 200);
				if(bmp != null){
					// Each call asks FileStore for a fresh path, so the result is a new file
					// rather than the source, and repeated calls leave separate files.
					String filePath = FileStore.genNewFilePath();
					ImageUtil.writeBitmap(filePath, bmp);
					// Success is judged by the file existing afterwards, so a failed write yields
					// null.
					if(new File(filePath).exists()){
						newImgPath = filePath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        return newImgPath;
    }
	
	/**
	 * Same as the one-argument version, but the thumbnail edge is given in dp and converted to
	 * pixels first: 100 dp at density 2.0 asks for 200 by 200.
	 */
	public static String zoomAvatar(String imgPath, int size) {
        String newImgPath = null;
    	if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
			try {
				int pxsize=(int)dip2px(size);
				Bitmap bmp = ImageUtil.fileToBitmapThumb(imgPath, pxsize, pxsize);
				if(bmp != null){
					String filePath = FileStore.genNewFilePath();
					ImageUtil.writeBitmap(filePath, bmp);
					if(new File(filePath).exists()){
						newImgPath = filePath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        return newImgPath;
    }

	/**
	 * Returns the shrink factor. It is 1.0 when both sides are at most 60 px or already fit the
	 * bounds. Otherwise it is the larger of the width and height ratios, lowered when it would
	 * push a side under 60 px.
	 */
	private static final double calcSampleRatio(int width, int height, int maxWidth, int maxHeight) {
		double ratio = 1.0;

		// 如果原始宽度与高度都小于60, 就不用压缩了.
		if (width > 60 || height > 60) {
			// Example: 4000 x 3000 into 1920 x 1920 gives wRatio 2.08 and hRatio 1.56, so 2.08 is
			// kept. Both scaled sides, 1920 and 1440, stay above 60.
			if (width > maxWidth || height > maxHeight) {
				double wRatio = ((double) width / maxWidth);
				double hRatio = ((double) height / maxHeight);
				ratio = (wRatio > hRatio) ? wRatio : hRatio;
				if (ratio < 1)
					ratio = 1;
				else {
					// Example of the floor: 1000 x 50 into 100 x 100 gives ratio 10. The width of
					// 100 passes, but the height of 5 is under 60, so the ratio becomes 50 / 60 =
					// 0.83, which rounds up to a sample size of 1.
					if ((int) (width / ratio) < 60) {
						ratio = width / 60.0;
					} else if ((int) (height / ratio) < 60) {
						ratio = height / 60.0;
					}
				}
			}
		}

		return ratio;
	}
	
	/**
	 * Keeps only '+' and ASCII digits, in order: "a+1 2-3" becomes "+123". Null stays null, and
	 * input without any of these characters gives "".
	 */
	public static final String getNumberOfString(String s) {
		if (s == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		final int nLength = s.length();
		for (int i = 0; i < nLength; ++i) {
			final char c = s.charAt(i);
			if (c == '+' || (c >= '0' && c <= '9')) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Forwards checked changes to callback only when they follow a finger press on the button, so
	 * calls to setChecked from code are filtered out. If either argument is null, nothing is
	 * installed.
	 */
	public static final void initCheckBoxCallback(final CompoundButton cb, final CompoundButton.OnCheckedChangeListener callback) {
		if (cb == null || callback == null) {
			return;
		}
		
		// The view tag serves as the "touched" flag. Installing replaces any tag, touch listener
		// or checked listener the button already had.
		cb.setTag(Boolean.valueOf(false));
		cb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
					// ACTION_DOWN arms the flag, and the checked change that the click produces
					// then consumes it.
					cb.setTag(Boolean.valueOf(true));
				}
				// Returning false lets the button handle the touch normally, so the click still
				// toggles it.
				return false;
			}
		});
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is read and cleared before the callback runs, so one press forwards at
				// most one change.
				Boolean b = (Boolean)cb.getTag();
				cb.setTag(Boolean.valueOf(false));
				if (b.booleanValue()) {
					callback.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
	}
	
	public static final String getDisplayEmail(String email) {
		if (email == null || email.length() < 1) {
			email = "";
		} else {
			if (email.charAt(0) == '@') {
				email = email.substring(1);
			}
		}
		
		return email;
	}

	/**
	 * Rounds half up: 1499 ms gives 1 second and 1500 ms gives 2.
	 */
	public static final int getRecordingSeconds(long lMilliSeconds) {
		return (int) Math.round((double) lMilliSeconds / 1000);
	}
	
	/**
	 * Clamps the rounded length for voice display. Anything under 500 ms becomes 1, and 60,500 to
	 * 61,499 ms, which round to 61, are shown as 60. Longer values pass through unchanged.
	 */
	public static final int voiceMillTimeToSecond(long lMilliSeconds) {
		int ret = (int) Math.round((double) lMilliSeconds / 1000);
		if (ret < 1) {
			ret = 1;
		}
		if (ret == 61) {//+0.5所以到61秒
			ret = 60;
		}
		return ret;
	}
	
	/** {@hide} */
	protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/** {@hide} */
	private static final void appendHexByte(byte b, StringBuffer buf) {
		// Splits a byte into two nibbles. Masking first makes negative bytes work: (byte) 0xA5
		// appends 'A' then '5'.
		char high = hexDigits[(b & 0xf0) >> 4];
		char low = hexDigits[b & 0xf];
		buf.append(high);
		buf.append(low);
	}

	/** Converts a range of bytes to a string in hex notation */
	private static final String toHexStringRange(byte[] data, int offset, int length) {
		// Capacity is two characters per byte, so a 16-byte MD5 digest becomes 32 uppercase hex
		// characters.
		StringBuffer sb = new StringBuffer(2 * length);
		final int end = offset + length;
		for (int i = offset; i < end; ++i) {
			appendHexByte(data[i], sb);
		}
		return sb.toString();
	}

	/** Converts an array of bytes to a string in hex notation */
	public static final String toHexString(byte[] data) {
		// Covers the whole array; a null array throws NullPointerException.
		return toHexStringRange(data, 0, data.length);
	}
	
	/** Get the md5 value of a string. */
	public static final String getMd5OfString(String s) {
		// Gives the uppercase MD5 hex of the string's UTF-8 bytes, or null if encoding or hashing
		// fails, including for a null string.
		String md5String = null;
		try {
			final byte[] bytes = s.getBytes("UTF-8");
			md5String = getMd5OfBtye(bytes);
		} catch (Exception e) {
		}
		return md5String;
	}
	
	public static final String getMd5OfFile(File f) {
		// Reads the whole file into memory first. A null, missing or unreadable file gives null
		// content and therefore a null hash.
		final byte[] bs = getFileContent(f);
		return getMd5OfBtye(bs);
	}
	
	/**
	 * Null input skips hashing and returns null. The do-while(false) block only serves as a scope
	 * that break can leave.
	 */
	public static final String getMd5OfBtye(byte[] bs) {
		String md5String = null;
		do {
			if (bs == null) {
				break;
			}

			try {
				// A new MessageDigest is created per call, so no digest state is shared between
				// threads.
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.reset();
				md.update(bs);
				final byte[] digest = md.digest();
				md5String = toHexString(digest);
			} catch (Exception e) {
			}
		} while (false);
		return md5String;
	}
	
	/**
	 * Hashes the decimal form of the user id, so 42 hashes the string "42". The no-user value -1
	 * from getUserId gives null.
	 */
	public static final String getHashUserId(long userid) {
		String hashUserId = null;

		if (userid != -1) {
			String uid = Long.toString(userid);
			hashUserId = getMd5OfString(uid);
		}

		return hashUserId;
	}

	/**
	 * Returns null for a null, missing or unreadable file, or when opening or reading throws. The
	 * stream is closed in the finally block whenever it was opened.
	 */
	public static byte[] getFileContent(File file) {
		byte[] content = null;
		FileInputStream fis = null;
		do {
			if (file == null) {
				break;
			}
			
			try {
				if (!file.exists() || !file.canRead()) {
					break;
				}

				// The buffer is sized from file.length() cast to int and filled by one read call.
				content = new byte[(int) file.length()];
				fis = new FileInputStream(file);
				fis.read(content);
			} catch (Exception e) {
				content = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		} while (false);
		return content;
	}
	
	/**
	 * Chat images are stored as JPEG at quality 40.
	 */
	public static final boolean saveChatBmp2File(Bitmap bmp, File file) {
        return saveBmp2File(bmp, file, 40);
    }
	
	/**
	 * Uses JPEG as the default format.
	 */
	public static final boolean saveBmp2File(Bitmap bmp, File file, int quality) {
		return saveBmp2File(bmp, file, quality, Bitmap.CompressFormat.JPEG);
	}
	
	/**
	 * Returns false for a null bitmap or file, or when creating or opening the file throws. The
	 * stream is closed in finally.
	 */
	public static final boolean saveBmp2File(Bitmap bmp, File file, int quality, Bitmap.CompressFormat format) {
		boolean result = false;
		do {
			if (bmp == null || file == null) {
				break;
			}

			FileOutputStream fOutput = null;
			try {
				// Creates the file first when it is absent; createNewFile throws if the parent
				// directory does not exist.
				if (!file.exists()) {
					file.createNewFile();
				}
				fOutput = new FileOutputStream(file);
				bmp.compress(format, quality, fOutput);
				// Set once compress returns without throwing.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fOutput != null) {
					try {
						fOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} while (false);

		return result;
	}
	
	/**
	 * Resolved against the application context, so the app-wide resources apply rather than any
	 * activity's.
	 */
	public static String getString(int resId) {
		return BabaApplication.getAppContext().getString(resId);
	}
	
	/**
	 * Context.getString applies the format arguments, so a "%d" resource with 5 gives "5".
	 */
	public static String getString(int resId, Object... formatArgs) {
		return BabaApplication.getAppContext().getString(resId, formatArgs);
	}
	
	/**
	 * Builds the tab-host intent without starting it, adds the background flag, then starts it
	 * once, so MainTabActivity is launched a single time.
	 */
	public static final void startTabHostPageAndMoveToBackground(Context context, int nIndex, boolean bMove) {
		// start is false here, and updateUI is true.
		Intent intent = startTabHostPage(context, nIndex, false, true);
		intent.putExtra("key_move_maintab_to_background", bMove);
		intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MAIN);
		context.startActivity(intent);
	}
	
	/**
	 * 返回MainTabActivity的以CLEAR_TOP为flag的intent
	 * @param start 是否打开页面
	 * @param updateUI 是否刷新"聊天"界面
	 */
	public final static Intent startTabHostPage(Context context, int index, boolean start, boolean updateUI) {
		// With start set to false, the caller gets an unstarted intent to extend further, as
		// startTabHostPageAndMoveToBackground does.
		Intent intent = new Intent();
		intent.putExtra("tabActiveIndex", index);
		// If MainTabActivity is already in the task, CLEAR_TOP finishes the activities above it
		// instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MAIN);
		intent.putExtra("intent_switchfragment_key", updateUI);
		intent.setClass(context, MainTabActivity.class);
		if (start) {
			context.startActivity(intent);
		}
		return intent;
	}
	
	/**
	 * Rotates in place: the rotated image overwrites the source file.
	 */
	public static void rotateChatImg(File bmp, int angle) {
		rotateChatImg(bmp, bmp, angle);
	}
	
	/**
	 * Does nothing for angle 0. Otherwise it decodes the source within a 1920 x 1920 bound through
	 * getScaleImage, rotates it, writes JPEG at quality 40 to dstBmp and recycles both bitmaps. If
	 * the decode returns null, srcImg.getWidth throws, the exception is logged and nothing is
	 * written.
	 */
	public static void rotateChatImg(File srcBmp, File dstBmp, int angle) {
		try {
			if (angle != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				Bitmap srcImg = decodeFile(srcBmp, 1920);
				Bitmap newBmp = ImageUtil.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), matrix, true);
				saveChatBmp2File(newBmp, dstBmp);
				srcImg.recycle();
				newBmp.recycle();
			}
		} catch (Exception e) {
			AZusLog.e("HelperFunc", e);
		}
	}
	
	/**
	 * A square bound: pictureSize applies to both width and height.
	 */
	public static final Bitmap decodeFile(File file, int pictureSize) {
		return getScaleImage(file, pictureSize, pictureSize);
	}
	
	 /**
     * 得到一个变灰的Bitmap
     * 
     * @param bitmap
     *            源Bitmap
     * @return 灰色Bitmap
     */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        // Returns null for a null or recycled bitmap. The result is a new ARGB_8888 copy, and the
        // source is neither changed nor recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grayBitmap);
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 turns every pixel gray while keeping its brightness and alpha.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorMatrixFilter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return grayBitmap;
        }
        return null;
    }

	 /* dip转成pixel */
	public static int dip2pixel(Context context, float n) {
		// Uses the given context's display metrics and truncates, so 1.5 dp at density 1.0 gives
		// 1.
		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, context
				.getResources().getDisplayMetrics());
		return value;
	}
	
	
//	  the possible network types
    public static String getNetworkSubType(int subType) {
        // Maps a TelephonyManager subtype to a label made of generation and name. Any subtype not
        // listed gives "", which lets getNetworkType fall back to a generic name.
        String ret = "";
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ret = "2G_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:// = 2G
                ret = "2G_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:// = 2G
                ret = "2G_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:// = 3G
                ret = "3G_EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:// = 3G
                ret = "3G_EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ret = "2G_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:// = 3G
                ret = "3G_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:// = 3G
                ret = "3G_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:// = 3G
                ret = "3G_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ret = "2G_IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:// = 3G
                ret = "3G_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ret = "3G_EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                ret = "3G_EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                ret = "3G_HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ret = "4G_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                ret = "UNKNOWN";
                break;
            default:
                break;
        }
        return ret;
    }
    
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        // Stays "UNKNOWN" when there is no connectivity service, no active connected network, or
        // an exception is thrown.
        String ret = "UNKNOWN";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // The network must be both available and CONNECTED; a network that is still
                // connecting also reports "UNKNOWN".
                if (info != null && info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_DUMMY:
                            ret = "DUMMY";
                            break;
                        case ConnectivityManager.TYPE_BLUETOOTH:
                            ret = "BLUETOOTH";
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            ret = "ETHERNET";
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            ret = "WIFI";
                            break;
                        case ConnectivityManager.TYPE_WIMAX:
                            ret = "WIMAX";
                            break;
                        // Mobile variants report the radio subtype when it is known, so an LTE
                        // connection of type MOBILE gives "4G_LTE"; otherwise they report their
                        // own type name.
                        case ConnectivityManager.TYPE_MOBILE_MMS:// = 2
                            ret = getNetworkSubType(info.getSubtype());
                            if (TextUtils.isEmpty(ret)) {
                                ret = "MOBILE_MMS";
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE_SUPL:// = 3
                            ret = getNetworkSubType(info.getSubtype());
                            if (TextUtils.isEmpty(ret)) {
                                ret = "MOBILE_SUPL";
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE_DUN:// = 4
                            ret = getNetworkSubType(info.getSubtype());
                            if (TextUtils.isEmpty(ret)) {
                                ret = "MOBILE_DUN";
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:// = 5
                            ret = getNetworkSubType(info.getSubtype());
                            if (TextUtils.isEmpty(ret)) {
                                ret = "MOBILE_HIPRI";
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE:// = 0
                            ret = getNetworkSubType(info.getSubtype());
                            if (TextUtils.isEmpty(ret)) {
                                ret = "MOBILE";
                            }
                            break;
                        case ConnectivityManager.TYPE_VPN: // 17
                            ret = "VPN";
                            break;
                        default:
                            ret = "UNKNOWN";
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlisted values are reported as "NONE".
     */
    public static String getPhoneType() {
        String ret = "NONE";
        TelephonyManager tm = (TelephonyManager) BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                ret = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                ret = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                ret = "NONE";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                ret = "SIP";
                break;
            default:
                ret = "NONE";
                break;
        }
        return ret;
    }
	
    /**
     * Available system memory in bytes, as reported by ActivityManager.
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) BabaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
    
    /**
     * Unlike getScaleImage, decodes the full-size image first and then stretches it to exactly
     * maxWidth x maxHeight. Returns null for a missing file, a failed decode or any error,
     * including OutOfMemoryError.
     */
    public static final Bitmap decodeFile(File file, int maxWidth, int maxHeight)  {
        Bitmap retBitmap = null;

        do {
            if (file == null || !file.exists()) {
                break;
            }

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    break;
                }

                retBitmap = scaleBitmap(bitmap, maxWidth, maxHeight);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
        } while (false);

        return retBitmap;
    }
    
    /**
     * Scales each axis separately, so the aspect ratio is not kept: 400 x 200 into 100 x 100 uses
     * factors 0.25 and 0.5.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int nWidth, int nHeight) {

        float fWidth = origin.getWidth();
        float fHeight = origin.getHeight();
        Matrix m = new Matrix();
        // Dividing by the float sizes keeps the factors fractional instead of truncating them to
        // integers.
        m.postScale(nWidth / fWidth, nHeight / fHeight);
        return Bitmap.createBitmap(origin, 0, 0, (int) fWidth, (int) fHeight, m, true);

    }

	/**
	 * 获取系统User-Agent
	 */
	public static final String getDefaultUserAgent() {
	    // Uses the platform's http.agent property when it is set, else "Java" followed directly by
	    // the Java version, with no space.
	    String ret = System.getProperty("http.agent");
	    if (ret == null) {
	        ret = "Java" + System.getProperty("java.version");
	    }
	    return ret;
	}
	
	/**
	 * Joins the app language and the default locale's country, both lower-cased, with a hyphen.
	 * App language "EN" with locale country "US" gives "en-us", and an empty app language counts
	 * as "en".
	 */
	public static final String getCountryString() {
	    StringBuilder loc = new StringBuilder();
	    
	    String lag = LanguageSettingHelper.getInstance().getAppLanguage();
	    if (TextUtils.isEmpty(lag)) {
	        lag = "en";
	    }
	    
	    loc.append(lag.toLowerCase());
	    
	    Locale locale = Locale.getDefault();
	    if (locale != null) {
	        String country = locale.getCountry();
	        if (country != null) {
	            // Locale.getCountry returns "" rather than null for a locale without a country, so
	            // the result then ends in a bare hyphen, such as "en-".
	            loc.append("-").append(country.toLowerCase());
	        }
	    }
	    
	    return loc.toString();
	}

	/**
	 * 0 when the package cannot be found.
	 */
	public static final int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = BabaApplication.getAppContext().getPackageManager().getPackageInfo(BabaApplication.getAppContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AZusLog.e("HelperFunc", e);
		}
		return versionCode;
	}

	/**
	 * The format is the default agent, " Baba/" with the version code, the language-country string
	 * in parentheses, [ver:...], an optional ;[sim:...], and ;[devtype:Android]. Unlike
	 * getCocoUserAgent it has no device key.
	 */
	public static final String getCocoUserAgentHttp() {
	    StringBuilder ua = new StringBuilder();
	    ua.append(getDefaultUserAgent());
	    ua.append(" Baba/").append(HelperFunc.getVersionCode());
	    ua.append("(").append(getCountryString()).append(")");
	    ua.append("[ver:").append(ApplicationHelper.getStrLocalversion()).append("]");
	    
	    String sim = getSimOperatorName();
	    if (!TextUtils.isEmpty(sim)) {
	        ua.append(";[sim:").append(sim).append("]");
	    }
	    ua.append(";[devtype:Android]");
	    return ua.toString();
	}
	
	public static final String getCocoUserAgent() {
		StringBuilder ua = new StringBuilder();
	    ua.append(getDefaultUserAgent());
	    ua.append(" Baba/").append(HelperFunc.getVersionCode());
	    ua.append("(").append(getCountryString()).append(")");
	    ua.append("[ver:").append(ApplicationHelper.getStrLocalversion()).append("]");
	    // The device key sits before the SIM part, and it is the only segment in which the two
	    // agent strings differ.
	    ua.append(";[devkey:").append(UUID.getDeviceUUID()).append("]");
	    
	    String sim = getSimOperatorName();
	    if (!TextUtils.isEmpty(sim)) {
	        ua.append(";[sim:").append(sim).append("]");
	    }
	    ua.append(";[devtype:Android]");
		return ua.toString();
	}

	/**
	 * A package counts as installed when PackageManager finds it; only NameNotFoundException is
	 * caught.
	 */
	public static final boolean isPackageInstalled(String pkgName) {
	    boolean installed = false;
		try {
			BabaApplication.getAppContext().getPackageManager().getPackageInfo(pkgName, 0);
			installed = true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	public static boolean isActivityForeground(final String mActivityName) {
	    ActivityManager activityManager = (ActivityManager)BabaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Only the top entry of the first running task is read; with no task nothing is in front.
        if (runningTaskInfos.isEmpty()) {
            return false;
        }
        // Compares the fully qualified class name of the top activity, so mActivityName must
        // include the package.
        String cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
        AZusLog.d("HelperFunc", cmpNameTemp + " " + mActivityName);
        return mActivityName.equals(cmpNameTemp);
	}
	
	/** 是否处于后台 **/
	public static boolean isCocoBackground() {
	    // Treats the app as being in the background when no task is reported, or when the front
	    // task's top activity belongs to another package.
	    ActivityManager activityManager = (ActivityManager)BabaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return true;
        }
        // getRunningTasks(1) returns at most the front task, and from API 21 it only reveals the
        // caller's own tasks.
        String cmpNameTemp = runningTaskInfos.get(0).topActivity.getPackageName();
        if (TextUtils.isEmpty(cmpNameTemp) || !cmpNameTemp.equals(BabaApplication.getAppContext().getPackageName())) {
            return true;
        }
        return false;
	}
	
	/**
	 * Builds the request header for protocol messages from three values. These are the app
	 * language, the realip of the geo bean when getHttpProxyGeoBean returns one with a non-empty
	 * value, and the network label from getNetworkType.
	 */
	public static MobRequestBase getMobRequestBase() {
		MobRequestBase.Builder builder = new MobRequestBase.Builder();
		builder.languagecode(LanguageSettingHelper.getInstance().getAppLanguage());
		HttpProxyGeoBean geoBean = HttpProxyGeoServiceMgr.getHttpProxyGeoBean();
		if (geoBean != null) {
		    String ip = geoBean.realip;
			if (!TextUtils.isEmpty(ip)) {
				builder.realip(ip);
			}
			
		}
		builder.nettype(HelperFunc.getNetworkType(BabaApplication.getAppContext()));
		return builder.build();
	}

	/**
	 * Registers only when the SDK level is at least 8 and Play services reports success. An empty
	 * token is skipped, and any throwable, including errors, is logged.
	 */
	public static void registerC2DMNotification(Context context) {
		if (Build.VERSION.SDK_INT >= 8 && isGooglePlayAvailable()) {
			try {
				String token = FirebaseInstanceId.getInstance().getToken();
				if (!TextUtils.isEmpty(token)) {
					CustomFirebaseInstanceIDService.onRegistered(token);
				}
			} catch (Throwable e) {
				AZusLog.e("HelperFunc", e);
			}
		}
	}
	
	/**
	 * Any Error or Exception from the Play services check yields false, so errors such as a
	 * missing class count as unavailable.
	 */
	public static boolean isGooglePlayAvailable() {
	    boolean bRet = false;
	    try {
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(BabaApplication.getAppContext());
	        if (ConnectionResult.SUCCESS == resultCode) {
	            bRet = true;
	        }
	    } catch (Error e) {
	    } catch (Exception e) {
	    }
	    return bRet;
	}
	
	/**
	 * Returns false when there is no adapter. From API 14 the headset profile's connection state
	 * decides; below that, a scan of paired devices does.
	 */
	@SuppressLint("NewApi")
	public static boolean isBTHeadsetConnected() {
	    boolean bBTHeaderIsOpen = false;
	    
	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	    if (adapter != null)
	    {
	        bBTHeaderIsOpen = false;
	        if (android.os.Build.VERSION.SDK_INT >= 14){
	            if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)){
	                bBTHeaderIsOpen = true;
	            }
	        } else {
	            bBTHeaderIsOpen = isHeadsetConnectedPreIcs(adapter);
	        }
	    }
	    
	    return bBTHeaderIsOpen;
	}
	
	/**
	 * Check for older platforms. It is true only when Bluetooth is enabled, a paired device offers
	 * the audio service or has one of three audio device classes, and AudioManager reports SCO
	 * available outside calls.
	 */
	private static boolean isHeadsetConnectedPreIcs(BluetoothAdapter adapter) {
        boolean result = false;
        do {
            if (adapter == null) {
                break;
            }
            boolean isBluetoothA2dpOn = false;

            // A disabled adapter skips the scan, so the result is false.
            if (adapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                // Loops through paired devices
                Iterator<BluetoothDevice> iter = pairedDevices.iterator();
                while (iter.hasNext()) {
                    BluetoothDevice pairedDevice = iter.next();
                    BluetoothClass btClass = pairedDevice.getBluetoothClass();
                    if (btClass != null){
                        int classOfDevice = btClass.getDeviceClass();
                        if (btClass.hasService(BluetoothClass.Service.AUDIO) // 262144
                            || (classOfDevice == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) // 1028
                            || (classOfDevice == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) // 1056
                            || (classOfDevice == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) // 1032
                        ) {
                            /** 耳机或是车机，可以播音 */
                            isBluetoothA2dpOn = true;
                            break;
                        }
                    }
                }
            }
            // Reached even when the scan found nothing; the && then returns false without asking
            // AudioManager.
            AudioManager audioManager = (AudioManager) BabaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            return isBluetoothA2dpOn && audioManager.isBluetoothScoAvailableOffCall();
        } while (false);
        return result;
    }
	
	public static String getAppLabel() {
		return BabaApplication.getAppContext().getString(R.string.baba_baba);
	}
	
	/**
	 * rescale uses 1.5 when the shared density lies between 1.0 and 1.5, and leaves the shared
	 * density as it is. Example: with density 1.3, rescale(10) returns 15 and scale(10) returns 13.
	 */
	public static String getChatLabel() {    
		return BabaApplication.getAppContext().getString(R.string.message);    
	}
	
	
	public static String getVoiceCallLabel() {
		return BabaApplication.getAppContext().getString(R.string.send_voicecall_title);
	}
	
	public static String getVideoCallLabel() {
		return BabaApplication.getAppContext().getString(R.string.send_videocall_title);
	}
	
	/**
	 * Null and empty collections both count as empty.
	 */
	public static <T> boolean isEmpty(Collection<T> collection) {
        return (collection == null || collection.isEmpty());
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return (map == null || map.isEmpty());
    }
    
    /**
     * The patterns are compiled once and shared. Pattern is thread-safe, and each call creates its
     * own Matcher.
     */
    static Pattern chinesePattern;
    /**
     * Matches one character in U+4E00 to U+9FA5.
     */
    static String chineseRegex  = "[\u4e00-\u9fa5]";
    static {
        chinesePattern = Pattern.compile(chineseRegex);
    }
    static Pattern arabicPattern;
    static String arabicRegex  = "[\u0600-\u06ff]";   //阿拉伯1 [\u0600-\u06ff]       阿拉伯2[\u0750-\u077f]
    static {
    	arabicPattern = Pattern.compile(arabicRegex);
    }
    
    /**
     * find scans the whole string, so one such character anywhere is enough: "abc中" gives true.
     * Null or empty input gives false.
     */
    public static boolean isContainsChinese(String prmString) {
        return !TextUtils.isEmpty(prmString) && chinesePattern.matcher(prmString).find();
    }
    
    /**
     * Works like isContainsChinese, but for the U+0600 to U+06FF range.
     */
    public static boolean isContainsArabic(String prmString) {
    	return !TextUtils.isEmpty(prmString) && arabicPattern.matcher(prmString).find();
    }
    
    /**
     * 构建一个不包含本应用的选择器Intent
     */
    public static Intent createIntentWithoutSoma(Context context, Intent intent, String actionDesc) {
        // Sets the shared CocoBaseActivity.updateChecked flag before anything else, whatever the
        // outcome.
        CocoBaseActivity.updateChecked.set(true);
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String appName = context.getApplicationInfo().packageName;

        if (!resInfoList.isEmpty()) {
            List<Intent> targetedIntents = new ArrayList<Intent>();
            for (ResolveInfo resInfo : resInfoList) {
                // Each resolver gets its own clone, so setting its package and class changes
                // neither the caller's intent nor the other entries.
                Intent targetedShare = (Intent)intent.clone(); // copy
                if (!appName.equals(resInfo.activityInfo.packageName)) {
                    targetedShare.setPackage(resInfo.activityInfo.packageName);
                    targetedShare.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                    targetedIntents.add(targetedShare);
                }
            }
            // The first remaining intent becomes the chooser's target and the rest are offered as
            // initial intents. If nothing resolved, or every resolver belonged to this app, the
            // caller's original intent is returned unchanged.
            if (!targetedIntents.isEmpty()) {
                intent = Intent.createChooser(targetedIntents.remove(0), actionDesc);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[] {}));
            }
        }
        
        return intent;
    }
    
    /**
     * Builds a "last seen" label from a timestamp in milliseconds. It shows relative hours or
     * minutes for today, "yesterday", a weekday within the last six days, or else a yyyy-MM-dd
     * date; 0 gives "". "Today" starts at local midnight of the server's current time.
     */
    public static String getTimeForFavourate(long lastvisitdate) {
        String timestr = "";
        StringBuilder builtStr;
        
        if (lastvisitdate == 0) {
            return timestr;
        }
        
        String curLanguage = LanguageSettingHelper.getInstance().getAppLanguage();
        
        // The app language only affects the final yyyy-MM-dd format; an empty language uses
        // English.
        Locale myLocale = TextUtils.isEmpty(curLanguage) ? Locale.ENGLISH : new Locale(curLanguage);
        
        Date lastDate = new Date(lastvisitdate);
        Date todayDate = HelperFunc.getZeroTime(new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond()));
        Context c = BabaApplication.getAppContext();
        // Negative when lastvisitdate lies before today's midnight: -30 hours for a visit at 18:00
        // two days ago.
        long diffday = lastDate.getTime() - todayDate.getTime();
        builtStr = new StringBuilder();
        builtStr.append(BabaApplication.getAppContext().getResources().getString(R.string.baba_privacy_lastseen))
                .append(": ");
        // Example: a visit 3 h 20 min ago today gives h = 3 and the plural hours string. One 59
        // minutes ago gives h = 0 and the minutes branch, and under one minute gives the just-now
        // string.
        if (diffday >= 0) {
        	long elapsed = BabaAppRuntime.getInstance().getServerTimeMillisecond() - lastvisitdate;
        	// Integer division truncates, so 119 minutes count as 1 hour.
        	long h = elapsed / (60 * 60 * 1000);
        	if (h > 1) {
        		timestr = builtStr.append(c.getString(R.string.moments_hours_ago, h)).toString();
        	} else if (h == 1) {
        		timestr = builtStr.append(c.getString(R.string.moments_hour_ago, h)).toString();
        	} else {
        		long min = elapsed / (60 * 1000);
            	if (min > 1) {
            		timestr = builtStr.append(c.getString(R.string.moments_mins_ago, min)).toString();
            	} else if (min == 1) {
            		timestr = builtStr.append(c.getString(R.string.moments_min_ago, min)).toString();
            	} else {
            		timestr = builtStr.append(c.getString(R.string.baba_favorites_justnow)).toString();
            	}
        	}
            return timestr;
        }
        // Within the 24 hours before today's midnight, that is, any time yesterday.
        if (diffday + 24 * 60 * 60 * 1000 >= 0) {
            timestr = builtStr.append(c.getString(R.string.yesterday)).toString();
            return timestr;
        }
        // Earlier than yesterday but less than six days before midnight shows the weekday name.
        // For diffday of -30 hours, -30 + 24 is still negative, and 30 hours is below 144, so the
        // weekday is used.
        if (-diffday < 6 * 24 * 60 * 60 * 1000) {
            timestr = builtStr.append(LastSeenTimeManager.getDayOfWeek(lastDate)).toString();
            return timestr;
        }

        // A new SimpleDateFormat is created per call, so no formatter state is shared between
        // threads.
        SimpleDateFormat formatStr = new SimpleDateFormat("yyyy-MM-dd", myLocale);

        timestr = builtStr.append(formatStr.format(lastDate)).toString();
        return timestr;
    }

    /**
     * Counts entries of /sys/devices/system/cpu whose whole name is cpu followed by one digit, so
     * entries such as cpufreq and cpuidle are not counted.
     */
    public static int getCpuCoreNumber() {
        int coreNumber = 1;

        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }

                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null when the directory cannot be read. The resulting
            // NullPointerException is caught, and coreNumber keeps its default of 1.
            coreNumber = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return coreNumber;
    }
    
    /**
     * Null when the subscriber id is unavailable or reading it throws, for example for lack of
     * permission.
     */
    public static String getIMSI() {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager)BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Throwable t) {
        }
        return imsi;
    }
    
    /**
     * Returns the operator name only when the SIM operator code is non-empty, else null; any
     * throwable also gives null.
     */
    public static String getSimOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager)BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                return tm.getSimOperatorName();
            }
        } catch (Throwable t) {
        }
        return null;
    }
    
    // 先写入临时文件, 写入成功后再替换目标文件
    public static void writeFile(String path, byte[] bytes) 
    {
        // Writes to a ".tmp" sibling first, so a failed write leaves any existing file at path
        // intact.
        final String tmppath = path + ".tmp";
        FileOutputStream fos = null; 
        
        try { 
            File imgFile = new File(tmppath);                           
            String dir = imgFile.getParent();                           
            File dirOfImg = new File(dir);                              
            if (!dirOfImg.exists()){         
                dirOfImg.mkdirs();                  
            }                                                   
            // Removes a leftover temp file before writing.
            imgFile.delete();                   
            fos = new FileOutputStream(imgFile);                
            fos.write(bytes); 
            fos.flush(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
            // On failure the method returns before touching path; the temp file may remain.
            return;
        } 
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        File imageTmp = new File(tmppath); 
        File image = new File(path); 
        // The old file is deleted first, then the temp file is renamed onto path.
        if (image.exists()){
            image.delete();
        }
        imageTmp.renameTo(image);
    }
    
    /**
     * Stores the current version name under "versionname" in the private "versioname" preferences,
     * where getSavedVersionName reads it back. commit writes synchronously.
     */
    public static void saveVersionNameinSp(){
        SharedPreferences sp = BabaApplication.getAppContext().getSharedPreferences("versioname",Context.MODE_PRIVATE);
        String versionName= BabaApplication.getVersionName(); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("versionname", versionName);
        editor.commit();
    }
    
    /**
     * Returns "" if saveVersionNameinSp has never run.
     */
    public static String getSavedVersionName(){
        SharedPreferences sp = BabaApplication.getAppContext().getSharedPreferences("versioname",Context.MODE_PRIVATE);
        String versionName = sp.getString("versionname", "");
        return versionName;
    }


    /**
     * Store package names; openGooglePlayLink checks the Old one first and uses it when both are
     * installed.
     */
    public static final String GooglePlayStorePackageNameOld = "com.google.market";
    public static final String GooglePlayStorePackageNameNew = "com.android.vending";
    
    /**在Google Play中打开链接, 已打开时返回null, 否则返回应改用的链接*/
    public static String openGooglePlayLink(Context ctx, String url) {
        // Empty input and links that are not market links come back unchanged.
        boolean bMarketUrl = false;
        Uri uri = null;
        do {
            if (TextUtils.isEmpty(url)) {
                break;
            }
            
            uri = Uri.parse(url);
            // A market-scheme link counts, and so does a Play details web link with a non-empty
            // id. The web link is rewritten to the market scheme with the same id.
            if ("market".equals(uri.getScheme())) {
                bMarketUrl = true;
            } else if (url.indexOf("play.google.com/store/apps/details") != -1) {
                final String id = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(id)) {
                    uri = Uri.parse("market://details?" + "id=" + id);
                    bMarketUrl = true;
                }
            }
            
            if (!bMarketUrl) {
                break;
            }
            
            // Try to open the link with Google Play.
            String pkgName = null;
            if (HelperFunc.isPackageInstalled(GooglePlayStorePackageNameOld)) {
                pkgName = GooglePlayStorePackageNameOld;
            } else if (HelperFunc.isPackageInstalled(GooglePlayStorePackageNameNew)) {
                pkgName = GooglePlayStorePackageNameNew;
            }
            
            boolean useWeb = TextUtils.isEmpty(pkgName);
            if (!useWeb) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store intent carries the caller's original url. uri holds the rewritten
                    // market form and is used only for its query further down.
                    intent.setData(Uri.parse(url));
                    intent.setPackage(pkgName);
                    ctx.startActivity(intent);
                    return null;
                } catch (ActivityNotFoundException e) {
                }
            } else {
                try {
                    final String query = uri.getQuery();
                    // Without a store app, the query is moved onto the web details address and
                    // opened in a browser, tagged with this app's package as the application id.
                    String str = "http://play.google.com/store/apps/details?" + query;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
                    ctx.startActivity(intent);
                    return null;
                } catch (ActivityNotFoundException e1) {
                }
            }
            // Reached only when starting the activity failed; the returned web address is built
            // from the query of uri.
            url = "http://play.google.com/store/apps/details?" + uri.getQuery();
        } while (false);
        
        return url;
    }
    
    /**
     * False when offline; otherwise the active network's roaming state.
     */
    public static boolean isDataRoaming() {
    	ConnectivityManager conManager = (ConnectivityManager) BabaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? info.isRoaming() : false;
    }
    
    /**
     * Posts at once through the same handler.
     */
    public static void runOnUIThread(Runnable r) {
    		runOnUIThread(r, 0);
    }
    
    
    public static void runOnUIThread(Runnable r, long delay) {
		// When mainHandler is null, the runnable is dropped silently. A delay of 0 posts
		// immediately; any other value is a delay in milliseconds.
		if (BabaApplication.mainHandler != null) {

			if (delay == 0) {
				BabaApplication.mainHandler.post(r);
			} else {
				BabaApplication.mainHandler.postDelayed(r, delay);
			}
		}
    }
    
    /**
     * Removes pending posts of this runnable from mainHandler; one that is already running is not
     * stopped.
     */
    public static void cancelRunOnUIThread(Runnable r) {
    	BabaApplication.mainHandler.removeCallbacks(r);
    }
    
    /**
     * Uses binary units with one decimal: 1536 gives "1.5 KB" and 1023 gives "1023 B".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", size / 1024f / 1024f);
        } else {
            return String.format("%.1f GB", size / 1024f / 1024f / 1024);
        }
    }
    
    /**
     * Zero-pads hours, minutes and seconds: 3725 gives "01:02:05". Hours are not wrapped, so
     * 360000 gives "100:00:00".
     */
    public static String formatHHmmss(long sec){
        long min;
        long h;
        int ss;
        int mm;
        int hh;
        ss = (int) (sec % 60);
        min = sec / 60;
        mm = (int) min % 60;
        h = min / 60;
        hh = (int) h;
        StringBuilder builder = new StringBuilder()
        .append((hh < 10) ? "0" : "").append(hh).append(":")
        .append((mm < 10) ? "0" : "").append(mm).append(":")
        .append((ss < 10) ? "0" : "").append(ss);

        return new String(builder);
    }
    
    /**
     * -1.0 marks division by zero; otherwise it returns the float quotient, so div(1, 4) is 0.25.
     */
    public static float div(long v1, long v2) {
        if (v2 == 0) {
            return -1.0f;
        }
        return v1 * 1.0f / v2;
    }
    
    
    /**
     * Acquires a dim wake lock with ACQUIRE_CAUSES_WAKEUP and releases it at once, which turns the
     * screen on without holding it on.
     */
    public static void wakeUpScreen(){
    	Context c = BabaApplication.getAppContext();
    	KeyguardManager km = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
    	PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
    	int flag = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
    	PowerManager.WakeLock wl = pm.newWakeLock(flag, "bright");
    	wl.acquire();
        wl.release();
    }

    /**
     * Returns a new set of the elements in A that are not in B, without changing either input. A
     * null or empty A gives an empty set.
     */
    public static <T> Set<T> getAMinusB(Set<T> A, Set<T> B){
    	Set<T> retSet = new HashSet<T>();
    	if(!isEmpty(A)){
    		retSet.addAll(A);
    		if(!isEmpty(B)){
    			retSet.removeAll(B);
			}
		}
    	return retSet;
    }
    
    /**
     * Returns a new set of the elements both sets share; null inputs are treated as empty.
     */
    public static <T> Set<T> getIntersectionSet(Set<T> A, Set<T> B){
    	Set<T> retSet = new HashSet<T>();
    	A = A != null ? A : new HashSet<T>();
    	B = B != null ? B : new HashSet<T>();
    	if(!isEmpty(A) && !isEmpty(B)){
    		retSet.addAll(A);
    		retSet.retainAll(B);
    	}
    	return retSet;
    }
    
    /**
     * Relies on the "2G_" prefix that getNetworkSubType puts on 2G labels.
     */
    public static boolean is2GNetwork() {
        boolean bRet = false;
        String currentNetworkType = getNetworkType(BabaApplication.getAppContext());
        if (currentNetworkType.startsWith("2G_")) { 
            bRet = true;
        }
        return bRet;
       }
    /**
     * True only for an active, connected Wi-Fi network as labelled by getNetworkType.
     */
    public static boolean isInWifi() {
        boolean bRet = false;
        String currentNetworkType = getNetworkType(BabaApplication.getAppContext());
        if (currentNetworkType.equals("WIFI")) {
            bRet = true;
        }
        return bRet;
       }
    /**
     * A case-insensitive substring test that also ignores spaces anywhere: "Hello World" contains
     * "low o", because both reduce to "helloworld" and "lowo".
     */
    public static boolean containsIgnoreCase(String value, String search){
    	boolean bRet = false;
    	do {
    		if (TextUtils.isEmpty(value)) {
				break;
			}
    		// An empty search string matches any non-empty value, since indexOf("") is 0.
    		if (search == null) {
				break;
			}
    		AZusLog.d("HelperFunc", "value ==" + value);
    		// Only the space character is removed; tabs and newlines stay.
    		String lower = value.trim().toLowerCase().replaceAll(" ", "");
    		String search_lower = search.trim().toLowerCase().replaceAll(" ", "");
    		int ret = lower.indexOf(search_lower);
    		if (ret >= 0) {
				bRet = true;
			}
		} while (false);
    	return bRet; 
    }
	
	/**
	 * Reads the bottom stable inset of the view's window through hidden View fields on API 21 and
	 * later. Returns 0 when the view is null, its height equals displaySize.x or displaySize.y
	 * minus statusBarHeight, or reflection fails.
	 */
	public static int getViewInset(View view) {
		int inset = 0;
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getHeight() != displaySize.x && view.getHeight() != (displaySize.y - statusBarHeight)) {
				try {
					// mAttachInfo is null until the view is attached, and in that case 0 is
					// returned.
					Field mAttachInfoField = View.class.getDeclaredField("mAttachInfo");
					mAttachInfoField.setAccessible(true);
					Object mAttachInfo = mAttachInfoField.get(view);
					if (mAttachInfo != null) {
						Field mStableInsetsField = mAttachInfo.getClass().getDeclaredField("mStableInsets");
						mStableInsetsField.setAccessible(true);
						Rect insets = (Rect) mStableInsetsField.get(mAttachInfo);
						return insets.bottom;
					}
				} catch (Exception e) {
				}
			}
		}
		return inset;
	}

	/**
	 * Uses 2.54 cm per inch, so 1 cm at a ydpi of 320 is about 126 px.
	 */
	public static float getPixelsInCM(float cm, boolean isX) {
		DisplayMetrics dm = BabaApplication.getAppContext().getResources().getDisplayMetrics();
		return (cm / 2.54f) * (isX ? dm.xdpi : dm.ydpi);
	}
	
	public static Toast makeToast(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text,duration);
	}
	
	/**
	 * Resolves the resource as text before delegating, so any styling in it is kept.
	 */
	public static Toast makeToast(Context context, int resId, int duration) {
		return makeToast(context,context.getResources().getText(resId),duration);
	}
	
	/**
	 * Sets the margins of the toast's text view to 25 dp left and right and 10 dp top and bottom.
	 * This works only when the toast view is a ViewGroup whose first child is a TextView with
	 * LinearLayout parameters. Otherwise the cast failure is logged and the toast is left
	 * unchanged.
	 */
	public static void makeToastTextCenter(Toast mToast){
		try {
			ViewGroup toastView = (ViewGroup) mToast.getView();
			TextView tv = (TextView) toastView.getChildAt(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			int padding = dip2pixel(BabaApplication.getAppContext(), 25);
			int padding_vertical = dip2pixel(BabaApplication.getAppContext(), 10);
			params.setMargins(padding, padding_vertical, padding, padding_vertical);
		} catch (Exception e) {
			AZusLog.e("HelperFunc", e);
		}
	}
	
	public static void showTestVersionToast(String text){
    }
	
	public static void showTestVersionToastToday(String text){
    }
	
	/**
	 * Turns on fake bold in the view's own paint only.
	 */
	public static void setFakeBoldText(TextView tv) {
		TextPaint tp = tv.getPaint();  
		tp.setFakeBoldText(true);
	}
	
	/**
	 * Does nothing for a null view. Otherwise it hides the keyboard for the view's window, but
	 * only when the input method manager reports being active.
	 */
	public static void hideKeyboard(View view) {  
	    if (view != null) {
	    	InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    	if(imm.isActive()){  
	    		imm.hideSoftInputFromWindow(view.getWindowToken() , 0);  
	    	}  
	    }
	} 
	
	
	
	/**
	 * Material action bar height from the support resources, truncated to whole pixels.
	 */
	public static int getToolbarHeight(){
		int toolbarHeight = (int)BabaApplication.getAppContext().getResources().getDimension(com.elvirio.R.dimen.abc_action_bar_default_height_material);
		return toolbarHeight;
	}
	
	/**
	 * No-op below API 11.
	 */
	public static void setLayerType(View v, int layerType, Paint paint) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setLayerType(layerType, paint);
		}
	}
	
	/**
	 * True for API level 10 and lower.
	 */
	public static boolean isApi_10() {
		return (Build.VERSION.SDK_INT <= 10);
	}
	
	/**
	 * The screen counts as locked when the keyguard restricts input.
	 */
	public static boolean isScreenLock(){
		boolean isScreenLock = false;
		KeyguardManager mKeyguardManager = (KeyguardManager) BabaApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		isScreenLock = mKeyguardManager.inKeyguardRestrictedInputMode();
		return isScreenLock;
	}
	
	/**
	 * This is the negation of isScreenLock; the display's power state is not read.
	 */
	public static boolean isScreenOn(){
		KeyguardManager mKeyguardManager = (KeyguardManager) BabaApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    	boolean isScreenOn = !mKeyguardManager.inKeyguardRestrictedInputMode();
    	return isScreenOn;
	}
	
	/**
	 * Builds a diagnostic key-value map of version name and code, MODEL, SDK_INT, PRODUCT, and the
	 * user id or "not login".
	 */
	public static Map<String, String> obtainSimpleInfo(Context context) {
	    Map<String, String> infos = new HashMap<String, String>();
	    PackageInfo mPackageInfo = null; 
	    PackageManager mPackageManager = context.getPackageManager();
	    try {
	        mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES); 
	    }
	    catch (PackageManager.NameNotFoundException e) {                   
	        e.printStackTrace();                    
	    }                   
	    infos.put("versionName", mPackageInfo.versionName); 
	    infos.put("versionCode", "" + mPackageInfo.versionCode); 
	    infos.put("MODEL", "" + android.os.Build.MODEL); 
	    infos.put("SDK_INT", "" + android.os.Build.VERSION.SDK_INT); 
	    infos.put("PRODUCT", "" + android.os.Build.PRODUCT); 
	    CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
	    if(user == null){
	    	infos.put("userId", "not login"); 
	    } else {
	    	infos.put("userId", "" + user.getUserId()); 
	    }
	    return infos;
	}
	
	/**
	 * Checks only the newer store package name.
	 */
	public static boolean isGooglePlayInstalled(){
		return isPackageInstalled("com.android.vending");
	}
	
	/**
	 * Returns false when no user is logged in.
	 */
	public static boolean isVip(){
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
    	return user == null ? false : user.isRealVip();
	}
	/**
	 * The file name is the MD5Util hash of the URL, so the same URL always maps to the same name.
	 */
	public static String getApkFileNameByUrl(String url){
		return MD5Util.md5(url);
	}
	
	/**
	 * Uses the support PermissionChecker, so a permission denied through app ops also counts as
	 * not granted.
	 */
	public static boolean hasCameraPermission(Context mContext){
		int status = PermissionChecker.checkSelfPermission(mContext,  "android.permission.CAMERA");
		return status == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean hasMicPermission(Context mContext){
		int status = PermissionChecker.checkSelfPermission(mContext,  "android.permission.RECORD_AUDIO");
		return status == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean hasFloatWindowPermission(Context mContext){
		int status = PermissionChecker.checkSelfPermission(mContext,  "android.permission.SYSTEM_ALERT_WINDOW");
		return status == PackageManager.PERMISSION_GRANTED;
	}
	
	 /**
     * 显示无网络连接的提示框
     */
    public static void showNoNetwork(Context activityContext) {
        // The positive button only dismisses the dialog. activityContext must be an activity,
        // since showing a dialog needs a window.
        android.content.DialogInterface.OnClickListener onClick = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        String title = activityContext.getResources().getString(R.string.no_connectivity_title);
        String content = activityContext.getResources().getString(R.string.no_connectivity_body);
        android.support.v7.app.AlertDialog dialog = CocoAlertDialog.newBuilder(activityContext).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.OK, onClick).create();
        dialog.show();
    }
    
    /**
     * Strips only spaces and '\n' from both ends, so "\n hi \n" becomes "hi". Tabs stay, and null
     * or empty input is returned as it is.
     */
    public static CharSequence getTrimmedString(CharSequence input) {
        if (input != null && input.length() != 0) {
            while (input.length() > 0 && (input.charAt(0) == '\n' || input.charAt(0) == ' ')) {
                input = input.subSequence(1, input.length());
            }
            while (input.length() > 0 && (input.charAt(input.length() - 1) == '\n' || input.charAt(input.length() - 1) == ' ')) {
                input = input.subSequence(0, input.length() - 1);
            }
        }
        return input;
    }
    
    /**
     * Fills matrix so that src maps into dst for a screen rotated by 0, 90, 180 or 270 degrees.
     * Other rotation values get no rotation step.
     */
    public static void setRectToRect(final Matrix matrix, final RectF src, final RectF dst,
            int screenRotation, final Matrix.ScaleToFit stf) {
        // At 90 or 270 degrees the source's width lies along dst's height, so the scales pair them
        // crosswise. src 400 x 300 into dst 200 x 300 at 90 gives xScale 0.75 and yScale 0.67,
        // then 0.67 on both axes unless stf is FILL.
        final boolean swap = screenRotation == 90 || screenRotation == 270;
        float xScale;
        float yScale;
        if (swap) {
            xScale = dst.height() / src.width();
            yScale = dst.width() / src.height();
        } else {
            xScale = dst.width() / src.width();
            yScale = dst.height() / src.height();
        }
        if (stf != Matrix.ScaleToFit.FILL) {
            // keep the aspect ratio: use the smaller scale on both axes
            if (xScale > yScale) {
                xScale = yScale;
            } else {
                yScale = xScale;
            }
        }
        final float dx = -src.left * xScale;
        final float dy = -src.top * yScale;
        // setTranslate resets the matrix, so any earlier contents are discarded.
        matrix.setTranslate(dst.left, dst.top);
        // Each pre-call multiplies on the right, so a point goes through the steps in reverse
        // order of the calls. It takes the (dx, dy) shift, then the scale, the rotation's
        // corrective shift, the rotation, and finally the move to dst's top-left corner.
        if (screenRotation == 90) {
            matrix.preRotate(90);
            matrix.preTranslate(0, -dst.width());
        } else if (screenRotation == 180) {
            matrix.preRotate(180);
            matrix.preTranslate(-dst.width(), -dst.height());
        } else if (screenRotation == 270) {
            matrix.preRotate(270);
            matrix.preTranslate(-dst.height(), 0);
        }
        matrix.preScale(xScale, yScale);
        matrix.preTranslate(dx, dy);
    }
    
    /**
     * Paths starting with "http" are never read and give false. A read error on a local path is
     * swallowed and also gives false.
     */
    public static boolean isGif(String path) {
        boolean bIsGif = false;

        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("http")) {
                try {
                    bIsGif = HelperFunc.isGifImageData(new File(path));
                } catch (Throwable er) {
                }
            }
        }

        return bIsGif;
    }
    
    /**
     * Reads up to three header bytes but decides on the first alone, so a file whose first byte is
     * 0x47 counts. A missing or empty file gives false.
     */
    public static boolean isGifImageData(File file) {
        boolean isGifImageData = false;
        if (file.exists() && file.length() != 0) {
            byte[] head = new byte[3];
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                is.read(head, 0, 3);
            } catch (Exception er) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception er) {
                    }
                }
            }
            // If the read fails, head stays all zero and the result is false.
            switch (head[0]) {
                case 0x47:
                    isGifImageData = true;
                    break;
            }
        }
        return isGifImageData;
    }
	
}
