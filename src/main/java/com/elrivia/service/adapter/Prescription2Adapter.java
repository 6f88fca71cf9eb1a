/*
 * Shows a list of AppointmentModal rows in a RecyclerView, one row_prescription2 layout per item,
 * and sends taps back out. onBindViewHolder hands each item to ViewHolderData.bindData, which
 * fills the text views, colours the status label and stores the item as the row's tag. A tap on
 * the whole row reaches onClick, which reads that tag and calls the registered OnItemClickListener
 * after a 200 ms delay. The two action labels call prescribe or viewReport on the
 * PrescriptionFragment given to the constructor. addRecord swaps in a new list and redraws every
 * row.
 */
package com.elrivia.service.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.customecomponent.CustomTextView;
import com.elrivia.service.fragment.PrescriptionFragment;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.utils.Utils;

import java.util.List;

public class Prescription2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Backing list read by getItemCount and onBindViewHolder; size() is called on it directly, so
     * it must be non-null before the RecyclerView asks for a count.
     */
    private List<AppointmentModal> productModelList;

    /**
     * Optional; while it is null, onClick ignores row taps.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Receives the prescribe and viewReport calls from each row's two action labels.
     */
    private PrescriptionFragment patientFeatureFragment;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Prescription2Adapter(PrescriptionFragment patientFeatureFragment, List<AppointmentModal> productModelList) {
        this.productModelList = productModelList;
        this.patientFeatureFragment = patientFeatureFragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_prescription2, parent, false);
        // The adapter itself handles taps for every row, so rows are told apart only by the tag
        // that bindData sets.
        v.setOnClickListener(this);
        return new ViewHolderData(v);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only creates ViewHolderData and
        // getItemViewType keeps the default single view type.
        ViewHolderData viewHolderData = (ViewHolderData) holder;
        AppointmentModal item = productModelList.get(position);
        viewHolderData.bindData(item, position);
    }

    public void addRecord(List<AppointmentModal> sleeptipsModelArrayList) {
        // The caller's list reference is stored as given, and getItemCount and onBindViewHolder
        // read from it afterwards.
        this.productModelList = sleeptipsModelArrayList;
        // Every visible row is rebound, since no finer-grained change is reported.
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return productModelList.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Handler() binds to the calling thread's Looper, which for a click callback is the
            // main thread, so the listener runs there about 200 ms after the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(v, (AppointmentModal) v.getTag());
                }
            }, 200);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AppointmentModal model);
    }

    private class ViewHolderData extends RecyclerView.ViewHolder {

        private CustomTextView tvName;
        private CustomTextView tvApprov;
        private CustomTextView tvCancel;
        private CustomTextView tvDate;
        private CustomTextView tvQuery;
        private CustomTextView tvSpecialis;
        private CustomTextView tvCountry;


        private ViewHolderData(View itemView) {
            super(itemView);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            tvApprov = (CustomTextView) itemView.findViewById(R.id.tvApprove);
            tvCancel = (CustomTextView) itemView.findViewById(R.id.tvCancel);
            tvDate = (CustomTextView) itemView.findViewById(R.id.tvDate);
            tvQuery = (CustomTextView) itemView.findViewById(R.id.tvQuery);
            tvSpecialis = (CustomTextView) itemView.findViewById(R.id.tvSpecialis);
            tvCountry = (CustomTextView) itemView.findViewById(R.id.tvCountry);
        }

        /**
         * position is captured when the row is bound, and that same value goes to both fragment
         * callbacks.
         */
        private void bindData(final AppointmentModal item, final int position) {
            // String.format prints a null argument as the text null, so a missing doctor name
            // shows as "Doctor Name : null".
            tvName.setText(String.format("Doctor Name : %s", item.getDoctorName()));
            tvDate.setText(String.format("Time : %s", Utils.getFormattedDateTo(item.getBookingDatetime())));


            tvCountry.setText(String.format("Status : %s", item.getStatus()));

            // Dynamic status colors/background for the prescription screen
            String status = item.getStatus();
            if (status != null) {
                tvCountry.setPadding(10, 5, 10, 5);
                // Matching ignores case, so "approved" and "Confirmed" both get the yellow scheme;
                // any other non-null value, such as "Rejected", falls to a transparent background
                // with black text.
                if (status.equalsIgnoreCase("Pending")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#F8D7DA")); // Soft Red
                    tvCountry.setTextColor(Color.parseColor("#721C24"));
                } else if (status.equalsIgnoreCase("Approved") || status.equalsIgnoreCase("Confirmed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#FFF3CD")); // Soft Yellow
                    tvCountry.setTextColor(Color.parseColor("#856404"));
                } else if (status.equalsIgnoreCase("Completed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#D4EDDA")); // Soft Green
                    tvCountry.setTextColor(Color.parseColor("#155724"));
                } else {
                    tvCountry.setBackgroundColor(Color.TRANSPARENT);
                    tvCountry.setTextColor(Color.BLACK);
                }
            }

            // The adapter's onClick reads this tag back to learn which item a row tap belongs to.
            itemView.setTag(item);
            // Set to empty on every bind, so a recycled row never keeps text from its previous
            // item.
            tvSpecialis.setText("");
            // Both listeners are replaced on each bind, so a recycled row calls back with its
            // current item and position.
            tvApprov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patientFeatureFragment.prescribe(item, position);
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    patientFeatureFragment.viewReport(item, position);
                }
            });

        }
    }

}
