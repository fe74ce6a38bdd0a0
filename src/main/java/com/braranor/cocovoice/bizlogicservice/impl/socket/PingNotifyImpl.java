/*
 * Measures round-trip time and packet loss to a configured list of ping servers and reports each
 * result through P2PChatSocketService.sendPingResult. checkPingServerList posts work to a private
 * handler thread. That work compares server time with the stored kLastPingTime and, once the
 * interval has passed, probes every server from getShuffledKeys over UDP. It then reschedules
 * itself through checkPingRunable. The PingNtf notification is only parsed here, and a second
 * reporter reads the text output of the system ping command.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.os.Handler;
import android.os.HandlerThread;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.selvevik.javaserver.immsgntf.proto.PingNtfPB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;

public class PingNotifyImpl extends ServerNotifyImplBase {

	private static final String TAG = "PingNotifyImpl";
	private Handler mWorkHandler;

	/**
	 * A dedicated HandlerThread keeps the blocking UDP sends and receives, each with a two-second
	 * timeout, off the caller's thread.
	 */
	public PingNotifyImpl() {
		HandlerThread reportHandlerThread = new HandlerThread("PingHandler");
		reportHandlerThread.start();
		mWorkHandler = new Handler(reportHandlerThread.getLooper());
	}

	@RpcServerNotifyMethod(methodName = "PingNtf")
	public void onReceivedPingNotify(String rpcName, byte[] request) {
		AZusLog.e(TAG, "onReceivedNotify ping notify");

		try {
			PingNtfPB pingNtf = (PingNtfPB)WireUtils.parseMessage(request, PingNtfPB.class);
		} catch (Exception e) {
			AZusLog.e(TAG, "parse ping notify error");
		}
	}
	
	/**
	 * Held in one field so removeCallbacks can cancel a pending check before a new one is
	 * scheduled.
	 */
	private Runnable checkPingRunable = new Runnable(){
		@Override
		public void run() {
			checkPingServerList();
		}	
	};
	
	public void checkPingServerList() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		// With no logged-in user nothing is posted, so the periodic cycle stops here.
		if (user == null) {
			return;
		}
		AZusLog.e(TAG, "check ping server");
		mWorkHandler.post(new Runnable(){
			@Override
			public void run() {
				PreferenceStore prefs = BabaApplication.getPreferences();
				long lastPingTime = prefs.getLong("kLastPingTime", 0);
				long pingInterval = SomaConfigManager.getInstance().getPingFrequency();
				long dis = SessionManager.getInstance().getServerTime()-lastPingTime;
				// The interval is in seconds: with a frequency of 600 and a last ping 700000 ms
				// ago, 700000 > 600000 and a round starts.
				if (dis > pingInterval*1000) {
					prefs.putLong("kLastPingTime", SessionManager.getInstance().getServerTime());
					// The new time is stored first; when none was stored before, this pass only
					// records it and sends no probes.
					if (lastPingTime > 0) {
						List<String> pingServerList = SomaConfigManager.getInstance().getShuffledKeys();
						if(pingServerList!=null && pingServerList.size()>0){
							int count = SomaConfigManager.getInstance().getPingRepeat();
							for(String pingServer : pingServerList){
								try {
									doUdpPingAndReport(count, pingServer);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							AZusLog.d(TAG,"ping end and record ok time");
						}
					}
				}
				// Runs whether or not a round happened, and the removal first leaves only one
				// delayed check of this runnable pending.
				mWorkHandler.removeCallbacks(checkPingRunable);
				mWorkHandler.postDelayed(checkPingRunable, pingInterval*1000);
			}
		});
	}
	
	/**
	 * Sends pingCount probes, each on a fresh connected socket, then reports the average round
	 * trip of matching replies and the loss percentage. It always returns true, and a malformed
	 * port throws to the caller.
	 */
	private static boolean doUdpPingAndReport(int pingCount ,String pingServer) throws Exception {
		double lostRate=0;
		long duringSum = 0;
		int i = 0;
		int success = 0;
		String[] ipandport = pingServer.split(":");
		String ip = ipandport[0];
		// An entry written as host:port uses its port; a bare host falls back to 53.
		int port = 53;
		if (ipandport.length > 1) {
			port = Integer.parseInt(ipandport[1]);
		}
		InetSocketAddress host = new InetSocketAddress(ip, port);
		DatagramSocket socket;
		byte[] buf = new byte[1500];
		DatagramPacket packet = new DatagramPacket(buf , buf.length);
		for (;i < pingCount; i++) {
			long timeStart;
			socket = new DatagramSocket();
			try {
				socket.connect(host);
				socket.setSoTimeout(2000);
				timeStart = System.currentTimeMillis();
				ByteBuffer byteBuffer = ByteBuffer.allocate(16);
				byteBuffer.put((byte)0);
				byteBuffer.put((byte)0xA5);
				byteBuffer.putShort((short)(0));
				// The probe holds two fixed bytes, a zero short and the local start time as a
				// big-endian long. A reply counts only if it is at least 16 bytes and carries the
				// same long at that position, while the duration is timed on server time.
				byteBuffer.putLong(timeStart);
				byte[] b = byteBuffer.array();
				
				socket.send(new DatagramPacket(b, b.length));
				long sendTime = SessionManager.getInstance().getServerTime();
				socket.receive(packet);
				long duration = Math.abs(SessionManager.getInstance().getServerTime()-sendTime);
				ByteBuffer byteBufferResp = ByteBuffer.wrap(packet.getData(), packet.getOffset(), packet.getLength());
				if (byteBufferResp.remaining() >= 16) {
					byteBufferResp.get();
					byteBufferResp.get();
					byteBufferResp.getShort();
					long echo = byteBufferResp.getLong();
					if (echo == timeStart) {
						duringSum += duration;
						++success;
					}
				}
			} catch (Exception e) {
				// A timeout or other error counts this probe as lost without stopping the
				// remaining probes.
				AZusLog.e("AZusNet","UDP Ping serverAddress="+host+" exception");
				AZusLog.e("AZusNet",e);
			} finally {
				socket.close();
			}
		}
		int avg = 0;
		if (success!=0) {
			avg = (int)(duringSum / success);
		}
		// For 4 probes with 3 matched replies totalling 300 ms, avg is 100 and loss is (4-3)/4*100
		// = 25.0.
		lostRate = ((double)(pingCount - success)) / pingCount * 100;
		float lost = (float)lostRate;
		ip = pingServer.split(":")[0];
		P2PChatSocketService.sendPingResult(ip, port, avg, lost);
		AZusLog.w(TAG, "report ping result:ip=" + ip + " avg=" + avg + " lost=" + lost);
		return true;
	}

    /**
     * Runs ping -c with the count and scans the output line by line. The loss is the number
     * between "received, " and "%" on the packet loss line. The avg is the integer part of the
     * value after the first slash following "=", so 10.1/23.4/30.2 gives 23. It reports once both
     * are found, stops on Unknown host, and returns whether a report was sent.
     */
    private static boolean doPingAndReport(int pingCount, String ip, int port) {
        String command = String.format("ping -c %d %s", pingCount, ip);
        AZusLog.d(TAG, "ping command:" + command);
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        float lostRate = -1.0f;
        int avg = -1;
        BufferedReader reader = null;
        boolean reported = false;
        try {
            process = runtime.exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                String lost = "packet loss";
                int lostPos = line.indexOf(lost);
                if (lostPos != -1) {
                    int recvPos = line.indexOf("received, ");
                    lostRate = Float.valueOf(line.substring(recvPos + "received, ".length(), line.indexOf("%", recvPos)));
                }

                String strAvg = "avg";
                int avgPos = line.indexOf(strAvg);
                if (avgPos != -1) {

                    int firstPos = line.indexOf("=");
                    int endMaohao = line.indexOf("/", firstPos);

                    avg = Integer.valueOf(line.substring(endMaohao + 1, line.indexOf(".", endMaohao)));
                }

                if (lostRate > -1 && avg > -1) {
                    AZusLog.d(TAG, "report ping result:ip=" + ip + " avg=" + avg + " lost=" + lostRate);
                    P2PChatSocketService.sendPingResult(ip, port, avg, lostRate);
                    reported = true;
                    break;
                }
                
                if (line.contains("Unknown host")) {
        			AZusLog.e(TAG, "ping Unknown host=" + line);
        			break;
                }
            }
        } catch (Exception e) {
            AZusLog.e(TAG, "ping error");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                AZusLog.e(TAG, "ping finally close error");
            }
        }
        return reported;
    }
}
