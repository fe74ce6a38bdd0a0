/*
 * Wire protobuf message carrying a list of OfficialProfilePB entries under repeated tag 1, with a
 * Builder that collects the list. No field is REQUIRED, so build() constructs directly with no
 * required-field check. Its layout matches RecommendedOfficialPB, but equals tests instanceof
 * against this class, so instances of the two never compare equal.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RecommendedOfficialNotify extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<OfficialProfilePB> DEFAULT_PROFILES = Collections.emptyList();

    /**
     * 推荐 的官方账号
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = OfficialProfilePB.class)
    public final List<OfficialProfilePB> profiles;


    public RecommendedOfficialNotify(List<OfficialProfilePB> profiles) {
        this.profiles = immutableCopyOf(profiles);
    }

    private RecommendedOfficialNotify(Builder builder) {
        this(builder.profiles);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RecommendedOfficialNotify)) return false;
        return equals(profiles, ((RecommendedOfficialNotify) o).profiles);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null list hashes as 1, the value Java gives an empty List, so null and empty
            // profiles hash alike. A non-empty list hashes by its elements' own cached hashes, in
            // order.
            result = profiles != null ? profiles.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RecommendedOfficialNotify> {

        public List<OfficialProfilePB> profiles;

        public Builder() {
        }

        public Builder(RecommendedOfficialNotify message) {
            super(message);
            if (message == null) return;
            this.profiles = copyOf(message.profiles);
        }

        /**
         * 推荐 的官方账号
         */
        public Builder profiles(List<OfficialProfilePB> value) {
            // The whole list is replaced after passing checkForNulls, and nothing appends a single
            // profile. The message constructor later takes the list through immutableCopyOf.
            this.profiles = checkForNulls(value);
            return this;
        }

        @Override
        public RecommendedOfficialNotify build() {
            return new RecommendedOfficialNotify(this);
        }
    }
}
