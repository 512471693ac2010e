package com.eg;

import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Address helpers for targets named by IPv4 address, IPv6 address or host name.
 */
public class IPV6Helper
{
	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");

	public static boolean validateIPV4(String ip)
	{
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}

	public static boolean validateIPV6(String ip)
	{
		if (ip == null)
			return false;
		String addr = ip.trim();
		// Brackets around an address, as written in a URL, are stripped before the check.
		if (addr.startsWith("[") && addr.endsWith("]"))
			addr = addr.substring(1, addr.length() - 1);
		// A value without a colon is refused before getByName, so a plain host name never leads to
		// a DNS lookup here.
		if (addr.indexOf(':') < 0 || !addr.matches("[0-9a-fA-F:.%\\w]+"))
			return false;
		try
		{
			return InetAddress.getByName(addr) instanceof java.net.Inet6Address;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The address as it can be written before ":port" in a URL: an IPv6 address in brackets,
	 * anything else as it is.
	 */
	public static String getValidIPAddress(String host)
	{
		// Input that is already bracketed is returned as is, so brackets are never doubled.
		if (host != null && !host.startsWith("[") && validateIPV6(host))
			return "[" + host.trim() + "]";
		return host;
	}

	/**
	 * The host name of an IPv6 address, or null when it has none.
	 */
	public static String getHostnameForIPV6(String ip)
	{
		try
		{
			String addr = ip.trim().replace("[", "").replace("]", "");
			InetAddress inet = InetAddress.getByName(addr);
			String name = inet.getCanonicalHostName();
			// getCanonicalHostName returns the address text when no name is found; that case maps
			// to null.
			return name.equals(addr) || name.equals(inet.getHostAddress()) ? null : name;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The address a host name resolves to, or null when it does not resolve.
	 */
	public static String getValidIPForHostName(String host)
	{
		try
		{
			return InetAddress.getByName(host.trim()).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
