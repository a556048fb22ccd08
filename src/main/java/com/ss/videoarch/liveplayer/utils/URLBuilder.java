/*
 * Builds the stream-data JSON for a player from main and backup stream descriptions, and parses
 * plain URL strings. buildStreamDataJson walks the main streams and then the backup streams. It
 * groups each usable stream by resolution string into an object with "main" and "backup" entries,
 * and gives each entry per-stream sdk_params. Those params come from the stream data's default
 * format and protocol, the player configuration and PlayerStrategyConfig. When ABR is on it also
 * writes a "common.auto" block listing the resolutions in first-seen order.
 */
package com.ss.videoarch.liveplayer.utils;

import android.text.TextUtils;

import com.ss.videoarch.liveplayer.VeLivePlayerConfiguration;
import com.ss.videoarch.liveplayer.VeLivePlayerDef;
import com.ss.videoarch.liveplayer.VeLivePlayerStreamData;
import com.ss.videoarch.liveplayer.config.PlayerStrategyConfig;
import com.ss.videoarch.liveplayer.log.MyLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static, and the only shared state is the two constants TAG and
 * LLSConfig.
 */
public class URLBuilder {

	private static final String TAG = "URLBuilder";

	/**
	 * Fallback low-latency config text, used only when PlayerStrategyConfig returns an empty LLS
	 * config. It is parsed into a new JSONObject for each RTM stream, so the per-configuration
	 * edits below never alter this constant.
	 */
	private static final String LLSConfig = "{\n" +
			"\t\t\t\"EnableCustomLog\": 0,\n" +
			"\t\t\t\"EnableDtls\": false,\n" +
			"\t\t\t\"EnablePreload\": 0,\n" +
			"\t\t\t\"EnableRTCOes\": 1,\n" +
			"\t\t\t\"EnableRtsOffScreen\": 1,\n" +
			"\t\t\t\"EnableRtsSDK\": 1,\n" +
			"\t\t\t\"EnableSDKDns\": 1,\n" +
			"\t\t\t\"EnableUrlWithNetType\": 1,\n" +
			"\t\t\t\"EngineParams\": {\n" +
			"\t\t\t\t\"engine_ANM\": {\n" +
			"\t\t\t\t\t\"jb_param\": {\n" +
			"\t\t\t\t\t\t\"buffer_level_range\": 6,\n" +
			"\t\t\t\t\t\t\"bufferlevel\": 12,\n" +
			"\t\t\t\t\t\t\"enable_adapt_scale\": true,\n" +
			"\t\t\t\t\t\t\"enable_multi_check_peak\": true,\n" +
			"\t\t\t\t\t\t\"enable_quick_respond_histogram\": true,\n" +
			"\t\t\t\t\t\t\"enable_target_level_unit_ms\": true,\n" +
			"\t\t\t\t\t\t\"force_play_threshold_ms\": 1000,\n" +
			"\t\t\t\t\t\t\"maxdelay\": 2000,\n" +
			"\t\t\t\t\t\t\"maxpacket\": 200,\n" +
			"\t\t\t\t\t\t\"min_time_scale_interval\": 18,\n" +
			"\t\t\t\t\t\t\"quick_respond_histogram_version\": 1\n" +
			"\t\t\t\t\t}\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"engine_Performance\": {\n" +
			"\t\t\t\t\t\"stats\": {\n" +
			"\t\t\t\t\t\t\"on\": false\n" +
			"\t\t\t\t\t}\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"engine_VNM\": {\n" +
			"\t\t\t\t\t\"jitter_buffer\": {\n" +
			"\t\t\t\t\t\t\"packet_buffer_max_size\": 16384\n" +
			"\t\t\t\t\t},\n" +
			"\t\t\t\t\t\"rtx_fec\": {\n" +
			"\t\t\t\t\t\t\"enable_delayed_frames_render\": true,\n" +
			"\t\t\t\t\t\t\"enable_drop_frames\": false,\n" +
			"\t\t\t\t\t\t\"enable_smooth_render\": true,\n" +
			"\t\t\t\t\t\t\"enable_smooth_sync\": true,\n" +
			"\t\t\t\t\t\t\"enable_sr_sync_monitor\": true,\n" +
			"\t\t\t\t\t\t\"enable_sync_monitor\": false,\n" +
			"\t\t\t\t\t\t\"flv_sync_ratio\": 0,\n" +
			"\t\t\t\t\t\t\"max_nack_packets\": 2000,\n" +
			"\t\t\t\t\t\t\"max_reordering_seq_num\": 8000,\n" +
			"\t\t\t\t\t\t\"max_smooth_delay\": 2000,\n" +
			"\t\t\t\t\t\t\"min_target_delay\": 300,\n" +
			"\t\t\t\t\t\t\"quick_av_sync_filter_num\": 10,\n" +
			"\t\t\t\t\t\t\"quick_av_sync_interval\": 100,\n" +
			"\t\t\t\t\t\t\"quick_av_sync_mode\": true,\n" +
			"\t\t\t\t\t\t\"resend_times\": 15,\n" +
			"\t\t\t\t\t\t\"smooth_ratio\": 0.15,\n" +
			"\t\t\t\t\t\t\"smooth_win_size\": 5000,\n" +
			"\t\t\t\t\t\t\"stall_threshold\": 200\n" +
			"\t\t\t\t\t},\n" +
			"\t\t\t\t\t\"tccbwe\": {\n" +
			"\t\t\t\t\t\t\"enable\": true,\n" +
			"\t\t\t\t\t\t\"intergrate_tcc\": true\n" +
			"\t\t\t\t\t}\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"engine_VPM\": {\n" +
			"\t\t\t\t\t\"enable_bframe_decode\": true\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"engine_firstFrame\": {\n" +
			"\t\t\t\t\t\"force_to_send_last_packet_enabled\": true,\n" +
			"\t\t\t\t\t\"fps_limit_seconds\": 1,\n" +
			"\t\t\t\t\t\"store_packet_enabled\": true\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"engine_videocodec\": {\n" +
			"\t\t\t\t\t\"bytevc1\": {\n" +
			"\t\t\t\t\t\t\"hw_dec\": {\n" +
			"\t\t\t\t\t\t\t\"enable\": true\n" +
			"\t\t\t\t\t\t}\n" +
			"\t\t\t\t\t},\n" +
			"\t\t\t\t\t\"hw_decode_smooth_output\": false,\n" +
			"\t\t\t\t\t\"specl_cfg\": {\n" +
			"\t\t\t\t\t\t\"dec_slow_send_strategy\": {\n" +
			"\t\t\t\t\t\t\t\"max_allowed_cache_frames\": 0\n" +
			"\t\t\t\t\t\t}\n" +
			"\t\t\t\t\t}\n" +
			"\t\t\t\t},\n" +
			"\t\t\t\t\"targetCodec\": \"ByteVC1\"\n" +
			"\t\t\t},\n" +
			"\t\t\t\"FallbackThreshold\": 5000,\n" +
			"\t\t\t\"HWDecodeOverloadMaxNum\": 30,\n" +
			"\t\t\t\"MaxRetryCount\": 20,\n" +
			"\t\t\t\"PlayingLogInterval\": 2000,\n" +
			"\t\t\t\"RtcProfileParameter\": {\n" +
			"\t\t\t\t\"alog_has_rts\": 1,\n" +
			"\t\t\t\t\"audio_pre_threshold\": 3000,\n" +
			"\t\t\t\t\"auido_frames_max_in_cache\": 150,\n" +
			"\t\t\t\t\"pc_bundle_policy\": 0,\n" +
			"\t\t\t\t\"enable_parse_mediainfo_from_sdp\": 1,\n" +
			"\t\t\t\t\"audio_to_sleep_threshold\": 0,\n" +
			"\t\t\t\t\"decoder_frames_limit\": 10,\n" +
			"\t\t\t\t\"enable_gles_cache_flexible\": 1,\n" +
			"\t\t\t\t\"enable_gles_texture_cache\": 1,\n" +
			"\t\t\t\t\"enable_oes_render_limit_video_size\": 1,\n" +
			"\t\t\t\t\"enable_rts_log_to_alog\": 0,\n" +
			"\t\t\t\t\"enable_rts_render_avsync\": 1,\n" +
			"\t\t\t\t\"enable_sync_buffer_timestamp_adjust\": 1,\n" +
			"\t\t\t\t\"firstframe_timeout\": 800,\n" +
			"\t\t\t\t\"fix_log_crash\": 1,\n" +
			"\t\t\t\t\"gles_cache_initial_texture_count\": 3,\n" +
			"\t\t\t\t\"gles_cache_max_texture_count\": 10,\n" +
			"\t\t\t\t\"gles_cache_use_sleep\": 0,\n" +
			"\t\t\t\t\"max_expand_change_scale\": 30,\n" +
			"\t\t\t\t\"max_shrink_change_scale\": 20,\n" +
			"\t\t\t\t\"rtsplay_udp_start_timeout\": 300,\n" +
			"\t\t\t\t\"use_fdk_aac\": 0,\n" +
			"\t\t\t\t\"use_pre_codec\": 1,\n" +
			"\t\t\t\t\"video_pre_threshold\": 3000\n" +
			"\t\t\t},\n" +
			"\t\t\t\"RtsOn32BitOff\": 1\n" +
			"\t\t}\n" +
			"\t}";

