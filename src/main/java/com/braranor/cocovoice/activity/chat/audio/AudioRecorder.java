/*
 * Captures 8 kHz mono 16-bit PCM from the microphone and feeds it to AudioUtil's encoder, which
 * writes to the path given by setOutputPath. start() stamps a new static token and launches two
 * threads: ReadThread pulls buffers from AudioRecord into a shared queue, and EncodeThread drains
 * that queue into an encoder handle under AudioUtil's lock. Both threads exit once their token no
 * longer matches, so a later start() leaves older threads to wind down. stop() clears the running
 * flag, wakes the encoder and joins it, so the output is fully written when stop() returns.
 * Callers set the output path, then call start, then stop.
 */
package com.braranor.cocovoice.activity.chat.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.AudioUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder  {
	private static AudioRecorder instance = null;
	/**
	 * Stamp of the latest start(); each worker compares its own copy against it and quits on
	 * mismatch.
	 */
	private static long g_token;

	private class AudioChunk {
		public byte[] data;
		public int length;
	}

	private AudioRecord m_audioRecord = null;
	private int m_bufferSize = 0;
	private String m_outputPath = null;
	private final AtomicBoolean m_running = new AtomicBoolean(false);
	private Thread m_readThread = null;
	private Thread m_encodeThread = null;
	/**
	 * Shared between ReadThread as producer and EncodeThread as consumer; every access, including
	 * wait and notify, synchronizes on the queue itself.
	 */
	private final Queue<AudioChunk> m_chunkQueue = new LinkedList<AudioChunk>();
	/**
	 * Set by either worker or by stop() on failure; start() resets it and callers read it through
	 * hasError().
	 */
	private boolean m_hadError = false;

	private class ReadThread extends Thread {
		private long token;

		public ReadThread(long token) {
			this.token = token;
		}
		
		@Override
		public void run() {
			try {
				long time_before = System.currentTimeMillis();
				int warnCount = 0;
				boolean startSpan = true;
				while (true) {
					if (!m_running.get())
						return;

					if (token != g_token)
						return;

					AudioChunk chunk = null;
					chunk = new AudioChunk();
					chunk.data = new byte[m_bufferSize];
					chunk.length = m_audioRecord.read(chunk.data, 0, m_bufferSize);
					long time_now = System.currentTimeMillis();
					long span = time_now - time_before;
					time_before = time_now;
						
					if (startSpan) {
						// A full buffer returned in under 10 ms means the read did not block on
						// real audio; more than five such reads at the start are treated as an
						// error. The first slow or short read ends this check for the rest of the
						// session.
						if (span < 10 && chunk.length == m_bufferSize) {
							warnCount++;
							if (warnCount > 5) {
								AZusLog.e(
										"AudioHelperFast",
										"record error, maybe no permission to read from mic");
								m_hadError = true;
								return;
							}
						} else
							startSpan = false;
					}
					
					if (chunk.length > 0) {
						synchronized (m_chunkQueue) {
							if (token == g_token)
								m_chunkQueue.offer(chunk);
							// The notify happens even when the token is stale, so a waiting
							// EncodeThread wakes and re-checks its own token.
							m_chunkQueue.notify();
						}
					}
				}
			} catch (Exception e) {
				AZusLog.e("AudioHelperFast", e);
				m_hadError = true;
			}
		}
	}

	private class EncodeThread extends Thread {
		private long token;

		public EncodeThread(long token) {
			this.token = token;
		}
		
		@Override
		public void run() {
			int encoder = 0;

			try {
				synchronized (AudioUtil.getLocker()) {
					encoder = AudioUtil.init(m_outputPath);
				}
				while (token == g_token) {
					AudioChunk chunk = null;
					synchronized (m_chunkQueue) {
						// Waiting continues while the session runs or data remains, so queued
						// chunks are still drained after stop(); once stopped and empty, chunk
						// stays null and the outer loop ends.
						while (token == g_token && (m_chunkQueue.size() != 0 || m_running.get())) {
							chunk = m_chunkQueue.poll();
							if (chunk != null)
								break;
							// The 10 s timeout lets the loop re-check its conditions even if a
							// notify is missed.
							m_chunkQueue.wait(10000);
						}
					}

					if (chunk == null || token != g_token)
						break;

					int processed;
					synchronized (AudioUtil.getLocker()) {
						processed = AudioUtil.processAndEncode(encoder, chunk.data, chunk.length);
						// This break leaves the outer while loop, so a negative result ends
						// encoding and falls through to destroy.
						if (processed < 0)
							break;
					}
				}

				// Reached on every normal exit, so the handle from init is released; an exception
				// skips it.
				synchronized (AudioUtil.getLocker()) {
					AudioUtil.destroy(encoder);
				}
			} catch (Exception e) {
				AZusLog.e("AudioHelperFast", e);
				m_hadError = true;
			}

			AZusLog.d("AudioHelperFast", "destoryEncoder end");
		}
	}

	private AudioRecorder() {
	}

	public static AudioRecorder getInstance() {
		if (instance != null) {
			return instance;
		}
		else {
			instance = new AudioRecorder();
			return instance;
		}
	}

	/**
	 * Frees the AudioRecord; the next initAudioRecord() creates a new one.
	 */
	public void release() {
		if (m_audioRecord != null) {
			AZusLog.d("AudioHelperFast", "CocoMediaRecorder release");
			m_audioRecord.release();
			m_audioRecord = null;
		}
	}

	public void setOutputPath(String path) {
		m_outputPath = path;
	}

	/**
	 * Reuses the existing AudioRecord unless it is missing or failed to initialize; returns
	 * whether a usable instance exists.
	 */
	public boolean initAudioRecord() {
		if (m_audioRecord == null
				|| m_audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			if (m_audioRecord != null)
				m_audioRecord.release();
			// The minimum buffer size is rounded up to a multiple of 320 bytes: for example 1000
			// gives 1000 % 320 = 40, plus 280, so 1280. The same size is used for every read() in
			// ReadThread.
			m_bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// 缓冲区大小取320字节的整数倍
			if (m_bufferSize % 320 != 0)
				m_bufferSize += 320
						- m_bufferSize % 320;
			m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, m_bufferSize);
		}

		return m_audioRecord != null
				&& m_audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public boolean start() {
		// Locking m_running makes the running check and the setup atomic with respect to stop().
		synchronized(m_running) {
			if (m_running.get())
				return false;
		
			if (!initAudioRecord())
				return false;
	
			g_token = System.currentTimeMillis();
			synchronized (m_chunkQueue) {
				m_chunkQueue.clear();
			}
			m_hadError = false;
			m_readThread = new ReadThread(g_token);
			m_encodeThread = new EncodeThread(g_token);
			// Running must be true before the threads start, because ReadThread returns at once
			// when it is false; recording starts before reading so the first read has data.
			m_running.set(true);
			m_audioRecord.startRecording();
			m_encodeThread.start();
			m_readThread.start();
	
			return true;
		}
	}

	public void stop() {
		AZusLog.d("AudioHelperFast", "CocoMediaRecorder stop");
		Thread threadEncode = null;
		synchronized(m_running) {
			if (!m_running.get())
				return;
			m_running.set(false);
			threadEncode = m_encodeThread;
			if(m_audioRecord != null)
				m_audioRecord.stop();
		}

		// Wakes an EncodeThread blocked in wait so it sees that running is false.
		synchronized (m_chunkQueue) {
			m_chunkQueue.notify();
		}

		try {
			// Only the encoder is joined; ReadThread ends on its own once its next loop check sees
			// running false.
			if (threadEncode != null && threadEncode.isAlive())
				threadEncode.join();
		} catch (Exception e) {
			AZusLog.e("AudioHelperFast", e);
			m_hadError = true;
		}
		AZusLog.d("AudioHelperFast", "m_encodeThread join end");
	}
	
	public boolean hasError() {
		return m_hadError;
	}

	public void setAudioSource(int source) {
	}

	public void reset() {
	}

	public void setEncoderMode(int mode) {
	}

	public void setBitrate(int bitrate) {
	}
}
