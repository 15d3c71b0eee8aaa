/*
 * View contract: it supplies the host activity and displays a list of app entries.
 */
package ak.h.c.jct

import app.im.module.ModuleEntry
import ak.im.ui.activity.IBaseActivity

interface JctView {
    fun getIBaseActivity(): IBaseActivity

    fun refreshJCTApps(apps: List<ModuleEntry>)
}
