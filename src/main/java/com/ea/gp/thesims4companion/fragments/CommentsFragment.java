/*
 * Shows the comment wall for one exchange item passed in the fragment arguments, lets a logged-in
 * user post a comment, and loads older comments when the scroll view reaches its bottom. Every
 * load goes through ManagerGetDataTask, which starts a GetDataTask only when none is running. That
 * task fetches on a background thread through getResults, fills the shared mListItems, and then
 * updates the adapter and the empty or no-connection views on the UI thread. A successful post
 * runs a PostTask and inserts the new comment at the head of the same list. A global layout
 * listener, attached in onResume and removed in onPause, shows the comment buttons only while the
 * soft keyboard takes up screen height.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.adapters.CommentAdapter;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.json.JSONException;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.managers.FontManager;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.LoginUtil;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.PostTask;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EASocialControlMessage;
import com.ea.gp.thesims4companion.models.EASocialWallCommentMessage;
import com.ea.gp.thesims4companion.views.CommentList;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ReachBottomListener;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class CommentsFragment extends Fragment {
    /**
     * Set at the end of onCreateView, so the static refresh reaches the fragment whose view was
     * created most recently. It is unset until the first onCreateView.
     */
    private static CommentsFragment INSTANCE;
    /**
     * The exchange item whose wall is shown, read from the ITEM argument. Its UUID fills the
     * gallery id of every query, and the item itself is sent with posted comments.
     */
    private EAExchangeEnvelope item;
    /**
     * One gate per fragment, shared by pull-down, bottom-reached, first-load and static refresh
     * requests, so only one load runs at a time.
     */
    private ManagerGetDataTask dataTask = new ManagerGetDataTask();
    /**
     * Comments ordered newest first. A refresh replaces the whole contents, a load-more appends
     * older ones, and a posted comment goes to index 0. The adapter is given this list, and each
     * change is followed by notifyDataSetChanged.
     */
    protected ArrayList<EASocialWallCommentMessage> mListItems;
    protected PullToRefreshScrollView mPullRefreshScrollView;
    protected CommentAdapter mAdapter;
    protected CommentList commentList;
    protected String lastComment = ""; // The last comment sent by the user

    /*String used when you want to load more content*/
    protected String requestOptionsStringLoadMore =
            "{\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_GET_SOCIAL_WALL\"," +
                    "\"EA.Sims4.Network.SocialControlMessage.transactionId\":\"0\"," +
                    "\"EA.Sims4.Network.SocialControlMessage.getwallcommentsmsg\":" +
                    "{" +
                    "\"EA.Sims4.Network.SocialGetWallCommentsMessage.gallery_id\":\"%s\"," +
                    "\"EA.Sims4.Network.SocialGetWallCommentsMessage.starting_uuid\":\"%s\"," +
                    "\"EA.Sims4.Network.SocialGetWallCommentsMessage.num_results\":\"30\"" +
                    "}" +
                    "}";


    /**
     * Upper bound on the list after a load-more. For example, 190 held plus 30 fetched gives 220,
     * so getMoreResults removes the first 20.
     */
    static final int MAX_ACTIVITIES_SHOWN = 200;
    /**
     * First-page query with one %s for the gallery id. The load-more query adds a second %s for
     * the starting uuid, and both request 30 results.
     */
    protected String requestOptionsString = "{\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_GET_SOCIAL_WALL\"," +
            "\"EA.Sims4.Network.SocialControlMessage.transactionId\":\"0\"," +
            "\"EA.Sims4.Network.SocialControlMessage.getwallcommentsmsg\":" +
            "{" +
            "\"EA.Sims4.Network.SocialGetWallCommentsMessage.gallery_id\":\"%s\"," +
            "\"EA.Sims4.Network.SocialGetWallCommentsMessage.num_results\":\"30\"" +
            "}" +
            "}";

    // Shows or hides the comment buttons when the soft keyboard appears or disappears
    protected ViewTreeObserver.OnGlobalLayoutListener kbListener;
    /**
     * Lock used by the getter and setter of canScrollToBottom.
     */
    protected Object canScrollToBottomSyncObject = new Object();
    /**
     * Cleared only after a load-more returns no items, which makes bottom-reached stop requesting
     * more pages.
     */
    protected boolean canScrollToBottom = true;
    /**
     * Shows how many of the 140 characters are left while typing.
     */
    protected TextView mTextView=null;
    protected EditText commentEditText = null;
    private RelativeLayout relativeLayoutComment;
    private View sendComment;

    protected View contentViewLocal = null;

    /**
     * Requires the ITEM argument and sets up the pull-to-refresh labels, the adapter,
     * bottom-reached paging, the text watcher, the click handlers and the keyboard listener. The
     * first load is deferred with a post. The keyboard listener is only created here; onResume
     * attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Every request needs the item's UUID, so the fragment fails at once when the item is
        // absent.
        if (args == null || !args.containsKey("ITEM")) {
            throw new IllegalStateException("No item to show information");
        }
        item = args.getParcelable("ITEM");
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View contentView = inflater.inflate(R.layout.fragment_comment, null);
        contentViewLocal = contentView;

        // Asks the window to keep the soft keyboard hidden when it gains focus, so the keyboard
        // opens only when the user taps the field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mPullRefreshScrollView = contentView.findViewById(R.id.ptr_scroll_view);

        // Only the pull-from-start header labels are styled, because a pull-up does nothing here.
        ILoadingLayout layoutProxy = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
        Resources res = getResources();
        SpannableString releaseToRefresh = new SpannableString(res.getString(R.string.release_to_refresh));
        SpannableString pullToRefresh = new SpannableString(res.getString(R.string.pull_to_refresh));
        ForegroundColorSpan textColor = new ForegroundColorSpan(getResources().getColor(R.color.community_item_by_color));
        // The same span object colors both strings over their full length.
        releaseToRefresh.setSpan(textColor, 0, releaseToRefresh.length(), 0);
        pullToRefresh.setSpan(textColor, 0, pullToRefresh.length(), 0);
        layoutProxy.setPullLabel(pullToRefresh);
        layoutProxy.setReleaseLabel(releaseToRefresh);
        layoutProxy.setTextTypeface(FontManager.getTypeface(getActivity(), FontManager.BENTON_SANS_BOOK));

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down reloads the first page. If a load is already running, the gate drops
                // this request.
                dataTask.execute(GetDataTask.REFRESH);
            }

            // Left empty: older comments are loaded from the bottom-reached listener, not from a
            // pull-up.
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        mListItems = new ArrayList<>();

        mAdapter = new CommentAdapter(getActivity());
        // The adapter receives mListItems and the item. The tasks later change mListItems in place
        // and call notifyDataSetChanged.
        mAdapter.setData(mListItems, item);
        commentList = mPullRefreshScrollView.findViewById(R.id.commentList);
        commentList.setAdapter(mAdapter);

        // The refreshable view is cast to the library's ScrollViewSDK9 type, which provides the
        // reach-bottom listener used for paging.
        mScrollView = ((PullToRefreshScrollView.ScrollViewSDK9) mPullRefreshScrollView.getRefreshableView());
        mScrollView.addReachBottomListener(new ReachBottomListener() {
            @Override
            public void onBottomReached() {
                Log.e("onBottomReached", "onBottomReached");
                // Paging stops for good once a load-more returns nothing, because the flag is
                // never set back to true.
                if (getCanScrollToBottom()) {
                    Log.e("getCanScrollToBottom", "getCanScrollToBottom");
                    dataTask.execute(GetDataTask.LOAD_MORE);
                }
            }
        });
        // Posting delays the first load until after onCreateView has returned, so commentList
        // exists when onPreExecute shows the loading state.
        contentView.post(new Runnable() {
            public void run() {
                dataTask.execute(GetDataTask.FIRST_LOAD);
            }
        });
        commentEditText = contentView.findViewById(R.id.commentsArea);
        mTextView = contentView.findViewById(R.id.commentsCount);
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing to implement
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 25 typed characters shows 115.
                mTextView.setText(String.valueOf(140 - s.length()));
            }

            public void afterTextChanged(Editable s) {

                // Send is enabled only while the field holds text.
                if (commentEditText.getText().toString().equals("")) {
                    sendComment.setEnabled(false);
                } else {
                    sendComment.setEnabled(true);
                }
            }
        };

        commentEditText.addTextChangedListener(mTextEditorWatcher);

        // all click listeners
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three views, which it tells apart by id.
                switch (v.getId()) {
                    case R.id.clearComment:
                        clearCommentClick(v);
                        break;
                    case R.id.sendComment:
                        sendCommentClick(v);
                        break;
                    case R.id.commentsArea:
                        commentsAreaClick(v);
                        break;
                }
            }
        };
        contentView.findViewById(R.id.clearComment).setOnClickListener(clickListener);
        contentView.findViewById(R.id.commentsArea).setOnClickListener(clickListener);
        // Container for the send and clear controls. The keyboard listener and the post flow show
        // or hide it.
        relativeLayoutComment = contentViewLocal.findViewById(R.id.relativeLayoutButtonsComment);
        final View activityRootView = contentView.findViewById(R.id.layoutCommentsFragment);

        // Takes the keyboard's height to be the root view height minus the visible frame height.
        // No keyboard is assumed in two cases: a difference of zero, or, when isComplexDevice
        // reports true, a difference equal to the status bar height. Otherwise the buttons are
        // shown. Example: a root of 1920 and a visible frame of 1100 give 820, so the buttons get
        // a bottom margin of 820 px.
        kbListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last difference handled, so the layout params are reset only when the keyboard
            // height changes.
            int lastHeightDiff = 0;

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff == 0 || (ImmersiveModeHelper.isComplexDevice() && getStatusBarHeight() == heightDiff)) {
                    relativeLayoutComment.setVisibility(View.GONE);
                    lastHeightDiff = heightDiff;
                    Log.d("heightdiff es cero o No InmersiveCero", "" + getStatusBarHeight());
                } else {
                    if (heightDiff != lastHeightDiff) {
                        RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) relativeLayoutComment.getLayoutParams();
                        // When isComplexDevice is true the margin stays 0. Elsewhere the measured
                        // height pushes the buttons above the keyboard.
                        head_params.setMargins(0, 0, 0, ImmersiveModeHelper.isComplexDevice() ? 0 : heightDiff);
                        relativeLayoutComment.setLayoutParams(head_params);
                        relativeLayoutComment.setVisibility(View.VISIBLE);
                        Log.d("heightdiffdistinto de cero", "" + heightDiff);
                        lastHeightDiff = heightDiff;
                    }
                }

            }
        };

        sendComment = contentView.findViewById(R.id.sendComment);
        sendComment.setOnClickListener(clickListener);
        // Applied to the whole view tree, so a touch outside text fields and buttons hides the
        // keyboard.
        setupUI(contentView);

        INSTANCE = this;

        return contentView;
    }

    // Hides the soft keyboard when touching outside an EditText
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof Button)) {
            // Returns false, so the touch still reaches the view's own handling after the keyboard
            // is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    TSMGApp.screenManager.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Children are visited depth first, and each one gets the same rule.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final View activityRootView = getView().findViewById(R.id.layoutCommentsFragment);
        // The listener is added here and removed in onPause, so keyboard tracking runs only while
        // the fragment is resumed. onActivityResult resumes it once more, so it is added only once.
        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(kbListener);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(kbListener);
    }

    /**
     * Empties the field, which leaves send disabled. The clicked view is cast to Button to reset
     * its background, so the clear control must be a Button.
     */
    private void clearCommentClick(View view) {
        Log.d("CommentsFragment", "clearcommentclick");
        ((Button) view).setBackgroundResource(R.drawable.comments_button_indicator);
        commentEditText.setText("");
        if (commentEditText.getText().toString().equals("")) {

            sendComment.setEnabled(false);
        } else {

            sendComment.setEnabled(true);
        }

    }

    /**
     * With no network, shows an alert and resets the input UI without sending. Otherwise it saves
     * the text to lastComment, disables the send view, and posts an SOP_POST_SOCIAL_WALL message
     * for the item. On success, with a logged-in and valid user, the comment is built locally and
     * placed first in the list. On failure, one alert is chosen from the response.
     */
    private void sendCommentClick(final View view) {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            DialogInterface.OnClickListener okListenerNoConnection = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            TSMGApp.dialogManager.showAlert(getActivity(), getString(R.string.no_connection),
                    getString(R.string.yes), okListenerNoConnection);
            TSMGApp.screenManager.hideSoftKeyboard(getActivity());
            commentEditText.setText("");
            commentList.hideEmptyView();
            relativeLayoutComment.setVisibility(View.GONE);
            // Re-enabled at once, because this branch sends nothing.
            view.setEnabled(true);
        } else {
            Log.d("CommentsFragment", "sendclick");
            // Kept in a field so onPostExecute builds the list entry from the text that was sent,
            // even if the field has changed since.
            lastComment = commentEditText.getText().toString();
            // Stays disabled until onPostExecute re-enables it.
            view.setEnabled(false);

            // Html.toHtml escapes the text and wraps it in paragraph markup. Only the paragraph
            // tags, &nbsp; and <br> are stripped, so line breaks are lost and other entity escapes
            // such as &lt; stay in the message.
            EASocialControlMessage queryPart = new EASocialControlMessage()
                    .setOpCode("EA.Sims4.Network.SOP_POST_SOCIAL_WALL")
                    .setCommentItem(item)
                    .setCommentMessage(Html.toHtml(new SpannableString(lastComment))
                            .replace("<p dir=\"ltr\">", "")
                            .replace("<p dir=ltr>", "")
                            .replace("</p>", "")
                            .replace("&nbsp;", "")
                            .replace("<br>", ""));

            // Posts to the social endpoint of the web service URL. OAuth headers are turned on
            // before execute.
            new PostTask(TSMGApp.getWebServiceUrl() + "social", item, queryPart) {
                @Override
                protected void onPreExecute() {
                    sendComment.setBackgroundResource(R.drawable.comments_button_indicator);
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.d("CommentsFragment", "jsonresponse: " + jsonResponse.toString());
                    EARestControlMessage rest = new EARestControlMessage(jsonResponse);
                    // Success requires the success code as the result and neither invalid-op check
                    // to hold on the response.
                    if (result != null && result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS") && !EARestControlMessage.isInvalidOpComment(jsonResponse) && !EARestControlMessage.isInvalidOpCommentBlocked(jsonResponse)) {

                        Log.d("CommentsFragment", "OnPostExecute OK");
                        if (TSMGApp.userController.getLoggedUser() != null
                                && TSMGApp.userController.getLoggedUser().isValid()) {
                            // Applies the same stripping as the request, so the local entry shows
                            // the text as it was sent.
                            EASocialWallCommentMessage newItem = mAdapter.createItemFromComment(
                                    Html.toHtml(new SpannableString(lastComment))
                                            .replace("<p dir=\"ltr\">", "")
                                            .replace("<p dir=ltr>", "")
                                            .replace("</p>", "")
                                            .replace("&nbsp;", "")
                                            .replace("<br>", ""));
                            // Inserted at index 0 because the list is newest first. The wall is
                            // not fetched again.
                            mListItems.add(0, newItem);
                            mAdapter.notifyDataSetChanged();
                            commentEditText.setText("");
                        }

                    } else {
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        Log.d("CommentsFragment", "Error: " + result);
                        // Alerts are skipped when there is no activity or it is finishing, because
                        // a dialog needs a live activity.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Checks run in this order: error code 6 gives the disabled-access
                            // alert, then the invalid-op check, then the blocked check. Any other
                            // failure shows the profanity message.
                            if (rest != null && rest.social != null && rest.social.response != null && rest.social.response.error != null &&
                                    rest.social.response.error.equalsIgnoreCase("6")) {
                                TSMGApp.dialogManager.showAlert(getActivity(),
                                        getString(R.string.UI_Exchange_Comments_DisabledAccess), getString(R.string.Gameplay_Dialogs_SingleButton_Default), okListener);
                            } else {
                                if (EARestControlMessage.isInvalidOpComment(jsonResponse)) {
                                    TSMGApp.dialogManager.showAlert(getActivity(),
                                            getString(R.string.no_longer_available), getString(R.string.Gameplay_Dialogs_SingleButton_Default), okListener);
                                } else {
                                    if (EARestControlMessage.isInvalidOpCommentBlocked(jsonResponse)) {
                                        TSMGApp.dialogManager.showAlert(getActivity(),
                                                getString(R.string.cant_perform_action_connectivity), getString(R.string.Gameplay_Dialogs_SingleButton_Default), okListener);
                                    } else {
                                        TSMGApp.dialogManager.showAlert(getActivity(),
                                                getString(R.string.profanity_message), getString(R.string.Gameplay_Dialogs_SingleButton_Default), okListener);
                                    }
                                }
                            }
                        }
                    }
                    // Runs on both success and failure, returning the input UI to its idle state.
                    TSMGApp.screenManager.hideSoftKeyboard(getActivity());
                    commentList.hideEmptyView();
                    relativeLayoutComment.setVisibility(View.GONE);
                    view.setEnabled(true);
                }
            }.useOAuthHeaders(true).execute();
        }

    }
    /**
     * Hides the keyboard and removes the layout listener that onResume attached, so it does not
     * run while the fragment is paused.
     */
    @Override
    public void onPause() {

        super.onPause();

        TSMGApp.screenManager.hideSoftKeyboard(getActivity());
        final View activityRootView = getView().findViewById(R.id.layoutCommentsFragment);
        activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(kbListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes go only to the superclass.
        if (requestCode == 1
                || requestCode == 2) {

            this.onResume();
        }
    }

    /**
     * When logged out, a tap on the field shows the login prompt and hides the keyboard. When
     * logged in, it only matches the send button to whether the field has text.
     */
    private void commentsAreaClick(View view) {
        if (!TSMGApp.userController.isSomeoneLoggedIn()) {
            String title = getString(R.string.locked_message_comments);
            LoginUtil.showMustLoginDialog(getActivity(), title);
            TSMGApp.screenManager.hideSoftKeyboard(getActivity());
        } else if (commentEditText.getText().toString().isEmpty()) {
            sendComment.setEnabled(false);
        } else {
            sendComment.setEnabled(true);
        }
    }

    static final int MENU_SET_MODE = 0;

    /**
     * The home (up) item finishes the hosting activity. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from doInBackground on the worker thread. Fetched items are marked unread before they
     * enter the list, and the return value is the fetched count.
     */
    public int refreshResults(ArrayList<EASocialWallCommentMessage> itemList) {

        ArrayList<EASocialWallCommentMessage> listAux = getResults();
        for (EASocialWallCommentMessage item : listAux) {
            item.isRead = false;
        }
        // The list is cleared whatever the outcome, and getResults returns an empty list on any
        // failure, so a failed refresh leaves the list empty and returns 0.
        itemList.clear();
        itemList.addAll(0, listAux);
        return listAux.size();
    }

    /**
     * Fetches the page that starts at the oldest comment held, marks it unread, appends it, then
     * trims to MAX_ACTIVITIES_SHOWN. It returns the number fetched, not the number kept.
     */
    public int getMoreResults(ArrayList<EASocialWallCommentMessage> itemList) {
        // The last item's id is the paging cursor, so an empty list has nothing older to load.
        if (itemList.isEmpty()) {
            return 0;
        }
        EASocialWallCommentMessage aux = itemList.get(itemList.size() - 1);
        String lastCommentId = aux.id;
        ArrayList<EASocialWallCommentMessage> listAux = getResults(lastCommentId);
        // A return of zero makes onPostExecute stop further paging.
        if (listAux == null || listAux.size() == 0) {
            return 0;
        }
        for (EASocialWallCommentMessage item : listAux) {
            item.isRead = false;
        }

        // add to end
        itemList.addAll(listAux);
        while (itemList.size() > MAX_ACTIVITIES_SHOWN) {
            // Removing at index 0 drops the newest comments and keeps the older page that was just
            // loaded.
            itemList.remove(0);
        }


        return listAux.size();
    }
    /**
     * Posts the first-page query with the item's UUID and auth headers, then takes the results
     * list out of the response. Network and parse errors are logged and fall through. Any failure
     * or missing level yields a new empty list instead of null.
     */
    public ArrayList<EASocialWallCommentMessage> getResults() {
        //here is where data comes from API
        HTTPConnection http;
        JSONObject json = null;
        try {
            http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
            json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social",
                    String.format(requestOptionsString, item.getUUID()));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EARestControlMessage message = null;
        try {
            // Runs whether or not the post succeeded, so json may still be null here.
            message = new EARestControlMessage(json);
        } catch (com.ea.gp.thesims4companion.json.JSONException e) {
            e.printStackTrace();
        }

        return (message != null && message.social != null && message.social.getWallCommentsMsg != null && message.social.getWallCommentsMsg.results != null) ? message.social.getWallCommentsMsg.results :
                new ArrayList<EASocialWallCommentMessage>();
    }


    /**
     * Same flow as getResults, using the load-more query with the item's UUID and the given id as
     * starting_uuid. This request is built without putAuthHeaders.
     */
    public ArrayList<EASocialWallCommentMessage> getResults(String lastCommentId) {
        //here is where data comes from API
        HTTPConnection http;
        JSONObject json = null;
        try {
            http = new HTTPConnection(HTTPConnection.POST);
            json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social",
                    String.format(requestOptionsStringLoadMore, item.getUUID(), lastCommentId));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EARestControlMessage message = null;
        try {
            message = new EARestControlMessage(json);
        } catch (com.ea.gp.thesims4companion.json.JSONException e) {
            e.printStackTrace();
        }

        // Unlike the first-page query, this one can return a null results list.
        // getMoreResults checks for null before using it.
        return (message != null && message.social != null && message.social.getWallCommentsMsg != null) ? message.social.getWallCommentsMsg.results :
                new ArrayList<EASocialWallCommentMessage>();
    }

    /**
     * Formats the current local time as the month name, the day, then hour (0 to 23) and minute.
     * The numbers are not zero-padded, so 14:07 on 5 March gives "March 5 at 14:7".
     */
    public String createStringActualTime() {
        Calendar c = Calendar.getInstance();
        String month = getMonthForInt(c.get(Calendar.MONTH));
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        return month + " " + day + " at " + hour + ":" + minutes;
    }

    /**
     * Maps a Calendar.MONTH value, 0 for January up to 11, to the default locale's month name. Any
     * value outside 0 to 11 returns the literal "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    /**
     * One load of a given kind. onPreExecute sets up loading indicators and scrolling on the UI
     * thread. doInBackground fetches data and changes mListItems. onPostExecute hides the
     * indicators, notifies the adapter and picks the empty or no-connection view. An AsyncTask
     * runs only once, so each load creates a new instance.
     */
    protected class GetDataTask extends AsyncTask<Void, Void, Integer> {
        public static final int FIRST_LOAD = 0;
        public static final int REFRESH = 1;
        public static final int LOAD_MORE = 2;

        /**
         * The kind of load, set by the constructor.
         */
        private int status = FIRST_LOAD;

        private GetDataTask(int status) {
            this.status = status;
        }

        protected void onPreExecute() {
            commentList.hideEmptyView();
            commentList.hideNoConnectionView();
            switch (status) {
                case FIRST_LOAD:
                    commentList.showFirstLoading();
                    break;
                case REFRESH:
                    // After 100 ms, scrolls to the top, where refreshed comments appear.
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, 0);
                        }
                    }, 100);

                    break;
                case LOAD_MORE:
                    commentList.showLoadingMore();
                    // After 100 ms, scrolls to the list's full height so the bottom of the list is
                    // in view while more comments load.
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, commentList.getHeight());
                        }
                    }, 100);
                    break;
            }
        }

        protected Integer doInBackground(Void... params) {
            int results = 0;
            switch (status) {
                case FIRST_LOAD:
                case REFRESH:
                    // With no network the count stays 0 and the list is left unchanged.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        results = refreshResults(mListItems);
                    }
                    break;
                case LOAD_MORE:
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        results = getMoreResults(mListItems);
                    }
                    break;
            }
            return results;
        }

        protected void onPostExecute(Integer results) {
            switch (status) {
                case FIRST_LOAD:
                    commentList.hideFirstLoading();
                    break;
                case LOAD_MORE:
                    commentList.hideLoadingMore();
                    if (results == 0) {
                        setCanScrollToBottom(false);
                    }
                    break;
            }
            // Both branches notify the adapter. Only an empty adapter also shows a state view:
            // no-connection if the network is down at this moment, otherwise the empty view.
            if (mAdapter.getCount() != 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    commentList.showNoConnectionView();
                } else {
                    commentList.showEmptyView();
                }
            }
            // Ends the pull-to-refresh animation after every kind of load, not only REFRESH.
            mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(results);
        }
    }

    /**
     * Ignores a load request while another is in flight; the request is not queued. running is set
     * when a task starts and cleared in the task's onPostExecute, after the base class has updated
     * the UI.
     */
    private class ManagerGetDataTask {
        private boolean running = false;

        public synchronized void execute(int status) {
            if (!running) {
                running = true;
                new GetDataTask(status) {
                    protected void onPostExecute(Integer results) {
                        super.onPostExecute(results);
                        running = false;
                    }
                }.execute();
            }
        }
    }

    /**
     * Assigned in onCreateView. It is used for the bottom-reached listener and for the delayed
     * scrolls in GetDataTask.
     */
    protected PullToRefreshScrollView.ScrollViewSDK9 mScrollView;

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, and then this method returns 0.
     */
    protected int getStatusBarHeight() {

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;

    }

    protected void setCanScrollToBottom(boolean canScrollToBottom) {
        synchronized (canScrollToBottomSyncObject) {
            this.canScrollToBottom = canScrollToBottom;
        }
    }

    protected boolean getCanScrollToBottom() {
        synchronized (canScrollToBottomSyncObject) {
            return canScrollToBottom;
        }
    }

    /**
     * Starts a REFRESH on the fragment whose view was created last, through that fragment's gate.
     * It needs onCreateView to have run at least once.
     */
    public static void refresh() {

        INSTANCE.dataTask.execute(GetDataTask.REFRESH);
    }

}
