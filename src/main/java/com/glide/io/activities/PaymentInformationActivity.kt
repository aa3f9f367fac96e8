/*
 * Shows the member's stored payment card and lets them add or replace it through a provider page
 * opened in a web view dialog. Each fetch binds the card, or nothing, to the payment view, sets
 * haveCard and relabels the single action button from that flag. Adding runs in order: fetch a
 * page URL, load it, wait for a page start whose URL holds an orderCode query parameter, send that
 * code, then fetch the payment again. When opened with the completing-profile extra, the back
 * arrow is hidden, back presses do nothing, and once a card exists the button returns RESULT_OK
 * and finishes.
 */
package com.glide.io.activities

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.glide.io.R
import com.glide.io.databinding.ActivityPaymentInformationBinding
import com.glide.io.models.account.OrderCode
import com.glide.io.models.account.Payment
import com.glide.io.models.account.PaymentCard
import com.glide.io.models.account.PaymentUrl
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.analytics.TrackingUtils
import app.support.util.createStringBundle

class PaymentInformationActivity : BaseAppCompatActivity() {

	/**
	 * Set only by the fetch callbacks; it decides both the button label and whether the button
	 * finishes the screen.
	 */
	private var haveCard = false
	private lateinit var binding: ActivityPaymentInformationBinding
	/**
	 * Read once from the launching intent; false when the extra is absent.
	 */
	private val isCompletingProfileValue: Boolean by lazy { intent.getBooleanExtra(IS_COMPLETING_PROFILE, false) }

	companion object {
		const val TAG = "PaymentInformationActivity"

		const val IS_COMPLETING_PROFILE = "isCompletingProfile"
	}

	private fun isCompletingProfile(): Boolean {
		return isCompletingProfileValue
	}

	private fun getPayment() {
		ApiService.getInstance(this).getPayment(object : ApiService.ApiResult<Payment> {
			override fun success(payment: Payment?) {
				binding.progressRelativeLayout.stopAnimating()
				if (payment != null) {
					val card = PaymentCard.fromPayment(payment)
					binding.paymentInformationView.bind(listOf(card))
					haveCard = true
					trackFetchPaymentEvent(true)
					Log.d(TAG, "Get payment succeeds")
				} else {
					binding.paymentInformationView.bind(null)
					haveCard = false
					trackFetchPaymentEvent(false)
					Log.d(TAG, "Get payment failed")
				}
				updateButtonTitle()
			}

			override fun error(error: Error?) {
				binding.progressRelativeLayout.stopAnimating()
				// A 204 status means nothing is stored, so the empty view is bound without a
				// message; any other error, including a null one, shows a message.
				if (error != null && error.status == 204)
					binding.paymentInformationView.bind(null)
				else
					ErrorHelper.showErrorMessage(this@PaymentInformationActivity, error)
				haveCard = false
				updateButtonTitle()
				trackFetchPaymentEvent(false)
				Log.d(TAG, "Get payment failed: ${error?.status}")
			}
		})
	}

	private fun setUpUI() {
		binding = ActivityPaymentInformationBinding.inflate(layoutInflater)
		setContentView(binding.root)

		setSupportActionBar(binding.toolbar)
		setUpActionBar()
		// Hidden while completing profile, so the action button is the only way out.
		binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = if (isCompletingProfile()) View.GONE else View.VISIBLE
		binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
		setTitle(R.string.action_payment)

		binding.paymentInformationView.setTitleHidden(true)
		// Left blank until the first fetch sets the label through updateButtonTitle.
		binding.btnAddOrUpdate.text = null
		binding.btnAddOrUpdate.setOnClickListener {
			trackAddPaymentPopupScreen()
			// While completing profile, a stored card turns the button into a continue step; in
			// every other case it opens the provider page, so an existing card gets replaced.
			if (haveCard && isCompletingProfile()) {
				setResult(Activity.RESULT_OK)
				finish()
				return@setOnClickListener
			}

			addOrUpdatePayment()
		}
	}

