/*
 * Handles the reply to the coordinates POST. On success it parses a Local and writes its id and
 * name to the session and to the prefs store. On failure it writes a fixed fallback city to the
 * session only.
 */
package com.taldedex.location;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.Local;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

class LocalCityHandler extends AsyncHttpResponseHandler
{
	final LocationReceiver receiver;
	
	LocalCityHandler(LocationReceiver receiver){
		this.receiver = receiver;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable throwable) {
		// The fallback reaches only the session; the prefs store keeps whatever city it held
		// before.
		YiqiApp.getInstance().session.put("cur_cityid", "29");
		YiqiApp.getInstance().session.put("cur_cityname", "上海");
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Local localCity = JsonUtils.parseObjectFromBytes(Local.class, responseBody);
		YiqiApp.getInstance().session.put("cur_cityid", localCity.id);
		YiqiApp.getInstance().session.put("cur_cityname", localCity.name);
		YiqiApp.getInstance().session.put("local", localCity);
		// The store is reached through receiver.manager, which stays referenced here even after
		// LocationManager.stop clears the static instance.
		receiver.manager.store.setCurCity(localCity);
		receiver.manager.store.save();
	}
}
