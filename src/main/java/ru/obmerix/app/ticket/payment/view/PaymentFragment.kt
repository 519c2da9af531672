/*
 * Shows the payment step of an order and carries out the navigation its presenter asks for.
 * Extension functions on Context build a PaymentPresenter around a PaymentService, or a
 * create-order service, each sharing the given CompositeDisposable so their requests are tied to
 * its owner. Order values arrive as arguments from newInstance and are copied onto the presenter
 * in onViewCreated. setupView and the navigation methods then read them back. Depending on the
 * presenter, the flow ends in the ticket detail screen, a confirmation page in TdsFragment, or a
 * fresh ticket choice.
 */
package ru.obmerix.app.ticket.payment.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ru.obmerix.app.R
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.detail.TicketDetailFragment
import ru.obmerix.app.ticket.choose.presenter.formatDate
import ru.obmerix.app.ticket.choose.view.ChooseTicketFragment
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderApiInterface
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderService
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderServiceInterface
import ru.obmerix.app.ticket.payment.presenter.PaymentPresenter
import ru.obmerix.app.ticket.payment.service.PaymentApiInterface
import ru.obmerix.app.ticket.payment.service.PaymentService
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.getLocale
import ru.obmerix.app.utils.popAllBackStackIfNeeded

private const val EXTRA_PAYMENT_ID = "payment_id"
private const val EXTRA_PAYMENT_CARD_ID = "payment_card_id"
private const val REQUEST_CODE_PAY = 1000

private const val STATE_START = 0
private const val STATE_CANCEL = 1
private const val STATE_SUCCESS = 2
private const val STATE_ERROR = 3

/**
 * Each call builds a fresh API proxy, service and presenter; the presenter's model is set here,
 * before the caller fills in the order values.
 */
fun Context.getPresenter(
    compositeDisposable: CompositeDisposable
): PaymentPresenter {
    val paymentApi = RetrofitManager.createService(this, PaymentApiInterface::class.java)
    val model = PaymentService(paymentApi, compositeDisposable)
    val presenter = PaymentPresenter()
    presenter.model = model
    return presenter
}

/**
 * Built the same way as getPresenter's service, but returns the order-creation service alone, with
 * the same shared disposable container.
 */
fun Context.getService(
    compositeDisposable: CompositeDisposable
): CreateOrderServiceInterface {
    val createOrderApi = RetrofitManager.createService(this, CreateOrderApiInterface::class.java)
    return CreateOrderService(createOrderApi, compositeDisposable)
}

/**
 * The payment step of an order. The presenter holds the order's id, token, amount and reservation
 * time, and is bound to this view only while the fragment is resumed.
 */
class PaymentFragment : BaseFragment(), PaymentView {

    override val _tag: String = PaymentFragment::class.java.simpleName

    /**
     * Null until onViewCreated, and it stays null if there is no activity at that point; every use
     * below goes through ?., so in that case nothing is bound.
     */
    private var presenter: PaymentPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is built each time the view is created, so the order values are read
        // again from arguments.
        presenter = activity?.getPresenter(compositeDisposable)?.apply {
            // getInt returns 0 for a missing key, so orderId is null only when the arguments
            // bundle itself is null.
            orderId = arguments?.getInt(ARG_ORDER_ID)
            token = arguments?.getString(ARG_TOKEN)
            amount = arguments?.getInt(ARG_COST)
            // The elvis 0 covers only a null arguments bundle, because getLong already yields 0
            // for a missing key.
            reservedUntil = arguments?.getLong(ARG_RESERVED_UNTIL) ?: 0
            language = getLocale()
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding in onResume and unbinding in onPause keeps presenter callbacks away from a
        // paused view, while the presenter object itself survives the pause.
        presenter?.bindView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.unbindView()
    }

    override fun setupView() {
        requireView().findViewById<TextView>(R.id.tvOrderNumber).text =
            getString(R.string.format_ticket_order_number, presenter?.orderId)
        requireView().findViewById<TextView>(R.id.tvPrice).text =
            getString(R.string.format_price, presenter?.amount)
        requireView().findViewById<TextView>(R.id.tvReservedUntil).text =
            getString(R.string.format_reserved_until, presenter?.reservedUntil?.formatDate("dd.MM.yyyy, HH:mm"))
    }

    /**
     * Drops the whole purchase from the back stack and opens the ticket choice again.
     */
    override fun startAgain() {
        activity?.supportFragmentManager?.apply {
            popAllBackStackIfNeeded()
            beginTransaction()
                .replace(R.id.container, ChooseTicketFragment())
                .commit()
        }
    }

    /**
     * The dialog is created with only a title; configureDialog runs before show, so the caller can
     * add a message and buttons that appear the moment it opens.
     */
    override fun showErrorDialog(title: String, configureDialog: (AlertDialog) -> Unit) {
        val dialog = AlertDialog.Builder(requireContext(), R.style.MyAlertDialogStyle)
            .setTitle(title)
            .create()
        configureDialog(dialog)
        dialog.show()
    }

    /**
     * The paid order's tickets replace the purchase screens, so Back does not lead into them.
     */
    override fun showTicket() {
        activity?.supportFragmentManager?.apply {
            popAllBackStackIfNeeded()
            beginTransaction()
                .replace(R.id.container, TicketDetailFragment.newInstance(presenter?.orderId ?: 0))
                .commit()
        }
    }

    /**
     * Unlike the other navigations, this one is added to the back stack, so Back returns to the
     * payment screen until TdsFragment pops the whole stack on reaching the status URL.
     */
    override fun showConfirmPage(url: String) {
        fragmentManager?.beginTransaction()
            ?.replace(R.id.container, TdsFragment.newInstance(url, presenter?.orderId ?: 0))
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * requireContext throws if the fragment is not attached, so this is only valid while attached.
     */
    override fun getAccount(): Account = requireContext().getAccount()

    companion object {
        const val ARG_ORDER_ID = "paramOrderId"
        const val ARG_TOKEN = "paramToken"
        const val ARG_COST = "paramCost"
        const val ARG_RESERVED_UNTIL = "paramReservedUntil"
        const val ARG_EMAIL = "paramEmail"
        const val ARG_PHONE = "paramPhone"

        /**
         * The order's arguments are copied, so the caller's bundle stays as it was.
         */
        fun newInstance(
            args: Bundle,
            orderId: Int,
            token: String,
            cost: Int,
            reservedUntil: Long,
            email: String,
            phone: String
        ) = PaymentFragment().apply {
            // Keys set below override any same-named keys already present in args.
            arguments = Bundle(args).apply {
                putInt(ARG_ORDER_ID, orderId)
                putString(ARG_TOKEN, token)
                putInt(ARG_COST, cost)
                putLong(ARG_RESERVED_UNTIL, reservedUntil)
                putString(ARG_EMAIL, email)
                putString(ARG_PHONE, phone)
            }
        }
    }
}
