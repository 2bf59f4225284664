package com.evmelio.webviewactivity;

import android.app.Activity;

// The base Activity class of this package; its subclasses use nothing beyond Activity
public class TrackingActivity extends Activity {
}
