/*
 * Collects and checks a buyer's e-mail and phone for a ticket order, then opens TicketDataFragment
 * with them and the incoming arguments. The companion factories put the trip fields into the
 * arguments Bundle, and onViewCreated sets up the action bar, the address service and a phone
 * helper that fetches its mask before setupView runs. One shared text watcher on both fields
 * switches the continue button on or off, and the click handler checks the fields before it
 * navigates. onDestroyView removes the watcher and clears the phone helper.
 */
package ru.obmerix.app.ticket.address

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_address.view.*
import ru.obmerix.app.R
import ru.obmerix.app.common.EtPhoneHelper
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.base.SimpleTextWatcher
import ru.obmerix.app.ticket.address.service.AddressApiInterface
import ru.obmerix.app.ticket.address.service.AddressService
import ru.obmerix.app.ticket.address.service.AddressServiceInterface
import ru.obmerix.app.ticket.choose.model.Ticket
import ru.obmerix.app.ticket.order.TicketDataFragment
import ru.obmerix.app.utils.getEmail
import ru.obmerix.app.utils.getPhone
import ru.obmerix.app.utils.hideKeyboard

/**
 * Builds AddressService from a Retrofit-created AddressApiInterface and hands it the caller's
 * CompositeDisposable, so the service receives the same container the fragment uses.
 */
fun Context.getAddressService(compositeDisposable: CompositeDisposable): AddressServiceInterface = AddressService(RetrofitManager.createService(this, AddressApiInterface::class.java), compositeDisposable)

class AddressFragment : BaseFragment() {

	override val _tag: String = AddressFragment::class.java.simpleName

	companion object {
		/**
		 * Holds the ticket count and dual-ticket flag. The other overload holds a Ticket list
		 * under "order" instead, and only guId, menuId, tripDate and schedId appear in both.
		 */
		fun getBundle(guId: String, menuId: Int, tripDate: String, schedId: Int, ticketsCount: Int, dualTicket: Boolean): Bundle {
			val bundle = Bundle()

			bundle.putString("guId", guId)
			bundle.putInt("menuId", menuId)
			bundle.putString("tripDate", tripDate)
			bundle.putInt("schedId", schedId)
			bundle.putInt("ticketsCount", ticketsCount)
			bundle.putBoolean("dualTicket", dualTicket)

			return bundle
		}

		fun newInstance(guId: String, menuId: Int, tripDate: String, schedId: Int, ticketsCount: Int, dualTicket: Boolean): AddressFragment {
			val addressFragment = AddressFragment()
			addressFragment.arguments = getBundle(guId, menuId, tripDate, schedId, ticketsCount, dualTicket)
			return addressFragment
		}

		/**
		 * Its parameter order (tripDate before menuId) differs from the first overload, so callers
		 * must follow the types of this signature.
		 */
		fun getBundle(guId: String, tripDate: String, menuId: Int, schedId: Int, tickets : ArrayList<Ticket>) : Bundle {
			val bundle = Bundle()

			bundle.putString("guId", guId)
			bundle.putInt("menuId", menuId)
			bundle.putString("tripDate", tripDate)
			bundle.putInt("schedId", schedId)
			bundle.putParcelableArrayList("order", tickets)

			return bundle
		}

		fun newInstance(guId: String, tripDate: String, menuId: Int, schedId: Int, tickets : ArrayList<Ticket>): AddressFragment {
			val addressFragment = AddressFragment()
			addressFragment.arguments = getBundle(guId, tripDate, menuId, schedId, tickets)

			return addressFragment
		}

		/**
		 * Uses the given Bundle as-is, for example one already built by getBundle.
		 */
		fun newInstance(bundle: Bundle): AddressFragment {
			val addressFragment = AddressFragment()
			addressFragment.arguments = bundle
			return addressFragment
		}
	}

	// Assigned in onViewCreated only when activity is non-null. setupView and onDestroyView read
	// it unconditionally and would throw if it was never set.
	private lateinit var etPhoneHelper: EtPhoneHelper
	private var service : AddressServiceInterface? = null
	// Kept as a field so onDestroyView can detach the same instance that setupView attached.
	private var textWatcher: TextWatcher? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_address, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		etPhoneHelper.clear()
		requireView().etEmail.editText.removeTextChangedListener(textWatcher)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(activity as? AppCompatActivity)?.let { appCompatActivity ->
			(appCompatActivity.supportActionBar)?.let { supportBar ->
				supportBar.setDisplayHomeAsUpEnabled(true)
				supportBar.setTitle(appCompatActivity.getString(R.string.title_fragment))
			}
		}

		service = activity?.getAddressService(compositeDisposable)

		activity?.let { context ->
			etPhoneHelper = EtPhoneHelper(context, requireView().etPhone, compositeDisposable).apply {
				// Fetches the mask before setupView, because isMaskFilled later checks the phone
				// against it.
				fetchPhoneMask()
			}
		}

		setupView()
	}

	private fun setupView() {
		// The continue button is enabled only while both e-mail and phone are filled in
		textWatcher = object : SimpleTextWatcher() {
			override fun afterTextChanged(s: Editable) {
				super.afterTextChanged(s)
				setContinueBtnEnabled(requireView().etEmail.editText.text.isNotEmpty() && requireView().etPhone.editText.text.isNotEmpty())
			}
		}

		// The phone field gets the watcher through the helper, not through a direct
		// addTextChangedListener.
		etPhoneHelper.setupEtPhone(activity!!, requireView().etPhone, textWatcher)
		etPhoneHelper.setNumber(activity?.getPhone())

		requireView().etEmail.editText.addTextChangedListener(textWatcher)

		requireView().btnToPayment.setOnClickListener {
			if (isDataValid()) {
				activity?.hideKeyboard()
				fragmentManager?.let {
					it.beginTransaction().apply {
						// Passes the original arguments on with the e-mail and the extracted
						// number, or with an empty string if no number was extracted.
						// addToBackStack lets Back return here.
						replace(R.id.container, TicketDataFragment.newInstance(arguments!!, requireView().etEmail.editText.text.toString(), etPhoneHelper.extractedNumber ?: ""))
						addToBackStack(null)
						commit()
					}
				}

			}
		}

		// Runs after the watcher is attached, so a prefilled e-mail fires it and the button state
		// matches the loaded values.
		requireView().etEmail.editText.setText(activity?.getEmail())
	}

	// Checks the e-mail first and stops at the first failure, so no phone error appears while the
	// e-mail is invalid. Each field that passes has its old error cleared.
	private fun isDataValid(): Boolean {
		if (!Patterns.EMAIL_ADDRESS.matcher(requireView().etEmail.editText.text).matches()) {
			requireView().etEmail.setError(getString(R.string.error_invalid_email))
			return false
		} else {
			requireView().etEmail.setError(null)
		}

		if (!etPhoneHelper.isMaskFilled()) {
			requireView().etPhone.setError(getString(R.string.error_invalid_phone))
			return false
		} else {
			requireView().etPhone.setError(null)
		}

		return true
	}

	fun setContinueBtnEnabled(enabled: Boolean) {
		requireView().btnToPayment.isEnabled = enabled
		// The label follows the enabled state, so a disabled button tells the user to fill in the
		// fields.
		requireView().btnToPayment.text = if (enabled) getString(R.string.btn_proceed_to_payment) else getString(R.string.btn_fill_fields)
	}
}
