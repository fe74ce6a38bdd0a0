/*
 * Cuts a time range from the MP4 named by a ShortVideoBlob and writes a new MP4, re-encoding the
 * video smaller when the source is large. clipVideo snaps the requested start back to the
 * preceding sync sample and turns times into sample indices for each video track. A source wider
 * or taller than 640 is dumped by writeH264Samples as a raw H.264 stream, trimmed and scaled by
 * VideoTool, and wrapped back into a track. Otherwise the track is cropped at sample boundaries.
 * Audio is then cropped to the matching start, and the result path and size are written back to
 * the blob. The blob's cancelByUser flag is polled throughout.
 */
package com.braranor.cocovoice.utils;

import android.os.Environment;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReaderVariable;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.googlecode.mp4parser.util.Path;
import com.braranor.cocovoice.VideoTool;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Clip ISO container File into smaller File. Exact cutting is not possible
 * since mp4 is sample based. A sync sample before the start time is
 * chosen as start sample.
 * </p>
 * 使用VideoTool与mp4parser，可同时剪切和缩放视频宽高
 */
public class VideoClipper {
    /**
     * Both temp paths are fixed and shared by every call; they are deleted after each video track
     * is processed.
     */
    private static final String beforeScalePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp_before_scale.h264";
    private static final String afterScalePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp_after_scale.h264";

    /**
     * 计算压缩率
     */
    public static void updateCompressionRate(ShortVideoBlob vblob) throws IOException {
        // The source is opened only to see whether it holds an avcC box.
        IsoFile isoFile = new IsoFile(vblob.localorgpath);
        AvcConfigurationBox avcConfig;
        try {
            avcConfig = Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
        } finally {
            isoFile.close();
        }
        // Quality 1 gives 0.118125, quality 3 gives 0.0503125, and 2 or any other value gives
        // 0.07625. Without avcC the rate is 1, so the estimate is simply proportional to the
        // clipped duration.
        if (avcConfig != null) {
            switch (vblob.resultQuality_soft) {
                case 1:
                    vblob.compressionRate = 0.118125f;
                    break;
                case 2:
                    vblob.compressionRate = 0.07625f;
                    break;
                case 3:
                    vblob.compressionRate = 0.0503125f;
                    break;
                default:
                    vblob.compressionRate = 0.07625f;
                    break;
            }
        } else {
            vblob.compressionRate = 1f;
        }
    }

    /**
     * 估计压缩后的大小
     */
    public static int estimateOutputSize(ShortVideoBlob vblob) {
        // Estimated size is original size × clipped duration × rate ÷ original duration. For
        // 10,000,000 bytes, duration 5000, originalDuration 10000 and rate 0.07625, the result is
        // about 381,250. duration and originalDuration must use the same unit.
        return (int) ((double) (vblob.videoOriginalSize * vblob.duration * vblob.compressionRate) / (double) vblob.originalDuration);
    }

    /**
     * 检查是否取消了任务
     */
    private static void checkCancelled(ShortVideoBlob vblob) throws Exception {
        // The exception unwinds clipVideo, whose outer finally still closes every opened data
        // source.
        if (vblob.cancelByUser) {
            throw new Exception("UserCanceled");
        }
    }

