// Stand-in for the Google Play services ad request and its builder: only the members that
// AdActivity calls. The ad view stand-in loads any request the same way.
package com.google.android.gms.ads;

public final class AdRequest {
  public static final String DEVICE_ID_EMULATOR = "emulator";

  private AdRequest() {
  }

  public static final class Builder {
    /**
     * Drops the id, which the real builder keeps in the request.
     */
    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
