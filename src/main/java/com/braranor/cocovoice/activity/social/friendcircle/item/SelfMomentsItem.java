/*
 * Renders one row of a user's own moments list from a topic model: creatItemView caches the child
 * views in the holder, and drawItemView fills them. Drawing runs two independent binders, one for
 * a multi-image block and one for a web-clip frame, and each hides its block unless the topic's
 * datatype matches, so at most one block shows per row. The date column is filled only when
 * showDate is set; otherwise it is made invisible, so it still takes its space. Clicks on either
 * block go to the optional callback.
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
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.social.friendcircle.SelfMomentActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SelfMomentThumbCtrl;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SnsImageUtil;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.Date;
import java.util.List;

public class SelfMomentsItem extends BaseListItemData {

	SnsTopicModel topic;
	Context context;
	boolean showDate;
	/**
	 * May be null; the shared listener then ignores clicks.
	 */
	SelfMomentClickCallback clickCallback;

	/**
	 * One listener shared by the image block and the web frame, so both report the same
	 * argument-less click.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickCallback != null) {
				clickCallback.onClick();
			}
		}
	};

	public SelfMomentsItem(Context context, SnsTopicModel msg, boolean showDate, SelfMomentClickCallback clickCallback) {
		topic = msg;
		this.context = context;
		this.clickCallback = clickCallback;
		this.showDate = showDate;
	}

	@Override
	public View creatItemView(Context ctx, ListItemViewHolder holder, int idx, ViewGroup parent) {
		View convertView = super.creatItemView(ctx, holder, idx, parent);

		// Views are looked up once here, and drawItemView and the binders read them back from the
		// holder by id, so every id used later must be registered here.
		holder.set(convertView, R.id.list_item_self_moment_date_layout);
		holder.set(convertView, R.id.list_item_self_moment_day);
		holder.set(convertView, R.id.list_item_self_moment_month);
		holder.set(convertView, R.id.list_item_self_moment_pic_layout);
		holder.set(convertView, R.id.list_item_self_moment_text);
		holder.set(convertView, R.id.list_item_self_moment_moment_count);
		holder.set(convertView, R.id.list_item_self_moment_location);

		holder.set(convertView, R.id.list_item_self_comment_click_item);
		holder.set(convertView, R.id.web_frame);
		holder.set(convertView, R.id.web_icon);
		holder.set(convertView, R.id.web_desc);
		holder.set(convertView, R.id.web_location);
		holder.set(convertView, R.id.web_moment_desc);

		return convertView;
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, int idx, View convertView, ViewGroup parent) {
		TextView day = (TextView) holder.get(R.id.list_item_self_moment_day);
		TextView month = (TextView) holder.get(R.id.list_item_self_moment_month);

		// Both binders run for every row because a recycled view may still show the other block
		// from an earlier topic.
		bindMultiImagesPart(holder);
		bindWebclipPart(holder);
		if (showDate) {
			month.setVisibility(View.VISIBLE);
			day.setVisibility(View.VISIBLE);

			// srvtime is read as milliseconds since the epoch in the device's time zone. getMonth
			// is 0-based, so January reads SelfMomentActivity.MONTH_NAMES[0].
			Date date = new Date(topic.srvtime);
			int mon = date.getMonth();
			int d = date.getDate();
			month.setText("" + SelfMomentActivity.MONTH_NAMES[mon]);
			day.setText(d + "");

		} else {
			month.setVisibility(View.INVISIBLE);
			day.setVisibility(View.INVISIBLE);
		}

	}

	private void bindMultiImagesPart(ListItemViewHolder holder) {
		// Any datatype other than 23 hides the image block; datatype 23 with a blob of another
		// type hides it too.
		if (23 != topic.getDatatype()) {
			holder.get(R.id.list_item_self_comment_click_item).setVisibility(View.GONE);
		} else {
			if (topic.getBlob() != null && topic.getBlob() instanceof MultiImagesBlob) {
				holder.get(R.id.list_item_self_comment_click_item).setVisibility(View.VISIBLE);
				FrameLayout picLayout = (FrameLayout) holder.get(R.id.list_item_self_moment_pic_layout);
				TextView momentCount = (TextView) holder.get(R.id.list_item_self_moment_moment_count);
				TextView location = (TextView) holder.get(R.id.list_item_self_moment_location);
				TextView textDesc = (TextView) holder.get(R.id.list_item_self_moment_text);

				MultiImagesBlob multi = (MultiImagesBlob) topic.getBlob();
				List blobList = multi.getBlobs();
				GeoBlob geo = multi.getGeo();
				// A single image or a null list leaves the count empty; three images format the
				// moments_num_moment string with "3".
				if (blobList == null || blobList.size() == 1) {
					momentCount.setText("");
				} else {
					momentCount.setText(context.getString(R.string.moments_num_moment, blobList.size() + ""));
				}

				LinearLayout momentDate = (LinearLayout) holder.get(R.id.list_item_self_moment_date_layout);
				// The bottom padding goes on the date layout's parent: 18 dp when the place-name
				// line is shown, 30 dp when it is gone. Both branches set it because the row view
				// is reused.
				View paddingParent = (View) momentDate.getParent();
				if (geo != null && !TextUtils.isEmpty(geo.poiname)) {
					location.setText(geo.poiname);
					location.setVisibility(View.VISIBLE);
					paddingParent.setPadding(0, 0, 0, HelperFunc.dp(18));
				} else {
					location.setText("");
					location.setVisibility(View.GONE);
					paddingParent.setPadding(0, 0, 0, HelperFunc.dp(30));

				}

				holder.get(R.id.list_item_self_comment_click_item).setOnClickListener(clickListener);

				// The default background is set before the thumbnails are built; the
				// SelfMomentThumbCtrl instance is not kept, only constructed with the blob list
				// and the layout.
				picLayout.setBackgroundResource(R.drawable.shape_moments_pic_default_bg);
				new SelfMomentThumbCtrl(context, blobList, picLayout);

				// Content is cleared when null so a recycled row does not keep an earlier topic's
				// text.
				if (topic.getContent() != null) {
					EmojiFactory.setText(textDesc, topic.getContent());
				} else {
					textDesc.setText("");
				}
			} else {
				holder.get(R.id.list_item_self_comment_click_item).setVisibility(View.GONE);
			}
		}
	}

	private void bindWebclipPart(ListItemViewHolder holder) {
		// Datatype 17 shows the web frame and wires its click; the fields inside are filled only
		// when the blob is a MultiWebclipBlob.
		if (17 == topic.getDatatype()) {
			holder.get(R.id.web_frame).setVisibility(View.VISIBLE);
			holder.get(R.id.web_frame).setOnClickListener(clickListener);
			if (topic.getBlob() != null && topic.getBlob() instanceof MultiWebclipBlob) {
				TextView webMomentDesc = (TextView) holder.get(R.id.web_moment_desc);

				// The caption line is hidden for null or empty content and otherwise drawn with
				// emoji handling.
				if (TextUtils.isEmpty(topic.getContent())) {
					webMomentDesc.setVisibility(View.GONE);
				} else {
					webMomentDesc.setVisibility(View.VISIBLE);
					EmojiFactory.setText(webMomentDesc, topic.getContent());
				}

				MultiWebclipBlob multiWeb = (MultiWebclipBlob) topic.getBlob();
				WebclipBlob web = multiWeb.getWeb();

				// Without a clip, the icon URI and label are cleared so no earlier row's image
				// stays.
				if (web != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) holder.get(R.id.web_icon);
					TextView textView = (TextView) holder.get(R.id.web_desc);
					SnsImageUtil.setFrescoImage(imageView, web.imgurl);
					// The label falls back from title to description to URL: a clip with an empty
					// title and a description shows the description.
					if (TextUtils.isEmpty(web.title)) {
						if (TextUtils.isEmpty(web.desc)) {
							textView.setText(web.url);
						} else {
							textView.setText(web.desc);
						}
					} else {
						textView.setText(web.title);
					}
				} else {
					((SimpleDraweeView) holder.get(R.id.web_icon)).setImageURI((Uri) null);
					((TextView) holder.get(R.id.web_desc)).setText("");
				}

				GeoBlob geo = multiWeb.getGeo();

				// Same padding rule as the image block, with web_location as the place-name line:
				// 18 dp with a place name, 30 dp without.
				LinearLayout momentDate = (LinearLayout) holder.get(R.id.list_item_self_moment_date_layout);
				TextView location = (TextView) holder.get(R.id.web_location);
				View paddingParent = (View) momentDate.getParent();
				if (geo != null && !TextUtils.isEmpty(geo.poiname)) {
					location.setText(geo.poiname);
					location.setVisibility(View.VISIBLE);
					paddingParent.setPadding(0, 0, 0, HelperFunc.dp(18));
				} else {
					location.setText("");
					location.setVisibility(View.GONE);
					paddingParent.setPadding(0, 0, 0, HelperFunc.dp(30));
				}
			}
		} else {
			holder.get(R.id.web_frame).setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_self_moment_item;
	}

}
