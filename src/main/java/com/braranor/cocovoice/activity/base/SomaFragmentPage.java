package com.braranor.cocovoice.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one SomaBaseFragment page in the SomaActionbarFrameLayout stack, which keeps
 * BaseFragment3 pages, and drives the older page's lifecycle from the stack's calls. The page keeps
 * its own receiver and version check, so this holder registers neither.
 */
public class SomaFragmentPage extends BaseFragment3 {

    private final SomaBaseFragment fragment;

    public SomaFragmentPage(SomaBaseFragment fragment) {
        this.fragment = fragment;
    }

    public SomaBaseFragment getSomaFragment() {
        return fragment;
    }

    @Override
    public int getFragmentKey() {
        return fragment.getFragmentIndex();
    }

    @Override
    protected boolean shouldRegisterReceiver() {
        return false;
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        fragment.setIntent(intent);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment.onAttach(activity);
        fragment.setParentLayout(this.container);
        fragment.onCreate(savedInstanceState);
        View view = fragment.onCreateView(LayoutInflater.from(activity), null, savedInstanceState);
        fragment.setFragmentView(view);
        backEnabled = fragment.swipeBackEnabled;
        setContentView2(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragment.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        fragment.onResume();
    }

    // The SomaBaseFragment checks the version itself when it resumes.
    @Override
    public void checkVersion() {
    }

    @Override
    public void markPaused() {
        super.markPaused();
        if (fragment.isFront()) {
            fragment.onPause();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        fragment.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        fragment.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment.onDestroy();
        fragment.onDetach();
    }

    // A page finished by the stack is marked on the SomaBaseFragment too, whose receiver then takes
    // it off the stack on the remove-self broadcast.
    @Override
    public void destroyFragment() {
        super.destroyFragment();
        fragment.setDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed() || fragment.isDestroy();
    }

    @Override
    public boolean handlesBackPress() {
        return fragment.onPhoneKeyBack();
    }

    @Override
    public void onNewIntent(Intent intent) {
        fragment.onNewIntent(intent);
    }

    @Override
    public void onRestore() {
        fragment.onBeginSlide();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
