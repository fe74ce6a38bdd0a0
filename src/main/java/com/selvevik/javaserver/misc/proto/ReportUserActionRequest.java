/*
 * Wire protobuf request that reports user actions. It carries an optional baseinfo, a required
 * uid, a repeated list of UserActionPB entries and a required uuid string. Builder setters feed
 * build(), which checks the required fields and then reaches the public constructor through the
 * private one. The action list passes through checkForNulls, copyOf or immutableCopyOf depending
 * on the path it takes. equals and hashCode cover all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportUserActionRequest extends Message {

  /**
   * These defaults are declared but not applied by the constructors; unset fields stay null.
   */
  public static final String DEFAULT_UUID = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  public static final List<UserActionPB> DEFAULT_ACTION = Collections.emptyList();

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, label = Label.REPEATED, messageType = UserActionPB.class)
  public final List<UserActionPB> action;

  /**
   * Unlike imsi in the other requests, this string is required, so a builder without it cannot be
   * built.
   */
  @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
  public final String uuid;

  public ReportUserActionRequest(MobRequestBase baseinfo, Long uid, List<UserActionPB> action, String uuid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.action = immutableCopyOf(action);
    this.uuid = uuid;
  }

  private ReportUserActionRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.action, builder.uuid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportUserActionRequest)) return false;
    ReportUserActionRequest other = (ReportUserActionRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(action, other.action)
        && equals(uuid, other.uuid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // A null or empty action list adds 1; for example, with all fields null the steps are 0, 0,
      // then 0*37+1 = 1, then 1*37+0 = 37.
      result = result * 37 + (action != null ? action.hashCode() : 1);
      result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportUserActionRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public List<UserActionPB> action;
    public String uuid;

    public Builder() {
    }

    public Builder(ReportUserActionRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      // The list goes through copyOf rather than being assigned directly like the other fields.
      this.action = copyOf(message.action);
      this.uuid = message.uuid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder action(List<UserActionPB> action) {
      // A list containing a null element is rejected here, at set time.
      this.action = checkForNulls(action);
      return this;
    }

    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public ReportUserActionRequest build() {
      // Fails when uid or uuid is null; for example a builder given only uid(7L) fails because
      // uuid is missing. The action list may stay unset.
      checkRequiredFields();
      return new ReportUserActionRequest(this);
    }
  }
}
