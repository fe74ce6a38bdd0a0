/*
 * Immutable Wire protobuf message describing a room with a required room id and integer state,
 * optional key strings, frame width and height, maxbites and videoprofile. Instances come from the
 * public constructor, which stores values as given, or from Builder, whose build() checks the two
 * REQUIRED fields before handing its fields to the private constructor.
 * Builder(GroupVoipRoomStatePB) turns an existing message back into a builder, so one field can be
 * changed and a new message built. equals and hashCode cover all nine fields, and hashCode caches
 * its result in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupVoipRoomStatePB extends Message
{

    /**
     * Default values for each field; nothing in this class applies them, so an unset field stays
     * null and readers must substitute the default themselves.
     */
    public static final String DEFAULT_ROOMID = "";
    public static final Integer DEFAULT_STATE = Integer.valueOf(0);
    public static final String DEFAULT_VENDORKEY = "";
    public static final String DEFAULT_AESKEY = "";
    public static final String DEFAULT_SIGNKEY = "";
    public static final Integer DEFAULT_WIDTH = Integer.valueOf(0);
    public static final Integer DEFAULT_HEIGHT = Integer.valueOf(0);
    public static final Integer DEFAULT_MAXBITES = Integer.valueOf(0);
    public static final Integer DEFAULT_VIDEOPROFILE = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    /**
     * Tag numbers, not names, identify fields on the wire and must match the peer's schema;
     * REQUIRED marks roomid and state as the fields build() insists on.
     */
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.STRING, label = com.squareup.wire.Message.Label.REQUIRED)
    public final String roomid;
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Integer state;
    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
    public final String vendorkey;
    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.STRING)
    public final String aeskey;
    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.STRING)
    public final String signkey;
    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer width;
    @ProtoField(tag = 7, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer height;
    @ProtoField(tag = 8, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer maxbites;
    @ProtoField(tag = 9, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer videoprofile;

    /**
     * Stores its arguments without checks, so unlike Builder.build() it can create a message whose
     * required fields are null.
     */
    public GroupVoipRoomStatePB(String roomid, Integer state, String vendorkey, String aeskey, String signkey, Integer width, Integer height, 
            Integer maxbites, Integer videoprofile)
    {
        this.roomid = roomid;
        this.state = state;
        this.vendorkey = vendorkey;
        this.aeskey = aeskey;
        this.signkey = signkey;
        this.width = width;
        this.height = height;
        this.maxbites = maxbites;
        this.videoprofile = videoprofile;
    }

    /**
     * setBuilder carries the builder's unknown fields into the message so they survive
     * re-encoding.
     */
    private GroupVoipRoomStatePB(Builder builder)
    {
        this(builder.roomid, builder.state, builder.vendorkey, builder.aeskey, builder.signkey, builder.width, builder.height, builder.maxbites, builder.videoprofile);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof GroupVoipRoomStatePB))
        {
            return false;
        } else
        {
            GroupVoipRoomStatePB pb = (GroupVoipRoomStatePB)obj;
            // Uses Message's null-safe equals helper, so two null fields count as equal.
            return equals(roomid, pb.roomid) && equals(state, pb.state) && equals(vendorkey, pb.vendorkey) && equals(aeskey, pb.aeskey) && equals(signkey, pb.signkey) && equals(width, pb.width) && equals(height, pb.height) && equals(maxbites, pb.maxbites) && equals(videoprofile, pb.videoprofile);
        }
    }

    public int hashCode()
    {
        // A cached value of 0 means not yet computed; a message whose hash really is 0, such as
        // one with every field null, is rehashed on each call.
        int result = hashCode;
        if(result == 0)
        {
            // Each field's hash is multiplied by 37 once for every later field, so videoprofile
            // adds directly and maxbites adds 37 times its hash; with only maxbites=1 and
            // videoprofile=2 set the result is 37*1+2=39. Null fields add 0, and large values wrap
            // under int arithmetic.
            int computed = 37 * (37 * (37 * (37 * (37 * (37 * (37 * (37 * ((roomid != null ? roomid.hashCode() : 0) + 0) + (state != null ? state.hashCode() : 0)) + (vendorkey != null ? vendorkey.hashCode() : 0)) + (aeskey != null ? aeskey.hashCode() : 0)) + (signkey != null ? signkey.hashCode() : 0)) + (width != null ? width.hashCode() : 0)) + (height != null ? height.hashCode() : 0)) + (maxbites != null ? maxbites.hashCode() : 0)) + (videoprofile != null ? videoprofile.hashCode() : 0);
            hashCode = computed;
            result = computed;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GroupVoipRoomStatePB>
    {

        public String aeskey;
        public Integer height;
        public Integer maxbites;
        public String roomid;
        public String signkey;
        public Integer state;
        public String vendorkey;
        public Integer videoprofile;
        public Integer width;

        public GroupVoipRoomStatePB build()
        {
            // Throws if roomid or state is still null, so a built message always has both.
            checkRequiredFields();
            return new GroupVoipRoomStatePB(this);
        }

        public Builder roomid(String roomid)
        {
            this.roomid = roomid;
            return this;
        }

        public Builder state(Integer state)
        {
            this.state = state;
            return this;
        }

        public Builder vendorkey(String vendorkey)
        {
            this.vendorkey = vendorkey;
            return this;
        }

        public Builder aeskey(String aeskey)
        {
            this.aeskey = aeskey;
            return this;
        }

        public Builder signkey(String signkey)
        {
            this.signkey = signkey;
            return this;
        }

        public Builder width(Integer width)
        {
            this.width = width;
            return this;
        }

        public Builder height(Integer height)
        {
            this.height = height;
            return this;
        }

        public Builder maxbites(Integer maxbites)
        {
            this.maxbites = maxbites;
            return this;
        }

        public Builder videoprofile(Integer videoprofile)
        {
            this.videoprofile = videoprofile;
            return this;
        }

        public Builder()
        {
        }

        /**
         * Copies every field, and through super the unknown fields, of pb; a null pb leaves an
         * empty builder, the same as the no-argument constructor.
         */
        public Builder(GroupVoipRoomStatePB pb)
        {
            super(pb);
            if(pb == null)
            {
                return;
            } else
            {
                roomid = pb.roomid;
                state = pb.state;
                vendorkey = pb.vendorkey;
                aeskey = pb.aeskey;
                signkey = pb.signkey;
                width = pb.width;
                height = pb.height;
                maxbites = pb.maxbites;
                videoprofile = pb.videoprofile;
                return;
            }
        }
    }

}
