/*
 * Defines the fixed set of numeric result codes exchanged in protocol messages, pairing each named
 * constant with the int that Wire writes for it through the ProtoEnum contract. The numbers fall
 * into ranges by feature area, from 0 up to the third-party codes in the 22700s, and the ranges
 * are sparse rather than contiguous. Any code that stores, sends or compares a result must use
 * getValue(), never ordinal() or declaration order, because the two agree only for the first eight
 * constants.
 */
package com.selvevik.errorcode.proto;

import com.squareup.wire.ProtoEnum;

public enum ECocoErrorcode implements ProtoEnum {
    /**
     * Codes 0 to 7 are the only constants whose ordinal() equals their value; from the next block
     * on the numbers pull ahead of the ordinals.
     */
    ECocoErrorcode_OK(0),
    ECocoErrorcode_DATABASE_ERROR(1),
    ECocoErrorcode_SESSION_TIMEOUTED(2),
    ECocoErrorcode_USER_NOT_EXISTED(3),
    ECocoErrorcode_ERROR_SYSTEM(4),
    ECocoErrorcode_FAILED_ACCESS_RESOURCE(5),
    ECocoErrorcode_PERMISSION_DENIED(6),
    ECocoErrorcode_INVALID_PARAM(7),
    /**
     * Numbering jumps from 7 to 18, so values 8 through 17 have no constant;
     * ECocoErrorcode_PASSWORD_ERROR has ordinal 8 but getValue() 18.
     */
    ECocoErrorcode_PASSWORD_ERROR(18),
    ECocoErrorcode_USER_PROHIBIT(19),
    ECocoErrorcode_USER_LOGINED_OTHERDEVICE(20),
    ECocoErrorcode_USER_TEMPPROHIBIT(21),
    ECocoErrorcode_USER_BAD_ACCESS_SERVER(22),
    ECocoErrorcode_USER_PROHIBIT_HINT(23),
    /**
     * Sign-up codes open a 500 block at 501 and run without gaps to 514; most later blocks
     * likewise start at a round base plus one.
     */
    ECocoErrorcode_SIGNUP_INVALID_PHONE(501),
    ECocoErrorcode_SIGNUP_PHONE_ALREADY_REGISTERED(502),
    ECocoErrorcode_SIGNUP_PASSWORD_ALREADY_SET(503),
    ECocoErrorcode_SIGNUP_EXCEED_MAX_TOTAL(504),
    ECocoErrorcode_SIGNUP_INVALID_AUTHENTICODE(505),
    ECocoErrorcode_SIGNUP_EXPIRED_AUTHENTICODE(506),
    ECocoErrorcode_SIGNUP_ERROR_INPUT_AUTHENTICODE(507),
    ECocoErrorcode_SIGNUP_FAILED_REGISTER(508),
    ECocoErrorcode_SIGNUP_INVALID_GENDER(509),
    ECocoErrorcode_SIGNUP_INVALID_TOKEN(510),
    ECocoErrorcode_SIGNUP_INVALID_PASSWORD(511),
    ECocoErrorcode_SIGNUP_TOKEN_ALREADY_REGISTERED(512),
    ECocoErrorcode_SIGNUP_INVALID_NICKNAME(513),
    ECocoErrorcode_SIGNUP_INVALID_USAGE(514),
    /**
     * The 700 block runs from 701 to 706 with no gaps.
     */
    ECocoErrorcode_VERIFY_APP_INVALID_PHONE(701),
    ECocoErrorcode_VERIFY_APP_PHONE_ALREAD_AUTHED(702),
    ECocoErrorcode_VERIFY_APP_INVALID_AUTHENTICODE(703),
    ECocoErrorcode_VERIFY_APP_AUTHENTICODE_INPUT_ERROR(704),
    ECocoErrorcode_VERIFY_APP_AUTHENTICODE_EXPIRED(705),
    ECocoErrorcode_VERIFY_APP_USER_ALREADY_AUTH_PHONE(706),
    /**
     * Only two version-check codes exist, 801 and 802.
     */
    ECocoErrorcode_CHECK_VERSION_INVALID_DEVICE_TYPE(801),
    ECocoErrorcode_CHECK_VERSION_INVALID_APP_VERSION(802),
    /**
     * Point-to-point send codes fill 1001 to 1009 with no gaps.
     */
    ECocoErrorcode_SENDP2P_NEEDFRIENDVERIFICATION(1001),
    ECocoErrorcode_SENDP2P_INVALIDMESSAGE(1002),
    ECocoErrorcode_SENDP2P_MESSAGEALREADYSENT(1003),
    ECocoErrorcode_SENDP2P_SENDMSG_TOOFREQUENT(1004),
    ECocoErrorcode_SENDP2P_SEND_SMS_EXCEED_LIMIT(1005),
    ECocoErrorcode_SENDP2P_SEND_SMS_FREQUENCY_LIMIT(1006),
    ECocoErrorcode_SENDP2P_SEND_SMS_BUCKET_LIMIT(1007),
    ECocoErrorcode_SENDP2P_FREQUENTLY(1008),
    ECocoErrorcode_SENDP2P_INVALID_ECCVERSION(1009),
    /**
     * Friendship codes fill 2001 to 2007; this block mixes upper- and mixed-case suffixes, so
     * lookups by name need the exact spelling.
     */
    ECocoErrorcode_FRIENDSHIP_BLOCKED(2001),
    ECocoErrorcode_FRIENDSHIP_ALREADYFRIEND(2002),
    ECocoErrorcode_FRIENDSHIP_INVALIDALIAS(2003),
    ECocoErrorcode_FRIENDSHIP_INVITEBYCLIENT(2004),
    ECocoErrorcode_FRIENDSHIP_AddSelfFriend(2005),
    ECocoErrorcode_FRIENDSHIP_AcceptWithoutRequest(2006),
    ECocoErrorcode_FRIENDSHIP_OtherClientNotSupport(2007),
    /**
     * Group chat codes fill 3001 to 3019 with no gaps.
     */
    ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP(3001),
    ECocoErrorcode_GROUPCHAT_MESSAGE_ALREADY_SENT(3002),
    ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION(3003),
    ECocoErrorcode_GROUPCHAT_INVLID_GROUPID(3004),
    ECocoErrorcode_GROUPCHAT_USER_NOT_EXISTED(3005),
    ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED(3006),
    ECocoErrorcode_GROUPCHAT_FAILED_CREATE_GROUP(3007),
    ECocoErrorcode_GROUPCHAT_FAILED_ADD_GROUP_USER(3008),
    ECocoErrorcode_GROUPCHAT_INVALID_MESSAGE(3009),
    ECocoErrorcode_GROUPCHAT_INVALID_GROUP_NAME(3010),
    ECocoErrorcode_GROUPCHAT_INVALID_GROUP_QRCODE(3011),
    ECocoErrorcode_GROUPCHAT_SENDMSG_TOOFREQUENT(3012),
    ECocoErrorcode_GROUPCHAT_ALREADY_MANAGER(3013),
    ECocoErrorcode_GROUPCHAT_INVALID_DELETE(3014),
    ECocoErrorcode_GROUPCHAT_GROUP_DUPLICATED_CREATE(3015),
    ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE(3016),
    ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT(3017),
    ECocoErrorcode_GROUPCHAT_SOCIAL_IN_BAN_LIST(3018),
    ECocoErrorcode_GROUPCHAT_SOCIAL_APPLY_CONTAINS_ILLEGAL_WORD(3019),
    /**
     * Account codes fill 4001 to 4025 with no gaps, the longest contiguous run in the enum.
     */
    ECocoErrorcode_ACCOUNT_APP_IOS_CORE_TEXT_ATTACK(4001),
    ECocoErrorcode_ACCOUNT_APP_INVALID_NAME(4002),
    ECocoErrorcode_ACCOUNT_APP_INVALID_COCO_ID(4003),
    ECocoErrorcode_ACCOUNT_APP_FORBIDDEN_COCO_ID(4004),
    ECocoErrorcode_ACCOUNT_APP_CHANGE_COCO_ID_BLOCKED(4005),
    ECocoErrorcode_ACCOUNT_APP_COCO_ID_EXISTED(4006),
    ECocoErrorcode_ACCOUNT_APP_INVALID_STATUS(4007),
    ECocoErrorcode_ACCOUNT_APP_INVALID_PASSWORD(4008),
    ECocoErrorcode_ACCOUNT_APP_PASSWORD_NOT_CORRECT(4009),
    ECocoErrorcode_ACCOUNT_APP_INVALID_DEVICE_TOKEN(4010),
    ECocoErrorcode_ACCOUNT_APP_INVALID_EMAIL(4011),
    ECocoErrorcode_ACCOUNT_APP_USER_NOT_EXIST(4012),
    ECocoErrorcode_ACCOUNT_APP_INVALID_GENDER(4013),
    ECocoErrorcode_ACCOUNT_APP_VERIFIED_EMAIL(4014),
    ECocoErrorcode_ACCOUNT_APP_ALREADY_VERIFIED_EMAIL(4015),
    ECocoErrorcode_ACCOUNT_APP_UID_LIST_EMPTY(4016),
    ECocoErrorcode_ACCOUNT_APP_NEW_PASSWORD_EMPTY(4017),
    ECocoErrorcode_ACCOUNT_APP_INVALID_BIRTHDAY(4018),
    ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH(4019),
    ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI(4020),
    ECocoErrorcode_ACCOUNT_APP_DATANOTCHANGED(4021),
    ECocoErrorcode_ACCOUNT_APP_MOBILE_INVALID(4022),
    ECocoErrorcode_ACCOUNT_APP_TOO_MANY_FAV_GROUP(4023),
    ECocoErrorcode_ACCOUNT_APP_APPLY_TOOMANY_SOCIALGROUP(4024),
    ECocoErrorcode_ACCOUNT_APP_USER_QR_CODE_EXPIRED(4025),
    /**
     * File service codes fill 5001 to 5006.
     */
    ECocoErrorcode_FSAPP_BAD_REQUEST(5001),
    ECocoErrorcode_FSAPP_FILE_NOT_EXIST(5002),
    ECocoErrorcode_FSAPP_READ_FILE_ERROR(5003),
    ECocoErrorcode_FSAPP_IMG_RESIZE_ERROR(5004),
    ECocoErrorcode_FSAPP_AMR2AAC_ERROR(5005),
    ECocoErrorcode_FSAPP_AAC2AMR_ERROR(5006),
    /**
     * The phone block starts at 6003, so 6001 and 6002 have no constant.
     */
    ECocoErrorcode_PHONE_INVALIDNUMBER(6003),
    ECocoErrorcode_PHONE_FAILEDSENDSMS(6004),
    ECocoErrorcode_PHONE_FAILEDMAKEPHONE(6005),
    /**
     * This block starts at 7000 rather than at a base plus one.
     */
    ECocoErrorcode_OFFICIAL_INVALID_SUBSCRIBER(7000),
    ECocoErrorcode_OFFICIAL_ACCOUNT_NOT_EXIST(7001),
    ECocoErrorcode_OFFICIAL_AGENT_NOT_EXIST(7002),
    ECocoErrorcode_OFFICIAL_PUSH_MSG_NOT_EXIST(7003),
    ECocoErrorcode_OFFICIAL_PUSH_MSG_INVALID(7004),
    ECocoErrorcode_OFFICIAL_SINGLE_PUSH_OVER_LIMIT(7005),
    /**
     * 7007 is declared before 7006, so ordinal order and numeric order disagree here: sorting with
     * compareTo() or by ordinal() puts 7007 ahead of 7006.
     */
    ECocoErrorcode_OFFICIAL_RECEIVER_NOT_EXIST(7007),
    ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION(7006),
    /**
     * Numbers jump from the 7000 block to 11001, and the VoIP codes then run without gaps to
     * 11014.
     */
    ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VOIP(11001),
    ECocoErrorcode_VOIP_CONNECT_ANYCHAT_SERVER_TIMEOUT(11002),
    ECocoErrorcode_VOIP_GET_ROOMID_FAILED(11003),
    ECocoErrorcode_VOIP_ONEWAY_FRIENDSHIP(11004),
    ECocoErrorcode_VOIP_CALLER_NOT_SUPPORT_RTC(11005),
    ECocoErrorcode_VOIP_CONNECT_TURN_SERVER_TIMEOUT(11006),
    ECocoErrorcode_VOIP_RECEIVER_NOT_EXIST_VOIP(11007),
    ECocoErrorcode_VOIP_ONLY_FRIENDS_FOR_VOIP(11008),
    ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VIDEO(11009),
    ECocoErrorcode_VOIP_RECEIVER_COUNTRY_NOT_SUPPORT_VOIP(11010),
    ECocoErrorcode_VOIP_COUNTRY_NOT_SUPPORT_VOIP(11011),
    ECocoErrorcode_VOIP_NOT_SUPPORT_VOIP(11012),
    ECocoErrorcode_VOIP_CALLER_DEVICE_NOT_SUPPORT_VIDEO(11013),
    ECocoErrorcode_VOIP_RECEIVER_DEVICE_NOT_SUPPORT_VIDEO(11014),
    /**
     * Group VoIP codes fill 13001 to 13006.
     */
    ECocoErrorcode_GROUPVOIP_FAILED_CREATE_ROOM(13001),
    ECocoErrorcode_GROUPVOIP_ROOM_NOT_EXIST(13002),
    ECocoErrorcode_GROUPVOIP_ROOM_CHANGED(13003),
    ECocoErrorcode_GROUPVOIP_COUNTRY_NOT_SUPPORT(13004),
    ECocoErrorcode_GROUPVOIP_DEVICE_NOT_SUPPORT(13005),
    ECocoErrorcode_GROUPVOIP_USER_NUMBER_TOO_LITTLE(13006),
    /**
     * Three codes fill 16001 to 16003.
     */
    ECocoErrorcode_SNS_TOPIC_NOT_EXISTS(16001),
    ECocoErrorcode_SNS_COMMENT_NOT_EXISTS(16002),
    ECocoErrorcode_SNS_DUPLICATED_LIKE(16003),
    /**
     * Constants from here through the upload block start with CocoErrorcode_ instead of
     * ECocoErrorcode_; valueOf and any other lookup by name must use them exactly as written.
     */
    CocoErrorcode_STURN_EXCEPTION(17001),
    CocoErrorcode_STURN_NULL_ADDRESS(17002),
    CocoErrorcode_STURN_INVALID_ADDRESS(17003),
    CocoErrorcode_STURN_IN_PROCESSING(17004),
    CocoErrorcode_STURN_PORT_UNREACHABLE(17005),
    CocoErrorcode_STURN_PROFILE_NOT_EXISTS(17006),
    CocoErrorcode_STURN_TASK_NOT_EXIST(17007),
    CocoErrorcode_STURN_TIMEOUT(17008),
    CocoErrorcode_STURN_NOT_SUPPORT(17009),
    CocoErrorcode_STURN_IN_USING(17010),
    CocoErrorcode_STURN_INVALID_SEQNUM(17011),
    /**
     * 17040 stands apart from the run 17001 to 17011 before it.
     */
    CocoErrorcode_STURN_STUN_CHECK_FAILED(17040),
    /**
     * A single constant makes up the 18000 block.
     */
    CocoErrorcode_DUPLICATE_CREATE_ROOM(18001),
    /**
     * Upload codes fill 19001 to 19008.
     */
    CocoErrorcode_UPLOAD_INVALID_OFFSET(19001),
    CocoErrorcode_UPLOAD_SAVE_EXCEPTION(19002),
    CocoErrorcode_UPLOAD_INVALID_USER(19003),
    CocoErrorcode_UPLOAD_WAIT_STREAM(19004),
    CocoErrorcode_UPLOAD_FILE_TOOLARGE(19005),
    CocoErrorcode_UPLOAD_INVALID_PARAM(19006),
    CocoErrorcode_UPLOAD_FILE_CORRUPTED(19007),
    CocoErrorcode_UPLOAD_BLOCK_CORRUPTED(19008),
    /**
     * These three constants carry no prefix at all, and their values 20001 to 20003 form their own
     * block.
     */
    CHARGE_RECEIPT_NOT_VALID(20001),
    COIN_CHARGE_NOT_VALID(20002),
    COIN_NOT_ENOUGH(20003),
    /**
     * The 21000 block is sparse: 21001, then 21007 to 21010.
     */
    ECocoErrorcode_WalkieTalkie_RECEIVER_NOT_SUPPORT_VOIP(21001),
    ECocoErrorcode_WalkieTalkie_RECEIVER_NOT_EXIST_VOIP(21007),
    ECocoErrorcode_WalkieTalkie_ONLY_FRIENDS_FOR_VOIP(21008),
    ECocoErrorcode_WalkieTalkie_ROOM_CLOSED(21009),
    ECocoErrorcode_WalkieTalkie_ROOM_REFUSED(21010),
    /**
     * From 22000 on, the range is split into sub-blocks of a hundred, one per feature, such as
     * 22101, 22301 and 22401.
     */
    ECocoErrorcode_INTERPHONE_MAX_CONNECTION_NUMBER_REACHED_VALUE(22000),
    ECocoErrorcode_GIF_SAVE_COUNT_LIMIT_EXCEED(22001),
    ECocoErrorcode_STICKER_NOT_EXISTS(22101),
    ECocoErrorcode_Investigation_Not_Effect(22301),
    ECocoErrorcode_CANCEL_SENT_MSG_EXPIRED(22401),
    ECocoErrorcode_CANCEL_SENT_MSG_RECEIVER_NOT_SUPPORT(22402),
    /**
     * Values 22501 to 22513 run without gaps across several differently named groups.
     */
    ECocoErrorcode_GOLD_INVALID_INVITATION_CODE(22501),
    ECocoErrorcode_GOLD_USE_OWN_INVITATION_CODE(22502),
    ECocoErrorcode_MATCH_GUESS_EXCEED_DEADLINE(22503),
    ECocoErrorcode_DRAW_REQUEST_TOO_FREQUENT(22504),
    ECocoErrorcode_DRAW_GOLD_NOT_ENOUGH(22505),
    ECocoErrorcode_EXCHANGE_PRIZE_NOT_EXIST(22506),
    ECocoErrorcode_EXCHANGE_CAN_NOT_MEET_CONDITION(22507),
    ECocoErrorcode_EXCHANGE_PRIZE_BALANCE_NOT_ENOUGH(22508),
    ECocoErrorcode_PRIZE_DRAW_ALREADY_FINISHED(22509),
    ECocoErrorcode_GOLD_ALREADY_ENTER_INVITATION_CODE(22510),
    ECocoErrorcode_TREASURE_GOLD_NOT_ENOUGH(22511),
    ECocoErrorcode_TREASURE_GOLD_PRODUCT_NOT_ENOUGH(22512),
    ECocoErrorcode_TREASURE_GOLD_PRODUCT_ALREADY_EXPIRED(22513),
    /**
     * Wallet codes fill 22601 to 22613.
     */
    ECocoErrorcode_WALLET_GET_AUTH_CODE_REACH_MAX_SEND_COUNT(22601),
    ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_EXPIRED(22602),
    ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_NOT_MATCH(22603),
    ECocoErrorcode_WALLET_VERIFY_PAY_PWD_REACH_MAX_COUNT(22604),
    ECocoErrorcode_WALLET_TRANSFER_RECEIVER_NOT_SUPPORT(22605),
    ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT(22606),
    ECocoErrorcode_WALLET_TRANSFER_MORE_THAN_MAX_AMOUNT(22607),
    ECocoErrorcode_WALLET_TRANSFER_PAY_PWD_NOT_MATCH(22608),
    ECocoErrorcode_WALLET_TRANSFER_ACCOUNT_BALANCE_NOT_ENOUGH(22609),
    ECocoErrorcode_WALLET_PAY_PAL_PAYMENT_NOT_EXIST(22610),
    ECocoErrorcode_WALLET_PAY_PAL_SINGLE_AMOUNT_EXCEEDED_LIMIT(22611),
    ECocoErrorcode_WALLET_PAY_PAL_DAILY_AMOUNT_EXCEEDED_LIMIT(22612),
    ECocoErrorcode_WALLET_TRANSFER_WITHDRAW_FROZEN(22613),
    /**
     * Third-party codes end the enum at 22703, the largest value declared.
     */
    ECocoErrorcode_THIRD_PARTY_CLIENT_VERSION_NOT_SUPPORT(22701),
    ECocoErrorcode_THIRD_PARTY_APP_ID_NOT_REGISTERED(22702),
    ECocoErrorcode_THIRD_PARTY_USER_TOKEN_EXPIRED(22703);
    
    /**
     * The wire number for this constant, fixed when the constant is built and final afterwards; no
     * two constants share a number, so a number maps back to at most one constant.
     */
    private final int value;

    /**
     * Enum constructors are always private; this one runs once per constant during class
     * initialisation, in declaration order, and only stores the number it is given.
     */
    private ECocoErrorcode(int value) {
        this.value = value;
    }

    /**
     * Fulfils ProtoEnum, whose getValue() is what Wire writes into encoded messages in place of
     * the constant; for example ECocoErrorcode_USER_PROHIBIT yields 19 although its ordinal is 9.
     */
    @Override
    public int getValue() {
        return this.value;
    }
}
