/*
 * Opens PictureViewAllActivity on the message of the current pager page, passing the viewer's chat
 * type, then finishes the viewer.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Intent;
import android.view.View;

/** Opens the grid of all the session's pictures at the picture that the viewer shows. */
class ViewAllClickListener implements View.OnClickListener {

    private final PictureViewerActivity activity;

    ViewAllClickListener(PictureViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty list has no current message to pass, and get would throw.
        if (activity.messages.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, PictureViewAllActivity.class);
        intent.putExtra("intent_picture_msg", activity.messages.get(activity.viewPager.getCurrentItem()));
        intent.putExtra("CHAT_TYPE", activity.chatType);
        activity.startActivity(intent);
        activity.finish();
    }
}
