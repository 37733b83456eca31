/*
 * Shows one row per monthly earnings summary: month name, trip count, total amount and a
 * view-details action. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from
 * the adapter's own copy of the list. Tapping view-details passes that row's totals, month and
 * year to the listener given at construction. A stored preference flag can hide the amount.
 */
package com.ralvimex.drive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.FuelMyEarningsModel;
import com.ralvimex.drive.utilities.SharedPreference;

import java.util.ArrayList;

public class FuelMyEarningsAdapter extends RecyclerView.Adapter<FuelMyEarningsAdapter.ViewHolder> {
    private MyEarningsonClickListener listener;
    Context context;
    /**
     * Scratch reference reassigned on every bind and every click, so it holds no per-row state;
     * the click handler reads its row's model from the view tag instead.
     */
    private FuelMyEarningsModel requestModel=null;
    /**
     * Assigned in each ViewHolder constructor, so it is set before the first onBindViewHolder
     * reads it.
     */
    SharedPreference sharedPreference;
    private ArrayList<FuelMyEarningsModel>myEarningData;

    public FuelMyEarningsAdapter(Context context,ArrayList<FuelMyEarningsModel>arrayList,
                                 MyEarningsonClickListener myEarningsonClickListener){
        this.context=context;
        LayoutInflater.from(context);
        this.listener=myEarningsonClickListener;
        // The caller's list is copied into a private ArrayList, so later adds or removes on the
        // caller's list are not seen here, while the model objects themselves are shared.
        this.myEarningData=new ArrayList<>();
        this.myEarningData.addAll(arrayList);
    }
    @Override
    public int getItemCount() {
        return myEarningData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_fuel_myearnings,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try{
            View view=holder.itemView;
            requestModel=null;
            requestModel=myEarningData.get(position);

            // When the stored AMOUNTHIDESTATUS flag is true the amount view is hidden; its text is
            // still set below.
            if(sharedPreference.getBoolean("AMOUNTHIDESTATUS",false)){
                holder.txt_totalAmount.setVisibility(View.GONE);
            }
            holder.txt_MonthName.setText(requestModel.getMonthName());
            holder.txt_totalTrips.setText(requestModel.getTotalTrips());
            holder.txt_totalAmount.setText(requestModel.getTotalAmount());
            // Tagging the view with this row's model lets the click handler find the right row
            // after requestModel has moved on to later binds.
            holder.txt_viewDetails.setTag(requestModel);
            holder.txt_viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestModel=(FuelMyEarningsModel) view.getTag();
                    listener.onClick(requestModel.getTotalTrips(),requestModel.getTotalAmount(),
                            requestModel.getMonth(),requestModel.getYear(),requestModel.getMonthName());

                }
            });
        }catch (Exception ex){
            // Any failure while binding is only printed, and the row keeps whatever was set before
            // it.
            ex.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows shift.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_MonthName,txt_totalTrips,txt_totalAmount,txt_viewDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            sharedPreference = new SharedPreference(context);
            txt_MonthName = itemView.findViewById(R.id.txt_MonthName);
            txt_totalTrips = itemView.findViewById(R.id.txt_totalTrips);
            txt_totalAmount = itemView.findViewById(R.id.txt_totalAmount);
            txt_viewDetails = itemView.findViewById(R.id.txt_viewDetails);
        }
    }

    public interface MyEarningsonClickListener{
        void onClick(String totalTrips, String totalAmount, int month, int year, String monthName);
    }
}
