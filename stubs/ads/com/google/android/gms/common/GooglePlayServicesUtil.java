// Stand-in for the Google Play services availability check: the stand-in ad classes beside it
// are always there, so it answers 0 (available).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
  private GooglePlayServicesUtil() {
  }

  public static int isGooglePlayServicesAvailable(Context context) {
    // Fixed 0; the real check inspects the device.
    return 0;
  }
}
