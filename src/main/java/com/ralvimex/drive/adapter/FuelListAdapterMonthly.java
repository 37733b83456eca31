/*
 * Lists monthly fuel entries with ID, date and approved litres, and every row has a checkbox.
 * Checked IDs are kept in the static arrlist, which is shared across instances and restores check
 * marks on rebind. Each toggle reports "Add" or "Sub" with the approved litres as a Float, so the
 * host can keep a running total.
 */
package com.ralvimex.drive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.FuelListModelMonthly;

import java.util.ArrayList;

/**
 * Monthly Fuel Request Adapter
 */

public class FuelListAdapterMonthly extends RecyclerView.Adapter<FuelListAdapterMonthly.MyViewHolder> {

    public interface CheckBoxClickListener{
        void onCheckBoxClickListener(String Month, Float amt);
    }
    /**
     * Static, so selections persist across adapter instances until other code clears them.
     */
    public static ArrayList<String> arrlist=new ArrayList<>();

    private FragmentActivity context;
    private ArrayList<FuelListModelMonthly> data;
    private FuelListModelMonthly fuelListModel = null;

    CheckBoxClickListener checkBoxClickListener;



    public FuelListAdapterMonthly(FragmentActivity context, ArrayList<FuelListModelMonthly> data, CheckBoxClickListener checkBoxClickListener ) {
        this.context = context;
        this.data = data;
        this.checkBoxClickListener           = checkBoxClickListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row. Its bind throws at data.get(0) inside the try, which
        // leaves the checkbox tag null.
        return (data.size() <= 0) ? 1 : data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_fuel_request, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            holder.checkBox_Status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    FuelListModelMonthly item = (FuelListModelMonthly) cb.getTag();
                    // The tag is null when the bind failed before it was set. The click is then
                    // ignored rather than reported.
                    if (item == null) {
                        return;
                    }


                    if (cb.isChecked()){
                            // Adds without a duplicate check. remove deletes one occurrence per
                            // uncheck.
                            arrlist.add(item.getId());
                        // getApprovedLitre must be numeric text, so "12.5" becomes 12.5f. A
                        // non-numeric value throws from the click handler, which has no catch.
                        checkBoxClickListener.onCheckBoxClickListener("Add",Float.parseFloat(item.getApprovedLitre()));
                    }else {
                        arrlist.remove(item.getId());
                        checkBoxClickListener.onCheckBoxClickListener("Sub",Float.parseFloat(item.getApprovedLitre()));
                    }
                }
            });
            fuelListModel = null;
            // The tag is cleared first, so a failure in the next lines leaves no stale model for
            // the click guard to act on.
            holder.checkBox_Status.setTag(null);
            fuelListModel = data.get(position);
            holder.txt_RequestNo.setText(fuelListModel.getId());
            holder.txt_TripDate.setText(fuelListModel.getDate());

            holder.checkBox_Status.setTag(fuelListModel);
            // Restores the check mark from arrlist. setChecked does not trigger the click
            // listener, so no amount is re-reported.
            holder.checkBox_Status.setChecked(arrlist.contains(fuelListModel.getId()));

            holder.txt_FuelAmt.setText(fuelListModel.getApprovedLitre());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_RequestNo, txt_TripDate,txt_FuelAmt;
        CheckBox checkBox_Status;
        public MyViewHolder(View vi) {
            super(vi);
            this.txt_RequestNo   = vi.findViewById(R.id.txt_requestno);
            this.txt_TripDate    = vi.findViewById(R.id.txt_tripdate);
            this.txt_FuelAmt     = vi.findViewById(R.id.txt_fuelamt);
            this.checkBox_Status =vi.findViewById(R.id.checkBox_status);
        }

    }


}
