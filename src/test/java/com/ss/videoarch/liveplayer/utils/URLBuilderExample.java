/*
 * Prints what URLBuilder produces for a sample room, so a caller can see the built JSON and the
 * URL parsing results by eye instead of through asserts. It sets up two main FLV streams (HD at
 * 2500 kbps, SD at 1000) and one HD backup, then sets the strategy settings. Last, it prints the
 * built JSON and two build results.
 */
package com.ss.videoarch.liveplayer.utils;

import com.ss.videoarch.liveplayer.VeLivePlayerConfiguration;
import com.ss.videoarch.liveplayer.VeLivePlayerDef;
import com.ss.videoarch.liveplayer.VeLivePlayerStreamData;
import com.ss.videoarch.liveplayer.config.PlayerStrategyConfig;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part: run with mvn -B test -Dtest=URLBuilderExample
 */
@RunWith(RobolectricTestRunner.class)
public class URLBuilderExample {

	/**
	 * Builds one stream entry from its five fields; bitrate is given in kbps.
	 */
	private static VeLivePlayerStreamData.VeLivePlayerStream stream( String url, VeLivePlayerDef.VeLivePlayerFormat format,
			VeLivePlayerDef.VeLivePlayerResolution resolution, int bitrate, VeLivePlayerDef.VeLivePlayerStreamType streamType ) {
		VeLivePlayerStreamData.VeLivePlayerStream stream = new VeLivePlayerStreamData.VeLivePlayerStream();
		stream.url = url;
		stream.format = format;
		stream.resolution = resolution;
		stream.bitrate = bitrate;
		stream.streamType = streamType;
		return stream;
	}

	@Test
	public void run() throws Exception {
		VeLivePlayerStreamData streamData = new VeLivePlayerStreamData();
		streamData.mainStreamList = new ArrayList<>();
		streamData.mainStreamList.add(stream("https://pull.example.com/live/room_hd.flv", VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatFLV,
				VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionHD, 2500, VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeMain));
		streamData.mainStreamList.add(stream("https://pull.example.com/live/room_sd.flv", VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatFLV,
				VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionSD, 1000, VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeMain));
		streamData.backupStreamList = new ArrayList<>();
		streamData.backupStreamList.add(stream("https://backup.example.com/live/room_hd.flv", VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatFLV,
				VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionHD, 2500, VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeBackup));
		streamData.defaultFormat = VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatFLV;
		streamData.defaultProtocol = VeLivePlayerDef.VeLivePlayerProtocol.VeLivePlayerProtocolTCP;
		streamData.defaultResolution = VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionHD;
		// With two resolutions in the main list and ABR on, URLBuilderTest's ABR test expects a
		// common.auto entry listing both. That holds unless the strategy settings set EnableABR to
		// 0.
		streamData.enableABR = true;

		// A fresh configuration keeps hardware decoding on and the 5000 ms timeout default.
		VeLivePlayerConfiguration config = new VeLivePlayerConfiguration();

		// The strategy settings, as a settings server would send them.
		PlayerStrategyConfig.updateConfig(new JSONObject("{\"AbrMethodConfig\": {\"abr_method\": 4}}"));

		// toString(2) is the org.json form that indents nested objects by two spaces.
		System.out.println(URLBuilder.buildStreamDataJson(streamData, config).toString(2));
		System.out.println(URLBuilder.build("https://pull.example.com/live/room_hd.flv"));
		// URLBuilderTest expects build to return null for a string with no scheme and to log the
		// failure under the URLBuilder tag, so this line prints null.
		System.out.println(URLBuilder.build("no scheme"));
	}
}
