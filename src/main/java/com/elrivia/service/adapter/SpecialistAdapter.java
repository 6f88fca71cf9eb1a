/*
 * Binds each SpecialityModal's title, checked state and Glide-loaded icon. A tap anywhere on the
 * row flips the model's flag, updates the checkbox, then tells the listener if one is set. Since
 * the state lives in the models, the caller reads the choices back from its own list. addRecord
 * swaps in a new list and redraws every row.
 */
package com.elrivia.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrivia.service.R;
import com.elrivia.service.modal.login.SpecialityModal;

import java.util.ArrayList;
import java.util.List;

/**
 * Speciality rows whose checked state toggles on a tap; the listener hears of each tap.
 */
public class SpecialistAdapter extends RecyclerView.Adapter<SpecialistAdapter.ViewHolder> {

    private final Context context;
    /**
     * Not final: addRecord replaces it. It is the caller's list, not a copy.
     */
    private List<SpecialityModal> specialities;
    /**
     * Optional; while null, taps still toggle the model.
     */
    private OnItemClickListener onItemClickListener;

    public SpecialistAdapter(Context context, ArrayList<SpecialityModal> specialities) {
        this.context = context;
        this.specialities = specialities;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The given list replaces the current one rather than being appended, and every row is
     * rebound.
     */
    public void addRecord(List<SpecialityModal> specialities) {
        this.specialities = specialities;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_speciality, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpecialityModal speciality = specialities.get(position);
        holder.cbTitle.setText(speciality.getTitle());
        // Set from the model on each bind, so a recycled row doesn't keep the previous row's tick.
        holder.cbTitle.setChecked(speciality.isChecked());
        Glide.with(context).load(speciality.getIconUrl()).placeholder(R.drawable.placeholder_media).into(holder.ivIcon);
        holder.itemView.setOnClickListener(v -> {
            // The flag flips before the listener runs, so it sees the new state.
            speciality.setChecked(!speciality.isChecked());
            holder.cbTitle.setChecked(speciality.isChecked());
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, speciality);
            }
        });
    }

    @Override
    public int getItemCount() {
        return specialities.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final CheckBox cbTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            cbTitle = itemView.findViewById(R.id.cbTitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SpecialityModal speciality);
    }
}
