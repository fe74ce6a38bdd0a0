/*
 * Records one network request as an immutable Wire protobuf message: the URL, the response code,
 * the total elapsed time and the network type, all four required. A Builder collects the values,
 * and build refuses to make the message while any of them is null. The private constructor then
 * passes them to the public one and attaches the builder's unknown fields. Equality and the cached
 * hash use all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class NetRequestPB extends Message {

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_URL = "";
  public static final Integer DEFAULT_RESPONSE_CODE = 0;
  /**
   * whole_time is uint64 on the wire but is held in a signed Long, so values above Long.MAX_VALUE
   * read back as negative.
   */
  public static final Long DEFAULT_WHOLE_TIME = 0L;
  public static final String DEFAULT_NETTYPE = "";

  /**
   * 请求的url
   */
  @ProtoField(tag = 1, type = STRING, label = REQUIRED)
  public final String url;

  /**
   * 响应的code
   */
  @ProtoField(tag = 2, type = INT32, label = REQUIRED)
  public final Integer response_code;

  /**
   * 请求响应耗时
   */
  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long whole_time;

  /**
   * 网络类型
   */
  @ProtoField(tag = 4, type = STRING, label = REQUIRED)
  public final String nettype;

  /**
   * The public constructor runs no required-field check, so it accepts nulls that build would
   * reject.
   */
  public NetRequestPB(String url, Integer response_code, Long whole_time, String nettype) {
    this.url = url;
    this.response_code = response_code;
    this.whole_time = whole_time;
    this.nettype = nettype;
  }

  private NetRequestPB(Builder builder) {
    this(builder.url, builder.response_code, builder.whole_time, builder.nettype);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NetRequestPB)) return false;
    NetRequestPB other = (NetRequestPB) o;
    return equals(url, other.url)
        && equals(response_code, other.response_code)
        && equals(whole_time, other.whole_time)
        && equals(nettype, other.nettype);
  }

  @Override
  public int hashCode() {
    // Example: url "", response_code 200, whole_time 0 and nettype "" give 0, then 0*37+200=200,
    // then 200*37+0=7400, then 7400*37+0=273800.
    int result = hashCode;
    if (result == 0) {
      result = url != null ? url.hashCode() : 0;
      result = result * 37 + (response_code != null ? response_code.hashCode() : 0);
      result = result * 37 + (whole_time != null ? whole_time.hashCode() : 0);
      result = result * 37 + (nettype != null ? nettype.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<NetRequestPB> {

    public String url;
    public Integer response_code;
    public Long whole_time;
    public String nettype;

    public Builder() {
    }

    /**
     * Starting from an existing message lets a caller change one field and build again; a null
     * message leaves every field null.
     */
    public Builder(NetRequestPB message) {
      super(message);
      if (message == null) return;
      this.url = message.url;
      this.response_code = message.response_code;
      this.whole_time = message.whole_time;
      this.nettype = message.nettype;
    }

    /**
     * 请求的url
     */
    public Builder url(String url) {
      this.url = url;
      return this;
    }

    /**
     * 响应的code
     */
    public Builder response_code(Integer response_code) {
      this.response_code = response_code;
      return this;
    }

    /**
     * 请求响应耗时
     */
    public Builder whole_time(Long whole_time) {
      this.whole_time = whole_time;
      return this;
    }

    /**
     * 网络类型
     */
    public Builder nettype(String nettype) {
      this.nettype = nettype;
      return this;
    }

    @Override
    public NetRequestPB build() {
      // Throws while any of url, response_code, whole_time or nettype is null.
      checkRequiredFields();
      return new NetRequestPB(this);
    }
  }
}