    /**
     * 裁剪视频，原视频宽或高超过640时同时缩放，结果写入local16mpath
     */
    public static void clipVideo(ShortVideoBlob vblob) throws Exception {
        String sourceFilename = vblob.localorgpath;
        // startTime and endTime are divided by 1,000,000 and originalDuration by 1000 to reach
        // seconds. Negative values mean "from the beginning" and "to the end": startTime 2,500,000
        // gives 2.5 s, and endTime -1 with originalDuration 8000 gives 8.0 s.
        double startTtime = vblob.startTime < 0 ? 0 : vblob.startTime / 1000000.0;
        double endTime = vblob.endTime < 0 ? vblob.originalDuration / 1000.0 : vblob.endTime / 1000000.0;
        List<FileDataSourceImpl> dataSources = new LinkedList<FileDataSourceImpl>();
        FileDataSourceImpl sourceDataSource = new FileDataSourceImpl(sourceFilename);
        dataSources.add(sourceDataSource);
        // Every data source added to dataSources, including the scaled one created later, is
        // closed in the matching finally.
        try {
        Movie movie = MovieCreator.build(sourceDataSource);
        Movie outputMovie = new Movie();
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        boolean bSynced = false;
        double startTime1 = startTtime, endTime1 = endTime, startTime2 = startTtime;
        //startTime1是精确开始时间
        //startTime2是同步开始时间
        for (Track track : tracks) {
            checkCancelled(vblob);
            // Only one track may carry sync samples; a second such track throws instead of
            // adjusting the start twice.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (bSynced) {
                    AZusLog.e("VideoClipUtil", "The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // With bRight false the start moves back to a sync sample. With sync samples at 0,
                // 2 and 4 s, a start of 3.1 becomes 2.0.
                startTime2 = findSyncTime(track, startTime2, false);
                bSynced = true;
            }
        }

        boolean bScaled = false;
        for (Track track : tracks) {
            checkCancelled(vblob);
            if (track.getHandler().equals("vide")) {

                // 分别确定startsample和endsample。
                // startsample是同步开始点，而endsample是精确结束时间。
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = 0;
                long startSample1 = 0;
                long startSample2 = 0;
                long endSample1 = 0;
                // Worked example with every sample lasting 300 units at timescale 600 (0.5 s), so
                // samples start at 0, 0.5, 1.0, 1.5 and so on. A start of 1.2 s picks index 2 and
                // an end of 2.6 s picks index 5. The loop stops once the time passes 2.6.
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    checkCancelled(vblob);
                    if (currentTime > endTime1) {
                        break;
                    }
                    long delta = track.getSampleDurations()[i];
                    // Requiring currentTime > lastTime means the first sample never updates an
                    // index, so each index stays 0 until a later sample qualifies.
                    if (currentTime > lastTime && currentTime <= startTime2) {
                        // current sample is still before the new starttime
                        startSample2 = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= startTime1) {
                        // current sample is still before the new starttime
                        startSample1 = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime1) {
                        // current sample is after the new start time and still
                        // before the new endtime
                        endSample1 = currentSample;
                    }
                    lastTime = currentTime;
                    // Sample durations are in track timescale units; dividing by the timescale
                    // converts them to seconds.
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                //视频分辨率
                int totalWidth = vblob.originalWidth;
                int totalHeight = vblob.originalHeight;
                //需要缩放的分辨率
                int newWidth = vblob.resultWidth;
                int newHeight = vblob.resultHeight;
                // Mean sample duration in timescale units, reused as the frame duration of the
                // rebuilt track; 18000 over 900 samples gives 20.
                int videodecodeTime = (int) (track.getDuration() / (track.getSampleDurations().length));
                // 640×480 is only cropped, while 1280×720 is re-encoded when the source has avcC.
                if (totalHeight <= 640 && totalWidth <= 640) {
                    bScaled = false;
                } else {
                    // A false return, when no avcC exists, leaves bScaled false, and the track is
                    // cropped instead.
                    bScaled = writeH264Samples(
                            vblob,
                            track,
                            beforeScalePath,
                            startSample2,
                            endSample1);
                }
                if (bScaled) {
                    // Quality 1 maps to 23, quality 3 to 29, and any other value keeps 26.
                    float crf = 26;
                    switch (vblob.resultQuality_soft) {
                        case 1:
                            crf = 23;
                            break;
                        case 3:
                            crf = 29;
                            break;
                    }
                    // The dumped stream begins at the sync sample, so startSample1 - startSample2
                    // frames are skipped and the inclusive range up to endSample1 is kept. With
                    // 40, 52 and 151 that skips 12 and keeps 100.
                    VideoTool.clipAndScaleH264(beforeScalePath, afterScalePath, (int) (startSample1 - startSample2),
                            (int) (endSample1 - startSample1 + 1), newWidth, newHeight, crf);

                    FileDataSourceImpl scaledDataSource = new FileDataSourceImpl(afterScalePath);
                    // Tracked in dataSources so the outer finally closes it.
                    dataSources.add(scaledDataSource);
                    H264TrackImpl h264Track = new H264TrackImpl(
                            scaledDataSource,
                            "eng",
                            track.getTrackMetaData().getTimescale(),
                            videodecodeTime);
                    // Copying the matrix carries the source's display transform, such as rotation,
                    // into the re-encoded track.
                    h264Track.getTrackMetaData().setMatrix(track.getTrackMetaData().getMatrix());
                    outputMovie.addTrack(h264Track);
                } else {
                    // Starting at the sync sample keeps the first frame decodable without
                    // re-encoding.
                    Track m = new CroppedTrack(track, startSample2, endSample1);
                    outputMovie.addTrack(m);
                }
                File file = new File(beforeScalePath);
                if (file.exists()) {
                    file.delete();
                }
                file = new File(afterScalePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        for (Track track : tracks) {
            checkCancelled(vblob);
            // Audio starts at the exact time when video was re-encoded from it, and at the sync
            // time when video was only cropped, keeping the two aligned.
            double rightStartTime = bScaled ? startTime1 : startTime2;
            if (track.getHandler().equals("soun")) {

                long currentSample = 0;
                double currentTime = 0;
                double lastTime = 0;
                long startSample1 = 0;
                long endSample1 = 0;

                // Same time-to-sample mapping as for video, but without the early break past the
                // end time.
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    checkCancelled(vblob);
                    long delta = track.getSampleDurations()[i];
                    if (currentTime > lastTime && currentTime <= rightStartTime) {
                        // current sample is still before the new starttime
                        startSample1 = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime1) {
                        // current sample is after the new start time and still
                        // before the new endtime
                        endSample1 = currentSample;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                Track m = new CroppedTrack(track, startSample1, endSample1);
                outputMovie.addTrack(m);
            }
        }
        checkCancelled(vblob);

        Container out = new DefaultMp4Builder().build(outputMovie);
        // The output goes to a new path from FileStore, not over the source file.
        String tmpOutFilePath = FileStore.genNewFilePath();
        FileOutputStream fos = new FileOutputStream(tmpOutFilePath);
        FileChannel fc = fos.getChannel();
        try {
            out.writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
        }
        // The blob gets a path only after the container has been fully written and closed;
        // videosize comes from the file on disk.
        vblob.local16mpath = tmpOutFilePath;
        File file = new File(tmpOutFilePath);
        if (file.exists()) {
            vblob.videosize = file.length();
        }
        } finally {
            // Runs on success, cancellation or error, closing the source file and any scaled
            // stream.
            for (FileDataSourceImpl dataSource : dataSources) {
                dataSource.close();
            }
        }
    }

    /**
     * Finds the sync sample time next to the start time: the first one later
     * than the start time if bRight is set, otherwise the one before it.
     *
     * @param startTime given start time
     * @param track     given track
     * @return sync time
     */
    private static double findSyncTime(Track track, double startTime, boolean bRight) {
        // Records the start time of each sync sample. Sync numbers are one-based and found by
        // binary search, so getSyncSamples must be sorted ascending and non-empty.
        long currSample = 0;
        double currTime = 0;
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), currSample + 1) >= 0) {
                // samplenumber is one-based
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(),
                        currSample + 1)] = currTime;
            }
            currTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currSample++;
        }
        // previous starts at 0, so a start before the second sync sample returns 0.
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > startTime) {
                if (bRight) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        // A start at or past the last sync sample returns that sample's time.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * 将h264文件写入osFilename的地址 通过传入的开始和结束sample的编号来判断写入的区间
     *
     * @return 没有avcC时返回false
     * @throws IOException
     */
    public static boolean writeH264Samples(ShortVideoBlob vblob, Track track, String osFilename,
                                           long startSample1,
                                           long endSample1) throws IOException {
        // Writes the first SPS and PPS, then every NAL unit of samples startSample1 through
        // endSample1, each prefixed with the four-byte H.264 start code, to osFilename.
        // Path.getPath takes the first avcC found in the source file.
        IsoFile isoFile = new IsoFile(vblob.localorgpath);
        try {
            AvcConfigurationBox avcConfig = Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
            if (avcConfig == null) {
                return false;
            }
            FileOutputStream os = new FileOutputStream(osFilename);
            FileChannel fc = os.getChannel();
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[]{0, 0, 0, 1});
                // Each write advances byteBuffer's position to its limit; rewinding lets the same
                // four bytes be written again.
                fc.write((ByteBuffer) byteBuffer.rewind());
                fc.write(ByteBuffer.wrap(avcConfig.getSequenceParameterSets().get(0)));
                fc.write((ByteBuffer) byteBuffer.rewind());
                fc.write(ByteBuffer.wrap(avcConfig.getPictureParameterSets().get(0)));
                // The field size comes from avcC; lengthSizeMinusOne 3 means each NAL unit is
                // preceded by a 4-byte length.
                final int NAL_LENGTH_FIELD_LENGTH = avcConfig.getLengthSizeMinusOne() + 1;
                // CroppedTrack's upper bound is exclusive, so adding 1 includes endSample1.
                CroppedTrack croppedTrack = new CroppedTrack(track, startSample1, endSample1 + 1);
                for (Sample sample : croppedTrack.getSamples()) {
                    final ByteBuffer sourceBuffer = sample.asByteBuffer();
                    while (sourceBuffer.remaining() > 0) {
                        // Reading the length field moves sourceBuffer's position to the start of
                        // the NAL payload.
                        int length = (int) IsoTypeReaderVariable.read(sourceBuffer, NAL_LENGTH_FIELD_LENGTH);
                        fc.write((ByteBuffer) byteBuffer.rewind());
                        // slice() begins at the current position, and limit(length) restricts the
                        // write to this one NAL unit.
                        fc.write((ByteBuffer) sourceBuffer.slice().limit(length));
                        // Writing the slice does not move sourceBuffer, so its position is
                        // advanced past the NAL by hand.
                        sourceBuffer.position(sourceBuffer.position() + length);
                    }
                }
            } finally {
                fc.close();
                os.close();
            }
            return true;
        } finally {
            isoFile.close();
        }
    }

}
