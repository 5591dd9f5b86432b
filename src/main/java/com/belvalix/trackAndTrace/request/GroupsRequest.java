/*
 * Spice request that fetches all groups from "labels.json" with an HMAC-signed GET, using the
 * current user's token keys. It then has the parsed list save itself and returns it.
 */
package com.belvalix.trackAndTrace.request;

import com.belvalix.auth.HmacAuth;
import com.belvalix.trackAndTrace.UserManager;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.GroupList;
import com.belvalix.trackAndTrace.robospice.NoRetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GroupsRequest extends SpringAndroidSpiceRequest<GroupList> {


	final private String TAG = "GroupsRequest";

	private String END_POINT = "labels.json";

	public GroupsRequest() {
		super(GroupList.class);
	}

	@Override
	public GroupList loadDataFromNetwork() throws Exception {
		setRetryPolicy(new NoRetryPolicy());
		String url = RequestHelper.getInstance().createUrlForRequest(END_POINT);
		RestTemplate restTemplate = getRestTemplate();
		AccessToken token = UserManager.getInstance().getCurrentUser().getAccessToken();
		HttpEntity<Object> entity = HmacAuth.signRequest(url, token.getApiKey(), token.getUserKey());
        ResponseEntity<GroupList> response = restTemplate.exchange(url, HttpMethod.GET, entity, GroupList.class);
        GroupList result = response.getBody();
        // A failed exchange throws before this line, so only successful responses are saved.
        result.saveGroups();
        return result;
    }
}
