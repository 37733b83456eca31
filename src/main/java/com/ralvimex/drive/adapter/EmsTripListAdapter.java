/*
 * Binds employee rows with name, address and a gender icon. When a click listener is supplied,
 * each row also shows its status text and a status colour, and a tap passes the row's
 * EmsEmployeeDetails to the listener. With no listener the status line is hidden and rows get no
 * click handler. Colours are reset to black on white on every bind before any status colour is
 * applied.
 */
package com.ralvimex.drive.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.model.EmsEmployeeDetails;

import java.util.List;

public class EmsTripListAdapter extends RecyclerView.Adapter<EmsTripListAdapter.MyViewHolder> {
    private List<EmsEmployeeDetails> employeeList;
    private ItemClickListener itemClickListener;

    public EmsTripListAdapter(List<EmsEmployeeDetails> employeeList, ItemClickListener itemClickListener) {
        this.employeeList = employeeList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_emp_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        EmsEmployeeDetails employee = employeeList.get(position);
        holder.empName.setText(employee.getName());
        holder.empAddress.setText(employee.getAddress());
        // A gender starting with "F" gets the green icon and anything else gets the black one. A
        // null gender throws here. Both branches reset to black text on white, which clears red or
        // green left on a recycled row.
        if (employee.getGender().startsWith("F")) {
            holder.empgender.setImageResource(R.drawable.ic_account_circle_green_36dp);
            setColor(holder, Color.BLACK);
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {

            holder.empgender.setImageResource(R.drawable.ic_account_circle_black_36dp);
            setColor(holder, Color.BLACK);
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
        if (itemClickListener != null) {
            // The status code is turned into a label, and the colour checks match on that label.
            // "Boarded" turns dark green, while "Cancel" and "Left" turn red. "No Show" and "Yet
            // To Start" keep black on white.
            final String empStatus = getStatus(employee.getStatus());
            holder.empStatus.setText("Status : " + empStatus);
            if (empStatus.contains("Cancel")) {
                setColor(holder, Color.WHITE);
                holder.itemView.setBackgroundColor(Color.RED);
            }
            if (empStatus.contains("Boarded")) {

                setColor(holder, Color.WHITE);

                holder.itemView.setBackgroundColor( Color.parseColor("#006400"));
            }
            if (empStatus.contains("Left")) {
                setColor(holder, Color.WHITE);
                holder.itemView.setBackgroundColor(Color.RED);
            }
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads employeeList at the position captured when this row was bound.
                    itemClickListener.onItemClick(v, employeeList.get(position));
                }
            });
        } else {
            holder.empStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return employeeList.size();
    }

    /**
     * Maps "-1", "1", "2" and "-2" to labels. Every other code, such as "0", falls to "Yet To
     * Start". A null status throws, because a switch on a String dereferences it.
     */
    private String getStatus(String status) {
        switch (status) {
            case "-1":
                return "No Show";
            case "1":
                return "Boarded";
            case "2":
                return "Left";
            case "-2":
                return "Cancel";
            default:
                return "Yet To Start";
        }
    }

    /**
     * Applies one colour to all three text views so a row's text matches its background.
     */
    private void setColor(MyViewHolder holder, int color) {
        holder.empName.setTextColor(color);
        holder.empAddress.setTextColor(color);
        holder.empStatus.setTextColor(color);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView empName, empAddress, empStatus;
        ImageView empgender;


        MyViewHolder(View itemView) {
            super(itemView);
            empName = (TextView) itemView.findViewById(R.id.txt_name);
            empAddress = (TextView) itemView.findViewById(R.id.txt_address);
            empStatus = (TextView) itemView.findViewById(R.id.txt_status);
            empgender = (ImageView) itemView.findViewById(R.id.list_image);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, EmsEmployeeDetails item);
    }
}
