/*
 * Converts sync responses between the server's protobuf topic and comment messages and the local
 * SnsDao models, and wraps DAO queries, deletes, drafts, read state and page navigation. A
 * response goes through getSnsTopicList/snsTopicPB2Model and getSnsCommentList/snsCommentPB2Model,
 * then into the DAO. Writes are chained through DBOperationCallback.onFinished, so deletes finish
 * before topics are saved, comments are saved last, and the caller's callback fires at the end.
 * All methods share the SnsDao from the CocoDBFactory singleton. Shared preferences hold the
 * oldest and next-page minimum topic ids and the page sizes. Many wrappers return early when the
 * DAO is null, but only some of them still fire their callback.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsPictureViewData;
import com.braranor.cocovoice.dao.model.sns.SnsSrvNtfEvtidModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.BaseBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.SnsId;
import com.braranor.cocovoice.utils.SharedPrefConstants;
import com.braranor.cocovoice.utils.SnsImageUtil;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileResponse;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.SnsGeoItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicIdDataPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicPB;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

/**
 * Every member is static, so the helper keeps no per-instance state; its persistent state lives in
 * SnsDao and the application preferences.
 */
public class SnsHelper {

    private static final String logTag = SnsHelper.class.getSimpleName();

    /**
     * Builds the bytes that go into a topic's content field. Datatype 2 sends the text as UTF-8.
     * Datatype 23 needs a MultiImagesBlob and datatype 17 needs a MultiWebclipBlob; each is
     * encoded as its protobuf message. The result is null for a null model, for any other
     * datatype, and for 17 or 23 when the blob is missing or of another class. The three checks
     * are separate ifs, but a model has one datatype, so at most one of them runs.
     */
    public static ByteString modelToPbData(SnsTopicModel snsTopicModel) {
        ByteString pbData = null;
        if (snsTopicModel == null) {
            return pbData;
        }

        if (2 == snsTopicModel.getDatatype()) {
            pbData = ByteString.encodeUtf8(snsTopicModel.getContent());
        }

        // Example: a datatype 23 model whose blob is null, or is a MultiWebclipBlob, skips this
        // block and returns null.
        if (23 == snsTopicModel.datatype) {
            BaseBlob blob = snsTopicModel.getBlob();
            if (blob != null && blob instanceof MultiImagesBlob) {
                SnsImageTopicPB.Builder builder = new SnsImageTopicPB.Builder();
                // The description text travels inside the image message, next to the images, not
                // as separate content.
                builder.desc = snsTopicModel.getContent();

                MultiImagesBlob mib = (MultiImagesBlob) blob;
                GeoBlob gb = mib.getGeo();
                // Geo is set only when present, so a topic without a location leaves the field
                // absent in the encoded message.
                if (gb != null) {
                    SnsGeoItemPB.Builder gbBuilder = new SnsGeoItemPB.Builder();
                    gbBuilder.lat(gb.lat);
                    gbBuilder.lngt(gb.lngt);
                    gbBuilder.poiname(gb.poiname);
                    builder.geo = gbBuilder.build();
                }

                List<ImageBlob> imgList = mib.getBlobs();
                // A null or empty image list leaves the images field unset; the message then holds
                // only desc and perhaps geo.
                if (imgList != null && imgList.size() > 0) {
                    List<SnsImageItemPB> snsImgItemList = new ArrayList<>();
                    for (ImageBlob imgBlob : imgList) {
                        SnsImageItemPB.Builder imgBuilder = new SnsImageItemPB.Builder();
                        imgBuilder.filesize(imgBlob.imgSize);
                        imgBuilder.imgurl(imgBlob.imgUrl);
                        // The preview URL sent here is the full image URL. The sized preview URL
                        // that snsTopicPB2Model derives for display is never written back into the
                        // message.
                        imgBuilder.imgprevurl(imgBlob.imgUrl);
                        imgBuilder.imgwidth(imgBlob.imgWidth);
                        imgBuilder.imgheight(imgBlob.imgHeight);
                        snsImgItemList.add(imgBuilder.build());
                    }
                    builder.images = snsImgItemList;
                }

                SnsImageTopicPB snsImageTopicPB = builder.build();
                // The built message is serialized and wrapped as an okio ByteString, the type
                // SnsTopicPB.content uses.
                byte[] b = snsImageTopicPB.toByteArray();
                pbData = ByteString.of(b);

            }
        }

        // Web clip topics encode the single WebclipBlob first and then the optional geo, both
        // under the model's content as desc.
        if (17 == snsTopicModel.datatype) {
            BaseBlob blob = snsTopicModel.getBlob();
            if (blob != null && blob instanceof MultiWebclipBlob) {
                SnsWebClipTopicPB.Builder builder = new SnsWebClipTopicPB.Builder();
                builder.desc = snsTopicModel.getContent();

                MultiWebclipBlob mib = (MultiWebclipBlob) blob;
                WebclipBlob wb = mib.getWeb();
                if (wb != null) {
                    SnsWebClipItemPB.Builder wbBuilder = new SnsWebClipItemPB.Builder();
                    wbBuilder.title(wb.title);
                    wbBuilder.desc(wb.desc);
                    wbBuilder.imgurl(wb.imgurl);
                    wbBuilder.url(wb.url);
                    builder.webClip(wbBuilder.build());
                }

                GeoBlob gb = mib.getGeo();
                if (gb != null) {
                    SnsGeoItemPB.Builder gbBuilder = new SnsGeoItemPB.Builder();
                    gbBuilder.lat(gb.lat);
                    gbBuilder.lngt(gb.lngt);
                    gbBuilder.poiname(gb.poiname);
                    builder.geo = gbBuilder.build();
                }
                SnsWebClipTopicPB snsWebClipTopicPB = builder.build();
                byte[] b = snsWebClipTopicPB.toByteArray();
                pbData = ByteString.of(b);

            }
        }

        return pbData;
    }

    /**
     * Maps each id record to one protobuf record, in input order, copying the topic id and its
     * list of comment ids. The input list must be non-null, because the for-each loop dereferences
     * it.
     */
    public static List<SnsTopicIdDataPB> convertSnsTopicIdData2PB(List<SnsTopicIdData> mSnsTopicIdDatas)
    {
        List<SnsTopicIdDataPB> pbTopicIdDatas = new ArrayList<>();

        for (SnsTopicIdData mSnsTopicIdData : mSnsTopicIdDatas) {
            SnsTopicIdDataPB.Builder mSnsTopicIdDataPBBuilder = new SnsTopicIdDataPB.Builder();
            mSnsTopicIdDataPBBuilder.topicid = mSnsTopicIdData.getTopicid();
            // The whole comment id list of the record goes into the protobuf commentid field.
            mSnsTopicIdDataPBBuilder.commentid = mSnsTopicIdData.getCommentids();
            pbTopicIdDatas.add(mSnsTopicIdDataPBBuilder.build()) ;
        }

        return pbTopicIdDatas;
    }

