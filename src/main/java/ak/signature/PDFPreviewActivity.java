/*
 * Renders the first page of a PDF into a full-screen ImageView and links this screen to the
 * signature service through broadcasts. onCreate reads the check range, creates the IPC handler,
 * registers the receiver, renders the page, and only then sends "ipc_bind" with whether the page
 * loaded. Any reply to that message therefore finds a handler and a registered receiver in place.
 * The handler reaches this activity's state through the getters and the Host, and ipcBound changes
 * only through setIpcBound. The receiver stays registered until onDestroy.
 */
package ak.signature;

import ak.im.utils.Logger;
import app.comm.KvCallback;

import com.kinggrid.iapppdf.emdev.ui.AbstractActionActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the first page of a PDF to be signed and talks with the signature service by key-value
 * pairs: the service's keys arrive by the ACTION_IPC_TO_PREVIEW broadcast and go to
 * PdfPreviewIpcHandler, this side's pairs go out by ACTION_IPC_TO_SERVICE. It is an activity of the
 * PDF SDK, which keeps the one created last as AbstractActionActivity.context.
 */
public class PDFPreviewActivity extends AbstractActionActivity {
    private static final String TAG = "PDFPreviewActivity";
    public static final String EXTRA_PDF_PATH = "pdf_path";
    /**
     * The pages the signature is checked on, handed to the service on bind.
     */
    public static final String EXTRA_CHECK_RANGE = "check_range";
    public static final String ACTION_IPC_TO_SERVICE = "ak.signature.ipc.to_service";
    public static final String ACTION_IPC_TO_PREVIEW = "ak.signature.ipc.to_preview";
    public static final String EXTRA_KEY = "ipc_key";
    public static final String EXTRA_VALUE = "ipc_value";

    /**
     * Set only through setIpcBound; nothing in this class changes it on its own.
     */
    private boolean ipcBound;
    /**
     * Result of showFirstPage. It is also the value sent with "ipc_bind", as the text "true" or
     * "false".
     */
    private boolean pdfLoaded;
    private String checkRange;
    /**
     * Built while the fields are initialised, with this activity as the Context, so broadcasts
     * name this app's package.
     */
    private final Host host = new Host(this);
    private KvCallback ipcHandler;

    private final BroadcastReceiver ipcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a key is dropped. A missing value becomes the text "null"
            // through String.valueOf.
            String key = intent.getStringExtra(EXTRA_KEY);
            if (key != null && ipcHandler != null) {
                ipcHandler.handleKV(key, String.valueOf(intent.getStringExtra(EXTRA_VALUE)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView page = new ImageView(this);
        page.setAdjustViewBounds(true);
        setContentView(page);
        checkRange = getIntent().getStringExtra(EXTRA_CHECK_RANGE);
        // The handler is created before the receiver is registered, so no key that arrives is
        // dropped for want of a handler.
        ipcHandler = new PdfPreviewIpcHandler(this);
        // From API 33 a receiver for app-private broadcasts must be registered with an export
        // flag. NOT_EXPORTED keeps other apps from delivering ACTION_IPC_TO_PREVIEW to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ipcReceiver, new IntentFilter(ACTION_IPC_TO_PREVIEW), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ipcReceiver, new IntentFilter(ACTION_IPC_TO_PREVIEW));
        }
        pdfLoaded = showFirstPage(getIntent().getStringExtra(EXTRA_PDF_PATH), page);
        host.getIpcService().communicateKV("ipc_bind", String.valueOf(pdfLoaded));
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate.
        unregisterReceiver(ipcReceiver);
        super.onDestroy();
    }

    private boolean showFirstPage(String path, ImageView view) {
        if (path == null) {
            Logger.w(TAG, "no pdf given");
            return false;
        }
        // Try-with-resources closes the renderer and then the file descriptor, on success and on
        // failure alike.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // A PDF with no pages counts as not loaded, and openPage(0) is never reached.
            if (renderer.getPageCount() == 0) return false;
            try (PdfRenderer.Page first = renderer.openPage(0)) {
                // The page size is in points, so an A4 page gives a 595 by 842 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
                // Rendering draws only the page's content, so the bitmap is filled white first.
                // Without this the page background would stay transparent.
                bitmap.eraseColor(Color.WHITE);
                first.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                view.setImageBitmap(bitmap);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "pdf load failed:" + e.getMessage());
            return false;
        }
    }

    public boolean getIpcBound() {
        return ipcBound;
    }

    public void setIpcBound(boolean ipcBound) {
        this.ipcBound = ipcBound;
    }

    public boolean getPdfLoaded() {
        return pdfLoaded;
    }

    public String getCheckRange() {
        return checkRange;
    }

    public Host getIBaseActivity() {
        return host;
    }

    /**
     * What the IPC handler reaches this screen's service link through.
     */
    public static final class Host {
        private final IpcService ipcService;

        Host(Context context) {
            ipcService = new IpcService(context);
        }

        public IpcService getIpcService() {
            return ipcService;
        }
    }

    /**
     * Sends a key-value pair to the signature service.
     */
    public static final class IpcService {
        private final Context context;

        IpcService(Context context) {
            this.context = context;
        }

        public void communicateKV(String key, String value) {
            Intent intent = new Intent(ACTION_IPC_TO_SERVICE);
            // Limits the broadcast to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_KEY, key);
            intent.putExtra(EXTRA_VALUE, value);
            context.sendBroadcast(intent);
        }
    }
}
