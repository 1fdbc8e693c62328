/*
 * Settings screen with rows for the about screen, for help, EULA, privacy and terms pages opened
 * through TSMGApp.screenManager, and for a usage-sharing toggle. onResume sets the switch from
 * TSMGApp.APP_IS_TRACKING. Confirming the usage dialog stores the new tracking flag, asks TSMGApp
 * to refresh it and calls onResume again, so the switch follows the change. A push-notification
 * dialog keeps its state in the SHARED_PREFERENCES file under PUSH_NOTIFICATIONS. Another routine
 * copies the log file to external storage and offers it through a send chooser.
 */
package com.ea.gp.thesims4companion.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;
import com.ea.gp.thesims4companion.views.Toast2;
import com.ea.gp.thesims4companion.views.TypefaceableTextView;
import com.ea.nimble.Log;
import com.ea.nimble.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Name of the SharedPreferences file holding the PUSH_NOTIFICATIONS flag; MODE_PRIVATE keeps
	 * it inside this app.
	 */
	public static final String SHARED_PREFERENCES = "Sims4GalleryPreferences";
	private static final String TAG = "SettingsFragment";
	private LinearLayout aboutLayout;
	private Button emailButton;
    /**
     * Shows TSMGApp.APP_IS_TRACKING; changes go through the surrounding layout's click and its
     * confirmation dialog, not through this field.
     */
    private Switch mUsageSharingState;

    private TypefaceableTextView settingsHelp;
    private TypefaceableTextView settingsEula;
    private TypefaceableTextView settingsPrivacyPolicy;
    private TypefaceableTextView settingsTermsOfUse;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		aboutLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAbout);
        aboutLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                TSMGApp.screenManager.showAboutScreen(getActivity());
            }
        });

        settingsHelp = (TypefaceableTextView) view.findViewById(R.id.settings_help);
        settingsHelp.setOnClickListener( this );

        settingsEula = (TypefaceableTextView) view.findViewById(R.id.settings_eula);
        settingsEula.setOnClickListener( this );

        settingsPrivacyPolicy = (TypefaceableTextView) view.findViewById(R.id.settings_privacy_policy);
        settingsPrivacyPolicy.setOnClickListener(this);

        settingsTermsOfUse = (TypefaceableTextView) view.findViewById(R.id.settings_terms_of_use);
        settingsTermsOfUse.setOnClickListener(this);

        view.findViewById( R.id.settings_usage_sharing_layout ).setOnClickListener( this );
        mUsageSharingState = (Switch) view.findViewById( R.id.settings_usage_sharing_switch_state );

        // Only Italian and Spanish replace the switch's on and off captions; every other language
        // keeps the captions from the layout.
        String language = Locale.getDefault().getLanguage();
        if ( language.equalsIgnoreCase( Locale.ITALIAN.getLanguage() ) )
        {
            Switch shareSwitch = (Switch) view.findViewById( R.id.settings_usage_sharing_switch_state );
            shareSwitch.setTextOn( getResources().getString( R.string.settings_switch_attivata ) );
            shareSwitch.setTextOff(getResources().getString(R.string.settings_switch_disattivata));
        }
        else if ( language.equalsIgnoreCase( "es" ) )
        {
            Switch shareSwitch = (Switch) view.findViewById( R.id.settings_usage_sharing_switch_state );
            shareSwitch.setTextOn( getResources().getString( R.string.yes ) );
            shareSwitch.setTextOff(getResources().getString(R.string.no));
        }

		//emails
        emailButton = (Button) view.findViewById(R.id.emailButton);
		emailButton.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
        // Dialog callbacks also call this to bring the switch in line with the new tracking state.
        updateTrackingStateLabel();
		updatePushNotificationsStateLabel();
	}

    private void updateTrackingStateLabel() {

        if ( TSMGApp.APP_IS_TRACKING)
        {
            mUsageSharingState.setChecked( true );
        }
        else
        {
            mUsageSharingState.setChecked( false );
        }
    }

	private void updatePushNotificationsStateLabel(){
	}

    @Override
    public void onClick( View v )
    {
        // One listener serves the four text rows and the usage-sharing layout; any other id is
        // ignored.
        switch ( v.getId() )
        {
            case R.id.settings_help:
                helpClick();
                break;
            case R.id.settings_eula:
                eulaClick();
                break;
            case R.id.settings_privacy_policy:
                privacyPolicyClick();
                break;
            case R.id.settings_terms_of_use:
                termsOfUseClick();
                break;
            case R.id.settings_usage_sharing_layout:
                usageSharingClick();
                break;

            default:
                break;
        }
    }

    private void helpClick() {

        String url = getString(R.string.url_help);
        TSMGApp.screenManager.showExternalWebPage(getActivity(), url);

    }

	public void onEmailClicked()
	{
        // Copies the internal log to NimbleLog.txt at the root of external storage and offers it
        // as an attachment. If storage is not mounted, only a trace line is written. If the log
        // path is null, nothing happens.
        String internalLogPath = com.ea.nimble.Log.getComponent().getLogFilePath();
        if ( !Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ))
        {
            TraceAuth.Log( TAG, "onEmailClicked", "External storage not mounted, cannot copy log to send via email" );
        }
        else
        {
            String externalLogPath = Environment.getExternalStorageDirectory().toString() + File.separator + "NimbleLog.txt";
            File externalLogFile = new File( externalLogPath );
            if ( internalLogPath != null ) {
                try {
                    // Deleting and recreating the file, and opening it with append false, means
                    // each copy replaces any earlier contents.
                    if (externalLogFile.exists()) {
                        externalLogFile.delete();
                    }
                    externalLogFile.createNewFile();
                    // The whole log is read into memory as one string before writing; an
                    // IOException shows a toast, and the send chooser is still built afterwards.
                    String logString = Utility.readStringFromStream(new FileInputStream(new File(internalLogPath)));
                    FileOutputStream fileOutputStream = new FileOutputStream(externalLogFile, false);
                    fileOutputStream.write(logString.getBytes());

                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch (IOException ioe) {
                    TraceAuth.Log( TAG, "onEmailClicked", "Could not write into NimbleLog.txt in external storage" );
                    Toast2.makeText( getActivity(), "Could not write into NimbleLog.txt in external storage", Toast.LENGTH_LONG );
                }

                //send by email
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "[NIMBLE] LOG FILE(sent at " + Utility.getUTCDateStringFormat(new Date()) + ")");
                i.putExtra(Intent.EXTRA_TEXT, "This is an automatically generated message from the Nimble Example App. Attached is a log file sent at the specified time(in UTC format)");
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + externalLogPath));

                // With no app able to send, ActivityNotFoundException is caught and a toast is
                // shown.
                try {
                    startActivity(Intent.createChooser(i, "Send Email"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast2.makeText(getActivity(), "Could not start the email application on the phone.", Toast.LENGTH_LONG);
                }

            }
        }
	}

    private void eulaClick() {
        String url = getString(R.string.android_url_eula);
        TSMGApp.screenManager.showExternalWebPage(getActivity(), url);
    }

    private void privacyPolicyClick() {
        String url = getString(R.string.url_privacy);
        TSMGApp.screenManager.showExternalWebPage(getActivity(), url);
    }

    private void termsOfUseClick() {
        String url = getString(R.string.url_tos);
        TSMGApp.screenManager.showExternalWebPage(getActivity(), url);
    }


	/**
	 * Reads PUSH_NOTIFICATIONS, which defaults to false, and shows a dialog in which only the
	 * button that flips the current state has a listener. The listener writes the opposite value
	 * through an editor created before the dialog, then calls onResume.
	 */
	private void pushNotificationsClick(){

		//texts
		String title = getString(R.string.settings_push_notifications);
		String enable = getString(R.string.enable_button);
		String disable = getString(R.string.disable_button);

		//retrieve app's preferences
		SharedPreferences preferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

		//retrieve push notifications state
		boolean pushNotifications = preferences.getBoolean("PUSH_NOTIFICATIONS", false);

		//declare editor
		final SharedPreferences.Editor editor = preferences.edit();

		/*
		 * Push Notifications Enabled
		 */

		//enabled
		if (pushNotifications == true){

			//click on disable label
			DialogInterface.OnClickListener onClickDisable =  new DialogInterface.OnClickListener() {

				@Override
				public void onClick(  DialogInterface dialog, int which  )
				{
					//set push notifications's value
					editor.putBoolean("PUSH_NOTIFICATIONS", false);
					// commit writes synchronously, so the stored value has changed before onResume
					// runs.
					editor.commit();

					//update text button (enable)
					onResume();
				}
			};

			// When push notifications are enabled, enable gets a null listener and does not change
			// the stored value.
			TSMGApp.dialogManager.showDialog( getActivity(), title, getString( R.string.push_notification_description ), enable, null, disable, onClickDisable);
		}

		/*
		 * Push Notifications Disabled
		 */

		else{
			//click on enable label
			DialogInterface.OnClickListener onClickEnable =  new DialogInterface.OnClickListener() {

				@Override
				public void onClick(  DialogInterface dialog, int which  )
				{
					//set push notifications's value
					editor.putBoolean("PUSH_NOTIFICATIONS", true);
					editor.commit();

					//update text button (disable)
					onResume();
				}
			};

			// When push notifications are disabled, only enable has a listener; disable does not
			// change the stored value.
			TSMGApp.dialogManager.showDialog( getActivity(), title, getString( R.string.push_notification_description ), enable, onClickEnable, disable, null);
		}

	}

    /**
     * Follows the same pattern as the push dialog: the description matches the current tracking
     * state, and only the button that flips it gets a listener. The other button gets null.
     */
    private void usageSharingClick()
    {

        final String title = getString( R.string.usage_sharing );


        final String enable = getString(R.string.enable_button);
        final String disable = getString(R.string.disable_button);
        String description;

        //turn off
        if ( TSMGApp.APP_IS_TRACKING)
        {

            //click on disable label
            DialogInterface.OnClickListener onClickCancel =  new DialogInterface.OnClickListener() {

                @Override
                public void onClick(  DialogInterface dialog, int which  )
                {
                    // onResume reads TSMGApp.APP_IS_TRACKING, so the flag is stored and
                    // updateAppIsTracking runs before onResume; the switch shows only what that
                    // field holds at that point.
                    TSMGApp.storage.setIsTrackingEnabled( false );
                    TSMGApp.INSTANCE.updateAppIsTracking();
                    onResume();
                }
            };

            description = getString( R.string.on_switch_text );

            TSMGApp.dialogManager.showDialog( getActivity(), title, description, enable, null, disable, onClickCancel);
        }

        //turn on
        else
        {
            //click on enable label
            DialogInterface.OnClickListener onClickOk =  new DialogInterface.OnClickListener() {

                @Override
                public void onClick(  DialogInterface dialog, int which  )
                {
                    // Same order as for turning tracking off: store the flag, refresh it in
                    // TSMGApp, then update the switch.
                    TSMGApp.storage.setIsTrackingEnabled( true );
                    TSMGApp.INSTANCE.updateAppIsTracking();
                    onResume();

                }
            };

            description = getString( R.string.off_switch_text );

            TSMGApp.dialogManager.showDialog( getActivity(), title, description, enable, onClickOk, disable, null);


        }
    }

}
