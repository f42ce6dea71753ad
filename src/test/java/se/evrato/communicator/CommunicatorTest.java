/*
 * Sends requests through the pipeline to the site server that the test app starts. A request built
 * from AoSApi or ApiHelper runs off the main thread, its body is parsed into a model, and the
 * outcome reaches each listener in the order they were added. mDelivered collects what the
 * listeners hear, so each test asserts on that sequence, waiting with waitFor, which runs the main
 * looper between checks. Other tests cover connection release after rejected responses, an
 * executor that refuses work, file downloads, FutureHelper on a cancelled future and IOManager's
 * stored text.
 */
package se.evrato.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.robolectric.RuntimeEnvironment;

import se.evrato.communicator.cache.IOManager;
import se.evrato.communicator.listener.FilteringResponseListener;
import se.evrato.communicator.model.response.file.FileDownloader;
import se.evrato.communicator.parser.JsonResponseParser;
import se.evrato.communicator.util.concurrent.FutureHelper;
import se.evrato.communicator.listener.ResponseListener;
import se.evrato.communicator.validator.BaseValidator;
import se.solrovex.AppTestBase;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.QuickLinks;
import se.solrovex.api.response.ErrorResponse;

public class CommunicatorTest extends AppTestBase {

    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test.
     */
    private final List<String> mDelivered = new ArrayList<String>();

    /**
     * Records the first quick link's title on success and the exception's simple class name on
     * error, so a list such as "[RejectedExecutionException, Äta på Söder]" shows both the order
     * and the kind of each outcome.
     */
    private final ResponseListener<QuickLinks, ErrorResponse> mListener = new ResponseListener<QuickLinks, ErrorResponse>() {
        @Override
        public void onResponse(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future, QuickLinks response) {
            mDelivered.add(response.getQuickLinks().get(0).getTitle());
        }

        @Override
        public void onError(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future, ErrorResponse data,
                Throwable exception) {
            mDelivered.add(exception.getClass().getSimpleName());
        }
    };

    @Test
    public void aResponseIsParsedIntoItsModelAndDeliveredOnce() throws Exception {
        final Request.Future<QuickLinks, ErrorResponse> future = AoSApi.Find.getQuickLinks().addListener(mListener).execute();
        // waitFor runs the main looper once more after the condition holds, so mListener has had
        // its turn before the assertions below.
        waitFor(future::isDone);
        assertEquals("Äta på Söder", future.get().getResponse().getQuickLinks().get(0).getTitle());
        assertEquals("[Äta på Söder]", mDelivered.toString());
    }

    @Test
    public void aCancelledRequestDeliversNoResponseAndGetThrows() throws Exception {
        final Request.Future<QuickLinks, ErrorResponse> future = AoSApi.Find.getQuickLinks().addListener(mListener).execute();
        // Cancels, with interruption allowed, right after execute, before the request can finish.
        future.cancel(true);
        waitFor(future::isDone);

        assertTrue(future.isCancelled());
        try {
            future.get();
            fail();
        } catch (CancellationException e) {
            // expected
        }
        // Gives the background thread time to finish and then runs the main looper once, so
        // anything delivered after the cancellation would show up in mDelivered before the check.
        Thread.sleep(200);
        waitFor(() -> true);
        // A listener that cannot be told of cancellation hears of it as an error.
        assertEquals("[OnCanceledException]", mDelivered.toString());
    }

    @Test
    public void aFilterChangesTheResponseThatThePlainListenersGet() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // onAfterDoInBackground drops the first quick link from the parsed model. Both the
        // filter's onBeforePostExecute and mListener, which is added after it, therefore see what
        // was the second item, "Gå på konsert".
        final FilteringResponseListener<QuickLinks, ErrorResponse> filter = new FilteringResponseListener<QuickLinks, ErrorResponse>() {
            @Override
            public void onBeforeDoInBackground(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future) {
                calls.add("before");
            }

            @Override
            public QuickLinks onAfterDoInBackground(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future,
                    QuickLinks response, Throwable exception) {
                response.getQuickLinks().remove(0);
                return response;
            }

            @Override
            public QuickLinks onBeforePostExecute(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future,
                    QuickLinks response, Throwable exception) {
                calls.add("post " + response.getQuickLinks().get(0).getTitle());
                return response;
            }

            @Override
            public void onResponse(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future, QuickLinks response) {
            }

            @Override
            public void onError(Request.Future<? extends QuickLinks, ? extends ErrorResponse> future, ErrorResponse data,
                    Throwable exception) {
            }
        };
        final Request.Future<QuickLinks, ErrorResponse> future = AoSApi.Find.getQuickLinks().addListener(filter)
                .addListener(mListener).execute();
        // Waits for mListener's delivery; by then calls holds both filter hooks, "before" first,
        // as the assertions check.
        waitFor(() -> !mDelivered.isEmpty());

