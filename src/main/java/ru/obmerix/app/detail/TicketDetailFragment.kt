/*
 * Shows the tickets of one order as a swipeable pager of ticket pages, with the selected ticket's
 * HTML shown in a WebView. onViewCreated sets up the service and orderId, configures WebView
 * caching and fetches the order's tickets. Each fetched ticket gets its HTML URL, QR picture URL
 * and orderId filled in before it is saved to Realm. Each onResume reads the order's tickets from
 * Realm into a new pager adapter, and onPause releases it. Choosing a page loads that ticket's
 * HTML, and the Passbook button hands the current ticket's pass URL to another app.
 */
package ru.obmerix.app.detail

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.CompositeDisposable
import io.realm.OrderedRealmCollection
import ru.obmerix.app.R
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.RealmBaseFragment
import ru.obmerix.app.common.realm.RealmPagerAdapter
import ru.obmerix.app.detail.adapter.QRCodePagerAdapter
import ru.obmerix.app.detail.adapter.SimpleOnPageChangeListener
import ru.obmerix.app.detail.service.TicketDetailApiInterface
import ru.obmerix.app.detail.service.TicketDetailService
import ru.obmerix.app.detail.service.TicketDetailServiceInterface
import ru.obmerix.app.detail.service.realm.realmGetTickets
import ru.obmerix.app.detail.service.realm.realmSaveTickets
import ru.obmerix.app.history.model.OrderTicketsResponse
import ru.obmerix.app.history.model.Ticket
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getAccount
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.isAuthorized
import ru.obmerix.app.utils.showProgressInActivity
import ru.obmerix.app.utils.dp
import ru.obmerix.app.utils.isNetworkAvailable
import ru.obmerix.app.utils.showErrorDialog

/**
 * The tickets field is shared by the page listener and sendToPassbook, so both act on the
 * collection read by the latest setupViewPager.
 */
class TicketDetailFragment : RealmBaseFragment() {
    override val _tag: String = TicketDetailFragment::class.java.simpleName
    /**
     * Null until onViewCreated reads the arguments. Later code unwraps it with !!, so every such
     * use must come after onViewCreated. If the arguments are present but lack the key,
     * Bundle.getInt gives 0.
     */
    private var orderId: Int? = null
    /**
     * Built in onViewCreated from the host activity. It stays null if the fragment has no activity
     * at that point.
     */
    private var service: TicketDetailServiceInterface? = null
    private lateinit var tickets: OrderedRealmCollection<Ticket>
    /**
     * Assigned on every resume and released on every pause, so it is only valid between those two
     * calls.
     */
    private lateinit var pagerAdapter: RealmPagerAdapter<Ticket>

    /**
     * Needs an activity, service and orderId. Without an activity nothing is requested.
     */
    private fun fetchOrderTickets() {
        activity?.let { activity ->
            activity.getAccount().isAuthorized
            showProgress()
            // The !! throws if authHeader returns null.
            getOrderTickets(activity.authHeader()!!, orderId!!) { orderTickets ->
                hideProgress()
                // A response with a null ticket list saves nothing.
                orderTickets.tickets?.let { tickets ->
                    // need calculate URL
                    realm.realmSaveTickets(tickets.map { ticket ->
                        ticket.htmlUrl = getHtmlUrl(ticket)
                        ticket.qrUrl = getQRUrl(ticket)
                        // The id stamped here is the same one setupViewPager later passes to
                        // realmGetTickets.
                        ticket.orderId = orderId
                        ticket
                    })
                }
            }
        }
    }

