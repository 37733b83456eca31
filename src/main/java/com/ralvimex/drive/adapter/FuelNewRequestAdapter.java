/*
 * Lists trip payment entries, each with trip id, date, amount and a checkbox for choosing which
 * trips to include. The adapter binds from its own copy of the list and restores each checkbox
 * from the model's selected flag. On each tap it reports the trip id, amount and id to the
 * TripSelectionListener, then stores the new state in the model, so the choice survives row
 * recycling.
 */
package com.ralvimex.drive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.FuelNewRequestModel;

import java.util.ArrayList;

public class FuelNewRequestAdapter extends RecyclerView.Adapter<FuelNewRequestAdapter.MyViewHolder> {
    private TripSelectionListener listener;
    /**
     * Scratch reference overwritten on every bind and click; per-row state lives in the checkbox
     * tag and the model's selected flag.
     */
    private FuelNewRequestModel requestModel=null;
    private ArrayList<FuelNewRequestModel>fuelListAdapters;

    public FuelNewRequestAdapter(Context context,ArrayList<FuelNewRequestModel>newRequestModelArrayList,
                                 TripSelectionListener tripSelectionListener){
        this.listener=tripSelectionListener;
        LayoutInflater.from(context);
        this.fuelListAdapters=new ArrayList<>();
        // Copies only the list, not the models, so setSelected changes made on tap are visible to
        // anyone holding the same model objects.
        this.fuelListAdapters.addAll(newRequestModelArrayList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txt_total,txt_totaltrips,txt_totamt;
        CheckBox chk_amtselction;
        public MyViewHolder(View itemView) {
            super(itemView);
            chk_amtselction = (CheckBox) itemView.findViewById(R.id.chk_amtselction);
            txt_total=(TextView)itemView.findViewById(R.id.txt_total);
            txt_totaltrips=(TextView)itemView.findViewById(R.id.txt_totaltrips);
            txt_totamt=(TextView)itemView.findViewById(R.id.txt_totamt);
        }
    }

    @Override
    public int getItemCount() {
        return fuelListAdapters.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_new_request,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try{
            requestModel=null;
            requestModel=fuelListAdapters.get(position);
            holder.txt_total.setText(requestModel.getTripId());
            holder.txt_totaltrips.setText(requestModel.getDate());
            holder.txt_totamt.setText(requestModel.getAmount());
            // Set visible on every bind, so a recycled row shows the checkbox whatever its earlier
            // visibility was.
            holder.chk_amtselction.setVisibility(View.VISIBLE);
            holder.chk_amtselction.setTag(requestModel);
            // Both branches are needed: a recycled holder keeps the previous row's checked state,
            // so the model flag must overwrite it on each bind.
            if(requestModel.getSelected()){
                holder.chk_amtselction.setChecked(true);
            }else{
                holder.chk_amtselction.setChecked(false);
            }

            // A click listener, unlike a checked-change listener, is not fired by the setChecked
            // calls above, so only user taps reach the TripSelectionListener.
            holder.chk_amtselction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    requestModel = (FuelNewRequestModel) cb.getTag();
                    // isChecked already reflects the toggle made by this tap. The listener runs
                    // before setSelected, so during the callback getSelected still returns the
                    // previous value.
                    if (cb.isChecked()) {
                        listener.onTripselected(requestModel.getTripId(),requestModel.getAmount()
                        ,requestModel.getId());
                        requestModel.setSelected(true);
                    } else {
                        listener.onTripUnselected(requestModel.getTripId(),requestModel.getAmount()
                        ,requestModel.getId());
                        requestModel.setSelected(false);
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows shift.
        return position;
    }

    public interface TripSelectionListener{
        void onTripselected(String tripId,String amount,String orderId);
        void onTripUnselected(String tripId,String amount,String orderId);
    }
}
