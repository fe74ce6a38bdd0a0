/*
 * Holds one page of a paged list of anonymous investigations as an immutable Wire protobuf
 * message. It carries a required return code, the AnonymousInvestigationPB entries, a flag saying
 * whether more data follows and a cursor string for the next item. Instances come from the public
 * constructor, or from a Builder whose build rejects a missing ret before the private constructor
 * copies the builder's fields. Equality and the cached hash both cover all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ListAnonymousInvestigationResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;
  /**
   * A field left absent stays null in an instance, and these DEFAULT_ constants are the values a
   * caller can use in its place: an empty list, false and an empty string.
   */
  public static final List<AnonymousInvestigationPB> DEFAULT_ANONYMOUSLIST = Collections.emptyList();
  public static final Boolean DEFAULT_HASMORE = false;
  public static final String DEFAULT_NEXTINFO = "";

  /**
   * 返回码
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  /**
   * 匿名调查列表
   */
  @ProtoField(tag = 2, label = REPEATED, messageType = AnonymousInvestigationPB.class)
  public final List<AnonymousInvestigationPB> anonymousList;

  /**
   * 是否还有后续数据
   */
  @ProtoField(tag = 3, type = BOOL)
  public final Boolean hasMore;

  /**
   * 下一个item的信息
   */
  @ProtoField(tag = 4, type = STRING)
  public final String nextInfo;

  public ListAnonymousInvestigationResponse(Integer ret, List<AnonymousInvestigationPB> anonymousList, Boolean hasMore, String nextInfo) {
    this.ret = ret;
    // The list is stored as an immutable copy, so later changes to the caller's or the builder's
    // list do not reach the message.
    this.anonymousList = immutableCopyOf(anonymousList);
    this.hasMore = hasMore;
    this.nextInfo = nextInfo;
  }

  private ListAnonymousInvestigationResponse(Builder builder) {
    this(builder.ret, builder.anonymousList, builder.hasMore, builder.nextInfo);
    // setBuilder carries the builder's unknown fields onto the message, so tags this class does
    // not declare are kept.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ListAnonymousInvestigationResponse)) return false;
    ListAnonymousInvestigationResponse other = (ListAnonymousInvestigationResponse) o;
    return equals(ret, other.ret)
        && equals(anonymousList, other.anonymousList)
        && equals(hasMore, other.hasMore)
        && equals(nextInfo, other.nextInfo);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning "not yet computed", so a
    // message whose hash really is 0 recomputes it on every call. Example: ret 0, an empty list,
    // and null hasMore and nextInfo give 0, then 0*37+1=1 (an empty list hashes to 1), then
    // 1*37=37, then 37*37=1369.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (anonymousList != null ? anonymousList.hashCode() : 1);
      result = result * 37 + (hasMore != null ? hasMore.hashCode() : 0);
      result = result * 37 + (nextInfo != null ? nextInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ListAnonymousInvestigationResponse> {

    public Integer ret;
    public List<AnonymousInvestigationPB> anonymousList;
    public Boolean hasMore;
    public String nextInfo;

    public Builder() {
    }

    public Builder(ListAnonymousInvestigationResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      // copyOf gives the builder its own mutable list, so edits made through the builder do not
      // touch the source message.
      this.anonymousList = copyOf(message.anonymousList);
      this.hasMore = message.hasMore;
      this.nextInfo = message.nextInfo;
    }

    /**
     * 返回码
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    /**
     * 匿名调查列表
     */
    public Builder anonymousList(List<AnonymousInvestigationPB> anonymousList) {
      // checkForNulls rejects a list that holds a null element at the moment it is set, not later.
      this.anonymousList = checkForNulls(anonymousList);
      return this;
    }

    /**
     * 是否还有后续数据
     */
    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    /**
     * 下一个item的信息
     */
    public Builder nextInfo(String nextInfo) {
      this.nextInfo = nextInfo;
      return this;
    }

    @Override
    public ListAnonymousInvestigationResponse build() {
      // Throws while ret is still null; the other three fields may stay unset.
      checkRequiredFields();
      return new ListAnonymousInvestigationResponse(this);
    }
  }
}
