package com.braranor.cocovoice.utils.emoji;

/**
 * Key type for EmojiLookupTables.pairResIds. Equality is by value over both code points, so a newly built instance
 * finds the stored entry.
 */
public class EmojiFlag {
	private int firstCodePoint;
	private int followCodePoint;
	public static EmojiFlag fromCodePoint(int firstCodePoint, int followCodePoint) {
		EmojiFlag emojiCodePoint = new EmojiFlag();
		emojiCodePoint.firstCodePoint = firstCodePoint;
		emojiCodePoint.followCodePoint = followCodePoint;
		return emojiCodePoint;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + firstCodePoint;
		result = prime * result + followCodePoint;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmojiFlag other = (EmojiFlag) obj;
		if (firstCodePoint != other.firstCodePoint)
			return false;
		if (followCodePoint != other.followCodePoint)
			return false;
		return true;
	}
	
}
