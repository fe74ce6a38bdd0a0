/*
 * A database row for a social topic, with its columns declared through DatabaseField annotations
 * on BaseModel. The recipient uids and the type-specific payload are stored as JSON bytes.
 * setTouids(List) copies uids into toUidList and writes them to touids as [{"touid":n},...], and
 * getTouids parses those bytes back. encodeBlob serializes blob into blobdata according to
 * datatype (23 multi-image, 17 web clip, and 2 text in the two-argument form only). decodeBlob
 * reverses this for 23 and 17 and copies the payload's desc into content.
 */
package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.sns.blobdata.BaseBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.TextBlob;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sns Topic model.
 */

public class SnsTopicModel  extends BaseModel{

	private static final long serialVersionUID = 1L;
	/**
	 * Values for topictype.
	 */
	public static final int TOPIC_TYPE_TIME_LINE = 1;
	public static final int TOPIC_TYPE_RECENT = 2;
	public static final int TOPIC_TYPE_MSG = 3;
	
	/**
	 * Values for shareTo, the audience of a topic.
	 */
	public static final int SHARE_TO_ALL = 0;
	public static final int SHARE_TO_PRIVATE = 1; 
	public static final int SHARE_TO_LIST = 2;
	public static final int SHARE_TO_EXCEPTLIST = 3; // 不给谁看
	
	public static final String COLUMN_ROWID = "rowid";
	public static final String COLUMN_TOPICID = "topicid";
	public static final String COLUMN_SENDERUID = "senderuid";
	public static final String COLUMN_DATATYPE = "datatype";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TOUIDS = "touids";
	public static final String COLUMN_BLOBDATA = "blobdata";
	public static final String COLUMN_MSGSRVTIME = "srvtime";
	public static final String COLUMN_TOPICTYPE = "topictype";
	public static final String COLUMN_SHARETO = "shareto";
	public static final String COLUMN_TIME = "msgtime";
	
	/**
	 * Unique, non-null and indexed key of the row.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_ROWID, unique = true, index = true)
	public long rowid;

	@DatabaseField(canBeNull = false, columnName = COLUMN_TIME, index = true)
	public long msgtime;

	@DatabaseField(columnName = COLUMN_TOPICID, index = true)
	public long topicid;
	
	@DatabaseField(columnName = COLUMN_SENDERUID, index = true)
    public long senderuid;
	
	@DatabaseField(columnName = COLUMN_DATATYPE)
    public int datatype;
	
	@DatabaseField(columnName = COLUMN_CONTENT)
    public String content;
	
	@DatabaseField(columnName = COLUMN_MSGSRVTIME, index = true)
	public long srvtime; // 服务器端时间

    /**
     * Working list that is not stored as a column; it reaches touids only when setTouids(List)
     * runs.
     */
    protected List<Long> toUidList = new LinkedList<Long>();
    
	/**
	 * The JSON array of {"touid":n} objects as bytes.
	 */
	@DatabaseField(columnName = COLUMN_TOUIDS)
	public byte[] touids;
	    
	@DatabaseField(columnName = COLUMN_TOPICTYPE)
	public int topictype;
	
	@DatabaseField(columnName = COLUMN_SHARETO)
	public int shareTo;
	
	/**
	 * The payload as JSON bytes, whose shape depends on datatype.
	 */
	@DatabaseField(columnName = COLUMN_BLOBDATA)
	public byte[] blobdata;
	
	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public int getTopictype() {
		return topictype;
	}

