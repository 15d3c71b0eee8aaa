/*
 * A tap on a country row reads its CountryModel from the list's adapter and closes the picker with
 * RESULT_OK.
 */
package ak.im.ui.activity

import app.im.module.CountryModel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView

/**
 * Returns the picked country's code to the caller as "countryNumber".
 */
class CountryItemClickListener(private val activity: SelectCountryActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The adapter's items are CountryModel objects; position indexes them as shown.
        val country = parent.adapter.getItem(position) as CountryModel
        val data = Intent()
        data.putExtra("countryNumber", country.countryNumber)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
