/*
 * Shows a terms-acceptance dialog whose body links to the privacy policy, terms of use and EULA.
 * Agreeing records acceptance in app storage and closes the dialog; declining only shows an alert
 * and leaves the dialog open. Cancelling the dialog finishes the hosting activity, and touches
 * outside it are disabled, so the user must agree or leave. The linked body text is rebuilt in
 * onResume, after onCreateView has bound the text view it writes into.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;

public class AcceptanceScreenInfo extends DialogFragment {

    private TextView theAcceptanceBody;

    private TextView cancel;
    private TextView agree;

    public AcceptanceScreenInfo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_acceptance_info, container);
        theAcceptanceBody = (TextView) view.findViewById(R.id.acceptance_text);
        // Without this movement method the anchor links set in onResume would render but not
        // respond to taps.
        theAcceptanceBody.setMovementMethod(LinkMovementMethod.getInstance());

        cancel = (TextView) view.findViewById(R.id.acceptance_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String body = getString(R.string.active_acceptance_declined);
                // The alert's only button dismisses the alert itself, returning the user to this
                // still-open acceptance dialog.
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };

                TSMGApp.dialogManager.showAlert(getActivity(), null, body,
                        getString(R.string.UI_Generic_Back),
                        yesListener);
            }
        });

        agree = (TextView) view.findViewById(R.id.acceptance_agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is stored before dismissing, so the recorded state is set once the
                // dialog closes through this path.
                TSMGApp.storage.acceptTermsAndConditions();
                dismiss();
            }
        });

        // A window feature has to be requested before the dialog's content is set, which is why
        // this runs inside onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled, for example by the back key, because outside
        // touches cannot cancel it.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        String linkFormat = "<a href=%s>%s</a>";
        String privacyPolicyLink = getString(R.string.url_privacy);
        String privacyPolicy = String.format(linkFormat, privacyPolicyLink, getString(R.string.privacy_policy_in_active_acceptance));
        String tos = getString(R.string.url_tos);
        tos = String.format(linkFormat, tos, getString(R.string.terms_of_use_title));
        String eula = getString(R.string.android_url_eula);
        eula = String.format(linkFormat,eula, getString(R.string.eula_title));

        // The body format string takes three placeholders filled in order with the privacy, terms
        // and EULA anchors, each built as an href to its URL wrapping its localized title.
        String body = String.format(getString(R.string.active_acceptance_body_android), privacyPolicy, tos, eula);

        // The assembled HTML is parsed into styled text so the anchors become clickable spans.
        theAcceptanceBody.setText(Html.fromHtml(body));
    }
}
