/*
 * Shared screen shown when ID-validation attempts run out. Subclasses supply title and subtitle
 * text. onCreateView inflates one layout, fills its two labels from those properties and wires the
 * back button.
 */
package co.com.nornevan.dni.limit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.com.nornevan.dni.R

internal abstract class IdValidationLimitFragment : Fragment() {

    abstract val title: String
    abstract val subtitle: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_id_validation_limit, container, false).apply {
            findViewById<TextView>(R.id.lblTitle).text = title
            findViewById<TextView>(R.id.lblSubtitle).text = subtitle
            // Finishing the host activity closes the whole flow rather than popping only this
            // fragment.
            findViewById<Button>(R.id.btnBack).setOnClickListener {
                requireActivity().finish()
            }
        }
    }
}
