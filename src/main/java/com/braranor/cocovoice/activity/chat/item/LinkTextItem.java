/*
 * Renders a fixed localized notice in the text receive layout and turns the first match of a
 * localized regular expression into a link that opens a market details page. createView reads both
 * strings from app resources and passes them to buildSpannedText, which attaches one
 * UpdateLinkSpan. The message's own content is not shown, and the menu offers only Delete and more
 * options.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LinkTextItem extends ChatItemBase {

    public LinkTextItem(ChatMessageModel message, ChatItemActions host) {
        super(message, host);
    }

    @Override
    protected boolean allowAvatarLongClick() {
        return false;
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.message);
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.chat_text_recv;
    }

    @Override
    public View createView(Context context, ViewCache cache, int idx, ViewGroup parent) {
        View v = super.createView(context, cache, idx, parent);
        cache.setViewFor(v, R.id.msgContentText);
        TextView msgTv = (TextView) cache.getView2(R.id.msgContentText);
        // Without LinkMovementMethod, the ClickableSpan would be drawn but would not receive
        // clicks.
        msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        msgTv.setText(buildSpannedText(BabaApplication.getAppContext().getResources().getString(R.string.baba_version_old_updatesoma), BabaApplication
                .getAppContext().getResources().getString(R.string.baba_old_updatetip)));
        return v;
    }

    /**
     * Compiles the pattern case-insensitively; an invalid pattern returns the text without any
     * span. Only the first match gets a span: the pattern update on Please update now marks
     * characters 7 to 13. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
     * link.
     */
    protected SpannableStringBuilder buildSpannedText(String pattern, String text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        Pattern p;
        try {
            p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } catch (final PatternSyntaxException e) {
            e.printStackTrace();
            return result;
        }
        Matcher matcher = p.matcher(result);
        result.clearSpans();
        while (matcher.find()) {
            result.setSpan(new UpdateLinkSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            break;
        }
        return result;
    }

    class UpdateLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            // Tries the market scheme first. If startActivity throws, for example when no app
            // handles that scheme, it retries with an http URL, and a second failure is ignored.
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.braranor.baba"));
                v.getContext().startActivity(it);
            } catch (Exception e) {

                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.braranor.baba"));
                    v.getContext().startActivity(it);
                } catch (Exception ex) {

                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link text is drawn in a fixed color, underlined and fake-bold, in place of the
            // theme's link style.
            ds.setColor(Color.parseColor("#659800"));
            ds.setUnderlineText(true);
            ds.setFakeBoldText(true);
        }
    }


}
