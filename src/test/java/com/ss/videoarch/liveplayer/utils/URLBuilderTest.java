/*
 * Checks URLBuilder.buildStreamDataJson and URLBuilder.build under Robolectric, so
 * android.util.Log calls work and can be read back through ShadowLog. PlayerStrategyConfig keeps
 * its settings in one static field, so each test starts from empty settings. Small helpers make
 * one stream or one-stream room data. Tests then add streams or change the configuration or
 * settings, and read the built JSON under data, resolution, main or backup and sdk_params, or
 * under common.auto for ABR.
 */
package com.ss.videoarch.liveplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ss.videoarch.liveplayer.VeLivePlayerConfiguration;
import com.ss.videoarch.liveplayer.VeLivePlayerDef;
import com.ss.videoarch.liveplayer.VeLivePlayerStreamData;
import com.ss.videoarch.liveplayer.config.PlayerStrategyConfig;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class URLBuilderTest {

	private static final VeLivePlayerDef.VeLivePlayerStreamType MAIN = VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeMain;
	private static final VeLivePlayerDef.VeLivePlayerStreamType BACKUP = VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeBackup;
	private static final VeLivePlayerDef.VeLivePlayerFormat FLV = VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatFLV;
	private static final VeLivePlayerDef.VeLivePlayerFormat HLS = VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatHLS;
	private static final VeLivePlayerDef.VeLivePlayerFormat RTM = VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatRTM;
	private static final VeLivePlayerDef.VeLivePlayerResolution HD = VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionHD;
	private static final VeLivePlayerDef.VeLivePlayerResolution SD = VeLivePlayerDef.VeLivePlayerResolution.VeLivePlayerResolutionSD;

	/**
	 * Resets the static settings; without this, a test that sets LLSConfig or EnableABR 0 would
	 * change the results of whichever test runs next.
	 */
	@Before
	public void setUp() {
		PlayerStrategyConfig.updateConfig(new JSONObject());
	}

	/**
	 * Every stream gets 2500 kbps, which plainStreamsGroupedByResolution expects back as vbitrate
	 * 2500000.
	 */
	private static VeLivePlayerStreamData.VeLivePlayerStream stream( String url, VeLivePlayerDef.VeLivePlayerFormat format,
			VeLivePlayerDef.VeLivePlayerResolution resolution, VeLivePlayerDef.VeLivePlayerStreamType streamType ) {
		VeLivePlayerStreamData.VeLivePlayerStream stream = new VeLivePlayerStreamData.VeLivePlayerStream();
		stream.url = url;
		stream.format = format;
		stream.resolution = resolution;
		stream.bitrate = 2500;
		stream.streamType = streamType;
		return stream;
	}

	/** One main HD stream in the given format, TCP unless protocol says otherwise. */
	private static VeLivePlayerStreamData streamData( VeLivePlayerDef.VeLivePlayerFormat format, VeLivePlayerDef.VeLivePlayerProtocol protocol ) {
		VeLivePlayerStreamData streamData = new VeLivePlayerStreamData();
		streamData.mainStreamList = new ArrayList<>();
		streamData.mainStreamList.add(stream("https://pull.example.com/live/hd", format, HD, MAIN));
		streamData.defaultFormat = format;
		// A null protocol is allowed; the RTM tests pass it and expect no SuggestProtocol key.
		streamData.defaultProtocol = protocol;
		streamData.defaultResolution = HD;
		return streamData;
	}

	/**
	 * Walks data, then resolution "hd", then "main", then its sdk_params; getJSONObject throws if
	 * any level is missing, failing the test.
	 */
	private static JSONObject mainSdkParams( JSONObject built ) throws Exception {
		return built.getJSONObject("data").getJSONObject("hd").getJSONObject("main").getJSONObject("sdk_params");
	}

	@Test
	public void buildGivesUrlOrLogsNull() {
		// A parsed URL comes back as an object whose host is the URL's host.
		assertEquals("pull.example.com", URLBuilder.build("https://pull.example.com/live/hd.flv").getHost());

		assertNull(URLBuilder.build("no scheme"));
		assertNull(URLBuilder.build(null));
		// The count is 2 in all, which fits one entry for each of the two failed calls.
		assertEquals(2, ShadowLog.getLogsForTag("URLBuilder").size());
	}

	@Test
	public void plainStreamsGroupedByResolution() throws Exception {
		VeLivePlayerStreamData streamData = streamData(FLV, VeLivePlayerDef.VeLivePlayerProtocol.VeLivePlayerProtocolTCP);
		streamData.mainStreamList.add(stream("https://pull.example.com/live/hd.m3u8", HLS, HD, MAIN));
		// An empty URL: the test then expects data to hold only the "hd" key, so this SD entry
		// adds nothing.
		streamData.mainStreamList.add(stream("", FLV, SD, MAIN));
		streamData.backupStreamList = new ArrayList<>();
		streamData.backupStreamList.add(stream("https://backup.example.com/live/hd", FLV, HD, BACKUP));

		JSONObject built = URLBuilder.buildStreamDataJson(streamData, new VeLivePlayerConfiguration());

		JSONObject data = built.getJSONObject("data");
		assertEquals(1, data.length());
		JSONObject main = data.getJSONObject("hd").getJSONObject("main");
		assertEquals("https://pull.example.com/live/hd", main.getString("flv"));
		assertEquals("https://pull.example.com/live/hd.m3u8", main.getString("hls"));
		assertEquals("https://backup.example.com/live/hd", data.getJSONObject("hd").getJSONObject("backup").getString("flv"));
		JSONObject sdkParams = main.getJSONObject("sdk_params");
		// 2500 kbps from the helper is expected as 2500000, so the value is stored in bits per
		// second.
		assertEquals(2500000L, sdkParams.getLong("vbitrate"));
		assertEquals("flv", sdkParams.getString("SuggestFormat"));
		assertEquals("tcp", sdkParams.getString("SuggestProtocol"));
	}

	@Test
	public void rtmUsesBuiltInLlsConfig() throws Exception {
		// RTM with a null protocol: the URL is expected under "lls", SuggestFormat is "lls" and no
		// SuggestProtocol is written.
		JSONObject built = URLBuilder.buildStreamDataJson(streamData(RTM, null), new VeLivePlayerConfiguration());

		JSONObject main = built.getJSONObject("data").getJSONObject("hd").getJSONObject("main");
		assertEquals("https://pull.example.com/live/hd", main.getString("lls"));
		JSONObject sdkParams = main.getJSONObject("sdk_params");
		assertEquals("lls", sdkParams.getString("SuggestFormat"));
		assertFalse(sdkParams.has("SuggestProtocol"));
		JSONObject llsConfig = sdkParams.getJSONObject("LLSConfig");
		// With no LLSConfig in the settings, a built-in config is used; its FallbackThreshold
		// equals the default networkTimeoutMs of 5000.
		assertEquals(5000, llsConfig.getInt("FallbackThreshold"));
	}

	@Test
	public void rtmConfigurationChangesLlsConfig() throws Exception {
		VeLivePlayerConfiguration config = new VeLivePlayerConfiguration();
		config.enableHardwareDecode = false;
		// Both fields differ from their defaults, so each should show up in the built LLS config.
		config.networkTimeoutMs = 3000;

		JSONObject llsConfig = mainSdkParams(URLBuilder.buildStreamDataJson(streamData(RTM, null), config)).getJSONObject("LLSConfig");

		JSONObject videoCodec = llsConfig.getJSONObject("EngineParams").getJSONObject("engine_videocodec");
		// With hardware decoding off, the test expects no specl_cfg key and hw_dec enable false
		// under h264.
		assertFalse(videoCodec.has("specl_cfg"));
		assertFalse(videoCodec.getJSONObject("h264").getJSONObject("hw_dec").getBoolean("enable"));
		// The 3000 ms timeout is expected in two places, FallbackThreshold and firstframe_timeout.
		assertEquals(3000, llsConfig.getInt("FallbackThreshold"));
		assertEquals(3000, llsConfig.getJSONObject("RtcProfileParameter").getInt("firstframe_timeout"));
	}

	@Test
	public void rtmStrategyLlsConfigReplacesBuiltInOrEndsBuild() throws Exception {
		// The settings' LLSConfig text is parsed as JSON and used instead of the built-in config.
		// The test expects FallbackThreshold 7000 from it and no EnableRtsSDK key, which the text
		// lacks.
		PlayerStrategyConfig.updateConfig(new JSONObject().put("LLSConfig", "{\"EngineParams\": {}, \"RtcProfileParameter\": {}, \"FallbackThreshold\": 7000}"));
		JSONObject llsConfig = mainSdkParams(URLBuilder.buildStreamDataJson(streamData(RTM, null), new VeLivePlayerConfiguration())).getJSONObject("LLSConfig");
		assertEquals(7000, llsConfig.getInt("FallbackThreshold"));
		assertFalse(llsConfig.has("EnableRtsSDK"));

		// Text that is not JSON leaves the whole result without a data key, not just without an
		// LLS entry.
		PlayerStrategyConfig.updateConfig(new JSONObject().put("LLSConfig", "not json"));
		assertFalse(URLBuilder.buildStreamDataJson(streamData(RTM, null), new VeLivePlayerConfiguration()).has("data"));
	}

	@Test
	public void quicDefaultsOrStrategyConfig() throws Exception {
		VeLivePlayerDef.VeLivePlayerProtocol quic = VeLivePlayerDef.VeLivePlayerProtocol.VeLivePlayerProtocolQUIC;
		// A null configuration is accepted by buildStreamDataJson.
		JSONObject sdkParams = mainSdkParams(URLBuilder.buildStreamDataJson(streamData(FLV, quic), null));
		assertEquals("quic", sdkParams.getString("SuggestProtocol"));
		// Without QuicConfig in the settings, the test expects fixed QUIC values: EnableSaveSCFG
		// 1, ProtocolDowngrade 1 and QuicVersion 43.
		assertEquals(1, sdkParams.getInt("EnableSaveSCFG"));
		assertEquals(1, sdkParams.getInt("ProtocolDowngrade"));
		assertEquals(43, sdkParams.getInt("QuicVersion"));

		// Once the settings hold QuicConfig, its keys are used in place of the fixed ones:
		// QuicVersion becomes 46 and EnableSaveSCFG is gone.
		PlayerStrategyConfig.updateConfig(new JSONObject().put("QuicConfig", new JSONObject().put("QuicVersion", 46)));
		sdkParams = mainSdkParams(URLBuilder.buildStreamDataJson(streamData(FLV, quic), null));
		assertEquals(46, sdkParams.getInt("QuicVersion"));
		assertFalse(sdkParams.has("EnableSaveSCFG"));
	}

	@Test
	public void abrAddsAutoAndMergesSettings() throws Exception {
		// The test expects keys from both AbrMethodConfig and NetAdapt to be merged into
		// sdk_params.
		PlayerStrategyConfig.updateConfig(new JSONObject()
				.put("AbrMethodConfig", new JSONObject().put("abr_method", 4))
				.put("NetAdapt", new JSONObject().put("net_adapt", 1)));
		VeLivePlayerStreamData streamData = streamData(FLV, null);
		// A second resolution gives ABR two entries to list.
		streamData.mainStreamList.add(stream("https://pull.example.com/live/sd", FLV, SD, MAIN));
		streamData.enableABR = true;

		JSONObject built = URLBuilder.buildStreamDataJson(streamData, null);

		JSONObject auto = built.getJSONObject("common").getJSONObject("auto");
		// default is the room's default resolution string, and list is expected as hd then sd, the
		// order in which the streams were added.
		assertEquals("abr_bb_4live", auto.getString("strategy"));
		assertEquals("hd", auto.getString("default"));
		assertEquals("[\"hd\",\"sd\"]", auto.getJSONArray("list").toString());
		JSONObject sdkParams = mainSdkParams(built);
		assertEquals(4, sdkParams.getInt("abr_method"));
		assertEquals(1, sdkParams.getInt("net_adapt"));
	}

	@Test
	public void abrOffByCallerOrSettings() throws Exception {
		PlayerStrategyConfig.updateConfig(new JSONObject()
				.put("AbrMethodConfig", new JSONObject().put("abr_method", 4))
				.put("NetAdapt", new JSONObject().put("net_adapt", 1)));
		// With enableABR left false, there is no common key and no abr_method, yet net_adapt is
		// still merged, so NetAdapt does not depend on ABR.
		JSONObject built = URLBuilder.buildStreamDataJson(streamData(FLV, null), null);
		assertFalse(built.has("common"));
		assertFalse(mainSdkParams(built).has("abr_method"));
		assertEquals(1, mainSdkParams(built).getInt("net_adapt"));

		// EnableABR 0 in the settings overrides the caller's true, since
		// PlayerStrategyConfig.enableAbr needs both to allow ABR.
		PlayerStrategyConfig.updateConfig(new JSONObject().put("EnableABR", 0));
		VeLivePlayerStreamData streamData = streamData(FLV, null);
		streamData.enableABR = true;
		assertFalse(URLBuilder.buildStreamDataJson(streamData, null).has("common"));
	}
}
