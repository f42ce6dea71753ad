/*
 * Handles Facebook SDK session login for a host activity and fetches the logged-in user's profile,
 * reporting results through DelegateCallback. The host forwards its lifecycle: onCreate prepares
 * or restores the active session, onStart and onStop attach and detach the status callback,
 * onActivityResult passes login results to the session, and onSaveInstanceState stores it.
 * Whenever the status callback sees an opened session, it sends an asynchronous "me" request. The
 * user callback passes that result on to DelegateCallback. The session lives in the SDK's static
 * active-session slot, so every delegate works on the same one.
 */
package se.solrovex.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookActivityDelegate
{

	/**
	 * Used by the two-argument constructor; only the "email" permission.
	 */
	public static final List<String>	DEFAULT_PERMISSIONS	= Arrays.asList("email");
	private final Session.StatusCallback mFacebookStatusCallback = new SessionStatusCallback();
	private final Request.GraphUserCallback mFacebookUserCallback = new FacebookUserCallback();
	private final DelegateCallback mCallback;
	private final List<String>	mRequiredPermissions;
	private final Activity	mActivity;
	private boolean			mStarted	= false;

	public interface DelegateCallback
	{
		void	onFacebookUserRetrieved(GraphUser		user);
		void	onUserRetrievalError(FacebookRequestError		error);
		void	onUserLoginError(Throwable		ex);
	}

	public FacebookActivityDelegate(final Activity activity, final DelegateCallback callback, final List<String> requiredPermissions)
	{
		mActivity = activity;
		mCallback = callback;
		// The list is copied, so later changes to the caller's list have no effect; null means no
		// permissions are requested.
		mRequiredPermissions = requiredPermissions != null ? new ArrayList<String>(requiredPermissions) : Collections.<String> emptyList();
	}


	public FacebookActivityDelegate(final Activity activity, final DelegateCallback callback)
	{
		this(activity, callback, DEFAULT_PERMISSIONS);
	}


	public void onCreate(final Bundle savedInstanceState)
	{
		getPreparedSession(savedInstanceState);
	}


	public Session getPreparedSession()
	{
		return getPreparedSession(null);
	}


	public Session getPreparedSession(final Bundle savedInstanceState)
	{
		// A session is built only when none is active; an existing active session is returned
		// unchanged, whatever its state.
		Session session = Session.getActiveSession();

		if (session == null)
		{
			if (savedInstanceState != null)
			{
				session = Session.restoreSession(mActivity, null, mFacebookStatusCallback, savedInstanceState);
			}
			if (session == null)
			{
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session is opened for
			// read at once and a stored login resumes without loginFacebook.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
				session.openForRead(new Session.OpenRequest(mActivity).setCallback(mFacebookStatusCallback));
			}
		}

		return session;
	}


	public void loginFacebook()
	{
		final Session session = Session.getActiveSession();
		// With no session, or one that is already opened or closed, a new active session is opened
		// with the login UI allowed. This path passes no permission list; only the else branch
		// applies mRequiredPermissions.
		if (session == null || session.isOpened() || session.isClosed())
		{
			Session.openActiveSession(mActivity, true, mFacebookStatusCallback);
		}
		else
		{
			final Session.OpenRequest request = new Session.OpenRequest(mActivity).setPermissions(mRequiredPermissions).setCallback(mFacebookStatusCallback);
			session.openForRead(request);
		}

	}


	public void getUser()
	{
		final Session session = Session.getActiveSession();
		// If no open session exists, getUser starts a login instead. The status callback then
		// sends the "me" request once the session opens, so the user is reported either way.
		if (session != null && session.isOpened() && !session.isClosed())
		{
			// Run Asynchronously
			final Request request = Request.newMeRequest(session, mFacebookUserCallback);
			request.executeAsync();
		}
		else
		{
			loginFacebook();
		}
	}


	public void onStart()
	{
		final Session session = Session.getActiveSession();
		if (session != null)
		{
			// Attaching here and detaching in onStop limits status callbacks to when the host is
			// started; mStarted mirrors that for isStarted.
			session.addCallback(mFacebookStatusCallback);
		}
		mStarted = true;
	}


	public void onStop()
	{
		mStarted = false;
		final Session session = Session.getActiveSession();
		if (session != null)
		{
			session.removeCallback(mFacebookStatusCallback);
		}
	}


	public boolean isStarted()
	{
		return mStarted;
	}


	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		final Session session = Session.getActiveSession();
		if (session != null)
		{
			// The login flow reports back through the host's activity result, so without this call
			// the session never learns the login outcome.
			session.onActivityResult(mActivity, requestCode, resultCode, data);
		}

	}


	public void onSaveInstanceState(final Bundle outState)
	{
		final Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	// ------------------------------------------------------------------------
	// FACEBOOK CALLBACKS
	// ------------------------------------------------------------------------

	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(final Session session, final SessionState state, final Exception exception)
		{
			// An exception is reported as a login error and stops there. States that are neither
			// an error nor opened, such as closed, are ignored.
			if (exception != null)
			{
				onUserLoginError(exception);
			}
			else if (session.isOpened())
			{
				// Subclass hook, called before the user request is sent.
				onFacebookSessionOpened(session);

				Request request = Request.newMeRequest(session, mFacebookUserCallback);
				request.executeAsync();
			}
		}
	}


	/**
	 * Does nothing by default; subclasses override it to act when the session opens.
	 */
	protected void onFacebookSessionOpened(final Session session)
	{
	}


	private class FacebookUserCallback implements Request.GraphUserCallback
	{
		@Override
		public void onCompleted(final GraphUser user, final Response response)
		{
			// The two checks are independent, so a response carrying both a user and an error
			// calls both callbacks.
			if (user != null)
			{
				onFacebookUserRetrieved(user);
			}

			if (response.getError() != null)
			{
				onUserRetrievalError(response.getError());
			}
		}
	}


	protected void onFacebookUserRetrieved(final GraphUser user)
	{
		if (mCallback != null)
			mCallback.onFacebookUserRetrieved(user);
	}


	void onUserRetrievalError(final FacebookRequestError requestError)
	{
		if (mCallback != null)
			mCallback.onUserRetrievalError(requestError);
	}


	void onUserLoginError(final Throwable e)
	{
		if (mCallback != null)
			mCallback.onUserLoginError(e);
	}

}
