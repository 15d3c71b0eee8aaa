/*
 * Checks that the app's Glide registry loads a GlideUrl through OkHttpUrlLoader and that
 * AKGlideModule.getUrlWithServerIdHeader adds an X-Server-Id header. A local HttpServer on a free
 * port records the User-Agent and X-Server-Id of the request and replies with three bytes. The
 * test pulls the data straight from the loader's DataFetcher, waits on a latch, and only then
 * reads the recorded headers. An empty server id leaves the header out.
 */
package ak.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Images load through the app's Glide module, over OkHttp, with the server-id header.
 */
@RunWith(RobolectricTestRunner.class)
public class AKGlideModuleTest {

    @Test
    public void glideUrlLoadsGoThroughOkHttpWithTheServerId() throws Exception {
        AtomicReference<String> agent = new AtomicReference<>();
        AtomicReference<String> serverId = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Stores the headers before replying, so they are set by the time the fetch callback
        // releases the latch.
        server.createContext("/", ex -> {
            agent.set(ex.getRequestHeaders().getFirst("User-Agent"));
            serverId.set(ex.getRequestHeaders().getFirst("X-Server-Id"));
            byte[] body = {1, 2, 3};
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            GlideUrl url = AKGlideModule.getUrlWithServerIdHeader(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", "srv-2");
            List<ModelLoader<GlideUrl, ?>> loaders = Glide.get(RuntimeEnvironment.getApplication()).getRegistry().getModelLoaders(url);
            // Exactly one loader must handle GlideUrl, so no other loader can serve the request
            // instead of OkHttp.
            assertEquals(1, loaders.size());
            assertTrue(loaders.get(0) instanceof OkHttpUrlLoader);
            @SuppressWarnings("unchecked")
            DataFetcher<InputStream> fetcher = ((ModelLoader<GlideUrl, InputStream>) loaders.get(0))
                    .buildLoadData(url, 10, 10, new Options()).fetcher;
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<InputStream> data = new AtomicReference<>();
            // Both callbacks count the latch down, so a failed load also ends the wait and is then
            // caught by the null check on data.
            fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream in) {
                    data.set(in);
                    done.countDown();
                }

                @Override
                public void onLoadFailed(Exception e) {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertNotNull(data.get());
            // Closes the response stream; the headers were already recorded by the server.
            fetcher.cleanup();
            // A User-Agent starting with okhttp shows that OkHttp sent the request.
            assertTrue(agent.get().startsWith("okhttp"));
            assertEquals("srv-2", serverId.get());
        } finally {
            server.stop(0);
        }
        // An empty id adds no header at all, rather than an empty header.
        assertFalse(AKGlideModule.getUrlWithServerIdHeader("http://x/a", "").getHeaders().containsKey("X-Server-Id"));
    }
}
