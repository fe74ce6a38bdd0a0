/*
 * Shows the details of one wallet transfer. setTransferDetail stores the payer id, the beneficiary
 * id, the transfer blob and the transfer time, and createView later fills the detail layout from
 * those fields in a single pass. The setter has to be called before the view is created, because
 * setupPage reads the fields only once. With no blob, the page shows its title bar and the
 * layout's own text.
 */
package com.braranor.cocovoice.activity.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.WalletTransferBlob;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *    交易详情页
 */
public class BillDetailFragment extends ActionBarBaseFragment{

    private WalletTransferBlob transferBlob;
    private long transferTime;
    private long payerId;
    private long beneficiaryId;

    /**
     * This only stores the values. Nothing is drawn until createView runs setupPage, so a call
     * made after the view exists does not change the page.
     */
    public void setTransferDetail(long payerId, long beneficiaryId,WalletTransferBlob transferBlob, long transferTime){
        this.payerId = payerId;
        this.beneficiaryId = beneficiaryId;
        this.transferBlob = transferBlob;
        this.transferTime = transferTime;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        return view;
    }

    private void setupPage() {
        View detailView = addCustomView(R.layout.bill_detail_main);
        setTitleRes2(R.string.groups_nearby_details);
        setNavigationBackVisible(true);
        // A null blob skips every field, so every text in the inflated layout keeps its default.
        if (transferBlob != null) {
            TextView ammount = (TextView) detailView.findViewById(R.id.transfer_ammount);
            ammount.setText(transferBlob.coin_amount + " " + transferBlob.coin_code);
            // Names come from the user cache. An id with no cached user gives a null name, and
            // TextView.setText shows null as empty text.
            UserModel beneficiary = UserDataManager.getUser(beneficiaryId);
            String beneficiaryName = beneficiary == null ? null : beneficiary.getDisplayName();
            TextView detailBeneficiary = (TextView) detailView.findViewById(R.id.detail_beneficiary);
            detailBeneficiary.setText(beneficiaryName);
            UserModel payer = UserDataManager.getUser(payerId);
            String payerName = payer == null ? null : payer.getDisplayName();
            TextView detailPayer = (TextView) detailView.findViewById(R.id.detail_payer);
            detailPayer.setText(payerName);
            TextView detailExtraInfo = (TextView) detailView.findViewById(R.id.detail_extrainfo);
            detailExtraInfo.setText(transferBlob.extra_info);
            // transferTime is treated as epoch milliseconds and formatted with the app's chosen
            // locale. For example, 0 shows as 1970-01-01 00:00:00 on a device set to UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                LanguageManager.getInstance().getLocale());
            Date date = new Date(transferTime);
            TextView dateText = (TextView) detailView.findViewById(R.id.detail_time);
            dateText.setText(format.format(date));
            TextView uuidText = (TextView) detailView.findViewById(R.id.transfer_uuid);
            uuidText.setText(transferBlob.uuid);
        }

    }

    @Override
    public int getFragmentKey() {
        return 75;
    }
}
