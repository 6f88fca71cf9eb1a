/*
 * Lists communication items in a RecyclerView, each row showing a Glide-loaded thumbnail, a
 * heading and a button labelled VIEW for pdf items or PLAY otherwise. Row taps go through the
 * adapter's onClick, which reads the item stored as the row tag and forwards it after 200 ms to
 * the OnItemClickListener. The button forwards the item and its current adapter position to the
 * owning fragment's approve method.
 */
package com.elrivia.service.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrivia.service.R;
import com.elrivia.service.customecomponent.CustomTextView;
import com.elrivia.service.fragment.CommunicationFragment;
import com.elrivia.service.modal.CommunicationModal;

import java.util.List;

public class CommunicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private OnItemClickListener onItemClickListener;
    private List<CommunicationModal> productModelList;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Receives the row button presses through approve.
     */
    private CommunicationFragment communicationFragment;

    public CommunicationAdapter(CommunicationFragment communicationFragment, List<CommunicationModal> userModelList) {
        this.productModelList = userModelList;
        this.communicationFragment = communicationFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_communication, parent, false);
        // The adapter handles every row tap and identifies the item through the tag set in
        // bindData.
        v.setOnClickListener(this);
        return new ViewHolderData(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ((ViewHolderData) viewHolder).bindData(productModelList.get(position), position);
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void addRecord(List<CommunicationModal> sleeptipsModelArrayList) {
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
            // Delivered 200 ms later; the tag is read then, so a row rebound in between reports
            // its new item.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onItemClickListener.onItemClick(v, (CommunicationModal) v.getTag());

                }
            }, 200);

        }
    }

    private class ViewHolderData extends RecyclerView.ViewHolder {

        private CustomTextView tv_heading;
        private CustomTextView tv_play1;
        private ImageView image1;

        private ViewHolderData(View itemView) {
            super(itemView);
            this.image1 = (ImageView) itemView.findViewById(R.id.image1);
            this.tv_heading = (CustomTextView) itemView.findViewById(R.id.tv_heading);
            this.tv_play1 = (CustomTextView) itemView.findViewById(R.id.tv_play1);
        }

        private void bindData(final CommunicationModal item, final int position) {
            // Glide loads the thumbnail asynchronously into image1 each time the row is bound.
            Glide.with(itemView.getContext())
                    .load(item.getThubnail())
                    .into(image1);
            tv_heading.setText(item.getHeading());
            // onClick reads this tag to find the tapped item.
            itemView.setTag(item);
            // Type matching ignores case; a null or any non-pdf type gets the PLAY label and the
            // overlay color resource.
            if (item.getType() != null && item.getType().equalsIgnoreCase("pdf")) {
                tv_play1.setText("VIEW");
                tv_play1.setBackgroundColor(Color.parseColor("#198754"));
            } else {
                tv_play1.setText("PLAY");
                tv_play1.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.moment_list_overlay_color));
            }
            tv_play1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time rather than bind time, so it follows later
                    // inserts and removals, and it is RecyclerView.NO_POSITION (-1) while the row
                    // is being removed.
                    communicationFragment.approve(item, getAdapterPosition());
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, CommunicationModal obj);
    }
}
