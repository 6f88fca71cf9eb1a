/*
 * Recycler adapter that renders pending appointments, one row per AppointmentModal, showing the
 * doctor name, the formatted booking time, the status and an HTML contact snippet. Each row view
 * carries its model as a tag, and the adapter itself is the row click listener: a tap forwards the
 * view and its tagged model to the registered OnItemClickListener after a 200 ms delay. addRecord
 * swaps in a new list and redraws all rows.
 */
package com.elrivia.service.adapter;

import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.customecomponent.CustomTextView;
import com.elrivia.service.fragment.PendingAppointmentFragment;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.utils.Utils;

import java.util.List;

public class AppointmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * getItemCount reads this list directly, so it has to be non-null while the adapter is
     * attached.
     */
    private List<AppointmentModal> productModelList;
    private OnItemClickListener onItemClickListener;
    private PendingAppointmentFragment patientFeatureFragment;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {

        // Without a registered listener, row taps do nothing.
        if (null != onItemClickListener) {

            // The callback runs on the main looper 200 ms later, and the model is read from the
            // tag at that moment, so it is whatever appointment the view is bound to then.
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


    public AppointmentAdapter(PendingAppointmentFragment patientFeatureFragment, List<AppointmentModal> productModelArrayList) {
        this.productModelList = productModelArrayList;
        this.patientFeatureFragment = patientFeatureFragment;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.row_appointment, viewGroup, false);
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

        private CustomTextView tvName, tvDate, tvQuery, tvSpecialis, tvApprov, tvCountry, tvCancel, tvhhContact;


        private ViewHolderData(View holderView) {
            super(holderView);
            tvName = holderView.findViewById(R.id.tvName);
            tvApprov = holderView.findViewById(R.id.tvApprove);
            tvCancel = holderView.findViewById(R.id.tvCancel);
            tvDate = holderView.findViewById(R.id.tvDate);
            tvQuery = holderView.findViewById(R.id.tvQuery);
            tvSpecialis = holderView.findViewById(R.id.tvSpecialis);
            tvhhContact = holderView.findViewById(R.id.tvhhContact);
            tvCountry = holderView.findViewById(R.id.tvCountry);
        }

        /**
         * Rebinds every field of a possibly recycled row, so no value from its previous
         * appointment stays on screen.
         */
        private void bindData(final AppointmentModal data, final int position) {

            // LinkMovementMethod makes links inside the text tappable.
            tvhhContact.setMovementMethod(LinkMovementMethod.getInstance());
            tvName.setMovementMethod(LinkMovementMethod.getInstance());
            tvName.setText(String.format("Doctor Name : %s", data.getDoctorName()));
            tvDate.setText(String.format("Time : %s", Utils.getFormattedDateTo(data.getBookingDatetime())));
            // This tag is the model that onClick passes to the listener.
            itemView.setTag(data);

            // Cleared on each bind so a recycled row shows no old text.
            tvSpecialis.setText("");
            tvCountry.setText("Status : "+data.getStatus());
            String htmlText = data.gethhContact();
            // A non-empty hhContact replaces the contact text and sets the button handlers; an empty
            // one clears both, so a recycled row keeps nothing of the previous appointment.
            if (htmlText != null && !htmlText.isEmpty()) {

                String clickableUrl = null;
                // Takes the first href value: for <a href="x">, startIndex points just past href="
                // and endIndex at the next quote, giving x; with no closing quote the value stays
                // null.
                if (htmlText.contains("href=\"")) {
                    int startIndex = htmlText.indexOf("href=\"") + "href=\"".length();
                    int endIndex = htmlText.indexOf("\"", startIndex);
                    if (endIndex != -1) {
                        clickableUrl = htmlText.substring(startIndex, endIndex);
                    }
                }


                // Html.fromHtml turns the snippet into styled text whose anchors become tappable
                // spans.
                tvhhContact.setText(Html.fromHtml(data.gethhContact(), Html.FROM_HTML_MODE_LEGACY));
                tvhhContact.setMovementMethod(LinkMovementMethod.getInstance());
                tvhhContact.setClickable(true);
                tvhhContact.setFocusable(true);


                tvApprov.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

            } else {
                tvhhContact.setText("");
                tvApprov.setOnClickListener(null);
                tvCancel.setOnClickListener(null);
            }


        }
    }
}
