/*
 * Binds EServiceData entries to tiles inflated from utilities_layout, showing each entry's image
 * and name. Either constructor keeps the caller's list itself rather than a copy, so getItemCount
 * and binding always read the current contents of that list. When a tile is tapped, the listener
 * reads the entry at the position captured when it was bound and passes that entry's id, name and
 * image to onSelectService on the host.
 */
package com.dornevia.banksource.e_service.eadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.EServicesActivity;
import com.dornevia.banksource.e_service.epojo.EServiceData;
import com.dornevia.banksource.income_report.IncomeReportActivity;
import com.dornevia.banksource.wallet.WalletReportActivity;

import java.util.ArrayList;

/**
 * Grid adapter for service tiles, shared by EServicesActivity, WalletReportActivity and
 * IncomeReportActivity; a click is passed to whichever of the three is the context.
 */
public class EServiceAdapter extends RecyclerView.Adapter<EServiceAdapter.MyViewHolder> {

    //============================ArrayList for storing Data of E-Service Provider=====================
    ArrayList<EServiceData> eServiceList;

    //=============================Initializing Variables====================
    Context context;
    /**
     * Set only by the three-argument constructor; with the two-argument one it stays 0.
     */
    int tag;

    //==========================Constructors for receiving the data and context=====================
    public EServiceAdapter(Context context, ArrayList<EServiceData> eServiceList) {
        // The caller's list is stored, not copied, so changes the caller makes later reach the
        // grid once the adapter is notified.
        this.context = context;
        this.eServiceList = eServiceList;
    }

    public EServiceAdapter(Context context, ArrayList<EServiceData> eServiceList, int tag) {
        this.context = context;
        this.eServiceList = eServiceList;
        this.tag = tag;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the tile itself, while the parent still
        // supplies its layout params.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.utilities_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EServiceAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.imageView.setImageResource(eServiceList.get(position).getImage());
        holder.textView.setText(eServiceList.get(position).getName());
        int serviceId = eServiceList.get(position).getId();

        //======================Passing the clicked service to the hosting activity======================
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            // Uses the position captured at bind time, which the SuppressLint on the parameter
            // allows, so the list must be rebound after any change for taps to match tiles. A host
            // that is none of the three listed activities ignores the tap.
            @Override
            public void onClick(View v) {

                // Each host that lists services has its branch here.
                if (context instanceof EServicesActivity) {
                    ((EServicesActivity) context).onSelectService(eServiceList.get(position).getId(), eServiceList.get(position).getName(), eServiceList.get(position).getImage());

                }else if (context instanceof WalletReportActivity){
                    ((WalletReportActivity) context).onSelectService(eServiceList.get(position).getId(), eServiceList.get(position).getName(), eServiceList.get(position).getImage());

                }else if (context instanceof IncomeReportActivity){
                    ((IncomeReportActivity) context).onSelectService(eServiceList.get(position).getId(), eServiceList.get(position).getName(), eServiceList.get(position).getImage());

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return eServiceList.size();
    }

    /**
     * Holds the three views of one tile. The RelativeLayout found as ut_click is the tap target,
     * not the whole item view.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //======================Initializing Variables for Displaying data of the serviceProvider in UI=========================
        TextView textView;
        ImageView imageView;
        RelativeLayout linearLayout;

        //==============Constructor for finding the id of UI=====================
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.ut_text);
            imageView = itemView.findViewById(R.id.ut_image);
            linearLayout = itemView.findViewById(R.id.ut_click);
        }
    }
}
