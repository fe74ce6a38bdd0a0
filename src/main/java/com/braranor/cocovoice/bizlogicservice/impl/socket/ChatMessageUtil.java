/*
 * Turns chat message models into wire payloads and back. On send, getSubItemType and
 * buildContentBytes give a sub-item type and a body: raw UTF-8 bytes for plain text and a
 * serialized protobuf item for other types. For P2P requests, fillP2PRequest may ECC-encrypt that
 * body to the peer's key, and sends plaintext when a key is missing or encryption fails. On
 * receive, parseP2PNotify passes the notify to parseEncryptedMessage, which undoes RSA- or
 * ECC-based encryption with the local key version named in the message and hands the bytes to
 * buildMessageModel to build a model class chosen by numeric wire type; key or decryption failures
 * yield an ExpireChatMessage instead. The other helpers work on parsed or stored models:
 * auto-downloading received media under the user's network settings, rebuilding typed subclasses
 * from generic models, building the quote reference for a reply with a small thumbnail, deriving
 * GIF thumbnails from the gif cache, and formatting recall and game-score text.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrilia.android.tcplogin.CryptUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.activity.cache.SelfRsaHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.cache.UserEccHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.SelfRsaModel;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.MutiRichMediaBlob;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.blobs.WalletTransferBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatFirstP2PSysMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ContactCardChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ExpireChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.FileChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GeoChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageAdd;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageAvatarChange;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageBanUser;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageCreate;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageLeaderCancel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageLeaderChange;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRemove;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRename;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GroupWelcomeMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameScoreMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MutiRichMediaChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OfficialCardChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RevertChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.TextChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.UnkownChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WalletTransferChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WrapTextChatMessage;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.braranor.cocovoice.uiwidget.image.BitmapUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageScaleUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.braranor.cocovoice.utils.crypto.RsaUtil;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.compjecc.Ecc;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SentMessageCancelPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMAgoraChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatAudioItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatContactCardItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatDocumentItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatGameScoreItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatGifItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatLocationItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatMiniGameItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatMusicItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatOfficialCardItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatOrigImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatRichMediaItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatShareStickerItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatShortVideoItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatStickerItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatWalletTransferItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatWebClipItemPB;
import com.selvevik.javaserver.imchatserver.proto.IceServerPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.MultiRichMediaItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okio.ByteString;

/**
 *
 * <p>
 * 描述：用于封装对消息类的处理<br>
 */
public class ChatMessageUtil {

    /**
     * Treats a message as stored when the P2P message cache holds an entry for its sender uid and
     * msgtime. parseP2PNotify fills msgtime from the server msgid, so the lookup key is the sender
     * plus the server message id. A null message counts as not stored.
     */
    public static boolean isStored(ChatMessageModel msg) {
        if (msg == null) {
            return false;
        }
        return hasMessage(msg.getFromuid(), msg.getMsgtime());
    }
    /**
     * Looks the pair up only in the DAO returned by getP2pMessageCache. When that DAO is not
     * available the answer is false, so a caller cannot tell an absent message from an unavailable
     * cache.
     */
    public static boolean hasMessage(long uid , long msgtime) {

        ChatMessageDao2 dao = DaoManager.getInstance().getP2pMessageCache();
        if (dao == null) {
            return false;
        }
        return dao.getMessageBetween(uid,msgtime) == null ? false : true;
    }

    /**
     * Builds the 16-character IV string that fillP2PRequest passes to Ecc.encrypt and sends as
     * aesivkey. It takes every second character, indices 0 through 30, of a random UUID's
     * canonical text. That text has hyphens at indices 8, 13, 18 and 23, so the characters taken
     * from 8 and 18 are always hyphens, at result positions 4 and 9. Example:
     * 12345678-9abc-4ef0-8234-56789abcdef0 gives 1357-ac4f-24579b.
     */
    static String generateAesIv() {
        String uuid = UUID.randomUUID().toString();
        StringBuffer aesivkeySb = new StringBuffer();
        // i steps by 2 from 0 and stops before 32, so exactly 16 characters are appended. The
        // canonical UUID text is 36 characters long, so charAt stays in range.
        for (int i = 0; i < 16*2; i+=2) {
            char c = uuid.charAt(i);

            aesivkeySb.append(c);
        }
        return aesivkeySb.toString();

    }

