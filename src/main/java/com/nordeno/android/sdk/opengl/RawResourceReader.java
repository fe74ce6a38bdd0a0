/*
 * Reads a raw resource line by line into one String, ending each line with '\n'. It returns null
 * if reading fails, and the reader is closed in every case.
 */
package com.nordeno.android.sdk.opengl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {
	public static String readTextFileFromRawResource(final Context context, final int resourceId) {

		final InputStream inputStream = context.getResources().openRawResource(resourceId);
		// No charset is given, so the platform default charset decodes the bytes.
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		String nextLine;
		final StringBuilder body = new StringBuilder();

		try {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				// A newline follows every line, including the last, so "\r\n" endings come out as
				// "\n".
				body.append('\n');
			}
		} catch (final IOException e) {
			// The finally block still closes the reader before this null reaches the caller.
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (final IOException e) {
				// Nothing more to do if closing fails.
			}
		}

		return body.toString();
	}
}
