/*
 * Keeps a list of items that is loaded in the background by posting a query to the web service's
 * "gallery" endpoint, with subclasses supplying the query and turning the response into items.
 * loadItems either answers at once from the cached list or starts a GetBackgroundBackendDataTask,
 * and at most one task is referenced at a time under the isGettingItemsSync lock. While a task
 * runs, further calls only swap its callback, so only the latest caller is notified. The task
 * hands the parsed message to setItems on its worker thread, passes the items field to the
 * callback on success, and then clears its own reference so the next load starts a new request.
 */
package com.ea.gp.thesims4companion.misc;

import android.os.AsyncTask;

import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EARestControlMessage;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BackgroundWebServiceController
{
    /**
     * Filled by the subclass through setItems; when it is null or empty, loadItems starts a
     * request instead of answering from it.
     */
    protected ArrayList<?> items;
    private GetBackgroundBackendDataTask getItemsTask = null;
    /**
     * Lock shared with the inner task's eraseThisTask, so starting, replacing and clearing
     * getItemsTask never overlap.
     */
    private Object isGettingItemsSync = new Object();

    public void loadItems(boolean forceUpdate, BackgroundWebServiceController.Callback callback)
    {
        // The list is cleared before the lock is taken, even when a task is already running.
        if (forceUpdate)
        {
            this.items = null;
        }

        synchronized (this.isGettingItemsSync)
        {
            if (this.getItemsTask != null)
            {
                // A task still in flight keeps running with the new callback, and the earlier
                // caller's callback is dropped without being run.
                if (!this.getItemsTask.getStatus().equals(AsyncTask.Status.FINISHED))
                {
                    this.getItemsTask.setCallback(callback);
                }
                else
                {
                    // A task that has reached FINISHED but is still referenced is replaced by a
                    // new request.
                    this.getItemsTask = new GetBackgroundBackendDataTask(callback);
                    this.getItemsTask.execute(this.getDefaultQuery());
                }
            }
            else
            {
                // With no task and a non-empty cached list, the callback runs right away on the
                // calling thread.
                if (forceUpdate || this.items == null || this.items.size() == 0)
                {
                    this.getItemsTask = new GetBackgroundBackendDataTask(callback);
                    this.getItemsTask.execute(this.getDefaultQuery());
                }
                else if (callback != null)
                {
                    callback.run(this.items);
                }
            }
        }
    }

    /**
     * The initial query that'll be performed to get the data from the server.
     */
    abstract protected Object getDefaultQuery();

    /**
     * Runs on the task's worker thread with an EARestControlMessage, and whatever it stores in
     * items is what the callback receives in onPostExecute.
     */
    abstract public void setItems(Object items);

    public interface Callback
    {
        void run(Object items);
    }

    protected class GetBackgroundBackendDataTask extends AsyncTask<Object, Void, Boolean>
    {
        public ArrayList<EAExchangeEnvelope> envelopes;

        private Callback callback;
        /**
         * Guards callback, which setCallback may change from the caller's thread while
         * onPostExecute reads it.
         */
        private Object callbackSync = new Object();

        public GetBackgroundBackendDataTask(Callback callback)
        {
            this.setCallback(callback);
        }


        public GetBackgroundBackendDataTask()
        {
            this(null);
        }

        public void setCallback(Callback callback)
        {
            synchronized (this.callbackSync)
            {
                this.callback = callback;
            }
        }

        /**
         * Clearing the reference under the outer lock makes the next loadItems start a fresh task.
         */
        private void eraseThisTask()
        {
            synchronized (isGettingItemsSync)
            {
                getItemsTask = null;
            }
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            boolean result;
            // With no logged-in user nothing is sent, and the task ends with false, so the
            // callback is not run.
            if (!TSMGApp.userController.isSomeoneLoggedIn())
            {
                result = false;
            }
            else
            {
                HTTPConnection connection = new HTTPConnection(HTTPConnection.POST);
                connection.putAuthHeaders();
                Object query = params[0];
                try
                {
                    String webserviceURL = TSMGApp.getWebServiceUrl();
                    webserviceURL += "gallery";
                    // The query's toString() is the request body, and postAsJSON yields an empty
                    // JSONObject when no successful body arrives.
                    JSONObject response = connection.postAsJSON(webserviceURL, query.toString());

                    EARestControlMessage message = new EARestControlMessage(response);
                    setItems(message);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The reference is cleared here and again in onPostExecute, which receives
                    // false.
                    eraseThisTask();
                    return false;
                }
                result = true;
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean succeeded)
        {
            // The callback runs only on success, so the caller hears nothing about a failed or
            // skipped load.
            if (succeeded)
            {
                synchronized (this.callbackSync)
                {
                    if (callback != null)
                    {
                        callback.run(items);
                    }
                }
            }
            eraseThisTask();
        }
    }
}
