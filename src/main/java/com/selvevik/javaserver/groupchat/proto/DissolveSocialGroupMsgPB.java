/*
 * Immutable Wire message with one required field that names the group user behind a dissolve
 * event; it is built through its Builder, whose build() refuses a null applicant.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class DissolveSocialGroupMsgPB extends Message {

  private static final long serialVersionUID = 0L;
  /**
   * Nested message field. REQUIRED makes build() reject a null applicant, but the public
   * constructor still accepts one.
   */
  @ProtoField(label = REQUIRED, tag = 1) public final GroupUserPB applicant;

  public DissolveSocialGroupMsgPB(GroupUserPB applicant) {
    this.applicant = applicant;
  }

  private DissolveSocialGroupMsgPB(Builder builder) {
    this(builder.applicant);
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DissolveSocialGroupMsgPB)) return false;
    DissolveSocialGroupMsgPB other = (DissolveSocialGroupMsgPB) o;
    return equals(applicant, other.applicant);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With a single field, the hash is just the applicant's hash; if that is 0, the cache never
      // sticks and the value is recomputed on each call.
      result = applicant != null ? applicant.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DissolveSocialGroupMsgPB> {

    public GroupUserPB applicant;

    public Builder() {
    }

    public Builder(DissolveSocialGroupMsgPB message) {
      super(message);
      // A null source leaves an empty builder.
      if (message == null) return;
      this.applicant = message.applicant;
    }

    public Builder applicant(GroupUserPB applicant) {
      this.applicant = applicant;
      return this;
    }

    @Override public DissolveSocialGroupMsgPB build() {
      checkRequiredFields();
      return new DissolveSocialGroupMsgPB(this);
    }
  }
}
