/*
 * Runnable base for HTTP requests: run() reports start to the callback, calls the subclass's
 * execute(), and turns any exception or error escaping it into serverFail(-1). Constructors only
 * store the URL, original URL, callback, extra headers and parameters, which subclasses then read
 * inside execute(). A shared set of trusted domain suffixes feeds both isTrustedDomain and the
 * certificate checks in myHostnameVerifier. The static block fills that set and sets process-wide
 * HttpURLConnection keep-alive and pool-size system properties once, when the class loads. Entries
 * can also be added to the set at runtime.
 */
package com.obrilia.android.http;

import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;

import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

public abstract class HttpRequest implements Runnable {

	/**
	 * Static and public, so one value is shared by every request in the process; the setter and
	 * getter only write and read it.
	 */
	public static int gNetLostContinueFileLimit = 1;
	
	public static void setNetLostContinueFileLimit(int limit){
		gNetLostContinueFileLimit = limit;
	}

	public static int getNetLostContinueFileLimit(){
		return gNetLostContinueFileLimit;
	}
	

	/**
	 * Counts buffer reads, not bytes: HttpRequestJsonPost flushes its response buffer on every
	 * ninth 1024-byte read.
	 */
	protected static final int UPLOAD_FILE_SIZE = 8;
	// Timeout (milliseconds)
	protected static final int TIMEOUT_CONNECT = 15 * 1000;
	/**
	 * Subclasses apply these to each connection: 15 s to connect and 25 s to read.
	 */
	protected static final int TIMEOUT_READ = 25 * 1000;
	protected HttpCallback callback;
	protected String url;
	protected RequestParams params;
	protected String mOrigUrl; // 原始的URL
	/**
	 * Read from ApplicationHelper once per instance, when the request object is created.
	 */
	protected String userAgent = ApplicationHelper.getUserAgent();
	protected String deviceId = ApplicationHelper.getDeviceId();
	/**
	 * 额外的 header
	 */
	protected Map<String, String> mExtraHeader = null;
	
	/**
	 * Backed by a ConcurrentHashMap so addTrustDomainForIP can add entries while other threads
	 * iterate the set in isTrustedDomain or verify.
	 */
	private static Set<String> trustedDomainSet = Collections.newSetFromMap(new ConcurrentHashMap<String,Boolean>());
	static{
		trustedDomainSet.add(".trusted1.example");
		trustedDomainSet.add(".trusted2.example");
		trustedDomainSet.add(".trusted3.example");
		trustedDomainSet.add(".trusted4.example");
		trustedDomainSet.add(".trusted5.example");
		trustedDomainSet.add(".trusted6.example");
		trustedDomainSet.add(".trusted7.example");
		trustedDomainSet.add(".trusted8.example");
		trustedDomainSet.add(".trusted9.example");
		trustedDomainSet.add(".trusted10.example");
		trustedDomainSet.add(".trusted11.example");
		trustedDomainSet.add(".trusted12.example");
		trustedDomainSet.add(".trusted13.example");
		trustedDomainSet.add(".trusted14.example");
		
		// Keep-alive is turned off only on SDK versions below 8 or when the device name contains
		// "hw"; the 50-connection limit applies on every device.
		if ((Build.VERSION.SDK_INT < 8) || Build.DEVICE.contains("hw")) {
			System.setProperty("http.keepAlive", "false");
		}
		System.setProperty("http.maxConnections", "50");
	}

	
	/**
	 * 
	 *<p>Title: 添加可信域名至SetList</p>
	 * @param domain
	 */
	public static void addTrustDomainForIP(String domain) {
		// Entries are matched as suffixes in both isTrustedDomain and verify, so each addition
		// widens what both checks accept for every later request.
		trustedDomainSet.add(domain);
	}

	/**
	 * 
	 * @Title: isTrustedDomain @Description: 是否是可信域名 @return boolean
	 */
	public static boolean isTrustedDomain(String httpHost) {
		if (TextUtils.isEmpty(httpHost))
			return false;
		// Both sides are lowercased so the match ignores case: "API.Trusted1.example" matches
		// ".trusted1.example" through endsWith, and the bare "trusted1.example" matches through
		// the comparison with a dot prepended.
		String _httpHost = httpHost.toLowerCase();
		for (String strHost : trustedDomainSet) {
			if (TextUtils.isEmpty(strHost))
				continue;
			String _strhost = strHost.toLowerCase();
			if (_httpHost.equals(_strhost) || _httpHost.endsWith(_strhost)
					|| ("." + _httpHost).equals(_strhost)) {
				return true;
			}
		}

		return false;
	}

	/**
	 *<p>Title: HostnameVerifier</p>
	 *<p>Description: ssl验证接口</p>
	 */
	public static class myHostnameVerifier implements HostnameVerifier {
		/**
		 * The host the request was first made to; verify also accepts a certificate whose CN
		 * matches it when the connected hostname differs.
		 */
		private String orgHost;