	/**
	 * Returns null instead of throwing when the text is not a valid URL, including null input,
	 * because any Exception from the constructor is caught and only logged at debug level.
	 */
	public final static URL build ( String url ) {

		URL u = null;
		try {
			u = new URL(url);
		}
		catch ( Exception e ) {
			MyLog.d( TAG, e.toString() );
		}

		return u;
	}

	/**
	 * The result has the shape {"common":{"auto":{...}}, "data":{"<res>":{"main":{<format>:url,
	 * "sdk_params":{...}}, "backup":{...}}}}. A stream is skipped when its resolution string, URL
	 * or format string is empty.
	 */
	public static JSONObject buildStreamDataJson( VeLivePlayerStreamData streamDataSources, VeLivePlayerConfiguration config) {
		JSONObject jStreamData = new JSONObject();
		try {
			JSONObject jDataInfo = new JSONObject();
			List<String> resInfoList = new ArrayList<>();

			// Main streams go first, so a resolution seen in both lists takes its place in the ABR
			// list from the main list.
			List<VeLivePlayerStreamData.VeLivePlayerStream> muxStreamList = new ArrayList<>();
			if (streamDataSources.mainStreamList != null) {
				muxStreamList.addAll(streamDataSources.mainStreamList);
			}

			if (streamDataSources.backupStreamList != null) {
				muxStreamList.addAll(streamDataSources.backupStreamList);
			}

			Map<String, JSONObject> resInfoJsonMap = new HashMap<>();
			if (muxStreamList.size() > 0) {
				for (VeLivePlayerStreamData.VeLivePlayerStream data : muxStreamList) {
					String resolution = LiveUtils.convertResolutionStr(data.resolution);
					if (!TextUtils.isEmpty(resolution)) {
						JSONObject jStreamInfo = null;
						JSONObject jResInfo = null;
						String streamFormat = LiveUtils.convertFormatStr(data.format);
						if (!TextUtils.isEmpty(data.url) && !TextUtils.isEmpty(streamFormat)) {
							// The ABR list names each resolution with a usable stream once.
							if (!resInfoList.contains(resolution)) {
								resInfoList.add(resolution);
							}
							// Streams sharing a resolution and stream type write into the same
							// object. For example, two main 720p streams with different formats
							// end up as one "main" object holding both format keys and their URLs.
							if (!resInfoJsonMap.isEmpty() && resInfoJsonMap.get(resolution) != null) {
								jStreamInfo = resInfoJsonMap.get(resolution);
								if (jStreamInfo != null) {
									jResInfo = jStreamInfo.optJSONObject(data.streamType == VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeMain ? "main" : "backup");
								}
							}

							if (jResInfo == null) {
								jResInfo = new JSONObject();
							}

							// RTM streams are stored under the key "lls" rather than their
							// converted format string, matching the "lls" SuggestFormat written
							// below.
							if (data.format.equals(VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatRTM)) {
								jResInfo.put("lls", data.url);
							} else {
								jResInfo.put(streamFormat, data.url);
							}

							// A new sdk_params object is built for every stream and replaces the
							// previous one in the shared object, so the last stream of a given
							// resolution and type decides it. The bitrate is multiplied by 1000,
							// so 2000 becomes 2000000.
							JSONObject jSdkParams = new JSONObject();
							jSdkParams.put("vbitrate", data.bitrate * 1000L);
							String suggestFormat = LiveUtils.convertFormatStr(streamDataSources.defaultFormat);
							// Throws NullPointerException if defaultFormat is null.
							if (streamDataSources.defaultFormat.equals(VeLivePlayerDef.VeLivePlayerFormat.VeLivePlayerFormatRTM)) {
								jSdkParams.put("SuggestFormat", "lls");

								// A non-empty strategy config wins over the built-in constant.
								// Either way the text must parse as JSON, or a JSONException ends
								// the whole build.
								String llsConfig = PlayerStrategyConfig.getLLSConfig();
								if (TextUtils.isEmpty(llsConfig)) {
									llsConfig = LLSConfig;
								}
								JSONObject json = new JSONObject(llsConfig);

								if (config != null) {
									// The outer test is true exactly when one of the two inner
									// tests is. With hardware decoding on and a 3000 ms timeout,
									// only the timeout branch runs. A timeout of 5000, 0 or below
									// leaves both timing values from the config unchanged.
									if (!config.enableHardwareDecode || (config.networkTimeoutMs != 5000) && config.networkTimeoutMs > 0) {
										if (!config.enableHardwareDecode) {
											JSONObject engineObj = json.optJSONObject("EngineParams");
											// Replacing engine_videocodec as a whole drops every
											// other key it held, such as the smooth-output and
											// slow-send settings in the built-in config. It also
											// turns off hardware decoding for h264, not only
											// bytevc1. The config must contain an EngineParams
											// object for this step.
											JSONObject codecObj = new JSONObject("{\"bytevc1\": {\"hw_dec\": {\"enable\": false}},\"h264\": {\"hw_dec\": {\"enable\": false}}}");
											engineObj.put("engine_videocodec", codecObj);
											json.put("EngineParams", engineObj);
										}

										if (config.networkTimeoutMs != 5000 && config.networkTimeoutMs > 0) {
											// The same timeout drives both the fallback threshold
											// and the RTC first-frame timeout. This step expects
											// the config to contain a RtcProfileParameter object.
											json.put("FallbackThreshold", config.networkTimeoutMs);
											JSONObject rtcPro = json.optJSONObject("RtcProfileParameter");
											rtcPro.put("firstframe_timeout", config.networkTimeoutMs);
										}
									}
								}

								// The edited config is nested as a JSON object, not as a string.
								jSdkParams.put("LLSConfig", json);
							} else {
								jSdkParams.put("SuggestFormat", suggestFormat);
							}

							String suggestProtocol = LiveUtils.convertProtocolStr(streamDataSources.defaultProtocol);
							// With an empty protocol string neither SuggestProtocol nor any QUIC
							// keys are written.
							if (!TextUtils.isEmpty(suggestProtocol)) {
								jSdkParams.put("SuggestProtocol", suggestProtocol);

								//使用quic 填充一些默认值
								if (suggestProtocol.equals("quic")) {
									// Fixed QUIC values are used only when the strategy supplies
									// no QUIC object; otherwise that object is handed to
									// mergeJSONObject together with this stream's params.
									JSONObject quicObj = PlayerStrategyConfig.getQuicConfig();
									if (quicObj == null) {
										jSdkParams.put("EnableSaveSCFG", 1);
										jSdkParams.put("ProtocolDowngrade", 1);
										jSdkParams.put("QuicVersion", 43);
									}else {
										PlayerStrategyConfig.mergeJSONObject(quicObj,jSdkParams);
									}
								}
							}

							// ABR method settings are merged into each stream's params by the same
							// enableAbr test that later decides whether the "common" block is
							// written.
							if (PlayerStrategyConfig.enableAbr(streamDataSources.enableABR)) {
								JSONObject abrStrategyObj = PlayerStrategyConfig.getAbrMethodConfig();
								PlayerStrategyConfig.mergeJSONObject(abrStrategyObj,jSdkParams);
							}

							// Network-adapt settings are merged only when the strategy produces
							// them.
							JSONObject generateNetAdaptObj = PlayerStrategyConfig.generateNetAdapt();
							if (generateNetAdaptObj != null) {
								PlayerStrategyConfig.mergeJSONObject(generateNetAdaptObj,jSdkParams);
							}

							jResInfo.put("sdk_params", jSdkParams);

							if (jStreamInfo == null) {
								jStreamInfo = new JSONObject();
							}

							// The main or backup slot is chosen by stream type again, so a
							// stream's entry always lands in the slot it was read from. Storing it
							// back in the map is needed only for a resolution's first stream.
							jStreamInfo.put(data.streamType == VeLivePlayerDef.VeLivePlayerStreamType.VeLivePlayerStreamTypeMain ? "main" : "backup", jResInfo);
							resInfoJsonMap.put(resolution, jStreamInfo);
						}
					}
				}
			}
			// HashMap iteration order is unspecified, so resolution keys under "data" do not
			// follow stream order; only the "list" array below keeps first-seen order.
			for (Map.Entry<String, JSONObject> entry : resInfoJsonMap.entrySet()) {
				jDataInfo.put(entry.getKey(), entry.getValue());
			}

			if (PlayerStrategyConfig.enableAbr(streamDataSources.enableABR)) {
				JSONObject jCommonInfo = new JSONObject();
				JSONObject jAutoInfo = new JSONObject();
				// "enable" is written as the string "1", while "enable_origin_resolution" below is
				// the number 1.
				jAutoInfo.put("strategy", "abr_bb_4live");
				jAutoInfo.put("enable", "1");

				// The default resolution is written as converted, even when it is not in the list
				// of resolutions with usable streams.
				String defaultResolution = LiveUtils.convertResolutionStr(streamDataSources.defaultResolution);
				jAutoInfo.put("default", defaultResolution);
				JSONArray jListInfo = new JSONArray();
				for (String resStr : resInfoList) {
					jListInfo.put(resStr);
				}
				jAutoInfo.put("list", jListInfo);

				jAutoInfo.put("enable_origin_resolution", 1);

				jCommonInfo.put("auto", jAutoInfo);
				jStreamData.put("common", jCommonInfo);
			}

			jStreamData.put("data", jDataInfo);
		}
		catch ( JSONException e ) {
			e.printStackTrace();
		}

		// Never null. After a JSONException it holds only what was added before the failure, which
		// may be an empty object with no "data" key.
		return jStreamData;
	}
}
