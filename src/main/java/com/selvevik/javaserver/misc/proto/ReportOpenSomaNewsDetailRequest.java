/*
 * Wire protobuf message that reports an open event with an optional baseinfo, a required uid, a
 * required NetRequestPB request and an optional imsi string. Callers set values on Builder through
 * chained setters. build() then checks the required fields and hands the builder to the private
 * constructor, which delegates to the public one. Instances have only final fields, and equals and
 * hashCode cover all four of them.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportOpenSomaNewsDetailRequest extends Message {

  /**
   * These defaults are only declared here; neither constructor applies them, so a field that was
   * never set stays null in the built message.
   */
  public static final String DEFAULT_IMSI = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * uint64 on the wire but held in a signed Long, so a value above Long.MAX_VALUE shows up as
   * negative in Java.
   */
  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, label = Label.REQUIRED)
  public final NetRequestPB request;

  @ProtoField(tag = 4, type = Datatype.STRING)
  public final String imsi;

  public ReportOpenSomaNewsDetailRequest(MobRequestBase baseinfo, Long uid, NetRequestPB request, String imsi) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.request = request;
    this.imsi = imsi;
  }

  private ReportOpenSomaNewsDetailRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.request, builder.imsi);
    // Runs after the delegated constructor has assigned every field, and passes the builder to the
    // Message base for any state it keeps beyond these four fields.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportOpenSomaNewsDetailRequest)) return false;
    ReportOpenSomaNewsDetailRequest other = (ReportOpenSomaNewsDetailRequest) o;
    // Each field goes through the base class's null-safe equals helper, so two messages with the
    // same field left null still compare equal.
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(request, other.request)
        && equals(imsi, other.imsi);
  }

  @Override
  public int hashCode() {
    // Zero in the inherited hashCode field means "not computed yet", so a message whose fields all
    // hash to 0 is recomputed on every call. Example with only uid=1: 0*37+1 = 1, then 1*37+0 =
    // 37, then 37*37+0 = 1369, which is cached.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (request != null ? request.hashCode() : 0);
      result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportOpenSomaNewsDetailRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public NetRequestPB request;
    public String imsi;

    public Builder() {
    }

    public Builder(ReportOpenSomaNewsDetailRequest message) {
      super(message);
      // A null source leaves an empty builder instead of throwing.
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.request = message.request;
      this.imsi = message.imsi;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder request(NetRequestPB request) {
      this.request = request;
      return this;
    }

    public Builder imsi(String imsi) {
      this.imsi = imsi;
      return this;
    }

    @Override
    public ReportOpenSomaNewsDetailRequest build() {
      // Stops here when uid or request is still null, so an incomplete builder never yields a
      // message.
      checkRequiredFields();
      return new ReportOpenSomaNewsDetailRequest(this);
    }
  }
}
