/*
 * Searches the instant-video catalogue for the joined query and scrapes each result item into a
 * Result, skipping titles already seen. Entries are marked TV from "episode" or "season" text and
 * marked subscription from a "$0.00" price. Only entries of the requested type are kept, and TV
 * seasons of one show are merged through Result's equality on title and subscription, with a
 * season count appended. A failed scrape gives null; otherwise the merged set replaces the scraped
 * list.
 */
package com.evmelio.streamline;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Scrapes the instant-video search page with jsoup. A type of TV keeps only TV entries and a type
 * of MOVIE keeps only non-TV entries.
 */
public class AmazonParser extends Searcher
{
	AmazonParser( final ResultAdapter adapter, final List<Result> resultList, final View view, Integer type )
	{
		super( adapter, resultList, view, type );
	}

	@Override
	protected List<Result> doInBackground( final String... params )
	{
		String baseUrl = "http://www.amazon.com/s/ref=nb_sb_noss?url=search-alias%3Dinstant-video&field-keywords=";
		String postUrl = "";
		String title = "";
		for ( String s : params )
		{
			title += s;
		}
		List<Result> rl;
		final String u = baseUrl + URLEncoder.encode( title ).replace( " ", "+" ) + postUrl;
		Log.i( "amazon", u );
		final Document d = scrapeURL( u );
		if ( d != null )
		{
			rl = new Vector<Result>();
			// Each hit is an li whose id starts with "result_", and its right-hand column holds
			// the title link.
			final Elements data = d.select( "li[id^=result_]" );
			Log.i( "amazon", "Got " + data.size() + " results" );
			for ( int i = 0; i < data.size(); i++ )
			{
				// Any exception while reading one item, such as a missing title link, drops only
				// that item and the loop goes on.
				try
				{
					final Element titleEl = data.get( i ).select( "div.a-col-right" ).first();
					if ( titleEl != null )
					{
						final Elements priceEls = data.get( i ).select( "span.s-price" );
						final Elements tvEls = data.get( i ).select( "span" );
						final Result r = new Result();
						r.title = titleEl.select( "a[href]" ).first().text();
						// Removing "[HD]" gives HD and standard copies the same title, so the
						// duplicate check below keeps whichever comes first.
						r.title = r.title.replace( "[HD]", "" ).trim();
						Boolean isRepeat = false;
						for ( Result testr : rl )
						{
							if ( r.title.equals( testr.title ) )
								isRepeat = true;
						}
						if ( !isRepeat )
						{
							Log.i( "amazon", "TITLE: " + r.title );
							r.url = titleEl.select( "a[href]" ).first().attr( "href" );
							Log.i( "amazon", "URL: " + r.url );
							r.desc = "";
							r.fit = rate( r.title, title );
							try
							{
								for ( Element priceEl : priceEls )
								{
									Log.i( "amazon", "PRICE ELEMENT: " + priceEl.text() );
									// A zero price marks the entry as included with a
									// subscription; otherwise subscription keeps Result's default
									// of false.
									if ( priceEl.text().contains( "$0.00" ) )
									{
										r.subscription = true;
									}
								}
							} catch ( NullPointerException e )
							{
								Log.i( "amazon", "error in price els" );
								r.subscription = false;
							}
							r.isTv = false;
							try
							{
								for ( Element tvEl : tvEls )
								{
									// The title test runs again for every span, so a title
									// containing "season" marks the entry TV even when no span
									// does.
									r.isTv |= tvEl.text().toLowerCase().contains( "episode" )
											|| tvEl.text().toLowerCase().contains( "season" )
											|| r.title.toLowerCase().contains( "episode" )
											|| r.title.toLowerCase().contains( "season" );
									Log.i( "amazon", "TV ELEMENT" + r.isTv + ": " + tvEl.text() );
								}
							} catch ( Exception e )
							{
								Log.i( "amazon", "error in tv els" );
								e.printStackTrace();
							}
							rl.add( r );
						}
					}
				} catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			// HashSet keeps the first of any results equal by title and subscription, so later
			// seasons collapse into the first once their suffix is stripped.
			Set<Result> set = new HashSet<Result>();
			// aggregate results, countings type and number of seasons
			for ( Result r : rl )
			{
				if ( r.isTv && type.intValue() == StreamlineActivity.TV )
				{
					// Only titles ending in "Season N" get a count of 1, in seasons when
					// subscription and in subSeasons otherwise.
					if ( Pattern.matches( "^.*Season [0-9]+$", r.title ) )
					{
						if ( r.subscription )
							r.seasons = 1;
						else
							r.subSeasons = 1;
					}
					r.title = r.title.replaceAll( "Season [0-9]+$", "" ).trim();
					r.fit = rate( r.title, title );
					set.add( r );
				}
				else if ( !r.isTv && type.intValue() == StreamlineActivity.MOVIE )
					set.add( r );
			}
			for ( Result r : set )
			{
				for ( Result subr : rl )
				{
					// Titles in rl were changed in place, so seasons of one show hash alike. The
					// kept result is also in rl and comes first among its equals, so it adds
					// itself: for subscription Season 1 and Season 2, seasons goes 1, 2, 3.
					if ( subr.hashCode() == r.hashCode() )
					{
						r.seasons += subr.seasons;
						r.subSeasons += subr.subSeasons;
					}
				}
			}
			// append the season count to each title
			for ( Result r : set )
			{
				if ( r.seasons > 0 )
				{
					// The decrement undoes that self-count, so 3 becomes 2 and the title reads
					// "Show (2 Seasons)".
					r.seasons--;
					r.title += " (" + r.seasons + " Season" + ( r.seasons > 1 ? "s" : "" ) + ")";
				}
				else if ( r.subSeasons > 0 )
				{
					r.subSeasons--;
					r.title += " (" + r.subSeasons + " Season" + ( r.subSeasons > 1 ? "s" : "" ) + ")";
				}
			}
			// rl now follows HashSet iteration order, not page order.
			rl.clear();
			rl.addAll( set );
		}
		else
			rl = null;
		return rl;
	}

	/**
	 * This searcher reads HTML, so each XML callback returns null.
	 */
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
