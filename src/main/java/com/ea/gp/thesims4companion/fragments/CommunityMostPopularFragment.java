/*
 * Shows the community gallery's most-popular listing with a header of up to three trending
 * hashtags. Its GetDataTask first runs the inherited gallery load, then posts a trending-hashtags
 * request to the gallery web service and returns the tag list. onPostExecute posts to the gallery
 * view, fills the header through updateTags, and only after that hands the saved gallery count to
 * the parent's onPostExecute.
 */
package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.NetworkTask;
import com.ea.gp.thesims4companion.models.EARestControlMessage;

import java.io.IOException;
import java.util.ArrayList;

public class CommunityMostPopularFragment extends CommunityFragment
{
	private static final String TAG = "CommunityMostPopularFragment";
    protected View hashtagView;
    ArrayList<String> tags = new ArrayList<String>();

    @Override
    public void createOnlineFragment(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        super.createOnlineFragment(inflater, parent, savedInstanceState);
        // The header view is inflated once and reused when the online fragment is built again.
        if(hashtagView == null)
        {
            hashtagView = inflater.inflate(R.layout.layout_hashtag, null);
        }

        mAdapter.setHeaderView(hashtagView);
        setHasOptionsMenu(true);
    }

    /**
     * Shows the first min(3, size) tags with a leading '#' and hides the other slots. For example,
     * tags [a, b] show #a and #b in slots 1 and 2 and hide slot 3. An empty list changes nothing,
     * so the previous tags stay visible.
     */
    protected void updateTags(ArrayList<String> result)
    {
        tags = result;
        int [] ids = { R.id.hashtag1, R.id.hashtag2, R.id.hashtag3 };
        int count = Math.min(ids.length, tags.size());
        if(count != 0)
        {
            int i;
            for(i = 0; i < count; i++)
            {
                TextView tv = (TextView)hashtagView.findViewById(ids[i]);
                tv.setText("#" + tags.get(i));
                tv.setVisibility(View.VISIBLE);
            }
            for(i = count, count = ids.length; i < count; i++)
            {
                TextView tv = (TextView)hashtagView.findViewById(ids[i]);
                tv.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected NetworkTask getNewNetworkTask()
    {
        return getNewNetworkTask(new GetDataTask());
    }

	protected class GetDataTask extends GalleryFragment.GetDataTask
	{
	    /**
	     * Gallery count from the parent's doInBackground, kept because this task's own result is
	     * the tag list.
	     */
	    Integer superResult;
	    
		@Override
		protected ArrayList<String> doInBackground(Void... params)
		{
			superResult = (Integer) super.doInBackground(params);
			String request = "{\"EA.Sims4.Network.ExchangeControlMessage.opcode\": \"EA.Sims4.Network.EOP_GET_TRENDING_HASHTAGS\"}";
			JSONObject json = null;
			try
			{
				json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "gallery", request);

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				EARestControlMessage response  = new EARestControlMessage(json);
				// A network, parse or missing-field failure, or a null result list, ends in an
				// empty list, so this method always returns a non-null list.
				return (response.exchange.hashtagTrends.results != null ? response.exchange.hashtagTrends.results :
				        new ArrayList<String>());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			
			return new ArrayList<String>();
		}
		
		@Override
		public void onPostExecute(Object result)
		{
		    Log.i(TAG, "onPostExecute()");
		    // When result is null, the parent's onPostExecute is not called.
		    if(result != null)
		    {
    		    gallery.post(new Runnable()
    		    {
                    @Override
                    public void run()
                    {
                        if(result != null)
                        {
                            Log.i(TAG, "onPostExecute()" + result.toString());
                            updateTags((ArrayList<String>) result);
                            // The parent's handling runs after the tags are set, using the saved
                            // gallery count.
                            GetDataTask.super.onPostExecute(superResult);
                        }
                    }
    		    });
		    }
		}
	}
}
