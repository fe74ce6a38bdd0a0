package com.obrilia.android.tcplogin;

import android.content.Context;

import com.obrilia.android.util.AZusLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What MobRpcJNet reports to the app: the login callbacks, and the server pushes, which
 * notifyFromServer hands to the registered handlers by method name.
 */
public abstract class IMCallbackServiceImplBase {

	private static final String TAG = "IMCallbackServiceImplBase";

	private final Map<String, List<Object[]>> notifyHandlers = new ConcurrentHashMap<String, List<Object[]>>();

	/**
	 * Registers every method of impl annotated with RpcServerNotifyMethod as the handler of the
	 * push it names. Registering the same object twice has no further effect.
	 */
	public void registerNotifyCallback(ServerNotifyImplBase impl) {
		if (impl == null) {
			return;
		}
		for (Method m : impl.getClass().getMethods()) {
			RpcServerNotifyMethod an = m.getAnnotation(RpcServerNotifyMethod.class);
			if (an == null) {
				continue;
			}
			List<Object[]> list;
			synchronized (notifyHandlers) {
				list = notifyHandlers.get(an.methodName());
				if (list == null) {
					list = new ArrayList<Object[]>();
					notifyHandlers.put(an.methodName(), list);
				}
			}
			synchronized (list) {
				boolean found = false;
				for (Object[] h : list) {
					if (h[0] == impl && h[1].equals(m)) {
						found = true;
						break;
					}
				}
				if (!found) {
					m.setAccessible(true);
					list.add(new Object[]{impl, m});
				}
			}
		}
	}

	/**
	 * Calls the handlers registered for method with (method, body). head is the header the push came
	 * with (null for pushes replayed from elsewhere). A push nobody handles is logged and dropped.
	 */
	public void notifyFromServer(byte cmdtype, String method, RpcProtHead head, byte[] body) {
		List<Object[]> list = method == null ? null : notifyHandlers.get(method);
		if (list == null) {
			AZusLog.w(TAG, "no handler for server notify " + method);
			return;
		}
		Object[][] handlers;
		synchronized (list) {
			handlers = list.toArray(new Object[list.size()][]);
		}
		for (Object[] h : handlers) {
			try {
				((Method) h[1]).invoke(h[0], method, body);
			} catch (Exception e) {
				AZusLog.e(TAG, "notify handler of " + method + " failed: " + e);
			}
		}
	}

	public abstract Context getContext();

	/**
	 * A login attempt starts.
	 */
	public abstract void doLogining();

	/**
	 * The login started by MobRpcJNet.startLogin succeeded; lastLoginSrvs lists the servers, the one
	 * that answered first.
	 */
	public abstract void loginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs);

	/**
	 * A login after a lost connection succeeded.
	 */
	public abstract void reconnLoginSuccess(LoginResultInfo loginInfo, String[] lastLoginSrvs);

	/**
	 * The server refused the login with errcode; MobRpcJNet stops logging in until startLogin.
	 */
	public abstract void loginFail(int errcode, LoginResultInfo loginfo);

	/**
	 * The server closed the session with errcode; MobRpcJNet stops logging in until startLogin.
	 */
	public abstract void forceDisConnected(int errcode, String msg, String extradata, int uploadlog);

	public abstract void upgradeAppNotify(int versionCode, int serverTimeStamp, String downloadUrl, String updateDesc, String servertimeStr);
}
