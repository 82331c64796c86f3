package com.GalmeRex.Mixtapes;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the device's GCM registration id to the app's own backend, which pushes to it.
 */
public final class ServerUtilities {

	private static String url_register = "http://music-host.example/php/register_device.php";

	private ServerUtilities() {}

	static void register(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		new JSONParser().makeHttpRequest(url_register, "GET", params);
	}
}
