/*
 * Stand-in for co.lujun.androidtagview.TagView (the androidtagview widget library, which the
 * registry does not serve): one tag of a TagContainerLayout, and the listener of tag clicks that
 * GroupNearbySearchFragment sets.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, final int position, final String text, int backgroundColor, int borderColor,
            final OnTagClickListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(15 * density);
        background.setColor(backgroundColor);
        background.setStroke(Math.max(1, Math.round(density / 2)), borderColor);
        setBackground(background);
        // This stub never calls onTagCrossClick: its tags have no cross icon. In androidtagview,
        // it is called when an enabled cross is tapped.
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTagClick(position, text);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onTagLongClick(position, text);
                    return true;
                }
            });
        }
    }
}
