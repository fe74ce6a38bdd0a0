package com.braranor.cocovoice;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.braranor.cocovoice.utils.video.VideoTranscoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;

/**
 * Cuts and scales a raw H.264 stream (Annex B: SPS, PPS, then the samples' NAL units, each after a
 * 00 00 00 01 start code, as VideoClipper and VideoClipUtil write it). The stream is decoded, the
 * first skipFrames frames are dropped, the next frameCount frames are scaled to width x height and
 * encoded again into a raw H.264 stream, which H264TrackImpl reads back.
 */
public class VideoTool {

    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final int FRAME_RATE = 30;

    /**
     * @param crf x264-style constant rate factor: 23 is the reference quality, every 6 more halves
     *            the bit rate
     */
    public static void clipAndScaleH264(String inputPath, String outputPath, int skipFrames, int frameCount,
                                        int width, int height, float crf) throws IOException {
        InputStream input = new BufferedInputStream(new FileInputStream(inputPath));
        AccessUnitReader reader = null;
        try {
            reader = new AccessUnitReader(input);
        } finally {
            if (reader == null) {
                input.close();
            }
        }
        FileOutputStream out = null;
        try {
            int[] size = SpsReader.pictureSize(reader.sps);
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", size[0], size[1]);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(reader.sps)));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(reader.pps)));
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size[0] * size[1] * 3 / 2);

            out = new FileOutputStream(outputPath);
            final FileChannel channel = out.getChannel();
            // 0.1 bit per pixel at the reference quality.
            int bitrate = (int) (width * height * FRAME_RATE * 0.1 * Math.pow(2, (23 - crf) / 6.0));
            new VideoTranscoder(format, width, height, bitrate, FRAME_RATE)
                    .setFrameRange(skipFrames, frameCount)
                    .transcode(reader, new VideoTranscoder.Sink() {
                        @Override
                        public void onOutputFormat(MediaFormat format) {
                        }

                        @Override
                        public void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
                            // The encoder gives SPS/PPS and frames already in Annex B form.
                            while (data.hasRemaining()) {
                                channel.write(data);
                            }
                        }
                    });
        } finally {
            reader.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] data = new byte[START_CODE.length + nal.length];
        System.arraycopy(START_CODE, 0, data, 0, START_CODE.length);
        System.arraycopy(nal, 0, data, START_CODE.length, nal.length);
        return data;
    }

    /**
     * Splits the stream into NAL units and groups them into access units: a unit ends before an
     * SEI, SPS, PPS or delimiter, or before a slice whose first_mb_in_slice is 0, that follows a
     * slice. The first SPS and PPS are read ahead for the decoder's format.
     */
    static final class AccessUnitReader implements VideoTranscoder.Source {
        private final InputStream in;
        private final ByteArrayOutputStream nal = new ByteArrayOutputStream();
        private final ArrayDeque<byte[]> pending = new ArrayDeque<byte[]>();
        private boolean inNal;
        private int zeros;
        private int index;
        byte[] sps;
        byte[] pps;

        AccessUnitReader(InputStream in) throws IOException {
            this.in = in;
            while (sps == null || pps == null) {
                byte[] unit = nextNal();
                if (unit == null) {
                    throw new IOException("no SPS/PPS in the stream");
                }
                int type = unit[0] & 0x1f;
                if (type == 7 && sps == null) {
                    sps = unit;
                } else if (type == 8 && pps == null) {
                    pps = unit;
                } else {
                    pending.add(unit);
                }
            }
        }

        @Override
        public int readSample(ByteBuffer buffer) throws IOException {
            int start = buffer.position();
            boolean hasSlice = false;
            while (true) {
                byte[] unit = pending.isEmpty() ? nextNal() : pending.poll();
                if (unit == null) {
                    break;
                }
                int type = unit[0] & 0x1f;
                boolean slice = type == 1 || type == 5;
                boolean startsUnit = (type >= 6 && type <= 9) || (slice && unit.length > 1 && (unit[1] & 0x80) != 0);
                if (hasSlice && startsUnit) {
                    pending.addFirst(unit);
                    break;
                }
                if (buffer.remaining() < START_CODE.length + unit.length) {
                    throw new IOException("access unit larger than the decoder's buffer");
                }
                buffer.put(START_CODE);
                buffer.put(unit);
                hasSlice |= slice;
            }
            if (!hasSlice && buffer.position() == start) {
                return -1;
            }
            index++;
            return buffer.position() - start;
        }

        @Override
        public long getSampleTime() {
            return (index - 1) * 1000000L / FRAME_RATE;
        }

        /** The next NAL unit without its start code, or null at the end of the stream. */
        private byte[] nextNal() throws IOException {
            while (true) {
                int b = in.read();
                if (b < 0) {
                    // Zeros before the end are trailing bytes, not data.
                    zeros = 0;
                    if (!inNal || nal.size() == 0) {
                        return null;
                    }
                    inNal = false;
                    return take();
                }
                if (b == 0) {
                    zeros++;
                    continue;
                }
                if (b == 1 && zeros >= 2) {
                    zeros = 0;
                    boolean had = inNal && nal.size() > 0;
                    inNal = true;
                    if (had) {
                        return take();
                    }
                    continue;
                }
                if (inNal) {
                    for (; zeros > 0; zeros--) {
                        nal.write(0);
                    }
                    nal.write(b);
                }
                zeros = 0;
            }
        }

        private byte[] take() {
            byte[] unit = nal.toByteArray();
            nal.reset();
            return unit;
        }

        void close() throws IOException {
            in.close();
        }
    }

    /** Reads the picture size out of a sequence parameter set (H.264 7.3.2.1.1). */
    static final class SpsReader {
        private final byte[] data;
        private int bit;

        private SpsReader(byte[] nal) {
            // Drops the emulation prevention bytes (00 00 03 -> 00 00).
            ByteArrayOutputStream rbsp = new ByteArrayOutputStream(nal.length);
            int zeros = 0;
            for (int i = 1; i < nal.length; i++) {
                int b = nal[i] & 0xff;
                if (zeros >= 2 && b == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = b == 0 ? zeros + 1 : 0;
                rbsp.write(b);
            }
            data = rbsp.toByteArray();
        }

        /** {width, height} after the frame cropping. */
        static int[] pictureSize(byte[] sps) throws IOException {
            try {
                return new SpsReader(sps).parse();
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new IOException("short SPS");
            }
        }

        private int[] parse() {
            int profile = bits(8);
            bits(16); // constraint flags, level
            ue(); // seq_parameter_set_id
            int chromaFormat = 1;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                    || profile == 134 || profile == 135) {
                chromaFormat = ue();
                if (chromaFormat == 3) {
                    bits(1); // separate_colour_plane_flag
                }
                ue(); // bit_depth_luma_minus8
                ue(); // bit_depth_chroma_minus8
                bits(1); // qpprime_y_zero_transform_bypass_flag
                if (bits(1) == 1) { // seq_scaling_matrix_present_flag
                    for (int i = 0; i < (chromaFormat != 3 ? 8 : 12); i++) {
                        if (bits(1) == 1) {
                            skipScalingList(i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            ue(); // log2_max_frame_num_minus4
            int pocType = ue();
            if (pocType == 0) {
                ue();
            } else if (pocType == 1) {
                bits(1);
                se();
                se();
                int cycle = ue();
                for (int i = 0; i < cycle; i++) {
                    se();
                }
            }
            ue(); // max_num_ref_frames
            bits(1); // gaps_in_frame_num_value_allowed_flag
            int widthMbs = ue() + 1;
            int heightUnits = ue() + 1;
            int frameMbsOnly = bits(1);
            if (frameMbsOnly == 0) {
                bits(1); // mb_adaptive_frame_field_flag
            }
            bits(1); // direct_8x8_inference_flag
            int width = widthMbs * 16;
            int height = (2 - frameMbsOnly) * heightUnits * 16;
            if (bits(1) == 1) { // frame_cropping_flag
                int cropX = chromaFormat == 0 || chromaFormat == 3 ? 1 : 2;
                int cropY = (chromaFormat == 1 ? 2 : 1) * (2 - frameMbsOnly);
                width -= (ue() + ue()) * cropX;
                height -= (ue() + ue()) * cropY;
            }
            return new int[]{width, height};
        }

        private void skipScalingList(int size) {
            int last = 8;
            int next = 8;
            for (int j = 0; j < size; j++) {
                if (next != 0) {
                    next = (last + se() + 256) % 256;
                }
                last = next == 0 ? last : next;
            }
        }

        private int bits(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                value = (value << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
                bit++;
            }
            return value;
        }

        private int ue() {
            int leadingZeros = 0;
            while (bits(1) == 0) {
                leadingZeros++;
            }
            return (1 << leadingZeros) - 1 + bits(leadingZeros);
        }

        private int se() {
            int code = ue();
            return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
        }
    }
}
