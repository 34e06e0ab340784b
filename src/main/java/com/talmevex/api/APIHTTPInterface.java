/*
 * Declares the HTTP operations the API client needs: named request headers that can be set, read
 * and cleared, GET and POST page fetches that return the response body as a string, and connection
 * openers, with fetches and openers reporting failure as APIIOException.
 */
package com.talmevex.api;

import com.talmevex.api.exceptions.APIIOException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public interface APIHTTPInterface {
	public void putRequestHeader(String key, String value);

	public String getRequestHeader(String key);

	public void clearRequestHeader();

	public String postPage(final URL url, final String string) throws  APIIOException;

	public String getPage(final URL url) throws APIIOException;

	HttpURLConnection openGetConnection(URL url, int timeout) throws APIIOException;

	HttpURLConnection openPostConnection(URL url, String urlParameters, HashMap<String, String> properties) throws APIIOException;

}
