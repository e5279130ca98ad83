/*
 * Shows the app's bundled HTML help pages in a WebView and picks the page from
 * DevoAndroidApplication.lastPage, a key that other screens set, such as "finder". Links open
 * inside the WebView. The back key steps back through the WebView's history before it closes the
 * screen, and the help menu item is disabled while this screen is open.
 */
package com.privotix.android.devoa.help;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.MyBaseActivity;
import com.privotix.android.devoa.R;

public class HelpActivity extends MyBaseActivity {

	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setIcon(R.drawable.android_help);
		
		webview = (WebView) findViewById(R.id.helpwebview);

		WebSettings webSettings = webview.getSettings();		
		// JavaScript is on for the help pages, and caching is off, so each page is read from the
		// assets again on every load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of passing it to
				// another app.
				return false;
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("Browse Test","onPageStarted:"+url);
			}
			
			public void onPageFinished(WebView view, String url) {
				Log.d("Browse Test","onPageFinished:"+url);
			}
		});
		
		// This page is the default when lastPage matches none of the keys below. Each check
		// ignores case and the keys differ, so at most one applies; for example "Finder" or
		// "finder" loads Finder.htm.
		String url = "file:///android_asset/help/overview.htm";
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("home")) {
			 url = "file:///android_asset/help/overview.htm";
		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("userexperience")) {
			 url = "file:///android_asset/help/User_Experience.htm";
		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("survey")) {
			 url = "file:///android_asset/help/Survey_Test.htm";

		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("finder")) {
			 url =  "file:///android_asset/help/Finder.htm";
		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("discovery")) {
			 url = "file:///android_asset/help/Discovery.htm";
		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("projects")) {
			 url = "file:///android_asset/help/Projects.htm";
		}
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("tasks")) {
			 url = "file:///android_asset/help/Task_List.htm";			
		}

		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("floorplan")) {
			 url =  "file:///android_asset/help/FloorPlan.htm";
		}
		
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("calibration")) {
			 url = "file:///android_asset/help/calibration.htm";
		}
					
		if (DevoAndroidApplication.lastPage.equalsIgnoreCase("globalsetting")) {
			 url = "file:///android_asset/help/settings.htm";
		}		
		webview.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.devo_action_bar, menu);
		return true;
	}
	public boolean onPrepareOptionsMenu(Menu menu){
		// Disables the help action so it can't be chosen again while help is on screen.
		menu.findItem(R.id.menu_help).setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
    { 
        // Only the key-down event counts here. After the user follows one link, the first back
        // press returns to the starting page and the next one closes the activity; returning true
        // skips the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:                    
                    if (webview.canGoBack() == true){
                        webview.goBack();
                    }
                    else
                    {
                    	finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
