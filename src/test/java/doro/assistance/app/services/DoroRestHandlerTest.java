/*
 * Checks that the REST handler comes back as the same object from getInstance, and that cancelling
 * by tag through another getInstance call removes a request already queued. Two event-log posts go
 * to a URL without a scheme, so both fail without network access. The listener counts errors, and
 * after a bounded wait, a pause and an idle of the main looper, exactly one error must have
 * arrived.
 */
package doro.assistance.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.android.volley.error.VolleyError;

import doro.assistance.app.AppFixture;
import doro.assistance.app.listeners.IDoroRestListener;
import doro.assistance.core.objects.dto.AlarmMessage;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoroRestHandlerTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    @Test
    public void cancelAllThroughAnotherGetInstanceReachesQueuedRequests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger errors = new AtomicInteger();
        // Only onError counts; responses and Volley errors are ignored.
        IDoroRestListener listener = new IDoroRestListener() {
            @Override
            public void onResponse(JSONObject response, int statusCode, String message, AlarmMessage alarmMessage) {
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
            }

            @Override
            public void onError(int errorType, AlarmMessage alarmMessage) {
                errors.incrementAndGet();
            }
        };
        // A temporary file whose path is passed as the event log to post.
        File log = File.createTempFile("event", ".log");
        DoroRestHandler handler = DoroRestHandler.getInstance(context);
        assertSame(handler, DoroRestHandler.getInstance(context));

        // A URL without a scheme fails at once, without any network; results reach the main looper,
        // which runs only when the test idles it.
        handler.postEventLog(108, "nohost", log.getPath(), null, listener, null);
        // Cancels by the tag the handler puts on event-log posts, through a second lookup that
        // returns the same handler.
        DoroRestHandler.getInstance(context).getRequestQueue().cancelAll("TAG_POST_EVENT_LOG");
        handler.postEventLog(108, "nohost", log.getPath(), null, listener, null);

        // Waits up to 5000 ms for the surviving request's error, then 200 ms more plus an idle, so
        // a late result from the cancelled request would also be counted.
        AppFixture.await("an error", 5000, () -> errors.get() > 0);
        Thread.sleep(200);
        AppFixture.idle();
        // Only the request added after cancelAll reports its failure.
        assertEquals(1, errors.get());
    }
}
