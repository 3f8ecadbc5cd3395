/*
 * Reports whether the JVM's os.name property contains "linux", ignoring case.
 */
package com.zenbetra.pngtuber;

public class OS {
	
	public static boolean isLinuxOs() {
		return System.getProperty("os.name", "").toLowerCase().contains("linux");
	}

}
