package com.ss.videoarch.liveplayer;

public class VeLivePlayerConfiguration {

	/**
	 * When false, the built RTM LLSConfig has h264 hw_dec disabled and no specl_cfg.
	 */
	public boolean enableHardwareDecode = true;
	/** 5000 is the default, which the built stream data treats as unchanged. */
	public int networkTimeoutMs = 5000;
}
