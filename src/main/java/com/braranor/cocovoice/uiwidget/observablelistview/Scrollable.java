package com.braranor.cocovoice.uiwidget.observablelistview;

import android.view.ViewGroup;

/**
 * Listeners are attached with addScrollViewCallbacks, and some implementations cannot remove them
 * afterwards. Programmatic scrolls should go through scrollVerticallyTo so that touch handling
 * stays consistent.
 */
public interface Scrollable {

    /**
     * Returns Current scrollY position.
     * 返回当前Scroll的Y坐标
     * @return Current scrollY position
     */
    int getCurrentScrollY();

    /**
     * Add ScrollView callbacks.
     * 添加ScrollView监听
     * @param listener ScrollView callbacks
     */
    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
	 * Remove ScrollView callbacks. Some Scrollable implementation does not
	 * support removing. (Not useful if implementation uses
	 * Android's OnScrollListener internally)
	 *移除ScrollView监听，某些Scrollable实现不支持此方法
     *
     * @param listener ScrollView callbacks
     */
    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
	 * Set ScrollView callbacks. Only one callback can be registered. Register
	 * the callback after Scrollable recreated.
	 * 设置ScrollView的监听，只能注册一个监听。重新创建Scrollable时，注册监听
     *
     * @param listener ScrollView callbacks
     */
    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
	 * Clear ScrollView callbacks. Some Scrollable implementation does not
	 * support removing. (Not useful if implementation uses Android's
	 * OnScrollListener internally) 清除ScrollView监听。
     */
    void clearScrollViewCallbacks();

    /**
	 * Scroll to specified position. Use this, instead of
	 * {@link View#setScrollY(int)} to prevent disabling
	 * {@link ObservableListView}'s touch event neutralizer. (Not useful if implementation uses Android's AbsListView internally)
	 * 滚到指定位置。这里必须不能使用View#setScrollY(int)方法，而是使用此方法阻止让ObservableListView触发的
     * touch事件中断。
     *
     * @param y Vertical position to scroll to
     */
	void scrollVerticallyTo(int y);

    /**
	 * This sets a dummy ViewGroup instance which can intercept touch events. ObservableListView's
	 * touch event dispatch is planed to be neutralized
	 * when the ListView is scrolled automatically (not by user's regular
	 * tracking operation). (Not useful if implementation uses Android's
	 * AbsListView internally)
	 * 设置虚拟的ViewGroup实例，可以拦截touch事件。当ListView自动滚动（不是用户操作触发一般的）的时候
     *
     * @param viewGroup
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
