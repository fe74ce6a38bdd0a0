/*
 * Sizes and prepares feed images. It computes grid cell widths and single-image preview sizes from
 * the screen width, writes a center-cropped local preview file, rewrites remote image URLs to a
 * sized "_WxH.jpg" variant, and points a Fresco view at a cached file when one exists. The preview
 * bounds are computed once, when the class loads.
 */
package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.cocovoice.activity.chat.download.SomaMediaStore;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.io.File;

public class SnsImageUtil
{
	private static final String logTag = SnsImageUtil.class.getSimpleName();

	private static int gapDp = 4;
	private static int maxImageWidthDp = 86;

	/**
	 * Width and height bounds use the same expression, so previews fit inside a square derived
	 * from the screen width. They are fixed at class load and do not follow later rotation.
	 */
	private static final int maxPreviewWidth = ScreenTool.getScreenWidth() - HelperFunc.scale(50 + 14) - HelperFunc.scale(14);
	private static final int maxPreviewHeight = ScreenTool.getScreenWidth() - HelperFunc.scale(50 + 14) - HelperFunc.scale(14);
	private static final int minPreviewSize = (int) HelperFunc.dip2px(30);

	public static int getImageWidthDp()
	{
		// Despite its name, this holds pixels: the screen width minus the margins.
		int dpWidth = (int) (ScreenTool.getScreenWidth() - HelperFunc.dip2px(82 + 10));
		float pxWidthGridView = dpWidth - 2 * (HelperFunc.dip2px(gapDp));
		int dpWidth1 = (int) (pxWidthGridView / 3f);
		// Takes a third of the grid width after two gaps, in dp, capped at 86. If dip2px
		// multiplies by a density of 3 on a 1080 px screen: 1080-276=804, minus 24 is 780, a third
		// is 260 px, or 86.67 dp, so the result is 86.
		return maxImageWidthDp <= HelperFunc.px2dip(dpWidth1) ? maxImageWidthDp : (int) HelperFunc.px2dip(dpWidth1);
	}

	public static int getImageWidthPx()
	{
		int dp = getImageWidthDp();
		return (int) HelperFunc.dip2px(dp);
	}

	public static int[] getSinglePicSize(int orgiWidth, int orgiHeight)
	{
		int[] ret = new int[2];
		// Only shrinks: scale stays 1 when the image already fits. For a 1600x400 image with an
		// 800 px bound, max is 2, so the size is 800x200.
		float max = Math.max(orgiWidth / (float) maxPreviewWidth, orgiHeight / (float) maxPreviewHeight);
		float scale = max < 1.0f ? 1 : max;
		int w = (int) (orgiWidth / scale);
		int h = (int) (orgiHeight / scale);
		// Each side is raised to the minimum on its own, so a very thin image loses its aspect
		// ratio.
		int realW = w < minPreviewSize ? minPreviewSize : w;
		int realH = h < minPreviewSize ? minPreviewSize : h;
		ret[0] = realW;
		ret[1] = realH;
		return ret;
	}

	public static String createPreviewBitmap(ImageBlob imageBlob)
	{
		String previewPath = null;
		if (imageBlob != null)
		{
			String imgUrl = imageBlob.imgUrl;
			// Only existing local files get a preview. Remote or missing paths return null.
			if (TextUtils.isEmpty(imgUrl) || imgUrl.startsWith("http") || !new File(imgUrl).exists())
			{
				return null;
			}

			int preWidth = imageBlob.preWidth;
			int preHeight = imageBlob.preHeight;
			if (preWidth <= 0 || preHeight <= 0)
				return null;

			Bitmap bigBitmapByWidth = ImageLoader.getBigBitmapByWidth(imgUrl, ScreenTool.getScreenWidth(), 0);
			if (bigBitmapByWidth == null)
				return null;

			Bitmap target = createCenterCroppedBitmap(bigBitmapByWidth, preWidth, preHeight);
			if (target == null)
				return null;

			String tempPreviewPath = FileStore.genNewFilePath();
			ImageUtil.writeBitmap(tempPreviewPath, target, 40);
			// The write is confirmed by checking the file, so a failed write yields null instead
			// of a path.
			if (new File(tempPreviewPath).exists())
			{
				previewPath = tempPreviewPath;
			}
		}
		return previewPath;
	}

