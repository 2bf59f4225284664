// Stand-in for the Google Play services ad size: only the banner size that AdActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {
  /**
   * Holds no dimensions, unlike the real size.
   */
  public static final AdSize SMART_BANNER = new AdSize();

  private AdSize() {
  }
}
