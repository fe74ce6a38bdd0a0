package com.braranor.baba;

import com.facebook.soloader.SoLoader;

/**
 * BabaApplication as the tests start it: its own onCreate, on a JVM that Robolectric runs.
 * MultiDex reads java.vm.version when it is first loaded (in attachBaseContext) and installs
 * nothing on a 2.x VM, as on a device that loads all classes itself; Fresco's SoLoader has no
 * native libraries to load here, so it is put in test mode before onCreate initializes Fresco.
 */
public class TestBabaApplication extends BabaApplication {

    static {
        System.setProperty("java.vm.version", "2.1.0");
    }

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
