package com.google.ads;

/**
 * Stand-in for the ad SDK's ad request, which can't be had here; it carries nothing.
 */
public class AdRequest {

	public AdRequest() {
	}
}
