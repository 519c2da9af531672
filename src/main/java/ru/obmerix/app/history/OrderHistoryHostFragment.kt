/*
 * Shows a two-tab screen of order history and keeps a locally stored copy of the orders in sync
 * with the server. After the view is created, the fragment reads its arguments, builds the
 * service, starts a fetch and wires the update button and the pager. A successful fetch saves the
 * orders to Realm, records the update time and tells the visible tab that data has arrived. Tabs
 * selected later read the shared isDataFetched flag when they appear. Failures either trigger
 * silent re-authentication or show an error dialog with a retry.
 */
package ru.obmerix.app.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import io.reactivex.disposables.CompositeDisposable

import ru.obmerix.app.R
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.adapter.MyFragmentPagerAdapter
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.RealmBaseFragment
import ru.obmerix.app.detail.adapter.SimpleOnPageChangeListener
import ru.obmerix.app.history.model.ORDER_HISTORY_NESTED_TYPE
import ru.obmerix.app.history.model.ORDER_HISTORY_SECTION_TYPE
import ru.obmerix.app.history.model.OrderHistoryResponse
import ru.obmerix.app.history.service.OrderHistoryApiInterface
import ru.obmerix.app.history.service.OrderHistoryService
import ru.obmerix.app.history.service.OrderHistoryServiceInterface
import ru.obmerix.app.history.service.realm.saveOrders
import ru.obmerix.app.ticket.choose.presenter.formatDate
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.getDateUpdateOrderHistory
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.isAuthorized
import ru.obmerix.app.utils.saveDateUpdateOrderHistory
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity

class OrderHistoryHostFragment : RealmBaseFragment() {

    companion object {
        private const val ARG_PARAM_IS_ACTIVE = "paramIsActive"
        private const val ARG_PARAM_ORDER_ID = "paramOrderId"

        /**
         * Stores both values in the arguments bundle; onViewCreated reads them back, falling back
         * to true and 0.
         */
        fun newInstance(isActive: Boolean, orderId: Int): OrderHistoryHostFragment {
            val orderHistoryHostFragment = OrderHistoryHostFragment()
            val args = Bundle().apply {
                putBoolean(ARG_PARAM_IS_ACTIVE, isActive)
                putInt(ARG_PARAM_ORDER_ID, orderId)
            }
            orderHistoryHostFragment.arguments = args
            return orderHistoryHostFragment
        }
    }

    override val _tag: String = OrderHistoryHostFragment::class.java.simpleName
    private var isActive: Boolean = true
    private var orderId: Int = 0
    /**
     * Starts false and turns true after the first successful fetch; pages are told this value
     * whenever they become visible.
     */
    var isDataFetched = false
    private var service: OrderHistoryServiceInterface? = null

    /**
     * Quietly does nothing when the fragment has no activity or there is no auth header, so no
     * progress is shown in those cases.
     */
    private fun fetchOrderHistory() {
        val mContext = activity ?: return
        val authToken = mContext.authHeader() ?: return
        mContext.getAccount().isAuthorized
        showProgress()
        getOrderHistory(authToken, isActive, orderId, { orderHistory ->
            hideProgress()
            isDataFetched = true
            // Finds the visible page by the tag pattern android:switcher:<pager id>:<position>;
            // only an OrderHistoryFragment found this way is notified.
            val frgCurrent =
                childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:" + view!!.findViewById<ViewPager>(R.id.viewPager).currentItem)
            if (frgCurrent is OrderHistoryFragment) {
                frgCurrent.onDataFetched(isDataFetched)
            }
            // map is used to change each order in place and pass it on: each order is tagged with
            // the section and nested types, and its trip date string becomes epoch milliseconds
            // before the list is saved.
            orderHistory.orders?.map {
                it.sectionType = ORDER_HISTORY_SECTION_TYPE
                it.nestedType = ORDER_HISTORY_NESTED_TYPE
                it.tripDateLong = it.tripDate?.let { tripDate -> tripDate.parseDate() }
                it
            }?.let {
                realm.saveOrders(it)
            }
            activity?.saveDateUpdateOrderHistory(Calendar.getInstance().timeInMillis)
            setUpdateDate()
        })
    }

