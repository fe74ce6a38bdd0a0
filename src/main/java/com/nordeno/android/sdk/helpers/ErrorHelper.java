/*
 * Maps numeric error codes to localized messages from the SDK's string resources. The one-argument
 * overload uses the application context from SDKApplication. Code 200 yields null, meaning no
 * error. Each listed code has its own string. 88500 and any unlisted value fall through to a
 * generic error string.
 */
package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.support.annotation.IntDef;

import com.nordeno.android.sdk.DoNotObfuscate;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
@DoNotObfuscate
public class ErrorHelper {
	public static String getError(@ErrorCode int errorCode) {
		return getError(SDKApplication.getContext(),errorCode);
	}
	public static String getError(Context context, @ErrorCode int errorCode) {
		String message = null;
		// Example: getError(404) matches no case and returns the generic nordeno_error text.
		switch (errorCode) {
			case 200:
				message = null;
				break;
			case 88502:
				message = context.getString(R.string.nordeno_no_network);
				break;
			case 88506:
				message = context.getString(R.string.nordeno_multi_window);
				break;
			case 88507:
				message = context.getString(R.string.nordeno_picture_in_picture);
				break;
			case 88510:
				message = context.getString(R.string.nordeno_sdk_not_initialized);
				break;
			case 88509:
				message = context.getString(R.string.nordeno_video_too_short);
				break;
			case 88504:
				message = context.getString(R.string.nordeno_camera_error);
				break;
			case 88508:
				message = context.getString(R.string.nordeno_video_codec_error);
				break;
			case 88505:
				message = context.getString(R.string.nordeno_image_error);
				break;
			case 88511:
				message = context.getString(R.string.nordeno_gif_error);
				break;
			case 88512:
				message = context.getString(R.string.nordeno_camera_not_available);
				break;
			case 88501:
				message = context.getString(R.string.nordeno_network_error);
				break;
			case 88500:
			default:
				message = context.getString(R.string.nordeno_error);
				break;
		}
		return message;
	}

	/**
	 * SOURCE retention means lint checks callers at compile time only, with no runtime check. Any
	 * other int reaching getError lands in the default branch.
	 */
	@IntDef(flag=true,value = {
			200,
			88500,
			88501,
			88502,
			88506,
			88507,
			88510,
			88508,
			88509,
			88504,
			88505,
			88511,
			88512,
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorCode{}
}
