/*
 * Searches the mobile Hulu XML feed for up to 100 titles matching the joined query. The start and
 * end callbacks fill one Result per video element through curResult, setting the episode and
 * season counts to 0 or 1, and the end callback drops entries of the wrong type. doInBackground
 * then rates each result and, for TV, splits a subscription result into a free copy and a
 * subscription copy when their counts differ, each titled with its counts.
 */
package com.evmelio.streamline;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HuluParser extends Searcher
{
	HuluParser( final ResultAdapter adapter, final List<Result> resultList, final View view, Integer type )
	{
		super( adapter, resultList, view, type );
	}

	@Override
	protected List<Result> doInBackground( final String... params )
	{
		String baseUrl = "http://m.hulu.com/search?dp_identifier=hulu&query=name:";
		String postUrl = "&items_per_page=100&page=1";
		String title = "";
		for ( String s : params )
		{
			title += s;
		}
		List<Result> rl;
		final String u = baseUrl + URLEncoder.encode( title ) + postUrl;
		Log.i( "hulu", u );
		rl = parseURL( u );
		if ( rl != null )
		{
			// Split-off free copies are collected here and appended after the loop, since adding
			// to rl while iterating it would make the iterator fail.
			final List<Result> rl2 = new Vector<Result>();
			for ( Result r : rl )
			{
				r.fit = rate( r.title, title );
				// When the subscription counts equal the free counts, one free entry is kept and
				// no split is made. A free result is not split either.
				if ( r.subscription && ( r.subVideos == r.videos && r.subSeasons == r.seasons ) )
				{
					// no new free episodes in subscription, consider 'free' only
					r.subscription = false;
				}
				else if ( r.subscription && type == StreamlineActivity.TV )
				{
					final Result r2 = new Result( r ); //free
					r2.subscription = false;
					r2.title += " (" + r.videos + " episode" + ( r.videos > 1 ? "s" : "" ) + " from " + r.seasons + " Season" + ( r.seasons > 1 ? "s" : "" ) + ")";
					r.subscription = true;
					r.title += " (" + r.subVideos + " episode" + ( r.subVideos > 1 ? "s" : "" ) + " from " + r.subSeasons + " Season" + ( r.subSeasons > 1 ? "s" : "" ) + ")";
					// The free copy is kept only when it has free episodes; the subscription
					// original stays in rl either way.
					if ( r2.videos > 0 )
						rl2.add( r2 );
				}
			}
			rl.addAll( rl2 );
			Log.i( "hulu", "Got " + rl.size() + " results" );
		}
		return rl;
	}

	/**
	 * The Result being built between a video start tag and its end tag, and null between entries.
	 */
	private Result curResult = null;

	@Override
	Result processStartElement( final XmlPullParser xpp ) throws XmlPullParserException, IOException
	{
		if ( xpp != null )
		{
			final String name = xpp.getName();
			Log.d( "hulu", name );
			if ( name.equals( "video" ) )
			{
				curResult = new Result();
				// the counts below start at none, not at Result's one video of each kind
				curResult.videos = curResult.subVideos = 0;
			}
			if ( name.equals( "description" ) )
			{
				curResult.desc = xpp.nextText();
			}
			else if ( name.equals( "title" ) )
			{
				curResult.title = xpp.nextText();
			}
			else if ( name.equals( "show-name" ) )
			{
				curResult.title = xpp.nextText();
			}
			else if ( name.equals( "id" ) )
			{
				// Only the first id inside a video sets the link, because url starts null in each
				// new Result.
				if ( curResult.url == null )
					curResult.url = "http://hulu.com/watch/" + xpp.nextText();
			}
			else if ( name.equals( "has-plus-mobile" ) )
			{
				// Counts are set to 1 when these elements are present; this one must also read
				// true.
				if ( Boolean.parseBoolean( xpp.nextText() ) )
					curResult.subSeasons = curResult.subVideos = 1;
			}
			else if ( name.equals( "season-number" ) )
			{
				curResult.seasons = 1;
			}
			else if ( name.equals( "episodes-count" ) )
			{
				curResult.videos = 1;
			}
			else if ( name.equals( "clips-count" ) )
			{
				curResult.clips = Integer.parseInt( xpp.nextText() );
			}
			else if ( name.equals( "is-movie" ) )
			{
				final String movieText = xpp.nextText();
				Log.d( "hulu", movieText );
				curResult.isTv = !Boolean.parseBoolean( movieText );
				// A movie gets a movie count of 1 and a show gets 0, which the MOVIE filter
				// checks.
				curResult.movies = ( curResult.isTv ? 0 : 1 );
			}
		}
		return null;
	}

	@Override
	Result processEndElement( final XmlPullParser xpp )
	{
		Result r = null;
		if ( xpp != null )
		{
			final String name = xpp.getName();
			// A closing videos tag after the last entry finds curResult already null, so no Result
			// is returned twice.
			if ( name.equals( "video" ) || name.equals( "videos" ) )
				if ( curResult != null )
				{
					// if there's no free episode left, count as subscription result
					curResult.subscription = curResult.videos - curResult.subVideos <= 0;
					r = curResult;
					curResult = null;
					Log.i( "hulu", r.title );
					// TV keeps shows with any episode or plus count; MOVIE keeps non-shows that
					// are movies or have plus videos; any other type keeps everything.
					switch ( type )
					{
					case StreamlineActivity.TV:
						if ( !r.isTv || ( r.videos == 0 && r.subVideos == 0 && r.subSeasons == 0 ) )
							r = null;
						break;
					case StreamlineActivity.MOVIE:
						if ( r.isTv || ( r.movies == 0 && r.subVideos == 0 ) )
						{
							Log.i( "hulu", r.title + " is not a movie: " + r.isTv.toString() + " " + r.movies + " " + r.subVideos );
							r = null;
						}
						break;
					}
				}
		}
		return r;
	}

	@Override
	Result processText( final XmlPullParser xpp )
	{
		return null;
	}

}
