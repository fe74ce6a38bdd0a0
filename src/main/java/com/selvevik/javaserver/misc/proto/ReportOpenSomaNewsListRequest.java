/*
 * Wire protobuf list-report request with an optional baseinfo, a required uid and request_type, a
 * repeated list of NetRequestPB entries and an optional imsi. The list passes through three
 * base-class helpers: checkForNulls in the builder setter, copyOf in the builder's copy
 * constructor and immutableCopyOf in the message constructor. build() checks the required fields
 * and then reaches the public constructor through the private one. equals and hashCode cover all
 * five fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportOpenSomaNewsListRequest extends Message {

  public static final String DEFAULT_IMSI = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  public static final Integer DEFAULT_REQUEST_TYPE = 0;
  /**
   * This default for the repeated field, like the scalar defaults, is not applied by the
   * constructors.
   */
  public static final List<NetRequestPB> DEFAULT_REQUESTS = Collections.emptyList();

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer request_type;

  /**
   * Repeated and not required, so build() accepts an unset or empty list.
   */
  @ProtoField(tag = 4, label = Label.REPEATED, messageType = NetRequestPB.class)
  public final List<NetRequestPB> requests;

  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String imsi;

  public ReportOpenSomaNewsListRequest(MobRequestBase baseinfo, Long uid, Integer request_type, List<NetRequestPB> requests, String imsi) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.request_type = request_type;
    // Both construction paths reach this line, because the builder path delegates to this
    // constructor.
    this.requests = immutableCopyOf(requests);
    this.imsi = imsi;
  }

  private ReportOpenSomaNewsListRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.request_type, builder.requests, builder.imsi);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportOpenSomaNewsListRequest)) return false;
    ReportOpenSomaNewsListRequest other = (ReportOpenSomaNewsListRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(request_type, other.request_type)
        && equals(requests, other.requests)
        && equals(imsi, other.imsi);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (request_type != null ? request_type.hashCode() : 0);
      // A null list adds 1 instead of 0, and an empty List also hashes to 1 under the List
      // contract, so both cases add the same value. With every field null: 0, 0, 0, then 0*37+1 =
      // 1, then 1*37+0 = 37.
      result = result * 37 + (requests != null ? requests.hashCode() : 1);
      result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportOpenSomaNewsListRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Integer request_type;
    public List<NetRequestPB> requests;
    public String imsi;

    public Builder() {
    }

    public Builder(ReportOpenSomaNewsListRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.request_type = message.request_type;
      // Unlike the scalar fields, the list goes through copyOf rather than being assigned
      // directly.
      this.requests = copyOf(message.requests);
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

    public Builder request_type(Integer request_type) {
      this.request_type = request_type;
      return this;
    }

    public Builder requests(List<NetRequestPB> requests) {
      // checkForNulls rejects a list that holds null elements when the setter is called, not later
      // at build time.
      this.requests = checkForNulls(requests);
      return this;
    }

    public Builder imsi(String imsi) {
      this.imsi = imsi;
      return this;
    }

    @Override
    public ReportOpenSomaNewsListRequest build() {
      // Fails when uid or request_type is null; requests may be left unset.
      checkRequiredFields();
      return new ReportOpenSomaNewsListRequest(this);
    }
  }
}
