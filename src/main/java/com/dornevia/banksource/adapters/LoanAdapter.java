/*
 * Lists Loans records and opens LoanDetails for the tapped one. Each row inflates
 * loan_recycler_layout, and LoanVH finds nine TextViews and a clickable LinearLayout once.
 * onBindViewHolder copies nine fields of the item at that position into those views. Tapping the
 * row starts LoanDetails with the item's id in the "lcode" extra.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.member_activities.LoanDetails;
import com.dornevia.banksource.pojos.Loans;

import java.util.ArrayList;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanVH> {

    private ArrayList<Loans> arrayList;
    private Context context;

    public LoanAdapter(Context context, ArrayList<Loans> arrayList){
        this.arrayList=arrayList;
        // The context must be able to start activities, since it is also used for startActivity on
        // every row tap.
        this.context=context;
    }

    @NonNull
    @Override
    public LoanVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.loan_recycler_layout, parent, false);
        return new LoanAdapter.LoanVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LoanVH holder, final int pos) {

        holder.pc.setText(arrayList.get(pos).getPc());
        holder.pd.setText(arrayList.get(pos).getPd());
        holder.pl_c.setText(arrayList.get(pos).getPl_c());
        holder.du.setText(arrayList.get(pos).getDu());
        holder.emig.setText(arrayList.get(pos).getEmig());
        holder.ach.setText(arrayList.get(pos).getAch());
        holder.pa.setText(arrayList.get(pos).getPa());
        holder.emi.setText(arrayList.get(pos).getEmi());
        holder.ra.setText(arrayList.get(pos).getRa());

        // The listener is on loan_click, so only taps within that layout open the details screen.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, LoanDetails.class);
                // The id is sent under the "lcode" key, and the receiving screen must read that
                // same key to get it.
                intent.putExtra("lcode",arrayList.get(pos).getId());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    class LoanVH extends RecyclerView.ViewHolder{

        TextView pc,pd,pl_c,du,emig,ach,pa,emi,ra;
        LinearLayout linearLayout;
        LoanVH(View v) {
            super(v);

            pc=v.findViewById(R.id.loan_policy_code);
            pd=v.findViewById(R.id.loann_policy_date);
            pl_c=v.findViewById(R.id.loan_plan_code);
            du=v.findViewById(R.id.loan_duration);
            emig=v.findViewById(R.id.loan_emi_gap);
            ach= v.findViewById(R.id.loan_holder_name);
            pa= v.findViewById(R.id.loan_principal_amount);
            emi= v.findViewById(R.id.loan_emi);
            ra= v.findViewById(R.id.loan_recovery_amount);

            linearLayout=v.findViewById(R.id.loan_click);

        }
    }
}
