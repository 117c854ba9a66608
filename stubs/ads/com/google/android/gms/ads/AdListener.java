/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad service:
 * requests are only logged, nothing ever loads and nothing is shown.
 */
package com.google.android.gms.ads;

public class AdListener {
}
