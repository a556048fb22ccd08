/*
 * Enums that describe a live stream: whether it is main or backup, its container format, transport
 * protocol and resolution. LiveUtils turns the last three into lower-case strings such as "hd".
 */
package com.ss.videoarch.liveplayer;

public class VeLivePlayerDef {

	public enum VeLivePlayerStreamType {
		VeLivePlayerStreamTypeMain,
		VeLivePlayerStreamTypeBackup
	}

	public enum VeLivePlayerFormat {
		VeLivePlayerFormatFLV,
		VeLivePlayerFormatHLS,
		VeLivePlayerFormatRTM
	}

	public enum VeLivePlayerProtocol {
		VeLivePlayerProtocolTCP,
		VeLivePlayerProtocolQUIC,
		VeLivePlayerProtocolTLS
	}

	public enum VeLivePlayerResolution {
		VeLivePlayerResolutionOrigin,
		VeLivePlayerResolutionUHD,
		VeLivePlayerResolutionHD,
		VeLivePlayerResolutionSD,
		VeLivePlayerResolutionLD
	}
}
