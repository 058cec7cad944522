/*
 * Hosts the help screen: after setting its layout, it configures the toolbar with the help title
 * through the base activity.
 */
package co.com.nornevan.help

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.com.nornevan.feature.MoniActivity

class HelpActivity : MoniActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initToolbar(findViewById<Toolbar>(R.id.toolbarMoni), getString(R.string.help_title), true)
    }

}