	public void setTopictype(int topictype) {
		this.topictype = topictype;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public long getSenderuid() {
		return senderuid;
	}

	public void setSenderuid(long senderuid) {
		this.senderuid = senderuid;
	}

	public int getDatatype() {
		return datatype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSrvtime() {
		return srvtime;
	}

	public void setSrvtime(long srvtime) {
		this.srvtime = srvtime;
	}
	
    /**
     * Parses touids again on every call and ignores toUidList. Null bytes give an empty list, and
     * a parse error keeps the uids read so far. For example, [{"touid":5},{"touid":9}] gives [5,
     * 9].
     */
    public List<Long> getTouids() {
    	List<Long> uidList = new ArrayList<Long>();
    	try {
            if (touids !=null) {
                JSONArray jsonTouids = new JSONArray(new String(touids));
                for (int i = 0, count = jsonTouids.length(); i < count; i++) {
                    JSONObject json =  jsonTouids.getJSONObject(i);
                    long touid =json.getLong("touid");
                    uidList.add(touid);        
                }
            }    	
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}

    	return uidList;
	}

	/**
	 * Stores the raw bytes as they are and leaves toUidList unchanged.
	 */
	public void setTouids(byte[] touids) {
		this.touids = touids;
	}

	/**
	 * A null argument keeps toUidList but still re-encodes it, so addToId(7) followed by
	 * setTouids((List) null) gives touids = [{"touid":7}].
	 */
	public void setTouids(List<Long> touids) {
	
		if (touids != null) {
			this.toUidList.clear();
			this.toUidList.addAll(touids);
		}
		
		JSONArray touids_json = new JSONArray();
		try {
			for (Long uid : toUidList) {
				JSONObject json = new JSONObject();
				json.put("touid", uid);
			
					touids_json.put(json);
		
			}
			this.touids = touids_json.toString().getBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The uid is not added to touids until setTouids(List) runs.
	 */
	public void addToId(Long uid) {
		this.toUidList.add(uid);
	}

	public int getShareTo() {
		return shareTo;
	}

	public void setShareTo(int shareTo) {
		this.shareTo = shareTo;
	}

	public byte[] getBlobdata() {
		return blobdata;
	}

	public void setBlobdata(byte[] blobdata) {
		this.blobdata = blobdata;
	}
 
	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}
	
	public BaseBlob getBlob() {
		return blob;
	}
	
	/**
	 * The decoded form of blobdata, filled by decodeBlob or by the two-argument encodeBlob.
	 */
	public BaseBlob blob;
	
	public SnsTopicModel() {
		
	}
	
	public SnsTopicModel(int type) {
		this.datatype = type;
	}

	/**
	 * Handles only types 23 and 17. Null blobdata or any other type leaves blob and content as
	 * they are; otherwise content is overwritten with the payload's desc.
	 */
	public void decodeBlob() {
		
		String blobstr;
		switch (datatype) {
		case 23:
			if (blobdata != null) {
				blobstr = new String(blobdata);
				MultiImagesBlob multiImagesBlob = (MultiImagesBlob)JSONUtils.fromJson(blobstr, MultiImagesBlob.class);
				this.blob = multiImagesBlob;
				this.content = multiImagesBlob.desc;
			}
			break;
		case 17:
			if (blobdata != null) {
				blobstr = new String(blobdata);
				MultiWebclipBlob multiWebclipBlob = (MultiWebclipBlob)JSONUtils.fromJson(blobstr, MultiWebclipBlob.class);
				this.blob = multiWebclipBlob;
				this.content = multiWebclipBlob.desc;
			}
			break;
		}
	}
	
	/**
	 * Writes blobdata only when blob is an instance of the class that matches datatype; a mismatch
	 * or type 2 leaves blobdata unchanged.
	 */
	public void encodeBlob() {
		String blobstr;
		switch (datatype) {
		case 23:
			if (this.blob instanceof MultiImagesBlob) {
				
				blobstr = JSONUtils.toJson((MultiImagesBlob)this.blob);
				AZusLog.d("encodeBlob", "Blob = " + blobstr);
				if(blobstr != null)this.blobdata = blobstr.getBytes();
			}
			break;
		case 17:
			if (this.blob instanceof MultiWebclipBlob) {
				
				blobstr = JSONUtils.toJson((MultiWebclipBlob)this.blob);
				if(blobstr != null)this.blobdata = blobstr.getBytes();
			}
			break;
		}
	}
	
	/**
	 * Sets datatype even when newblob is null and then returns. Unlike the no-argument form, it
	 * also encodes text payloads (type 2).
	 */
	public void encodeBlob(int dataType, BaseBlob newblob) {
		String blobstr;
        this.datatype = dataType;
        if(newblob == null){
			return;
		}
		this.blob = newblob;
		switch (dataType) {
		case 23:
			if (newblob instanceof MultiImagesBlob) {
				
				blobstr = JSONUtils.toJson((MultiImagesBlob)newblob);
				AZusLog.d("encodeBlob", "Blob = " + blobstr);
				if(blobstr != null)this.blobdata = blobstr.getBytes();
			}
			break;
		case 2:
			if (newblob instanceof TextBlob) {
				blobstr = JSONUtils.toJson((TextBlob)newblob);
				if(blobstr != null)this.blobdata = blobstr.getBytes();
			}
			break;
		case 17:
			if (newblob instanceof MultiWebclipBlob) {
				blobstr = JSONUtils.toJson((MultiWebclipBlob)newblob);
				if(blobstr != null)this.blobdata = blobstr.getBytes();
			}
			break;
		}
	}

	public long getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}

	/**
	 * Shows toUidList, not the touids bytes, and leaves out blobdata.
	 */
	@Override
	public String toString() {
		
		return "SnsTopicModel{" +
				"rowid=" + rowid +
				", topicid=" + topicid +
				", senderuid=" + senderuid +
				", datatype=" + datatype +
				", content='" + content + '\'' +
				", srvtime=" + srvtime +
				", toUidList=" + toUidList +
				", topictype=" + topictype +
				", blob=" + blob +
				" msgtime=" + msgtime +
				" srvtime=" + srvtime +
				'}';
	}
}
