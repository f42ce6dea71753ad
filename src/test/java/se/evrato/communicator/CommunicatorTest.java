package se.evrato.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import se.evrato.communicator.listener.ResponseListener;
import se.solrovex.AppTestBase;
import se.solrovex.api.AoSApi;
import se.solrovex.api.model.QuickLinks;
import se.solrovex.api.response.ErrorResponse;

public class CommunicatorTest extends AppTestBase {

    private final List<String> mDelivered = new ArrayList<String>();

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
        waitFor(future::isDone);
        assertEquals("Äta på Söder", future.get().getResponse().getQuickLinks().get(0).getTitle());
        assertEquals("[Äta på Söder]", mDelivered.toString());
    }

    @Test
    public void aCancelledRequestDeliversNoResponseAndGetThrows() throws Exception {
        final Request.Future<QuickLinks, ErrorResponse> future = AoSApi.Find.getQuickLinks().addListener(mListener).execute();
        future.cancel(true);
        waitFor(future::isDone);

        assertTrue(future.isCancelled());
        try {
            future.get();
            fail();
        } catch (CancellationException e) {
            // expected
        }
        Thread.sleep(200);
        waitFor(() -> true);
        // A listener that cannot be told of cancellation hears of it as an error.
        assertEquals("[OnCanceledException]", mDelivered.toString());
    }
}
