/*
 * Shows a creator profile screen: either the signed-in user's own profile, or another creator's
 * profile passed in as a parcelable argument. The screen has an avatar, a name, download, shared
 * and follower counts, a library button and a follow toggle. Network calls run as subclasses of
 * Task, an AsyncTask. Each posts a JSON template filled in with String.format, then hands the
 * parsed reply to success or fail on the UI thread. All tasks share the isThreadRunning flag, so
 * only one runs at a time and any start request made while one is running is dropped. The follow
 * listener ignores checkbox changes while that flag is set, which lets callbacks and updateView
 * set the box without sending new requests.
 */
package com.ea.gp.thesims4companion.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.HashtagActivity;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.ea.gp.thesims4companion.helpers.ITaskListener;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.HTTPConnection;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.EAUser;

import java.util.Locale;

/**
 * Fragment whose mode is chosen once per view creation by whether arguments are present. Its task
 * inner classes reach back into its views and flags.
 */
public class MyProfileFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares it, and the most recent onCreateView with
     * arguments overwrites it. It is the fallback display and search name when the metadata
     * carries no creator name.
     */
    private static String userNameWhenNoMetadata;
    /**
     * Also static and shared across instances. It is true when no arguments were given, meaning
     * the profile shown is the signed-in user's own.
     */
    private static boolean myProfile = true;

    private ImageView userImage;
    private TextView username;
    private Button goToLibrary;
    private CheckBox follow_chk;
    private TextView user_downloads;
    private TextView user_shared_items;
    private TextView user_followers;

    /**
     * Metadata of the other creator whose profile is shown. Its creatorId and creatorName feed the
     * avatar, stats, block, follow and unfollow requests. It is only set when arguments exist.
     */
    private EATrayMetadata userComingFrom;
    private EAUser eaUser;

    /**
     * The task handles are kept only so onPause can cancel a running one.
     */
    private Unfollow _unfollowTask;
    private Follow _followTask;
    private FindStatistics _findStatisticsTask;
    private FindOnOtherProfile _findOnOtherProfileTask;

    /**
     * Shared lock-like flag. It is set before any task executes and cleared in onPostExecute or
     * onCancelled. Task constructors, StartTask, updateView and the follow listener all check it
     * first.
     */
    private boolean isThreadRunning = false;

    /**
     * Statistics request template. The single %s is placed outside quotes, so the player id goes
     * into the JSON unquoted.
     */
    protected String requestStats =
            ""
                    + "{"
                    + "\"EA.Sims4.Network.ExchangeControlMessage.opcode\":"
                    + "\"EA.Sims4.Network.EOP_GET_PROFILE_STATISTICS\","
                    + "\"EA.Sims4.Network.ExchangeControlMessage.fetchplayerstats\":" + "{"
                    + "\"EA.Sims4.Network.ExchangeFetchPlayerStatistics.playerid\":%s" + "}" + "}";
    /**
     * Bio request template, used by FindOnOtherProfile to learn whether the creator is blocked.
     * The %s is the creator id, inserted unquoted.
     */
    protected String requestBlock =
            ""
                    + "{"
                    + "\"EA.Sims4.Network.SocialControlMessage.opcode\":"
                    + "\"EA.Sims4.Network.SOP_GET_PLAYER_BIO\","
                    + "\"EA.Sims4.Network.SocialControlMessage.playerinfo\":" + "{"
                    + "\"EA.Sims4.Network.SocialPlayerInfoList.players\":" + "["
                    + "{"
                    + "\"EA.Sims4.Network.SocialPlayerInfoList.PlayerInfo.NucleusId\":%s" + "}"
                    + "]"
                    + "}"
                    + "}";
    /**
     * Subscribe template with two arguments in order. The first is the persona, inserted inside
     * quotes. The second is the nucleus id, inserted raw. Follow passes userId, then nucleusId.
     */
    protected String requestFollow =
            ""
                    + "{"
                    + "\"EA.Sims4.Network.SocialControlMessage.opcode\":\"EA.Sims4.Network.SOP_FEED_SUBSCRIBE\","
                    + "\"EA.Sims4.Network.SocialControlMessage.feedsubmsg\": {\"EA.Sims4.Network.SocialFeedSubMessage.subscriptions\":"
                    + " [{\"EA.Sims4.Network.SocialFeedSubMessage.SubscriptionObject.id\": {\"EA.Sims4.Network.SocialId.persona\": "
                    + "\"%s\", \"EA.Sims4.Network.SocialId.nucleusId\": %s}}]}" + "}";

    /**
     * Same layout as requestFollow but with the unsubscribe opcode. Unfollow fills it with userId,
     * then nucleusId.
     */
    protected String requestUnfollow =
            ""
                    + "{"
                    + "\"EA.Sims4.Network.SocialControlMessage.opcode\": \"EA.Sims4.Network.SOP_FEED_UNSUBSCRIBE\","
                    + "\"EA.Sims4.Network.SocialControlMessage.feedsubmsg\": {\"EA.Sims4.Network.SocialFeedSubMessage.subscriptions\": "
                    + "[{\"EA.Sims4.Network.SocialFeedSubMessage.SubscriptionObject.id\": {\"EA.Sims4.Network.SocialId.persona\": "
                    + "\"%s\", \"EA.Sims4.Network.SocialId.nucleusId\": %s}}]}" + "}";

    protected String requestIsFollowing = ""
            + "{"
            + "\"EA.Sims4.Network.SocialControlMessage.opcode\": \"EA.Sims4.Network.SOP_FEED_LIST\""
            + "}";

    /**
     * True once the bio lookup reports the creator as blocked, or when a follow or unfollow call
     * fails with anything other than an empty reply. While true, the follow listener refuses to
     * start requests.
     */
    private boolean isBlocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_myprofile, container, false);

        userImage = (ImageView) rootView.findViewById(R.id.user_profile_avatar);
        username = (TextView) rootView.findViewById(R.id.username);
        goToLibrary = (Button) rootView.findViewById(R.id.btn_view_catalog);
        follow_chk = (CheckBox) rootView.findViewById(R.id.follow_btn);
        // The bold font is loaded from assets each time the view is created.
        follow_chk.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/The_Sims_Sans-Bold.ttf"));

        user_followers = (TextView) rootView.findViewById(R.id.user_followers);
        user_shared_items = (TextView) rootView.findViewById(R.id.user_shared_items);
        user_downloads = (TextView) rootView.findViewById(R.id.user_downloads);

        // Uppercases the layout's initial labels in place. Digits in the count labels are
        // unaffected.
        upperCase(goToLibrary);
        upperCase(follow_chk);
        upperCase(user_followers);
        upperCase(user_shared_items);
        upperCase(user_downloads);

        // Arguments mean another creator's profile. The parcelable must be present under this key,
        // because creatorName is read from it straight away.
        if (this.getArguments() != null) {
            userComingFrom = this.getArguments().getParcelable("AUTHOR_NAME_METADATA");
            userNameWhenNoMetadata = userComingFrom.creatorName;
            myProfile = false;
        } else
            myProfile = true;

        // Only the own-profile screen adds the options menu.
        if (myProfile) {
            setHasOptionsMenu(true);
        }

        // For another creator's profile, updateView replaces this listener whenever it passes its
        // isThreadRunning check. The search-intent branch here therefore only stays in effect when
        // that check fails.
        goToLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myProfile) {
                    // Relaunches the hosting activity's own intent, tagged with where it came
                    // from.
                    Intent in = getActivity().getIntent();
                    in.putExtra("COME_FROM", "MyProfile");
                    startActivity(in);
                } else {
                    Intent intent = new Intent(getActivity(), HashtagActivity.class);
                    intent.setAction(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, userNameWhenNoMetadata);
                    startActivity(intent);
                }
            }
        });

        // The checkbox's new state is the user's request: checked means follow, unchecked means
        // unfollow. Changes arriving while a task runs are ignored, including the setChecked calls
        // made by updateView and the task callbacks.
        follow_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isThreadRunning) {
                    // A blocked creator cannot be followed, so the box is forced back to unchecked
                    // and a message is shown instead of sending a request.
                    if (isBlocked) {
                        // show message can't follow and uncheck button
                        follow_chk.setChecked(false);
                        com.ea.gp.thesims4companion.views.Toast2.makeText(getActivity(), R.string.UI_Exchange_PlayerProfile_Labels_CannotFollow, Toast.LENGTH_SHORT).show();
                    } else {
                        // The box is disabled and shows a 60 by 60 spinner on its right, with a
                        // matching 60 of left padding. success and fail clear this and re-enable
                        // it.
                        follow_chk.setEnabled(false);
                        AnimationDrawable progressDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sims_spinning_progress);
                        progressDrawable.setBounds(0, 0, 60, 60);
                        follow_chk.setCompoundDrawables(null, null, progressDrawable, null);
                        follow_chk.setPadding(60, 0, 0, 0);
                        // The two-argument Follow and Unfollow constructors start themselves. No
                        // call to StartTask is needed here.
                        if (isChecked) {
                            _followTask = new Follow(userComingFrom.creatorName, userComingFrom.creatorId);
                        } else {
                            _unfollowTask = new Unfollow(userComingFrom.creatorName, userComingFrom.creatorId);
                        }
                    }
                }
            }
        });

        // On first display this starts the profile fetch and sets isThreadRunning. If that fetch
        // is still running when onResume calls updateView again, that second call does nothing.
        updateView();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The else-if chain cancels at most one task: the first running one, checked in the order
        // follow, unfollow, statistics, other-profile. Each cancel goes through Task.onCancelled,
        // which clears isThreadRunning.
        if (_followTask != null && _followTask.getStatus() == AsyncTask.Status.RUNNING) {
            _followTask.cancel(true);
        } else if (_unfollowTask != null && _unfollowTask.getStatus() == AsyncTask.Status.RUNNING) {
            _unfollowTask.cancel(true);
        } else if (_findStatisticsTask != null && _findStatisticsTask.getStatus() == AsyncTask.Status.RUNNING) {
            _findStatisticsTask.cancel(true);
        } else if (_findOnOtherProfileTask != null && _findOnOtherProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
            _findOnOtherProfileTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When showing another creator, the creator's name becomes the activity title, and a
        // static flag on HomeActivity is set.
        if (!myProfile) {
            HomeActivity.comesFromProfile = true;
            this.getActivity().setTitle(userNameWhenNoMetadata);
        }

        updateView();
    }

    /**
     * Rebuilds the screen and starts a fetch, but only when no task is running. For example, if a
     * follow request is in flight, calling this leaves every view unchanged.
     */
    private void updateView() {
        if (!isThreadRunning) {
            eaUser = TSMGApp.userController.getLoggedUser();
            // The own-profile branch needs a signed-in user. In that branch the follow toggle is
            // hidden, and statistics are fetched for the user's own id.
            if (myProfile && eaUser != null) {
                follow_chk.setVisibility(View.GONE);
                username.setText(eaUser.getSafeDisplayName());
                NetworkUtils.getUserAvatar(this.getActivity(), eaUser.getSafeUserId(), userImage, NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.LARGE);
                _findStatisticsTask = new FindStatistics(eaUser.getSafeUserId());
            } else {
                // The toggle is shown only when someone is signed in.
                follow_chk.setVisibility(TSMGApp.userController.isSomeoneLoggedIn() ? View.VISIBLE : View.GONE);
                // This is created before the setChecked calls below. Its constructor sets
                // isThreadRunning, so those calls reach a listener that ignores them and do not
                // send follow or unfollow requests.
                _findOnOtherProfileTask = new FindOnOtherProfile(userComingFrom.creatorId);
                NetworkUtils.getUserAvatar(this.getActivity(),
                        userComingFrom.creatorId,
                        userImage,
                        NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.LARGE);
                // Prefers the metadata name and falls back to the static name.
                username.setText(userComingFrom.creatorName != null ?
                        userComingFrom.creatorName :
                        userNameWhenNoMetadata);

                if (TSMGApp.userController.isSomeoneLoggedIn()) {
                    // The initial follow state comes from local storage, not from the server.
                    // Storage is updated by Follow and Unfollow on success.
                    if (TSMGApp.storage.isUserFollowed(userComingFrom.creatorId)) {
                        follow_chk.setChecked(true);
                        // The following look is white text with a check icon on the left and 20 of
                        // right padding. The follow look is sky-blue text with no icon.
                        follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Following));
                        follow_chk.setTextColor(getResources().getColor(R.color.whiteBackground));
                        follow_chk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
                        follow_chk.setPadding(0, 0, 20, 0);
                    } else {
                        follow_chk.setChecked(false);
                        follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Follow));
                        follow_chk.setTextColor(getResources().getColor(R.color.skyblue_welcome));
                    }
                    // setText replaced the uppercased label, so it is uppercased again.
                    upperCase(follow_chk);
                }

                // The library button searches for this creator's items, passing the name as a
                // named extra rather than as a search action.
                goToLibrary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HashtagActivity.class);
                        intent.putExtra("SEARCH_OTHER_USER", userComingFrom.creatorName != null ? userComingFrom.creatorName : userNameWhenNoMetadata);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Replaces the view's text with its uppercase form under the device's default locale, so
     * casing follows that locale's rules. Callers repeat this after every setText on a label that
     * should stay uppercase.
     */
    private void upperCase(TextView textview) {
        String upper = textview.getText().toString().toUpperCase(Locale.getDefault());
        textview.setText(upper);
    }

    /**
     * Base task. run() works on a background thread. Any exception it throws becomes the task
     * result, so onPostExecute can choose between success and fail on the UI thread.
     */
    private abstract class Task extends AsyncTask<Void, Void, Exception> {

        /**
         * Holds run()'s result from the background thread until onPostExecute hands it to success.
         */
        private EARestControlMessage message;
        protected String userId;

        /**
         * Starts running at once, unless another task already holds isThreadRunning. In that case
         * this task is built but never executed.
         */
        protected Task(String userId) {
            this.userId = userId;
            if (!isThreadRunning) {
                isThreadRunning = true;
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Does not start. Subclasses using this constructor set their fields first and then call
         * StartTask.
         */
        protected Task() {
            this.userId = "";
        }

        @Override
        protected final void onPreExecute() {
            isThreadRunning = true;
        }

        @Override
        protected final Exception doInBackground(Void... params) {
            // Failures are returned rather than thrown, so they reach fail on the UI thread
            // instead of ending the background work.
            Exception exception = null;
            try {
                message = run();
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected final void onPostExecute(Exception result) {
            // isThreadRunning is cleared only after success or fail. Any setChecked those
            // callbacks make is therefore ignored by the follow listener, instead of starting a
            // new request.
            if (result != null) {
                fail(result);
            } else {
                Log.d("CONNECTION_TEST", "ControlMessage Response: " + message.toString());
                success(message);
            }
            isThreadRunning = false;
        }

        @Override
        protected void onCancelled() {
            // A task cancelled in onPause never reaches onPostExecute.
            isThreadRunning = false;
        }

        protected abstract EARestControlMessage run() throws Exception;

        protected abstract void success(EARestControlMessage message);

        /**
         * The default failure handling only prints the stack trace. Subclasses override it to
         * restore the UI and notify listeners.
         */
        protected void fail(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a task that is not started. The caller must call StartTask, and the listener is told
     * of the result.
     */
    public FindStatistics getFindStatistics(String userId, ITaskListener taskListener) {
        return new FindStatistics(userId, taskListener);
    }

    public class FindStatistics extends Task {

        private ITaskListener taskListener;

        /**
         * Starts immediately through Task's constructor. This is the path updateView uses for the
         * own profile.
         */
        FindStatistics(String userId) {
            super(userId);
        }

        FindStatistics(String userId, ITaskListener taskListener) {
            super();
            this.userId = userId;
            this.taskListener = taskListener;
        }

        /**
         * Starts only if no task is running. Otherwise the call is dropped silently.
         */
        public void StartTask() {
            if (!isThreadRunning) {
                isThreadRunning = true;
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected EARestControlMessage run() throws Exception {
            HTTPConnection http = new HTTPConnection(HTTPConnection.POST);
            JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "gallery", String.format(requestStats, userId));
            return new EARestControlMessage(json);
        }

        @Override
        protected void success(EARestControlMessage message) {
            // Counts are written and the listener is told of success only when the reply holds
            // player statistics. A reply without them leaves the labels and the listener
            // untouched.
            if (message != null && message.exchange != null && message.exchange.playerStats != null) {
                user_downloads.setText(message.exchange.playerStats.downloads);
                user_shared_items.setText(message.exchange.playerStats.shared);
                user_followers.setText(message.exchange.playerStats.followers);
                if (taskListener != null) {
                    taskListener.onSuccess(message);
                }
            }
        }

        @Override
        protected void fail(Exception e) {
            // Leaves the count labels unchanged and only tells an attached listener.
            if (taskListener != null) {
                taskListener.onFail(e);
            }
        }

    }

    /**
     * Returns an unstarted follow task. Only the two-argument constructor starts itself.
     */
    public Follow getFollow(String userId, String nucleusId, ITaskListener taskListener) {
        return new Follow(userId, nucleusId, taskListener);
    }

    public class Follow extends Task {

        private String nucleusId;
        private ITaskListener taskListener;

        Follow(String userId, String nucleusId) {
            // The id is set before the task starts, so the request never goes out without it.
            this(userId, nucleusId, null);
            StartTask();
        }

        Follow(String userId, String nucleusId, ITaskListener taskListener) {
            super();
            this.userId = userId;
            this.nucleusId = nucleusId;
            this.taskListener = taskListener;
        }

        public void StartTask() {
            if (!isThreadRunning) {
                isThreadRunning = true;
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected EARestControlMessage run() throws Exception {
            // The subscribe call carries auth headers. An empty JSON reply is turned into a marked
            // exception that fail recognises by its message.
            HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
            JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social", String.format(requestFollow, userId, nucleusId));
            Log.d("CONNECTION_TEST", "Json Response: " + json.toString());
            if (json.length() == 0) {
                throw new Exception("Empty Json Returned!");
            }
            return new EARestControlMessage(json);
        }

        @Override
        protected void success(EARestControlMessage message) {
            // Clears the spinner, re-enables the box and switches to the following look.
            follow_chk.setCompoundDrawables(null, null, null, null);
            follow_chk.setPadding(0, 0, 0, 0);
            follow_chk.setEnabled(true);
            follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Following));
            follow_chk.setTextColor(getResources().getColor(R.color.whiteBackground));
            follow_chk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
            follow_chk.setPadding(0, 0, 20, 0);
            // The follower label must hold a plain integer, as written by FindStatistics. For
            // example, "12" becomes "13".
            Integer increase = Integer.parseInt(user_followers.getText().toString()) + 1;
            user_followers.setText(increase.toString());
            // Records the follow locally, so the next updateView shows the box as checked.
            TSMGApp.storage.followUser(userComingFrom.creatorId);
            upperCase(follow_chk);
            if (taskListener != null) {
                taskListener.onSuccess(message);
            }
        }

        @Override
        protected void fail(Exception e) {
            follow_chk.setEnabled(true);
            // Reverts the user's check, so the box shows not-following again.
            follow_chk.setChecked(false);
            follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Follow));
            // An empty reply is treated as a connectivity problem. The spinner is removed, the
            // follow look is restored and the user can try again.
            if ("Empty Json Returned!".equalsIgnoreCase(e.getMessage())) {
                follow_chk.setCompoundDrawables(null, null, null, null);
                follow_chk.setPadding(0, 0, 0, 0);
                follow_chk.setTextColor(getResources().getColor(R.color.skyblue_welcome));

                com.ea.gp.thesims4companion.views.Toast2.makeText(getActivity(),
                        R.string.cant_perform_action_connectivity,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Any other failure marks the creator as blocked. It greys the label and shows the
                // cannot-follow message, and later toggles are refused until a new profile fetch
                // clears isBlocked.
                isBlocked = true;
                follow_chk.setTextColor(getResources().getColor(R.color.solidGreyText));
                com.ea.gp.thesims4companion.views.Toast2.makeText(getActivity(),
                        R.string.UI_Exchange_PlayerProfile_Labels_CannotFollow,
                        Toast.LENGTH_SHORT).show();
            }
            upperCase(follow_chk);
            if (taskListener != null) {
                taskListener.onFail(e);
            }
        }

    }

    /**
     * Returns an unstarted unfollow task. The caller starts it with StartTask.
     */
    public Unfollow getUnfollow(String userId, String nucleusId, ITaskListener taskListener) {
        return new Unfollow(userId, nucleusId, taskListener);
    }

    public class Unfollow extends Task {

        private String nucleusId;
        private ITaskListener taskListener;

        Unfollow(String userId, String nucleusId) {
            // The id is set before the task starts, so the request never goes out without it.
            this(userId, nucleusId, null);
            StartTask();
        }

        Unfollow(String userId, String nucleusId, ITaskListener taskListener) {
            super();
            this.userId = userId;
            this.nucleusId = nucleusId;
            this.taskListener = taskListener;
        }

        public void StartTask() {
            if (!isThreadRunning) {
                isThreadRunning = true;
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected EARestControlMessage run() throws Exception {
            // The unsubscribe call carries auth headers. An empty reply raises the same marked
            // exception as in Follow.
            HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
            JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social", String.format(requestUnfollow, userId, nucleusId));
            Log.d("CONNECTION_TEST", "json: " + json.toString());
            if (json.length() == 0)
                throw new Exception("Empty Json Returned!");

            return new EARestControlMessage(json);
        }

        @Override
        protected void success(EARestControlMessage message) {
            // Clears the spinner, re-enables the box and switches to the follow look.
            follow_chk.setCompoundDrawables(null, null, null, null);
            follow_chk.setPadding(0, 0, 0, 0);
            follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Follow));
            follow_chk.setEnabled(true);
            follow_chk.setTextColor(getResources().getColor(R.color.skyblue_welcome));
            upperCase(follow_chk);
            // Decrements the follower count and clamps it at zero. For example, "0" gives -1,
            // which is stored as "0".
            Integer decrease = Integer.parseInt(user_followers.getText().toString()) - 1;
            if (decrease < 0)
                decrease = 0;
            user_followers.setText(decrease.toString());
            // Removes the follow from local storage, so updateView later shows the box unchecked.
            TSMGApp.storage.unfollowUser(userComingFrom.creatorId);
            if (taskListener != null) {
                taskListener.onSuccess(message);
            }
        }

        @Override
        protected void fail(Exception e) {
            Log.d("CONNECTION_TEST", "Unfollow Failed!");
            follow_chk.setEnabled(true);
            // Puts the check back, because the unfollow did not happen.
            follow_chk.setChecked(true);
            upperCase(follow_chk);

            // On an empty reply, the following look and check icon are restored alongside the
            // connectivity message.
            if ("Empty Json Returned!".equalsIgnoreCase(e.getMessage())) {
                follow_chk.setCompoundDrawables(null, null, null, null);
                follow_chk.setPadding(0, 0, 0, 0);
                follow_chk.setTextColor(getResources().getColor(R.color.whiteBackground));
                follow_chk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
                follow_chk.setPadding(0, 0, 20, 0);

                com.ea.gp.thesims4companion.views.Toast2.makeText(getActivity(),
                        R.string.cant_perform_action_connectivity,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Other failures are handled as in Follow: the creator is marked blocked, the
                // label is greyed, and the cannot-follow message is shown.
                isBlocked = true;
                follow_chk.setTextColor(getResources().getColor(R.color.solidGreyText));
                com.ea.gp.thesims4companion.views.Toast2.makeText(getActivity(),
                        R.string.UI_Exchange_PlayerProfile_Labels_CannotFollow,
                        Toast.LENGTH_SHORT).show();
            }

            if (taskListener != null) {
                taskListener.onFail(e);
            }
        }

    }

    /**
     * Returns an unstarted task. StartTask, inherited from FindStatistics, starts it.
     */
    public FindOnOtherProfile getFindOnOtherProfile(String userId, ITaskListener taskListener) {
        return new FindOnOtherProfile(userId, taskListener);
    }

    /**
     * Statistics fetch for another creator. Before it, a bio lookup decides whether the follow
     * toggle may be used.
     */
    public class FindOnOtherProfile extends FindStatistics {

        private EARestControlMessage messageBlock = null;

        FindOnOtherProfile(String userId) {
            super(userId);
        }

        FindOnOtherProfile(String userId, ITaskListener taskListener) {
            super(userId, taskListener);
        }

        /**
         * Posts the bio request with auth headers to the social endpoint, using the creator id.
         */
        private EARestControlMessage findBlock() throws Exception {
            HTTPConnection http = new HTTPConnection(HTTPConnection.POST).putAuthHeaders();
            JSONObject json = http.postAsJSON(TSMGApp.getWebServiceUrl() + "social", String.format(requestBlock, userId));
            return new EARestControlMessage(json);
        }

        @Override
        protected EARestControlMessage run() throws Exception {
            messageBlock = findBlock();
            return super.run();
        }

        @Override
        protected void success(EARestControlMessage message) {
            // Updates the counts first, then re-enables the box and recomputes isBlocked from this
            // fetch.
            super.success(message);
            follow_chk.setEnabled(true);
            isBlocked = false;
            // When the bio reply flags the creator as blocked, the box is unchecked, reset to the
            // follow label and greyed. isThreadRunning is still set at this point, so this
            // setChecked sends no unfollow request.
            if (messageBlock != null && messageBlock.social != null && messageBlock.social.playerInfo != null && messageBlock.social.playerInfo.isUserBlocked) {
                isBlocked = true;
                follow_chk.setChecked(false);
                follow_chk.setText(getResources().getString(R.string.UI_Exchange_PlayerProfile_Labels_Follow));
                follow_chk.setTextColor(getResources().getColor(R.color.solidGreyText));
            }
        }

    }

}
