/*
 * Shows a news listing in a WebView and sends links that leave the listing to NewsItemActivity.
 * onCreateView builds the WebView and enables JavaScript, then installs mNewsViewClient and a
 * touch listener. onResume loads the URL stored in TSMGApp and switches between the WebView and
 * the no-connection view. A tap saves the WebView's current URL through TSMGApp.setNewsUrl, so the
 * next onResume reopens that page instead of the start page. mIsLoadingNewsItem stays true from
 * launching an item until the next onResume, so each visit starts at most one item activity.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.NewsItemActivity;
import com.ea.gp.thesims4companion.misc.HAL;
import com.ea.gp.thesims4companion.misc.NetworkUtils;

public class NewsFragment extends Fragment {

	private WebView mWebView;
	private View mViewNoConnection;
    private String mUrl;

    /**
     * Set once an item activity has been started and cleared in onResume, so repeated page-start
     * callbacks for the same link don't launch more activities.
     */
    private boolean mIsLoadingNewsItem;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.main, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate( R.layout.fragment_news, null );

		// When the same fragment instance builds its view again, the old WebView is destroyed
		// before the field is pointed at the new one.
		if(mWebView!=null) {
			mWebView.destroy();
		}

		mWebView = (WebView) view.findViewById(R.id.news_fragment_webview);
		mViewNoConnection = view.findViewById( R.id.not_connected );

		// Reload calls onResume directly, which reloads the saved URL and checks the network
		// again; a layout without this button simply has no reload action.
		Button reloadPageButton = (Button) mViewNoConnection.findViewById(R.id.reload_page);
		if( reloadPageButton != null ) {
			reloadPageButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick( View view ) {
					onResume();
				}
			});

		}

		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new WebViewClient() );

		mUrl = HAL.getLocalizedURL( getResources().getString(R.string.news_fragment_webView_url) );

		mWebView.setWebViewClient( mNewsViewClient );

		// Tracks each gesture to tell a tap from a drag; returning false lets the WebView still
		// handle every event, so scrolling and link clicks keep working.
		mWebView.setOnTouchListener( new View.OnTouchListener() {

			public final static int FINGER_RELEASED = 0;
			public final static int FINGER_TOUCHED = 1;
			public final static int FINGER_DRAGGING = 2;
			public final static int FINGER_UNDEFINED = 3;

			private int fingerState = FINGER_RELEASED;

			@Override
			public boolean onTouch( View view, MotionEvent event ) {
				// Down after release means touched; a move while touched or dragging means
				// dragging; any other sequence, or any other action, marks the state undefined.
				switch( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						if( fingerState == FINGER_RELEASED ) fingerState = FINGER_TOUCHED;
						else fingerState = FINGER_UNDEFINED;
						break;
					case MotionEvent.ACTION_MOVE:
						if( fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING ) fingerState = FINGER_DRAGGING;
						else fingerState = FINGER_UNDEFINED;
						break;
					// On up, a drag only resets the state; anything else, including touched or
					// undefined, counts as a tap and saves the current URL as the page to reopen.
					case MotionEvent.ACTION_UP:
						if( fingerState == FINGER_DRAGGING ) {
							fingerState = FINGER_RELEASED;
						} else if (fingerState == FINGER_DRAGGING) {
							fingerState = FINGER_RELEASED;
						} else {
							fingerState = FINGER_RELEASED;
                            Log.d("URL", "SAVING URL: " + mWebView.getUrl());
                            TSMGApp.setNewsUrl( mWebView.getUrl() );
						}
						break;
					default:
						fingerState = FINGER_UNDEFINED;
				};
				return false;
			}

		} );


		return view;
	}


	public void onResume() {
		super.onResume();

        Log.d( "URL", "LOADING URL: " + TSMGApp.getNewsUrl() );

		// The page is loaded even when offline; only which view is visible depends on the network
		// check.
		mWebView.loadUrl(TSMGApp.getNewsUrl());

		if(NetworkUtils.isNetworkAvailable(getActivity())){
			mViewNoConnection.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		} else{
			mViewNoConnection.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}

        mIsLoadingNewsItem = false;
    }

    private WebViewClient mNewsViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // isAdded guards getResources and getActivity below, which need the fragment to be
            // attached.
            if ( NewsFragment.this.isAdded() )
            {
                // Removes the /en_US segment so an English URL can match the base news address,
                // and the stripped form is also what the item activity receives; for example
                // ".../en_US/news/item" becomes ".../news/item".
                if ( url.contains( "/en_US" ) )
                {
                    url = url.replace( "/en_US", "" );
                }

                // URLs containing the localized or neutral news address stay in this WebView; any
                // other URL opens NewsItemActivity with the URL under the "URL" extra and request
                // code 1.
                if (url.contains(HAL.getLocalizedURL( NewsFragment.this.getResources().getString(R.string.news_fragment_webView_url)))
						|| url.contains(HAL.getNeutralURL(NewsFragment.this.getResources().getString(R.string.news_fragment_webView_url)))) {
					super.onPageStarted( view, url, favicon );
				}
				else if (!mIsLoadingNewsItem) {
					Intent intent = new Intent( TSMGApp.INSTANCE, NewsItemActivity.class );
                	intent.putExtra( "URL", url );
					NewsFragment.this.getActivity().startActivityForResult( intent, 1 );
					mIsLoadingNewsItem = true;
				}
			}
		}

	};
}
