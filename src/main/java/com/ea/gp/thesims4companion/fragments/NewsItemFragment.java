/*
 * Shows one news item, whose URL comes from the "URL" fragment argument, and hands other
 * navigation to outside apps. onCreate reads the argument, and onCreateView sets up the WebView,
 * puts a custom view in the action bar and marks TSMGApp as inside a news item. onResume loads the
 * item URL and shows either the WebView or the no-connection view. mNewsViewClient watches
 * resource loads and page starts, and sends any address that does not match the item to
 * ACTION_VIEW.
 */
package com.ea.gp.thesims4companion.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.misc.NetworkUtils;

public class NewsItemFragment extends Fragment {

    private WebView mWebView;
    private View mViewNoConnection;
    private String mUrl;
    private static final String ARGUMENT_URL = "URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        // Arguments must be set before onCreate; a missing "URL" key fails here, so the fragment
        // never runs without an item to show.
        if (arguments.containsKey(ARGUMENT_URL)) {
            mUrl = arguments.getString(ARGUMENT_URL);
        } else {
            throw new IllegalArgumentException("Activity requires parameter 'ARGUMENT_URL'");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("NewsItemFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_news, null);

        mWebView = (WebView) view.findViewById(R.id.news_fragment_webview);
        mViewNoConnection = view.findViewById(R.id.not_connected);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(mNewsViewClient);

        // The action bar title is replaced with the news item layout, and the transparent color
        // given as the icon hides the icon; an activity without an action bar skips this.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.news_item_actionbar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setIcon(android.R.color.transparent);
        }

        TSMGApp.setInsideNewsItem(true);

        return view;
    }


    public void onResume() {
        super.onResume();

        // Every resume reloads the item from its start, also after returning from an outside app
        // opened by mNewsViewClient.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }


        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mViewNoConnection.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mViewNoConnection.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    private WebViewClient mNewsViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url)
        {
            if (NewsItemFragment.this.isAdded())
            {
                // A resource URL on the fixed host that contains both the fixed user segment and
                // "slideshow", or any URL under that user's path, opens with ACTION_VIEW. The
                // WebView reloads the item URL first, so the article stays in place behind the
                // outside app.
                if ((url.startsWith( "https://storify.com" )
                        && (url.contains( "exampleuser" )
                        && url.contains( "slideshow" ))) || url.startsWith( "https://storify.com/exampleuser/" ))
                {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( url ) );
                    mWebView.loadUrl( mUrl );
                    startActivity( intent );
                }
            }

        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (NewsItemFragment.this.isAdded())
            {
                // Any page other than the item URL (compared case-insensitively) goes to
                // ACTION_VIEW, and the WebView stops loading it; loading the item again would
                // follow the same redirect over and over.
                if( !url.equalsIgnoreCase( mUrl ) )
                {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( url ) );
                    mWebView.stopLoading();
                    startActivity( intent );
                }
            }
        }

    };
}
