/*
 * Puts a PNG watermark in the bottom-right corner of a video by running ffmpeg without waiting for
 * it. The PNG is copied from the app's assets into the external cache on first use. Paths have
 * their spaces escaped while the command is one string, then unescaped after it is split into
 * arguments. addWaterMark returns false only when the mark file is not available; true means the
 * command was handed off, and its result comes through the handler.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.util.Log;

import com.obrilia.android.util.FileUtil;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.braranor.baba.BabaApplication;

import java.io.File;
import java.util.Arrays;

public final class WaterMarkUtil {

	private WaterMarkUtil() {}

	public static boolean addWaterMark(String input, String output, boolean scale3x, ExecuteBinaryResponseHandler responseHandler) {

		String markPath = getWaterMarkPath(scale3x);
		if (markPath == null) {
			return false;
		}

		// Overlay offsets are main size minus overlay size, so the mark sits flush against the
		// right and bottom edges.
		String ffmpgCmd = "-i " + escapeSpaces(input) + " -i " + escapeSpaces(markPath)
			+ " -filter_complex overlay=(main_w-overlay_w):(main_h-overlay_h) " + escapeSpaces(output);

		executeFFmpeg(BabaApplication.getAppContext(), ffmpgCmd, responseHandler);
		return true;
	}

	private static String getWaterMarkPath(boolean scale3x) {
		final String fileName = scale3x ? "ad_mark_wide.png" : "ad_mark.png";
		File file = new File(BabaApplication.getAppContext().getExternalCacheDir(), fileName);
		if (!file.exists()) {
			try {
				// Copy errors are swallowed; the existence check below then returns null.
				FileUtil.copyFile(BabaApplication.getAppContext().getAssets().open(fileName), file);
			} catch (Throwable e) {
			}
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	private static void executeFFmpeg(Context context, String command, ExecuteBinaryResponseHandler responseHandler) {
		FFmpeg ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
		try {

			Log.i("FFMPEG", "Executing cmd: " + command);

			// split on spaces that are not escaped
			String[] args = command.split("(?<!\\\\)\\s");
			for (int i = 0; i < args.length; i++) {
				args[i] = unescapeSpaces(args[i]);
			}

			Log.d("Ffmpeg", "ffmpeg " + Arrays.toString(args));

			ffmpeg.execute(args, responseHandler);
		} catch (FFmpegCommandAlreadyRunningException e) {
			responseHandler.onFailure(e.getMessage());
			e.printStackTrace();
		}
	}

	private static String escapeSpaces(String path) {
		return path.replace(" ", "\\ ");
	}

	private static String unescapeSpaces(String path) {
		return path.replace("\\ ", " ");
	}
}
