/*
 * Int constants for sub-item kinds, for code that works with the raw number instead of the enum.
 */
package com.selvevik.javaserver.imchatserver.proto;

public interface EChatSubItemTypeValues {
  /**
   * Numbers match EChatSubItemType, but 25 is named WrapText here rather than Plain_Text, and
   * there is no constant for -1 or 20.
   */
  int Audio = 1;
  int Text = 2;
  int Image = 3;
  int RECEIVED = 4;
  int TYPING = 5;
  int SPEAKING = 6;
  int GROUP = 7;
  int LOADING = 8;
  int TOUCH = 9;
  int READ = 10;
  int SAVED = 11;
  int OrigImage = 15;
  int Webclip = 17;
  int Sticker = 18;
  int ShareSticker = 19;
  int RTC = 21;
  int RichMedia = 22;
  int MutliImage = 23;
  int MultiRichMedia = 24;
  int WrapText = 25;
  int ContactCard = 26;
  int Location = 27;
  int ShortVideo = 28;
  int Agora_Voip = 29;
  int OfficialCard = 30;
  int Document= 31;
  int GIF= 33;
  int MUSIC= 34;
  int Wallet_Transfer= 35;
  int Mini_Game= 36;
  int MiniGame_Score=37;
  int Sys = 1000;
}
