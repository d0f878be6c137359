/*
 * Lists policies in a RecyclerView using policy_recycler_layout, and opens a details screen when a
 * row's clickable area is tapped. Binding fills six text views from a PolicyPojo entry. A tap
 * builds an Intent for Policy_Details carrying the policy code, the policy id and the tag given to
 * the constructor, then starts it from the adapter's context. The tag is not used for display; it
 * is only forwarded to the next screen.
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
import com.dornevia.banksource.member_activities.Policy_Details;
import com.dornevia.banksource.pojos.PolicyPojo;

import java.util.ArrayList;

public class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.PolicyVH> {

    private ArrayList<PolicyPojo> arrayList;
    private Context context;
    private String tag;

    /**
     * Unlike the other adapters here, this constructor takes the list first and the context last.
     */
    public PolicyAdapter(ArrayList<PolicyPojo> arrayList, String tag, Context context){
        this.arrayList = arrayList;
        this.context= context;
        this.tag = tag;
    }

    @NonNull
    @Override
    public PolicyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.policy_recycler_layout,parent,false);
        return new PolicyVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PolicyVH holder, final int pos) {
        holder.policy_code.setText(arrayList.get(pos).getPc());
        holder.plan.setText(arrayList.get(pos).getPlc());
        holder.policy_date.setText(arrayList.get(pos).getPd());
        holder.investment.setText(arrayList.get(pos).getIa());
        holder.m_amount.setText(arrayList.get(pos).getMa());
        holder.m_date.setText(arrayList.get(pos).getMd());
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pcode holds getPc and pid holds getId of the entry at the bound position, read
                // when the tap happens, while tag is the constructor's value unchanged.
                Intent in = new Intent(context, Policy_Details.class);
                in.putExtra("pcode",arrayList.get(pos).getPc());
                in.putExtra("pid",arrayList.get(pos).getId());
                in.putExtra("tag",tag);
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class PolicyVH extends RecyclerView.ViewHolder{
        TextView policy_code,plan,policy_date,investment,m_amount,m_date;
        /**
         * The tap target is this LinearLayout, not the whole item view.
         */
        LinearLayout click;
        PolicyVH(@NonNull View itemView) {
            super(itemView);

            policy_code = itemView.findViewById(R.id.policy_code);
            plan = itemView.findViewById(R.id.policy_plan);
            policy_date = itemView.findViewById(R.id.policy_date);
            investment = itemView.findViewById(R.id.policy_investment);
            m_amount = itemView.findViewById(R.id.policy_m_amount);
            m_date = itemView.findViewById(R.id.policy_m_date);
            click = itemView.findViewById(R.id.policy_click);
        }
    }
}
