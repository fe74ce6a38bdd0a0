/*
 * Builds the body of the permission dialogs. It inflates the layout into this vertical
 * LinearLayout, then fills in the left icon and the message. The plus sign and right icon appear
 * only when a right icon is given, and callers pass 0 for an icon they don't want.
 */
package com.braranor.cocovoice.permission;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;

public class PermissionDialogView extends LinearLayout {
    public PermissionDialogView(Context context, int iconLeftRes, int iconRightRes, String message) {
        super(context);

        inflate(context, R.layout.dialog_permission, this);
        setOrientation(VERTICAL);

        ImageView leftIcon = (ImageView) findViewById(R.id.permission_icon_left);
        ImageView plus = (ImageView) findViewById(R.id.permission_plus);
        ImageView rightIcon = (ImageView) findViewById(R.id.permission_icon_right);
        TextView msgView = (TextView) findViewById(R.id.permission_text);

        // A left resource of 0 or less leaves the left image as the layout defines it.
        if (iconLeftRes > 0) {
            leftIcon.setImageResource(iconLeftRes);
        }
        // A right resource of 0 or less hides both the plus sign and the right icon, which gives
        // the single-icon dialog used for contacts, location and file requests.
        if (iconRightRes > 0) {
            rightIcon.setImageResource(iconRightRes);
            plus.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            plus.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }
        msgView.setText(message);
    }
}
