/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only. With no ad network, no ad is ever loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
