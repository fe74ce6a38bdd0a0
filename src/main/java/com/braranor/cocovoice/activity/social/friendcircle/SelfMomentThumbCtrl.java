/*
 * Fills a given FrameLayout with a grid of image thumbnails. The constructor stores its inputs and
 * at once picks a layout by image count, inflates it, and starts a Fresco load for each of the
 * first one to four images. Each load asks for a URL rewritten with the slot's pixel size. When
 * any final image is set, the container's background drawable is cleared. The context and list
 * must be assigned before setupThumbs runs, because the inflate methods read them.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SnsImageUtil;

import java.util.List;

public class SelfMomentThumbCtrl {
   private static final String tag;
   /**
    * Kept so the load listener can clear this container's background after an image arrives.
    */
   private FrameLayout picLayout;
   private Context context;
   private List<ImageBlob> imageBlobs;

   /**
    * A null list leaves every field null and builds nothing; the layout is not even emptied in
    * that case.
    */
   public SelfMomentThumbCtrl(Context ctx, List<ImageBlob> blobs, FrameLayout layout) {
      if (blobs != null) {
         this.imageBlobs = blobs;
         this.context = ctx;
         this.picLayout = layout;
         this.setupThumbs(layout);
      }

   }

   private void setupThumbs(FrameLayout layout) {
      if (layout != null) {
         // Emptied first, so an old grid never stays next to the new one, even when the count
         // below leads to no new view.
         layout.removeAllViews();
      }

      int size = this.imageBlobs.size();
      View view;
      // A count of 0, or above 9, returns with the layout left empty. Counts 4 to 9 all share the
      // four-slot layout, so only the first four images show; with 6 images, images 5 and 6 are
      // not shown.
      switch(size) {
      case 0:
      default:
         return;
      case 1:
         view = this.inflateOneThumb();
         break;
      case 2:
         view = this.inflateTwoThumb();
         break;
      case 3:
         view = this.inflateThreeThumb();
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         view = this.inflateFourThumb();
      }

      layout.addView(view);
   }

   private View inflateOneThumb() {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View contentView = inflater.inflate(R.layout.self_moment_thumb_one, null);
      SimpleDraweeView thumb1 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_1);
      // Checked again here, so each inflate method only loads images when the list holds at least
      // as many images as its slots.
      if (this.imageBlobs != null && this.imageBlobs.size() >= 1) {
         ImageBlob img1 = this.imageBlobs.get(0);
         // A single image gets a 76x76 dip square; resizeImageUrl converts dip to pixels.
         this.loadThumb(img1.imgUrl, 76, 76, thumb1);
      }

      return contentView;
   }

   private View inflateTwoThumb() {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View contentView = inflater.inflate(R.layout.self_moment_thumb_two, null);
      SimpleDraweeView thumb1 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_1);
      SimpleDraweeView thumb2 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_2);
      if (this.imageBlobs != null && this.imageBlobs.size() >= 2) {
         ImageBlob img1 = this.imageBlobs.get(0);
         ImageBlob img2 = this.imageBlobs.get(1);
         // Two images split the space as two 38x76 dip slots.
         this.loadThumb(img1.imgUrl, 38, 76, thumb1);
         this.loadThumb(img2.imgUrl, 38, 76, thumb2);
      }

      return contentView;
   }

   private View inflateThreeThumb() {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View contentView = inflater.inflate(R.layout.self_moment_thumb_three, null);
      SimpleDraweeView thumb1 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_1);
      SimpleDraweeView thumb2 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_2);
      SimpleDraweeView thumb3 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_3);
      if (this.imageBlobs != null && this.imageBlobs.size() >= 3) {
         ImageBlob img1 = this.imageBlobs.get(0);
         ImageBlob img2 = this.imageBlobs.get(1);
         ImageBlob img3 = this.imageBlobs.get(2);
         // The first of three images gets a tall 38x76 dip slot; the other two get 38x38 squares.
         this.loadThumb(img1.imgUrl, 38, 76, thumb1);
         this.loadThumb(img2.imgUrl, 38, 38, thumb2);
         this.loadThumb(img3.imgUrl, 38, 38, thumb3);
      }

      return contentView;
   }

   private View inflateFourThumb() {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View contentView = inflater.inflate(R.layout.self_moment_thumb_four, null);
      SimpleDraweeView thumb1 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_1);
      SimpleDraweeView thumb2 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_2);
      SimpleDraweeView thumb3 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_3);
      SimpleDraweeView thumb4 = (SimpleDraweeView)contentView.findViewById(R.id.self_moment_item_thumb_4);
      if (this.imageBlobs != null && this.imageBlobs.size() >= 4) {
         ImageBlob img1 = this.imageBlobs.get(0);
         ImageBlob img2 = this.imageBlobs.get(1);
         ImageBlob img3 = this.imageBlobs.get(2);
         ImageBlob img4 = this.imageBlobs.get(3);
         // Four equal 38x38 dip squares, a 2x2 grid inside the same 76 dip area.
         this.loadThumb(img1.imgUrl, 38, 38, thumb1);
         this.loadThumb(img2.imgUrl, 38, 38, thumb2);
         this.loadThumb(img3.imgUrl, 38, 38, thumb3);
         this.loadThumb(img4.imgUrl, 38, 38, thumb4);
      }

      return contentView;
   }

   /**
    * Only URLs starting with "http" are rewritten: text from the file name's last '.' onward
    * becomes "_WxH.jpg", with the size in pixels. For example, if dip2pixel doubles 38x76,
    * ".../a.png" becomes ".../a_76x152.jpg". Other URLs, and file names with no '.', come back
    * unchanged.
    */
   private String resizeImageUrl(String imgUrl, int dipwidth, int dipheight) {
      if (imgUrl == null) {
         return null;
      } else {
         if (imgUrl.startsWith("http")) {
            int newwidth = HelperFunc.dip2pixel(this.context, dipwidth);
            int newheight = HelperFunc.dip2pixel(this.context, dipheight);
            int queryIndex = imgUrl.indexOf('?');
            // The extension is looked for only before any '?', so a dot in the query string is
            // ignored.
            int pathEnd = queryIndex != -1 ? queryIndex : imgUrl.length();
            int lastIndex = imgUrl.lastIndexOf('.', pathEnd - 1);
            if (lastIndex != -1 && lastIndex > imgUrl.lastIndexOf('/', pathEnd - 1)) {
               imgUrl = imgUrl.substring(0, lastIndex) + "_" + newwidth + "x" + newheight + ".jpg";
            }

            AZusLog.d(tag, "newimgUrl1 = " + imgUrl);
         }

         return imgUrl;
      }
   }

   private void loadThumb(String url, int thumbWidthDIP, int thumbHeightDIP, SimpleDraweeView thumb) {
      String newimgUrl = this.resizeImageUrl(url, thumbWidthDIP, thumbHeightDIP);
      // Only onFinalImageSet acts: it clears picLayout's background each time any thumb in the
      // grid finishes. So the first finished image clears it, and later ones have no further
      // effect. The other callbacks do nothing.
      ControllerListener listener = new ControllerListener() {
         public void onSubmit(String s, Object o) {
         }

         public void onFinalImageSet(String s, Object o, Animatable animatable) {
            this.clearBackground(s, (ImageInfo)o, animatable);
         }

         public void onIntermediateImageSet(String s, Object o) {
            this.onIntermediateImage(s, (ImageInfo)o);
         }

         public void onIntermediateImageFailed(String s, Throwable throwable) {
         }

         public void onFailure(String s, Throwable throwable) {
         }

         public void onRelease(String s) {
         }

         private void clearBackground(String id, ImageInfo imageInfo, Animatable animatable) {
            if (SelfMomentThumbCtrl.this.picLayout != null) {
               SelfMomentThumbCtrl.this.picLayout.setBackgroundDrawable(null);
            }

         }

         private void onIntermediateImage(String id, ImageInfo imageInfo) {
         }
      };
      // The rewritten URL goes through SnsImageUtil.getFrescoUrl before becoming the controller's
      // URI. Each thumb gets its own controller and listener.
      thumb.setController(Fresco.newDraweeControllerBuilder().setUri(SnsImageUtil.getFrescoUrl(newimgUrl)).setControllerListener(listener).build());
   }

   static {
      // The simple class name serves as the tag for AZusLog output.
      tag = SelfMomentThumbCtrl.class.getSimpleName();
   }
}
