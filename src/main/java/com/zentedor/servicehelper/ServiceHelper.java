/*
 * Builds and sends HTTP requests to the backoffice API and hands each result to a caller-supplied
 * delegate. A caller makes one instance per endpoint name and adds URL-encoded params or raw body
 * data. It then calls call() or callUrl(), which store the delegate and start an AsyncTask. The
 * task runs the blocking request off the main thread through a fresh client from
 * getNewHttpClient(). In onPostExecute the text "500" gives a failure callback, "401" forces a
 * logout, and any other text, error JSON included, reaches CallFinish.
 */
package com.zentedor.servicehelper;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.Utils;
import com.zentedor.model.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class ServiceHelper {
	/**
	 * Read once when the class loads, from the backoffice.url system property or the built-in
	 * default; URL and GENERALURL are built from it at that moment, so assigning BASEURL later
	 * does not change them.
	 */
	public static String BASEURL = System.getProperty("backoffice.url", "https://www.delivery-portal.example/backoffice/");
	public static String URL = BASEURL + "index.php/";
	public static String GENERALURL = BASEURL + "generalapi/";

	/**
	 * Ninety seconds in milliseconds (1000 * 90 = 90000); used as the socket read timeout in
	 * call() and as the connect timeout in getHttpClient().
	 */
	private static int REQUEST_TIMEOUT = 1000 * 90;
	private static boolean IS_DEBUG = true;
	/**
	 * Static, so setTAG on any instance changes it for every instance.
	 */
	private static String TAG = "";
	/**
	 * Set by the four-argument constructor, for this instance only.
	 */
	public boolean is_direct = false;
	public static final String COMMON_ERROR = "Something went wrong!\nPlease try again later.";
	public static String LOGIN = "users/apilogin";
	public static String CHECKIN_OUT = "checkinoutapi";
	public static String BREAK = "checkinoutapi/break";
	public static String ROUTE = "Routeapi";
	public static String OPTI = "routeapi/optimize_daily";
	public static String REGISTER_DEVICE = "app_device_info";
	public static String SAVELOCATION = "save_location";
	public static String MANIFEST = "Manifestapi";
	public static String GET_STATES = "miscellaneous/get_states";
	public static String DELIVERY_CREATE = "manifestdeliveryapi/create";
	public static String CREATE_MANIFASTE = "Manifestapi/create";
	public static String ADD_DAILY_MANIFEST = "Manifestapi/add_to_daily_manifest";
	public static String GET_AMOUNT = "manifestapi/get_manifest_invoice_amount";
	public static String PART_MISSING = "manifestapi/parts_missing";
	public static String PART_MISSING_ROUTE = "manifestapi/parts_missing_route";
	public static String RMA = "manifestapi/rma_page";
	public static String RETRY = "manifestapi/retry_page";
	public static String PAY_AMOUNT = "manifestapi/cod_amount_page";

	public static String MULTIPLEROUTE_COMPLETED_STOPS = "manifestapi/get_multi_route_report";
	public static String MULTIPLEROUTE_DEPART = "manifestapi/multi_route_delivery";

	public static String REJECT_PENDING_ROUTE = "Routeapi/reject_route";
	public static String ACCEPT_PENDING_ROUTE = "Routeapi/accept_route";
	
	public static String ROUTE_NEXTS = "routeapi/get_route_starting_in_24hours";
	public static String CONFIRM_ROUTE_NEXTS = "routeapi/confirm_route_before_24hours";
	

	public enum RequestMethod {
		GET, POST
	};

	/**
	 * Overwritten by each call() or callUrl(); the task reads it only when the request finishes,
	 * so two overlapping requests on one instance both report to the later delegate.
	 */
	private ServiceHelperDelegate m_delegate = null;
	/**
	 * Pre-encoded key=value strings, used as the query string for GET and as the body for POST
	 * when is_direct is false.
	 */
	private ArrayList<String> m_params = new ArrayList<String>();
	private HashMap<String, String> m_hashParams = new HashMap<String, String>();
	public RequestMethod RequestMethodType = RequestMethod.GET;
	String m_methodName = null;
	int REQUEST_TAG = 0;
	/**
	 * Set by the background task on a 401 response and read in onPostExecute to choose logout over
	 * the failure callback.
	 */
	boolean isAPIKeyChange = false;
	/**
	 * Raw POST body used when is_direct is true; GET requests ignore it.
	 */
	public String data_send;

	public ServiceHelper(String methodname) {
		this.m_methodName = methodname;
	}

	public ServiceHelper(String methodname, int tag) {
		this.m_methodName = methodname;
		this.REQUEST_TAG = tag;
		RequestMethodType = RequestMethod.GET;
	}

	public ServiceHelper(String methodname, RequestMethod methodType) {
		this.m_methodName = methodname;
		RequestMethodType = methodType;
	}

	/**
	 * Sets is_direct, so data becomes the whole POST body in place of the joined params.
	 */
	public ServiceHelper(String methodname, RequestMethod methodType,
			boolean is_direct, String data) {
		this.m_methodName = methodname;
		RequestMethodType = methodType;
		this.is_direct = is_direct;
		data_send = data;
		// String.valueOf turns a null body into the text "null" for the log instead of throwing.
		Log.i("Service DATA==>", String.valueOf(data));
	}

	public void setTAG(String tag) {
		TAG = tag;
	}

	/**
	 * Key and value are URL-encoded and joined; a null value becomes the text "null".
	 */
	public void addParam(String key, Object value) {
		this.m_params.add(Uri.encode(key) + "=" + Uri.encode(String.valueOf(value)));
	}

	public void setParams(ArrayList<String> params) {
		// Copies the list, replacing anything added earlier through addParam, and later changes to
		// the caller's list do not reach the request.
		this.m_params = new ArrayList<String>(params);
	}

	/**
	 * For example, GET "Routeapi" with params a=1 and b=2 gives BASEURL +
	 * "index.php/Routeapi?&a=1&b=2"; with no params the URL ends in "?", and POST URLs carry no
	 * query at all.
	 */
	public String getFinalUrl() {
		StringBuilder fullurl = new StringBuilder();
		// Names match ignoring case: device-info and save-location go under GENERALURL, accept and
		// reject route go straight under BASEURL without "index.php/", and all others go under
		// URL.
		if (this.m_methodName.equalsIgnoreCase(ServiceHelper.REGISTER_DEVICE)
				|| this.m_methodName.equalsIgnoreCase(ServiceHelper.SAVELOCATION)) {
			fullurl.append(ServiceHelper.GENERALURL);
		} else {
			if (this.m_methodName.equalsIgnoreCase(ServiceHelper.REJECT_PENDING_ROUTE)
					|| this.m_methodName.equalsIgnoreCase(ServiceHelper.ACCEPT_PENDING_ROUTE)) {
				fullurl.append(ServiceHelper.BASEURL);
			} else {
				fullurl.append(ServiceHelper.URL);
			}
		}
		fullurl.append(this.m_methodName.toString());
		if (this.RequestMethodType == RequestMethod.GET) {
			fullurl.append("?");
			if (this.m_params.size() > 0) {
				String str = Utils.Instance().join(m_params, "&");
				fullurl.append("&");
				fullurl.append(str);
			}
		}
		return fullurl.toString();
	}

	/**
	 * Returns at once; the result arrives later on the main thread through the delegate.
	 */
	public void call(ServiceHelperDelegate delegate) {

		m_delegate = delegate;

		// Passing true leaves m_url null, which makes the task use the parameterised call() rather
		// than call(String).
		new CallServiceAsync(true).execute();
	}

	/**
	 * Returns the body on 200 and the status code as text otherwise. An IOException, a
	 * ClientProtocolException included, gives the fixed error JSON.
	 */
	private String call() {
		StringBuilder result = new StringBuilder();

		HttpClient httpClient = getNewHttpClient();

		HttpRequestBase requestBase;
		// GET carries its params in the URL from getFinalUrl(), so no entity is set.
		if (this.RequestMethodType == RequestMethod.GET) {
			requestBase = new HttpGet(getFinalUrl());
			requestBase.setHeader("Accept", "*/*");
			requestBase.setHeader("Content-Type",
					"text/plain; charset=utf-8");
		} else {
			requestBase = new HttpPost(getFinalUrl());
			requestBase.setHeader("Content-Type", "application/json");
			// Without is_direct, the params joined by "&" become a plain-text body such as
			// "a=1&b=2"; with no params the POST is sent without a body.
			if (!is_direct) {
				if (m_params.size() > 0) {
					String str = Utils.Instance().join(m_params, "&");
					Utils.LogInfo("REGISTER---->>" + str);
					StringEntity entity;
					try {
						entity = new StringEntity(str, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8);
						((HttpPost) requestBase).setEntity(entity);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				StringEntity entity;
				try {
					entity = new StringEntity(data_send, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8);
					((HttpPost) requestBase).setEntity(entity);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}

		try {
			// Only this request's socket read timeout is set here; the client from
			// getNewHttpClient() is given no connect timeout.
			requestBase.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);
			Utils.LogInfo("**URL : " + getFinalUrl());

			// The login request is sent without the key headers, and so is any request while
			// UserInfo.getUser() returns null; every other request carries both keys of the
			// current user.
			if (!m_methodName.equalsIgnoreCase(LOGIN)
					&& UserInfo.getUser() != null) {
				requestBase.setHeader("apiKey",
						UserInfo.getUser().apiKey);
				requestBase.setHeader("secretKey",
						UserInfo.getUser().secretKey);

			}
			requestBase.setHeader("Cache-Control", "no-cache");

			HttpResponse response = httpClient.execute(requestBase);
			int statusCode = response.getStatusLine().getStatusCode();
			// On 200 the body lines are joined without their line breaks and decoded with the
			// platform default charset.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} else {
				// Any other status becomes its bare number as text, such as "404"; the task later
				// checks this text for "500" and "401".
				result.append(statusCode);
				Utils.LogInfo("Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// A protocol error gives the same fixed JSON as an I/O error, and the caller receives
			// it through CallFinish, not CallFailure.
			result.append("{\"result\":{\"code\":1011,\"error\":\"Unknow errro occuerd, please try again later.\"}}");
		} catch (IOException e) {
			e.printStackTrace();
			result.append("{\"result\":{\"code\":1011,\"error\":\"Unknow errro occuerd, please try again later.\"}}");
		} finally {
			// Each request owns its client, so shutting down its connection manager releases the
			// connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return result.toString();
	}

	/**
	 * Holds either a full URL for call(String) or the withFullHeader flag; m_url being null is
	 * what selects call().
	 */
	class CallServiceAsync extends AsyncTask<Void, Void, ServiceResponse> {
		boolean m_withFullHeader = false;
		String m_url = null;

		public CallServiceAsync(String url) {
			m_url = url;
		}

		public CallServiceAsync(boolean withFullHeader) {
			m_withFullHeader = withFullHeader;
		}

		@Override
		protected ServiceResponse doInBackground(Void... params) {
			String response = "";
			if (m_url == null) {
				response = call();
			} else {
				response = call(m_url);
			}
			// A 500 from either call path returns null, which onPostExecute turns into CallFailure
			// with COMMON_ERROR.
			if (response.equalsIgnoreCase("500")) {
				return null;
			}
			// A 401 marks the key as changed before returning null, so onPostExecute logs the user
			// out and calls no delegate method.
			if (response.equalsIgnoreCase("401")) {
				isAPIKeyChange = true;
				return null;
			}
			// All other text, including status numbers other than 500 and 401 and the fixed error
			// JSON, is wrapped unparsed; isSuccess stays false here.
			ServiceResponse serviceResponse = new ServiceResponse();
			serviceResponse.RawResponse = response;
			Utils.LogInfo("RAW RESPONSE=====>" + response);
			return serviceResponse;
		}

		/**
		 * Runs on the main thread, so callbacks and logout happen there; with a null delegate
		 * results are dropped, though a 401 still logs out.
		 */
		@Override
		protected void onPostExecute(ServiceResponse result) {
			if (result != null) {
				if (m_delegate != null) {
					m_delegate.CallFinish(result);
				}
			} else {
				if (isAPIKeyChange) {
					AdlApplication.doLogout();
				} else {
					if (m_delegate != null) {
						m_delegate.CallFailure(COMMON_ERROR);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends to a complete URL through call(String), bypassing getFinalUrl(), params and key
	 * headers; results reach the delegate the same way as with call().
	 */
	public void callUrl(String url, ServiceHelperDelegate delegate) {

		m_delegate = delegate;

		new CallServiceAsync(url).execute();
	}

	/**
	 * Builds a client with the 90-second connect timeout and a retry handler.
	 */
	private DefaultHttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				REQUEST_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {
				// executionCount counts attempts already made, so a request is retried at most
				// once, and only for a NoHttpResponseException or ClientProtocolException.
				if (executionCount >= 2) // Do not retry if over max retry count
				{
					return false;
				}
				if (exception instanceof NoHttpResponseException) // Retry if
																	// the
																	// server
																	// dropped
																	// connection
																	// on us
				{
					return true;
				}
				if (exception instanceof ClientProtocolException)
				{
					return true;
				}
				return false;
			}

		});
		return httpClient;
	}

	/* Get new HTTP client with https on default port 443 */

	public HttpClient getNewHttpClient() {
		// Registers plain http on port 80 and https on port 443 with the platform's default SSL
		// socket factory, behind a thread-safe connection manager using HTTP/1.1 and a UTF-8
		// content charset.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If building the registry or manager throws, a default client without these
			// parameters is returned instead.
			return new DefaultHttpClient();
		}
	}

	/**
	 * POSTs to a complete URL with no body, auth headers or read timeout. Any exception appends
	 * the fixed error JSON.
	 */
	private String call(String fullurl) {

		StringBuilder result = new StringBuilder();

		HttpClient httpClient = getNewHttpClient();

		// Unlike call(), this always uses POST with no entity, whatever RequestMethodType is.
		HttpPost httppost = new HttpPost(fullurl);
		try {

			httppost.setHeader("Cache-Control", "no-cache");
			HttpResponse response = httpClient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} else {
				result.append(statusCode);
				Utils.LogInfo("Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result.append("{\"result\":{\"code\":1011,\"error\":\"Unknow errro occuerd, please try again later.\"}}");
		} catch (Exception e) {
			// Every Exception is caught here, not only IOException, so runtime failures during the
			// request also yield the fixed JSON.
			e.printStackTrace();
			result.append("{\"result\":{\"code\":1011,\"error\":\"Unknow errro occuerd, please try again later.\"}}");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result.toString();

	}

	/**
	 * With a non-null delegate, one of these runs per finished request, except on a 401, where
	 * logout runs and neither does.
	 */
	public interface ServiceHelperDelegate {
		public void CallFinish(ServiceResponse response);

		public void CallFailure(String errorMsg);
	}

}
