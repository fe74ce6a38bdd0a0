package com.braranor.cocovoice.utils.emoji;

/**
 * Keys of the emoji lookup tables.
 */
public class EmojiCodec {

    /** Key of a two-code-point emoji (a flag) in EmojiLookupTables.pairResIds. */
    public static EmojiFlag pairKey(int firstCodePoint, int followCodePoint) {
        return EmojiFlag.fromCodePoint(firstCodePoint, followCodePoint);
    }
}
