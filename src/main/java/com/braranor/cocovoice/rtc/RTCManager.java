/*
 * Runs one voice or video call over WebRTC. It builds the peer connection factory, the local audio
 * track and, when video is on, the camera track and two render surfaces, then negotiates
 * offer/answer and ICE candidates through JSON signalling messages. These go out via the observer
 * and a UDP channel and come back through receiveRTCMessage. Remote SDP and candidates that arrive
 * before the connection can take them wait in queues under their own locks, and connect or the SDP
 * callbacks drain them later. A main-looper Handler polls stats every second after ICE connects
 * and handles network-switch restarts, which rebuild the peer connection while carrying loss
 * counters forward. Outgoing signalling is queued and sent from a single-thread executor, and
 * disconnect tears everything down once.
 */
package com.braranor.cocovoice.rtc;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.MD5Util;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.voip.VoipStatus;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.VoipManager;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSource;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

public class RTCManager implements AbsRTCManager {
    private static final String TAG = "RTCManager";

    private Context context = null;

    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";

    /**
     * Stays true until an audio stats report shows received packets after the call is accepted; at
     * that moment it turns false and the UDP channel's repeat is stopped, so that happens at most
     * once per instance.
     */
    private boolean statsReportStarted = true;
    private boolean audioReceiveTimerStarted = true;
    /**
     * The pre* counters hold the latest cumulative values read from stats for the current peer
     * connection. They only ever move upward, so each one-second poll reports the difference from
     * the previous poll rather than the running total.
     */
    private long preBytesAudioReceived = 0;
    private long preBytesAudioSent = 0;
    private long preBytesVideoReceived = 0;
    private long preBytesVideoSent = 0;
    private long prePacketsAudioLost = 0;
    private long prePacketsVideoLost = 0;
    private long prePacketsAudioReceived = 0;
    private long prePacketsVideoReceived = 0;
    /**
     * The preTotal* counters hold sums from earlier peer connections: resetPC adds the pre* values
     * in here before the new connection restarts its own stats from zero, and getVoipStatus adds
     * both parts back together.
     */
    private long preTotalPacketsAudioLost = 0;
    private long preTotalPacketsVideoLost = 0;
    private long preTotalPacketsAudioReceived = 0;
    private long preTotalPacketsVideoReceived = 0;
    // NET SWITCH
    private boolean isNetSwitched = false;
    private long preTotalBytesAudioReceived = 0;
    private long preTotalBytesVideoReceived = 0;

    /**
     * videoReceivedCount counts stats entries named bytesReceived in video reports. Each s_ field
     * is a running sum of positive RTT or jitter-buffer samples, and the matching count_ field is
     * its number of samples; getVoipStatus passes each pair to AppUtils.ScreenSize.
     */
    private int videoReceivedCount = 0;
    private long s_recvVideoJitterBufferMs = 0;
    private long s_sendVideoRtt = 0;
    private int count_videoJitter = 0;
    private int count_videoRtt = 0;

    private int audioReceivedCount = 0;
    private long s_recvAudioJitterBufferMs = 0;
    private long s_sendAudioRtt = 0;
    private int count_audioJitter = 0;
    private int count_audioRtt = 0;

    private PeerConnectionFactory factory = null;
    private PeerConnection pc = null;
    private PeerConnection.RTCConfiguration rtcConfig = null;
    /**
     * Set on the first ICE CONNECTED. Together with isAccepted it decides when video sending
     * starts and when AudioData_Received is reported: whichever of connect and accept happens
     * second triggers both.
     */
    private boolean hasFirstConnected = false;
    /**
     * The observers are single final instances reused for every poll and every peer connection,
     * including the one resetPC builds.
     */
    private final RTCAudioStatsObserver statsAudioObserver = new RTCAudioStatsObserver();
    private final RTCVideoStatsObserver statsVideoObserver = new RTCVideoStatsObserver();
    private final PCObserver pcObserver = new PCObserver();
    /**
     * sdpObserver drives fresh negotiation and sends local descriptions; emptySdpObserver is used
     * when startOfferAnswer reapplies stored descriptions, where success and failure are both
     * ignored.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    private final EmptySdpObserver emptySdpObserver = new EmptySdpObserver();
    /**
     * Built in connect. It asks to receive audio, and also video when video is on, and it is
     * reused by createOffer, createAnswer and restarts.
     */
    private MediaConstraints sdpMediaConstraints = null;
    private MediaStream localMediaStream = null;
    private VideoCapturerAndroid videoCapturer = null;
    private RTCManagerObserver rmObserver = null;

    private final AudioTrackObserver audioTrackObserver = new AudioTrackObserver();
    private final AudioRecordObserver audioRecordObserver = new AudioRecordObserver();

    // Synchronize on candidateMutex to access queuedRemoteCandidates and
    // pc.addIceCandidate. And also use candidateMutex when change null.
    private final Object candidateMutex = new Object();
    /**
     * While this list is non-null, remote candidates are held in it. drainRemoteCandidates applies
     * them and sets it to null, and after that receiveRTCMessage passes new candidates straight to
     * pc.addIceCandidate.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();
    /**
     * Outgoing signalling strings. Producers add under the list's own lock, and the single-thread
     * executor drains them in insertion order.
     */
    private LinkedList<String> sendQueue = new LinkedList<String>();

    // sync on sdpMutex to access queuedRemoteSdp and change null
    private final Object sdpMutex = new Object();
    /**
     * Holds remote offers/answers until drainRemoteSdp runs; once it is null, receiveRTCMessage
     * applies incoming SDP directly to pc.
     */
    private LinkedList<SessionDescription> queuedRemoteSdp = new LinkedList<SessionDescription>();

    private boolean initiator = false;
    /**
     * True at start. It turns false when receiveRTCMessage applies a remote SDP directly, and true
     * again when the initiator's remote description is set successfully. disconnect waits one
     * second before teardown only while it is false.
     */
    private boolean rejectFlag = true;
    /**
     * A one-element array used both as the lock and as the flag, so disconnectImpl does its
     * teardown at most once even if it is posted several times.
     */
    private final Boolean[] quit = new Boolean[] {false};
    private RTCVoiceCodecType voiceCodecType = RTCVoiceCodecType.RTCVoiceCodecType_ILBC;
    private boolean supportVideo = false;
    /**
     * Tracks whether the camera source is currently stopped or disposed, so onPause and onResume
     * neither stop twice nor restart a running source.
     */
    private boolean videoSourceStopped = true;
    private boolean useFrontFacingCamera = true;
    private int numberOfCameras;
    private VideoSource videoSource = null;
    private VideoTrack localVideoTrack = null;
    private VideoTrack remoteVideoTrack = null;
    private final Object videoTrackMutex = new Object();
    /**
     * Chooses which surface shows the local camera; the remote track always takes the other one.
     * switchLocalRemote flips it, and releaseVideoTrack, onAddStream and createVideoTrack read it
     * to attach or detach the matching renderer.
     */
    private boolean isLocalVideoLarge = true;
    private VideoRendererGui2 largeRenderGui = null;
    private VideoRendererGui2 smallRenderGui = null;
    private GLSurfaceView largeSurface = null;
    private GLSurfaceView smallSurface = null;
    private VideoRenderer largeVideoRender = null;
    private VideoRenderer smallVideoRender = null;
    private VideoRenderer.Callbacks largeVideoRenderCallback = null;
    private VideoRenderer.Callbacks smallVideoRenderCallback = null;
    private boolean isAccepted = false;

    private VoipConfig voipConfig;
    private boolean disableP2P = false;
    /**
     * Compared with RTCVoipRelayType values: the coturn value sets the factory's connecting type
     * and filters received candidates, and the speedy value leaves the ICE server list empty.
     */
    private int relaytype = 2;
    /**
     * SDP text passed to connect. When it is non-null, startOfferAnswer applies it as both
     * descriptions instead of running a fresh offer/answer exchange.
     */
    private String strOffer;
    private boolean onlyP2P = false;
    /**
     * Collects the SDP line of every received candidate, plus ping response text added in
     * getVoipStatus; it is exposed as connInfo only when connection-info reporting is enabled.
     */
    private String sdpCandidate = "";
    private boolean adjustPacket = false;
    private int packetSize;

