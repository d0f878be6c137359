/*
 * Lists beneficiaries by name and reports a tapped one back to the screen that hosts the list.
 * Each row uses the keyvalue_data layout. On a click, if the adapter's context is a
 * FundTransferActivity, its SetValue receives the constructor's tag with the item's id and name,
 * and the name is logged.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.dmr.FundTransferActivity;
import com.dornevia.banksource.pojos.BeneficiaryDetailsData;

import java.util.ArrayList;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<BeneficiaryDetailsData> beneficiaryList;
    /**
     * Handed back unchanged on every click, so a host using several instances of this adapter can
     * tell their selections apart by tag.
     */
    private int tag;



    public BeneficiaryAdapter(Context context, ArrayList<BeneficiaryDetailsData> beneficiaryList,
    int tag){
        this.context=context;
        this.beneficiaryList=beneficiaryList;
        this.tag=tag;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.keyvalue_data,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.textView.setText(beneficiaryList.get(position).getName());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any other context type makes the click a no-op. The position used is the one
                // captured when this row was bound.
                if(context instanceof FundTransferActivity){

                    ((FundTransferActivity) context).SetValue(tag,
                            beneficiaryList.get(position).getId(),
                            beneficiaryList.get(position).getName());
                    Log.d("value",beneficiaryList.get(position).getName());

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return beneficiaryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView textView;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            textView=itemView.findViewById(R.id.keyvalueNode);
        }
    }
}
