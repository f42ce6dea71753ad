/*
 * Sign-in runs on a shared thread pool. Each login method sends its requests one after another,
 * blocking on each until its outcome arrives. It then stores the account and posts the outcome to
 * the main thread, where mUserEvents hands it to each registered UserEventListener. Listeners sit
 * in one map with an active flag and a queue, which pause and resume toggle and drain, and logout
 * fans out by the same rule itself. The account and the settings are read once in the constructor.
 * After each change they are written back as whole serialized files under this object's lock.
 */
package se.solrovex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import se.evrato.communicator.Request;
import se.evrato.communicator.listener.ResponseListener;
import se.evrato.communicator.model.response.Response;
import se.solrovex.api.AoSApi;
import se.solrovex.api.ApiErrorException;
import se.solrovex.api.model.SpidToken;
import se.solrovex.api.model.User;
import se.solrovex.api.response.ErrorResponse;
import se.solrovex.manager.listener.AbsQueuedResponseListener;
import se.solrovex.manager.listener.ListenerState;
import se.solrovex.manager.listener.UserEventListener;
import se.solrovex.manager.utils.LocalSettings;

/**
 * The logged-in user, the session token that AosValidator sends, and the local settings. Login
 * outcomes reach the registered UserEventListeners on the main thread; a paused listener gets them
 * when it is resumed. The state is kept in private files, so it survives a restart.
 */
public class UserManager {

    private static final String SETTINGS_FILE = "local_settings";
    private static final String ACCOUNT_FILE = "account";
    /**
     * A cached pool, so each login or register call may get its own thread, which stays blocked in
     * await until the request ends.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** The signed-in account: the user, the Authorization value and the sign-in credentials. */
    private static class Account implements Serializable {
        /**
         * Changing the fields or this number makes a stored account fail to deserialize. read then
         * returns null, and the user starts logged out.
         */
        private static final long serialVersionUID = 4416322370529118217L;
        User user;
        String authHeader;
        long customerId;
        String token;
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Object, ListenerState> mListeners = new ConcurrentHashMap<Object, ListenerState>();
    /**
     * Turns a login outcome into onLoginSuccess or onLoginFail on each UserEventListener in
     * mListeners. It is called only from notifyLogin's posted runnable, so this happens on the
     * main thread.
     */
    private final AbsQueuedResponseListener<User, ErrorResponse, UserEventListener> mUserEvents =
            new AbsQueuedResponseListener<User, ErrorResponse, UserEventListener>(mListeners, UserEventListener.class) {
                @Override
                public void onQueuedResponse(UserEventListener listener,
                        Request.Future<? extends User, ? extends ErrorResponse> request, User response) {
                    listener.onLoginSuccess(request, response);
                }

                @Override
                public void onQueuedError(UserEventListener listener,
                        Request.Future<? extends User, ? extends ErrorResponse> request, ErrorResponse response,
                        Throwable cause) {
                    listener.onLoginFail(request, response, cause);
                }
            };

    private LocalSettings mSettings;
    private Account mAccount;

    UserManager(Context context) {
        mContext = context;
        final Object settings = read(SETTINGS_FILE);
        // read gives null for a missing or unreadable file, and instanceof is false for null or
        // for another type, so in any of these cases the defaults are used.
        mSettings = settings instanceof LocalSettings ? (LocalSettings) settings : new LocalSettings();
        final Object account = read(ACCOUNT_FILE);
        mAccount = account instanceof Account ? (Account) account : new Account();
    }

    public void addListener(Object listener) {
        final ListenerState state = new ListenerState();
        state.active = true;
        // putIfAbsent keeps an existing state, so adding a listener twice neither reactivates it
        // nor drops events queued while it was paused.
        mListeners.putIfAbsent(listener, state);
    }

    public void removeListener(Object listener) {
        mListeners.remove(listener);
    }

    public void pauseListener(Object listener) {
        final ListenerState state = mListeners.get(listener);
        if (state != null) {
            state.active = false;
        }
    }

