/*
 * Orders list items first by index, then by sort key via HelperFunc.compareString. Indexes
 * starting with '#' come first, indexes with Arabic first characters go before or after the rest
 * depending on whether the app language is Arabic, and two Arabic indexes are compared with an
 * Arabic-locale Collator.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.utils.HelperFunc;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactsBaseSort implements Comparator<ListItemData>{
	
	private Locale locale = new Locale("ar");
	/**
	 * Used only when both indexes begin with an Arabic character.
	 */
	private Collator collator = Collator.getInstance(locale);
	
	@Override
	public int compare(ListItemData lhs, ListItemData rhs) {
		int cmpIndex = compareWithArab(lhs.getIndex(),rhs.getIndex());
		if (cmpIndex == 0) {
			return HelperFunc.compareString(lhs.getSortKey(), rhs.getSortKey());
		}else {
			return cmpIndex;
		}
	}
	
	/**
	 * 排序时 '#' 在最前, Arab 字符排在其他字符之前还是之后取决于语言设置
	 */
	protected int compareWithArab(String leftIndex,String rightIndex){
		// Both indexes must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
		char  leftFirstIndex = leftIndex.charAt(0);
		char  rightFirstIndex = rightIndex.charAt(0);
		if (leftFirstIndex != rightFirstIndex) {
			if (leftFirstIndex == '#' && rightFirstIndex != '#')
				return -1;
			else if (leftFirstIndex != '#' && rightFirstIndex == '#')
				return 1;

			if (HelperFunc.isArabChar(leftFirstIndex)) {
				if (HelperFunc.isArabChar(rightFirstIndex)) {
					return  collator.compare(leftIndex,rightIndex);
				} else if (LanguageSettingHelper.isArLanguage()){
					return -1;
				}else {
					return 1;
				}
			} else if (HelperFunc.isArabChar(rightFirstIndex)) {
				if (LanguageSettingHelper.isArLanguage()) {
					return 1;
				} else {
					return -1;
				}
			}
			return HelperFunc.compareString(leftIndex, rightIndex);
		} else {
			// Equal first characters count as equal even if later characters differ, so compare
			// falls through to the sort key.
			return 0;
		}
	
	}



}
