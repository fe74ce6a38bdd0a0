/*
 * Carries a client's report of one file transfer operation as a Wire protobuf message. It holds
 * the file's name, type, module and size, the operation's type, action, status, count, elapsed
 * cost and log text, device and network details, and an optional MobRequestBase header. Callers
 * fill a Builder through its chained setters, and build() checks that every REQUIRED-labelled
 * field is set before the private constructor copies the builder's values into final fields. The
 * built object is immutable. equals compares all eighteen fields, and hashCode folds the same
 * fields in the same order and caches the result in the Wire base class.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class FileTransferTraceRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Fallback values for unset fields. Nothing in this class applies them, so an unset field
     * stays null in the message and a reader has to substitute these itself.
     */
    public static final String DEFAULT_FILENAME = "";
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_FILETYPE = 0;
    public static final Integer DEFAULT_FILEMODULE = 0;
    public static final Long DEFAULT_FILESIZE = 0L;
    public static final Integer DEFAULT_OPERATETYPE = 0;
    public static final Integer DEFAULT_ACTIONTYPE = 0;
    public static final Integer DEFAULT_OPERATESTATUS = 0;
    public static final Integer DEFAULT_OPERATENUMBER = 0;
    public static final Long DEFAULT_OPERATECOSTTIME = 0L;
    public static final String DEFAULT_OPERATELOG = "";
    public static final String DEFAULT_IMSI = "";
    public static final Integer DEFAULT_COUNTRYCODE = 0;
    public static final String DEFAULT_NETTYPE = "";
    public static final String DEFAULT_VERSION = "";
    public static final Integer DEFAULT_DEVTYPE = 0;
    public static final String DEFAULT_UUID = "";

    /**
     * Tag 1 leaves type and label at the annotation defaults, which mark an optional nested
     * message, so this header may be null even after build().
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * The protobuf uint64 is carried in a signed Java Long, so an unsigned value above
     * Long.MAX_VALUE reads back as negative.
     */
    @ProtoField(tag = 2, label = REQUIRED, type = UINT64)
    public final Long uid;

    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public final String fileName;

    @ProtoField(tag = 4, type = INT32, label = REQUIRED)
    public final Integer fileType;

    @ProtoField(tag = 5, type = INT32, label = REQUIRED)
    public final Integer fileModule;

    /**
     * The only optional file attribute, so it may be null in a built message while name, type and
     * module may not.
     */
    @ProtoField(tag = 6, type = INT64)
    public final Long fileSize;

    @ProtoField(tag = 7, type = INT32, label = REQUIRED)
    public final Integer operateType;

    @ProtoField(tag = 8, type = INT32, label = REQUIRED)
    public final Integer actionType;

    @ProtoField(tag = 9, type = INT32, label = REQUIRED)
    public final Integer operateStatus;

    @ProtoField(tag = 10, type = INT32, label = REQUIRED)
    public final Integer operateNumber;

    @ProtoField(tag = 11, type = INT64, label = REQUIRED)
    public final Long operateCosttime;

    @ProtoField(tag = 12, type = STRING, label = REQUIRED)
    public final String operateLog;

    /**
     * Tags 13 to 17 are all optional device and network details and may each be null after
     * build().
     */
    @ProtoField(tag = 13, type = STRING)
    public final String imsi;
    @ProtoField(tag = 14, type = INT32)
    public final Integer countryCode;
    @ProtoField(tag = 15, type = STRING)
    public final String netType;
    @ProtoField(tag = 16, type = STRING)
    public final String version;
    @ProtoField(tag = 17, type = INT32)
    public final Integer devType;

    /**
     * Required even though it follows optional tags; build() fails if it is null, while the fields
     * just above may be missing.
     */
    @ProtoField(tag = 18, type = STRING, label = REQUIRED)
    public final String uuid;

    /**
     * The arguments must follow the public constructor's parameter order exactly. Swapping two of
     * the same type, such as fileType and fileModule, still compiles but stores each value in the
     * other field. setBuilder then lets the Wire base class carry builder-held state, such as
     * unknown fields, into the message.
     */
    private FileTransferTraceRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.fileName, builder.fileType, builder.fileModule,
                builder.fileSize, builder.operateType, builder.actionType, builder.operateStatus,
                builder.operateNumber, builder.operateCosttime, builder.operateLog, builder.imsi, builder.countryCode,
                builder.netType, builder.version, builder.devType, builder.uuid);
        setBuilder(builder);
    }

    /**
     * Stores each argument as given and performs no required-field check, so only messages made
     * through Builder.build() are guaranteed to have the REQUIRED fields set.
     */
    public FileTransferTraceRequest(MobRequestBase baseinfo, Long uid, String fileName, Integer fileType, Integer fileModule, Long fileSize, Integer operateType, Integer actionType, Integer operateStatus, Integer operateNumber, Long operateCosttime, String operateLog, String imsi, Integer countryCode, String netType, String version, Integer devType, String uuid) {

        this.baseinfo = baseinfo;
        this.uid = uid;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileModule = fileModule;
        this.fileSize = fileSize;
        this.operateType = operateType;
        this.actionType = actionType;
        this.operateStatus = operateStatus;
        this.operateNumber = operateNumber;
        this.operateCosttime = operateCosttime;
        this.operateLog = operateLog;
        this.imsi = imsi;
        this.countryCode = countryCode;
        this.netType = netType;
        this.version = version;
        this.devType = devType;
        this.uuid = uuid;
    }

    /**
     * An identity hit returns true at once, and instanceof rejects null and other types. The chain
     * stops at the first differing field, and each comparison uses the base class's null-safe
     * equals helper, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FileTransferTraceRequest)) return false;
        FileTransferTraceRequest other = (FileTransferTraceRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(fileName, other.fileName)
                && equals(fileType, other.fileType)
                && equals(fileModule, other.fileModule)
                && equals(fileSize, other.fileSize)
                && equals(operateType, other.operateType)
                && equals(actionType, other.actionType)
                && equals(operateStatus, other.operateStatus)
                && equals(operateNumber, other.operateNumber)
                && equals(operateCosttime, other.operateCosttime)
                && equals(operateLog, other.operateLog)
                && equals(imsi, other.imsi)
                && equals(countryCode, other.countryCode)
                && equals(netType, other.netType)
                && equals(version, other.version)
                && equals(devType, other.devType)
                && equals(uuid, other.uuid);
    }

    /**
     * Must cover the same fields as equals; dropping one here would still be consistent, but
     * adding a field to equals without adding it here is not required either, whereas hashing a
     * field that equals ignores breaks hash lookups.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks "not yet computed". A message whose fields are all null folds to 0 at every
        // step, so its hash is never cached and is recomputed on every call.
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // Each step multiplies by 37 before adding the next field's hash, so field order
            // matters. The int arithmetic may overflow and wrap, which is harmless for hashing.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (fileName != null ? fileName.hashCode() : 0);
            result = result * 37 + (fileType != null ? fileType.hashCode() : 0);
            result = result * 37 + (fileModule != null ? fileModule.hashCode() : 0);
            result = result * 37 + (fileSize != null ? fileSize.hashCode() : 0);
            result = result * 37 + (operateType != null ? operateType.hashCode() : 0);
            result = result * 37 + (actionType != null ? actionType.hashCode() : 0);
            result = result * 37 + (operateStatus != null ? operateStatus.hashCode() : 0);
            result = result * 37 + (operateNumber != null ? operateNumber.hashCode() : 0);
            result = result * 37 + (operateCosttime != null ? operateCosttime.hashCode() : 0);
            result = result * 37 + (operateLog != null ? operateLog.hashCode() : 0);
            result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
            result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
            result = result * 37 + (netType != null ? netType.hashCode() : 0);
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (devType != null ? devType.hashCode() : 0);
            result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Its fields are public and can be assigned directly or through the setters; nothing is
     * validated until build().
     */
    public static final class Builder extends Message.Builder<FileTransferTraceRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String fileName;
        public Integer fileType;
        public Integer fileModule;
        public Long fileSize;
        public Integer operateType;
        public Integer actionType;
        public Integer operateStatus;
        public Integer operateNumber;
        public Long operateCosttime;
        public String operateLog;
        public String imsi;
        public Integer countryCode;
        public String netType;
        public String version;
        public Integer devType;
        public String uuid;

        public Builder() {
        }

        /**
         * Starts from an existing message so a caller can change a few fields and build a new one.
         * A null message yields an empty builder, returning right after the base constructor.
         */
        public Builder(FileTransferTraceRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.fileName = message.fileName;
            this.fileType = message.fileType;
            this.fileModule = message.fileModule;
            this.fileSize = message.fileSize;
            this.operateType = message.operateType;
            this.actionType = message.actionType;
            this.operateStatus = message.operateStatus;
            this.operateNumber = message.operateNumber;
            this.operateCosttime = message.operateCosttime;
            this.operateLog = message.operateLog;
            this.imsi = message.imsi;
            this.countryCode = message.countryCode;
            this.netType = message.netType;
            this.version = message.version;
            this.devType = message.devType;
            this.uuid = message.uuid;
        }

        /**
         * Each setter returns this so calls can be chained, and passing null clears a field that a
         * copied message had set.
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder fileType(Integer fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder fileModule(Integer fileModule) {
            this.fileModule = fileModule;
            return this;
        }

        public Builder fileSize(Long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder operateType(Integer operateType) {
            this.operateType = operateType;
            return this;
        }

        public Builder actionType(Integer actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder operateStatus(Integer operateStatus) {
            this.operateStatus = operateStatus;
            return this;
        }

        public Builder operateNumber(Integer operateNumber) {
            this.operateNumber = operateNumber;
            return this;
        }

        public Builder operateCosttime(Long operateCosttime) {
            this.operateCosttime = operateCosttime;
            return this;
        }

        public Builder operateLog(String operateLog) {
            this.operateLog = operateLog;
            return this;
        }

        public Builder imsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public Builder countryCode(Integer countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder netType(String netType) {
            this.netType = netType;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder devType(Integer devType) {
            this.devType = devType;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        @Override
        public FileTransferTraceRequest build() {
            // Wire's check throws IllegalStateException when any REQUIRED field is null, so the
            // constructor is only reached with all eleven of them present.
            checkRequiredFields();
            return new FileTransferTraceRequest(this);
        }
    }
}
