/*
 * Renders one wall comment as a row: the author's name, a colon and the HTML comment body in a
 * single styled text, plus the publish time, the author's avatar and a report flag. setModel fills
 * every view, and it must be called before either click path, because both read model. One static
 * listener routes avatar and flag taps back to the owning CommentView by view id. Reporting opens
 * a reason-choice dialog, posts a report query for the comment to the gallery endpoint, then
 * refreshes the comments list and shows the outcome as a toast.
 */
package com.ea.gp.thesims4companion.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.activities.OtherUserProfileActivity;
import com.ea.gp.thesims4companion.fragments.CommentsFragment;
import com.ea.gp.thesims4companion.json.JSONObject;
import com.ea.gp.thesims4companion.misc.LoginUtil;
import com.ea.gp.thesims4companion.misc.NetworkUtils;
import com.ea.gp.thesims4companion.misc.PostTask;
import com.ea.gp.thesims4companion.models.EAExchangeControlMessage;
import com.ea.gp.thesims4companion.models.EAExchangeEnvelope;
import com.ea.gp.thesims4companion.models.EASocialWallCommentMessage;
import com.ea.gp.thesims4companion.models.EATrayMetadata;
import com.ea.gp.thesims4companion.models.IModel;

public class CommentView extends RelativeLayout {
    private TypefaceableTextView textComments;
    private TypefaceableTextView publishDateText;
    private ImageView userAvatar;

    /**
     * Set only through setModel; until then updateFromModel draws nothing and the click handlers
     * would read null.
     */
    private EASocialWallCommentMessage model;
    /**
     * Display name: the model's userName, or the localized anonymous label when userName is empty.
     */
    private String whoMain;

    /**
     * Shared by every instance and holds no state; it reaches the right row by casting the clicked
     * view's parent, so the avatar and flag must sit directly inside this CommentView.
     */
    private static View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentView commentView = (CommentView)v.getParent();

