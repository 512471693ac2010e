package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text for HTTP headers and the like.
 */
public class Base64Coder
{
	/**
	 * Encodes the UTF-8 bytes, so "ab" gives "YWI="; null text throws.
	 */
	public static String encodeString(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
