/*
 * Binds a list of fund-transfer rows to RecyclerView items, one inflated card per FTRData entry
 * showing its date, debit, credit, narration, transaction number and category. The list is held by
 * reference, so getItemCount and each bind read it at the moment RecyclerView asks. After the
 * caller changes that list, it has to notify the adapter before the screen reflects it.
 */
package com.dornevia.banksource.reports.r_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.reports.r_pojo.FTRData;

import java.util.ArrayList;

public class FundTransferReportAdapter extends RecyclerView.Adapter<FundTransferReportAdapter.VH> {

    private Context context;
    private ArrayList<FTRData> ftrList;

    public FundTransferReportAdapter(Context context, ArrayList<FTRData> ftrList) {
        this.context = context;
        this.ftrList = ftrList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still lets the item layout's own layout params apply.
        View v = inflater.inflate(R.layout.ftr_report_layout, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FundTransferReportAdapter.VH holder, int position) {
        // Keeps only the first ten characters of the stored date, so a 19-character timestamp is
        // cut to its leading date part; a date shorter than ten characters throws
        // StringIndexOutOfBoundsException here.
        String date = "Txn Date : " + ftrList.get(position).getTransDate().substring(0, 10);
        // amt holds the narration text, and it is shown in the narration view.
        String amt = ftrList.get(position).getSt_narration();
        String cat = ftrList.get(position).getSt_category();
        String tId = "txn no : " + ftrList.get(position).getSt_savId();
        String deb = " ₹ " + ftrList.get(position).getSt_dr();
        String creb = " ₹ " + ftrList.get(position).getSt_cr();

        // The category text is shown as is, except that "Balance" is rewritten, e.g. "Opening
        // Balance" is displayed as "Opening txn".
        String net_balance = ftrList.get(position).getSt_category();

        if (ftrList.get(position).getSt_category().toLowerCase().contains("balance"))
            net_balance = net_balance.replace("Balance", "txn");

        // Colours are set on every bind because holders are reused across rows: credit is always
        // green and debit always red.
        holder.credit.setTextColor(ContextCompat.getColor(context, R.color.greenCool));
        holder.debit.setTextColor(ContextCompat.getColor(context, R.color.red));

        holder.transDate.setText(date);
        holder.debit.setText(deb);
        holder.credit.setText(creb);
        holder.narration.setText(amt);
        holder.savingTransId.setText(tId);
        holder.category.setText(net_balance);

    }

    @Override
    public int getItemCount() {
        return ftrList.size();
    }

    /**
     * Looks up the six text views once per inflated item so that each later bind only sets text
     * and colour.
     */
    public static class VH extends RecyclerView.ViewHolder {

        TextView transDate, debit, credit, narration, savingTransId, category;

        public VH(@NonNull View itemView) {
            super(itemView);
            transDate = itemView.findViewById(R.id.ftr_layout_transDate);
            debit = itemView.findViewById(R.id.ftr_layout_debit_amount);
            credit = itemView.findViewById(R.id.ftr_layout_credit_amount);
            narration = itemView.findViewById(R.id.ftr_layout_narration);
            savingTransId = itemView.findViewById(R.id.ftr_layout_saving_transId);
            category = itemView.findViewById(R.id.ftr_layout_category);
        }
    }
}
