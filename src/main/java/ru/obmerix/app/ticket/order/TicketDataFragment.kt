/*
 * Collects passenger data for each seat in an order and then creates the order. onViewCreated
 * expands the ARG_ORDER ticket list into one TicketData form per seat and loads the user's saved
 * templates. A form is filled either by tapping a template, which fills every form, or through
 * FillTicketDataActivity, whose result comes back in onActivityResult. The pay button appears once
 * every form has a template. Its click builds a CreateOrderBody and, on success, opens
 * PaymentFragment with the original arguments plus the order and reservation data.
 */
package ru.obmerix.app.ticket.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_ticket_data.view.*
import ru.obmerix.app.R
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseAdapter
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.ticket.choose.model.PassengerType
import ru.obmerix.app.ticket.choose.model.Ticket
import ru.obmerix.app.ticket.order.model.CreateOrderBody
import ru.obmerix.app.ticket.order.model.CreateOrderResponse
import ru.obmerix.app.ticket.order.model.OrderError
import ru.obmerix.app.ticket.order.model.ReserveOrderResponse
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderServiceInterface
import ru.obmerix.app.ticket.order.view.TicketBinder
import ru.obmerix.app.ticket.passenger.adapter.DataTemplateAdapter
import ru.obmerix.app.ticket.passenger.model.Passenger
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService
import ru.obmerix.app.ticket.passenger.view.FillTicketDataActivity
import ru.obmerix.app.ticket.payment.view.PaymentFragment
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration
import android.content.Context
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderApiInterface
import ru.obmerix.app.ticket.order.service.createorder.CreateOrderService
import io.reactivex.disposables.CompositeDisposable

