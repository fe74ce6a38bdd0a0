/*
 * Defines a Wire protocol buffer message with 43 tagged fields: one required result code, optional
 * ints, longs, strings and booleans, four nested messages and three repeated lists, all held in
 * public final fields. Values are gathered in the nested Builder, either through chained setters
 * or by copying an existing message. build() checks the required field, then the private
 * constructor hands every builder field to the public all-arguments constructor. Wire reads the
 * @ProtoField annotations to encode and decode, so tag numbers and datatypes, not field names,
 * decide the wire format. equals and hashCode cover the same 43 fields in tag order, and the hash
 * is cached in the Message base once computed.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Every field is final, so a value is changed by copying the message into a Builder with
 * Builder(message), setting the field there and building a new instance; the object itself is
 * never altered after construction.
 */
public final class GetVoipChatRoomResponse extends Message
{

	/**
	 * Java serialization checks this explicit id instead of deriving one from the class shape, so
	 * adding or removing fields does not by itself change it.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * One default per optional field, by the same name in upper case. The constructor does not
	 * apply them, so an unset field stays null and code reading a field has to choose its own
	 * fallback, such as the matching constant.
	 */
	public static final Integer DEFAULT_RET = Integer.valueOf( 0 );
	/**
	 * The list defaults come from Collections.emptyList(), which is immutable and shared, so
	 * adding an element to one of them throws UnsupportedOperationException instead of growing a
	 * list.
	 */
	public static final List<IceServerPB> DEFAULT_ICE_SERVER = Collections.emptyList();
	public static final Integer DEFAULT_ROOM_ID = Integer.valueOf( 0 );
	public static final String DEFAULT_VOICE_MAIL_ID = "";
	public static final Long DEFAULT_CREATED = Long.valueOf( 0L );
	public static final Boolean DEFAULT_CALLER = Boolean.valueOf( false );
	public static final Integer DEFAULT_RESOLUTIONTYPE = Integer.valueOf( 0 );
	public static final String DEFAULT_PARTMACHINEMODEL = "";
	public static final Integer DEFAULT_VOICECODETYPE = Integer.valueOf( 0 );
	public static final Long DEFAULT_SRVTIME = Long.valueOf( 0L );

	public static final List<IceServerPB> DEFAULT_TOICE_SERVER = Collections.emptyList();

	public static final String DEFAULT_TOVERSION = "";

	public static final Integer DEFAULT_TOVOICECODETYPE = Integer.valueOf( 0 );

	public static final List<String> DEFAULT_RELAYSERVERCANDIDATE = Collections.emptyList();

	public static final String DEFAULT_AESKEY = "";

	public static final Long DEFAULT_RELAYRANDKEY = Long.valueOf( 0L );

	public static final Boolean DEFAULT_USEOFFER = Boolean.valueOf( false );

	public static final String DEFAULT_RTCOFFER = "";

	public static final String DEFAULT_RTCANSWER = "";

	public static final Boolean DEFAULT_DISABLEP2P = Boolean.valueOf( false );

	public static final String DEFAULT_ICEPWD = "";

	public static final String DEFAULT_INLINE = "";

	public static final String DEFAULT_AUDIORELAYSRV = "";

	public static final String DEFAULT_VIDEORELAYSRV = "";

	public static final Boolean DEFAULT_ENABLEFEC = Boolean.valueOf( false );

	public static final Boolean DEFAULT_ENABLENACK = Boolean.valueOf( false );

	public static final Boolean DEFAULT_ENABLERTPCRYPT = Boolean.valueOf( false );

	public static final Integer DEFAULT_RTCVERSION = Integer.valueOf( 0 );

	public static final Boolean DEFAULT_GENERALVOIPENCRYPT = Boolean.valueOf( false );

	public static final String DEFAULT_REALM = "";

	public static final Integer DEFAULT_SPEEDYPRIORITY = Integer.valueOf( 0 );

	public static final Boolean DEFAULT_UDPENCRYPT2 = Boolean.valueOf( false );

	public static final Integer DEFAULT_RELAYTYPE = Integer.valueOf( 0 );

	public static final Boolean DEFAULT_ONLYP2P = Boolean.valueOf( false );

	public static final Boolean DEFAULT_ADJUSTPACKET = Boolean.valueOf( false );

	public static final Integer DEFAULT_PACKETSIZE = Integer.valueOf( 0 );

	public static final Integer DEFAULT_VOIPPINGDELAY = Integer.valueOf( 0 );

	public static final Integer DEFAULT_VOIPMAXPINGDELAY = Integer.valueOf( 0 );

	public static final Integer DEFAULT_OPUSPACKETSIZEMS = Integer.valueOf( 0 );

	/**
	 * Tag 1 is the only REQUIRED field, so build() stops on a builder whose ret is still null;
	 * every other field may be absent, and a null there passes straight through to the message.
	 */
	@ProtoField( tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED )
	public final Integer ret;

	/**
	 * Repeated message field: on the wire each IceServerPB element is written as its own tag-2
	 * entry, and the list order is kept as given.
	 */
	@ProtoField( tag = 2, messageType = IceServerPB.class, label = Message.Label.REPEATED )
	public final List<IceServerPB> ice_server;

	@ProtoField( tag = 3, type = Message.Datatype.INT32 )
	public final Integer room_id;

	@ProtoField( tag = 4, type = Message.Datatype.STRING )
	public final String voice_mail_id;

	/**
	 * UINT64 values are carried in a signed Long, so a wire value above Long.MAX_VALUE shows up
	 * here as negative; the same applies to srvtime and relayrandkey, and Long.compareUnsigned
	 * gives the right ordering.
	 */
	@ProtoField( tag = 5, type = Message.Datatype.UINT64 )
	public final Long created;

