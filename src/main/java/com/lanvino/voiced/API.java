/*
 * Sends HTTP requests to the feedback service through one shared async client, appending each
 * relative path to a fixed base URL. The post method first adds an Authorization token header
 * built from Meta.access_token, which Voiced sets at init. The get method adds no header of its
 * own.
 */
package com.lanvino.voiced;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class API {

  private static final String BASE_URL = "https://www.feedback-service.example/api/1/";

  private static AsyncHttpClient client = new AsyncHttpClient();

  public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    // The header is added to the shared client, so it is in place for this call and for later
    // ones.
    client.addHeader("Authorization", "Token token=\"" + Meta.access_token + "\"");
    client.post(getAbsoluteURL(url), params, responseHandler);
  }

  public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    client.get(getAbsoluteURL(url), params, responseHandler);
  }
  
  private static String getAbsoluteURL(String relativeURL) {
    return BASE_URL + relativeURL;
  }
}
