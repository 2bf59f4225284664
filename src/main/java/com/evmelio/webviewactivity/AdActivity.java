package com.evmelio.webviewactivity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;
import java.util.TimerTask;

// A base Activity class that adds Google Play Advertisements
public abstract class AdActivity extends TrackingActivity {
    
    public static final long adRefreshRate = 35000L;
    
    // this field is the Google ad view
    AdView playAdView = null;
    
    // adds aren't appropriate to all activities
    protected boolean doAds = true;
    
    // adds need an id from Google App Ads
    protected String MY_AD_ID = null;
    
    protected int RQS_GooglePlayServices = 90238420;
    
    // refreshes an added banner every adRefreshRate ms; cancelled in onDestroy
    Timer adTimer = null;
    
    // false once the ad view could not be created or loaded
    public Boolean playAvailable  = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // checks that the Google Play Services library can be loaded; the result is not kept
      try {
        // A failing check is only logged, and onCreate carries on.
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
      } catch  (Exception e) {
        Log.e("Error: GooglePlayServiceUtil: ", "" + e);
      }
    }
    
    // the activity callback superclasses handle the adview
    @Override
    public void onPause() {
      // Pause before super.onPause. The playAvailable check skips a view whose creation or last ad
      // load threw.
      if ((playAdView != null) && (playAvailable)) {
        playAdView.pause();
      }
      super.onPause();
    }

    // the activity callback superclasses handle the adview
    @Override
    public void onResume() {
      super.onResume();
      if ((playAdView != null) && (playAvailable)) {
        playAdView.resume();
      }
    }  
    
    // the activity callback superclasses handle the adview
    @Override
    public void onDestroy() {
       // A view whose last ad load failed is destroyed too. If addAdView failed, playAdView is
       // already null.
       if (adTimer != null) {
         adTimer.cancel();
       }
       if (playAdView != null) {
         playAdView.destroy();
       }
       super.onDestroy();
    }
    
    // adds the adview with an id from the xml 
    protected void addAdView(int id) {
       // With doAds false or an API level below 9, playAdView stays null, and every lifecycle call
       // and refreshAd does nothing.
       if (doAds && Build.VERSION.SDK_INT >= 9) {
        try {
           playAdView = new AdView(this);
           playAdView.setAdUnitId(MY_AD_ID);
           playAdView.setAdSize(AdSize.SMART_BANNER);
           // An id that is missing or is not a LinearLayout throws here. The catch drops the view
           // and turns ads off.
           LinearLayout theLayout = findViewById(id);
           theLayout.addView(playAdView);
           playAvailable = true;
           adTimer = new Timer(true);
           adTimer.schedule(new AdTimerTask(), adRefreshRate, adRefreshRate);
        } catch  (Exception e) {
           playAdView = null;
           e.printStackTrace();
           playAvailable = false;
        }
        // This is reached even after a failure. refreshAd then returns at once because
        // playAvailable is false.
        refreshAd();
       }
    }

    // this timer task calls refresh ad on the UI thread, which owns the ad view
    class AdTimerTask extends TimerTask {
       public void run() {
         runOnUiThread(new Runnable() {
           public void run() {
             refreshAd();
           }
         });
       }
    }
      

    // loads a new ad request into the ad view
    public void refreshAd() {
      // Any exception while building or loading an ad sets playAvailable to false. Only a later
      // successful addAdView sets it back to true.
      if (doAds && playAvailable) {
        try {
        
           AdRequest adRequest = new AdRequest.Builder()
             .addTestDevice("4D263B0453AEED2A2DFF67D50948A26D")  //N4
             .addTestDevice("636EC83BCF0A1BA8622001FDC582332C")  //Droid Phone
             .addTestDevice("6604233D67A9BD7C848BC4743B454E5D")  //Droid Tablet
             .addTestDevice("F745BBFC9063DF25BE11408ECC148A0B")  //Samsung Galaxy S5
             .addTestDevice("F7891FC3952E5B610180E1805B2EC190")  //Samsung Galaxy Tab 3
             .addTestDevice("CF0695687E0ECF2F10190D24F86D0D39")  //Asus TF300T
             .addTestDevice("EE283EFC912B8C1DA6F87D8D249124BD")  //HTC Rezound
             .addTestDevice("E44F0955988C3C17630F0268DD2DB49D")  //Nexus 7 Tablet
             .addTestDevice("1963D93F289FCDBAD3942DD9D8891AA9")   //Nexus 10 Tablet
             .addTestDevice("B1E5287EC76BFA91B17BA56CB87390D2")  //Nexus 4  
             .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        //Emulators
             .build();
       
           if (playAdView != null) {
             playAdView.loadAd(adRequest);
           }
        }
        catch  (Exception e) {
          e.printStackTrace();
          playAvailable = false;
        }
     }
    }
    
    // begins the process of adding listeners to every button in the view
    protected void addListeners(int id) {
       addListeners(findViewById(id));
    }
    
    // this recursively iterates the view hierarchy putting listeners on all buttons
    protected void addListeners(View theView) {
       // Children are visited before the view itself, so leaves reach addListenerImpl before their
       // parents. A null view goes straight to addListenerImpl.
       if (theView instanceof ViewGroup) {
         ViewGroup parent = (ViewGroup)theView;
         int childCount =  parent.getChildCount();
         for (int i = 0; i < childCount; i++) {
           View child = parent.getChildAt(i);
           addListeners(child);
         }
       }
       addListenerImpl(theView);
    }

    // subclasses must implement
    protected abstract void addListenerImpl(View theView);      
}
