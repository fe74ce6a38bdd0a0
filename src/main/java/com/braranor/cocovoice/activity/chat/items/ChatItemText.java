/*
 * Displays a text chat message with emoji rendering and with link spans replaced by spans this
 * class handles itself. creatItemView builds the spannable once per item through EmojiFactory and
 * replaceSpans and caches it for later views. A long click on the text is forwarded to the message
 * container and marks the text view with a tag keyed by R.id.msgContentText. The touch listener
 * clears that mark on each new press, and ClickableLinkSpan.onClick consumes it, so the click
 * ending a long press opens no link. Web links go to the actions' dealLink, and phone links open a
 * call and copy menu.
 */
package com.braranor.cocovoice.activity.chat.items;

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
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ChatItemText  extends BaseChatItem {


	/**
	 * Cached result of the emoji and link conversion; stays null when the content is empty, so the
	 * text view is given null text.
	 */
	private Spannable contentSpannable;

	public ChatItemText(ChatMessageModel msgInfo, ChatItemActions actions) {
		super(msgInfo, actions);
	}

	@Override
	public void updateMenu(ICocoContextMenu menu) {
		menu.setHeaderTitle(R.string.text_title);
		if(canReplyNow()){
			menu.addItem(1, R.string.baba_common_reply);
		}
		menu.addItem(4, R.string.chat_forward);
		menu.addItem(3, R.string.copy);
		menu.addItem(2, R.string.Delete);
		menu.addItem(11, R.string.baba_menu_moreoption);
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		View view = super.creatItemView(context, holder, position, parent);
		holder.set(view, R.id.msgContentText);

		final View containerView = view.findViewById(R.id.msgContent);
		
		final TextView textView = (TextView) holder.get(R.id.msgContentText);
		// Converts only once per item; recycled or recreated views reuse the same spannable.
		if (contentSpannable == null && !TextUtils.isEmpty(m_msgInfo.getContent())) {
			EmojiFactory.setText(textView, m_msgInfo.getContent());
			// Reads back the text EmojiFactory placed in the view and swaps each URLSpan in it for
			// a ClickableLinkSpan.
			contentSpannable = replaceSpans(textView.getText(), URLSpan.class, new UrlSpanConverter());
		}
		textView.setText(contentSpannable);

		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// marks the long click so the span click that follows it is ignored
				textView.setTag(R.id.msgContentText, true);
				if (containerView != null) {
					containerView.performLongClick();
				}
				// Consuming the long click keeps the text view from handling it further.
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
				// Returning false leaves the touch to normal handling, so link clicks and long
				// clicks still fire.
				return false;
			}
		});

		return view;
	}


	@Override
	public int getSubItemLayout() {
    // Chooses among four layouts by direction and whether the merged UI is used.
    if (isRevItem) {
      if (isSubMergedUi()) {
        return R.layout.chat_text_grecv;
      }
      return R.layout.chat_text_recv;
    }

    if (isSubMergedUi()){
      return R.layout.chat_text_gsend;
    }
    return R.layout.chat_text_send;
  }


  private class ClickableLinkSpan extends ClickableSpan {
		private String url;

		private Uri uri;

		private ClickableLinkSpan(String url) {
			this.url = url;
			this.uri = Uri.parse(url);
		}

		/**
		 * Id 9 sets updateChecked and opens the dialer with the tel URI; id 3 copies the number,
		 * e.g. "tel:12345" copies "12345"; any other id, such as Cancel's 10, does nothing.
		 */
		private ICocoContextMenu.ICocoContextMenuItemClickListener menuListener = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
			@Override
			public void onCocoContextMenuItemClick(Context context, int itemId) {
				switch (itemId) {
					case 9:
						CocoBaseActivity.updateChecked.set(true);
						context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
						break;
					case 3:
						ChatUtil.copyText(uri.getSchemeSpecificPart());
						break;
				}
			}
		};

		@Override
		public void onClick(View widget) {
			// A tag left by the long-click listener means this click ends a long press, so it is
			// swallowed and the mark is cleared.
			Object tag = widget.getTag(R.id.msgContentText);
			if (tag != null) {
				widget.setTag(R.id.msgContentText, null);
				return;
			}

			// Dispatches on the URI scheme: http and https go to dealLink, and tel shows a menu
			// titled with the number.
			String scheme = uri.getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				m_actions.dealLink(widget.getContext(), url, false);
			} else if ("tel".equals(scheme)) {
				ICocoContextMenu menu = CocoContextMenu.createContextMenu(widget.getContext());
				menu.addItem(9, R.string.chats_call);
				// The copy entry is left out when isCocoTeam reports true for this message.
				if (!isCocoTeam(m_msgInfo)) {
					menu.addItem(3, R.string.copy);
				}
				menu.addItem(10, R.string.Cancel);
				menu.setHeaderTitle(uri.getSchemeSpecificPart());
				menu.setCocoMenuItemClickListener(menuListener);
				menu.show();
			} else if ("mailto".equals(scheme)) {

			}
		}
	}

	/**
	 * Maps one span type to another, letting replaceSpans stay independent of the span classes.
	 */
	private interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
		B convert(A span);
	}

	private class UrlSpanConverter implements SpanConverter<URLSpan, ClickableLinkSpan> {
		@Override
		public ClickableLinkSpan convert(URLSpan span) {
			return new ClickableLinkSpan(span.getURL());
		}
	}

	// replaces every span of the given type with the converter's span over the same range and flags
	private static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceSpans(CharSequence text, Class<A> spanType, SpanConverter<A, B> converter) {
		// Works on a new SpannableString holding the text and its spans, so the input sequence is
		// left unchanged.
		final Spannable spanned = new SpannableString(text);
		A[] spans = spanned.getSpans(0, spanned.length(), spanType);
		for (A span : spans) {
			int spanStart = spanned.getSpanStart(span);
			int spanEnd = spanned.getSpanEnd(span);
			int spanFlags = spanned.getSpanFlags(span);
			// Removing before setting leaves exactly one span over each range, with the original
			// start, end and flags kept.
			spanned.removeSpan(span);
			spanned.setSpan(converter.convert(span), spanStart, spanEnd, spanFlags);
		}
		return spanned;
	}
}
