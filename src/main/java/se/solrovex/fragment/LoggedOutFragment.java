/*
 * Shows login, register and skip buttons and routes their clicks either to callbacks registered by
 * the host activity or, when none are registered, to default actions. The defaults open the login
 * or register screen in a SingleFragmentActivity, or finish the activity on skip. A tutorial-mode
 * flag, read from the arguments and from saved state, decides whether the skip button is shown.
 */
package se.solrovex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import se.solrovex.R;
import se.solrovex.activity.SingleFragmentActivity;
import se.solrovex.tracking.AdobeTracker;
import se.solrovex.tracking.GATracker;

public class LoggedOutFragment extends SherlockFragment implements View.OnClickListener {
    public static final String ARG_TUTORIAL_MODE = "tutorial_mode";

    static final boolean DEFAULT_STATE_TUTORIAL_MODE = true;
    public static final String STATE_STATE_TUTORIAL_MODE = "STATE_TUTORIAL_MODE";

    /**
     * Weak keys let the attached activity be garbage collected without this set holding it;
     * onAttach and onDetach add and remove it.
     */
    private final Set<Callback> mCallbackSet = Collections.newSetFromMap(new WeakHashMap<Callback, Boolean>());
    private boolean mTutorialMode = DEFAULT_STATE_TUTORIAL_MODE;

    /**
     * Stores the flag under STATE_STATE_TUTORIAL_MODE, which onCreateView reads from the
     * arguments.
     */
    public static LoggedOutFragment newInstance(boolean tutorialMode) {
        LoggedOutFragment fragment = new LoggedOutFragment();

        Bundle args = new Bundle();
        args.putBoolean(STATE_STATE_TUTORIAL_MODE, tutorialMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_logged_out, null);

        Bundle args = getArguments();
        // Saved state is read after the arguments, so a flag saved on rotation overrides the one
        // given to newInstance; with neither, the default true stays.
        if (args != null) {
            mTutorialMode = args.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
        }
        if (savedInstanceState != null) {
            mTutorialMode = savedInstanceState.getBoolean(STATE_STATE_TUTORIAL_MODE, mTutorialMode);
        }

        // Only the skip button depends on tutorial mode: for example, newInstance(false) hides it
        // with GONE so it takes no space.
        List<Integer> tutorialModeViews = Arrays.asList(R.id.btn_skip);
        for (int id : tutorialModeViews) {
            View tutView = view.findViewById(id);
            if (tutView != null) {
                tutView.setVisibility(mTutorialMode ? View.VISIBLE : View.GONE);
            }
        }

        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.btn_skip).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackScreen(getString(R.string.ga_screen_login_and_register));
    }


    @Override
    public void onClick(View view) {
        // Copying to a list takes a stable snapshot of the weak set before calling out, so
        // callbacks that attach or detach during the loop don't disturb iteration.
        List<Callback> callbacks = new ArrayList<>(mCallbackSet);
        if (view.getId() == R.id.btn_login) {
            if (!callbacks.isEmpty()) {
                for (Callback callback : callbacks) {
                    callback.onLoginClicked();
                }
            } else {
                // Falls back to launching LoginFragment, passing the clicked button's text along;
                // the cast assumes the button is a TextView.
                SingleFragmentActivity.startActivityForFragment(
                        view.getContext(), LoginFragment.class, ((TextView) view).getText()
                );
            }
        } else if (view.getId() == R.id.btn_register) {
            if (!callbacks.isEmpty()) {
                for (Callback callback : callbacks) {
                    callback.onRegisterClicked();
                }
            } else {
                SingleFragmentActivity.startActivityForFragment(
                        view.getContext(), RegisterFragment.class, ((TextView) view).getText()
                );
            }
        } else {
            // Any id other than login and register is treated as skip; both tracking calls run
            // before the callbacks or the finish, whichever path follows.
            GATracker.trackScreenEvent(
                    getString(R.string.ga_screen_login_and_register),
                    "Click",
                    getString(R.string.ga_event_login_and_register_continue_without_registration)
            );
            AdobeTracker.trackSkipLoginEvent();
            if (!callbacks.isEmpty()) {
                for (Callback callback : callbacks) {
                    callback.onSkipClicked();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only activities implementing Callback are registered; with any other activity the set
        // stays empty and clicks take the default behavior.
        if (activity instanceof Callback) {
            mCallbackSet.add((Callback) activity);
        }
    }

    @Override
    public void onDetach() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof Callback) {
            mCallbackSet.remove((Callback) activity);
        }
        super.onDetach();
    }

    public static interface Callback {
        public void onLoginClicked();

        public void onRegisterClicked();

        public void onSkipClicked();
    }
}
