/*
 * Immutable Wire protobuf message sent back for a dial-call request. It has a required int32 ret
 * and optional fields: a repeated IceServerPB list, an int room id, a voice-mail id, two uint64
 * values, a caller flag, a resolution type and a model string. Callers use the public constructor
 * directly, or fill the nested Builder and call build(), which checks required fields and then
 * delegates to that constructor. equals and hashCode cover all nine fields, and hashCode caches
 * its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class DialCallResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Each field has one default for when it is absent. The constructor never substitutes them, so
   * an unset field stays null on the message.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final List<IceServerPB> DEFAULT_ICE_SERVER = Collections.emptyList();
  public static final Integer DEFAULT_ROOM_ID = 0;
  public static final String DEFAULT_VOICE_MAIL_ID = "";
  public static final Long DEFAULT_CREATED = 0L;
  public static final Boolean DEFAULT_CALLER = false;
  public static final Long DEFAULT_TOUID = 0L;
  public static final Integer DEFAULT_RESOLUTIONTYPE = 0;
  public static final String DEFAULT_PARTMACHINEMODEL = "";

  /**
   * Tags are each field's identity in encoded form, so renumbering one stops older encoded
   * messages from landing in this field. ret is the only REQUIRED field here.
   */
  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
  public final Integer ret;

  @ProtoField(label = Label.REPEATED, messageType = IceServerPB.class, tag = 2)
  public final List<IceServerPB> ice_server;

  @ProtoField(tag = 3, type = Datatype.INT32)
  public final Integer room_id;

  @ProtoField(tag = 4, type = Datatype.STRING)
  public final String voice_mail_id;

  /**
   * UINT64 is held in a signed Long, so a value above Long.MAX_VALUE reads as negative in Java;
   * the same holds for touid.
   */
  @ProtoField(tag = 5, type = Datatype.UINT64)
  public final Long created;

  @ProtoField(tag = 6, type = Datatype.BOOL)
  public final Boolean caller;

  @ProtoField(tag = 7, type = Datatype.UINT64)
  public final Long touid;

  @ProtoField(tag = 8, type = Datatype.INT32)
  public final Integer resolutiontype;

  @ProtoField(tag = 9, type = Datatype.STRING)
  public final String partmachinemodel;

  public DialCallResponse(Integer ret, List<IceServerPB> ice_server, Integer room_id, String voice_mail_id, Long created, Boolean caller, Long touid, Integer resolutiontype, String partmachinemodel) {
    this.ret = ret;
    // Only the list passes through a helper (immutableCopyOf); every scalar and string is stored
    // exactly as given.
    this.ice_server = immutableCopyOf(ice_server);
    this.room_id = room_id;
    this.voice_mail_id = voice_mail_id;
    this.created = created;
    this.caller = caller;
    this.touid = touid;
    this.resolutiontype = resolutiontype;
    this.partmachinemodel = partmachinemodel;
  }

  /**
   * Reached only from Builder.build(). setBuilder runs after all nine fields are assigned, so the
   * base Message also receives the builder.
   */
  private DialCallResponse(Builder builder) {
    this(builder.ret, builder.ice_server, builder.room_id, builder.voice_mail_id, builder.created, builder.caller, builder.touid, builder.resolutiontype, builder.partmachinemodel);
    setBuilder(builder);
  }

  public static final class Builder extends Message.Builder<DialCallResponse> {

    public Integer ret;
    public List<IceServerPB> ice_server;
    public Integer room_id;
    public String voice_mail_id;
    public Long created;
    public Boolean caller;
    public Long touid;
    public Integer resolutiontype;
    public String partmachinemodel;

    public Builder() {
    }

    /**
     * Seeds a builder from an existing message for copy-and-modify. A null message leaves the
     * builder empty once the superclass has seen it. The list goes through copyOf, while the other
     * fields are taken as they are.
     */
    public Builder(DialCallResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.ice_server = copyOf(message.ice_server);
      this.room_id = message.room_id;
      this.voice_mail_id = message.voice_mail_id;
      this.created = message.created;
      this.caller = message.caller;
      this.touid = message.touid;
      this.resolutiontype = message.resolutiontype;
      this.partmachinemodel = message.partmachinemodel;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder ice_server(List<IceServerPB> ice_server) {
      // Unlike the scalar setters, this one passes the list through Wire's checkForNulls before
      // storing it.
      this.ice_server = checkForNulls(ice_server);
      return this;
    }

    public Builder room_id(Integer room_id) {
      this.room_id = room_id;
      return this;
    }

    public Builder voice_mail_id(String voice_mail_id) {
      this.voice_mail_id = voice_mail_id;
      return this;
    }

    public Builder created(Long created) {
      this.created = created;
      return this;
    }

    public Builder caller(Boolean caller) {
      this.caller = caller;
      return this;
    }

    public Builder touid(Long touid) {
      this.touid = touid;
      return this;
    }

    public Builder resolutiontype(Integer resolutiontype) {
      this.resolutiontype = resolutiontype;
      return this;
    }

    public Builder partmachinemodel(String partmachinemodel) {
      this.partmachinemodel = partmachinemodel;
      return this;
    }

    @Override
    public DialCallResponse build() {
      // A builder with ret unset is rejected here instead of producing a message.
      checkRequiredFields();
      return new DialCallResponse(this);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Compares fields in declaration order and stops at the first mismatch. The instanceof test
    // also returns false for null.
    if (o == this) return true;
    if (!(o instanceof DialCallResponse)) return false;
    DialCallResponse o2 = (DialCallResponse) o;
    return equals(ret, o2.ret)
        && equals(ice_server, o2.ice_server)
        && equals(room_id, o2.room_id)
        && equals(voice_mail_id, o2.voice_mail_id)
        && equals(created, o2.created)
        && equals(caller, o2.caller)
        && equals(touid, o2.touid)
        && equals(resolutiontype, o2.resolutiontype)
        && equals(partmachinemodel, o2.partmachinemodel);
  }

  @Override
  public int hashCode() {
    // hashCode is the inherited cache, where 0 means not yet computed, so a message whose hash
    // really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // A null list adds 1, the same as an empty list, since List.hashCode of an empty list is 1;
      // other null fields add 0. Example: ret = 1 and an empty ice_server give 1*37 + 1 = 38 after
      // two fields.
      result = result * 37 + (ice_server != null ? ice_server.hashCode() : 1);
      result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
      result = result * 37 + (voice_mail_id != null ? voice_mail_id.hashCode() : 0);
      result = result * 37 + (created != null ? created.hashCode() : 0);
      result = result * 37 + (caller != null ? caller.hashCode() : 0);
      result = result * 37 + (touid != null ? touid.hashCode() : 0);
      result = result * 37 + (resolutiontype != null ? resolutiontype.hashCode() : 0);
      result = result * 37 + (partmachinemodel != null ? partmachinemodel.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
