/*
 * Shows an email/password form and a Facebook button, passes either kind of login to the
 * BaseUserFragment methods, and reports the result to the hosting activity. Tutorial mode and the
 * typed email are read first from the arguments and then from saved state, and both are written
 * back in onSaveInstanceState. The base class's success and failure hooks all lead into
 * onLoginSuccess or onLoginFailed. Those show a crouton and notify each registered Callback. The
 * hosting activity is added as a Callback in onAttach and removed in onDetach. The fragment is a
 * user-manager listener from onCreate to onDestroy.
 */
package se.solrovex.fragment;

import android.app.Activity;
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
import se.solrovex.api.model.User;
import se.solrovex.manager.Manager;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;
import se.solrovex.util.Util;

public class LoginFragment extends BaseUserFragment implements TextWatcher, View.OnClickListener {

    /**
     * Implemented by a hosting activity that wants the login result; onAttach registers such an
     * activity and onDetach removes it.
     */
    public interface Callback {

        void onLoginSuccess(User user);
        void onLoginFailure(Throwable ex);

    }

    /**
     * One key holds the tutorial-mode flag in both the arguments bundle and the saved-state
     * bundle.
     */
    public static final String STATE_STATE_TUTORIAL_MODE = "STATE_TUTORIAL_MODE";
    public static final String EXTRA_LOGIN_EMAIL = "EXTRA_LOGIN_EMAIL";

    /**
     * Backed by a WeakHashMap, so an entry's key is held only weakly; onDetach still removes the
     * activity explicitly.
     */
    private final Set<Callback> mCallbackSet = Collections.newSetFromMap(new WeakHashMap<Callback, Boolean>());

    /**
     * Stays true when neither the arguments nor the saved state carry the flag.
     */
    private boolean mTutorialMode = true;
    private View mViewLoading;
    private TextView mBtnLoginManually;
    private TextView mBtnLoginFacebook;

    private EditText mEdtPassword;
    private EditText mEdtEmail;
    /**
     * Tracks the email field's current text so it survives recreation; null means the field is not
     * prefilled.
     */
    private String mLoginEmailText = null;

