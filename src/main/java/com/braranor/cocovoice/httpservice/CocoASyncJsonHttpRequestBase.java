/*
 * Base for JSON API requests that attach the logged-in user's credentials and turn raw responses
 * into processResult or processFailed calls. The constructor tags the request with the user's
 * session and installs a RequestCallback. The a* methods build each request, add token, userId and
 * sourceid where they apply, and hand the request to mThreadPool. RequestCallback posts each
 * network event to mHandler and delivers it only while checkSessionTag passes. Failures raised
 * before a request is queued are reported synchronously: code -150 when the network is down, -101
 * otherwise, followed by processFinish.
 */
package com.braranor.cocovoice.httpservice;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.ActivityASyncJsonHttpRequestBase;
import com.obrilia.android.http.AsyncHttpRequestBase.EFailType;
import com.obrilia.android.http.HttpProgressCallback;
import com.obrilia.android.http.HttpRequestJsonPost;
import com.obrilia.android.http.HttpRequestPost;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.NetworkUtils;
import com.obrilia.android.util.SystemUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizutil.exception.NetworkUnavailableException;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class CocoASyncJsonHttpRequestBase extends ActivityASyncJsonHttpRequestBase {

	public CocoASyncJsonHttpRequestBase(Context context) {
		super(context);

		// With no logged-in user, no session tag is set.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			setSessionTag(user.getSessionTag());
		}

		mCallback = new RequestCallback();
		// The header map is built only while gExtraHeader is still null; it carries the User-Agent
		// sent with each request.
		if (gExtraHeader == null) {
			gExtraHeader = new ConcurrentHashMap<String, String>();
			gExtraHeader.put("User-Agent", ApplicationHelper.getUserAgent());
		}

	}

	@Override
	public Map<String,String> getExtraUrlParam() {
		// Built fresh on each call. token and userId are added only for a logged-in user, and the
		// first such call also records the userId as the global session tag.
		Map<String, String> extraParams = new ConcurrentHashMap<String, String>();
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			if (getGlobalSessionValidTag() == null) {
				setGlobalSessionValidTag(Long.toString(user.getUserId()));
			}
			extraParams.put("token", user.getLoginToken());
			extraParams.put("userId", String.valueOf(user.getUserId()));
		}
		extraParams.put("sourceid",ApplicationHelper.getTTID());
		return extraParams;
	}

	@Override
	public void processFailed(EFailType failType, int resultCode, String errMsg, JSONObject data) {
		// An application-level 401 returns at once, as does any failure while the app is in the
		// background.
		if (failType == EFailType.EFAILTYPE_APP) {
			if (401 == resultCode) {

				return;
			}
		}
		if (!SystemUtil.isAppForeground()) {

			return;
		}
		if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {

		}
	}

	@Override
	public void processFinish() {

	}

	@Override
	public void processResult(JSONObject result) {

	}

	@Override
	public void publishProgress(long downedSize, long fileTotalSize) {

	}

	@Override
	public void launchProgress() {

	}

	@Override
	public void processCanceled() {

	}

	@Override
	public void aGet(RequestParams reqParam) {
		super.aGet(reqParam);
	}

	@Override
	public String getUrl() {
		// Returns null here; both aPost(RequestParams) and aPostFile read their endpoint from this
		// method.
		return null;
	}

	@Override
	public void aPost(RequestParams reqParam) {
		try {
			// Checking the network first turns an offline device into a -150 failure instead of a
			// queued request.
			if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
				throw new NetworkUnavailableException();
			}
			String url = getUrl();

			// The request runs on mThreadPool, and its results come back through mCallback, not
			// through this method.
			mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, reqParam));
		}catch (Exception e){
			e.printStackTrace();
			try {
				if (e instanceof NetworkUnavailableException) {
					processFailed(EFailType.EFAILTYPE_SYS, -150, "", null);
				} else {
					processFailed(EFailType.EFAILTYPE_SYS, -101, "", null);
				}
				processFinish();
			} catch (Exception e2) {
				e2.printStackTrace();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void aPost(JSONObject jsonParam) {
		try {
			if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
				throw new NetworkUnavailableException();
			}
			CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();

			// Unlike the other posts, this one takes its URL from buildUrl(null) and writes the
			// credentials into the caller's JSON object itself.
			String url = buildUrl(null);
			if (user != null) {
				jsonParam.put("token", user.getLoginToken());
				jsonParam.put("userId", String.valueOf(user.getUserId()));
			}
			jsonParam.put("sourceid",ApplicationHelper.getTTID());
			mThreadPool.execute(new HttpRequestJsonPost(url, url, mCallback, gExtraHeader, jsonParam));
		}catch (Exception e){
			e.printStackTrace();
			try {
				if (e instanceof NetworkUnavailableException) {
					processFailed(EFailType.EFAILTYPE_SYS, -150, "", null);
				} else {
					processFailed(EFailType.EFAILTYPE_SYS, -101, "", null);
				}
				processFinish();
			} catch (Exception e2) {
				e2.printStackTrace();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void aPostFile(String filedName, String path, String jsonValName, Map<String,String> params) {

		try {
			if (!NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext())) {
				throw new NetworkUnavailableException();
			}
			String url = getUrl();
			// The params gain the file part plus token and userId; unlike aPost(JSONObject), no
			// sourceid is added.
			RequestParams reqParam = new RequestParams(params);
			reqParam.put(filedName, path,jsonValName);
			CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
			if (user == null) {
				AZusLog.w("Coco", "getCurrentUser() is null");
			}
			if (user != null) {
				reqParam.put("token", user.getLoginToken());
				reqParam.put("userId", String.valueOf(user.getUserId()));
			}

			mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, reqParam));
		}catch (Exception e){
			e.printStackTrace();
			try {
				if (e instanceof NetworkUnavailableException) {
					processFailed(EFailType.EFAILTYPE_SYS, -150, "", null);
				} else {
					processFailed(EFailType.EFAILTYPE_SYS, -101, "", null);
				}
				processFinish();
			} catch (Exception e2) {
				e2.printStackTrace();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Bridges HTTP events to this request's own callbacks. Each event is posted to mHandler and
	 * dropped when checkSessionTag fails. Each callback is wrapped, so an exception is printed
	 * instead of propagating out of the posted runnable.
	 */
	class RequestCallback implements HttpProgressCallback{

		private boolean cancelFlag = false;

		@Override
		public void setCanceled(boolean isCanceled) {
			cancelFlag = isCanceled;
		}

		@Override
		public boolean isCanceled() {
			return cancelFlag;
		}

		@Override
		public void startProgress() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (checkSessionTag()) {
						try {
							launchProgress();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {

					}
				}
			});

		}

		@Override
		public void progressPublish(final long downedSize, final long fileTotalSize) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (checkSessionTag()) {
						try {
							publishProgress(downedSize, fileTotalSize);
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {

					}
				}
			});

		}

		@Override
		public void interpret(byte[] data, Map<String, List<String>> respHeaders) {
			// The response headers are ignored.
			interpret(data);
		}

		@Override
		public void interpret(byte[] data) {
			JSONObject jsonObject;
			// These defaults describe a missing body: code -150 with the network_error text.
			int errorCode = -150;
			String errorMsg = mContext.getString(R.string.network_error);
			if (data != null) {
				try {
					String content = new String(data, "UTF-8");
					jsonObject = new JSONObject(content);
				} catch (Exception e) {
					e.printStackTrace();
					// A body that does not parse as JSON becomes code -200. Clearing data routes
					// it into the failure branch below.
					errorCode = -200;
					errorMsg = mContext.getString(R.string.network_error);
					data = null;
					jsonObject = null;
				}
			} else {
				jsonObject = null;
			}
			try {
				// A null data here covers both a missing body and a parse failure.
				if (data == null) {

					final int hangupErrorCode = errorCode;
					final String hangupErrorMsg = errorMsg;
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							if (checkSessionTag()) {
								try {
									processFailed(EFailType.EFAILTYPE_SYS, hangupErrorCode, hangupErrorMsg, null);

								} catch (Exception e) {
									e.printStackTrace();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								try {
									processFinish();
								} catch (Exception e) {
									e.printStackTrace();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							} else {

							}
						}
					});
				} else {
					final JSONObject resultJson = jsonObject;
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							if (checkSessionTag()) {
								try {
									int code = resultJson.getInt("code");
									// Codes 0, 200 and 597 all count as success. For example, a
									// body of {"code":403,"msg":"denied"} becomes
									// processFailed(EFAILTYPE_APP, 403, "denied", resultJson). A
									// body with no code throws here and becomes code -1 with "Json
									// Failed".
									if (code == 0 || 200 == code || 597 == code) {

										try {
											processResult(resultJson);
										} catch (Throwable e) {
											e.printStackTrace();
										}
									} else {
										String resultMsg = mContext.getString(R.string.network_error);
										if (resultJson.has("msg")) {
											resultMsg = resultJson.getString("msg");
										}
										processFailed(EFailType.EFAILTYPE_APP, code, resultMsg, resultJson);
									}
								} catch (Exception e) {
									processFailed(EFailType.EFAILTYPE_APP, -1, "Json Failed", null);
									e.printStackTrace();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								// processFinish runs after success and failure alike, but only
								// when the session tag check passed.
								try {
									processFinish();
								} catch (Exception e) {
									e.printStackTrace();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							} else {

							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@Override
		public void serverFail(final int httpCode) {
			// HTTP-level failures are reported as application failures that carry the HTTP status
			// and an empty message.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (checkSessionTag()) {
						try {
							processFailed(EFailType.EFAILTYPE_APP, httpCode, "", null);

						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						try {
							processFinish();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {

					}
				}
			});

		}

	};

}
