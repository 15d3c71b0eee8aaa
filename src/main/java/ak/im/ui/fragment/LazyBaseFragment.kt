/*
 * Defers inflating a fragment's real content until the user can see it. onCreateView inflates a
 * shell layout and points its stub at the subclass resource. The stub is inflated either there or
 * later from setUserVisibleHint. Either way the subclass hook runs first, then the inflated flag
 * is set and the shell's first child is shown or hidden from AKeyManager.isSecurity().
 * onDestroyView and onDetach clear the flag so that a new view inflates again.
 */
package ak.im.ui.fragment

import ak.R
import ak.extension.ViewUtils
import ak.group.event.SecurityChangedEvent
import ak.im.sdk.manager.AKeyManager
import ak.im.ui.activity.BaseFragment
import ak.im.utils.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.CallSuper
import androidx.annotation.IdRes

/**
 * Fragment whose content layout is inflated from a view stub only once it becomes visible to the user.
 */
abstract class LazyBaseFragment : BaseFragment() {
    /**
     * True once the stub has been inflated for the current view, and false again after the view is
     * destroyed or the fragment is detached.
     */
    var mHasInflated = false
    private var viewStub: ViewStub? = null
    private var fragmentView: View? = null
    private var mView: View? = null
    open var TAG: String = "LazyBaseFragment:" + hashCode()

    internal abstract fun getViewStubLayoutResource(): Int

    @CallSuper
    private fun onViewStubInflated(view: View?) {
        mHasInflated = true
        Logger.i(TAG, "after view stub inflate")
        afterSecurityChanged()
    }

    open fun afterSecurityChanged() {
        if (!mHasInflated) {
            return
        }
        // mView is the shell from onCreateView, and its child at index 0 is the one toggled by the
        // security state.
        val group = mView as ViewGroup
        if (AKeyManager.isSecurity()) {
            ViewUtils.visible(group.getChildAt(0))
        } else {
            ViewUtils.gone(group.getChildAt(0))
        }
    }


    fun <T : View> find(@IdRes id: Int): T {
        val view: View? = fragmentView?.findViewById(id)
        if (view == null) {
            throw NullPointerException()
        }
        return view as T
    }

    fun handleSecurityChangedEvent(event: SecurityChangedEvent) {
        afterSecurityChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.base_fragment_layout, container, false)
        viewStub = view.findViewById<View>(R.id.fragmentViewStub) as ViewStub?
        viewStub?.layoutResource = getViewStubLayoutResource()
        Logger.i(TAG, "check on create view,visible:" + userVisibleHint + ",hasInflate:" + mHasInflated)
        mView = view
        // A fragment that is already visible when its view is created inflates at once; any other
        // fragment waits for setUserVisibleHint(true).
        if (userVisibleHint && !mHasInflated) {
            onCreateViewAfterViewStubInflated(viewStub?.inflate())
            onViewStubInflated(view)
        }
        return view
    }

    abstract fun onCreateViewAfterViewStubInflated(view: View?)

    override fun onDetach() {
        super.onDetach()
        Logger.i(TAG, "lazy fragment on detach")
        mHasInflated = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mHasInflated = false
        // With the stub cleared, a later visibility change cannot inflate into the destroyed view.
        viewStub = null
    }

    override fun onResume() {
        super.onResume()
        // Reads AKeyManager.isSecurity() again on every resume, so the shown child follows the
        // current state.
        afterSecurityChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.i(TAG, "set user visible hint:$isVisibleToUser,inflate:$mHasInflated")
        val e = Exception("check invoke-stack-$isVisibleToUser")
        // Needs a stub from onCreateView that has not been inflated yet, and an attached activity.
        if (isVisibleToUser && viewStub != null && !mHasInflated && activity != null) {
            onCreateViewAfterViewStubInflated(viewStub?.inflate())
            onViewStubInflated(view)
        }
    }

}
