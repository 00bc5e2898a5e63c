/*
 * Lists RSS stories fetched off the UI thread and toggles a radio stream run by a bound
 * MediaService. onCreate builds the app image cache, binds the service, wires the radio icon and
 * starts RetrieveInitialNewsDataTask. The task's onPostExecute stores the stories and calls
 * setupNewsList, which builds the model, RSSAdapter and ThumbnailAdapter on first use and refills
 * them afterwards. Radio state comes from the static MediaService.radioPlaying flag, and tapping a
 * story opens RSSWebViewActivity with the story's link.
 */
package com.norbefen.android.fluidnation.activities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.norbefen.android.fluidnation.R;
import com.norbefen.android.fluidnation.media.MediaService;
import com.norbefen.android.rss.RSSChannel;
import com.norbefen.android.rss.RSSItem;
import com.norbefen.android.rss.RSSObject;
import com.norbefen.android.rss.RSSStream;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RSSNews extends ListActivity {

	protected static String CLASS_NAME = "com.norbefen.android.fluidnation.activity.News";

	private static final String FETCH_ACTION = "com.commonsware.cwac.cache.demo.FETCH_ACTION";

	protected static final int ID_DIALOG_LOADING = 9999;
	protected static final int DATE_DIALOG_ID = 0;
	/**
	 * View ids inside each row handed to ThumbnailAdapter; here just the row's thumbnail
	 * ImageView.
	 */
	private static final int[] IMAGE_IDS = { R.id.thumbnail };
	
	private SharedPreferences prefs = null;
	private ThumbnailAdapter thumbs = null;
	/**
	 * Backing list of RSSAdapter, created once by setupNewsList and afterwards cleared and
	 * refilled in place, so the adapter keeps the same list object.
	 */
	private ArrayList<RSSObject> model = null;

	private ProgressBar progress;
	private WebView mywebview ;
    
	private ImageView radioicon;	
	
	/**
	 * Result of the last fetch; null when the download or parse threw.
	 */
	private List<RSSItem> currentRSSNewsStories;
	
	protected Intent serviceIntent = null;

	/**
	 * Set by onRestart and cleared by onStart, so the indeterminate progress shows on a first
	 * start but not on a return from the stopped state.
	 */
	private boolean restart = false;

	/**
	 * Null until onServiceConnected runs and again after a disconnect; every use checks for null
	 * first.
	 */
	private MediaService mBoundService;
    /**
     * Guards doUnbindService so unbindService runs at most once per bind.
     */
    private boolean mIsBound;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been established, getService returns the service object
            mBoundService = ((MediaService.LocalBinder)service).getService();
            if (MediaService.radioPlaying)
            {
            	// Radio is already playing, so show the stop icon
            	Log.i("Fluidnation", "Radio already playing");
            	radioicon.setImageResource(R.drawable.radiostop);
            } 
        }

        @Override
		public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected.
            mBoundService = null;
        }
    };

    void doBindService() {
        // Bind to the media service, creating it if needed
    	bindService(new Intent(this, MediaService.class), mConnection, Context.BIND_AUTO_CREATE);
    	// Set as soon as the request is made, before the asynchronous onServiceConnected fires, so
    	// onDestroy unbinds even if the connection never completed.
    	mIsBound = true;
    }
    
    void doUnbindService() {
        if (mIsBound) {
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
	public void onCreate(Bundle icicle) {
		
		// The app cache must exist before setupNewsList asks getCache for it; each onCreate
		// replaces the static cache with a fresh one.
		super.onCreate(icicle);		
		((com.norbefen.android.fluidnation.Application)getApplication()). createSimpleWebImageCache(this);

		// The custom title must be requested before setContentView, and the title layout can only
		// be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.customtitle);

		progress = (ProgressBar) findViewById(R.id.progress_small);		
		progress.setVisibility(View.VISIBLE);	
		
		mywebview = (WebView) findViewById(R.id.radiowebview);
		
		radioicon = (ImageView) findViewById(R.id.radioicon);
		
		try
		{
	        // access service
	        doBindService();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		radioicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Start only when bound and not already playing; a tap before the service connects
				// falls through both branches and does nothing.
				if (mBoundService != null && !MediaService.radioPlaying)
				{
					ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					// Null when no network is active, which is treated as offline.
					NetworkInfo info =  mConnectivity.getActiveNetworkInfo();
					if (info == null)
						Toast.makeText(RSSNews.this, "Radio unavailable offline", 2000).show();
					else{
						int netType = info.getType();
						int netSubtype = info.getSubtype();
						// && binds tighter than ||, so Wi-Fi is always accepted and mobile only
						// when its subtype is 3G or faster: UMTS onwards, less the 2G CDMA, 1xRTT,
						// iDEN and GSM.
						if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE && netSubtype >= TelephonyManager.NETWORK_TYPE_UMTS
								&& netSubtype != TelephonyManager.NETWORK_TYPE_CDMA && netSubtype != TelephonyManager.NETWORK_TYPE_1xRTT
								&& netSubtype != TelephonyManager.NETWORK_TYPE_IDEN && netSubtype != TelephonyManager.NETWORK_TYPE_GSM)
						{
							// if there is wifi or a resonable signal display the progress bar and start the service
							progress.setVisibility(View.VISIBLE);
							// Runs on a worker thread; the progress bar shown just above is hidden
							// again by its UI callback on success.
							startRadio();
						}
						else	
							Toast.makeText(RSSNews.this, "Radio only available on 3G or WIFI", 2000).show();
					}
				}
				else if (mBoundService != null)
				{
					// 7788 is the notification id MediaService runs in the foreground under.
					mBoundService.stopForegroundCompat(7788);
					mBoundService.stopPlaying();
					radioicon.setImageResource(R.drawable.radioplay);
				}
			}
		});

		// Load the news feed in the background
		new RetrieveInitialNewsDataTask().execute();
	}
	
	public void startRadio()
	{
		// startService is called off the UI thread, and views are only touched back on it through
		// runOnUiThread.
		Thread background = new Thread(new Runnable() {
		public void run() {
		try {
					startService(new Intent(RSSNews.this, MediaService.class));
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try 
							{
								progress.setVisibility(View.GONE);
								// The stop icon appears once startService returns without
								// throwing, not when playback is confirmed.
								radioicon.setImageResource(R.drawable.radiostop);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						});
					} catch (Throwable t) {
						// just end the background thread					
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try 
								{
									// Any Throwable from startService ends the thread with this
									// toast.
									Toast.makeText(RSSNews.this, "Problem starting radio", 2000).show();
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
	
	public void onStart() {
		super.onStart();
		// restart is read and then reset, so only the start right after onRestart is affected.
		if (!restart)
			setProgressBarIndeterminateVisibility(true);

		restart = false;
	}

	private void setupNewsList() {
		// The list is built while model is null; a later call, from refreshAll, shows the stories
		// it fetched in that list, and keeps the old ones when the fetch failed.
		if (model == null) {
			// First call: a failed fetch gives an empty list rather than null.
			model = new ArrayList<RSSObject>();

			if (currentRSSNewsStories != null)
					{
						for (RSSItem newsItem : currentRSSNewsStories) {
	                		model.add(newsItem);
	                	}
					}			

			// RSSAdapter builds the rows; ThumbnailAdapter wraps it with the app's shared image
			// cache and IMAGE_IDS.
			thumbs = new ThumbnailAdapter(this, new RSSAdapter(),
					((com.norbefen.android.fluidnation.Application)getApplication()).getCache(), IMAGE_IDS);
			setListAdapter(thumbs);
			
			// The ListView inside main uses the id ListActivity requires, android.R.id.list.
			ListView list = (ListView) findViewById(android.R.id.list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// model is only filled from currentRSSNewsStories, a list of RSSItem, which is
				// what the cast below relies on.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Obtain the list item (RSSItem)
					final RSSItem thisStory = (RSSItem) parent
							.getItemAtPosition(position);

					// Define the intent - open the story's link in the web view
					Intent myIntent = new Intent();

					// Explicit component by package and class name; the story's link travels in
					// the URL extra.
					myIntent.setClassName("com.norbefen.android.fluidnation", "com.norbefen.android.fluidnation.activities.RSSWebViewActivity");
											        
			        myIntent.putExtra("URL", thisStory.link);
					
					RSSNews.this.startActivity(myIntent);			       
				}
			});
		} else if (currentRSSNewsStories != null) {
			// Refill the same list in place, then set the same adapter again so the ListView
			// reloads from it.
			model.clear();
			model.addAll(currentRSSNewsStories);
			setListAdapter(thumbs);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return (model);
	}

	private ThumbnailBus getBus() {
		return (((com.norbefen.android.fluidnation.Application)getApplication()).getBus());
	}

	@Override
	public void onResume() {
		Log.d(CLASS_NAME, "onResume()");
		// Covers a return while the radio plays; before the service connects, onServiceConnected
		// sets the same icon.
		if (mBoundService != null && MediaService.radioPlaying) radioicon.setImageResource(R.drawable.radiostop);
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(CLASS_NAME, "onPause()");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d(CLASS_NAME, "onRestart()");
		super.onRestart();

		restart = true;
	}

	@Override
	protected void onStop() {
		Log.d(CLASS_NAME, "onStop()");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 0, "Stop radio");
		menu.add(0, Menu.FIRST + 1, 0, "Tweet");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			// Before the service connects there is nothing to stop.
			if (mBoundService == null)
				break;
			mBoundService.stopForegroundCompat(7788);
			mBoundService.stopPlaying();
			radioicon.setImageResource(R.drawable.radioplay);
			break;
			
		case Menu.FIRST + 1:
			// Sends the message to whichever activity handles this action, with request code 1.
			Intent i = new Intent("com.twidroid.SendTweet");
			i.putExtra("com.twidroid.extra.MESSAGE", "This is a test from Twidroid public intent.");
			startActivityForResult(i,1);
			break;
		}

		return false;
	}
	
	/**
	 * Reruns the fetch; once model exists, its onPostExecute refills the list through
	 * setupNewsList.
	 */
	protected void refreshAll()
	{
		try
		{
			setProgressBarIndeterminateVisibility(true);
			new RetrieveInitialNewsDataTask().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Backed directly by model, so clearing and refilling model changes what it shows.
	 */
	class RSSAdapter extends ArrayAdapter<RSSObject> {
		RSSAdapter() {
			super(RSSNews.this, R.layout.row, model);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RSSEntryWrapper wrapper;

			// With no recycled row, inflate one and attach a wrapper through its tag; recycled
			// rows reuse that wrapper's cached views.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row, null);
				
				wrapper = new RSSEntryWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (RSSEntryWrapper) row.getTag();
			}

			wrapper.populateFrom(getItem(position));

			return (row);
		}
	}

	class RSSEntryWrapper {
		private TextView title = null;
		private TextView description = null;
		private TextView pubdate = null;
		private ImageView thumbnail = null;
		private View row = null;

		RSSEntryWrapper(View row) {
			this.row = row;
		}

		/**
		 * Every row gets the placeholder first so a recycled row drops the previous story's
		 * picture; the ImageView tag carries the thumbnail URL, or an empty string when the story
		 * has none.
		 */
		void populateFrom(RSSObject s) {
			getTitle().setText(s.title);
			getDescription().setText(s.description);
			if (s.thumbnail != null)
			{
				try {	
					getThumbnail().setImageResource(R.drawable.placeholder);
					getThumbnail().setTag(s.thumbnail.url);				
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			else
			{
				getThumbnail().setImageResource(R.drawable.placeholder);
				getThumbnail().setTag("");
			}
		}

		/**
		 * Each child view is looked up once per row and reused when the row is recycled.
		 */
		TextView getTitle() {
			if (title == null) {
				title = (TextView) row.findViewById(R.id.title);
			}

			return (title);
		}

		TextView getDescription() {
			if (description == null) {
				description = (TextView) row.findViewById(R.id.description);
			}

			return (description);
		}

		ImageView getThumbnail() {
			if (thumbnail == null) {
				thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
			}

			return (thumbnail);
		} 
	}
	
	/**
	 * Fetches the feed on a worker thread and hands the stories to the UI thread; any exception
	 * yields null.
	 */
	private class RetrieveInitialNewsDataTask extends AsyncTask<Void, Void, List<RSSItem>> {
		@Override
		protected List<RSSItem> doInBackground(Void... params) {
			List<RSSItem> newStories = null;
			try {
				// This runs on a nonUI thread
				URL rssUrl = new URL("http://www.station-feed.example/feed/");
				// Blocking network read and parse of the channel, which has to stay off the UI
				// thread.
				RSSChannel channel = RSSStream.readChannelContentAndImages(rssUrl);
				newStories = channel.items;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newStories;
		}

		@Override
		protected void onPostExecute(List<RSSItem> result) {
			// This runs on the UI thread once the background task is finished
			currentRSSNewsStories = result;
			setupNewsList();
			try {
				// The small progress spinner shown in onCreate or by a radio tap is hidden
				// whatever the fetch result.
				progress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
