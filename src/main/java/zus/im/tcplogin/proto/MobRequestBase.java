/*
 * Immutable protobuf message of three optional strings at tags 1 to 3, built directly or through
 * Builder. Builder's setters chain, and its build does no required-field check because no field is
 * required. Unset fields stay null rather than taking the DEFAULT_ strings; equals compares all
 * three fields, and hashCode folds them into one cached value.
 */
package zus.im.tcplogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Basic request information that almost every RPC request carries as its baseinfo field: the
 * client's language, the real ip the geo lookup found, and the network type. All fields are
 * optional.
 */
public final class MobRequestBase extends Message {

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_LANGUAGECODE = "";
    public static final String DEFAULT_REALIP = "";
    public static final String DEFAULT_NETTYPE = "";

    /**
     * 语言代码
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String languagecode;

    /**
     * 客户端真实ip
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String realip;

    /**
     * 网络类型
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String nettype;

    public MobRequestBase(String languagecode, String realip, String nettype) {
        this.languagecode = languagecode;
        this.realip = realip;
        this.nettype = nettype;
    }

    private MobRequestBase(Builder builder) {
        this(builder.languagecode, builder.realip, builder.nettype);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MobRequestBase)) return false;
        MobRequestBase o = (MobRequestBase) other;
        return equals(languagecode, o.languagecode)
                && equals(realip, o.realip)
                && equals(nettype, o.nettype);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash, with a null field adding
            // 0. Example: languagecode "en" alone gives 3241, then 3241 * 37 = 119917, then 119917
            // * 37 = 4436929. An all-null message hashes to 0, which the cache test reads as
            // unset, so that hash is recomputed on every call.
            result = languagecode != null ? languagecode.hashCode() : 0;
            result = result * 37 + (realip != null ? realip.hashCode() : 0);
            result = result * 37 + (nettype != null ? nettype.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MobRequestBase> {

        public String languagecode;
        public String realip;
        public String nettype;

        public Builder() {
        }

        public Builder(MobRequestBase message) {
            // super runs before the null check, so a null message yields a builder with all three
            // fields null.
            super(message);
            if (message == null) return;
            this.languagecode = message.languagecode;
            this.realip = message.realip;
            this.nettype = message.nettype;
        }

        public Builder languagecode(String languagecode) {
            this.languagecode = languagecode;
            return this;
        }

        public Builder realip(String realip) {
            this.realip = realip;
            return this;
        }

        public Builder nettype(String nettype) {
            this.nettype = nettype;
            return this;
        }

        @Override
        public MobRequestBase build() {
            return new MobRequestBase(this);
        }
    }

}
