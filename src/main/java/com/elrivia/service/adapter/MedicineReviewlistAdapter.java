/*
 * Fills each row_medicine row from a MedicineDetailsModel and hides its action bar.
 * MedicinelistAdapter reuses this binding and turns the actions back on. That is why the list is
 * protected and the ViewHolder also looks up the edit and remove buttons.
 */
package com.elrivia.service.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.modal.perscreption.MedicineDetailsModel;

import java.util.ArrayList;

/**
 * Read-only medicine rows: name and type, dose, food instruction and duration.
 */
public class MedicineReviewlistAdapter extends RecyclerView.Adapter<MedicineReviewlistAdapter.ViewHolder> {

    protected final ArrayList<MedicineDetailsModel> medicines;

    public MedicineReviewlistAdapter(ArrayList<MedicineDetailsModel> medicines) {
        this.medicines = medicines;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_medicine, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MedicineDetailsModel medicine = medicines.get(position);
        // The syrup value gets its leading space only when present: "Syrup 5 ml X (Y)" with a
        // value becomes "Syrup X (Y)" without one, with no double space.
        String syrup = medicine.med_syrpvalue == null || medicine.med_syrpvalue.isEmpty() ? "" : " " + medicine.med_syrpvalue;
        holder.tvMedicineName.setText(medicine.med_issyrup + syrup + " " + medicine.med_name + " (" + medicine.med_detail + ")");
        holder.tvDose.setText(medicine.med_dos);
        holder.tvFood.setText(medicine.med_instruction);
        // Count and unit joined, e.g. 5 and "days" give "5 days".
        holder.tvDays.setText(medicine.med_noofdays + " " + medicine.med_daytype);
        // Hidden on every bind; a subclass must show it after calling this method.
        holder.llActions.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return medicines.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMedicineName, tvDose, tvFood, tvDays;
        /**
         * btnEdit and btnRemove are looked up here but only wired by the subclass.
         */
        final View llActions, btnEdit, btnRemove;

        ViewHolder(View itemView) {
            super(itemView);
            tvMedicineName = itemView.findViewById(R.id.tvMedicineName);
            tvDose = itemView.findViewById(R.id.tvDose);
            tvFood = itemView.findViewById(R.id.tvFood);
            tvDays = itemView.findViewById(R.id.tvDays);
            llActions = itemView.findViewById(R.id.llActions);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }
}
