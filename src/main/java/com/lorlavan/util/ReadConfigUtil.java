package com.lorlavan.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings in system.properties on the classpath.
 */
public class ReadConfigUtil {

	private static Properties props = new Properties();
	static {
		try (InputStream in = ReadConfigUtil.class.getResourceAsStream("/system.properties")) {
			props.load(in);
		} catch (Exception e) {
			// Every key then reads as null, and LJSearch keeps its defaults.
		}
	}

	/**
	 * @return the value of key, or null when it is missing
	 */
	public static String getValue(String key) {
		return props.getProperty(key);
	}
}
