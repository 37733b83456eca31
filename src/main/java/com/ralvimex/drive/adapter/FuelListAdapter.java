/*
 * Lists fuel requests with request number, trip date and amounts. Only rows whose status is "2"
 * show a checkbox and the approved amount. Checked request IDs are kept in the static arrlist,
 * which is shared by all instances and used to restore check marks when rows are rebound. Each
 * toggle reports "Add" or "Sub" with the approved amount to CheckBoxClickListener, so the host
 * keeps the running total.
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
import com.ralvimex.drive.model.FuelListModel;

import java.util.ArrayList;

/**
 * Fuel Request Adapter
 */

public class FuelListAdapter extends RecyclerView.Adapter<FuelListAdapter.MyViewHolder> {

    public interface CheckBoxClickListener{
        void onCheckBoxClickListener(String code, int amt);
    }
    /**
     * Static, so selections outlive this adapter and any screen until other code clears the list.
     */
    public static ArrayList<String> arrlist=new ArrayList<>();

    private FragmentActivity context;
    private ArrayList data;
    private FuelListModel fuelListModel = null;

    CheckBoxClickListener checkBoxClickListener;



    public FuelListAdapter(FragmentActivity activity, ArrayList data, CheckBoxClickListener checkBoxClickListener ) {
        this.context = activity;
        this.data = data;
        this.checkBoxClickListener           = checkBoxClickListener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list, so one row is still bound. data.get(0) then throws inside
        // onBindViewHolder's try, and that row keeps its layout's default text.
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
                    // The model comes from the checkbox tag set during the latest bind, not from
                    // position, so a recycled row acts on the item it currently shows.
                    FuelListModel item = (FuelListModel) cb.getTag();


                    if (cb.isChecked()){
                        // The contains check stops repeated checks from adding the same ID twice,
                        // since remove deletes only one occurrence.
                        if (!arrlist.contains(item.getRequestId())) {
                            arrlist.add(item.getRequestId());
                        }
                        // The approved amount is sent in both directions. Checking a 200 row sends
                        // ("Add",200) and unchecking it sends ("Sub",200).
                        checkBoxClickListener.onCheckBoxClickListener("Add",item.getApprovedFuelAmount());
                    }else {
                        arrlist.remove(item.getRequestId());
                        checkBoxClickListener.onCheckBoxClickListener("Sub",item.getApprovedFuelAmount());
                    }
                }
            });
            fuelListModel = null;
            fuelListModel = (FuelListModel) data.get(position);
            holder.txt_RequestNo.setText(fuelListModel.getRequestId());
            holder.txt_TripDate.setText(fuelListModel.getTripDate());

            holder.checkBox_Status.setTag(fuelListModel);
            // Restores the check mark from arrlist. setChecked does not fire the OnClickListener,
            // so rebinding never re-reports amounts.
            holder.checkBox_Status.setChecked(arrlist.contains(fuelListModel.getRequestId()));
            // Only status "2" rows are selectable and show both the requested and the approved
            // amount. Every other status hides the checkbox and shows the requested amount only.
            switch (fuelListModel.getFuelStatus()){
                case "2":
                    // Approved
                    holder.checkBox_Status.setVisibility(View.VISIBLE);
                    holder.txt_FuelAmt.setText("ReqAmt: "+fuelListModel.getFuelCharge()+"\n"+"ApprovedAmt: "+fuelListModel.getApprovedFuelAmount());
                    break;
                default:
                    holder.checkBox_Status.setVisibility(View.GONE);
                    holder.txt_FuelAmt.setText("ReqAmt: "+fuelListModel.getFuelCharge());
                    break;
            }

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
