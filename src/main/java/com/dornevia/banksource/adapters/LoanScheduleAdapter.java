/*
 * Shows LoanSchedule rows in a RecyclerView, one row per item, with no click handling.
 * onCreateViewHolder inflates loan_schedule_layout straight into a new LoanSVH, whose constructor
 * finds ten TextViews once. onBindViewHolder then fills them from the item at that position.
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
import com.dornevia.banksource.pojos.LoanSchedule;

import java.util.ArrayList;

public class LoanScheduleAdapter extends RecyclerView.Adapter<LoanScheduleAdapter.LoanSVH> {

    private Context context;
    /**
     * Kept by reference, so the row count is this list's size at the moment getItemCount is
     * called.
     */
    private ArrayList<LoanSchedule> arrayList;

    public LoanScheduleAdapter(Context context,ArrayList<LoanSchedule> arrayList){
        this.context=context;
        this.arrayList=arrayList;

    }

    @NonNull
    @Override
    public LoanSVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoanSVH(LayoutInflater.from(context).inflate(R.layout.loan_schedule_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanSVH holder, int position) {


        // Each of the ten getters feeds exactly one view, in the order the holder's fields are
        // declared. Some names differ from the fields they fill: getTotal feeds ta, getStatus
        // feeds emis and getRecieve feeds rd.
        holder.emino.setText(arrayList.get(position).getEmino());

        holder.id.setText(arrayList.get(position).getId());

        holder.emii.setText(arrayList.get(position).getEmii());

        holder.emip.setText(arrayList.get(position).getEmip());

        holder.emi.setText(arrayList.get(position).getEmi());

        holder.late.setText(arrayList.get(position).getLate());

        holder.ta.setText(arrayList.get(position).getTotal());

        holder.cb.setText(arrayList.get(position).getCb());

        holder.emis.setText(arrayList.get(position).getStatus());

        holder.rd.setText(arrayList.get(position).getRecieve());



    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class LoanSVH extends RecyclerView.ViewHolder{

        /**
         * Views are looked up by ls_-prefixed ids once per holder. An id missing from the layout
         * would leave that field null and fail on the first bind.
         */
        TextView emino,id,emii,emip,emi,late,ta,cb,emis,rd;
        LoanSVH(View view) {
            super(view);


            emino=view.findViewById(R.id.ls_emino);
            id=view.findViewById(R.id.ls_id);
            emii=view.findViewById(R.id.ls_emii);
            emip=view.findViewById(R.id.ls_emip);
            emi=view.findViewById(R.id.ls_emi);
            late=view.findViewById(R.id.ls_late);
            ta=view.findViewById(R.id.ls_ta);
            cb=view.findViewById(R.id.ls_cb);
            emis=view.findViewById(R.id.ls_status);
            rd=view.findViewById(R.id.ls_rd);
        }
    }
}
