/*
 * Builds and runs one HTTP request for the service endpoint named by a ReqID and returns the
 * response body as text. Callers collect parameters with addParam, choose GET or POST, and then
 * the task framework calls onPreExecute, which supplies the shared client and context, before
 * exec. GET sends the parameters as a query string, while POST sends them as multipart form parts.
 * Subclasses call exec and parse the returned text.
 */
package com.pritetec.loocator;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.protocol.HttpContext;

public class CReq extends CTask<Object> {

	private ReqID mPostID;
	private HashMap<String, Object> mParams = new HashMap<String, Object>();		
	private HttpClient mHttpClient;
	private HttpContext mHttpContext;
	private boolean mLog = false;
	/**
	 * POST is the default; only an explicit GET switches to a query string.
	 */
	private ERequestType mRequestType = ERequestType.POST;

	public CReq(ReqID postID) {	
		mPostID = postID;
	}

	public void setRequestType(ERequestType requestType) {
		mRequestType = requestType;
	}

	public HashMap<String, Object> getParams() {
		return mParams;
	}

	public void addParam(String name, Object value) {
		mParams.put(name, value);
	}

	public String getParamStr(String name) {
		// The key must be present with a non-null value, or this call throws.
		return mParams.get(name).toString();
	}

	public Double getParamDbl(String name) {
		// The stored value must be a Double or null, or the cast throws.
		return (Double) mParams.get(name);
	}

	public void setLog(boolean value) {
		mLog = value;
	}

	@Override
	public void onPreExecute(CApp app) {
		// exec depends on these fields, so onPreExecute must run first.
		mHttpClient = app.getHttpClient();
		mHttpContext = app.getHttpContext();
	}

	@Override
	public Object exec(CTaskMng rTaskMng) {

		try {
			HttpUriRequest httpUriRequest = getRequest();
			Log.d(T.LOG_REQ, httpUriRequest.getURI().toString());
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = mHttpClient.execute(httpUriRequest, responseHandler, mHttpContext);
			Log.i(T.LOG_REQ, response);
			// exec never returns null: a null body and any failure both become an empty string.
			return response != null ? response : "";
		} catch (Exception ex) {			
			ex.printStackTrace();	
		}

		return "";
	}

	private String getUrl() {
		String url;
		switch (mPostID){
		// load_settings uses a fixed settings file; every other ID maps to a path equal to its
		// enum constant name.
		case load_settings:
			url = "https://service.example/settings60.xml";
			break;
			default:
				url = "https://service.example/v74/" + mPostID.name();
				break;
		}
		return url;
	}

	private HttpUriRequest getRequest() {

		return (mRequestType == ERequestType.GET) ? getRequestGet() : getRequestPost();
	}

	private HttpGet getRequestGet() {

		try {

			String url = getUrl();

			StringBuilder uri = new StringBuilder();
			// Parameter order follows HashMap iteration, not insertion order, and keys are not
			// URL-encoded.
			for (String key : mParams.keySet()){

				Object v = mParams.get(key);
				if (v == null) continue;

				String value = null;		
				if (v instanceof Double){
					// Doubles are appended as plain text without URL encoding.
					value = Double.toString((Double)v); 
				}else{
					value = URLEncoder.encode(v.toString(), "UTF-8");
				}

				// The first parameter that gets appended starts the query with '?', and each later
				// one is joined with '&'.
				if (uri.length() > 0){
					uri.append('&');	
				}else{
					uri.append('?');
				}
				uri.append(key).append('=').append(value);
			}

			url += uri.toString();
			return new HttpGet(url);

		} catch (Exception ex) {
			T.err(ex);
		}
		// On failure this returns null; exec then fails on getURI, catches that, and returns an
		// empty string.
		return null;
	}

	private HttpPost getRequestPost() {

		try {
			HttpPost httpPost = new HttpPost(getUrl());

			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			for (String key : mParams.keySet()) {
				Object v = mParams.get(key);
				if (v == null) {
					continue;
				}
				// Byte arrays and files are passed through as binary parts, and all other values
				// become text parts.
				if (v instanceof ByteArrayBody) {
					entity.addPart(key, (ByteArrayBody) v);
				} else if (v instanceof FileBody) {
					entity.addPart(key, (FileBody) v);
				} else if (v instanceof Double) {
					v = Double.toString((Double) v); 
					// A Double part is built without an explicit charset, whereas other text parts
					// use T.UTF8.
					entity.addPart(key, new StringBody(v.toString()));	
				} else {
					entity.addPart(key, new StringBody(v.toString(), T.UTF8));	
				}
			}

			httpPost.setEntity(entity);
			return httpPost;
		} catch (Exception ex) {
			T.err(ex);
		}
		return null;
	}


}
