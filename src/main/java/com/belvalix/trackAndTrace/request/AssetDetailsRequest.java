/*
 * Spice request that fetches one asset's details. It builds the asset URL and signs it with HMAC
 * using the current user's token keys. It then performs a GET and unwraps the asset from the
 * response wrapper.
 */
package com.belvalix.trackAndTrace.request;

import com.belvalix.auth.HmacAuth;
import com.belvalix.trackAndTrace.UserManager;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.Asset;
import com.belvalix.trackAndTrace.model.AssetWrapper;
import com.belvalix.trackAndTrace.robospice.NoRetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AssetDetailsRequest extends SpringAndroidSpiceRequest<Asset> {


	final private String TAG = "AssetDetailsRequest";
	private String END_POINT = "assets/%@.json";
	private int assetId;

	public AssetDetailsRequest(int id) {
		super(Asset.class);
		assetId = id;
	}

	@Override
	public Asset loadDataFromNetwork() throws Exception {
		setRetryPolicy(new NoRetryPolicy());
		String url = RequestHelper.getInstance().createUrlForRequest(END_POINT);
		// The placeholder is filled in before signing, so the signature covers the exact URL
		// requested. Asset id 42 turns "assets/%@.json" into "assets/42.json".
		url = url.replaceAll("%@", Integer.toString(assetId));
		RestTemplate restTemplate = getRestTemplate();
		// Assumes that a current user with an access token exists.
		AccessToken token = UserManager.getInstance().getCurrentUser().getAccessToken();
		HttpEntity<Object> entity = HmacAuth.signRequest(url, token.getApiKey(), token.getUserKey());
		ResponseEntity<AssetWrapper> response = restTemplate.exchange(url, HttpMethod.GET, entity, AssetWrapper.class);
		return response.getBody().getAsset();
	}
}
