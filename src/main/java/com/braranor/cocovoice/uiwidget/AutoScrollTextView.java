/*
 * Draws a one-time horizontal scroll of a title string by hand, then shows only the part after its
 * first ": " as ordinary text. setScrollText must run first, because it sets the paint, text
 * widths, baseline, view width and text size that onDraw uses. startScroll clears the TextView's
 * own text and raises the scrolling flag. Each onDraw then draws the full string at a shifted x
 * and calls invalidate for the next frame. Once the prefix has moved out, it stops and sets the
 * trailing text.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.PreferenceStore;

public class AutoScrollTextView extends TextView {
    private static final String logTag = "AutoScrollTextView";
    private float textLength = 0f;//文本长度
    private float viewWidth = 0f;
    /**
     * Starts equal to textLength, so the left-to-right draw position startX - scrolledDistance
     * begins at 0.
     */
    private float scrolledDistance = 0f;//滚动距离
    private float textY = 0f;
    private float startX = 0f;
    /**
     * X position for the Arabic path; it starts at 0 and grows each frame.
     */
    private float scrollOffset;
    public boolean scrolling = false;
    private Paint textPaint = null;
    private String fullText = "";
    private String trailingText = "";
    private float prefixWidth = 0f;
    /**
     * Compared with Build.MODEL to pick the smaller extra baseline gap.
     */
    private String specialModel = "Nexus S";

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollText(WindowManager windowManager, String text) {
        textPaint = getPaint();
        fullText = text;
        textLength = textPaint.measureText(text);
        viewWidth = getMeasuredWidth();
        AZusLog.d(logTag, "textLength == " + textLength);
        AZusLog.d(logTag, "getMeasuredWidth viewWidth == " + viewWidth);
        // Before the first measure, the width is 0. The code then falls back to the width stored
        // by an earlier instance, or to 40% of the screen width (for example, 1080 px gives 432).
        if (viewWidth == 0) {
            float siz = getRecordedWidth();
            if(siz > 0){
                viewWidth = siz;
                AZusLog.d(logTag, "从 sp 中 获取 viewwidth == " + viewWidth);
            }else{
                viewWidth = DisplayUtils.ScreenUtil.getScreenWidth() * 0.4f;
                AZusLog.d(logTag, "获取屏幕宽度 viewWidth == " + viewWidth);
            }
        } else {
            // Only the first non-zero measured width is stored; later widths never overwrite it.
            if(getRecordedWidth() == 0){
                setRecordedWidth(viewWidth);
                AZusLog.d(logTag, "存储width 到 sp 中 ");
            }
        }

        scrolledDistance = textLength;
        startX = textLength;
        scrollOffset = 0f;
        AZusLog.d(logTag, "model == " + Build.MODEL);
        // The baseline is text size plus top padding plus a small gap. The smaller gap is used for
        // the special model and for Chinese.
        if (Build.MODEL.equals(specialModel)) {
            textY = getTextSize() + getPaddingTop() + AppUtils.ScreenSize(0.6f);
        } else {
            if (LanguageManager.getInstance().getCurrentLanguage().equals("zh")) {
                textY = getTextSize() + getPaddingTop() + AppUtils.ScreenSize(0.6f);
            } else {
                textY = getTextSize() + getPaddingTop() + AppUtils.ScreenSize(1.0f);
            }
        }
        setEllipsize(TextUtils.TruncateAt.END);
        // The prefix runs through ": ". For example, "Ann: typing" gives index 5, prefix "Ann: "
        // and trailing text "typing". Because indexOf plus 2 cannot pass the length, the check
        // below always passes.
        int index = text.indexOf(": ");
        if (index >= 0) {
            index = index + 2;
            String prefix = text.substring(0, index);
            prefixWidth = textPaint.measureText(prefix);
            if (index <= text.length()) {
                trailingText = text.substring(index, text.length());
            }
        } else {
            trailingText = text;
            prefixWidth = 0f;
        }
        float trailingWidth = textPaint.measureText(trailingText);
        // Shrinks to 10 when the trailing part is wider than the view. The widths above were
        // measured at the size in effect before this call.
        if (trailingWidth > viewWidth) {
            this.setTextSize(10);
        } else {
            this.setTextSize(12);
        }
    }

    /**
     * One preference key is shared by every instance; 0 means no width has been stored.
     */
    private float getRecordedWidth(){
        return PreferenceStore.getInstance(BabaApplication.getAppContext()).getFloat("PREFENCE_CHAT_TITLE_WIDTH", 0f);
    }

    private void setRecordedWidth(float width){
        PreferenceStore.getInstance(BabaApplication.getAppContext()).putFloat("PREFENCE_CHAT_TITLE_WIDTH", width);
    }

    /**
     * A title containing the contact-info hint string is shown as plain text and never animates.
     */
    public void startScroll() {
        if (fullText.contains(BabaApplication.getAppContext().getString(R.string.baba_tap_contactinfo))) {
            setText(fullText);
            return;
        }
        // The text is emptied so that super.onDraw paints nothing and only the hand-drawn string
        // shows.
        setText("");
        scrolling = true;
        invalidate();//刷新界面
    }

    public void stopScroll() {
        scrolling = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrolling) {
            if (LanguageManager.getInstance().isArabic()) {
                // Draws from offset x and moves right by AppUtils.ScreenSize(0.6f) per frame until
                // the offset reaches prefixWidth.
                canvas.drawText(fullText, scrollOffset, textY, textPaint);
                scrollOffset = scrollOffset + AppUtils.ScreenSize(0.6f);
                if (scrollOffset >= prefixWidth) {
                    canvas.save();
                    canvas.restore();
                    stopScroll();
                    setText(trailingText);
                } else {
                    invalidate();
                }
            } else {
                // x = textLength - scrolledDistance, so the string moves left. It stops when
                // scrolledDistance reaches textLength + prefixWidth, that is x <= -prefixWidth.
                // With textLength 200 and prefix 50, it stops at x = -50, when the prefix has left
                // the view.
                canvas.drawText(fullText, startX - scrolledDistance, textY, textPaint);
                scrolledDistance = scrolledDistance + AppUtils.ScreenSize(0.6f);
                if (scrolledDistance >= textLength + prefixWidth) {
                    canvas.save();
                    canvas.restore();
                    stopScroll();
                    // The scrolling flag is already off, so the redraw this causes shows the
                    // trailing text normally.
                    setText(trailingText);
                } else {
                    invalidate();
                }
            }
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
