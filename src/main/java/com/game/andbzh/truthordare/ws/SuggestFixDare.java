package com.game.andbzh.truthordare.ws;

import android.content.Context;

import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.utils.NetUtils;

public class SuggestFixDare {

	/**
	 * Sends the edited entry (its id, previous and new text) and the language to the server's edit
	 * endpoint.
	 */
	public static void suggestDare(Context aContext, IGage aGage, String aPreviousText, String aLanguage) {
		NetUtils.uploadEditGage(aContext, aGage, aPreviousText, aLanguage);
	}
}
