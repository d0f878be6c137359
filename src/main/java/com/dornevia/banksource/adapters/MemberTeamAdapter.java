/*
 * Shows a member's team as RecyclerView rows built from member_team_layout, each filled with seven
 * text values from a MemberTeamData entry. Every bind first resets the row's style: a white
 * background on the row's LinearLayout, and black, normal sans-serif text on its even-indexed
 * children. The holder looks up all views once when a row is inflated, and binding only writes
 * into them.
 */
package com.dornevia.banksource.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.pojos.MemberTeamData;

import java.util.ArrayList;

public class MemberTeamAdapter extends RecyclerView.Adapter<MemberTeamAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<MemberTeamData> memberList;

    public MemberTeamAdapter(Context context, ArrayList<MemberTeamData> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_team_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Styling is reapplied on every bind, so a row looks the same whatever item it held before
        // it was recycled.
        holder.linear.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        int childCount = holder.linear.getChildCount();
        // Only children at indices 0, 2, 4 and so on are restyled: a row with seven children gets
        // 0, 2, 4 and 6 changed, while the odd ones keep their layout style. Each even child is
        // cast to TextView, so the layout must hold TextViews at those positions or binding throws
        // ClassCastException.
        for (int i = 0; i < childCount; i++) {
            if(i%2 == 0) {
                TextView text_view = (TextView) holder.linear.getChildAt(i);
                text_view.setTextColor(context.getResources().getColor(android.R.color.black));
                Typeface t = Typeface.create("sans-serif", Typeface.NORMAL);
                text_view.setTypeface(t);
            }
        }
        holder.memberId.setText(memberList.get(position).getMemberId());
        holder.mCode.setText(memberList.get(position).getMemberCode());
        holder.mName.setText(memberList.get(position).getMemberName());
        holder.registrationDate.setText(memberList.get(position).getRegistrationDate());
        holder.introcode.setText(memberList.get(position).getIntrocode());
        holder.introname.setText(memberList.get(position).getIntroname());
        holder.levelId.setText(memberList.get(position).getLevelId());
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the adapter's context is reached only from
     * onBindViewHolder.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView memberId, mCode, mName, registrationDate, introcode, introname, levelId;
        LinearLayout linear;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            linear = itemView.findViewById(R.id.memTeam_linear);
            memberId = itemView.findViewById(R.id.memTeam_mId);
            mCode = itemView.findViewById(R.id.memTeam_mCode);
            mName = itemView.findViewById(R.id.memTeam_mName);
            registrationDate = itemView.findViewById(R.id.memTeam_mRegDate);
            introcode = itemView.findViewById(R.id.memTeam_mIntrocode);
            introname = itemView.findViewById(R.id.memTeam_mIntroname);
            levelId = itemView.findViewById(R.id.memTeam_mLevelId);
        }
    }
}
