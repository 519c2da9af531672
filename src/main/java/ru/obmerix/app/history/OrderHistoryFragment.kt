/*
 * Shows a list of active or used orders from Realm and switches between loading, empty and data
 * views. The orders query is created lazily on first use, after onViewCreated has read isActive
 * from the arguments, and its change callback feeds handleState. ViewStateController calls back
 * into the onShow methods, which toggle the empty message and the recycler. A tickets button in a
 * row opens TicketDetailFragment for that order.
 */
package ru.obmerix.app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.OrderedRealmCollection

import ru.obmerix.app.R
import ru.obmerix.app.common.base.OnViewStateChangedListener
import ru.obmerix.app.common.base.RealmBaseFragment
import ru.obmerix.app.common.base.ViewStateController
import ru.obmerix.app.detail.TicketDetailFragment
import ru.obmerix.app.history.adapter.HistoryHostAdapter
import ru.obmerix.app.history.adapter.HistoryHostDataBinder
import ru.obmerix.app.history.model.ORDER_HISTORY_SECTION_TYPE
import ru.obmerix.app.history.model.OrderHistorySection
import ru.obmerix.app.history.service.OrderHistoryService
import ru.obmerix.app.history.service.realm.getOrders
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration

class OrderHistoryFragment : RealmBaseFragment(), OnViewStateChangedListener {

  companion object {

    const val ARG_PARAM_ORDER_ID = "paramOrderId"
    const val ARG_PARAM_IS_ACTIVE = "paramIsActive"

    /**
     * onViewCreated reads this flag back; if it is missing, the fragment falls back to active
     * orders.
     */
    fun newInstance(isActive: Boolean): OrderHistoryFragment {
      return OrderHistoryFragment().apply {
        arguments = Bundle().apply {
          putBoolean(ARG_PARAM_IS_ACTIVE, isActive)
        }
      }
    }
  }

  override val _tag: String = OrderHistoryService::class.java.simpleName

  private var isActive = true
  private val state = ViewStateController(this)
  private var isDataFetched = false
  /**
   * Lazy so that the query uses isActive after onViewCreated has read it; touching orders or
   * hostAdapter earlier would query with the default true and keep that result.
   */
  private val orders: OrderedRealmCollection<OrderHistorySection> by lazy {
    realm.getOrders(isActive) { data -> handleState(data) }
  }
  private val hostAdapter: HistoryHostAdapter by lazy { HistoryHostAdapter(orders) }

  private var onSectionClicked: ((section: OrderHistorySection, position: Int, byButton: Boolean) -> Unit)? = null

  /**
   * Adds the replacement to the back stack so that back returns to this list. It does nothing when
   * the fragment has no activity.
   */
  private var onBtnTicketsClicked: (orderId: Int) -> Unit = { orderId ->

    activity?.supportFragmentManager?.apply {

    beginTransaction().apply {
      replace(R.id.container, TicketDetailFragment.newInstance(orderId))
      addToBackStack(null)
    }.commit()
  }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

    return inflater.inflate(R.layout.fragment_order_history, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This must run before setupRecycler, whose use of hostAdapter first builds the orders query.
    isActive = arguments?.getBoolean(ARG_PARAM_IS_ACTIVE) ?: true

    setTitle(R.string.nav_orders)

    requireView().findViewById<TextView>(R.id.emptyMessage).apply {
      val message = if (isActive) R.string.message_empty_recycler
                    else          R.string.message_empty_recycler_used

      text = getString(message)
    }

    setupRecycler()
  }

  private fun setupRecycler() {

    hostAdapter.setDataBinder(
      ORDER_HISTORY_SECTION_TYPE,
      HistoryHostDataBinder(onBtnTicketsClicked, onSectionClicked)
    )

    requireView().findViewById<RecyclerView>(R.id.hostRecycler).apply {
      ViewCompat.setNestedScrollingEnabled(this, false)
      adapter = hostAdapter
      layoutManager = LinearLayoutManager(activity)
      addItemDecoration(VerticalSpaceItemDecoration(resources, 1))
    }
  }

  /**
   * Records whether a fetch has finished and re-evaluates the state with the current orders, so an
   * empty result turns loading into empty.
   */
  fun onDataFetched(isDataFetched: Boolean) {
    this.isDataFetched = isDataFetched
    handleState(orders)
  }

  /**
   * Size 0 before a fetch shows loading, size 0 after a fetch shows empty, and any rows show data.
   * For example, 0 rows with isDataFetched false gives loading.
   */
  private fun handleState(orders: OrderedRealmCollection<OrderHistorySection>) {
    if ((orders.size == 0) && isDataFetched) {
      state.showEmpty()
    }
    if ((orders.size == 0) && !isDataFetched) {
      state.showLoading()
    }
    if (orders.size > 0) {
      state.showData()
    }

    log("isDataFetched: $isDataFetched, size: ${orders.size}")
  }

  /**
   * Loading hides both the empty message and the list; onShowError does the same.
   */
  override fun onShowLoading() {
    requireView().findViewById<TextView>(R.id.emptyMessage)?.visibility = getVisibility(false)
    requireView().findViewById<RecyclerView>(R.id.hostRecycler)?.visibility = getVisibility(false)
  }

  override fun onShowEmpty() {
    requireView().findViewById<TextView>(R.id.emptyMessage)?.visibility = getVisibility(true)
    requireView().findViewById<RecyclerView>(R.id.hostRecycler)?.visibility = getVisibility(false)
  }

  override fun onShowError() {
    requireView().findViewById<TextView>(R.id.emptyMessage)?.visibility = getVisibility(false)
    requireView().findViewById<RecyclerView>(R.id.hostRecycler)?.visibility = getVisibility(false)
  }

  override fun onShowData() {
    requireView().findViewById<TextView>(R.id.emptyMessage)?.visibility = getVisibility(false)
    requireView().findViewById<RecyclerView>(R.id.hostRecycler)?.visibility = getVisibility(true)
  }
}
