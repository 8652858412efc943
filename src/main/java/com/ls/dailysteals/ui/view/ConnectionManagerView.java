/*
 * Shows Facebook and Twitter toggle buttons whose checked state reflects a connection status set
 * from outside, not the user's taps. The constructor reads the initial flags from XML attributes,
 * inflates the layout into this LinearLayout and then wires the buttons. A tap reports the
 * requested CONNECT or DISCONNECT through OnCompoundButtonClickListener, while the checked-change
 * listener undoes the toggle, so only setConnected changes what is shown. Both flags are saved to
 * and restored from a Bundle that wraps the parent state.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ls.dailysteals.R;

public class ConnectionManagerView extends LinearLayout {

    public enum EventType {
        CONNECT,
        DISCONNECT
    }

    public enum ConnectionType {
        FACEBOOK,
        TWITTER
    }

    public interface OnCompoundButtonClickListener {
        void onCompoundButtonClick(ConnectionType connectionType, EventType eventType);
    }

    /**
     * Last state applied or read from attributes for each service; these are what
     * onSaveInstanceState stores.
     */
    private boolean isFacebookChecked;
    private boolean isTwitterChecked;

    /**
     * Kept as a field so setConnected can detach and reattach the same instance.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private OnCompoundButtonClickListener onCompoundButtonClickListener;

    private static final String IS_FACEBOOK_CHECKED = "is.facebook.checked";
    private static final String IS_TWITTER_CHECKED = "is.twitter.checked";
    private static final String INSTANCE_STATE = "instance.state";

    public ConnectionManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConnectionManagerView);
        if (typedArray != null) {
            try {
                // Missing attributes give false.
                isFacebookChecked = typedArray.getBoolean(R.styleable.ConnectionManagerView_facebookConnected, false);
                isTwitterChecked = typedArray.getBoolean(R.styleable.ConnectionManagerView_twitterConnected, false);
            } finally {
                // The TypedArray is recycled in finally, even if reading an attribute throws.
                typedArray.recycle();
            }
        }
        // The layout's children are added to this view here; button lookups by id in
        // connectionButtonsInitialization and setConnected need this to have happened first.
        inflate(getContext(), R.layout.item_connection_manager_view, this);
        connectionButtonsInitialization();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(IS_FACEBOOK_CHECKED, isFacebookChecked);
        bundle.putBoolean(IS_TWITTER_CHECKED, isTwitterChecked);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            boolean isFacebookChecked = bundle.getBoolean(IS_FACEBOOK_CHECKED);
            boolean isTwitterChecked = bundle.getBoolean(IS_TWITTER_CHECKED);

            // Restoring goes through setConnected, so buttons are updated without the reverting
            // listener flipping them back.
            setConnected(ConnectionType.FACEBOOK, isFacebookChecked);
            setConnected(ConnectionType.TWITTER, isTwitterChecked);
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void connectionButtonsInitialization() {
        // In layout editor preview the buttons keep their default background and get no listeners.
        if (!isInEditMode()) {
            ToggleButton facebookButton = (ToggleButton) findViewById(R.id.toggleButtonFacebook);
            ToggleButton twitterButton = (ToggleButton) findViewById(R.id.toggleButtonTwitter);

            facebookButton.setBackgroundDrawable(getResources().getDrawable
                    (R.drawable.facebook_toggle_button_selector));
            twitterButton.setBackgroundDrawable(getResources().getDrawable
                    (R.drawable.twitter_toggle_button_selector));

            onCheckedChangeListener = new OnCheckedChangeListener();
            ClickListener clickListener = new ClickListener();

            facebookButton.setOnCheckedChangeListener(onCheckedChangeListener);
            twitterButton.setOnCheckedChangeListener(onCheckedChangeListener);

            facebookButton.setOnClickListener(clickListener);
            twitterButton.setOnClickListener(clickListener);

        }
    }

    /**
     * Set the state of facebook/twitter connection.
     * @param connectionType
     * @param state - true if connected, false otherwise.
     */
    public void setConnected(ConnectionType connectionType, boolean state) {
        // The checked-change listener is detached while setting the state, because otherwise it
        // would flip the button straight back, and then reattached. An enum switch throws on a
        // null connection type.
        ToggleButton button = null;
        switch (connectionType) {
            case FACEBOOK:
                isFacebookChecked = state;
                button = (ToggleButton) findViewById(R.id.toggleButtonFacebook);
                button.setOnCheckedChangeListener(null);
                button.setChecked(isFacebookChecked);
                button.setOnCheckedChangeListener(onCheckedChangeListener);
                break;
            case TWITTER:
                isTwitterChecked = state;
                button = (ToggleButton) findViewById(R.id.toggleButtonTwitter);
                button.setOnCheckedChangeListener(null);
                button.setChecked(isTwitterChecked);
                button.setOnCheckedChangeListener(onCheckedChangeListener);
                break;
        }
    }

    public void setOnCompoundButtonClickListener(OnCompoundButtonClickListener onCompoundButtonClickListener) {
        this.onCompoundButtonClickListener = onCompoundButtonClickListener;
    }

    /**
     * isChecked is the requested state, not the shown one; with no listener registered a tap
     * changes nothing visible.
     */
    private void onCompoundButtonClick(boolean isChecked,ConnectionType connectionType) {
        if(onCompoundButtonClickListener != null){
            if(isChecked) {
                onCompoundButtonClickListener.onCompoundButtonClick(connectionType,EventType.CONNECT);
            } else {
                onCompoundButtonClickListener.onCompoundButtonClick(connectionType,EventType.DISCONNECT);
            }
        }
    }

    private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Reverts the toggle the tap just made, so the button keeps showing the externally set
            // state.
            compoundButton.setChecked(!isChecked);
        }

    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            ToggleButton toggleButton = (ToggleButton) view;
            switch(view.getId()){
                case R.id.toggleButtonFacebook:
                    // CompoundButton toggles before it calls click listeners, so by now the toggle
                    // has been undone and the button shows the current state. Its negation is the
                    // request: tapping an unchecked button sends CONNECT.
                    onCompoundButtonClick(!toggleButton.isChecked(), ConnectionType.FACEBOOK);
                    break;
                case R.id.toggleButtonTwitter:
                    onCompoundButtonClick(!toggleButton.isChecked(), ConnectionType.TWITTER);
                    break;
            }
        }

    }
}
