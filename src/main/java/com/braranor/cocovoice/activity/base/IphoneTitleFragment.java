/*
 * An abstract fragment base whose onCreateView calls the subclass hook onMyCreateView and returns
 * rootView, which that hook is expected to assign. The attached activity is kept in context, and
 * isOnTop follows onShow and onHide. The toolbar, moveView and scroll listener are only stored
 * here for subclasses to use. The title double-click and connection-state methods are empty
 * defaults that subclasses may override.
 */
package com.braranor.cocovoice.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IphoneTitleFragment extends BaseFragment implements IphoneTitleImpl {
    protected ViewGroup rootView;
    public Toolbar toolbar;
    public View moveView;
    protected ScrollListener mScrollListener;
    private boolean hasLoaded = false;

    protected Activity context;

    /**
     * Keeps the attaching activity in context so that subclasses can reach it once they are
     * attached.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When the hook leaves rootView unassigned, null is returned and the fragment gets no
        // view.
        onMyCreateView();

        return rootView;
    }

    protected abstract void onMyCreateView();

    public void onTitleDoubleClick() {
    }

    /**
     * This starts false and stays false until onShow runs.
     */
    protected AtomicBoolean isOnTop = new AtomicBoolean(false);

    @Override
    public void onShow() {
        isOnTop.set(true);
    }

    @Override
    public void onHide() {
        isOnTop.set(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void reconnectSucess() {
    }

    public void waitingForNetWork() {
    }

    public void connecting() {
    }

    /**
     * A null toolbar is still stored; it is only logged.
     */
    public void setToolBar(Toolbar toolBar, View view) {
        toolbar = toolBar;
        moveView = view;

        if (toolBar == null) {
            AZusLog.d("IphoneTitleFragment", " toolbar == null");
        }
    }

    public void setOnListScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public interface ScrollListener {
        void onScroll(IphoneTitleFragment fragment, View view);
    }
}
