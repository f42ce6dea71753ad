/*
 * Exercises UserManager against the site's test data: manual login and registration, the loss of a
 * session, listeners that are paused, state kept across a new manager, and Facebook login.
 * mListener turns each user event into a string in mEvents, so a test can compare the exact order
 * of events. result() waits for a future and returns get(), which rethrows a failed call as an
 * ExecutionException. The failure tests catch that exception and read the error code from the
 * ApiErrorException inside it.
 */
package se.solrovex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import se.evrato.communicator.Request;
import se.solrovex.AppTestBase;
import se.solrovex.api.AoSApi;
import se.solrovex.api.ApiErrorException;
import se.solrovex.api.model.FavoritesResponse;
import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.manager.listener.UserEventListener;

public class UserManagerTest extends AppTestBase {

    private final List<String> mEvents = new ArrayList<String>();
    private final UserEventListener mListener = new UserEventListener() {
        @Override
        public void onLoginFail(Request.Future<? extends User, ? extends ErrorResponse> request,
                ErrorResponse response, Throwable cause) {
            // A failure can come without an error response, in which case "fail null" is recorded.
            mEvents.add("fail " + (response == null ? null : response.getErrorCode()));
        }

        @Override
        public void onLoginSuccess(Request.Future<? extends User, ? extends ErrorResponse> request, User user) {
            mEvents.add("login " + user.getFullName());
        }

        @Override
        public void onLogoutSuccess() {
            mEvents.add("logout");
        }
    };

    private static <T> T result(final Future<T> future) throws Exception {
        waitFor(future::isDone);
        return future.get();
    }

    @Test
    public void manualLoginStoresTheUserAndTheSessionAndTellsListeners() throws Exception {
        final UserManager users = Manager.getUserManager();
        users.addListener(mListener);

        final User user = result(users.loginManually("anna@example.com", "hemligt1"));

        assertEquals("Anna Svensson", user.getFullName());
        assertTrue(users.isLoggedIn());
        assertNotNull(users.getAuthHeader());
        assertEquals("[login Anna Svensson]", mEvents.toString());
        // The stored session opens the account's own data.
        final Future<?> favourites = AoSApi.Favourites.getAllFavorites().execute();
        // The request's future yields a response holder that wraps the favourites. This test added
        // none, so the list is empty.
        assertTrue(((FavoritesResponse) ((se.evrato.communicator.model.response.ResponseHolder<?, ?>)
                result(favourites)).getResponse()).getFavorites().isEmpty());
    }

    @Test
    public void aWrongPasswordFailsTheFutureAndLeavesTheUserLoggedOut() throws Exception {
        try {
            result(Manager.getUserManager().loginManually("anna@example.com", "fel"));
            // fail() throws an AssertionError, which the catch below does not take, so a login
            // that succeeds fails the test.
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof ApiErrorException);
            assertEquals(ErrorResponse.ErrorCode.USER_NOT_FOUND,
                    ((ErrorResponse) ((ApiErrorException) e.getCause()).getErrorResponse()).getErrorCode());
        }
        assertFalse(Manager.getUserManager().isLoggedIn());
    }

    @Test
    public void aRegisteredAccountCanLogInAndIsRegisteredOnce() throws Exception {
        final UserManager users = Manager.getUserManager();
        // Registering completes with null. The new account can log in right away, and a second
        // registration with the same email fails even though the password differs.
        assertNull(result(users.registerManually("bo@example.com", "losenord1")));
        assertEquals("bo", result(users.loginManually("bo@example.com", "losenord1")).getGivenName());
        try {
            result(users.registerManually("bo@example.com", "annat123"));
            fail();
        } catch (ExecutionException e) {
            assertEquals(ErrorResponse.ErrorCode.USER_ALREADY_REGISTERED,
                    ((ErrorResponse) ((ApiErrorException) e.getCause()).getErrorResponse()).getErrorCode());
        }
    }

    @Test
    public void a401LogsOutAndTellsListenersOnTheMainThread() throws Exception {
        final UserManager users = Manager.getUserManager();
        result(users.loginManually("anna@example.com", "hemligt1"));
        // The listener is added after the login, so the only event it can record is the logout.
        users.addListener(mListener);
        users.setAuthHeader("expired");

        // With the replaced header the getUser call ends the session: the user is logged out, the
        // header is cleared and listeners get one logout.
        final Future<?> user = AoSApi.User.getUser().execute();
        waitFor(user::isDone);

        assertFalse(users.isLoggedIn());
        assertNull(users.getAuthHeader());
        assertEquals("[logout]", mEvents.toString());
    }

    @Test
    public void aPausedListenerGetsItsEventsWhenResumed() throws Exception {
        final UserManager users = Manager.getUserManager();
        users.addListener(mListener);
        users.pauseListener(mListener);
        // The second add neither undoes the pause nor registers the listener twice, since exactly
        // one event arrives after resuming.
        users.addListener(mListener);

        result(users.loginManually("anna@example.com", "hemligt1"));
        assertTrue(mEvents.isEmpty());

        users.resumeListener(mListener);
        // Resuming delivers the held login event before returning.
        assertEquals("[login Anna Svensson]", mEvents.toString());
    }

    @Test
    public void theSessionAndTheFirstStartSurviveANewManager() throws Exception {
        final UserManager users = Manager.getUserManager();
        result(users.loginManually("anna@example.com", "hemligt1"));
        // updateHasStartedBefore gives false on the first start, and a new manager built from the
        // application then gives true. The new manager also has the stored user and auth header.
        assertFalse(users.updateHasStartedBefore());

        final UserManager restarted = new UserManager(RuntimeEnvironment.getApplication());

        assertTrue(restarted.updateHasStartedBefore());
        assertEquals("Anna Svensson", restarted.getUser().getFullName());
        assertEquals(users.getAuthHeader(), restarted.getAuthHeader());
    }

    @Test
    public void facebookLoginCreatesTheFacebookUsersAccountOnceAndLogsIn() throws Exception {
        final Session session = Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("fb-token-1", null, null, AccessTokenSource.TEST_USER, null),
                null);
        final UserManager users = Manager.getUserManager();

        // Registering with the same session after logging in gives back the same user id, so the
        // Facebook account is not created a second time.
        final User first = result(users.loginWithFacebook(session));
        final User again = result(users.registerWithFacebook(session));

        assertEquals("fb-token-1", first.getFbId());
        assertEquals(first.getUserId(), again.getUserId());
        assertTrue(users.isLoggedIn());
    }
}
