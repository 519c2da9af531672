/*
 * Shows the routes of one region as a scrolling list and opens a route's details when it is
 * tapped. newInstance packs the routes and a region id into the fragment arguments. onViewCreated
 * reads the routes back, falling back to an empty list, and only then builds the RecyclerView,
 * because the adapter needs them. A tap on a route with an id swaps in the detail fragment for
 * that id.
 */
package ru.obmerix.app.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.obmerix.app.R
import ru.obmerix.app.schedule.model.Route
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration

class ScheduleFragment : Fragment() {

    /**
     * Assigned in onViewCreated before setupRecycler runs; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var routes: ArrayList<Route>

    companion object {
        const val ARG_PARAM_REG_ID = "paramRegionId"
        const val ARG_PARAM_ROUTES = "paramRoutes"

        fun newInstance(routes: ArrayList<Route>, regionId: Int) =
            ScheduleFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_PARAM_ROUTES, routes)
                    putInt(ARG_PARAM_REG_ID, regionId)
                }
            }
    }

    private fun setupRecycler() {
        // A null route id is ignored. Otherwise the detail screen replaces the container and joins
        // the back stack, so Back returns to this list.
        val adapter = ScheduleAdapter(routes) {routeId ->
            routeId?.let {

                activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.container, ScheduleDetailFragment.newInstance(routeId))
                    ?.addToBackStack(null)
                    ?.commit()
            }
        }

        // requireView throws if there is no view yet, so this must only run from onViewCreated or
        // later.
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(activity)
            this.addItemDecoration(VerticalSpaceItemDecoration(resources, 1, bottomSpace = 0))
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.nav_schedule)
        // Missing arguments or a missing list give an empty list, so the screen shows no rows.
        routes = arguments?.getParcelableArrayList<Route>(ARG_PARAM_ROUTES) ?: arrayListOf()

        setupRecycler()
    }
}