	@ProtoField( tag = 6, type = Message.Datatype.BOOL )
	public final Boolean caller;

	@ProtoField( tag = 7, type = Message.Datatype.INT32 )
	public final Integer resolutiontype;

	@ProtoField( tag = 8, type = Message.Datatype.STRING )
	public final String partmachinemodel;

	/**
	 * A ProtoField with no datatype marks a nested message; Wire takes the message class from the
	 * field's declared type, here VideoCallParameter, and the same holds for tovideoparameter,
	 * receiver and audioparameter.
	 */
	@ProtoField( tag = 9 )
	public final VideoCallParameter videoparameter;

	@ProtoField( tag = 10, type = Message.Datatype.INT32 )
	public final Integer voicecodetype;

	@ProtoField( tag = 11, type = Message.Datatype.UINT64 )
	public final Long srvtime;

	@ProtoField( tag = 12 )
	public final VideoCallParameter tovideoparameter;

	@ProtoField( tag = 13, messageType = IceServerPB.class, label = Message.Label.REPEATED )
	public final List<IceServerPB> toice_server;

	@ProtoField( tag = 14, type = Message.Datatype.STRING )
	public final String toversion;

	@ProtoField( tag = 15, type = Message.Datatype.INT32 )
	public final Integer tovoicecodetype;

	/**
	 * Repeated string list; like ice_server and toice_server it is stored through immutableCopyOf
	 * and hashed as 1, not 0, when null.
	 */
	@ProtoField( tag = 16, type = Message.Datatype.STRING, label = Message.Label.REPEATED )
	public final List<String> relayservercandidate;

	@ProtoField( tag = 17, type = Message.Datatype.STRING )
	public final String aeskey;

	@ProtoField( tag = 18, type = Message.Datatype.UINT64 )
	public final Long relayrandkey;

	@ProtoField( tag = 19, type = Message.Datatype.BOOL )
	public final Boolean useoffer;

	@ProtoField( tag = 20, type = Message.Datatype.STRING )
	public final String rtcoffer;

	@ProtoField( tag = 21, type = Message.Datatype.STRING )
	public final String rtcanswer;

	@ProtoField( tag = 22 )
	public final IMChatRTCItemPB receiver;

	@ProtoField( tag = 23, type = Message.Datatype.BOOL )
	public final Boolean disablep2p;

	@ProtoField( tag = 24 )
	public final WebRtcAudioParameter audioparameter;

	@ProtoField( tag = 25, type = Message.Datatype.STRING )
	public final String icePwd;

	@ProtoField( tag = 26, type = Message.Datatype.STRING )
	public final String inline;

	@ProtoField( tag = 27, type = Message.Datatype.STRING )
	public final String audiorelaysrv;

	@ProtoField( tag = 28, type = Message.Datatype.STRING )
	public final String videorelaysrv;

	@ProtoField( tag = 29, type = Message.Datatype.BOOL )
	public final Boolean enableFec;

	@ProtoField( tag = 30, type = Message.Datatype.BOOL )
	public final Boolean enableNack;

	@ProtoField( tag = 31, type = Message.Datatype.BOOL )
	public final Boolean enableRtpCrypt;

	@ProtoField( tag = 32, type = Message.Datatype.INT32 )
	public final Integer rtcversion;

	@ProtoField( tag = 33, type = Message.Datatype.BOOL )
	public final Boolean generalVoipEncrypt;

	@ProtoField( tag = 34, type = Message.Datatype.STRING )
	public final String realm;

	@ProtoField( tag = 35, type = Message.Datatype.INT32 )
	public final Integer speedyPriority;

	@ProtoField( tag = 36, type = Message.Datatype.BOOL )
	public final Boolean udpEncrypt2;

	@ProtoField( tag = 37, type = Message.Datatype.INT32 )
	public final Integer relaytype;

	@ProtoField( tag = 38, type = Message.Datatype.BOOL )
	public final Boolean onlyp2p;

	@ProtoField( tag = 39, type = Message.Datatype.BOOL )
	public final Boolean adjustpacket;

	@ProtoField( tag = 40, type = Message.Datatype.INT32 )
	public final Integer packetsize;

	@ProtoField( tag = 41, type = Message.Datatype.INT32 )
	public final Integer voipPingDelay;

	@ProtoField( tag = 42, type = Message.Datatype.INT32 )
	public final Integer voipMaxPingDelay;

	/**
	 * opusPacketSizeMs is the last tag. A new field needs a builder field, a setter, a constructor
	 * parameter, an assignment in both constructors, an equals term and a hash step, each placed
	 * in the same tag order so the chains stay aligned.
	 */
	@ProtoField( tag = 43, type = Message.Datatype.INT32 )
	public final Integer opusPacketSizeMs;

	/**
	 * Reached only from build(), after checkRequiredFields has run on the builder; the public
	 * constructor below does not run that check, so a response made through it directly can carry
	 * a null ret.
	 */
	private GetVoipChatRoomResponse( GetVoipChatRoomResponse.Builder builder )
	{
		// Passes all 43 builder fields in tag order. The order has to match the public
		// constructor's parameter list exactly: long runs of neighbouring parameters share a type,
		// such as the String and Boolean groups, so a swapped pair still compiles and silently
		// lands in the wrong field.
		this( builder.ret, builder.ice_server, builder.room_id,
				builder.voice_mail_id, builder.created, builder.caller,
				builder.resolutiontype, builder.partmachinemodel, builder.videoparameter,
				builder.voicecodetype, builder.srvtime, builder.tovideoparameter,
				builder.toice_server, builder.toversion, builder.tovoicecodetype,
				builder.relayservercandidate, builder.aeskey, builder.relayrandkey,
				builder.useoffer, builder.rtcoffer, builder.rtcanswer,
				builder.receiver, builder.disablep2p, builder.audioparameter,
				builder.icePwd, builder.inline, builder.audiorelaysrv,
				builder.videorelaysrv, builder.enableFec, builder.enableNack,
				builder.enableRtpCrypt, builder.rtcversion, builder.generalVoipEncrypt,
				builder.realm, builder.speedyPriority, builder.udpEncrypt2,
				builder.relaytype, builder.onlyp2p, builder.adjustpacket,
				builder.packetsize, builder.voipPingDelay, builder.voipMaxPingDelay,
				builder.opusPacketSizeMs );
		// Runs after the field copy so the Message base can take over its own state kept on the
		// builder; the public final fields are already assigned by this point.
		setBuilder( builder );
	}