		public myHostnameVerifier(String orgHost) {
			this.orgHost = orgHost;
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			X509Certificate certs[] = null;
			try {
				certs = session.getPeerCertificateChain();
			} catch (SSLPeerUnverifiedException e) {
				AZusLog.e("AZusNet", e);
				// A peer that cannot present a certificate chain is rejected outright.
				return false;
			}

			boolean verify = false;
			// Only the first certificate in the chain, the peer's own, is examined; a null or
			// empty chain skips everything and returns false.
			if (certs != null && certs.length > 0) {
				X509Certificate cert = certs[0];
				Principal sp = cert.getSubjectDN();
				String cn = "";
				try {
					// The CN is the text after the first '=' in the first comma-separated part
					// that starts with "CN="; a bare "CN=" makes split return one element, the
					// index throws, and the catch rejects the certificate.
					String[] strs = sp.getName().split(",");
					for (String names : strs) {
						if (names.startsWith("CN=")) {
							cn = names.split("=")[1];
							break;
						}
					}
				} catch (Exception ex) {
					return false;
				}

				// An empty CN skips all matching, so verify stays false. A wildcard CN becomes a
				// regex where each '*' matches one label: "*.trusted1.example" accepts
				// "a.trusted1.example" but not "a.b.trusted1.example", and a match still needs the
				// certificate to be within its validity dates.
				if (!TextUtils.isEmpty(cn)) {
					//如果域名和证书上的cn相比较成功且证书有效，直接返回
					if (hostname != null
							&& (hostname.equalsIgnoreCase(cn) || (cn != null
									&& cn.contains("*") && hostname
									.toLowerCase().matches(
											cn.toLowerCase().replace(".", "\\.").replaceAll(
													"\\*",
													"\\[^\\.\\]*"))))) {
						try {
							cert.checkValidity();
							return true;
						} catch (Exception ex) {
						}
					}
					// Same test against the original host. A failed validity check in either block
					// only falls through to the next test.
					if (orgHost != null
							&& (orgHost.equalsIgnoreCase(cn) || (cn != null
									&& cn.contains("*") && orgHost
									.toLowerCase().matches(
											cn.toLowerCase().replace(".", "\\.").replaceAll(
													"\\*",
													"\\[^\\.\\]*"))))) {
						try {
							cert.checkValidity();
							return true;
						} catch (Exception ex) {
						}
					}

					// Otherwise the certificate passes only when its CN equals or ends with a
					// trusted suffix, its dates are valid, and the hostname is an IPv4 address or
					// ends with a trusted suffix.
					for (String strHost : trustedDomainSet) {
						if (cn.equals(strHost) || cn.endsWith(strHost)) {
							verify = true;
							break;
						}
					}
					
					if (verify) {
						try {
							//cn 可信，仅校验时间
							cert.checkValidity();
						}
						catch (Exception e) {
							return false;
						}
						
						// 如果是ip，直接校验通过
						if (ServiceMappingManager.isValidIPv4Address(hostname)) {
							return true;
						}
						// 根据可信域名检验 hostname
						for (String strHost : trustedDomainSet) {
							if (hostname.endsWith(strHost))
								return true;

						}
						// A trusted CN whose hostname is neither an IPv4 address nor under a
						// trusted suffix is rejected.
						verify = false;
					} else {
						//在非信任CN情况下，校验证书有效期
						try {
							// An untrusted CN that matched neither host leaves verify false, so
							// the result is false whether or not the dates check passes.
							cert.checkValidity();
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}

				}
			}
			return verify;
		}

	}

	/**
	 * Only this constructor stores params; the other two leave it null.
	 */
	public HttpRequest(String origUrl, String url, HttpCallback callback,Map<String, String>extraHead,@SuppressWarnings("rawtypes") RequestParams params) {
		this.url = url;
		this.mOrigUrl = origUrl;
		this.callback = callback;
		this.mExtraHeader = extraHead;
		this.params = params;
		addGZip();
	}

	/**
	 * The progress callback is kept in the same callback field, so run() drives it through the
	 * HttpCallback methods.
	 */
	public HttpRequest(String origUrl, String url, HttpProgressCallback callback,Map<String, String>extraHead) {
		this.mOrigUrl = origUrl;
		this.url = url;
		this.callback = callback;
		this.mExtraHeader = extraHead;
		addGZip();
	}

	/**
	 * Leaves callback null, so run() makes no callback calls.
	 */
	public HttpRequest(String origUrl, String url,Map<String, String>extraHead) {
		this.mOrigUrl = origUrl;
		this.url = url;
		this.mExtraHeader = extraHead;
		addGZip();
	}
	private void addGZip() {
	}

	@Override
	public void run() {
		if (this.callback != null)
			this.callback.startProgress();
		try {
			execute();
			// serverFail(-1) below is reached only when execute() throws; on a normal return any
			// success or failure report is left to execute() itself.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (this.callback != null)
			this.callback.serverFail(-1);
	}

	public abstract void execute();

}