    public void resumeListener(Object listener) {
        final ListenerState state = mListeners.get(listener);
        if (state != null) {
            state.active = true;
            // Runs the queued events in the order they were queued, on the thread that calls
            // resume, until the queue is empty.
            while (!state.queue.isEmpty()) {
                state.queue.remove(0).run();
            }
        }
    }

    public Future<User> loginManually(final String email, final String password) {
        return EXECUTOR.submit(new Callable<User>() {
            @Override
            public User call() throws Exception {
                // The e-mail sign-in yields the customer id and token that the site login then
                // takes. If it fails, await throws before any site login or listener call.
                final SpidToken spid = await(AoSApi.Spid.login(email, password));
                return login(spid.getUserId(), spid.getToken(), null);
            }
        });
    }

    public Future<Void> registerManually(final String email, final String password) {
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only waits for registration to finish. It neither logs in nor tells listeners,
                // and a failure comes back through the Future.
                await(AoSApi.Spid.register(email, password));
                return null;
            }
        });
    }

    /** A Facebook user whom the site does not know yet gets an account at this login. */
    public Future<User> loginWithFacebook(final Session session) {
        return EXECUTOR.submit(new Callable<User>() {
            @Override
            public User call() throws Exception {
                // Customer id 0 and an empty token go along with the Facebook access token, and
                // login then stores those same values in the account.
                return login(0, "", session.getAccessToken());
            }
        });
    }

    public Future<User> registerWithFacebook(Session session) {
        // Registering is the same call as logging in.
        return loginWithFacebook(session);
    }

    public Future<Void> attachToFacebook(final Session session) {
        return EXECUTOR.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Fails the Future when no user is stored. Otherwise the stored credentials are
                // sent again along with the Facebook token.
                if (!isLoggedIn()) {
                    throw new IllegalStateException("Not logged in.");
                }
                login(mAccount.customerId, mAccount.token, session.getAccessToken());
                return null;
            }
        });
    }

    /**
     * Logs in on the site, stores the user, then tells the listeners. Runs on a worker thread.
     */
    private User login(long customerId, String token, String fbAuthToken) throws Exception {
        final Request.Builder<User, ErrorResponse> builder = AoSApi.User.login(customerId, token, fbAuthToken);
        // Shared with await, so the outcome it records can be replayed to listeners after the
        // account is stored.
        final Object[] outcome = new Object[3];
        final User user;
        try {
            user = await(builder, outcome);
        } catch (ApiErrorException e) {
            // Only API failures are reported to listeners. Any other exception, such as an
            // interrupted wait, propagates without telling them.
            notifyLogin(outcome);
            throw e;
        }
        // The account is stored and written before listeners hear of success, so a listener that
        // calls getUser already sees the new user.
        synchronized (this) {
            mAccount.user = user;
            mAccount.customerId = customerId;
            mAccount.token = token;
            write(ACCOUNT_FILE, mAccount);
        }
        notifyLogin(outcome);
        return user;
    }

    @SuppressWarnings("unchecked")
    private void notifyLogin(final Object[] outcome) {
        final Request.Future<User, ErrorResponse> request = (Request.Future<User, ErrorResponse>) outcome[0];
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The failure slot alone decides between success and error. await always fills
                // that slot on error, so a null slot means success.
                if (outcome[2] == null) {
                    mUserEvents.onResponse(request, (User) outcome[1]);
                } else {
                    mUserEvents.onError(request, (ErrorResponse) outcome[1], (Throwable) outcome[2]);
                }
            }
        });
    }

    private static <T extends Response> T await(Request.Builder<T, ErrorResponse> builder) throws Exception {
        return await(builder, new Object[3]);
    }

    /**
     * Runs the request and waits until its listeners have seen the outcome on the main thread.
     * The outcome holds the request, then the response or error body, then the failure. A failure
     * is thrown as an ApiErrorException that carries the error body.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Response> T await(Request.Builder<T, ErrorResponse> builder,
            final Object[] outcome) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        builder.addListener(new ResponseListener<T, ErrorResponse>() {
            @Override
            public void onResponse(Request.Future<? extends T, ? extends ErrorResponse> future, T response) {
                outcome[0] = future;
                outcome[1] = response;
                done.countDown();
            }

            @Override
            public void onError(Request.Future<? extends T, ? extends ErrorResponse> future, ErrorResponse data,
                    Throwable exception) {
                outcome[0] = future;
                outcome[1] = data;
                // Guarantees a non-null failure, so an error without an exception is never read as
                // success.
                outcome[2] = exception != null ? exception : new IllegalStateException("Request failed.");
                done.countDown();
            }
        }).execute();
        // Blocks until either callback counts down the latch; there is no timeout.
        done.await();
        if (outcome[2] != null) {
            // Wraps the body and the cause in one exception, which the Future's get rethrows
            // inside an ExecutionException.
            throw new ApiErrorException((ErrorResponse) outcome[1], (Throwable) outcome[2]);
        }
        return (T) outcome[1];
    }

    /**
     * Forgets the user and the session. Listeners hear of it on the main thread, whichever thread
     * this runs on.
     */
    public void logout() {
        synchronized (this) {
            // A fresh Account clears the user, the Authorization value and the credentials.
            // Writing it replaces the stored file.
            mAccount = new Account();
            write(ACCOUNT_FILE, mAccount);
        }
        // Also signs out of the active Facebook session and clears its stored token.
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final Object l : mListeners.keySet()) {
                    final ListenerState state = mListeners.get(l);
                    // The map is keyed by Object, so registered objects that are not
                    // UserEventListeners are skipped. A null state means the listener was removed
                    // after the key set was read.
                    if (!(l instanceof UserEventListener) || state == null) {
                        continue;
                    }
                    final Runnable logout = new Runnable() {
                        @Override
                        public void run() {
                            ((UserEventListener) l).onLogoutSuccess();
                        }
                    };
                    // Same rule as for login events: an active listener hears now, and a paused
                    // one gets the event from resumeListener.
                    if (state.active) {
                        logout.run();
                    } else {
                        state.queue.add(logout);
                    }
                }
            }
        });
    }

    public synchronized boolean isLoggedIn() {
        return mAccount.user != null;
    }

    public synchronized User getUser() {
        return mAccount.user;
    }

    public synchronized String getAuthHeader() {
        return mAccount.authHeader;
    }

    public synchronized void setAuthHeader(String authHeader) {
        mAccount.authHeader = authHeader;
        write(ACCOUNT_FILE, mAccount);
    }

    public synchronized boolean isNormalTextSize() {
        return mSettings.mNormalTextSize;
    }

    public synchronized void setNormalTextSize(boolean normalTextSize) {
        mSettings.mNormalTextSize = normalTextSize;
        write(SETTINGS_FILE, mSettings);
    }

    public synchronized boolean isPushNews() {
        return mSettings.mPushNews;
    }

    public synchronized void setPushNews(boolean pushNews) {
        mSettings.mPushNews = pushNews;
        write(SETTINGS_FILE, mSettings);
    }

    public synchronized boolean isPushOffers() {
        return mSettings.mPushOffers;
    }

    public synchronized void setPushOffers(boolean pushOffers) {
        mSettings.mPushOffers = pushOffers;
        write(SETTINGS_FILE, mSettings);
    }

    /**
     * Whether the app was started before; from now on it has been.
     */
    public synchronized boolean updateHasStartedBefore() {
        // On the first call ever, false is read, true is stored, and false is returned. Every
        // later call returns true without writing.
        final boolean startedBefore = mSettings.mHasStartedBefore;
        if (!startedBefore) {
            mSettings.mHasStartedBefore = true;
            write(SETTINGS_FILE, mSettings);
        }
        return startedBefore;
    }

    private Object read(String name) {
        // Each name maps to one file in the app's private files directory.
        final File file = new File(mContext.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Any failure, including a stored class that no longer matches, yields null, and the
            // caller falls back to its default.
            e.printStackTrace();
            return null;
        }
    }

    private void write(String name, Serializable value) {
        // Overwrites the whole file each time. A failure is only printed, so memory then holds a
        // value that the file lacks.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(mContext.getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
