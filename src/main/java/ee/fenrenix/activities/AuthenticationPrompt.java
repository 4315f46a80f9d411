/*
 * Non-modal dialog at the bottom of the screen offering to authenticate now or later. Either
 * button records in Preferences that the prompt was dismissed and closes it. Only the "now" button
 * then opens the authentication activity of the current configuration.
 */
package ee.fenrenix.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ee.fenrenix.R;

public class AuthenticationPrompt extends Dialog {

    private BaseActivity baseActivity;

    public AuthenticationPrompt(BaseActivity activity) {
        super(activity);
        baseActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.authentication_prompt);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Bottom gravity with MATCH_PARENT width below makes the prompt a full-width strip at the
        // bottom of the screen.
        window.setGravity(Gravity.BOTTOM);


        // With these flags the screen behind stays undimmed and usable: NOT_TOUCH_MODAL passes
        // outside touches to the activity, and NOT_FOCUSABLE leaves key focus there.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        View.OnClickListener buttonClickListener = getOnClickListener();
        // Both buttons share one listener, which tells them apart by view id.
        window.findViewById(R.id.authenticate_now_button).setOnClickListener(buttonClickListener);
        window.findViewById(R.id.authenticate_later_button).setOnClickListener(buttonClickListener);
    }

    View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Preferences preferences = new Preferences(baseActivity);
                // Dismissal is stored for both choices, so the prompt counts as answered whichever
                // button is pressed.
                preferences.setAuthenticationPromptDismissed();
                dismiss();
                if(v.getId() == R.id.authenticate_now_button){
                    // The target class comes from the activity's configuration, for example
                    // StarboxAuthentication or ZuumAuthentication in those modes.
                    getContext().startActivity(new Intent(getContext(), baseActivity.getConfiguration().getAuthenticationActivity()));
                }
            }
        };
    }
}
