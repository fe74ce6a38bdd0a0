package com.nordeno.android.sdk.interfaces;

/**
 * Navigation between the SDK's screens inside their host activity.
 */
public interface IFragmentNavigation {

    void registerFragmentForNotifications(IFragment fragment);

    void unregisterFragmentForNotifications(IFragment fragment);

    void showFragment(IFragment fragment);

    void removeCurrentFragment(boolean animate);
}
