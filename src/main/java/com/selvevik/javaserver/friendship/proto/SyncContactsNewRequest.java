/*
 * Carries a contact sync as a Wire message with final fields: optional base info, a required user
 * id, a list of contacts, a list of removed contact strings and a required increment flag. Builder
 * gathers the values, and build() checks that uid and increment are set. The private constructor
 * then passes them to the public one, which stores both lists via immutableCopyOf. Equality and
 * the cached hash cover all five fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncContactsNewRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final List<ContactUnformatedPB> DEFAULT_CONTACTS = Collections.emptyList();
  public static final List<String> DEFAULT_REMOVEDCONTACTS = Collections.emptyList();
  /**
   * The constructors do not apply these defaults; an unset increment or uid stays null.
   */
  public static final Boolean DEFAULT_INCREMENT = false;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, messageType = ContactUnformatedPB.class, label = Message.Label.REPEATED)
  public final List<ContactUnformatedPB> contacts;

  @ProtoField(tag = 4, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
  public final List<String> removedcontacts;

  /**
   * Required even though a default exists, so build() fails for a builder that never set it.
   */
  @ProtoField(tag = 5, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
  public final Boolean increment;

  /**
   * This public path takes values as given, with no required-field check.
   */
  public SyncContactsNewRequest(MobRequestBase baseinfo, Long uid, List<ContactUnformatedPB> contacts, List<String> removedcontacts, Boolean increment) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.contacts = immutableCopyOf(contacts);
    this.removedcontacts = immutableCopyOf(removedcontacts);
    this.increment = increment;
  }

  private SyncContactsNewRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.contacts, builder.removedcontacts, builder.increment);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SyncContactsNewRequest)) return false;
    SyncContactsNewRequest other = (SyncContactsNewRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(contacts, other.contacts)
        && equals(removedcontacts, other.removedcontacts)
        && equals(increment, other.increment);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // Lists add 1 when null, scalars 0. Example: uid 1, increment true, everything else null
      // gives 0, 1, 1*37+1 = 38, 38*37+1 = 1407, then 1407*37+1231 = 53290, since Boolean.TRUE
      // hashes to 1231.
      result = result * 37 + (contacts != null ? contacts.hashCode() : 1);
      result = result * 37 + (removedcontacts != null ? removedcontacts.hashCode() : 1);
      result = result * 37 + (increment != null ? increment.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SyncContactsNewRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public List<ContactUnformatedPB> contacts;
    public List<String> removedcontacts;
    public Boolean increment;

    public Builder() {
    }

    public Builder(SyncContactsNewRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.contacts = copyOf(message.contacts);
      // Both lists pass through copyOf, while the scalar fields and baseinfo are taken as they
      // are.
      this.removedcontacts = copyOf(message.removedcontacts);
      this.increment = message.increment;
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
      this.contacts = checkForNulls(contacts);
      return this;
    }

    public Builder removedcontacts(List<String> removedcontacts) {
      // Same checkForNulls screening as contacts before the list is kept.
      this.removedcontacts = checkForNulls(removedcontacts);
      return this;
    }

    public Builder increment(Boolean increment) {
      this.increment = increment;
      return this;
    }

    @Override
    public SyncContactsNewRequest build() {
      checkRequiredFields();
      return new SyncContactsNewRequest(this);
    }
  }
}
