package com.belvalix.trackAndTrace.request;

/**
 * Builds request URLs from the API domain set at start-up; init must run before any getInstance
 * call.
 */
public class RequestHelper {

	private static RequestHelper instance;

	private final String domain;

	private RequestHelper(String domain) {
		this.domain = domain;
	}

	public static void init(String domain) {
		instance = new RequestHelper(domain);
	}

	public static RequestHelper getInstance() {
		if (instance == null) {
			throw new RuntimeException("You must initialize RequestHelper before call getInstance");
		}
		return instance;
	}

	public String createUrlForRequest(String endPoint) {
		return domain + endPoint;
	}

	public String createUrlForRequest(String endPoint, String query) {
		return createUrlForRequest(endPoint) + "?" + query;
	}

}
