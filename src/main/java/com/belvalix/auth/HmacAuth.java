/*
 * Builds the signed headers for a bodyless GET call. It adds Content-Type, Content-MD5 (the digest
 * of an empty body) and Date headers. Those values, the URL path and the method are joined into a
 * comma-separated canonical string. That string and a millisecond nonce are each signed with
 * HMAC-SHA1 keyed by the user key and placed in an Authorization header. All methods are static
 * and share no state; the headers travel in an HttpEntity with no body.
 */
package com.belvalix.auth;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.util.UriUtils;

public class HmacAuth {

	private static final String TAG = "HmacAuth";
	private static final String URL_PATTERN = "http(s)?://[^(,|?|/)]*";

	private static final String CONTENT_TYPE = "application/json";
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

	public static final String DATE_KEY = "Date";
	public static final String AUTHORIZATION_KEY = "Authorization";
	public static final String CONTENT_TYPE_KEY = "Content-Type";
	public static final String CONTENT_MD5_KEY = "Content-MD5";

	public static HttpEntity<Object> signRequest(String url, String apiKey,
			String userKey) {
		HttpHeaders requestHeaders = new HttpHeaders();
		Calendar timeNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// The nonce is the current GMT time in milliseconds; it is signed and also sent in clear
		// text at the end of the header.
		Long nonce = timeNow.getTimeInMillis();
		// Besides returning the canonical string, this call adds the Content-Type, Content-MD5 and
		// Date headers to requestHeaders, so it must run before the Authorization header is added.
		String canonicalString = buildRequestSignature(url, requestHeaders);
		String headerCanon = headersContent(apiKey, canonicalString, userKey,
				nonce);
		requestHeaders.add(AUTHORIZATION_KEY, headerCanon);
		return new HttpEntity<Object>(requestHeaders);
	}

	/**
	 * The order is content type, MD5, encoded path, date, then "GET", giving
	 * "application/json,<md5>,<path>,<date>,GET". A server checking the signature must rebuild the
	 * same order.
	 */
	private static String buildRequestSignature(String url,
			HttpHeaders requestHeaders) {
		List<String> params = new ArrayList<String>();

		String contentMD5 = getMD5Content();
		String date = getDateHeader();
		addHeaders(requestHeaders, contentMD5, date);
		params.add(CONTENT_TYPE);
		params.add(contentMD5);
		params.add(encodeUrl(url));
		params.add(date);
		params.add(HttpMethod.GET.toString());

		return StringUtils.join(params, ",");
	}

	private static void addHeaders(HttpHeaders requestHeaders,
			String contentMD5, String date) {
		requestHeaders.add(CONTENT_TYPE_KEY, CONTENT_TYPE);
		requestHeaders.add(CONTENT_MD5_KEY, contentMD5);
		requestHeaders.add(DATE_KEY, date);
	}

	private static String calculateMD5(String s)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] digested = digest.digest(s.getBytes("UTF-8"));
		// Base64.DEFAULT wraps output and ends it with a newline; stripping "\n" keeps the value
		// usable as a one-line header.
		return Base64.encodeToString(digested, Base64.DEFAULT).replaceAll(
				"\n", "");
	}

	private static String signString(String clearMessage, String key) {
		String digest = "";
		try {
			// Key and message bytes use the platform default charset, not an explicit UTF-8.
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
					"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] digested = mac.doFinal(clearMessage.getBytes());
			digest = Base64.encodeToString(digested, Base64.DEFAULT).replaceAll(
					"\n", "");

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays the empty string if the key or algorithm is rejected, so the header then carries
		// an empty signature.
		return digest;
	}

	private static String toHTTPDate(Calendar calendar) {
		// Locale.US keeps day and month names in English whatever the device language, and the GMT
		// zone matches the "z" suffix expected in HTTP dates.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT,
				Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormatter.format(calendar.getTime());
	}

	private static String getDateHeader() {
		return toHTTPDate(Calendar.getInstance());
	}

	private static String getMD5Content() {
		String contentMD5 = "";
		// Requests carry no body, so the MD5 is always taken over the empty string; it is "" if
		// MD5 or UTF-8 is unavailable.
		String content = "";
		try {
			contentMD5 = calculateMD5(content);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return contentMD5;
	}

	private static String encodeUrl(String url) {
		String encodedUrl = "";
		try {
			// Percent-encodes the URL first, then strips scheme and host; on failure the empty
			// string is signed as the path.
			encodedUrl = UriUtils.encodeHttpUrl(url, "UTF-8");
			encodedUrl = encodedUrl.replaceFirst(URL_PATTERN, "");
		} catch (UnsupportedEncodingException e) {

			Log.e(TAG,e.getMessage());

		}
		return encodedUrl;
	}

	private static String headersContent(String apiKey, String canonicalString,
			String userKey, Long nonce) {
		// Result has the form "APIAuth <apiKey>:<request signature>&NONCE:<nonce
		// signature>&<nonce>".
		return "APIAuth " + apiKey + ":"
				+ signString(canonicalString, userKey)
				+ "&NONCE:"
				+ signString(Long.toString(nonce), userKey)
				+ "&" + nonce;
	}

}