/**
 * Creates a new API client and order service on every call. The caller supplies and keeps the CompositeDisposable
 * instance.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): CreateOrderServiceInterface {
    val createOrderApi: CreateOrderApiInterface =
        RetrofitManager.createService(this, CreateOrderApiInterface::class.java)
    return CreateOrderService(createOrderApi, compositeDisposable)
}

class TicketDataFragment : BaseFragment() {

    override val _tag = TicketDataFragment::class.java.simpleName

    /**
     * The request code used when launching FillTicketDataActivity.
     */
    private val requestCode = 104

    /**
     * Set from ARG_ORDER in onViewCreated.
     */
    private lateinit var tickets: ArrayList<Ticket>
    /**
     * The sum of count over all tickets, that is, the total number of seats. It is recomputed from
     * zero in each onViewCreated.
     */
    private var ticketsCount = 0
    /**
     * One entry per seat, shared with ticketAdapter. It survives view recreation because setupView
     * fills it only when it is empty.
     */
    private val forms = arrayListOf<TicketData>()
    private val ticketAdapter by lazy {
        BaseAdapter(forms)
    }
    private val templates = arrayListOf<Template>()
    private val templateAdapter by lazy {
        DataTemplateAdapter(templates) { onTemplateClicked(it) }
    }

    private var service: CreateOrderServiceInterface? = null

    companion object {

        // схема заказа
        const val ARG_GUID = "guId"
        const val ARG_MENU_ID = "menuId"
        const val ARG_TRIP_DATE = "tripDate"
        const val ARG_SCHED_ID = "schedId"
        const val ARG_EMAIL = "email"
        const val ARG_PHONE = "phone"

        const val ARG_ORDER = "order"
        const val ARG_DUAL_TICKET = "dualTicket"
        const val ARG_TICKETS_COUNT = "ticketsCount"

        /**
         * The email and phone are written into the caller's own Bundle before it becomes the
         * arguments.
         */
        fun newInstance(args: Bundle, email: String, phone: String) = TicketDataFragment().apply {
            args.putString(ARG_EMAIL, email)
            args.putString(ARG_PHONE, phone)
            arguments = args
        }
    }

    /**
     * Собирает CreateOrderBody из:
     *  1. аргументов фрагмента
     *  2. данных о пассажирах (из заказа + шаблоны, выбранные в формах)
     */
    private fun buildOrderBody(): CreateOrderBody {
        // сперва соберем список шаблонов, выбранных в форме (для заполнения полей пассажиров)
        val datInputs = arrayListOf<Template>()
        // Only filled forms contribute, in form order. handleInitials changes each template in
        // place.
        forms.forEach {
            if (it.data != null) {
                datInputs.add(it.data?.handleInitials()!!)
            }
        }

        // Templates are paired with seats in order. For example, tickets with counts 2 and 1 take
        // datInputs 0 and 1 for the first tariff and 2 for the second.
        var idx = 0
        val passengers = arrayListOf<Passenger>()
        tickets.forEach { ticket ->
            repeat(ticket.count) {
                passengers.add(
                    Passenger(ticket.ticketMenu.menuId!!, datInputs[idx])
                )
                idx++
            }
        }
        // If arguments is null every field becomes null. If only a key is missing, getString gives
        // null and getInt gives 0.
        return CreateOrderBody(
            arguments?.getString(ARG_GUID),
            arguments?.getInt(ARG_MENU_ID),
            arguments?.getString(ARG_TRIP_DATE),
            arguments?.getInt(ARG_SCHED_ID),
            arguments?.getString(ARG_EMAIL),
            arguments?.getString(ARG_PHONE),
            passengers
        )
    }

    /**
     * Sends the total seat count, this form's position, its current template, and the templates
     * already used in any form, including this one.
     */
    private fun editTicketData(ticket: TicketData, position: Int) {
        val intent = Intent(activity, FillTicketDataActivity::class.java).apply {
            putExtra(FillTicketDataActivity.TICKET_COUNT_KEY, ticketsCount)
            putExtra(FillTicketDataActivity.TICKET_POSITION_KEY, position)
            putExtra(FillTicketDataActivity.DATA_PASSENGER_KEY, ticket.data)
            val usedTemplates = arrayListOf<Template>()
            forms.forEach {
                if (it.data != null) {
                    usedTemplates.add(it.data!!)
                }
            }
            putParcelableArrayListExtra(FillTicketDataActivity.UNAVAILABLE_TEMPLATES, usedTemplates)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The result comes back through onActivityResult, carrying the same position.
        startActivityForResult(intent, requestCode)
    }

    /**
     * Returns without a request when there is no auth header. Otherwise it shows progress, and on
     * success the callback is left to hide it.
     */
    private fun fetchTemplates(onSuccess: (PersonalDataTemplates) -> Unit) {
        val header = activity?.authHeader() ?: return

        val api = RetrofitManager.createService(activity!!, PassengerApiInterface::class.java)
        val service = PassengerService(api, compositeDisposable)
        showProgress()
        service.listPersonalDataTemplates(
            header,
            onSuccess = { onSuccess(it) },
            onError = { error ->
                activity?.let { host ->
                    hideProgress()
                    val exception = error as RetrofitException
                    val errorBody = exception.getErrorBodyAs(CometaErrorB::class.java)
                    // 403 или код ошибки 10 — нужна повторная авторизация
                    if (exception.response?.code() == 403 || errorBody?.errorCode == 10) {
                        ErrorHandlerHelper.instance.startSilentAuth(host, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                    } else {
                        // Any other error shows its message with a retry that repeats the whole
                        // fetch using the same callback.
                        showErrorDialog(errorBody?.message) { fetchTemplates(onSuccess) }
                        error.printStackTrace()
                    }
                }
            }
        )
    }

    /**
     * When middleName is null or empty, firstName is split on dots. For example, A.B becomes
     * firstName A and middleName B, while text without a dot leaves middleName null.
     */
    private fun Template.handleInitials(): Template {
        if (this.middleName.isNullOrEmpty()) {
            val tmp = this.firstName?.split(".")
            firstName = tmp?.getOrNull(0)
            middleName = tmp?.getOrNull(1)
        }
        return this
    }

    /**
     * Applies the tapped template to every form and then rechecks the pay button.
     */
    private fun onTemplateClicked(template: Template) {
        forms.forEach { it.data = template }
        ticketAdapter.notifyDataSetChanged()
        showBuyBtn(shouldShowBuyBtn())
    }

    /**
     * passengerTypes must hold at least ticketCount entries, and onViewCreated builds exactly one
     * per seat.
     */
    private fun setupView(ticketCount: Int, passengerTypes: List<PassengerType?>) {
        val data = arrayListOf<TicketData>()
        repeat(ticketCount) {
            data.add(
                TicketData(
                    number = it,
                    type = passengerTypes[it]
                )
            )
        }
        // Forms kept from an earlier view are left as they are, so templates already chosen
        // survive view recreation.
        if (forms.isEmpty()) {
            forms.addAll(data)
        }

        ticketAdapter.apply {
            // Binds view type 0 with an edit callback that opens FillTicketDataActivity for the
            // tapped form.
            setDataBinder(0, TicketBinder(
                editTicket = { ticket, position ->
                    editTicketData(ticket, position)
                }
            ))
        }
        requireView().ticketRecycler
            .apply {
                adapter = ticketAdapter
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(VerticalSpaceItemDecoration(resources, 1))
            }

        showBuyBtn(shouldShowBuyBtn())

        requireView().templateRecycler.apply {
            adapter = templateAdapter
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(VerticalSpaceItemDecoration(resources, 1, paddingDp = 0))
        }
    }

    /*
    * All Templates in forms are filled -> true
    *
    * */
    private fun shouldShowBuyBtn() = !forms.any { it.data == null }

    /**
     * Also reinstalls the click listener on every call. The body is built at click time, so it
     * reflects the forms as they are then.
     */
    private fun showBuyBtn(show: Boolean) = with (requireView().btnToPayment) {

        visibility = getVisibility(show)
        setOnClickListener {
            val body = buildOrderBody()
            // Without an auth header the click does nothing.
            activity?.authHeader()?.let { token ->
                showProgress()
                createOrder(token, body) { response ->
                    hideProgress()
                    showPaymentFragment(response.first, response.second)
                }
            }
        }
    }

    /**
     * Passes the original arguments along with the order id, token, cost, reservation deadline in
     * milliseconds (0 when it is absent), email and phone.
     */
    private fun showPaymentFragment(
        orderResponse: CreateOrderResponse,
        reserveResponse: ReserveOrderResponse
    ) {
        fragmentManager?.apply {
            beginTransaction()
                .replace(
                    R.id.container,
                    PaymentFragment.newInstance(
                        arguments!!,
                        orderResponse.orderId!!,
                        orderResponse.token!!,
                        reserveResponse.cost!!,
                        reserveResponse.reservedUntil?.toMillis() ?: 0,
                        arguments!!.getString(ARG_EMAIL)!!,
                        arguments!!.getString(ARG_PHONE)!!
                    )
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * The pattern expects milliseconds and a time zone name. SimpleDateFormat.parse throws
     * ParseException when the text does not match.
     */
    private fun String.toMillis(): Long {
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSz",
            Locale.getDefault()
        )
        return sdf.parse(this).time
    }

    /**
     * Only a RESULT_OK result changes forms. With the apply-for-all flag every form gets the
     * template; otherwise only the returned position does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var position = -1
        if (resultCode == Activity.RESULT_OK) {
            position = data?.getIntExtra(FillTicketDataActivity.TICKET_POSITION_KEY, -1) ?: -1
            val template = data?.getParcelableExtra<Template>(FillTicketDataActivity.DATA_PASSENGER_KEY)
            val forAll = data?.getBooleanExtra(FillTicketDataActivity.SHOULD_APPLY_FOR_ALL_KEY, false) ?: false
            if (forAll) {
                forms.forEach {
                    it.data = template
                }
                ticketAdapter.notifyDataSetChanged()
            } else {
                forms[position].data = template
                ticketAdapter.notifyItemChanged(position)
            }
            showBuyBtn(shouldShowBuyBtn())
            log("onActivityResult, ticketPosition: $position, dataTemplate: " +
                    "$template, shouldApplyForAll: $forAll")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_ticket_data, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset because the fragment object keeps its fields when its view is recreated.
        ticketsCount = 0
        tickets = arguments?.getParcelableArrayList(ARG_ORDER)!!
        val passengerTypes = arrayListOf<PassengerType?>()
        // For example, tickets with counts 2 and 1 give ticketsCount 3 and three passenger types,
        // the first tariff's type twice and then the second's.
        tickets.forEach { ticket ->
            ticketsCount += ticket.count
            repeat(ticket.count) {
                passengerTypes.add(ticket.ticketMenu.passengerType)
            }
        }
        // The service is created before setupView, because the pay click uses it through
        // createOrder.
        service = activity?.getService(compositeDisposable)
        setupView(ticketsCount, passengerTypes)
        // The callback hides the progress that fetchTemplates showed and replaces the template
        // list.
        fetchTemplates {
            hideProgress()
            templates.clear()
            templates.addAll(it.templates)
            templateAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Success delivers a pair of create and reserve responses. On failure, progress is hidden and
     * the error is only logged.
     */
    private fun createOrder(token: String, body: CreateOrderBody,
                            onSuccess: (Pair<CreateOrderResponse, ReserveOrderResponse>) -> Unit) {
        service?.createOrder(
            token,
            body,
            { onSuccess(it) }
        ) { error ->
            hideProgress()
            // Reads the error body as an OrderError for the log line.
            val errorBody = (error as RetrofitException).getErrorBodyAs(OrderError::class.java)
            val message = errorBody?.message
            log("loginUser: $errorBody, message: $message")
            error.printStackTrace()
        }
    }
}
