/*
 * Relative layout whose drawing is handed to a chat activity or fragment delegate when one is set.
 * Either delegate receives the canvas, this view and a white fill paint. With neither set, it
 * draws as usual.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.braranor.cocovoice.activity.chat.ChatBaseActivity;
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;

public class ChatMentionContainer extends RelativeLayout {
    private ChatBaseActivity delegate;
    /** The older chat page's delegate; it draws through onDrawMentionContainer. */
    private ChatBaseFragment fragmentDelegate;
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

    public void setDelegate(ChatBaseFragment delegate) {
        this.fragmentDelegate = delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If both delegates are set, the activity delegate wins and the fragment one is ignored.
        if (delegate != null || fragmentDelegate != null) {
            // The paint is made on the first delegated draw and reused on later frames.
            if (paint == null) {
                paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
            }

            if (delegate != null) {
                delegate.drawMentionBackground(canvas, this, paint);
            } else {
                fragmentDelegate.onDrawMentionContainer(canvas, this, paint);
            }
        } else {
            // The default drawing runs only when there is no delegate, so a delegate fully
            // replaces it.
            super.onDraw(canvas);
        }
    }
}
