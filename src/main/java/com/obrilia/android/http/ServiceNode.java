/*
 * A node in a tree of service endpoints, holding a URL, a reachability status, a retry count,
 * timestamps and optional child nodes. Its public scalar fields round-trip through JSON by
 * reflection, using a field list cached in a static array that both directions share. The status
 * queries and getLeastFailedTriesNode recurse the same way. A node with no children, or one
 * reached at depth 7, is judged on its own fields; any other node defers to its non-null children.
 */
package com.obrilia.android.http;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * @ClassName: ServiceNode
 * @Description: 调解数据源
 * 
 */
public class ServiceNode {

	/**
	 * Values stored in status; 0 is also the field's default.
	 */
	public static final int SERVER_STATUS_UNREACHABLE = -1;
	public static final int SERVER_STATUS_NONE = 0;
	public static final int SERVER_STATUS_REACHABLE = 1;

	/**
	 * Filled lazily from getDeclaredFields on first use by either JSON method and reused
	 * afterwards.
	 */
	private static Field[] fields = null;

	private String host;
	public String url;
	public ServiceNode[] children;
	public int status = 0;
	public int retries = 0;
	public long synced = 0;
	public long removed = 0;
	public int bps = 0;
	public long checked = 0;
	public boolean expired = false;

	public ServiceNode() {
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the retries
	 */
	public int getRetries() {
		return retries;
	}

	public void setHost(String Host) {
		this.host = Host;
	}

	public String serializeToJSONString() {
		if (fields == null)
			fields = ServiceNode.class.getDeclaredFields();

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean first = true;
		for (Field field : fields) {
			int modifier = field.getModifiers();
			// Only public, non-static, non-transient fields qualify, so the private host and the
			// static cache never appear; children qualifies but, as an array, matches no branch
			// below and is skipped.
			if ((modifier & Modifier.PUBLIC) == 0
					|| (modifier & (Modifier.TRANSIENT | Modifier.STATIC)) != 0)
				continue;

			String name = field.getName();
			// synced is not serialized
			if ("synced".equals(name))
				continue;

			// Values equal to the type default (0, false, null) are left out. For example, status
			// 1 with retries 0 yields "status":1 and no retries key. Key order follows
			// getDeclaredFields.
			if (field.getType() == int.class) {
				int v = 0;
				try {
					v = field.getInt(this);
				} catch (Throwable e) {
					// ignored
				}
				// ingored the default case
				if (v == 0)
					continue;

				if (!first) {
					sb.append(",");
				}
				first = false;

				sb.append("\"");
				sb.append(name);
				sb.append("\":");
				sb.append(v);
			} else if (field.getType() == long.class) {
				long v = 0;
				try {
					v = field.getLong(this);
				} catch (Throwable e) {
					// ignored
				}
				// ingored the default case
				if (v == 0)
					continue;

				if (!first) {
					sb.append(",");
				}
				first = false;

				sb.append("\"");
				sb.append(name);
				sb.append("\":");
				sb.append(v);
			} else if (field.getType() == boolean.class) {
				boolean v = false;
				try {
					v = field.getBoolean(this);
				} catch (Throwable e) {
					// ignored
				}
				// ingored the default case
				if (!v)
					continue;

				if (!first) {
					sb.append(",");
				}
				first = false;

				sb.append("\"");
				sb.append(name);
				sb.append("\":");
				sb.append(v);
			} else if (field.getType() == String.class) {
				String v = null;
				try {
					v = (String) field.get(this);
				} catch (Throwable e) {
					// ignored
				}
				if (v == null) {
					continue;
				}

				if (!first) {
					sb.append(",");
				}
				first = false;

				sb.append("\"");
				sb.append(name);
				sb.append("\":");
				// quote escapes the string and adds the surrounding quotes, so a URL containing
				// '"' still gives valid JSON.
				sb.append(JSONObject.quote(v));
			}
		}
		sb.append("}");
		return sb.toString();
	}

	public void deserializeFromJSONString(JSONObject jsonHost) {
		if (fields == null)
			fields = ServiceNode.class.getDeclaredFields();

		for (Field field : fields) {
			int modifier = field.getModifiers();
			if ((modifier & Modifier.PUBLIC) == 0
					|| (modifier & (Modifier.TRANSIENT | Modifier.STATIC)) != 0)
				continue;

			String name = field.getName();
			// Only keys present in the JSON are applied and every other field keeps its current
			// value, so a fresh node regains the defaults the serializer left out; synced is read
			// here if present even though serialization skips it.
			if (!jsonHost.has(name))
				continue;

			// 根据反射获取类型进行获取
			if (field.getType() == int.class) {
				try {
					field.set(this, jsonHost.getInt(field.getName()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (field.getType() == long.class) {
				try {
					field.set(this, jsonHost.getLong(field.getName()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (field.getType() == boolean.class) {
				try {
					field.set(this, jsonHost.getBoolean(field.getName()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (field.getType() == String.class) {
				try {
					field.set(this, jsonHost.getString(field.getName()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isReachable(int dep) {
		// dep caps the recursion: called with 0, nodes at depth 7 count as leaves even when they
		// have children.
		if (this.children == null || this.children.length == 0 || dep >= 7) {
			return !this.expired && this.status == SERVER_STATUS_REACHABLE;
		} else {
			for (ServiceNode child : this.children) {
				if (child == null)
					continue;
				if (child.isReachable(dep + 1))
					return true;
			}
		}
		// Reached when every child is null or unreachable, including an array holding only nulls.
		return false;
	}

	public boolean isWhiteNone(int dep) {
		if (this.children == null || this.children.length == 0 || dep >= 7) {
			// An untouched node: never checked (status 0) and no retries.
			return !this.expired && this.status == SERVER_STATUS_NONE
					&& this.retries == 0;
		} else {
			for (ServiceNode child : this.children) {
				if (child == null)
					continue;
				if (child.isWhiteNone(dep + 1))
					return true;
			}
		}
		return false;
	}

	public boolean isNone(int dep) {
		if (this.children == null || this.children.length == 0 || dep >= 7) {

			// A node marked unreachable after exactly one retry counts as none again once more
			// than 60 s have passed since checked. Checked 61 000 ms ago, it returns true; checked
			// 59 000 ms ago, it falls to the status test and returns false.
			if (!this.expired && this.status == SERVER_STATUS_UNREACHABLE
					&& this.retries == 1) {
				long delta = System.currentTimeMillis() - this.checked;
				if (delta > 60 * 1000)
					return true;
			}

			return !this.expired && this.status == SERVER_STATUS_NONE;
		} else {
			for (ServiceNode child : this.children) {
				if (child == null)
					continue;
				if (child.isNone(dep + 1))
					return true;
			}
		}
		return false;
	}

	public ServiceNode getLeastFailedTriesNode(int dep) {
		if (this.children == null || this.children.length == 0 || dep >= 7) {
			// A leaf is returned even when expired; the expired test applies only to children.
			return this;
		} else {
			ServiceNode target = null;
			for (ServiceNode child : this.children) {
				if (child == null)
					continue;
				if (child.expired)
					continue;
				ServiceNode temp = child.getLeastFailedTriesNode(dep + 1);
				// Strict < keeps the first of equal candidates, so retries 2, 0, 0 picks the
				// second child's node. A null temp from an all-expired subtree replaces target
				// only while target is still null.
				if (target == null
						|| (temp != null && temp.retries < target.retries))
					target = temp;
			}
			// Null when every child is null or expired.
			return target;
		}
	}
}
