/*
 * Shows one row per date with total trips and total amount, and hides the amount when the stored
 * "AMOUNTHIDESTATUS" flag is true. Two lists are kept: monthlyEarningsData is what is displayed,
 * and originalData is the full set used by the Filter. Filtering narrows rows by a substring of
 * the joined date, trips and amount text, then rebinds. Row taps report the row's trip date to the
 * listener only when the context is DriveMonthlyEarnings.
 */
package com.ralvimex.drive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.activity.earnings.DriveMonthlyEarnings;
import com.ralvimex.drive.model.FuelDashboardModel;
import com.ralvimex.drive.utilities.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Monthly Earning Adapter
 */
public class FuelMonthlyEarningAdapter extends RecyclerView.Adapter<FuelMonthlyEarningAdapter.ViewHolder> implements Filterable {

    public interface FuelMonthlyEarningListener {
        void onClick(String date);
    }

    SharedPreference preference;

    private ArrayList<FuelDashboardModel> monthlyEarningsData;
    private ArrayList<FuelDashboardModel> originalData;
    private Context context;
    private FuelDashboardModel requestModel = null;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private FuelMonthlyEarningListener listener;


    public FuelMonthlyEarningAdapter(Context context, ArrayList<FuelDashboardModel> monthlyEarningsData, FuelMonthlyEarningListener listener) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        // The displayed list starts as a copy, while originalData keeps the caller's own list
        // reference. Later caller changes reach the rows only after the next filter pass.
        this.monthlyEarningsData = new ArrayList<>();
        this.monthlyEarningsData.addAll(monthlyEarningsData);
        this.originalData = monthlyEarningsData;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return monthlyEarningsData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_monthly_earning, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {

            final View view = holder.itemView;
            requestModel = null;
            requestModel = monthlyEarningsData.get(position);
            preference = new SharedPreference(context);
            // The flag is read on every bind, and when it is true the amount view is made
            // INVISIBLE, so it keeps its space.
            if (preference.getBoolean("AMOUNTHIDESTATUS", false)) {
                holder.txt_totalAmount.setVisibility(View.INVISIBLE);
            }
            holder.txt_tripDate.setText(requestModel.getTripDate());
            holder.txt_totalTrips.setText(requestModel.getTotalTrips());
            holder.txt_totalAmount.setText(requestModel.getTotalAmount());
            // Only a DriveMonthlyEarnings context wires the row click. In any other context rows
            // are not clickable, and listener may then be null without harm.
            if (context instanceof DriveMonthlyEarnings) {

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the position in the currently displayed list, which may be a
                        // filtered subset.
                        listener.onClick(monthlyEarningsData.get(position).getTripDate());
                    }

                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public Filter getFilter() {
        Filter monthlyfilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full originalData.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList<FuelDashboardModel> filterList = new ArrayList<>();

                    for (FuelDashboardModel model : originalData) {
                        // Fields are joined with "-" and matched case-sensitively with contains. A
                        // row with date "A", trips "3" and amount "450" becomes "A-3-450", so the
                        // constraint "3-4" matches across field boundaries.
                        String filterString = model.getTripDate() + "-" + model.getTotalTrips() + "-" + model.getTotalAmount();
                        if (filterString.contains(constraint.toString())) {
                            filterList.add(model);
                        }
                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();

                } else {
                    filterResults.values = originalData;
                    filterResults.count = originalData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread and swaps the displayed list. With an empty
                // constraint the displayed list becomes originalData itself, no longer a copy.
                monthlyEarningsData = (ArrayList<FuelDashboardModel>) results.values;
                notifyDataSetChanged();
            }
        };
        return monthlyfilter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_tripDate, txt_totalTrips, txt_totalAmount;

        public ViewHolder(View convertView) {
            super(convertView);
            // Creates a SharedPreference for the field here as well. onBindViewHolder replaces it
            // before reading the flag.
            preference = new SharedPreference(context);
            txt_tripDate = (TextView) convertView.findViewById(R.id.txt_tripdate);
            txt_totalTrips = (TextView) convertView.findViewById(R.id.txt_totaltrips);
            txt_totalAmount = (TextView) convertView.findViewById(R.id.txt_totalamount);
        }
    }


}
