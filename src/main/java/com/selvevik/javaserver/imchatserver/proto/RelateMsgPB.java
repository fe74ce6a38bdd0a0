/*
 * Describes a quoted message inside a chat message as a Wire protobuf value. It holds three
 * required scalars for the quoted message (sender, id and type) and an optional payload slot for
 * each content kind: p2p text, group text, image, original image, audio, video, location, card,
 * document, clip, official card, GIF and music. Callers fill a Builder through its chained
 * setters. build() checks the required fields and then hands the builder to the private
 * constructor, which assigns every slot to a final field. equals and hashCode cover all sixteen
 * fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RelateMsgPB extends Message {

    /**
     * Defaults for the optional text and the three required scalars. Neither constructor applies
     * them, so a field left unset stays null on the instance rather than taking these values.
     */
    public static final String DEFAULT_P2P_TXT = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_SENDER_UID = 0L;
    public static final Long DEFAULT_RELATE_MSG_ID = 0L;
    public static final Integer DEFAULT_RELATE_MSG_TYPE = 0;
    /**
     * 引用的消息对应的发送者
     */
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long sender_uid;
    /**
     * 引用的消息的消息id
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long relate_msg_id;
    /**
     * 引用的消息的消息类型
     */
    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer relate_msg_type;
    /**
     * p2p文本消息，可以不填
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String p2p_txt;
    /**
     * 群聊文本消息
     */
    @ProtoField(tag = 5)
    public final IMChatTextItemPB grp_txt;
    /**
     * 图片消息
     */
    @ProtoField(tag = 6)
    public final IMChatImageItemPB img;
    /**
     * 原图消息
     */
    @ProtoField(tag = 7)
    public final IMChatOrigImageItemPB org_img;
    /**
     * 音频消息
     */
    @ProtoField(tag = 8)
    public final IMChatAudioItemPB audio_img;
    /**
     * 短视屏消息
     */
    @ProtoField(tag = 9)
    public final IMChatShortVideoItemPB video;
    /**
     * 地理位置
     */
    @ProtoField(tag = 10)
    public final IMChatLocationItemPB loc;
    /**
     * 名片
     */
    @ProtoField(tag = 11)
    public final IMChatContactCardItemPB contact;
    /**
     * 文档
     */
    @ProtoField(tag = 12)
    public final IMChatDocumentItemPB doc;
    /**
     * web剪切板
     */
    @ProtoField(tag = 13)
    public final IMChatWebClipItemPB clip;
    /**
     * 公众号名片
     */
    @ProtoField(tag = 14)
    public final IMChatOfficialCardItemPB offical;
    /**
     * GIF消息
     */
    @ProtoField(tag = 15)
    public final IMChatGifItemPB gif;
    /**
     * 音乐
     */
    @ProtoField(tag = 16)
    public final IMChatMusicItemPB music;

    /**
     * Constructs a new RelateMsgPB.
     *
     * @param sender_uid      引用的消息对应的发送者
     * @param relate_msg_id   引用的消息的消息id
     * @param relate_msg_type 引用的消息的消息类型
     * @param p2p_txt         p2p文本消息，可以不填
     * @param grp_txt         群聊文本消息
     * @param img             图片消息
     * @param org_img         原图消息
     * @param audio_img       音频消息
     * @param video           短视屏消息
     * @param loc             地理位置
     * @param contact         名片
     * @param doc             文档
     * @param clip            web剪切板
     * @param offical         公众号名片
     * @param gif             GIF消息
     * @param music           音乐
     */
    public RelateMsgPB(Long sender_uid, Long relate_msg_id, Integer relate_msg_type, String p2p_txt, IMChatTextItemPB grp_txt, IMChatImageItemPB img, IMChatOrigImageItemPB org_img, IMChatAudioItemPB audio_img, IMChatShortVideoItemPB video, IMChatLocationItemPB loc, IMChatContactCardItemPB contact, IMChatDocumentItemPB doc, IMChatWebClipItemPB clip, IMChatOfficialCardItemPB offical, IMChatGifItemPB gif, IMChatMusicItemPB music) {
        // Assigns the arguments exactly as given and runs no required-field check. Only build()
        // calls checkRequiredFields, so this constructor can produce an instance with a null
        // sender_uid, relate_msg_id or relate_msg_type.
        this.sender_uid = sender_uid;
        this.relate_msg_id = relate_msg_id;
        this.relate_msg_type = relate_msg_type;
        this.p2p_txt = p2p_txt;
        // The payload slots from grp_txt through music are independent and each may be null.
        // Nothing here ties the filled slot to relate_msg_type or stops more than one slot being
        // set.
        this.grp_txt = grp_txt;
        this.img = img;
        this.org_img = org_img;
        this.audio_img = audio_img;
        this.video = video;
        this.loc = loc;
        this.contact = contact;
        this.doc = doc;
        this.clip = clip;
        this.offical = offical;
        this.gif = gif;
        this.music = music;
    }

    /**
     * Reached only from build(), after checkRequiredFields has run on the builder.
     */
    private RelateMsgPB(Builder builder) {
        this(builder.sender_uid, builder.relate_msg_id, builder.relate_msg_type, builder.p2p_txt, builder.grp_txt, builder.img, builder.org_img, builder.audio_img, builder.video, builder.loc, builder.contact, builder.doc, builder.clip, builder.offical, builder.gif, builder.music);
        // Runs after the field copy so the Wire base class can take over the rest of the builder's
        // state, such as fields read off the wire that this class does not declare.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-cut. The class is final, so the instanceof test below admits only other
        // RelateMsgPB instances.
        if (other == this) return true;
        if (!(other instanceof RelateMsgPB)) return false;
        RelateMsgPB o = (RelateMsgPB) other;
        // Compares field by field in declaration order through Wire's null-safe equals(Object,
        // Object) helper and stops at the first mismatch. Two messages whose payload slots are all
        // null can still compare equal.
        return equals(sender_uid, o.sender_uid)
                && equals(relate_msg_id, o.relate_msg_id)
                && equals(relate_msg_type, o.relate_msg_type)
                && equals(p2p_txt, o.p2p_txt)
                && equals(grp_txt, o.grp_txt)
                && equals(img, o.img)
                && equals(org_img, o.org_img)
                && equals(audio_img, o.audio_img)
                && equals(video, o.video)
                && equals(loc, o.loc)
                && equals(contact, o.contact)
                && equals(doc, o.doc)
                && equals(clip, o.clip)
                && equals(offical, o.offical)
                && equals(gif, o.gif)
                && equals(music, o.music);
    }

    @Override
    public int hashCode() {
        // hashCode is the cache held by the Wire base class, and 0 means not yet computed. A
        // message whose real hash is 0 is therefore recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // A null field adds 0, and the running value is multiplied by 37 before each next
            // field is added, with int overflow wrapping silently. For example, sender_uid 2 and
            // relate_msg_id 3 give 2 * 37 + 3 = 77 after two steps, and that 77 is then multiplied
            // by 37 once for each of the fourteen fields that follow.
            result = sender_uid != null ? sender_uid.hashCode() : 0;
            result = result * 37 + (relate_msg_id != null ? relate_msg_id.hashCode() : 0);
            result = result * 37 + (relate_msg_type != null ? relate_msg_type.hashCode() : 0);
            result = result * 37 + (p2p_txt != null ? p2p_txt.hashCode() : 0);
            result = result * 37 + (grp_txt != null ? grp_txt.hashCode() : 0);
            result = result * 37 + (img != null ? img.hashCode() : 0);
            result = result * 37 + (org_img != null ? org_img.hashCode() : 0);
            result = result * 37 + (audio_img != null ? audio_img.hashCode() : 0);
            result = result * 37 + (video != null ? video.hashCode() : 0);
            result = result * 37 + (loc != null ? loc.hashCode() : 0);
            result = result * 37 + (contact != null ? contact.hashCode() : 0);
            result = result * 37 + (doc != null ? doc.hashCode() : 0);
            result = result * 37 + (clip != null ? clip.hashCode() : 0);
            result = result * 37 + (offical != null ? offical.hashCode() : 0);
            result = result * 37 + (gif != null ? gif.hashCode() : 0);
            result = result * 37 + (music != null ? music.hashCode() : 0);
            // Written only after the whole chain is done, so a concurrent caller sees either 0 and
            // recomputes, or the finished value.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with public fields. Its setters return this for chaining and do no
     * validation, leaving the required-field check to build().
     */
    public static final class Builder extends Message.Builder<RelateMsgPB> {

        public Long sender_uid;
        public Long relate_msg_id;
        public Integer relate_msg_type;
        public String p2p_txt;
        public IMChatTextItemPB grp_txt;
        public IMChatImageItemPB img;
        public IMChatOrigImageItemPB org_img;
        public IMChatAudioItemPB audio_img;
        public IMChatShortVideoItemPB video;
        public IMChatLocationItemPB loc;
        public IMChatContactCardItemPB contact;
        public IMChatDocumentItemPB doc;
        public IMChatWebClipItemPB clip;
        public IMChatOfficialCardItemPB offical;
        public IMChatGifItemPB gif;
        public IMChatMusicItemPB music;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing message for copy-and-modify use, sharing the nested
         * item messages by reference. A null message leaves every field null.
         */
        public Builder(RelateMsgPB message) {
            super(message);
            if (message == null) return;
            this.sender_uid = message.sender_uid;
            this.relate_msg_id = message.relate_msg_id;
            this.relate_msg_type = message.relate_msg_type;
            this.p2p_txt = message.p2p_txt;
            this.grp_txt = message.grp_txt;
            this.img = message.img;
            this.org_img = message.org_img;
            this.audio_img = message.audio_img;
            this.video = message.video;
            this.loc = message.loc;
            this.contact = message.contact;
            this.doc = message.doc;
            this.clip = message.clip;
            this.offical = message.offical;
            this.gif = message.gif;
            this.music = message.music;
        }

        /**
         * 引用的消息对应的发送者
         */
        public Builder sender_uid(Long sender_uid) {
            this.sender_uid = sender_uid;
            return this;
        }

        /**
         * 引用的消息的消息id
         */
        public Builder relate_msg_id(Long relate_msg_id) {
            this.relate_msg_id = relate_msg_id;
            return this;
        }

        /**
         * 引用的消息的消息类型
         */
        public Builder relate_msg_type(Integer relate_msg_type) {
            this.relate_msg_type = relate_msg_type;
            return this;
        }

        /**
         * p2p文本消息，可以不填
         */
        public Builder p2p_txt(String p2p_txt) {
            this.p2p_txt = p2p_txt;
            return this;
        }

        /**
         * 群聊文本消息
         */
        public Builder grp_txt(IMChatTextItemPB grp_txt) {
            this.grp_txt = grp_txt;
            return this;
        }

        /**
         * 图片消息
         */
        public Builder img(IMChatImageItemPB img) {
            this.img = img;
            return this;
        }

        /**
         * 原图消息
         */
        public Builder org_img(IMChatOrigImageItemPB org_img) {
            this.org_img = org_img;
            return this;
        }

        /**
         * 音频消息
         */
        public Builder audio_img(IMChatAudioItemPB audio_img) {
            this.audio_img = audio_img;
            return this;
        }

        /**
         * 短视屏消息
         */
        public Builder video(IMChatShortVideoItemPB video) {
            this.video = video;
            return this;
        }

        /**
         * 地理位置
         */
        public Builder loc(IMChatLocationItemPB loc) {
            this.loc = loc;
            return this;
        }

        /**
         * 名片
         */
        public Builder contact(IMChatContactCardItemPB contact) {
            this.contact = contact;
            return this;
        }

        /**
         * 文档
         */
        public Builder doc(IMChatDocumentItemPB doc) {
            this.doc = doc;
            return this;
        }

        /**
         * web剪切板
         */
        public Builder clip(IMChatWebClipItemPB clip) {
            this.clip = clip;
            return this;
        }

        /**
         * 公众号名片
         */
        public Builder offical(IMChatOfficialCardItemPB offical) {
            this.offical = offical;
            return this;
        }

        /**
         * GIF消息
         */
        public Builder gif(IMChatGifItemPB gif) {
            this.gif = gif;
            return this;
        }

        /**
         * 音乐
         */
        public Builder music(IMChatMusicItemPB music) {
            this.music = music;
            return this;
        }

        @Override
        public RelateMsgPB build() {
            // Fails while sender_uid, relate_msg_id or relate_msg_type is still null. The optional
            // slots are not checked.
            checkRequiredFields();
            // The message takes the builder's current references into final fields, so later
            // setter calls on this builder do not change the returned message.
            return new RelateMsgPB(this);
        }
    }

}
