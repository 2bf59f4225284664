/*
 * Besides the two print commands, search(), finished() and status() are helpers that the other
 * tests call. search() drives the main screen, builds the ResultsActivity it starts, then pumps
 * the main looper until every Searcher has finished. status() turns a provider's status row into a
 * word.
 */
package com.evmelio.streamline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmelio.webviewactivity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ProviderServer;

/**
 * The start commands, with Robolectric as the host (not part of the test run). app() searches
 * from the main screen for -Dterm as TV or a movie (-Dtype=tv or movie) against the provider
 * stand-in and prints each provider's status and each result row. web() opens WebViewActivity
 * and prints the page it shows, then the page each of its buttons loads.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
	/**
	 * ROWS and NAMES are parallel: the same index names the same provider.
	 */
	static final int[] ROWS = { R.id.googLayout, R.id.amazLayout, R.id.huluLayout, R.id.itunesLayout };
	static final String[] NAMES = { "Google Play", "Amazon", "Hulu", "iTunes" };

	@Test
	public void app() throws Exception
	{
		final ProviderServer server = ProviderServer.start();
		try
		{
			// The term defaults to "the office"; any type but "movie", unset included, searches
			// TV.
			final ResultsActivity results = search( System.getProperty( "term", "the office" ), !"movie".equals( System.getProperty( "type" ) ) );
			for ( int i = 0; i < ROWS.length; i++ )
				System.out.println( NAMES[i] + ": " + status( results.findViewById( ROWS[i] ) ) );
			for ( int i = 0; i < results.ra.getCount(); i++ )
			{
				final Result r = results.ra.getItem( i );
				System.out.println( r.title + " | " + r.desc + " | " + r.url );
			}
		} finally
		{
			// The server is closed even when the search throws, so its port is released.
			server.stop();
		}
	}

	@Test
	public void web()
	{
		final WebViewActivity web = Robolectric.setupActivity( WebViewActivity.class );
		final WebView page = web.findViewById( R.id.mainWeb );
		System.out.println( "shown: " + shadowOf( page ).getLastLoadedUrl() );
		final ViewGroup buttons = web.findViewById( R.id.ButtonLayout );
		for ( int i = 0; i < buttons.getChildCount(); i++ )
		{
			final Button b = (Button) buttons.getChildAt( i );
			// Each click loads that button's page, and the WebView's last loaded URL then shows
			// which page it was.
			b.performClick();
			System.out.println( b.getText() + ": " + shadowOf( page ).getLastLoadedUrl() );
		}
	}

	/** Types the term on the main screen, picks TV or Movie, presses Go and opens the results it asks for. */
	static ResultsActivity search( final String term, final boolean tv ) throws InterruptedException
	{
		final StreamlineActivity main = Robolectric.setupActivity( StreamlineActivity.class );
		( (TextView) main.findViewById( R.id.editText1 ) ).setText( term );
		( (RadioGroup) main.findViewById( R.id.tv ).getParent() ).getChildAt( tv ? 0 : 1 ).performClick();
		main.findViewById( R.id.go ).performClick();
		final Intent started = shadowOf( main ).getNextStartedActivity();
		// The Intent from Go is passed in, so the results screen gets the term and kind as if the
		// app had launched it.
		final ResultsActivity results = Robolectric.buildActivity( ResultsActivity.class, started ).setup().get();
		// The loop runs at most 400 rounds of 50 ms, about 20 seconds, and each round idles the
		// main looper so that work posted by the searchers runs. It can end with searchers
		// unfinished, and callers then see "still running".
		for ( int i = 0; i < 400 && !finished( results ); i++ )
		{
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		return results;
	}

	static boolean finished( final ResultsActivity results )
	{
		// An empty searchers list counts as finished, so a search with every provider off returns
		// at once.
		for ( Searcher s : results.searchers )
			if ( s.getStatus() != AsyncTask.Status.FINISHED )
				return false;
		return true;
	}

	static String status( final View row )
	{
		// A hidden row is "off" before its good and bad markers are read, and a row with neither
		// marker shown is "still running".
		if ( row.getVisibility() != View.VISIBLE )
			return "off";
		if ( row.findViewById( R.id.good ).getVisibility() == View.VISIBLE )
			return "found";
		if ( row.findViewById( R.id.bad ).getVisibility() == View.VISIBLE )
			return "nothing found";
		return "still running";
	}
}
