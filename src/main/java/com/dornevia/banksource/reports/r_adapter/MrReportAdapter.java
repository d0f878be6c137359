/*
 * Binds mobile-recharge report rows to RecyclerView items, one card per MrData entry showing date,
 * reference id, amount, status and a category line. The status text also picks the colour: green
 * for success, red for everything else. As in the other report adapter, the list is read live by
 * reference.
 */
package com.dornevia.banksource.reports.r_adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.reports.r_pojo.MrData;

import java.util.ArrayList;

public class MrReportAdapter extends RecyclerView.Adapter<MrReportAdapter.VH> {
    private Context context;
    private ArrayList<MrData> mrList;

    public MrReportAdapter(Context context, ArrayList<MrData> mrList) {
        this.context = context;
        this.mrList = mrList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.mr_report_layout, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Only the first ten characters of the date are shown; a shorter value throws
        // StringIndexOutOfBoundsException.
        String mr_date = "Transaction Date : " + mrList.get(position).getMr_date().substring(0, 10);
        String mr_mob = "Mobile Recharge : " + mrList.get(position).getMr_narration();
        String mr_amount = " ₹ " + mrList.get(position).getMr_amount();
        // The status is lowercased before both the comparison and display, so "SUCCESS" and
        // "Success" both show as green "success"; a null status throws here.
        String mr_status = mrList.get(position).getMr_status().toLowerCase();
        // Joins category and narration, e.g. category "Recharge" with narration "X" shows as
        // "Recharge : X".
        String mr_category = mrList.get(position).getMr_category() + " : " + mrList.get(position).getMr_narration();
        String mr_refId = "Reference Id : " + mrList.get(position).getMr_bankRefId();

        // Any status other than exactly "success" after lowercasing, such as failed or pending,
        // takes the red branch, and the colour is reset on every bind so reused holders don't keep
        // an old colour.
        if (mr_status.equals("success")) {
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.greenCool));
        } else {
            holder.status.setTextColor(Color.RED);
        }
        holder.date.setText(mr_date);
        holder.refId.setText(mr_refId);
        holder.amount.setText(mr_amount);
        holder.status.setText(mr_status);
        holder.category.setText(mr_category);
    }

    @Override
    public int getItemCount() {
        return mrList.size();
    }

    /**
     * Caches the six views found once per inflated item.
     */
    public static class VH extends RecyclerView.ViewHolder {
        TextView date, refId, narration, amount, status, category;

        public VH(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.mr_layout_category);
            date = itemView.findViewById(R.id.mr_layout_date);
            refId = itemView.findViewById(R.id.mr_layout_refId);
            narration = itemView.findViewById(R.id.mr_layout_narration);
            amount = itemView.findViewById(R.id.mr_layout_amount);
            status = itemView.findViewById(R.id.mr_layout_status);
        }
    }
}