    private fun setUpdateDate() {
        // Uses the current time when no update time is stored or the activity is gone, so the
        // label always shows a date.
        val dateLast = activity?.getDateUpdateOrderHistory() ?: Calendar.getInstance().timeInMillis
        view!!.findViewById<Button>(R.id.btnUpdate).text =
            getString(R.string.format_lats_update, dateLast.formatDate("dd.MM.yyyy, HH:mm"))
    }

    private fun setupPager() {
        val adapterPager = MyFragmentPagerAdapter(childFragmentManager).apply {
            addFragment(
                OrderHistoryFragment.newInstance(true),
                getString(R.string.tab_title_orders_new)
            )
            addFragment(
                OrderHistoryFragment.newInstance(false),
                getString(R.string.tab_title_orders_used)
            )
        }
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = adapterPager
        view!!.findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : SimpleOnPageChangeListener() {
                // Pages created or shown after the fetch finished would otherwise miss the
                // notification, so each newly selected page receives the current flag.
                override fun onPageSelected(position: Int) {
                    val frgCurrent =
                        childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position")
                    if (frgCurrent is OrderHistoryFragment) {
                        frgCurrent.onDataFetched(isDataFetched)
                    }
                }

            })
        // Called after the adapter is set, so the tabs take their titles from the two pages.
        view!!.findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(view!!.findViewById(R.id.viewPager))
    }

    private fun setupView() {
        setUpdateDate()
        view!!.findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            fetchOrderHistory()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_history_host, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isActive = arguments?.getBoolean(ARG_PARAM_IS_ACTIVE) ?: true
        orderId = arguments?.getInt(ARG_PARAM_ORDER_ID) ?: 0
        // The service is built before the first fetch, because getOrderHistory skips the request
        // while service is null.
        service = activity?.getService(compositeDisposable)
        // The fetch starts before setupView and setupPager; its success callback later reads the
        // pager and the update button from the view.
        fetchOrderHistory()
        setupView()
        setupPager()
    }

    internal fun getOrderHistory(
        auth: String,
        isActive: Boolean,
        orderId: Int,
        onSuccess: (OrderHistoryResponse) -> Unit
    ) {
        // The error callback hides the progress first, whichever branch follows.
        service?.orderHistory(auth, isActive, orderId, onSuccess) { throwable ->
            activity?.let {
                ErrorHandlerHelper.instance.apply {
                    this@OrderHistoryHostFragment.hideProgress()
                    // The cast requires the service to report every failure as a
                    // RetrofitException.
                    val retrofitException = throwable as RetrofitException
                    val errorBody = retrofitException.getErrorBodyAs(CometaErrorB::class.java)
                    // An HTTP 403 or a body errorCode of 10 leads to silent re-authentication with
                    // an empty result callback, so the request is not retried here.
                    if (retrofitException.response?.code() == 403 || (errorBody?.errorCode == 10)) {
                        startSilentAuth(it, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                    } else {
                        this@OrderHistoryHostFragment.showErrorDialog(errorBody?.message) {
                            // The retry resends the same arguments and reuses the same success
                            // callback, so a later success runs the full save path.
                            getOrderHistory(auth, isActive, orderId, onSuccess)
                        }
                        throwable.printStackTrace()
                    }
                }
            }
        }
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun showProgress() {
        showProgressInActivity()
    }

}

/**
 * Creates the Retrofit API for this context and wraps it in a service that registers its
 * subscriptions on the given composite.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): OrderHistoryServiceInterface {
    val apiService =
        RetrofitManager.createService(this, OrderHistoryApiInterface::class.java)
    return OrderHistoryService(apiService, compositeDisposable)
}

/**
 * Parses with the default locale and time zone, so a plain date becomes the epoch milliseconds of
 * midnight on that day in the device's zone.
 */
fun String.parseDate(formatStr: String = "yyyy-MM-dd"): Long {
    val sdf = SimpleDateFormat(formatStr, Locale.getDefault())
    val date = sdf.parse(this)
    return date.time
}
