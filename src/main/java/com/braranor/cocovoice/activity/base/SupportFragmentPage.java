package com.braranor.cocovoice.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one support-library Fragment page in the SomaActionbarFrameLayout stack. The fragment is
 * added to this page's frame through the host's FragmentManager the first time the page resumes,
 * when the frame is in the host's view tree, and removed when the page is destroyed. The page's
 * intent extras become the fragment's arguments.
 */
public class SupportFragmentPage extends BaseFragment3 {

    private final Fragment fragment;
    private final int fragmentKey;
    private FrameLayout frame;

    public SupportFragmentPage(Fragment fragment, int fragmentKey) {
        this.fragment = fragment;
        this.fragmentKey = fragmentKey;
    }

    @Override
    public int getFragmentKey() {
        return fragmentKey;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        if (!fragment.isAdded() && getIntent2() != null) {
            fragment.setArguments(getIntent2().getExtras());
        }
        setContentView2(frame);
        return frame;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        if (!fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(frame.getId(), fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, android.content.Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
