// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads).
package com.google.android.gms.ads;

/**
 * No code, domain or message here, unlike the SDK's AdError.
 */
public class AdError {
}