    /**
     * A single thread, so queued signalling messages are sent one drain at a time and in order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    public RTCManager(Context context, RTCManagerObserver rmObserver, ViewGroup largeView,
            ViewGroup smallView) {
        // Video is turned on only by passing a large view, and in that case smallView must also be
        // non-null because a surface is added to it below.
        supportVideo = largeView != null;
        this.context = context;
        this.rmObserver = rmObserver;
        voipConfig = new VoipConfig(7, 0);

        if (supportVideo) {
            largeSurface = new GLSurfaceView(BabaApplication.getAppContext());
            smallSurface = new GLSurfaceView(BabaApplication.getAppContext());
            // Puts the small surface's window above the large one so the picture-in-picture view
            // stays visible.
            smallSurface.setZOrderOnTop(true);

            largeView.addView(largeSurface);
            smallView.addView(smallSurface);
            largeRenderGui = new VideoRendererGui2(largeSurface, true);
            largeVideoRenderCallback = largeRenderGui.getRendererCallback();
            smallRenderGui = new VideoRendererGui2(smallSurface, false);
            smallVideoRenderCallback = smallRenderGui.getRendererCallback();
            largeVideoRender = new VideoRenderer(largeVideoRenderCallback);
            smallVideoRender = new VideoRenderer(smallVideoRenderCallback);

            numberOfCameras = CameraEnumerationAndroid.getDeviceCount();
            if (numberOfCameras == 0) {
                AZusLog.e(TAG, "No camera on device. Switch to audio only call.");
            }
            // Video sending is switched off globally until the connection is up and the call is
            // accepted (see setCallAcceptd and onIceConnectionChange).
            PeerConnectionFactory.setSendVideo(false);
        }

        // These audio error observers are static registrations; disconnectImpl clears them with
        // null.
        WebRtcAudioTrack.SetObserver(audioTrackObserver);
        WebRtcAudioRecord.SetObserver(audioRecordObserver);

        PeerConnectionFactory.initializeFieldTrials(null);
        // abortUnless throws a RuntimeException, so construction fails outright if the Android
        // globals cannot be set up.
        abortUnless(
                PeerConnectionFactory.initializeAndroidGlobals(this.context, true, true, false),
                "Failed to initializeAndroidGlobals");

        factory = new PeerConnectionFactory();
        // The factory must exist before createMediaStream runs; with video on, this also opens the
        // camera at construction time, before connect.
        createMediaStream();
    }

    public RTCManager(Context context, RTCManagerObserver rmObserver) {
        this(context, rmObserver, null, null);
    }

    /**
     * Runs on the main looper and handles stats polling, network resume and peer-connection
     * restart. Exceptions from any case are logged here so they do not escape handleMessage.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_GETSTATUS_AUDIO:
                        // pc.getStats is asynchronous; the results go to the stats observers. The
                        // message then reschedules itself every MSG_GETAUDIO_DATA_TIME ms until
                        // something removes it.
                        pc.getStats(statsAudioObserver, audioTrack);
                        if (supportVideo) {
                            pc.getStats(statsVideoObserver, localVideoTrack);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_GETSTATUS_AUDIO,
                                MSG_GETAUDIO_DATA_TIME);
                        break;
                    case RTCManager.MSG_ON_NETWORK_RESUME: {
                        // net switch
                        String strRTC = createRTCMsg(RTC_TYPE_NETSWITCH);
                        syncSendMessage(strRTC);

                        mHandler.sendEmptyMessage(MSG_RESTART_PEER_CONNECTION);

                        break;
                    }
                    case RTCManager.MSG_RESTART_PEER_CONNECTION: {
                        // restart peer connection
                        resetPC();
                        resetAdditionalCandidates();
                        if (udpChannel != null)
                            udpChannel.startAckRepeat();
                        startOfferAnswer();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                AZusLog.e(TAG, "error while handling message " + msg.what + " : " + e.getMessage());
            }
        }
    };

    /**
     * Poll period in milliseconds for the stats message; the other constants are message codes for
     * mHandler.
     */
    static final int MSG_GETAUDIO_DATA_TIME = 1000;
    static final int MSG_GETSTATUS_AUDIO = 1001;
    public static final int MSG_ON_NETWORK_RESUME = 1002;
    public static final int MSG_RESTART_PEER_CONNECTION = 1003;

    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    /**
     * MD5 hashes of every processed incoming message, held in a synchronized set. Offer, answer
     * and netswitch messages whose hash is already present are dropped.
     */
    Set<String> sdpHash = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Static, so it is shared across instances; connect interrupts whatever channel an earlier
     * call left behind before creating a new one.
     */
    static UDPChannelManager udpChannel;

