/*
 * Immutable protobuf record of three REQUIRED fields, a uint64 logid, an int32 datatype and a
 * bytes payload, built through the nested Builder. build() checks that all three are set before
 * the private constructor stores them and calls setBuilder. Builder(message) goes the other way
 * and reloads an existing record for editing. equals and hashCode compare the same three fields,
 * and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SnsUserOperationRedoLogPB extends Message
{

    private static final long serialVersionUID = 0L;
    /**
     * Zero and empty defaults set in the static block. An unset field on a message stays null
     * rather than taking these values.
     */
    public static final Long DEFAULT_LOGID;
    public static final Integer DEFAULT_DATATYPE;
    public static final ByteString DEFAULT_DATA;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT64)
    public final Long logid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
    public final Integer datatype;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.BYTES)
    public final ByteString data;

    /**
     * No checks are made here: any argument may be null, unlike a message that comes from
     * Builder.build().
     */
    public SnsUserOperationRedoLogPB(Long logid, Integer datatype, ByteString data)
    {
        this.logid = logid;
        this.datatype = datatype;
        this.data = data;
    }

    private SnsUserOperationRedoLogPB(Builder builder)
    {
        this(builder.logid, builder.datatype, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SnsUserOperationRedoLogPB))
        {
            return false;
        } else
        {
            SnsUserOperationRedoLogPB other = (SnsUserOperationRedoLogPB)obj;
            // The fields are compared in the same order that hashCode combines them, so equal
            // records hash equally.
            return equals(logid, other.logid) && equals(datatype, other.datatype) && equals(data, other.data);
        }
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // Example: logid 2, datatype 1 and data null give (2*37+1)*37+0 = 2775. A result of 0
            // is not distinguished from "not computed" and is recomputed on each call.
            result = logid != null ? logid.hashCode() : 0;
            result = result * 37 + (datatype != null ? datatype.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    static 
    {
        DEFAULT_LOGID = Long.valueOf(0L);
        DEFAULT_DATATYPE = Integer.valueOf(0);
        DEFAULT_DATA = ByteString.EMPTY;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SnsUserOperationRedoLogPB>
    {

        public Long logid;
        public Integer datatype;
        public ByteString data;

        public Builder logid(Long logid)
        {
            this.logid = logid;
            return this;
        }

        public Builder datatype(Integer datatype)
        {
            this.datatype = datatype;
            return this;
        }

        public Builder data(ByteString data)
        {
            this.data = data;
            return this;
        }

        @Override
        public SnsUserOperationRedoLogPB build()
        {
            // checkRequiredFields runs before construction, so an unset logid, datatype or data
            // stops the build here.
            checkRequiredFields();
            return new SnsUserOperationRedoLogPB(this);
        }

        public Builder()
        {
        }

        public Builder(SnsUserOperationRedoLogPB message)
        {
            // A null message yields an empty builder. Otherwise the data ByteString is shared by
            // reference, not copied.
            super(message);
            if(message == null)
            {
                return;
            } else
            {
                logid = message.logid;
                datatype = message.datatype;
                data = message.data;
                return;
            }
        }
    }


}