	private static Bitmap createCenterCroppedBitmap(Bitmap bitmap, int preWidth, int preHeight)
	{
		// square targets get a center crop; other sizes draw the whole bitmap scaled
		if (bitmap != null)
		{
			Bitmap target = ImageUtil.createBitmap(preWidth, preHeight, Bitmap.Config.ARGB_8888);
			if (target == null)
				return null;

			Canvas canvas = new Canvas(target);

			Rect rectD = new Rect(0, 0, preWidth, preHeight);
			// A null source rect draws the whole bitmap stretched into the target.
			Rect rectS = null;

			if (preWidth == preHeight)
			{
				// Takes the centered square of the shorter side. For a 400x300 source, the rect is
				// (50,0,350,300).
				if (bitmap.getWidth() >= bitmap.getHeight())
					rectS = new Rect((bitmap.getWidth() - bitmap.getHeight()) / 2, 0,
							bitmap.getHeight() + (bitmap.getWidth() - bitmap.getHeight()) / 2,
							bitmap.getHeight());
				else
					rectS = new Rect(0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(),
							bitmap.getWidth() + (bitmap.getHeight() - bitmap.getWidth()) / 2);

			}
			canvas.drawBitmap(bitmap, rectS, rectD, null);
			// The input bitmap is recycled here, so callers must not reuse what they passed in.
			bitmap.recycle();
			return target;

		}
		return null;
	}

	public static String getCalculateUrl(String oldPreviewUrl, int widthDp, int imgHeightDp)
	{
		String newimgUrl1 = oldPreviewUrl;
		if (oldPreviewUrl == null)
		{

		} else if (oldPreviewUrl.startsWith("http"))
		{
			int widthPx = (int) HelperFunc.dip2px(widthDp);
			int heightPx = (int) HelperFunc.dip2px(imgHeightDp);
			int lastIndexOf = oldPreviewUrl.lastIndexOf(".");
			if (lastIndexOf != -1)
			{
				newimgUrl1 = oldPreviewUrl.substring(0, lastIndexOf) + "_" + widthPx + "x" + heightPx + ".jpg";
			}else {
				newimgUrl1 = oldPreviewUrl;
			}
			AZusLog.d(logTag, "newimgUrl1 = " + newimgUrl1);
		}
		return newimgUrl1;
	}

	public static String getCalculateUrlPx(String oldPreviewUrl, int widthPx, int heightPx)
	{
		String newimgUrl1 = oldPreviewUrl;
		if (oldPreviewUrl == null)
		{

		} else if (oldPreviewUrl.startsWith("http"))
		{
			int queryIndex = oldPreviewUrl.indexOf('?');
			int pathEnd = queryIndex != -1 ? queryIndex : oldPreviewUrl.length();
			int lastIndexOf = oldPreviewUrl.lastIndexOf('.', pathEnd - 1);
			if (lastIndexOf != -1 && lastIndexOf > oldPreviewUrl.lastIndexOf('/', pathEnd - 1))
				newimgUrl1 = oldPreviewUrl.substring(0, lastIndexOf) + "_" + widthPx + "x" + heightPx + ".jpg";
			AZusLog.d(logTag, "newimgUrl1 = " + newimgUrl1);
		}
		return newimgUrl1;
	}

	public static void setFrescoImage(SimpleDraweeView sd, String url)
	{
		if (sd != null)
		{
			sd.setImageURI(getFrescoUrl(url));
		}
	}

	public static String getFrescoUrl(String url)
	{
		String fileUrl = SomaMediaStore.getCacheFilePathByUrl(url);
		if(!TextUtils.isEmpty(fileUrl)){
			fileUrl = "file://"+fileUrl;
		}else{
			fileUrl = url;
		}
		return fileUrl;
	}

}
