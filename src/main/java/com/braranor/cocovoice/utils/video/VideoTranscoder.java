/*
 * Drives one decoder and one encoder in a single polling loop. Each pass tries to feed one Source
 * sample to the decoder and to take one decoded frame. A frame inside the frame and time range has
 * its Y, U and V planes scaled into an encoder input, and then one encoder output is drained into
 * Sink. The loop ends when the encoder reports end of stream. The decoder side triggers this by
 * queueing an empty end-of-stream input once the decoder finishes or the range is passed. Ten
 * seconds without buffer movement, a codec state or argument error, or a cancel request all
 * surface as IOException, and both codecs are released on every exit.
 */
package com.braranor.cocovoice.utils.video;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.braranor.cocovoice.utils.codec.MediaCodecHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes H.264 access units with MediaCodec, keeps a run of the decoded frames, scales them to a
 * new size and encodes them again as H.264. Frames pass through byte buffers (through Image
 * planes from API 21), so it runs from API 16. VideoTool (raw H.264 files) and VideoManager (MP4
 * files) feed it samples and take the encoded samples.
 */
public class VideoTranscoder {

    private static final String MIME_AVC = "video/avc";
    /**
     * Wait for each blocking dequeue, in microseconds; a loop pass blocks for at most about 20 ms
     * on the decoder.
     */
    private static final long TIMEOUT_US = 10000;
    /** Gives up when no codec buffer moved for this long. */
    private static final long STALL_MILLIS = 10000;

    /** Gives the access units to decode, in decoding order. */
    public interface Source {
        /** Copies the next access unit into buffer and returns its size, or -1 at the end. */
        int readSample(ByteBuffer buffer) throws IOException;

        /** Presentation time of the access unit last read, in microseconds. */
        long getSampleTime();
    }

    /** Takes what the encoder gives out. */
    public interface Sink {
        void onOutputFormat(MediaFormat format) throws IOException;

        /** data holds the sample from its position to its limit; info carries time and flags. */
        void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException;
    }

    public interface CancelCheck {
        boolean isCancelled();
    }

    private final MediaFormat inputFormat;
    private final int outWidth;
    private final int outHeight;
    private final int bitrate;
    private final int frameRate;
    /**
     * By default every frame is kept: no skip, count -1, no time bounds, and output times spaced
     * by the frame rate.
     */
    private int skipFrames = 0;
    private int frameCount = -1;
    private long startUs = -1;
    private long endUs = -1;
    /**
     * Chooses, in run, between source timestamps and synthetic 1/frameRate spacing.
     */
    private boolean sourceTimes = false;
    private CancelCheck cancelCheck;

    /**
     * @param inputFormat the decoder's format (mime, size and csd-0/csd-1)
     */
    public VideoTranscoder(MediaFormat inputFormat, int outWidth, int outHeight, int bitrate, int frameRate) {
        this.inputFormat = inputFormat;
        // YUV 4:2:0 needs even sizes.
        this.outWidth = outWidth & ~1;
        this.outHeight = outHeight & ~1;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    /** Drops the first skip decoded frames and keeps the count frames after them (-1: all). */
    public VideoTranscoder setFrameRange(int skip, int count) {
        this.skipFrames = skip;
        this.frameCount = count;
        return this;
    }

    /**
     * Keeps the frames shown from startUs to endUs (-1: no bound) and gives the encoder their own
     * times, less startUs. Without this the kept frames are timed 1/frameRate apart.
     */
    public VideoTranscoder setTimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.sourceTimes = true;
        return this;
    }

    public VideoTranscoder setCancelCheck(CancelCheck cancelCheck) {
        this.cancelCheck = cancelCheck;
        return this;
    }

