/*
 * Lays a message text and a timestamp block in one frame and pins the stamp to the bottom-right
 * corner. After the frame's normal measure, onMeasure checks whether the stamp fits beside the
 * text's last line. If it fits, the width grows just enough; if not, the height grows by one stamp
 * row. onLayout then places the text at the top-left and the stamp at the corner, so the two
 * methods must agree on the size chosen here.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class ChatTextStampView extends FrameLayout {
    private TextView messageText;
    private View stampLayout;

    public ChatTextStampView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ChatTextStampView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatTextStampView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.chat_text_stamp, this);
        messageText = (TextView) this.findViewById(R.id.msgContentText);
        stampLayout = this.findViewById(R.id.chat_item_stamp_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // This depends on the text having a Layout after super.onMeasure; it reads only the last
        // line.
        int lastLineIndex = messageText.getLayout().getLineCount()  - 1;
        float lastLineWidth = messageText.getLayout().getLineWidth(lastLineIndex);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stampLayout.getLayoutParams();
        // The stamp's left margin counts as part of the room it needs.
        int timeTotalWidth = stampLayout.getMeasuredWidth() + layoutParams.leftMargin;
        int timeTotalHeight = stampLayout.getMeasuredHeight();
        int totalWidth = (int) (lastLineWidth + timeTotalWidth);
        // When the last line starts past the left edge and ends at the frame's right edge, its
        // width does not show where it ends. The full measured width is used instead.
        if (messageText.getLayout().getLineLeft(lastLineIndex) > 0 && messageText.getLayout().getLineRight(lastLineIndex) == getMeasuredWidth()) {
            totalWidth = getMeasuredWidth() + timeTotalWidth;
        }
        // Suppose the allowed width is 300, the last line is 200 and the stamp is 80, for a total
        // of 280. A measured width of 250 grows to 280 plus 2 dp of height. A total of 320 keeps
        // the width and adds the stamp's height. If the total fits within the measured width, the
        // size is unchanged.
        if (totalWidth > widthSize) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + timeTotalHeight);
        } else if (totalWidth > getMeasuredWidth()) {
            setMeasuredDimension(totalWidth, getMeasuredHeight() + AppUtils.dpToPx(2));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        messageText.layout(0, 0, messageText.getMeasuredWidth(), messageText.getMeasuredHeight());
        // Coordinates are relative to this view, so the stamp's right and bottom edges match the
        // frame's.
        stampLayout.layout(r - l - stampLayout.getMeasuredWidth(), b - t - stampLayout.getMeasuredHeight(), r - l, b  - t);
    }
}
