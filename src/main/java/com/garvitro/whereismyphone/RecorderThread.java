/*
 * Producer half of a two-thread pair. run reads fixed 2048-byte frames from the microphone and
 * publishes each one in the shared frame field under this object's lock, waking the detector,
 * which takes it through getFrameBytes. Only the newest frame is held, so frames the detector has
 * not taken yet are overwritten and lost. stopRecording clears the flag and wakes any waiter,
 * which ends both loops, and run then stops and releases the AudioRecord.
 */
package com.garvitro.whereismyphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records mono 16-bit PCM from the microphone and hands the newest frame to DetectorThread.
 */
public class RecorderThread extends Thread {

	static final int SAMPLE_RATE = 44100;
	static final int CHANNELS = 1;
	static final int BITS_PER_SAMPLE = 16;
	// 1024 samples: musicg analyses a frame only when its sample count is a power of two.
	static final int FRAME_BYTES = 2048;

	private final AudioRecord audioRecord;
	private boolean recording = true;
	private byte[] frame;

	public RecorderThread() {
		// The buffer holds at least one whole frame, even when the platform minimum is smaller.
		int bufferSize = Math.max(FRAME_BYTES, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	@Override
	public void run() {
		audioRecord.startRecording();
		while (isRecording()) {
			// A new array every pass, because the previous one may still be in the detector's
			// hands; reusing it would overwrite samples under analysis.
			byte[] buffer = new byte[FRAME_BYTES];
			int read = audioRecord.read(buffer, 0, FRAME_BYTES);
			if (read < 0) {
				// The microphone is lost: stop, which also ends the detector.
				stopRecording();
			} else if (read == FRAME_BYTES) {
				synchronized (this) {
					frame = buffer;
					notifyAll();
				}
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	/**
	 * Waits for a frame that has not been taken yet; null once recording has stopped.
	 */
	public synchronized byte[] getFrameBytes() throws InterruptedException {
		// A loop rather than a single wait, so spurious wakeups are handled.
		while (frame == null && recording) {
			wait();
		}
		byte[] newest = frame;
		frame = null;
		// Once stopped, even a pending frame yields null, which ends the detector's loop.
		return recording ? newest : null;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized void stopRecording() {
		recording = false;
		notifyAll();
	}
}
