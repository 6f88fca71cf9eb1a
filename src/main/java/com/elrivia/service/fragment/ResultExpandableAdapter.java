/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its
 * ContactModal children. Both collections are held by reference, so the caller can refill them in
 * place and then call notifyDataSetChanged. Groups whose title starts with "INDEX_CASE:" hide
 * their header as a 1-pixel row and draw children from a plain-text layout: one index-case summary
 * line, plus table rows for children whose date is "CONTACT". Any other group shows a bold header
 * and full contact rows with a consultation date. Rows with report controls open
 * ReportHistoryActivity, passing the decrypted nikshayId.
 */
package com.elrivia.service.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.ReportHistoryActivity;
import com.elrivia.service.utils.SecurityUtils;

import java.util.HashMap;
import java.util.List;

public class ResultExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Sets the group order, and each entry is also the lookup key into listChild, so two equal
     * titles would share one child list.
     */
    private final List<String> listGroup;
    /**
     * Holds the children for each group title; a title with no entry counts as zero children and
     * yields null from getChild.
     */
    private final HashMap<String, List<ResultFragment.ContactModal>> listChild;

    public ResultExpandableAdapter(Context context, List<String> listGroup, HashMap<String, List<ResultFragment.ContactModal>> listChild) {
        this.context = context;
        this.listGroup = listGroup;
        this.listChild = listChild;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the group up by title rather than by position. For example, listGroup ["Patients"]
        // with no "Patients" key gives 0 instead of throwing.
        List<ResultFragment.ContactModal> children = listChild.get(listGroup.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ResultFragment.ContactModal> children = listChild.get(listGroup.get(groupPosition));
        // A missing key gives null, but a childPosition past the end of an existing list still
        // throws from List.get.
        return children != null ? children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when the lists are refilled in a new order;
        // hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only childPosition is used, so the same child id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with a null parent, so the layout root's own layout params are
            // dropped; explicit params are set below instead.
            convertView = inflater.inflate(R.layout.list_group_result, null);
        }
        TextView tvGroup = convertView.findViewById(R.id.tvIndexCase);
        
        // A recycled header may arrive hidden from an INDEX_CASE group, so the else branch must
        // restore VISIBLE and a WRAP_CONTENT height; the hidden branch both sets GONE and forces a
        // 1-pixel height.
        if (groupTitle != null && groupTitle.startsWith("INDEX_CASE:")) {
            // Hide the group header row itself
            convertView.setVisibility(View.GONE);
            tvGroup.setText("");
            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The title is formatted into the index_case string resource.
            tvGroup.setText(context.getString(R.string.index_case, groupTitle));
            tvGroup.setTypeface(null, Typeface.BOLD);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ResultFragment.ContactModal contactModal = (ResultFragment.ContactModal) getChild(groupPosition, childPosition);
        String groupTitle = listGroup.get(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // The layout is chosen only when no view is recycled. The lookups below use the same
            // ids in either layout, and the null checks cover ids a layout may lack.
            if (groupTitle != null && groupTitle.startsWith("INDEX_CASE:")) {
                convertView = inflater.inflate(R.layout.row_plain_text, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_result, null);
            }
        }

        TextView tvIndexDetail = convertView.findViewById(R.id.tvIndexDetail);
        LinearLayout llContactRow = convertView.findViewById(R.id.llContactRow);
        LinearLayout llTableHeader = convertView.findViewById(R.id.llTableHeader);

        TextView tvContactName = convertView.findViewById(R.id.tvContactName);
        TextView tvAge = convertView.findViewById(R.id.tvAge);
        TextView tvGender = convertView.findViewById(R.id.tvGender);
        TextView tvDate = convertView.findViewById(R.id.tvConsultationDate);
        Button btnReports = convertView.findViewById(R.id.btnTestReports);
        View llReport = convertView.findViewById(R.id.llReport);

        if (groupTitle != null && groupTitle.startsWith("INDEX_CASE:")) {
            // Contacts carry date="CONTACT"; any other child is the index case itself
            if (contactModal.date != null && contactModal.date.equals("CONTACT")) {
                // Show Table format
                tvIndexDetail.setVisibility(View.GONE);
                llContactRow.setVisibility(View.VISIBLE);
                
                if (llTableHeader != null) {
                    // Every contact row contains the column header, but it is shown only on the
                    // child at position 1, so it appears once per group.
                    llTableHeader.setVisibility(childPosition == 1 ? View.VISIBLE : View.GONE);
                }
                
                tvContactName.setText(contactModal.name);
                if (tvAge != null) tvAge.setText(contactModal.age);
                if (tvGender != null) tvGender.setText(contactModal.gender);
                
                if (llReport != null) {
                    llReport.setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind and captures this row's contactModal,
                    // so a recycled view opens the report for the contact it now shows.
                    llReport.setOnClickListener(v -> {
                        // The stored nikshayId goes through SecurityUtils.decrypt only when the
                        // row is tapped, and the result is sent as both ref_nikshay_id and
                        // focus_pid.
                        String decrypted_id = SecurityUtils.decrypt(contactModal.nikshayId);
                        Log.d("REPORT_HISTORY", "opening report history");
                        Intent intent = new Intent(context, ReportHistoryActivity.class);
                        intent.putExtra("ref_nikshay_id", decrypted_id);
                        intent.putExtra("focus_pid", decrypted_id);
                        context.startActivity(intent);
                    });
                }

            } else {
                // Show Index Case info
                tvIndexDetail.setVisibility(View.VISIBLE);
                llContactRow.setVisibility(View.GONE);
                if (llTableHeader != null) llTableHeader.setVisibility(View.GONE);
                
                // For name "A", age "30" and gender "M", this reads "Index Case: A, 30 Yrs/M". A
                // null field appears as the text "null" through string concatenation.
                tvIndexDetail.setText("Index Case: " + contactModal.name + ", " + contactModal.age + " Yrs/" + contactModal.gender);
                if (llReport != null) llReport.setVisibility(View.GONE);
            }
        } else {
            // Hide index case details and table
            if (tvIndexDetail != null) tvIndexDetail.setVisibility(View.GONE);
            if (llContactRow != null) llContactRow.setVisibility(View.GONE);
            if (llTableHeader != null) llTableHeader.setVisibility(View.GONE);
            // Padding is reset to zero on every bind of a normal row.
            convertView.setPadding(0, 0, 0, 0);

            tvContactName.setVisibility(View.VISIBLE);
            tvContactName.setText(contactModal.name);
            tvContactName.setTypeface(null, Typeface.NORMAL);
            
            if (tvAge != null) {
                tvAge.setVisibility(View.VISIBLE);
                tvAge.setText(contactModal.age);
            }
            if (tvGender != null) {
                tvGender.setVisibility(View.VISIBLE);
                tvGender.setText(contactModal.gender);
            }
            // The date is inserted into the consultation_date string; ResultFragment fills it with
            // an empty string.
            if (tvDate != null) tvDate.setText(context.getString(R.string.consultation_date, contactModal.date));
            
            if (btnReports != null) {
                // Opens the same report screen as the table row above, but wired to the button and
                // without the log line.
                btnReports.setOnClickListener(v -> {
                    String decrypted_id = SecurityUtils.decrypt(contactModal.nikshayId);
                    Intent intent = new Intent(context, ReportHistoryActivity.class);
                    intent.putExtra("ref_nikshay_id", decrypted_id);
                    intent.putExtra("focus_pid", decrypted_id);
                    context.startActivity(intent);
                });
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list may also deliver child clicks in addition to
        // the button and row listeners.
        return true;
    }
}
