/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: a connection to one peer. It makes offers and answers (SDP text with
 * an audio and a video line as the streams and constraints ask), checks the order in which
 * descriptions are set, announces the peer's stream once the remote description is set, and
 * reports the connection as connected once the offer/answer exchange is complete. There is no
 * transport: no candidates are gathered, no media flows and the statistics are empty. Observers
 * are called back on the factory's signaling thread, one call after another.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnection {

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        /** Milliseconds without received packets after which a connection counts as not receiving. */
        public int iceConnectionReceivingTimeout = -1;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        /** The fork's report of the local and remote addresses of the pair in use. */
        void onIceIPAddress(String localAddr, String remoteAddr);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final PeerConnectionFactory factory;
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final List<IceCandidate> remoteCandidates = new LinkedList<IceCandidate>();
    private final long sessionId = Math.abs(new Random().nextLong() % 1000000000000L);
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private MediaStream remoteStream;
    private boolean voiceChannelEnabled = true;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    /**
     * Makes an offer with an audio line if a local stream has audio or OfferToReceiveAudio is
     * "true", and a video line likewise.
     */
    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean audio = wants(constraints, "OfferToReceiveAudio") || hasLocalAudio();
                boolean video = wants(constraints, "OfferToReceiveVideo") || hasLocalVideo();
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(audio, video)));
            }
        });
    }

    /**
     * Answers the remote offer with the same media lines; fails when no remote offer is set.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                SessionDescription offer = remoteDescription;
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER || offer == null) {
                    sdpObserver.onCreateFailure("CreateAnswer called without a remote offer, in state " + signalingState);
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        buildSdp(hasMedia(offer, "audio"), hasMedia(offer, "video"))));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState next = nextState(sdp.type, true);
                if (next == null) {
                    sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                    return;
                }
                localDescription = sdp;
                changeSignalingState(next);
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                connectIfNegotiated();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState next = nextState(sdp.type, false);
                if (next == null) {
                    sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                    return;
                }
                remoteDescription = sdp;
                changeSignalingState(next);
                if (remoteStream == null) {
                    remoteStream = new MediaStream("remote");
                    if (hasMedia(sdp, "audio")) {
                        remoteStream.addTrack(new AudioTrack("remote-audio"));
                    }
                    if (hasMedia(sdp, "video")) {
                        remoteStream.addTrack(new VideoTrack("remote-video"));
                    }
                    observer.onAddStream(remoteStream);
                }
                sdpObserver.onSetSuccess();
                connectIfNegotiated();
            }
        });
    }

    /**
     * Keeps a candidate of the peer; returns false while there is no remote description.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || closed) {
            return false;
        }
        return remoteCandidates.add(candidate);
    }

    /**
     * The audio packets the network delivered to this phone and lost on the way, so far. No media
     * flows through the stand-in, so both stay 0 unless a test plays the network.
     */
    public static volatile long packetsReceived;
    public static volatile long packetsLost;

    /**
     * Gives the observer the statistics of the track: none while no packets came, else the
     * packets received and lost so far.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        final long received = packetsReceived;
        final long lost = packetsLost;
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(received == 0 ? new StatsReport[0] : new StatsReport[] {new StatsReport(
                        new StatsReport.Value[] {new StatsReport.Value("packetsReceived", String.valueOf(received)),
                                new StatsReport.Value("packetsLost", String.valueOf(lost))})});
            }
        });
        return !closed;
    }

    /** The fork's switch of the voice channel: whether audio is sent and played. */
    public synchronized void enableVoiceChannel(boolean enable) {
        voiceChannelEnabled = enable;
    }

    /**
     * Closes the connection; its observers are not called after this.
     */
    public void dispose() {
        closed = true;
    }

    private void post(final Runnable task) {
        if (closed) {
            return;
        }
        try {
            factory.signalingThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        synchronized (PeerConnection.this) {
                            task.run();
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // the factory was disposed: nothing more is reported
        }
    }

    /** The signaling state after setting a description of this type, or null if not allowed now. */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        if (type == SessionDescription.Type.OFFER) {
            SignalingState pending = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            return signalingState == SignalingState.STABLE || signalingState == pending ? pending : null;
        }
        SignalingState needed = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        return signalingState == needed ? SignalingState.STABLE : null;
    }

    private void changeSignalingState(SignalingState next) {
        if (next != signalingState) {
            signalingState = next;
            observer.onSignalingChange(next);
        }
    }

    private void connectIfNegotiated() {
        if (signalingState == SignalingState.STABLE && localDescription != null && remoteDescription != null
                && iceConnectionState == IceConnectionState.NEW) {
            iceConnectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints == null) {
            return false;
        }
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (key.equals(pair.getKey())) {
                return "true".equals(pair.getValue());
            }
        }
        return false;
    }

    private boolean hasLocalAudio() {
        for (MediaStream stream : localStreams) {
            if (!stream.audioTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLocalVideo() {
        for (MediaStream stream : localStreams) {
            if (!stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMedia(SessionDescription sdp, String media) {
        return sdp.description != null && (sdp.description.startsWith("m=" + media + " ")
                || sdp.description.contains("\nm=" + media + " "));
    }

    private String buildSdp(boolean audio, boolean video) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (audio) {
            sdp.append("m=audio 9 RTP/AVPF 111 103 102 0\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=mid:audio\r\n");
            sdp.append(hasLocalAudio() ? "a=sendrecv\r\n" : "a=recvonly\r\n");
            sdp.append("a=rtpmap:111 opus/48000/2\r\n");
            sdp.append("a=rtpmap:103 ISAC/16000\r\n");
            sdp.append("a=rtpmap:102 ILBC/8000\r\n");
            sdp.append("a=rtpmap:0 PCMU/8000\r\n");
        }
        if (video) {
            sdp.append("m=video 9 RTP/AVPF 100\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=mid:video\r\n");
            sdp.append(hasLocalVideo() ? "a=sendrecv\r\n" : "a=recvonly\r\n");
            sdp.append("a=rtpmap:100 VP8/90000\r\n");
        }
        return sdp.toString();
    }
}
