/*
 * Fetches a URL with HttpURLConnection and returns the whole response body as one string.
 */
package com.zentedor.app;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {

	public String readUrl(String mapsApiDirectionsUrl) throws IOException {
		String Data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(mapsApiDirectionsUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = null;

			// Lines are joined without separators, so a body of two lines a and b returns ab.
			while ((line = bReader.readLine()) != null)
				sb.append(line);

			Data = sb.toString();

			bReader.close();

		} catch (Exception e) {
			Log.d("Exception while reading url", e.toString());

		} finally {
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return Data;

	}

}
