/*
 * Shows each LabTestModel's test_name in a row_lab_test row; the type given at construction
 * decides whether the remove button is shown and wired. The adapter holds the caller's list and
 * never changes it; a remove tap asks the hosting TestActivity to do it.
 */
package com.elrivia.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.modal.perscreption.LabTestModel;
import com.elrivia.service.ui.perscreption.TestActivity;

import java.util.ArrayList;

/**
 * Lab test rows. Type 2 (the TestActivity step) can remove a test; type 1 (the review) only shows.
 */
public class LabTestlistAdapter extends RecyclerView.Adapter<LabTestlistAdapter.ViewHolder> {

    private final ArrayList<LabTestModel> tests;
    private final Context context;
    /**
     * 2 shows and wires the remove button; any other value hides it.
     */
    private final int type;

    public LabTestlistAdapter(ArrayList<LabTestModel> tests, Context context, int type) {
        this.tests = tests;
        this.context = context;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_lab_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTestName.setText(tests.get(position).test_name);
        if (type == 2) {
            holder.btnRemove.setVisibility(View.VISIBLE);
            // With type 2 the context must be a TestActivity, or the cast fails on tap. The
            // position is read at tap time, so it stays right after earlier rows are removed.
            holder.btnRemove.setOnClickListener(v -> ((TestActivity) context).remove_test(holder.getAdapterPosition()));
        } else {
            holder.btnRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTestName;
        final View btnRemove;

        ViewHolder(View itemView) {
            super(itemView);
            tvTestName = itemView.findViewById(R.id.tvTestName);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }
}