	/**
	 * All-arguments constructor with one parameter per tag, 1 through 43 in order. It stores each
	 * value as given, with no null checks, no defaulting and no required-field check.
	 */
	public GetVoipChatRoomResponse( Integer ret, List<IceServerPB> ice_server, Integer room_id, String voice_mail_id,
			Long created, Boolean caller, Integer resolutiontype, String partmachinemodel,
			VideoCallParameter videoparameter, Integer voicecodetype, Long srvtime,
			VideoCallParameter tovideoparameter, List<IceServerPB> toice_server, String toversion,
			Integer tovoicecodetype, List<String> relayservercandidate, String aeskey,
			Long relayrandkey, Boolean useoffer, String rtcoffer, String rtcanswer,
			IMChatRTCItemPB receiver, Boolean disablep2p, WebRtcAudioParameter audioparameter,
			String icePwd, String inline, String audiorelaysrv, String videorelaysrv,
			Boolean enableFec, Boolean enableNack, Boolean enableRtpCrypt, Integer rtcversion,
			Boolean generalVoipEncrypt, String realm, Integer speedyPriority, Boolean udpEncrypt2,
			Integer relaytype, Boolean onlyp2p, Boolean adjustpacket, Integer packetsize,
			Integer voipPingDelay, Integer voipMaxPingDelay, Integer opusPacketSizeMs )
	{
		// ret is stored even when null on this path; a non-null ret is only enforced when going
		// through Builder.build().
		this.ret = ret;
		// Lists pass through Wire's immutableCopyOf instead of being assigned, as do toice_server
		// and relayservercandidate below; scalar and nested message fields are stored as the same
		// references the caller passed.
		this.ice_server = immutableCopyOf( ice_server );
		this.room_id = room_id;
		this.voice_mail_id = voice_mail_id;
		this.created = created;
		this.caller = caller;
		this.resolutiontype = resolutiontype;
		this.partmachinemodel = partmachinemodel;
		this.videoparameter = videoparameter;
		this.voicecodetype = voicecodetype;
		this.srvtime = srvtime;
		this.tovideoparameter = tovideoparameter;
		this.toice_server = immutableCopyOf( toice_server );
		this.toversion = toversion;
		this.tovoicecodetype = tovoicecodetype;
		this.relayservercandidate = immutableCopyOf( relayservercandidate );
		this.aeskey = aeskey;
		this.relayrandkey = relayrandkey;
		this.useoffer = useoffer;
		this.rtcoffer = rtcoffer;
		this.rtcanswer = rtcanswer;
		this.receiver = receiver;
		this.disablep2p = disablep2p;
		this.audioparameter = audioparameter;
		this.icePwd = icePwd;
		this.inline = inline;
		this.audiorelaysrv = audiorelaysrv;
		this.videorelaysrv = videorelaysrv;
		this.enableFec = enableFec;
		this.enableNack = enableNack;
		this.enableRtpCrypt = enableRtpCrypt;
		this.rtcversion = rtcversion;
		this.generalVoipEncrypt = generalVoipEncrypt;
		this.realm = realm;
		this.speedyPriority = speedyPriority;
		this.udpEncrypt2 = udpEncrypt2;
		this.relaytype = relaytype;
		this.onlyp2p = onlyp2p;
		this.adjustpacket = adjustpacket;
		this.packetsize = packetsize;
		this.voipPingDelay = voipPingDelay;
		this.voipMaxPingDelay = voipMaxPingDelay;
		this.opusPacketSizeMs = opusPacketSizeMs;
	}

