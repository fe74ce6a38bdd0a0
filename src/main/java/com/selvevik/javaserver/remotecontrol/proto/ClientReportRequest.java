package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Eleven fields, all required except baseinfo, location and imsi. data is tag 11 here but tag 6 in
 * AskClientToReportRequest, so the two messages do not share a wire layout.
 */
public final class ClientReportRequest extends Message {

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_TOUID = 0L;
  public static final Integer DEFAULT_TASKID = 0;
  public static final Integer DEFAULT_ACTIONTYPE = 0;
  /**
   * The DEFAULT_ constants record proto defaults; neither constructor substitutes them for null.
   */
  public static final Integer DEFAULT_APPSTATUS = 0;
  public static final String DEFAULT_NETTYPE = "";
  public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
  public static final String DEFAULT_LOCATION = "";
  public static final Integer DEFAULT_COUNTRYCODE = 0;
  public static final String DEFAULT_IMSI = "";

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1) 
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED) 
  public final Long uid;

  @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED) 
  public final Long touid;

  @ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED) 
  public final Integer taskid;

  @ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED) 
  public final Integer actionType;

  @ProtoField(tag = 6, type = Datatype.INT32, label = Label.REQUIRED) 
  public final Integer appStatus;

  /**
   * netType is required but may be the empty string; only null fails the check.
   */
  @ProtoField(tag = 7, type = Datatype.STRING, label = Label.REQUIRED) 
  public final String netType;

  /**
   * location and imsi may stay null. equals treats two nulls as equal, and hashCode counts a null
   * field as 0.
   */
  @ProtoField(tag = 8, type = Datatype.STRING) 
  public final String location;

  @ProtoField(tag = 9, type = Datatype.INT32, label = Label.REQUIRED) 
  public final Integer countryCode;

  @ProtoField(tag = 10, type = Datatype.STRING) 
  public final String imsi;

  @ProtoField(tag = 11, type = Datatype.BYTES, label = Label.REQUIRED) 
  public final ByteString data;

  /**
   * Several arguments share a type (uid and touid are Long; taskid, actionType, appStatus and
   * countryCode are Integer), so a reordered call still compiles. This constructor also skips the
   * required check.
   */
  public ClientReportRequest(MobRequestBase baseinfo, Long uid, Long touid, Integer taskid, Integer actionType, Integer appStatus, String netType, String location, Integer countryCode, String imsi, ByteString data) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.touid = touid;
    this.taskid = taskid;
    this.actionType = actionType;
    this.appStatus = appStatus;
    this.netType = netType;
    this.location = location;
    this.countryCode = countryCode;
    this.imsi = imsi;
    this.data = data;
  }

  private ClientReportRequest(Builder builder) {
    // The argument order must match the public constructor's parameter list exactly.
    this(builder.baseinfo, builder.uid, builder.touid, builder.taskid, builder.actionType, builder.appStatus, builder.netType, builder.location, builder.countryCode, builder.imsi, builder.data);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ClientReportRequest)) return false;
    ClientReportRequest other = (ClientReportRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(touid, other.touid)
        && equals(taskid, other.taskid)
        && equals(actionType, other.actionType)
        && equals(appStatus, other.appStatus)
        && equals(netType, other.netType)
        && equals(location, other.location)
        && equals(countryCode, other.countryCode)
        && equals(imsi, other.imsi)
        && equals(data, other.data);
  }

  @Override
  public int hashCode() {
    // The eleven fields fold left to right with factor 37, so the result depends on field order;
    // int overflow simply wraps.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (touid != null ? touid.hashCode() : 0);
      result = result * 37 + (taskid != null ? taskid.hashCode() : 0);
      result = result * 37 + (actionType != null ? actionType.hashCode() : 0);
      result = result * 37 + (appStatus != null ? appStatus.hashCode() : 0);
      result = result * 37 + (netType != null ? netType.hashCode() : 0);
      result = result * 37 + (location != null ? location.hashCode() : 0);
      result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
      result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
      result = result * 37 + (data != null ? data.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientReportRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Long touid;
    public Integer taskid;
    public Integer actionType;
    public Integer appStatus;
    public String netType;
    public String location;
    public Integer countryCode;
    public String imsi;
    public ByteString data;

    public Builder() {
    }

    /**
     * A null message gives an empty builder; otherwise each field reference is copied unchanged.
     */
    public Builder(ClientReportRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.touid = message.touid;
      this.taskid = message.taskid;
      this.actionType = message.actionType;
      this.appStatus = message.appStatus;
      this.netType = message.netType;
      this.location = message.location;
      this.countryCode = message.countryCode;
      this.imsi = message.imsi;
      this.data = message.data;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder touid(Long touid) {
      this.touid = touid;
      return this;
    }

    public Builder taskid(Integer taskid) {
      this.taskid = taskid;
      return this;
    }

    public Builder actionType(Integer actionType) {
      this.actionType = actionType;
      return this;
    }

    public Builder appStatus(Integer appStatus) {
      this.appStatus = appStatus;
      return this;
    }

    public Builder netType(String netType) {
      this.netType = netType;
      return this;
    }

    public Builder location(String location) {
      this.location = location;
      return this;
    }

    public Builder countryCode(Integer countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    public Builder imsi(String imsi) {
      this.imsi = imsi;
      return this;
    }

    public Builder data(ByteString data) {
      this.data = data;
      return this;
    }

    @Override
    public ClientReportRequest build() {
      // Throws if any required field is null. baseinfo, location and imsi may be left unset.
      checkRequiredFields();
      return new ClientReportRequest(this);
    }
  }

}
