package ak.im.ui.activity

import ak.extension.ViewUtils

import android.view.MotionEvent
import android.view.View

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_akey_launcher.*

/**
 * Holding the login title for three seconds shows the server icon, which initView hides.
 * touchBegin keeps the time the finger went down (as text) between the touch events; null while
 * no touch is going on.
 */
class LoginXTouchListener(private val activity: AKeyLauncherActivity,
                          private val touchBegin: Ref.ObjectRef<String?>) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchBegin.element = System.currentTimeMillis().toString()
            MotionEvent.ACTION_UP -> {
                val begin = touchBegin.element?.toLongOrNull()
                touchBegin.element = null
                if (begin != null && System.currentTimeMillis() - begin >= HOLD_MS) {
                    ViewUtils.visible(activity.serverSelectIcon)
                }
            }
            MotionEvent.ACTION_CANCEL -> touchBegin.element = null
        }
        // Taken, so the up of the same touch reaches this listener too.
        return true
    }

    companion object {
        private const val HOLD_MS = 3000L
    }
}
