package com.eg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Keeps passwords out of plain sight in test parameters and agent traffic. This is the project's
 * own reversible scheme: the UTF-8 bytes are mixed with a fixed key, and the result is written
 * as "{EG}" plus Base64 (encrypt) or "{EG0}" plus hex digits (oldencrypt, the older form some
 * callers still send). decrypt reads both and hands back unchanged any text in neither form.
 */
public class EgCrypt
{
	private static final String PREFIX = "{EG}";
	private static final String OLD_PREFIX = "{EG0}";
	private static final byte[] KEY = "eG-agent/passwords".getBytes(StandardCharsets.US_ASCII);

	/**
	 * XOR is its own inverse, so the same mix both encodes and decodes. Byte i is also XORed with
	 * the low eight bits of i*31, so one character repeated at different positions gives different
	 * bytes.
	 */
	private static byte[] mix(byte[] data)
	{
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31));
		return out;
	}

	public static String encrypt(String text)
	{
		if (text == null)
			return null;
		// Null stays null.
		return PREFIX + Base64.getEncoder().encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String oldencrypt(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(OLD_PREFIX);
		// Masked to 0..255, so each byte prints as exactly two lowercase hex digits.
		for (byte b : mix(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String decrypt(String text)
	{
		try
		{
			if (text != null && text.startsWith(PREFIX))
				return new String(mix(Base64.getDecoder().decode(text.substring(PREFIX.length()))), StandardCharsets.UTF_8);
			// "{EG0}" has five characters and each byte takes two hex digits, so a well-formed
			// value has odd length. An even length falls through and comes back unchanged.
			if (text != null && text.startsWith(OLD_PREFIX) && text.length() % 2 == 1)
			{
				String hex = text.substring(OLD_PREFIX.length());
				byte[] data = new byte[hex.length() / 2];
				for (int i = 0; i < data.length; i++)
					data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				return new String(mix(data), StandardCharsets.UTF_8);
			}
		}
		catch (IllegalArgumentException e)
		{
			// not our ciphertext after all
		}
		// Plain text, null, and text whose Base64 or hex fails to parse (NumberFormatException is
		// an IllegalArgumentException) come back as given.
		return text;
	}

	/**
	 * Encrypts a password for a test parameter: EgCrypt &lt;password&gt;
	 */
	public static void main(String[] args)
	{
		System.out.println(encrypt(args[0]));
	}
}
