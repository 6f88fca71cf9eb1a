/*
 * Recycler adapter for approved appointments, built like the pending one: rows carry their
 * AppointmentModal as a tag, and row taps reach the registered listener after a 200 ms delay.
 * Binding also colours the status label by its value. Tapping a row's cancel view opens
 * ReportHistoryActivity for a patient id taken from the appointment's hhContact or, failing that,
 * from stored settings. The fragment given to the constructor supplies the context for settings,
 * toasts and launching that activity.
 */
package com.elrivia.service.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.ReportHistoryActivity;
import com.elrivia.service.customecomponent.CustomTextView;
import com.elrivia.service.fragment.ApprovedAppointmentFragment;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.SecurityUtils;
import com.elrivia.service.utils.Utils;

import java.util.List;

public class ApprovedAppointmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<AppointmentModal> productModelList;
    private OnItemClickListener onItemClickListener;
    /**
     * Used at tap time for its activity context and to start ReportHistoryActivity, so it needs to
     * be attached to an activity when a row is tapped.
     */
    private ApprovedAppointmentFragment patientFeatureFragment;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {

        // Without a registered listener, row taps do nothing.
        if (null != onItemClickListener) {

            // The model is read from the tag when the delayed callback runs, 200 ms after the tap,
            // on the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(v, (AppointmentModal) v.getTag());
                }
            }, 200);


        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AppointmentModal listModel);
    }


    public ApprovedAppointmentAdapter(ApprovedAppointmentFragment patientFeatureFragment, List<AppointmentModal> productModelArrayList) {
        this.productModelList = productModelArrayList;
        this.patientFeatureFragment = patientFeatureFragment;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.row_appointment_approved, viewGroup, false);
        // One listener instance serves every row; onClick tells rows apart by the tag that
        // bindData sets.
        itemLayoutView.setOnClickListener(this);
        return new ViewHolderData(itemLayoutView);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        ((ViewHolderData) viewHolder).bindData(productModelList.get(position), position
        );
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void addRecord(List<AppointmentModal> sleeptipsModelArrayList) {
        this.productModelList = sleeptipsModelArrayList;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return productModelList.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    private class ViewHolderData extends RecyclerView.ViewHolder {

        private CustomTextView tvName, tvDate, tvQuery, tvSpecialis, tvApprov, tvCountry, tvCancel;


        private ViewHolderData(View holderView) {
            super(holderView);
            tvName = holderView.findViewById(R.id.tvName);
            tvApprov = holderView.findViewById(R.id.tvApprove);
            tvCancel = holderView.findViewById(R.id.tvCancel);
            tvDate = holderView.findViewById(R.id.tvDate);
            tvQuery = holderView.findViewById(R.id.tvQuery);
            tvSpecialis = holderView.findViewById(R.id.tvSpecialis);

            tvCountry = holderView.findViewById(R.id.tvCountry);
        }

        /**
         * Rebinds text, status colours and button handlers for a possibly recycled row.
         */
        private void bindData(final AppointmentModal data, final int position) {

            tvName.setText(String.format("Doctor Name : %s", data.getDoctorName()));
            tvDate.setText(String.format("Time : %s", Utils.getFormattedDateTo(data.getBookingDatetime())));
            // String.format prints a null status as "null".
            tvCountry.setText(String.format("Status : %s", data.getStatus()));
            
            // Set color based on status
            if (data.getStatus() != null) {
                tvCountry.setPadding(10, 5, 10, 5);
                // Matching ignores case; "Approved" and "Confirmed" share one style, and any other
                // non-null status gets a transparent background with black text.
                if (data.getStatus().equalsIgnoreCase("Pending")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#F8D7DA"));
                    tvCountry.setTextColor(Color.parseColor("#721C24"));
                } else if (data.getStatus().equalsIgnoreCase("Approved") || data.getStatus().equalsIgnoreCase("Confirmed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#FFF3CD")); // Yellow
                    tvCountry.setTextColor(Color.parseColor("#856404"));
                } else if (data.getStatus().equalsIgnoreCase("Completed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#D4EDDA")); // Green
                    tvCountry.setTextColor(Color.parseColor("#155724"));
                } else {
                    tvCountry.setBackgroundColor(Color.TRANSPARENT);
                    tvCountry.setTextColor(Color.BLACK);
                }
            }
            
            // This tag is the model that onClick passes to the listener.
            itemView.setTag(data);

            // Cleared on each bind so a recycled row shows no old text.
            tvSpecialis.setText("");


            tvApprov.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // The patient id is resolved when the view is tapped, not at bind time, so later
            // settings changes are picked up.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Get the ID from hhContact first
                    String pid = "";
                    if (data.getHhContact() != null && !data.getHhContact().isEmpty()) {
                        pid = SecurityUtils.decrypt(data.getHhContact());
                    }
                    
                    // Example: an empty hhContact skips decryption and leaves pid empty, so the
                    // stored nikshay_id is tried next; only when that is also empty is the stored
                    // user_id decrypted and used.
                    if (pid == null || pid.isEmpty()) {
                        // Fallback to stored nikshay_id
                        pid = AppSettings.getInstance(patientFeatureFragment.getActivity()).getString("nikshay_id");
                        if (pid == null || pid.isEmpty()) {
                            // Fallback to user_id if nikshay_id is missing
                            String encrypted_id = AppSettings.getInstance(patientFeatureFragment.getActivity()).getString("user_id");
                            pid = SecurityUtils.decrypt(encrypted_id);
                        }
                    }
                    
                    // The same id goes into both extras; when no id could be resolved the user
                    // gets a toast and nothing is launched.
                    if (pid != null && !pid.isEmpty()) {
                        Intent intent = new Intent(patientFeatureFragment.getActivity(), ReportHistoryActivity.class);
                        intent.putExtra("ref_nikshay_id", pid);
                        intent.putExtra("focus_pid", pid);
                        // Launched through the fragment, which must still be attached for
                        // startActivity to work.
                        patientFeatureFragment.startActivity(intent);
                    } else {
                        Toast.makeText(patientFeatureFragment.getActivity(), "No Patient ID found for reports.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
