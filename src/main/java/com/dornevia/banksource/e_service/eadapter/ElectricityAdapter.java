/*
 * Lists billers by name in rows inflated from keyvalue_data. Tapping a row's text hands ten fields
 * of that ElectricityData to ElectricityPaymentActivity.SetValue when that activity is the
 * context: category id and name, biller code and name, fetch option, the part-payment flag and
 * four params. With any other context, a tap does nothing.
 */
package com.dornevia.banksource.e_service.eadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.bill_recharge.DthRechargeActivity;
import com.dornevia.banksource.e_service.bill_recharge.ElectricityPaymentActivity;
import com.dornevia.banksource.e_service.epojo.ElectricityData;

import java.util.ArrayList;

public class ElectricityAdapter extends RecyclerView.Adapter<ElectricityAdapter.MyViewHolder> {

    /**
     * Used both to inflate rows and, through instanceof, to decide where a tap is sent.
     */
    Context context;
    ArrayList<ElectricityData> opList;

    //===============Constructor to get the context and data from the page you want to bring the data===========
    public ElectricityAdapter(Context context, ArrayList<ElectricityData> opList) {
        this.context = context;
        this.opList = opList;
    }

    @Override
    public ElectricityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself.
        return new ElectricityAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.keyvalue_data, parent, false));
    }

    @Override
    public void onBindViewHolder(ElectricityAdapter.MyViewHolder holder, final int position) {
        // Only the biller name is shown, and this text view, not the whole row, receives taps.
        holder.textView.setText(opList.get(position).getBiller_name());

        //========================To check the context that open which Activity=====================

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ten values are passed positionally, so their order here is the order
                // SetValue receives them in; the listener reads the entry at the position captured
                // when the row was bound.
                if (context instanceof ElectricityPaymentActivity) {
                    ((ElectricityPaymentActivity) context).SetValue(
                            opList.get(position).getBBPSCategoryId(),
                            opList.get(position).getBBPSCategoryName(),
                            opList.get(position).getBiiler_code(),
                            opList.get(position).getBiller_name(),
                            opList.get(position).getFetchOption(),
                            opList.get(position).getIspartpayment(),
                            opList.get(position).getParam1(),
                            opList.get(position).getParam2(),
                            opList.get(position).getParam3(),
                            opList.get(position).getParam4());
                } else if (context instanceof DthRechargeActivity) {
                    // nothing to do here
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return opList.size();
    }


    /**
     * Caches the single keyvalueNode text view so binding does not repeat the lookup.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //================================Applying Field to Initializing variables====================
        TextView textView;

        //============================Constructor to initialize the  Display variable with id=======================
        public MyViewHolder(View itemView) {
            super(itemView);
            //===================initializing with the Id============
            textView = itemView.findViewById(R.id.keyvalueNode);
        }
    }
}
