package com.ss.videoarch.liveplayer.utils;

import com.ss.videoarch.liveplayer.VeLivePlayerDef;

import java.util.Locale;

/**
 * The enums as the strings the player engine takes: the constant's name after its prefix, in
 * lower case ("hd", "flv", "quic"); "" for null.
 */
public class LiveUtils {

	public static String convertResolutionStr( VeLivePlayerDef.VeLivePlayerResolution resolution ) {
		return lowerCaseName(resolution, "VeLivePlayerResolution");
	}

	public static String convertFormatStr( VeLivePlayerDef.VeLivePlayerFormat format ) {
		return lowerCaseName(format, "VeLivePlayerFormat");
	}

	public static String convertProtocolStr( VeLivePlayerDef.VeLivePlayerProtocol protocol ) {
		return lowerCaseName(protocol, "VeLivePlayerProtocol");
	}

	/**
	 * Only prefix's length is used; it must be the enum's own name prefix, or the cut lands in the
	 * wrong place.
	 */
	private static String lowerCaseName( Enum<?> value, String prefix ) {
		if (value == null) {
			return "";
		}
		// Locale.ROOT keeps the result the same under every device locale. For example,
		// VeLivePlayerProtocolQUIC gives "quic".
		return value.name().substring(prefix.length()).toLowerCase(Locale.ROOT);
	}
}
