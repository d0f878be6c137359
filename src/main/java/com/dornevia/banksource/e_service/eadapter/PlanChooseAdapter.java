/*
 * Lists recharge plans as rows from mobile_recharge_layout, each showing a description, a
 * validity, a digits-only price and a "category : talk time" line, with the category view hidden.
 * Each bind first resets the row background to white and restyles its even-indexed children, so a
 * reused row always starts from the same look. Tapping a row passes the plan's raw price string
 * and description to MobileRechargeActivity.SetPlanData when that activity is the context.
 */
package com.dornevia.banksource.e_service.eadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.bill_recharge.MobileRechargeActivity;
import com.dornevia.banksource.e_service.epojo.PlanChooseData;

import java.util.ArrayList;

public class PlanChooseAdapter extends RecyclerView.Adapter<PlanChooseAdapter.MyViewHolder> {
    /**
     * Used for inflation, colour lookups and, through instanceof, for routing taps.
     */
    Context context;
    ArrayList<PlanChooseData> planList;

    public PlanChooseAdapter(Context context, ArrayList<PlanChooseData> planList) {
        this.context = context;
        this.planList = planList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.mobile_recharge_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        //========================For setting  layout and text color for all the mobile recharge design =================
        holder.linear.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        // Children at indexes 0, 2, 4 and so on get black, normal sans-serif text, while
        // odd-indexed children are left alone. The cast assumes every even-indexed child of
        // mrl_linear is a TextView and throws ClassCastException otherwise.
        int childCount = holder.linear.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i % 2 == 0) {
                TextView textView = (TextView) holder.linear.getChildAt(i);
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            }
        }
        holder.tv_description.setText(planList.get(position).getDescription());
        holder.tv_validity.setText(planList.get(position).getValidity());
        // The cleaned price is for display only; a tap still sends the unformatted price string.
        holder.tv_price.setText(extractPrice(planList.get(position).getPrice()));
        //============================For setting talk time in talk time view=======================
        String ttName = planList.get(position).getCategory_name();
        // For example, a category "Topup" and a talk time "100" give "Topup : 100", and a null
        // value prints as "null".
        String tt = ttName + " : " + planList.get(position).getTalkTime();
        holder.tv_tt.setText(tt);
        //=========================Category view is hidden===================
        holder.tv_category.setVisibility(View.GONE);

        //========================If user clicks on a plan====================
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other host ignores the tap. The position is the one captured when the row
                // was bound.
                if (context instanceof MobileRechargeActivity) {
                    ((MobileRechargeActivity) context).SetPlanData(planList.get(position).getPrice(), planList.get(position).getDescription());
                }

            }
        });

    }

    //*****************************Function to extract Price==========================
    private String extractPrice(String price) {
        // Replaces each non-digit character with a space and trims the ends, so "Rs. 199" becomes
        // "199", but "1,999.00" becomes "1 999 00" because inner separators stay as spaces. A null
        // price throws NullPointerException.
        return price.replaceAll("[^\\d]", " ").trim();
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //===================All Variable================
        TextView tv_tt, tv_validity, tv_description, tv_price, tv_category;
        /**
         * The row container, which is both the view restyled on bind and the tap target.
         */
        RelativeLayout linear;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            linear = itemView.findViewById(R.id.mrl_linear);
            tv_tt = itemView.findViewById(R.id.mrl_talkTime);
            tv_validity = itemView.findViewById(R.id.mrl_validity);
            tv_description = itemView.findViewById(R.id.mrl_description);
            tv_price = itemView.findViewById(R.id.mrl_price);
            tv_category = itemView.findViewById(R.id.mrl_category);
        }
    }
}
