/*
 * Defines the HTTP transport: extracting an id from a file string, opening plain or POST
 * connections, fetching a link or posting form data as a String, keeping cookies per host, and
 * disconnecting. Request failures surface as ApiWarningException.
 */
package com.talmevex.api;

import com.talmevex.exceptions.ApiWarningException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public interface ApiConnection {

  public String extractId(String fileString);

  public HttpURLConnection openConnection(URL url, int length) throws ApiWarningException;

  public String download(URL downloadLink) throws ApiWarningException;

  public HttpURLConnection openPostConnection(URL url, String formData, HashMap<String, String> header) throws ApiWarningException;

  public String postForm(URL url, String formData) throws ApiWarningException;

  public void disconnect();

  void setCookie(String value, String host);

  public String getCookie(String host);

}
