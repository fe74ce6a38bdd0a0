/*
 * Backs a list of VIP plans, turning each cash or coin plan into a row with a duration name, a
 * savings text and either a dollar price button or a coin count. The owner passes plans in through
 * resetData and may set a delegate. A row click starts a cash purchase directly, while a coin plan
 * goes through a balance check and a confirmation dialog before coins are charged and the delegate
 * is told. Rows are recycled, with a ViewHolder kept in each row's tag.
 */
package com.braranor.cocovoice.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;

import java.util.List;
import java.util.UUID;

public class VipCenterListAdapter extends BaseAdapter {
	private Activity activity;
	private List<VIPPlanItem> plans;
	/**
	 * Optional listener told after a coin purchase is confirmed; it may stay null.
	 */
	private Delegate delegate;

	public VipCenterListAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		return plans == null ? 0 : plans.size();
	}

	@Override
	public VIPPlanItem getItem(int position) {
		// Out-of-range positions or missing data yield null, which bindItem treats as nothing to
		// show.
		if (plans == null || position < 0 || position >= plans.size()) {
			return null;
		}

		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh rows are inflated and given a holder; recycled rows already carry one in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_vip_plan, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.bindItem(getItem(position));

		return convertView;
	}

	/**
	 * Only swaps the list reference; the caller needs to call notifyDataSetChanged afterwards for
	 * the rows to redraw.
	 */
	public void resetData(List<VIPPlanItem> planItems) {
		plans = planItems;
	}

	class ViewHolder {
		View itemView;
		ImageView icon;
		TextView nameText;
		TextView descriptionText;
		TextView actionButton;
		View coinWrapper;
		TextView coinCountText;

		ViewHolder(View itemView) {
			this.itemView = itemView;
			icon = (ImageView) itemView.findViewById(R.id.vip_plan_icon);
			nameText = (TextView) itemView.findViewById(R.id.vip_plan_name);
			descriptionText = (TextView) itemView.findViewById(R.id.vip_plan_description);
			actionButton = (TextView) itemView.findViewById(R.id.vip_plan_btn);
			coinWrapper = itemView.findViewById(R.id.vip_plan_coin_wrapper);
			coinCountText = (TextView) itemView.findViewById(R.id.vip_plan_coin_cnt);
		}

		void bindItem(VIPPlanItem planItem) {
			if (planItem == null) {
				return;
			}
			// The icon background's drawable level is picked by duration: 1, 3, 6 and 12 months
			// map to 5, 15, 25 and 35, and any other duration keeps the default 35, so a 24-month
			// plan shows the same level as a 12-month one.
			Drawable d = icon.getBackground();
			int level = 35;
			if (planItem.getDuration() == 1) {
				level = 5;
			} else if (planItem.getDuration() == 3) {
				level = 15;
			} else if (planItem.getDuration() == 6) {
				level = 25;
			} else if (planItem.getDuration() == 12) {
				level = 35;
			}
			d.setLevel(level);
			
			// A one-month plan uses its own string; other durations fill in the month count, e.g.
			// a duration of 6 is passed as the argument "6".
			String name = planItem.getDuration() == 1 ?
					activity.getResources().getString(R.string.baba_vipcenter_1month) :
					activity.getResources().getString(R.string.baba_vipcenter_nmonths, planItem.getDuration() + "");
			// Prefixing the Unicode right-to-left mark sets the name's text direction to right to
			// left when the app language is right-aligned.
			if (LanguageSettingHelper.isRightAlignLanguage()) {
				name = "\u200F" + name;
			}
			nameText.setText(name);
			// Zero savings shows the standard-plan text; otherwise the percentage is passed with a
			// sign, e.g. 20 becomes "20%".
			String desc = planItem.getSavePercentage() == 0 ?
					activity.getResources().getString(R.string.baba_vipcenter_standardplan) :
					activity.getResources().getString(R.string.baba_vipcenter_savepct, planItem.getSavePercentage() + "%");
			descriptionText.setText(desc);

			// Each branch sets the visibility of both views because a recycled row may last have
			// shown the other pay type.
			if (planItem.getPayType() == VIPPlanItem.PAY_TYPE_CASH) {
				coinWrapper.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("US$ " + planItem.getPrice());
			} else if (planItem.getPayType() == VIPPlanItem.PAY_TYPE_COIN) {
				coinWrapper.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);
				coinCountText.setText(planItem.getPrice());
			}

			// Listeners are rebound on every bind so that a recycled row acts on its current plan.
			bindClickListener(planItem);
		}

		private void bindClickListener(final VIPPlanItem planItem) {
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The casts rely on the pay type matching the class: cash plans are
					// CashVIPPlan and coin plans are CoinVIPPlan.
					if (planItem.getPayType() == VIPPlanItem.PAY_TYPE_CASH) {
						CashVIPPlan item = (CashVIPPlan) planItem;
						CocoBizServiceMgr.getChargeService().buyProduct(
								activity, item.getProductId());
					} else if (planItem.getPayType() == VIPPlanItem.PAY_TYPE_COIN) {
						CoinVIPPlan item = (CoinVIPPlan) planItem;
						CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
						// With no logged-in user the click does nothing. A cost equal to the
						// balance counts as enough, e.g. 500 coins for a 500-coin plan opens the
						// confirmation.
						if (currentUser != null) {
							if (item.getCoinCostCount() > currentUser.getCoins()) {
								showLackOfCoinsDialog();
							} else {
								showBuyConfirmDialog(item);
							}
						}
					}
				}

			};
			// Both the whole row and the price button trigger the same action.
			this.itemView.setOnClickListener(l);
			actionButton.setOnClickListener(l);
		}
	}
	
	private void showLackOfCoinsDialog() {
		// Built on the current foreground activity and not cancelable, so the user has to pick
		// Cancel, whose listener does nothing, or OK, which opens the coin top-up page.
		CocoAlertDialog
				.newBuilder(CocoBaseActivity.currentActivity)
				.setMessage(R.string.baba_mycoins_lackofcoins)
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {

					}
				})
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {
						SomaFragmentPageUtil.startPage(activity, SomaFragmentPageUtil.FRAGMENT_COIN_TOPUP);
					}
				}).setCancelable(false).create().show();
	}

	private void showBuyConfirmDialog(final CoinVIPPlan planItem) {
		String name = planItem.getDuration() == 1 ?
				activity.getResources().getString(R.string.baba_vipcenter_1month) :
				activity.getResources().getString(R.string.baba_vipcenter_nmonths, planItem.getDuration() + "");
		CocoAlertDialog
				.newBuilder(CocoBaseActivity.currentActivity)
				.setMessage(
						activity.getResources().getString(R.string.baba_mycoins_buytips,
								name,
								planItem.getPrice()))
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int pos) {

							}
						})
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// A fresh random UUID goes with each confirmed charge, and the delegate is
						// told as soon as the call returns, not on a charge result.
						CocoBizServiceMgr.getChargeService().chargeByCoin(planItem.getProductId(),
								UUID.randomUUID().toString());
						if (delegate != null) {
							delegate.onPurchaseVIP(planItem);
						}
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Callback for a confirmed coin VIP purchase; cash purchases do not go through it.
	 */
	public interface Delegate {
		void onPurchaseVIP(VIPPlanItem planItem);
	}
}
