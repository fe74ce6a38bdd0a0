/*
 * Lists the phases a pull-to-refresh header or footer can be placed in.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

public interface PullToRefreshStates
{

	enum State
    {
        NONE,

        RESET,

        PULL_TO_REFRESH,

        RELEASE_TO_REFRESH,

        REFRESHING,

		@Deprecated
		LOADING,

        NO_MORE_DATA
    }
}
