/*
 * Runs a registration screen that checks an email field and two password fields as the user types,
 * and enables the manual register button only while all three pass. A click starts either
 * registerManually or registerWithFacebook. The success and failure hooks for both paths feed into
 * onRegisterSuccess and onRegisterFailed, which notify every Callback in a weakly held set. That
 * set is filled from the host activity in onAttach and emptied in onDetach. The tutorial-mode flag
 * decides whether the title shows and whether a manual success sends the user on to the login
 * screen.
 */
package se.solrovex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import se.solrovex.R;
import se.solrovex.activity.SingleFragmentActivity;
import se.solrovex.api.model.User;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.util.Util;

public class RegisterFragment extends BaseUserFragment implements TextWatcher, View.OnClickListener {

    /**
     * One key serves both the fragment argument and the saved-state entry, so either source can
     * supply the same flag.
     */
    public static final String STATE_STATE_TUTORIAL_MODE = "STATE_TUTORIAL_MODE";

    /**
     * A password of 7 characters keeps the register button disabled; 8 or more passes this check.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 8;
    /**
     * Weak keys mean a registered activity is not kept from garbage collection just because this
     * set still holds it.
     */
    private final Set<Callback> mCallbackSet = Collections
            .newSetFromMap(new WeakHashMap<Callback, Boolean>());
    private TextView mBtnRegisterFacebook;
    private TextView mBtnRegisterManually;
    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtRepeatPassword;
    private View mViewLoading;
    /**
     * Kept only when neither the arguments nor the saved state contain the key.
     */
    private boolean mTutorialMode = true;

    public static RegisterFragment newInstance(boolean tutorialMode) {
        RegisterFragment f = new RegisterFragment();
        Bundle args = new Bundle();
        args.putBoolean(STATE_STATE_TUTORIAL_MODE, tutorialMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_register, null);

        final Bundle args = getArguments();
        if (args != null) {
            // The current value is the fallback, so a missing key leaves the default untouched.
            mTutorialMode = args.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
        }
        if (savedInstanceState != null) {
            // Saved state is read after the arguments, so a value restored after recreation
            // overrides the one passed to newInstance.
            mTutorialMode = savedInstanceState.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
        }

        // Views that are visible only in tutorial mode; an id absent from the layout is skipped by
        // the null check below.
        final List<Integer> tutorialModeViews = Arrays.asList(R.id.title);
        for (int id : tutorialModeViews) {
            final View tutView = v.findViewById(id);
            if (tutView != null) {
                tutView.setVisibility(mTutorialMode ? View.VISIBLE : View.GONE);
            }
        }

        mViewLoading = v.findViewById(R.id.loading);

        mBtnRegisterManually = (TextView) v.findViewById(R.id.btn_register_manual);
        mBtnRegisterFacebook = (TextView) v.findViewById(R.id.btn_register_fb);

        mBtnRegisterManually.setOnClickListener(this);
        mBtnRegisterFacebook.setOnClickListener(this);

        mEdtEmail = (EditText) v.findViewById(R.id.edt_email);
        mEdtPassword = (EditText) v.findViewById(R.id.edt_password);
        mEdtRepeatPassword = (EditText) v.findViewById(R.id.edt_password_repeat);

        // All three fields share one listener, so editing any of them re-validates the whole form.
        mEdtEmail.addTextChangedListener(this);
        mEdtPassword.addTextChangedListener(this);
        mEdtRepeatPassword.addTextChangedListener(this);

        return v;
    }

