/*
 * Screen shown in place of a feature that needs an account: it shows a message and an image passed
 * in through newInstance and offers login and sign-up actions through TSMGApp.screenManager. Both
 * values come from the arguments bundle each time the view is built, so the fragment must be
 * created with newInstance.
 */
package com.ea.gp.thesims4companion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ea.gp.thesims4companion.R;
import com.ea.gp.thesims4companion.TSMGApp;

public class NonLoggedFragment extends Fragment
{

    /**
     * Starts empty and is replaced by the argument in onCreateView.
     */
    private String blockedAction = "";
    public final static String BLOCKED_ACTION = "blocked_action";
    private final static String BLOCKED_IMAGE = "blocked_image";
    private TextView message;
    private Button loginBtn;
    private ImageView blockedImage;
    private int blockedImageResource = 0;
    private TextView loginNotLoggedRegister;

    /**
     * The framework needs this empty constructor to recreate the fragment; the message and image
     * come back from the arguments that newInstance set.
     */
    public NonLoggedFragment()
    {
    }

    /**
     * blockedActionImage must be a drawable resource id, because onCreateView passes it to
     * getDrawable.
     */
    public static NonLoggedFragment newInstance(String blockedActionMsg, int blockedActionImage)
    {
        NonLoggedFragment fragment = new NonLoggedFragment();
        Bundle args = new Bundle();
        args.putString(BLOCKED_ACTION, blockedActionMsg);
        args.putInt(BLOCKED_IMAGE, blockedActionImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Needs the arguments from newInstance with a non-null message, since isEmpty is called on
        // it directly.
        blockedAction = getArguments().getString( BLOCKED_ACTION );
        blockedImageResource = getArguments().getInt( BLOCKED_IMAGE );
        View myView =  inflater.inflate( R.layout.fragment_non_logged, container, false );
        message = (TextView) myView.findViewById( R.id.blockedactiontxt );
        // An empty message keeps whatever text the layout defines.
        if (!blockedAction.isEmpty())
        {
            message.setText( blockedAction );
        }
        blockedImage = (ImageView) myView.findViewById( R.id.blockedactionImage );
        // getDrawable throws Resources.NotFoundException for an id that names no resource, such as
        // 0, the int default when no image was stored.
        blockedImage.setImageDrawable( this.getResources().getDrawable( blockedImageResource ) );

        loginBtn = (Button) myView.findViewById( R.id.loginbtn );
        loginBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                TSMGApp.screenManager.showLoginScreen( getActivity() );
            }
        } );

        loginNotLoggedRegister= (TextView) myView.findViewById( R.id.loginNotLoggedRegister );
        loginNotLoggedRegister.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                TSMGApp.screenManager.showSignUpScreen( getActivity() );
            }
        } );

        return myView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
