/*
 * Main search screen: reads the search term and the TV/movie radio choice. It opens the results
 * screen when the Go button is clicked or Enter is released in the text field. The options menu
 * opens the preferences screen or a help dialog.
 */
package com.evmelio.streamline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evmelio.webviewactivity.TrackingActivity;

public class StreamlineActivity extends TrackingActivity implements View.OnClickListener, View.OnKeyListener 
{
	/**
	 * These are the values stored under TYPE_EXTRA; ResultsActivity passes the value through to
	 * each parser.
	 */
	static final int TV = 0;
	static final int MOVIE = 1;
	/**
	 * ResultsActivity reads the extras under these keys.
	 */
	static final String TYPE_EXTRA = "com.evmelio.streamline.TYPE";
	static final String TERM_EXTRA = "com.evmelio.streamline.TERM";
    
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.main_layout);
		 // The activity listens for both input paths itself, and both end in launchSearcher.
		 this.findViewById(R.id.go).setOnClickListener(this);
		 this.findViewById(R.id.editText1).setOnKeyListener(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
        	case R.id.settings:
        		launchSettings();
        		return true;
        	case R.id.help:
        		this.showHelp();
        		return true;
            default:
                // Menu ids not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
	
	private void launchSettings()
	{
		Intent i = new Intent(this, PreferencesActivity.class);
        startActivity(i);
	}
	
	private void showHelp()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog closes with its Done button or, since it is cancelable, with back.
		builder.setMessage(R.string.helpText)
		       .setCancelable(true)
		       .setPositiveButton("Done", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onClick(View v) 
	{
		// Only the Go button is handled; clicks from other views are ignored.
		switch(v.getId())
    	{
    	case R.id.go:
    		this.launchSearcher();
    		break;
    	}
		
	}
	
	private void launchSearcher()
	{
		// An empty field does nothing and gives no feedback. The check runs before trimming, so
		// spaces alone pass and an empty term is sent.
		if (((TextView) this.findViewById(R.id.editText1)).getText().length() != 0)
		{
			Intent i = new Intent(this, ResultsActivity.class);
			// Any state other than the TV button checked is sent as MOVIE.
			if (((RadioButton) this.findViewById(R.id.tv)).isChecked())
				i.putExtra(TYPE_EXTRA, TV);
			else
				i.putExtra(TYPE_EXTRA, MOVIE);
			i.putExtra(TERM_EXTRA, ((TextView) this.findViewById(R.id.editText1)).getText().toString().trim());
			startActivity(i);
		}
	}


	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Acting on key-up only means one Enter press starts one search, not one for down and one
		// for up; other keys return false so the text field handles them.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
	    {
			this.launchSearcher();
			return true;
	    }
		return false;
	}
}
