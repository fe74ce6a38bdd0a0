/*
 * Fetches image bytes for Fresco on a pool of three threads. fetch queues fetchSync and registers
 * a cancellation hook. fetchSync opens the connection through openConnection, which obtains it
 * from ServiceMappingManager, tells the manager whether the node answered, and recursively follows
 * same-scheme redirects. The response stream is handed to Fresco's callback and then closed. Every
 * fetch that runs is reported to PicLoadReporter with its last HTTP code and elapsed time.
 */
package com.braranor.cocovoice.httpservice;

import android.net.Uri;

import com.braranor.cocovoice.activity.news.report.PicLoadReporter;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.obrilia.android.http.ServiceMappingManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fresco's network fetcher for image URLs. Each request goes through ServiceMappingManager, so an
 * image host is reached through the server node the service mapping picks for it, and the node's
 * success or failure is fed back into the mapping. Redirects are followed up to five times. Each
 * picture load, done or failed, is handed to PicLoadReporter with its HTTP code (-1 when no answer
 * came) and the time it took.
 */
public class HttpUrlNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    private static final int NUM_NETWORK_THREADS = 3;
    private static final int MAX_REDIRECTS = 5;
    private static final int HTTP_TEMPORARY_REDIRECT = 307;
    private static final int HTTP_PERMANENT_REDIRECT = 308;

    private final ExecutorService executorService;

    public HttpUrlNetworkFetcher() {
        executorService = Executors.newFixedThreadPool(NUM_NETWORK_THREADS);
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        final Future<?> future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                fetchSync(fetchState, callback);
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) never interrupts a fetch that is already running, and
                // onCancellation is sent only when cancel returns true.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }

    void fetchSync(FetchState fetchState, Callback callback) {
        HttpURLConnection connection = null;
        InputStream is = null;
        // A one-element array lets openConnection store the code across its recursive calls. It
        // keeps -1 until some hop answers, and after that it holds the code of the last hop that
        // did.
        int[] responseCode = {-1};
        long start = System.currentTimeMillis();
        try {
            connection = openConnection(fetchState.getUri(), MAX_REDIRECTS, responseCode);
            if (connection != null) {
                is = connection.getInputStream();
                // The stream is handed to Fresco and closed in finally once onResponse returns.
                // The -1 passes the content length as unknown.
                callback.onResponse(is, -1);
            }
        } catch (IOException e) {
            // Only IOException is turned into onFailure, and the report in finally still runs.
            callback.onFailure(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing left to do with a stream that cannot close
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // This runs in finally, so successes and failures are both reported. A fetch cancelled
            // before it started never gets here.
            PicLoadReporter.addPicReport(fetchState.getUri().toString(), responseCode[0], System.currentTimeMillis() - start);
        }
    }

    private static HttpURLConnection openConnection(Uri uri, int redirectsLeft, int[] responseCodeOut) throws IOException {
        ServiceMappingManager manager = ServiceMappingManager.getSingleton();
        ServiceMappingManager.MappedURLConnection mapped = manager.openURLConnection(uri.toString(), false);
        HttpURLConnection connection = mapped.connection;
        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            // No answer at all marks the node as failed (-1). The connection is dropped and the
            // error goes up to fetchSync.
            manager.updateServiceStatus(mapped, -1);
            connection.disconnect();
            throw e;
        }
        // Any answer, even an error code, counts as the node working.
        manager.updateServiceStatus(mapped, 1);
        responseCodeOut[0] = responseCode;

        if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
            return connection;
        }
        if (isRedirect(responseCode)) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            Uri next = location == null ? null : Uri.parse(location);
            String originalScheme = uri.getScheme();
            // A redirect is followed only while redirects remain and the Location header's scheme
            // equals this URL's, so http to https is refused. Starting from MAX_REDIRECTS = 5, a
            // sixth redirect in a row arrives with 0 left and fails.
            if (redirectsLeft > 0 && next != null && next.getScheme() != null
                    && next.getScheme().equals(originalScheme)) {
                return openConnection(next, redirectsLeft - 1, responseCodeOut);
            }
            // The message tells a used-up redirect count apart from a missing or cross-scheme
            // Location.
            throw new IOException(redirectsLeft == 0
                    ? "URL " + uri + " follows too many redirects"
                    : "URL " + uri + " returned " + responseCode + " without a valid redirect");
        }
        // Any other code, such as 404 or 500, fails the fetch after the connection is freed.
        connection.disconnect();
        throw new IOException("Image URL " + uri + " returned HTTP code " + responseCode);
    }

    private static boolean isRedirect(int responseCode) {
        switch (responseCode) {
            // The codes 300, 301, 302, 303, 307 and 308 are treated as redirects.
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case HTTP_TEMPORARY_REDIRECT:
            case HTTP_PERMANENT_REDIRECT:
                return true;
            default:
                return false;
        }
    }
}