    /**
     * Runs the whole clip through the codecs.
     *
     * @return the number of frames encoded
     */
    public int transcode(Source source, Sink sink) throws IOException {
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            // The decoder is chosen by the input format's own MIME type, while the output is
            // always H.264.
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();

            MediaFormat outFormat = MediaFormat.createVideoFormat(MIME_AVC, outWidth, outHeight);
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame per second of output.
            outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            int encoderColor;
            // From API 21 the flexible format lets the encoder take frames through Image planes.
            // Earlier, an encoder and one of its colour formats must be looked up, and 0 is
            // treated as no fitting encoder.
            if (Build.VERSION.SDK_INT >= 21) {
                encoderColor = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                encoder = MediaCodec.createEncoderByType(MIME_AVC);
            } else {
                MediaCodecInfo info = MediaCodecHelper.findEncoder(MIME_AVC);
                encoderColor = info == null ? 0 : MediaCodecHelper.supportsMimeType(info, MIME_AVC);
                if (encoderColor == 0) {
                    throw new IOException("no H.264 encoder taking YUV 4:2:0 frames");
                }
                // Created by name, so it is the same encoder whose colour format was just chosen.
                encoder = MediaCodec.createByCodecName(info.getName());
            }
            outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, encoderColor);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            return run(decoder, encoder, encoderColor, source, sink);
        } catch (IllegalStateException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        } finally {
            // Runs on success, failure and cancel alike; release skips a codec that was never
            // created.
            release(decoder);
            release(encoder);
        }
    }

    private int run(MediaCodec decoder, MediaCodec encoder, int encoderColor, Source source, Sink sink) throws IOException {
        MediaCodec.BufferInfo decInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
        // Replaced when the decoder reports its actual output format, whose colour format, stride,
        // slice height and crop bufferFrame needs.
        MediaFormat decodedFormat = inputFormat;
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        // frameIndex counts every decoded frame that has data, while kept counts only those sent
        // to the encoder; kept is the return value.
        int frameIndex = 0;
        int kept = 0;
        long lastProgress = System.currentTimeMillis();

        while (!encoderDone) {
            if (cancelCheck != null && cancelCheck.isCancelled()) {
                throw new IOException("cancelled");
            }
            boolean progress = false;
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = inputBuffer(decoder, index);
                    // clear() hands readSample the whole buffer from position 0, whatever an
                    // earlier use left in it.
                    buffer.clear();
                    int size = source.readSample(buffer);
                    if (size < 0) {
                        // An empty buffer flagged end of stream tells the decoder no more input
                        // follows, so it can flush its last frames.
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, source.getSampleTime(), 0);
                    }
                    progress = true;
                }
            }
            if (!decoderDone) {
                int index = decoder.dequeueOutputBuffer(decInfo, TIMEOUT_US);
                // A format change carries no frame; it only changes how the following buffers are
                // laid out.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decodedFormat = decoder.getOutputFormat();
                    progress = true;
                } else if (index >= 0) {
                    // The end flag can arrive on a buffer that still holds a final frame, so size
                    // is checked separately.
                    boolean end = (decInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (decInfo.size > 0) {
                        long pts = decInfo.presentationTimeUs;
                        // A frame is kept only when it is inside both the index window and the
                        // time window; for example, skip 10 with count 5 keeps decoded frames 10
                        // to 14.
                        boolean inRange = frameIndex >= skipFrames
                                && (frameCount < 0 || frameIndex < skipFrames + frameCount)
                                && (startUs < 0 || pts >= startUs)
                                && (endUs < 0 || pts <= endUs);
                        if (inRange) {
                            // With a time range, the output time is the source time less the
                            // start: a start of 2 s and a frame at 2.1 s give 100000 µs. Otherwise
                            // the kept count is spaced by the frame rate, so the third kept frame
                            // (kept 2) at 30 fps gets 66666 µs.
                            long outPts = sourceTimes ? pts - Math.max(startUs, 0) : kept * 1000000L / frameRate;
                            encodeFrame(decoder, index, decodedFormat, decInfo, encoder, encoderColor, outPts, sink, encInfo);
                            kept++;
                        }
                        frameIndex++;
                        // Once the count or the end time is passed, the rest of the input is not
                        // needed: the decoder side stops and the encoder is told to finish.
                        if ((frameCount >= 0 && frameIndex >= skipFrames + frameCount) || (endUs >= 0 && pts > endUs)) {
                            end = true;
                        }
                    }
                    // Released without rendering, since the decoder has no output surface;
                    // encodeFrame has already copied the pixels.
                    decoder.releaseOutputBuffer(index, false);
                    if (end) {
                        decoderDone = true;
                        // The end-of-stream marker also needs an encoder input buffer, and waiting
                        // for one keeps draining output meanwhile.
                        int in = waitForEncoderInput(encoder, sink, encInfo);
                        encoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    progress = true;
                }
            }
            // One output is taken on each pass, so encoded data does not pile up inside the
            // encoder.
            int drained = drainEncoder(encoder, sink, encInfo);
            if (drained < 0) {
                encoderDone = true;
            } else if (drained > 0) {
                progress = true;
            }
            // Progress is any buffer moving in either codec; only ten seconds in a row without any
            // makes the loop throw.
            if (progress) {
                lastProgress = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastProgress > STALL_MILLIS) {
                throw new IOException("codec stalled");
            }
        }
        return kept;
    }

    private void encodeFrame(MediaCodec decoder, int decIndex, MediaFormat decodedFormat, MediaCodec.BufferInfo decInfo,
                             MediaCodec encoder, int encoderColor, long pts, Sink sink, MediaCodec.BufferInfo encInfo)
            throws IOException {
        // From API 21 the decoder's Image gives the plane layout directly; when it is null, the
        // layout is derived from the decoder's output format instead.
        Frame src = Build.VERSION.SDK_INT >= 21 ? imageFrame(decoder.getOutputImage(decIndex)) : null;
        if (src == null) {
            src = bufferFrame(outputBuffer(decoder, decIndex), decInfo.offset, decodedFormat);
        }
        int encIndex = waitForEncoderInput(encoder, sink, encInfo);
        Frame dst = null;
        if (Build.VERSION.SDK_INT >= 21) {
            dst = imageFrame(encoder.getInputImage(encIndex));
        }
        if (dst == null) {
            ByteBuffer buffer = inputBuffer(encoder, encIndex);
            buffer.clear();
            // This fallback treats the encoder input as tightly packed planes, with stride and
            // slice height equal to the output size.
            dst = layoutFrame(buffer, 0, encoderColor, outWidth, outHeight, outWidth, outHeight);
            if (dst == null) {
                throw new IOException("encoder colour format " + encoderColor);
            }
        }
        // Luma at full size, the two chroma planes at half size.
        scalePlane(src.planes[0], src.left, src.top, src.width, src.height, dst.planes[0], outWidth, outHeight);
        // The chroma source rectangles are halved with rounding up, so a 481-wide visible luma
        // gives 241 chroma samples; the destination is exactly half, since the output sizes are
        // even.
        for (int i = 1; i < 3; i++) {
            scalePlane(src.planes[i], src.left / 2, src.top / 2, (src.width + 1) / 2, (src.height + 1) / 2,
                    dst.planes[i], outWidth / 2, outHeight / 2);
        }
        // The packed 4:2:0 size is width × height × 3 / 2; for example, 640 × 360 gives 345600
        // bytes.
        encoder.queueInputBuffer(encIndex, 0, outWidth * outHeight * 3 / 2, pts, 0);
    }

    /**
     * On each miss, output is drained so the encoder can free an input buffer. It throws after ten
     * seconds without one.
     */
    private int waitForEncoderInput(MediaCodec encoder, Sink sink, MediaCodec.BufferInfo encInfo) throws IOException {
        long since = System.currentTimeMillis();
        while (true) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                return index;
            }
            drainEncoder(encoder, sink, encInfo);
            if (System.currentTimeMillis() - since > STALL_MILLIS) {
                throw new IOException("encoder stalled");
            }
        }
    }

    /**
     * @return -1 once the end of stream came out, 1 when something came out, 0 otherwise
     */
    private static int drainEncoder(MediaCodec encoder, Sink sink, MediaCodec.BufferInfo info) throws IOException {
        // A zero timeout polls without blocking, because the calling loop already waits on the
        // decoder.
        int index = encoder.dequeueOutputBuffer(info, 0);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The encoder reports its output format, which holds its codec-specific data, before
            // the first encoded sample, so the sink can set up before writeSample is called.
            sink.onOutputFormat(encoder.getOutputFormat());
            return 1;
        }
        if (index < 0) {
            return 0;
        }
        if (info.size > 0) {
            ByteBuffer data = outputBuffer(encoder, index);
            // Position and limit narrow the buffer to exactly this sample's bytes.
            data.position(info.offset);
            data.limit(info.offset + info.size);
            sink.writeSample(data, info);
        }
        // Returned to the encoder even when empty, such as a bare end-of-stream buffer.
        encoder.releaseOutputBuffer(index, false);
        return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? -1 : 1;
    }

    /** One plane of a YUV frame: sample (x, y) is at offset + y * rowStride + x * pixelStride. */
    private static final class Plane {
        final ByteBuffer buffer;
        final int offset;
        final int rowStride;
        final int pixelStride;

        Plane(ByteBuffer buffer, int offset, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.offset = offset;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }
    }

    /** Y, U and V planes and the visible rectangle of the luma plane. */
    private static final class Frame {
        Plane[] planes = new Plane[3];
        int left;
        int top;
        int width;
        int height;
    }

    @TargetApi(21)
    private static Frame imageFrame(Image image) {
        if (image == null) {
            return null;
        }
        Frame frame = new Frame();
        Image.Plane[] planes = image.getPlanes();
        // Image planes come in Y, U, V order, and each plane buffer starts at its first sample,
        // hence offset 0.
        for (int i = 0; i < 3; i++) {
            frame.planes[i] = new Plane(planes[i].getBuffer(), 0, planes[i].getRowStride(), planes[i].getPixelStride());
        }
        // The crop rectangle is the visible part of the decoded picture.
        Rect crop = image.getCropRect();
        frame.left = crop.left;
        frame.top = crop.top;
        frame.width = crop.width();
        frame.height = crop.height();
        return frame;
    }

    /** A decoder's output buffer, laid out as its output format says. */
    private static Frame bufferFrame(ByteBuffer buffer, int offset, MediaFormat format) throws IOException {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // The stride and slice-height keys are optional; when they are missing, rows are taken as
        // packed at the frame width and height.
        int stride = format.containsKey("stride") ? format.getInteger("stride") : width;
        int sliceHeight = format.containsKey("slice-height") ? format.getInteger("slice-height") : height;
        Frame frame = layoutFrame(buffer, offset, format.getInteger(MediaFormat.KEY_COLOR_FORMAT),
                Math.max(stride, width), Math.max(sliceHeight, height), width, height);
        if (frame == null) {
            throw new IOException("decoder colour format " + format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        }
        if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
            frame.left = format.getInteger("crop-left");
            // Crop bounds are inclusive: crop-left 0 and crop-right 639 give width 640.
            frame.width = format.getInteger("crop-right") - frame.left + 1;
        }
        if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            frame.top = format.getInteger("crop-top");
            frame.height = format.getInteger("crop-bottom") - frame.top + 1;
        }
        return frame;
    }

    /** Planar (I420) or semi-planar (NV12) 4:2:0 in one buffer; null for other colour formats. */
    private static Frame layoutFrame(ByteBuffer buffer, int offset, int colorFormat, int stride, int sliceHeight,
                                     int width, int height) {
        Frame frame = new Frame();
        // Chroma starts after the stride × sliceHeight bytes of luma; for example, stride 640 and
        // slice height 368 put it 235520 bytes past offset.
        int chroma = offset + stride * sliceHeight;
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                // Planar layouts have U, then V, each with half the stride; V follows U's (stride
                // / 2) × (sliceHeight / 2) bytes.
                frame.planes[1] = new Plane(buffer, chroma, stride / 2, 1);
                frame.planes[2] = new Plane(buffer, chroma + (stride / 2) * (sliceHeight / 2), stride / 2, 1);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                // Semi-planar layouts interleave U and V in one plane at full stride, so each has
                // pixel stride 2 and V starts one byte after U.
                frame.planes[1] = new Plane(buffer, chroma, stride, 2);
                frame.planes[2] = new Plane(buffer, chroma + 1, stride, 2);
                break;
            default:
                // Callers turn null into an IOException that names the colour format.
                return null;
        }
        frame.planes[0] = new Plane(buffer, offset, stride, 1);
        frame.width = width;
        frame.height = height;
        return frame;
    }

    /** Bilinear scaling of the rectangle (sx, sy, sw, sh) of src onto dw x dh samples of dst. */
    private static void scalePlane(Plane src, int sx, int sy, int sw, int sh, Plane dst, int dw, int dh) {
        // Steps in 16.16 fixed point, counted as source samples per destination sample; 1280 down
        // to 640 gives 0x20000, that is 2.0.
        int xStep = (sw << 16) / dw;
        int yStep = (sh << 16) / dh;
        for (int dy = 0; dy < dh; dy++) {
            // Maps the centre of destination row dy into the source as dy × step + step / 2 − 0.5,
            // clamped at 0; with a step of 2.0, dy 0 maps to 0.5, halfway between source rows 0
            // and 1.
            int fy = Math.max(dy * yStep + (yStep >> 1) - 0x8000, 0);
            // Clamping to the last row keeps y0 and y1 inside the visible rectangle.
            int y0 = Math.min(fy >> 16, sh - 1);
            int y1 = Math.min(y0 + 1, sh - 1);
            // The top 8 bits of the fraction give a 0–255 weight toward row y1; 0.5 gives 128.
            int wy = (fy >> 8) & 0xff;
            int row0 = src.offset + (sy + y0) * src.rowStride;
            int row1 = src.offset + (sy + y1) * src.rowStride;
            int out = dst.offset + dy * dst.rowStride;
            for (int dx = 0; dx < dw; dx++) {
                int fx = Math.max(dx * xStep + (xStep >> 1) - 0x8000, 0);
                int x0 = Math.min(fx >> 16, sw - 1);
                int x1 = Math.min(x0 + 1, sw - 1);
                int wx = (fx >> 8) & 0xff;
                // Column offsets are multiplied by the pixel stride, so interleaved chroma is read
                // correctly.
                int p0 = (sx + x0) * src.pixelStride;
                int p1 = (sx + x1) * src.pixelStride;
                int top = (src.buffer.get(row0 + p0) & 0xff) * (256 - wx) + (src.buffer.get(row0 + p1) & 0xff) * wx;
                int bottom = (src.buffer.get(row1 + p0) & 0xff) * (256 - wx) + (src.buffer.get(row1 + p1) & 0xff) * wx;
                // top and bottom each carry a weight of 256, so the blend is scaled by 65536;
                // adding 0x8000 rounds before the shift by 16. Samples 100 and 200 with weight 128
                // and wy 0 give 150.
                dst.buffer.put(out + dx * dst.pixelStride, (byte) ((top * (256 - wy) + bottom * wy + 0x8000) >> 16));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer inputBuffer(MediaCodec codec, int index) {
        // Before API 21, buffers are reached by index through the codec's array.
        return Build.VERSION.SDK_INT >= 21 ? codec.getInputBuffer(index) : codec.getInputBuffers()[index];
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return Build.VERSION.SDK_INT >= 21 ? codec.getOutputBuffer(index) : codec.getOutputBuffers()[index];
    }

    /**
     * The codec is null when creation failed before it was assigned.
     */
    private static void release(MediaCodec codec) {
        if (codec == null) {
            return;
        }
        try {
            // A failure of stop is ignored, so release below still runs.
            codec.stop();
        } catch (Exception e) {
            // not started
        }
        codec.release();
    }
}