    /**
     * The flag goes into the fragment arguments, which the system keeps when it recreates the
     * fragment.
     */
    public static LoginFragment newInstance(boolean tutorialMode) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(STATE_STATE_TUTORIAL_MODE, tutorialMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
        outState.putString(EXTRA_LOGIN_EMAIL, mLoginEmailText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);

        Bundle args = getArguments();
        if (args != null) {
            mTutorialMode = args.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
            mLoginEmailText = args.getString(EXTRA_LOGIN_EMAIL);
        }

        // Saved state is applied after the arguments, so it wins. A null saved email keeps
        // whatever the arguments supplied.
        if (savedInstanceState != null) {
            mTutorialMode = savedInstanceState.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
            String email = savedInstanceState.getString(EXTRA_LOGIN_EMAIL);
            if (email != null) {
                mLoginEmailText = email;
            }
        }

        // Views listed here are visible only in tutorial mode, and only the title is listed. An id
        // not found in the layout is skipped.
        final List<Integer> tutorialModeViews = Arrays.asList(R.id.title);
        for (int id: tutorialModeViews) {
            View tutView = view.findViewById(id);
            if (tutView != null) {
                tutView.setVisibility(mTutorialMode ? View.VISIBLE : View.GONE);
            }
        }

        mViewLoading = view.findViewById(R.id.loading);
        mBtnLoginManually = (TextView)view.findViewById(R.id.btn_login_manual);
        mBtnLoginFacebook = (TextView)view.findViewById(R.id.btn_login_fb);

        mBtnLoginManually.setOnClickListener(this);
        mBtnLoginFacebook.setOnClickListener(this);

        mEdtPassword = (EditText)view.findViewById(R.id.edt_password);
        mEdtEmail = (EditText)view.findViewById(R.id.edt_email);
        if (mLoginEmailText != null) {
            mEdtEmail.setText(mLoginEmailText);
        }
        // Copies every edit into mLoginEmailText so that onSaveInstanceState stores the latest
        // text.
        mEdtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLoginEmailText = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) { }

        });

        // The fragment watches both fields so onTextChanged can recheck whether manual login is
        // allowed after each edit.
        mEdtEmail.addTextChangedListener(this);
        mEdtPassword.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Manager.getUserManager().addListener(this);
    }

    @Override
    public void onDestroy() {
        Manager.getUserManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a Callback is finished at once if the user manager already reports a
        // logged-in user.
        if (activity instanceof Callback) {
            mCallbackSet.add((Callback)activity);
        } else if (Manager.getUserManager().isLoggedIn()) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackScreen(getString(R.string.ga_screen_login));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mBtnLoginManually.getId()) {
            GATracker.trackLoginEvent(getString(R.string.ga_screen_login), getString(R.string.ga_event_login_normal));
            loginManually(mEdtEmail.getText().toString(), mEdtPassword.getText().toString());
            AdobeTracker.trackLoginEvent(getString(R.string.adobe_event_logga_in),getString(R.string.adobe_event_spid));
        } else if (view.getId() == mBtnLoginFacebook.getId()) {
            AdobeTracker.trackLoginEvent(getString(R.string.adobe_event_logga_in),getString(R.string.adobe_event_facebook));
            GATracker.trackLoginEvent(getString(R.string.ga_screen_login), getString(R.string.ga_event_login_facebook));
            loginWithFacebook();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
         boolean enabled = Patterns.EMAIL_ADDRESS.matcher(mEdtEmail.getText()).matches() && mEdtPassword.getText().length()>=3;
         mBtnLoginManually.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Callbacks receive the app's own User, not the Facebook GraphUser.
     */
    @Override
    protected void onFacebookLoginSuccess(GraphUser facebookUser, User aosUser) {
        super.onFacebookLoginSuccess(facebookUser, aosUser);
        onLoginSuccess(aosUser);
    }

    @Override
    protected void onFacebookLoginFailed(Throwable ex) {
        super.onFacebookLoginFailed(ex);
        onLoginFailed(ex);
    }

    @Override
    protected void onManualLoginFailed(Exception e) {
        super.onManualLoginFailed(e);
        onLoginFailed(e);
    }

    @Override
    protected void onManualLoginSuccess(User result) {
        super.onManualLoginSuccess(result);
        onLoginSuccess(result);
    }

    /**
     * Does nothing once the fragment is detached, because getActivity() would then be null. The
     * set is copied before the loop so that a callback which changes the set does not disturb the
     * iteration.
     */
    protected void onLoginSuccess(User user) {
        if (isAdded()) {
            Util.showHappyCrouton(getActivity(), R.string.crouton_logged_in);

            List<Callback> callbacks = new ArrayList<Callback>(mCallbackSet);
            if (!callbacks.isEmpty()) {
                for (Callback callback: callbacks) {
                    callback.onLoginSuccess(user);
                }
            } else {
                // With no callback registered, finishing the activity is how success is signalled.
                getActivity().finish();
            }
        }
    }

    /**
     * Unlike success, a failure with no callbacks leaves the activity open and only shows the
     * crouton.
     */
    protected void onLoginFailed(Throwable ex) {
        if (isAdded()) {
            Util.showSadCrouton(getActivity(), R.string.crouton_login_failed);
            List<Callback> callbacks = new ArrayList<Callback>(mCallbackSet);
            if (!callbacks.isEmpty()) {
                for (Callback callback: callbacks) {
                    callback.onLoginFailure(ex);
                }
            }
        }
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // The loading view is null until onCreateView has run, so calls that come earlier are
        // ignored.
        if (isAdded() && mViewLoading != null) {
            mViewLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideLoading() {
        super.onHideLoading();
        if (isAdded() && mViewLoading != null) {
            mViewLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Removes the same activity that onAttach added, if it implemented Callback.
        final Activity activity = getActivity();
        if (activity != null && activity instanceof Callback) {
            mCallbackSet.remove((Callback)activity);
        }
        super.onDetach();
    }

}
