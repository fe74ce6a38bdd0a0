/*
 * Carries a full contact upload as a Wire message with final fields: optional request base info, a
 * required user id and a repeated list of unformatted contacts. Builder collects the values, and
 * build() checks required fields before the private constructor passes them to the public one. The
 * public constructor stores the list via immutableCopyOf. Equality and the cached hash cover all
 * three fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncAllContactsRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  /**
   * Default for contacts is the empty list from Collections; the constructors do not substitute it
   * themselves.
   */
  public static final List<ContactUnformatedPB> DEFAULT_CONTACTS = Collections.emptyList();

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, messageType = ContactUnformatedPB.class, label = Message.Label.REPEATED)
  public final List<ContactUnformatedPB> contacts;

  public SyncAllContactsRequest(MobRequestBase baseinfo, Long uid, List<ContactUnformatedPB> contacts) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.contacts = immutableCopyOf(contacts);
  }

  private SyncAllContactsRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.contacts);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SyncAllContactsRequest)) return false;
    SyncAllContactsRequest other = (SyncAllContactsRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(contacts, other.contacts);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // A null list adds 1 rather than 0. Example with every field null: 0, then 0*37+0 = 0, then
      // 0*37+1 = 1.
      result = result * 37 + (contacts != null ? contacts.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SyncAllContactsRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public List<ContactUnformatedPB> contacts;

    public Builder() {
    }

    public Builder(SyncAllContactsRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.contacts = copyOf(message.contacts);
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder contacts(List<ContactUnformatedPB> contacts) {
      // Passes the list through checkForNulls before keeping it; build() later stores it via
      // immutableCopyOf.
      this.contacts = checkForNulls(contacts);
      return this;
    }

    @Override
    public SyncAllContactsRequest build() {
      // Only uid is REQUIRED here, so baseinfo and contacts may stay unset.
      checkRequiredFields();
      return new SyncAllContactsRequest(this);
    }
  }
}
