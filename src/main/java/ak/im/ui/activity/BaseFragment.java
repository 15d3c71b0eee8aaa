package ak.im.ui.activity;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Base of the app's fragments. The host activity must be an IBaseActivityDelegate.
 */
public class BaseFragment extends Fragment {
    // the host activity, from onAttach
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    public IBaseActivity getIBaseActivity() {
        return ((IBaseActivityDelegate) requireActivity()).getIBaseActivity();
    }

    /**
     * Ends an Rx subscription with the matching lifecycle event of this fragment.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }
}
