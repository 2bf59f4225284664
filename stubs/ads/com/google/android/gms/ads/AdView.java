// Stand-in for the Google Play services ad view (the ad service is not rebuilt here): a plain
// view that shows the word "Ad" once an ad is loaded. Only the members that AdActivity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdSize(AdSize adSize) {
  }

  public void loadAd(AdRequest request) {
    // Sets "Ad" at once; the real view requests an ad over the network.
    setText("Ad");
  }

  public void pause() {
  }

  public void resume() {
  }

  public void destroy() {
  }
}
