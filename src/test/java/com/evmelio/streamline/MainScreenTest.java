/*
 * Robolectric tests of the main search screen. start() builds a fresh StreamlineActivity before
 * each test and keeps its search field. The tests check the Intent that Go or Enter starts, the
 * help dialog, the settings screen, and the results screen that Start.search opens from there. No
 * ProviderServer is started here, so these tests check only what needs no fetched rows.
 */
package com.evmelio.streamline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class MainScreenTest
{
	private StreamlineActivity main;
	private TextView field;

	@Before
	public void start()
	{
		main = Robolectric.setupActivity( StreamlineActivity.class );
		field = main.findViewById( R.id.editText1 );
	}

	@Test
	public void goAndEnterStartResultsWithTypeAndTrimmedTerm()
	{
		// The surrounding spaces must be trimmed off before the term goes into the Intent.
		field.setText( "  the office " );
		main.findViewById( R.id.go ).performClick();
		Intent i = shadowOf( main ).getNextStartedActivity();
		assertEquals( ResultsActivity.class.getName(), i.getComponent().getClassName() );
		// TV is the kind sent when no radio button has been touched.
		assertEquals( StreamlineActivity.TV, i.getIntExtra( StreamlineActivity.TYPE_EXTRA, -1 ) );
		assertEquals( "the office", i.getStringExtra( StreamlineActivity.TERM_EXTRA ) );

		( (RadioGroup) main.findViewById( R.id.tv ).getParent() ).getChildAt( 1 ).performClick();
		// The second radio button, clicked just above, switches the kind to MOVIE for this search.
		field.setText( "up" );
		field.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER ) );
		// Enter on key down starts nothing; only the key up that follows starts the search.
		assertNull( shadowOf( main ).getNextStartedActivity() );
		field.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER ) );
		i = shadowOf( main ).getNextStartedActivity();
		assertEquals( StreamlineActivity.MOVIE, i.getIntExtra( StreamlineActivity.TYPE_EXTRA, -1 ) );
		assertEquals( "up", i.getStringExtra( StreamlineActivity.TERM_EXTRA ) );

		// An empty term makes Go start no activity.
		field.setText( "" );
		main.findViewById( R.id.go ).performClick();
		assertNull( shadowOf( main ).getNextStartedActivity() );
	}

	@Test
	public void helpShowsTheHelpText()
	{
		assertTrue( shadowOf( main ).clickMenuItem( R.id.help ) );
		final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( help.isShowing() );
		assertEquals( main.getString( R.string.helpText ), shadowOf( help ).getMessage().toString() );
	}

	@Test
	public void settingsTurnProvidersOffAndNoneLeftClosesResults() throws Exception
	{
		shadowOf( main ).clickMenuItem( R.id.settings );
		final Intent i = shadowOf( main ).getNextStartedActivity();
		final PreferencesActivity settings = Robolectric.buildActivity( PreferencesActivity.class, i ).setup().get();
		final ListView list = settings.getListView();
		// Clicks go by list position, so the checkboxes must sit at positions 0 to 3 in the order
		// of KEYS; each starts checked, and its click must store false.
		for ( int p = 0; p < ProvidersTest.KEYS.size(); p++ )
		{
			final CheckBoxPreference box = (CheckBoxPreference) settings.findPreference( ProvidersTest.KEYS.get( p ) );
			assertTrue( box.isChecked() );
			list.performItemClick( null, p, p );
			// The default here is true, so reading false proves that the click wrote the key.
			assertFalse( PreferenceManager.getDefaultSharedPreferences( main ).getBoolean( ProvidersTest.KEYS.get( p ), true ) );
		}

		// With every provider off, the results screen shows this toast and finishes itself.
		final ResultsActivity results = Start.search( "up", true );
		assertEquals( "No search providers selected - please change in the settings menu!", ShadowToast.getTextOfLatestToast() );
		assertTrue( results.isFinishing() );
	}

	@Test
	public void resultsShowAnAdBannerOnTop() throws Exception
	{
		final ResultsActivity results = Start.search( "up", true );
		final LinearLayout top = results.findViewById( R.id.top );
		// The banner is the first child of the top layout, and the AdView stub's text "Ad" shows
		// that loadAd was called.
		assertEquals( "Ad", ( (AdView) top.getChildAt( 0 ) ).getText().toString() );
	}
}
