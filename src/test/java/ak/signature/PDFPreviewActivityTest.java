/*
 * Checks PDFPreviewActivity's broadcast key-value exchange with the signature service.
 * sentToService collects every ACTION_IPC_TO_SERVICE broadcast the application has sent as
 * "key=value", and fromService sends an ACTION_IPC_TO_PREVIEW broadcast with value "1", then idles
 * the looper so the screen's receiver handles it. The test opens an empty file as the PDF and
 * checks that service keys get no reply while the PDF is not loaded.
 */
package ak.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The PDF signature preview's key-value link with the signature service.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFPreviewActivityTest {
    private ActivityController<PDFPreviewActivity> screen;

    @After
    public void close() {
        // Null when the test failed before the controller was assigned.
        if (screen != null) screen.destroy();
    }

    /** The pairs this screen sent to the service, as "key=value". */
    private static List<String> sentToService() {
        List<String> sent = new ArrayList<>();
        // Reads all broadcasts sent so far, in order, and keeps only those addressed to the
        // service.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PDFPreviewActivity.ACTION_IPC_TO_SERVICE.equals(i.getAction())) {
                sent.add(i.getStringExtra(PDFPreviewActivity.EXTRA_KEY) + "=" + i.getStringExtra(PDFPreviewActivity.EXTRA_VALUE));
            }
        }
        return sent;
    }

    private static void fromService(String key) {
        Intent i = new Intent(PDFPreviewActivity.ACTION_IPC_TO_PREVIEW);
        i.putExtra(PDFPreviewActivity.EXTRA_KEY, key);
        i.putExtra(PDFPreviewActivity.EXTRA_VALUE, "1");
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Delivers the broadcast before the caller asserts on its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signatureKeysAreNotAnsweredBeforeThePdfLoaded() throws Exception {
        // An empty temporary file with a .pdf suffix, so loading it fails and getPdfLoaded stays
        // false.
        java.io.File notPdf = java.io.File.createTempFile("doc", ".pdf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFPreviewActivity.class)
                .putExtra(PDFPreviewActivity.EXTRA_PDF_PATH, notPdf.getPath())
                .putExtra(PDFPreviewActivity.EXTRA_CHECK_RANGE, "1-2");
        PDFPreviewActivity a = (screen = Robolectric.buildActivity(PDFPreviewActivity.class, intent).setup()).get();
        assertFalse(a.getPdfLoaded());
        // During setup the screen sends exactly one pair, ipc_bind=false.
        assertEquals(List.of("ipc_bind=false"), sentToService());

        fromService("do_signature");
        fromService("ipc_bind");
        // ipc_bind from the service marks the screen bound, yet the sent list is unchanged:
        // neither do_signature nor ipc_bind drew a reply before the PDF loaded.
        assertTrue(a.getIpcBound());
        assertEquals(List.of("ipc_bind=false"), sentToService());
    }
}
