/*
 * Base fragment that runs manual and Facebook login, registration and Facebook attachment through
 * the user manager. It reports outcomes through empty protected hooks for subclasses and drives a
 * LoadingHelper whose show and hide events it forwards to an optional callback. Manual actions
 * just pass the manager's Future to FutureHelper. Facebook actions first record which action is
 * pending in a saved SignalSet and ask the FacebookActivityDelegate for the user; when the
 * delegate calls back, the fragment removes that signal to decide which step runs next. Because
 * the set is saved and restored with the fragment's state, the pending action survives recreation.
 */
package se.solrovex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.concurrent.Future;

import se.solrovex.R;
import se.solrovex.activity.common.FacebookActivityDelegate;
import se.solrovex.api.model.User;
import se.solrovex.api.util.FutureHelper;
import se.solrovex.api.util.SignalSet;
import se.solrovex.manager.Manager;
import se.evrato.droidkit.util.concurrent.conditional.LoadingHelper;

public abstract class BaseUserFragment
        extends SherlockFragment
        implements FacebookActivityDelegate.DelegateCallback, LoadingHelper.Callback {

    /**
     * Holds at most one of the three button ids, as a string, after any Facebook action starts,
     * since each start clears the set first; that id names the action awaiting the delegate's user
     * callback.
     */
    private final SignalSet mFbSignals = new SignalSet("SIGNALS_FACEBOOK");
    private final LoadingHelper mLoadingHelper = new LoadingHelper(this);

    /**
     * Shared by manual and Facebook login, so isLoggingIn covers both; only the latest future of
     * each kind is kept.
     */
    private Future<?> mFutureLogin;
    private Future<?> mFutureRegister;
    private Future<?> mFutureAttach;

    /**
     * Created in onAttach and cleared in onDetach, so lifecycle calls between them use it directly
     * while onActivityResult checks for null.
     */
    private FacebookActivityDelegate mFbDelegate = null;
    private LoadingHelper.Callback mLoadingCallback = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFbDelegate = new FacebookActivityDelegate(activity, this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores pending signals before the delegate is recreated and before onStart, which
        // reads them to decide whether to show the loader.
        mFbSignals.restore(savedInstanceState);
        mFbDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFbDelegate = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mFbDelegate.onStart();
        // A pending Facebook step shows the loader when the fragment starts.
        if (isFacebookPending()) {
            mLoadingHelper.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mFbDelegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting the signals lets a Facebook action still be resolved after the fragment is
        // recreated mid-flow.
        mFbSignals.save(outState);
        mFbDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFbDelegate != null) {
            mFbDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loginManually(String email, String password) {
        Future<User> future = Manager.getUserManager().loginManually(email, password);
        // The loader is tied to the future through showDuring; the result itself arrives on the
        // main thread via FutureHelper and is forwarded to the hooks.
        mLoadingHelper.showDuring(future);
        mFutureLogin = future;

        FutureHelper.getOnUiThread(future, new FutureHelper.FutureListener<User>() {
            @Override
            public void onResult(User result) {
                onManualLoginSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                onManualLoginFailed(e);
            }
        });
    }

    public void registerManually(String email, String password) {
        Future<Void> future = Manager.getUserManager().registerManually(email, password);
        mLoadingHelper.showDuring(future);
        mFutureRegister = future;

        FutureHelper.getOnUiThread(future, new FutureHelper.FutureListener<Void>() {
            @Override
            public void onResult(Void result) {
                onManualRegisterSuccess();
            }

            @Override
            public void onError(Exception e) {
                onManualRegisterFailed(e);
            }
        });
    }

    /**
     * This and the other manual hooks do nothing here; subclasses override them, and they run on
     * the main thread because FutureHelper delivers listener calls there.
     */
    protected void onManualRegisterSuccess() {
    }

    protected void onManualRegisterFailed(Exception e) {
    }

    protected void onManualLoginSuccess(User result) {
    }

    protected void onManualLoginFailed(Exception e) {
    }

    public void loginWithFacebook() {
        mLoadingHelper.show();
        // Clearing first drops any earlier unresolved Facebook action, so only this one is routed
        // when the user arrives.
        mFbSignals.clear();
        mFbSignals.add(Integer.toString(R.id.btn_login_fb));
        mFbDelegate.getUser();
    }

    public void registerWithFacebook() {
        mLoadingHelper.show();
        mFbSignals.clear();
        mFbSignals.add(Integer.toString(R.id.btn_register_fb));
        mFbDelegate.getUser();
    }


    public void attachFacebook() {
        mLoadingHelper.show();
        mFbSignals.clear();
        mFbSignals.add(Integer.toString(R.id.btn_attach_fb));
        mFbDelegate.getUser();
    }

    /**
     * True while any Facebook action awaits the delegate; it turns false once
     * onFacebookUserRetrieved or onFacebookError removes the signal, even though a manager request
     * may still be running.
     */
    public boolean isFacebookPending() {
        return mFbSignals.contains(Integer.toString(R.id.btn_login_fb))
                || mFbSignals.contains(Integer.toString(R.id.btn_register_fb))
                || mFbSignals.contains(Integer.toString(R.id.btn_attach_fb));
    }

    /**
     * Covers both the wait for the Facebook user and the login request itself; for example, after
     * the signal is removed and the future from onFacebookLogin is running, mFutureLogin keeps
     * this true.
     */
    public boolean isLoggingIn() {
        return mFbSignals.contains(Integer.toString(R.id.btn_login_fb))
                || (mFutureLogin != null && !mFutureLogin.isDone());
    }

    public boolean isRegistering() {
        return mFbSignals.contains(Integer.toString(R.id.btn_register_fb))
                || (mFutureRegister != null && !mFutureRegister.isDone());
    }

    public boolean isAttachingFacebook() {
        return mFbSignals.contains(Integer.toString(R.id.btn_attach_fb))
                || (mFutureAttach != null && !mFutureAttach.isDone());
    }

    public boolean isLoading() {
        return isLoggingIn() || isAttachingFacebook() || isRegistering();
    }

    @Override
    public void onFacebookUserRetrieved(final GraphUser facebookUser) {
        // remove returns true only when the signal was present, so it both picks and consumes the
        // pending action. The check order attach, login, register decides the routing, and with no
        // signal the user is ignored.
        if (mFbSignals.remove(Integer.toString(R.id.btn_attach_fb))) {
            onFacebookAttach(facebookUser);
        } else if (mFbSignals.remove(Integer.toString(R.id.btn_login_fb))) {
            onFacebookLogin(facebookUser);
        } else if (mFbSignals.remove(Integer.toString(R.id.btn_register_fb))) {
            onFacebookRegister(facebookUser);
        }
    }

    private void onFacebookAttach(final GraphUser facebookUser) {
        Session session = Session.getActiveSession();
        // The loader started by attachFacebook is hidden here and, if the session is usable, shown
        // again for the attach request.
        mLoadingHelper.hide();
        // A missing, closed or not-yet-opened session fails the action without calling the
        // manager.
        if (session == null || session.isClosed() || !session.isOpened()) {
            onFacebookAttachFailed(new IllegalStateException("Facebook session is invalid."));
            return;
        }

        Future<Void> future = Manager.getUserManager().attachToFacebook(session);
        mLoadingHelper.showDuring(future);
        mFutureAttach = future;

        FutureHelper.getOnUiThread(future, new FutureHelper.FutureListener<Void>() {
            @Override
            public void onResult(Void result) {
                onFacebookAttachSuccess(facebookUser);
            }

            @Override
            public void onError(Exception e) {
                onFacebookAttachFailed(e);
            }
        });
    }

    protected void onFacebookAttachSuccess(GraphUser facebookUser) {
    }

    private void onFacebookLogin(final GraphUser facebookUser) {
        Session session = Session.getActiveSession();
        mLoadingHelper.hide();
        if (session == null || session.isClosed() || !session.isOpened()) {
            onFacebookLoginFailed(new IllegalStateException("Facebook session is invalid."));
            return;
        }

        Future<User> future = Manager.getUserManager().loginWithFacebook(session);
        mLoadingHelper.showDuring(future);
        mFutureLogin = future;

        FutureHelper.getOnUiThread(future, new FutureHelper.FutureListener<User>() {
            @Override
            public void onResult(User aosUser) {
                onFacebookLoginSuccess(facebookUser, aosUser);
            }

            @Override
            public void onError(Exception e) {
                onFacebookLoginFailed(e);
            }
        });
    }

    protected void onFacebookLoginSuccess(GraphUser facebookUser, User aosUser) {
    }

    private void onFacebookRegister(final GraphUser facebookUser) {
        Session session = Session.getActiveSession();
        mLoadingHelper.hide();
        if (session == null || session.isClosed() || !session.isOpened()) {
            onFacebookRegisterFailed(new IllegalStateException("Facebook session is invalid."));
            return;
        }

        Future<User> future = Manager.getUserManager().registerWithFacebook(session);
        mLoadingHelper.showDuring(future);
        mFutureRegister = future;

        FutureHelper.getOnUiThread(future, new FutureHelper.FutureListener<User>() {
            @Override
            public void onResult(User result) {
                onFacebookRegisterSuccess(facebookUser, result);
            }

            @Override
            public void onError(Exception e) {
                onFacebookRegisterFailed(e);
            }
        });
    }

    protected void onFacebookRegisterSuccess(GraphUser facebookUser, User aosUser) {
    }

    @Override
    public void onUserRetrievalError(FacebookRequestError error) {
        // Wraps the request error in a Throwable so both delegate error paths share
        // onFacebookError.
        onFacebookError(new FacebookRequestErrorException(error));
    }

    @Override
    public void onUserLoginError(Throwable ex) {
        onFacebookError(ex);
    }

    /**
     * Mirrors the routing in onFacebookUserRetrieved: it hides the loader, consumes whichever
     * signal is pending and sends the error to that action's failure hook; with none pending, the
     * error is dropped.
     */
    void onFacebookError(Throwable ex) {
        mLoadingHelper.hide();
        if (mFbSignals.remove(Integer.toString(R.id.btn_attach_fb))) {
            onFacebookAttachFailed(ex);
        } else if (mFbSignals.remove(Integer.toString(R.id.btn_login_fb))) {
            onFacebookLoginFailed(ex);
        } else if (mFbSignals.remove(Integer.toString(R.id.btn_register_fb))) {
            onFacebookRegisterFailed(ex);
        }
    }

    protected void onFacebookAttachFailed(Throwable ex) {
    }

    protected void onFacebookLoginFailed(Throwable ex) {
    }

    protected void onFacebookRegisterFailed(Throwable ex) {
    }

    public LoadingHelper.Callback getLoadingCallback() {
        return mLoadingCallback;
    }

    /**
     * May be null, in which case show and hide events from the LoadingHelper are discarded.
     */
    public void setLoadingCallback(LoadingHelper.Callback loadingCallback) {
        this.mLoadingCallback = loadingCallback;
    }

    @Override
    public void onShowLoading() {
        LoadingHelper.Callback callback = getLoadingCallback();
        if (callback != null) {
            callback.onShowLoading();
        }
    }

    @Override
    public void onHideLoading() {
        LoadingHelper.Callback callback = getLoadingCallback();
        if (callback != null) {
            callback.onHideLoading();
        }
    }

    /**
     * Carries the FacebookRequestError so failure hooks that receive it can read the details
     * through getError.
     */
    private class FacebookRequestErrorException extends Throwable {
        private final FacebookRequestError mError;

        public FacebookRequestErrorException(FacebookRequestError error) {
            mError = error;
        }

        public FacebookRequestError getError() {
            return mError;
        }
    }
}
