package com.obrilia.android.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.NetworkUtils;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;
import com.braranor.cocovoice.httpservice.google.GoogleDnsHelper;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMappingManager {
	/**
	 * Recursion limit for getServiceMapping and the resolve methods; at this depth a node is
	 * returned as is, without following its own mapping. synchronizeFromServer also uses it as an
	 * attempt-count threshold for timeouts and for the alternate URLs.
	 */
	public static final int MAX_MAPPING_SEARCH_DEPTH = 7;
	/**
	 * The monitor thread keeps waiting while the last successful sync ended less than 10 s ago, so
	 * a burst of notifications cannot cause back-to-back syncs.
	 */
	public static final long MIN_SYNCHRONIZE_INTERVAL = 10000;
	/**
	 * In getServiceMapping's fallback pass, a node with fewer retries than this is used at once;
	 * below three times this, only if it was last checked more than MAX_CACHED_INTERVAL ago.
	 */
	public static final int MAX_FAILED_RETRIES = 5;
	/**
	 * Ten minutes in ms: how long an expired node stays eligible to be carried over, and how stale
	 * a failing node's check must be before a resync resets its retries.
	 */
	public static final long MAX_CACHED_INTERVAL = 600000;

	/**
	 * Two hours between regular syncs; notifyMappingSynchronizing can end the wait early.
	 */
	public static long MAPPING_SYNCHRONIZE_INTERVAL = 2 * 3600000;

	/**
	 * Base backoff in ms between failed allot attempts; see the sleep at the end of
	 * synchronizeFromServer.
	 */
	public static long MAPPING_FAILED_REQUEST_INTERVAL = 100;

	/**
	 * Last known availability per node url, static and so shared by every instance; filled by
	 * loadCachedJSON and updateServiceStatus and read by getServiceMapping's middle passes.
	 */
	private static Map<String, NodeStatus> recentStatuses = new ConcurrentHashMap<String, NodeStatus>();

	private static ServiceMappingManager instance = new ServiceMappingManager();

	public static ServiceMappingManager getSingleton()
	{
		return instance;
	}

	/**
	 * Pairs the opened connection with the node it was routed through (null when the request went
	 * direct), so a result can be reported back through updateServiceStatus.
	 */
	public static class MappedURLConnection {
		public HttpURLConnection connection;
		public ServiceNode node;
	}

	/**
	 * Availability from the most recent report for one node url, with the time it was recorded.
	 */
	private static class NodeStatus {

		public boolean available;

		public long lastLogged;
	}

	private Map<String, ServiceNode[]> mappings = new ConcurrentHashMap<String, ServiceNode[]>();

	/**
	 * Lock object for the wait/notify handshake between the monitor thread and
	 * notifyMappingSynchronizing.
	 */
	private Object mutex = new Object();

	/**
	 * The client fields below are appended to the allot query by generateAllotURLWithQuery.
	 */
	private String userID = null;

	private String countryCode = null;

	private String clientAppVersion = null;

	private String operator = null;

	private String network = null;

	/**
	 * Fixed slots; a null slot is free. addMappingListener doubles the array when every slot is
	 * taken.
	 */
	private ServiceMappingListener listeners[] = new ServiceMappingListener[5];

	private String mappingURLPrefix = "https://allot.example";

	private String mappingURLPath = "/allot/mappings";

	/**
	 * Time the caller last marked as blocked; while it is zero or less, the second and third
	 * alternate URLs are never tried.
	 */
	private long lastBlocked = -1;

	public void setLastBlocked(long lastBlocked) {
		this.lastBlocked = lastBlocked;
	}

	/**
	 * Each call starts another thread. The loop syncs, then waits; a sync that throws is printed
	 * and the loop goes on.
	 */
	public void startMappingMonitor() {
		Thread mappingMonitor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// If the sync throws, last stays -1, so the do-while condition is false and
					// the thread waits exactly once before trying again.
					long last = -1;

					try {
						last = synchronizeFromServer();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// A notify 3 s after a sync gives 3000 <= 10000, so the thread waits again; a
					// notify after 10 s, or the full interval running out, lets the next sync
					// start.
					do {
						try {
							synchronized (mutex) {
								// An interrupt is swallowed and treated like a wake-up.
								mutex.wait(MAPPING_SYNCHRONIZE_INTERVAL);
							}
						} catch (InterruptedException e) {
						}
					} while (last >= 0
							&& System.currentTimeMillis() - last <= MIN_SYNCHRONIZE_INTERVAL);
				}
			}
		}, "Mapping Remote Synchronize Thread");

		// Daemon, so this endless thread does not keep the process alive.
		mappingMonitor.setDaemon(true);

		mappingMonitor.start();
	}

	/**
	 * Private, so the single instance is reached through getSingleton.
	 */
	private ServiceMappingManager() {
	}

	public void updateClientInfo(String clientAppVersion, String userID) {
		updateClientInfo(clientAppVersion, userID, null, null, null);
	}

	/**
	 * Each non-null argument that differs case-insensitively replaces the stored value; a null
	 * argument leaves its field alone. A sync is requested only when a previous non-null value was
	 * replaced. For example, the first call setting userID "7" requests nothing, while a later
	 * change to "8" wakes the monitor.
	 */
	public void updateClientInfo(String clientAppVersion, String userID,
			String countryCode, String operator, String network) {
		boolean changed = false;

		if (null != clientAppVersion
				&& !clientAppVersion.equalsIgnoreCase(this.clientAppVersion)) {
			changed = (null != this.clientAppVersion);

			this.clientAppVersion = clientAppVersion;
		}

		if (null != userID && !userID.equalsIgnoreCase(this.userID)) {
			changed |= (null != this.userID);

			this.userID = userID;
		}

		if (null != countryCode
				&& !countryCode.equalsIgnoreCase(this.countryCode)) {
			changed |= (null != this.countryCode);

			this.countryCode = countryCode;
		}

		if (null != operator && !operator.equalsIgnoreCase(this.operator)) {
			changed |= (null != this.operator);

			this.operator = operator;
		}

		if (null != network && !network.equalsIgnoreCase(this.network)) {
			changed |= (null != this.network);

			this.network = network;
		}

		if (changed) {
			notifyMappingSynchronizing();
		}
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Listeners are compared by identity, so adding one twice is a no-op. When all slots are full,
	 * a doubled array is made: with five full slots, the new one lands at index 5 of a 10-slot
	 * array.
	 */
	public void addMappingListener(ServiceMappingListener listener) {
		ServiceMappingListener[] mappingListeners = this.listeners;

		for (int i = 0; i < mappingListeners.length; ++i) {
			if (mappingListeners[i] == listener) {
				return;
			}
		}

		for (int i = 0; i < mappingListeners.length; ++i) {
			if (mappingListeners[i] == null) {
				mappingListeners[i] = listener;
				return;
			}
		}

		ServiceMappingListener[] newListeners = new ServiceMappingListener[mappingListeners.length * 2];

		System.arraycopy(mappingListeners, 0, newListeners, 0,
				mappingListeners.length);

		newListeners[mappingListeners.length] = listener;

		this.listeners = newListeners;
	}

	/**
	 * Only clears the first matching slot; the array never shrinks.
	 */
	public void removeMappingListener(ServiceMappingListener listener) {
		ServiceMappingListener[] mappingListeners = this.listeners;

		for (int i = 0; i < mappingListeners.length; ++i) {
			if (mappingListeners[i] == listener) {
				mappingListeners[i] = null;
				return;
			}
		}
	}

	/**
	 * Iterates the array captured at entry, so concurrent adds or removals do not break the loop;
	 * listeners receive the live mappings map.
	 */
	private void onPropertyChanged() {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onPropertyUpdated(mappings);
			}
		}
	}

	private void onListChanged() {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onListChanged(mappings);
			}
		}
	}

	/**
	 * isRetring is true when the attempt count passed 300, and false for the notice sent after two
	 * minutes with at least 10 counted failures.
	 */
	private void onAllotFatal(boolean isRetring) {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onAllotFatal(mappings, isRetring);
			}
		}
	}

	private void onAllotOK() {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onAllotOK();
			}
		}
	}

	private void onServerFailed(String serviceNode) {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onServerFailed(serviceNode);
			}
		}
	}

	private void onServerOK(String serviceNode) {
		ServiceMappingListener[] listeners = this.listeners;
		int length = listeners.length;

		for (int i = 0; i < length; i++) {
			ServiceMappingListener listener = listeners[i];

			if (listener != null) {
				listener.onServerOK(serviceNode);
			}
		}
	}

	/**
	 * Replaces the whole entry for the prefix with fresh nodes whose synced time is now; null or
	 * empty urls are skipped. If every url is skipped, any existing entry is left untouched.
	 * Children are not linked here.
	 */
	public void addServiceMappings(String serviceURLPrefix, String[] nodeURLs) {
		if (null == serviceURLPrefix || null == nodeURLs) {
			return;
		}

		long now = System.currentTimeMillis();
		List<ServiceNode> newNodes = new ArrayList<ServiceNode>(
				nodeURLs.length);

		for (String nodeURL : nodeURLs) {
			if (null == nodeURL || 0 == nodeURL.length()) {
				continue;
			}

			ServiceNode node = new ServiceNode();

			node.url = nodeURL;
			node.synced = now;

			newNodes.add(node);
		}

		int size = newNodes.size();

		if (size > 0) {
			mappings.put(serviceURLPrefix,
					newNodes.toArray(new ServiceNode[size]));
		}
	}

	/**
	 * Parses into a local map first, so a JSONException returns false with the current table and
	 * recentStatuses unchanged. Each array element is read as a node object; nodes without a url
	 * are dropped.
	 */
	public boolean loadCachedJSON(String json) {
		Map<String, ServiceNode[]> mappings = new HashMap<String, ServiceNode[]>();

		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();

			while (keys.hasNext()) {
				String key = keys.next();

				if (!object.has(key)) {
					continue;
				}

				JSONArray childrens = object.getJSONArray(key);
				int length = childrens.length();
				List<ServiceNode> list = new ArrayList<ServiceNode>(length);

				for (int i = 0; i < length; ++i) {
					ServiceNode node = new ServiceNode();
					JSONObject jo = (JSONObject) childrens.get(i);

					node.deserializeFromJSONString(jo);

					if (null != node.url) {
						list.add(node);
					}
				}

				mappings.put(key, list.toArray(new ServiceNode[list.size()]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		// Second pass: links each node to the entry keyed by its url and seeds recentStatuses from
		// isReachable(0) and the node's checked time, overwriting earlier entries for the same
		// url.
		for (ServiceNode[] nodes : mappings.values()) {
			if (null == nodes) {
				continue;
			}

			for (ServiceNode node : nodes) {
				if (null == node) {
					continue;
				}

				ServiceNode[] children = mappings.get(node.url);

				if (null != children) {
					node.children = children;
				}

				NodeStatus status = new NodeStatus();

				status.available = node.isReachable(0);
				status.lastLogged = node.checked;

				recentStatuses.put(node.url, status);
			}
		}

		// The table is swapped only after linking is complete.
		this.mappings = new ConcurrentHashMap<String, ServiceNode[]>(mappings);

		return true;
	}

	/**
	 * Writes a JSON object of prefix to arrays of serialized nodes, the shape loadCachedJSON reads
	 * back. Nodes without a url are omitted, and children are not written because loading rebuilds
	 * them by url lookup.
	 */
	public String toCachedJSON() {
		StringBuilder builder = new StringBuilder();

		builder.append("{");

		Map<String, ServiceNode[]> maps = this.mappings;
		Set<String> keys = maps.keySet();
		boolean first = true;

		for (String key : keys) {
			if (!first) {
				builder.append(",");
			}

			builder.append(JSONObject.quote(key));
			builder.append(":[");

			ServiceNode[] nodes = maps.get(key);

			if (nodes != null) {
				boolean aFirst = true;

				for (ServiceNode node : nodes) {
					if (null == node || null == node.url) {
						continue;
					}

					if (!aFirst) {
						builder.append(",");
					}

					builder.append(node.serializeToJSONString());

					aFirst = false;
				}
			}

			builder.append("]");

			first = false;
		}

		builder.append("}");

		return builder.toString();
	}

	/**
	 * If the monitor thread is not waiting at that moment, for example during a sync, the notify
	 * has no effect and the next wait runs its full interval.
	 */
	public void notifyMappingSynchronizing() {
		synchronized (mutex) {
			mutex.notify();
		}
	}

	/**
	 * Defaults stand in for a missing version or user ID. The account is Base64-encoded without
	 * line wraps, then URI-encoded: userID "42" becomes "NDI=" and then "NDI%3D". Country is
	 * appended raw; operator and network are encoded; empty values are left out entirely.
	 */
	private String generateAllotURLWithQuery(String allotURL) {
		String appver = clientAppVersion;
		if (null == appver) {
			appver = "1.5.4";
		}

		String loginaccount = userID;
		if (loginaccount == null) {
			loginaccount = "10000";
		}

		loginaccount = Uri.encode(Base64.encodeToString(loginaccount.getBytes(),
				Base64.NO_WRAP));

		String country = countryCode;

		if (null != country && country.length() > 0) {
			country = "&country=" + country;
		} else {
			country = "";
		}

		String op = operator;

		if (null != op && op.length() > 0) {
			op = "&operator=" + Uri.encode(op);
		} else {
			op = "";
		}

		String nw = network;

		if (null != nw && nw.length() > 0) {
			nw = "&network=" + Uri.encode(nw);
		} else {
			nw = "";
		}

		return allotURL + "?cliver=" + appver + "&loginaccount="
				+ loginaccount + country + op + nw;
	}

	/**
	 * Returns the completion time of a successful sync and otherwise loops forever. count grows
	 * with failures and decides which URL is tried, the timeouts, the backoff and the fatal
	 * notices; it only ever increases until success.
	 */
	private long synchronizeFromServer() {
		AZusLog.i("AZusNet", "into method synchronizeFromServer");

        String mappingPrefix = mappingURLPrefix;
        String mappingPath = mappingURLPath;
		String allotURL = generateAllotURLWithQuery(mappingPrefix + mappingPath);
		// useDomainIndex is 1 + the number of resolved nodes for the allot prefix. A value of 1
		// means none are known, and the five-step schedule below applies.
		String[] nodes = resolveAvailableServiceMappings(mappingPrefix, 0);
		int useDomainIndex = 1;

		if (nodes != null && nodes.length > 0) {
			useDomainIndex = 1 + nodes.length;
		}

		int count = 1;
		long started = System.currentTimeMillis();

		while (true) {
			InputStream is = null;
			MappedURLConnection conn = null;

			try {
                // The attempt count picks between the allot server, its mapped nodes and the fallback mirrors.
                boolean isSOMAPublicRelease = AppUtils.isSOMAPublicRelease();
                AZusLog.i("AZusNet", "count:" + count + " useDomainIndex:" + useDomainIndex + " isSOMAPublicRelease:true");
                // With no nodes, attempts 1 and 2 go mapped; 3 uses the first alternate URL; 4
                // sends the DNS helper request, sleeps 3 s, then goes mapped; 5 uses the second
                // alternate if blocked over a day (86400000 ms), else mapped; 6 uses the third
                // alternate if blocked over three days, else direct. The cycle then repeats with
                // 7.
                if (useDomainIndex == 1) {
                    if (count < 3 || count % 5 == 2) {
                        conn = openURLConnection(allotURL, true, true, false);
                    }
                    else if (count % 5 == 3) {
                        String url;
                        if (isSOMAPublicRelease) {
                            url = "https://cdn-mirror.example/cn-mappings";
                        }
                        else {
                            url = "https://cdn-mirror.example/mappings";
                        }
                        conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                    } else if (count % 5 == 0 && lastBlocked > 0 && System.currentTimeMillis() - lastBlocked > 86400000L) {
                        String url;
                        if (isSOMAPublicRelease) {
                            url = "https://cdn-mirror.example/cn-mappings";
                        }
                        else {
                            url = "https://s3.amazonaws.com/httpsdns/mappings";
                        }
                        conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                    }
                    else if (count % 5 == 1 &&  lastBlocked > 0 && System.currentTimeMillis() - lastBlocked > 259200000L) {
                        String url;
                        if (isSOMAPublicRelease) {
                            url = "https://cdn-mirror.example/cn-mappings";
                        }
                        else {
                            url = "https://mirror.example/httpsdns/mappings";
                        }
                        conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                    } else if (count % 5 == 0){
						conn = openURLConnection(allotURL, true, true, false);
                    } else if (count % 5 == 1) {
						// Direct: no node lookup and no Host override.
						conn = openURLConnection(allotURL, false, false, false);
                    } else {
                        AZusLog.i("AZusNet", "service mapping , try doGoogleDnsRequest...");
                        GoogleDnsHelper.sendRequest();

                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

						conn = openURLConnection(allotURL, true, true, false);
                    }
                }
                else if (count > Math.max(useDomainIndex << 1, MAX_MAPPING_SEARCH_DEPTH)
                        && count %  7 == 1) {
                    AZusLog.i("AZusNet", "service mapping , try doGoogleDnsRequest...");
                    GoogleDnsHelper.sendRequest();

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    conn = openURLConnection(allotURL, true, true, false);
                }
                else if (count > Math.max(useDomainIndex << 1, MAX_MAPPING_SEARCH_DEPTH)
                        && count %  7 == 2) {
                    String url;
                    if (isSOMAPublicRelease) {
                        url = "https://cdn-mirror.example/cn-mappings";
                    }
                    else {
                        url = "https://cdn-mirror.example/mappings";
                    }
                    conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                }
                else if (count > Math.max(useDomainIndex << 1, MAX_MAPPING_SEARCH_DEPTH)
                        && count %  7 == 3
                        && lastBlocked > 0
                        && System.currentTimeMillis() - lastBlocked > 86400000L) {
                    String url;
                    if (isSOMAPublicRelease) {
                        url = "https://cdn-mirror.example/cn-mappings";
                    }
                    else {
                        url = "https://s3.amazonaws.com/httpsdns/mappings";
                    }
                    conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                }
                else if (count > Math.max(useDomainIndex << 1, MAX_MAPPING_SEARCH_DEPTH)
                        && count %  7 == 4
                        && lastBlocked > 0
                        && System.currentTimeMillis() - lastBlocked > 259200000L) {
                    String url;
                    if (isSOMAPublicRelease) {
                        url = "https://cdn-mirror.example/cn-mappings";
                    }
                    else {
                        url = "https://mirror.example/httpsdns/mappings";
                    }
                    conn = openURLConnection(generateAllotURLWithQuery(url), false, false, false);
                }
                else if (count > 5 && count % useDomainIndex == 0) {
					conn = openURLConnection(allotURL, false, false, false);
                } else if (count > useDomainIndex + useDomainIndex) {
					// Alternates the Host header on the parity of count/useDomainIndex (count 7
					// with index 3 gives 2, so true). An https allot prefix always forces it on.
					boolean useHostHeader = ((count / useDomainIndex)) % 2 == 0;
					if (mappingURLPrefix.indexOf("https://") == 0) {
						useHostHeader = true;
					}
					conn = openURLConnection(allotURL, true, useHostHeader,
							false);
                } else {
					conn = openURLConnection(allotURL, true, true, false);
                }

				if (null == conn) {
					AZusLog.i("AZusNet", "[FAILED] " + allotURL);

					if (AppUtils.shouldCountFailedAttempt()) {
						count++;
					}

					continue;
				} else if (null != conn.connection) {
					// Asks the server to close the socket after the reply, so each attempt starts
					// on a fresh connection.
					conn.connection.setRequestProperty("Connection", "close");

					// Short timeouts apply while count is below max(2*useDomainIndex, 7), longer
					// ones after. Both override the 20 s/30 s defaults set in openURLConnection.
					if (count < (useDomainIndex << 1)
							|| count < MAX_MAPPING_SEARCH_DEPTH) {
						conn.connection.setConnectTimeout(7000);
						conn.connection.setReadTimeout(10000);
					} else {
						conn.connection.setConnectTimeout(10000);
						conn.connection.setReadTimeout(15000);
					}

					int code = conn.connection.getResponseCode();

					// A non-200 reply always counts and marks the node failed, unlike I/O errors,
					// which count only when AppUtils allows.
					if (HttpURLConnection.HTTP_OK != code) {
						++count;

						updateServiceStatus(conn, -1);
					} else {
						count = 1;
						is = conn.connection.getInputStream();

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is));
						StringBuffer sb = new StringBuffer();
						String line = null;

						// Lines are concatenated without separators, which leaves JSON content
						// unchanged.
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}

						String json = sb.toString();

						AZusLog.i("AZusNet", "[SYNCHRONIZED]+++++++ url ---> "
								+ allotURL);

						AZusLog.i("AZusNet", "[SYNCHRONIZED] " + json);

						// The merge result is not checked; the sync counts as done once a 200 body
						// has been read.
						mergeFromJSONReponse(json);

						return System.currentTimeMillis();
					}
				}
			} catch (IOException e) {
				if (AppUtils.shouldCountFailedAttempt()) {
					count++;
				}

				// conn is still null when openURLConnection itself threw, and then there is no
				// node to report.
				if (null != conn) {
					updateServiceStatus(conn, -1);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (null != conn && null != conn.connection) {
					conn.connection.disconnect();
				}
			}

			// Past 300 attempts, listeners get a retrying fatal notice and count drops to 100,
			// keeping the backoff at a 1 s step. After two minutes with count >= 10, a
			// non-retrying notice follows every attempt until success.
			if (count > 300) {
				onAllotFatal(true);

				count = 100;
			} else if (System.currentTimeMillis() - started > 120000
					&& count >= 10) {
				onAllotFatal(false);
			}

			try {
				// Below 10 the wait is 100/(10-count) ms with integer division: 11 ms at count 1,
				// 20 ms at 5, 100 ms at 9. From 10 on it is count*10 ms, so 100 ms at 10 and 3 s
				// at 300.
				if (count < 10) {
					Thread.sleep(MAPPING_FAILED_REQUEST_INTERVAL / (10 - count));
				} else {
					Thread.sleep(count * MAPPING_FAILED_REQUEST_INTERVAL / 10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects an object of prefix to arrays of url strings. Existing node objects are reused when
	 * their url matches, so status, retries and checked survive a resync; listeners are told of
	 * property and list changes only after the new table is published.
	 */
	private boolean mergeFromJSONReponse(String json) {
		if (null == json || 0 == json.length()) {
			return false;
		}

		long now = System.currentTimeMillis();
		Map<String, ServiceNode[]> newMappings = new HashMap<String, ServiceNode[]>();
		Set<String> updatedURLs = new HashSet<String>();
		Map<String, ServiceNode[]> maps = this.mappings;
		boolean listChanged = false;
		boolean propertyChanged = false;

		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();

			while (keys.hasNext()) {
				ServiceNode found;
				String key = keys.next();
				ServiceNode[] childrens = maps.get(key);

				if (!object.has(key)) {
					continue;
				}

				JSONArray items = object.getJSONArray(key);
				int length = items.length();
				List<ServiceNode> list = new ArrayList<ServiceNode>(
						length + (childrens != null ? childrens.length : 0));

				for (int i = 0; i < length; ++i) {
					String serviceMapping = (String) items.get(i);

					if (null == serviceMapping) {
						continue;
					}

					found = null;

					if (null != childrens) {
						for (ServiceNode child : childrens) {
							if (null == child || null == serviceMapping) {
								continue;
							}

							if (serviceMapping.equals(child.url)) {
								found = child;
								// Children are cleared here and relinked after all entries are
								// built.
								found.synced = now;
								found.children = null;

								if (found.expired) {
									found.expired = false;
									propertyChanged = true;
								}

								// A failing node last checked over ten minutes ago gets a fresh
								// start on resync.
								if (found.retries > 0
										&& now - found.checked > MAX_CACHED_INTERVAL) {
									found.retries = 0;
									found.checked = 0;
									propertyChanged = true;
								}

								list.add(found);

								break;
							}
						}
					}

					// A url not seen before becomes a new node and counts as a list change.
					if (null == found) {
						found = new ServiceNode();
						found.synced = now;
						found.url = serviceMapping;

						list.add(found);

						listChanged = true;
					}
				}

				// Old nodes missing from the response are kept, marked expired with a removed
				// time, if they are reachable and either not yet expired or checked under ten
				// minutes ago. The break means at most one such node is carried per prefix; each
				// one passed over counts as a list change.
				if (null != childrens) {
					for (ServiceNode child : childrens) {
						if (!list.contains(child)) {
							if (null != child
									&& (!child.expired || (child.expired && now
											- child.checked < MAX_CACHED_INTERVAL))
									&& child.isReachable(0)) {
								if (!child.expired) {
									child.expired = true;
									propertyChanged = true;
								}

								child.removed = now;
								child.children = null;

								list.add(child);

								break;
							} else {
								listChanged = true;
							}
						}
					}
				}

				newMappings.put(key, list.toArray(new ServiceNode[list.size()]));
				updatedURLs.add(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Prefixes absent from the response, including ones added through addServiceMappings or
		// updateMappingNodes, keep at most one reachable node, now expired. Otherwise the prefix
		// disappears from the table.
		for (String key : maps.keySet()) {
			if (updatedURLs.contains(key)) {
				continue;
			}

			ServiceNode[] nodes = maps.get(key);

			if (null == nodes || 0 == nodes.length) {
				continue;
			}

			List<ServiceNode> list = new ArrayList<ServiceNode>(nodes.length);

			for (ServiceNode child : nodes) {
				if (null == child) {
					listChanged = true;
				} else if (!child.expired
						|| (child.expired && now - child.checked < MAX_CACHED_INTERVAL)) {
					if (child.isReachable(0)) {
						if (!child.expired) {
							child.expired = true;
							propertyChanged = true;
						}

						child.removed = now;
						child.children = null;
						list.add(child);

						break;
					} else {
						listChanged = true;
					}
				} else {
					listChanged = true;
				}
			}

			if (list.size() > 0) {
				newMappings
						.put(key, list.toArray(new ServiceNode[list.size()]));
				updatedURLs.add(key);
			} else {
				listChanged = true;
			}
		}

		maps = newMappings;

		// link all node's children;

		for (ServiceNode[] nodes : maps.values()) {
			if (null == nodes) {
				continue;
			}

			for (ServiceNode node : nodes) {
				if (null == node) {
					continue;
				}

				// Nodes whose url has no entry keep children null, because they were cleared above
				// or are new.
				ServiceNode[] children = maps.get(node.url);

				if (null != children) {
					node.children = children;
				}
			}
		}

		// Published as a fresh map, so readers holding the old one see a consistent snapshot.
		this.mappings = new ConcurrentHashMap<String, ServiceNode[]>(maps);

		if (propertyChanged) {
			onPropertyChanged();
		}

		if (listChanged) {
			onListChanged();
		}

		return true;
	}

    /**
     * Picks a node for the prefix through up to seven passes: reachable nodes; isWhiteNone nodes
     * recorded available; isWhiteNone nodes with no record or a record under 7 days old; other
     * isWhiteNone nodes recorded unavailable; isNone nodes; the least-failed node behind retry and
     * age gates; and last, expired reachable nodes. The chosen node's own url is resolved
     * recursively, and the deepest hit wins; a node with nothing behind it is returned with the
     * Host set to this prefix's authority.
     */
    public ServiceNode getServiceMapping(String serviceURLPrefix, int depth, boolean notifyingSynchronize) {
		ServiceNode[] mappings = this.mappings.get(serviceURLPrefix);
        ServiceNode serviceMappingResult;
        ServiceNode lastSyncedNode;
        ServiceNode triedNode;
        String hostHeader;
        int i;

		if (mappings == null || mappings.length == 0) {
			return null;
		}

		i = serviceURLPrefix.indexOf("://");

		if (i == -1) {
			return null;
		}

		hostHeader = serviceURLPrefix.substring(i + 3);

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isReachable(depth)) {
				if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
					node.setHost(hostHeader);
					return node;
				}

				serviceMappingResult = getServiceMapping(node.url, depth + 1, false);
				if (serviceMappingResult == null) {
					node.setHost(hostHeader);
					return node;
				}

				return serviceMappingResult;
			}
		}

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isWhiteNone(depth)) {
				NodeStatus status = recentStatuses.get(node.url);

				if (status != null && status.available) {
					if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
						node.setHost(hostHeader);
						return node;
					}

					serviceMappingResult = getServiceMapping(node.url, depth + 1, false);

					if (serviceMappingResult == null) {
						node.setHost(hostHeader);
						return node;
					}

					return serviceMappingResult;
				}
			}
		}

		// Pass 2 already took any isWhiteNone node recorded available, so this pass in effect
		// picks ones with no record or a failure logged within 604800000 ms, which is seven days.
		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isWhiteNone(depth)) {
				NodeStatus status = recentStatuses.get(node.url);

				if ((status == null || (System.currentTimeMillis() - status.lastLogged) < 604800000L)) {
					if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
						node.setHost(hostHeader);
						return node;
					}

					serviceMappingResult = getServiceMapping(node.url, depth + 1, false);

					if (serviceMappingResult == null) {
						node.setHost(hostHeader);
						return node;
					}

					return serviceMappingResult;
				}
			}
		}

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isWhiteNone(depth)) {
				NodeStatus status = recentStatuses.get(node.url);

				if (status == null || status.available) {
					continue;
				}

				if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
					node.setHost(hostHeader);
					return node;
				}

				serviceMappingResult = getServiceMapping(node.url, depth + 1, false);

				if (serviceMappingResult == null) {
					node.setHost(hostHeader);
					return node;
				}

				return serviceMappingResult;
			}
		}

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isNone(depth)) {
				if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
					node.setHost(hostHeader);
					return node;
				}

				serviceMappingResult = getServiceMapping(node.url, depth + 1, false);

				if (serviceMappingResult == null) {
					node.setHost(hostHeader);
					return node;
				}

				return serviceMappingResult;
			}
		}

		triedNode = null;

		boolean hasReachedNode = false;

		// hasReachedNode turns true as soon as any non-expired node exists. triedNode becomes the
		// candidate with the fewest retries among each node's getLeastFailedTriesNode(depth).
		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			lastSyncedNode = node.getLeastFailedTriesNode(depth);

			if (triedNode == null || (lastSyncedNode != null && lastSyncedNode.retries < triedNode.retries)) {
				triedNode = lastSyncedNode;
			}

			hasReachedNode = true;
		}

		// Gates: fewer than 5 retries is used at once; fewer than 15 if checked over 10 min ago;
		// any count if checked over 30 min ago.
		if (triedNode != null && triedNode.retries < MAX_FAILED_RETRIES) {
			serviceMappingResult = getServiceMapping(triedNode.url, depth + 1, false);

			if (serviceMappingResult == null) {
				return triedNode;
			}

			return serviceMappingResult;
		} else if (triedNode != null && triedNode.retries < 3 * MAX_FAILED_RETRIES
				&& System.currentTimeMillis() - triedNode.checked > MAX_CACHED_INTERVAL) {
			serviceMappingResult = getServiceMapping(triedNode.url, depth + 1, false);

			if (serviceMappingResult == null) {
				return triedNode;
			}

			return serviceMappingResult;
		} else if (triedNode != null && System.currentTimeMillis() - triedNode.checked > (MAX_CACHED_INTERVAL * 3)) {
			serviceMappingResult = getServiceMapping(triedNode.url, depth + 1, false);

			if (serviceMappingResult == null) {
				return triedNode;
			}

			return serviceMappingResult;
		} else if (hasReachedNode) {
			for (ServiceNode node : mappings) {
				if (null == node || !node.expired) {
					continue;
				}

				if (node.isReachable(depth)) {
					if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
						node.setHost(hostHeader);
						return node;
					} else {
						serviceMappingResult = getServiceMapping(node.url, depth + 1, false);

						if (serviceMappingResult == null) {
							node.setHost(hostHeader);
							return node;
						} else return serviceMappingResult;
					}
				}
			}

			if (depth == 0 && notifyingSynchronize) {
				this.notifyMappingSynchronizing();
			}
		}

		return null;
	}

	/**
	 * Collects urls of non-expired nodes that are reachable or isNone, replacing each with the
	 * urls its own entry resolves to, down to depth 7. Null means the prefix has no entry or lacks
	 * "://". A node whose entry resolves to an empty array contributes nothing, not even itself.
	 */
	private String[] resolveAvailableServiceMappings(String serviceURLPrefix,
			int depth) {
		ServiceNode[] mappings = this.mappings.get(serviceURLPrefix);

		if (mappings == null || mappings.length == 0) {
			return null;
		}

		if (serviceURLPrefix.indexOf("://") == -1) {
			return null;
		}

		List<String> mappingNodes = new ArrayList<String>();

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isReachable(depth) || node.isNone(depth)) {
				if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
					mappingNodes.add(node.url);
				} else {
					String[] mappedNodes = resolveAvailableServiceMappings(
							node.url, depth + 1);

					if (null == mappedNodes) {
						mappingNodes.add(node.url);
					} else {
						for (String mappedNode : mappedNodes) {
							mappingNodes.add(mappedNode);
						}
					}
				}
			}
		}

		return mappingNodes.toArray(new String[mappingNodes.size()]);
	}

	public void updateServiceStatus(MappedURLConnection conn, int status) {
        int port;
		if (null == conn) {
			return;
		}

		updateServiceStatus(conn.node, status);

		URL url = conn.connection.getURL();
        String protocol = url.getProtocol();

		port = url.getPort();

		String serviceNode = protocol
				+ "://"
				+ url.getHost()
				+ (port > 0
						&& (port != 80 || !"http".equals(protocol))
						&& (port != 443 || !"https".equals(protocol)) ? (":" + port) : "");

		if (-1 == status) {
			onServerFailed(serviceNode);
		} else {
			onServerOK(serviceNode);
		}
	}

	/**
	 * Failures are ignored while the device has no network, and expired nodes are left as they
	 * are. A failure within 60 s of a status-1 result resets the node to status 0 with no retries
	 * instead of counting. Otherwise success clears retries and failure adds one. Example: a
	 * status-1 node fails 30 s later and goes to status 0; an immediate second failure sets status
	 * -1 and retries 1.
	 */
	public void updateServiceStatus(ServiceNode node, int status) {
		if (null == node) {
			return;
		}

		if (-1 == status) {
			Context context = ApplicationHelper.getContext();
			boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);

			if (!hasNetwork) {
				return;
			}
		}

		if (node.expired) {
			return;
		}

		long now = System.currentTimeMillis();
		boolean propertyChanged = false;

		if (status == -1
				&& node.status == 1
				&& now - node.checked < 60000) {
			node.retries = 0;
			node.status = 0;
			propertyChanged = true;
		} else {
			propertyChanged = (node.status != status);

			node.status = status;

			if (-1 != status) {
				if (node.retries > 0) {
					propertyChanged = true;
				}

				node.retries = 0;
			} else {
				++node.retries;

				propertyChanged = true;
			}
		}

		node.checked = now;

		if (propertyChanged) {
			onPropertyChanged();
		}

		// recentStatuses is updated for every report that got past the early returns, whether or
		// not the node's properties changed.
		boolean available = -1 != status;
		NodeStatus recentStatus = recentStatuses.get(node.url);

		if (recentStatus != null) {
			recentStatus.available = available;
			recentStatus.lastLogged = System.currentTimeMillis();
		} else {
			recentStatus = new NodeStatus();
			recentStatus.available = available;
			recentStatus.lastLogged = System.currentTimeMillis();
			recentStatuses.put(node.url, recentStatus);
		}
	}

	public String[] resolveServiceURL(String serviceURL) {
		if (null == serviceURL) {
			return null;
		}

		int i = serviceURL.indexOf("://");

		if (i == -1) {
			return null;
		}

		i = serviceURL.indexOf('/', i + 4);

		if (i == -1) {
			return null;
		}

		String[] mappings = resolveAvailableServiceMappings(
				serviceURL.substring(0, i), 0);

		if (mappings == null || mappings.length == 0) {
			return null;
		}

		String[] resolved = new String[mappings.length];

		for (int j = 0; j < mappings.length; ++j) {
			resolved[j] = mappings[j] + serviceURL.substring(i);

			AZusLog.i("AZusNet", "[RESOLVED] " + serviceURL + " --> "
					+ mappings[j] + serviceURL.substring(i));
		}

		return resolved;
	}

	public String[] resolveServiceURLForAllot(String serviceURL) {
		if (null == serviceURL) {
			return null;
		}

		int i = serviceURL.indexOf("://");

		if (i == -1) {
			return null;
		}

		i = serviceURL.indexOf('/', i + 4);

		if (i == -1) {
			return null;
		}

		String[] mappings = resolveAvailableServiceMappingsForAllot(serviceURL.substring(0, i), 0);

		if (mappings == null || mappings.length == 0) {
			return null;
		}

		String[] resolved = new String[mappings.length];

		for (int j = 0; j < mappings.length; ++j) {
			resolved[j] = mappings[j] + serviceURL.substring(i);

			AZusLog.i("AZusNet", "[RESOLVED] " + serviceURL + " --> "
					+ mappings[j] + serviceURL.substring(i));
		}

		return resolved;
	}

	/**
	 * Like resolveAvailableServiceMappings, but each node's own url is listed before the urls it
	 * maps to. Deeper levels use the plain resolver.
	 */
	private String[] resolveAvailableServiceMappingsForAllot(
			String serviceURLPrefix, int depth) {
		ServiceNode[] mappings = this.mappings.get(serviceURLPrefix);

		if (mappings == null || mappings.length == 0) {
			return null;
		}

		if (serviceURLPrefix.indexOf("://") == -1) {
			return null;
		}

		List<String> mappingNodes = new ArrayList<String>();

		for (ServiceNode node : mappings) {
			if (null == node || node.expired) {
				continue;
			}

			if (node.isReachable(depth) || node.isNone(depth)) {
				if (depth >= MAX_MAPPING_SEARCH_DEPTH) {
					mappingNodes.add(node.url);
				} else {
					String[] mappedNodes = resolveAvailableServiceMappings(
							node.url, depth + 1);

					mappingNodes.add(node.url);

					if (null != mappedNodes) {
						for (String mappedNode : mappedNodes) {
							mappingNodes.add(mappedNode);
						}
					}
				}
			}
		}

		return mappingNodes.toArray(new String[mappingNodes.size()]);
	}

	/**
	 * Counts the request, then requires a path after the host, or MalformedURLException is thrown.
	 * Lookup errors are swallowed, and the request goes direct. A mapped URL is the node url plus
	 * the original path. The Host header is overridden only when useHostHeader is set and the
	 * target host is a dotted IPv4 address. openConnection does not connect yet, so callers may
	 * still change timeouts and headers.
	 */
	private MappedURLConnection openURLConnection(String url, boolean mapping,
			boolean useHostHeader, boolean notifyingSynchronize)
			throws IOException {
		if (null == url) {
			throw new MalformedURLException("URL is null");
		}

        RequestCountManager requestCountManager = RequestCountManager.getInstance();
        requestCountManager.countHttpRequest(url);
 
		int i = url.indexOf("://");
		int j;
        AZusLog.i("serviceMapping", "-------111--url-->" + url + "-----index--->" + i);
		if (i == -1) {
			throw new MalformedURLException("Invalid URL: " + url);
		}

		j = url.indexOf('/', i + 4);

		if (j == -1) {
			throw new MalformedURLException("Invalid URL: " + url);
		}

		String serviceURLPrefix = url.substring(0, j);
		ServiceNode mappingNode;

        AZusLog.i("serviceMapping", "-------222--serviceURLPrefix-->" + serviceURLPrefix + "-----index2--->" +
                j + "------notifyingSynchronize--->" + notifyingSynchronize);
		if (mapping) {
			try {
				mappingNode = getServiceMapping(serviceURLPrefix, 0, notifyingSynchronize);
			} catch (Throwable e) {
				e.printStackTrace();

				mappingNode = null;
			}
		} else {
			mappingNode = null;
		}

		URL targetURL = null;
		String hostHeader = null;

		if (null == mappingNode) {
			targetURL = new URL(url);

			hostHeader = url.substring(i + 3, j);

            AZusLog.i("serviceMapping", "----------[MAPPING IGNORED] " + url);
		} else {
			targetURL = new URL(mappingNode.url + url.substring(j));

			hostHeader = mappingNode.getHost();

            AZusLog.i("serviceMapping", "----------[MAPPING] " + url + " --> " + mappingNode.url + url.substring(j));

			// With notifyingSynchronize and at least two retries on the node, no Host override is
			// sent and the hostname verifier gets null.
			if (notifyingSynchronize && mappingNode.getRetries() >= 2) {
				hostHeader = null;
			}

		}

		HttpURLConnection connection = (HttpURLConnection) targetURL
				.openConnection();

		if (null != hostHeader && null != mappingNode) {
			String host = targetURL.getHost();

			if (useHostHeader && isValidIPv4Address(host)) {
				connection.setRequestProperty("Host", hostHeader);
			}
		}

		connection.setConnectTimeout(20000);
		connection.setReadTimeout(30000);

		// Mapped HTTPS connections get HttpRequest.myHostnameVerifier built with the expected host
		// instead of the address actually dialed.
		if (null != mappingNode && connection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

			httpsConnection.setHostnameVerifier(new HttpRequest.myHostnameVerifier(
					hostHeader));
		}

		MappedURLConnection mappedUrlConn = new MappedURLConnection();
		mappedUrlConn.connection = connection;
		mappedUrlConn.node = mappingNode;

		return mappedUrlConn;
	}

	/**
	 * Always asks for node mapping and the Host override.
	 */
	public MappedURLConnection openURLConnection(String url, boolean notifyingSynchronize) throws IOException
	{
		return openURLConnection(url, true, true, notifyingSynchronize);
	}

	public String getMappingURLPath() {
		return mappingURLPath;
	}

	public String getMappingURLPrefix() {
		return mappingURLPrefix;
	}

	/**
	 * Both parts must be non-empty and at least one must differ, or nothing changes and false is
	 * returned. No sync is requested here; the new values are read at the start of the next
	 * synchronizeFromServer.
	 */
	public boolean setMappingURL(String mappingURLPrefix, String mappingURLPath) {
		if (mappingURLPrefix != null && mappingURLPrefix.length() > 0
				&& mappingURLPath != null && mappingURLPath.length() > 0
				&& (!mappingURLPrefix.equals(this.mappingURLPrefix) || !mappingURLPath
						.equals(this.mappingURLPath))) {
			this.mappingURLPrefix = mappingURLPrefix;
			this.mappingURLPath = mappingURLPath;

			return true;
		}

		return false;
	}

	public static boolean isValidIPv4Address(String ipAddress) {
		int i;
		int j;
		int count;

		for (i = 0, count = 0; true; i = j + 1) {
			j = ipAddress.indexOf('.', i);

			try {
				int addr = Integer.parseInt(ipAddress.substring(i,
						j < 0 ? ipAddress.length() : j));

				++count;

				if (addr < 0 || addr > 255) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

			if (j == -1) {
				break;
			}
		}

		return count == 4;
	}

	/**
	 * Stores the given array as the entry without linking children. A true useDomainNames also
	 * wakes the monitor to resync.
	 */
	public void updateMappingNodes(String serviceURL, ServiceNode[] mappingNodes,
			boolean useDomainNames) {
		if (TextUtils.isEmpty(serviceURL) || mappingNodes == null || mappingNodes.length == 0) {
			return;
		}

		mappings.put(serviceURL, mappingNodes);

		if (useDomainNames) {
			notifyMappingSynchronizing();
		}
	}

	/**
	 * Returns the urls of every node under the key, or a one-element list holding the key itself
	 * when there is no entry.
	 */
	public List<String> getRemoteControlMappingIps(String mappingNodeURL) {
		ServiceNode[] nodes = mappings.get(mappingNodeURL);
		List<String> list = new ArrayList<String>();
		
		if (nodes == null || nodes.length == 0) {
			list.add(mappingNodeURL);
			return list;
		} else {

			for (ServiceNode node : nodes) {
				list.add(node.url);
			}

			return list;
		}
	}
}
