/*
 * Fetches the group-to-asset relations for a list of group ids. Before returning the parsed list,
 * it starts saving the relations to the local database. The ids travel as repeated query
 * parameters built by requestParameters, and these go to the URL builder together with the
 * endpoint before the HMAC-signed GET.
 */
package com.belvalix.trackAndTrace.request;

import com.belvalix.auth.HmacAuth;
import com.belvalix.trackAndTrace.UserManager;
import com.belvalix.trackAndTrace.model.AccessToken;
import com.belvalix.trackAndTrace.model.AssetGroupRelationList;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AssetRelationsForGroupRequest extends SpringAndroidSpiceRequest<AssetGroupRelationList> {

    final private String TAG = "AssetRelationsForGroupRequest";
    private String END_POINT = "labels/asset_relations.json";
    private List<Integer> groupIds;


    public AssetRelationsForGroupRequest(List<Integer> groupIds) {
        super(AssetGroupRelationList.class);
        this.groupIds = groupIds;
    }

    @Override
    public AssetGroupRelationList loadDataFromNetwork() throws Exception {
        String url = RequestHelper.getInstance().createUrlForRequest(END_POINT, requestParameters(groupIds));
        RestTemplate restTemplate = getRestTemplate();
        AccessToken token = UserManager.getInstance().getCurrentUser().getAccessToken();
        HttpEntity<Object> entity = HmacAuth.signRequest(url, token.getApiKey(), token.getUserKey());
        ResponseEntity<AssetGroupRelationList> response = restTemplate.exchange(url, HttpMethod.GET, entity, AssetGroupRelationList.class);
        AssetGroupRelationList result = response.getBody();
        // saveRelation returns immediately, so the caller receives the result while its rows may
        // still be being written in the background.
        result.saveRelation();
        return result;
    }


    private static final String LABEL_IDS_PARAMETER = "label_ids[]";
    private static final String PARAMETERS_DIVIDER = "&";

    /**
     * Each pair prints as name=value, and StringUtils.join joins their string forms with "&". Ids
     * [3, 7] give "label_ids[]=3&label_ids[]=7", and an empty list gives an empty string.
     */
    private String requestParameters(List<Integer> groupIds) {
        List<BasicNameValuePair> parameters = new LinkedList<BasicNameValuePair>();
        for (Integer id : groupIds) {
            parameters.add(new BasicNameValuePair(LABEL_IDS_PARAMETER, id.toString()));
        }
        return StringUtils.join(parameters, PARAMETERS_DIVIDER);
    }
}
