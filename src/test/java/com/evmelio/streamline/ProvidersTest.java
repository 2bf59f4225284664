/*
 * Checks each provider's parsing and the merged result list against ProviderServer, which is
 * started before and stopped after every test. only() switches providers in the same default
 * shared preferences that the settings screen writes. Start.search drives a real search from the
 * main screen. rows() turns the adapter's rows into "title icon" strings, and Start.status reads
 * each provider's status row. The expected titles come from the server's catalog.
 */
package com.evmelio.streamline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ProviderServer;

@RunWith( RobolectricTestRunner.class )
public class ProvidersTest
{
	/**
	 * MainScreenTest reads this too and clicks the settings list by these positions, so the order
	 * must match the screen.
	 */
	static final List<String> KEYS = asList( "pref_google", "pref_amazon", "pref_hulu", "pref_itunes" );
	private ProviderServer server;

	@Before
	public void start() throws Exception
	{
		// The port comes from the providers.port system property, which must be set and must match
		// the proxy settings.
		server = ProviderServer.start();
	}

	@After
	public void stop() throws Exception
	{
		server.stop();
	}

	/** Turns on only these providers, in the preferences that the settings screen writes. */
	private static void only( final List<String> on )
	{
		// commit() writes synchronously, so the values are in place before ResultsActivity reads
		// them. Every key is set, on or off, so nothing from an earlier call survives.
		final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit();
		for ( String key : KEYS )
			e.putBoolean( key, on.contains( key ) );
		e.commit();
	}

	/** Each list row as ResultAdapter draws it: its title and the name of its icon. */
	private static List<String> rows( final ResultsActivity results )
	{
		final ListView list = results.findViewById( R.id.list );
		final List<String> rows = new ArrayList<String>();
		for ( int i = 0; i < results.ra.getCount(); i++ )
		{
			// A null convertView makes the adapter build a fresh row.
			final View row = results.ra.getView( i, null, list );
			// The icon is named by the drawable resource it was made from, so "amazonsub" and
			// "amazon" tell a subscription row from a bought one.
			final int icon = shadowOf( ( (ImageView) row.findViewById( R.id.img ) ).getDrawable() ).getCreatedFromResId();
			rows.add( ( (TextView) row.findViewById( R.id.title ) ).getText() + " " + results.getResources().getResourceEntryName( icon ) );
		}
		return rows;
	}

	/** One provider alone: its rows for a show and for a movie, and its status row. */
	private static void provider( final String key, final int status, final List<String> tv, final List<String> movies ) throws Exception
	{
		only( asList( key ) );
		final ResultsActivity results = Start.search( "the office", true );
		assertEquals( tv, rows( results ) );
		// Only the TV search checks for "found". The movie search uses the shorter term "office",
		// and a title in no catalog must turn the row to "nothing found".
		assertEquals( "found", Start.status( results.findViewById( status ) ) );
		assertEquals( movies, rows( Start.search( "office", false ) ) );
		assertEquals( "nothing found", Start.status( Start.search( "no such title", true ).findViewById( status ) ) );
	}

	@Test
	public void googlePlay() throws Exception
	{
		provider( "pref_google", R.id.googLayout, asList( "The Office google", "The Office Christmas Specials google" ),
				asList( "Office Space google", "Welcome to the Office google" ) );
	}

	@Test
	public void amazonMergesSeasonsAndKeepsSubscriptionApartFromBought() throws Exception
	{
		// The Office's Amazon seasons fold into two rows: one for the single bought season and one
		// for the two seasons on the subscription, each with its season count.
		provider( "pref_amazon", R.id.amazLayout,
				asList( "The Office (1 Season) amazon", "The Office (2 Seasons) amazonsub", "The Office Christmas Specials (1 Season) amazon" ),
				asList( "Office Space amazonsub", "Welcome to the Office amazon" ) );
	}

	@Test
	public void huluTellsFreeFromSubscriptionAndKeepsTheAskedKind() throws Exception
	{
		// A free show keeps the hulu icon, one on the subscription gets hulusub, and its season
		// fields add "1 episode from 1 Season".
		provider( "pref_hulu", R.id.huluLayout, asList( "The Office hulu", "The Office Christmas Specials (1 episode from 1 Season) hulusub" ),
				asList( "Office Space hulusub", "Welcome to the Office hulu" ) );
		// The Hulu server answers both kinds, so this checks that only the TV title for "parks"
		// reaches the list.
		assertEquals( asList( "Parks and Recreation hulu" ), rows( Start.search( "parks", true ) ) );
	}

