/*
 * Logs a user in by sending a GET with HTTP Basic credentials and returning the User taken from
 * the JSON reply. loadDataFromNetwork first builds a query string describing the app and device
 * through createBuildInfo and hands it to RequestHelper to form the URL. It then sends the request
 * with the headers from createAuthenticationHeaders and unwraps the UserWrapper body. The Context
 * given to the constructor is read only inside createBuildInfo, to get the device id and the
 * package version.
 */
package com.belvalix.trackAndTrace.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.belvalix.trackAndTrace.model.User;
import com.belvalix.trackAndTrace.model.UserWrapper;
import com.belvalix.trackAndTrace.robospice.NoRetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LoginRequest extends SpringAndroidSpiceRequest<User> {
    private final String TAG = "LoginRequest";
    private String username;
    private String password;
    private Context context;
    private String END_POINT = "authorization.json";

    public LoginRequest(String username, String password, Context context) {
        super(User.class);
        this.username = username;
        this.password = password;
        this.context = context;
        // Installs NoRetryPolicy in place of the request's default retry policy.
        setRetryPolicy(new NoRetryPolicy());
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // The device and app details travel in the query string because a GET carries no body.
        String buildInfoUrlQueryParams = createBuildInfo();
        String url = RequestHelper.getInstance().createUrlForRequest(END_POINT, buildInfoUrlQueryParams);
        RestTemplate restTemplate = getRestTemplate();
        HttpHeaders requestHeaders = createAuthenticationHeaders();

        ResponseEntity<UserWrapper> response = 
                restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<Object>(requestHeaders), UserWrapper.class);
        // The reply's JSON wraps the user, so the User is taken out of UserWrapper rather than
        // read directly.
        return response.getBody().getUser();
    }

    private HttpHeaders createAuthenticationHeaders() {
        // Basic authentication sends username and password, joined by a colon and Base64-encoded,
        // in the Authorization header of every call.
        HttpAuthentication authHeader = new HttpBasicAuthentication(username, password);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAuthorization(authHeader);
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        return requestHeaders;
    }


    private String createBuildInfo() {
        List<BasicNameValuePair> buildInfo = new LinkedList<BasicNameValuePair>();
        // When ANDROID_ID is null or empty, Build.SERIAL is used as the client id instead.
        String clientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(clientId == null || clientId.isEmpty()) {
            clientId = android.os.Build.SERIAL;
            //TODO if this is null ???
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number, so a code of 12 gives app_version=12; if
            // the package lookup throws, app_version is left out and the other four pairs are
            // still sent.
            buildInfo.add(new BasicNameValuePair("app_version", Integer.toString(pInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No version string was found in package manager.");
        }
        buildInfo.add(new BasicNameValuePair("client_id", clientId));
        buildInfo.add(new BasicNameValuePair("client_name", android.os.Build.MANUFACTURER+"_"+android.os.Build.MODEL));
        buildInfo.add(new BasicNameValuePair("client_version", android.os.Build.VERSION.RELEASE));
        buildInfo.add(new BasicNameValuePair("client_type", "Android_V1"));
        // Joins the pairs with & in insertion order and form-encodes them, so a model "X 1" from
        // maker "Acme" yields client_name=Acme_X+1.
        return URLEncodedUtils.format(buildInfo, "UTF-8");
    }

}
