/*
 * Displays a payment schedule as RecyclerView rows inflated from pay_schedule_layout, one per
 * PaySchedule entry. Binding copies six values (amount, date, late, total, status and rd) straight
 * into the row's text views with no formatting. The row count is the list's current size.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.pojos.PaySchedule;

import java.util.ArrayList;

public class PayScheduleAdapter extends RecyclerView.Adapter<PayScheduleAdapter.PayVH> {

    private Context context;
    /**
     * Held by reference, so changes to this list show up only after the adapter is notified of
     * them.
     */
    private ArrayList<PaySchedule> arrayList;

    public PayScheduleAdapter(Context context, ArrayList<PaySchedule> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public PayVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.pay_schedule_layout,parent,false);
        return new PayVH(v);
    }

    /**
     * Each value comes from the entry at the given position, so the list must still hold that
     * index when a row is bound.
     */
    @Override
    public void onBindViewHolder(@NonNull PayVH holder, int position) {
        holder.amount.setText(arrayList.get(position).getAmount());
        holder.date.setText(arrayList.get(position).getDate());
        holder.late.setText(arrayList.get(position).getLate());
        holder.total.setText(arrayList.get(position).getTotal());
        holder.status.setText(arrayList.get(position).getStatus());
        holder.rd.setText(arrayList.get(position).getRd());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Finds the six text views once per inflated row, so that each bind only sets their text.
     */
    class PayVH extends RecyclerView.ViewHolder{
        TextView amount, date, late, total, status, rd;
        PayVH(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.ps_ia);
            date = itemView.findViewById(R.id.ps_id);
            late = itemView.findViewById(R.id.ps_lf);
            total = itemView.findViewById(R.id.ps_ta);
            status = itemView.findViewById(R.id.ps_status);
            rd = itemView.findViewById(R.id.ps_rd);
        }
    }
}
