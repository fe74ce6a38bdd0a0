/*
 * Holds a fixed mention option, such as the built-in GIF and game entries, with its list title,
 * trigger keyword, tag and icon. getDisplayName returns the tag rather than the title, and
 * getItemType returns 257, which differs from the 513 of user entries.
 */
package com.braranor.cocovoice.activity.chat.mention;

public class MentionEntry implements MentionItem
{
	/**
	 * 触发时聊天输入框显示的文本
	 */
	private String mentionTag;

	/**
	 * mentions列表展示文本
	 */
	private String title;

	/**
	 * 展开列表的关键字
	 */
	private String keyword;

	/**
	 * 内容体
	 */
	private String extraInfo;
	private long id;
	private int iconRes;
	
	public MentionEntry(long id, String content, String title, String keyword, String tag, int iconRes)
	{
		this.extraInfo = content;
		this.title = title;
		this.keyword = keyword;
		this.mentionTag = tag;
		this.id = id;
		this.iconRes = iconRes; 
	}

	public String getTitle()
	{
		return title;
	}

	public String getMentionTag()
	{
		return mentionTag;
	}

	@Override
	public String getDisplayName()
	{
		return mentionTag;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public long getId() {
		return id;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	@Override
	public int getItemType()
	{
		return 257;
	}
}
