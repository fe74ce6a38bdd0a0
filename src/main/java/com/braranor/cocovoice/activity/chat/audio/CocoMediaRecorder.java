/*
 * Captures 8 kHz mono 16-bit microphone audio and feeds it to AudioUtil's encoder, which is set up
 * with the path given to setOutputFile. start prepares the AudioRecord, stamps a new session time
 * and launches two threads: a reader that puts buffers into a queue, and an encoder that takes
 * them out. Both threads share the recording flag, the queue and hasError. stop clears the flag,
 * stops capture and waits for the encoder to finish the queued audio. volumeRMS is a separate
 * helper that turns a raw PCM buffer into a decibel level.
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

public class CocoMediaRecorder {

    private static CocoMediaRecorder instance = null;

    /**
     * Start time of the current session, shared by all threads. Each worker keeps the value it was
     * created with and stops handling data once this changes, so threads from an earlier session
     * cannot feed the new one.
     */
    private static long sessionStartTime = 0;
    private AudioRecord audioRecord = null;
    /**
     * Bytes per read, rounded up by prepare to a multiple of 320, which is 160 16-bit samples or
     * 20 ms at 8000 Hz.
     */
    private int bufferSize = 0;
    /**
     * Read by the encoder thread when it starts, so it must be set before start.
     */
    private String outputPath = null;
    /**
     * Also the monitor that start and stop synchronize on, so those two cannot interleave.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private Thread recordThread = null;
    private Thread encodeThread = null;
    /**
     * The reader fills this queue and the encoder drains it. Every access is inside
     * synchronized(chunkQueue), and the same monitor carries the notify and wait between the two
     * threads.
     */
    private final Queue<AudioChunk> chunkQueue = new LinkedList<AudioChunk>();
    /**
     * Set by either worker thread or by stop when something fails, and cleared only at the next
     * start.
     */
    private boolean hasError = false;

    private CocoMediaRecorder() {

    }

    public static CocoMediaRecorder getInstance() {
        if (instance == null)
            instance = new CocoMediaRecorder();
        return instance;
    }

    /**
     * Bytes are read as little-endian pairs: the high byte keeps its sign and the low byte is
     * masked, so {0x00, 0x80} gives -32768. The result is the variance of the samples (mean square
     * minus squared mean) relative to full scale, in decibels, plus a small offset. A buffer of
     * identical samples gives negative infinity and an empty buffer gives NaN. An odd trailing
     * byte is skipped, which matches the floor in the sample count.
     */
    public double volumeRMS(byte[] raw) {
        double sum = 0d, ave = 0d, sumMeanSquare = 0d, rafSize = raw.length, i, j;

        // Compute the sums
        for (j = 0; j < rafSize - 1; j += 2) {

            sum += (raw[(int) j + 1] << 8) + (raw[(int) j] & 0xff);
            sumMeanSquare += ((raw[(int) j + 1] << 8) + (raw[(int) j] & 0xff))
                    * ((raw[(int) j + 1] << 8) + (raw[(int) j] & 0xff));
        }

        // Subtract the sums and divide by the sample count to get the volume
        i = Math.floor(rafSize / 2);
        ave = 10 * Math.log10((sumMeanSquare - (sum * sum) / i) / i
                / ((double) 32768 * 32768)) + 0.6f;
        return ave;
    }

    public void reset() {

    }

    /**
     * Frees the AudioRecord and drops the reference, so the next prepare or start builds a fresh
     * one.
     */
    public void release() {
        if (audioRecord != null) {
            AZusLog.d("AudioHelperFast", "CocoMediaRecorder release");

            audioRecord.release();
            audioRecord = null;
        }
    }

    public void setAudioSource(int audio_source) {

    }

    public void setOutputFormat(int output_format) {

    }

    public void setAudioEncoder(int audio_encoder) {

    }

    public void setOutputFile(String path) {
        outputPath = path;
    }

    /**
     * Reuses a recorder that is already initialised; otherwise it frees a failed one and builds a
     * new one. Returns false when the recorder does not reach STATE_INITIALIZED.
     */
    public boolean prepare() {
        if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            if (audioRecord != null)
                audioRecord.release();

            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Rounds up to the next multiple of 320: a minimum of 1024 leaves remainder 64, so 256
            // is added to give 1280.
            if (bufferSize % 320 != 0) {
                bufferSize += 320 - bufferSize % 320;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            return false;

        return true;
    }

    /**
     * Returns false if already recording or if prepare fails; in either case nothing is cleared or
     * started.
     */
    public boolean start() {
        boolean res = false;
        synchronized (recording) {
            if (recording.get())
                return res;

            if (prepare()) {
                // A new stamp makes any threads left from a previous session exit at their next
                // session check.
                sessionStartTime = System
                        .currentTimeMillis();
                synchronized (chunkQueue) {
                    chunkQueue.clear();
                }
                hasError = false;
                recordThread = new RecordThread(sessionStartTime);
                encodeThread = new EncodeThread(sessionStartTime);
                // The flag must be true before the threads start, or both loops would see it false
                // and exit at once. The encoder thread is started before the reader thread.
                recording.set(true);

                audioRecord.startRecording();
                encodeThread.start();
                recordThread.start();
                res = true;
            }
        }
        return res;
    }

    /**
     * Returns at once when not recording. Only the encoder thread is joined; it keeps polling
     * until the queue is empty, so everything queued before the flag cleared is still encoded. The
     * reader thread is not joined and ends when it next checks the flag.
     */
    public void stop() {
        AZusLog.d("AudioHelperFast", "CocoMediaRecorder stop");
        Thread t = null;
        synchronized (recording) {
            if (!recording.get()) {
                return;
            }

            recording.set(false);
            t = encodeThread;

            if (audioRecord != null) {
                audioRecord.stop();
            }
        }

        synchronized (chunkQueue) {
            // Wakes an encoder blocked in wait so it re-checks the now-false flag instead of
            // sleeping for up to ten seconds.
            chunkQueue.notify();
        }

        try {
            if (t != null && t.isAlive()) {
                t.join();
            }
        } catch (Exception e) {
            AZusLog.e("AudioHelperFast", e);
            // An interrupted join is reported through hasError.
            hasError = true;
        }

        AZusLog.d("AudioHelperFast", "m_encodeThread join end");
    }

    public boolean hasError() {
        return hasError;
    }

    private class RecordThread extends Thread {

        private long sessionId;

        public RecordThread(long id) {

            this.sessionId = id;
        }

        @Override
        public void run() {
            try {
                long lastTime = System.currentTimeMillis();
                int errorCount = 0;
                boolean checkError = true;
                while (recording.get()) {
                    if (sessionId != sessionStartTime) {

                        break;
                    }

                    // Uses a fresh array for every read because the queued chunk keeps a reference
                    // to it until the encoder is done. Reusing one buffer would overwrite audio
                    // still waiting in the queue.
                    byte[] b = new byte[bufferSize];
                    int res = audioRecord.read(b, 0, bufferSize);
                    long curTime = System.currentTimeMillis();
                    // Full buffers returned almost instantly several times in a row mean the mic is not really recording
                    if (checkError) {
                        // Only the opening reads are checked. The first read that takes 10 ms or
                        // more, or returns less than a full buffer, turns checking off for the
                        // rest of the session. Six fast full reads in a row end the thread with
                        // hasError set.
                        if (curTime - lastTime < 10 && res == bufferSize) {
                            if (++errorCount > 5) {
                                AZusLog.e("AudioHelperFast", "record error, maybe no permission to read from mic");
                                hasError = true;
                                break;
                            }
                        } else
                            checkError = false;
                    }

                    // A result of zero queues nothing, and neither does a negative result, which
                    // is an AudioRecord error code.
                    if (res > 0) {
                        AudioChunk chunk = new AudioChunk();
                        chunk.data = b;
                        chunk.length = res;
                        synchronized (chunkQueue) {
                            // The session is re-checked under the lock so a chunk from an old
                            // session never lands in the queue of a new one. notify runs either
                            // way to wake the encoder.
                            if (sessionId == sessionStartTime)
                                chunkQueue.offer(chunk);
                            chunkQueue.notify();
                        }
                    }

                    lastTime = curTime;
                }
            } catch (Exception e) {
                AZusLog.e("AudioHelperFast", e);
                hasError = true;
            }
        }
    }

    private class EncodeThread extends Thread {

        private long sessionId;

        public EncodeThread(long id) {

            this.sessionId = id;
        }

        @Override
        public void run() {
            try {
                int encoderHandle;

                // Every AudioUtil call here holds AudioUtil's shared lock, so it never overlaps
                // with other code that takes the same lock.
                synchronized (AudioUtil.getLocker()) {
                    encoderHandle = AudioUtil.init(outputPath);
                }

                while (true) {
                    AudioChunk chunk = null;
                    synchronized (chunkQueue) {

                        // Keeps looping while this session is current and the queue has data or
                        // recording goes on, so after stop the rest of the queue is drained. A
                        // null chunk leaves the loop only when the queue is empty and recording
                        // has stopped, or when the session has changed. A ten-second wait timeout
                        // just re-checks the condition.
                        while (sessionId == sessionStartTime && (chunkQueue.size() != 0 || recording.get())) {
                            chunk = chunkQueue.poll();
                            if (chunk != null)
                                break;

                            chunkQueue.wait(10 * 1000);
                        }
                    }
                    if (chunk == null || sessionId != sessionStartTime) {
                        break;
                    }

                    int len = chunk.length;
                    byte[] data = chunk.data;
                    synchronized (AudioUtil.getLocker()) {
                        // A negative encoder result stops encoding, and the handle is still
                        // destroyed below.
                        if (AudioUtil.processAndEncode(encoderHandle, data, len) < 0)
                            break;
                    }
                }
                synchronized (AudioUtil.getLocker()) {
                    AudioUtil.destroy(encoderHandle);
                }
            } catch (Exception e) {
                AZusLog.e("AudioHelperFast", e);
                hasError = true;
            }
            AZusLog.d("AudioHelperFast", "destoryEncoder end");
        }
    }

    /**
     * length is the number of valid bytes read into data, which may be fewer than data.length.
     */
    private class AudioChunk {

        public byte[] data;

        public int length;
    }
}
