/*
 * Wire protobuf message with one repeated field, tag 1, listing OfficialProfilePB entries, built
 * through its nested Builder. It has the same field number and type as RecommendedOfficialNotify,
 * so the same bytes parse as either. equals checks instanceof RecommendedOfficialPB, so the two
 * types never compare equal. With no REQUIRED field, build() skips the required-field check.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RecommendedOfficialPB extends Message {

    private static final long serialVersionUID = 0L;

    public static final List<OfficialProfilePB> DEFAULT_PROFILES = Collections.emptyList();

    /**
     * 推荐 的官方账号
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = OfficialProfilePB.class)
    public final List<OfficialProfilePB> profiles;

    public RecommendedOfficialPB(List<OfficialProfilePB> profiles) {
        this.profiles = immutableCopyOf(profiles);
    }

    private RecommendedOfficialPB(Builder builder) {
        this(builder.profiles);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RecommendedOfficialPB)) return false;
        return equals(profiles, ((RecommendedOfficialPB) o).profiles);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The hash is the list's own hashCode, or 1 when the list is null, matching an empty
            // list. A result of 0 leaves the cache empty, so it is computed again on the next
            // call.
            result = profiles != null ? profiles.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RecommendedOfficialPB> {

        public List<OfficialProfilePB> profiles;

        public Builder() {
        }

        public Builder(RecommendedOfficialPB message) {
            super(message);
            if (message == null) return;
            // Runs only for a non-null message, and the list goes through copyOf rather than being
            // assigned directly.
            this.profiles = copyOf(message.profiles);
        }

        /**
         * 推荐 的官方账号
         */
        public Builder profiles(List<OfficialProfilePB> value) {
            this.profiles = checkForNulls(value);
            return this;
        }

        @Override
        public RecommendedOfficialPB build() {
            return new RecommendedOfficialPB(this);
        }
    }
}
