/*
 * Host Activity whose lifecycle callbacks are forwarded to the ShellInterface so the dynamically
 * loaded code can drive video playback inside it. Each callback looks up the LoadDex singleton
 * afresh and skips forwarding when it or its interface is null.
 */
package com.elvirio.ad.videoad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

@NotProguard
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LoadDex loadDex = LoadDex.getInstance(this);
        if (loadDex != null) {
            ShellInterface shellInterface = loadDex.getInterface();
            if (shellInterface != null) {
                shellInterface.onVideoActivityCreate(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadDex loadDex = LoadDex.getInstance(this);
        if (loadDex != null) {
            ShellInterface shellInterface = loadDex.getInterface();
            if (shellInterface != null) {
                shellInterface.onVideoActivityPause(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadDex loadDex = LoadDex.getInstance(this);
        if (loadDex != null) {
            ShellInterface shellInterface = loadDex.getInterface();
            if (shellInterface != null) {
                shellInterface.onVideoActivityResume(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, so the shell sees the Activity before the framework
        // finishes tearing it down.
        LoadDex loadDex = LoadDex.getInstance(this);
        if (loadDex != null) {
            ShellInterface shellInterface = loadDex.getInterface();
            if (shellInterface != null) {
                shellInterface.onVideoActivityDestroy(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the Activity by itself; closing is left to
        // onVideoActivityFinish, and nothing happens when the shell is unavailable.
        LoadDex loadDex = LoadDex.getInstance(this);
        if (loadDex != null) {
            ShellInterface shellInterface = loadDex.getInterface();
            if (shellInterface != null) {
                shellInterface.onVideoActivityFinish(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only called when the manifest entry declares the changes it handles; adds nothing beyond
        // super.
        super.onConfigurationChanged(newConfig);
    }
}
