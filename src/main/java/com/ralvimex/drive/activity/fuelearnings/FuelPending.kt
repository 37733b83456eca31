/*
 * Shows the pending fuel requests from the shared DriveFuelRequest.pendingList as a vertical list
 * with dividers, or a no-request message when that list is empty. onCreateView inflates the
 * layout, then initialize finds the views and hides the bottom bar, then setListData picks between
 * list and message. setListData dereferences the view fields with !!, so it depends on initialize
 * having run on the current view first.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.FuelListAdapter

class FuelPending : Fragment() {

    private var list_fuelRequest: RecyclerView? = null
    private var adapter: FuelListAdapter? = null
    private var txt_fuelMsg: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view: View = inflater.inflate(R.layout.activity_infuelapproved, container, false)
        initialize(view)
        setListData()
        return view
    }

    private fun initialize(view: View) {

        val bottom_layout = view.findViewById<View>(R.id.LL_fuelbottom)
        // The layout's bottom bar is not used on this screen, so it is removed from layout, not
        // just made invisible.
        bottom_layout.visibility = View.GONE

        list_fuelRequest = view.findViewById<RecyclerView>(R.id.list_fuelrequest)
        txt_fuelMsg = view.findViewById(R.id.txt_norequest)
    }

    fun setListData() {
        try {
            // An empty list shows only the message; any size above zero shows only the list.
            if (DriveFuelRequest.pendingList.size > 0) {
                list_fuelRequest!!.visibility = View.VISIBLE
                txt_fuelMsg!!.visibility = View.GONE
                val layoutManager = LinearLayoutManager(getActivity())
                list_fuelRequest!!.setLayoutManager(layoutManager)
                // getActivity()!! throws if the fragment is not attached, and the catch below then
                // only logs it.
                list_fuelRequest!!.addItemDecoration(
                    DividerItemDecoration(
                        getActivity()!!,
                        DividerItemDecoration.VERTICAL
                    )
                )
                list_fuelRequest!!.itemAnimator = DefaultItemAnimator()
                // The adapter is handed the shared pendingList itself, with null as its third
                // argument.
                adapter = FuelListAdapter(getActivity(), DriveFuelRequest.pendingList, null)
                list_fuelRequest!!.adapter = adapter
            } else {
                list_fuelRequest!!.visibility = View.GONE
                txt_fuelMsg!!.visibility = View.VISIBLE
            }

        } catch (e: Exception) {

            // Any failure, such as a null view field, is only printed, so the screen keeps
            // whatever visibility was set before the failure.
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
