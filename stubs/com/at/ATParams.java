/*
 * Stand-in for the analytics SDK (a tracking service, not rebuilt): each hit is built from its
 * parameters as a query string and written to the Android log under the tag "ATTag".
 */
package com.at;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

	public enum clicType {
		navigation, download
	}

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void setPage(String page) {
		params.put("p", page);
	}

	public void setLevel2(String level2) {
		params.put("s2", level2);
	}

	public void setSearchEngineKeywords(String keywords, String nbResults) {
		params.put("mc", keywords);
		params.put("np", nbResults);
	}

	public void xt_click(String level2, String name, clicType type) {
		params.put("s2", level2);
		params.put("p", name);
		params.put("click", type == clicType.download ? "T" : "N");
	}

	public void xt_sendTag() {
		ATTag tag = ATTag.current();
		StringBuilder hit = new StringBuilder();
		if (tag != null) {
			hit.append(tag.subdomain).append("?s=").append(tag.siteId);
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			hit.append('&').append(entry.getKey()).append('=').append(entry.getValue());
		}
		Log.i("ATTag", hit.toString());
	}
}
