/*
 * Cuts a time range out of an MP4 and, for large H.264 video, re-encodes it at a new size, writing
 * the result to a new file whose path and byte size go into the ShortVideoBlob. initEstimate must
 * run first so getEstimatedSize has a compression rate to work with. clipAndScaleVideo_soft snaps
 * the start back to a sync sample, maps times to sample ranges per track, and either copies video
 * samples or dumps them with ExtractRawH264 for VideoTool to re-encode. Audio is cropped to match,
 * and every step checks cancelByUser, which aborts with an exception.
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

public class VideoClipUtil {

	private final static String tempBeforeScalePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/tmp_before_scale.h264";
	private final static String tempAfterScalePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/tmp_after_scale.h264";

	/**
	 * Sets the size factor used by getEstimatedSize from resultQuality_soft, and unknown levels
	 * fall back to level 2. A file with no avcC in any track gets 1, since ExtractRawH264 then
	 * declines and samples are copied.
	 */
	public static void initEstimate(ShortVideoBlob blobV) throws IOException {

		AvcConfigurationBox avcC = null;

		String theSrc = blobV.localorgpath;

		IsoFile isoF = new IsoFile(theSrc);
		// Only the first path match is read, and the file is closed right after, since only the
		// presence of avcC matters here.
		avcC = (AvcConfigurationBox) Path.getPath(isoF, "/moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
		isoF.close();
		if (avcC != null) {
			switch (blobV.resultQuality_soft) {
			case 1:
				blobV.compressionRate = 0.118125f;
				break;
			case 2:
				blobV.compressionRate = 0.07625f;
				break;
			case 3:
				blobV.compressionRate = 0.0503125f;
				break;
			default:
				blobV.compressionRate = 0.07625f;
				break;
			}
		} else {
			blobV.compressionRate = 1f;
		}
	}

	/**
	 * Scales the original size by the kept share of the duration and the factor. Example:
	 * videoOriginalSize 10,000,000, duration 5000, originalDuration 20000, compressionRate 0.07625
	 * gives 190,625.
	 */
	public static int getEstimatedSize(ShortVideoBlob blobV) {
		return (int) (blobV.videoOriginalSize * blobV.duration
				* blobV.compressionRate / blobV.originalDuration);
	}

	private static void throwIfCancelled(ShortVideoBlob blobV) throws Exception{
		if (blobV.cancelByUser == true) {
			throw new Exception("UserCanceled");
		}
	}

	public static void clipAndScaleVideo_soft(ShortVideoBlob blobV) throws Exception {

		String theSrc = blobV.localorgpath;
		double startTime = blobV.startTime;
		double endTime = blobV.endTime;

		// Start and end arrive in microseconds and become seconds, e.g. 2,500,000 becomes 2.5;
		// negative means from the beginning, or up to originalDuration (milliseconds) for the end.
		startTime = startTime < 0 ? 0 : (double) startTime / 1000000;
		endTime = endTime < 0 ? blobV.originalDuration / 1000.0 : (double) endTime / 1000000;
		List<FileDataSourceImpl> dataSources = new LinkedList<FileDataSourceImpl>();
		FileDataSourceImpl srcDataSource = new FileDataSourceImpl(theSrc);
		dataSources.add(srcDataSource);
		try {
		Movie originalMovie = MovieCreator.build(srcDataSource);
		Movie cropedMovie = new Movie();

		List<Track> tracks = originalMovie.getTracks();
		originalMovie.setTracks(new LinkedList<Track>());
		boolean timeCorrected = false;
		// start time snapped back to the previous sync sample
		double correctedStartTime = startTime;

		// Only one track may carry sync samples; a second one throws, because both would try to
		// move the same shared start time.
		for (Track track : tracks) {
			throwIfCancelled(blobV);
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
				if (timeCorrected) {
					AZusLog.e("VideoClipUtil",
							"The startTime has already been corrected by another track with SyncSample. Not Supported.");
					throw new RuntimeException(
							"The startTime has already been corrected by another track with SyncSample. Not Supported.");
				}
				correctedStartTime = correctTimeToSyncSample(track, correctedStartTime,
						false);
				timeCorrected = true;
			}

		}

		boolean isRawH264Extracted = false;
		for (Track track : tracks) {
			throwIfCancelled(blobV);
			long currentSample_video = 0;
			double currentTime_video = 0;
			double lastTime_video = 0;
			long startSample1_video = 0;//start keyframe
			long startSample2_video = 0;//sample at the requested start time
			long endSample1_video = 0;
			if (track.getHandler().equals("vide")) {

				// Sample times are built by summing durations over the timescale. A sample at time
				// 0 never passes the currentTime > lastTime test, so index 0 comes from the
				// initial values. Example: 100-tick samples at timescale 1000, start 1.0,
				// corrected start 0.5, end 2.0 give startSample1 5, startSample2 10 and endSample1
				// 20.
				for (int i = 0; i < track.getSampleDurations().length; i++) {
					throwIfCancelled(blobV);
					if (currentTime_video > endTime) {
						break;
					}
					long delta = track.getSampleDurations()[i];

					if (currentTime_video > lastTime_video
							&& currentTime_video <= correctedStartTime) {
						// current sample is still before the corrected starttime
						startSample1_video = currentSample_video;
					}
					if (currentTime_video > lastTime_video
							&& currentTime_video <= startTime) {
						// current sample is still before the new starttime
						startSample2_video = currentSample_video;
					}
					if (currentTime_video > lastTime_video
							&& currentTime_video <= endTime) {
						// current sample is after the new start time and still
						// before the new endtime
						endSample1_video = currentSample_video;
					}

					lastTime_video = currentTime_video;
					currentTime_video += (double) delta
							/ (double) track.getTrackMetaData().getTimescale();
					currentSample_video++;
				}
				// Average ticks per sample, e.g. duration 9000 over 90 samples gives 100; the
				// re-encoded stream gets this fixed frame duration.
				int oldSampleDuration = (int) (track.getDuration() / track.getSampleDurations().length);
				// Re-encoding is attempted only when a side exceeds 640; smaller video and files
				// without avcC are copied sample by sample.
				if(blobV.originalWidth > 640 || blobV.originalHeight > 640){
					isRawH264Extracted = ExtractRawH264(blobV,track, tempBeforeScalePath,
							startSample1_video, endSample1_video);
				}else{
					isRawH264Extracted = false;
				}
				if (isRawH264Extracted) {
					// Raw h.264 file extracted, transcode it
					float crf = 23;
					// Quality level 1 uses the lowest CRF; unknown levels fall back to the level 2
					// value.
					switch (blobV.resultQuality_soft) {
					case 1:
						crf = 23;
						break;
					case 2:
						crf = 26;
						break;
					case 3:
						crf = 29;
						break;
					default:
						crf = 26;
						break;
					}
					// The dump starts at the keyframe, so frames before the exact start are
					// skipped. With the example above, 5 frames are skipped and 11 kept.
					VideoTool.clipAndScaleH264(tempBeforeScalePath,
							tempAfterScalePath,
							(int) (startSample2_video - startSample1_video),
							(int) (endSample1_video - startSample2_video + 1),
							blobV.resultWidth, blobV.resultHeight, crf);
					FileDataSourceImpl scaledDataSource = new FileDataSourceImpl(tempAfterScalePath);
					dataSources.add(scaledDataSource);
					Track h264Track = new H264TrackImpl(
							scaledDataSource,
							"eng", track.getTrackMetaData().getTimescale(),
							oldSampleDuration);

					// The rotation matrix is copied so the re-encoded track keeps the source
					// orientation.
					h264Track.getTrackMetaData().setMatrix(
							track.getTrackMetaData().getMatrix());

					cropedMovie.addTrack(h264Track);
				} else {
					// use raw MP4 clipping
					cropedMovie.addTrack(new CroppedTrack(track,
							startSample1_video, endSample1_video));
				}
				// The scratch files have fixed names and are removed after each video track.
				File tmpFile = new File(tempBeforeScalePath);
				if(tmpFile.exists()){
					tmpFile.delete();
				}
				tmpFile = new File(tempAfterScalePath);
				if(tmpFile.exists()){
					tmpFile.delete();
				}
			}
		}

		for (Track track : tracks) {
			throwIfCancelled(blobV);
			long currentSample_audio = 0;
			double currentTime_audio = 0;
			double lastTime_audio = 0;
			long startSample1_audio = 0;
			long endSample1_audio = 0;
			double audio_sample_time;
			// Re-encoded video begins at the exact start, copied video at the keyframe, so audio
			// starts at the same point to stay in sync.
			if (isRawH264Extracted) {
				audio_sample_time = startTime;
			} else {
				audio_sample_time = correctedStartTime;
			}
			if (track.getHandler().equals("soun")) {
				// Unlike the video scan, this loop reads every sample and does not stop early past
				// endTime.
				for (int i = 0; i < track.getSampleDurations().length; i++) {
					throwIfCancelled(blobV);
					long delta = track.getSampleDurations()[i];

					if (currentTime_audio > lastTime_audio
							&& currentTime_audio <= audio_sample_time) {
						// current sample is still before the new starttime
						startSample1_audio = currentSample_audio;
					}
					if (currentTime_audio > lastTime_audio
							&& currentTime_audio <= endTime) {
						// current sample is after the new start time and still
						// before the new endtime
						endSample1_audio = currentSample_audio;
					}

					lastTime_audio = currentTime_audio;
					currentTime_audio += (double) delta
							/ (double) track.getTrackMetaData().getTimescale();
					currentSample_audio++;
				}
				cropedMovie.addTrack(new CroppedTrack(track, startSample1_audio, endSample1_audio));
			}
		}
		throwIfCancelled(blobV);
		// Cancellation is checked once more before the costly build and write.
		Container out = new DefaultMp4Builder().build(cropedMovie);

		// write container to output file
		String outputPath = FileStore.genNewFilePath();

		FileOutputStream fos = new FileOutputStream(outputPath);
		FileChannel fc = fos.getChannel();
		try {
			out.writeContainer(fc);
		} finally {
			// close the resources
			fc.close();
			fos.close();
		}
		// The path is set only after the write succeeds; videosize is set only when the file
		// exists.
		blobV.local16mpath = outputPath;
		File tmpFile = new File(outputPath);
		if(tmpFile.exists()){
			blobV.videosize = tmpFile.length();
		}
		} finally {
			// Closes the source and any re-encoded data source, whether or not the clip succeeded.
			for (FileDataSourceImpl dataSource : dataSources) {
				dataSource.close();
			}
		}
	}

	// Snaps cutHere to the previous sync sample time, or to the next one when next is true
	private static double correctTimeToSyncSample(Track track, double cutHere,
			boolean next) {
		// Holds the time in seconds of each sync sample, in the same order as the sorted sync
		// sample numbers.
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getSampleDurations().length; i++) {
			long delta = track.getSampleDurations()[i];

			// Sync sample numbers are 1-based while the loop counts from 0.
			if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
				// samples always start with 1 but we start with zero
				// therefore +1
				timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(),
						currentSample + 1)] = currentTime;
			}
			currentTime += (double) delta
					/ (double) track.getTrackMetaData().getTimescale();
			currentSample++;

		}
		double previous = 0;
		// Example: sync times 0, 2, 4 with cutHere 3 return 2, or 4 when next is true. If no sync
		// time exceeds cutHere, the last one is returned, and a first sync time past cutHere gives
		// 0 when next is false.
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}

	/**
	 * Writes the track's samples from startSample1 through endSample1 as a raw H.264 stream. It
	 * returns false only when the source has no avcC; any other failure throws and deletes the
	 * partial output file.
	 */
	public static boolean ExtractRawH264(ShortVideoBlob blobV,Track track, String outfilename,
			long startSample1, long endSample1) throws IOException {
		AvcConfigurationBox avcC = null;

		String theSrc = blobV.localorgpath;

		IsoFile isoF = new IsoFile(theSrc);
		avcC = (AvcConfigurationBox) Path.getPath(isoF,
				"/moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
		if (avcC == null) {
			isoF.close();
			return false;
		}
		FileOutputStream fos = new FileOutputStream(outfilename);
		FileChannel fc = fos.getChannel();
		boolean written = false;
		try {
		ByteBuffer nal_start = ByteBuffer
				.wrap(new byte[] { 00, 00, 00, 0x01 });
		nal_start.rewind();
		fc.write(nal_start);
		// Only the first SPS and PPS are written, each behind the nal_start prefix, ahead of any
		// picture data.
		ByteBuffer sps = ByteBuffer.wrap(avcC.getSequenceParameterSets()
				.get(0));
		fc.write(sps);
		nal_start.rewind();
		fc.write(nal_start);
		ByteBuffer pps = ByteBuffer.wrap(avcC.getPictureParameterSets()
				.get(0));
		fc.write(pps);
		// Width of each NAL length field in bytes, taken from the avcC header.
		int NAL_size = (int) avcC.getLengthSizeMinusOne() + 1;
		int NAL_unit_length = 0;
		int position = 0;
		// The end bound here is exclusive, so +1 keeps endSample1 in the dump.
		CroppedTrack t = new CroppedTrack(track, startSample1, endSample1 + 1);
		
		for (Sample sample : t.getSamples()) {

			ByteBuffer videobuff = sample.asByteBuffer();
	
			// Each sample holds several length-prefixed NAL units; each length field is replaced
			// by the nal_start prefix, and the buffer then moves past the unit body.
			while (videobuff.remaining() > 0) {
				NAL_unit_length = (int) IsoTypeReaderVariable.read(videobuff,
						NAL_size);
				nal_start.rewind();
				fc.write(nal_start);// write 0 0 0 1
				ByteBuffer tempBuffer = videobuff.slice();
				tempBuffer.limit(NAL_unit_length);
				fc.write(tempBuffer);// write H264 raw data
				position = videobuff.position();
				position += NAL_unit_length;
				videobuff.position(position);
			}
		}
		written = true;
		} finally {
			fc.close();
			fos.close();
			isoF.close();
			if (!written) {
				new File(outfilename).delete();
			}
		}
		return true;
	}
}
