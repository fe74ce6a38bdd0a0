/*
 * Wire protobuf request with an optional nested MobRequestBase (tag 1), three required unsigned
 * 64-bit values (tags 2 to 4) and an optional int32 grade (tag 5). Callers fill a Builder through
 * its chaining setters and call build(), which rejects a missing required field. The private
 * constructor then copies the builder's fields and hands the builder to the Message base. Equality
 * and the cached hash cover all five fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class MarkGradeRequest extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final Long DEFAULT_UID = 0L;
  
  public static final Long DEFAULT_PARTUID = 0L;
  
  public static final Long DEFAULT_CREATED = 0L;
  
  public static final Integer DEFAULT_GRADE = 0;
  
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;
  
  /**
   * UINT64 values travel in a signed Long, so values above Long.MAX_VALUE read back as negative
   * numbers in Java.
   */
  @ProtoField(tag = 2, type = Datatype.UINT64, label = REQUIRED)
  public final Long uid;
  
  @ProtoField(tag = 3, type = Datatype.UINT64, label = REQUIRED)
  public final Long partuid;
  
  @ProtoField(tag = 4, type = Datatype.UINT64, label = REQUIRED)
  public final Long created;
  
  @ProtoField(tag = 5, type = Datatype.INT32)
  public final Integer grade;
  
  public MarkGradeRequest(MobRequestBase baseinfo, Long uid, Long partuid, Long created, Integer grade) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.partuid = partuid;
    this.created = created;
    this.grade = grade;
  }
  
  private MarkGradeRequest(Builder builder) {
    // Arguments follow tag order; setBuilder has to come after the this(...) call, which Java
    // requires to be first.
    this(builder.baseinfo, builder.uid, builder.partuid, builder.created, builder.grade);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkGradeRequest)) return false;
    MarkGradeRequest o = (MarkGradeRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(partuid, o.partuid)
        && equals(created, o.created)
        && equals(grade, o.grade);
  }
  
  @Override
  public int hashCode() {
    // 0 in the inherited cache means not yet computed. Example: baseinfo and grade null, uid 1,
    // partuid 2, created 3 give 0, then 1, then 1*37+2=39, then 39*37+3=1446, then
    // 1446*37+0=53502.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (partuid != null ? partuid.hashCode() : 0);
      result = result * 37 + (created != null ? created.hashCode() : 0);
      result = result * 37 + (grade != null ? grade.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
  
  public static final class Builder extends Message.Builder<MarkGradeRequest> {
    
    public MobRequestBase baseinfo;
    
    public Long uid;
    
    public Long partuid;
    
    public Long created;
    
    public Integer grade;
    
    public Builder() {
      super();
    }
    
    public Builder(MarkGradeRequest message) {
      // A null message leaves every field null, the same as the no-argument constructor.
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.partuid = message.partuid;
      this.created = message.created;
      this.grade = message.grade;
    }
    
    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }
    
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }
    
    public Builder partuid(Long partuid) {
      this.partuid = partuid;
      return this;
    }
    
    public Builder created(Long created) {
      this.created = created;
      return this;
    }
    
    public Builder grade(Integer grade) {
      this.grade = grade;
      return this;
    }
    
    @Override
    public MarkGradeRequest build() {
      // Throws if uid, partuid or created is null; baseinfo and grade may stay null.
      checkRequiredFields();
      return new MarkGradeRequest(this);
    }
  }
  
}