    private void resetPC() {
        try {
            // Once set, getPacketLostRate uses the totals summed across connections instead of
            // only the current connection's counters.
            isNetSwitched = true;
            // For example, 100 lost and 900 received before the switch become the totals, the
            // current counters restart at 0, and later reads add the new connection's numbers to
            // 100 and 900.
            preTotalPacketsAudioLost += prePacketsAudioLost;
            preTotalPacketsAudioReceived += prePacketsAudioReceived;
            preTotalBytesAudioReceived += preBytesAudioReceived;
            prePacketsAudioLost = 0;
            prePacketsAudioReceived = 0;
            preBytesAudioReceived = 0;
            if (supportVideo) {
                preTotalPacketsVideoLost += prePacketsVideoLost;
                preTotalPacketsVideoReceived += prePacketsVideoReceived;
                preTotalBytesVideoReceived += preBytesVideoReceived;
                prePacketsVideoLost = 0;
                prePacketsVideoReceived = 0;
                preBytesVideoReceived = 0;
            }

            // The candidate queue is recreated only if it had already been drained, so candidates
            // still waiting from before the restart are kept; resetAdditionalCandidates then
            // appends to it.
            synchronized (candidateMutex) {
                if (queuedRemoteCandidates == null) {
                    queuedRemoteCandidates = new LinkedList<IceCandidate>();
                }
            }
            // Unlike the candidate queue, the SDP queue is always replaced, so any remote SDP not
            // yet applied is discarded.
            synchronized (sdpMutex) {
                queuedRemoteSdp = new LinkedList<SessionDescription>();
            }

            AZusLog.d(TAG, "call reset peer connection");
            if (pc != null) {
                // Detaches renderers under the same lock that switchLocalRemote and onAddStream
                // use. Fresh renderers are built because the removed ones are not reused.
                synchronized (videoTrackMutex) {
                    releaseVideoTrack();
                    if (supportVideo) {
                        smallVideoRender = new VideoRenderer(smallVideoRenderCallback);
                        largeVideoRender = new VideoRenderer(largeVideoRenderCallback);
                    }
                }

                // The old pc is disposed before its video source, and both are disposed before the
                // factory that created them.
                pc.dispose();
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                    videoSourceStopped = true;
                }
            }

            if (factory != null) {
                factory.dispose();
                factory = null;
            }

            // Same constraints as connect uses, so the rebuilt connection negotiates the same way.
            MediaConstraints pcConstraints = new MediaConstraints();
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                    "false"));

            factory = new PeerConnectionFactory();
            // Reuses the rtcConfig built by connect, so this path only works after connect has
            // run.
            pc = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);
            // A new media stream is needed because the old tracks belonged to the disposed
            // factory; with video on, this reopens the camera.
            createMediaStream();
            pc.addStream(localMediaStream);

            // The new audio track does not carry the old track's state, so a muted microphone is
            // re-applied through VoipManager.
            if (!VoipManager.getInstance().micOn) {
                VoipManager.getInstance().applyMicState();
            }

        } catch (Exception e) {
            AZusLog.e(TAG, "error while reset peer connection : " + e);
        }

    }

    /**
     * Swaps which surface shows the local camera and which shows the remote track. The local view
     * is mirrored only when the front camera is in use, and the remote view is never mirrored.
     */
    public void switchLocalRemote() {
        synchronized (videoTrackMutex) {
            if (this.localVideoTrack == null)
                return;

            // Each renderer removed from a track is replaced by a fresh VideoRenderer around the
            // same callback before it is attached elsewhere; if there is no remote track yet, only
            // the local side moves.
            if (this.isLocalVideoLarge) {
                isLocalVideoLarge = false;
                localVideoTrack.removeRenderer(largeVideoRender);
                largeVideoRender = new VideoRenderer(largeVideoRenderCallback);
                if (this.remoteVideoTrack != null) {
                    remoteVideoTrack.removeRenderer(smallVideoRender);
                    smallVideoRender = new VideoRenderer(smallVideoRenderCallback);
                    largeRenderGui.setMirror(false);
                    remoteVideoTrack.addRenderer(largeVideoRender);
                }
                smallRenderGui.setMirror(useFrontFacingCamera);
                localVideoTrack.addRenderer(smallVideoRender);
            } else {
                isLocalVideoLarge = true;
                localVideoTrack.removeRenderer(smallVideoRender);
                smallVideoRender = new VideoRenderer(smallVideoRenderCallback);
                if (this.remoteVideoTrack != null) {
                    remoteVideoTrack.removeRenderer(largeVideoRender);
                    largeVideoRender = new VideoRenderer(largeVideoRenderCallback);
                    smallRenderGui.setMirror(false);
                    remoteVideoTrack.addRenderer(smallVideoRender);
                }
                largeRenderGui.setMirror(useFrontFacingCamera);
                localVideoTrack.addRenderer(largeVideoRender);
            }

            // After the swap, each surface is fed the last frame the other one showed, so both
            // show content at once instead of waiting for the next frame.
            VideoRenderer.I420Frame largeFrame = largeRenderGui.getLastRenderFrame();
            VideoRenderer.I420Frame smallFrame = smallRenderGui.getLastRenderFrame();
            if (largeFrame != null)
                smallVideoRenderCallback.renderFrame(largeFrame);
            if (smallFrame != null)
                largeVideoRenderCallback.renderFrame(smallFrame);
        }
    }

    public void setVideoSupport(boolean supportVideo) {
        this.supportVideo = supportVideo;
    }

    public void onPause() {
        if (supportVideo) {
            // GLSurfaceView pause and resume are forwarded only on SDK 19 and above; the camera
            // source is stopped on every version.
            if (Build.VERSION.SDK_INT >= 19) {
                largeSurface.onPause();
                smallSurface.onPause();
            }
            // Stops the camera only when it is running, and records that, so onResume knows to
            // restart it.
            if (videoSource != null && !videoSourceStopped) {
                AZusLog.d(TAG, "call video soruce stop");
                videoSource.stop();
                videoSourceStopped = true;
            }
        }
    }

    public void onResume() {
        if (supportVideo) {
            if (Build.VERSION.SDK_INT >= 19) {
                largeSurface.onResume();
                smallSurface.onResume();
            }
            // Restarts only a source that this class stopped; a disposed source is null and is
            // skipped.
            if (videoSource != null && videoSourceStopped) {
                videoSource.restart();
                videoSourceStopped = false;
            }
        }
    }

    public void switchCamera() {
        // Switching needs video, at least two cameras and a capturer; otherwise it only logs.
        if (!supportVideo || numberOfCameras < 2 || videoCapturer == null) {
            AZusLog.e(TAG, "Failed to switch camera. Video: " + supportVideo
                    + ". Number of cameras: " + numberOfCameras);
            return;
        }

        AZusLog.d(TAG, "Switch camera");
        useFrontFacingCamera = !useFrontFacingCamera;

        // The mirror flag follows the camera flip on whichever surface currently shows the local
        // track.
        if (isLocalVideoLarge)
            largeRenderGui.setMirror(useFrontFacingCamera);
        else
            smallRenderGui.setMirror(useFrontFacingCamera);

        videoCapturer.switchCamera(null);
    }

    /**
     * The initiator's own description is the offer and the callee's is the answer;
     * sendLocalDescription relies on this choice.
     */
    public SessionDescription getLocalSDP() {
        return initiator ? sdpOffer : sdpAnswer;
    }

    /**
     * Interrupts the shared channel and clears the static reference; any exception from interrupt
     * is ignored.
     */
    private void releaseUDPChannel() {
        try {
            AZusLog.e(TAG, "call release udp channel");
            if (udpChannel != null) {
                udpChannel.interrupt();
                udpChannel = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a call: it sets global factory options from the server flags, builds the UDP channel
     * and the encryption keys, creates the peer connection with the ICE servers, then starts
     * negotiation. The constructor must have created the factory and local stream first.
     */
    public void connect(boolean initiator, List<IceServerBolb> pcIceServers,
            RTCVoiceCodecType voiceCodecType, VoipConfig voipConfig,
            final List<String> additionalCandidates, InetSocketAddress[] udpAddresses, String offer,
            long callId, String udpEncryptKey, boolean disableP2P, boolean channelRtpEncrypt,
            int channelMode,
            boolean generalVoipEncrypt,
            boolean udpEncrypt2,
            int relayType,
            boolean onlyP2P,
            boolean adjustPacket,
            int packetSize,
            ConnectParams params) {
        // Clears route and ping-response state that the static factory may still hold from an
        // earlier call.
        PeerConnectionFactory.clearRoute();
        PeerConnectionFactory.clearReceivedPingResponse();
        AZusLog.w(TAG, "server generalVoipEncrypt = " + generalVoipEncrypt);
        AZusLog.w(TAG, "server udpEncrypt2 = " + udpEncrypt2);
        AZusLog.w(TAG, "server relaytype = " + relayType);
        AZusLog.w(TAG, "server adjustPacket = " + adjustPacket);
        AZusLog.w(TAG, "server packetSize = " + packetSize);
        if (params != null) {
            AZusLog.w(TAG, "server VoipPingDelay = " + params.getVoipPingDelay());
            AZusLog.w(TAG, "server VoipMaxPingDelay = " + params.getVoipMaxPingDelay());
            AZusLog.w(TAG, "server OpusPacketSizeMs = " + params.getOpusPacketSizeMs());
        }

        this.disableP2P = disableP2P;
        this.initiator = initiator;
        this.voiceCodecType = voiceCodecType;
        this.additionalCandidates = additionalCandidates;
        this.strOffer = offer;
        this.relaytype = relayType;
        this.onlyP2P = onlyP2P;
        this.adjustPacket = adjustPacket;
        this.packetSize = packetSize;

        if (this.relaytype == RTCVoipRelayType.RTCVoipRelayType_coturn.getValue()) {
            PeerConnectionFactory.setConnectingType(relaytype);
        }

        // RTC type 1 is used for video calls and 0 for voice; the packet-size option is set only
        // for voice calls.
        if (supportVideo) {
            PeerConnectionFactory.setRtcType(1);
        } else {
            PeerConnectionFactory.setRtcType(0);
            PeerConnectionFactory.setVoiceCallOption(adjustPacket, packetSize);
        }

        // The ping delays and Opus packet size are applied only when params are given; otherwise
        // earlier global values stay in effect.
        if (params != null) {
            PeerConnectionFactory.setStrongPingDelay(params.getVoipPingDelay());
            PeerConnectionFactory.setMaxStrongPingDelay(params.getVoipMaxPingDelay());
            PeerConnectionFactory.setOpusCodecPacketSize(params.getOpusPacketSizeMs());
        }

        // Packet counters restart for the new call. The byte counters and the RTT/jitter sums are
        // not reset here.
        prePacketsAudioLost = 0;
        prePacketsAudioReceived = 0;
        prePacketsVideoLost = 0;
        prePacketsVideoReceived = 0;
        preTotalPacketsAudioLost = 0;
        preTotalPacketsVideoLost = 0;
        preTotalPacketsAudioReceived = 0;
        preTotalPacketsVideoReceived = 0;
        preTotalBytesAudioReceived = 0;
        preTotalBytesVideoReceived = 0;

        // Early messages are drained first; resetAdditionalCandidates then replays the given
        // candidates while the candidate queue is still non-null, so they wait until the remote
        // description is set.
        com.braranor.cocovoice.activity.chat.voip.VoipManager.drainEarlyMessages();
        resetAdditionalCandidates();

        // Set UDP channel
        try {
            // Any channel left over from a previous call is stopped before a new one is created;
            // errors are ignored.
            if (udpChannel != null) {
                udpChannel.interrupt();
                udpChannel = null;
            }
        } catch (Exception e) {
        }

        try {
            if (udpAddresses != null && udpAddresses.length > 0) {
                udpChannel = new UDPChannelManager(udpAddresses, this, callId, udpEncryptKey,
                        channelMode);
                // Network type code 2 is treated as 2G and switches the channel into its 2G mode.
                int type = NetworkBroadcastReceiver.getNetworkTypeCode();
                boolean is2g = (type == 2);
                udpChannel.set2GMode(is2g);
                // blockIfNotRunning is called before the message poster is set, and a failure
                // anywhere in this block only logs, so the call continues without a UDP channel.
                udpChannel.blockIfNotRunning();
                udpChannel.setMessagePoster(mHandler);
            }
        } catch (Exception e) {
            AZusLog.e(TAG,
                    "error while start udp channel : " + e.getClass().getSimpleName() + ". "
                            + e.getMessage());
        }

        // A null config keeps the one already held, which is VoipConfig(7, 0) from the constructor
        // on first use.
        if (voipConfig != null) {
            this.voipConfig = voipConfig;
        }

        WebRtcAudioRecord.setAudioSourceType(this.voipConfig.audioRecordSourceType);
        WebRtcAudioTrack.setStreamType(this.voipConfig.audioTrackStreamType);

        if (supportVideo) {
            PeerConnectionFactory.setVideoMinBitrate(this.voipConfig.minBitrate);
            PeerConnectionFactory.setVideoQp(this.voipConfig.minQp, this.voipConfig.maxQp);
            PeerConnectionFactory.setDownscaleShift(this.voipConfig.startVideoQuality,
                    this.voipConfig.lowestVideoQuality, this.voipConfig.highestVideoQuality);
            PeerConnectionFactory.setResolutionThreshold(this.voipConfig.lowQpThreshold,
                    this.voipConfig.frameDropPercentThreshold);
        }

        // All keys are cleared first because these are static factory settings that would
        // otherwise carry over from the last call.
        PeerConnectionFactory.setUdpEncryptKey("");
        PeerConnectionFactory.setChannelRtpEncryptKey("");
        PeerConnectionFactory.setStunEncryptKey("");
        PeerConnectionFactory.setUdpEncrypt2(false);

        // udpEncrypt2 takes precedence. Otherwise a non-empty key goes either to the general UDP
        // key, or to the channel RTP key and/or the STUN key depending on channelRtpEncrypt and
        // disableP2P.
        if (udpEncrypt2) {
            AZusLog.w(TAG, "udpEncrypt2 true");
            PeerConnectionFactory.setUdpEncrypt2(true);
        } else if (!TextUtils.isEmpty(udpEncryptKey)) {
            if (generalVoipEncrypt) {
                PeerConnectionFactory.setUdpEncryptKey(udpEncryptKey);
                AZusLog.w(TAG, "generalVoipEncrypt true");
            } else {
                if (channelRtpEncrypt) {
                    PeerConnectionFactory.setChannelRtpEncryptKey(udpEncryptKey);
                }

                if (this.disableP2P) {
                    PeerConnectionFactory.setStunEncryptKey(udpEncryptKey);
                }
            }
        }

        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));

        if (supportVideo)
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo", "true"));
        iceServers = new LinkedList<PeerConnection.IceServer>();

        // With the speedy relay type the ICE server list stays empty; for every other type
        // pcIceServers is iterated and must be non-null.
        if (this.relaytype != RTCVoipRelayType.RTCVoipRelayType_speedy.getValue()) {
            for (IceServerBolb stun : pcIceServers) {
                iceServers.add(new PeerConnection.IceServer(stun.uri, stun.username, stun.password));
            }
        }

        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                "false"));

        rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // The ICE receiving timeout is 90000 ms, that is 90 seconds.
        rtcConfig.iceConnectionReceivingTimeout = 90000;

        pc = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);
        // Adds the stream created in the constructor.
        pc.addStream(localMediaStream);

        startOfferAnswer();
        // The microphone track stays disabled until the call is accepted, so nothing is sent
        // before acceptance.
        if (!isAccepted)
            openMic(false);
    }

    /**
     * Fresh negotiation happens when no offer text was given and the two descriptions are not both
     * known: the initiator creates an offer, and both sides drain any queued remote SDP. Otherwise
     * the stored or given descriptions are applied directly.
     */
    private void startOfferAnswer() {
        if (strOffer == null && (sdpOffer == null || sdpAnswer == null)) {
            if (initiator) {
                pc.createOffer(sdpObserver, sdpMediaConstraints);
            }
            // Drained for both roles; on the callee this is where a queued remote offer gets
            // applied and the answer is started.
            drainRemoteSdp();
        } else {
            // Missing descriptions are built from the same strOffer text, once as OFFER and once
            // as ANSWER.
            if (sdpOffer == null)
                sdpOffer = new SessionDescription(SessionDescription.Type.OFFER, strOffer);
            if (sdpAnswer == null)
                sdpAnswer = new SessionDescription(SessionDescription.Type.ANSWER, strOffer);

            // The initiator's local description is the offer and its remote is the answer; the
            // callee applies them the other way around. emptySdpObserver ignores the results, so
            // nothing is sent to the peer here.
            if (initiator) {
                pc.setLocalDescription(emptySdpObserver, sdpOffer);
                pc.setRemoteDescription(emptySdpObserver, sdpAnswer);
            } else {
                pc.setRemoteDescription(emptySdpObserver, sdpOffer);
                pc.setLocalDescription(emptySdpObserver, sdpAnswer);
            }

            // Candidates are drained here because no onSetSuccess callback will do it on this
            // path.
            drainRemoteCandidates();
        }
    }

    private void createMediaStream() {
        // The new track is stored in audioTrack, which openMic and the audio stats poll use.
        localMediaStream = factory.createLocalMediaStream("ARDAMS");
        MediaConstraints audioConstraints = new MediaConstraints();
        audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID,
                factory.createAudioSource(audioConstraints));
        localMediaStream.addTrack(audioTrack);

        if (supportVideo) {
            // createVideoTrack returns null when the camera cannot be opened; the stream then
            // carries audio only.
            localVideoTrack = createVideoTrack(useFrontFacingCamera);
            if (localVideoTrack != null) {
                localMediaStream.addTrack(localVideoTrack);
            }
        }
    }

    private List<String> additionalCandidates;

    /**
     * Replays the additional candidates from connect as if they were received. The candidate
     * manager is in NoChange mode during the replay, and the finally block restores DefaultMode
     * even if a replay throws.
     */
    private void resetAdditionalCandidates() {
        cm.mode = CandidateManager.Modes.NoChange;
        try {
            if (this.additionalCandidates != null && !this.additionalCandidates.isEmpty()) {
                try {
                    for (String candidate : this.additionalCandidates) {
                        receiveRTCMessage(candidate);
                    }
                } catch (Exception e) {
                    AZusLog.e(TAG,
                            "error while set additional candidate : "
                                    + e.getClass().getSimpleName() + ". " + e.getMessage());
                }
            }
        } finally {
            cm.mode = CandidateManager.DefaultMode;
        }

    }

    public void setRTCManagerObserver(RTCManagerObserver rmObserver) {
        this.rmObserver = rmObserver;
    }

    /**
     * Sends a disconnect message straight over the UDP channel, bypassing the candidate manager
     * and the observer, and stops stats polling. The teardown itself runs later on the main
     * thread.
     */
    public void disconnect() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "disconnect");
            json.put("stamp", System.currentTimeMillis());
            if (udpChannel != null) {
                byte[] data = json.toString().getBytes();
                udpChannel.sendRTC(data);
            }
            mHandler.removeMessages(MSG_GETSTATUS_AUDIO);
            // While rejectFlag is false, the background thread waits one second before posting
            // disconnectImpl; otherwise it posts at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!rejectFlag) {
                            Thread.sleep(1 * 1000);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                disconnectImpl();
                            }
                        });
                    } catch (Exception e) {
                        AZusLog.e(TAG, "disconnectImpl thread error : "
                                + e.getClass().getSimpleName() + "." + e.getMessage());
                    }
                }

            }).start();
        } catch (Exception e) {
            AZusLog.e(TAG, "disconnect release failed : " + e.getClass().getSimpleName() + ". "
                    + e.getMessage());
        } finally {
            // The UDP channel is released right away in finally, even though disconnectImpl runs
            // later.
            releaseUDPChannel();
        }
    }

    private void disconnectImpl() {
        // Only the first call gets past this guard; later calls return straight away.
        synchronized (quit) {
            if (quit[0]) {
                return;
            }
            quit[0] = true;
        }

        // Teardown order: detach video tracks, dispose pc, dispose the camera source, the
        // renderers, then the factory. Each step catches its own exception so that later steps
        // still run.
        synchronized (videoTrackMutex) {
            releaseVideoTrack();
        }

        if (pc != null) {
            try {
                pc.dispose();
            } catch (Exception e) {
                AZusLog.e(TAG,
                        "error while pc.dispose() : " + e.getClass().getSimpleName() + ". "
                                + e.getMessage());
            } finally {
                pc = null;
            }
        }

        try {
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
                videoSourceStopped = true;
            }
        } catch (Exception e) {
            AZusLog.e(TAG,
                    "error while videoSource.dispose() : " + e.getClass().getSimpleName() + ". "
                            + e.getMessage());
        }

        releaseRenderGui();

        try {
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        } catch (Exception e) {
            AZusLog.e(TAG,
                    "error while factory.dispose() : " + e.getClass().getSimpleName() + ". "
                            + e.getMessage());
        }

        WebRtcAudioTrack.SetObserver(null);
        WebRtcAudioRecord.SetObserver(null);

        // After shutdown, requestQueueDrainInBackground stops submitting drain tasks, so messages
        // queued later are never sent.
        if (executorService != null)
            executorService.shutdown();
    }

    /**
     * Detaches each track from whichever surface isLocalVideoLarge says it is on and clears its
     * reference; the callers hold videoTrackMutex. If removeRenderer throws, that reference is
     * left set.
     */
    private void releaseVideoTrack() {
        if (localVideoTrack != null) {
            try {
                if (this.isLocalVideoLarge) {
                    localVideoTrack.removeRenderer(largeVideoRender);
                } else {
                    localVideoTrack.removeRenderer(smallVideoRender);
                }
                localVideoTrack = null;
            } catch (Exception e) {
                AZusLog.e(TAG, "error while localVideoTrack removeRenderer() : "
                        + e.getClass().getSimpleName() + ". " + e.getMessage());
            }
        }

        if (remoteVideoTrack != null) {
            try {
                if (this.isLocalVideoLarge) {
                    remoteVideoTrack.removeRenderer(smallVideoRender);
                } else {
                    remoteVideoTrack.removeRenderer(largeVideoRender);
                }
                remoteVideoTrack = null;
            } catch (Exception e) {
                AZusLog.e(TAG, "error while remoteVideoTrack removeRenderer() : "
                        + e.getClass().getSimpleName() + ". " + e.getMessage());
            }
        }
    }

    private void releaseRenderGui() {
        try {
            if (smallRenderGui != null) {
                smallRenderGui.dispose();
                smallRenderGui = null;
            }
        } catch (Exception e) {
            AZusLog.e(TAG,
                    "error while smallRenderGui.dispose() : " + e.getClass().getSimpleName()
                            + ". " + e.getMessage());
        }
        try {
            if (largeRenderGui != null) {
                largeRenderGui.dispose();
                largeRenderGui = null;
            }
        } catch (Exception e) {
            AZusLog.e(TAG,
                    "error while largeRenderGui.dispose() : " + e.getClass().getSimpleName() + ". "
                            + e.getMessage());
        }
    }

    /**
     * If ICE has already connected, this reports AudioData_Received and enables video sending at
     * once; otherwise onIceConnectionChange does both on the first CONNECTED.
     */
    public void setCallAcceptd() {
        isAccepted = true;

        if (hasFirstConnected) {
            if (rmObserver != null) {
                rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_AudioData_Received);
            }
            PeerConnectionFactory.setSendVideo(true);
        }
    }

    /**
     * Marks the call accepted locally and tells the peer with an "accept" message, which the peer
     * handles through setCallAcceptd. The message is sent synchronously here, not through the send
     * queue.
     */
    public void accceptCall() {
        isAccepted = true;
        if (hasFirstConnected) {
            PeerConnectionFactory.setSendVideo(true);
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", "accept");
            json.put("stamp", System.currentTimeMillis());
            syncSendMessage(json.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void enableVoice(boolean enable) {
        if (pc != null)
            pc.enableVoiceChannel(enable);
    }

    public void openMic(boolean enable) {
        if (audioTrack != null)
            audioTrack.setEnabled(enable);
    }

    public void openCamera(boolean enable) {
        if (localVideoTrack != null)
            localVideoTrack.setEnabled(enable);
    }

    /**
     * Before any network switch, the result uses only the current connection's counters;
     * afterwards it adds the totals carried from earlier connections. Video is used when it is on
     * and has received packets, otherwise audio.
     */
    public float getPacketLostRate() {
        float packetLostRate;
        if (!isNetSwitched) {
            if (supportVideo && prePacketsVideoReceived > 0) {
                // Passes lost packets and lost-plus-received packets to AppUtils.ScreenSize, for
                // example 10 and 1000 when 10 are lost and 990 received.
                long sumLost = prePacketsVideoLost + prePacketsVideoReceived;
                packetLostRate = AppUtils.ScreenSize(prePacketsVideoLost, sumLost);
            } else {
                long sumLost = prePacketsAudioLost + prePacketsAudioReceived;
                packetLostRate = AppUtils.ScreenSize(prePacketsAudioLost, sumLost);
            }
        } else {
            if (supportVideo && prePacketsVideoReceived > 0) {
                long sumLost = preTotalPacketsVideoLost + prePacketsVideoLost;
                long sumReceived = preTotalPacketsVideoReceived + prePacketsVideoReceived;
                packetLostRate = AppUtils.ScreenSize(sumLost, sumReceived + sumLost);
            } else {
                long sumLost = preTotalPacketsAudioLost + prePacketsAudioLost;
                long sumReceived = preTotalPacketsAudioReceived + prePacketsAudioReceived;
                packetLostRate = AppUtils.ScreenSize(sumLost, sumReceived + sumLost);
            }
        }
        return packetLostRate;
    }

    CandidateManager cm = new CandidateManager();

    /**
     * Takes one signalling message. The candidate manager may rewrite it or drop it (null); the
     * result is then parsed as JSON and dispatched on its type field. Any exception, including
     * malformed JSON, is logged and the message is dropped.
     */
    public void receiveRTCMessage(String message) {
        try {
            // A loop that runs once, so each break below ends the handling of the message.
            for (int i = 0; i < 1; i++) {
                String rtcMsg = cm.onReceive(initiator, message);
                // the candidate manager drops this message
                if (rtcMsg == null) {
                    AZusLog.w(TAG, "skip receive rtc : " + message);
                    return;
                }
                message = rtcMsg;

                JSONObject json = new JSONObject(message);
                String type = (String) json.get("type");

                // The hash is taken over the text after the candidate manager's rewrite.
                // Candidates are recorded but not filtered by it; only offer, answer and netswitch
                // messages are.
                String hashCode = MD5Util.md5(message);
                boolean existSdp = sdpHash.contains(hashCode);
                if (!existSdp) {
                    sdpHash.add(hashCode);
                }
                if (type.equals("candidate")) {
                    AZusLog.d(TAG, "receive rtc : " + message);
                    IceCandidate candidate = new IceCandidate((String) json.get("id"),
                            json.getInt("label"), (String) json.get("candidate"));
                    // Every received candidate line is added to sdpCandidate, including ones
                    // filtered out just below.
                    sdpCandidate += candidate.sdp.toString() + "\r\n";

                    // For the coturn relay type or in P2P-only mode, candidates whose SDP text
                    // contains 987654 are skipped.
                    if (((this.relaytype == RTCVoipRelayType.RTCVoipRelayType_coturn.getValue()) || this.onlyP2P)
                            && (candidate.sdp.contains("987654"))) {
                        break;
                    }

                    // Queued until the remote description is set; once the queue has been drained,
                    // the candidate goes straight to pc. If both are null, the candidate is lost.
                    synchronized (candidateMutex) {
                        if (queuedRemoteCandidates != null) {
                            queuedRemoteCandidates.add(candidate);
                            break;
                        } else if (pc != null) {
                            pc.addIceCandidate(candidate);
                            break;
                        }
                    }
                } else if (type.equals("answer") || type.equals("offer")) {
                    if (existSdp) {
                        AZusLog.d(TAG, "drop repeat sdp " + hashCode);
                        break;
                    }
                    AZusLog.d(TAG, "receive rtc : " + message);
                    String sdpString = (String) json.get("sdp");
                    // Reorders the codec preference in the remote SDP to match voiceCodecType
                    // before it is applied.
                    sdpString = RtcUtil.preferVoiceCodec(sdpString, voiceCodecType);
                    final SessionDescription sdp = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(type), sdpString);

                    synchronized (sdpMutex) {
                        if (queuedRemoteSdp != null) {
                            queuedRemoteSdp.add(sdp);
                            break;
                        } else if (pc != null) {
                            // A remote SDP becomes the answer for the initiator and the offer for
                            // the callee, matching getLocalSDP. onSetSuccess then decides what
                            // comes next.
                            if (initiator) {
                                sdpAnswer = sdp;
                            } else {
                                sdpOffer = sdp;
                            }
                            pc.setRemoteDescription(sdpObserver, sdp);
                            rejectFlag = false;
                            break;
                        } else {
                            AZusLog.e(TAG, "set remote sdp but pc is null");
                        }
                    }
                } else if (type.equals(RTC_TYPE_NETSWITCH)) {
                    if (existSdp) {
                        AZusLog.d(TAG, "drop repeat sdp " + hashCode);
                        break;
                    }
                    AZusLog.d(TAG, "receive rtc : " + message);
                    mHandler.sendEmptyMessage(MSG_RESTART_PEER_CONNECTION);

                } else if ("accept".equals(type)) {
                    // An "accept" from the peer marks the call accepted here as well, then tells
                    // the observer.
                    setCallAcceptd();
                    rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_Accepted);
                } else if ("disconnect".equals(type)) {
                    rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_Quit);
                } else {
                    AZusLog.e(TAG, "receive message unknown : " + message);
                }
            }
        } catch (Exception e) {
            AZusLog.e(TAG, "error while receive rtc message", e);
        }
    }

    /**
     * Applies every queued remote SDP in order and sets the queue to null so later SDP is applied
     * directly. If pc is null, the queued items are discarded.
     */
    private void drainRemoteSdp() {
        synchronized (sdpMutex) {
            if (queuedRemoteSdp == null)
                return;
            if (pc != null) {
                for (final SessionDescription sdp : queuedRemoteSdp) {
                    if (initiator) {
                        sdpAnswer = sdp;
                    } else {
                        sdpOffer = sdp;
                    }
                    pc.setRemoteDescription(sdpObserver, sdp);
                }
            }
            queuedRemoteSdp = null;
        }
    }

    /**
     * Adds queued candidates to pc and then sets the queue to null; from then on receiveRTCMessage
     * adds candidates directly. Discards them if pc is null.
     */
    private void drainRemoteCandidates() {
        synchronized (candidateMutex) {
            if (queuedRemoteCandidates == null)
                return;
            if (pc != null) {
                for (IceCandidate candidate : queuedRemoteCandidates) {
                    pc.addIceCandidate(candidate);
                }
            }
            queuedRemoteCandidates = null;
        }
    }

    private static void abortUnless(boolean condition, String msg) {
        if (!condition) {
            throw new RuntimeException(msg);
        }
    }

    private SessionDescription sdpOffer;
    private SessionDescription sdpAnswer;
    private AudioTrack audioTrack = null;
    static final String RTC_TYPE_NETSWITCH = "netswitch";

    /**
     * Outgoing signalling never goes out on the calling thread: it is queued, and a background
     * task sends it.
     */
    private void sendMessage(JSONObject json) {
        putMessageInSendQueue(json.toString());
    }

    /**
     * Wraps the checked JSONException so it can be used inside Runnables.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the JSON text by hand, for example {"type" : "netswitch", "id" : "<random UUID in
     * upper case>"}. The random id makes each message's MD5 unique, so the peer's duplicate filter
     * does not drop a later switch.
     */
    private String createRTCMsg(String type) {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("{\n");
        strBuilder.append("\"type\" : \"").append(type).append("\",\n");
        UUID uuid = UUID.randomUUID();
        String stamp = uuid.toString();
        strBuilder.append("\"id\" : \"").append(stamp.toUpperCase()).append("\"\n");

        strBuilder.append("}");
        return strBuilder.toString();
    }

    /**
     * These WebRTC callbacks arrive on a library thread; most of them post their work to mHandler
     * so it runs on the main thread.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // With P2P disabled, host and srflx candidates are never sent; in P2P-only mode, relay
            // candidates are not sent. A null candidate passes both checks.
            if (candidate != null && disableP2P
                    && (candidate.sdp.contains("typ host") || candidate.sdp.contains("typ srflx")))
                return;

            if (candidate != null && !disableP2P && onlyP2P && candidate.sdp.contains("typ relay"))
                return;
            // Each candidate is serialized on the main thread, then sent through the queued send
            // path.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    jsonPut(json, "type", "candidate");
                    jsonPut(json, "label", candidate.sdpMLineIndex);
                    jsonPut(json, "id", candidate.sdpMid);
                    jsonPut(json, "candidate", candidate.sdp);
                    sendMessage(json);
                }
            });
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            switch (newState) {
                case CONNECTED:
                    // The first CONNECTED starts media only if the call is already accepted;
                    // otherwise setCallAcceptd starts it later.
                    if (!hasFirstConnected) {
                        // At the first, start to send audio & video
                        hasFirstConnected = true;

                        if (isAccepted) {
                            PeerConnectionFactory.setSendVideo(true);
                            if (rmObserver != null) {
                                rmObserver
                                        .onConnectionChange(RTCConnectionState.RTCConnectionState_AudioData_Received);
                            }
                        }
                    }
                    if (rmObserver != null) {
                        // Every CONNECTED, including those after a restart, replaces any pending
                        // poll with one due in one second, so only one polling chain runs.
                        mHandler.removeMessages(MSG_GETSTATUS_AUDIO);
                        mHandler.sendEmptyMessageDelayed(MSG_GETSTATUS_AUDIO, MSG_GETAUDIO_DATA_TIME);
                        rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_Connected);
                    }
                    break;
                case DISCONNECTED:
                    if (rmObserver != null) {
                        mHandler.removeMessages(MSG_GETSTATUS_AUDIO);
                        // On DISCONNECTED, polling stops and a loss rate of 1, meaning full loss,
                        // is reported before the state change.
                        rmObserver.onPacketLostRate(1f);
                        rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_Disconnected);
                    }
                    break;
                case FAILED:
                    if (rmObserver != null) {
                        mHandler.removeMessages(MSG_GETSTATUS_AUDIO);
                        rmObserver.onConnectionChange(RTCConnectionState.RTCConnectionState_Failed);
                    }
                    break;
                default:
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceIPAddress(String localAddr, String remoteAddr) {
            if (rmObserver != null) {
                rmObserver.onIceIPAddress(localAddr, remoteAddr);
            }
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            // Only a stream with exactly one video track is rendered; its track goes to the
            // surface that the local preview is not using.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!supportVideo)
                        return;
                    if (stream.videoTracks.size() == 1) {
                        synchronized (videoTrackMutex) {
                            remoteVideoTrack = stream.videoTracks.get(0);
                            if (isLocalVideoLarge) {
                                remoteVideoTrack.addRenderer(smallVideoRender);
                            } else {
                                remoteVideoTrack.addRenderer(largeVideoRender);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            // Disposes the remote track under the video lock; any exception, such as a null track,
            // is swallowed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AZusLog.e(TAG,
                                "dispose video track while remove stream "
                                        + stream.videoTracks.size());
                        synchronized (videoTrackMutex) {
                            remoteVideoTrack.dispose();
                            remoteVideoTrack = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            // Any incoming data channel is treated as fatal: the exception is thrown on the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(
                            "RTCManager doesn't use data channels, but got: " + dc.label()
                                    + " anyway!");
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * Drives the normal exchange. Created descriptions become the local description, and each
     * successful set decides whether to send, answer or drain candidates.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            String sdpString = origSdp.description;
            // The local SDP gets the same codec preference as remote SDP before it is stored and
            // set.
            sdpString = RtcUtil.preferVoiceCodec(sdpString, voiceCodecType);
            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpString);
            if (initiator)
                sdpOffer = sdp;
            else
                sdpAnswer = sdp;

            // The stored offer/answer is updated at once, but setLocalDescription is posted to the
            // main thread and skipped if pc has been cleared by then.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pc != null)
                        pc.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        /**
         * Sends whichever description getLocalSDP picks for this role, through the queued send
         * path.
         */
        private void sendLocalDescription() {
            JSONObject json = new JSONObject();
            jsonPut(json, "type", getLocalSDP().type.canonicalForm());
            jsonPut(json, "sdp", getLocalSDP().description);
            sendMessage(json);
        }

        @Override
        public void onSetSuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The initiator has no remote description right after its own offer is set, so
                    // it sends the offer; a later success means the remote answer is in, so it
                    // drains candidates.
                    if (initiator) {
                        if (pc == null || pc.getRemoteDescription() == null) {
                            // We've just set our local SDP so time to send it.
                            sendLocalDescription();
                        } else {
                            // We've just set the remote description, so drain
                            // remote
                            // and send local ICE candidates.
                            drainRemoteCandidates();
                            rejectFlag = true;
                        }
                    } else {
                        // The callee's first success is the remote offer, so it creates the
                        // answer; the next is its own answer, which it sends before draining
                        // candidates.
                        if (pc != null && pc.getLocalDescription() == null) {
                            // We just set the remote offer, time to create our
                            // answer.
                            pc.createAnswer(SDPObserver.this, sdpMediaConstraints);
                        } else {
                            // Sending our answer and send local ICE candidates.
                            sendLocalDescription();
                            // Drain remote candidates.
                            drainRemoteCandidates();
                        }
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    rmObserver.onSdpError(error);
                }
            });
        }

        @Override
        public void onSetFailure(final String error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rmObserver != null) {
                        rmObserver.onSdpError(error);
                    }
                }
            });
        }

    }

    /**
     * Used when stored descriptions are reapplied directly; results are ignored, so no sending or
     * draining follows from them.
     */
    private class EmptySdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {

        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String error) {

        }

        @Override
        public void onSetFailure(String error) {

        }
    }

    /**
     * Both audio observers log and pass the device error code on to the RTC observer when one is
     * set.
     */
    private class AudioTrackObserver implements WebRtcAudioTrack.Observer {
        @Override
        public void onAudioTrackError(int errorCode) {
            AZusLog.e(TAG, "onAudioTrackError()");
            if (rmObserver != null) {
                rmObserver.onAudioTrackError(errorCode);
            }
        }
    }

    private class AudioRecordObserver implements WebRtcAudioRecord.Observer {
        @Override
        public void onAudioRecordError(int errorCode) {
            AZusLog.e(TAG, "onAudioRecordError()");
            if (rmObserver != null) {
                rmObserver.onAudioRecordError(errorCode);
            }
        }
    }

    /**
     * Opens the camera and builds a video track. It first disposes any earlier source, then tries
     * 640x480, and if the source ends immediately it retries once at 320x240 with lowered quality
     * settings. It returns null, after telling the observer, when no capturer can be created.
     */
    private VideoTrack createVideoTrack(boolean is_front_facing) {
        VideoTrack ret = null;
        if (videoSource != null) {
            if (videoSource.state() != MediaSource.State.ENDED)
                videoSource.stop();
            videoSource.dispose();
            videoSourceStopped = true;
        }

        // Device 0 is the default; with more than one camera, the front or back device name is
        // used when the enumerator finds one.
        String nameOfBackFacingDevice = CameraEnumerationAndroid.getDeviceName(0);
        String cameraDeviceName = nameOfBackFacingDevice; // Video device by default
        if (numberOfCameras > 1) {
            if (is_front_facing) { // First try front facing camera
                String nameOfFrontFacingDevice = CameraEnumerationAndroid
                        .getNameOfFrontFacingDevice();
                if (nameOfFrontFacingDevice != null)
                    cameraDeviceName = nameOfFrontFacingDevice;
            } else { // First try back facing camera
                String nameOfBackFacingDevice2 = CameraEnumerationAndroid
                        .getNameOfBackFacingDevice();
                if (nameOfBackFacingDevice2 != null)
                    cameraDeviceName = nameOfBackFacingDevice2;
            }
        }

        AZusLog.d(TAG, "Opening camera: " + cameraDeviceName);
        videoCapturer = VideoCapturerAndroid.create(cameraDeviceName, null);
        if (videoCapturer == null) {
            // Camera could not be opened
            if (rmObserver != null) {
                rmObserver.onOpenCameraFail();
            }
            return null;
        }

        // Minimum and maximum are set to the same values (see getMediaConstraints), so this asks
        // for exactly 640x480.
        MediaConstraints videoConstraints = getMediaConstraints(640, 480);

        videoSource = factory.createVideoSource(videoCapturer, videoConstraints);
        videoSourceStopped = false;

        // An ENDED state right after creation means capture at this size failed, so both source
        // and capturer are disposed and rebuilt at the smaller size.
        if (videoSource.state() == MediaSource.State.ENDED) {
            videoSource.dispose();
            videoSourceStopped = true;
            videoCapturer.dispose();

            videoCapturer = VideoCapturerAndroid.create(cameraDeviceName, null);
            if (videoCapturer == null) {
                if (rmObserver != null) {
                    rmObserver.onOpenCameraFail();
                }
                return null;
            }
            videoConstraints = getMediaConstraints(320, 240);

            videoSource = factory.createVideoSource(videoCapturer, videoConstraints);

            // Each quality value above the one before it is lowered by one, for example highest 3,
            // start 3, lowest 4 gives high 2, start 2, low 3.
            int highQuality = voipConfig.highestVideoQuality > 0 ? (voipConfig.highestVideoQuality - 1)
                    : 0;
            int startQuality = voipConfig.startVideoQuality > highQuality ? (voipConfig.startVideoQuality - 1)
                    : voipConfig.startVideoQuality;

            int lowQuality = voipConfig.lowestVideoQuality > startQuality ? (voipConfig.lowestVideoQuality - 1)
                    : voipConfig.lowestVideoQuality;

            PeerConnectionFactory.setDownscaleShift(startQuality, lowQuality, highQuality);

            videoSourceStopped = false;
        }

        // If the smaller size also fails, the observer is told on the main thread, but a track is
        // still created on the ended source.
        if (videoSource.state() == MediaSource.State.ENDED) {
            videoSourceStopped = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (rmObserver != null) {
                        rmObserver.onCameraResolotionFail();
                    }
                }
            });
        }

        // The track id is the same for either camera, and the track is attached to the surface
        // that isLocalVideoLarge chooses.
        ret = factory.createVideoTrack(VIDEO_TRACK_ID + "front" + "Facing", videoSource);
        if (isLocalVideoLarge)
            ret.addRenderer(largeVideoRender);
        else
            ret.addRenderer(smallVideoRender);
        return ret;
    }

    /**
     * Minimum and maximum width and height are equal, so the size is fixed; the frame rate is
     * capped by voipConfig.maxFramerate.
     */
    private MediaConstraints getMediaConstraints(int width, int height) {

        MediaConstraints videoConstraints = new MediaConstraints();
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", String
                .valueOf(height)));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", String
                .valueOf(width)));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", String
                .valueOf(height)));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", String
                .valueOf(width)));
        videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", String
                .valueOf(voipConfig.maxFramerate)));
        return videoConstraints;
    }

    /**
     * Turns each one-second audio stats report into deltas. It reports the loss rate since the
     * last poll and the bytes sent and received since then, both only after acceptance, and
     * updates the pre* counters.
     */
    private class RTCAudioStatsObserver implements StatsObserver {
        @Override
        public void onComplete(StatsReport[] reports) {
            boolean received = false;
            int initialPacketsReceived = 0;
            // Only the first packetsReceived entry found is read for the one-time start check.
            if (statsReportStarted) {
                for (int i = 0; i < reports.length; i++) {
                    for (int j = 0; j < reports[i].values.length; j++) {
                        if ("packetsReceived".equals(reports[i].values[j].name)) {
                            initialPacketsReceived = Integer.parseInt(reports[i].values[j].value);
                            received = true;
                            break;
                        }
                    }
                    if (received) {
                        break;
                    }
                }
            }
            // The first report with received audio after acceptance ends the start phase and stops
            // the UDP channel's repeat.
            if (statsReportStarted && initialPacketsReceived > 0 && isAccepted) {
                if (initialPacketsReceived > 0) {
                    statsReportStarted = false;
                    audioReceiveTimerStarted = false;

                    if (rmObserver != null && udpChannel != null) {
                        udpChannel.stopRepeat();
                    }
                }
            }
            long packetsLost = -1;
            long packetsReceived = -1;
            long googJitterBufferMs = 0;
            long googRtt = 0;
            for (int i = 0; i < reports.length; i++) {
                for (int j = 0; j < reports[i].values.length; j++) {
                    if ("packetsLost".equals(reports[i].values[j].name)) {
                        packetsLost = Long.parseLong(reports[i].values[j].value);
                    } else if ("packetsReceived".equals(reports[i].values[j].name)) {
                        packetsReceived = Long.parseLong(reports[i].values[j].value);
                    } else if ("googRtt".equals(reports[i].values[j].name)) {
                        googRtt = Long.parseLong(reports[i].values[j].value);
                        if (googRtt > 0) {
                            ++count_audioRtt;
                            s_sendAudioRtt += googRtt;
                        }
                    } else if ("googJitterBufferMs".equals(reports[i].values[j].name)) {
                        googJitterBufferMs = Long.parseLong(reports[i].values[j].value);
                        if (googJitterBufferMs > 0) {
                            ++count_audioJitter;
                            s_recvAudioJitterBufferMs += googJitterBufferMs;
                        }
                    }
                }
                // The scan over reports stops once loss, receive count, jitter and RTT have all
                // been found.
                if (packetsLost >= 0 && packetsReceived >= 0 && googJitterBufferMs > 0
                        && googRtt > 0) {
                    break;
                }
            }
            // Loss is computed only when both counters appear in the report; -1 marks a missing
            // one.
            if (packetsLost >= 0 && packetsReceived >= 0) {
                long deltaLost = packetsLost - prePacketsAudioLost;
                long deltaReceived = packetsReceived - prePacketsAudioReceived;
                if (deltaReceived > 0) {
                    // For example, previous 10 lost / 990 received and now 20 / 1970 give deltas
                    // 10 and 980, a rate of 10/990 ≈ 0.0101.
                    float packetLostRate = (float) deltaLost / (float) (deltaLost + deltaReceived);
                    if (rmObserver != null && isAccepted) {
                        AZusLog.d("didGetStats111", "packetLostRate = " + packetLostRate);
                        rmObserver.onPacketLostRate(packetLostRate);
                    }
                } else if (deltaReceived == 0 && packetsReceived > 0) {
                    if (rmObserver != null && isAccepted) {
                        rmObserver.onPacketLostRate(1);
                    }
                }
                // The counters only move upward, so a lower value, as after a restart, does not
                // pull them back.
                if (packetsReceived > prePacketsAudioReceived) {
                    prePacketsAudioReceived = packetsReceived;
                }
                if (packetsLost > prePacketsAudioLost) {
                    prePacketsAudioLost = packetsLost;
                }
            }
            long bytesReceived = 0;
            long bytesSent = 0;
            for (int i = 0; i < reports.length; i++) {
                for (int j = 0; j < reports[i].values.length; j++) {
                    if ("bytesReceived".equals(reports[i].values[j].name)) {
                        ++audioReceivedCount;
                        bytesReceived = Long.parseLong(reports[i].values[j].value);
                    } else if ("bytesSent".equals(reports[i].values[j].name)) {
                        bytesSent = Long.parseLong(reports[i].values[j].value);
                    }
                }
                if (bytesSent > 0 && bytesReceived > 0) {
                    break;
                }
            }
            long sendBytes = bytesSent - preBytesAudioSent;
            long receiveBytes = bytesReceived - preBytesAudioReceived;
            // A negative delta, seen when the cumulative count restarts lower, is clamped to 0
            // before reporting.
            if (sendBytes > 0 || receiveBytes > 0) {
                if (sendBytes < 0)
                    sendBytes = 0;
                if (audioTrack != null) {
                    // Sent bytes are reported as 0 while the microphone track is disabled.
                    boolean enabled = audioTrack.enabled();
                    if (!enabled) {
                        sendBytes = 0;
                    }
                }
                if (receiveBytes < 0)
                    receiveBytes = 0;
                if (rmObserver != null && isAccepted)
                    rmObserver.onAudioVideoData(sendBytes, receiveBytes, 0, 0);
            }

            if (bytesSent > preBytesAudioSent) {
                preBytesAudioSent = bytesSent;
            }
            if (bytesReceived > preBytesAudioReceived) {
                preBytesAudioReceived = bytesReceived;
            }
        }
    }

    /**
     * Same delta scheme as the audio observer, for the local video track. If packetsReceived is
     * missing (-1), deltaReceived is negative and no loss rate is reported.
     */
    private class RTCVideoStatsObserver implements StatsObserver {
        @Override
        public void onComplete(StatsReport[] reports) {
            long bytesReceived = 0;
            long bytesSent = 0;
            for (int i = 0; i < reports.length; i++) {
                for (int j = 0; j < reports[i].values.length; j++) {
                    if ("bytesReceived".equals(reports[i].values[j].name)) {
                        ++videoReceivedCount;
                        bytesReceived = Long.parseLong(reports[i].values[j].value);
                    } else if ("bytesSent".equals(reports[i].values[j].name)) {
                        bytesSent = Long.parseLong(reports[i].values[j].value);
                    }
                }
                if (bytesSent > 0 && bytesReceived > 0) {
                    break;
                }
            }
            long packetsLost = -1;
            long packetsReceived = -1;
            long googJitterBufferMs = 0;
            long googRtt = 0;
            for (int i = 0; i < reports.length; i++) {
                for (int j = 0; j < reports[i].values.length; j++) {
                    if ("packetsLost".equals(reports[i].values[j].name)) {
                        packetsLost = Long.parseLong(reports[i].values[j].value);
                    } else if ("packetsReceived".equals(reports[i].values[j].name)) {
                        packetsReceived = Long.parseLong(reports[i].values[j].value);
                    } else if ("googRtt".equals(reports[i].values[j].name)) {
                        googRtt = Long.parseLong(reports[i].values[j].value);
                        if (googRtt > 0) {
                            ++count_videoRtt;
                            s_sendVideoRtt += googRtt;
                        }
                    } else if ("googJitterBufferMs".equals(reports[i].values[j].name)) {
                        googJitterBufferMs = Long.parseLong(reports[i].values[j].value);
                        if (googJitterBufferMs > 0) {
                            ++count_videoJitter;
                            s_recvVideoJitterBufferMs += googJitterBufferMs;
                        }
                    }
                }
                if (packetsLost >= 0 && packetsReceived >= 0 && googJitterBufferMs > 0
                        && googRtt > 0) {
                    break;
                }
            }
            long sendBytesb = bytesSent - preBytesVideoSent;
            long receiveBytesb = bytesReceived - preBytesVideoReceived;
            long deltaLost = packetsLost - prePacketsVideoLost;
            long deltaReceived = packetsReceived - prePacketsVideoReceived;
            if (deltaReceived > 0) {
                float packetLostRate = (float) deltaLost / (float) (deltaLost + deltaReceived);
                if (rmObserver != null && isAccepted) {
                    rmObserver.onPacketLostRate(packetLostRate);
                }
            } else if (deltaReceived == 0 && packetsReceived > 0) {
                if (rmObserver != null && isAccepted) {
                    rmObserver.onPacketLostRate(1);
                }
            }
            if (sendBytesb > 0 || receiveBytesb > 0) {
                if (sendBytesb < 0)
                    sendBytesb = 0;
                if (receiveBytesb < 0)
                    receiveBytesb = 0;

                if (rmObserver != null && isAccepted)
                    rmObserver.onAudioVideoData(0, 0, sendBytesb, receiveBytesb);
            }

            if (bytesSent > preBytesVideoSent) {
                preBytesVideoSent = bytesSent;
            }
            if (bytesReceived > preBytesVideoReceived) {
                preBytesVideoReceived = bytesReceived;
            }
            if (packetsReceived > prePacketsVideoReceived) {
                prePacketsVideoReceived = packetsReceived;
            }
            if (packetsLost > prePacketsVideoLost) {
                prePacketsVideoLost = packetsLost;
            }
        }
    }

    /**
     * Only runs while an observer is set. The candidate manager may rewrite the message or drop it
     * (null); a kept message goes both to the observer and, when present, over the UDP channel.
     */
    private void syncSendMessage(String message) {

        if (rmObserver != null) {
            String rtcMsg = cm.onSend(initiator, message);

            if (rtcMsg != null) {
                message = rtcMsg;
                AZusLog.d(TAG, "send rtc : " + message);
                if (rmObserver != null) {
                    rmObserver.onSendRTCMessage(message);
                }
                if (udpChannel != null) {
                    byte[] sendDatas = message.getBytes();
                    udpChannel.sendRTC(sendDatas);
                }
            } else {
                AZusLog.w(TAG, "skip send rtc : " + message);
            }
        }
    }

    /**
     * Adds under the queue lock, then asks for a background drain.
     */
    private synchronized void putMessageInSendQueue(String message) {
        synchronized (sendQueue) {
            sendQueue.add(message);
        }

        requestQueueDrainInBackground();
    }

    /**
     * From HONEYCOMB on, the task runs on the single-thread executor, and not at all once it is
     * shut down; older versions use AsyncTask.execute. Any error in scheduling is swallowed.
     */
    private void requestQueueDrainInBackground() {
        AZusLog.d(TAG, "requestQueueDrainInBackground");
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            public Void doInBackground(Object... params) {
                AZusLog.d(TAG, "requestQueueDrainInBackground doInBackground");
                maybeDrainQueue();
                return null;
            }
        };
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AZusLog.d(TAG, "SDK_INT OVER HONEYCOMB");
                if (!executorService.isShutdown()) {
                    AZusLog.d(TAG, "call executeOnExecutor");
                    task.executeOnExecutor(executorService);
                }
            } else {
                task.execute();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Holds the queue lock while sending, so producers wait until the drain finishes. A drain that
     * finds the queue empty sends nothing.
     */
    private void maybeDrainQueue() {
        synchronized (sendQueue) {
            for (String message : sendQueue) {
                syncSendMessage(message);
            }
            sendQueue.clear();
        }
    }

    @Override
    public Handler getHandler() {
        return this.mHandler;
    }

    @Override
    public void getVoipStatus(VoipStatus voipStatus) {
        // An empty route path is reported as null; otherwise routeBegin is its first character.
        voipStatus.routePath = PeerConnectionFactory.getRoutePath();
        if (voipStatus.routePath.length() > 0) {
            voipStatus.routeBegin = "" + voipStatus.routePath.charAt(0);
        } else {
            voipStatus.routePath = null;
        }
        // The figures combine the totals from earlier connections with the current connection's
        // counters; loss is passed as lost×100 together with lost plus received.
        long packetsLost = preTotalPacketsAudioLost + prePacketsAudioLost;
        long packetsReceived = preTotalPacketsAudioReceived + prePacketsAudioReceived;
        long bytesReceived = preTotalBytesAudioReceived + preBytesAudioReceived;
        long sumAudioLost = packetsLost + packetsReceived;
        voipStatus.audioLossRate = AppUtils.ScreenSize(packetsLost * 100, sumAudioLost);
        voipStatus.audioRtt = (int) AppUtils.ScreenSize(s_sendAudioRtt, count_audioRtt);
        voipStatus.audioJitter = (int) AppUtils.ScreenSize(s_recvAudioJitterBufferMs, count_audioJitter);
        // Received bytes are converted to kilobits (×8/1000) and passed with the count of
        // bytesReceived samples.
        voipStatus.audioBitrate = AppUtils.ScreenSize(bytesReceived * 8 / 1000, audioReceivedCount);
        // Video figures are filled only when video is on and the current connection has received
        // video packets.
        if (supportVideo && prePacketsVideoReceived > 0) {
            packetsLost = preTotalPacketsVideoLost + prePacketsVideoLost;
            packetsReceived = preTotalPacketsVideoReceived + prePacketsVideoReceived;
            bytesReceived = preTotalBytesVideoReceived + preBytesVideoReceived;

            long sumVideoLost = packetsLost + packetsReceived;
            voipStatus.videoLossRate = AppUtils.ScreenSize(packetsLost * 100, sumVideoLost);
            voipStatus.videoRtt = (int) AppUtils.ScreenSize(s_sendVideoRtt, count_videoRtt);
            voipStatus.videoJitter = (int) AppUtils.ScreenSize(s_recvVideoJitterBufferMs, count_videoJitter);
            voipStatus.videoBitrate = AppUtils.ScreenSize(bytesReceived * 8 / 1000, videoReceivedCount);
        }

        // Ping-response text from the factory is added to sdpCandidate each time this runs.
        String candidateInfo = PeerConnectionFactory.getReceivedPingResponse();
        if (!TextUtils.isEmpty(candidateInfo)) {
            sdpCandidate += candidateInfo;
        }

        if (SomaConfigManager.getInstance().isConnInfoReportEnabled()) {
            voipStatus.connInfo = sdpCandidate;
        }
    }

}
