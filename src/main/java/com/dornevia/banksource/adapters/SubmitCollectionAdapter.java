/*
 * Lists submitted collection records as RecyclerView rows from collection_report_layout, showing
 * transaction id, date, amount and a verified mark. Each bind first resets the row to a white
 * background, with black, normal sans-serif text on its even-indexed children, before writing
 * values. The verified field shows no text, only a left-hand icon chosen from the record's
 * isVerified string.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.pojos.SubmitReportData;

import java.util.ArrayList;

public class SubmitCollectionAdapter extends RecyclerView.Adapter<SubmitCollectionAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<SubmitReportData> submitReportList;

    public SubmitCollectionAdapter(Context context, ArrayList<SubmitReportData> submitReportList) {
        this.context = context;
        this.submitReportList = submitReportList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collection_report_layout, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The annotation marks this method, for lint checks, as needing API level 21 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.linear.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        int childCount = holder.linear.getChildCount();
        // Even-indexed children must be TextViews because each is cast before restyling; odd ones
        // are left alone.
        for (int i = 0; i < childCount; i++) {
            if(i%2 == 0) {
                TextView text_view = (TextView) holder.linear.getChildAt(i);
                text_view.setTextColor(context.getResources().getColor(android.R.color.black));
                Typeface t = Typeface.create("sans-serif", Typeface.NORMAL);
                text_view.setTypeface(t);
            }
        }
        holder.transId.setText(submitReportList.get(position).getTrans_id());
        holder.transDate.setText(submitReportList.get(position).getTrans_date());
        holder.amount.setText(submitReportList.get(position).getAmount());

        // isVerified is parsed as an integer, so it must be numeric text. "1" picks the check
        // mark, "0" or any other number picks the cross, and text such as "" or "yes" throws
        // NumberFormatException.
        if((Integer.parseInt(submitReportList.get(position).getIsVerified()))==1){
            // Text is cleared in both branches, so only the icon shows.
            holder.verified.setText("");
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_check_mark);
            holder.verified.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null,null);
            // setPadding takes pixels, so the 150 left and 50 right insets are not scaled by
            // screen density.
            holder.verified.setPadding(150,0,50,0);
        }else{
            holder.verified.setText("");
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_cross_mark);
            holder.verified.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null,null);
            holder.verified.setPadding(150,0, 50,0);
        }

    }

    @Override
    public int getItemCount() {
        return submitReportList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView transId, transDate, amount, verified;
        LinearLayout linear;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linear = itemView.findViewById(R.id.collRep_linear);
            transId = itemView.findViewById(R.id.collRep_transId);
            transDate = itemView.findViewById(R.id.collRep_transDate);
            amount = itemView.findViewById(R.id.collRep_amount);
            verified = itemView.findViewById(R.id.collRep_IsVerified);

        }
    }
}
