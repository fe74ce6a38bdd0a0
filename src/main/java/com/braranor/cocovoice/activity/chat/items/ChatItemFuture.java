/*
 * Placeholder row for a message this client cannot show, drawn as received text that asks the user
 * to update. The text is built when the view is created. getLinkStringBuilder finds one string
 * inside another and turns the match into a MarketLinkSpan, and LinkMovementMethod lets a tap on
 * that span open the app's store page.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChatItemFuture extends BaseChatItem {
  public ChatItemFuture(ChatMessageModel msgInfo, ChatItemActions actions) {
    super(msgInfo, actions);
  }

  @Override
  public void updateMenu(ICocoContextMenu menu) {
    menu.setHeaderTitle(R.string.message);
    // Only delete and more options are offered.
    menu.addItem(2, R.string.Delete);
    menu.addItem(11, R.string.baba_menu_moreoption);
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup
      parent) {
    View convertView = super.creatItemView(context, holder, position, parent);
    holder.set(convertView, R.id.msgContentText);
    // The prompt does not depend on the message, so it is set once here and drawItemView is not
    // overridden.
    TextView future_view = (TextView) holder.get(R.id.msgContentText);
    // Without a movement method the ClickableSpan receives no taps.
    future_view.setMovementMethod(LinkMovementMethod.getInstance());
    future_view.setText(this.getLinkStringBuilder(BabaApplication.getAppContext().getResources()
            .getString(R.string.baba_version_old_updatesoma),
        BabaApplication.getAppContext().getResources().getString(R.string.baba_old_updatetip)));
    return convertView;
  }

  @Override
  public int getSubItemLayout() {
    return R.layout.chat_text_recv;
  }

  @Override protected boolean enableAvatarLongClick() {
    return false;
  }

  // Marks the first case-insensitive match of source in target as a link to the market page.
  protected SpannableStringBuilder getLinkStringBuilder(String source, String target) {
    SpannableStringBuilder stb = new SpannableStringBuilder(target);
    Pattern pa = null;
    try {
      // source is compiled as a regex, so its special characters change the match, and an invalid
      // pattern returns the text with no link. Example: source "update" and target "Please Update
      // now" link characters 7 to 13.
      pa = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
    } catch (PatternSyntaxException e) {
      e.printStackTrace();
      return stb;
    }
    Matcher ma = pa.matcher(stb);
    // Drops any existing spans so the result holds at most the one link.
    stb.clearSpans();
    if (ma.find()) {
      MarketLinkSpan link = new MarketLinkSpan();
      stb.setSpan(link, ma.start(), ma.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return stb;
  }

  /**
   * Opens the store listing: it tries a market: URI first and falls back to a web URL, and if both
   * fail the click does nothing.
   */
  class MarketLinkSpan extends ClickableSpan {
    @Override public void onClick(View widget) {
      try {
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.braranor.baba"));
        widget.getContext().startActivity(intent);
      } catch (Exception e) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://market.android.com/details?id=com.braranor.baba"));
          widget.getContext().startActivity(intent);
        } catch (Exception e1) {
          return;
        }
      }
    }

    /**
     * Draws the link in a fixed color, underlined and bold, instead of the text view's own link
     * style.
     */
    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(Color.parseColor("#659800"));
      ds.setUnderlineText(true);
      ds.setFakeBoldText(true);
    }
  }

}
