/*
 * Callback that MainActivity registers on DetectorThread to play its sound.
 */
package com.garvitro.whereismyphone;

public interface OnSignalsDetectedListener {
	public void onWhistleDetected();
}
