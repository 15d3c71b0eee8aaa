/*
 * Registers the file picker plugin with a Flutter plugin registry through the registrant hook that
 * the activity hands to the generated registrant.
 */
package ak.flutter

import com.mr.flutter.plugin.filepicker.FilePickerPlugin
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.IRegistrantPlus

internal class FilePickerRegistrant (private val registry:PluginRegistry?) : IRegistrantPlus {
    override fun addRegistrant() {
        // A null registry yields a null registrar, which is passed on unchanged.
        FilePickerPlugin.registerWith(registry?.registrarFor("com.mr.flutter.plugin.filepicker.FilePickerPlugin"))
    }
}
