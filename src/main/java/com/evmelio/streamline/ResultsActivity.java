/*
 * Shows the search results screen and starts one background Searcher for each provider enabled in
 * the default shared preferences. Each Searcher gets the same adapter and the same result list,
 * the status layout for its own provider, and the TV or movie type. It adds its matches to that
 * shared list when it finishes. A provider that is switched off has its layout hidden instead.
 * onDestroy cancels every Searcher that was started.
 */
package com.evmelio.streamline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evmelio.webviewactivity.AdActivity;

import java.util.List;
import java.util.Vector;

public class ResultsActivity extends AdActivity
{
	ResultAdapter ra;
	List<Searcher> searchers = new Vector<Searcher>();
	List<Result> resl = new Vector<Result>();
	
	@Override
	public void onCreate(Bundle savedInstanceState ) 
    {
		super.onCreate(savedInstanceState);
		MY_AD_ID = "ca-app-pub-0000000000000000/0000000000";
		setContentView(R.layout.results);
		this.addAdView(R.id.top);

        this.refreshAd();
        // The adapter wraps resl, the same list every Searcher appends to, so a searcher only
        // needs notifyDataSetChanged to redraw.
        ra = new ResultAdapter(this, R.layout.result_item, R.id.title, resl);
		((ListView) findViewById(R.id.list)).setAdapter(ra);
		// Falls back to -1 when the launching intent carries no type extra.
		Integer type = getIntent().getIntExtra(StreamlineActivity.TYPE_EXTRA, -1);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean allfalse = true;
		// A provider whose preference was never saved counts as enabled.
		if (sharedPref.getBoolean("pref_google", true))
		{
			searchers.add(new GoogleParser(ra, resl, findViewById(R.id.googLayout), type));
			allfalse = false;
		}
		else
		{
			findViewById(R.id.googLayout).setVisibility(View.GONE);
		}
		if (sharedPref.getBoolean("pref_amazon", true))
		{
			searchers.add(new AmazonParser(ra, resl, findViewById(R.id.amazLayout), type));
			allfalse = false;
		}
		else
		{
			findViewById(R.id.amazLayout).setVisibility(View.GONE);
		}
		if (sharedPref.getBoolean("pref_hulu", true))
		{
			searchers.add(new HuluParser(ra, resl, findViewById(R.id.huluLayout), type));
			allfalse = false;
		}
		else
		{
			findViewById(R.id.huluLayout).setVisibility(View.GONE);
		}
		if (sharedPref.getBoolean("pref_itunes", true))
		{
			searchers.add(new ITunesParser(ra, resl, findViewById(R.id.itunesLayout), type));
			allfalse = false;
		}
		else
		{
			findViewById(R.id.itunesLayout).setVisibility(View.GONE);
		}
		// finish() returns, but searchers is empty here, so the loop below starts nothing.
		if (allfalse)
		{
			Toast.makeText(this, "No search providers selected - please change in the settings menu!", Toast.LENGTH_LONG).show();
			finish();
		}
		// The same search term is passed to each searcher, and each one runs on its own AsyncTask.
		for(Searcher s : searchers)
		{
			s.execute(getIntent().getStringExtra(StreamlineActivity.TERM_EXTRA));
		}
	}
	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// With AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, so finished
		// searches don't touch views after destroy; processDocument also checks isCancelled
		// between parser events.
		for(Searcher s : searchers)
		{
			s.cancel(true);
		}
	}

	/**
	 * Left empty: this screen registers no listeners through this hook.
	 */
	@Override
	protected void addListenerImpl(View v) 
	{

	}
}
