/*
 * Searches the Play Store movies category for the joined query and turns each result card into a
 * Result with its title, an absolute link and a fit score against the query. A failed scrape
 * yields an empty list rather than null.
 */
package com.evmelio.streamline;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Scrapes the Play Store movies search. A type of TV requests docType 18 and tags the results as
 * TV, and any other type requests docType 6.
 */
public class GoogleParser extends Searcher
{
	GoogleParser( final ResultAdapter adapter, final List<Result> resultList, final View view, Integer type )
	{
		super( adapter, resultList, view, type );
	}

	@Override
	protected List<Result> doInBackground( final String... params )
	{
		final List<Result> rl = new Vector<Result>();
		String baseUrl = "https://play.google.com/store/search?q=";
		String postUrl = "&c=movies";
		String title = "";
		for ( String s : params )
		{
			title += s;
		}
		// The store filters by type through docType, so the results need no filtering afterwards
		// and isTv is set from the requested type.
		if ( type == StreamlineActivity.TV )
			postUrl += "&docType=18";
		else
			postUrl += "&docType=6";
		final String u = baseUrl + URLEncoder.encode( title ) + postUrl;
		Log.i( "google", u );
		final Document d = scrapeURL( u );
		if ( d != null )
		{
			Log.i( "google", "baseuri: " + d.baseUri() );
			final Elements items = d.select( "div.details" );
			Log.i( "google", "Got " + items.size() + " results" );
			Result r;
			for ( Element element : items )
			{
				final Element titleEl = element.select( "a.title" ).first();
				r = new Result();
				r.title = titleEl.attr( "title" );
				Log.i( "google", r.title );
				// The card's href is site-relative, so the host is prefixed to make a link the
				// click handler can open.
				r.url = "https://play.google.com" + titleEl.attr( "href" );
				r.desc = "";
				r.fit = rate( r.title, title );
				r.isTv = type == StreamlineActivity.TV;
				rl.add( r );
			}
		}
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
