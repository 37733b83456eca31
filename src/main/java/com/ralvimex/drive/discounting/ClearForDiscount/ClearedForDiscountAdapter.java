/*
 * Shows cleared trips as checkable rows and reads the checked ones back out. Each row's checkbox
 * writes its state into the mCheckboxStatus flag of the matching Datum in the held list, so the
 * selection outlives view recycling. getSelectedTrips and getTotalAmountandID later scan that same
 * list for flagged items.
 */
package com.ralvimex.drive.discounting.ClearForDiscount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.ClearedTripModel;

import java.util.ArrayList;
import java.util.List;

public class ClearedForDiscountAdapter extends RecyclerView.Adapter<ClearedForDiscountAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy, so checkbox changes made here are visible
     * to whoever passed it in.
     */
    private List<ClearedTripModel.Datum> cleartriplist;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tripid,datetime,purchasevalue;

        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            tripid = view.findViewById(R.id.txt_tripid);
            datetime = view.findViewById(R.id.txt_datetime);
            purchasevalue = view.findViewById(R.id.txt_purchasevalue);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }


    /**
     * The context argument is neither stored nor used.
     */
    public ClearedForDiscountAdapter(Context context, ArrayList<ClearedTripModel.Datum> trip_details) {
        this.cleartriplist=trip_details;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clear_for_discount_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The listener is replaced before setChecked runs. On a recycled holder, the callback
        // fired by setChecked, and any later tap, then update this position's item rather than the
        // row the view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClearedTripModel.Datum item=cleartriplist.get(position);
                item.setmCheckboxStatus(isChecked);
                cleartriplist.set(position,item);

            }
        });
        holder.checkBox.setChecked(cleartriplist.get(position).ismCheckboxStatus());

        // Row label reads "uid/corporate name".
        holder.tripid.setText(cleartriplist.get(position).getUid()+"/"+cleartriplist.get(position).getCorporateName());
        // Keeps only the text before the first "T", so a value such as "yyyy-MM-ddTHH:mm:ss" shows
        // as its date part.
        holder.datetime.setText(cleartriplist.get(position).getInvoiceDate().split("T")[0]);
        holder.purchasevalue.setText(cleartriplist.get(position).getAmountAvailableForDriver()+"");
    }

    /**
     * Collects the uid of every flagged item in list order; a null or empty list gives an empty
     * result.
     */
    public ArrayList getSelectedTrips(){
        ArrayList<String> selectedTripids=new ArrayList<>();
        if(cleartriplist!=null && cleartriplist.size()>0){
            for(int i=0;i<cleartriplist.size();i++){
                if(cleartriplist.get(i).ismCheckboxStatus())
                    selectedTripids.add(cleartriplist.get(i).getUid());
            }
        }
        return selectedTripids;
    }

    /**
     * Sums getAmountAvailableForDriver over the flagged items and returns
     * "total~corporateUid~vendorUid", taking both uids from the first item in the list. For
     * example, flagged amounts 100.0 and 50.5 give "150.5~" followed by those two uids.
     */
    public String getTotalAmountandID(){
        double totalamt=0;
        ArrayList<String> selectedTripids=new ArrayList<>();
        if(cleartriplist!=null && cleartriplist.size()>0){
            for(int i=0;i<cleartriplist.size();i++){
                if(cleartriplist.get(i).ismCheckboxStatus())
                {
                    totalamt= totalamt+cleartriplist.get(i).getAmountAvailableForDriver();
                    selectedTripids.add(cleartriplist.get(i).getUid());
                }
            }
        }
        if(selectedTripids.toString().length()>0)
            return totalamt+"~"+cleartriplist.get(0).getCorporateUid()+"~"+cleartriplist.get(0).getVendorUid();
        else
            return "NA";
    }


    @Override
    public int getItemCount() {
        return cleartriplist.size();
    }

}
