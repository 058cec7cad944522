/*
 * Shows the user's email addresses and sends each user action either to another screen or to the
 * view model. The view model's state drives the progress bar and the error dialog. Each emails
 * emission builds a new adapter. Emissions of a deleted or promoted id trigger a reload. Adding or
 * validating an address opens another activity for a result, and any RESULT_OK return reloads the
 * list.
 */
package co.com.nornevan.profile.email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.com.nornevan.email.add.AddEmailActivity
import co.com.nornevan.email.validate.ValidateEmailActivity
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.profile.ProfileItemAdapter
import co.com.nornevan.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 *  Class to manage all user's emails that are associated with his account
 */
class EmailsActivity : MoniActivity(), ProfileItemAdapter.ItemAdditionInterface,
    ProfileItemAdapter.ProfileItemInterface {

    /**
     * Opens the add-address screen. Its result reaches onActivityResult under REQUEST_ADD_EMAIL.
     */
    override fun onClick() {
        startActivityForResult(Intent(this, AddEmailActivity::class.java), REQUEST_ADD_EMAIL)
    }

    override fun validate(id: Int, email: String) {
        // Passes the address's id and text, plus a flag named for resending on start. The extra
        // keys are literal strings, so they must match what the receiving screen reads.
        val intent = Intent(this, ValidateEmailActivity::class.java)
            .putExtra("extra_resend_on_start", true)
            .putExtra("extra_email_id", id)
            .putExtra("extra_email_address", email)

        startActivityForResult(intent, REQUEST_VALIDATE_EMAIL)
    }

    override fun delete(id: Int) {
        // The view model is called only from onConfirm, so nothing is deleted unless the user
        // confirms.
        showConfirmationDialog(
            message = getString(R.string.are_you_sure_delete_email),
            onConfirm = { viewModel.delete(id) })
    }

    override fun setAsPrimary(id: Int, email: String) {
        viewModel.setAsPrimary(id, email)
    }

    /**
     * The delegate creates the view model lazily on first access, which is the first observe in
     * onCreate. The view model's init starts the first load at that moment.
     */
    private val viewModel: EmailsViewModel by viewModel()

    companion object {
        // These codes go with each launch, but onActivityResult never compares them, so both
        // requests get the same reload.
        const val REQUEST_ADD_EMAIL = 100
        const val REQUEST_VALIDATE_EMAIL = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emails)

        val toolbarTitle = getString(R.string.email)
        init(toolbar = findToolbar(), title = toolbarTitle, hasBackButton = false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // This tells the RecyclerView that item changes never change its own size.
        recyclerView.setHasFixedSize(true)

        viewModel.state.observe(this) { state ->
            findViewById<ContentLoadingProgressBar>(R.id.progressBar).run {
                // The first true flag wins, so loading beats error and error beats success. A
                // DataState with no flag set leaves the bar as it is.
                when {
                    state.isLoading -> show()
                    state.isError -> {
                        hide()
                        showUnexpectedErrorDialog()
                    }
                    state.isSuccess -> hide()
                }
            }
        }

        // The adapter is replaced rather than updated. This activity acts as both the item
        // callback and the addition callback.
        viewModel.emails.observe(this) { emails ->
            findViewById<RecyclerView>(R.id.recyclerView).adapter = ProfileItemAdapter(
                list = emails,
                itemInterface = this,
                itemAdditionInterface = this,
                additionText = getString(R.string.add_new_email_underline)
            )
        }

        // LiveData replays its latest id to a new observer, so a re-created activity reloads once
        // more. Null is skipped.
        viewModel.deletedEmail.observe(this) { id ->
            id ?: return@observe
            viewModel.loadEmails()
        }

        viewModel.primaryEmail.observe(this) { id ->
            id ?: return@observe
            viewModel.loadEmails()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The requestCode is ignored, so an OK result from either screen reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.loadEmails()
        }
    }
}