    /**
     * Fills the type and data of an outgoing P2P request. The body from buildContentBytes goes out
     * as is for call (RTC) messages and for plain recipients. Otherwise it is ECC-encrypted with
     * our latest private key and the peer's public key. The peer key's version, both public keys
     * and the IV are sent with it, so the receiver can pick its own private key by eccversion and
     * call Ecc.decrypt, as decryptContent does. When the body is null, data is never set.
     */
    public static void fillP2PRequest(ChatMessageModel msg, SendP2PMessageRequest.Builder request) {
        // getSubItemType returns -1 for types it does not map, and that value is still written to
        // the request.
        request.type(getSubItemType(msg));
        ByteString data = buildContentBytes(msg);
        if (data != null) {
            if (ChatMessageModel.kChatMsgType_RTC == msg.getMsgtype()) {
                // call messages are sent without ecc encryption
                request.data(data);
            } else {

                // Plain recipients skip encryption entirely; isPlainRecipient decides this from
                // the current user's and the peer's configuration.
                if (isPlainRecipient(msg)) {
                    request.data(data);
                } else {
                    // The peer is touid. Without a cached ECC key for that user, the body is sent
                    // unencrypted and the send does not fail.
                    UserEccModel userEccModel = UserEccHelper.getUserEcc(msg.getTouid());
                    if (userEccModel != null) {
                        // Our own key is the latest one, not one chosen to match the peer. The
                        // receiver finds its private key from eccversion, which here carries the
                        // peer key's version.
                        SelfEccModel selfEccModel = SelfEccHelper.getLatestSelfEccModel();
                        if (selfEccModel != null) {
                            try {
                                // A fresh IV is made for each message. The same string goes to
                                // Ecc.encrypt and into aesivkey, and parseP2PNotify passes that
                                // value to Ecc.decrypt on the receiving side.
                                String aesIv = generateAesIv();
                                byte[] encrypted = Ecc.encrypt(data.toByteArray(), selfEccModel.getPrivatekey(), userEccModel.getPublickey(), aesIv);
                                // A null result from Ecc.encrypt is not treated as an error here.
                                // The message goes out in plaintext and no ECC field is set.
                                if (encrypted != null) {
                                    request.data(ByteString.of(encrypted));
                                    request.eccversion(userEccModel.getKeyversion());
                                    request.topublickey(ByteString.of(userEccModel.getPublickey()));
                                    request.publickey(ByteString.of(selfEccModel.getPublickey()));
                                    request.aesivkey(aesIv);
                                } else {
                                    request.data(data);
                                }
                            } catch (Throwable e) {
                                // Any throwable from key handling or encryption still lets the
                                // send go ahead. data, eccversion and publickey are cleared, and
                                // the final data call puts the plaintext body back.
                                AZusLog.e("ChatMessageUtil","crypt data exception");
                                request.data(null);
                                request.eccversion(null);
                                request.publickey(null);
                                request.data(data);
                            }
                        } else {
                            request.data(data);
                        }
                    } else {
                        request.data(data);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a P2P message goes out unencrypted. If client encryption is disabled for the
     * logged-in user, the answer is true for any message, null included. Otherwise it is true only
     * for a non-null message from the P2P table whose peer (touid) has encryption disabled. A null
     * message, or one not from the P2P table, gets false and is encrypted when keys exist.
     */
    private static boolean isPlainRecipient(ChatMessageModel msg) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // The configuration is checked for the logged-in user first. The peer's configuration is
        // read only when our own allows encryption.
        if (!SomaConfigManager.getInstance().isClientEncryptDisabled(user)) {
            if (msg == null || !msg.isFromP2PTable()) {
                return false;
            }
            UserModel chatWithUser = UserDataManager.getUser(msg.getTouid());
            return SomaConfigManager.getInstance().isClientEncryptDisabled(chatWithUser);
        }
        // With encryption disabled for ourselves, neither the message nor the peer is examined.
        return true;
    }

    /**
     * Group requests carry the body without the ECC step used for P2P. When buildContentBytes has
     * no body for the type, null is passed to the builder.
     */
    public static void fillGroupRequest(ChatMessageModel msg, SendGroupMessageRequest.Builder request) {
        request.type(getSubItemType(msg));
        ByteString data = buildContentBytes(msg);
        request.data(data);
    }

    /**
     * Maps the local message type to the wire sub-item enum value. Types not listed here, such as
     * group system, revert or expire messages, yield -1. WrapText goes out as Plain_Text while
     * plain Text uses the Text item. Input_Text and Input_Voice map to the TYPING and SPEAKING
     * sub-items.
     */
    public static int getSubItemType(ChatMessageModel msg) {
        switch (msg.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Text:
            return EChatSubItemType.EChatSubItemType_Text.getValue();
        case ChatMessageModel.kChatMsgType_Image:
            return EChatSubItemType.EChatSubItemType_Image.getValue();
        case ChatMessageModel.kChatMsgType_Audio:
            return EChatSubItemType.EChatSubItemType_Audio.getValue();
        case ChatMessageModel.kChatMsgType_ShortVideo:
            return EChatSubItemType.EChatSubItemType_ShortVideo.getValue();
        case ChatMessageModel.kChatMsgType_Webclip:
            return EChatSubItemType.EChatSubItemType_Webclip.getValue();
        case ChatMessageModel.kChatMsgType_OrigImage:
            return EChatSubItemType.EChatSubItemType_OrigImage.getValue();
        case ChatMessageModel.kChatMsgType_RTC:
            // An RTC-typed model that is not an RtcChatMessage gives -1. Otherwise isRtc chooses
            // between the RTC sub-item and the Agora VoIP sub-item. buildContentBytes picks its
            // payload shape separately, by voipcalltype.
            return (msg instanceof RtcChatMessage) ? (((RtcChatMessage) msg).isRtc() ? EChatSubItemType.EChatSubItemType_RTC.getValue() : EChatSubItemType.EChatSubItemType_Agora_Voip.getValue()) : -1;
        case ChatMessageModel.kChatMsgType_Richmedia:
            return EChatSubItemType.EChatSubItemType_RichMedia.getValue();
        case ChatMessageModel.kChatMsgType_MutiRichmedia:
            return EChatSubItemType.EChatSubItemType_MultiRichMedia.getValue();
        case ChatMessageModel.kChatMsgType_WrapText:
            return EChatSubItemType.EChatSubItemType_Plain_Text.getValue();
        case ChatMessageModel.kChatMsgType_Location:
            return EChatSubItemType.EChatSubItemType_Location.getValue();
        case ChatMessageModel.kChatMsgType_ContactCard:
            return EChatSubItemType.EChatSubItemType_ContactCard.getValue();
        case ChatMessageModel.kChatMsgType_OfficialCard:
            return EChatSubItemType.EChatSubItemType_OfficialCard.getValue();
        case ChatMessageModel.kChatMsgType_File:
            return EChatSubItemType.EChatSubItemType_Document.getValue();
        case ChatMessageModel.kChatMsgType_Gif:
            return EChatSubItemType.EChatSubItemType_Gif.getValue();
        case ChatMessageModel.kChatMsgType_Sticker:
            return EChatSubItemType.EChatSubItemType_Sticker.getValue();
        case ChatMessageModel.kChatMsgType_ShareSticker:
            return EChatSubItemType.EChatSubItemType_ShareSticker.getValue();
        case ChatMessageModel.kChatMsgType_Music:
            return EChatSubItemType.EChatSubItemType_Music.getValue();
        case ChatMessageModel.kChatMsgType_MiniGame:
            return EChatSubItemType.EChatSubItemType_Mini_Game.getValue();
        case ChatMessageModel.kChatMsgType_MiniGameScore:
            return EChatSubItemType.EChatSubItemType_Game_Score.getValue();
        case ChatMessageModel.kChatMsgType_Input_Text:
            return EChatSubItemType.EChatSubItemType_TYPING.getValue();
        case ChatMessageModel.kChatMsgType_Input_Voice:
            return EChatSubItemType.EChatSubItemType_SPEAKING.getValue();
        case ChatMessageModel.kChatMsgType_WalletTransfer:
            return EChatSubItemType.EChatSubItemType_Wallet_Transfer.getValue();
        }
        return -1;
    }

    /**
     * Serializes the type-specific content of a model into the body used by both P2P and group
     * requests. Each case casts msg to the subclass for its type, so the model must already be
     * typed, for example through toTypedMessage. The result is null for types without a case here,
     * including Input_Text, Input_Voice and WalletTransfer although getSubItemType maps them. It
     * is also null for an RTC call whose voipcalltype is neither 0 nor 1, and for a score message
     * without a score item.
     */
    public static ByteString buildContentBytes(ChatMessageModel msg) {
        ByteString data = null;
        switch (msg.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Text: {
            TextChatMessage text = (TextChatMessage) msg;
            // Plain text is the one body that is not a protobuf: it is raw UTF-8 bytes, and null
            // content is sent as an empty body. buildMessageModel's text case reads it back with
            // utf8().
            data = text.getContent() == null ? ByteString.encodeUtf8("") : ByteString.encodeUtf8(text.getContent());
            break;
        }
        case ChatMessageModel.kChatMsgType_WrapText: {
            WrapTextChatMessage textMsg = (WrapTextChatMessage) msg;
            IMChatTextItemPB.Builder pb = new IMChatTextItemPB.Builder();
            pb.text(textMsg.getContent());
            // Wrapped text carries the text and the list of mentioned uids. The receiving side
            // restores both with setContent and setAtIds.
            pb.atUids(textMsg.getAtIds());
            data = WireUtils.toByteString(pb.build());
            break;
        }
        case ChatMessageModel.kChatMsgType_Image: {
            ImageChatMessage image = (ImageChatMessage) msg;
            IMChatImageItemPB.Builder pb = new IMChatImageItemPB.Builder();
            pb.filesize(image.getImgSize());
            pb.imgwidth(image.getImgWidth());
            pb.imgheight(image.getImgHeight());
            // Both the plain URL and the encrypted-file URL are sent. The receiver keeps
            // cryptimgurl when fileaes256key is non-empty, and imgurl when it is null or empty.
            pb.imgurl(image.getImgUrlHttp());
            pb.cryptimgurl(image.getCryptimgurl());
            pb.fileaes256key(image.getFileaes256key());

            // The model holds the thumbnail as a Base64 string, and it is sent as raw bytes. The
            // receiver turns it back into Base64 with base64(). A null thumbnail leaves the field
            // unset.
            if (image.getThumb_bytes() != null) {
                pb.thumb_bytes(ByteString.decodeBase64(image.getThumb_bytes()));
            }
            pb.gifimage(image.isGif());
            data = WireUtils.toByteString(pb.build());

            break;
        }
        case ChatMessageModel.kChatMsgType_OrigImage: {
            OrignalImageChatMessage image = (OrignalImageChatMessage) msg;
            IMChatOrigImageItemPB.Builder pb = new IMChatOrigImageItemPB.Builder();
            pb.origimgwidth(image.getOrigImgWidth());
            pb.origimgheight(image.getOrigImgHeight());
            pb.filesize(image.getImgSize());
            pb.imgwidth(image.getImgWidth());
            pb.imgheight(image.getImgHeight());
            // For original images, imgurl and origimgurl both carry the original-image URL, and
            // both crypt fields carry the encrypted original URL. The receiver prefers origimgurl
            // or cryptorigimgurl and falls back to imgurl or cryptimgurl when those are empty.
            pb.imgurl(image.getOrigImgUrlHttp());
            pb.origimgurl(image.getOrigImgUrlHttp());
            pb.cryptimgurl(image.getCryptorigimgurl());
            pb.cryptorigimgurl(image.getCryptorigimgurl());
            pb.fileaes256key(image.getFileaes256key());
            pb.gifimage(image.isGif());
            if (image.getThumb_bytes() != null) {
                pb.thumb_bytes(ByteString.decodeBase64(image.getThumb_bytes()));
            }

            data = WireUtils.toByteString(pb.build());

            break;
        }

        // Audio fields come from the message's AudioBlob. The receiver puts cryptfileurl into the
        // blob's fileUrl when a key is present and fileurl otherwise, and autoDownloadMedia
        // downloads from that fileUrl.
        case ChatMessageModel.kChatMsgType_Audio: {
            AudioChatMessage audio = (AudioChatMessage) msg;
            AudioBlob audioBlob = audio.getBlobObj();
            IMChatAudioItemPB.Builder pb = new IMChatAudioItemPB.Builder();
            pb.filesize(audioBlob.fileSize);
            pb.playduration(audioBlob.playTime);
            pb.fileurl(audioBlob.fileUrlHttp);
            pb.cryptfileurl(audioBlob.cryptfileurlHttp);
            pb.fileaes256key(audioBlob.fileaes256key);
            data = WireUtils.toByteString(pb.build());

        }
            break;
        // Video size, duration, type, URLs, key and result dimensions are copied from the
        // ShortVideoBlob. resultWidth and resultHeight go out as width and height, and the
        // receiver writes them back to the same blob fields.
        case ChatMessageModel.kChatMsgType_ShortVideo: {
            VideoChatMessage video = (VideoChatMessage) msg;
            ShortVideoBlob videoBlob = video.getBlobObj();
            IMChatShortVideoItemPB.Builder pb = new IMChatShortVideoItemPB.Builder();
            pb.videosize(videoBlob.videosize);
            pb.playduration(videoBlob.duration);
            pb.videotype(videoBlob.videotype);
            pb.videourl(videoBlob.videourl);
            pb.cryptvideourl(videoBlob.cryptfileurl);
            pb.fileaes256key(videoBlob.fileaes256key);
            pb.width(videoBlob.resultWidth);
            pb.height(videoBlob.resultHeight);
            // The video thumbnail follows the image rule: a Base64 string in the blob, raw bytes
            // on the wire, and no field when it is null.
            if (videoBlob.thumb_bytes != null) {
                pb.thumb_bytes(ByteString.decodeBase64(videoBlob.thumb_bytes));
            }
            data = WireUtils.toByteString(pb.build());

        }
            break;
        // Web clips send url and title unchanged, a description cut to at most 200 characters, and
        // an image only when it is an http or https URL.
        case ChatMessageModel.kChatMsgType_Webclip: {
            WebclipChatMessage webclip = (WebclipChatMessage) msg;
            IMChatWebClipItemPB.Builder pb = new IMChatWebClipItemPB.Builder();
            pb.url(webclip.getUrl());
            pb.title(webclip.getTitle());
            if (webclip.getDescription() != null) {
                // Example: a 350-character description is cut to its first 200 characters, a
                // 120-character one is sent whole, and a null description leaves desc unset.
                if (webclip.getDescription().length() > 200) {
                    pb.desc(webclip.getDescription().substring(0, 200));
                } else {
                    pb.desc(webclip.getDescription());
                }
            }
            // startsWith("http") accepts both http and https URLs. Any other value, such as a
            // local file path, is dropped, so the receiver gets no imgurl.
            if (webclip.getImage() != null && webclip.getImage().startsWith("http")) {
                pb.imgurl(webclip.getImage());
            }
            data = WireUtils.toByteString(pb.build());

        }

            break;
        // For single rich media, the blob's orgWidth and orgHeight go out as imgWidth and
        // imgHeight. On receipt they are restored through setWidthAndHeight only when both are
        // present.
        case ChatMessageModel.kChatMsgType_Richmedia: {
            RichMediaChatMessage richMedia = (RichMediaChatMessage) msg;
            RichMediaBlob blob = richMedia.getBlobObj();
            IMChatRichMediaItemPB.Builder pb = new IMChatRichMediaItemPB.Builder();
            pb.title(blob.title);
            pb.imgurl(blob.imgurl);
            pb.desc(blob.desc);
            pb.url(blob.url);
            pb.urltype(blob.urltype);
            pb.imgWidth(blob.orgWidth);
            pb.imgHeight(blob.orgHeight);
            data = WireUtils.toByteString(pb.build());

        }
            break;
        // Multi rich media sends the first item in first and the rest, in list order, in others.
        // The receiver rebuilds the same order: first item first, then the others appended. The
        // first item is read without a null check, so getFirstRichMedia must return a value.
        case ChatMessageModel.kChatMsgType_MutiRichmedia: {
            MutiRichMediaChatMessage richMedia = (MutiRichMediaChatMessage) msg;
            MutiRichMediaBlob blob = richMedia.getBlobObj();
            MultiRichMediaItemPB.Builder items = new MultiRichMediaItemPB.Builder();

            IMChatRichMediaItemPB.Builder pb1 = new IMChatRichMediaItemPB.Builder();
            RichMediaBlob firstRichMedia = blob.getFirstRichMedia();
            pb1.title(firstRichMedia.title);
            pb1.imgurl(firstRichMedia.imgurl);
            pb1.desc(firstRichMedia.desc);
            pb1.url(firstRichMedia.url);
            pb1.urltype(firstRichMedia.urltype);
            pb1.imgWidth(firstRichMedia.orgWidth);
            pb1.imgHeight(firstRichMedia.orgHeight);
            items.first(pb1.build());
            List<IMChatRichMediaItemPB> lists = new ArrayList<IMChatRichMediaItemPB>();
            List<RichMediaBlob> otherRichMedias = blob.getOtherRichMedias();
            // Example: a blob with one first item and two others gives first plus an others list
            // of two. With a null or empty list of others, only first is set and others stays
            // unset.
            if (otherRichMedias != null && otherRichMedias.size() > 0) {
                for (RichMediaBlob other : otherRichMedias) {
                    IMChatRichMediaItemPB.Builder pb = new IMChatRichMediaItemPB.Builder();
                    pb.title(other.title);
                    pb.imgurl(other.imgurl);
                    pb.desc(other.desc);
                    pb.url(other.url);
                    pb.urltype(other.urltype);
                    pb.imgWidth(other.orgWidth);
                    pb.imgHeight(other.orgHeight);
                    IMChatRichMediaItemPB item = pb.build();
                    lists.add(item);
                }

                items.others(lists);
            }

            data = WireUtils.toByteString(items.build());

        }
            break;
        case ChatMessageModel.kChatMsgType_Location: {
            GeoChatMessage geo = (GeoChatMessage) msg;
            IMChatLocationItemPB.Builder pb = new IMChatLocationItemPB.Builder();
            pb.lat(geo.getLat());
            pb.lngt(geo.getLngt());
            pb.poiname(geo.getAddrName());
            data = WireUtils.toByteString(pb.build());
            break;
        }
        case ChatMessageModel.kChatMsgType_ContactCard: {
            ContactCardChatMessage geo = (ContactCardChatMessage) msg;
            IMChatContactCardItemPB.Builder pb = new IMChatContactCardItemPB.Builder();
            pb.contactJson(geo.getContactJson());
            data = WireUtils.toByteString(pb.build());
            break;
        }
        case ChatMessageModel.kChatMsgType_File: {
            FileChatMessage textMsg = (FileChatMessage) msg;
            FileBlob blob = textMsg.getBlobObj();
            IMChatDocumentItemPB.Builder pb = new IMChatDocumentItemPB.Builder();
            // Documents send MIME type, name, size, URL and key. There is a single URL field, used
            // whether or not the file is encrypted. The thumbnail is decoded from Base64 when
            // present.
            pb.mime_type(blob.mimeType);
            pb.file_name(blob.name);
            pb.file_size(blob.fileSize);
            pb.file_url(blob.urlHttp);
            pb.fileaes256key(blob.fileaes256key);
            if (blob.thumbBytes != null) {
                pb.thumb_bytes(ByteString.decodeBase64(blob.thumbBytes));
            }
            data = WireUtils.toByteString(pb.build());

        }
            break;
        // voipcalltype picks the payload shape. 0 builds the RTC item with ICE servers and call
        // statistics, 1 builds the smaller Agora item, and any other value leaves the body null.
        case ChatMessageModel.kChatMsgType_RTC: {
            RtcChatMessage chatMessage = (RtcChatMessage) msg;

            if (chatMessage.getVoipcalltype() == 0) {
                IMChatRTCItemPB.Builder pb = new IMChatRTCItemPB.Builder();
                pb.action_type(chatMessage.getActiontype());
                // The model keeps the room id as a String but the RTC item needs an int, so it is
                // parsed here. A non-numeric id throws NumberFormatException. Neither this method
                // nor fillP2PRequest, which calls it outside its try block, catches that
                // exception. On receipt the int is turned back into a String.
                pb.room_id(Integer.parseInt(chatMessage.getRoomId()));
                pb.rtc_type(chatMessage.getRtcType());
                pb.duration(chatMessage.getDuration());
                pb.candidatepair(chatMessage.getCandidatepair());
                // A null ICE server list in the model still gives an empty list for the item. Each
                // server's uri, username and password are copied one to one.
                List<IceServerPB> pblist = new ArrayList<IceServerPB>();
                List<IceServerBolb> blobList = chatMessage.getIceServes();
                if (blobList != null) {
                    for (IceServerBolb blob : blobList) {
                        IceServerPB.Builder blobpb = new IceServerPB.Builder();
                        blobpb.uri = blob.uri;
                        blobpb.username = blob.username;
                        blobpb.password = blob.password;
                        pblist.add(blobpb.build());
                    }
                }
                pb.ice_server(pblist);
                pb.rtc_msg(chatMessage.getRtcMsg());
                // These fields are set by direct assignment on the Wire builder's public fields;
                // build() reads them the same way as values set through builder methods.
                pb.caller = chatMessage.isCaller();
                pb.created = chatMessage.getCreated();
                pb.connected_time = chatMessage.getConnected_time();
                pb.begin_time = chatMessage.getBegin_time();
                pb.closed_time = chatMessage.getClosed_time();
                pb.normalhangup = chatMessage.isNormalhangup();
                pb.packetLossRate = chatMessage.getPacketLossRate();
                data = WireUtils.toByteString(pb.build());
            } else if (chatMessage.getVoipcalltype() == 1) {
                IMAgoraChatRTCItemPB.Builder pb = new IMAgoraChatRTCItemPB.Builder();
                pb.action_type(chatMessage.getActiontype());
                // Unlike the RTC item, the Agora item keeps the room id as a string, so nothing is
                // parsed.
                pb.room_id(chatMessage.getRoomId());
                pb.rtc_type(chatMessage.getRtcType());
                pb.created = chatMessage.getCreated();
                pb.caller = chatMessage.isCaller();
                pb.connected_time = chatMessage.getConnected_time();
                pb.begin_time = chatMessage.getBegin_time();
                pb.closed_time = chatMessage.getClosed_time();
                pb.normalhangup = chatMessage.isNormalhangup();
                data = WireUtils.toByteString(pb.build());
            }

        }

            break;
        case ChatMessageModel.kChatMsgType_OfficialCard: {
            OfficialCardChatMessage geo = (OfficialCardChatMessage) msg;
            IMChatOfficialCardItemPB.Builder pb = new IMChatOfficialCardItemPB.Builder();
            // The official card model keeps its JSON in the same contactJson property as contact
            // cards. It is sent as officialJson, and the receiver puts officialJson back with
            // setContactJson.
            pb.officialJson(geo.getContactJson());
            data = WireUtils.toByteString(pb.build());
            break;
        }
        // GIF bodies send the id, preview URL, GIF and MP4 URLs, size, and an optional thumbnail
        // decoded from Base64 as for images.
        case ChatMessageModel.kChatMsgType_Gif: {
            GifChatMessage giftMessage = (GifChatMessage) msg;
            GifBlob blobObj = giftMessage.getBlobObj();
            IMChatGifItemPB.Builder giftPb = new IMChatGifItemPB.Builder();
            giftPb.gifid(blobObj.gifid);
            giftPb.prevurl(blobObj.prevUrl);
            giftPb.url(blobObj.url);
            giftPb.mp4url(blobObj.mp4url);
            giftPb.width(blobObj.width);
            giftPb.height(blobObj.height);
            if (blobObj.thumb_bytes != null) {
                giftPb.thumb_bytes(ByteString.decodeBase64(blobObj.thumb_bytes));
            }
            data = WireUtils.toByteString(giftPb.build());
            break;
        }
        // Stickers send only the set id and sticker id, and shared stickers send the set id and a
        // title. Neither carries image data.
        case ChatMessageModel.kChatMsgType_Sticker: {
            StickerChatMessage stickerMessage = (StickerChatMessage) msg;
            StickerBlob blobObj = stickerMessage.getBlobObj();
            IMChatStickerItemPB.Builder stickerPb = new IMChatStickerItemPB.Builder();
            stickerPb.setid(blobObj.setID);
            stickerPb.stickerid(blobObj.stickerID);
            data = WireUtils.toByteString(stickerPb.build());
            break;
        }
        case ChatMessageModel.kChatMsgType_ShareSticker: {
            ShareStickerChatMessage shareStikcerMessage = (ShareStickerChatMessage) msg;
            ShareStickerBlob blobObj = shareStikcerMessage.getBlobObj();
            IMChatShareStickerItemPB.Builder sharePb = new IMChatShareStickerItemPB.Builder();
            sharePb.setid(blobObj.setID);
            sharePb.stickertitle(blobObj.stickerTitle);
            data = WireUtils.toByteString(sharePb.build());
            break;
        }
        // Music sends its metadata and the plain file URL with the AES key. Music has no separate
        // encrypted-URL field here.
        case ChatMessageModel.kChatMsgType_Music: {
            MusicChatMessage music = (MusicChatMessage) msg;
            MusicBlob blobObj = music.getBlobObj();
            IMChatMusicItemPB.Builder musicPb = new IMChatMusicItemPB.Builder();
            musicPb.name(blobObj.name);
            musicPb.author(blobObj.author);
            musicPb.file_url(blobObj.urlHttp);
            musicPb.play_time(blobObj.playTime);
            musicPb.file_size(blobObj.fileSize);
            musicPb.fileaes256key(blobObj.fileaes256key);
            data = WireUtils.toByteString(musicPb.build());
        }
            break;
        // The mini game item wraps a MiniGamePB built field by field from the blob. The receiver
        // unpacks the nested game the same way.
        case ChatMessageModel.kChatMsgType_MiniGame: {
            MiniGameChatMessage miniGame = (MiniGameChatMessage) msg;
            MiniGameBlob blobObj = miniGame.getBlobObj();
            IMChatMiniGameItemPB.Builder miniGamePb = new IMChatMiniGameItemPB.Builder();
            MiniGamePB.Builder gamePb = new MiniGamePB.Builder();
            gamePb.app_id = blobObj.appid;
            gamePb.game_id = blobObj.game_id;
            gamePb.name = blobObj.name;
            gamePb.logo_url = blobObj.logo_url;
            gamePb.image_url = blobObj.image_url;
            gamePb.description = blobObj.description;
            gamePb.game_url = blobObj.game_url;
            gamePb.rank_url = blobObj.rank_url;
            gamePb.score_url = blobObj.score_url;
            miniGamePb.game = gamePb.build();
            data = WireUtils.toByteString(miniGamePb.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_MiniGameScore: {
            MiniGameScoreMessage gameScoreMsg = (MiniGameScoreMessage) msg;
            // Score messages reuse the score item held in the model, and a null item leaves the
            // body null. On receipt the bytes are stored raw, and preloadMedia calls decodeBlob
            // before it reads the score item back.
            IMChatGameScoreItemPB scorePB = gameScoreMsg.getScoreItemPB();
            if (scorePB != null)
                data = WireUtils.toByteString(scorePB);
        }
            break;
        default:
            break;
        }
        return data;
    }

    /**
     * Returns the plaintext bytes of a received body, or null when data is null or any decryption
     * step fails. RSA is used when rsarversion is set. ECC is used only when rsarversion is absent
     * and eccVersion is set. With neither, the bytes come back unchanged as plaintext.
     * parseEncryptedMessage follows the same steps but reports failures as an ExpireChatMessage.
     */
    public static byte[] decryptContent(ByteString data, Long rsarversion, ByteString crypaeskey, Integer origdatalen, Long eccVersion, ByteString publicKey, String aesIv) {
        if (data == null) {
            // 没有消息内容
            return null;
        }
        byte[] decryptData = data.toByteArray();
        // 如果用rsa加密过
        if (rsarversion != null) {
            // 数据完整性检查
            if (crypaeskey == null || origdatalen == null) {

                return null;
            }
            // rsarversion selects one of our stored RSA key pairs, and with no pair for that
            // version the body cannot be read. crypaeskey and origdatalen must both be present to
            // get this far, but only crypaeskey is used after that.
            SelfRsaModel rsaModel = SelfRsaHelper.getSelfRsaModel(rsarversion);
            if (rsaModel == null) {

                return null;
            } else {
                // RSA decryption happens in two steps. The RSA private key unwraps the per-message
                // AES key from crypaeskey, and that key then decrypts the body. A null unwrapped
                // key, an exception, or a null AES result each end in null.
                byte[] key = RsaUtil.decrypt(crypaeskey.toByteArray(), rsaModel.getRsaprivatekey());
                if (key == null) {

                    return null;
                }
                try {
                    decryptData = CryptUtil.aesDecrypt(data.toByteArray(), key, true);
                } catch (Throwable e) {
                    return null;
                }
                if (decryptData == null) {

                    return null;
                }
            }
        } else if (eccVersion != null) {
            if (publicKey == null) {

                return null;
            }
            // For ECC, eccVersion names which of our own ECC key pairs the sender encrypted to.
            // publicKey is the sender's public key and aesIv is the IV the sender generated. These
            // are the values fillP2PRequest writes as eccversion, publickey and aesivkey.
            SelfEccModel eccModel = SelfEccHelper.getSelfEccModel(eccVersion.longValue());
            if (eccModel == null) {
                return null;
            }
            try {
                decryptData = Ecc.decrypt(data.toByteArray(), eccModel.getPrivatekey(), publicKey.toByteArray(), aesIv);
            } catch (Throwable e) {

                return null;
            }
            if (decryptData == null) {

                return null;
            }
        }
        return decryptData;
    }

    /**
     * Decrypts a received body as decryptContent does, then builds the typed model. A null body is
     * the only case that returns null, because buildMessageModel creates a model in every case. A
     * missing key field, an unknown key version or a decryption failure gives a new
     * ExpireChatMessage, so the caller still gets a model. Protobuf parsing errors from
     * buildMessageModel are not caught here and propagate.
     */
    public static ChatMessageModel parseEncryptedMessage(int type, ByteString data, Long rsarversion, ByteString crypaeskey, Integer origdatalen, Long eccVersion, ByteString publicKey, String aesIv) throws Throwable {

        if (data == null) {

            return null;
        }
        byte[] decryptData = data.toByteArray();
        // 如果用rsa加密过
        if (rsarversion != null) {
            // 数据完整性检查
            if (crypaeskey == null || origdatalen == null) {

                // Each failure from here on returns a new ExpireChatMessage where decryptContent
                // returns null. origdatalen is only checked for presence.
                return new ExpireChatMessage();
            }
            SelfRsaModel rsaModel = SelfRsaHelper.getSelfRsaModel(rsarversion);
            if (rsaModel == null) {

                return new ExpireChatMessage();
            } else {
                byte[] key = RsaUtil.decrypt(crypaeskey.toByteArray(), rsaModel.getRsaprivatekey());
                if (key == null) {

                    return new ExpireChatMessage();
                }
                try {
                    decryptData = CryptUtil.aesDecrypt(data.toByteArray(), key, true);
                } catch (Throwable e) {

                    return new ExpireChatMessage();
                }
                if (decryptData == null) {

                    return new ExpireChatMessage();
                }
            }
        } else if (eccVersion != null) {
            if (publicKey == null) {

                return new ExpireChatMessage();
            }
            SelfEccModel eccModel = SelfEccHelper.getSelfEccModel(eccVersion.longValue());
            if (eccModel == null) {
                return new ExpireChatMessage();
            }
            try {
                decryptData = Ecc.decrypt(data.toByteArray(), eccModel.getPrivatekey(), publicKey.toByteArray(), aesIv);
            } catch (Throwable e) {

                return new ExpireChatMessage();
            }
            if (decryptData == null) {

                return new ExpireChatMessage();
            }
        }
        // With neither rsarversion nor eccVersion set, decryptData still holds the original bytes.
        // Unencrypted bodies, such as call messages, which fillP2PRequest sends in plaintext, are
        // therefore parsed directly.
        return buildMessageModel(type, decryptData);
    }

    /**
     * Turns a numeric wire type and decrypted bytes into a model subclass. Most cases parse a
     * protobuf item with WireUtils.parseMessage and copy its fields, and text decodes UTF-8
     * directly. Group system messages and mini game scores keep the raw bytes through setBlobdata
     * to be decoded later, and group VoIP ignores the bytes. Any type not listed becomes
     * UnkownChatMessage. Parse errors are not caught here.
     */
    public static ChatMessageModel buildMessageModel(int type, byte[] decryptData) throws Throwable {
        ChatMessageModel msg;
        switch (type) {
        // Type 31 carries a document item. Optional numeric fields are boxed in the Wire message
        // and copied only when present, so a missing file_size leaves the blob's own value
        // untouched.
        case 31: {
            FileChatMessage fileChatMessage = new FileChatMessage();
            FileBlob blob = fileChatMessage.getBlobObj();
            msg = fileChatMessage;
            IMChatDocumentItemPB pb = WireUtils.parseMessage(decryptData, IMChatDocumentItemPB.class);
            blob.mimeType = pb.mime_type;
            blob.name = pb.file_name;
            blob.fileaes256key = pb.fileaes256key;
            blob.urlHttp = pb.file_url;
            if (pb.file_size != null) {
                blob.fileSize = pb.file_size;
            }
            if (pb.thumb_bytes != null) {
                blob.thumbBytes = pb.thumb_bytes.base64();
            }
            break;
        }
        // Type 2 is plain text with no protobuf wrapper, the counterpart of the Text body built in
        // buildContentBytes.
        case 2: {
            TextChatMessage textMsg = new TextChatMessage();
            msg = textMsg;
            ByteString content = ByteString.of(decryptData);
            textMsg.setContent(content.utf8());
            break;
        }
        // Type 25 is the wrapped text item, carrying the content and the mentioned uids.
        case 25: {
            WrapTextChatMessage textMsg = new WrapTextChatMessage();
            msg = textMsg;
            IMChatTextItemPB pb = WireUtils.parseMessage(decryptData, IMChatTextItemPB.class);
            textMsg.setContent(pb.text);
            textMsg.setAtIds(pb.atUids);

            break;
        }

        // Type 3 is an image. fileaes256key is stored first and also decides the URL: a null or
        // empty key keeps imgurl, any other key keeps cryptimgurl, even when imgurl is also
        // present.
        case 3: {
            ImageChatMessage imageChatMessage = new ImageChatMessage();
            msg = imageChatMessage;
            IMChatImageItemPB pb = WireUtils.parseMessage(decryptData, IMChatImageItemPB.class);
            imageChatMessage.setFileaes256key(pb.fileaes256key);
            if (TextUtils.isEmpty(pb.fileaes256key)) {
                imageChatMessage.setImgUrl(pb.imgurl);
            } else {
                imageChatMessage.setImgUrl(pb.cryptimgurl);
            }
            if (pb.gifimage != null) {
                imageChatMessage.setGif(pb.gifimage);

            }
            if (pb.thumb_bytes != null) {
                imageChatMessage.setThumb_bytes(pb.thumb_bytes.base64());
            }
            if (pb.filesize != null) {
                imageChatMessage.setImgSize(pb.filesize);
            }
            if (pb.imgwidth != null) {
                imageChatMessage.setImgWidth(pb.imgwidth);
            }
            if (pb.imgheight != null) {
                imageChatMessage.setImgHeight(pb.imgheight);
            }
            break;
        }
        // Type 15 is an original image, read from the item that carries both display and original
        // fields.
        case 15: {
            OrignalImageChatMessage imageChatMessage = new OrignalImageChatMessage();
            msg = imageChatMessage;
            IMChatOrigImageItemPB pb = WireUtils.parseMessage(decryptData, IMChatOrigImageItemPB.class);
            imageChatMessage.setFileaes256key(pb.fileaes256key);
            // The URL choice has two levels of fallback. Without a key it uses origimgurl when
            // non-empty, else imgurl. With a key it uses cryptorigimgurl when non-empty, else
            // cryptimgurl.
            if (TextUtils.isEmpty(pb.fileaes256key)) {
                if (TextUtils.isEmpty(pb.origimgurl)) {
                    imageChatMessage.setOrigImgUrl(pb.imgurl);
                } else {
                    imageChatMessage.setOrigImgUrl(pb.origimgurl);
                }
            } else {
                if (TextUtils.isEmpty(pb.cryptorigimgurl)) {
                    imageChatMessage.setOrigImgUrl(pb.cryptimgurl);
                } else {
                    imageChatMessage.setOrigImgUrl(pb.cryptorigimgurl);
                }
            }
            if (pb.gifimage != null) {
                imageChatMessage.setGif(pb.gifimage);
            }
            if (pb.thumb_bytes != null) {
                imageChatMessage.setThumb_bytes(pb.thumb_bytes.base64());
            }
            if (pb.filesize != null) {
                imageChatMessage.setImgSize(pb.filesize);
            }
            if (pb.imgwidth != null) {
                imageChatMessage.setImgWidth(pb.imgwidth);
            }
            if (pb.imgheight != null) {
                imageChatMessage.setImgHeight(pb.imgheight);
            }
            // The original dimensions are applied after the display dimensions and overwrite them
            // when present. Example: imgwidth 320 and origimgwidth 1280 leave both ImgWidth and
            // OrigImgWidth at 1280; without origimgwidth, ImgWidth stays at 320.
            if (pb.origimgwidth != null) {
                imageChatMessage.setImgWidth(pb.origimgwidth);
                imageChatMessage.setOrigImgWidth(pb.origimgwidth);
            }
            if (pb.origimgheight != null) {
                imageChatMessage.setImgHeight(pb.origimgheight);
                imageChatMessage.setOrigImgHeight(pb.origimgheight);
            }

            break;
        }
        // Type 1 is audio. The blob's fileUrl gets cryptfileurl when a key is present and fileurl
        // otherwise. autoDownloadMedia later downloads from that field.
        case 1: {
            IMChatAudioItemPB pb = WireUtils.parseMessage(decryptData, IMChatAudioItemPB.class);
            AudioChatMessage audioImageChatMessage = new AudioChatMessage();
            msg = audioImageChatMessage;
            AudioBlob blob = audioImageChatMessage.getBlobObj();
            blob.fileaes256key = pb.fileaes256key;
            if (TextUtils.isEmpty(pb.fileaes256key)) {
                blob.fileUrl = pb.fileurl;
            } else {
                blob.fileUrl = pb.cryptfileurl;
            }
            if (pb.filesize != null) {
                blob.fileSize = pb.filesize;
            }

            if (pb.playduration != null) {
                blob.playTime = pb.playduration;
            }
            break;
        }
        // Type 17 is a web clip. Its fields are copied as received, without the 200-character cap
        // or the http check applied when sending.
        case 17: {
            WebclipChatMessage imageChatMessage = new WebclipChatMessage();
            msg = imageChatMessage;
            IMChatWebClipItemPB pb = WireUtils.parseMessage(decryptData, IMChatWebClipItemPB.class);
            imageChatMessage.setUrl(pb.url);
            imageChatMessage.setTitle(pb.title);
            imageChatMessage.setDescription(pb.desc);
            imageChatMessage.setImage(pb.imgurl);

            break;
        }
        // Types 27, 26 and 30 are location, contact card and official card. Each copies its item's
        // fields directly into the new model.
        case 27: {
            GeoChatMessage imageChatMessage = new GeoChatMessage();
            msg = imageChatMessage;
            IMChatLocationItemPB pb = WireUtils.parseMessage(decryptData, IMChatLocationItemPB.class);
            imageChatMessage.setLat(pb.lat);
            imageChatMessage.setLngt(pb.lngt);
            imageChatMessage.setAddrName(pb.poiname);
            break;
        }
        case 26: {
            ContactCardChatMessage imageChatMessage = new ContactCardChatMessage();
            msg = imageChatMessage;
            IMChatContactCardItemPB pb = WireUtils.parseMessage(decryptData, IMChatContactCardItemPB.class);
            imageChatMessage.setContactJson(pb.contactJson);
            break;
        }
        case 30: {
            OfficialCardChatMessage imageChatMessage = new OfficialCardChatMessage();
            msg = imageChatMessage;
            IMChatOfficialCardItemPB pb = WireUtils.parseMessage(decryptData, IMChatOfficialCardItemPB.class);
            imageChatMessage.setContactJson(pb.officialJson);
            break;
        }
        // Type 28 is a short video, with the same key-based URL choice as images and audio. The
        // received width and height become resultWidth and resultHeight only when present.
        case 28: {
            IMChatShortVideoItemPB pb = WireUtils.parseMessage(decryptData, IMChatShortVideoItemPB.class);
            VideoChatMessage videoImageChatMessage = new VideoChatMessage();
            msg = videoImageChatMessage;
            ShortVideoBlob blob = videoImageChatMessage.getBlobObj();
            blob.videosize = pb.videosize;
            blob.duration = pb.playduration;
            blob.videotype = pb.videotype;
            blob.fileaes256key = pb.fileaes256key;
            if (TextUtils.isEmpty(pb.fileaes256key)) {
                blob.videourl = pb.videourl;
            } else {
                blob.videourl = pb.cryptvideourl;
            }
            if (pb.thumb_bytes != null) {
                blob.thumb_bytes = pb.thumb_bytes.base64();
            }
            if (pb.width != null) {
                blob.resultWidth = pb.width;
            }
            if (pb.height != null) {
                blob.resultHeight = pb.height;
            }
            break;
        }
        // Type 22 is a single rich media item. A new blob is attached before it is filled. Image
        // and target URLs go through setImgurl and setUrl, and dimensions are set only when both
        // width and height are present.
        case 22: {
            IMChatRichMediaItemPB pb = WireUtils.parseMessage(decryptData, IMChatRichMediaItemPB.class);
            RichMediaChatMessage richMediaChatMessage = new RichMediaChatMessage();
            msg = richMediaChatMessage;
            RichMediaBlob blob = new RichMediaBlob();
            richMediaChatMessage.setBlobObj(blob);
            blob.title = pb.title;
            blob.setImgurl(pb.imgurl);
            if (pb.imgWidth != null && pb.imgHeight != null) {
                blob.setWidthAndHeight(pb.imgWidth, pb.imgHeight);
            }
            blob.desc = pb.desc;
            blob.setUrl(pb.url);
            if (pb.urltype != null) {
                blob.urltype = pb.urltype;
            }
        }
            break;
        // Type 24 is multi rich media. first is placed at index 0 of a working list and others
        // follow in order. The loop then gives index 0 to setFirstRichMedia and every later item
        // to addOtherRichMedias. Example: first plus two others gives one first item and two
        // others in the received order. Unlike type 22, url is assigned to the field directly
        // here.
        case 24: {
            MultiRichMediaItemPB pb = WireUtils.parseMessage(decryptData, MultiRichMediaItemPB.class);
            MutiRichMediaChatMessage richMediaChatMessage = new MutiRichMediaChatMessage();
            msg = richMediaChatMessage;

            MutiRichMediaBlob blobs = new MutiRichMediaBlob();
            richMediaChatMessage.setBlobObj(blobs);

            List<IMChatRichMediaItemPB> pblists = new ArrayList<IMChatRichMediaItemPB>();
            pblists.add(pb.first); // 集合第一个为主图
            if (pb.others != null && pb.others.size() > 0) {
                pblists.addAll(pb.others);
            }
            int pos = 0;
            for (IMChatRichMediaItemPB pblist : pblists) {
                RichMediaBlob blob = new RichMediaBlob();
                blob.title = pblist.title;
                blob.desc = pblist.desc;
                blob.url = pblist.url;
                blob.setImgurl(pblist.imgurl);

                if (pblist.imgWidth != null && pblist.imgHeight != null) {
                    blob.setWidthAndHeight(pblist.imgWidth, pblist.imgHeight);
                }
                if (pblist.urltype != null) {
                    blob.urltype = pblist.urltype;
                }
                if (pos == 0) {
                    blobs.setFirstRichMedia(blob);
                } else {
                    blobs.addOtherRichMedias(blob);
                }
                pos++;
            }
            break;
        }
        // Type 29 is Agora call signalling, so isRtc is false and the room id stays a string.
        // Every field is optional and is copied only when present, including the vendorkey,
        // signkey and aeskey values.
        case 29: {
            RtcChatMessage rtcChatMessage = new RtcChatMessage();
            msg = rtcChatMessage;
            rtcChatMessage.setIsRtc(false);
            IMAgoraChatRTCItemPB pb = WireUtils.parseMessage(decryptData, IMAgoraChatRTCItemPB.class);
            if (pb.room_id != null) {
                rtcChatMessage.setRoomId(pb.room_id);
            }
            if (pb.rtc_type != null) {
                rtcChatMessage.setRtcType(pb.rtc_type);
            }
            if (pb.created != null) {
                rtcChatMessage.setCreated(pb.created);
            }
            if (pb.action_type != null) {
                rtcChatMessage.setActiontype(pb.action_type);
            }
            if (pb.caller != null) {
                rtcChatMessage.setCaller(pb.caller);
            }
            if (pb.connected_time != null) {
                rtcChatMessage.setConnected_time(pb.connected_time);
            }
            if (pb.begin_time != null) {
                rtcChatMessage.setBegin_time(pb.begin_time);
            }
            if (pb.closed_time != null) {
                rtcChatMessage.setClosed_time(pb.closed_time);
            }
            if (pb.broadbandnet != null) {
                rtcChatMessage.setBroadbandnet(pb.broadbandnet);
            }
            if (pb.normalhangup != null) {
                rtcChatMessage.setNormalhangup(pb.normalhangup);
            }
            if (pb.vendorkey != null) {
                rtcChatMessage.setVendorkey(pb.vendorkey);
            }
            if (pb.signkey != null) {
                rtcChatMessage.setSignkey(pb.signkey);
            }
            if (pb.aeskey != null) {
                rtcChatMessage.setAeskey(pb.aeskey);
            }

        }
            break;
        // Type 21 is RTC call signalling, so isRtc is true. The voip config is built first. The
        // audio record source and track stream types come from audioparameter, or are 7 and 0 when
        // it is absent, and videoparameter is passed as received.
        case 21: {
            RtcChatMessage rtcChatMessage = new RtcChatMessage();
            msg = rtcChatMessage;
            rtcChatMessage.setIsRtc(true);
            IMChatRTCItemPB pb = WireUtils.parseMessage(decryptData, IMChatRTCItemPB.class);
            rtcChatMessage.setVideoConfig(VoipManager.buildVoipConfig((pb.audioparameter == null) ? 7 : pb.audioparameter.audioRecordSourceType.intValue(),
                    (pb.audioparameter == null) ? 0 : pb.audioparameter.audioTrackStreamType.intValue(), pb.videoparameter));
            if (pb.voicecodetype != null) {
                rtcChatMessage.setVoicecodetype(pb.voicecodetype);
            }
            // The room id arrives as an int and is stored as a string; buildContentBytes parses it
            // back to an int when sending.
            if (pb.room_id != null) {
                rtcChatMessage.setRoomId(pb.room_id + "");
            }
            if (pb.rtc_type != null) {
                rtcChatMessage.setRtcType(pb.rtc_type);
            }
            // Each ICE server is added to the message in received order, and a null list adds
            // none.
            List<IceServerPB> pblist = pb.ice_server;
            if (pblist != null) {
                for (IceServerPB ice : pblist) {
                    IceServerBolb bolb = new IceServerBolb();
                    bolb.uri = ice.uri;
                    bolb.username = ice.username;
                    bolb.password = ice.password;
                    rtcChatMessage.addIceServerBlob(bolb);
                }
            }
            if (pb.action_type != null) {
                rtcChatMessage.setActiontype(pb.action_type);
            }
            if (pb.rtc_msg != null) {
                rtcChatMessage.setRtcMsg(pb.rtc_msg);
            }
            if (pb.caller != null) {
                rtcChatMessage.setCaller(pb.caller);
            }
            if (pb.created != null) {
                rtcChatMessage.setCreated(pb.created);
            }
            if (pb.connected_time != null) {
                rtcChatMessage.setConnected_time(pb.connected_time);
            }
            if (pb.begin_time != null) {
                rtcChatMessage.setBegin_time(pb.begin_time);
            }
            if (pb.closed_time != null) {
                rtcChatMessage.setClosed_time(pb.closed_time);
            }
            if (pb.broadbandnet != null) {
                rtcChatMessage.setBroadbandnet(pb.broadbandnet);
            }
            if (pb.relayservercandidate != null) {
                rtcChatMessage.setRelayservercandidate(pb.relayservercandidate);
            }
            if (pb.rtcoffer != null) {
                rtcChatMessage.setRtcOffer(pb.rtcoffer);
            }
            if (pb.useoffer != null) {
                rtcChatMessage.setUserRtcOffer(pb.useoffer);
            }
            if (pb.aeskey != null) {
                rtcChatMessage.setAeskey(pb.aeskey);
            }
            if (pb.enableRtpCrypt != null) {
                rtcChatMessage.setEnableRtpCrypt(pb.enableRtpCrypt);
            }
            if (pb.relayrandkey != null) {
                rtcChatMessage.setRelayrandkey(pb.relayrandkey);
            }
            if (pb.normalhangup != null) {
                rtcChatMessage.setNormalhangup(pb.normalhangup);
            }
            if (pb.disablep2p != null) {
                rtcChatMessage.setDisableP2P(pb.disablep2p);
            }
            if (pb.rtcversion != null) {
                rtcChatMessage.setEncryptType(pb.rtcversion);
            }
            if (pb.generalVoipEncrypt != null) {
                rtcChatMessage.setGeneralVoipEncrypt(pb.generalVoipEncrypt);
            }
            if (pb.realm != null) {
                rtcChatMessage.setRealm(pb.realm);
            }
            if (pb.udpEncrypt2 != null) {
                rtcChatMessage.setUdpEncrypt2(pb.udpEncrypt2);
            }
            if (pb.relaytype != null) {
                rtcChatMessage.setRelaytype(pb.relaytype);
            }
            if (pb.onlyp2p != null) {
                rtcChatMessage.setOnlyP2p(pb.onlyp2p);
            }
            if (pb.adjustpacket != null) {
                rtcChatMessage.setAdjustpacket(pb.adjustpacket);
            }
            if (pb.packetsize != null) {
                rtcChatMessage.setPacketsize(pb.packetsize);
            }
            // Three timing values get defaults when the sender leaves them out: voipPingDelay 480,
            // voipMaxPingDelay 900 and opusPacketSizeMs 20. Every other optional field keeps the
            // model's existing value when absent.
            if (pb.voipPingDelay != null) {
                rtcChatMessage.setVoipPingDelay(pb.voipPingDelay);
            } else {
                rtcChatMessage.setVoipPingDelay(480);
            }
            if (pb.voipMaxPingDelay != null) {
                rtcChatMessage.setVoipMaxPingDelay(pb.voipMaxPingDelay);
            } else {
                rtcChatMessage.setVoipMaxPingDelay(900);
            }
            if (pb.opusPacketSizeMs != null) {
                rtcChatMessage.setOpusPacketSizeMs(pb.opusPacketSizeMs);
            } else {
                rtcChatMessage.setOpusPacketSizeMs(20);
            }

            // When the sender supplied icePwd and inline but no ready-made rtcoffer, an SDP offer
            // is built locally, and rtc_type 1 makes it a video offer. This branch unboxes
            // rtc_type and voicecodetype, so it expects both to be present. A received rtcoffer
            // stays as set above.
            if (pb.icePwd != null && pb.inline != null) {
                boolean isVideo = (pb.rtc_type.intValue() == 1);
                if (pb.rtcoffer == null) {
                    String rtcOffer = com.braranor.cocovoice.activity.chat.voip.VoipManager.buildSdpOffer(isVideo, pb.icePwd, pb.inline, pb.voicecodetype.intValue(), pb.enableFec, pb.enableNack, pb.videoparameter);
                    rtcChatMessage.setRtcOffer(rtcOffer);
                }
            }

            // Relay candidates are built from the audio relay server and then the video relay
            // server, each with speedyPriority. When at least one is built, the list replaces any
            // relayservercandidate value copied earlier; with neither, the received value stays.
            // Example: both servers present give a two-element list, audio first.
            ArrayList<String> candidates = new ArrayList<String>();
            if (pb.audiorelaysrv != null) {
                String audioCandidate = com.braranor.cocovoice.activity.chat.voip.VoipManager.buildAudioCandidate(pb.audiorelaysrv, pb.speedyPriority);
                candidates.add(audioCandidate);
            }
            if (pb.videorelaysrv != null) {
                String videoCandidate = com.braranor.cocovoice.activity.chat.voip.VoipManager.buildVideoCandidate(pb.videorelaysrv, pb.speedyPriority);
                candidates.add(videoCandidate);
            }
            if (candidates.size() > 0) {
                rtcChatMessage.setRelayservercandidate(candidates);
            }

        }
            break;
        case 33:

        {
            // Type 33 is a GIF. Width, height and thumbnail are copied only when present, and the
            // URLs are copied as received.
            IMChatGifItemPB pb = WireUtils.parseMessage(decryptData, IMChatGifItemPB.class);
            GifChatMessage gifChatMessage = new GifChatMessage();
            msg = gifChatMessage;
            GifBlob blob = gifChatMessage.getBlobObj();
            blob.gifid = pb.gifid;
            blob.prevUrl = pb.prevurl;
            blob.url = pb.url;
            blob.mp4url = pb.mp4url;
            if (pb.width != null) {
                blob.width = pb.width;
            }

            if (pb.height != null) {
                blob.height = pb.height;
            }

            if (pb.thumb_bytes != null) {
                blob.thumb_bytes = pb.thumb_bytes.base64();

            }

        }
            break;
        case 18:

        {
            // Types 18 and 19 are sticker and shared sticker. Only non-null ids and titles
            // overwrite the blob's values.
            IMChatStickerItemPB stickerpb = WireUtils.parseMessage(decryptData, IMChatStickerItemPB.class);
            StickerChatMessage stickerMessage = new StickerChatMessage();
            msg = stickerMessage;
            StickerBlob stickerBlob = stickerMessage.getBlobObj();
            if (stickerpb.setid != null)
                stickerBlob.setID = stickerpb.setid;
            if (stickerpb.stickerid != null)
                stickerBlob.stickerID = stickerpb.stickerid;
            break;
        }
        case 19:

        {
            IMChatShareStickerItemPB stickerpb = WireUtils.parseMessage(decryptData, IMChatShareStickerItemPB.class);
            ShareStickerChatMessage shareStikcerMessage = new ShareStickerChatMessage();
            msg = shareStikcerMessage;
            ShareStickerBlob shareStickerBlob = shareStikcerMessage.getBlobObj();
            if (stickerpb.setid != null)
                shareStickerBlob.setID = stickerpb.setid;
            if (stickerpb.stickertitle != null)
                shareStickerBlob.stickerTitle = stickerpb.stickertitle;
            break;
        }

        // The cases from here on have no braces, so their local variables share the switch scope
        // and need distinct names. Type 34 is music, read like the music body built for sending.
        case 34:
            IMChatMusicItemPB musicpb = WireUtils.parseMessage(decryptData, IMChatMusicItemPB.class);
            MusicChatMessage music = new MusicChatMessage();
            msg = music;
            MusicBlob musicBlob = music.getBlobObj();
            musicBlob.name = musicpb.name;
            musicBlob.author = musicpb.author;
            musicBlob.fileaes256key = musicpb.fileaes256key;
            musicBlob.urlHttp = musicpb.file_url;
            if (musicpb.file_size != null)
                musicBlob.fileSize = musicpb.file_size;
            if (musicpb.play_time != null)
                musicBlob.playTime = musicpb.play_time;
            break;
        // Type 36 is a mini game. Every blob field comes from the nested game item.
        case 36:
            IMChatMiniGameItemPB gamepbLink = WireUtils.parseMessage(decryptData, IMChatMiniGameItemPB.class);
            MiniGamePB gamepb = gamepbLink.game;
            MiniGameChatMessage miniGame = new MiniGameChatMessage();
            msg = miniGame;
            MiniGameBlob miniGameBlob = miniGame.getBlobObj();
            miniGameBlob.appid = gamepb.app_id;
            miniGameBlob.game_id = gamepb.game_id;
            miniGameBlob.name = gamepb.name;
            miniGameBlob.logo_url = gamepb.logo_url;
            miniGameBlob.image_url = gamepb.image_url;
            miniGameBlob.description = gamepb.description;
            miniGameBlob.game_url = gamepb.game_url;
            miniGameBlob.rank_url = gamepb.rank_url;
            miniGameBlob.score_url = gamepb.score_url;
            break;
        // Type 37 is a mini game score. The raw bytes are kept, and preloadMedia calls decodeBlob
        // before it reads the score item.
        case 37:
            MiniGameScoreMessage gameScoreMsg = new MiniGameScoreMessage();
            msg = gameScoreMsg;
            gameScoreMsg.setBlobdata(decryptData);
            break;
        // Type 35 is a wallet transfer. uuid, coin code, amount and extra info are copied into the
        // blob. buildContentBytes builds no body for this type.
        case 35:
            IMChatWalletTransferItemPB walletItemPb = WireUtils.parseMessage(decryptData, IMChatWalletTransferItemPB.class);
            WalletTransferChatMessage walletTransferChatMsg = new WalletTransferChatMessage();
            msg = walletTransferChatMsg;
            WalletTransferBlob walletTransferBlob = walletTransferChatMsg.getBlobObj();
            walletTransferBlob.uuid = walletItemPb.uuid;
            walletTransferBlob.coin_code = walletItemPb.coin_code;
            walletTransferBlob.coin_amount = walletItemPb.coin_amount;
            walletTransferBlob.extra_info = walletItemPb.extra_info;
            break;
        // Types 51 to 56, 63 and 69 are group system messages. Each keeps the decrypted bytes as
        // its blob for its own class to decode.
        case 51:
            GroupSysMessageAdd groupSysMessageAdd = new GroupSysMessageAdd();
            groupSysMessageAdd.setBlobdata(decryptData);
            msg = groupSysMessageAdd;
            break;
        case 52:
            GroupSysMessageRemove groupSysMessageRemove = new GroupSysMessageRemove();
            groupSysMessageRemove.setBlobdata(decryptData);
            msg = groupSysMessageRemove;
            break;
        case 53:
            GroupSysMessageRename groupSysMessageRename = new GroupSysMessageRename();
            groupSysMessageRename.setBlobdata(decryptData);
            msg = groupSysMessageRename;
            break;
        case 54:
            GroupSysMessageAvatarChange groupSysMessageAvatarChange = new GroupSysMessageAvatarChange();
            groupSysMessageAvatarChange.setBlobdata(decryptData);
            msg = groupSysMessageAvatarChange;
            break;
        case 55:
            GroupSysMessageLeaderChange groupSysMessageLeaderChange = new GroupSysMessageLeaderChange();
            groupSysMessageLeaderChange.setBlobdata(decryptData);
            msg = groupSysMessageLeaderChange;
            break;
        case 56:
            GroupSysMessageCreate groupSysMessageCreate = new GroupSysMessageCreate();
            groupSysMessageCreate.setBlobdata(decryptData);
            msg = groupSysMessageCreate;
            break;
        // Type 57 is group VoIP. The model is created without using the received bytes.
        case 57:
            msg = new GroupVoipChatMessage();

            break;
        case 63: {
            GroupSysMessageBanUser groupSysMessageBanUser = new GroupSysMessageBanUser();
            msg = groupSysMessageBanUser;
            groupSysMessageBanUser.setBlobdata(decryptData);
        }
            break;
        // Type 68 is a recall. The cancel item gives who recalled, the original sender and the
        // recalled message id, and getRecallText uses cancel_uid.
        case 68: {
            SentMessageCancelPB cancelPB = WireUtils.parseMessage(decryptData, SentMessageCancelPB.class);
            RevertChatMessage revertChatMessage = new RevertChatMessage();
            msg = revertChatMessage;

            RevertBlob revertBlob = revertChatMessage.getBlobObj();
            revertBlob.cancel_uid = cancelPB.cancel_uid;
            revertBlob.sent_uid = cancelPB.sent_uid;
            revertBlob.sent_msgid = cancelPB.sent_msgid;
        }
            break;
        case 69:
            GroupSysMessageLeaderCancel groupSysMessageLeaderCancel = new GroupSysMessageLeaderCancel();
            groupSysMessageLeaderCancel.setBlobdata(decryptData);
            msg = groupSysMessageLeaderCancel;
            break;
        // Any other type becomes UnkownChatMessage. parseP2PNotify keeps the whole notify bytes
        // when the resulting model reports kChatMsgType_Future.
        default:
            msg = new UnkownChatMessage();
            break;
        }
        return msg;
    }

    /**
     * Builds a model from a P2P notify. The type and all encryption fields go through
     * parseEncryptedMessage, and the envelope then fills in addressing and timing. The session id
     * is the sender uid as text, the model is flagged as coming from the P2P table, and a new row
     * id is allocated. The method returns null only when notify.data is null.
     */
    public static ChatMessageModel parseP2PNotify(P2PMessageNotify notify) throws Throwable {
        ChatMessageModel msgModel;
        msgModel = ChatMessageUtil.parseEncryptedMessage(notify.type.intValue(), notify.data, notify.rsaversion, notify.crypaeskey, notify.origdatalen, notify.eccversion, notify.publickey,
                notify.aesivkey);
        if (msgModel != null) {
            if (msgModel.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                // keep the raw notify bytes of an unknown message
                msgModel.setBlobdata(notify.toByteArray());
            }

            // Envelope fields override what the body produced. A field absent from the notify
            // leaves the model's value as it is.
            if (notify.touid != null) {
                msgModel.setTouid(notify.touid);
            }
            if (notify.fromuid != null) {
                msgModel.setFromuid(notify.fromuid);
            }
            if (notify.msgid != null) {
                // msgid becomes msgtime. Together with fromuid this is the key that isStored and
                // hasMessage look up, and buildRelateMsg sends it back as relate_msg_id.
                msgModel.setMsgtime(notify.msgid);
            }
            // The server time fills both the display time and the server time.
            if (notify.msgsrvtime != null) {
                msgModel.setDisplaytime(notify.msgsrvtime);
                msgModel.setSrvtime(notify.msgsrvtime);
            }
            if (notify.fromtype != null) {
                msgModel.setFromtype(notify.fromtype);
            }
            // The session is keyed by the sender, so messages from one peer share that peer's
            // session id.
            msgModel.setSessionid(String.valueOf(notify.fromuid));
            msgModel.setFromP2PTable();
            // A row id is allocated for each parsed notify. autoDownloadMedia checks it to skip
            // messages whose download is already pending.
            msgModel.setRowid(SessionManager.getInstance().allocateRowId());
            // The related (quoted) message is kept as raw bytes for decodeRelatedPb, which
            // copyModelFrom calls when the model is retyped.
            if (notify.relatemsg != null)
                msgModel.setRelatedPbData(notify.relatemsg.toByteArray());
            return msgModel;
        }
        return msgModel;
    }

    /**
     * Runs side effects after receipt, chosen by type. Image, original image, audio, GIF, file,
     * short video and music messages start an auto-download. Rich media goes to
     * FullScreenTipManager, and a mini game score is decoded and forwarded to its session through
     * ChatMessageSender. All other types do nothing.
     */
    public static void preloadMedia(ChatMessageModel msg) {
        switch (msg.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Image:
        case ChatMessageModel.kChatMsgType_OrigImage:
        case ChatMessageModel.kChatMsgType_Audio:
        case ChatMessageModel.kChatMsgType_Gif: {
            autoDownloadMedia(msg);
            break;
        }

        case ChatMessageModel.kChatMsgType_File: {
            autoDownloadMedia(msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_ShortVideo: {
            autoDownloadMedia(msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Richmedia: {
            FullScreenTipManager.getInstance().onRichMediaReceived((RichMediaChatMessage) msg);
        }
            break;
        case ChatMessageModel.kChatMsgType_Music: {
            autoDownloadMedia(msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_MiniGameScore:
            MiniGameScoreMessage scoreMsg = (MiniGameScoreMessage) msg;
            // decodeBlob has to run before getScoreItemPB, because buildMessageModel kept only the
            // raw bytes for this type.
            scoreMsg.decodeBlob();
            IMChatGameScoreItemPB scorePb = scoreMsg.getScoreItemPB();
            ChatMessageSender.sendMiniGameToSession(msg.getSessionid(), scorePb.game, scorePb.score, msg.getSessionType());
            break;
        default:
            break;
        }
    }

    /**
     * Starts a download for a received media message when the user's settings and the network
     * allow it. Each type supplies an option and a URL. The method stops on an empty URL, a
     * download already pending for this row id, option 0, or no network, and option 1 also
     * requires netType 1. Any other option value downloads on any connected network.
     */
    public static void autoDownloadMedia(ChatMessageModel msg) {

        String downloadPath = null;
        int option = 0;
        boolean gif = false;
        switch (msg.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Image: {
            option = UserPrefs.getPhotoAutoDownloadOption();
            ImageChatMessage image = (ImageChatMessage) msg;
            downloadPath = image.getImgUrl();
            break;
        }
        // Original images use their own preference but the same getImgUrl call as normal images.
        case ChatMessageModel.kChatMsgType_OrigImage: {
            option = UserPrefs.getOriginalPhotoAutoDownloadOption();
            ImageChatMessage image = (ImageChatMessage) msg;
            downloadPath = image.getImgUrl();
            break;
        }
        case ChatMessageModel.kChatMsgType_Music: {
            option = UserPrefs.getMusicAutoDownloadOption();
            MusicChatMessage music = (MusicChatMessage) msg;
            downloadPath = music.getBlobObj().urlHttp;
            break;
        }
        case ChatMessageModel.kChatMsgType_File: {
            FileChatMessage file = (FileChatMessage) msg;
            downloadPath = file.getBlobObj().urlHttp;
            // Files over 512000 bytes (500 KiB) are never auto-downloaded, whatever the
            // preference. Example: a 600000-byte file gets option 0 and returns early, while a
            // 100000-byte file follows the file preference.
            if (file.getBlobObj().fileSize > 512000L) {
                option = 0;
            } else {
                option = UserPrefs.getFileAutoDownloadOption();
            }

            break;
        }
        case ChatMessageModel.kChatMsgType_Audio: {
            // Voice messages ignore preferences: option 2 passes both the 0 and the 1 check, so
            // audio downloads whenever there is a network.
            option = 2;
            AudioChatMessage audio = (AudioChatMessage) msg;
            downloadPath = audio.getBlobObj().fileUrl;
            break;
        }
        case ChatMessageModel.kChatMsgType_Gif: {
            option = UserPrefs.getGifAutoDownloadOption();
            GifChatMessage gifMsg = (GifChatMessage) msg;
            // GIFs download the URL returned by getPlayAbleUrl, and the gif flag sends them down
            // the preload path below.
            downloadPath = gifMsg.getBlobObj().getPlayAbleUrl();
            gif = true;
            break;
        }
        case ChatMessageModel.kChatMsgType_ShortVideo: {
            option = UserPrefs.getVideoAutoDownloadOption();
            VideoChatMessage video = (VideoChatMessage) msg;
            downloadPath = video.getBlobObj().videourl;
            break;
        }
        default:
            break;
        }
        // Types without a case leave downloadPath null and stop here, as does a message whose row
        // id already has a pending download.
        if (TextUtils.isEmpty(downloadPath) || MediaDownloadTask.hasPendingRowid(msg.getRowid())) {
            return;
        }
        // 0: auto download disabled
        if (option == 0) {

            return;
        }
        // netType is refreshed on every call. 0 means no network, and 1 is the only value accepted
        // under option 1.
        int netType = NetworkBroadcastReceiver.refreshNetworkTypeCode();
        if (netType == 0) {// no network
            return;
        }
        // 1: auto download on wifi only
        if (option == 1) {
            if (1 != netType) {
                return;
            }

        }
        // The GIF path records the URL as pending before preloading through AnimatedImageView. The
        // other path hands the URL and the message to a new MediaDownloadTask.
        if (gif) {
            MediaDownloadTask.markPending(downloadPath);
            AnimatedImageView.preload(downloadPath);
        } else {
            MediaDownloadTask mediaDownloadTask = new MediaDownloadTask(downloadPath, msg);
            mediaDownloadTask.startDownload();
        }

    }

    /**
     * Rebuilds a generic model as the subclass for its msgtype, so later casts, such as those in
     * buildContentBytes, succeed. The copy goes through copyModelFrom, which clones the fields and
     * decodes the blob and related message. Several group types share GroupSysMessage, while
     * refuse, welcome, VoIP, revert, expire and first-chat system messages have their own classes.
     * Types not listed, typing indicators included, come back as the same instance unchanged.
     */
    public static ChatMessageModel toTypedMessage(ChatMessageModel msg) {
        switch (msg.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Text: {
            msg = copyModelFrom(new TextChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Image: {
            msg = copyModelFrom(new ImageChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Audio: {
            msg = copyModelFrom(new AudioChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_ShortVideo: {
            msg = copyModelFrom(new VideoChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Webclip: {
            msg = copyModelFrom(new WebclipChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_OrigImage: {
            msg = copyModelFrom(new OrignalImageChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_RTC: {
            msg = copyModelFrom(new RtcChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Richmedia: {
            msg = copyModelFrom(new RichMediaChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_MutiRichmedia: {
            msg = copyModelFrom(new MutiRichMediaChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_WrapText: {
            msg = copyModelFrom(new WrapTextChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Location: {
            msg = copyModelFrom(new GeoChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_ContactCard: {
            msg = copyModelFrom(new ContactCardChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_OfficialCard: {
            msg = copyModelFrom(new OfficialCardChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_File: {
            msg = copyModelFrom(new FileChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Gif: {
            msg = copyModelFrom(new GifChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Sticker: {
            msg = copyModelFrom(new StickerChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_ShareSticker: {
            msg = copyModelFrom(new ShareStickerChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Music: {
            msg = copyModelFrom(new MusicChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_MiniGame: {
            msg = copyModelFrom(new MiniGameChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_MiniGameScore: {
            msg = copyModelFrom(new MiniGameScoreMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_WalletTransfer: {
            msg = copyModelFrom(new WalletTransferChatMessage(), msg);
            break;
        }
        // The six basic group system types become a plain GroupSysMessage here, not the specific
        // subclasses buildMessageModel creates on receipt.
        case ChatMessageModel.kChatMsgType_GroupAdd: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupRemove: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupRename: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupAvatarChange: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupLeaderChange: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupCreate: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupVoip: {
            msg = copyModelFrom(new GroupVoipChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupRefuse: {
            msg = copyModelFrom(new GroupSysMessageRefuse(), msg);
            break;
        }
        // Leader-cancel falls through to the ban-user case, and both become GroupSysMessage.
        case ChatMessageModel.kChatMsgType_GroupLeaderCancle:
        case ChatMessageModel.kChatMsgType_GroupBanUser: {
            msg = copyModelFrom(new GroupSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_GroupWelcome: {
            msg = copyModelFrom(new GroupWelcomeMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_P2PSys_Chatfirst: {
            msg = copyModelFrom(new ChatFirstP2PSysMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Revert: {
            msg = copyModelFrom(new RevertChatMessage(), msg);
            break;
        }
        case ChatMessageModel.kChatMsgType_Expire: {
            msg = copyModelFrom(new ExpireChatMessage(), msg);
            break;
        }
        }
        return msg;
    }

    /**
     * A null target gives null, and a null source returns the empty target. Otherwise clone copies
     * the old model's fields into the new instance, and then decodeBlob and decodeRelatedPb run on
     * the new instance, after the copy.
     */
    private static ChatMessageModel copyModelFrom(ChatMessageModel newModel, ChatMessageModel oldModel) {
        if (newModel == null)
            return null;

        if (oldModel == null)
            return newModel;

        newModel.clone(oldModel);
        newModel.decodeBlob();
        newModel.decodeRelatedPb();
        return newModel;
    }

    /**
     * True for any of the three SMS limit codes: limit exceeded, frequency limit or bucket limit.
     */
    public static boolean isSmsLimitError(int errorcode) {
        return ECocoErrorcode.ECocoErrorcode_SENDP2P_SEND_SMS_EXCEED_LIMIT.getValue() == errorcode || ECocoErrorcode.ECocoErrorcode_SENDP2P_SEND_SMS_FREQUENCY_LIMIT.getValue() == errorcode
                || ECocoErrorcode.ECocoErrorcode_SENDP2P_SEND_SMS_BUCKET_LIMIT.getValue() == errorcode;
    }

    /**
     * Builds the reference to a message being replied to: sender uid, message id (its msgtime) and
     * sub-item type. Some types add a preview: text for text and wrapped text, a thumbnail for
     * images, original images, videos and GIFs, and URL plus image for web clips. Other supported
     * types send the type alone. Unsupported types and a null model return null.
     */
    public static RelateMsgPB buildRelateMsg(ChatMessageModel model) {
        if (model == null)
            return null;
        RelateMsgPB.Builder builder = new RelateMsgPB.Builder();
        builder.sender_uid(model.getFromuid());
        builder.relate_msg_id(model.getMsgtime());
        switch (model.getMsgtype()) {
        case ChatMessageModel.kChatMsgType_Text: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Text.getValue());
            builder.p2p_txt(model.getContent());
        }
            break;
        case ChatMessageModel.kChatMsgType_Image: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Image.getValue());
            IMChatImageItemPB.Builder itm = new IMChatImageItemPB.Builder();
            itm.gifimage(model.isGif());
            // loadThumbBytes picks the best thumbnail it can find, and a null result leaves
            // thumb_bytes unset.
            itm.thumb_bytes(loadThumbBytes(model));
            builder.img(itm.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_ShortVideo: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_ShortVideo.getValue());
            IMChatShortVideoItemPB.Builder itm = new IMChatShortVideoItemPB.Builder();
            itm.thumb_bytes(loadThumbBytes(model));
            builder.video(itm.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_OrigImage: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_OrigImage.getValue());
            IMChatOrigImageItemPB.Builder itm = new IMChatOrigImageItemPB.Builder();
            itm.gifimage(model.isGif());
            itm.thumb_bytes(loadThumbBytes(model));
            builder.org_img(itm.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_Audio: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Audio.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_Webclip: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Webclip.getValue());
            // Web clips quote only the URL and an http or https image, using the same check as the
            // web clip body.
            WebclipChatMessage clip = (WebclipChatMessage) model;
            IMChatWebClipItemPB.Builder itm = new IMChatWebClipItemPB.Builder();
            itm.url(clip.getUrl());
            if (clip.getImage() != null && clip.getImage().startsWith("http")) {
                itm.imgurl(clip.getImage());
            }
            builder.clip(itm.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_Richmedia: {

            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_RichMedia.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_MutiRichmedia: {

            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_MultiRichMedia.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_GroupWelcome: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Text.getValue());
            // A group welcome is quoted as plain text, using its reply description as the text.
            builder.p2p_txt(model.getReplyDesc());

        }
            break;
        case ChatMessageModel.kChatMsgType_WrapText: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Plain_Text.getValue());
            // Wrapped text is quoted through a text item in grp_txt, without the mentioned uids.
            IMChatTextItemPB.Builder itm = new IMChatTextItemPB.Builder();
            itm.text(model.getContent());
            builder.grp_txt(itm.build());
        }
            break;
        case ChatMessageModel.kChatMsgType_Location: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Location.getValue());

        }
            break;
        case ChatMessageModel.kChatMsgType_ContactCard: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_ContactCard.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_OfficialCard: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_OfficialCard.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_File: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Document.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_Gif: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Gif.getValue());
            IMChatGifItemPB.Builder itm = new IMChatGifItemPB.Builder();
            // A failed cast or thumbnail load skips the GIF preview silently, and the reference
            // still carries the GIF type.
            try {
                itm.thumb_bytes(loadThumbBytes((GifChatMessage) model));
                builder.gif(itm.build());
            } catch (Throwable tr) {
            }
        }
            break;
        case ChatMessageModel.kChatMsgType_Sticker: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Sticker.getValue());
        }
            break;
        case ChatMessageModel.kChatMsgType_ShareSticker: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_ShareSticker.getValue());

        }
            break;
        case ChatMessageModel.kChatMsgType_Music: {
            builder.relate_msg_type(EChatSubItemType.EChatSubItemType_Music.getValue());
        }
            break;
        default: {
            return null;
        }
        }

        return builder.build();

    }

    /**
     * Finds thumbnail bytes for a quote, in this order: the model's Base64 thumbnail if it decodes
     * to a bitmap wider than 60 pixels; for GIFs, the thumbnail from getGifThumbBase64; for other
     * types, the cached reply image decoded and re-encoded as JPEG; and last, the Base64 thumbnail
     * at any size. Example: an image with a 48-pixel thumbnail and a cached reply image returns
     * the JPEG of the cached file, and without that file it returns the 48-pixel thumbnail.
     */
    private static ByteString loadThumbBytes(ChatMessageModel fromMsg) {
        if (fromMsg == null)
            return null;

        try {
            if (fromMsg.getBase64ThumbData() != null) {
                Bitmap thumb = BitmapUtils.decodeBase64Bitmap(fromMsg.getBase64ThumbData());
                if (thumb != null && thumb.getWidth() > 60) {
                    return ByteString.decodeBase64(fromMsg.getBase64ThumbData());

                }
            }
            if (fromMsg instanceof GifChatMessage) {
                GifBlob gif = ((GifChatMessage) fromMsg).getBlobObj();
                String gifSmall = getGifThumbBase64(gif);
                if (!TextUtils.isEmpty(gifSmall)) {
                    return ByteString.decodeBase64(gifSmall);
                }

            } else {
                // getReplyImage is mapped to a cache path. An empty path means no cached file, and
                // the method moves on to the last fallback.
                String cachePath = FileCacheStore.getCacheFilePathByUrl(fromMsg.getReplyImage());
                if (!TextUtils.isEmpty(cachePath)) {
                    Bitmap bitmap = ImageScaleUtils.decodeFile(cachePath, 3);
                    if (bitmap != null) {
                        return ByteString.of(BitmapUtils.bitmapToJpegBytes(bitmap));
                    }
                }
            }
        } catch (Throwable t) {
        }
        // Last resort: the small thumbnail is used even though it failed the width check. A
        // decoding error here also ends in null.
        try {
            if (fromMsg.getBase64ThumbData() != null) {
                return ByteString.decodeBase64(fromMsg.getBase64ThumbData());
            }
        } catch (Throwable t) {
        }
        return null;

    }

    /**
     * Returns a Base64 JPEG thumbnail for a GIF message, or null. A cached preview for prevUrl is
     * decoded and re-encoded. Without one, the file cached for the playable URL is used: an MP4
     * gives a video frame scaled to 90 by 90, and other files are decoded directly. The resulting
     * bitmap is saved to the cache path assigned to prevUrl before it is encoded. Any failure or
     * exception gives null.
     */
    public static String getGifThumbBase64(GifBlob gif) {
        try {

            String smallCachePath = FileCacheManager.getGifCache().getCacheFilePathByUrl(gif.prevUrl);
            if (TextUtils.isEmpty(smallCachePath)) {
                String smallTargetPath = FileCacheManager.getGifCache().getTargetCacheFilePath(gif.prevUrl);
                // The file cached for the playable URL is the source. When nothing is cached for
                // it there is nothing to build from, and null is returned.
                String originalCachePath = FileCacheManager.getGifCache().getCacheFilePathByUrl(gif.getPlayAbleUrl());
                if (!TextUtils.isEmpty(originalCachePath)) {
                    File file = new File(originalCachePath);
                    if (file.exists()) {
                        if (gif.canUseMp4()) {
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            if (thumb != null) {
                                Bitmap smallBitmap = ImageScaleUtils.scaleBitmap(thumb, 90, 90, 0);
                                if (smallBitmap != null) {
                                    // Writing the thumbnail to the target path for prevUrl is a
                                    // side effect of this getter, done before the bytes are
                                    // encoded.
                                    BitmapUtils.saveBitmap(smallTargetPath, smallBitmap, 100);
                                    byte[] middleImageBytes = BitmapUtils.bitmapToJpegBytes(smallBitmap);
                                    ByteString bs = ByteString.of(middleImageBytes);
                                    return bs.base64();
                                }
                            }
                        } else {
                            Bitmap bitmap = ImageScaleUtils.decodeFile(file.getAbsolutePath(), 3);
                            if (bitmap != null) {
                                BitmapUtils.saveBitmap(smallTargetPath, bitmap, 100);
                                byte[] middleImageBytes = BitmapUtils.bitmapToJpegBytes(bitmap);
                                ByteString bs = ByteString.of(middleImageBytes);
                                return bs.base64();
                            }
                        }
                    }
                }

            } else {
                // The cached preview is decoded and re-encoded as JPEG, not returned as its stored
                // bytes.
                Bitmap bitmap = ImageScaleUtils.decodeFile(smallCachePath, 3);
                if (bitmap != null) {
                    byte[] middleImageBytes = BitmapUtils.bitmapToJpegBytes(bitmap);
                    ByteString bs = ByteString.of(middleImageBytes);
                    return bs.base64();
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Does the same lookup as getGifThumbBase64 but returns a file path: the cached preview path
     * directly, or the path of a newly generated thumbnail. The MP4 frame uses MICRO_KIND here
     * instead of FULL_SCREEN_KIND before the 90 by 90 scale. Any failure or exception gives null.
     */
    public static String getGifThumbPath(GifBlob gif) {
        try {

            String smallCachePath = FileCacheManager.getGifCache().getCacheFilePathByUrl(gif.prevUrl);
            if (!TextUtils.isEmpty(smallCachePath))
                return smallCachePath;
            String smallTargetPath = FileCacheManager.getGifCache().getTargetCacheFilePath(gif.prevUrl);
            String originalCachePath = FileCacheManager.getGifCache().getCacheFilePathByUrl(gif.getPlayAbleUrl());
            if (!TextUtils.isEmpty(originalCachePath)) {
                File file = new File(originalCachePath);
                if (file.exists()) {
                    if (gif.canUseMp4()) {
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                        if (thumb != null) {
                            Bitmap smallBitmap = ImageScaleUtils.scaleBitmap(thumb, 90, 90, 0);
                            if (smallBitmap != null) {
                                BitmapUtils.saveBitmap(smallTargetPath, smallBitmap, 100);
                                return smallTargetPath;
                            }
                        }
                    } else {
                        Bitmap bitmap = ImageScaleUtils.decodeFile(file.getAbsolutePath(), 3);
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(smallTargetPath, bitmap, 100);
                            return smallTargetPath;
                        }

                    }
                }
            }

        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Builds the recall notice text. It is the fixed "you" string when the current user recalled,
     * and otherwise uses the recaller's notification name, or an empty name when the user is not
     * in the user cache.
     */
    public static String getRecallText(RevertBlob blobObj) {
        if (blobObj.cancel_uid == LoginedUserManager.getCurrentUser().getUserId()) {
            return AppUtils.getString(R.string.baba_common_recall_you);
        } else {
            UserModel user = UserDataManager.getUser(blobObj.cancel_uid);
            return AppUtils.formatString(R.string.baba_common_recall_others, new Object[]{user == null ? "" : user.getNotificationName(true)});
        }
    }

    /**
     * Builds the score notice from the player label, the score and the game name. The current user
     * is shown with the inbox "you" string, and others by notification name, or an empty name when
     * the user is unknown.
     */
    public static String getGameScoreText(IMChatGameScoreItemPB blob, long fromuid) {
        if (fromuid == LoginedUserManager.getCurrentUser().getUserId()) {
            return AppUtils.formatString(R.string.baba_game_newscore, new Object[]{AppUtils.getString(R.string.inbox_group_you), blob.score, blob.game.name});
        } else {
            UserModel user = UserDataManager.getUser(fromuid);
            return AppUtils.formatString(R.string.baba_game_newscore, new Object[]{user == null ? "" : user.getNotificationName(true), blob.score, blob.game.name});
        }
    }

}
