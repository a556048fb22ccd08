/*
 * Plain holder for what a caller knows about a live room. It carries main and backup stream lists,
 * each entry with its own URL, format, resolution and bitrate, plus default choices and an ABR
 * switch.
 */
package com.ss.videoarch.liveplayer;

import java.util.List;

public class VeLivePlayerStreamData {

	public List<VeLivePlayerStream> mainStreamList;
	public List<VeLivePlayerStream> backupStreamList;
	public VeLivePlayerDef.VeLivePlayerFormat defaultFormat;
	public VeLivePlayerDef.VeLivePlayerProtocol defaultProtocol;
	public VeLivePlayerDef.VeLivePlayerResolution defaultResolution;
	public boolean enableABR;

	public static class VeLivePlayerStream {
		public String url;
		public VeLivePlayerDef.VeLivePlayerFormat format;
		public VeLivePlayerDef.VeLivePlayerResolution resolution;
		/** In kbps. */
		public int bitrate;
		public VeLivePlayerDef.VeLivePlayerStreamType streamType;
	}
}
