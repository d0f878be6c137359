/*
 * Lists member policy records in a RecyclerView, one member_policy_details row per entry, and lets
 * each row's button start a policy lookup in the hosting screen. Binding copies the policy code,
 * member code, member name and father name into the row, and turns the plan type into a short
 * label. The button handler casts the adapter's context to PolicyCodeActivity and calls
 * fetchPolicyByName, so the adapter works only when built with that activity as its context. The
 * list is kept by reference, so its current size and contents are what the adapter shows.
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
import com.dornevia.banksource.employee_activities.PolicyCodeActivity;
import com.dornevia.banksource.pojos.MemberPolicyDetails;

import java.util.ArrayList;

public class MemberPolicyAdapter extends RecyclerView.Adapter<MemberPolicyAdapter.MyViewHolder>{

    /**
     * Serves both for inflating rows and, through a cast, as the activity that receives button
     * taps.
     */
    private Context context;
    private ArrayList<MemberPolicyDetails> memberList;

    public MemberPolicyAdapter(Context context, ArrayList<MemberPolicyDetails> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_policy_details, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.pc.setText(memberList.get(position).getPolicyCode());

        String planType = memberList.get(position).getPlanType();
        // Only plan types "2" and "3" get a label; any other value clears the label that the
        // recycled view last showed.
        if(planType.equals("2")){
            holder.pti.setText("RD");
        }else if(planType.equals("3")){
            holder.pti.setText("DD");
        }else{
            holder.pti.setText("");
        }

        holder.mc.setText(memberList.get(position).getMemberCode());
        holder.mn.setText(memberList.get(position).getMemberName());
        holder.fn.setText(memberList.get(position).getFatherName());

        // A new listener is set on each bind, replacing the one a recycled row carried from its
        // earlier item.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty plan type is sent as the fixed code "6", and any other value is sent as
                // is. For example, plan type "2" shows "RD" and sends "2", while an unlabelled
                // type such as "5" still sends "5".
                if(!memberList.get(position).getPlanType().isEmpty()){
                    ((PolicyCodeActivity)context).fetchPolicyByName(memberList.get(position).getPlanType(), memberList.get(position).getPolicyCode());
                }else{
                    ((PolicyCodeActivity)context).fetchPolicyByName("6",memberList.get(position).getPolicyCode());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView pc, pti, mc, mn, fn, btn;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            pc = itemView.findViewById(R.id.mpd_policyCode);
            pti = itemView.findViewById(R.id.mpd_planType);
            mc = itemView.findViewById(R.id.mpd_memberCode);
            mn = itemView.findViewById(R.id.mpd_memberName);
            fn = itemView.findViewById(R.id.mpd_fatherName);
            btn = itemView.findViewById(R.id.mpd_btnView);
        }
    }
}
