/*
 * Fetches a URL, reads the body line by line as UTF-8 and hands the joined text to JSONObject; the
 * finally disconnects both after success and when reading or parsing throws.
 */
package com.evmelio.streamline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the body as one JSON object. A failed fetch or parse throws.
 */
public class JSONParser
{
	public JSONObject getJSONFromUrl( final String u ) throws IOException, JSONException
	{
		final HttpURLConnection urlConnection = (HttpURLConnection) new URL( u ).openConnection();
		try
		{
			final BufferedReader reader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream(), "UTF-8" ) );
			final StringBuilder body = new StringBuilder();
			String line;
			// readLine drops line ends, so each one is put back as '\n' before the text is parsed.
			while ( ( line = reader.readLine() ) != null )
				body.append( line ).append( '\n' );
			return new JSONObject( body.toString() );
		} finally
		{
			urlConnection.disconnect();
		}
	}
}
