/*
 * Shows a group welcome card whose text is built from the sender's name and uid. A button on the
 * card asks the host listener to send a clap emoji. Its long-press menu offers only Delete and the
 * more-options entry.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class GroupWelcomeItem extends ChatItemBase {

	public GroupWelcomeItem(ChatMessageModel model, ChatItemActions host) {
		super(model, host);
	}

	/**
	 * Built in the first createView and reused by later ones. There is no bindView override, so
	 * the label is set only when a view is created.
	 */
	private Spannable welcomeText;
	
	@Override
	public void createMenu(ActionSheet menu) {
		menu.setTitle(R.string.text_title);
		menu.addItem(2, R.string.Delete);
		menu.addItem(12, R.string.baba_menu_moreoption);
	}
	
	

	@Override
	public View createView(Context context, ViewCache holder,
			int groupRank, ViewGroup parent) {

		View cView = super.createView(context, holder, groupRank, parent);
		
		holder.setViewFor(cView, R.id.text_welcome);
		holder.setViewFor(cView, R.id.btn_welcome);
		
		TextView labelView = (TextView)holder.getView2(R.id.text_welcome);
	
		if (welcomeText == null) {
			welcomeText = EmojiManager.toEmojiSpannable(GroupMessageUtil.buildGroupIntroText(getSenderName(), getSenderUid()), labelView);
		} 
		
		labelView.setText(welcomeText);

		// The listener is fetched from the host at click time, not when the view is created.
		holder.getView2(R.id.btn_welcome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				host.getListener().sendClapEmoji();
				
			}
		});
		
		return cView;
	}
	
	
	@Override
	public int getContentLayoutId() {
		return R.layout.chat_groupwelcome;
	}
	

}
