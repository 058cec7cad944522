/*
 * Shows a two-level package picker for a reload flow. Once the view is built, it asks the shared
 * ReloadViewModel for the provider's package categories and shows one image button per category.
 * Tapping a category requests that category's packages, and the list is rebuilt with one package
 * button per offer option. A separate state observer switches the activity's loading indicator and
 * hides the list while loading or on error. Choosing an option stores it in the view model and
 * navigates to the detail screen.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.ui.button.MoniImageButton
import co.com.nornevan.feature.ui.button.MoniPackageButton
import co.com.nornevan.model.reload.ReloadOffer
import co.com.nornevan.feature.visible
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class ReloadSelectPackageFragment: Fragment() {

    /**
     * Koin's getSharedViewModel scopes the model to the host activity, so the offer chosen here is
     * still there on the detail screen.
     */
    private val viewModel by lazy {
        getSharedViewModel<ReloadViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_reload_select_package, container, false)
        layout = fragmentView.findViewById(R.id.layout)
        // This starts the request whose result arrives through the packageType observer below.
        viewModel.getPackagesByProvider()
        return fragmentView

    }

    private lateinit var layout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData observed with the fragment as owner only delivers once the fragment is started,
        // which is after onCreateView has assigned layout.
        viewModel.state.observe(this, Observer { state ->
            when {

                // The first true flag wins, so an error state hides the list even if isLoading is
                // also set.
                state.isError -> {
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                    (requireActivity() as ReloadActivity).hideLoading()
                    layout.gone()
                }

                state.isLoading -> {
                    (requireActivity() as ReloadActivity).showLoading()
                    layout.gone()
                }

                state.isSuccess -> {
                    layout.visible()
                    (requireActivity() as ReloadActivity).hideLoading()
                }
            }
        })

        // Clearing first makes every emission replace the buttons rather than append to them.
        viewModel.packageType.observe(this, Observer { list ->

            layout.removeAllViews()

            list.forEach { packageType ->
                requireContext().run {
                    layout.addView(MoniImageButton(this).apply {
                        text = packageType.descripcion
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_badge, 0, 0, 0)
                        setOnClickListener {
                            viewModel.getPackages(packageType.codigoCategoria!!)
                        }
                    })
                }
            }
        })

        // Packages and categories share one container, so a packages emission replaces the
        // category buttons.
        viewModel.packages.observe(this, Observer<ReloadOffer> { reloadOffer ->

            layout.removeAllViews()
           // A null offer or empty options leaves the container empty.
           if(reloadOffer?.options.isNullOrEmpty()) {
                return@Observer
            }

            reloadOffer?.options?.forEach { option ->
                context!!.run {
                    layout.addView(MoniPackageButton(
                        context = this,
                        title = formatMoneyWithComma(option.amount?.toFloat()) ,
                        subtitle = option.descripcion!!,
                        listener = {
                            viewModel.setSelectedOffer(option)
                            findNavController().navigate(ReloadFragmentDirections.actionSelectPackageToDetail())
                        }
                    ))
                }
            }
        })
    }

    /**
     * This marks the flow's step indicator as step 2 on the host activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(2)
    }
}
