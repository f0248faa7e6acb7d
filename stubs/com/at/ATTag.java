/*
 * Stand-in for the analytics SDK (a tracking service, not rebuilt): init keeps the site settings
 * that each hit built by ATParams carries. Nothing goes to the network.
 */
package com.at;

import android.content.Context;

public class ATTag {

	private static ATTag current;

	final String subdomain;
	final String siteId;
	final String subsite;

	private ATTag(String subdomain, String siteId, String subsite) {
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsite = subsite;
	}

	public static ATTag init(Context context, String subdomain, String siteId, String subsite) {
		current = new ATTag(subdomain, siteId, subsite);
		return current;
	}

	static ATTag current() {
		return current;
	}
}
