/*
 * Provides static helpers that open a URL in the system browser, draw text inside a box of
 * line-drawing characters, extract the text between two markers, and sleep without a checked
 * exception. Failures in openWebsite are logged rather than thrown.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.Logger;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class Tools {
	
	public static void openWebsite(String url) {
		// Only spaces are escaped. When OS.isLinuxOs() is true the URL is appended to an xdg-open
		// command; otherwise it goes to Desktop.browse if the desktop supports browsing, and if it
		// does not, an error is logged.
		url = url.replace(" ", "%20");
				
		if (OS.isLinuxOs()) {
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec("xdg-open " + url);
			}
			catch(IOException e) {
				Logger.get().logError("Could not load " + url + " (IOException): " + e.getLocalizedMessage());
			}
			catch(Exception e) {
				Logger.get().logError("Could not load " + url + " (Exception): " + e.getLocalizedMessage());
			}
		}
		else {
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.browse(new URI(url));
				}
				catch(IOException error) {
					Logger.get().logError("Could not load " + url + " (IOException): " + error.getLocalizedMessage());
				}
				catch(URISyntaxException e) {
					Logger.get().logError("Could not load " + url + " (URISyntaxException): " + e.getLocalizedMessage());
				}
				catch(Exception e) {
					Logger.get().logError("Could not load " + url + " (Exception): " + e.getLocalizedMessage());
				}
			}
			else {
				Logger.get().logError("Could not load url because no default browser is available on your system. ");
			}
		}
	}
	
	/**
	 * Splits on newlines, cuts each line into chunks of at most width characters, and pads every
	 * chunk to width inside a border that is width+2 wide. For width 4 and "abcdefg" the rows are
	 * "║ abcd ║" and "║ efg  ║" under a top edge of six ═. String.split drops trailing empty
	 * lines, so a final newline adds no row.
	 */
	public static String renderBoxedLog(int width, String text) {
		
		String[] rawLines = text.split("\n"); 
        List<String> lines = new ArrayList<>();
        for (String raw : rawLines) {
            while (raw.length() > width) {
                lines.add(raw.substring(0, width));
                raw = raw.substring(width);
            }
            lines.add(raw);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("╔");
        for (int i = 0; i < width+2; i++) { sb.append("═"); }
        sb.append("╗\n");
        for (String line : lines) {
            sb.append("║ ").append(line);
            for (int i = 0; i < (width - line.length()); i++) { sb.append(" "); }
            sb.append(" ║\n");
        }
        sb.append("╚");
        for (int i = 0; i < width+2; i++) { sb.append("═"); }
        sb.append("╝");
        return sb.toString();
	}
	
	/**
	 * Returns the text between the first startString and the next endString after it, or "" if
	 * either is absent. The end search begins past the start marker, so parseFrom("x'y'z", "'",
	 * "'") gives "y".
	 */
	public static String parseFrom(String wholeString, String startString, String endString) {
		int start = wholeString.indexOf(startString);
		if (start > -1) {
			int end = wholeString.indexOf(endString, start + startString.length());
			if (end > -1) {
				return wholeString.substring(start+startString.length(), end);
			}
		}
		
		return "";
	}
	
	/**
	 * An interruption ends the sleep early and is ignored.
	 */
	public static void sleep(int millis) {
		try { Thread.sleep(millis); } catch(Exception e) {};
	}

}
