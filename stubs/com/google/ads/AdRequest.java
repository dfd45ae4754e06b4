/*
 * Stand-in for Google AdMob's AdRequest (an ad service, not rebuilt here): an empty request.
 */
package com.google.ads;

/**
 * Empty here, unlike the SDK's request, which carries keywords and test settings.
 */
public class AdRequest {
}
