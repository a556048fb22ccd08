package com.ss.videoarch.liveplayer.config;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's strategy settings, as a settings server sends them; the library's caller hands
 * them in through updateConfig. Keys read: LLSConfig, QuicConfig, EnableABR, AbrMethodConfig,
 * NetAdapt.
 */
public class PlayerStrategyConfig {

	/**
	 * Starts empty, so every getter gives its default until updateConfig runs.
	 */
	private static JSONObject sConfig = new JSONObject();

	public static void updateConfig( JSONObject config ) {
		// Replaces the whole set, so keys missing from config go back to their defaults. config
		// must not be null, since every getter reads it directly.
		sConfig = config;
	}

	/** The LLSConfig text, "" when none. */
	public static String getLLSConfig() {
		return sConfig.optString("LLSConfig");
	}

	public static JSONObject getQuicConfig() {
		// null when the key is absent or not an object.
		return sConfig.optJSONObject("QuicConfig");
	}

	/** The caller's flag, unless the settings switch ABR off with EnableABR 0. */
	public static boolean enableAbr( boolean enable ) {
		return enable && sConfig.optInt("EnableABR", 1) != 0;
	}

	public static JSONObject getAbrMethodConfig() {
		JSONObject abrMethodConfig = sConfig.optJSONObject("AbrMethodConfig");
		// Never null, so callers can merge it without a check.
		return abrMethodConfig != null ? abrMethodConfig : new JSONObject();
	}

	public static JSONObject generateNetAdapt() {
		// null when the key is absent or not an object.
		return sConfig.optJSONObject("NetAdapt");
	}

	/** Puts each key of from into to. */
	public static void mergeJSONObject( JSONObject from, JSONObject to ) throws JSONException {
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A key already in to is overwritten.
			to.put(key, from.get(key));
		}
	}
}
