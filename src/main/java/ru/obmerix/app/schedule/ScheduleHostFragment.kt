/*
 * Loads routes grouped by region and shows one ViewPager tab per region. onViewCreated builds the
 * service from the host activity with the base fragment's compositeDisposable, then fetchRoutes
 * shows progress and asks for the routes. On success progress is hidden and setupPager adds a
 * ScheduleFragment page for each region. On failure, a 403 response or error code 10 starts silent
 * re-authentication; any other error shows a dialog whose retry repeats the request with the same
 * success callback.
 */
package ru.obmerix.app.schedule

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.obmerix.app.R
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.adapter.MyFragmentPagerAdapter
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.schedule.model.Region
import ru.obmerix.app.schedule.model.RoutesResponse
import ru.obmerix.app.schedule.service.ScheduleApiInterface
import ru.obmerix.app.schedule.service.ScheduleService
import ru.obmerix.app.schedule.service.ScheduleServiceInterface
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity
import io.reactivex.disposables.CompositeDisposable

class ScheduleHostFragment: BaseFragment() {

    override val _tag: String = ScheduleHostFragment::class.java.simpleName

    /**
     * Stays null if there was no activity in onViewCreated, and then getRoutes sends no request at
     * all.
     */
    private var service: ScheduleServiceInterface? = null

    override fun showProgress() {
        showProgressInActivity()
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.nav_schedule)
        service = activity?.getService(compositeDisposable)

        fetchRoutes()
    }

    private fun fetchRoutes() {
        showProgress()

        getRoutes { routes ->
            hideProgress()
            setupPager(routes.regions)
        }
    }

    private fun getRoutes(onSuccess: (RoutesResponse) -> Unit) {
        service?.routes(onSuccess) { error ->
            activity?.let { activity ->
                val errorHandler = ErrorHandlerHelper.instance
                hideProgress()
                // The handler requires every error to be a RetrofitException; any other type makes
                // this cast throw.
                val retrofitError = error as RetrofitException
                val errorBody = retrofitError.getErrorBodyAs(CometaErrorB::class.java)
                // 403 or error code 10 means the session has expired: re-authenticate silently
                if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                    errorHandler.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                } else {
                    // The retry does not show progress again, but a successful retry still runs
                    // onSuccess, which builds the pager.
                    showErrorDialog(errorBody?.message) { getRoutes(onSuccess) }
                    error.printStackTrace()
                }
            }
        }
    }

    private fun setupPager(list: List<Region>) {
        val adapter = MyFragmentPagerAdapter(childFragmentManager)
        for (region in list) {
            // Each region gets its own copy of its routes. A missing id becomes 0 and a missing
            // name gives an empty tab title.
            adapter.addFragment(ScheduleFragment.newInstance(ArrayList(region.routes), region.id ?: 0), region.name ?: "")
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The adapter is set first, so the tabs are built from its page titles.
        tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // With exactly one region, the indicator height is set to 0 so the lone tab shows no
        // underline.
        if (list.size == 1)
            tabLayout.setSelectedTabIndicatorHeight(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule_host, container, false)
    }

    companion object {
        const val ARG_PARAM_STRING = "paramString"
        const val ARG_PARAM_INT = "paramInt"

        fun newInstance(paramString: String, paramInt: Int) = ScheduleHostFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM_STRING, paramString)
                putInt(ARG_PARAM_INT, paramInt)
            }
        }
    }
}

/**
 * Each call makes a new ScheduleService around a Retrofit API from RetrofitManager and hands it
 * the given disposable container.
 */
fun Context.getService(compositeDisposable: CompositeDisposable): ScheduleServiceInterface =
    ScheduleService(
        RetrofitManager.createService(this, ScheduleApiInterface::class.java),
        compositeDisposable
    )
