/*
 * Base class for background network jobs that carry a load mode (first load, refresh or load more)
 * alongside the standard AsyncTask lifecycle. Callers start it through the int-taking execute
 * variants, which record the mode in a field that subclasses can read. Cancelling goes through
 * cancelate, which also cancels the task's pending HTTP request.
 */
package com.ea.gp.thesims4companion.misc;

import android.os.AsyncTask;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;

import java.util.concurrent.Executor;

public abstract class NetworkTask extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "NetworkTask";

    /**
     * The modes are consecutive ints 0, 1 and 2, so they double as indices into statusLabel. A new
     * mode needs a label at the matching position and a new upper bound in getStatusLabel.
     */
    public static final int FIRST_LOAD = 0;
    public static final int REFRESH = FIRST_LOAD + 1;
    public static final int LOAD_MORE = REFRESH + 1;
    private static final String[] statusLabel = {"FIRST_LOAD", "REFRESH", "LOAD_MORE"};

    protected CachedHTTPConnection cachedHttp;
    protected HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
    protected int status;

    /**
     * status is set before the task starts, so a subclass's doInBackground already sees it.
     */
    public void execute(int status) {
        TraceAuth.Log(TAG, "execute", "status = ", getStatusLabel(status));
        this.status = status;
        this.execute(new Void[0]);
    }

    public void executeOnExecutor(Executor exec, int status) {
        TraceAuth.Log(TAG, "executeOnExecutor", "status = ", getStatusLabel(status));
        this.status = status;
        super.executeOnExecutor(exec, new Void[0]);
    }

    /**
     * cancel(false) marks the task cancelled without interrupting its thread, so the connection is
     * cancelled separately to stop an in-flight request.
     */
    public void cancelate() {
        TraceAuth.Log(TAG, "cancelate", "status = ", getStatusLabel(status));
        super.cancel(false);
        if (http != null)
            http.cancel();
    }

    @Override
    protected void onCancelled() {
        TraceAuth.Log(TAG, "onCancelled", "status = ", getStatusLabel(status));
        cancelate();
        super.onCancelled();
    }

    public static final String getStatusLabel(int value) {
        // Values outside 0..2 return "<illegal>" instead of indexing past the array; for example 1
        // gives "REFRESH" and 3 gives "<illegal>".
        return value < FIRST_LOAD || value > LOAD_MORE ? "<illegal>" : statusLabel[value];
    }
}
