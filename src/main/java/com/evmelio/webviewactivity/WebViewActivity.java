/*
 * Shows HTML pages bundled in the app's assets in a WebView, with a row of buttons that each load
 * a page named after the button's label and a banner ad added by AdActivity. defaultInit sets the
 * layout, restores the WebView history or opens index.htm, makes this activity the click listener
 * of every button under ButtonLayout, and then adds the ad view. The Back key moves back through
 * the WebView history and closes the activity once there is none.
 */
package com.evmelio.webviewactivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class WebViewActivity extends AdActivity implements View.OnClickListener	{

  protected WebView wbv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    defaultInit(savedInstanceState);
  }

  
  public void defaultInit(Bundle savedInstanceState) {
    setContentView(R.layout.main);

    wbv = findViewById(R.id.mainWeb);
    wbv.setWebViewClient(new SoundWebView(this));
    wbv.getSettings().setJavaScriptEnabled(true);
    if (savedInstanceState != null) {
      wbv.restoreState(savedInstanceState);
    } else {
      wbv.loadUrl("file:///android_asset/www/index.htm");
    }
    addListeners(findViewById(R.id.ButtonLayout));
    if (savedInstanceState != null) {
      wbv.restoreState(savedInstanceState);
    }  
    addAdView(R.id.MainLayout);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     // The saved WebView history is what defaultInit restores when the activity is created again.
     wbv.saveState(outState);
  }
 
  @Override
  public void onClick(View v) {
    if (v instanceof Button) {
      WebView wbv = findViewById(R.id.mainWeb);
      String name = ((Button)v).getText().toString();
      // For example, "About Us." becomes "aboutus" and loads www/aboutus.htm; Locale.ROOT keeps
      // the lowercasing the same on every device language.
      name = name.toLowerCase(Locale.ROOT).replaceAll(" ", "").replaceAll("\\.", "");
      wbv.loadUrl("file:///android_asset/www/" + name + ".htm");
      // Each change of page also asks for a new ad.
      refreshAd();
    }
  }
 
  @Override
  public void addListenerImpl(View theView) {
    if (theView instanceof Button) {
      Button button = (Button)theView;
      button.setOnClickListener(this);
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retValue = true;
    if((keyCode == KeyEvent.KEYCODE_BACK) && wbv.canGoBack()) {
         wbv.goBack();
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
    } else {
        // Returning false leaves keys other than Back to the default handling.
        retValue = false;
    }
    return retValue;
  }
}
