/*
 * Represents one public account as a database row keyed by a unique pid, built either from an
 * OfficialProfilePB message or from a JSONObject. Besides plain fields it derives display values:
 * a cached thumbnail url computed from the avatar, a localized name for the fixed account id
 * 10001, an upper-cased initial and a sort key. equals and hashCode use the same set of fields,
 * and both leave out the cached preAvatar.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.WordSplitter;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;

import org.json.JSONObject;

public class PublicAccountModel extends BaseModel {
    public static final String TAG = "PublicAccountModel";

    public static final String kColumnName_Avatar = "avatar";
    public static final String kColumnName_PreAvatar = "preAvatar";
    public static final String kColumnName_PId = "pid";
    public static final String kColumnName_Name = "name";
    public static final String kColumnName_Describe = "describe";
    public static final String kColumnName_ReceiveMsg = "receiveMsg";
    public static final String kColumnName_follow = "follow";
    public static final String kColumnName_Type = "type";
    public static final String kColumnName_HistoryUrl = "historyUrl";
    public static final String kColumnName_disable_chatting = "disable_chatting";

    @DatabaseField(columnName = kColumnName_Avatar)
    protected String avatar;
    /**
     * pid is the row's unique key and the value isSomaNews tests, so changing it changes both
     * which row is written and whether the fixed name is shown.
     */
    @DatabaseField(canBeNull = false, columnName = kColumnName_PId, index = true, unique = true)
    protected long pid;
    @DatabaseField(columnName = kColumnName_Name)
    protected String name;
    @DatabaseField(columnName = kColumnName_Describe)
    protected String describe;
    @DatabaseField(columnName = kColumnName_ReceiveMsg)
    protected boolean receiveMsg;
    @DatabaseField(columnName = kColumnName_follow)
    protected boolean follow;
    @DatabaseField(columnName = kColumnName_Type)
    protected int type;
    @DatabaseField(columnName = kColumnName_HistoryUrl)
    protected String history_url;
    /**
     * Both factories can overwrite this default: the message version only when the field is
     * present, and the JSON version always, with false when the key is missing.
     */
    @DatabaseField(columnName = kColumnName_disable_chatting)
    protected boolean disable_chatting = false;

    //local
    @DatabaseField(columnName = kColumnName_PreAvatar)
    protected String preAvatar;

    /**
     * pb must not be null, since its fields are read with no check. Only fields present in the
     * message are copied, so absent ones keep their defaults (pid 0, strings null, booleans
     * false). When an avatar is present, preAvatar is also filled right away from that avatar.
     */
    public static PublicAccountModel getModelFromPB(OfficialProfilePB pb) {
        PublicAccountModel model = new PublicAccountModel();
        if (pb.oid != null) model.setPid(pb.oid);
        if (pb.avatar != null) {
            model.setAvatar(pb.avatar);
            model.setPreAvatar(ImageUrlUtils.toThumbnail200(pb.avatar));
        }
        if (pb.name != null) model.setName(pb.name);
        if (pb.description != null) model.setDescribe(pb.description);
        if (pb.receive_message != null) model.setReceiveMsg(pb.receive_message);
        if (pb.subscribed != null) model.setFollow(pb.subscribed);
        if (pb.type != null) model.setType(pb.type);
        if (pb.history_message_url != null) model.setHistory_url(pb.history_message_url);
        if (pb.disable_chatting != null) model.setDisable_chatting(pb.disable_chatting);
        return model;
    }

    /**
     * If oid is missing or not numeric, parseLong throws first, and the catch then skips every
     * setter and returns null, as for a null json. Unlike getModelFromPB, this leaves
     * preAvatar null, so getPreAvatar() derives it later.
     */
    public static PublicAccountModel getModelFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        PublicAccountModel model = new PublicAccountModel();
        // The opt getters never throw on missing keys; they give an empty string, 0 or false, so
        // absent text fields end up as empty strings, not null.
        String oid = json.optString("oid");
        int official_type = json.optInt("official_type");
        String name = json.optString("name");
        String avatar = json.optString("avatar");
        String description = json.optString("description");
        boolean subscribed = json.optBoolean("subscribed");
        boolean receiveMessage = json.optBoolean("receive_message");
        String history_message_url = json.optString("history_message_url");
        boolean disableChatting = json.optBoolean("disable_chatting");
        try {
            model.setPid(Long.parseLong(oid));
            model.setType(official_type);
            model.setName(name);
            model.setAvatar(avatar);
            model.setDescribe(description);
            model.setFollow(subscribed);
            model.setReceiveMsg(receiveMessage);
            model.setHistory_url(history_message_url);
            model.setDisable_chatting(disableChatting);
        } catch (Exception e) {
            return null;
        }

        return model;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * Computes the thumbnail from avatar on the first call and caches it. A later setAvatar does
     * not recompute it, which is why getModelFromPB sets both values together.
     */
    public String getPreAvatar() {
        if(preAvatar == null){
            preAvatar = ImageUrlUtils.toThumbnail200(avatar);    
        }
        return preAvatar;
    }
    public String getAvatar() {
        return avatar;
    }

    public void setPreAvatar(String preAvatar) {
        this.preAvatar = preAvatar;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * For the account isSomaNews picks out, this returns the localized resource string whatever
     * the stored name is. getShortName and getSortAlpha read the name field directly, so they
     * still use the stored name.
     */
    public String getName() {
        if (isSomaNews()) {
            return BabaApplication.getAppContext().getString(R.string.baba_somanews);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean isReceiveMsg() {
        return receiveMsg;
    }

    public void setReceiveMsg(boolean receiveMsg) {
        this.receiveMsg = receiveMsg;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHistory_url() {
        return history_url;
    }

    public void setHistory_url(String history_url) {
        this.history_url = history_url;
    }

    public boolean isDisable_chatting() {
        return disable_chatting;
    }

    public void setDisable_chatting(boolean disable_chatting) {
        this.disable_chatting = disable_chatting;
    }

    /**
     * Trims the name, keeps its first char and upper-cases it: "  bob" gives "B". A null name
     * gives "", and a name made only of spaces also gives "" because trimming leaves it empty.
     * charAt takes one UTF-16 unit, not a whole code point.
     */
    public String getShortName() {
        if (name == null)
            return "";
        String pin_head = name.trim();
        if (!TextUtils.isEmpty(pin_head)) {
            pin_head = String.valueOf(pin_head.charAt(0));
        }
        if (!TextUtils.isEmpty(pin_head)) {
            pin_head = pin_head.toUpperCase();
        }
        return pin_head;
    }

    /**
     * When AppUtils.needsSortConversion accepts the name, it is passed through WordSplitter with
     * an empty delimiter; otherwise the raw name, possibly null, is the sort key.
     */
    public String getSortAlpha() {
        if (AppUtils.needsSortConversion(name)) {
            return WordSplitter.splitWithDelimiter(name, "");
        }
        return name;
    }

    @Override
    public String toString() {
        return "PublicAccountModel{" +
                "avatar='" + avatar + '\'' +
                ", pid=" + pid +
                ", name='" + name + '\'' +
                ", describe='" + describe + '\'' +
                ", receiveMsg=" + receiveMsg +
                ", follow=" + follow +
                ", type=" + type +
                ", history_url='" + history_url + '\'' +
                ", preAvatar='" + preAvatar + '\'' +
                ", disable_chatting=" + disable_chatting +
                '}';
    }

    /**
     * The comparison covers pid, the three booleans, type and the four text fields, but not
     * preAvatar. Two models that differ only in their cached thumbnail are therefore equal, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublicAccountModel that = (PublicAccountModel) o;

        if (pid != that.pid) return false;
        if (receiveMsg != that.receiveMsg) return false;
        if (follow != that.follow) return false;
        if (type != that.type) return false;
        if (disable_chatting != that.disable_chatting) return false;
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (describe != null ? !describe.equals(that.describe) : that.describe != null)
            return false;
        return history_url != null ? history_url.equals(that.history_url) : that.history_url == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pid into an int by XOR-ing its high and low halves. For pid 10001 the
        // high half is 0, so the start value is 10001, and each later field is mixed in with the
        // usual multiply-by-31 step.
        int result = (int) (pid ^ (pid >>> 32));
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (describe != null ? describe.hashCode() : 0);
        result = 31 * result + (receiveMsg ? 1 : 0);
        result = 31 * result + (follow ? 1 : 0);
        result = 31 * result + type;
        result = 31 * result + (history_url != null ? history_url.hashCode() : 0);
        result = 31 * result + (disable_chatting ? 1 : 0);
        return result;
    }

    /**
     * The single account id 10001 is treated specially; getName relies on this test to swap in the
     * localized name.
     */
    public boolean isSomaNews() {
        return getPid() == 10001L;
    }
}
