/*
 * Copies whatever a URL serves into a local file in 8 KB chunks; open, read and write failures
 * reach the caller as exceptions.
 */
package com.galraria.activegs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	/**
	 * Copies what the URL serves into the file at path.
	 */
	public static void getUrl(String _url, String _path) throws MalformedURLException, IOException {
		try (InputStream in = new URL(_url).openStream(); OutputStream out = new FileOutputStream(_path)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, and with a non-empty buffer it blocks rather than
			// returning 0.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
	}
}
