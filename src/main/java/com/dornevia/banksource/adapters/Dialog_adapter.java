/*
 * Fills a selection dialog with Dialog_pojo names and sends the tapped choice to the hosting
 * collection screen. The caller supplies the list, the host context, the TextView the choice
 * belongs to and the Dialog showing the list. The adapter only passes the TextView and Dialog on,
 * and never shows, dismisses or edits them itself. On a tap, the host's setValues receives the
 * name, TextView, dialog, full list and position, then its id_setter receives the TextView's view
 * id with the item's id.
 */
package com.dornevia.banksource.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.employee_activities.DD_RD_Collection;
import com.dornevia.banksource.employee_activities.DdCollection;
import com.dornevia.banksource.employee_activities.LoanCollection;
import com.dornevia.banksource.employee_activities.Type2EmiCollection;
import com.dornevia.banksource.pojos.Dialog_pojo;

import java.util.ArrayList;

public class Dialog_adapter extends RecyclerView.Adapter<Dialog_adapter.DialogVH> {

    private ArrayList<Dialog_pojo> arrayList;
    private Context context;
    /**
     * Its view id is passed to id_setter as the key alongside the chosen item's id.
     */
    private TextView textView;
    private Dialog dialog;




    public Dialog_adapter(ArrayList<Dialog_pojo> arrayList,Context context,
                          TextView textView, Dialog dialog){
        this.arrayList=arrayList;
        this.context=context;
        this.textView=textView;
        this.dialog=dialog;

    }

    @NonNull
    @Override
    public DialogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.dilaog_layout,parent,false);
        return new Dialog_adapter.DialogVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DialogVH holder, final int pos) {
         holder.text.setText(arrayList.get(pos).getName());
         holder.text.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Host types are tried in order and only the first match runs. A context of none
                 // of the four types makes the click do nothing. In each branch, setValues is
                 // called before id_setter.
                 if(context instanceof DD_RD_Collection){
                     ((DD_RD_Collection) context).setValues(arrayList.get(pos).getName(),
                             textView,dialog,arrayList,pos);

                     ((DD_RD_Collection) context).id_setter(textView.getId(),arrayList.get(pos).getId());
                 }
                 else if(context instanceof LoanCollection){
                     ((LoanCollection) context).setValues(arrayList.get(pos).getName(),
                             textView,dialog,arrayList,pos);

                     ((LoanCollection) context).id_setter(textView.getId(),arrayList.get(pos).getId());
                 }
                 else if(context instanceof DdCollection){
                     ((DdCollection) context).setValues(arrayList.get(pos).getName(),
                             textView,dialog,arrayList,pos);

                     ((DdCollection) context).id_setter(textView.getId(),arrayList.get(pos).getId());
                 }
                 else if(context instanceof Type2EmiCollection){
                     ((Type2EmiCollection) context).setValues(arrayList.get(pos).getName(),
                             textView,dialog,arrayList,pos);

                     ((Type2EmiCollection) context).id_setter(textView.getId(),arrayList.get(pos).getId());
                 }
             }
         });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class DialogVH extends RecyclerView.ViewHolder{

        TextView text;
        DialogVH(View view) {
            super(view);

            text=view.findViewById(R.id.dialog_text);
        }
    }
}