        assertEquals("[before, post Gå på konsert]", calls.toString());
        assertEquals("[Gå på konsert]", mDelivered.toString());
    }

    /** The pool holds 20 connections a host; each rejected response must give its one back. */
    @Test
    public void responsesRejectedByThrowingReleaseTheirConnections() throws Exception {
        // 25 failing requests outnumber the 20 connections the pool allows a host. The last
        // request can only succeed if each rejected response handed its connection back.
        final Communicator communicator = new Communicator(RuntimeEnvironment.getApplication(), 1, false, new BaseValidator(true));
        final ApiHelper helper = new ApiHelper(AoSApi.HELPER.getBaseUrl(), communicator);
        for (int i = 0; i < 25; i++) {
            try {
                // Each request for an unknown path must fail with an HttpResponseException as the
                // cause of get's ExecutionException; any success reaches fail().
                helper.get(helper.rel("no/such/path"), QuickLinks.class, ErrorResponse.class).execute().get();
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof org.apache.http.client.HttpResponseException);
            }
        }
        // The 26th request on the same communicator, this time to a known path, whose first title
        // must come back.
        assertEquals("Äta på Söder", helper.get(helper.rel("find/quickLinks"), QuickLinks.class, ErrorResponse.class)
                .execute().get().getResponse().getQuickLinks().get(0).getTitle());
    }

    @Test
    public void aRequestWhoseTaskCouldNotStartDoesNotHoldUpTheNextEqualOne() throws Exception {
        final Communicator communicator = new Communicator(RuntimeEnvironment.getApplication(), 1, false);
        final ApiHelper helper = new ApiHelper(AoSApi.HELPER.getBaseUrl(), communicator);
        // Both requests below are built on this one HttpUriRequest, so they are the equal requests
        // that the test name speaks of.
        final HttpUriRequest quickLinks = helper.get(helper.rel("find/quickLinks"));
        // A shut-down executor throws RejectedExecutionException for any task that it is given.
        final ExecutorService stopped = Executors.newSingleThreadExecutor();
        stopped.shutdown();
        // The first request reports the rejection to mListener as an error. The second, on the
        // default executor, must still run and deliver, which gives the order asserted below.
        new Request.Builder<QuickLinks, ErrorResponse>(communicator, QuickLinks.class, ErrorResponse.class,
                () -> quickLinks, new JsonResponseParser(), mListener).setExecutor(stopped).execute();
        new Request.Builder<QuickLinks, ErrorResponse>(communicator, QuickLinks.class, ErrorResponse.class,
                () -> quickLinks, new JsonResponseParser(), mListener).execute();
        waitFor(() -> mDelivered.size() == 2);
        assertEquals("[RejectedExecutionException, Äta på Söder]", mDelivered.toString());
    }

    @Test
    public void aDownloadAnsweredWithAnErrorStatusIsReportedAsAnError() throws Exception {
        // A download from a path the server does not know. Both callbacks record only the status
        // name, so the check is on the status the downloader reports.
        FileDownloader.getInstance(RuntimeEnvironment.getApplication()).download(
                AoSApi.HELPER.getBaseUrl() + "/no/such/file", "file.txt", new FileDownloader.FileLoaderListener() {
                    @Override
                    public void onResponse(String filePath, FileDownloader.DownloadStatus status) {
                        mDelivered.add(status.name());
                    }

                    @Override
                    public void onError(FileDownloader.DownloadStatus status) {
                        mDelivered.add(status.name());
                    }
                });
        waitFor(() -> !mDelivered.isEmpty());
        assertEquals("[CONNECTION_ERROR]", mDelivered.toString());
    }

    @Test
    public void waitingOnACancelledFutureEndsInAnError() throws Exception {
        // A task cancelled before it ever ran, so asking for its result throws
        // CancellationException. The assertion expects FutureHelper to call onError for it, not
        // onResponse.
        final FutureTask<String> cancelled = new FutureTask<String>(() -> "never");
        cancelled.cancel(true);
        new FutureHelper<String, String>().add("a", cancelled).setListener(
                new FutureHelper.FutureHelperResponseListener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> results) {
                        mDelivered.add("response");
                    }

                    @Override
                    public void onError(Map<String, String> results) {
                        mDelivered.add("error");
                    }
                }).execute();
        waitFor(() -> !mDelivered.isEmpty());
        assertEquals("[error]", mDelivered.toString());
    }

    @Test
    public void storedTextKeepsItsCharactersAndANameThatCannotBeOpenedIsNoCrash() {
        // 'x' followed by 700 copies of 'å', 701 chars that take 1401 bytes in UTF-8. Reading back
        // the exact same string shows that no character was lost or split.
        final StringBuilder text = new StringBuilder("x");
        for (int i = 0; i < 700; i++) {
            text.append("å");
        }
        IOManager.writeToFile(RuntimeEnvironment.getApplication(), "text", text.toString());
        assertEquals(text.toString(), IOManager.readFromFile(RuntimeEnvironment.getApplication(), "text"));

        // A name that cannot be opened as a file; the test passes as long as the call returns
        // without throwing.
        IOManager.writeToFile(RuntimeEnvironment.getApplication(), "no/such/dir", "text");
    }
}
