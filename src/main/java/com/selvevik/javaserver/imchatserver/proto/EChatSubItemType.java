/*
 * Protobuf enum of chat sub-item kinds; each carries the fixed number that getValue returns for
 * encoding.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.ProtoEnum;

public enum EChatSubItemType
    implements ProtoEnum {
  /**
   * Numbers are sparse: -1 comes before the positive range, 12 to 14, 16 and 32 are unused, and
   * the last entry jumps to 1000. Encoding uses the number rather than the ordinal, so existing
   * numbers must not change when entries are added or reordered.
   */
  EChatSubItemType_EXTENDED_TYPE_IMAGE(-1),
  EChatSubItemType_Audio(1),
  EChatSubItemType_Text(2),
  EChatSubItemType_Image(3),
  EChatSubItemType_RECEIVED(4),
  EChatSubItemType_TYPING(5),
  EChatSubItemType_SPEAKING(6),
  EChatSubItemType_GROUP(7),
  EChatSubItemType_LOADING(8),
  EChatSubItemType_TOUCH(9),
  EChatSubItemType_READ(10),
  EChatSubItemType_SAVED(11),
  EChatSubItemType_OrigImage(15),
  EChatSubItemType_Webclip(17),
  EChatSubItemType_Sticker(18),
  EChatSubItemType_ShareSticker(19),
  EChatSubItemType_Voip(20),
  EChatSubItemType_RTC(21),
  EChatSubItemType_RichMedia(22),
	EChatSubItemType_MutliImage(23),
  EChatSubItemType_MultiRichMedia(24),
  EChatSubItemType_Plain_Text(25),
  EChatSubItemType_ContactCard(26),
  EChatSubItemType_Location(27),
  EChatSubItemType_ShortVideo(28),
  EChatSubItemType_Agora_Voip(29),
  EChatSubItemType_OfficialCard(30),
  EChatSubItemType_Document(31),
  EChatSubItemType_Gif(33),
  EChatSubItemType_Music(34),
  EChatSubItemType_Wallet_Transfer(35),
  EChatSubItemType_Mini_Game(36),
  EChatSubItemType_Game_Score(37),
  EChatSubItemType_Sys(1000);

  private final int value;

  private EChatSubItemType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
