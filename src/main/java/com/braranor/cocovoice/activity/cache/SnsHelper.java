/*
 * Converts social-feed topics and comments between the server's protobuf messages and local
 * models, and runs the sync flows that store refresh, next-page and per-user responses through the
 * SnsDao from DaoManager. Each flow chains SyncDone callbacks so the steps run in order: fetch
 * topic details, save topics, save comments, then invoke the caller's callback. The background
 * variants run the same chain on a new thread. Conversion allocates a fresh row id per model and
 * derives server time from the id through SnsId. The other static methods read drafts, comments,
 * messages and preferences, or open screens through MainTabNavigator.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.social.friendcircle.SnsMsgFragment;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.SnsDao.SyncDone;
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
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PrefKeys;
import com.braranor.cocovoice.utils.SnsId;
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
import com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB;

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
 * Every member is static and the class keeps no state of its own beyond preferences and the DAO.
 * Most DAO-backed methods stop early when getSnsCache() yields null: getters return null, false or
 * 0, and some chain steps complete the callback at once.
 */
public class SnsHelper {
    /**
     * Log tag for the AZusLog calls in this class.
     */
    private static final String TAG;

    static {
        TAG = "s";
    }

    /**
     * Serializes a topic body into the bytes sent to the server, chosen by datatype. Datatype 2
     * gives the UTF-8 text of getContent(). Datatype 23 gives an SnsImageTopicPB built from a
     * MultiImagesBlob, and 17 an SnsWebClipTopicPB built from a MultiWebclipBlob. Any other
     * datatype yields null. So does a 23 or 17 topic whose blob is null or of the other blob
     * class.
     */
    public static ByteString encodeTopic(SnsTopicModel topic) {
        if (topic == null) {
            return null;
        }
        ByteString content = null;
        if (2 == topic.getDatatype()) {
            ByteString bs = ByteString.encodeUtf8(topic.getContent());
            content = bs;
        } else if (23 == topic.datatype) {
            BaseBlob blob = topic.getBlob();
            if (blob != null && blob instanceof MultiImagesBlob) {
                SnsImageTopicPB.Builder pbBuilder = new SnsImageTopicPB.Builder();
                // The topic's text travels as the description next to the images.
                pbBuilder.desc = topic.getContent();
                MultiImagesBlob imgBlob = (MultiImagesBlob) blob;
                com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob geo = imgBlob.getGeo();
                if (geo != null) {
                    com.selvevik.javaserver.snsapp.proto.SnsGeoItemPB.Builder builder = new com.selvevik.javaserver.snsapp.proto.SnsGeoItemPB.Builder();
                    // Only lat, lngt and poiname of the geo blob are encoded here.
                    builder.lat(geo.lat);
                    builder.lngt(geo.lngt);
                    builder.poiname(geo.poiname);
                    pbBuilder.geo = builder.build();
                }
                List<ImageBlob> imgs = imgBlob.getBlobs();
                // With a null or empty image list the images field is never assigned.
                if (imgs != null && imgs.size() > 0) {
                    List<SnsImageItemPB> pbImgs = new ArrayList();
                    for (ImageBlob image : imgs) {
                        com.selvevik.javaserver.snsapp.proto.SnsImageItemPB.Builder b = new com.selvevik.javaserver.snsapp.proto.SnsImageItemPB.Builder();
                        b.filesize(image.imgSize);
                        b.imgurl(image.imgUrl);
                        // The preview URL is filled with the full image URL. On receipt,
                        // toTopicModel derives its own sized preview URL from imgurl.
                        b.imgprevurl(image.imgUrl);
                        b.imgwidth(image.imgWidth);
                        b.imgheight(image.imgHeight);
                        pbImgs.add(b.build());
                    }
                    pbBuilder.images = pbImgs;
                }
                // The built Wire message is encoded to bytes and wrapped as an okio ByteString.
                content = ByteString.of(pbBuilder.build().toByteArray());
            }
        } else if (17 == topic.datatype) {
            BaseBlob blob = topic.getBlob();
            if (blob != null && blob instanceof MultiWebclipBlob) {
                com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB.Builder pbBuilder = new com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB.Builder();
                pbBuilder.desc = topic.getContent();
                MultiWebclipBlob imgBlob = (MultiWebclipBlob) blob;
                // When getWeb() is null the topic is sent with only its description and optional
                // geo.
                com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob webClip = imgBlob.getWeb();
                if (webClip != null) {
                    com.selvevik.javaserver.snsapp.proto.SnsWebClipItemPB.Builder b = new com.selvevik.javaserver.snsapp.proto.SnsWebClipItemPB.Builder();
                    b.title(webClip.title);
                    b.desc(webClip.desc);
                    b.imgurl(webClip.imgurl);
                    b.url(webClip.url);
                    pbBuilder.webClip(b.build());
                }
                GeoBlob geo = imgBlob.getGeo();
                if (geo != null) {
                    com.selvevik.javaserver.snsapp.proto.SnsGeoItemPB.Builder b = new com.selvevik.javaserver.snsapp.proto.SnsGeoItemPB.Builder();
                    b.lat(geo.lat);
                    b.lngt(geo.lngt);
                    b.poiname(geo.poiname);
                    pbBuilder.geo = b.build();
                }
                content = ByteString.of(pbBuilder.build().toByteArray());
            }
        }
        return content;
    }

    /**
     * Copies each entry's topic id and comment ids into protobuf messages one for one, keeping
     * order. The list must not be null.
     */
    public static List<SnsTopicIdDataPB> toTopicIdPbs(List<SnsTopicIdData> list) {
        List<SnsTopicIdDataPB> pbs = new ArrayList();
        for (SnsTopicIdData t : list) {
            com.selvevik.javaserver.snsapp.proto.SnsTopicIdDataPB.Builder builder = new com.selvevik.javaserver.snsapp.proto.SnsTopicIdDataPB.Builder();
            builder.topicid = t.getTopicid();
            // The whole comment-id list from getCommentids goes into the repeated commentid field.
            builder.commentid = t.getCommentids();
            pbs.add(builder.build());
        }
        return pbs;
    }