	@Test
	public void itunesMergesTheSeasonsOfEachShow() throws Exception
	{
		// Each show's season records merge into one row whose counts are summed over its seasons,
		// here 28 episodes over 2 seasons.
		provider( "pref_itunes", R.id.itunesLayout,
				asList( "The Office (28 episodes from 2 Seasons) itunes", "The Office Christmas Specials (2 episodes from 1 Season) itunes" ),
				asList( "Office Space itunes", "Welcome to the Office itunes" ) );
	}

	@Test
	public void allProvidersMergeByFitThenTitleAndAnOffProviderAddsNothing() throws Exception
	{
		only( KEYS );
		// Every "The Office" row ranks ahead of every Christmas Specials row, since the shorter
		// title fits the term better.
		assertEquals( asList( "The Office google", "The Office hulu", "The Office (1 Season) amazon", "The Office (2 Seasons) amazonsub",
				"The Office (28 episodes from 2 Seasons) itunes", "The Office Christmas Specials google",
				"The Office Christmas Specials (1 episode from 1 Season) hulusub", "The Office Christmas Specials (1 Season) amazon",
				"The Office Christmas Specials (2 episodes from 1 Season) itunes" ), rows( Start.search( "the office", true ) ) );
		only( asList( "pref_google", "pref_amazon", "pref_itunes" ) );
		final ResultsActivity results = Start.search( "the office", true );
		assertEquals( View.GONE, results.findViewById( R.id.huluLayout ).getVisibility() );
		// With Hulu off, its two rows drop out, so the 9 rows above become 7.
		assertEquals( 7, rows( results ).size() );
	}

	@Test
	public void tappingARowOpensItsUrl() throws Exception
	{
		only( asList( "pref_itunes" ) );
		final ResultsActivity results = Start.search( "the office", true );
		final ListView list = results.findViewById( R.id.list );
		// The shadow list lays out its rows only on request, so getChildAt(0) has a view to click.
		shadowOf( list ).populateItems();
		list.getChildAt( 0 ).performClick();
		final Intent i = shadowOf( results ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, i.getAction() );
		// The id 10001 is the first catalog title's 1000 with season 1 appended by the server; the
		// app adds the partnerID and siteID parameters.
		assertEquals( "https://itunes.apple.com/us/tv-season/the-office-season-1/id10001?uo=4&partnerID=30&siteID=YOUR_SITE_ID", i.getDataString() );
	}

	@Test
	public void rateScoresExactMatchesAboveWholeWordMatches()
	{
		// An exact match scores 104, far above whole-word matches. "The Office Party" and "The
		// Office" both score 6, so extra words do not lower it. "Officer Down" gets -1 because
		// "office" appears only inside a longer word.
		assertEquals( 104, (int) Searcher.rate( "Up", "up" ) );
		assertEquals( 10, (int) Searcher.rate( "The Office US", "the office" ) );
		assertEquals( 6, (int) Searcher.rate( "The Office Party", "office" ) );
		assertEquals( 6, (int) Searcher.rate( "The Office", "office" ) );
		assertEquals( 2, (int) Searcher.rate( "Up", "up the river" ) );
		assertEquals( -1, (int) Searcher.rate( "Officer Down", "office" ) );
	}

	@Test
	public void failedFetchesEndGoogleEmptyAndLeaveTheOthersAsTheyWere() throws Exception
	{
		// Stopping the server first makes every fetch fail: Google Play ends "nothing found", the
		// other rows stay "still running", and no rows reach the adapter.
		server.stop();
		only( KEYS );
		final ResultsActivity results = Start.search( "the office", true );
		assertEquals( "nothing found", Start.status( results.findViewById( R.id.googLayout ) ) );
		for ( int row : new int[] { R.id.amazLayout, R.id.huluLayout, R.id.itunesLayout } )
			assertEquals( "still running", Start.status( results.findViewById( row ) ) );
		assertEquals( 0, results.ra.getCount() );
	}
}
