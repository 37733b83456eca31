/*
 * Shows the rejected fuel requests from the shared DriveFuelRequest.rejectedList, using the same
 * layout and the same steps as the pending screen. onCreateView inflates the view, initialize
 * stores the message text and list and hides the bottom bar, and setListData then shows either the
 * list or the no-request message. The view fields are read with !!, so setListData relies on
 * initialize having run for the current view.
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

class FuelRejected : Fragment(), View.OnClickListener {
    private var list: RecyclerView? = null
    private var adapter: FuelListAdapter? = null
    private var txt_fuelmsg: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.activity_infuelapproved, container, false)
        initialize(view)
        setListData()
        return view
    }

    private fun initialize(view: View) {

        txt_fuelmsg = view.findViewById(R.id.txt_norequest)
        val bottom_layout = view.findViewById<View>(R.id.LL_fuelbottom)
        bottom_layout.visibility = View.GONE
        // The explicit cast throws if the view with this id is missing or is not a RecyclerView.
        list = view.findViewById(R.id.list_fuelrequest) as RecyclerView

    }

    fun setListData() {
        try {
            // A size of 0 shows only the message; one or more entries show only the list.
            if (DriveFuelRequest.rejectedList.size > 0) {
                list!!.visibility = View.VISIBLE
                txt_fuelmsg!!.visibility = View.GONE
                val layoutManager = LinearLayoutManager(activity)
                list!!.layoutManager = layoutManager
                // activity!! throws when the fragment is detached, and the exception ends up in
                // the catch below.
                list!!.addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
                list!!.itemAnimator = DefaultItemAnimator()
                // The adapter receives the shared rejectedList itself and null as its third
                // argument.
                adapter = FuelListAdapter(activity, DriveFuelRequest.rejectedList, null)
                list!!.adapter = adapter
            } else {

                list!!.visibility = View.GONE
                txt_fuelmsg!!.visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            // Errors are only printed; nothing is retried and the visibility already set stays as
            // it is.
            e.printStackTrace()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {


        }

    }
}
