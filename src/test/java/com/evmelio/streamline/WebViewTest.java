/*
 * Robolectric tests of WebViewActivity: the buttons and back key that move between the asset
 * pages, and the WebViewClient that takes over links of index.htm. Robolectric's WebView records
 * loads but keeps no history of its own, so load() adds each requested page to it. The link test
 * reads hrefs from the asset in document order and depends on that order: a web link, a mail link,
 * the sound, a link that releases the player, and one left to the WebView.
 */
package com.evmelio.streamline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmelio.webviewactivity.SoundWebView;
import com.evmelio.webviewactivity.WebViewActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith( RobolectricTestRunner.class )
public class WebViewTest
{
	private static final String WWW = "file:///android_asset/www/";
	private ActivityController<WebViewActivity> controller;
	private WebViewActivity web;

	@Before
	public void start()
	{
		// The controller is kept so the test can recreate the activity and check that it keeps its
		// page.
		controller = Robolectric.buildActivity( WebViewActivity.class ).setup();
		web = controller.get();
	}

	private WebView page()
	{
		return web.findViewById( R.id.mainWeb );
	}

	/** Shows the page that was asked for, as the WebView engine does. */
	private void load()
	{
		// Without this entry, getOriginalUrl and going back would find no history.
		shadowOf( page() ).pushEntryToHistory( shadowOf( page() ).getLastLoadedUrl() );
	}

	private boolean back()
	{
		return web.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
	}

	@Test
	public void buttonsLoadTheirPagesAndBackWalksTheHistoryThenCloses()
	{
		// index.htm is loaded on creation.
		assertEquals( WWW + "index.htm", shadowOf( page() ).getLastLoadedUrl() );
		load();
		final ViewGroup buttons = web.findViewById( R.id.ButtonLayout );
		// The second button loads readme.htm.
		buttons.getChildAt( 1 ).performClick();
		assertEquals( WWW + "readme.htm", shadowOf( page() ).getLastLoadedUrl() );
		load();

		// The recreated activity must show readme.htm again and still hold index.htm behind it.
		web = controller.recreate().get();
		assertEquals( WWW + "readme.htm", page().getOriginalUrl() );
		assertTrue( back() );
		assertEquals( WWW + "index.htm", page().getOriginalUrl() );
		// The first back steps through history, so the activity stays open; the second, with no
		// page left, finishes it.
		assertFalse( web.isFinishing() );
		back();
		assertTrue( web.isFinishing() );
	}

	@Test
	public void linksOfTheIndexPageOpenMailAndPlaySound() throws Exception
	{
		final List<String> links = new ArrayList<String>();
		try ( InputStream in = web.getAssets().open( "www/index.htm" ) )
		{
			final Matcher m = Pattern.compile( "href=\"([^\"]+)\"" ).matcher( new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next() );
			while ( m.find() )
				links.add( m.group( 1 ).contains( ":" ) ? m.group( 1 ) : WWW + m.group( 1 ) );
		}
		final WebViewClient client = shadowOf( page() ).getWebViewClient();

		// true means the client handled the link and the WebView does not load it.
		assertTrue( client.shouldOverrideUrlLoading( page(), links.get( 0 ) ) );
		Intent i = shadowOf( web ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, i.getAction() );
		assertEquals( "http://www.example.com/", i.getDataString() );

		assertTrue( client.shouldOverrideUrlLoading( page(), links.get( 1 ) ) );
		i = shadowOf( web ).getNextStartedActivity();
		assertEquals( Intent.ACTION_SEND, i.getAction() );
		assertArrayEquals( new String[] { "help@example.com" }, i.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertArrayEquals( new String[] { "team@example.com" }, i.getStringArrayExtra( Intent.EXTRA_CC ) );
		assertEquals( "Hello there", i.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "Sent from the app", i.getStringExtra( Intent.EXTRA_TEXT ) );

		// the host's part: media info for the sound asset, known by where it starts in the APK
		DataSource.setFileDescriptorTransform( ( fd, offset ) -> "asset at " + offset );
		try ( AssetFileDescriptor afd = web.getAssets().openFd( "www/hello.mp3" ) )
		{
			// The sound is registered as 1000 ms long, with no preparation delay.
			ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() ),
					new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
		}
		assertEquals( WWW + "hello.mp3", links.get( 2 ) );
		assertTrue( client.shouldOverrideUrlLoading( page(), links.get( 2 ) ) );
		final SoundWebView sound = (SoundWebView) client;
		final MediaPlayer first = sound.mp;
		assertEquals( ShadowMediaPlayer.State.STARTED, shadowOf( first ).getState() );
		// a second tap plays it again in a new player and releases the first
		assertTrue( client.shouldOverrideUrlLoading( page(), links.get( 2 ) ) );
		final MediaPlayer second = sound.mp;
		// END is the state of a released player.
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( first ).getState() );
		assertEquals( ShadowMediaPlayer.State.STARTED, shadowOf( second ).getState() );
		assertTrue( client.shouldOverrideUrlLoading( page(), links.get( 3 ) ) );
		// The next link releases the second player too.
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( second ).getState() );

		// false leaves this link for the WebView to load itself.
		assertFalse( client.shouldOverrideUrlLoading( page(), links.get( 4 ) ) );
	}
}