	/**
	 * Two responses are equal when all 43 fields match pairwise by value; nested messages and
	 * lists are compared through their own equals, so identity of the nested objects does not
	 * matter.
	 */
	@Override
	public boolean equals( Object obj )
	{
		// A reference to the same object skips the field walk.
		if( obj == this )
		{
			return true;
		}
		// instanceof is false for null, so equals(null) returns false without a separate check;
		// since the class is final, no subclass can make the comparison asymmetric.
		if( !( obj instanceof GetVoipChatRoomResponse ) )
		{
			return false;
		}
		GetVoipChatRoomResponse other = (GetVoipChatRoomResponse)obj;
		// Each pair goes through the static two-argument equals inherited from Message rather than
		// calling equals on this object's field, because any field here may be null. The && chain
		// stops at the first field that differs, and its terms follow tag order to stay in step
		// with the field list and hashCode.
		return ( ( equals( this.ret, other.ret ) )
				&& ( equals( this.ice_server, other.ice_server ) )
				&& ( equals( this.room_id, other.room_id ) )
				&& ( equals( this.voice_mail_id, other.voice_mail_id ) )
				&& ( equals( this.created, other.created ) )
				&& ( equals( this.caller, other.caller ) )
				&& ( equals( this.resolutiontype, other.resolutiontype ) )
				&& ( equals( this.partmachinemodel, other.partmachinemodel ) )
				&& ( equals( this.videoparameter, other.videoparameter ) )
				&& ( equals( this.voicecodetype, other.voicecodetype ) )
				&& ( equals( this.srvtime, other.srvtime ) )
				&& ( equals( this.tovideoparameter, other.tovideoparameter ) )
				&& ( equals( this.toice_server, other.toice_server ) )
				&& ( equals( this.toversion, other.toversion ) )
				&& ( equals( this.tovoicecodetype, other.tovoicecodetype ) )
				&& ( equals( this.relayservercandidate, other.relayservercandidate ) )
				&& ( equals( this.aeskey, other.aeskey ) )
				&& ( equals( this.relayrandkey, other.relayrandkey ) )
				&& ( equals( this.useoffer, other.useoffer ) )
				&& ( equals( this.rtcoffer, other.rtcoffer ) )
				&& ( equals( this.rtcanswer, other.rtcanswer ) )
				&& ( equals( this.receiver, other.receiver ) )
				&& ( equals( this.disablep2p, other.disablep2p ) )
				&& ( equals( this.audioparameter, other.audioparameter ) )
				&& ( equals( this.icePwd, other.icePwd ) )
				&& ( equals( this.inline, other.inline ) )
				&& ( equals( this.audiorelaysrv, other.audiorelaysrv ) )
				&& ( equals( this.videorelaysrv, other.videorelaysrv ) )
				&& ( equals( this.enableFec, other.enableFec ) )
				&& ( equals( this.enableNack, other.enableNack ) )
				&& ( equals( this.enableRtpCrypt, other.enableRtpCrypt ) )
				&& ( equals( this.rtcversion, other.rtcversion ) )
				&& ( equals( this.generalVoipEncrypt, other.generalVoipEncrypt ) )
				&& ( equals( this.realm, other.realm ) )
				&& ( equals( this.speedyPriority, other.speedyPriority ) )
				&& ( equals( this.udpEncrypt2, other.udpEncrypt2 ) )
				&& ( equals( this.relaytype, other.relaytype ) )
				&& ( equals( this.onlyp2p, other.onlyp2p ) )
				&& ( equals( this.adjustpacket, other.adjustpacket ) )
				&& ( equals( this.packetsize, other.packetsize ) )
				&& ( equals( this.voipPingDelay, other.voipPingDelay ) )
				&& ( equals( this.voipMaxPingDelay, other.voipMaxPingDelay ) )
				&& ( equals( this.opusPacketSizeMs,
						other.opusPacketSizeMs ) ) );
	}

