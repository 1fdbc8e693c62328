/*
 * Base activity for screens that show one shared item, held in actualItem, adding a Facebook share
 * action, a report action and guarded back navigation. Sharing first checks that the Facebook
 * session has publish permission, asking for it if needed. It then downloads the item image, puts
 * it on a white background and uploads it as a staging resource. The returned URI feeds a native
 * Open Graph share dialog, whose result comes back through onActivityResult. Reporting sends a
 * control message to the web service and, on success, closes the screen with a "remove_item"
 * result.
 */
package com.ea.gp.thesims4companion.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.helpers.ImmersiveModeHelper;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.BackgroundWebServiceController;
import com.ea.gp.thesims4companion.misc.CachedHTTPConnection;
import com.ea.gp.thesims4companion.misc.LoginUtil;
import com.ea.gp.thesims4companion.misc.PostTask;
import com.ea.gp.thesims4companion.misc.TrackingUtils;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EARestControlMessage;
import com.ea.gp.thesims4companion.models.EAUrlResolver;
import com.ea.gp.thesims4companion.models.TrackableEvent;
import com.ea.gp.thesims4companion.views.LoadingMessage;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.Tracking;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the Facebook Session.StatusCallback, so call() runs when a session opened by
 * requestPublishPermissions changes state.
 */
public abstract class BaseFacebookActivity extends NimbleActivity implements Session.StatusCallback {

    private static final String TAG = "BaseFacebookActivity";

    /**
     * Holds a single entry; containsAllPermisions checks only index 0, so entries added later
     * would not be checked.
     */
    protected static final String[] PERMISSIONS = new String[]{
            "publish_actions"
    };

    /**
     * Request code passed to both permission paths in requestPublishPermissions, so the login or
     * reauthorization result comes back through onActivityResult.
     */
    protected static final int REAUTH_ACTIVITY_CODE = 100;

    // Used to get the normal item click
    public static long time = 0;

    protected static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";
    /**
     * Set to true each time publish permission is requested; onSaveInstanceState stores it under
     * PENDING_ANNOUNCE_KEY.
     */
    protected boolean pendingPublishReauthorization;

    /**
     * Kept in step with Session.getActiveSession() by onCreate and requestPublishPermissions,
     * which both register any session they create as the active one.
     */
    protected Session session;
    private UiLifecycleHelper uiHelper;

    /**
     * Stays null when tracking is off or setup throws; the track methods then fail inside their
     * own try blocks and only log.
     */
    private ITracking trackingComponent = null;

    /**
     * URI of the image staged on Facebook, written by the upload callback and read by
     * showNativeShareDialog for the object's image URL.
     */
    private String newImageURL = null;
    private Bitmap pictureBitmap = null;

    /**
     * Captured when the share item is tapped; upLoadImage and the enable/disable helpers
     * dereference it, so the share path must start from onOptionsItemSelected.
     */
    protected MenuItem shareMenuItem = null;

    /**
     * Must be set by the subclass before the menu is built or any share, report or tracking runs,
     * since those paths read it without a null check.
     */
    protected EAExchangeEnvelope actualItem = null;

