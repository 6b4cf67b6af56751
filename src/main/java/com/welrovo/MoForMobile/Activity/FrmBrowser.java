/*
 * Shows web content inside the app. The start URL is read from the intent extra named
 * BROWSER_START_URL and loaded with JavaScript enabled. HelloWebViewClient keeps followed links
 * inside the same WebView. The back key walks the WebView history before leaving the activity, and
 * the Close button finishes it at once.
 */
package com.welrovo.MoForMobile.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welrovo.MobiMelder.Activity.R;

public class FrmBrowser extends Activity {
	
	public static String BROWSER_START_URL = "start_url";
	
	private WebView m_webView;

	private String m_start_url = null;

	private Button m_cmdClose;
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmbrowser);
        
        inflateView();
        
        // Callers must put extras on the intent: with none, getExtras returns null and this line
        // throws. A missing key only leaves m_start_url null, and then nothing is loaded.
        m_start_url = this.getIntent().getExtras().getString(BROWSER_START_URL);
      
        m_webView.getSettings().setJavaScriptEnabled(true);
        if (m_start_url != null)
        	m_webView.loadUrl(m_start_url);        	
        
        m_webView.setWebViewClient(new HelloWebViewClient());
    }

    public void inflateView() {
    	
    	m_webView = (WebView)findViewById(R.id.webView);
    	m_cmdClose = (Button)findViewById(R.id.cmdClose);
    	
    	m_cmdClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FrmBrowser.this.finish();				
			}
		});
    	
    }
    
    // Keeps navigation inside this WebView.
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through page history first; only when there is none does the default handling
	    // close the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && m_webView.canGoBack()) {
	    	m_webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
