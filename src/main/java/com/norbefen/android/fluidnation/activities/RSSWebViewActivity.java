package com.norbefen.android.fluidnation.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbefen.android.fluidnation.R;
import com.norbefen.android.fluidnation.media.MediaService;

/**
 * Shows the page named by the launching intent in a WebView. A title-bar icon starts or stops the
 * radio through the bound MediaService.
 */
public class RSSWebViewActivity extends Activity {

	protected static String CLASS_NAME = "com.norbefen.sc.activities.RSSWebViewActivity";
	private ProgressBar progress;
	private WebView rsswebview;
	private ImageView radioicon;
	private String url;
	private boolean mIsBound;
	
	/**
	 * Once bound, the icon is switched to the stop image if the radio is already playing, so it
	 * matches the playback state.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = ((MediaService.LocalBinder)service).getService();
			
			if (MediaService.radioPlaying) {
				Log.i("Fluidnation", "Radio already playing");
				radioicon.setImageResource(R.drawable.radiostop);
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			mBoundService = null;
		}
	};
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so readers check it first.
	 */
	private MediaService mBoundService;
	
	@Override
	public void onResume() {
		Log.d(CLASS_NAME, "onResume()");
		// On the first resume the service is usually not bound yet; in that case
		// onServiceConnected sets the icon instead.
		if (mBoundService != null) {
			if (MediaService.radioPlaying) {
				radioicon.setImageResource(R.drawable.radiostop);
			}
		}
		super.onResume();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	void doBindService() {
		// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		bindService(new Intent(this, 
				MediaService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as binding is requested so doUnbindService unbinds at most once per bind.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.webviewmain);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
		progress = (ProgressBar)findViewById(R.id.progress_small);
		progress.setVisibility(View.VISIBLE);
		radioicon = (ImageView) findViewById(R.id.radioicon);

		try{
			doBindService();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		radioicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the radio only when bound and not already playing; a click before the
				// service connects does nothing, and one while it plays stops it.
				if ((mBoundService != null) && (!MediaService.radioPlaying)) {
					ConnectivityManager mConnectivity = (ConnectivityManager)
							getSystemService(CONNECTIVITY_SERVICE);
					// get Network Info
					NetworkInfo info = mConnectivity.getActiveNetworkInfo();
					if (info == null) {
						Toast.makeText(RSSWebViewActivity.this, "Radio unavailable offline", 2000).show(); 
					} else {
					    int netType = info.getType();
					    int netSubtype = info.getSubtype();
					    // Allows Wi-Fi, or mobile on a 3G or faster subtype, UMTS onwards. The 2G
					    // subtypes are refused: GPRS, EDGE, CDMA, 1xRTT, iDEN and GSM, as are other
					    // network types.
					    if (netType != ConnectivityManager.TYPE_WIFI &&
					    		(netType != ConnectivityManager.TYPE_MOBILE ||
					    		netSubtype < TelephonyManager.NETWORK_TYPE_UMTS ||
					    		netSubtype == TelephonyManager.NETWORK_TYPE_CDMA ||
					    		netSubtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
					    		netSubtype == TelephonyManager.NETWORK_TYPE_IDEN ||
					    		netSubtype == TelephonyManager.NETWORK_TYPE_GSM)) {
					    	Toast.makeText(RSSWebViewActivity.this, "Radio only available on 3G or WIFI", 2000).show(); 
						} else {
							// The spinner stays visible until the background start posts its UI
							// update.
							progress.setVisibility(View.VISIBLE);
							startRadio();
						}
					}
				} else if (mBoundService != null) {
					mBoundService.stopForegroundCompat(7788);
					mBoundService.stopPlaying();
					radioicon.setImageResource(R.drawable.radioplay);
				}
				
			}
		});
		
		// The cookie sync manager must exist before the WebView handles cookies.
		CookieSyncManager.createInstance(this);
		setContentView(R.layout.webviewmain);
		rsswebview = (WebView)findViewById(R.id.scwebview);
		WebSettings webSettings = rsswebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		rsswebview.setWebViewClient(new StoryWebViewClient());
		
		// Comes from the launching intent's "URL" extra.
		url = getIntent().getStringExtra("URL");
		rsswebview.loadUrl(url);
	}
	
	public void startRadio() {
		// startService runs off the UI thread. View changes are posted back with runOnUiThread
		// because views may only be touched on the main thread.
		Thread background = new Thread(new Runnable() {
		    public void run() {
		    	try {
		    		startService(new Intent(RSSWebViewActivity.this, MediaService.class));				
		            runOnUiThread(new Runnable() {
		                public void run() {
		                	try {
		                		progress.setVisibility(View.GONE);
		                		radioicon.setImageResource(R.drawable.radiostop);
		                	} catch (Exception e) {
			    				e.printStackTrace();
			    			}
		                    
		                }
		            });
		    	} catch (Throwable t) {
		    		runOnUiThread(new Runnable() {
		                public void run() {
		                	try {
		                		Toast.makeText(RSSWebViewActivity.this, "Problem starting radio", 2000).show(); 
		                	} catch (Exception e) {
			    				e.printStackTrace();
			    			}
		                }
		            });   
		    	}
		    }
		});
		background.start();
	}

	@SuppressWarnings("deprecation")
	private class StoryWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the spinner that onCreate made visible.
			progress.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
			// Handle the error
			try {
				Toast.makeText(RSSWebViewActivity.this, "Problem loading", Toast.LENGTH_LONG).show(); 
			} catch (Exception e) {
				return;
			}
		}
	}

}
