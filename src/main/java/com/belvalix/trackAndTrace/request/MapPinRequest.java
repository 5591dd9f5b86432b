/*
 * Fetches one page of map pins, signed with the current user's access token, and stores them
 * before returning the list. The page number held in the object is read only when
 * loadDataFromNetwork runs, which builds the URL, signs it with HmacAuth and saves the parsed
 * MapPinList. A failed fetch may be retried up to four times.
 */
package com.belvalix.trackAndTrace.request;

import com.belvalix.auth.HmacAuth;
import com.belvalix.trackAndTrace.UserManager;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.MapPinList;
import com.belvalix.trackAndTrace.robospice.MultipleRetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class MapPinRequest extends SpringAndroidSpiceRequest<MapPinList> {
    private final String TAG = "MapPinRequest";
    private String END_POINT = "map_pins.json";
    public static final int PER_PAGE = 500;
    private final int RETRY_POLICY_COUNT = 4;
    /**
     * Public and also settable, so whatever value it holds when the request runs is the page
     * fetched.
     */
    public int page;

    public MapPinRequest(int page) {
        super(MapPinList.class);
        this.setRetryPolicy(new MultipleRetryPolicy(RETRY_POLICY_COUNT));
        this.page = page;
    }

    @Override
    public MapPinList loadDataFromNetwork() throws Exception {
        String url = RequestHelper.getInstance().createUrlForRequest(END_POINT, pageParams());
        RestTemplate restTemplate = getRestTemplate();

        // Requires a user with an access token to be held by UserManager before this request runs.
        AccessToken accessToken = UserManager.getInstance().getCurrentUser().getAccessToken();
        // The signature covers the full URL, page parameters included, so the URL must be final
        // before this call.
        HttpEntity<Object> entity = HmacAuth.signRequest(url, accessToken.getApiKey(), accessToken.getUserKey());
        
        ResponseEntity<MapPinList> response = restTemplate.exchange(url, HttpMethod.GET, entity, MapPinList.class);
        MapPinList result = response.getBody();
        // Saving happens inside the request, so it is done before the list is returned.
        result.saveMapPins();
        return result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private String pageParams() {
        List<BasicNameValuePair> parameters = new LinkedList<BasicNameValuePair>();
        // For page 3 this yields page=3&per_page=500.
        parameters.add(new BasicNameValuePair("page", Integer.toString(this.page)));
        parameters.add(new BasicNameValuePair("per_page", Integer.toString(PER_PAGE)));
        return URLEncodedUtils.format(parameters, "UTF-8");
    }
}