	// The payment provider's page, in a web view, takes the card; it ends on a URL carrying an order code,
	// which registers the card with the member.
	private fun addOrUpdatePayment() {
		binding.progressRelativeLayout.startAnimating()
		ApiService.getInstance(this).getPaymentUrl(object : ApiService.ApiResult<PaymentUrl> {
			override fun success(paymentUrl: PaymentUrl?) {
				binding.progressRelativeLayout.stopAnimating()
				// A missing URL ends here with the spinner stopped and no dialog shown.
				val url = paymentUrl?.url ?: return
				val webView = WebView(this@PaymentInformationActivity)
				webView.settings.javaScriptEnabled = true
				val dialog = AlertDialog.Builder(this@PaymentInformationActivity)
						.setView(webView)
						.setNegativeButton(android.R.string.cancel, null)
						.show()
				webView.webViewClient = object : WebViewClient() {
					override fun onPageStarted(view: WebView?, loadedUrl: String?, favicon: android.graphics.Bitmap?) {
						// Every page start is checked; pages without an orderCode parameter keep
						// loading in the dialog. For example, a page starting at ...?orderCode=A1
						// dismisses the dialog and registers A1.
						val orderCode = loadedUrl?.let { Uri.parse(it).getQueryParameter("orderCode") } ?: return
						dialog.dismiss()
						addPayment(orderCode)
					}
				}
				webView.loadUrl(url)
			}

			override fun error(error: Error?) {
				binding.progressRelativeLayout.stopAnimating()
				ErrorHelper.showErrorMessage(this@PaymentInformationActivity, error)
			}
		})
	}

	private fun addPayment(orderCode: String) {
		binding.progressRelativeLayout.startAnimating()
		ApiService.getInstance(this).addPayment(OrderCode(orderCode), object : ApiService.ApiResult<Payment> {
			override fun success(payment: Payment?) {
				// The spinner stays on here; getPayment stops it and refreshes the card and the
				// button.
				Log.d(TAG, "Add payment succeeds")
				getPayment()
			}

			override fun error(error: Error?) {
				binding.progressRelativeLayout.stopAnimating()
				ErrorHelper.showErrorMessage(this@PaymentInformationActivity, error)
			}
		})
	}

	private fun trackAddPaymentPopupScreen() {
		val customDimension = createStringBundle(
				"pageTopCategory", "Profile", "pageCategory", "Payment"
		)
		customDimension.putString("screenName", "AddCreditCardPopUp")
		TrackingUtils.trackScreenView(customDimension)
	}

	private fun trackFetchPaymentEvent(success: Boolean) {
		val eventData = createStringBundle(
				"eventCategory", "Profile",
				"eventAction", "FetchPaymentMethod"
		)
		eventData.putString("eventLabel", success.toString())
		TrackingUtils.trackEvent(eventData)
	}

	private fun updateButtonTitle() {
		// With a card the label is next while completing profile, otherwise update; without a card
		// it is add.
		val titleId = if (haveCard)
			if (isCompletingProfile()) R.string.next else R.string.payment_update_payment_method
		else R.string.register_add_payment_method
		binding.btnAddOrUpdate.text = getString(titleId)
	}

	override fun getScreenTrackingData(): Bundle? {
		val customDimension = createStringBundle(
				"pageTopCategory", "Profile", "pageCategory", "Payment"
		)
		customDimension.putString("screenName", "PaymentInformation")

		return customDimension
	}

	override fun onBackPressed() {
		// While completing profile, back is ignored, so the screen leaves only through the
		// button's setResult and finish.
		if (!isCompletingProfile())
			super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setUpUI must run first because it creates binding, which the fetch callbacks use.
		setUpUI()
		getPayment()
	}

	override fun onResume() {
		super.onResume()
		// Also runs on each return from another activity, refreshing the card with the spinner
		// shown.
		binding.progressRelativeLayout.startAnimating()
		getPayment()
	}
}