	/**
	 * Folds every field into one int in tag order, stores it in the hashCode field inherited from
	 * Message and returns that stored value on later calls. Equal messages give equal hashes
	 * because each step uses the field's own hashCode, matching the field-by-field equals above.
	 */
	@Override
	public int hashCode()
	{
		// A cached value of 0 is read as not yet computed, so a message whose hash really works
		// out to 0 is recomputed on every call; the result is still correct, only slower.
		int result = this.hashCode;
		if( result == 0 )
		{
			// Null scalar and nested message fields contribute 0. ret starts the chain as 37 times
			// its hash, so with ret = 5 the running value is 185 before ice_server is mixed in.
			int retHash = this.ret != null ? this.ret.hashCode() : 0;
			int retPart = 37 * retHash;
			int iceServerHash;
			if( this.ice_server != null )
			{
				iceServerHash = this.ice_server.hashCode();
			}
			else
			{
				// A null list contributes 1, the same value List.hashCode gives an empty list, so
				// a null list and an empty list hash alike; toice_server and relayservercandidate
				// follow the same rule.
				iceServerHash = 1;
			}
			// Each step adds the next field's hash to the running value and multiplies by 37: with
			// ret = 5 and a null ice_server this gives 37 * (1 + 185) = 6882. Int overflow wraps
			// silently, which only mixes the bits further.
			int iceServerPart = 37 * ( iceServerHash + retPart );
			int roomIdHash;
			if( this.room_id != null )
			{
				roomIdHash = this.room_id.hashCode();
			}
			else
			{
				roomIdHash = 0;
			}
			int roomIdPart = 37 * ( roomIdHash + iceServerPart );
			int voiceMailIdHash;
			if( this.voice_mail_id != null )
			{
				voiceMailIdHash = this.voice_mail_id.hashCode();
			}
			else
			{
				voiceMailIdHash = 0;
			}
			int voiceMailIdPart = 37 * ( voiceMailIdHash + roomIdPart );
			int createdHash;
			if( this.created != null )
			{
				createdHash = this.created.hashCode();
			}
			else
			{
				createdHash = 0;
			}
			int createdPart = 37 * ( createdHash + voiceMailIdPart );
			int callerHash;
			if( this.caller != null )
			{
				callerHash = this.caller.hashCode();
			}
			else
			{
				callerHash = 0;
			}
			int callerPart = 37 * ( callerHash + createdPart );
			int resolutionTypeHash;
			if( this.resolutiontype != null )
			{
				resolutionTypeHash = this.resolutiontype.hashCode();
			}
			else
			{
				resolutionTypeHash = 0;
			}
			int resolutionTypePart = 37 * ( resolutionTypeHash + callerPart );
			int partMachineModelHash;
			if( this.partmachinemodel != null )
			{
				partMachineModelHash = this.partmachinemodel.hashCode();
			}
			else
			{
				partMachineModelHash = 0;
			}
			int partMachineModelPart = 37 * ( partMachineModelHash + resolutionTypePart );
			int videoParameterHash;
			if( this.videoparameter != null )
			{
				videoParameterHash = this.videoparameter.hashCode();
			}
			else
			{
				videoParameterHash = 0;
			}
			int videoParameterPart = 37 * ( videoParameterHash + partMachineModelPart );
			int voiceCodeTypeHash;
			if( this.voicecodetype != null )
			{
				voiceCodeTypeHash = this.voicecodetype.hashCode();
			}
			else
			{
				voiceCodeTypeHash = 0;
			}
			int voiceCodeTypePart = 37 * ( voiceCodeTypeHash + videoParameterPart );
			int srvTimeHash;
			if( this.srvtime != null )
			{
				srvTimeHash = this.srvtime.hashCode();
			}
			else
			{
				srvTimeHash = 0;
			}
			int srvTimePart = 37 * ( srvTimeHash + voiceCodeTypePart );
			int toVideoParameterHash;
			if( this.tovideoparameter != null )
			{
				toVideoParameterHash = this.tovideoparameter.hashCode();
			}
			else
			{
				toVideoParameterHash = 0;
			}
			// Field order in this chain matters: swapping two steps gives a different hash for the
			// same message, so new steps go at the end in tag order.
			int toVideoParameterPart = 37 * ( toVideoParameterHash + srvTimePart );

			int toIceServerHash;
			if( this.toice_server != null )
			{
				toIceServerHash = this.toice_server.hashCode();
			}
			else
			{
				toIceServerHash = 1;
			}
			int toIceServerPart = 37 * ( toIceServerHash + toVideoParameterPart );

			int toVersionHash;
			if( this.toversion != null )
			{
				toVersionHash = this.toversion.hashCode();
			}
			else
			{
				toVersionHash = 0;
			}
			int toVersionPart = 37 * ( toVersionHash + toIceServerPart );

			int toVoiceCodeTypeHash;
			if( this.tovoicecodetype != null )
			{
				toVoiceCodeTypeHash = this.tovoicecodetype.hashCode();
			}
			else
			{
				toVoiceCodeTypeHash = 0;
			}
			int toVoiceCodeTypePart = 37 * ( toVoiceCodeTypeHash + toVersionPart );

			int relayServerCandidateHash;
			if( this.relayservercandidate != null )
			{
				relayServerCandidateHash = this.relayservercandidate.hashCode();
			}
			else
			{
				relayServerCandidateHash = 1;
			}
			int relayServerCandidatePart = 37 * ( relayServerCandidateHash + toVoiceCodeTypePart );

			int aesKeyHash;
			if( this.aeskey != null )
			{
				aesKeyHash = this.aeskey.hashCode();
			}
			else
			{
				aesKeyHash = 0;
			}
			int aesKeyPart = 37 * ( aesKeyHash + relayServerCandidatePart );

			int relayRandKeyHash;
			if( this.relayrandkey != null )
			{
				relayRandKeyHash = this.relayrandkey.hashCode();
			}
			else
			{
				relayRandKeyHash = 0;
			}
			int relayRandKeyPart = 37 * ( relayRandKeyHash + aesKeyPart );

			int useOfferHash;
			if( this.useoffer != null )
			{
				useOfferHash = this.useoffer.hashCode();
			}
			else
			{
				useOfferHash = 0;
			}
			int useOfferPart = 37 * ( useOfferHash + relayRandKeyPart );

			int rtcOfferHash;
			if( this.rtcoffer != null )
			{
				rtcOfferHash = this.rtcoffer.hashCode();
			}
			else
			{
				rtcOfferHash = 0;
			}
			int rtcOfferPart = 37 * ( rtcOfferHash + useOfferPart );

			int rtcAnswerHash;
			if( this.rtcanswer != null )
			{
				rtcAnswerHash = this.rtcanswer.hashCode();
			}
			else
			{
				rtcAnswerHash = 0;
			}
			int rtcAnswerPart = 37 * ( rtcAnswerHash + rtcOfferPart );

			int receiverHash;
			if( this.receiver != null )
			{
				receiverHash = this.receiver.hashCode();
			}
			else
			{
				receiverHash = 0;
			}
			int receiverPart = 37 * ( receiverHash + rtcAnswerPart );

			int disableP2pHash;
			if( this.disablep2p != null )
			{
				disableP2pHash = this.disablep2p.hashCode();
			}
			else
			{
				disableP2pHash = 0;
			}
			int disableP2pPart = 37 * ( disableP2pHash + receiverPart );

			int audioParameterHash;
			if( this.audioparameter != null )
			{
				audioParameterHash = this.audioparameter.hashCode();
			}
			else
			{
				audioParameterHash = 0;
			}
			int audioParameterPart = 37 * ( audioParameterHash + disableP2pPart );

			int icePwdHash;
			if( this.icePwd != null )
			{
				icePwdHash = this.icePwd.hashCode();
			}
			else
			{
				icePwdHash = 0;
			}
			int icePwdPart = 37 * ( icePwdHash + audioParameterPart );

			int inlineHash;
			if( this.inline != null )
			{
				inlineHash = this.inline.hashCode();
			}
			else
			{
				inlineHash = 0;
			}
			int inlinePart = 37 * ( inlineHash + icePwdPart );

			int audioRelaySrvHash;
			if( this.audiorelaysrv != null )
			{
				audioRelaySrvHash = this.audiorelaysrv.hashCode();
			}
			else
			{
				audioRelaySrvHash = 0;
			}
			int audioRelaySrvPart = 37 * ( audioRelaySrvHash + inlinePart );

			int videoRelaySrvHash;
			if( this.videorelaysrv != null )
			{
				videoRelaySrvHash = this.videorelaysrv.hashCode();
			}
			else
			{
				videoRelaySrvHash = 0;
			}
			int videoRelaySrvPart = 37 * ( videoRelaySrvHash + audioRelaySrvPart );

			int enableFecHash;
			if( this.enableFec != null )
			{
				enableFecHash = this.enableFec.hashCode();
			}
			else
			{
				enableFecHash = 0;
			}
			int enableFecPart = 37 * ( enableFecHash + videoRelaySrvPart );

			int enableNackHash;
			if( this.enableNack != null )
			{
				enableNackHash = this.enableNack.hashCode();
			}
			else
			{
				enableNackHash = 0;
			}
			int enableNackPart = 37 * ( enableNackHash + enableFecPart );

			int enableRtpCryptHash;
			if( this.enableRtpCrypt != null )
			{
				enableRtpCryptHash = this.enableRtpCrypt.hashCode();
			}
			else
			{
				enableRtpCryptHash = 0;
			}
			int enableRtpCryptPart = 37 * ( enableRtpCryptHash + enableNackPart );

			int rtcVersionHash;
			if( this.rtcversion != null )
			{
				rtcVersionHash = this.rtcversion.hashCode();
			}
			else
			{
				rtcVersionHash = 0;
			}
			int rtcVersionPart = 37 * ( rtcVersionHash + enableRtpCryptPart );

			int generalVoipEncryptHash;
			if( this.generalVoipEncrypt != null )
			{
				generalVoipEncryptHash = this.generalVoipEncrypt.hashCode();
			}
			else
			{
				generalVoipEncryptHash = 0;
			}
			int generalVoipEncryptPart = 37 * ( generalVoipEncryptHash + rtcVersionPart );

			int realmHash;
			if( this.realm != null )
			{
				realmHash = this.realm.hashCode();
			}
			else
			{
				realmHash = 0;
			}
			int realmPart = 37 * ( realmHash + generalVoipEncryptPart );

			int speedyPriorityHash;
			if( this.speedyPriority != null )
			{
				speedyPriorityHash = this.speedyPriority.hashCode();
			}
			else
			{
				speedyPriorityHash = 0;
			}
			int speedyPriorityPart = 37 * ( speedyPriorityHash + realmPart );

			int udpEncrypt2Hash;
			if( this.udpEncrypt2 != null )
			{
				udpEncrypt2Hash = this.udpEncrypt2.hashCode();
			}
			else
			{
				udpEncrypt2Hash = 0;
			}
			int udpEncrypt2Part = 37 * ( udpEncrypt2Hash + speedyPriorityPart );

			int relayTypeHash;
			if( this.relaytype != null )
			{
				relayTypeHash = this.relaytype.hashCode();
			}
			else
			{
				relayTypeHash = 0;
			}
			int relayTypePart = 37 * ( relayTypeHash + udpEncrypt2Part );

			int onlyP2pHash;
			if( this.onlyp2p != null )
			{
				onlyP2pHash = this.onlyp2p.hashCode();
			}
			else
			{
				onlyP2pHash = 0;
			}
			int onlyP2pPart = 37 * ( onlyP2pHash + relayTypePart );

			int adjustPacketHash;
			if( this.adjustpacket != null )
			{
				adjustPacketHash = this.adjustpacket.hashCode();
			}
			else
			{
				adjustPacketHash = 0;
			}
			int adjustPacketPart = 37 * ( adjustPacketHash + onlyP2pPart );

			int packetSizeHash;
			if( this.packetsize != null )
			{
				packetSizeHash = this.packetsize.hashCode();
			}
			else
			{
				packetSizeHash = 0;
			}
			int packetSizePart = 37 * ( packetSizeHash + adjustPacketPart );

			int voipPingDelayHash;
			if( this.voipPingDelay != null )
			{
				voipPingDelayHash = this.voipPingDelay.hashCode();
			}
			else
			{
				voipPingDelayHash = 0;
			}
			int voipPingDelayPart = 37 * ( voipPingDelayHash + packetSizePart );

			int voipMaxPingDelayHash;
			if( this.voipMaxPingDelay != null )
			{
				voipMaxPingDelayHash = this.voipMaxPingDelay.hashCode();
			}
			else
			{
				voipMaxPingDelayHash = 0;
			}
			int voipMaxPingDelayPart = 37 * ( voipMaxPingDelayHash + voipPingDelayPart );

			int opusPacketSizeMsHash;
			if( this.opusPacketSizeMs != null )
			{
				opusPacketSizeMsHash = this.opusPacketSizeMs.hashCode();
			}
			else
			{
				opusPacketSizeMsHash = 0;
			}
			// The last field is added without a final multiply by 37, so opusPacketSizeMs moves
			// the result by exactly its own hash: a running value of 1000 and opusPacketSizeMs =
			// 20 give 1020, since Integer.hashCode is the value itself.
			result = voipMaxPingDelayPart + opusPacketSizeMsHash;

			// Later calls return this stored value without walking the fields again. Two threads
			// racing here compute the same number from the same final fields, so whichever write
			// lands last stores the same result.
			this.hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable staging object for a response: public fields and chained setters can be used in any
	 * order and any number of times, the last value set wins, and build() can be called
	 * repeatedly, each call creating a new message from the current values.
	 */
	public static final class Builder extends Message.Builder<GetVoipChatRoomResponse>
	{

		/**
		 * These fields mirror the message's 43 fields and stay null until set; a null carries
		 * through build() unchanged into the message.
		 */
		public Integer ret;
		public List<IceServerPB> ice_server;
		public Integer room_id;
		public String voice_mail_id;
		public Long created;
		public Boolean caller;
		public Integer resolutiontype;
		public String partmachinemodel;
		public VideoCallParameter videoparameter;
		public Integer voicecodetype;
		public Long srvtime;
		public VideoCallParameter tovideoparameter;
		public List<IceServerPB> toice_server;
		public String toversion;
		public Integer tovoicecodetype;
		public List<String> relayservercandidate;
		public String aeskey;
		public Long relayrandkey;
		public Boolean useoffer;
		public String rtcoffer;
		public String rtcanswer;
		public IMChatRTCItemPB receiver;
		public Boolean disablep2p;
		public WebRtcAudioParameter audioparameter;
		public String icePwd;
		public String inline;
		public String audiorelaysrv;
		public String videorelaysrv;
		public Boolean enableFec;
		public Boolean enableNack;
		public Boolean enableRtpCrypt;
		public Integer rtcversion;
		public Boolean generalVoipEncrypt;
		public String realm;
		public Integer speedyPriority;
		public Boolean udpEncrypt2;
		public Integer relaytype;
		public Boolean onlyp2p;
		public Boolean adjustpacket;
		public Integer packetsize;
		public Integer voipPingDelay;
		public Integer voipMaxPingDelay;
		public Integer opusPacketSizeMs;

		/**
		 * Starts with every field null, so at least ret has to be set before build() succeeds.
		 */
		public Builder()
		{
		}

		/**
		 * Copy constructor for editing an existing response: it seeds every field from message so
		 * a caller can change a few values and build a new instance.
		 */
		public Builder( GetVoipChatRoomResponse message )
		{
			// The base constructor runs first and also receives message, so it can copy its own
			// state before the field copy below.
			super( message );
			// With a null message every field stays null, leaving the builder as if made with the
			// no-argument constructor.
			if( message == null )
			{
				return;
			}

			this.ret = message.ret;
			// Lists go through Wire's copyOf while scalars and nested messages are assigned
			// directly, so the builder and the source message share the same nested message
			// objects.
			this.ice_server = GetVoipChatRoomResponse.copyOf( message.ice_server );
			this.room_id = message.room_id;
			this.voice_mail_id = message.voice_mail_id;
			this.created = message.created;
			this.caller = message.caller;
			this.resolutiontype = message.resolutiontype;
			this.partmachinemodel = message.partmachinemodel;
			this.videoparameter = message.videoparameter;
			this.voicecodetype = message.voicecodetype;
			this.srvtime = message.srvtime;
			this.tovideoparameter = message.tovideoparameter;
			this.toice_server = GetVoipChatRoomResponse.copyOf( message.toice_server );
			this.toversion = message.toversion;
			this.tovoicecodetype = message.tovoicecodetype;
			this.relayservercandidate = GetVoipChatRoomResponse.copyOf( message.relayservercandidate );
			this.aeskey = message.aeskey;
			this.relayrandkey = message.relayrandkey;
			this.useoffer = message.useoffer;
			this.rtcoffer = message.rtcoffer;
			this.rtcanswer = message.rtcanswer;
			this.receiver = message.receiver;
			this.disablep2p = message.disablep2p;
			this.audioparameter = message.audioparameter;
			this.icePwd = message.icePwd;
			this.inline = message.inline;
			this.audiorelaysrv = message.audiorelaysrv;
			this.videorelaysrv = message.videorelaysrv;
			this.enableFec = message.enableFec;
			this.enableNack = message.enableNack;
			this.enableRtpCrypt = message.enableRtpCrypt;
			this.rtcversion = message.rtcversion;
			this.generalVoipEncrypt = message.generalVoipEncrypt;
			this.realm = message.realm;
			this.speedyPriority = message.speedyPriority;
			this.udpEncrypt2 = message.udpEncrypt2;
			this.relaytype = message.relaytype;
			this.onlyp2p = message.onlyp2p;
			this.adjustpacket = message.adjustpacket;
			this.packetsize = message.packetsize;
			this.voipPingDelay = message.voipPingDelay;
			this.voipMaxPingDelay = message.voipMaxPingDelay;
			this.opusPacketSizeMs = message.opusPacketSizeMs;
		}

		/**
		 * Each setter stores its argument as given, null included, and returns this so calls
		 * chain, as in new Builder().ret(0).room_id(7).build().
		 */
		public GetVoipChatRoomResponse.Builder ret( Integer ret )
		{
			this.ret = ret;
			return this;
		}

		/**
		 * toice_server and relayservercandidate have setters of the same shape.
		 */
		public GetVoipChatRoomResponse.Builder ice_server( List<IceServerPB> ice_server )
		{
			// List setters pass the list through checkForNulls before storing it; assigning the
			// public list field directly skips that step.
			this.ice_server = Message.Builder.<IceServerPB>checkForNulls( ice_server );
			return this;
		}

		public GetVoipChatRoomResponse.Builder room_id( Integer room_id )
		{
			this.room_id = room_id;
			return this;
		}

		public GetVoipChatRoomResponse.Builder voice_mail_id( String voice_mail_id )
		{
			this.voice_mail_id = voice_mail_id;
			return this;
		}

		public GetVoipChatRoomResponse.Builder created( Long created )
		{
			this.created = created;
			return this;
		}

		public GetVoipChatRoomResponse.Builder caller( Boolean caller )
		{
			this.caller = caller;
			return this;
		}

		public GetVoipChatRoomResponse.Builder resolutiontype( Integer resolutiontype )
		{
			this.resolutiontype = resolutiontype;
			return this;
		}

		public GetVoipChatRoomResponse.Builder partmachinemodel( String partmachinemodel )
		{
			this.partmachinemodel = partmachinemodel;
			return this;
		}

		public GetVoipChatRoomResponse.Builder videoparameter( VideoCallParameter videoparameter )
		{
			this.videoparameter = videoparameter;
			return this;
		}

		public GetVoipChatRoomResponse.Builder voicecodetype( Integer voicecodetype )
		{
			this.voicecodetype = voicecodetype;
			return this;
		}

		public GetVoipChatRoomResponse.Builder srvtime( Long srvtime )
		{
			this.srvtime = srvtime;
			return this;
		}

		public GetVoipChatRoomResponse.Builder tovideoparameter( VideoCallParameter tovideoparameter )
		{
			this.tovideoparameter = tovideoparameter;
			return this;
		}

		public GetVoipChatRoomResponse.Builder toice_server( List<IceServerPB> toice_server )
		{
			this.toice_server = Message.Builder.<IceServerPB>checkForNulls( toice_server );
			return this;
		}

		public GetVoipChatRoomResponse.Builder toversion( String toversion )
		{
			this.toversion = toversion;
			return this;
		}

		public GetVoipChatRoomResponse.Builder tovoicecodetype( Integer tovoicecodetype )
		{
			this.tovoicecodetype = tovoicecodetype;
			return this;
		}

		/**
		 * The element type argument to checkForNulls is String here, matching the repeated STRING
		 * field, where the two IceServerPB lists use IceServerPB.
		 */
		public GetVoipChatRoomResponse.Builder relayservercandidate( List<String> relayservercandidate )
		{
			this.relayservercandidate = Message.Builder.<String>checkForNulls( relayservercandidate );
			return this;
		}

		public GetVoipChatRoomResponse.Builder aeskey( String aeskey )
		{
			this.aeskey = aeskey;
			return this;
		}

		public GetVoipChatRoomResponse.Builder relayrandkey( Long relayrandkey )
		{
			this.relayrandkey = relayrandkey;
			return this;
		}

		public GetVoipChatRoomResponse.Builder useoffer( Boolean useoffer )
		{
			this.useoffer = useoffer;
			return this;
		}

		public GetVoipChatRoomResponse.Builder rtcoffer( String rtcoffer )
		{
			this.rtcoffer = rtcoffer;
			return this;
		}

		public GetVoipChatRoomResponse.Builder rtcanswer( String rtcanswer )
		{
			this.rtcanswer = rtcanswer;
			return this;
		}

		public GetVoipChatRoomResponse.Builder receiver( IMChatRTCItemPB receiver )
		{
			this.receiver = receiver;
			return this;
		}

		public GetVoipChatRoomResponse.Builder disablep2p( Boolean disablep2p )
		{
			this.disablep2p = disablep2p;
			return this;
		}

		/**
		 * Stores the nested message by reference; building shares this same object with the
		 * resulting response.
		 */
		public GetVoipChatRoomResponse.Builder audioparameter( WebRtcAudioParameter audioparameter )
		{
			this.audioparameter = audioparameter;
			return this;
		}

		public GetVoipChatRoomResponse.Builder icePwd( String icePwd )
		{
			this.icePwd = icePwd;
			return this;
		}

		public GetVoipChatRoomResponse.Builder inline( String inline )
		{
			this.inline = inline;
			return this;
		}

		public GetVoipChatRoomResponse.Builder audiorelaysrv( String audiorelaysrv )
		{
			this.audiorelaysrv = audiorelaysrv;
			return this;
		}

		public GetVoipChatRoomResponse.Builder videorelaysrv( String videorelaysrv )
		{
			this.videorelaysrv = videorelaysrv;
			return this;
		}

		public GetVoipChatRoomResponse.Builder enableFec( Boolean enableFec )
		{
			this.enableFec = enableFec;
			return this;
		}

		public GetVoipChatRoomResponse.Builder enableNack( Boolean enableNack )
		{
			this.enableNack = enableNack;
			return this;
		}

		public GetVoipChatRoomResponse.Builder enableRtpCrypt( Boolean enableRtpCrypt )
		{
			this.enableRtpCrypt = enableRtpCrypt;
			return this;
		}

		public GetVoipChatRoomResponse.Builder rtcversion( Integer rtcversion )
		{
			this.rtcversion = rtcversion;
			return this;
		}

		public GetVoipChatRoomResponse.Builder generalVoipEncrypt( Boolean generalVoipEncrypt )
		{
			this.generalVoipEncrypt = generalVoipEncrypt;
			return this;
		}

		public GetVoipChatRoomResponse.Builder realm( String realm )
		{
			this.realm = realm;
			return this;
		}

		public GetVoipChatRoomResponse.Builder speedyPriority( Integer speedyPriority )
		{
			this.speedyPriority = speedyPriority;
			return this;
		}

		public GetVoipChatRoomResponse.Builder udpEncrypt2( Boolean udpEncrypt2 )
		{
			this.udpEncrypt2 = udpEncrypt2;
			return this;
		}

		public GetVoipChatRoomResponse.Builder relaytype( Integer relaytype )
		{
			this.relaytype = relaytype;
			return this;
		}

		public GetVoipChatRoomResponse.Builder onlyp2p( Boolean onlyp2p )
		{
			this.onlyp2p = onlyp2p;
			return this;
		}

		public GetVoipChatRoomResponse.Builder adjustpacket( Boolean adjustpacket )
		{
			this.adjustpacket = adjustpacket;
			return this;
		}

		public GetVoipChatRoomResponse.Builder packetsize( Integer packetsize )
		{
			this.packetsize = packetsize;
			return this;
		}

		public GetVoipChatRoomResponse.Builder voipPingDelay( Integer voipPingDelay )
		{
			this.voipPingDelay = voipPingDelay;
			return this;
		}

		public GetVoipChatRoomResponse.Builder voipMaxPingDelay( Integer voipMaxPingDelay )
		{
			this.voipMaxPingDelay = voipMaxPingDelay;
			return this;
		}

		/**
		 * Last setter in tag order; a new field's setter belongs after this one.
		 */
		public GetVoipChatRoomResponse.Builder opusPacketSizeMs( Integer opusPacketSizeMs )
		{
			this.opusPacketSizeMs = opusPacketSizeMs;
			return this;
		}

		/**
		 * Creates a new response from the current builder fields; the builder stays usable
		 * afterwards and later changes do not reach the message already built.
		 */
		@Override
		public GetVoipChatRoomResponse build()
		{
			// Checks the REQUIRED fields first, which here means only ret, so an unset ret stops
			// the build before any message is created.
			checkRequiredFields();
			// Goes through the private constructor, which copies every field and then hands this
			// builder to the Message base.
			return new GetVoipChatRoomResponse( this );
		}
	}
}
