/*
 * Binds discounting-history rows into a RecyclerView, inflating one discount_history_item view for
 * each Datum in the list given to the constructor. The view holder looks up its nine text views
 * once, and onBindViewHolder fills them from the row at the given position.
 */
package com.ralvimex.drive.discounting.DiscountingHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.DiscountingHistoryModel;

import java.util.List;

public class DiscountHistotyAdapter extends RecyclerView.Adapter<DiscountHistotyAdapter.MyViewHolder> {
    /**
     * Stored as passed in; getItemCount and onBindViewHolder read it directly, so the list must
     * not be null.
     */
    private List<DiscountingHistoryModel.Datum> discountinghistory;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView request_status, trip_id, request_on, payment_date, amt_disbursed,discount_charges,amt_outstanding,offer_amount,processing_fee;
        public MyViewHolder(View view) {
            super(view);
            request_status=view.findViewById(R.id.txt_request_status);
            trip_id=view.findViewById(R.id.txt_trip_id);
            request_on=view.findViewById(R.id.txt_request_on);
            payment_date=view.findViewById(R.id.txt_payment_date);
            amt_disbursed=view.findViewById(R.id.txt_amt_disbursed);
            discount_charges=view.findViewById(R.id.txt_discount_charges);
            amt_outstanding=view.findViewById(R.id.txt_amt_outstanding);
            offer_amount=view.findViewById(R.id.txt_offer_amount);
            processing_fee=view.findViewById(R.id.txt_processing_fee);

        }
    }


    public DiscountHistotyAdapter(Context context1, List<DiscountingHistoryModel.Datum> discountinghistory) {
        this.discountinghistory = discountinghistory;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discount_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.request_status.setText(discountinghistory.get(position).getStatus());
        // Removes square brackets from the text form of the invoices, so a list printed as [T1,
        // T2] shows as T1, T2. Brackets inside an invoice id are removed as well.
        String invoices= discountinghistory.get(position).getInvoices().toString();
        String new_invoices=invoices.replace("[","").replace("]","");
        holder.trip_id.setText((new_invoices));
        holder.request_on.setText(""+ (discountinghistory.get(position).getRequestedAt()));
        // Keeps the text before the first 'T', so a date-time value shows only its date part; a
        // value with no 'T' is shown whole.
        holder.payment_date.setText(""+ discountinghistory.get(position).getDueDate().split("T")[0]);
        holder.amt_disbursed.setText(""+(discountinghistory.get(position).getDisbursedAmount()));
        // Total charges shown to the driver: the discounting charge plus taxes plus the processing
        // fee, each converted to float. For example, 10, 2.5 and 1.5 display as 14.0.
        float discount_charges=Float.valueOf(discountinghistory.get(position).getDiscountingCharge())+Float.valueOf(discountinghistory.get(position).getTaxes())+ Float.valueOf(String.valueOf(discountinghistory.get(position).getProcessingFee()));
        holder.discount_charges.setText(""+discount_charges);
        holder.amt_outstanding.setText(""+ discountinghistory.get(position).getOutstandingAmount());
        holder.offer_amount.setText(""+ discountinghistory.get(position).getOfferedAmount());
        holder.processing_fee.setText(""+ (discountinghistory.get(position).getProcessingFee()));
    }

    @Override
    public int getItemCount() {
        return discountinghistory.size();
    }
}
