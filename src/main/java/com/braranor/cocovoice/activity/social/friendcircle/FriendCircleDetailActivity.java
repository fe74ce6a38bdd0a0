/*
 * Shows one moment, found by the row id passed in the intent, with its comments and pending
 * comment drafts, and lets the user reply to it. The loader's doWork builds the moment and its
 * comments from the SNS cache, then posts back to update the list adapter and prepare the reply
 * input. Database and SNS broadcasts call refreshList and loadData again, so the screen rebuilds
 * whenever its data changes. The screen is closed when the intent gives no positive row id, and
 * again when a reload finds neither a draft nor a stored topic. onDestroy tears down the loader,
 * and loadData skips waking it once the screen is destroyed.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.ResendDraftItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleDetailActivity
  extends MomentsBaseActivity
{
  protected List<ListItem> items;
  /**
   * Stays -1 unless the intent supplies a row id, and initViews closes the screen unless it ends
   * up above zero.
   */
  long rowId = -1L;
  protected SnsModel topic;
  /**
   * Wakes at most every 500 ms. It is nulled in onDestroy, and loadData's isDestroyed check keeps
   * it from being used after that.
   */
  private TopicLoader loader = new TopicLoader(500);
  /**
   * A value of zero or less makes doWork look the topic up by rowId instead of by topic id.
   */
  private long topicId = -1L;
  
  @Override
  protected int getLayoutId2()
  {
    return R.layout.activity_friend_circle_detail;
  }
  
  @Override
  public int getFragmentKey()
  {
    return SomaFragmentPageUtil.FRAGMENT_MOMENT_DETAIL;
  }
  
  @Override
  public void onCreate2(Bundle bundle)
  {
    super.onCreate2(bundle);
    // initViews returns false when there is no intent or the row id is not positive.
    if (!initViews())
    {
      destroyFragment();
      return;
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle bundle)
  {
    super.onViewCreated(view, bundle);
    this.chatActionContainer.setPreImeCallBack(null);
    // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
    this.resizeLayout.setBackgroundColor(-1);
  }
  
  @Override
  public View createView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
  {
    return super.createView(inflater, group, bundle);
  }
  
  private boolean initViews()
  {
    Intent intent = getIntent2();
    if (intent != null)
    {
      this.rowId = intent.getLongExtra("extra_rowid", -1L);
      this.topicId = intent.getLongExtra("extra_topicid", -1L);
      this.replyTargetId = intent.getLongExtra("extra_replyto_uid", -1L);
      // Only the row id is checked, so topicId and replyTargetId may stay at -1.
      return this.rowId > 0L;
    }
    return false;
  }
  
  @Override
  protected void setupToolbar()
  {
    setTitleRes2(R.string.groups_nearby_details);
    setNavigationBackVisible(true);
  }
  
  @Override
  protected boolean shouldShowInput()
  {
    return true;
  }
  
  @Override
  protected void loadData()
  {
    if (isDestroyed()) {
      return;
    }
    this.loader.wakeUp();
  }
  
  @Override
  protected void setupAdapter()
  {
    // The screen holds a single moment, so paging and pull-to-refresh are both turned off.
    this.pullListView.setCanLoadMore(false);
    this.pullListView.setCanRefresh(false);
  }
  
  @Override
  protected void addReceiverActions(IntentFilter filter)
  {
    filter.addAction("kDAOAction_SnsTopicModelTable");
    filter.addAction("kDAOAction_SnsCommentModelTable");
    filter.addAction("kDAOAction_SnsmsgTable");
    filter.addAction("ACTION_SNS_DRAFT_ADD");
    filter.addAction("ACTION_SNS_REFRESH");
    filter.addAction("action_ackSnsEvt_end");
    filter.addAction("ACTION_DELETE");
    filter.addAction("action_report_sns_topic");
    // An IntentFilter matches only when every category of the intent is listed, so DAO broadcasts
    // carrying these row categories still reach handleBroadcast.
    filter.addCategory("kDAOCategory_RowReplace");
    filter.addCategory("kDAOCategory_RowRemove");
    filter.addCategory("kDAOCategory_RowProgress");
  }
  
  @Override
  protected void handleBroadcast(Context context, Intent intent)
  {
    String action = intent.getAction();
    AZusLog.e("MomentDetailActivity", "action== " + action);
    if ("action_report_sns_topic".equals(action))
    {
      // When the extra is missing, the default 834 falls to the default branch and no toast is
      // shown.
      switch (intent.getIntExtra("action_report_sns_topic", 834))
      {
      case 600: 
        showShortToast(R.string.Reported);
        break;
      case 601: 
        showShortToast(R.string.network_error);
        break;
      default: 
        break;
      }
    }
    else if (("kDAOAction_SnsTopicModelTable".equals(action)) || ("kDAOAction_SnsCommentModelTable".equals(action))
        || ("kDAOAction_SnsmsgTable".equals(action)) || ("ACTION_SNS_DRAFT_ADD".equals(action))
        || ("ACTION_SNS_REFRESH".equals(action)) || ("action_ackSnsEvt_end".equals(action))
        || ("ACTION_DELETE".equals(action)))
    {
      // Any data change rebuilds the list from scratch through a fresh loader pass.
      refreshList();
      loadData();
    }
  }
  
  @Override
  public void onDestroy()
  {
    // The null check keeps destroy from running twice, because the field is cleared right after.
    if (this.loader != null)
    {
      this.loader.destroy();
      this.loader = null;
    }
    super.onDestroy();
  }
  
  @Override
  protected void onInputReady()
  {
    // Only a publishable topic arms the reply input. pendingCommentId is set to -1 so the draft is
    // keyed to the topic with no comment.
    if ((this.topic != null) && (this.topic.getTopicModel() != null) && (SnsHelper.isPublishable(this.topic.getTopicModel())))
    {
      setReplyTarget(this.replyTargetId);
      this.pendingTopicId = this.topic.getTopicId();
      this.pendingCommentId = -1L;
    }
  }
  
  @Override
  public void sendPendingDraft()
  {
    // The typed text is saved under the pending ids, and both ids are then reset so a later call
    // cannot reuse them.
    SnsHelper.saveDraft(this.pendingTopicId, this.pendingCommentId, this.editText.getText().toString(), 0);
    this.pendingTopicId = -1L;
    this.pendingCommentId = -1L;
  }
  
  class TopicLoader
    extends AsyncLoader
  {
    public TopicLoader(int delay)
    {
      setIntervalMs(delay);
    }
    
    @Override
    protected void doWork()
    {
      ArrayList itemList = new ArrayList();
      SnsModel snsModel = new SnsModel();
      SnsDraftModel draftModel = DaoManager.getInstance().getSnsCache().getDraftByRowid(FriendCircleDetailActivity.this.rowId);
      // A draft is also a topic model, so one variable covers both paths.
      SnsTopicModel topicModel = draftModel;
      // a draft that was not sent successfully is shown as it is; otherwise the stored topic is loaded with its comments
      if ((topicModel != null) && (!draftModel.isSucessStatus()))
      {
        snsModel.setTopicModel(topicModel);
      }
      else
      {
        // For example, if the extras give rowid 12 and no topicid, topicId stays -1 and the lookup
        // becomes getTopicByrowid(12).
        if (FriendCircleDetailActivity.this.topicId <= 0L) {
          topicModel = DaoManager.getInstance().getSnsCache().getTopicByrowid(FriendCircleDetailActivity.this.rowId);
        } else {
          topicModel = DaoManager.getInstance().getSnsCache().getTopicBytopicid(FriendCircleDetailActivity.this.topicId);
        }
        if (topicModel != null)
        {
          snsModel.setTopicModel(topicModel);
          List<SnsCommentModel> comments = SnsHelper.getCommentsForTopic(topicModel.topicid);
          List<SnsDraftModel> commentDrafts = SnsHelper.getDraftsForTopic(topicModel.getTopicid());
          // Stored comments are added first and the topic's comment drafts are appended after
          // them.
          if ((comments != null) && (comments.size() > 0)) {
            snsModel.addComments(comments);
          }
          List<SnsCommentModel> draftComments = new ArrayList<SnsCommentModel>();
          if ((commentDrafts != null) && (commentDrafts.size() > 0)) {
            for (SnsDraftModel commentDraft : commentDrafts)
            {
              // Null drafts are skipped, and addComments still runs with an empty list when there
              // are none.
              if (commentDraft == null) {
                continue;
              }
              draftComments.add(commentDraft);
            }
          }
          snsModel.addComments(draftComments);
        }
      }
      // topicModel is still null here only when no unsent draft was found and the topic lookup
      // also returned nothing.
      if (topicModel != null)
      {
        FriendCircleDetailActivity.this.topic = snsModel;
        // Only a failed draft gets a resend row above the topic item. A draft that is neither
        // successful nor failed gets just the topic item.
        if ((topicModel instanceof SnsDraftModel))
        {
          SnsDraftModel failedDraft = (SnsDraftModel)topicModel;
          if (failedDraft.isFailStatus()) {
            itemList.add(new ResendDraftItem(failedDraft));
          }
        }
        itemList.add(new FriendCircleTopicItem(FriendCircleDetailActivity.this.topic, FriendCircleDetailActivity.this.imageSize, false, 2, FriendCircleDetailActivity.this));
        // The adapter gets a copy of the list, so items and the local list are separate lists.
        FriendCircleDetailActivity.this.items = new ArrayList(itemList);
        FriendCircleDetailActivity.this.post(new Runnable()
        {
          @Override
          public void run()
          {
            // The adapter is built once, with layouts in the order resend then topic, and later
            // loads only swap its items.
            if (FriendCircleDetailActivity.this.adapter == null) {
              FriendCircleDetailActivity.this.adapter = new MultiTypeListAdapter(FriendCircleDetailActivity.this.listView, new int[] { R.layout.friend_circle_resend_item, R.layout.friend_circle_topic_item }, FriendCircleDetailActivity.this.items);
            } else {
              FriendCircleDetailActivity.this.adapter.setItems(FriendCircleDetailActivity.this.items);
            }
            // onInputReady runs first because it sets the pending ids that loadDraft reads next.
            FriendCircleDetailActivity.this.onInputReady();
            FriendCircleDetailActivity.this.loadDraft(FriendCircleDetailActivity.this.pendingTopicId, FriendCircleDetailActivity.this.pendingCommentId);
          }
        });
        return;
      }
      // With the topic gone, the list is emptied, the topic is cleared, the screen is destroyed,
      // and the input container is collapsed in a posted task.
      if (FriendCircleDetailActivity.this.items != null) {
        FriendCircleDetailActivity.this.items.clear();
      }
      FriendCircleDetailActivity.this.topic = null;
      FriendCircleDetailActivity.this.destroyFragment();
      FriendCircleDetailActivity.this.post(new Runnable()
      {
        @Override
        public void run()
        {
          FriendCircleDetailActivity.this.collapseContainer();
        }
      });
    }
  }
}
