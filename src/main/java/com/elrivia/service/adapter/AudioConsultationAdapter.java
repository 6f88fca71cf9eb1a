/*
 * Feeds a RecyclerView with appointment rows built from a list of AppointmentModal, each showing
 * the doctor name, a formatted booking time and a colored status chip. onCreateViewHolder inflates
 * a row and registers the adapter itself as that row's click handler. bindData stores the bound
 * item as the row's tag, so onClick can hand it to the OnItemClickListener 200 ms later. Each
 * row's cancel view resolves a patient id, first from the item's contact field and then from
 * stored settings, and opens ReportHistoryActivity through the owning fragment. addRecord swaps
 * the whole list and redraws every row.
 */
package com.elrivia.service.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.ReportHistoryActivity;
import com.elrivia.service.customecomponent.CustomTextView;
import com.elrivia.service.fragment.AudioConsultationFragment;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.SecurityUtils;
import com.elrivia.service.utils.Utils;

import java.util.List;

public class AudioConsultationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Optional; while it is null, onClick ignores row taps.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference rather than copied, and must be non-null before the RecyclerView asks for
     * getItemCount.
     */
    private List<AppointmentModal> productModelList;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Owning fragment, used as the Context for settings and toasts and to start the report screen.
     */
    private AudioConsultationFragment patientFeatureFragment;

    public AudioConsultationAdapter(AudioConsultationFragment patientFeatureFragment, List<AppointmentModal> userModelList) {
        this.productModelList = userModelList;
        this.patientFeatureFragment = patientFeatureFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView add the view itself while the parent's
        // layout params still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_appointment, parent, false);
        // The adapter is the single click handler for every row; the row's tag tells which item
        // was tapped.
        v.setOnClickListener(this);
        return new ViewHolderData(v);
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the one row_appointment layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ((ViewHolderData) viewHolder).bindData(productModelList.get(position), position);
    }

    /**
     * Replaces the list reference and redraws all rows at once, with no per-item change
     * animations.
     */
    public void addRecord(List<AppointmentModal> sleeptipsModelArrayList) {
        this.productModelList = sleeptipsModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return productModelList.size();
    }

    @Override
    public void onClick(final View v) {
        if (onItemClickListener != null) {
            // The callback runs 200 ms later on the looper of the thread that made the Handler.
            // The tag is read only at that moment, so a row rebound in the meantime reports its
            // new item.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(v, (AppointmentModal) v.getTag());

                }
            }, 200);

        }
    }

    private class ViewHolderData extends RecyclerView.ViewHolder {

        private CustomTextView tvName;
        private CustomTextView tvDate;
        private CustomTextView tvQuery;
        private CustomTextView tvApprov;
        private CustomTextView tvCancel;
        private CustomTextView tvSpecialis;
        private CustomTextView tvCountry;

        private ViewHolderData(View itemView) {
            super(itemView);
            this.tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            this.tvApprov = (CustomTextView) itemView.findViewById(R.id.tvApprove);
            this.tvCancel = (CustomTextView) itemView.findViewById(R.id.tvCancel);
            this.tvDate = (CustomTextView) itemView.findViewById(R.id.tvDate);
            this.tvQuery = (CustomTextView) itemView.findViewById(R.id.tvQuery);
            this.tvSpecialis = (CustomTextView) itemView.findViewById(R.id.tvSpecialis);
            this.tvCountry = (CustomTextView) itemView.findViewById(R.id.tvCountry);
        }

        private void bindData(final AppointmentModal item, final int position) {
            tvName.setText(String.format("Doctor Name : %s", item.getDoctorName()));
            // Raw booking value goes through Utils.getFormattedDateTo before display.
            tvDate.setText(String.format("Time : %s", Utils.getFormattedDateTo(item.getBookingDatetime())));
            // Set even when status is null, in which case the text reads "Status : null".
            tvCountry.setText("Status : " + item.getStatus());
            
            // Styled Status
            String status = item.getStatus();
            // When status is null the padding and colors from an earlier binding of this recycled
            // view are left unchanged.
            if (status != null) {
                // Common padding for chips
                tvCountry.setPadding(10, 5, 10, 5);
                // Matching ignores case, so "PENDING" and "pending" get the same chip; "Approved"
                // and "Confirmed" share one color pair, and any other value falls back to a
                // transparent background with black text.
                if (status.equalsIgnoreCase("Pending")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#F8D7DA"));
                    tvCountry.setTextColor(Color.parseColor("#721C24"));
                } else if (status.equalsIgnoreCase("Approved") || status.equalsIgnoreCase("Confirmed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#FFF3CD"));
                    tvCountry.setTextColor(Color.parseColor("#856404"));
                } else if (status.equalsIgnoreCase("Completed")) {
                    tvCountry.setBackgroundColor(Color.parseColor("#D4EDDA"));
                    tvCountry.setTextColor(Color.parseColor("#155724"));
                } else {
                    tvCountry.setBackgroundColor(Color.TRANSPARENT);
                    tvCountry.setTextColor(Color.BLACK);
                }
            }
            // onClick reads this tag to find the tapped appointment.
            itemView.setTag(item);
            // Each bind replaces the approve view's listener with one that does nothing.
            this.tvApprov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lookup order: decrypted contact field of the item, then stored "nikshay_id",
                    // then decrypted stored "user_id"; the first non-empty value wins. For
                    // example, an empty contact field and a stored nikshay_id of "A1" give "A1"
                    // without touching user_id.
                    String nikshayId = "";
                    if (item.getHhContact() != null && !item.getHhContact().isEmpty()) {
                        nikshayId = SecurityUtils.decrypt(item.getHhContact());
                    }
                    
                    // A null or empty result from decrypt also falls through to the stored
                    // settings.
                    if (nikshayId == null || nikshayId.isEmpty()) {
                        nikshayId = AppSettings.getInstance(patientFeatureFragment.getActivity()).getString("nikshay_id");
                        if (nikshayId == null || nikshayId.isEmpty()) {
                            String encrypted_id = AppSettings.getInstance(patientFeatureFragment.getActivity()).getString("user_id");
                            nikshayId = SecurityUtils.decrypt(encrypted_id);
                        }
                    }
                    
                    // The same id is sent under both extras.
                    if (nikshayId != null && !nikshayId.isEmpty()) {
                        Intent intent = new Intent(patientFeatureFragment.getActivity(), ReportHistoryActivity.class);
                        intent.putExtra("ref_nikshay_id", nikshayId);
                        intent.putExtra("focus_pid", nikshayId);
                        patientFeatureFragment.startActivity(intent);
                    } else {
                        // Reached only when all three sources came up null or empty.
                        Toast.makeText(patientFeatureFragment.getActivity(), "No Patient ID found for reports.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    /**
     * Receives the tapped row view and the appointment held in its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AppointmentModal obj);
    }
}
