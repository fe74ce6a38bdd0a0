/*
 * Rereads voice-call config on each broadcast, then, only with a logged-in user, discards shared
 * cached state and rebuilds request identity data. Afterwards it clears stored news, notifies
 * in-process receivers and sets the ad market name.
 */
package com.braranor.cocovoice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.TrustUrlHelper;
import com.braranor.cocovoice.activity.news.SomaNewsManager;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.impl.CocoSocketConnectionServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.VoipConfigMgr;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import nativesdk.ad.common.AdSdk;

public class LanguageChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the login check, so the config reload happens even when nobody is logged in.
        VoipConfigMgr.getInstance().readFile();

        if (LoginedUserMgr.getCurrentLoginedUser() == null) {
            return;
        }

        TrustUrlHelper.reset();

        // Resets static state shared by the user and group model classes.
        UserModel.sampleStatusArray = null;
        GroupModel.isNeedReCreate.set(true);
        AZusLog.d("LanguageChangeListener", "UserModel.sampleStatusArray = null");
        LanguageSettingHelper.getInstance().saveSysLanguageChange(true);

        UserRPCRequestServicelmpl.updateUserAgent();
        // The user agent is updated first; the extra login data is then rebuilt and handed to the
        // shared RPC instance.
        MobRpcJNet.sharedInstance().setExtraLoginData(CocoSocketConnectionServiceImpl.buildExtraLoginData());

        //语言变化，应用内清除sdk保存的新闻。
        SomaNewsManager.getInstance().clearLocalNews();

        // The intent has only this action and no extras.
        Intent configChangeIntent = new Intent();
        configChangeIntent.setAction("action_configuration_change");
        CocoLocalBroadcastUtil.sendLocalBroadcast(configChangeIntent);

        // The name is read through the context's resources, so it matches the current resource
        // configuration.
        AdSdk.setAppMarketName(context, context.getResources().getString(R.string.baba_social_appmarket));
    }
}
