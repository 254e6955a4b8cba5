/*
 * Pulls frames from RecorderThread.getFrameBytes on its own thread and feeds each to musicg's
 * WhistleApi, counting consecutive whistle frames. The listener fires once, when the count reaches
 * WHISTLE_FRAMES. The loop can end by detection, by a null frame after recording stops, or by an
 * interrupt, and in every case finally stops the recorder. The listener must be set before
 * start(), because run calls it without a null check.
 */
package com.garvitro.whereismyphone;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

/**
 * Reads the recorder's frames until a whistle is heard, reports it once, then stops the recorder.
 */
public class DetectorThread extends Thread {

	// Consecutive whistle frames (about a tenth of a second) that make a whistle.
	static final int WHISTLE_FRAMES = 4;

	private final RecorderThread recorder;
	private final WhistleApi whistleApi;
	private OnSignalsDetectedListener onSignalsDetectedListener;

	public DetectorThread(RecorderThread recorder) {
		this.recorder = recorder;
		// The header copies the recorder's format, so WhistleApi reads the bytes as 16-bit mono at
		// 44100 Hz.
		WaveHeader waveHeader = new WaveHeader();
		waveHeader.setChannels(RecorderThread.CHANNELS);
		waveHeader.setBitsPerSample(RecorderThread.BITS_PER_SAMPLE);
		waveHeader.setSampleRate(RecorderThread.SAMPLE_RATE);
		whistleApi = new WhistleApi(waveHeader);
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		onSignalsDetectedListener = listener;
	}

	@Override
	public void run() {
		try {
			int whistleFrames = 0;
			byte[] frame;
			while ((frame = recorder.getFrameBytes()) != null) {
				// Any non-whistle frame resets the count to 0. For example, whistle, whistle,
				// noise, whistle leaves the count at 1.
				whistleFrames = whistleApi.isWhistle(frame) ? whistleFrames + 1 : 0;
				if (whistleFrames == WHISTLE_FRAMES) {
					onSignalsDetectedListener.onWhistleDetected();
					break;
				}
			}
		} catch (InterruptedException e) {
		} finally {
			recorder.stopRecording();
		}
	}
}