    /**
     * Each call shows progress again, including every retry started from the error branch. If
     * service is null, no request is made.
     */
    fun getOrderTickets(auth: String, orderId: Int, onSuccess: (OrderTicketsResponse) -> Unit) {
        showProgress()
        service?.orderTickets(auth, orderId,
            onSuccess, { error ->
                val onReauthorized = { _: Int, newAuth: String ->
                    getOrderTickets(newAuth, orderId, onSuccess)
                }
                // An error that arrives after the fragment has lost its activity is dropped
                // without any dialog or retry.
                activity?.let { context ->
                    hideProgress()
                    val retrofitError = error as RetrofitException
                    val errorBody = retrofitError.getErrorBodyAs(CometaErrorB::class.java)
                    // 403 or error code 10 means the session expired: re-authorize silently and retry
                    if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                        ErrorHandlerHelper.instance.startSilentAuth(context, ErrorHandlerHelper.REQUEST_CODE, onReauthorized)
                    } else {
                        // The dialog's action repeats the request with the old auth header, so the
                        // user can retry without leaving the screen.
                        showErrorDialog(errorBody?.message) {
                            getOrderTickets(auth, orderId, onSuccess)
                        }
                        error.printStackTrace()
                    }
                }
            })
    }

    /**
     * Null token or ticketGuid values are passed as empty strings. Uses the "ahtml" kind, whereas
     * sendToPassbook uses "passbook".
     */
    private fun getHtmlUrl(ticket: Ticket) =
        service!!.buildQRCodeUrl("ahtml", orderId!!, ticket.token ?: "", ticket.ticketGuid ?: "")

    private fun getQRUrl(ticket: Ticket) =
        service!!.buildQRCodePicUrl(orderId!!, ticket.token ?: "", ticket.ticketGuid ?: "")

    /**
     * Runs on every resume and rebuilds the adapter, the tab dots and the listener from a fresh
     * Realm read.
     */
    private fun setupViewPager() {
        tickets = realm.realmGetTickets(orderId!!)
        // The listener added below on the last resume goes, so each page loads its HTML once.
        requireView().findViewById<ViewPager>(R.id.pager).clearOnPageChangeListeners()
        pagerAdapter = QRCodePagerAdapter(tickets)
        requireView().findViewById<ViewPager>(R.id.pager).apply {
            adapter = pagerAdapter
        }.also { viewPager ->
            requireView().findViewById<TabLayout>(R.id.tabDots).setupWithViewPager(viewPager)
        }
        requireView().findViewById<ViewPager>(R.id.pager).apply {
            // With no activity the margin and padding fall back to 0.
            pageMargin = activity?.dp(32) ?: 0
            // Together with the 60dp side padding, this lets the neighbouring pages show at both
            // edges, 32dp away from the centred page.
            clipToPadding = false
            setPadding(activity?.dp(60)  ?: 0, 0 , activity?.dp(60)  ?: 0, 0)
        }

        requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : SimpleOnPageChangeListener() {

            // A new listener is made on each resume, so this flag starts as true again after every
            // resume.
            private var isFirstPage = true

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // the first page is never reported as selected, so select it on the first settled scroll
                if (isFirstPage && positionOffset == 0f && positionOffsetPixels == 0) {
                    onPageSelected(0)
                    isFirstPage = false
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // position comes from the pager, which is driven by the same tickets collection
                // through the adapter.
                val ticket: Ticket = tickets[position]
                val url = ticket.htmlUrl
                log("onpageSelected, url: ${url}")
                showHtml(url ?: "")
            }
        })
    }

    /**
     * Uses the ticket at the pager's current item. If there is none, for example with no tickets,
     * nothing happens.
     */
    private fun sendToPassbook() {
        tickets.elementAtOrNull(requireView().findViewById<ViewPager>(R.id.pager).currentItem)?.let { ticket ->
            val url: String? = service?.buildQRCodeUrl("passbook", orderId!!, ticket.token ?: "", ticket.ticketGuid ?: "")


            // The pkpass MIME type lets the system offer only apps that handle Apple Wallet
            // passes.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(url), "application/vnd.apple.pkpass")
            }
            val packageManager: PackageManager? = activity?.packageManager
            val list: List<ResolveInfo>? = packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            // A null list, which happens when there is no activity, takes the toast branch just
            // like an empty one.
            if (list != null && list.size > 0) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    this.activity,
                    R.string.error_no_passbook_apps,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun setupWebView() {
        // Online, cached copies are used when present and otherwise the network is used. Offline,
        // only cached ticket pages can load.
        val cacheMode = if (activity?.isNetworkAvailable() == true) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_CACHE_ONLY
        val settings = requireView().findViewById<WebView>(R.id.wvQrDetails).settings
        settings.cacheMode = cacheMode
        settings.allowFileAccess = true
        // activity!! throws if the fragment is detached. This runs from onViewCreated, where an
        // activity is expected.
        settings.setAppCachePath(activity!!.applicationContext.cacheDir.absolutePath)
        settings.setAppCacheEnabled(true)
    }

    private fun showHtml(url: String) {
        requireView().findViewById<WebView>(R.id.wvQrDetails).loadUrl(url)
        log(message = "url: ${url}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ticket_detail, container, false)
    }

    /**
     * The adapter is released on every pause and rebuilt by setupViewPager on the next resume.
     */
    override fun onPause() {
        super.onPause()
        pagerAdapter.release()
    }

    override fun onResume() {
        super.onResume()
        setupViewPager()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.also { a ->
            (a as? AppCompatActivity)?.apply {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.title = a.getString(R.string.title_fragment)
            }
        }
        // service and orderId must be set before setupWebView and fetchOrderTickets run, because
        // the fetch path unwraps both with !!.
        service = activity?.getService(compositeDisposable)
        orderId = arguments?.getInt(ARG_PARAM_ORDER_ID)
        setupWebView()
        fetchOrderTickets()
        requireView().findViewById<Button>(R.id.btnPassbook).setOnClickListener { sendToPassbook() }
    }

    override fun hideProgress() { hideProgressInActivity() }
    override fun showProgress() { showProgressInActivity() }


    companion object {
        const val ARG_PARAM_ORDER_ID = "orderId"

        /**
         * Stores orderId under ARG_PARAM_ORDER_ID, which onViewCreated reads back.
         */
        fun newInstance(orderId: Int) =
            TicketDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM_ORDER_ID, orderId)
                }
            }
    }
}

/**
 * Each call makes a new Retrofit API and service, tied to the given CompositeDisposable.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): TicketDetailServiceInterface {
    val api = RetrofitManager.createService(this, TicketDetailApiInterface::class.java)
    return TicketDetailService(api, compositeDisposable)
}