    @Override
    public void onClick(View view) {
        // Both tracking calls run around the registration call regardless of its outcome.
        if (view.getId() == mBtnRegisterManually.getId()) {
            GATracker.trackLoginEvent(getString(R.string.ga_screen_register), getString(R.string.ga_event_register_normal));
            registerManually(mEdtEmail.getText().toString(), mEdtPassword.getText().toString());
            AdobeTracker.trackCreateAccountEvent(getString(R.string.adobe_event_skapa_konto), getString(R.string.adobe_event_spid));
        } else if (view.getId() == mBtnRegisterFacebook.getId()) {
            GATracker.trackLoginEvent(getString(R.string.ga_screen_register), getString(R.string.ga_event_register_facebook));
            registerWithFacebook();
            AdobeTracker.trackCreateAccountEvent(getString(R.string.adobe_event_skapa_konto), getString(R.string.adobe_event_facebook));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackScreen(getString(R.string.ga_screen_register));
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        final boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(mEdtEmail.getText()).matches();
        final boolean lengthValid = mEdtPassword.getText().length() >= MINIMUM_PASSWORD_LENGTH;
        final boolean repeatValid = mEdtPassword.getText().toString()
                .equals(mEdtRepeatPassword.getText().toString());
        final boolean formValid = emailValid && lengthValid && repeatValid;

        mBtnRegisterManually.setEnabled(formValid);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    protected void onFacebookRegisterFailed(Throwable ex) {
        super.onFacebookRegisterFailed(ex);
        // The failure may arrive after the fragment has left its activity, and getActivity or
        // getString would not be usable then.
        if (isAdded()) {
            onRegisterFailed(ex);
        }
    }

    @Override
    protected void onFacebookRegisterSuccess(GraphUser facebookUser, User aosUser) {
        super.onFacebookRegisterSuccess(facebookUser, aosUser);
        if (isAdded()) {
            // The Facebook path passes the API user, so a non-null user skips the info dialog and
            // notifies callbacks at once.
            onRegisterSuccess(aosUser, facebookUser, null);
        }
    }

    @Override
    protected void onManualRegisterSuccess() {
        super.onManualRegisterSuccess();
        // The manual path has no user object and passes null, which always leads to the info
        // dialog; the email is read from the field at this moment.
        onRegisterSuccess(null, null, mEdtEmail.getText().toString());
    }

    @Override
    protected void onManualRegisterFailed(Exception e) {
        super.onManualRegisterFailed(e);
        onRegisterFailed(e);
    }

    private void onRegisterFailed(Throwable ex) {

        if (isAdded()) {
            Util.showSadCrouton(getActivity(), R.string.crouton_registration_failed);

            // A copy is iterated so that a callback which detaches, and so changes the set, cannot
            // disturb the loop.
            final List<Callback> callbacks = new ArrayList<Callback>(mCallbackSet);
            if (!callbacks.isEmpty()) {
                for (Callback callback : callbacks) {
                    callback.onRegisterFailure(ex);
                }
            }
        }

    }

    private void onRegisterSuccess(final User loggedInUser, final GraphUser fbUser, final String email) {
        if (isAdded()) {
            // Taken before the dialog shows, so the callbacks notified on dismiss are the ones
            // attached at this moment.
            final List<Callback> callbacks = new ArrayList<Callback>(mCallbackSet);

            if (loggedInUser == null) {

                // Show information dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.dialog_register_info_desc);
                builder.setPositiveButton(R.string.dialog_register_info_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // Using the dismiss listener routes the button press and any other dismissal of
                // the dialog into the same continuation.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // Outside tutorial mode, the login screen opens with the email prefilled
                        // and this activity finishes. The callbacks below are still notified after
                        // that.
                        if (!mTutorialMode) {
                            Intent intent = SingleFragmentActivity.getIntentForFragment(getActivity(),
                                    LoginFragment.class);
                            intent.putExtra("EXTRA_LOGIN_EMAIL",
                                    mEdtEmail != null ? mEdtEmail.getText().toString() : null);
                            intent.putExtra(SingleFragmentActivity.EXTRA_TITLE, getString(R.string.title_login_spid));

                            // The login activity is started before this one finishes, so the user
                            // is never left without a screen.
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }

                        if (!callbacks.isEmpty()) {
                            for (Callback callback : callbacks) {
                                callback.onRegisterSuccess(loggedInUser, fbUser, email);
                            }
                        }
                    }
                });

                dialog.show();
            } else {
                if (!callbacks.isEmpty()) {
                    for (Callback callback : callbacks) {
                        callback.onRegisterSuccess(loggedInUser, fbUser, email);
                    }
                }
            }
        }
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // The loading view is null until onCreateView has run, and the fragment may have left its
        // activity.
        if (isAdded() && mViewLoading != null)
            mViewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideLoading() {
        super.onHideLoading();
        if (isAdded() && mViewLoading != null)
            mViewLoading.setVisibility(View.GONE);
    }

    //region ===== Lifecycle =====

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host activity that implements Callback is registered; any other host gets no
        // notifications.
        if (activity instanceof Callback) {
            mCallbackSet.add((Callback) activity);
        }
    }

    @Override
    public void onDetach() {
        // The activity is read before super.onDetach, so the instance removed is the one added in
        // onAttach.
        final Activity activity = getActivity();
        if (activity != null && activity instanceof Callback) {
            mCallbackSet.remove((Callback) activity);
        }
        super.onDetach();
    }

    /**
     * On the Facebook path, user and facebookUser are set and email is null. On the manual path,
     * only email is set. Failure passes the error from either path.
     */
    public interface Callback {
        public void onRegisterSuccess(User user, GraphUser facebookUser, String email);

        public void onRegisterFailure(Throwable e);
    }
    //endregion
}