    /**
     * Runs handleNextPageResponse on a new thread so the conversion and DAO calls leave the
     * caller's thread. This code does not post the callback back to the caller's thread.
     */
    public static void loadNextPageInBackground(final GetNextPageSnsDataResponse response, final SyncDone callback) {
        new Thread(new Runnable() {
            public void run() {
                SnsHelper.handleNextPageResponse(response, callback);
            }
        }).start();
    }

    /**
     * Stores an older page of the main feed, topic type 1. It converts every topic and records the
     * smallest topic id in preferences. It then asks the DAO to sync details for every id on the
     * page and saves only the topics that were missing locally. Comments are saved last. A null
     * response completes the callback directly. A page without topics goes straight to saving
     * comments.
     */
    public static void handleNextPageResponse(GetNextPageSnsDataResponse response, final SyncDone callback) {
        if (response == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        final List<SnsTopicPB> pbTopics = response.topics;
        final List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> pbComments = response.comments;
        // filterAbsent is false, so the id set and the minimum cover every topic, not only new
        // ones.
        List<SnsTopicModel> models = toTopicModels(pbTopics, 1, false);
        if (models == null || models.size() <= 0) {
            saveCommentsOnly(pbComments, callback);
            return;
        }
        // Absence is tested here, before fetchTopicsByIds runs. The list therefore holds topics
        // that were not stored when the response arrived.
        final List<SnsTopicModel> mali = new ArrayList();
        Set<Long> topicIds = new HashSet();
        // Starts from the last topic and is lowered in the loop. For ids 50, 42, 47 it starts at
        // 47 and ends at 42, so the result does not depend on server order.
        long minTopicId = models.get(models.size() - 1).getTopicid();
        for (SnsTopicModel m : models) {
            if (m != null) {
                topicIds.add(m.getTopicid());
                if (isTopicAbsent(m, 1)) {
                    mali.add(m);
                }
                if (minTopicId > m.getTopicid()) {
                    minTopicId = m.getTopicid();
                }
            }
        }
        // Both keys get the same value here. handleRefreshResponse updates only keyOldestTopicId.
        BabaApplication.getPreferences().putLong(PrefKeys.keyOldestTopicId, minTopicId);
        BabaApplication.getPreferences().putLong(PrefKeys.keyNextPageMinTopicId, minTopicId);
        if (topicIds.size() > 0) {
            // Each step starts from the previous step's onComplete: details fetch, then saving
            // absent topics, then comments. The DAO sees them strictly in that order.
            SyncDone callbackTopic = new SyncDone() {
                public void onComplete() {
                    if (mali == null || mali.size() <= 0) {
                        SnsHelper.saveCommentsOnly(pbComments, callback);
                    } else {
                        SnsHelper.saveTopics(mali, new SyncDone() {
                            public void onComplete() {
                                SnsHelper.saveCommentsOnly(pbComments, callback);
                            }
                        });
                    }
                }
            };
            fetchTopicsByIds(topicIds, callbackTopic);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Saves comments with redAction false. This is the last link of each sync chain.
     */
    private static void saveCommentsOnly(List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> pbComments, SyncDone callback) {
        saveComments(pbComments, callback, false);
    }

    /**
     * Converts and de-duplicates through toCommentModels, then hands the result to syncCommentList
     * with redAction passed through. An empty result, or no DAO, completes the callback at once so
     * the chain still ends.
     */
    public static void saveComments(List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> pbComments, SyncDone callback, boolean redAction) {
        List<SnsCommentModel> commentModels = toCommentModels(pbComments);
        if (commentModels == null || commentModels.size() <= 0) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        gameAdsCache.syncCommentList(commentModels, callback, redAction);
    }

    /**
     * Same as loadNextPageInBackground, but for refresh responses.
     */
    public static void refreshInBackground(final RefreshSnsDataResponse response, final SyncDone callback) {
        new Thread(new Runnable() {
            public void run() {
                SnsHelper.handleRefreshResponse(response, callback);
            }
        }).start();
    }

    /**
     * Applies a refresh response to the main feed, topic type 1. When isconsistent is true, only
     * topics not stored yet are saved and deleted ids go to syncComments, followed by the
     * comments. Otherwise the flow below reloads page type 1 before saving. isconsistent and
     * refreshPageSize must be present, because unboxing a null throws NullPointerException.
     */
    public static void handleRefreshResponse(RefreshSnsDataResponse response, final SyncDone callback) {
        if (response == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        final List<SnsTopicPB> pbTopics = response.topics;
        final List<Long> deltopics = response.deltopics;
        boolean isConsistent = response.isconsistent.booleanValue();
        final List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> commentsPbs = response.comments;
        // Stored before the consistency branch, so the page size is updated on both paths.
        setPageSize(response.refreshPageSize.intValue());
        AZusLog.e("snsHelper------>", "isConsistent == " + isConsistent);
        if (isConsistent) {
            // Filtered to topics absent from the store, so topics delivered again are not written
            // twice.
            List<SnsTopicModel> models = toTopicModels(pbTopics, 1, true);
            if (deltopics != null && deltopics.size() > 0) {
                // Called with a null callback, so the chain below does not wait for it to
                // complete.
                syncComments(new HashSet(deltopics), null);
            }
            if (models == null || models.size() <= 0) {
                saveCommentsOnly(commentsPbs, callback);
                return;
            } else {
                saveTopics(models, new SyncDone() {
                    public void onComplete() {
                        SnsHelper.saveCommentsOnly(commentsPbs, callback);
                    }
                });
                return;
            }
        }
        // Local data is out of sync: reload the first page, then refetch the topics before saving them
        final Set<Long> refreshTopicIds = new HashSet();
        // Unfiltered: every topic in the response is saved later, not only those missing now.
        final List<SnsTopicModel> models2 = toTopicModels(pbTopics, 1, false);
        if (models2 != null && models2.size() > 0) {
            // Same minimum search as in handleNextPageResponse. Here only keyOldestTopicId is
            // written and keyNextPageMinTopicId keeps its earlier value.
            Long minTopicId = Long.valueOf(models2.get(models2.size() - 1).getTopicid());
            for (SnsTopicModel m : models2) {
                if (m != null) {
                    Long id = m.getTopicid();
                    refreshTopicIds.add(id);
                    if (minTopicId.longValue() > id.longValue()) {
                        minTopicId = id;
                    }
                }
            }
            BabaApplication.getPreferences().putLong(PrefKeys.keyOldestTopicId, minTopicId.longValue());
            AZusLog.e(TAG, "minTopicId == " + minTopicId);
        }
        // Step order: reload page type 1, fetch details for the response's ids, sync deleted ids,
        // save all topics, save comments, then run the caller's callback.
        loadPageOfTopics(1, new SyncDone() {
            public void onComplete() {
                SyncDone callbackComment = new SyncDone() {
                    public void onComplete() {
                        if (deltopics != null && deltopics.size() > 0) {
                            SnsHelper.syncComments(new HashSet(deltopics), null);
                        }
                        if (models2 == null || models2.size() <= 0) {
                            SnsHelper.saveCommentsOnly(commentsPbs, callback);
                        } else {
                            SnsHelper.saveTopics(models2, new SyncDone() {
                                public void onComplete() {
                                    SnsHelper.saveCommentsOnly(commentsPbs, callback);
                                }
                            });
                        }
                    }
                };
                // With an empty id set fetchTopicsByIds completes at once, so the chain continues
                // even when the response carried no topics.
                SnsHelper.fetchTopicsByIds(refreshTopicIds, callbackComment);
            }
        });
    }

    /**
     * Saves a user's recent topics by the rules of saveUserSnsData. A null response is ignored.
     */
    public static void saveUserRecentSns(long localLastTopicId, long useId, GetUserRecentSnsResponse response, SyncDone callback) {
        if (response == null) {
            return;
        }
        saveUserSnsData(localLastTopicId, useId, response.topics, response.comments, callback);
    }

    /**
     * Same as saveUserRecentSns, but with no completion callback.
     */
    public static void saveUserSnsProfile(long localLastTopicId, long userId, GetUserSnsProfileResponse response) {
        if (response == null) {
            return;
        }
        saveUserSnsData(localLastTopicId, userId, response.topics, response.comments, null);
    }

    /**
     * Stores one page of a single user's topics, topic type 2, followed by their comments.
     * localLastTopicId 0 marks the first page. An empty first page only calls syncTopic for the
     * user with the callback. If no topic on a page is new, only the comments are saved. When a
     * first page has at least one new topic, syncTopic runs first and then every topic of the page
     * is saved. Later pages save only new topics.
     */
    public static void saveUserSnsData(long localLastTopicId, long userId, List<SnsTopicPB> pbTopics, final List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> pbComments, final SyncDone callback) {
        if ((pbTopics == null || pbTopics.isEmpty()) && localLastTopicId == 0) {
            DaoManager.getInstance().getSnsCache().syncTopic(userId, callback);
            return;
        }
        if (pbTopics != null && pbTopics.size() > 0) {
            // Records how many topics the server returned for this page, under the key string as
            // it stands.
            BabaApplication.getPreferences().putInt("prefence_recent_page_size", pbTopics.size());
        }
        // Absence is checked with topic type 2.
        List<SnsTopicModel> models = toTopicModels(pbTopics, 2, true);
        if (models == null || models.size() <= 0) {
            saveCommentsOnly(pbComments, callback);
            return;
        }
        if (localLastTopicId == 0) {
            AZusLog.d("dealGetUserRecentSnsResponse", "FIRST PAGE DELETE ALL");
            // The log line labels this step as deleting everything before the first page is
            // written. It has no callback, so the following save does not wait for it.
            DaoManager.getInstance().getSnsCache().syncTopic(userId, null);
            // Rebuilt without the filter, which allocates new row ids, so the whole first page is
            // saved rather than only new topics.
            models = toTopicModels(pbTopics, 2, false);
            if (models != null) {
                models.size();
            }
        }
        DaoManager.getInstance().getSnsCache().syncTopicList(models, new SyncDone() {
            public void onComplete() {
                SnsHelper.saveCommentsOnly(pbComments, callback);
            }
        });
    }

    /**
     * Converts each protobuf topic with toTopicModel for the given topic type. With filterAbsent
     * false all topics are kept in order. With true only those passing isTopicAbsent are kept,
     * which gives an empty list when no DAO exists. Row ids are allocated for filtered-out topics
     * too. Null input gives null.
     */
    public static List<SnsTopicModel> toTopicModels(List<SnsTopicPB> pbTopics, int topicType, boolean filterAbsent) {
        if (pbTopics == null) {
            return null;
        }
        List<SnsTopicModel> models = new ArrayList();
        for (int i = 0; i < pbTopics.size(); i++) {
            SnsTopicModel model = toTopicModel(pbTopics.get(i), topicType);
            if (!filterAbsent) {
                models.add(model);
            } else if (filterAbsent && isTopicAbsent(model, topicType)) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * True only when a DAO exists, the topic is non-null and getTopicByUser finds nothing for its
     * id and the given type. A missing DAO or a null topic counts as present.
     */
    public static boolean isTopicAbsent(SnsTopicModel topic, int topictype) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null || topic == null) {
            return false;
        }
        SnsTopicModel model = gameAdsCache.getTopicByUser(topic.topicid, topictype);
        if (model == null) {
            return true;
        }
        return false;
    }

    /**
     * Looks up a stored comment by topic, sender and comment type. resolveComment uses this key to
     * match type 0 entries.
     */
    public static SnsCommentModel findExistingComment(SnsCommentModel c) {
        if (c == null) {
            return null;
        }
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.getComment(c.getTopicid(), c.getSenderuid(), c.getCommenttype());
    }

    /**
     * Decides whether a received comment is stored, and in which form. Type 1 is kept only if no
     * comment with the same comment id exists, so repeats are dropped. Type 0 is matched by topic,
     * sender and type. On a match, the stored model takes the new comment id and server time and
     * is returned instead, keeping its own row id. Other types give null.
     */
    public static SnsCommentModel resolveComment(SnsCommentModel model) {
        if (model == null) {
            return null;
        }
        if (model.getCommenttype() == 1) {
            if (getCommentById(model.getCommentid()) == null) {
                return model;
            }
            return null;
        } else if (model.getCommenttype() != 0) {
            return null;
        } else {
            SnsCommentModel m = findExistingComment(model);
            if (m == null) {
                return model;
            }
            m.setCommentid(model.getCommentid());
            m.setSrvtime(model.getSrvtime());
            return m;
        }
    }

    /**
     * Converts and resolves each comment, skipping null entries and any that resolveComment
     * rejects. Null input gives null.
     */
    public static List<SnsCommentModel> toCommentModels(List<com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB> pbComments) {
        if (pbComments == null) {
            return null;
        }
        List<SnsCommentModel> models = new ArrayList();
        for (int i = 0; i < pbComments.size(); i++) {
            SnsTopicCommentPB pb = pbComments.get(i);
            if (pb != null) {
                SnsCommentModel c = resolveComment(toCommentModel(pb));
                if (c != null) {
                    models.add(c);
                }
            }
        }
        return models;
    }

    /**
     * Builds a local comment from a protobuf comment. Type 0 gets a plain model. Type 1 gets a
     * model of its datatype, 2 when absent; only datatype 2 decodes text, and replyto is copied
     * when present. Other types give null. Server time is the timestamp SnsId extracts from the
     * comment id. commenttype and commentid must be non-null.
     */
    public static SnsCommentModel toCommentModel(com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB pb) {
        SnsCommentModel model = null;
        if (pb.commenttype.intValue() == 0) {
            model = new SnsCommentModel();
        } else if (pb.commenttype.intValue() == 1) {
            int t = pb.datatype == null ? 2 : pb.datatype.intValue();
            model = new SnsCommentModel(t);
            if (t == 2) {
                // new String(byte[]) uses the platform default charset, which is UTF-8 on Android,
                // matching the UTF-8 that encodeTopic writes.
                model.content = new String(pb.content.toByteArray());
            }
            if (pb.replytouid != null) {
                model.replyto = pb.replytouid;
            }
        }
        if (model == null) {
            return null;
        }
        model.topicid = pb.topicid;
        // Every converted comment takes a new row id, even one that resolveComment later replaces
        // or drops.
        model.rowid = SessionManager.getInstance().allocateRowId();
        model.senderuid = pb.senderuid;
        model.commentid = pb.commentid;
        model.commenttype = pb.commenttype;
        model.srvtime = SnsId.fromSnsId(pb.commentid.longValue()).timestamp;
        return model;
    }

    /**
     * Builds a local topic from a protobuf topic for the given topic type. Common fields are
     * copied for every datatype, and server time comes from the topic id via SnsId. Datatypes 17
     * and 23 also parse content into a web-clip or image blob and store it with encodeBlob. A
     * parse failure is printed, and the model is returned with whatever was set before the
     * failure.
     */
    public static SnsTopicModel toTopicModel(SnsTopicPB pb, int type) {
        SnsTopicModel model = new SnsTopicModel(pb.datatype.intValue());
        model.topicid = pb.topicid;
        model.rowid = SessionManager.getInstance().allocateRowId();
        model.senderuid = pb.senderuid;
        model.srvtime = SnsId.fromSnsId(pb.topicid.longValue()).timestamp;
        model.topictype = type;
        model.setTouids(pb.touids);
        // shareto and clientid are optional. clientid is stored as the message time.
        if (pb.shareto != null) {
            model.setShareTo(pb.shareto);
        }
        if (pb.clientid != null) {
            model.setMsgtime(pb.clientid);
        }
        switch (pb.datatype.intValue()) {
            case 17:
                try {
                    SnsWebClipTopicPB wc = WireUtils.parseMessage(pb.content.toByteArray(), SnsWebClipTopicPB.class);
                    com.selvevik.javaserver.snsapp.proto.SnsWebClipItemPB pbWeb = wc.webClip;
                    // The description serves both as the model's content and as the blob's desc.
                    model.content = wc.desc;
                    MultiWebclipBlob blob = new MultiWebclipBlob();
                    blob.desc = wc.desc;
                    if (pbWeb != null) {
                        WebclipBlob webClip = new WebclipBlob();
                        webClip.title = pbWeb.title;
                        webClip.desc = pbWeb.desc;
                        webClip.url = pbWeb.url;
                        webClip.imgurl = pbWeb.imgurl;
                        blob.setWeb(webClip);
                    }
                    SnsGeoItemPB pbGeo = wc.geo;
                    // A GeoBlob is attached even when the server sent no geo, with its fields left
                    // at their defaults.
                    GeoBlob geo = new GeoBlob();
                    if (pbGeo != null) {
                        geo.lat = pbGeo.lat;
                        geo.lngt = pbGeo.lngt;
                        geo.poiname = pbGeo.poiname;
                        geo.city = pbGeo.city;
                        geo.country = pbGeo.country;
                    }
                    blob.setGeo(geo);
                    model.encodeBlob(17, blob);
                    break;
                } catch (Throwable th) {
                    th.printStackTrace();
                    break;
                }
            case 23:
                try {
                    SnsImageTopicPB wi = WireUtils.parseMessage(pb.content.toByteArray(), SnsImageTopicPB.class);
                    model.content = wi.desc;
                    List<SnsImageItemPB> pbImages = wi.images;
                    MultiImagesBlob blob2 = new MultiImagesBlob();
                    blob2.desc = wi.desc;
                    for (SnsImageItemPB pbImage : pbImages) {
                        ImageBlob image = new ImageBlob();
                        image.imgUrl = pbImage.imgurl;
                        if (pbImage.filesize != null) {
                            image.imgSize = pbImage.filesize;
                        }
                        if (pbImage.imgwidth != null) {
                            image.imgWidth = pbImage.imgwidth;
                        }
                        if (pbImage.imgheight != null) {
                            image.imgHeight = pbImage.imgheight;
                        }
                        String imgUrl = pbImage.imgurl;
                        // Preview sizing needs a non-empty URL and both dimensions. Otherwise
                        // prevUrl stays the original imgurl.
                        if (!(TextUtils.isEmpty(imgUrl) || pbImage.imgwidth == null || pbImage.imgheight == null)) {
                            int w = pbImage.imgwidth.intValue();
                            int h = pbImage.imgheight.intValue();
                            if (w > 0 && h > 0) {
                                // A lone image is scaled by ImageHelper.fitWithinBounds. With
                                // several images, each becomes a square grid cell of
                                // getGridColumnWidthPx.
                                if (pbImages.size() == 1) {
                                    int[] size = ImageHelper.fitWithinBounds(w, h);
                                    image.preWidth = size[0];
                                    image.preHeight = size[1];
                                } else {
                                    image.preWidth = ImageHelper.getGridColumnWidthPx();
                                    image.preHeight = image.preWidth;
                                }
                                // Preview URL carries the preview size: name_WxH.jpg
                                int queryIdx = imgUrl.indexOf('?');
                                int pathEnd = queryIdx != -1 ? queryIdx : imgUrl.length();
                                int idx = imgUrl.lastIndexOf('.', pathEnd - 1);
                                // The dot must lie in the last path segment, or the URL is left as
                                // is. Example with preview 120x120: for "img/a.png?v=1" the query
                                // starts at 9, the dot is at 5 and the slash at 3. The result is
                                // "img/a_120x120.jpg" and the query is dropped.
                                if (idx != -1 && idx > imgUrl.lastIndexOf('/', pathEnd - 1)) {
                                    imgUrl = imgUrl.substring(0, idx) + "_" + image.preWidth + "x" + image.preHeight
                                            + ".jpg";
                                }
                            }
                        }
                        // Either the rewritten URL or, when sizing was skipped, the original one.
                        image.prevUrl = imgUrl;
                        blob2.addImageBlob(image);
                    }
                    SnsGeoItemPB pbGeo2 = wi.geo;
                    // As with web clips, a GeoBlob is attached whether or not geo was sent.
                    GeoBlob geo2 = new GeoBlob();
                    if (pbGeo2 != null) {
                        geo2.lat = pbGeo2.lat;
                        geo2.lngt = pbGeo2.lngt;
                        geo2.poiname = pbGeo2.poiname;
                        geo2.city = pbGeo2.city;
                        geo2.country = pbGeo2.country;
                    }
                    blob2.setGeo(geo2);
                    model.encodeBlob(23, blob2);
                    break;
                } catch (Throwable th2) {
                    th2.printStackTrace();
                    break;
                }
        }
        return model;
    }

    /**
     * The DAO readers from here on return null when no DAO exists, and otherwise forward to the
     * matching SnsDao query.
     */
    public static List<SnsDraftModel> getDraftsByRange(int start, int count) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listDraftsPage(start, count);
    }

    public static List<SnsDraftModel> getDraftsByType(int type) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listDraftsByType(type);
    }

    public static List<SnsDraftModel> getDraftsForTopic(long topicid) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listDraftsByUser(topicid);
    }

    public static List<SnsTopicModel> getAllTopics() {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listAllTopics();
    }

    public static List<SnsCommentModel> getCommentsForTopic(long topicid) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listComments(topicid);
    }

