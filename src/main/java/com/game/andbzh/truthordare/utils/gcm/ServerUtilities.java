package com.game.andbzh.truthordare.utils.gcm;

import android.content.Context;

import com.game.andbzh.truthordare.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUtilities {

	private final static String SERVER_REGISTER = NetUtils.SERVER_BASE + "register.php";

	/**
	 * Sends the device's unique id, language and push registration id to the app's server.
	 * Throws when the server can't be reached or refuses, so the caller keeps no id.
	 */
	public static void register(Context aContext, String aUniqueId, String aLang, String aRegId) throws IOException {
		String url = SERVER_REGISTER + "?";
		url += "uniqueId=" + URLEncoder.encode(aUniqueId, "UTF-8");
		url += "&lang=" + URLEncoder.encode(aLang, "UTF-8");
		url += "&regId=" + URLEncoder.encode(aRegId, "UTF-8");

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("register refused: " + con.getResponseCode());
		}
		InputStream is = con.getInputStream();
		while (is.read() != -1) {
		}
		is.close();
	}
}
