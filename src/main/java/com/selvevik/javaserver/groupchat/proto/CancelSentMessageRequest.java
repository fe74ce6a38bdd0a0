/*
 * Immutable protobuf request that identifies a caller uid, a group gid, and a previously sent
 * message by its sender sent_uid and its id sent_msgid. All four uint64 fields are REQUIRED, so
 * Builder.build() fails unless every one is set; the private constructor then copies them and
 * takes the builder's unknown fields via setBuilder. equals compares all four fields, and hashCode
 * combines them in declaration order and caches the result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CancelSentMessageRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  public static final Long DEFAULT_SENT_UID = 0L;
  public static final Long DEFAULT_SENT_MSGID = 0L;

  /**
   * Tags 2 to 5 identify these fields on the wire, and this message does not use tag 1.
   */
  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long gid;

  @ProtoField(tag = 4, type = UINT64, label = REQUIRED)
  public final Long sent_uid;

  @ProtoField(tag = 5, type = UINT64, label = REQUIRED)
  public final Long sent_msgid;

  public CancelSentMessageRequest(Long uid, Long gid, Long sent_uid, Long sent_msgid) {
    this.uid = uid;
    this.gid = gid;
    this.sent_uid = sent_uid;
    this.sent_msgid = sent_msgid;
  }

  private CancelSentMessageRequest(Builder builder) {
    this(builder.uid, builder.gid, builder.sent_uid, builder.sent_msgid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CancelSentMessageRequest)) return false;
    CancelSentMessageRequest other = (CancelSentMessageRequest) o;
    return equals(uid, other.uid)
        && equals(gid, other.gid)
        && equals(sent_uid, other.sent_uid)
        && equals(sent_msgid, other.sent_msgid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Long.hashCode folds the high and low 32 bits together, so uint64 ids beyond the int range
      // still yield an int.
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (gid != null ? gid.hashCode() : 0);
      result = result * 37 + (sent_uid != null ? sent_uid.hashCode() : 0);
      // For example, uid 1, gid 2, sent_uid 3 and sent_msgid 4 give 1, 39, 1446 and then 53506,
      // which is cached.
      result = result * 37 + (sent_msgid != null ? sent_msgid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CancelSentMessageRequest> {

    public Long uid;
    public Long gid;
    public Long sent_uid;
    public Long sent_msgid;

    public Builder() {
    }

    /**
     * Copies all four ids, so a request can be rebuilt with a single field changed, such as a
     * different sent_msgid. A null message yields an empty builder.
     */
    public Builder(CancelSentMessageRequest message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.gid = message.gid;
      this.sent_uid = message.sent_uid;
      this.sent_msgid = message.sent_msgid;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder sent_uid(Long sent_uid) {
      this.sent_uid = sent_uid;
      return this;
    }

    public Builder sent_msgid(Long sent_msgid) {
      this.sent_msgid = sent_msgid;
      return this;
    }

    @Override
    public CancelSentMessageRequest build() {
      checkRequiredFields();
      return new CancelSentMessageRequest(this);
    }
  }
}
