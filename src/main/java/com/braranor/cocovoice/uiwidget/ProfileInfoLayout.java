/*
 * Builds a vertical profile card of six rows (name, region, status, mobile phones, other phones
 * and emails), and each row stays hidden until data is given to it. The public setters reach rows
 * by fixed position in the rows list: 0 name, 1 region, 2 status, 3 mobile, 4 other phones, 5
 * emails. They cast to the row type at that position, so the order in initViews must match. The
 * row click handlers read editListener and phoneListener when clicked, so listeners may be set at
 * any time. uid, however, is read while phone items are built.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.contacts.model.EmailEntry;
import com.braranor.cocovoice.activity.friends.ProfileItemClickListener;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfoLayout extends LinearLayout {

    /**
     * Kept because the inner row classes inflate their layouts and resolve strings through it.
     */
    private Context context;

    private LinearLayout contentLayout;

    /**
     * Positions are fixed by initViews and hard-coded in every setter. Reordering the add calls
     * would route data to the wrong row or throw ClassCastException.
     */
    private List<ProfileRow> rows;
    private ProfileEditListener editListener;
    private ProfileItemClickListener phoneListener;

    /**
     * Compared with the current user's id inside PhoneRow.setPhones. setUid must therefore come
     * before setMobilePhones or setOtherPhones to hide call and message icons on one's own
     * profile.
     */
    private long uid;

    @SuppressLint("NewApi")
    public ProfileInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end in the same initViews, so a layout built from XML or from
        // code gets identical rows.
        initViews(context);
    }

    public ProfileInfoLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Assigned first because each row constructor below inflates its layout through this
        // field.
        this.context = context;
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        // Used only for contentLayout: full width, height wrapping the rows.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rows = new ArrayList<ProfileInfoLayout.ProfileRow>();

        StatusRow nameRow = new StatusRow(R.string.Name);
        rows.add(nameRow);

        StatusRow statusRow = new StatusRow(R.string.friend_country);
        rows.add(statusRow);

        StatusRow statusRow1 = new StatusRow(R.string.friend_status);
        rows.add(statusRow1);

        PhoneRow phoneRow = new PhoneRow(R.string.more_phone);
        rows.add(phoneRow);

        PhoneRow othPhoneRow = new PhoneRow(R.string.baba_profile_othphone);
        rows.add(othPhoneRow);

        EmailRow emailRow = new EmailRow(R.string.Email);
        rows.add(emailRow);

        // Every row's view is added now while still GONE, so the setters only toggle visibility
        // and never add views.
        for (ProfileRow row : rows) {
            contentLayout.addView(row.getView());
        }

        addView(contentLayout, params);
    }

    /**
     * A null or empty list hides the email row, and so does a list whose entries are all null or
     * blank.
     */
    public void setEmail(List<EmailEntry> emails) {
        ((EmailRow) rows.get(5)).setEmails(emails);
    }

    /**
     * The name row stays visible even for an empty name, which then shows the placeholder hint. An
     * empty value leaves any earlier text in place rather than clearing it.
     */
    public void setName(String name, boolean editable) {
        ((StatusRow) rows.get(0)).setTextOptional(name, editable);
    }

    /**
     * An empty or null status hides the status row entirely.
     */
    public void setStatus(String status) {
        ((StatusRow) rows.get(2)).setText(status);
    }

    /**
     * Unlike setStatus, this keeps the row visible even when the status is empty.
     */
    public void setStatusEditable(String status, boolean editable) {
        ((StatusRow) rows.get(2)).setTextEditable(status, editable);
    }

    public void setRegion(String region) {
        ((StatusRow) rows.get(1)).setText(region);
    }

    /**
     * Only the name and status rows consult this listener; clicking the region row does nothing.
     */
    public void setEditOnClick(ProfileEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Toggles clickability of the inner container that carries the click listener, not of the
     * whole row.
     */
    public void setStatusClickable(boolean clickable) {
        ((StatusRow) rows.get(2)).setClickable(clickable);
    }

    public void setRegionClickable(boolean clickable) {
        ((StatusRow) rows.get(1)).setClickable(clickable);
    }

    /**
     * labels is read by position alongside mobiles and may be shorter, but must not be null
     * because its size is read.
     */
    public void setMobilePhones(String countryCode, List<String> mobiles, List<String> labels, boolean useCall, boolean formatEnabled) {
        ((PhoneRow) rows.get(3)).setPhones(countryCode, mobiles, labels, useCall, formatEnabled);
    }

    public void setOtherPhones(String countryCode, List<String> otherPhones, List<String> labels, boolean useCall, boolean formatEnabled){
        ((PhoneRow) rows.get(4)).setPhones(countryCode, otherPhones, labels, useCall, formatEnabled);
    }

    public void setPhoneItemClick(ProfileItemClickListener listener) {
        this.phoneListener = listener;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    interface ProfileRow {
        public View getView();
    }

    /**
     * Non-static so it can read the outer context and the current editListener.
     */
    class StatusRow implements ProfileRow {
        private View rootView;
        private TextView titleView;
        private TextView valueView;
        private LinearLayout container;
        private ImageView editIcon;

        private StatusRow(int titleResId) {
            rootView = LayoutInflater.from(context).inflate(R.layout.profileinfo_status_item_layout, null);
            titleView = (TextView) rootView.findViewById(R.id.status_title_tv);
            container = (LinearLayout) rootView.findViewById(R.id.status_layout);
            valueView = (TextView) rootView.findViewById(R.id.status_tv);
            editIcon = (ImageView) rootView.findViewById(R.id.edit_view);
            titleView.setText(titleResId);
            // Only the name row gets a placeholder hint, shown while its value is empty.
            if (titleResId == R.string.Name) {
                String placeHolder = "(" + BabaApplication.getAppContext().getString(R.string.signupview_entername) + ")";
                valueView.setHint(placeHolder);
            }
            rootView.setVisibility(View.GONE);
            // Dispatch depends on the title resource. The name row calls onNameClick, the status
            // row calls onStatusClick, and the region row matches neither.
            container.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (editListener != null) {
                        if (titleResId == R.string.Name) {
                            editListener.onNameClick();
                        } else if (titleResId == R.string.friend_status) {
                            editListener.onStatusClick();
                        }
                    }
                }
            });
        }

        /**
         * Null or empty hides the whole row. Otherwise the text goes through EmojiManager and the
         * row is shown.
         */
        public void setText(String value) {
            if (!TextUtils.isEmpty(value)) {
                EmojiManager.setEmojiText(valueView, value);
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the row whatever the value, and shows the edit icon only when editable is true.
         */
        public void setTextEditable(String value, boolean editable) {
            rootView.setVisibility(View.VISIBLE);
            EmojiManager.setEmojiText(valueView, value);
            if (editable) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Always shows the row but writes the value only when it is non-empty.
         */
        public void setTextOptional(String value, boolean editable) {
            rootView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(value)) {
                EmojiManager.setEmojiText(valueView, value);
            }
            if (editable) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView() {
            return rootView;
        }

        public void setClickable(boolean enabled) {
            container.setClickable(enabled);
        }
    }

    /**
     * Lists several numbers under one title, inflating one item view per number into container.
     */
    class PhoneRow implements ProfileRow {
        private View rootView;
        private TextView titleView;
        private LinearLayout container;

        private PhoneRow(int titleResId) {
            rootView = LayoutInflater.from(context).inflate(R.layout.profileinfo_phone_item_layout, null);
            titleView = (TextView) rootView.findViewById(R.id.phone_tv);
            container = (LinearLayout) rootView.findViewById(R.id.phone_layout);
            titleView.setText(titleResId);
            rootView.setVisibility(View.GONE);
        }

        @SuppressLint("ResourceAsColor")
        public void setPhones(String countryCode, List<String> phones, List<String> labels, boolean useCall, boolean formatEnabled) {
            // Clearing first makes repeat calls replace the previous items instead of appending to
            // them.
            container.removeAllViews();
            if (phones == null || phones.isEmpty()) {
                rootView.setVisibility(View.GONE);
                return;
            }

            rootView.setVisibility(View.VISIBLE);

            int phonesSize = phones.size();
            for (int i = 0; i < phonesSize; ++i) {
                final String phone = phones.get(i);
                // A number whose prefix-stripped form comes out empty is skipped entirely: it gets
                // no item and no divider.
                String val = PhoneNumberFormatter.formatWithPrefixStripped(countryCode, phone);
                if (TextUtils.isEmpty(val)) {
                    continue;
                }
                // Optional second formatting pass, applied to the already prefix-stripped value.
                if (formatEnabled){
                    val = AppUtils.formatPhoneNumber(val);
                }
                String label = "";
                // Labels match numbers by position. With 3 numbers and 1 label, the second and
                // third numbers get the generic mobile label below.
                if (i < labels.size()) {
                    label = labels.get(i);
                }
                if (TextUtils.isEmpty(label)) {
                    label = context.getString(R.string.userpage_mobile_name);
                }
                View view = LayoutInflater.from(context).inflate(R.layout.mobile_item_layout, null);
                TextView mobileView = (TextView) view.findViewById(R.id.mobile_tv);
                TextView labelView = (TextView) view.findViewById(R.id.mobile_label);
                ImageView phoneIcon = (ImageView) view.findViewById(R.id.phone_icon);
                ImageView smstIcon = (ImageView) view.findViewById(R.id.sms_icon);
                LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
                container.addView(view);
                // The divider rule uses indexes into the input list. With 3 numbers, dividers
                // follow items 0 and 1 but not item 2.
                if (phonesSize >= 2 && i < phonesSize - 1) {
                    View lineView = new View(context);
                    lineView.setBackgroundResource(R.color.color_eeeeee);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
                    container.addView(lineView, params);
                }
                mobileView.setText(val);
                labelView.setText(label);
                // The video icon needs all three checks. Because && short-circuits, the raw number
                // is parsed as a long only when the first two pass, and a non-numeric number then
                // throws NumberFormatException.
                if (VoipManager.isAndroidAbove14() && UserPrefs.isVideoCallEnabled() && ContactsHelper.isFriend(Long.parseLong(phone))) {
                    phoneIcon.setImageResource(R.drawable.contact_info_videocall);
                } else {
                    phoneIcon.setImageResource(R.drawable.infor_btn_call);
                }

                // Both handlers pass the raw number from the input list, not the formatted text
                // shown on screen, and read phoneListener only when tapped.
                phoneIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (phoneListener != null) {
                            phoneListener.onPhoneClick(phone);
                        }
                    }
                });
                smstIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (phoneListener != null) {
                            phoneListener.onChatClick(phone);
                        }
                    }
                });

                // no call or message actions on one's own profile
                if (AppUtils.getCurrentUid() == uid) {
                    smstIcon.setVisibility(View.GONE);
                    phoneIcon.setVisibility(View.GONE);
                }
            }
            // If every number was skipped, no child was added, so the row shown earlier is hidden
            // again.
            if (container.getChildCount() <= 0) {
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView() {
            return rootView;
        }
    }

    /**
     * Reuses the phone row layout and its title and container ids, with one email item per
     * address.
     */
    class EmailRow implements ProfileRow {
        private View rootView;
        private TextView titleView;
        private LinearLayout container;

        private EmailRow(int titleResId) {
            rootView = LayoutInflater.from(context).inflate(R.layout.profileinfo_phone_item_layout, null);
            titleView = (TextView) rootView.findViewById(R.id.phone_tv);
            container = (LinearLayout) rootView.findViewById(R.id.phone_layout);
            titleView.setText(titleResId);
            rootView.setVisibility(View.GONE);
        }

        @SuppressLint("ResourceAsColor")
        public void setEmails(List<EmailEntry> emails) {
            container.removeAllViews();
            if (emails == null || emails.isEmpty()) {
                rootView.setVisibility(View.GONE);
                return;
            }

            rootView.setVisibility(View.VISIBLE);
            int emailsSize = emails.size();
            for (int i = 0; i < emailsSize; ++i) {
                final EmailEntry emailEntry = emails.get(i);
                // Null entries and blank addresses are skipped without an item.
                if (emailEntry == null || TextUtils.isEmpty(emailEntry.getAddress())) {
                    continue;
                }
                final String address = emailEntry.getAddress();
                View view = LayoutInflater.from(context).inflate(R.layout.email_item_layout, null);
                TextView emailView = (TextView) view.findViewById(R.id.email_tv);
                TextView typeView = (TextView) view.findViewById(R.id.email_type);
                ImageView emailIcon = (ImageView) view.findViewById(R.id.send_email_icon);
                container.addView(view);
                // Same divider rule as the phone row, counted over the input list size.
                if (emailsSize >= 2 && i < emailsSize - 1) {
                    View lineView = new View(context);
                    lineView.setBackgroundResource(R.color.color_eeeeee);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
                    container.addView(lineView, params);
                }
                emailView.setText(address);
                typeView.setText(emailEntry.getTypeLabel());
                // Email taps are routed through phoneListener's onEmailClick with the address as
                // shown.
                emailIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (phoneListener != null) {
                            phoneListener.onEmailClick(address);
                        }
                    }
                });
            }
            if (container.getChildCount() <= 0) {
                rootView.setVisibility(View.GONE);
            }

        }

        @Override
        public View getView() {
            return rootView;
        }
    }

    /**
     * Set through setEditOnClick; receives taps on the name and status rows.
     */
    public interface ProfileEditListener {
        void onNameClick();
        void onStatusClick();
    }
}
