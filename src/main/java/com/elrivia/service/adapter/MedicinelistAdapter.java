/*
 * Binds as the read-only review does, then shows the action bar and sends Edit and Remove taps to
 * the MedicineActivity with the row's position at tap time.
 */
package com.elrivia.service.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.elrivia.service.modal.perscreption.MedicineDetailsModel;
import com.elrivia.service.ui.perscreption.MedicineActivity;

import java.util.ArrayList;

/**
 * The medicine rows of the MedicineActivity step: as in the review, with Edit and Remove.
 */
public class MedicinelistAdapter extends MedicineReviewlistAdapter {

    private final MedicineActivity activity;

    public MedicinelistAdapter(MedicineActivity activity, ArrayList<MedicineDetailsModel> medicines) {
        super(medicines);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Must come after super, which hides the actions on every bind.
        holder.llActions.setVisibility(View.VISIBLE);
        // Edit goes through add_medicine with the row's position.
        holder.btnEdit.setOnClickListener(v -> activity.add_medicine(holder.getAdapterPosition()));
        holder.btnRemove.setOnClickListener(v -> activity.remove_medicine(holder.getAdapterPosition()));
    }
}
