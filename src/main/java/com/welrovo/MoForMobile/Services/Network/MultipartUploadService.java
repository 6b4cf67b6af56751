/*
 * Sends one multipart POST for each incoming intent on the IntentService worker thread, and
 * returns the response body or an error string through a ResultReceiver in the intent.
 * onHandleIntent checks the extras in a fixed order. It then asks the IMultipartEntityBuilder
 * passed in the intent to build the request body from the upload type and the whole intent. The
 * body is posted through a fresh client from getNewHttpClient, and the outcome goes to
 * sendResponse. The static timeout is shared by every instance and changed by a TIMEOUT extra, and
 * sendResponse echoes any request-data bundle with the reply.
 */
package com.welrovo.MoForMobile.Services.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MultipartUploadService extends IntentService{
  	/**
  	 * Static, so all instances share one value; a TIMEOUT extra replaces it, and the new value
  	 * stays for later intents that carry none.
  	 */
  	public static int m_timeoutSocket = 400000;// timeout measured in milliseconds
	
	/**
	 * Keys read from the extras: UPLOADTYPE and URL map to Strings, RESULTRECEIVER to a
	 * ResultReceiver, MULTIPARTBUILDER to an IMultipartEntityBuilder, TIMEOUT to an int and
	 * REQUESTDATA_BUNDLE to a Bundle returned unchanged.
	 */
	public class IntentSettings{
  		public static final String UPLOADTYPE = "uploadtype";
  		public static final String URL = "url";
  		public static final String RESULTRECEIVER = "resultreceiver";
  		public static final String REQUESTDATA_BUNDLE = "requestdata";
  		public static final String MULTIPARTBUILDER = "multipartbuilder";
  		public static final String TIMEOUT = "timeout";
  	}
	
	private final static String CLASSNAME = "MultipartUploadService";
	
	/**
	 * Key under which the receiver finds the body or the error text.
	 */
	public final static String RESULT_STRING = "result";

    private MultipartUploadServiceBinder m_multipartUploadBinder = new MultipartUploadServiceBinder();   

    public MultipartUploadService(){
        // IntentService uses this name for its worker thread.
        super(CLASSNAME); 
    }
    

	// LifeCycle Methods
	@Override
	public void onCreate(){
		// Only defers to IntentService, which sets up the worker thread that onHandleIntent runs
		// on.
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the binder; uploads run only for started intents.
        return m_multipartUploadBinder;
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     * The main method of this service. Here we do the uploading of a file to the given url.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "", "TRACE");

			// Without extras there is no receiver to notify, so this case is only logged and the
			// caller gets no reply.
			if (intent.getExtras() == null){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no extras given in intent!", "ERROR");
			} else if(intent.getExtras().get(IntentSettings.UPLOADTYPE) == null || !(intent.getExtras().get(IntentSettings.UPLOADTYPE) instanceof String)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no UPLOADTYPE given in intent!", "ERROR");
				
				// The checks run in this order: upload type, URL, receiver, builder. When the
				// receiver is also missing, sendResponse cannot deliver the message and only logs.
				sendResponse(intent, "FAILED: uploadtype not set!");
			} else if(intent.getExtras().get(IntentSettings.URL) == null || !(intent.getExtras().get(IntentSettings.URL) instanceof String)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no URL given in intent!", "ERROR");
				
				sendResponse(intent, "FAILED: url not set!");
			} else if(!intent.getExtras().containsKey(IntentSettings.RESULTRECEIVER)|| !(intent.getExtras().get(IntentSettings.RESULTRECEIVER) instanceof ResultReceiver)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no RESULTRECEIVER given in intent!", "ERROR");
				
				sendResponse(intent, "FAILED: resultreceiver not found!");
			} else if(!intent.getExtras().containsKey(IntentSettings.MULTIPARTBUILDER)|| !(intent.getExtras().get(IntentSettings.MULTIPARTBUILDER) instanceof IMultipartEntityBuilder)){
				AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Failure: no MULTIPARTBUILDER given in intent!", "ERROR");
				
				// The builder is the only source of the request body, so without it the upload
				// stops here.
				sendResponse(intent, "FAILED: multipartbuilder not found!");
			} else{
			
				// Get Settings
				if(intent.getExtras().get(IntentSettings.TIMEOUT) != null){
					// Get the desired timeout timePeriod.
					m_timeoutSocket = intent.getExtras().getInt(IntentSettings.TIMEOUT); 
				}
				
				String url = (String)intent.getExtras().get(IntentSettings.URL);
				String uploadType = (String)intent.getExtras().get(IntentSettings.UPLOADTYPE);
				// The builder comes out of the extras bundle and is used only within this call.
				IMultipartEntityBuilder multipartEntityBuilder = (IMultipartEntityBuilder)intent.getExtras().get(IntentSettings.MULTIPARTBUILDER);
				
				/*
				 * Create Connection.
				 */
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read limits both take the static timeout. A TIMEOUT that is not an
				// int reads as 0 through getInt, which HttpClient treats as no limit. Example:
				// TIMEOUT 60000 caps the connect and each read at 60 seconds, for this upload and
				// for later ones.
				HttpConnectionParams.setConnectionTimeout(httpParameters, m_timeoutSocket);
				HttpConnectionParams.setSoTimeout(httpParameters, m_timeoutSocket);
				// The body is sent at once instead of after a 100-continue reply.
				HttpProtocolParams.setUseExpectContinue(httpParameters, false);
				HttpClient httpclient = getNewHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(url);
				
				/*
				 * Create Request
				 */
		        MultipartEntity reqEntity = multipartEntityBuilder.buildMultipartEntity(uploadType, intent);
		        // The builder gets the whole intent so it can read whatever extras its upload type
		        // needs. Anything it throws skips the request and ends in the outer catch, which
		        // sends the error string.
		        post.setEntity(reqEntity);
		        
		        
		        /*
		         * Execute
		         */
				ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			        // Only statuses of 400 or more throw; any lower status, including 3xx, returns
			        // its body as a success. Example: a 404 becomes HttpResponseException, a
			        // ClientProtocolException caught below with the code and reason phrase in its
			        // text.
			        @Override
			        public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			            // an error status fails the upload with the error prefix below, whatever its page says
			            if (response.getStatusLine().getStatusCode() >= 400)
			            	throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			            HttpEntity entity = response.getEntity();
			            // Reads the whole body into one String.
			            String result = EntityUtils.toString(entity);
			            return result; 
			        }
			    };
				
				try {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + uploadType + "...", "TRACE");
					// Blocks the worker until the upload and its reply finish or a timeout fires;
					// later intents wait in the IntentService queue.
					String responseBody = httpclient.execute(post, responseHandler);
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + uploadType + "...done, sending response -> " + responseBody, "TRACE");
					
					sendResponse(intent, responseBody);
				} catch (ClientProtocolException e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + uploadType + "...failed: " + e.getMessage(), "WARNING");
	
					// Errors go out with the same result code as successes, so receivers tell them
					// apart by the text prefix.
					sendResponse(intent, "]]~Error 0: " + e.toString());
				} catch (IOException e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + uploadType + "...failed: " + e.getMessage(), "WARNING");
	
					sendResponse(intent, "]]~Error 0: " + e.toString());
				} catch (Exception e) {
					AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "executing request " + uploadType + "...failed: " + e.getMessage(), "WARNING");
	
					sendResponse(intent, "]]~Error 0: " + e.toString());
				}
				// Reached after each outcome of the request because every inner catch handles its
				// exception; frees the connection manager made for this upload.
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			AppManagerSingleton.getLogManager().add(CLASSNAME, "onHandleIntent", "Exception caught: " + e.getMessage(), "ERROR");

			// Covers failures before the request, such as a malformed URL passed to HttpPost or an
			// exception from the builder.
			sendResponse(intent, "]]~Error 0: " + e.toString());
		}
	}
	
    /**
     * Returns a new HttpClient with http and https schemes registered.
     * @param params
     * 		The Parameters of the client
     * @return
     * 		A HttpClient
     */
    public HttpClient getNewHttpClient(HttpParams params) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A new connection manager on every call, so nothing is pooled across uploads;
            // onHandleIntent shuts it down after its upload.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // The client uses the caller's params, so the timeouts and the disabled 100-continue
            // apply.
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // The fallback client is built without params, so the caller's timeouts do not apply
            // to it.
            return new DefaultHttpClient();
        }
    }
    
	/*
	 * Other Methods
	 */
    /**
     * Sends the given responseString to the ResultReceiver of the given intent.
     * @param intent
     * 		The intent
     * @param responseString
     * 		The responseString
     */
    private void sendResponse(final Intent intent, String responseString){
		try{
			Bundle res = new Bundle();
	        // The result code sent below is 0 for success and failure alike.
	        res.putString(RESULT_STRING, responseString);
	        
	        // If the intent contains request data, send it back
	        if(intent.getExtras().containsKey(IntentSettings.REQUESTDATA_BUNDLE)){
	        	// Returning the request data lets a receiver tell which upload this reply belongs
	        	// to.
	        	res.putBundle(IntentSettings.REQUESTDATA_BUNDLE, intent.getExtras().getBundle(IntentSettings.REQUESTDATA_BUNDLE)); 
	        }
	        
	        ((ResultReceiver)intent.getExtras().get(IntentSettings.RESULTRECEIVER)).send(0, res);
		} catch(Exception e){
			// Failures here, such as a missing receiver or missing extras, are only logged.
			AppManagerSingleton.getLogManager().add(CLASSNAME, "sendResponse", "Sending response failed: " + e.getMessage(), "ERROR");
		}
    }
    
	/*
	 * Binder Class
	 */
    public class MultipartUploadServiceBinder extends Binder {
		public MultipartUploadService getService(){
			// Gives a bound client the running service instance.
			return MultipartUploadService.this;
		}
	}
}
