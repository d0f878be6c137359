/*
 * Shows referral income records in a RecyclerView, one row per AppReferralIncomeData item.
 * onCreateViewHolder inflates app_referral_income_layout, and MyViewHolder finds its views once.
 * onBindViewHolder then restyles the row and copies seven fields of the item at that position into
 * those views. The row count is the current size of the list passed in.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.pojos.AppReferralIncomeData;

import java.util.ArrayList;

public class AppReferralIncomeAdapter extends RecyclerView.Adapter<AppReferralIncomeAdapter.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied, so later changes to the caller's list are what getItemCount
     * and onBindViewHolder read.
     */
    private ArrayList<AppReferralIncomeData> memberList;

    public AppReferralIncomeAdapter(Context context,ArrayList<AppReferralIncomeData> memberList){
        this.context=context;
        this.memberList=memberList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.app_referral_income_layout,parent,false);
        return new AppReferralIncomeAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Every bind reapplies the same background and text style, so a recycled holder looks the
        // same whatever row it showed before.
        holder.linear.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        // Only even-indexed children are styled. With six children, indices 0, 2 and 4 get black
        // sans-serif text, while 1, 3 and 5 keep their layout style. Each even child must be a
        // TextView or the cast throws ClassCastException.
        for (int i = 0; i < holder.linear.getChildCount(); i++) {
            if (i % 2 == 0) {
                TextView view = (TextView) holder.linear.getChildAt(i);
                view.setTextColor(context.getResources().getColor(android.R.color.black));
                view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            }
        }

        // Seven fields of the same item go to seven views, using the view references the holder
        // found at creation, so no lookup happens here.
        holder.memberId.setText(memberList.get(position).getMemberId());
        holder.transDate.setText(memberList.get(position).getTransDate());
        holder.mCode.setText(memberList.get(position).getMemberCode());
        holder.mName.setText(memberList.get(position).getMemberName());
        holder.amount.setText(memberList.get(position).getAmount());
        holder.level.setText(memberList.get(position).getLevel());
        holder.incomeFrom.setText(memberList.get(position).getIncomeFrom());
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        LinearLayout linear;
        TextView memberId,transDate,mCode,mName,amount,level,incomeFrom;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linear = itemView.findViewById(R.id.appRefIncome_linear);
            memberId = itemView.findViewById(R.id.appRefIncome_mId);
            transDate = itemView.findViewById(R.id.appRefIncome_transDDate);
            mCode = itemView.findViewById(R.id.appRefIncome_mCode);
            mName = itemView.findViewById(R.id.appRefIncome_mName);
            amount = itemView.findViewById(R.id.appRefIncome_amount);
            level = itemView.findViewById(R.id.appRefIncome_level);
            incomeFrom = itemView.findViewById(R.id.appRefIncome_mIntroname);
        }
    }
}
