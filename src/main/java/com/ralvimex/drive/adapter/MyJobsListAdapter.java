/*
 * Renders job rows in a trip list by relabelling one fixed set of label and value slots to suit
 * each row's job type. EMS and PlannedTrip rows show shift type, shift time, start time and route
 * id. RAC rows show pickup details while pending, and drop time, distance, duration and fare once
 * completed; any other type gets that completed layout. The isCompleted flag, fixed at
 * construction, also picks the status icon and whether rows react to taps. Labels come from
 * getLocaleString, which resolves strings in the language saved in shared preferences.
 */
package com.ralvimex.drive.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.EmsRowItems;

import java.util.List;
import java.util.Locale;

public class MyJobsListAdapter extends RecyclerView.Adapter<MyJobsListAdapter.MyViewHolder>{
    /**
     * Kept by reference, not copied, so changes to the caller's list appear here once the adapter
     * is notified.
     */
    private final List<EmsRowItems> triplist;
    ItemClickListener itemClickListener ;
    /**
     * One flag for the whole list: when true every row is drawn as completed.
     */
    boolean isCompleted;

    public interface ItemClickListener {
        void onItemClick(View v, EmsRowItems pos);
    }

    public MyJobsListAdapter(List<EmsRowItems> triplist, boolean isCompleted, ItemClickListener itemClickListener) {
        this.triplist = triplist;
        this.itemClickListener = itemClickListener;
        this.isCompleted = isCompleted;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_trip_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        EmsRowItems triprowitems = triplist.get(position);
        View itemView = holder.itemView;
        // Job type matching is exact and case-sensitive, so for example "ems" or "Rac" falls
        // through to the final branch.
        if (triprowitems != null && triprowitems.getJobType().equals("EMS")){

            holder.layouttxt2.setText(getLocaleString(itemView.getContext(),R.string.shifts_shifttype));
            holder.layouttxt3.setText(getLocaleString(itemView.getContext(),R.string.shifts_shifttime));
            holder.layouttxt4.setText(getLocaleString(itemView.getContext(),R.string.shifts_starttime));
            holder.layouttxt5.setText(getLocaleString(itemView.getContext(),R.string.shifts_routeid));

            holder.layoutval2.setText(triprowitems.getShiftType());
            // Shift time holds two parts joined by '/': for "a/b" the shift-time slot shows a and
            // the start-time slot shows b. The string needs at least one '/' or index 1 is out of
            // range.
            holder.layoutval3.setText(triprowitems.getShiftTime().split("\\/")[0]);
            holder.layoutval4.setText(triprowitems.getShiftTime().split("\\/")[1]);
            holder.layoutval5.setText(triprowitems.getRouteId());
            holder.layout_valTripType.setText(triprowitems.getTripType());

            // Slot 5 carries the route id and stays visible; slot 6 has no field for this type and
            // is hidden.
            holder.layout5.setVisibility(View.VISIBLE);
            holder.layout6.setVisibility(View.GONE);

        } else if (triprowitems != null && triprowitems.getJobType().equals("PlannedTrip")) {
            // Same slots and fields as the EMS branch; only the type string that selects it
            // differs.
            holder.layouttxt2.setText(getLocaleString(itemView.getContext(),R.string.shifts_shifttype));
            holder.layouttxt3.setText(getLocaleString(itemView.getContext(),R.string.shifts_shifttime));
            holder.layouttxt4.setText(getLocaleString(itemView.getContext(),R.string.shifts_starttime));
            holder.layouttxt5.setText(getLocaleString(itemView.getContext(),R.string.shifts_routeid));

            holder.layoutval2.setText(triprowitems.getShiftType());
            holder.layoutval3.setText(triprowitems.getShiftTime().split("\\/")[0]);
            holder.layoutval4.setText(triprowitems.getShiftTime().split("\\/")[1]);
            holder.layoutval5.setText(triprowitems.getRouteId());
            holder.layout_valTripType.setText(triprowitems.getTripType());
            holder.layout5.setVisibility(View.VISIBLE);
            holder.layout6.setVisibility(View.GONE);
        }
        else if (triprowitems != null && triprowitems.getJobType().equals("RAC")){

            holder.layouttxt2.setText(getLocaleString(itemView.getContext(),R.string.shifts_pickuptime));
            holder.layoutval2.setText(triprowitems.getPickupTime());
            // Pending RAC rows use only slots 2 to 4: pickup time, pickup location and trip type.
            // Slots 5 and 6 are hidden.
            if (!isCompleted) {
                holder.layout5.setVisibility(View.GONE);
                holder.layout6.setVisibility(View.GONE);

                holder.layouttxt3.setText(getLocaleString(itemView.getContext(),R.string.shifts_pickuplocation));
                holder.layouttxt4.setText(getLocaleString(itemView.getContext(),R.string.shifts_triptype));

                holder.layoutval3.setText(triprowitems.getPickupLocation());
                holder.layoutval4.setText(triprowitems.getTripType());
                holder.layout_valTripType.setText(triprowitems.getTripType());
            }
            else{
                // Completed RAC rows show the same drop time, distance, duration and fare fields
                // as the final branch.
                holder.layout5.setVisibility(View.VISIBLE);
                holder.layout6.setVisibility(View.VISIBLE);

                holder.layouttxt3.setText(getLocaleString(itemView.getContext(),R.string.shifts_droptime));
                holder.layouttxt4.setText(getLocaleString(itemView.getContext(),R.string.shifts_totalkm));
                holder.layouttxt5.setText(getLocaleString(itemView.getContext(),R.string.shifts_duration));
                holder.layouttxt6.setText(getLocaleString(itemView.getContext(),R.string.shifts_fare));


                holder.layoutval3.setText(triprowitems.getDropTime());
                holder.layoutval4.setText(triprowitems.getTotalKm());
                holder.layoutval5.setText(triprowitems.getDuration());
                holder.layoutval6.setText(triprowitems.getFare());
                holder.layout_valTripType.setText(triprowitems.getTripType());
            }
        }else{

            // Every job type not matched above shows pickup time, drop time, total km, duration
            // and fare in slots 2 to 6, with both optional rows visible.
            holder.layout5.setVisibility(View.VISIBLE);
            holder.layout6.setVisibility(View.VISIBLE);

            holder.layouttxt2.setText(getLocaleString(itemView.getContext(),R.string.shifts_pickuptime));
            holder.layoutval2.setText(triprowitems.getPickupTime());

            holder.layouttxt3.setText(getLocaleString(itemView.getContext(),R.string.shifts_droptime));
            holder.layouttxt4.setText(getLocaleString(itemView.getContext(),R.string.shifts_totalkm));
            holder.layouttxt5.setText(getLocaleString(itemView.getContext(),R.string.shifts_duration));
            holder.layouttxt6.setText(getLocaleString(itemView.getContext(),R.string.shifts_fare));


            holder.layoutval3.setText(triprowitems.getDropTime());
            holder.layoutval4.setText(triprowitems.getTotalKm());
            holder.layoutval5.setText(triprowitems.getDuration());
            holder.layoutval6.setText(triprowitems.getFare());
            holder.layout_valTripType.setText(triprowitems.getTripType());
        }

        // Completed lists get the complete icon and no click listener is set here; pending lists
        // get the incomplete icon and become tappable.
        if(isCompleted){
            holder.imgshiftstatus.setImageResource(R.drawable.scomplete);
        }else{
            holder.imgshiftstatus.setImageResource(R.drawable.sincomple);
            // The tag stores the bound position, while the handler fetches its row from triplist
            // using the position captured when this bind ran.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,triplist.get(position));
                }
            });
        }
    }

    /**
     * Resolves a string in the language saved under LANG in the default shared preferences. An
     * empty or missing value falls back to the current configuration locale. It runs once per
     * label on every bind, so preferences are read each time.
     */
    private String getLocaleString(Context context,int resourceId)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPreferences.getString("LANG", "");
        Locale customLocale = "".equals(language) ? context.getResources().getConfiguration().locale : new Locale(language);
        // From API 17 a copied Configuration with the chosen locale builds a separate context, so
        // the app's own resources keep their locale.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(customLocale);
            return context.createConfigurationContext(conf).getText(resourceId).toString();
        } else {
            // On older releases the locale of the shared Resources object is changed in place,
            // which affects every later lookup through it, not just this string.
            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = customLocale;
            res.updateConfiguration(conf, null);
            return res.getString(resourceId);
        }
    }

    @Override
    public int getItemCount() {

        return triplist.size();
    }

    /**
     * Holds label and value slots 2 to 6, the trip type text and the status icon. Only rows 5 and
     * 6 keep their container layouts, since only those rows are shown or hidden during binding.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView layout_valTripType;
        private TextView layoutval6;
        private TextView layouttxt6;
        private LinearLayout layout6;
        private LinearLayout layout5;
        private TextView layoutval5;
        private TextView layouttxt5;
        private TextView layoutval4;
        private TextView layouttxt4;
        private TextView layoutval3;
        private TextView layouttxt3;
        private TextView layoutval2;
        private TextView layouttxt2;
        private ImageView imgshiftstatus;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout6 = (LinearLayout) itemView.findViewById(R.id.layout6);
            layout_valTripType = (TextView) itemView.findViewById(R.id.layout_valTripType);
            layoutval6 = (TextView) itemView.findViewById(R.id.layout_val6);
            layouttxt6 = (TextView) itemView.findViewById(R.id.layout_txt6);

            layout5 = (LinearLayout) itemView.findViewById(R.id.layout5);
            layoutval5 = (TextView) itemView.findViewById(R.id.layout_val5);
            layouttxt5 = (TextView) itemView.findViewById(R.id.layout_txt5);

            LinearLayout layout4 = (LinearLayout) itemView.findViewById(R.id.layout4);
            layoutval4 = (TextView) itemView.findViewById(R.id.layout_val4);
            layouttxt4 = (TextView) itemView.findViewById(R.id.layout_txt4);

            LinearLayout layout3 = (LinearLayout) itemView.findViewById(R.id.layout3);
            layoutval3 = (TextView) itemView.findViewById(R.id.layout_val3);
            layouttxt3 = (TextView) itemView.findViewById(R.id.layout_txt3);

            LinearLayout layout2 = (LinearLayout) itemView.findViewById(R.id.layout2);
            layoutval2 = (TextView) itemView.findViewById(R.id.layout_val2);
            layouttxt2 = (TextView) itemView.findViewById(R.id.layout_txt2);

            LinearLayout layout1 = (LinearLayout) itemView.findViewById(R.id.layout1);
            imgshiftstatus = (ImageView) itemView.findViewById(R.id.img_shiftstatus);
        }
    }

}
