package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.braranor.cocovoice.activity.chat.ChatBaseActivity;

public class ChatMentionContainer extends RelativeLayout {
    private ChatBaseActivity delegate;
    private Paint paint;

    public ChatMentionContainer(Context context) {
        super(context);
    }

    public ChatMentionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(ChatBaseActivity delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When a delegate is set, the delegate draws this container and super.onDraw is skipped.
        // The white fill paint is created on the first draw and reused after that.
        if (delegate != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
            }

            delegate.drawMentionBackground(canvas, this, paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
