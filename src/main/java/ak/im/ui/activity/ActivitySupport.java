package ak.im.ui.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Base of the app's activities: it holds the activity's IBaseActivity (made on first use, which
 * may come before onCreate) and hands it the activity's results and permission answers.
 */
public class ActivitySupport extends AppCompatActivity implements IBaseActivityDelegate {
    private IBaseActivityImpl iBaseActivity;
    /** The activity itself, as the screens name it. */
    protected final Context context = this;

    IBaseActivityImpl baseImpl() {
        if (iBaseActivity == null) {
            iBaseActivity = new IBaseActivityImpl(this);
        }
        return iBaseActivity;
    }

    @Override
    public IBaseActivity getIBaseActivity() {
        return baseImpl();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Ends an Rx subscription with the matching lifecycle event (onPause for one started in
     * onResume, onDestroy for one started in onCreate).
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        baseImpl().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        baseImpl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
