package com.braranor.cocovoice.uiwidget.pulltorefresh;

public interface ILoadingLayout {
	
	/** 
	 * ListView滚动的状态
	 * 
	 * none - 啥事都没有
	 * 
	 * reset - 初始化的状态
	 * 
	 * pull to refresh - 下拉过程中,头部/底部已出来,未达到重新加载的临界高度
	 * 
	 * release to refresh - 超过重新加载的临界高度,松开即可重新开始加载
	 * 
	 * refreshing - 正在刷新中
	 * 
	 * no more data - 所有数据已加载完毕
	 * 
	 */
    public static enum State {
    	NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }

    public void onPull(float scale) ;
    
    public int getContentSize();

    public void setState(State state);

    public State getState();

}
