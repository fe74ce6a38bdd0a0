/*
 * Shows the recommended public accounts screen and keeps two static flags, one for whether it is
 * on screen and one for whether it is open. RecommendManager reads recommendActive so it does not
 * open the screen a second time. The next button clears the saved show flag, opens the follow-up
 * screen and removes this fragment from its container.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;

public class PublicAccountRecommendActivity  extends ActionBarBaseFragment {
    /**
     * Static, so the flags outlive any instance; onDestroy and resetState clear both.
     */
    public static boolean recommendVisible=false;
    public static boolean recommendActive=false;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =super.createView(inflater,container,savedInstanceState);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        recommendVisible=true;
        // recommendVisible follows resume and pause. recommendActive stays true until onDestroy or
        // resetState.
        recommendActive=true;
    }

    private void setupViews(View rootView){
        addCustomView(R.layout.activity_pubaccount_recommend);
        initViews();
        View nextButton = rootView.findViewById(R.id.nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first makes RecommendManager.showRecommendOnActivity return
                // early from now on, until a new list is saved.
                RecommendManager.clearShowFlag();
                CallUtil.openChatByCocoIdOfType((Context) PublicAccountRecommendActivity.this.getContext(), 0L, 24);
                removeSelfFromContainer();
            }
        });
    }

    /**
     * The title of its twin PublicAccountRecommendFragment's toolbar, with no navigation icon or
     * menu: back is consumed here and the next button leaves the screen.
     */
    private void initViews() {
        setTitleRes2(R.string.opinion_subscribe);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        recommendVisible=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recommendVisible=false;
        recommendActive=false;
    }
    /**
     * Called through RecommendManager.clearSessionFlags when recommendation data is reset.
     */
    public static void resetState(){
        recommendVisible=false;
        recommendActive=false;
    }

    @Override
    public boolean handlesBackPress() {
        return true;
    }

    @Override
    public int getFragmentKey()
    {
        return 23;
    }
}
