package nativesdk.ad.common;

/**
 * app wall 事件监听器
 *
 */
public interface IAppwallListener {
    /**
     * 当app wall界面展示时，会回调该接口
     */
    void onAppwallOpened();
    /**
     * 当app wall界面关闭时，会回调该接口
     */
    void onAppwallClosed();
}
