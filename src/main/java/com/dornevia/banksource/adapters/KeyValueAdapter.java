/*
 * Shows KeyValue entries by name and reports the tapped entry to whichever of five screens hosts
 * the list. Rows use the keyvalue_data layout. A click calls the host's SetValue with the
 * constructor's tag, the entry's id and its name, so a host with several such lists can tell them
 * apart by tag.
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
import com.dornevia.banksource.employee_activities.AddNewDDActivity;
import com.dornevia.banksource.employee_activities.AddNewRDActivity;
import com.dornevia.banksource.member_activities.Apply_For_Loan;
import com.dornevia.banksource.member_activities.OpenDdByMember;
import com.dornevia.banksource.member_activities.OpenFdByMember;
import com.dornevia.banksource.pojos.KeyValue;

import java.util.List;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.MyViewHolder> {

    private Context context;
    /**
     * Any List works here. It is kept by reference, so getItemCount and each bind see the caller's
     * current contents.
     */
    private List<KeyValue> mList;
    /**
     * Passed through untouched on every click; the adapter never reads it itself.
     */
    private int tag;



    public KeyValueAdapter(Context context,List<KeyValue> mList,int tag){
        this.context=context;
        this.mList=mList;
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

        // The click listener below uses the position captured at this bind and looks the entry up
        // again from mList when clicked.
        holder.textView.setText(mList.get(position).getName());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            // Branches are exclusive and tested in order. A context of none of the five types
            // makes the tap do nothing.
            @Override
            public void onClick(View view) {

                // Each host that lists KeyValue choices has its branch here.
                if(context instanceof AddNewRDActivity){

                    ((AddNewRDActivity) context).SetValue(tag
                            ,mList.get(position).getId(),mList.get(position).getName());

                }
                else if(context instanceof AddNewDDActivity){


                    ((AddNewDDActivity) context).SetValue(tag
                            ,mList.get(position).getId(),mList.get(position).getName());

                }

                else if(context instanceof OpenFdByMember){

                    ((OpenFdByMember) context).SetValue(tag
                            ,mList.get(position).getId(),mList.get(position).getName());

                }
                else if(context instanceof OpenDdByMember){

                    ((OpenDdByMember) context).SetValue(tag
                            ,mList.get(position).getId(),mList.get(position).getName());

                }
                else if(context instanceof Apply_For_Loan){


                    ((Apply_For_Loan) context).SetValue(tag
                            ,mList.get(position).getId(),mList.get(position).getName());

                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Each holder looks up its single TextView once, so binding only sets text and a listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);

            textView=itemView.findViewById(R.id.keyvalueNode);
        }
    }
}
