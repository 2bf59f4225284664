package com.evmelio.streamline;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads iTunes Search API JSON. A type of TV searches TV seasons using the collection fields, and
 * any other type searches movies using the track fields.
 */
public class ITunesParser extends Searcher
{

	ITunesParser( final ResultAdapter adapter, final List<Result> resultList, final View view, Integer type )
	{
		super( adapter, resultList, view, type );
	}

	@Override
	protected List<Result> doInBackground( final String... params )
	{
		List<Result> rl;
		String baseUrl = "http://itunes.apple.com/search?term=";
		String postUrl;
		if ( type == StreamlineActivity.TV )
			postUrl = "&media=tvShow&entity=tvSeason";
		else
			postUrl = "&media=movie&entity=movie";
		String title = "";
		for ( String s : params )
		{
			title += s;
		}
		final String u = baseUrl + URLEncoder.encode( title ) + postUrl;
		Log.i( "itunes", u );
		final JSONParser jp = new JSONParser();
		JSONObject jo;
		try
		{
			jo = jp.getJSONFromUrl( u );
		} catch ( final Exception e )
		{
			// Any fetch failure or null response gives null. A missing "results" array gives an
			// empty list.
			return null;
		}
		if ( jo == null )
			return null;
		rl = new Vector<Result>();
		JSONArray results;
		try
		{
			results = jo.getJSONArray( "results" );
		} catch ( final JSONException e )
		{
			e.printStackTrace();
			return rl;
		}
		for ( int i = 0; i < results.length(); i++ )
		{
			JSONObject res;
			try
			{
				// A record that lacks any required key is skipped and the others are kept.
				res = results.getJSONObject( i );
				final Result r = new Result();
				r.title = type == StreamlineActivity.TV ? res.getString( "collectionName" ) : res.getString( "trackName" );
				Log.d( "itunes", r.title );
				r.url = ( type == StreamlineActivity.TV ? res.getString( "collectionViewUrl" ) : res.getString( "trackViewUrl" ) );
				if ( r.url.contains( "?" ) )
					r.url += "&partnerID=30&siteID=YOUR_SITE_ID"; // itunes affiliate
				Log.i( "itunes", r.url );
				r.desc = res.getString( "longDescription" );
				// A movie counts as a single video.
				r.videos = type == StreamlineActivity.TV ? res.getInt( "trackCount" ) : 1;
				r.seasons = 1;
				r.isTv = type == StreamlineActivity.TV;
				r.fit = rate( r.title, title );
				rl.add( r );
			} catch ( final JSONException e )
			{
				e.printStackTrace();
			}
		}
		// aggregate results, countings type and number of seasons
		if ( type == StreamlineActivity.TV )
		{
			Set<Result> rs = new HashSet<Result>();
			for ( int i = 0; i < rl.size(); i++ )
			{
				Result r = rl.get( i );
				if ( r.isTv )
				{
					// Strips ", Season N" so that later seasons of the same show can be matched.
					r.title = r.title.replaceAll( ", Season [0-9]+$", "" ).trim();
					r.fit = rate( r.title, title );
					final List<Result> remL = new Vector<Result>();
					for ( int j = i + 1; j < rl.size(); j++ )
					{
						Result r2 = rl.get( j );
						// Later titles keep their suffix, so it is stripped before they are
						// compared. For example, seasons 1 and 2 with 10 and 12 tracks become
						// "Show (22 episodes from 2 Seasons)".
						if ( r2.title.replaceAll( ", Season [0-9]+$", "" ).trim().equals( r.title ) )
						{
							r.seasons++;
							r.videos += r2.videos;
							remL.add( r2 );
						}
					}
					// Only entries after index i are removed, so the index i stays valid.
					rl.removeAll( remL );
					r.title += " (" + r.videos + " episode" + ( r.videos > 1 ? "s" : "" ) + " from " + r.seasons + " Season" + ( r.seasons > 1 ? "s" : "" ) + ")";
					rs.add( r );
				}
			}
			rl.clear();
			rl.addAll( rs );
		}
		Log.i( "itunes", "Got " + rl.size() + " results" );
		return rl;
	}

	@Override
	Result processStartElement( final XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		return null;
	}

	@Override
	Result processEndElement( final XmlPullParser xpp )
	{
		return null;
	}

	@Override
	Result processText( final XmlPullParser xpp )
	{
		return null;
	}

}