            switch (v.getId()) {
                case R.id.userPicComments:
                    commentView.onNameClicked();
                    break;
                case R.id.reportComment:
                    commentView.reportCommentClicked();
                    break;
            }
        }
    };

    private ImageView reportFlag;
    /**
     * Envelope the comment belongs to, sent with the report query; only the envelope constructor
     * sets it, otherwise it stays null.
     */
    private EAExchangeEnvelope item;

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor for rows built in code that can be reported; it stores the envelope before init
     * so the field is ready before any click.
     */
    public CommentView(Context context, EAExchangeEnvelope itemReport) {
        super(context);
        item = itemReport;
        init();
    }

    @SuppressWarnings("deprecation")
    protected void init() {
        setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        setGravity(Gravity.TOP);

        // Inflating with this as root attaches the layout's children to this view, which the
        // parent cast in the static listener relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_item, this);
        textComments = (TypefaceableTextView)findViewById(R.id.textComment);
        publishDateText = (TypefaceableTextView)findViewById(R.id.textPublishDate);
        userAvatar = (ImageView)findViewById(R.id.userPicComments);
        userAvatar.setOnClickListener(clickListener);
        reportFlag = (ImageView)findViewById(R.id.reportComment);
        reportFlag.setOnClickListener(clickListener);
    }

    /**
     * The anonymous substitution here also drives styling: updateFromModel greys out a name equal
     * to the anonymous label and makes any other name a link.
     */
    public void setModel(EASocialWallCommentMessage model) {
        this.model = model;
        whoMain = this.model.userName;
        if (whoMain.equals("")){
            whoMain = getResources().getString(R.string.anonymous);
        }
        updateFromModel();
    }

    /**
     * Builds "name: comment" as one span-styled text, so the name link and the body share one
     * TextView.
     */
    private void updateFromModel() {
        if (model != null) {
            SpannableString subject = new SpannableString(whoMain);
            if (whoMain.equals(getResources().getString(R.string.anonymous))){
                CharacterStyle spanAnonymous = new ForegroundColorSpan(getResources().getColor(R.color.solidGreyText));
                subject.setSpan(spanAnonymous,0,subject.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ClickableSpan span = new MyClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        onNameClicked();
                    }
                };
                subject.setSpan(span, 0, subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            SpannableString action = new SpannableString(": ");

            // Html.fromHtml turns markup in the comment into styled text; the size and colour
            // spans below then cover the whole body.
            SpannableString comments = new SpannableString(Html.fromHtml(model.comment));
            CharacterStyle spanComments = new ForegroundColorSpan(getResources().getColor(R.color.black_welcome));
            float sizeInDip = 13.f;
            // Converts 13 dip to pixels for the current density, e.g. 13 × 2.0 = 26 px, with the
            // cast dropping any fraction.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    sizeInDip, getResources().getDisplayMetrics());
            AbsoluteSizeSpan abSize = new AbsoluteSizeSpan(sizeInPixels);
            comments.setSpan(abSize, 0, comments.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            comments.setSpan(spanComments, 0, comments.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence newText = TextUtils.concat(subject, action, comments);
            textComments.setText(newText);

            // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan
            // on the name.
            textComments.setMovementMethod(LinkMovementMethod.getInstance());
            publishDateText.setText(model.publishTime.toString());

            NetworkUtils.getUserAvatar(getContext(), model.authorId, userAvatar, NetworkUtils.GetUserAvatarTask.AVATAR_SIZE.MEDIUM);

            String userId = TSMGApp.userController.getSafeLoggedUserId();
            // The report flag is hidden on the logged-in user's own comments and shown on everyone
            // else's.
            reportFlag.setVisibility(userId.equals(model.authorId) ? GONE : VISIBLE);
        }
    }

    /**
     * Opens the author's profile, passing the raw userName and authorId as tray metadata; the cast
     * means the view's context must be an Activity.
     */
    public void onNameClicked() {
        EATrayMetadata authorMetadata = new EATrayMetadata();
        authorMetadata.creatorName = model.userName;
        authorMetadata.creatorId = model.authorId;

        Intent intent = new Intent(getContext(), OtherUserProfileActivity.class);
        intent.putExtra("ITEM_AUTHOR_METADATA", authorMetadata);
        ((Activity)getContext()).startActivity(intent);
    }

    /**
     * Reports this comment, with the view's context required to be a FragmentActivity. A
     * logged-out user gets the must-login dialog instead of the report flow.
     */
    public void reportCommentClicked() {
        final FragmentActivity context =  (FragmentActivity) getContext();
        if(TSMGApp.userController.isSomeoneLoggedIn() == false) {
            LoginUtil.showMustLoginDialog(context, getResources().getString(R.string.locked_message_comment_report));
        } else {
            // One-element array so both anonymous listeners can share a mutable value; it starts
            // at 0, so pressing send without choosing reports the first reason.
            final int reportOption [] = new int[1];

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectedOption = reportOption[0];
                    // The query carries the report-item opcode, the envelope plus the comment id,
                    // and the chosen reason as both its index and its label from the same options
                    // array.
                    EAExchangeControlMessage query = new EAExchangeControlMessage()
                            .setOpcode(EAExchangeControlMessage.OP_REPORT_ITEM)
                            .setReportComment(item, model.id)
                            .setOffenseReason(selectedOption, getResources().getStringArray(R.array.report_options_array)[selectedOption]);

                    // Posts to the web service URL plus "gallery" with OAuth headers;
                    // onPostExecute receives null on a connection failure or the returned status
                    // code.
                    new PostTask(TSMGApp.getWebServiceUrl() + "gallery", item, query) {
                        @Override
                        protected void onPostExecute(String result) {
                            if (result == null)
                                Toast2.makeText(context, "Connection error, please try again", Toast.LENGTH_LONG).show();
                            else if (!result.equals("EA.Sims4.Network.REST_API_ERROR_SUCCESS"))
                                Toast2.makeText(context, "Error: " + result, Toast.LENGTH_LONG).show();
                            else {
                                // jsonResponse is the parsed reply held by the PostTask; the
                                // comments list is refreshed before the nested result is checked,
                                // so it refreshes even when that result reports an error.
                                JSONObject json = jsonResponse;

                                CommentsFragment.refresh();

                                // Walks exchange, then wwceresponse, then op_result; only a
                                // present, non-success op_result shows an error and returns early,
                                // and a missing level at any depth falls through to the success
                                // toast.
                                if(json != null && json.has("EA.Sims4.Network.RestControlMessage.exchange")) {

                                    json = json.getJSONObject("EA.Sims4.Network.RestControlMessage.exchange");

                                    if(json.has("EA.Sims4.Network.ExchangeControlMessage.wwceresponse")) {
                                        json = json.getJSONObject("EA.Sims4.Network.ExchangeControlMessage.wwceresponse");

                                        if(json.has("EA.Sims4.Network.ExchangeWWCEResponse.op_result")) {
                                            if (!"EA.Sims4.Network.WWCE_OP_RESULT_SUCCESS".equals(json.getString("EA.Sims4.Network.ExchangeWWCEResponse.op_result")))
                                            {
                                                Toast2.makeText(context, "Error: " + json.getString("EA.Sims4.Network.ExchangeWWCEResponse.op_result"), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    }
                                }
                                Toast2.makeText(context, R.string.comment_successfully_removed, Toast.LENGTH_LONG).show();

                            }
                        }
                    }.useOAuthHeaders(true).execute();
                }
            };

            // Records the tapped reason index so okListener can read it when send is pressed.
            DialogInterface.OnClickListener selectionListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportOption[0] = which;
                }
            };

            // Shows the reason list with send wired to okListener; cancel gets a null listener, so
            // it only dismisses.
            TSMGApp.dialogManager.showDialog(context,
                    getResources().getString(R.string.report_comment),
                    getResources().getStringArray(R.array.report_options_array),
                    selectionListener,
                    getResources().getString(R.string.send), okListener,
                    getResources().getString(R.string.UI_Dialog_Cancel), null);
        }

    }

    /**
     * Exposes the comment model through the IModel type.
     */
    public IModel getModel() {
        return model;
    }

    /**
     * Span for the author name. Overriding updateDrawState without calling the superclass turns
     * off the underline and also skips the link colour, so the name keeps the TextView's paint
     * colour.
     */
    private class MyClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        /**
         * Empty by default; updateFromModel overrides it to open the author's profile.
         */
        @Override
        public void onClick(View textView) {
        }
    }
}
