/*
 * Maps SocialGroupTag values to the string resources used as chip names, and turns a chip-based
 * index into a tag. getTagNameRes works from an enum constant and getTagNameResByValue from its
 * numeric value; both return -1 when no tag matches, and getTagByIndex returns null.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import com.braranor.baba.R;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

public final class GroupTagUtils {

	public static SocialGroupTag getTagByIndex(int index) {
		// Indexes outside the MakeFriends..Other value range give null; inside that range the
		// index selects by position in values(), so index 0 gives the first constant.
		if (index < SocialGroupTag.MakeFriends.getValue() || index > SocialGroupTag.Other.getValue()) {
			return null;
		}
		return SocialGroupTag.values()[index];
	}

	public static final int getTagNameRes(SocialGroupTag tag) {
		if (tag != null) {
			switch (tag) {
			case MakeFriends:
				return R.string.baba_Social_group_mkfrid;
			case MusicAndMovie:
				return R.string.baba_Social_group_mov;
			case TRAVEL:
				return R.string.baba_Social_group_Travel;
			case FASHION:
				return R.string.baba_Social_group_Fashion;
			case SPORTS:
				return R.string.baba_Social_group_Sports;
			case ElectronicGames:
				return R.string.baba_Social_group_game;
			case Business:
				return R.string.baba_Social_group_Business;
			case Technology:
				return R.string.baba_Social_group_Technology;
			case Pets:
				return R.string.baba_Social_group_Pets;
			case Other:
				return R.string.baba_Social_group_Other;
			default:
				break;
			}
		}

		// A null tag, or one not listed above, falls through to -1.
		return -1;
	}

	public static final int getTagNameResByValue(int value) {
		// Compares against each tag's getValue() rather than its position, so the values 0 to 9
		// from the chip list match by number.
		if (SocialGroupTag.MakeFriends.getValue() == value) {
			return R.string.baba_Social_group_mkfrid;
		}
		if (SocialGroupTag.MusicAndMovie.getValue() == value) {
			return R.string.baba_Social_group_mov;
		}
		if (SocialGroupTag.TRAVEL.getValue() == value) {
			return R.string.baba_Social_group_Travel;
		}
		if (SocialGroupTag.FASHION.getValue() == value) {
			return R.string.baba_Social_group_Fashion;
		}
		if (SocialGroupTag.SPORTS.getValue() == value) {
			return R.string.baba_Social_group_Sports;
		}
		if (SocialGroupTag.ElectronicGames.getValue() == value) {
			return R.string.baba_Social_group_game;
		}
		if (SocialGroupTag.Business.getValue() == value) {
			return R.string.baba_Social_group_Business;
		}
		if (SocialGroupTag.Technology.getValue() == value) {
			return R.string.baba_Social_group_Technology;
		}
		if (SocialGroupTag.Pets.getValue() == value) {
			return R.string.baba_Social_group_Pets;
		}
		if (SocialGroupTag.Other.getValue() == value) {
			return R.string.baba_Social_group_Other;
		}
		// -1 marks a value with no matching tag.
		return -1;
	}
}
