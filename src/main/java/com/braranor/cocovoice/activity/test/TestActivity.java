/*
 * A bare test page that places test_main_activity under the base action-bar view; its lifecycle
 * overrides only forward to the base class.
 */
package com.braranor.cocovoice.activity.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;

public class TestActivity extends ActionBarBaseFragment
{

    @Override
    public void onCreate2(Bundle savedInstanceState)
    {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.createView(inflator, container, savedInstanceState);
        // The base view is created first because addCustomView attaches the layout to it.
        addCustomView(R.layout.test_main_activity);
        return ret;
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    public int getFragmentKey()
    {
        // Fragment key 9999 identifies this page.
        return 9999;
    }

}
