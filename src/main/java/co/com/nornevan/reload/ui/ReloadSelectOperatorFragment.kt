/*
 * Shows the reload operators as a grid of logo buttons and records the tapped one in the
 * activity-shared ReloadViewModel. Creating the view starts a provider fetch. The view model's
 * state LiveData then toggles the grid's visibility and reports errors, while its providers
 * LiveData rebuilds the grid with one image per provider. A tap stores that provider and moves on
 * to choosing the reload type.
 */
package co.com.nornevan.reload.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.model.reload.ReloadProvider
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import com.squareup.picasso.Picasso
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadSelectOperatorFragment: Fragment() {

    private lateinit var gridProviders: GridLayout

    private val viewModel: ReloadViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reload_select_operator, container, false)

        gridProviders = view.findViewById(R.id.gridProviders)

        // The fetch is requested every time the view is created, so coming back to this screen
        // loads the list again.
        viewModel.getProviders()

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.observe(this) {
            if (it.isError) {
                (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                gridProviders.gone()
            }

            else if (it.isLoading)
                gridProviders.gone()

            else if (it.isSuccess)
                gridProviders.visible()
        }

        viewModel.providers.observe(this) { providers ->
            gridProviders.removeAllViews()

            for (provider in providers) {
                gridProviders.addView(createProviderButton(provider))
            }
        }
    }

    private fun createProviderButton(provider: ReloadProvider): ImageView {
        val btn = ImageView(context)

        // A null or empty logo leaves the button blank but still clickable.
        if (!provider.logo.isNullOrEmpty())
            Picasso.get().load(provider.logo).fit().centerInside().into(btn)

        // From Lollipop on, a weight of 1 on both axes with FILL alignment makes the cells share
        // the grid's spare space equally.
        val gridParams: GridLayout.LayoutParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
            )
        else
            GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(0, 1))

        gridParams.height = dp2px(100f)
        gridParams.rightMargin = dp2px(5f)
        gridParams.leftMargin = dp2px(5f)
        gridParams.bottomMargin = dp2px(30f)
        // Start and end margins exist only from API 17, so older devices rely on the left and
        // right margins alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gridParams.marginEnd = dp2px(5f)
            gridParams.marginStart = dp2px(5f)
        }

        btn.layoutParams = gridParams

        btn.setOnClickListener {
            viewModel.updateOperator(provider)
            findNavController().navigate(ReloadFragmentDirections.actionSelectOperatorToReloadType())
        }

        return btn
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(2)
    }

    private fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8, and 100 dp at density 2 gives 200.5, which truncates to 200.
        return (dp * context!!.resources.displayMetrics.density + 0.5f).toInt()
    }

}
