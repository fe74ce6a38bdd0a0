/*
 * Renders one entry of the user's own moment timeline: an optional day and month stamp, then a
 * picture block or a web-link block chosen by the topic's data type. createView registers every
 * child id in the ViewCache; bindView then runs bindPictures and bindWebLink, and each hides its
 * own block unless the type matches (23 for pictures, 17 for web links), so at most one block is
 * shown. Taps on either block go to the shared MomentItemClickListener.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.social.friendcircle.SelfMomentBaseActivity;
import com.braranor.cocovoice.activity.social.friendcircle.ThumbnailGrid;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.Date;
import java.util.List;

public class SelfMomentItem extends BaseListItem {

	SnsTopicModel topic;
	/**
	 * Used for string formatting and the ThumbnailGrid; it is separate from the context passed
	 * into createView.
	 */
	Context context;
	MomentItemClickListener listener;
	/**
	 * When false the day and month views become INVISIBLE rather than GONE, so their space in the
	 * layout is kept.
	 */
	boolean showDate;

	public SelfMomentItem(Context context, SnsTopicModel topic,
			boolean showDate, MomentItemClickListener listener) {
		this.topic = topic;
		this.context = context;
		this.listener = listener;
		this.showDate = showDate;
	}

	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		// Every id later read through getView2 is registered here; a view added to binding needs a
		// matching line.
		viewCache.setViewFor(view, R.id.list_item_self_moment_date_layout);
		viewCache.setViewFor(view, R.id.list_item_self_moment_day);
		viewCache.setViewFor(view, R.id.list_item_self_moment_month);
		viewCache.setViewFor(view, R.id.list_item_self_moment_pic_layout);
		viewCache.setViewFor(view, R.id.list_item_self_moment_text);
		viewCache.setViewFor(view, R.id.list_item_self_moment_moment_count);
        viewCache.setViewFor(view, R.id.list_item_self_moment_location);
		viewCache.setViewFor(view, R.id.list_item_self_comment_click_item);
		viewCache.setViewFor(view, R.id.web_frame);
		viewCache.setViewFor(view, R.id.web_icon);
		viewCache.setViewFor(view, R.id.web_desc);
		viewCache.setViewFor(view, R.id.web_location);
		viewCache.setViewFor(view, R.id.web_moment_desc);
		return view;
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View view,
			ViewGroup parent) {
		TextView dateView = (TextView) viewCache
				.getView2(R.id.list_item_self_moment_day);
		TextView monthView = (TextView) viewCache
				.getView2(R.id.list_item_self_moment_month);

		// Both binders run on every bind because a recycled row may still show the other block;
		// each one sets its own block's visibility.
		bindPictures(viewCache);
		bindWebLink(viewCache);

		if (showDate) {
			monthView.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.VISIBLE);
			// srvtime is used as epoch milliseconds; getMonth is zero-based, so a March time gives
			// index 2 into MONTH_NAMES.
			Date ddd = new Date(topic.srvtime);
			int month = ddd.getMonth();
			int date = ddd.getDate();
			monthView.setText("" + SelfMomentBaseActivity.MONTH_NAMES[month]);
			dateView.setText("" + date);
		} else {
			monthView.setVisibility(View.INVISIBLE);
			dateView.setVisibility(View.INVISIBLE);
		}

	}

	private void bindPictures(ViewCache viewCache) {
		// A type other than 23, or a 23 whose blob is not a MultiImagesBlob, hides the clickable
		// picture block and returns without touching its children.
		if (23 != topic.getDatatype()) {
			viewCache.getView2(R.id.list_item_self_comment_click_item)
					.setVisibility(View.GONE);
			return;
		}
		/**
		 * 图片
		 */
		if (topic.getBlob() == null
				|| !(topic.getBlob() instanceof MultiImagesBlob)) {
			viewCache.getView2(R.id.list_item_self_comment_click_item)
					.setVisibility(View.GONE);
			return;
		}

		viewCache.getView2(R.id.list_item_self_comment_click_item)
				.setVisibility(View.VISIBLE);
		FrameLayout container = (FrameLayout) viewCache
				.getView2(R.id.list_item_self_moment_pic_layout);
		TextView countView = (TextView) viewCache
				.getView2(R.id.list_item_self_moment_moment_count);
        TextView locationView = (TextView) viewCache.getView2(R.id.list_item_self_moment_location);
		TextView itemDescView = (TextView) viewCache
				.getView2(R.id.list_item_self_moment_text);
		MultiImagesBlob mixImagesBlob = (MultiImagesBlob) topic.getBlob();
		List imgBlobs = mixImagesBlob.getBlobs();
		GeoBlob geoBlob = mixImagesBlob.getGeo();
		// A null list or a single image leaves the count empty; otherwise the size is formatted
		// in, so three images give "3" and an empty list gives "0".
		if (imgBlobs == null || imgBlobs.size() == 1) {
			countView.setText("");
		} else {
			countView.setText(context.getString(
					R.string.moments_num_moment,
					"" + imgBlobs.size()));
		}
        LinearLayout dateLayout = (LinearLayout) viewCache.getView2(R.id.list_item_self_moment_date_layout);
        // Bottom padding on the date layout's parent is 18dp when a place name fills the location
        // line and 30dp when it is hidden.
        View parent = (View)dateLayout.getParent();
        if(geoBlob != null && !TextUtils.isEmpty(geoBlob.poiname)) {
        	locationView.setText(geoBlob.poiname);
        	locationView.setVisibility(View.VISIBLE);
        	parent.setPadding(0, 0, 0, AppUtils.dpToPx(18));
        } else {
        	locationView.setText("");
        	locationView.setVisibility(View.GONE);
        	parent.setPadding(0, 0, 0, AppUtils.dpToPx(30));
        }
		viewCache.getView2(R.id.list_item_self_comment_click_item)
				.setOnClickListener(clickListener);

		container.setBackgroundResource(R.drawable.shape_moments_pic_default_bg);
		// A new ThumbnailGrid is built on each bind to fill the container; the instance is not
		// kept.
		new ThumbnailGrid(context, imgBlobs, container);

		// Text is cleared when content is null so a reused view does not keep an earlier moment's
		// text.
		if (topic.getContent() != null) {
			EmojiManager.setEmojiText(itemDescView, topic.getContent());
		} else {
			itemDescView.setText("");
		}
	}

	private void bindWebLink(ViewCache viewCache) {
		/**
		 * webLink
		 */
		if (17 != topic.getDatatype()) {
			viewCache.getView2(R.id.web_frame).setVisibility(View.GONE);
			return;
		}
		// The frame is shown and made clickable before the blob check; without a MultiWebclipBlob
		// the method returns and the child views keep what they held.
		viewCache.getView2(R.id.web_frame).setVisibility(View.VISIBLE);
		viewCache.getView2(R.id.web_frame).setOnClickListener(clickListener);
		if (topic.getBlob() == null
				|| !(topic.getBlob() instanceof MultiWebclipBlob)) {
			return;
		}
		TextView locationView = (TextView) viewCache.getView2(R.id.web_moment_desc);
		// This view carries the moment's own text and is hidden when that text is null or empty.
		if(TextUtils.isEmpty(topic.getContent())) {
			locationView.setVisibility(View.GONE);
		} else {
			locationView.setVisibility(View.VISIBLE);
			EmojiManager.setEmojiText(locationView, topic.getContent());
		}
		MultiWebclipBlob multiWebclipBlob = (MultiWebclipBlob) topic.getBlob();
		WebclipBlob webclip = multiWebclipBlob.getWeb();
		// With no webclip the icon and label are cleared so a reused row shows nothing from an
		// earlier moment.
		if(webclip != null) {
			SimpleDraweeView imageView = (SimpleDraweeView) viewCache.getView2(R.id.web_icon);
	        TextView itemDescView = (TextView) viewCache.getView2(R.id.web_desc);
	        ImageHelper.loadImage(imageView, webclip.imgurl);

			// The label falls back from title to desc to url: an empty title with desc "x" shows
			// "x".
			if (TextUtils.isEmpty(webclip.title)) {
				if(TextUtils.isEmpty(webclip.desc)) {
					itemDescView.setText(webclip.url);
				} else {
					itemDescView.setText(webclip.desc);
				}
			} else {
				itemDescView.setText(webclip.title);
			}
		} else {
			((SimpleDraweeView) viewCache.getView2(R.id.web_icon)).setImageURI((Uri) null);
			((TextView) viewCache.getView2(R.id.web_desc)).setText("");
		}

        // Same place-name and padding rule as in bindPictures, but using the web_location view.
        GeoBlob geoBlob = multiWebclipBlob.getGeo();
        LinearLayout dateLayout = (LinearLayout) viewCache.getView2(R.id.list_item_self_moment_date_layout);
        TextView itemDescView1 = (TextView) viewCache.getView2(R.id.web_location);
        View parent = (View)dateLayout.getParent();
        if(geoBlob != null && !TextUtils.isEmpty(geoBlob.poiname)) {
        	itemDescView1.setText(geoBlob.poiname);
        	itemDescView1.setVisibility(View.VISIBLE);
        	parent.setPadding(0, 0, 0, AppUtils.dpToPx(18));
        } else {
        	itemDescView1.setText("");
        	itemDescView1.setVisibility(View.GONE);
        	parent.setPadding(0, 0, 0, AppUtils.dpToPx(30));
        }
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_self_moment_item;
	}

	/**
	 * Shared by both blocks; does nothing when the item was built with a null listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != listener) {
				listener.onItemClick();
			}
		}
	};
}