    /**
     * Runs the next-page handler on a newly created thread and returns at once. The callback is
     * not posted to the main thread here, so it fires on this worker thread or on whichever thread
     * the DAO callbacks use.
     */
    public static void   dealTimeLineSnsDataRunnable(final GetNextPageSnsDataResponse response, final SnsDao.DBOperationCallback rpcCallback)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dealTimeLineSnsData(response, rpcCallback);
            }
        });

        thread.start();
    }

    /**
     * Stores one next-page timeline response under topic type 1. The chain is: delete stored
     * comments of every topic in the page, save only topics not yet stored, save the response
     * comments, then call rpcCallback. It also records the smallest topic id of the page under two
     * preference keys. A null response just finishes the callback.
     */
    public static void dealTimeLineSnsData(GetNextPageSnsDataResponse response, final SnsDao.DBOperationCallback rpcCallback){
           if (response == null){
               if (rpcCallback != null){
                   rpcCallback.onFinished();
               }

               return;
           }else
           {
               final List<SnsTopicPB> topics = response.topics;
               final List<SnsTopicCommentPB> commentsList = response.comments;
               // No duplicate filter here. The loop below needs every topic id for the comment
               // delete, and picks out the topics to insert itself.
               final List<SnsTopicModel> newTopics = getSnsTopicList(topics, 1, false);
               //存放topic插入后更新的最早
               if (newTopics != null && newTopics.size() > 0) {
                   final Set<Long> topicids = new HashSet<>();
                   final List<SnsTopicModel> insertTopics = new ArrayList<>();
                   // The minimum starts from the last element and is then taken over all topics.
                   // Example: ids 50, 42, 47 start at 47 and end at 42, whatever the order.
                   long minTopicId = newTopics.get(newTopics.size() - 1).getTopicid();
                   for (SnsTopicModel newTopic : newTopics) {
                       if (newTopic != null) {
                           topicids.add(newTopic.getTopicid());
                           if (needInsertSnsTopicModel(newTopic, 1)) {
                               insertTopics.add(newTopic);
                           }
                           minTopicId = minTopicId > newTopic.getTopicid() ? newTopic.getTopicid() : minTopicId;
                       }
                   }
                   // Both keys get the same value here; the refresh handler updates only the
                   // oldest-topic key.
                   BabaApplication.getPreferences().putLong(SharedPrefConstants.PREFENCE_OLDEST_TOPICID, minTopicId);
                   BabaApplication.getPreferences().putLong(SharedPrefConstants.PREFENCE_NEXTPAGE_MIN_TOPICID, minTopicId);
                   if (topicids != null && topicids.size() > 0){
                       // Comments of every topic in the page are removed first, including topics
                       // already stored. The response's comment list then replaces them, which
                       // keeps likes and replies in step with the server.
                       deleteCommentByTopicid(topicids, new SnsDao.DBOperationCallback() {
                           @Override
                           public void onFinished() {

                               // Topics already in the table keep their stored row; only the ones
                               // missing locally are saved before the comments.
                               if (insertTopics != null && insertTopics.size() > 0) {
                            /*save new topic*/
                                   saveTopic(insertTopics, new SnsDao.DBOperationCallback() {
                                       @Override
                                       public void onFinished() {
                                           saveCommentsThenFinish(commentsList, rpcCallback);
                                       }
                                   });
                               } else
                               {
                            /*save new Comment*/
                                   saveCommentsThenFinish(commentsList, rpcCallback);
                               }

                           }
                       });
                   } else {
                       if (rpcCallback != null) {
                           rpcCallback.onFinished();
                       }

                   }

               } else
               {
                   // With no topics in the page, only the comments are stored, and
                   // saveCommentsThenFinish still ends by finishing rpcCallback.
                   saveCommentsThenFinish(commentsList, rpcCallback);
               }
           }
    }

    /**
     * Shared last step of the handlers: saves the comments without a change notice, and fires
     * rpcCallback once the save completes or is skipped.
     */
    private static void saveCommentsThenFinish(List<SnsTopicCommentPB> snsTopicCommentPBList, final SnsDao.DBOperationCallback rpcCallback){
        saveCommentList(snsTopicCommentPBList, rpcCallback, false);
    }

    /**
     * Converts and de-duplicates the comments through getSnsCommentList and reDup, then hands them
     * to the DAO together with the notice flag. When nothing is left, or the DAO is missing, the
     * callback is finished right away, so chained callers always reach their end.
     */
    public static void saveCommentList(List<SnsTopicCommentPB> snsTopicCommentPBList, final SnsDao.DBOperationCallback rpcCallback, boolean needNotice){
        List<SnsCommentModel> newComments = getSnsCommentList(snsTopicCommentPBList);
        if(newComments != null && newComments.size() > 0){
            SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
            if (snsDao == null){
                if (rpcCallback != null) {
                    rpcCallback.onFinished();
                }
                return;
            }

            snsDao.saveComment(newComments, rpcCallback, needNotice);
        } else {
            if (rpcCallback != null) {
                rpcCallback.onFinished();
            }
        }
    }

    /**
     * Same worker-thread wrapper as the next-page version, chosen by overload when the response is
     * a refresh.
     */
    public static void   dealTimeLineSnsDataRunnable(final RefreshSnsDataResponse response, final SnsDao.DBOperationCallback rpcCallback)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dealTimeLineSnsData(response, rpcCallback);
            }
        });

        thread.start();
    }


    /**
     * Stores a refresh response under topic type 1. If isconsistent is false, the local type-1
     * table no longer matches, so it is cleared and rebuilt from the response. If it is true, the
     * response is applied as a delta: deleted topics are removed and only unseen topics are added.
     * Comments are saved last in both paths, and rpcCallback fires after them.
     */
    public static void dealTimeLineSnsData(RefreshSnsDataResponse response, final SnsDao.DBOperationCallback rpcCallback) {
        if (response == null) {
            if (rpcCallback != null) {
                rpcCallback.onFinished();
            }

            return;
        } else {
            final List<SnsTopicPB> topics = response.topics;
            final List<Long> delTopics = response.deltopics;
            final boolean isConsistent = response.isconsistent;
            final List<SnsTopicCommentPB> comments = response.comments;
            //保存每次SNS中请求的默认数据
            saveSnsPageSize(response.refreshPageSize);
            final List<SnsTopicModel> newTopics;
            AZusLog.e("snsHelper------>", "isConsistent == " + isConsistent);
            if (!isConsistent) {
                //topic表数据必须全部删除
                final Set<Long> topicids = new HashSet<>();
                // No duplicate filter, because the table is cleared before saving and every topic
                // in the response is new to it.
                newTopics = getSnsTopicList(topics, 1, false);
                if (newTopics != null && newTopics.size() > 0) {
                    // Only the oldest-topic key is updated here. The next-page minimum key written
                    // by the next-page handler is left unchanged.
                    long minTopicId = newTopics.get(newTopics.size() - 1).getTopicid();
                    for (SnsTopicModel newTopic : newTopics) {
                        if (newTopic != null) {
                            topicids.add(newTopic.getTopicid());
                            minTopicId = minTopicId > newTopic.getTopicid() ? newTopic.getTopicid() : minTopicId;
                        }
                    }
                    BabaApplication.getPreferences().putLong(SharedPrefConstants.PREFENCE_OLDEST_TOPICID, minTopicId);
                    AZusLog.e(logTag, "minTopicId == " + minTopicId);

                }

                // Order matters: clear the table, delete comments of the incoming topics, remove
                // server-deleted topics, save the new topics, then save the comments. Each step
                // starts only from the previous step's onFinished.
                clearTopicTableData(1, new SnsDao.DBOperationCallback() {
                    @Override
                    public void onFinished() {

                        // When the response has no topics, topicids is empty, and
                        // deleteCommentByTopicid just fires the callback so the chain continues.
                        deleteCommentByTopicid(topicids, new SnsDao.DBOperationCallback() {
                            @Override
                            public void onFinished() {
                                if (delTopics != null && delTopics.size() > 0) {
                                    // The delete gets a null callback, so the following save does
                                    // not wait for it.
                                    deleteTopicByTopicid(new HashSet<Long>(delTopics), null);
                                }
                                if (newTopics != null && newTopics.size() > 0) {
                                    saveTopic(newTopics, new SnsDao.DBOperationCallback() {
                                        @Override
                                        public void onFinished() {
                                            saveCommentsThenFinish(comments, rpcCallback);
                                        }
                                    });
                                } else
                                    saveCommentsThenFinish(comments, rpcCallback);
                            }
                        });

                    }
                });

            } else {

                //需要更新topic表  直接存即可
                /*get topic list*/
                final List<SnsTopicModel> newTopics2 = getSnsTopicList(topics, 1, true);

                // Deleted topics are removed without a callback; saving the new topics starts
                // without waiting for this delete.
                if (delTopics != null && delTopics.size() > 0)
                    deleteTopicByTopicid(new HashSet<Long>(delTopics), null);


                // newTopics2 already excludes topics stored under type 1, so existing rows are
                // left untouched in the consistent case.
                if (newTopics2 != null && newTopics2.size() > 0) {
                    /*save new topic*/
                    saveTopic(newTopics2, new SnsDao.DBOperationCallback() {
                        @Override
                        public void onFinished() {
                           /*save new Comment*/
                            saveCommentsThenFinish(comments, rpcCallback);
                        }
                    });

                } else {
                    saveCommentsThenFinish(comments, rpcCallback);
                }
            }
        }


    }

    /**
     * Stores one page of a user's recent topics under type 2. With a null response nothing is
     * stored and rpcCallback is never called.
     */
    public static void dealGetUserRecentSnsResponse(long lastpagextopicid, final long targetuid,  final GetUserRecentSnsResponse response, final SnsDao.DBOperationCallback rpcCallback){
        if (response != null) {
            final long lastpageid = lastpagextopicid;
            // lastpagextopicid is copied into a final local before the call; saveRecentData treats
            // 0 as the first page.
            saveRecentData(lastpageid, targetuid, response.topics, response.comments, rpcCallback);

        }
    }

    /**
     * Same storage path as the recent-topics response, fed from a profile response and with no
     * completion callback.
     */
    public static void dealFriendUserInfo(long lastpagextopicid, final long targetuid,  final GetUserSnsProfileResponse response){
        if (response != null) {
            final long lastpageid = lastpagextopicid;
            saveRecentData(lastpageid, targetuid, response.topics, response.comments, null);

        }
    }

    /**
     * Handles one page of a user's recent topics, stored as topic type 2. Page id 0 marks the
     * first page. An empty first page deletes that user's stored recent topics and saves no
     * comments. Otherwise the page size is recorded and the new topics are saved, and on the first
     * page the user's old rows are deleted first. Comments follow through saveCommentsThenFinish.
     */
    public static void saveRecentData(final long lastpageid, final long targetuid, List<SnsTopicPB> topics,final List<SnsTopicCommentPB> comments, final SnsDao.DBOperationCallback rpcCallback){
        if ((topics == null || topics.isEmpty())
             && lastpageid == 0  ) {
            /*(re)初始化*/
            /*删除指定人的存储的近期表数据*/
            SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
            // Here the delete takes rpcCallback directly, so completion follows the delete and no
            // comment save runs.
            snsDao.deleteRecentTopicById(targetuid, rpcCallback);
        } else {
            /*获取Topic List*/
            if (topics != null && topics.size() > 0) {
                // The page size is the number of topics in this response; an empty later page
                // keeps the previous value.
                BabaApplication.getPreferences().putInt("prefence_recent_page_size", topics.size());
            }
            /*存储Topic表*/
            List<SnsTopicModel> newTopics = getSnsTopicList(topics, 2, true);
            // When the duplicate filter drops every topic, nothing is deleted even on the first
            // page; only the comments are saved. Example: a first page whose topics are all stored
            // already keeps those rows.
            if (newTopics != null && newTopics.size() > 0) {
                /*第一页删除表*/
                if (lastpageid == 0) {
                    AZusLog.d("dealGetUserRecentSnsResponse", "FIRST PAGE DELETE ALL");
                    /*删除topic*/
                    SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
                    // The delete has no callback, so the save below is not chained to it.
                    snsDao.deleteRecentTopicById(targetuid, null);
                    /*更新从第一页的数据的topicid*/
                    newTopics = getSnsTopicList(topics, 2, false);
                    if (newTopics != null && newTopics.size() > 0) {
                    }
                }
                /*存储topic*/
                CocoDBFactory.getInstance().getSnsDao().saveTopic(newTopics, new SnsDao.DBOperationCallback() {
                    @Override
                    public void onFinished() {
                        saveCommentsThenFinish(comments, rpcCallback);
                    }
                });

            } else {
                saveCommentsThenFinish(comments, rpcCallback);
            }
        }
    }

    public static void clearAllTopic(){
    }

    /**
     * Converts topics in order and stamps each with the given topic type. With de-duplication, a
     * topic is kept only if needInsertSnsTopicModel finds no stored row for its id under that
     * type. A null input gives null, and an empty input gives an empty list. A rowid is taken even
     * for topics that are then dropped.
     */
    public static List<SnsTopicModel> getSnsTopicList(List<SnsTopicPB> snsTopicList, int topicType,
                                                      boolean needDeDuplicate) {
        if (snsTopicList == null) {
            return null;
        }

        List<SnsTopicModel> resultList = new ArrayList<>();

        for (int i = 0; i < snsTopicList.size(); i++) {
            SnsTopicModel model = snsTopicPB2Model(snsTopicList.get(i), topicType);
            if (!needDeDuplicate) {
                resultList.add(model);
            }
            else if (needDeDuplicate) {
                if (needInsertSnsTopicModel(model,topicType)) {
                    resultList.add(model);
                }
            }
        }

        return resultList;
    }

    /**
     * Converts every topic without filtering and returns the list newest first by srvtime.
     * Example: srvtimes 10, 30, 20 come out as 30, 20, 10. Equal times keep their input order
     * because Collections.sort is stable. A null input gives null.
     */
    public static List<SnsTopicModel> getNextPageSnsTopicList(List<SnsTopicPB> snsTopicList, int topicType) {
        if (snsTopicList == null) {
            return null;
        }

        List<SnsTopicModel> resultList = new ArrayList<>();

        for (int i = 0; i < snsTopicList.size(); i++) {
            SnsTopicModel model = snsTopicPB2Model(snsTopicList.get(i), topicType);
            resultList.add(model);
        }

        Collections.sort(resultList, new Comparator<SnsTopicModel>()
        {

            @Override
            public int compare(SnsTopicModel lhs, SnsTopicModel rhs) {
                return compareBySrvtime(lhs, rhs);
            }

            public int compareBySrvtime(SnsTopicModel o1, SnsTopicModel o2)
            {
                if (o1.getSrvtime() > o2.getSrvtime()) {
                    return -1;
                }
                if (o1.getSrvtime() < o2.getSrvtime()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        return resultList;
    }

    /**
     * True only when the DAO exists, the model is non-null, and no row with this topicid and topic
     * type is stored. A missing DAO gives false, so callers then insert nothing.
     */
    public static boolean needInsertSnsTopicModel(SnsTopicModel topicModel,int type){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null || topicModel == null) {
            return false;
        }

        SnsTopicModel dbModel = snsDao.getTopicBytopicid(topicModel.topicid, type);
        if(dbModel == null) {
            return true;
        }

        return false;
    }

    /**
     * Looks up a stored comment by topic, sender and comment type, ignoring commentid. Returns
     * null for a null input, a missing DAO, or no match.
     */
    public static SnsCommentModel getLikeFromDB(SnsCommentModel commentModel){
        SnsCommentModel commentModelDB = null;
        if(commentModel != null){
            SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
            if (snsDao == null) {
               return commentModelDB;
            }
            commentModelDB = snsDao.getCommentById(commentModel.getTopicid(),commentModel.getSenderuid(),commentModel.getCommenttype());
        }

        return commentModelDB;
    }


    /**
     * Converts each non-null comment, then passes it through reDup. Entries that reDup rejects,
     * and comment types other than 0 and 1, are dropped. A null input gives null; otherwise the
     * result is a list that may be empty.
     */
    public static List<SnsCommentModel> getSnsCommentList(
            List<SnsTopicCommentPB> snsCommentList) {
        if (snsCommentList == null) {
            return null;
        }

        List<SnsCommentModel> resultList = new ArrayList<>();
        for (int i = 0; i < snsCommentList.size(); i++) {
            SnsTopicCommentPB snsTopicCommentPB = snsCommentList.get(i);
            if (snsTopicCommentPB != null) {
                SnsCommentModel modelT = snsCommentPB2Model(snsTopicCommentPB);
                SnsCommentModel model = reDup(modelT);
                if (model != null) {
                    resultList.add(model);
                }
            }

        }
        return resultList;
    }

    /**
     * Decides what to store for one incoming comment. Type 1 is kept only if no stored comment has
     * the same commentid; otherwise null drops it. For type 0, a stored row by the same sender on
     * the same topic is reused, so its rowid carries over. Example: incoming commentid 900 while
     * the stored row has 850; the stored model is returned with commentid 900 and the new srvtime.
     * Any other type, or a null input, gives null.
     */
    public static SnsCommentModel reDup(SnsCommentModel currentCommentModelT){
        if(currentCommentModelT != null){
            if(currentCommentModelT.getCommenttype()==1){
                SnsCommentModel modelT = SnsHelper.getCommentModelByCommentId(currentCommentModelT.getCommentid());
                if(modelT == null)
                    return currentCommentModelT;
            }else if(currentCommentModelT.getCommenttype()==0){
                SnsCommentModel CommentModelDB = SnsHelper.getLikeFromDB(currentCommentModelT);
                if(CommentModelDB != null){
                    CommentModelDB.setCommentid(currentCommentModelT.getCommentid());
                    CommentModelDB.setSrvtime(currentCommentModelT.getSrvtime());
                    return CommentModelDB;
                }

                // No stored entry for this sender, topic and type, so the incoming model is kept
                // as new.
                return currentCommentModelT;
            }
        }

        return null;
    }




    /**
     * When datatype is absent it is treated as 2, and only datatype 2 fills content. The bytes are
     * decoded with the platform default charset, which is UTF-8 on Android. srvtime comes from the
     * commentid through SnsId, and each call allocates a new rowid.
     */
    public static SnsCommentModel snsCommentPB2Model(SnsTopicCommentPB snsTopicCommentPB) {
        SnsCommentModel snsModel = null;

        // Comment type 0 builds a model with no datatype and no content. Type 1 builds one with a
        // datatype, its text and an optional reply target. Any other type leaves snsModel null,
        // and the method returns null before touching the common fields.
        if (snsTopicCommentPB.commenttype == 0) {
            snsModel = new SnsCommentModel();
        }
        else if (snsTopicCommentPB.commenttype == 1) {
            snsModel = new SnsCommentModel(snsTopicCommentPB.datatype != null ? snsTopicCommentPB.datatype.intValue() : 2);
            switch (snsTopicCommentPB.datatype != null ? snsTopicCommentPB.datatype.intValue() : 2) {
                case 2:
                    snsModel.content = new String(snsTopicCommentPB.content.toByteArray());
                    break;
                default:
                    break;
            }


            // The reply target is copied only when present, so a plain comment keeps the model's
            // default replyto.
            if (snsTopicCommentPB.replytouid != null) {
                snsModel.replyto = snsTopicCommentPB.replytouid;
            }
        }

        if (snsModel == null) {
            return null;
        }

        snsModel.topicid = snsTopicCommentPB.topicid;
        snsModel.rowid = BabaAppRuntime.getInstance().getNextRowId();
        snsModel.senderuid = snsTopicCommentPB.senderuid;
        snsModel.commentid = snsTopicCommentPB.commentid;
        snsModel.commenttype = snsTopicCommentPB.commenttype;
        snsModel.srvtime = SnsId.fromSnsId(snsTopicCommentPB.commentid).timestamp;

        return snsModel;
    }

    /**
     * srvtime comes from the timestamp that SnsId parses out of topicid, not from a separate
     * server field. Every call allocates a new rowid. For datatype 17 and 23, any failure while
     * parsing the content is caught and printed; the model is still returned, with header fields
     * set but no content or blob.
     */
    public static SnsTopicModel snsTopicPB2Model(SnsTopicPB snsTopicPB,int type) {
        // The datatype goes into the constructor. The topic type comes from the caller: 1 in the
        // timeline handlers, 2 in saveRecentData.
        SnsTopicModel topicModel = new SnsTopicModel(snsTopicPB.datatype);
        topicModel.topicid = snsTopicPB.topicid;
        topicModel.rowid = BabaAppRuntime.getInstance().getNextRowId();
        topicModel.senderuid = snsTopicPB.senderuid;
        topicModel.srvtime = SnsId.fromSnsId(snsTopicPB.topicid).timestamp;
        topicModel.topictype = type;
        topicModel.setTouids(snsTopicPB.touids);
        // shareto and clientid are optional; clientid is stored as the model's msgtime, and both
        // are left at model defaults when absent.
        if (snsTopicPB.shareto != null) {
            topicModel.setShareTo(snsTopicPB.shareto);
        }
        if(snsTopicPB.clientid != null){
            topicModel.setMsgtime(snsTopicPB.clientid);
        }

        switch (snsTopicPB.datatype) {
            case 17:
                try {
                    // The web clip content is itself a serialized protobuf inside the topic's
                    // content bytes, so it is parsed a second time with Wire.
                    SnsWebClipTopicPB snsWebClipTopicPB = new Wire().parseFrom(snsTopicPB.content.toByteArray(), SnsWebClipTopicPB.class);
                    topicModel.content = snsWebClipTopicPB.desc;
                    MultiWebclipBlob mbb = new MultiWebclipBlob();
                    mbb.desc = snsWebClipTopicPB.desc;
                    SnsWebClipItemPB wb = snsWebClipTopicPB.webClip;
                    if (wb != null) {
                        WebclipBlob webclipBlob = new WebclipBlob();
                        webclipBlob.title = wb.title;
                        webclipBlob.desc = wb.desc;
                        webclipBlob.url = wb.url;
                        webclipBlob.imgurl = wb.imgurl;
                        mbb.setWeb(webclipBlob);
                    }
                    SnsGeoItemPB gb = snsWebClipTopicPB.geo;
                    // Unlike the web clip item, a GeoBlob is always attached. When the message has
                    // no location it keeps default fields, so the stored blob never has a null
                    // geo.
                    GeoBlob geoBlob = new GeoBlob();
                    if (gb != null) {
                        geoBlob.lat = gb.lat;
                        geoBlob.lngt = gb.lngt;
                        geoBlob.poiname = gb.poiname;
                        geoBlob.city = gb.city;
                        geoBlob.country = gb.country;
                    }
                    mbb.setGeo(geoBlob);
                    // The blob is encoded under the same datatype that selected this branch; 23 is
                    // used the same way for images below.
                    topicModel.encodeBlob(17, mbb);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 23:
                try {
                    SnsImageTopicPB pb = new Wire().parseFrom(snsTopicPB.content.toByteArray(), SnsImageTopicPB.class);
                    topicModel.content = pb.desc;
                    List<SnsImageItemPB> imgList = pb.images;
                    MultiImagesBlob mib = new MultiImagesBlob();
                    mib.desc = pb.desc;

                    // Each image item becomes one ImageBlob, added in message order; size, width
                    // and height are copied only when present.
                    for (SnsImageItemPB snsImageItemPB : imgList) {
                        ImageBlob imgBlob = new ImageBlob();

                        imgBlob.imgUrl = snsImageItemPB.imgurl;
                        if (snsImageItemPB.filesize != null)
                            imgBlob.imgSize = snsImageItemPB.filesize;

                        if (snsImageItemPB.imgwidth != null) {
                            imgBlob.imgWidth = snsImageItemPB.imgwidth;
                        }

                        if (snsImageItemPB.imgheight != null) {
                            imgBlob.imgHeight = snsImageItemPB.imgheight;
                        }
                        /** pre img **/
                        String presentPic_web = snsImageItemPB.imgurl;
                        // A sized preview needs a non-empty URL and both dimensions; otherwise
                        // prevUrl is simply the full image URL.
                        if (!TextUtils.isEmpty(presentPic_web) && snsImageItemPB.imgwidth != null && snsImageItemPB.imgheight != null) {

                            int p_width = snsImageItemPB.imgwidth, p_height = snsImageItemPB.imgheight;
                            if (p_width > 0 && p_height > 0) {
                                // A lone image gets a preview size from getSinglePicSize of its
                                // real dimensions. With several images, each preview is a square
                                // of getImageWidthPx on each side.
                                if (imgList.size() == 1) {
                                    int[] contentSize = SnsImageUtil.getSinglePicSize(p_width, p_height);
                                    imgBlob.preWidth = contentSize[0];
                                    imgBlob.preHeight = contentSize[1];
                                } else {
                                    imgBlob.preWidth = SnsImageUtil.getImageWidthPx();
                                    imgBlob.preHeight = imgBlob.preWidth;
                                }

                                // The text after the file name's last dot is replaced and the
                                // extension is always .jpg. Example: "a/b.png" at 300x200 becomes
                                // "a/b_300x200.jpg". With no dot in the file name, the URL is kept
                                // as it is, even though the preview size is still set.
                                int queryIndex = presentPic_web.indexOf('?');
                                // The dot search stops before any query string, and the rebuilt
                                // URL drops the query. Example: "a/b.png?v=2" at 300x200 gives
                                // pathEnd 7 and a dot at 3, producing "a/b_300x200.jpg".
                                int pathEnd = queryIndex != -1 ? queryIndex : presentPic_web.length();
                                int index = presentPic_web.lastIndexOf('.', pathEnd - 1);
                                // A dot only in a directory name does not count. Example:
                                // "img.x/photo" has its dot at 3 and its last slash at 5, so the
                                // URL stays unchanged.
                                if (index != -1 && index > presentPic_web.lastIndexOf('/', pathEnd - 1)) {
                                    presentPic_web = presentPic_web.substring(0, index) + "_" + imgBlob.preWidth + "x" + imgBlob.preHeight + ".jpg";
                                }
                            }
                        }
                        imgBlob.prevUrl = presentPic_web;

                        mib.addImageBlob(imgBlob);
                    }

                    SnsGeoItemPB gb = pb.geo;
                    // Same rule as for web clips: an image topic always carries a GeoBlob, empty
                    // when the message has no location.
                    GeoBlob geoBlob = new GeoBlob();
                    if (gb != null) {
                        geoBlob.lat = gb.lat;
                        geoBlob.lngt = gb.lngt;
                        geoBlob.poiname = gb.poiname;
                        geoBlob.city = gb.city;
                        geoBlob.country = gb.country;
                    }
                    mib.setGeo(geoBlob);

                    topicModel.encodeBlob(23, mib);

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            default:
                break;
        }

        return topicModel;
    }

    /**
     * Lists drafts of a given type and status; null when the DAO is missing. The DAO decides the
     * meaning of type and status.
     */
    public static List<SnsDraftModel> getDraftSns(int type, int status)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }
        return snsDao.getAllDraft(type, status);
    }

    /**
     * Same as the two-argument form, filtered by status only.
     */
    public static List<SnsDraftModel> getDraftSns(int status)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }
        return snsDao.getAllDraft(status);
    }

    /**
     * Drafts of comments and likes on one topic. getAllComments and isMeFavored merge these into
     * the stored comments.
     */
    public static List<SnsDraftModel> getDraftCommentAndLike(long topicId)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }
        return snsDao.getDraftCommentAndLike(topicId);
    }


    /**
     * Returns the DAO's timeline topic list, or null without a DAO.
     */
    public static List<SnsTopicModel> getTimeLineTopic()
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }
        return snsDao.getTimeLineTopic();
    }



    /**
     * Stored comments of one topic, not counting drafts; null without a DAO.
     */
    public static List<SnsCommentModel> getCommentByTopicid(long topicid) {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.getCommentBytopicid(topicid);
    }


    /**
     * Used by reDup to detect a type 1 comment already stored, and by getValidMsgModels to attach
     * each message's comment.
     */
    public static SnsCommentModel  getCommentModelByCommentId(long commentid)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.getCommentByCommentId(commentid) ;
    }

    /**
     * Looks up a topic under one topic type. The one-argument overload below leaves the type to
     * the DAO.
     */
    public static SnsTopicModel  getTopicByTopicid(long topicid,int type)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.getTopicBytopicid(topicid,type) ;
    }

    public static SnsTopicModel getTopicByTopicid(long topicid) {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.getTopicBytopicid(topicid);
    }

    /**
     * Batch lookup used by fillTopicCache; null without a DAO.
     */
    public static List<SnsTopicModel>   getTopicByTopicid(Set<Long> topicids)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.getTopicByTopicid(topicids) ;
    }

    /**
     * All stored messages; updateAllMsgRead marks them read.
     */
    public static List<SnsMsgModel> getAllSnsMsgModels(){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null) {
            return null;
        }

        return snsDao.loadAllMsgModels();

    }

    //------------------------------------------------------
    //  dao层接口
    //------------------------------------------------------

    public static void   saveTopic( List<SnsTopicModel>  mTopicAdds, SnsDao.DBOperationCallback callback)
    {
        // Unlike several delete wrappers below, this one fires the callback when the DAO or the
        // list is missing. The chained handlers above rely on that to reach
        // saveCommentsThenFinish.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        if(mTopicAdds != null && mTopicAdds.size() > 0)
            snsDao.saveTopic(mTopicAdds, callback);
        else
        {
            if(callback != null)
                callback.onFinished();
        }
    }

    public static void   deleteMsgByCommentid(Set<Long>  mCommentids, SnsDao.DBOperationCallback callback, boolean notifyDbChange)
    {
        // Without a DAO this returns without calling the callback, so a caller waiting on
        // onFinished would not be resumed.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
          return;
        }

        snsDao.deleteMsgByCommentid(mCommentids,callback,notifyDbChange);

    }


    public static void   deleteCommentByCommentid(Set<Long>  mCommentids, SnsDao.DBOperationCallback callback)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.deleteCommentByCommentid(mCommentids,callback);

    }


    public static void   saveComment(Set<SnsCommentModel>  mComments, SnsDao.DBOperationCallback callback, boolean needNotify)
    {
        // Like deleteMsgByCommentid, a missing DAO skips the callback.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        // The set is copied into a list for the DAO, so the save order follows the set's iteration
        // order.
        snsDao.saveComment(new ArrayList<>(mComments), callback, needNotify);

    }
    public static void   deleteCommentByTopicid(Set<Long>  mTopicids, SnsDao.DBOperationCallback callback)
    {
        // Every early exit, a missing DAO or an empty or null id set, still fires the callback.
        // Both timeline handlers depend on this to continue their chains.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            if(callback != null)
                callback.onFinished();
            return;
        }

        if (mTopicids != null && mTopicids.size() > 0)
            snsDao.deleteCommentByTopicid(mTopicids, callback);
        else
        {
            if(callback != null)
                callback.onFinished();
        }

    }

    public static void   deleteMsgByTopicid(Set<Long>  mTopicids, SnsDao.DBOperationCallback callback, boolean notifyDbChange)
    {
        // A missing DAO skips the callback here too.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.deleteMsgByTopicid(mTopicids, callback, notifyDbChange);

    }

    public static void   deleteMsgByEvtid(Set<Long>  evtids, SnsDao.DBOperationCallback callback, boolean notifyDbChange)
    {
        // Removes messages by event id; the deleteMsgModels wrapper below reaches this same DAO
        // call.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.deleteMsgByEvtid(evtids, callback, notifyDbChange);

    }

    /**
     * Wraps a single id in a set and uses the batch delete.
     */
    public static void   deleteTopicByTopicid(long mTopicid, SnsDao.DBOperationCallback callback)
    {
        Set<Long> mTopicids =  new HashSet<>();
        mTopicids.add(mTopicid) ;

        deleteTopicByTopicid(mTopicids, callback);
    }

    public static void   deleteTopicByTopicid(Set<Long>  mTopicids, SnsDao.DBOperationCallback callback)
    {
        // A missing DAO returns without the callback; the timeline handlers call this with a null
        // callback anyway.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.deleteTopicByTopicid(mTopicids,callback);

    }

     public static void saveMsg(Set<SnsMsgModel>  mMsgs, SnsDao.DBOperationCallback callback, boolean notifyDbChange)
    {
        // The set is copied into a list for the DAO; a missing DAO skips both the save and the
        // callback.
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.saveMsg(new ArrayList<>(mMsgs), callback, notifyDbChange);

    }

    /**
     * If the DAO is missing, getAllSnsMsgModels returns null. updateMsg2Read then returns at its
     * own DAO check before it iterates, so the null list is never touched.
     */
    public static void updateAllMsgRead(SnsDao.DBOperationCallback callback, boolean notifyDbChange){
        updateMsg2Read(getAllSnsMsgModels(), callback, notifyDbChange);
    }

    /**
     * Sets the read flag in place on each unread message. If at least one changed, the whole input
     * list goes to saveMsg, already-read entries included; if none changed, the callback fires
     * directly. A missing DAO returns first without the callback, and the flags are left
     * untouched.
     */
    public static void updateMsg2Read(List<SnsMsgModel> snsMsgModels, SnsDao.DBOperationCallback callback, boolean notifyDbChange)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        List<SnsMsgModel> mm = new ArrayList<>();
        for(SnsMsgModel model : snsMsgModels) {
            if(!model.isRead()) {
                model.setRead(true);
                mm.add(model);
            }

        }

        if(!mm.isEmpty())
            snsDao.saveMsg(snsMsgModels, callback, notifyDbChange);
        else
        {
            if(callback != null)
                callback.onFinished();
        }

    }

    /**
     * Marks one message read and then broadcasts ACTION_UPDATE_READ_END with its evtid, both after
     * a save and when it was already read. Without a DAO no broadcast is sent.
     */
    public static void updateMsg2Read(final SnsMsgModel msg){

        List<SnsMsgModel> mm = new ArrayList<>();
        mm.add(msg);
        updateMsg2Read(mm, new SnsDao.DBOperationCallback(){

            @Override
            public void onFinished() {
                Intent intent = new Intent(SnsMsgActivity.ACTION_UPDATE_READ_END);
                intent.putExtra("extra_intent_sns_msgevtids", new long[]{msg.getEvtid()});
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
            }

        },true);

    }

    //------------------------------------------------------
    //  dao层接口
    //------------------------------------------------------
    public static int getUnreadMsgCount()
    {
        // A missing DAO gives null from getUnreadMsgModels and is counted as 0.
        List<SnsMsgModel> mMsgs =getUnreadMsgModels() ;
        return mMsgs != null ? mMsgs.size() : 0;
    }

    public static  List<SnsMsgModel> getUnreadMsgModels(){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null)
            return null;
        return snsDao.getUnreadMsgModels();
    }

    public static long getLastNewTopicSenderUid() {
        // -1 is the stored sentinel for none; isNeedPullDownRefresh tests against it.
        return SettingHelper.getSetting("sns_newtopic_senduid", -1L);
    }

    public static void  saveLastNewTopicSenderUid(long senderuid)
    {
         SettingHelper.saveSetting("sns_newtopic_senduid", senderuid);
    }

    /**
     * Sorts the unread messages newest first and takes the sender of the first one. Returns -1
     * when there are none or no DAO. The sort reorders the list the DAO returned.
     */
    public static long getLastUnreadMsgSenderUid() {
        long ret = -1;
        List<SnsMsgModel> mMsgs =getUnreadMsgModels() ;
        if(mMsgs != null && !mMsgs.isEmpty()) {
            sortSnsMsgModel(mMsgs);
            ret = mMsgs.get(0).getSenderuid();
        }

        return ret;
    }

    /**
     * Sorts in place by srvtime, descending. Equal times keep their order because Collections.sort
     * is stable.
     */
    public static void sortSnsMsgModel(List<SnsMsgModel> ret) {
        Collections.sort(ret, new Comparator<SnsMsgModel>()
        {

            @Override
            public int compare(SnsMsgModel lhs, SnsMsgModel rhs)
            {
                return compareBySrvtime(lhs, rhs);
            }

            public int compareBySrvtime(SnsMsgModel o1, SnsMsgModel o2)
            {
                if (o1.getSrvtime() > o2.getSrvtime()) {
                    return -1;
                }
                if (o1.getSrvtime() < o2.getSrvtime()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });



    }




    /**
     * Counts type 1 entries into counts[0] and type 0 entries into counts[1], drafts included
     * through getAllComments. The flag is set when the logged-in user sent a type 0 entry.
     * Example: two type 1 and three type 0 entries, one of them from the user, give counts [2, 3]
     * and the flag true. With no topic or no logged-in user, the data object is returned without
     * setData being called.
     */
    public static SnsPictureViewData getSnsPictureViewData(SnsTopicModel mCurrentSnsTopic)
    {
        SnsPictureViewData imageViewData = new SnsPictureViewData();
        boolean isMeFavored = false;
        int counts[] = new int[2];
        int commentCount = 0;
        int favorCount = 0;

        if (mCurrentSnsTopic != null)
        {
            CurrentUser mLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
            if (mLoginedUser != null)
            {
                List<SnsCommentModel> allCommnets = getAllComments(mCurrentSnsTopic);

                /*赞 好 Or 评论*/
                if (allCommnets != null) {
                    for (SnsCommentModel commentModel : allCommnets) {
                        if (commentModel != null) {
                            if (commentModel.getCommenttype() == 1) {
                                commentCount++;
                            } else if (commentModel.getCommenttype() == 0) {
                                favorCount++;
                                if (commentModel.getSenderuid() == mLoginedUser.getUserId()) {
                                    isMeFavored = true;
                                }
                            }
                        }
                    }
                }
                counts[0] = commentCount;
                counts[1] = favorCount;
                imageViewData.setData(counts);
                imageViewData.setMeFavored(isMeFavored);
            }
        }

        return imageViewData;

    }

    /**
     * 删除自己的赞
     */
    public static void deleteComment(SnsTopicModel snsTopicModel){
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if(currentUser != null && snsTopicModel != null){
            // Drafts are included, so the first matching type 0 entry may be a draft; its rowid is
            // then the one passed on.
            List<SnsCommentModel> commentModels = getAllComments(snsTopicModel);
            // If no entry matches, the service is still called, with commentId 0 and rowid -1.
            long commentId = 0l;
            long rowid = -1L;
            for (SnsCommentModel model : commentModels){
                if (model.getCommenttype() == 0 && model.senderuid == currentUser.getUserId()) {
                    commentId = model.getCommentid();
                    rowid = model.getRowid();
                    break;
                }

            }



            CocoBizServiceMgr.getSnsService().deleteComment(snsTopicModel.getTopicid(), commentId, rowid);


        }
    }

    /**
     * Starts from the stored comments, or an empty list, and appends non-null drafts after them.
     * The topic must be non-null, since its id is read before any check.
     */
    public static List<SnsCommentModel> getAllComments(SnsTopicModel snsTopicModel){
        List<SnsCommentModel> comments = getCommentByTopicid(snsTopicModel.getTopicid());
        if (comments == null){
            comments = new ArrayList<SnsCommentModel>();
        }

        List<SnsDraftModel> draftCommentAndLike = getDraftCommentAndLike(snsTopicModel.getTopicid());
        if (draftCommentAndLike != null){
            for (SnsDraftModel model : draftCommentAndLike){
                if (model != null)
                    comments.add(model);
            }
        }

        return comments;
    }

    /**
     * 自己是否赞过
     */
    public static boolean isMeFavored(SnsTopicModel mCurrentSnsTopic){
        // Drafts are checked before stored comments, so a like still pending in drafts already
        // counts. The first type 0 entry by the logged-in user returns true; a null topic or no
        // logged-in user gives false.
        boolean isMeFavored = false;


        if (mCurrentSnsTopic == null) {
            return isMeFavored;
        }

        CurrentUser mLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if(mLoginedUser == null){
            return isMeFavored;
        }

        List<SnsDraftModel> draftCommentAndLike = getDraftCommentAndLike(mCurrentSnsTopic.getTopicid());
        if (draftCommentAndLike != null && draftCommentAndLike.size() > 0){
            for (SnsDraftModel model : draftCommentAndLike){
                if (model != null)
                    if (model.getCommenttype() == 0 && model.getSenderuid() == mLoginedUser.getUserId()){
                        isMeFavored = true;
                        return isMeFavored;
                    }
            }
        }

        /*赞 好 Or 评论*/
        List<SnsCommentModel>  allCommnets = getCommentByTopicid(mCurrentSnsTopic.getTopicid()) ;
        if(allCommnets == null || allCommnets.size() == 0) {
            return isMeFavored;
        }
        for(SnsCommentModel commentModel : allCommnets)
        {
            //comment
            if(commentModel != null )
            {
                if(commentModel.getCommenttype() == 0)
                {
                    if(commentModel.getSenderuid() == mLoginedUser.getUserId())
                    {
                        isMeFavored = true;
                        return isMeFavored;
                    }
                }
            }
        }
        return isMeFavored;
    }

    public static List<SnsTopicModel>   getTopicModelBetweenId(int topicType,long currentLastTopicId, long recordLastTopicId)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null)
            return null;

        // Topics of one type between the two ids; the DAO decides whether the bounds are
        // inclusive.
        return snsDao.getSnsTopicBetweenId(topicType, currentLastTopicId, recordLastTopicId) ;
    }

    public static List<SnsTopicModel>   getTopicModelBelowId(int topicType,long currentLastTopicId)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        // -1 for currentLastTopicId gives null without a query, the same as a missing DAO.
        if (snsDao == null || currentLastTopicId == -1)
            return null;

        return snsDao.getSnsTopicBelowId(topicType, currentLastTopicId) ;
    }


    public static List<SnsTopicModel>   getTopicModelBeyondId(int topicType,long currentLastTopicId)
    {
        AZusLog.e(logTag, "getTopicModelBeyondId  currentLastTopicId == " + currentLastTopicId);
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null )
            return null;

        // Returns the DAO list as it is, after logging the id it was asked for.
        List<SnsTopicModel> topicModels = snsDao.getSnsTopicBeyondId(topicType, currentLastTopicId) ;

        return topicModels;

    }

    /**
     * A refresh is due when a new-topic sender is recorded (not the -1 sentinel) or any message is
     * unread.
     */
    public static boolean isNeedPullDownRefresh(){
        long lastNewTopicSenderUid = SnsHelper.getLastNewTopicSenderUid();
        int unreadMsgCount = SnsHelper.getUnreadMsgCount();
        return (lastNewTopicSenderUid != -1L || unreadMsgCount > 0);
    }

    /**
     * Only drafts can be refused: draft status 1 or 3 returns false. A topic that is not a
     * SnsDraftModel, or null, returns true.
     */
    public static boolean isClickValid(SnsTopicModel snsTopicModel){
        SnsDraftModel draftModel = null;
        if (snsTopicModel instanceof SnsDraftModel) {
            draftModel = (SnsDraftModel) snsTopicModel;
        }
        if (draftModel != null && (draftModel.getDrafstatus() == 3 || draftModel.getDrafstatus() == 1)) {
            return false;
        }

        return true;
    }

    public static void setMomentToolBarBackGround(Toolbar toolbar){

    }

    public static void publishComment(long topicid, String content, long ReplyUid){
        // Content made only of whitespace is not sent. Content must be non-null, since trim is
        // called before the emptiness check.
        if(!TextUtils.isEmpty(content.trim()))
            CocoBizServiceMgr.getSnsService().publishComment(topicid, content, ReplyUid);
    }

    public static void publishLike(long topicid){
        CocoBizServiceMgr.getSnsService().publishLike(topicid);
    }

    public static boolean isExistFailedMoment(){
        boolean isExistFailedMoment = false;

        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao != null){
            // Looks for drafts with type 1 and status 3. getDraftSns checks the DAO again, so the
            // outer check only adds an early false.
            List<SnsDraftModel> drafts = getDraftSns(1, 3);
            if (drafts != null && drafts.size() > 0){
                isExistFailedMoment = true;
            }
        }

        return isExistFailedMoment;
    }

    public static void jumpSnsMsgActivity(Context context){
        // Opens the message-list page through the fragment page helper, with no extras.
        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_MOMENT_MSGLIST);
    }


    /**
     * The three extras name the comment row, the reply target and the topic; the detail page reads
     * them under these keys.
     */
    public static void jumpMomentDetail(Context context, long rowid, long replytouid, long topicid){
        Intent intent = new Intent();
        intent.putExtra("extra_rowid", rowid);
        intent.putExtra("extra_replyto_uid", replytouid);
        intent.putExtra("extra_topicid", topicid);
        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_MOMENT_DETAIL, intent);
    }

    public static void jumpMomentDetailFromActivity(Context context, long rowid, long replytouid, long topicid){
        // Same extras as jumpMomentDetail, but routed through MainTabActivity, which receives the
        // target page in key_fragment.
        Intent intent = new Intent(context,MainTabActivity.class);
        intent.putExtra("extra_rowid", rowid);
        intent.putExtra("extra_replyto_uid", replytouid);
        intent.putExtra("extra_topicid", topicid);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MOMENT_DETAIL);
        context.startActivity(intent);
    }

    /**
     * 跳转到用户朋友圈
     */
    public static void jumpUserMoment(Context context, long targetUid){
        Intent intent = new Intent();
        // The target user id is passed under the cocoIdIndex key to the user page.
        intent.putExtra("cocoIdIndex", targetUid);
        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_MOMENT_USER, intent);
    }

    public static void syncSnsData(){
        SnsRPCRequestServiceImpl.getInstance().syncSnsData();

    }

    public static int  getSnsPageSize(){
        // Falls back to 20 until a refresh response has stored a page size.
        int snsPageSize = BabaApplication.getPreferences().getInt(SharedPrefConstants.PREFENCE_SNSPAGESIZE, 20);
        return  snsPageSize;
    }

    public static  void  saveSnsPageSize(int pageSize){
        // Overwrites the stored size unconditionally, including with 0 if the response carried 0.
        BabaApplication.getPreferences().putInt(SharedPrefConstants.PREFENCE_SNSPAGESIZE, pageSize);
        AZusLog.e(logTag, "pageSize=== " + pageSize);
    }



    public static void   deleteSnsBy(){

    }


    /**
     * Clears all topics of one topic type. A missing DAO still fires the callback, so the
     * inconsistent-refresh chain goes on.
     */
    public static void   clearTopicTableData(int topictype, SnsDao.DBOperationCallback callback){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            if(callback != null)
                callback.onFinished();
            return;


        }

        snsDao.clearTopicTableData(topictype, callback);

    }

    /**
     * Tells whether a server notification event id was already recorded; false without a DAO.
     */
    public static boolean isSnsSrvNtfEvtidExist(long evtid){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return false;
        }

        SnsSrvNtfEvtidModel snsSrvNtfEvtidModelByEvtid = snsDao.getSnsSrvNtfEvtidModelByEvtid(evtid);
        return  snsSrvNtfEvtidModelByEvtid != null;

    }

    /**
     * Wraps each id in a model and saves them in one call. The list and its elements must be
     * non-null, because each Long is unboxed.
     */
    public static void saveSnsSrvNtfEvtids(List<Long> evtids){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }


        List<SnsSrvNtfEvtidModel> list = new ArrayList<>();
        for(Long evtid : evtids){
            list.add(new SnsSrvNtfEvtidModel(evtid.longValue()));
        }
        snsDao.saveSnsSrvNtfEvtidModel(list);

    }

    /**
     * Removes one user's topics, comments and comment messages as three separate DAO calls with no
     * completion signal.
     */
    public static void deleteSnsByFriendId(long uid){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        snsDao.deleteTopicByUserId(uid);
        snsDao.deleteCommentByUserId(uid);
        snsDao.deleteCommentMsgByUserId(uid);
    }


    public static void saveDraftMsg(long topicId, long replyTo, String msg, int type) {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        // Topic ids of 0 or below are ignored, just like a missing DAO; the two lookups below
        // apply the same rule.
        if(snsDao == null || topicId <= 0)
            return;

        SnsDraftMsgModel model = new SnsDraftMsgModel();
        // Each save takes a new rowid and stamps the wall-clock time in milliseconds.
        model.setRowid(BabaAppRuntime.getInstance().getNextRowId());
        model.setTopicid(topicId);
        model.setReplyto(replyTo);
        model.setContent(msg);
        model.setDatatype(type);
        model.setSavetime(System.currentTimeMillis());

        snsDao.saveSnsDraftMsg(model);
    }

    public static SnsDraftMsgModel getSnsDraftMsgModel(long topicId, long replyTo) {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null || topicId <= 0)
            return null;
        // A reply draft is keyed by topic and reply target together, so one topic can hold several
        // drafts for different reply targets.
        return snsDao.getSnsDraftMsg(topicId, replyTo);
    }

    public static void  deleteSnsDraftMsgModel(long topicId, long replyTo){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null || topicId <= 0)
            return;
        snsDao.deleteSnsDraftMsg(topicId, replyTo);
    }

    public static void   loadAllSnsDraftMsg(){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null)
            return;

        // Delegates to the DAO; nothing is returned here.
        snsDao.loadAllSnsDraftMsgModel();
    }

    public static List<SnsMsgModel>  getValidMsgModels(long offsetId, int limit)
    {
        // Passes no cache, so topics for the messages come only from the database.
        return getValidMsgModels( null,  offsetId,  limit);
    }

    public static void deleteInvalidMsgModels()
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null)
            return;

        // Delegates entirely to the DAO; there is no callback.
        snsDao.deleteInvalidMsgModels();


    }

    /**
     * Loads one page of messages by offset and limit, then attaches topics and comments. Topics
     * come from the given cache first and then from the DB. A message whose comment is missing is
     * dropped, while non-comment messages are kept even without a topic. Returns null only without
     * a DAO, otherwise a new list that may be empty. A non-null cache map is filled in place with
     * topics read from the DB.
     */
    public static List<SnsMsgModel>  getValidMsgModels(Map<Long, SnsTopicModel> mSnsTopicUICaches, long offsetId,int limit)
    {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(snsDao == null)
            return null;

       List<SnsMsgModel> models  =  snsDao.getValidMsgModels(offsetId, limit);

        List<SnsMsgModel> ret  =  new ArrayList<>() ;

        if(models == null || models.isEmpty())
            return  ret;

        //get topicids
        Set<Long>  topicids = collectTopicIds(models) ;

        //1 首先从业务层缓存获取
        mSnsTopicUICaches = fillTopicCache(mSnsTopicUICaches,topicids);


        for(SnsMsgModel msgModel : models)
        {
            SnsTopicModel  topicModel  = mSnsTopicUICaches.get(msgModel.getTopicid()) ;

            if(topicModel != null)
            {
               msgModel.setTopic(topicModel);
            }

            if(msgModel.isCommentMsg())
            {
                // One DB lookup per comment message, so a page of N comment messages costs N
                // queries.
                SnsCommentModel  commentModel = getCommentModelByCommentId(msgModel.getCommentid()) ;

                if(commentModel != null)
                {
                    msgModel.setComment(commentModel);

                    ret.add(msgModel);
                }

            }else
            {
              ret.add(msgModel);
            }

        }





            return ret ;
    }

    /**
     * Removes from topicids every id already in the cache, so the set is changed. It queries the
     * rest and adds them to the cache keyed by topicid. Example: cache {1, 2} and ids {1, 3} leave
     * ids as {3}, and only topic 3 is queried. A null cache is replaced by a new HashMap, which is
     * returned.
     */
    private static Map<Long, SnsTopicModel>  fillTopicCache( Map<Long, SnsTopicModel> mSnsTopicUICaches  ,  Set<Long>  topicids)
    {
        if(mSnsTopicUICaches == null)
        {
            mSnsTopicUICaches = new HashMap<>() ;
        }

        //移除业务层已经存在的
        if(topicids != null)
        {

            topicids.removeAll(mSnsTopicUICaches.keySet()) ;

            //2 从DB中获取
            if(!topicids.isEmpty() )
            {
                //query
                List<SnsTopicModel> topicModels = SnsHelper.getTopicByTopicid(topicids) ;

                //fill cache
                if(topicModels != null)
                {
                    for(SnsTopicModel topicModel : topicModels)
                    {
                        mSnsTopicUICaches.put(topicModel.getTopicid(),topicModel) ;
                    }
                }

            }
        }


        return mSnsTopicUICaches ;
    }


    /**
     * Returns null for a null or empty list; otherwise the distinct topic ids of the messages.
     */
    private static Set<Long> collectTopicIds(List<SnsMsgModel> models )
    {
        Set<Long>  ret     = null;

        if(models == null || models.isEmpty())
        {
            return  ret ;
        }

        ret = new HashSet<>();

        for(SnsMsgModel  msgModel  :  models)
        {
            ret.add(msgModel.getTopicid()) ;
        }



        return ret ;


    }

    /**
     * Deletes messages by their event ids with change notification on. A missing DAO returns
     * without calling the callback, and the set must be non-null.
     */
    public static void deleteMsgModels(final Set<SnsMsgModel> msgModels, final SnsDao.DBOperationCallback callback){
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if (snsDao == null){
            return;
        }

        Set<Long> evtids = new HashSet<>();

        for (SnsMsgModel model : msgModels) {
            evtids.add(model.getEvtid());
        }

        snsDao.deleteMsgByEvtid(evtids, callback, true);



    }

}