    // Immersive activity
    private Handler immerseHandler = new Handler();
    /**
     * Re-applies immersive mode every 2000 ms for as long as it stays posted; onResume starts the
     * loop and onPause removes it.
     */
    private Runnable immerseRunnable = new Runnable() {
        public void run() {
            immerse();
            immerseHandler.postDelayed(this, 2000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveModeHelper.immerse(this);

        // permitAll lets getPictureBitmap download the image synchronously on the thread that
        // calls upLoadImage, which here is the UI thread, without StrictMode raising a network
        // violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (TSMGApp.APP_IS_TRACKING) {
            try {
                trackingComponent = Tracking.getComponent();
                if (trackingComponent != null) {
                    trackingComponent.setEnable(true);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        // The helper gets no status callback; it receives each lifecycle event forwarded below and
        // tracks the pending share dialog.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // Uses the existing active session first, then one restored from the saved state, and only
        // then a fresh unopened one; whichever results becomes the active session.
        session = Session.getActiveSession();

        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, this, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                HomeActivity.canUpdateUI = false;
                // checkIfBothPressed returns true for a second tap within one second, so a fast
                // double tap on home finishes the activity only once.
                if (!checkIfBothPressed()) { // avoid double click
                    finish();
                    overridePendingTransition(R.anim.horizontal_in_back, R.anim.horizontal_out_back);
                }
                break;

            case R.id.menu_item_share:
                shareMenuItem = item;
                // Sharing goes through the native Open Graph dialog only when the installed
                // Facebook app supports it; otherwise the user is offered the app's store page.
                if (FacebookDialog.canPresentOpenGraphActionDialog(getApplicationContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
                    upLoadImage();
                } else {
                    requestFBInstall();
                }

                if (TSMGApp.APP_IS_TRACKING) {
                    trackItemClick(TrackingUtils.EventType.EVT_SHARED_CLICK);
                }
                break;

            case R.id.menu_item_report:
                reportThisItem();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Chooses a market: URI when the store app is detected, else the web store URL, and opens it
     * only when the user confirms the dialog; cancel has no listener.
     */
    private void requestFBInstall() {
        String uri = "market://details?id=com.facebook.katana"; // facebook app android package name
        if (!isGooglePlayInstalled(this)) {
            uri = "https://play.google.com/store/apps/details?id=com.facebook.katana";
        }

        final String url = uri;

        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url));
                startActivity(goToMarket);
            }
        };

        TSMGApp.dialogManager.showDialog(this, null, getResources().getString(R.string.facebook_get_app),
                                         getResources().getString(R.string.Gameplay_Dialogs_SingleButton_Default),
                                         okClick, getResources().getString(R.string.UI_Dialog_Cancel), null);
    }

    /**
     * Treats the store as present only if its package exists and its label is not "Market"; a
     * missing package or that label both give false.
     */
    private boolean isGooglePlayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;

        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending",
                                                 PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            if (label != null && !label.equals("Market"))
                app_installed = true;
            else
                app_installed = false;

        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_item, menu);

        // User logged in?
        if (TSMGApp.userController.isSomeoneLoggedIn()) {
            // Is current item owned by user logged in?
            String userId = TSMGApp.userController.getSafeLoggedUserId();
            // Items created by the logged-in user cannot be reported by that user, so the report
            // entry is hidden for them.
            if (userId.equals(actualItem.getCreatorId())) {
                menu.findItem(R.id.menu_item_report).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds an Open Graph action whose one property, keyed by the plain object type, is an object
     * carrying the item's name, description, staged image URL and sharing URL. Only the object and
     * action types get the app namespace.
     */
    private void showNativeShareDialog() {
        Log.i(TAG, "showNativeShareDialog()");
        String objectType = getCurrentObjectType();
        String actionType = "share";
        String objectTypeWithNameSpace = String.format(TSMGApp.getAppNameSpaceFB(), objectType);
        String actionTypeWithNameSpace = String.format(TSMGApp.getAppNameSpaceFB(), actionType);

        // Create an object
        OpenGraphObject object = OpenGraphObject.Factory.createForPost(objectType);
        object.setProperty("title", actualItem.getName());
        object.setProperty("description", actualItem.getDescription());
        object.setImageUrls(Arrays.asList(newImageURL));

        // The non-tracking form of the item GUID is substituted into the sharing URL format
        // string.
        String urlParameter = EAUrlResolver.getGUID(actualItem.getUUID(), false);
        object.setProperty("url", String.format(TSMGApp.getFacebookSharingUrl(), urlParameter));

        object.setType(objectTypeWithNameSpace);

        // Create an action
        OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
        action.setType(actionTypeWithNameSpace);
        action.setProperty(objectType, object);

        // Create the content
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(pictureBitmap);

        // The bitmap from getPictureBitmap is also attached to the action; the false flag means it
        // is not marked as user generated.
        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this, action, objectType).setImageAttachmentsForAction(images, false).build();

        // The upload cycle ends here, so the spinner is hidden and the share item re-enabled
        // before the dialog appears.
        hideProgress();
        enableMenuFacebook();

        // Registering the pending call lets uiHelper match the dialog's result in onActivityResult
        // to this share.
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    /**
     * Maps the item type to an Open Graph object name: 0 gives "household", 1 and 2 both give
     * "blueprint", and any other value falls back to "household".
     */
    private String getCurrentObjectType() {
        String s;

        switch (actualItem.getType()) {
            case 0:
                s = "household";
                break;
            case 1:
                s = "blueprint";
                break;
            case 2:
                s = "blueprint";
                break;
            default:
                s = "household";
                break;
        }

        return s;
    }

    /**
     * Retries the upload when a session reports itself opened with publish permission, which
     * completes a share that had to stop for login or reauthorization.
     */
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened() && containsAllPermisions()) {
            upLoadImage();
        }
    }

    /**
     * Without publish permission this only asks for it and returns; the upload is retried from
     * call(). With permission it builds a one-request batch, and the callback either shows the
     * share dialog or re-enables the share item.
     */
    private void upLoadImage() {
        if (!containsAllPermisions()) {
            pendingPublishReauthorization = true;
            requestPublishPermissions();
        } else {
            Log.i(TAG, "uploading image...");

            // Blocks until the download finishes; a failed download or decode leaves pictureBitmap
            // null.
            pictureBitmap = getPictureBitmap(actualItem);
            RequestBatch requestBatch = new RequestBatch();
            Request.Callback callback = new Request.Callback() {
                public void onCompleted(Response response) {
                    // This callback runs after the batch completes; every error path hides the
                    // spinner and re-enables the share item, because the disabled item would
                    // otherwise block any new share.
                    FacebookRequestError error = response.getError();
                    Log.d(TAG, "image uploaded");
                    if (error != null) {
                        Log.e(TAG, error.toString());

                        // The Facebook session was invalidated
                        if (error.getErrorCode() == 190 && error.getSubErrorCode() == 458) {
                            // For this error pair the permission is requested again instead of
                            // showing the failure toast.
                            pendingPublishReauthorization = true;
                            requestPublishPermissions();
                            hideProgress();
                            enableMenuFacebook();
                        } else {
                            hideProgress();
                            enableMenuFacebook();
                            Toast2.makeText(getApplicationContext(), getString(R.string.UI_Facebook_Failure), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The staged image is referred to later by this "uri" property, not by the
                        // bitmap.
                        newImageURL = (String) response.getGraphObject().getProperty("uri");
                        Log.i(TAG, newImageURL);

                        showNativeShareDialog();
                    }
                }
            };

            Request uploadRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), pictureBitmap, callback);
            uploadRequest.setBatchEntryName("imageUpload");
            requestBatch.add(uploadRequest);

            // A disabled item means an upload is already in progress, so a second tap neither
            // starts another batch nor shows the spinner again.
            if (shareMenuItem.isEnabled()) {
                disableMenuFacebook();
                requestBatch.executeAsync();
                showProgress();
            }
        }
    }

    private void disableMenuFacebook() {
        shareMenuItem.setEnabled(false);
    }

    private void enableMenuFacebook() {
        shareMenuItem.setEnabled(true);
    }

    /**
     * Looks up the loading view and its message; both must be present before the animation starts
     * and the view is shown.
     */
    private void showProgress() {
        View progress = findViewById(R.id.loading_anim);
        LoadingMessage loading = (LoadingMessage) progress.findViewById(R.id.loading_msg);

        if ((loading != null) && (progress != null)) {
            loading.startAnimation();
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        View progress = findViewById(R.id.loading_anim);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * True only when a session exists and its permission list includes publish_actions; no session
     * gives false.
     */
    private boolean containsAllPermisions() {
        boolean result = false;

        if (session != null) {
            List<String> permissions = session.getPermissions();
            if (permissions.contains(PERMISSIONS[0])) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Fetches the item URL as bytes through the GET-mode connection with an empty body, then
     * decodes and flattens the image. An IOException returns null at once.
     */
    private Bitmap getPictureBitmap(EAExchangeEnvelope actualItem) {
        Bitmap bi = null;
        CachedHTTPConnection ch = CachedHTTPConnection.getInstance(CachedHTTPConnection.GET, null);
        byte[] bytes = null;
        try {
            bytes = ch.postAsBytes(actualItem.getUrl(), "");
        } catch (IOException e) {
            e.printStackTrace();
            return bi;
        }

        bi = TSMGApp.makeBitmap(bytes);
        bi = addWhiteBackgroud(bi);
        return bi;
    }

    /**
     * Gives transparent areas a white fill: an all-white bitmap of the same size is drawn under
     * the image. A null input returns null. Example: for a 200x150 image, both the white layer and
     * the result are 200x150.
     */
    private Bitmap addWhiteBackgroud(Bitmap bi) {
        Bitmap bitmap = null;

        if (bi != null) {
            Bitmap whiteBitmap = Bitmap.createBitmap(bi.getWidth(), bi.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(whiteBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.save();

            bitmap = overlay(whiteBitmap, bi);

            // recycle the white bitmap
            if (whiteBitmap != null && !whiteBitmap.isRecycled()) {
                // overlay has already copied the white layer into a new bitmap, so this temporary
                // one can be freed.
                whiteBitmap.recycle();
            }
        }

        return bitmap;
    }

    /**
     * The result takes the size and config of bmp1; bmp2 is drawn at the top-left corner over it,
     * so any part of bmp2 outside bmp1's bounds is cut off.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Does nothing without a session. An open session is asked for the extra publish permission
     * with friends as the audience. Otherwise a new session is made active and opened for
     * publishing, with this activity as the callback.
     */
    private void requestPublishPermissions() {
        if (session != null) {
            if (session.isOpened()) {
                // Session is already open, so we request publish_actions
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);

                session.requestNewPublishPermissions(newPermissionsRequest);
                Log.i(TAG, "session.requestNewPublishPermissions(newPermissionsRequest)");
            } else {
                Session.OpenRequest openRequest = new Session.OpenRequest(this);
                openRequest.setCallback(this);
                openRequest.setPermissions(Arrays.asList(PERMISSIONS));
                openRequest.setRequestCode(REAUTH_ACTIVITY_CODE);
                // The unopened session is replaced rather than reused, and made active so later
                // Session.getActiveSession() calls, such as the upload request, see it.
                session = new Session(this);
                Session.setActiveSession(session);
                session.openForPublish(openRequest);
                Log.i(TAG, "session.openForPublish(openRequest)");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Used to get the normal item click
        time = 0;
        super.onResume();
        // Resets the double-tap window so the first home tap after returning always counts, then
        // forwards resume to the Facebook helper.
        uiHelper.onResume();

        ImmersiveModeHelper.immerse(this);
        // Starts the two-second immersive loop; onPause removes it so it does not keep running
        // while the activity is in the background.
        immerseHandler.post(immerseRunnable);
    }

    private void immerse() {
        ImmersiveModeHelper.immerse(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending-reauthorization flag and the session are saved together with the helper
        // state so onCreate can restore the session.
        outState.putBoolean(PENDING_ANNOUNCE_KEY, pendingPublishReauthorization);
        uiHelper.onSaveInstanceState(outState);

        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        Toast2.cancel();
        if (immerseHandler != null) {
            // Stops the immersive loop started in onResume and cancels any Toast2 still showing.
            immerseHandler.removeCallbacks(immerseRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult()");
        // The helper matches the result to the pending share dialog; errors are only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e(TAG, String.format("Error: %s", error.toString()));
                Log.e(TAG, String.format("Error: %s", pendingCall.toString()));
                Log.e(TAG, String.format("Error: %s", data.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i(TAG, "Success!");
                // A post id is present only when a post was actually made, so closing the dialog
                // without posting shows no success toast and logs no share event.
                String postId = FacebookDialog.getNativeDialogPostId(data);
                if (postId != null) {
                    Toast2.makeText(getApplicationContext(), getString(R.string.UI_Facebook_Success), Toast.LENGTH_SHORT).show();

                    if (TSMGApp.APP_IS_TRACKING) {
                        trackFacebookShare(TrackingUtils.EventType.EVT_SHARED_SUCCESS);
                    }
                }
            }
        });
    }

    /**
     * Logs one count for the given share event; failures, including a null tracking component, are
     * caught and logged only when they carry a message.
     */
    protected void trackFacebookShare(TrackingUtils.EventType eventType) {
        TrackableEvent eventCount = new TrackableEvent();
        eventCount.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        eventCount.setValue(1);

        try {
            // Event name and map format match trackItemClick, so both land in the same custom
            // event stream.
            trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(eventType, eventCount));
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Logs a count of 1 plus the item's tracking GUID as the screen name, so clicks can be told
     * apart per item.
     */
    protected void trackItemClick(TrackingUtils.EventType eventType) {
        TrackableEvent event = new TrackableEvent();
        event.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_EVENT_COUNT);
        event.setValue(1);

        TrackableEvent eventUUid = new TrackableEvent();
        eventUUid.setKeyType(TrackingUtils.KeyType.EVT_KEYTYPE_SCREEN_NAME);

        // The true flag selects the tracking form of the GUID, unlike the false form used for the
        // sharing URL.
        String uuid = EAUrlResolver.getGUID(actualItem.getUUID(), true);

        eventUUid.setValue(uuid);

        try {
            trackingComponent.logEvent("SYNERGYTRACKING::CUSTOM", TrackingUtils.getMapFor(eventType, event, eventUUid));
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // report
    public void reportThisItem() {
        // This is the case when I am not logged. I should show the how to try to report
        if (!TSMGApp.userController.isSomeoneLoggedIn()) {
            LoginUtil.showMustLoginDialog(this, getResources().getString(R.string.locked_message_report));
        }

        // I am logged, so I should be able to report. Check the reasons that I will show in the alert dialog
        else {
            // A one-element array lets the selection listener record the chosen reason for the
            // send listener; it starts at 0, so sending with no choice reports the first reason.
            final int[] reportOption = {0};

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int pos = which;
                    // no option passed by the button: use the last selected one
                    if (pos < 0) {
                        // Dialog button presses pass a negative constant such as BUTTON_POSITIVE,
                        // so the stored choice is used; e.g. picking option 2 then Send gives
                        // which -1, and pos becomes 2.
                        pos = reportOption[0];
                    }

                    // Both the reason index and its localized text from report_options_array are
                    // sent, so pos must be a valid index into that array.
                    EAExchangeControlMessage query = new EAExchangeControlMessage().setOpcode(EAExchangeControlMessage.OP_REPORT_ITEM)
                            .setReportItem(actualItem)
                            .setOffenseReason(pos, getResources().getStringArray(R.array.report_options_array)[pos]);
                    // Posted to the service's "gallery" endpoint with OAuth headers enabled.
                    PostTask pt = new PostTask(TSMGApp.getWebServiceUrl() + "gallery", actualItem, query) {

                        @Override
                        protected void onPostExecute(String result) {
                            Log.d("ScreenslideFragment", "jsonresponse: " + jsonResponse.toString());
                            // A null result means no response and shows the connection message;
                            // any other non-success code is shown after the general error text.
                            if (result == null) {
                                Toast2.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                            } else if (!result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS")) {
                                Toast2.makeText(getBaseContext(), getString(R.string.general_error) + " : " + result, Toast.LENGTH_LONG).show();
                            }
                            // Invalid item
                            else if (result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS") && EARestControlMessage.isInvalidOp(jsonResponse)) {
                                // An invalid item is treated like a finished report: the caller is
                                // told to remove it and the screen closes.
                                Toast2.makeText(getBaseContext(), getString(R.string.UI_Exchange_Feed_Tooltips_Invalid), Toast.LENGTH_LONG).show();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result", "remove_item");

                                // When the activity is embedded in a parent activity, the result
                                // is set on the parent so the caller receives it.
                                if (getParent() == null) {
                                    setResult(RESULT_OK, returnIntent);
                                } else {
                                    getParent().setResult(RESULT_OK, returnIntent);
                                }

                                finish();
                            }
                            // try to get control message
                            else if (jsonResponse != null && jsonResponse.has("EA.Sims4.Network.RestControlMessage.exchange")) {
                                // Success is confirmed only through the nested op_result; without
                                // that chain of keys nothing is shown and the screen stays open.
                                JSONObject jsonInner = jsonResponse.getJSONObject("EA.Sims4.Network.RestControlMessage.exchange");
                                // try to get sub ExchangeControlMessage
                                if (jsonInner.has("EA.Sims4.Network.ExchangeControlMessage.wwceresponse")) {
                                    jsonInner = jsonInner.getJSONObject("EA.Sims4.Network.ExchangeControlMessage.wwceresponse");
                                    // check result of operation
                                    if (jsonInner.has("EA.Sims4.Network.ExchangeWWCEResponse.op_result")
                                            && "EA.Sims4.Network.WWCE_OP_RESULT_SUCCESS".equals(jsonInner.getString("EA.Sims4.Network.ExchangeWWCEResponse.op_result"))) {
                                        if (TSMGApp.userController.isSomeoneLoggedIn()) {
                                            // The reported list is reloaded and this item's UUID
                                            // appended to the returned list.
                                            TSMGApp.myReportedItemsController.loadItems(false, new BackgroundWebServiceController.Callback() {
                                                @Override
                                                public void run(Object result) {
                                                    if (result != null) {
                                                        ArrayList<EAExchangeEnvelope> reportedItems = (ArrayList<EAExchangeEnvelope>) result;
                                                        // The placeholder envelope is built from an empty
                                                        // JSON object and carries only the UUID.
                                                        EAExchangeEnvelope newReported = new EAExchangeEnvelope(new JSONObject());
                                                        newReported.uuid = actualItem.uuid;
                                                        reportedItems.add(newReported);
                                                    }
                                                }
                                            });
                                        }

                                        // success
                                        Toast2.makeText(BaseFacebookActivity.this, getString(R.string.item_reported), Toast.LENGTH_LONG).show();

                                        // Same "remove_item" result and finish as the invalid-item
                                        // branch.
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("result", "remove_item");

                                        if (getParent() == null) {
                                            setResult(RESULT_OK, returnIntent);
                                        } else {
                                            getParent().setResult(RESULT_OK, returnIntent);
                                        }

                                        finish();
                                    }
                                }
                            }
                        }

                    }.useOAuthHeaders(true);
                    pt.execute();
                }
            };

            DialogInterface.OnClickListener selectionListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportOption[0] = which;
                }
            };

            // A list dialog of reasons with Send and Cancel; tapping a row only records it, and
            // Send triggers the request.
            TSMGApp.dialogManager.showDialog(this, getString(R.string.report_item), getResources().getStringArray(R.array.report_options_array), selectionListener, getString(R.string.send), okListener, getString(R.string.UI_Dialog_Cancel), null);

        }
    }

    /**
     * Shared across all instances through the static time. Returns true when called again within
     * 1e9 ns (one second) of the last recorded press, without updating time. Example: after
     * onResume sets time to 0, the first tap records the current nanoTime and returns false, and a
     * second tap 400 ms later returns true.
     */
    public static boolean checkIfBothPressed() {
        if (Math.abs(System.nanoTime()) - Math.abs(time) < 1E9) // if it's less than 1000ms interval
        {
            return true;
        } else {
            // Only a counted press moves the window, so a burst of fast taps is measured from its
            // first tap.
            time = System.nanoTime();
            return false;
        }
    }
}
