/*
 * Looks up once, by id, the avatar, name and hint views of one mention row; bot rows fill the hint
 * view and member rows clear it.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;

public class MentionMemberItemViewHolder extends RecyclerView.ViewHolder {

    // 成员头像
    public ContactAvatarWidget userAvatar;
    // 成员姓名
    public TextView userName;
    // 提示
    public TextView hint;

    public MentionMemberItemViewHolder(View view) {
        super(view);
        userAvatar = (ContactAvatarWidget) view.findViewById(R.id.user_avatar);
        userName = (TextView) view.findViewById(R.id.user_name);
        hint = (TextView) view.findViewById(R.id.user_hint);
    }
}
