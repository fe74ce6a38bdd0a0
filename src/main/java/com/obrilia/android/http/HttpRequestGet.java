/*
 * Performs an HTTP GET either into memory or, in resource mode, into a file cache that supports
 * resuming a broken download. execute calls request, which returns the body bytes, or in resource
 * mode the bytes of a local file path, and passes that to the callback's interpret unless request
 * has already reported serverFail or stopped on cancellation. Each resource URL has a final file,
 * a partial temp file and a JSON metadata file; getUrlDownedFileInfo inspects them to decide
 * whether request sends a Range header. A lock file beside the metadata, taken through
 * lockExclusive and released in request's finally block, keeps concurrent downloads of the same
 * URL apart.
 */
package com.obrilia.android.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.JSONUtils;
import com.obrilia.android.util.MD5Util;
import com.braranor.cocovoice.cache.MediaTrackManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.cert.CertPathValidatorException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class HttpRequestGet extends HttpRequest {

	/**
	 * Keys of the JSON object built by getUrlDownedFileInfo: whether a partial download can
	 * resume, the three local paths, and the byte offset to resume from.
	 */
	public static final String kURLLostContinue = ".kURLLostContinue";
	public static final String kURLLostContinue_LOCALFILE = ".kURLLostContinue_LOCALFILE";
	public static final String kURLLostContinue_LOCALTMPFILE = ".kURLLostContinue_LOCALTMPFILE";
	public static final String kURLLostContinue_LOCALTMPMETAFILE = ".kURLLostContinue_LOCALTMPMETAFILE";
	public static final String kURLLostContinue_STARTPOS = ".kURLLostContinue_STARTPOS";
	
	/**
	 * Keys written to the metadata file after a large resource response (Last-Modified time, total
	 * length, expiration, byte-range support); getUrlDownedFileInfo copies them into its result.
	 */
	public static final String kHTTPHeader_LASTMADIFY = ".kLASTMADIFY";
	public static final String kHTTPHeader_Expiration = ".kExpiration";
	public static final String kHTTPHeader_SupportRange = ".kSupportRange";
	public static final String kHTTPHeader_CONTENTLENGTH = ".kCONTENTLENGTH";
	
	/**
	 * Set only by the six-argument constructor; when true, request stores the body in cache files
	 * and returns a path instead of the body.
	 */
	private boolean bResource = false;
	/**
	 * Set wherever request reports serverFail itself or stops on cancellation, so execute does not
	 * also call interpret.
	 */
	private boolean bCallbackCalled = false;
	/**
	 * When false, a resource request returns an already cached file without contacting the server;
	 * when true, the server is asked and may answer 304.
	 */
	private boolean bCheckServerModify = false;

	/**
	 * First Content-MD5 response header value; execute checks the returned content against it in
	 * resource mode.
	 */
	private String responseFileMd5;
	
	public HttpRequestGet(String ua, String urlStr,	HttpCallback httpCallback,
			Map<String, String> extraHeader, RequestParams params) {
		super(ua, urlStr, httpCallback,extraHeader, params);
	}
	
	public HttpRequestGet(String ua, String urlStr,	HttpProgressCallback callback, 
			Map<String, String> extraHeader) {
		super(ua,urlStr, callback, extraHeader);
	}
	/**
	 * The only constructor that sets resource mode and the server-modify check; the others leave
	 * both false.
	 */
	public HttpRequestGet(String ua, String urlStr,	HttpProgressCallback callback, 
			Map<String, String> extraHeader, boolean bResource, boolean bCheckServerModify) {
		super(ua,urlStr, callback, extraHeader);
		this.bResource = bResource;
		this.bCheckServerModify = bCheckServerModify;
	}
	
	public HttpRequestGet(String ua, String urlFile, Map<String, String> extraHeader) {
		super(ua, urlFile,extraHeader);
	}
	

	@Override
	public void execute() {
		// An empty array is treated the same as no result.
		byte[] content = request(bResource);
		if (content != null && content.length == 0) {
			content = null;
		}
		// In resource mode content holds a file path, so it is that string which is passed with
		// the header value to MD5Util.checkHttpContentMd5; on mismatch all three cache files for
		// the URL are removed and interpret receives null.
		if (bResource && content != null && !TextUtils.isEmpty(responseFileMd5)) {
			if (!MD5Util.checkHttpContentMd5(new String(content), responseFileMd5)) {
				String destFile = FileCacheStore.genCacheFilePath(url);
				String tmpFile = FileCacheStore.getCacheFileTempPath(url);
				String metaDataFile = FileCacheStore.getCacheFileMetaPath(url);
				FileUtil.deleteFile(destFile);
				FileUtil.deleteFile(tmpFile);
				FileUtil.deleteFile(metaDataFile);
				content = null;
			}
		}
		
		if (callback != null && !bCallbackCalled) {
			callback.interpret(content);
		}
	}

	/**
	 * True when the final cache file exists, or when the temp file length equals the stored
	 * content length; e.g. a stored length of 5000 with a 5000-byte temp file gives true, 4999
	 * bytes gives false, and a missing length key gives false.
	 */
	public static boolean isUrlFileDownFinished(String url) {
		boolean bDownFinished = false;
		JSONObject fileInfo = getUrlDownedFileInfo(url);
		if(fileInfo != null) {
			String destFile = JSONUtils.getString(fileInfo, kURLLostContinue_LOCALFILE);
			String tmpFile = JSONUtils.getString(fileInfo, kURLLostContinue_LOCALTMPFILE);
			String metaDataFile = JSONUtils.getString(fileInfo, kURLLostContinue_LOCALTMPMETAFILE);
			if(!TextUtils.isEmpty(destFile) && !TextUtils.isEmpty(tmpFile) 
				&& !TextUtils.isEmpty(metaDataFile)) {
				if (new File(destFile).exists()) {
					bDownFinished = true;
				} else {
					int contentLength = JSONUtils.getInt(fileInfo, kHTTPHeader_CONTENTLENGTH);
					if (fileInfo.has(kHTTPHeader_CONTENTLENGTH) && contentLength == new File(tmpFile).length()) {
						bDownFinished = true;
					}
				}
			}
		}
		return bDownFinished;
	}
	
	/**
	 * Returns null only when a cache path can't be derived or building the fresh object throws;
	 * every other outcome carries the three paths and a continue flag.
	 */
	public static JSONObject getUrlDownedFileInfo(String urlPath) {
		JSONObject downInfo = null;
		String destFile = FileCacheStore.genCacheFilePath(urlPath);
		String tmpFile = FileCacheStore.getCacheFileTempPath(urlPath);
		String metaDataFile = FileCacheStore.getCacheFileMetaPath(urlPath);
		if (destFile != null && tmpFile != null && metaDataFile != null) {
			File _destFile = new File(destFile);
			File _tmpFile = new File(tmpFile);
			File _metaDataFile = new File(metaDataFile);
			// A finished file makes the temp file redundant; its metadata is accepted only if the
			// stored length equals the file's real length, otherwise the fallback below deletes
			// the metadata.
			if (_destFile.exists()) {
				_tmpFile.delete();
				if (_metaDataFile.exists()) {
					String metaData = FileUtil.readFileContent(_metaDataFile);
					if (!TextUtils.isEmpty(metaData)) {
						JSONObject metaDataObj = null;
						try {
							metaDataObj = new JSONObject(metaData);
							long contextLength = JSONUtils.getLong(metaDataObj, kHTTPHeader_CONTENTLENGTH);
							if(contextLength == _destFile.length()) {
								metaDataObj.put(kURLLostContinue, false);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALFILE, destFile);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALTMPFILE, tmpFile);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALTMPMETAFILE, metaDataFile);
								downInfo = metaDataObj;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Resuming needs a stored length (getInt throws without one, caught below) and no
				// false range-support flag; the resume offset is the temp file's current size.
				if(_tmpFile.exists() && _metaDataFile.exists()) {
					String metaData = FileUtil.readFileContent(_metaDataFile);
					if (!TextUtils.isEmpty(metaData)) {
						JSONObject metaDataObj = null;
						try {
							metaDataObj = new JSONObject(metaData);
							int contextLength = metaDataObj.getInt(HttpRequestGet.kHTTPHeader_CONTENTLENGTH);
							if (metaDataObj.has(HttpRequestGet.kHTTPHeader_SupportRange) && !metaDataObj.getBoolean(HttpRequestGet.kHTTPHeader_SupportRange)) {
								contextLength = -1;
							}
							
							if(contextLength != -1) {
								metaDataObj.put(kURLLostContinue, true);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_STARTPOS, (int)_tmpFile.length());
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALFILE, destFile);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALTMPFILE, tmpFile);
								metaDataObj.put(HttpRequestGet.kURLLostContinue_LOCALTMPMETAFILE, metaDataFile);
								downInfo = metaDataObj;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// State that could not be accepted is discarded: temp and metadata files are deleted
			// and a fresh start with continue false is described.
			if(downInfo == null) {
				_tmpFile.delete();
				_metaDataFile.delete();
				try {
					downInfo = new JSONObject();
					downInfo.put(kURLLostContinue, false);
					downInfo.put(HttpRequestGet.kURLLostContinue_LOCALFILE, destFile);
					downInfo.put(HttpRequestGet.kURLLostContinue_LOCALTMPFILE, tmpFile);
					downInfo.put(HttpRequestGet.kURLLostContinue_LOCALTMPMETAFILE, metaDataFile);
				} catch (Throwable e) {
					e.printStackTrace();
					downInfo = null;
				}
			}
		}
		return downInfo;
	}
	
	/**
	 * Returns the body for a plain request, a local file path as bytes in resource mode, or null
	 * on failure, in which case serverFail has usually been called already.
	 */
	private byte[] request(final boolean resource) {
		if(TextUtils.isEmpty(mOrigUrl)) return null;
		
		// Shortcut: an existing cached file is moved to the temp path and reported as fully
		// downloaded with no network use.
		if (resource && !bCheckServerModify) {
			String destFileCached = FileCacheStore.getCacheFilePathByUrl(mOrigUrl);
			if (!TextUtils.isEmpty(destFileCached)) {
				long len = new File(destFileCached).length();
				String tempFile = FileCacheStore.getCacheFileTempPath(mOrigUrl);
				FileUtil.renameFile(destFileCached, tempFile);
				if (callback != null) {
					if (callback instanceof HttpProgressCallback) {
						((HttpProgressCallback)callback).progressPublish(len, len);
					}
					return tempFile.getBytes();
				}
				else {
				return destFileCached.getBytes();
				}
			}
		}

		boolean acceptRanges = false;
		boolean bConnected = false;
		boolean bNetWorkfail = false;
		String destFile = "";
		String tmpFile = "";
		String urlTarget = url;
		boolean bResponseEqualsToProgressCallback = (callback instanceof HttpProgressCallback);
		// Redirect budget: the post-decrement test lets ten redirects through; after that a 301 or
		// 302 falls to the failure branch.
		int defaulttimes = 10;
		boolean bRedirect = false;
		int responseCode = -1;

		// a single attempt; a followed redirect steps the counter back to run once more
		for (int tryTime = 0; tryTime < 1; tryTime++) {
			responseCode = -1;
			acceptRanges = false;
			destFile = "";
			InputStream input = null;
			OutputStream output = null;
			bConnected = false;
			if (tryTime != 0 && resource) {
				responseCode = -1;
				tmpFile = "";
				destFile = "";
				break;
			} 
			
			// After a redirect the Location target is kept; otherwise each pass starts again from
			// url.
			if (bRedirect == false) {
				urlTarget = url;
			}
			
			long begintime = System.currentTimeMillis();
			long requst_cost = 0;
			
			String urlString = null;
			HttpURLConnection connection = null;
			ServiceMappingManager.MappedURLConnection mappedConnection = null;
			FileOutputStream metaDataFileLock = null;
			FileLock metaDataLock = null;
			String lockURLString = null;
			try {
				// Parameters are appended only when not redirecting, so a redirect target never
				// gets them a second time.
				if(params!=null && !bRedirect){
					if(!params.urlParams.isEmpty()){
						if(urlTarget.endsWith("?")){
							urlTarget=urlTarget+params.getParamString();
						}else{
							urlTarget=urlTarget+"?"+params.getParamString();
						}
					}
				}

				bRedirect = false;
				tmpFile = "";
				
				int contentLength = -1;
				long lastModified = 0;
				boolean bUrlLostContinue = false;
				String metaDataFile = "";
				int individualTimeout = 25 * 1000;

				// urlString records the opened connection's actual URL, which finally reports to
				// MediaTrackManager.
				mappedConnection = ServiceMappingManager.getSingleton().openURLConnection(urlTarget, true);
				connection = mappedConnection.connection;
            
				urlString = connection.getURL().toString();
            
				if (mappedConnection.node != null) {
					mappedConnection.node.getHost();
				}
				
				connection.setRequestMethod("GET");
				connection.setAllowUserInteraction(false);
				connection.setConnectTimeout(15 * 1000);
				connection.setReadTimeout(individualTimeout);
				connection.setRequestProperty("User-Agent", userAgent);
				if (mExtraHeader != null) {
					Iterator<Map.Entry<String, String>> it = mExtraHeader.entrySet().iterator();
					while (it != null) {
						if (it.hasNext() == false) {
							break;
						}
						Map.Entry<String, String> enty = it.next();
						connection.setRequestProperty(enty.getKey(), enty.getValue());
					}
				}
				
				int currentPos = 0;
				if (resource) {
					JSONObject fileInfo = getUrlDownedFileInfo(mOrigUrl);
					// A null state means the cache paths could not be derived, so the request
					// fails with -1 before connecting.
					if (fileInfo == null) {
						bCallbackCalled = true;
						if (callback != null) {
							callback.serverFail(-1);
						}
						return null;
					}
					
					destFile = fileInfo.getString(kURLLostContinue_LOCALFILE);
					tmpFile = fileInfo.getString(kURLLostContinue_LOCALTMPFILE);
					metaDataFile = fileInfo.getString(kURLLostContinue_LOCALTMPMETAFILE);
					// The state read above only supplies the lock path; it is read again after
					// locking because another download of the same URL may have changed the files
					// meanwhile.
					lockURLString = metaDataFile+".lock";
					
					synchronized (HttpRequestGet.class) {
						metaDataFileLock = FileUtil.openFile4Write(lockURLString, true);
					}
					
					if(metaDataFileLock != null){
			            // get exclusive lock, held until the request is finished
			            metaDataLock = lockExclusive(metaDataFileLock);
					}
					
					// re-read the download state while holding the lock
					fileInfo = getUrlDownedFileInfo(mOrigUrl);
					long realContextLength = JSONUtils.getLong(fileInfo, kHTTPHeader_CONTENTLENGTH);
					bUrlLostContinue = fileInfo.getBoolean(kURLLostContinue);
					currentPos = JSONUtils.getInt(fileInfo, HttpRequestGet.kURLLostContinue_STARTPOS);
					// A temp file already as long as the stored total is complete, e.g. 1000 of
					// 1000 bytes, so it is renamed to the final path and no Range is sent.
					if(bUrlLostContinue && currentPos != 0 && currentPos == realContextLength) {
						FileUtil.renameFile(tmpFile, destFile);
						bUrlLostContinue = false;
					}
					// Resuming sends Range from the current offset, e.g. bytes=400- for a 400-byte
					// temp file, while contentLength keeps the full stored total so progress
					// covers the whole file; a stored 0 becomes -1, meaning unknown.
					if(bUrlLostContinue) {
						lastModified = JSONUtils.getLong(fileInfo, kHTTPHeader_LASTMADIFY);
						contentLength = JSONUtils.getInt(fileInfo, kHTTPHeader_CONTENTLENGTH);
						if (contentLength == 0) {
							contentLength = -1;
						}
						
						connection.setRequestProperty("Range", "bytes="+String.valueOf(currentPos)+"-");
						if (callback != null) { //首次断点续传时首先通知进度
							((HttpProgressCallback)callback).progressPublish(currentPos, contentLength);
						}
					} else {
						// Starting over: the partial file is dropped, and a stored Last-Modified
						// lets the server answer 304 through If-Modified-Since.
						FileUtil.deleteFile(tmpFile);
						lastModified = JSONUtils.getLong(fileInfo, kHTTPHeader_LASTMADIFY);
						if (fileInfo.has(kHTTPHeader_LASTMADIFY)) {
							connection.setIfModifiedSince(lastModified);
						}
						contentLength = -1;
					}
				}
				
				AZusLog.d("HttpRequestGet", "request url = " + connection.getURL());
				
                long time = System.currentTimeMillis();
                connection.connect();
                requst_cost = System.currentTimeMillis()-time;
                bConnected = true;
                AZusLog.d("HttpRequestGet", "getResponseCode = " + connection.getResponseCode());
                responseCode = connection.getResponseCode();
                
                // The field is overwritten only when the header is present.
                List<String> md5s = connection.getHeaderFields().get("Content-MD5");
                if (md5s != null && md5s.size() > 0) {
                	responseFileMd5 = md5s.get(0);
                }

                // A same-path redirect is rebuilt from the new protocol, host and port with the
                // old path and query; a Location of eight or fewer characters is not followed.
                // Before the next pass, finally closes this connection and releases the lock.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					String location = connection.getHeaderField("Location");
					AZusLog.d("AZusNet", "[RESPONSE] " + connection.getURL() + " -> " + location);
					if (location != null && location.length() > 8 && defaulttimes-- > 0) {
						URL nextURL = new URL(location);
						URL oldURL = connection.getURL();
						
						if (nextURL.getPath() != null && nextURL.getPath().equals(oldURL.getPath())) {
							String qq = oldURL.getQuery();
							String newLocation = nextURL.getProtocol() + "://" + nextURL.getHost() + (nextURL.getPort() > 0 ? (":" + nextURL.getPort()) : "") + oldURL.getPath() + ( qq!= null && qq.length() > 0 ? ("?" + qq) : "");
							location = newLocation;
							if (nextURL.getPort() == oldURL.getPort()) {
								ServiceMappingManager.isValidIPv4Address(nextURL.getHost());
							}
						}
						
						bRedirect = true;
						urlTarget = location;
						acceptRanges = false;
						tryTime--;
						continue;
					}
				}
                
				// A 206 is accepted only for a resumed request; if its Last-Modified differs from
				// the stored one the partial data is from another version, so all cache files are
				// deleted and serverFail(206) is reported. For a 200 the header length replaces
				// the stored one and may be -1.
				if ((responseCode == HttpURLConnection.HTTP_OK) 
						|| ((HttpURLConnection.HTTP_PARTIAL == responseCode) && bUrlLostContinue)) {
					ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, 1);
					
					input = connection.getInputStream();
					
					int newContentLength = connection.getContentLength();
					long newLastModified = connection.getLastModified();
					if (HttpURLConnection.HTTP_PARTIAL == responseCode) {
						if (newLastModified != lastModified) {
							FileUtil.deleteFile(destFile);
							FileUtil.deleteFile(tmpFile);
							FileUtil.deleteFile(metaDataFile);
							bCallbackCalled = true;
							if (callback != null) {
								callback.serverFail(HttpURLConnection.HTTP_PARTIAL);
							}
							return null;
						}
					} else {
						contentLength = newContentLength;
					}
					
					// Non-resource responses are read entirely into memory and returned.
					if(!resource) {
						byte[] buffer = null;
						output = new ByteArrayOutputStream();
						int tmpflush = 0;

						if (buffer == null) {
							buffer = new byte[1024];
						}
						int len;
						while ((len = input.read(buffer)) >= 0) {
							output.write(buffer, 0, len);
	
							tmpflush ++;
							if (tmpflush > 8) {
								output.flush();
								tmpflush = 0;
							}
						}
						output.flush();
						
						return ((ByteArrayOutputStream)output).toByteArray();
					}
					
					// Only responses longer than getNetLostContinueFileLimit get metadata and the
					// per-URL temp file, which makes them resumable; smaller or unknown-length
					// ones go to a fresh file from FileCacheStore.genTempCacheFile.
					FileUtil.deleteFile(destFile);
					
					int capacity = HttpRequest.getNetLostContinueFileLimit();
					if (contentLength > capacity) {
						JSONObject fileInfo = new JSONObject();
						Map<String, List<String>> responseHeaders = connection.getHeaderFields();
						// Names are lower-cased so accept-ranges and content-range are found
						// whatever case the server used; the null key of the status line is
						// skipped.
						Map<String, List<String>> fixedHeaders = new HashMap<String, List<String>>();
						for (String key : responseHeaders.keySet()) {
							if (key != null) {
								List<String> value = responseHeaders.get(key);
								fixedHeaders.put(key.toLowerCase(), value);
							}
						}
						if (fixedHeaders != null) {
							if (fixedHeaders.containsKey("accept-ranges") || fixedHeaders.containsKey("Accept-Ranges")) {
								// Ranges count as supported when Accept-Ranges is present, unless
								// one of its values is "none".
								acceptRanges = true;
								List<String> ranges = fixedHeaders.get("accept-ranges");
								if (ranges == null) {
									ranges = fixedHeaders.get("Accept-Ranges");
								}
								for (String range :ranges) {
									if (range.equals("none")) {
										acceptRanges = false;
										break;
									}
								}
							}
							
							// A resumed request answered without Content-Range carries the whole
							// body, so the old partial file is dropped and counting restarts at 0.
							if (bUrlLostContinue && !fixedHeaders.containsKey("content-range")) {
								FileUtil.deleteFile(tmpFile);
								acceptRanges = false;
								currentPos = 0;
							}
						}
						
						fileInfo.put(kHTTPHeader_LASTMADIFY, newLastModified);
						fileInfo.put(kHTTPHeader_CONTENTLENGTH, contentLength);
						fileInfo.put(kHTTPHeader_Expiration, connection.getExpiration());
						fileInfo.put(kHTTPHeader_SupportRange, acceptRanges);
						FileUtil.writeFile(metaDataFile, fileInfo.toString());
					} else {
						tmpFile = FileCacheStore.genTempCacheFile();
					}
					
					// Append mode adds a resumed body after the bytes already on disk.
					output = FileUtil.openFile4Write(tmpFile, true);
					if (output == null) {
						bCallbackCalled = true;
						if (callback != null) {
							callback.serverFail(responseCode);
						}
						return null;
					}
					
					// An unknown length is replaced by 30 MiB (31457280 bytes), used only as the
					// progress denominator.
					if (-1 == contentLength) {
						contentLength = 30 * 1024 * 1024;
					}
					
					byte[] buffer = new byte[4096];
					int tmpflush = 0;
					
					int len;
					int nCurrentProgress = 0;
					// Cancellation is checked before each chunk; it closes everything and returns
					// null with bCallbackCalled set, so neither serverFail nor interpret follows.
					while((len = input.read(buffer))!= -1) {
						if(callback != null && callback.isCanceled()){
							bCallbackCalled = true;
							try {
								output.close();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							try {
								input.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								connection.disconnect();
							} catch (Throwable e) {
								e.printStackTrace();
							}
							return null;
						}
						output.write(buffer, 0, len);
						tmpflush ++;
						if (tmpflush > 8) {
							output.flush();
							tmpflush = 0;
						}
						// A publish happens only when the whole percentage, capped at 99, changes;
						// e.g. 400 of 1000 bytes gives 40, and past 99% nothing is published until
						// the final call after the loop.
						if (bResponseEqualsToProgressCallback) {
							currentPos += len;
							if (callback != null) {
								int nProgress = (int) ((long) currentPos * 100 / contentLength);
								if(nProgress > 99) {
									nProgress = 99;
								}
								if(nCurrentProgress != nProgress){
									((HttpProgressCallback)callback).progressPublish(currentPos,
											contentLength);
								}
								nCurrentProgress = nProgress;
							}
						}
					}
					if (bResponseEqualsToProgressCallback && callback != null) {
						((HttpProgressCallback)callback).progressPublish(currentPos, contentLength);
					}
					output.flush();
					
					// With a callback the temp path is returned; without one, continue ends the
					// loop and the code after it runs.
					if(callback != null){
						return tmpFile.getBytes();
					}
					continue;
				}
				else {
					// A 304 means the cached final file is current, so with a callback it is moved
					// to the temp path and returned like a fresh download. Otherwise the partial
					// and metadata files are deleted and serverFail gets the status; 500 and above
					// also mark the service as failing.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED && resource) {
						/* url resource is not modified*/
						ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, 1);
						
						if(callback != null){
							if (bResponseEqualsToProgressCallback) {
								long len = new File(destFile).length();
								((HttpProgressCallback)callback).progressPublish(len, len);
							}
							FileUtil.renameFile(destFile, tmpFile);
						
							return tmpFile.getBytes();
						}
					} else if (connection.getResponseCode() >= 500) {
						ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
					}
					
					FileUtil.deleteFile(tmpFile);
					FileUtil.deleteFile(metaDataFile);
					
					bCallbackCalled = true;
					if (callback != null) {
						callback.serverFail(connection.getResponseCode());
					}
					break;
				}
			}
			catch (SocketException e) {
            	// Network-level errors mark the service as failing and set bNetWorkfail, so the
            	// final serverFail reports -190 instead of a status code.
            	e.printStackTrace();
            	ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
            	bNetWorkfail = true;
            } catch (SocketTimeoutException e) { 
				e.printStackTrace();
            	ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
            	bNetWorkfail = true;
			} catch (UnknownHostException e) {
            	e.printStackTrace();
            	ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
            	bNetWorkfail = true;
			} catch (IOException e) {
            	e.printStackTrace();
            	AZusLog.e("AZusNet","url=" + url);
            	ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
            	// A handshake failure also broadcasts ACTION_CERTINVALID_EVT with the URL through
            	// LocalBroadcastManager.
            	if (e instanceof SSLHandshakeException) {
					Intent it = new Intent("ACTION_CERTINVALID_EVT");
					it.putExtra("url", url);
					LocalBroadcastManager
					.getInstance(ApplicationHelper.getContext()).sendBroadcast(it);
				}
			 }
			 catch (Exception e) {
	        	e.printStackTrace();
	        	AZusLog.e("AZusNet","url=" + url);
	        	ServiceMappingManager.getSingleton().updateServiceStatus(mappedConnection, -1);
	        	if (e instanceof SSLHandshakeException) {
					Intent it = new Intent("ACTION_CERTINVALID_EVT");
					it.putExtra("url", url);
					LocalBroadcastManager
					.getInstance(ApplicationHelper.getContext()).sendBroadcast(it);
				}
	        	if (e instanceof CertPathValidatorException) {
					Intent it = new Intent("ACTION_CERTINVALID_EVT");
					it.putExtra("url", url);
					LocalBroadcastManager
					.getInstance(ApplicationHelper.getContext()).sendBroadcast(it);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				AZusLog.e("AZusNet","url=" + url);
			} finally {
				// Runs on every exit from a pass, including returns and the redirect continue;
				// notifyAll wakes threads of this process waiting in lockExclusive.
				MediaTrackManager.setHttpInfo(mOrigUrl, urlString, requst_cost,System.currentTimeMillis()-begintime);
				// The lock file is always closed, but deleted only when the lock was actually acquired.
				if(metaDataLock != null){
					try {
						metaDataLock.release();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					synchronized (HttpRequestGet.class) {
						HttpRequestGet.class.notifyAll();
					}
				}
				if(metaDataFileLock != null) {
					try{
						metaDataFileLock.close();
					}
					catch(Throwable e){
					}
				}
				if (metaDataLock != null && lockURLString != null) {
					try {
						FileUtil.deleteFile(lockURLString);
					}
					catch(Throwable e){
					}
				}
				
				if (output != null) {
					try {
						output.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
				if(input != null){
					try {
						input.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				if(connection != null){
					connection.disconnect();
				}
			}
		}
		
		// A temp file from a connected response without range support can't be resumed, so it is
		// deleted. If the final file exists and there is a callback, it is moved to the temp path
		// and returned as a completed download.
		if(resource) {
			if (!acceptRanges && bConnected) {
				FileUtil.deleteFile(tmpFile);
			}
			
			File newFile = new File(destFile);
			if(newFile.exists() && callback != null) {
				long len = newFile.length();
				FileUtil.renameFile(destFile, tmpFile);
				if(bResponseEqualsToProgressCallback) {
					((HttpProgressCallback)callback).progressPublish(len, len);
				}
				return tmpFile.getBytes();
			}
			
		}
		
		// Any path not yet reported ends here: -190 for a network error, otherwise the last status
		// code, which stays -1 if no response was read.
		if (!bCallbackCalled) {
			if (callback != null) {
				callback.serverFail(bNetWorkfail ? -190 : responseCode);
			}
			bCallbackCalled = true;
		}

		return null;
	}

	/**
	 * FileChannel.lock blocks while another process holds the lock; OverlappingFileLockException
	 * means this process already holds an overlapping one, so the thread waits on the class
	 * monitor until request's finally calls notifyAll, then retries. wait releases the monitor,
	 * which lets the releasing thread enter.
	 */
	private static FileLock lockExclusive(FileOutputStream stream) throws IOException, InterruptedException {
		synchronized (HttpRequestGet.class) {
			while (true) {
				try {
					return stream.getChannel().lock();
				} catch (OverlappingFileLockException e) {
					HttpRequestGet.class.wait();
				}
			}
		}
	}
}
