/*
 * Help screen fragment that inflates its layout and wires three buttons. Each button opens a fixed
 * web address with an ACTION_VIEW intent, so the system picks the app that handles it. The
 * fragment keeps no state, and each click builds a fresh intent.
 */
package co.com.nornevan.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.com.nornevan.feature.ui.button.MoniProfileActivityButton
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton

class HelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with attachToRoot false leaves adding the view to the container to the
        // fragment manager. Using apply lets the listeners be bound before the view is returned.
        return inflater.inflate(R.layout.fragment_help, container, false).apply {
            findViewById<MoniWhiteBackgroundButton>(R.id.btnHelpCenter).setOnClickListener { toHelpCenter() }
            findViewById<MoniProfileActivityButton>(R.id.btnForm).setOnClickListener { toForm() }
            findViewById<MoniProfileActivityButton>(R.id.btnFacebook).setOnClickListener { toFacebook() }
        }
    }

    private fun toHelpCenter(){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/hc/es"))
        startActivity(intent)
    }


    private fun toForm(){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/hc/es/requests/new"))
        startActivity(intent)
    }

    private fun toFacebook(){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/pages/category/Loan-Service/"))
        startActivity(intent)
    }

}
