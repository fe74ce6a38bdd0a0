/*
 * Shows a contact card passed as JSON in the launching intent, lets the user choose which phone
 * numbers, emails and company to keep, and then either sends the result as a chat message or saves
 * it to the phone's contacts. onCreate reads the extras, finds the views, wires the buttons and
 * builds the list, in that order. Each detail row reports check changes through one shared
 * listener. That listener rebuilds editedModel from the checked rows and updates the buttons.
 * originalModel stays as parsed and supplies the list rows and the name.
 */
package com.braranor.cocovoice.activity.chat.contactcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.contactcard.item.ContactCardHeaderItem;
import com.braranor.cocovoice.activity.chat.contactcard.item.ContactDetailItem;
import com.braranor.cocovoice.activity.chat.contactcard.item.EmptyContactItem;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCompanyModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactEmailModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactItemModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactPhoneModel;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactCardInfoActivity extends BaseActivity {

	private ListView listView;
	protected List<ListItem> items = new ArrayList<ListItem>();
	MultiTypeListAdapter adapter;

	/**
	 * 1 means send mode and 2 means view mode, as set by the ContactCardUtil launchers. It picks
	 * the title and whether the pick result area or the save button is shown.
	 */
	private int type;
	private ContactCardModel originalModel;
	/**
	 * Parsed separately from the same JSON, so it starts equal to originalModel without sharing
	 * objects with it. It is replaced wholesale on every row change.
	 */
	private ContactCardModel editedModel;
	/**
	 * Chat peer for sending; -1 when the intent carries no touid.
	 */
	private long targetUid;
	private int chatType;
	View pickResultView;
	View saveButton;
	View primaryActionButton;
	View sendButton;
	View cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntentExtras must run first because the title, list and buttons all read type and
		// the two models it sets.
		if (!readIntentExtras(getIntent())) {
			finish();
		}

		inflateAndAddView(R.layout.activity_contactcard_info);
		setBackNavigation(true);
		setTitle(type == 2 ? R.string.baba_view_contact
				: R.string.baba_send_contact);
		initViews();
		setupClickListeners();

		// Runs after initViews because it returns early while listView is still null.
		buildListItems();
		updateSaveSendVisibility();
		updateButtonsEnabled();
	}

	private void buildListItems() {
		if (listView == null || originalModel == null) {
			return;
		}

		items.clear();

		// Header item
		items.add(new ContactCardHeaderItem(originalModel, false));

		// Phone items
		List<ContactPhoneModel> phones = originalModel.getPhones();
		// Phones come first, then emails, then the company. This list order is the order
		// updateEditedModel re-adds checked rows in.
		if (!AppUtils.isEmpty(phones)) {
			for (ContactPhoneModel phone : phones) {
				items.add(new ContactDetailItem(phone, true, true, itemChangeListener));
			}
		}

		// Email items
		List<ContactEmailModel> emails = originalModel.getEmails();
		if (!AppUtils.isEmpty(emails)) {
			for (ContactEmailModel email : emails) {
				items.add(new ContactDetailItem(email, true, true, itemChangeListener));
			}
		}

		// Company item
		String company = originalModel.getCompany();
		if (!TextUtils.isEmpty(company)) {
			items.add(new ContactDetailItem(new ContactCompanyModel(company), true, true, itemChangeListener));
		}

		// Mark last item
		if (items.size() > 0) {
			// Only a detail row is flagged. When the card has no phones, emails or company, the
			// last item is the header and nothing is marked.
			ListItem lastItem = items.get(items.size() - 1);
			if (lastItem instanceof ContactDetailItem) {
				((ContactDetailItem) lastItem).setLast(true);
			}
		}

		// Empty item
		items.add(new EmptyContactItem());

		// The layout order matches the item kinds: header, detail row, empty footer.
		adapter = new MultiTypeListAdapter(listView, new int[] {
				R.layout.list_item_contactcard_item_head,
				R.layout.list_item_contactcard_item,
				R.layout.list_item_contactcard_item_empty }, items);

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.contactcard_list);
		pickResultView = findViewById(R.id.contactcard_pick_result);
		saveButton = findViewById(R.id.contactcard_save);
		// The save button also serves as the primary action, so its enabling and click handling go
		// through this alias.
		primaryActionButton = saveButton;
		sendButton = findViewById(R.id.contactcard_send);
		cancelButton = findViewById(R.id.contactcard_cancel);
	}

	private boolean readIntentExtras(Intent intent) {
		if (intent != null) {
			try {
				type = intent.getIntExtra("type", 1);
				String modelParam = intent.getStringExtra("model");
				// Both models come from the same string. If parsing yields null or throws, the
				// toString calls or the parse fail inside the try, originalModel stays null, and
				// the check below returns false.
				originalModel = JSONUtils.fromJson(modelParam, ContactCardModel.class);
				editedModel = JSONUtils.fromJson(modelParam, ContactCardModel.class);
				AZusLog.e("ContactCardInfoActivity", originalModel.toString());
				AZusLog.e("ContactCardInfoActivity", editedModel.toString());
				chatType = intent.getIntExtra("chattype", 0);
				targetUid = intent.getLongExtra("touid", -1L);
			} catch (Exception e) {
				AZusLog.e("ContactCardInfoActivity", e);
			}
			// True only when a positive type and a parsed model are both present.
			if (type > 0 && originalModel != null) {
				return true;
			}
		}
		return false;
	}

	private void setupClickListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Sends editedModel rather than the original, so only checked rows go out. The
					// reply context is looked up by the peer id as a string, and the screen closes
					// even if sending failed.
					String msg = JSONUtils.toJson(editedModel);
					ChatMessageSender
							.sendLink(
									targetUid,
									msg,
									chatType,
									ChatMessageUtil
											.buildRelateMsg(ChatControl
													.takeReplyMessageFor(String.valueOf(targetUid))));
				} catch (Exception e) {
					AZusLog.e("ContactCardInfoActivity", e);
				}
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		primaryActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactCardUtil.saveContactToPhonebook(ContactCardInfoActivity.this, editedModel);
				finish();
			}
		});
	}

	/**
	 * Created as a field initializer, so it already exists when buildListItems in onCreate hands
	 * it to each detail row.
	 */
	private ContactDetailItem.OnContactItemChangedListener itemChangeListener = new ContactDetailItem.OnContactItemChangedListener() {
		@Override
		public void onItemChanged(ContactDetailItem item) {
			adapter.notifyDataSetChanged();
			updateEditedModel();
		}
	};

	private void updateEditedModel() {
		// Rebuilt from scratch rather than patched. The names always come from originalModel, then
		// each checked detail row is added in list order. Example: with two phones and one email,
		// unchecking the second phone yields a model with the first phone and the email.
		editedModel = new ContactCardModel();
		editedModel.setFirstName(originalModel.getFirstName());
		editedModel.setMiddleName(originalModel.getMiddleName());
		editedModel.setLastName(originalModel.getLastName());

		try {
			for (ListItem item : items) {
				if (!(item instanceof ContactDetailItem)) {
					continue;
				}

				ContactDetailItem detailItem = (ContactDetailItem) item;
				if (!detailItem.isChecked()) {
					continue;
				}

				ContactItemModel model = detailItem.getItem();
				if (model instanceof ContactPhoneModel) {
					ContactPhoneModel phone = (ContactPhoneModel) model;
					editedModel.add(phone);
					continue;
				}

				if (model instanceof ContactEmailModel) {
					ContactEmailModel email = (ContactEmailModel) model;
					editedModel.add(email);
					continue;
				}

				if (model instanceof ContactCompanyModel) {
					ContactCompanyModel company = (ContactCompanyModel) model;
					editedModel.setCompany(company.getCompany());
				}
			}
		} catch (Exception e) {
			AZusLog.e("ContactCardInfoActivity", e);
		}
		refreshState();
	}

	private void refreshState() {
		updateButtonsEnabled();
	}

	private void updateSaveSendVisibility() {
		boolean toSendView = type == 1;
		pickResultView.setVisibility(toSendView ? View.VISIBLE : View.GONE);
		// Send mode hides the save button and shows the pick result area; view mode does the
		// reverse. The send button's visibility is not changed here.
		saveButton.setVisibility(toSendView ? View.GONE : View.VISIBLE);
	}

	private void updateButtonsEnabled() {
		if(editedModel != null){
			// Both actions use the same validity test, so they are enabled and disabled together.
			primaryActionButton.setEnabled(editedModel.isValibale());
			sendButton.setEnabled(editedModel.isValibale());
		}
	}

}
