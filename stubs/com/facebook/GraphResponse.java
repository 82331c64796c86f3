// Stand-in for a Facebook Graph response; the real SDK isn't served.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/** The answer, or null when the request failed. */
	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
