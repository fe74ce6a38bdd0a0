/*
 * Shows the nearby-group notification list: audit results for group creation and info edits, join
 * requests waiting for the user's decision, and results of join requests. loadActionModels reads
 * every row from the social-group action cache on a background executor, then posts the list back
 * to replace actionModels, redraw the adapter and toggle the empty view. A
 * kDAOAction_SocialGroupActionModel broadcast triggers the same reload. Accept or reject taps send
 * auditJoinGroupApply, and its ACTION_auditJoinGroupApply reply is reported by toast. The
 * nearby-group notify state is cleared when the page is created and again whenever it is prepared.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.SocialGroupActionModel;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.ESocialGroupEvntNtfType;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupNearbyAssistantFragment extends ActionBarBaseFragment {
  private PullLoadMoreRecyclerView recyclerView;
  private TextView emptyView;

  private ActionListAdapter adapter;
  /**
   * Starts as an empty list so getItemCount works before the first load finishes; updateActionList
   * replaces it as a whole rather than editing it in place.
   */
  private List<SocialGroupActionModel> actionModels = new ArrayList();

  /**
   * One formatter and one Date are shared by all rows: bindItemHolder overwrites eventDate with
   * each row's server time just before formatting it, so they carry no per-row state between
   * binds.
   */
  private SimpleDateFormat dateFormat;
  private Date eventDate;
  /**
   * Loaded in onCreate2 and used as the placeholder while a join request's applicant avatar loads.
   */
  private Drawable defaultAvatar;

  /**
   * Set from the join-request row whose accept button was last tapped. Read when an audit reply
   * reports that the member limit was exceeded.
   */
  private int maxMemberCount;

  public GroupNearbyAssistantFragment() {
    // The date pattern uses the app's language locale, read once when the fragment is constructed;
    // a later language change does not reach this formatter.
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageManager.getInstance().getLocale());
    eventDate = new Date();
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    super.onCreate2(savedInstanceState);
    defaultAvatar = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);

    // The notify state is cleared here and again in onPrepared, so it is reset each time the page
    // is prepared, not only when it is first created.
    GroupNearbyUtils.clearNotifyState();
  }

  @Override
  public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // A destroyed fragment builds no view and returns null, which also skips setupPage and the
    // first load.
    if (this.isDestroyed()) {
      return null;
    } else {
      View view = super.createView(inflater, container, savedInstanceState);
      this.setupPage();
      // The first load starts only after setupPage has created the adapter and the views that
      // updateActionList touches.
      this.loadActionModels();
      return view;
    }
  }

  private void setupPage() {
    View contentView = this.addCustomView(R.layout.activity_groupnearby_assistant);
    this.setNavigationBackVisible(true);
    this.setTitleRes2(R.string.baba_social_group_gass);
    // The Settings menu item opens navigator page 222 in the host activity.
    this.addMenuItem(1, new ActionBarBaseFragment.MenuItemInfo(1, R.string.Settings, R.drawable.ic_settings, 0, new ActionBarBaseFragment.MenuItemListener() {
      @Override
      public void onActionSelected() {
        MainTabNavigator.open(activity, 222);
      }
    }));
    this.refreshMenu();

    emptyView = (TextView) contentView.findViewById(R.id.view_empty);
    recyclerView = (PullLoadMoreRecyclerView) contentView.findViewById(R.id.groupnearby_assistant);
    // Pull-to-refresh and push-to-load-more are both off; the list changes only through
    // loadActionModels.
    recyclerView.setPullRefreshEnable(false);
    recyclerView.setPushRefreshEnable(false);
    recyclerView.setLinearLayout();
    adapter = new ActionListAdapter();
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void addReceiverActions(IntentFilter filter) {
    // The DAO broadcasts carry this action plus one of the categories below; Android matches a
    // filter only if every category of the intent is listed, so row removals, row replacements and
    // session clears all get through.
    filter.addAction("kDAOAction_SocialGroupActionModel");
    filter.addAction("ACTION_auditJoinGroupApply");
    filter.addCategory("kDAOCategory_RowRemove");
    filter.addCategory("kDAOCategory_RowReplace");
    filter.addCategory("kDAOCategory_CleaerSession");
  }

  @Override
  protected void handleBroadcast(Context context, Intent intent) {
    String action = intent.getAction();
    // Any change to the action cache reloads the whole list from the DAO rather than patching a
    // single row.
    if ("kDAOAction_SocialGroupActionModel".equals(action)) {
      loadActionModels();
    } else if ("ACTION_auditJoinGroupApply".equals(action)) {
      // Every audit reply dismisses the loading state, whatever its error code.
      dismissLoading();
      // Only 193 is success and shows nothing; a missing ERRCODE reads as 194 and, unless it
      // matches one of the known errors, ends in the network-error toast with the code extra.
      int errcode = intent.getIntExtra("ERRCODE", 194);
      int message = intent.getIntExtra("code", 0);
      if (errcode == 193) {
        // success: nothing to show
      } else if (errcode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED.getValue()) {
        // The cap comes from maxMemberCount, which is taken from the last accepted join-request row.
        this.showShortToast(AppUtils.formatString(R.string.baba_group_maxcap, new Object[]{this.maxMemberCount}));
      } else if (errcode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_NOT_EXISTED.getValue()) {
        // An applicant who no longer exists is reported to the user as an expired request.
        this.showShortToast(AppUtils.getString(R.string.groups_nearby_request_expired));
      } else {
        this.showErrorToast(R.string.network_error, message);
      }
    } else {
      // Broadcasts other than these two actions are passed to the base class.
      super.handleBroadcast(context, intent);
    }

  }

  private void loadActionModels() {
    // The DAO read runs on the shared background executor, not on the caller's thread; only the
    // resulting list is handed to updateActionList.
    GlobalQueueHolder.BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        final List<SocialGroupActionModel> models = DaoManager.getInstance().getSocialGroupActionCache().listActions();
        updateActionList(models);
      }
    });
  }

  private void updateActionList(final List<SocialGroupActionModel> models) {
    // The list swap and all view changes happen inside a posted runnable, not on the executor
    // thread that called this method.
    this.post(new Runnable() {
      @Override
      public void run() {
        actionModels = models;
        // A null result from listActions becomes an empty list, so getItemCount and the empty-view
        // check never see null.
        if (actionModels == null) {
          actionModels = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
        // Example: a cache with no rows hides the list and shows emptyView; with one or more rows
        // it is the other way round.
        if (actionModels.isEmpty()) {
          recyclerView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
        } else {
          recyclerView.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onPrepared() {
    super.onPrepared();
    GroupNearbyUtils.clearNotifyState();
  }

  @Override
  public int getFragmentKey() {
    return 221;
  }

  /**
   * The adapter reads the outer actionModels field directly, so its count and rows always follow
   * the latest list set by updateActionList.
   */
  private final class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ActionViewHolder> {

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
      bindItemHolder(holder, position);
    }

    public ActionListAdapter.ActionViewHolder createItemHolder(ViewGroup parent, int viewType) {
      return new ActionListAdapter.ActionViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_group_assistant, parent, false));
    }

    public void bindItemHolder(ActionListAdapter.ActionViewHolder holder, int position) {
      // Holders are recycled, so each branch below sets the visibility and text of the views it
      // uses; the row click listener is cleared first and set again only for join requests that
      // have applicant data.
      final SocialGroupActionModel model = actionModels.get(position);
      eventDate.setTime(model.getSrvTime());
      holder.timeText.setText(dateFormat.format(eventDate));
      holder.parentLayout.setOnClickListener(null);
      // Creation audit result: the avatar comes from UserDataManager.getUser(10000L), and the VIEW
      // button is shown only when both the audit message and the group info exist.
      if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply.getValue() == model.getType()) {  //申请创建群号(显示已申请的圈子)
        holder.avatarWidget.setUser(UserDataManager.getUser(10000L));
        holder.statusParent.setVisibility(View.GONE);
        holder.chatViewButton.setVisibility(null != model.auditCreateGroupApplyMsgPB && null != model.groupInfoPB ? View.VISIBLE : View.GONE);
        holder.chatViewButton.setText(R.string.VIEW);
        holder.descText.setText("");
        if (null != model.auditCreateGroupApplyMsgPB) {
          final GroupInfoPB model2 = model.groupInfoPB;
          if (null != model2) {
            // A rejected application opens a preview of the group info; an accepted one opens the
            // group chat, passing gid as a string (gid 42 becomes "42").
            if (model.auditCreateGroupApplyMsgPB.reject) { //是否拒绝
              holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_requestrej,
                  new Object[]{model.groupInfoPB.name}));
              holder.chatViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  GroupNearbyUtils.showGroupInfoPreview(GroupNearbyAssistantFragment.this, model2);
                }
              });

            } else {
              holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_requestacc,
                  new Object[]{model.groupInfoPB.name}));
              holder.chatViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  CallUtil.openChatSessionType1(GroupNearbyAssistantFragment.this.activity, model2.gid + "");

                }
              });
            }
          }

        }
      } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_SocialGroupInfoChange.getValue() == model.getType()) { //编辑群信息
        holder.avatarWidget.setUser(UserDataManager.getUser(10000L));
        holder.statusParent.setVisibility(View.GONE);
        holder.chatViewButton.setVisibility(null != model.auditEditGroupApplyMsgPB && null != model.groupInfoPB ? View.VISIBLE : View.GONE);
        holder.chatViewButton.setText(R.string.VIEW);
        holder.descText.setText("");
        if (null != model.auditEditGroupApplyMsgPB) {
          final GroupInfoPB model2 = model.groupInfoPB;
          if (null != model2) {
            if (model.auditEditGroupApplyMsgPB.reject) {  //是否拒绝
              holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_updateinforej,
                  new Object[]{model.groupInfoPB.name}));
              holder.chatViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  GroupNearbyUtils.showGroupInfoAsModel(GroupNearbyAssistantFragment.this, model2);
                }
              });
            } else {
              holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_updateinfoacc, new Object[]{model2.name}));
              holder.chatViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  CallUtil.openChatSessionType1(GroupNearbyAssistantFragment.this.activity, model2.gid + "");

                }
              });
            }
          }


        }
      } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_ApplyJoinGroup.getValue() == model.getType()) {  //申请加入群号（显示请求进群的用户）
        // Join request from another user: the accept/reject area is shown and the VIEW button
        // hidden; maxCount is captured now so that the accept tap can record it.
        holder.statusParent.setVisibility(View.VISIBLE);
        holder.chatViewButton.setVisibility(View.GONE);
        final int maxCount = model.groupInfoPB.maxCount;
        if (null != model.applyJoinGroupMsgPB) {
          // A null isVip on the applicant counts as not VIP.
          boolean isVip = model.applyJoinGroupMsgPB.applicant.isVip == null ? false : model.applyJoinGroupMsgPB.applicant.isVip.booleanValue();
          holder.avatarWidget.loadImageWithVip(ImageUrlUtils.toThumbnail200(model.applyJoinGroupMsgPB.applicant.avatar), defaultAvatar, isVip);
          holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_joinalert,
              new Object[]{model.applyJoinGroupMsgPB.applicant.nickName, model.groupInfoPB.name}));
          // Tapping the row opens a one-to-one chat with the applicant's uid.
          final long userId = model.applyJoinGroupMsgPB.applicant.uid;
          holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CallUtil.openChatByCocoId(GroupNearbyAssistantFragment.this.activity, userId);
            }
          });
        }

        // myoperate 1 shows the accepted label and 2 the rejected label; any other value, 0
        // included, keeps the request pending with both buttons visible.
        if (1 == model.getMyoperate()) { //接受
          holder.statusText.setVisibility(View.VISIBLE);
          holder.statusText.setText(R.string.baba_social_group_accepted);
          holder.acceptButton.setVisibility(View.GONE);
          holder.rejectButton.setVisibility(View.GONE);
        } else if (2 == model.getMyoperate()) { //拒绝
          holder.statusText.setVisibility(View.VISIBLE);
          holder.statusText.setText(R.string.baba_social_group_rejected);
          holder.acceptButton.setVisibility(View.GONE);
          holder.rejectButton.setVisibility(View.GONE);
        } else {
          holder.statusText.setVisibility(View.GONE);
          holder.acceptButton.setVisibility(View.VISIBLE);
          holder.rejectButton.setVisibility(View.VISIBLE);
          holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // maxMemberCount is written only on accept, so a reject tap leaves whatever an
              // earlier accept stored; the second auditJoinGroupApply argument is false here and
              // true in the reject handler.
              maxMemberCount = maxCount;
              commitHost();
              GroupRpcRequestService.auditJoinGroupApply(model, false, null);
            }
          });
          holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              commitHost();
              GroupRpcRequestService.auditJoinGroupApply(model, true, null);
            }
          });
        }
      } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditJoinGroupApply.getValue() == model.getType()) {//（显示加入群结果）
        // Result of a join request: the avatar shows the group from getGroupModel; an accepted
        // result offers a start-chatting button, and a rejected result or a missing audit message
        // hides it.
        holder.statusParent.setVisibility(View.GONE);
        holder.avatarWidget.setGroup(model.getGroupModel());
        if (null != model.auditJoinGroupApplyMsgPB) {
          if (model.auditJoinGroupApplyMsgPB.reject) {
            holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_joingrberej,
                new Object[]{model.groupInfoPB.name}));
            holder.chatViewButton.setVisibility(View.GONE);
          } else {
            holder.descText.setText(AppUtils.formatString(R.string.baba_social_group_joingrbeacc,
                new Object[]{model.groupInfoPB.name}));
            holder.chatViewButton.setText(R.string.launch_start_chatting);
            holder.chatViewButton.setVisibility(View.VISIBLE);
            holder.chatViewButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                String groupId = String.valueOf(model.groupInfoPB.gid);
                CallUtil.openChatSessionType1(GroupNearbyAssistantFragment.this.activity, groupId);
              }
            });
          }
        } else {
          holder.descText.setText("");
          holder.chatViewButton.setVisibility(View.GONE);
        }
      }
      // Every row type gets the long-press delete sheet, installed after the branches so it
      // replaces any listener left from the holder's previous binding.
      holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          ActionSheet actionSheet = ActionSheetFactory.create(v.getContext());
          actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemSelected(Context context, int position) {
              // The check compares against the first argument passed to addItem below, which is
              // the Delete string resource.
              if (R.string.Delete == position) {
                AlertDialogBuilder.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(R.string.talk_delete_message_alert).setNegativeButton(R.string.Cancel,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                      }
                    }).setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Deletion only touches the action cache; the visible list changes when it is
                    // next reloaded, for example on a kDAOAction_SocialGroupActionModel broadcast.
                    DaoManager.getInstance().getSocialGroupActionCache().deleteAction(model);
                  }
                }).build().show();
              }
            }
          });
          actionSheet.addItem(R.string.Delete, R.string.Delete);
          actionSheet.show();
          return true;
        }
      });
    }

    @Override
    public int getItemCount() {
      return actionModels.size();
    }

    /**
     * Holds the row views, looked up once per inflated item_group_assistant layout so that binding
     * does not search for them again.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
      private View parentLayout;
      private ContactAvatarWidget avatarWidget;
      private TextView descText;
      private TextView reasonText;
      private TextView timeText;
      private Button acceptButton;
      private Button rejectButton;
      private TextView statusText;
      private View statusParent;
      private Button chatViewButton;

      public ActionViewHolder(View itemView) {
        super(itemView);
        parentLayout = itemView.findViewById(R.id.parentlayout);
        avatarWidget = (ContactAvatarWidget) itemView.findViewById(R.id.avatar);
        descText = (TextView) itemView.findViewById(R.id.desc);
        reasonText = (TextView) itemView.findViewById(R.id.reason);
        timeText = (TextView) itemView.findViewById(com.norlanex.mdt.R.id.time);
        acceptButton = (Button) itemView.findViewById(R.id.accept);
        rejectButton = (Button) itemView.findViewById(R.id.reject);
        statusText = (TextView) itemView.findViewById(R.id.accept_reject_status);
        statusParent = itemView.findViewById(R.id.accept_reject_parent);
        chatViewButton = (Button) itemView.findViewById(R.id.chat_view_btn);
      }
    }
  }
}
