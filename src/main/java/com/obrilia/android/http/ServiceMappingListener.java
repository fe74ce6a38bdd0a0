package com.obrilia.android.http;

import java.util.Map;

/**
 * @ClassName: ServiceMappingListener
 * @Description: 调解监听
 * 
 */
public interface ServiceMappingListener {

	/**
	 * 
	 * @Title: onListChanged
	 * @Description: 列表变化
	 */
	public void onListChanged(Map<String, ServiceNode[]> nodeMap);

	/**
	 * @Title: onPropertyUpdated
	 * @Description: 状态变化
	 */
	public void onPropertyUpdated(Map<String, ServiceNode[]> nodeMap);

	/**
	 * @Title: onServerOK
	 * @Description: 服务器状态OK
	 */
	public void onServerOK(String host);

	/**
	 * @Title: onServerFailed
	 * @Description: 服务器状态FAIL
	 */
	public void onServerFailed(String host);

	/**
	 * @Title: onAllotFatal
	 * @Description: allot失败
	 */
	public void onAllotFatal(Map<String, ServiceNode[]> nodeMap, boolean isGateway);

	/**
	 * @Title: onAllotOK
	 * @Description: allot状态
	 */
	public void onAllotOK();
}
