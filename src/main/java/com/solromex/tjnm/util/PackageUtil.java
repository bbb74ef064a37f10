/*
 * Finds a device IPv4 address by walking the network interfaces, and each interface's addresses,
 * in the order the platform returns them.
 */
package com.solromex.tjnm.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息
 */
public class PackageUtil {

	/**
	 * 本机第一个非回环 IPv4 地址（微信下单的 spbill_create_ip），没有时返回 127.0.0.1
	 */
	public static String getLocalIpAddress4() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped. The first match wins, so when several networks
					// are up, the result depends on the enumeration order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also returned when enumeration throws or getNetworkInterfaces returns null.
		return "127.0.0.1";
	}
}
