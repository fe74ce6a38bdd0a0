/*
 * Renders a chat message holding several rich media entries as one stacked bubble: a first entry
 * with a title and large picture, then one inflated row per other entry. createView builds the
 * rows once and gives each a click listener that opens its url. Each row also gets a tag with its
 * position, and all rows share one long-click listener. bindView later refills text and images
 * into those rows, finding them by the same computed ids. The long-click listener and
 * MenuItemClickHandler read richMediaBlob, clickPos and message from this bubble.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.model.blobs.MutiRichMediaBlob;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MutiRichMediaChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

import java.util.List;

public class MultiRichMediaBubble extends ChatItemBase {
	final static String TAG = "t";
	private String title; // 当前消息标题
	MutiRichMediaBlob richMediaBlob;
	private DraweeController draweeController;
	/**
	 * Written by the long-click listener from the pressed row's tag and read by
	 * MenuItemClickHandler when forwarding; it stays -1 until the first long press.
	 */
	int clickPos = -1; // 当前点击图文的位置 0代表第一条图文
	private View.OnLongClickListener longClickListener;

	public MultiRichMediaBubble(ChatMessageModel m, ChatItemActions h) {
		super(m, h);
		longClickListener = new MultiRichMediaLongClickListener(this);
		MutiRichMediaChatMessage mm = (MutiRichMediaChatMessage) m;
		richMediaBlob = mm.getBlobObj();

		String url = richMediaBlob.getFirstRichMedia().prewImgUrl;
		if (!TextUtils.isEmpty(url)) {
			String path = FileCacheStore.getCacheFilePathByUrl(url);
			if (TextUtils.isEmpty(path)) {
				draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(url).build();
			} else {
				Uri mUri = Uri.parse("file://" + path);
				draweeController = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(mUri).build();

			}
		}
	}


	@Override
	public int getContentLayoutId() {
		return R.layout.chat_muti_richmedia;
	}

	@Override
	public void createMenu(ActionSheet actionSheet) {
		// These ids 5, 2 and 12 are the ones MenuItemClickHandler switches on.
		actionSheet.addItem(5, R.string.chat_forward);
		actionSheet.addItem(2, R.string.Delete);
		actionSheet.addItem(12, R.string.baba_menu_moreoption);

	}

	@Override
	public void bindView(ViewCache holder, int position, View contentView,
			ViewGroup parent) {
		updateCheckbox(contentView, holder);
        TextView timeView = (TextView) holder.getView2(R.id.news_time);
        timeView.setText(formatTime(message.getDisplaytime()));

        TextView titleView = (TextView) holder.getView2(R.id.news_title);
		// Only the first entry's title goes into the shared title view; the other rows get theirs
		// in the loop below.
		title = richMediaBlob.getFirstRichMedia().title;
		titleView.setText(title);

		SimpleDraweeView picView = (SimpleDraweeView) holder.getView2(R.id.news_pic);

		if (TextUtils.isEmpty(richMediaBlob.getFirstRichMedia().prewImgUrl)) {
			picView.setVisibility(View.GONE);
		} else {
			picView.setVisibility(View.VISIBLE);
			picView.setController(draweeController);

		}

		List<RichMediaBlob> otherRichMedias = richMediaBlob.getOtherRichMedias();
		if (otherRichMedias != null && otherRichMedias.size() > 0) {
			for (int i = 0; i < richMediaBlob.getOtherRichMedias().size(); i++) {
				// Rows were given these ids in createView, so each index here must have a row made
				// there for the same list.
				View mutiLayout = contentView.findViewById(256 * 1024 * 1024 + i);
				TextView titleView2 = (TextView) mutiLayout.findViewById(R.id.news_title);
				titleView2.setText(otherRichMedias.get(i).title);
				ImageViewEx picView2 = (ImageViewEx) mutiLayout.findViewById(R.id.news_pic);
				picView2.loadImage(otherRichMedias.get(i).prewImgUrl);
			}
		}

	}

	@Override
	public View createView(final Context context, ViewCache holder, int position,
			ViewGroup parent) {
		View contentView = super.createView(context, holder, position, parent);
		View picView = contentView.findViewById(R.id.news_pic);

		// The first entry's container opens its url, and for service accounts the open is also
		// reported with the entry's title and the message's display time.
		View rlLayout = contentView.findViewById(R.id.news_layout);
		//第一条图文
		rlLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				host.openUri(context, richMediaBlob.getFirstRichMedia().url, true,message.getFromtype());
				if (isServiceAccount(message)) {
					MiscRpcRequests.traceSomaTeam(richMediaBlob.getFirstRichMedia().title,message.displaytime);
				}
				
			}
		});
		

		rlLayout.setTag(0);// 第一条图文设置tag 为0
		rlLayout.setOnLongClickListener(longClickListener);
		rlLayout.setFocusable(true);
		// A positive height from the blob fixes the picture's height; zero or less keeps the
		// layout's own.
		if (richMediaBlob.getFirstRichMedia().height > 0) {
			picView.getLayoutParams().height = richMediaBlob.getFirstRichMedia().height;
		}

        LinearLayout contentPanel = (LinearLayout) contentView
				.findViewById(R.id.msgContent);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		List<RichMediaBlob> otherRichMedias = richMediaBlob
				.getOtherRichMedias();
		if (otherRichMedias != null && otherRichMedias.size() > 0) {
			for (int i = 0; i < richMediaBlob.getOtherRichMedias().size(); i++) {
				
				final int ii = i;
				View mutiLayout = null;

				// The last row uses a different layout from the middle ones: with three other
				// entries, indices 0 and 1 get the middle layout and index 2 the last.
				if (i == otherRichMedias.size() - 1) {
					mutiLayout = inflater.inflate(
							R.layout.chat_item_news_last, null);
				} else {
					mutiLayout = inflater.inflate(
							R.layout.chat_item_news_middle, null);
				}
				// The id is a fixed base plus the index, the same formula bindView uses to find
				// the row again.
				mutiLayout.setId(256 * 1024 * 1024 + i);
				contentPanel.addView(mutiLayout);

				// The url and title are copied into finals so each row's listener keeps its own
				// row's values.
				final String otherUrl = otherRichMedias.get(i).url;
				final String otherTitle = otherRichMedias.get(i).title;

				mutiLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						host.openUri(context, otherUrl, true,message.getFromtype());
						if (isServiceAccount(message)) {
							MiscRpcRequests.traceSomaTeam(otherTitle,message.displaytime);
						}
					}
				});
				mutiLayout.setTag(ii + 1);// 其他图文设置tag 从1开始，因为第一条图文tag 为0
				mutiLayout.setOnLongClickListener(longClickListener);
				mutiLayout.setFocusable(true);

			}

		}

		// Registering these views in the holder lets bindView fetch them with getView2.
		holder.putView(R.id.msgContent, contentPanel);
		holder.putView(R.id.news_pic, picView);
		holder.setViewFor(contentView, R.id.news_title);
		holder.setViewFor(contentView, R.id.news_time);
		return contentView;
	}

	@Override
	protected boolean hasContentView() {
		return false;
	}

	@Override
	public boolean hasMergeAbility() {
		return false;
	}

	/**
	 * Taps are handled by the per-row listeners set in createView.
	 */
	@Override
	public void onContentClick(Context context) {
		
	}
}