    public static SnsCommentModel getCommentById(long id) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.findComment(id);
    }

    public static SnsTopicModel getTopicById(long id) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.findTopic(id);
    }

    public static List<SnsTopicModel> getTopicsByIds(Set<Long> ids) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listTopicsByIds(ids);
    }

    /**
     * Passes a non-empty list to syncTopicList. An empty or null list, or no DAO, completes the
     * callback at once so callers can chain the next step.
     */
    public static void saveTopics(List<SnsTopicModel> topics, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        if (topics != null && topics.size() > 0) {
            gameAdsCache.syncTopicList(topics, callback);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Forwards redAction to syncTopicDetailsWithFlag. fetchTopicsByIds below is the variant
     * without the flag that the chains use.
     */
    public static void fetchTopics(Set<Long> topicIds, SyncDone callback, boolean redAction) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncTopicDetailsWithFlag(topicIds, callback, redAction);
    }

    public static void refreshTopics(Set<Long> topicIds, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncTopicIds(topicIds, callback);
    }

    /**
     * The set is copied into a list for syncCommentList. The list order follows the set's
     * iteration order.
     */
    public static void saveCommentSet(Set<SnsCommentModel> comments, SyncDone callback, boolean red) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncCommentList(new ArrayList(comments), callback, red);
    }

    /**
     * Used inside the sync chains. When there are no ids or no DAO it completes the callback
     * itself, so the chain is not left waiting at this step.
     */
    public static void fetchTopicsByIds(Set<Long> ids, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        if (ids != null && ids.size() > 0) {
            gameAdsCache.syncTopicDetails(ids, callback);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Passes topic ids to syncMsgs. handleRefreshResponse calls it with deleted topic ids and a
     * null callback.
     */
    public static void syncComments(Set<Long> topicids, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncMsgs(topicids, callback);
    }

    public static void syncTopicComments(Set<Long> topicids, SyncDone callback, boolean isRed) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncMsgsWithFlag(topicids, callback, isRed);
    }

    /**
     * Forwards the ids to syncTopicIdsWithFlag, the same DAO call that markEvtidsRead makes with
     * the flag true.
     */
    public static void syncTopicDetails(Set<Long> evtids, SyncDone callback, boolean isRed) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncTopicIdsWithFlag(evtids, callback, isRed);
    }

    public static void saveMessageSet(Set<SnsMsgModel> messages, SyncDone callback, boolean isRed) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        gameAdsCache.syncMsgList(new ArrayList(messages), callback, isRed);
    }

    /**
     * Sets the read flag in place on each unread message, so the caller's objects change before
     * the DAO finishes. If at least one changed, the whole input list, already-read entries
     * included, goes to syncMsgList. If none changed, the callback runs at once. messages must not
     * be null.
     */
    public static void markMessagesRead(List<SnsMsgModel> messages, SyncDone callback, boolean isRed) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        List<SnsMsgModel> unreadMessages = new ArrayList();
        for (SnsMsgModel m : messages) {
            if (!m.isRead()) {
                m.setRead(true);
                unreadMessages.add(m);
            }
        }
        if (!unreadMessages.isEmpty()) {
            gameAdsCache.syncMsgList(messages, callback, isRed);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Marks one message read, then broadcasts SnsMsgFragment.actionUpdateRead with its evtid in a
     * one-element long array. The broadcast also goes out when the message was already read,
     * because markMessagesRead then completes at once. No broadcast is sent without a DAO.
     */
    public static void markMessageReadAndNotify(final SnsMsgModel msg) {
        List<SnsMsgModel> messages = new ArrayList();
        messages.add(msg);
        markMessagesRead(messages, new SyncDone() {
            public void onComplete() {
                Intent intent = new Intent(SnsMsgFragment.actionUpdateRead);
                intent.putExtra("extra_intent_sns_msgevtids", new long[]{msg.getEvtid()});
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            }
        }, true);
    }

    /**
     * Size of the DAO's unread list. 0 when there is no DAO or no list.
     */
    public static int getUnreadMessageCount() {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        List<SnsMsgModel> messages = gameAdsCache == null ? null : gameAdsCache.getUnreadMsgModels();
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    public static List<SnsMsgModel> getMessages() {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listAllMsgs();
    }

    /**
     * Read from UserPrefs, with -1 when the key was never written.
     */
    public static long getNewTopicSenderUid() {
        return UserPrefs.getLongPref("sns_newtopic_senduid", -1L);
    }

    public static void setNewTopicSenderUid(long uid) {
        UserPrefs.putLongPref("sns_newtopic_senduid", uid);
    }

    /**
     * Returns -1 when there are no unread messages. It sorts the DAO's list in place before taking
     * the newest entry.
     */
    public static long getLatestSenderUid() {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        List<SnsMsgModel> messages = gameAdsCache == null ? null : gameAdsCache.getUnreadMsgModels();
        if (messages == null || messages.isEmpty()) {
            return -1;
        }
        sortMessagesByTimeDesc(messages);
        return messages.get(0).getSenderuid();
    }

    /**
     * Sorts in place, newest server time first. Explicit comparisons replace subtraction, so long
     * values cannot overflow the int result. Times 100 and 200 compare as 1, putting 200 first.
     * Collections.sort is stable, so equal times keep their order.
     */
    public static void sortMessagesByTimeDesc(List<SnsMsgModel> messages) {
        Collections.sort(messages, new Comparator<SnsMsgModel>() {
            public int compare(SnsMsgModel model, SnsMsgModel model2) {
                long time1 = model.getSrvtime();
                long time2 = model2.getSrvtime();
                if (time1 > time2) {
                    return -1;
                }
                if (time1 < time2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Counts type 1 and type 0 entries over stored comments plus drafts, and flags whether the
     * current user sent a type 0 entry. A null topic or no logged-in user returns a newly
     * constructed SnsPictureViewData with nothing set.
     */
    public static SnsPictureViewData buildPictureViewData(SnsTopicModel topic) {
        SnsPictureViewData pictureViewData = new SnsPictureViewData();
        if (topic == null) {
            return pictureViewData;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return pictureViewData;
        }
        boolean meFavored = false;
        int pl = 0;
        int cmt = 0;
        List<SnsCommentModel> comments = getCommentsAndDrafts(topic);
        if (comments != null) {
            for (SnsCommentModel c : comments) {
                if (c != null) {
                    if (c.getCommenttype() == 1) {
                        cmt++;
                    } else if (c.getCommenttype() == 0) {
                        pl++;
                        if (c.getSenderuid() == user.getUserId()) {
                            meFavored = true;
                        }
                    }
                }
            }
        }
        // Index 0 holds the type 1 count and index 1 the type 0 count. Two type 1 and three type 0
        // entries give {2, 3}.
        int[] stats = new int[]{cmt, pl};
        pictureViewData.setData(stats);
        pictureViewData.setMeFavored(meFavored);
        return pictureViewData;
    }

    /**
     * Finds the current user's first type 0 entry among stored comments and drafts, and asks the
     * draft service to cancel it. If none is found, commentId 0 and rowId -1 are passed on.
     */
    public static void cancelMyFavor(SnsTopicModel topic) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null && topic != null) {
            long commentId = 0;
            long rowId = -1;
            for (SnsCommentModel c : getCommentsAndDrafts(topic)) {
                if (c.getCommenttype() == 0 && c.senderuid == user.getUserId()) {
                    commentId = c.getCommentid();
                    rowId = c.getRowid();
                    break;
                }
            }
            ServiceLocator.getSnsDraftService().cancelFavor(topic.getTopicid(), commentId, rowId);
        }
    }

    /**
     * Stored comments come first, then non-null drafts, which therefore must be a subtype of
     * SnsCommentModel. Drafts are appended to the list listComments returned. The topic must not
     * be null.
     */
    public static List<SnsCommentModel> getCommentsAndDrafts(SnsTopicModel topic) {
        List<SnsCommentModel> result = getCommentsForTopic(topic.getTopicid());
        if (result == null) {
            result = new ArrayList();
        }
        List<SnsDraftModel> drafts = getDraftsForTopic(topic.getTopicid());
        if (drafts != null) {
            for (SnsDraftModel c : drafts) {
                if (c != null) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    /**
     * Same test as buildPictureViewData's flag, but drafts are checked before stored comments and
     * the first match returns true.
     */
    public static boolean hasMyFavor(SnsTopicModel topic) {
        if (topic == null) {
            return false;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return false;
        }
        List<SnsDraftModel> drafts = getDraftsForTopic(topic.getTopicid());
        if (drafts != null && drafts.size() > 0) {
            for (SnsDraftModel c : drafts) {
                if (c == null) {
                    continue;
                } else if (c.getCommenttype() == 0 && c.getSenderuid() == user.getUserId()) {
                    return true;
                }
            }
        }
        List<SnsCommentModel> comments = getCommentsForTopic(topic.getTopicid());
        if (comments == null || comments.size() == 0) {
            return false;
        }
        for (SnsCommentModel c2 : comments) {
            if (c2 == null) {
                continue;
            } else if (c2.getCommenttype() == 0 && c2.getSenderuid() == user.getUserId()) {
                return true;
            }
        }
        return false;
    }

    public static List<SnsTopicModel> getTopicsInRange(int topictype, long minId, long maxId) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listTopicsPage(topictype, minId, maxId);
    }

    /**
     * Logs the starting id, then forwards to listTopicsByType.
     */
    public static List<SnsTopicModel> getTopicsBeyondId(int type, long currentLastTopicId) {
        AZusLog.e(TAG, "getTopicModelBeyondId  currentLastTopicId == " + currentLastTopicId);
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        return gameAdsCache.listTopicsByType(type, currentLastTopicId);
    }

    /**
     * A non-draft is always publishable. A draft is not when getDrafstatus() is 1 or 3. Nulling
     * non-drafts first lets the cast below succeed for any input.
     */
    public static boolean isPublishable(SnsTopicModel topic) {
        if (!(topic instanceof SnsDraftModel)) {
            topic = null;
        }
        SnsDraftModel draft = (SnsDraftModel) topic;
        if (draft == null) {
            return true;
        }
        if (draft.getDrafstatus() == 3 || draft.getDrafstatus() == 1) {
            return false;
        }
        return true;
    }

    /**
     * Skips content that is empty after trimming; the untrimmed text is what gets sent. content
     * must not be null, since trim is called on it.
     */
    public static void sendComment(long topicId, String content, long sendToCocoId) {
        if (!TextUtils.isEmpty(content.trim())) {
            ServiceLocator.getSnsDraftService().sendComment(topicId, content, sendToCocoId);
        }
    }

    public static void removeTopic(long topicId) {
        ServiceLocator.getSnsDraftService().deleteTopic(topicId);
    }

    /**
     * True when getDraftsByRange(1, 3) returns at least one draft. False without a DAO.
     */
    public static boolean hasPendingDrafts() {
        if (DaoManager.getInstance().getSnsCache() == null) {
            return false;
        }
        List<SnsDraftModel> draftsOverThreshold = getDraftsByRange(1, 3);
        if (draftsOverThreshold == null || draftsOverThreshold.size() <= 0) {
            return false;
        }
        return true;
    }

    public static void openFriendCircle(Context context) {
        MainTabNavigator.open(context, 33);
    }

    public static void openReplyEditor(Context context, long rowId, long sendToUid, long topicId) {
        Intent intent = new Intent();
        intent.putExtra("extra_rowid", rowId);
        intent.putExtra("extra_replyto_uid", sendToUid);
        intent.putExtra("extra_topicid", topicId);
        MainTabNavigator.open(context, 32, intent);
    }

    /**
     * Same extras as openReplyEditor, but starts MainTabActivity directly, with key_fragment set
     * to FRAGMENT_MOMENT_DETAIL.
     */
    public static void openMainTabWithReply(Context context, long rowId, long sendToUid, long topicId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("extra_rowid", rowId);
        intent.putExtra("extra_replyto_uid", sendToUid);
        intent.putExtra("extra_topicid", topicId);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MOMENT_DETAIL);
        context.startActivity(intent);
    }

    public static void initToolbar(Toolbar toolbar) {
    }

    public static void openContactDetail(Context context, long cocoId) {
        Intent intent = new Intent();
        intent.putExtra("cocoIdIndex", cocoId);
        MainTabNavigator.open(context, 31, intent);
    }

    public static void clearSnsCache() {
        SnsRequestManager.getInstance().syncSnsData();
    }

    /**
     * Returns the page size stored by handleRefreshResponse, or 20 until one has been stored.
     */
    public static int getPageSize() {
        return BabaApplication.getPreferences().getInt(PrefKeys.keySnsPageSize, 20);
    }

    public static void setPageSize(int pageSize) {
        BabaApplication.getPreferences().putInt(PrefKeys.keySnsPageSize, pageSize);
        AZusLog.e(TAG, "pageSize=== " + pageSize);
    }

    /**
     * Asks the DAO to sync topics of the given type; handleRefreshResponse passes type 1. Without
     * a DAO it completes the callback directly.
     */
    public static void loadPageOfTopics(int type, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        gameAdsCache.syncByType(type, callback);
    }

    /**
     * True when getNotifyId finds an entry for the id. False without a DAO.
     */
    public static boolean hasCommentById(long commentId) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return false;
        }
        return gameAdsCache.getNotifyId(commentId) != null;
    }

    /**
     * Wraps each evtid in an SnsSrvNtfEvtidModel and saves them all in one DAO call. evtids and
     * its elements must be non-null.
     */
    public static void saveServerNotifyIds(List<Long> evtids) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        List<SnsSrvNtfEvtidModel> models = new ArrayList();
        for (Long evtid : evtids) {
            models.add(new SnsSrvNtfEvtidModel(evtid.longValue()));
        }
        gameAdsCache.saveNotifyIds(models);
    }

    /**
     * Saves reply text keyed by topic id (replyTo) and user (cocoId), with a new row id and the
     * current time. Non-positive topic ids are ignored, as in getDraft and deleteDraft.
     */
    public static void saveDraft(long replyTo, long cocoId, String content, int datatype) {
        SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (dao == null) {
            return;
        }
        if (replyTo <= 0) {
            return;
        }
        SnsDraftMsgModel draft = new SnsDraftMsgModel();
        draft.setRowid(SessionManager.getInstance().allocateRowId());
        draft.setTopicid(replyTo);
        draft.setReplyto(cocoId);
        draft.setContent(content);
        draft.setDatatype(datatype);
        draft.setSavetime(System.currentTimeMillis());
        dao.saveDraftMsg(draft);
    }

    public static SnsDraftMsgModel getDraft(long replyTo, long cocoId) {
        SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (dao == null) {
            return null;
        }
        if (replyTo <= 0) {
            return null;
        }
        return dao.getDraftMsg(replyTo, cocoId);
    }

    public static void deleteDraft(long replyTo, long cocoId) {
        SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (dao == null) {
            return;
        }
        if (replyTo <= 0) {
            return;
        }
        dao.deleteDraftMsg(replyTo, cocoId);
    }

    public static void clearTopicCache() {
        SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (dao == null) {
            return;
        }
        dao.listDraftMsgs();
    }

    public static void cleanup() {
        SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (dao == null) {
            return;
        }
        dao.clearDrafts();
    }

    /**
     * Loads up to count messages from minEvtId and attaches their topics and comments. Topics come
     * from topicCache, with one getTopicsByIds query for the missing ones. Comment messages whose
     * comment is not stored are dropped, while other messages are kept even without a topic. No
     * DAO gives null; no messages gives an empty list.
     */
    public static List<SnsMsgModel> getMessagesWithTopics(Map<Long, SnsTopicModel> topicCache, long minEvtId, int count) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return null;
        }
        List<SnsMsgModel> messages = gameAdsCache.listMsgs(minEvtId, count);
        List<SnsMsgModel> result = new ArrayList();
        if (messages == null || messages.isEmpty()) {
            return result;
        }
        // A non-null caller map is filled in place, so topics loaded here stay cached for the next
        // call.
        topicCache = fillTopicMap(topicCache, collectTopicIds(messages));
        for (SnsMsgModel message : messages) {
            SnsTopicModel topic = topicCache.get(Long.valueOf(message.getTopicid()));
            if (topic != null) {
                message.setTopic(topic);
            }
            if (message.isCommentMsg()) {
                SnsCommentModel comment = getCommentById(message.getCommentid());
                if (comment != null) {
                    message.setComment(comment);
                    result.add(message);
                }
            } else {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Only ids not already in the map are queried. The id set is modified, which collectTopicIds
     * allows by building a fresh set for each call.
     */
    private static Map<Long, SnsTopicModel> fillTopicMap(Map<Long, SnsTopicModel> topicMap, Set<Long> topicIds) {
        if (topicMap == null) {
            topicMap = new HashMap();
        }
        if (topicIds != null) {
            topicIds.removeAll(topicMap.keySet());
            if (!topicIds.isEmpty()) {
                List<SnsTopicModel> topics = getTopicsByIds(topicIds);
                if (topics != null) {
                    for (SnsTopicModel t : topics) {
                        topicMap.put(Long.valueOf(t.getTopicid()), t);
                    }
                }
            }
        }
        return topicMap;
    }

    /**
     * Returns null for an empty list, so fillTopicMap then skips the query.
     */
    private static Set<Long> collectTopicIds(List<SnsMsgModel> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        Set<Long> result = new HashSet();
        for (SnsMsgModel m : messages) {
            result.add(Long.valueOf(m.getTopicid()));
        }
        return result;
    }

    /**
     * Collects evtids into a set, so duplicates collapse, and calls syncTopicIdsWithFlag with the
     * flag true. messages must be non-null.
     */
    public static void markEvtidsRead(Set<SnsMsgModel> messages, SyncDone callback) {
        SnsDao gameAdsCache = DaoManager.getInstance().getSnsCache();
        if (gameAdsCache == null) {
            return;
        }
        Set<Long> evtIdSet = new HashSet();
        for (SnsMsgModel msg : messages) {
            evtIdSet.add(Long.valueOf(msg.getEvtid()));
        }
        gameAdsCache.syncTopicIdsWithFlag(evtIdSet, callback, true);
    }
}
