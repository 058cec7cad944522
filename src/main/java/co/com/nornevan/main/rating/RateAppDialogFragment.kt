/*
 * Dialog that asks for a star rating and reacts to it through RateAppDialogViewModel. Each rating
 * change goes to rate(), and the resulting toPlayStore value either opens the store listing or
 * swaps the rating group for the thanks group. Every dismissal, including the one after opening
 * the store, clears the show-popup flag through the overridden dismiss. The LiveData observer is
 * attached in onCreate with the fragment as owner, before the view exists.
 */
package co.com.nornevan.main.rating

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import co.com.nornevan.main.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

class RateAppDialogFragment : DialogFragment(), KoinComponent {

    private val viewModel: RateAppDialogViewModel by viewModel()

    private lateinit var ratingGroup: Group
    private lateinit var thanksGroup: Group

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {

        val view = inflater.inflate(R.layout.fragment_rate_app_dialog, container, false)

        ratingGroup = view.findViewById(R.id.ratingGroup)
        thanksGroup = view.findViewById(R.id.thanksGroup)

        // Fires on each change of the bar, so every new rating reaches rate() and, through it, the
        // observer.
        view.findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { _, rating, _ -> viewModel.rate(rating) }
        view.findViewById<TextView>(R.id.lblContinue).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.lblRateLater).setOnClickListener {
            viewModel.doNotShowRatePopup()
            dismiss()
        }
        // Requested here: the dialog takes this view as its content once it is created, and a
        // window feature can only be requested before that.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return view
    }

    override fun dismiss() {
        super.dismiss()
        viewModel.doNotShowRatePopup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.toPlayStore.observe(this, Observer {
            // Comparing to true and to false explicitly skips null, which the LiveData holds until
            // rate() first runs.
            if (it == true) toPlayStore()
            else if (it == false) showThanksLayout()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    private fun showThanksLayout() {
        ratingGroup.visibility = View.INVISIBLE
        thanksGroup.visibility = View.VISIBLE
    }

    private fun toPlayStore() {
        val appPackageName: String? = context?.packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
        }

        dismiss()
    }


    companion object {
        @JvmStatic
        fun newInstance() = RateAppDialogFragment()
    }
}
