/*
 * Runs one ShortVideoBlob through VideoTranscoder and MediaMuxer, using two MediaExtractor
 * instances on the same source file. One feeds video samples to the transcoder, and the other
 * supplies the audio that is written after the video. The muxer's tracks are added, and the muxer
 * is started, from the sink's onOutputFormat, when the encoder first reports its format. All video
 * samples therefore reach the muxer before any audio sample.
 */
package com.braranor.cocovoice.utils.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The codec path of video sending: cuts the blob's video from startTime to endTime (microseconds,
 * -1 for the whole clip), scales it to resultWidth x resultHeight at the blob's bit rate with the
 * device's codecs and writes an MP4 (the audio copied as it is) to local16mpath. It answers false
 * when it can't (below API 18, no fitting codec, an error), and the caller then cuts with
 * VideoClipUtil instead.
 */
public class VideoManager {

    private static final String TAG = "VideoManager";
    private static VideoManager instance;

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance; the manager
     * keeps no per-video state.
     */
    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public boolean clipAndScale(final ShortVideoBlob blob) {
        // MediaMuxer only exists from API 18 on.
        if (Build.VERSION.SDK_INT < 18 || blob == null || blob.localorgpath == null) {
            return false;
        }
        // The blob points at this path only after conversion has fully succeeded.
        String outPath = FileStore.genNewFilePath();
        try {
            convert(blob, outPath);
        } catch (Exception e) {
            AZusLog.e(TAG, e);
            // Removes whatever the muxer wrote before the failure.
            new File(outPath).delete();
            return false;
        }
        blob.local16mpath = outPath;
        // videosize is the byte length of the finished MP4.
        blob.videosize = new File(outPath).length();
        return true;
    }

    @TargetApi(18)
    private void convert(final ShortVideoBlob blob, String outPath) throws IOException {
        // A negative start means the beginning; a negative end becomes -1, which VideoTranscoder
        // and copyAudio both read as no upper bound.
        final long startUs = blob.startTime < 0 ? 0 : blob.startTime;
        final long endUs = blob.endTime < 0 ? -1 : blob.endTime;

        final MediaExtractor video = new MediaExtractor();
        // A separate extractor keeps its own read position, so reading video does not move the
        // audio read position.
        final MediaExtractor audio = new MediaExtractor();
        final MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            video.setDataSource(blob.localorgpath);
            audio.setDataSource(blob.localorgpath);
            int videoTrack = findTrack(video, "video/");
            final int audioTrack = findTrack(audio, "audio/");
            if (videoTrack < 0) {
                throw new IOException("no video track");
            }
            video.selectTrack(videoTrack);
            // Decoding must begin at a sync frame, so this seeks to the one at or before startUs;
            // the transcoder's time range drops the frames decoded before startUs.
            video.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaFormat inputFormat = video.getTrackFormat(videoTrack);
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            // Without a blob bit rate, width × height × frameRate / 10 is used; for example, 640 ×
            // 360 at 30 fps gives 691200 bit/s.
            int bitrate = blob.bitrate > 0 ? blob.bitrate : blob.resultWidth * blob.resultHeight * frameRate / 10;
            // The rotation is stored as an MP4 orientation hint; the pixels are not rotated.
            muxer.setOrientationHint(blob.rotationValue);

            // Muxer track indices for video [0] and audio [1], held in an array so the anonymous
            // sink can set them; each stays -1 until onOutputFormat runs.
            final int[] muxerTracks = {-1, -1};
            VideoTranscoder.Sink sink = new VideoTranscoder.Sink() {
                @Override
                public void onOutputFormat(MediaFormat format) {
                    // Every track is added before the muxer starts.
                    muxerTracks[0] = muxer.addTrack(format);
                    // The audio track format is taken from the source, because its samples are not
                    // re-encoded.
                    if (audioTrack >= 0) {
                        muxerTracks[1] = muxer.addTrack(audio.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                }

                @Override
                public void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
                    // The muxer takes SPS/PPS from the format, not as a sample.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(muxerTracks[0], data, info);
                    }
                }
            };
            // setTimeRange times each frame as its source time less startUs, matching the shift
            // that copyAudio applies.
            int frames = new VideoTranscoder(inputFormat, blob.resultWidth, blob.resultHeight, bitrate, frameRate)
                    .setTimeRange(startUs, endUs)
                    .setCancelCheck(new VideoTranscoder.CancelCheck() {
                        @Override
                        public boolean isCancelled() {
                            // Polled on each pass of the transcoder loop; when set, transcode
                            // throws and clipAndScale returns false.
                            return blob.cancelByUser;
                        }
                    })
                    .transcode(new VideoTranscoder.Source() {
                        private long time;

                        @Override
                        public int readSample(ByteBuffer buffer) {
                            int size = video.readSampleData(buffer, 0);
                            if (size < 0) {
                                return -1;
                            }
                            // The time must be read before advance(), which moves the extractor on
                            // to the next sample.
                            time = video.getSampleTime();
                            video.advance();
                            return size;
                        }

                        @Override
                        public long getSampleTime() {
                            return time;
                        }
                    }, sink);
            // A negative muxerTracks[0] means the encoder never reported a format, so the muxer
            // was never started.
            if (frames == 0 || muxerTracks[0] < 0) {
                throw new IOException("no frame in the range");
            }
            if (audioTrack >= 0) {
                copyAudio(audio, audioTrack, muxer, muxerTracks[1], startUs, endUs);
            }
            muxer.stop();
        } finally {
            video.release();
            audio.release();
            // A failure here is logged instead of thrown, so it cannot replace an exception
            // already leaving the try block.
            try {
                muxer.release();
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
        }
    }

    /** Copies the audio samples from startUs to endUs, timed from startUs. */
    @TargetApi(18)
    private static void copyAudio(MediaExtractor audio, int track, MediaMuxer muxer, int muxerTrack, long startUs, long endUs) {
        audio.selectTrack(track);
        audio.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        MediaFormat format = audio.getTrackFormat(track);
        // Buffer size comes from the track's maximum input size when the format gives one, else 64
        // KiB.
        int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 64 * 1024;
        ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = audio.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            long time = audio.getSampleTime();
            // Samples come in time order, so the first one past endUs ends the copy.
            if (endUs >= 0 && time > endUs) {
                break;
            }
            // Samples before startUs, read because of the seek back to a sync point, are skipped;
            // kept samples are shifted so startUs becomes 0, e.g. 2500000 with a start of 2000000
            // is written at 500000.
            if (time >= startUs) {
                info.set(0, size, time - startUs, (audio.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
                muxer.writeSampleData(muxerTrack, buffer, info);
            }
            audio.advance();
        }
    }

    /**
     * Index of the first track whose MIME type starts with the prefix, such as video/avc for
     * "video/"; -1 when none matches.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
