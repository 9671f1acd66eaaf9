// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads); never raised, loads always succeed.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
