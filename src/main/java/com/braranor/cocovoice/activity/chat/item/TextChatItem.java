/*
 * Text message row: it renders the message content with emoji and makes links in it clickable. On
 * the first createView, any URLSpan left in the text set by EmojiManager is replaced by a
 * LinkSpan, and the result is cached in linkedText. The long-click and touch listeners set and
 * clear a tag on the text view so a link is not opened after a long click. Phone links open an
 * action sheet with call and copy items, and web links are handed to the host.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class TextChatItem extends ChatItemBase {
	/**
	 * Built once per item and reused on later createView calls; it stays null while the message
	 * content is empty.
	 */
	private Spannable linkedText;
	public TextChatItem(ChatMessageModel message, ChatItemActions host) {
		super(message, host);
	}
	
	/**
	 * Reply and recall are added only when canReply and canRecall allow them; forward, copy,
	 * delete and more options are always added.
	 */
	@Override
	public void createMenu(ActionSheet menu) {
		menu.setTitle(R.string.text_title);
		if (canReply()) {
			menu.addItem(1, R.string.baba_common_reply);
		}
		menu.addItem(5, R.string.chat_forward);
		menu.addItem(4,
				R.string.copy);
		if (super.canRecall()) {
			menu.addItem(
					3,
					R.string.baba_common_recall);
		}
		menu.addItem(2, R.string.Delete);
		menu.addItem(12, R.string.baba_menu_moreoption);
	}

	/**
	 * Picks one of four layouts by direction (received or sent) and by the merged flag.
	 */
	@Override
	public int getContentLayoutId() {
		if (fromOthers) {
			return isSubMergedUi() ? R.layout.chat_text_grecv
					: R.layout.chat_text_recv;
		}
		else
			return isSubMergedUi() ? R.layout.chat_text_gsend : R.layout.chat_text_send;
	}

	@Override
	public View createView(Context context, final ViewCache cache, int index,
			ViewGroup parent) {
		View view = super.createView(context, cache, index, parent);
		cache.setViewFor(view, R.id.msgContentText);
		final View content = view.findViewById(R.id.msgContent);
		final TextView textView = (TextView) cache.getView2(R.id.msgContentText);
		if (linkedText == null && !TextUtils.isEmpty(message.getContent())) {
			EmojiManager.setEmojiText(textView, message.getContent());
			linkedText = linkifySpans(textView.getText(), URLSpan.class, new UrlSpanConverter());
		}
		// When linkedText is null, TextView treats it as empty text.
		textView.setText(linkedText);
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// marks the long click so the following span click is ignored
				textView.setTag(R.id.msgContentText, Boolean.valueOf(true));
				if (content != null) {
					content.performLongClick();
				}
				return true;
			}
		});
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a new press drops any mark left by an earlier long click
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					v.setTag(R.id.msgContentText, null);
				}
				return false;
			}
		});
		return view;
	}
	
	private class UrlSpanConverter implements SpanConverter<URLSpan, LinkSpan> {
		@Override
		public LinkSpan convert(URLSpan span) {
			return new LinkSpan(span.getURL());
		}
	}
	
	private class LinkSpan extends ClickableSpan {
		private String url;
		private Uri uri;
		
		private LinkSpan(String url) {
			super();
			this.url = url;
			uri = Uri.parse(url);
		}
		
		/**
		 * A tag left by the long-click listener means this click ends a long press, so the tag is
		 * cleared and the link is ignored.
		 */
		@Override
		public void onClick(View widget) {
			Object obj = widget.getTag(R.id.msgContentText);
			if (obj != null) {
				widget.setTag(R.id.msgContentText, null);
				return;
			}
			
			String scheme = uri.getScheme();
			// For tel links, the sheet title is the number (the scheme-specific part). The copy
			// item is left out for the service account.
			if ("tel".equals(scheme)) {
				ActionSheet menu = ActionSheetFactory.createActionSheet(widget.getContext());
				menu.addItem(10, R.string.chats_call);
				if (!isServiceAccount(message))
				{
					menu.addItem(4, R.string.copy);
				}
				menu.addItem(11, R.string.Cancel);
				menu.setTitle(uri.getSchemeSpecificPart());
				menu.setListener(menuListener);
				menu.show();
				
			} else if ("http".equals(scheme) || "https".equals(scheme)) {
				TextChatItem.this.host.openUri(widget.getContext(), url, false, -1);
			} else if("mailto".equals(scheme)) {
			}
		}
		
		/**
		 * Item 4 copies the number. Item 10 opens the dialer with the number through ACTION_DIAL,
		 * which does not place the call itself.
		 */
		private ActionSheet.ActionSheetListener menuListener = new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemSelected(Context context, int itemId) {
				switch (itemId) {
				case 4:
					CallUtil.copyToClipboard(uri.getSchemeSpecificPart());
					break;
				case 10:
					CocoBaseActivity.updateChecked.set(true);
					context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Replaces each span of spanType with the converter's span over the same range and with the
	 * same flags. For example, a URLSpan on characters 6 to 20 becomes a LinkSpan on 6 to 20.
	 * Start, end and flags are read before removeSpan, because a removed span no longer has a
	 * position.
	 */
	private static <A extends CharacterStyle, B extends CharacterStyle> Spannable linkifySpans(
			CharSequence text, Class<A> spanType, SpanConverter<A, B> spanConverter) {
		SpannableString spannable = new SpannableString(text);
		int length = spannable.length();
		A[] spans = spannable.getSpans(0, length, spanType);
		int count = spans.length;
		for (int i = 0; i < count; i++) {
			A span = spans[i];
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			int flag = spannable.getSpanFlags(span);
			spannable.removeSpan(span);
			spannable.setSpan(spanConverter.convert(span), start, end, flag);
		}
		return spannable;
	}
	
	/**
	 * Maps one span to its replacement for linkifySpans.
	 */
	private interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
		B convert(A span);
	}
}
