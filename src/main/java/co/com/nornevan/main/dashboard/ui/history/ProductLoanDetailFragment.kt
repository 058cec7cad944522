/*
 * Shows a loan's financing figures in a frameless dialog and lets the user download the loan
 * conditions as a PDF. Data arrives either as a Product or as a ready-made DetailModel, and both
 * are turned into DetailModel display strings that are bound to TextViews. The conditions button
 * checks the storage-write permission and, once it is granted, asks LoanViewModel to download. The
 * fragment observes two LiveData streams: statePdf enables or disables the button, and pdf posts a
 * notification that opens the file and shows a toast. Arguments are read and observers registered
 * in onCreate, before onCreateView binds the views.
 */
package co.com.nornevan.main.dashboard.ui.history

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.formatPercentageWithComma
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.loan.LoanViewModel
import co.com.nornevan.main.R
import co.com.nornevan.model.history.Product

import java.io.File

import kotlinx.android.parcel.Parcelize

import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProductLoanDetailFragment : DialogFragment() {

    /**
     * Set only when the fragment was built with a DetailModel; it keeps its loanId for downloads.
     */
    private var detailModel: DetailModel? = null

    private lateinit var btnFinancingConditions: MoniRoundButton

    /**
     * Set only when the fragment was built with a Product; its id is tried before any loanId.
     */
    private var product: Product? = null

    /**
     * Resolved through Koin the first time it is accessed, so onCreate's observers create it.
     */
    private val viewModel: LoanViewModel by lazy {
        getViewModel<LoanViewModel>()
    }

    companion object {
        /**
         * Each newInstance fills only one of these keys: a serializable Product or a parcelable
         * DetailModel.
         */
        private const val ARG_PRODUCT = "product"
        private const val ARG_DETAIL = "arg_detail"

        /**
         * Request code that onRequestPermissionsResult matches to resume the download after the
         * permission prompt.
         */
        private const val writePermission = 500

        @JvmStatic
        fun newInstance(p: Product) = ProductLoanDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PRODUCT, p)
            }
        }

        @JvmStatic
        fun newInstance(detail: DetailModel) = ProductLoanDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_DETAIL, detail)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         // A frameless style with a full app theme, so the dialog draws only the layout's own
         // content.
         setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light_NoActionBar)

        arguments?.let { arg ->
            product = arg.getSerializable(ARG_PRODUCT) as Product?
        }

        arguments?.getParcelable<DetailModel>(ARG_DETAIL)?.let { detail ->
            detailModel = detail
        }

        // Observed with the fragment as lifecycle owner, so values arrive only while it is
        // started, after onCreateView has bound the views. A null file is treated as a failed
        // download.
        viewModel.pdf.observe(
            this,
            androidx.lifecycle.Observer {
                if (it != null) {
                    notifyPdf(getString(R.string.moni_informs_you), getString(R.string.document_download_ok), getUri(context!!, it))
                    Toast.makeText(context, getString(R.string.document_download_ok), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, getString(R.string.pdf_download_error), Toast.LENGTH_SHORT).show()
                }
            }
        )

        // Disables the button while a download runs so repeated taps don't start parallel
        // requests. It is re-enabled on success or error, and an error also shows the host
        // activity's dialog.
        viewModel.statePdf.observe(
            this,
            androidx.lifecycle.Observer {
                if (it.isLoading) {
                    btnFinancingConditions.isEnabled = false
                } else if (it.isSuccess) {
                    btnFinancingConditions.isEnabled = true
                } else if (it.isError) {
                    btnFinancingConditions.isEnabled = true
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_loan_detail, container, false)
        view.findViewById<View>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // Without arguments the view keeps only its close action; no figures or download listener
        // are bound.
        arguments ?: return view

        // A DetailModel argument takes priority; otherwise the Product argument must be present,
        // or product!! throws.
        val detailModel = this.detailModel ?: DetailModel(product!!)

        detailModel?.let { detail ->
           view.findViewById<TextView>(R.id.txtDate).text = detail.date
           view.findViewById<TextView>(R.id.txtCapital).text = detail.capital
           view.findViewById<TextView>(R.id.txtInterest).text = detail.interest
           view.findViewById<TextView>(R.id.txtTotal).text = detail.total
           view.findViewById<TextView>(R.id.txtTna).text = detail.tna
           view.findViewById<TextView>(R.id.txtCftna).text = detail.cftna
           view.findViewById<TextView>(R.id.txtTnm).text = detail.tnm
           view.findViewById<TextView>(R.id.txtTea).text = detail.tea
           view.findViewById<TextView>(R.id.txtUsury).text = detail.tnaUsury
           view.findViewById<TextView>(R.id.txtMoratory).text = detail.tnaMoratory
        }

        btnFinancingConditions = view.findViewById(R.id.btnFinancingConditions)
        btnFinancingConditions.setOnClickListener {
            onFinancingConditions()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog's window exists by this point, so the enter and exit animation can be set
        // here.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    private fun getUri(context: Context, file: File): Uri {
        // The authority must match a FileProvider registered by the app, or getUriForFile throws.
        // The content URI lets another app read the file without direct file-path access.
        return FileProvider.getUriForFile(context, "co.com.nornevan.android.provider", file)
    }

    private fun onFinancingConditions() {
        // If the permission is missing, the system prompt is shown and this method runs again from
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                writePermission
            )
        } else {
            // A Product id wins. The loanId is used only for fragments built from a DetailModel,
            // because the Product-based constructor leaves loanId null.
            if (product?.id != null) {
                product?.id?.let { viewModel.downloadLoanConditions(it) }
            } else if (detailModel != null && detailModel?.loanId != null) {
                detailModel?.loanId?.let { viewModel.downloadLoanConditions(it) }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, because exactly one permission is requested. A denial
        // or an empty result (a cancelled prompt) does nothing.
        if (requestCode == writePermission && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onFinancingConditions()
        }
    }

    @Suppress("DEPRECATION")
    private fun notifyPdf(notificationTitle: String, notificationMessage: String, file: Uri) {
        val notifyManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = NotificationCompat.Builder(context!!, "notif")
            .setSmallIcon(R.drawable.ic_push)
            .setContentTitle(notificationTitle)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationMessage))
            .setAutoCancel(true)
            .setChannelId("notif")
            .setContentText(notificationMessage)

        // ACTION_VIEW with a PDF type lets the user choose a viewer app. The read grant gives that
        // app access to the content URI, and NO_HISTORY keeps the viewer out of the back stack.
        val intent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .setDataAndType(file, "application/pdf")
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so tapping
        // the notification opens the newest file.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // Android 8 and later require a channel. Creating one with an existing id does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.createNotificationChannel(NotificationChannel("notif", "Moni", NotificationManager.IMPORTANCE_HIGH))
            builder.setChannelId("notif")
        }

        builder.setContentIntent(pendingIntent)
        // A fixed id makes each new download replace the previous notification rather than stack a
        // new one.
        notifyManager.notify(9999, builder.build())
    }

    @Parcelize
    data class DetailModel(
        val date: String? = null,
        val capital: String?,
        val interest: String?,
        val total: String?,
        val cftna: String?,
        val tna: String?,
        val tnm: String?,
        val tea: String?,
        val tnaUsury: String?,
        val tnaMoratory: String?,
        val loanId: Int? = null
    ) : Parcelable {
        /**
         * This builds the display strings from a Product. loanId stays null here, so downloads for
         * this path use product.id.
         */
        constructor(p: Product) : this(
            date = p.date.dateWithBar(),
            capital = p.amount.formatMoneyWithComma(),
            interest = p.interest?.let { it.toFloat().formatMoneyWithComma() },
            total = p.total?.let { it.toFloat().formatMoneyWithComma() },
            cftna = p.cftna?.formatPercentageWithComma(),
            tna = p.tna?.formatPercentageWithComma(),
            tnm = p.tnm?.formatPercentageWithComma(),
            tea = p.tea?.formatPercentageWithComma(),
            tnaUsury = p.tnaUsury?.formatPercentageWithComma(),
            tnaMoratory = p.tnaMoratory?.formatPercentageWithComma()

        )

        // Parcelable members as the Parcelize plugin writes them: fields in constructor order, a
        // nullable Int as a presence flag followed by its value.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(date)
            parcel.writeString(capital)
            parcel.writeString(interest)
            parcel.writeString(total)
            parcel.writeString(cftna)
            parcel.writeString(tna)
            parcel.writeString(tnm)
            parcel.writeString(tea)
            parcel.writeString(tnaUsury)
            parcel.writeString(tnaMoratory)
            if (loanId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(loanId)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<DetailModel> {
            /**
             * Reads fields in the exact order writeToParcel writes them. For loanId, a flag of 0
             * gives null, and a flag of 1 is followed by the value; for example, loanId 42 is
             * written as 1 then 42.
             */
            override fun createFromParcel(parcel: Parcel): DetailModel = DetailModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )

            /**
             * Used by the framework when unparcelling arrays of DetailModel; entries start as
             * null.
             */
            override fun newArray(size: Int): Array<DetailModel?> = arrayOfNulls(size)
        }
    }
}
