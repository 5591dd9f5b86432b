/*
 * Spice request that fetches the location summary for one tag. The tag id is substituted into the
 * endpoint and the URL is HMAC-signed with the current user's token keys. The location is then
 * unwrapped from the response body.
 */
package com.belvalix.trackAndTrace.request;

import com.belvalix.auth.HmacAuth;
import com.belvalix.trackAndTrace.UserManager;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.Location;
import com.belvalix.trackAndTrace.model.LocationWrapper;
import com.belvalix.trackAndTrace.robospice.NoRetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LocationSummaryRequest extends SpringAndroidSpiceRequest<Location> {


    final private String TAG = "LocationSummaryRequest";

    private String END_POINT = "tags/%@/location_summary.json";
    /**
     * Kept as a string and placed into the path as given.
     */
    private String tagId;

    public LocationSummaryRequest(String id) {
        super(Location.class);
        tagId = id;
    }

    @Override
    public Location loadDataFromNetwork() throws Exception {
        setRetryPolicy(new NoRetryPolicy());
        String url = RequestHelper.getInstance().createUrlForRequest(END_POINT);
        // Substitution happens before signing, so the signature matches the requested URL. Tag
        // "A7" turns "tags/%@/location_summary.json" into "tags/A7/location_summary.json".
        url = url.replaceAll("%@", tagId);
        RestTemplate restTemplate = getRestTemplate();
        AccessToken token = UserManager.getInstance().getCurrentUser().getAccessToken();
        HttpEntity<Object> entity = HmacAuth.signRequest(url, token.getApiKey(), token.getUserKey());
        ResponseEntity<LocationWrapper> response = restTemplate.exchange(url, HttpMethod.GET, entity, LocationWrapper.class);
        return response.getBody().getLocation();
    }
}
