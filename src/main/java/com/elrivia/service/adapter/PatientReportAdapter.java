/*
 * Renders one card per patient JSON object in a JSONArray: a name line, an age and gender line, a
 * fixed table of seven test results, and an optional list of past appointments. Each bind reads
 * its object straight from the array. It builds the table rows and history lines as new views,
 * clearing both containers first so recycled cards don't pile up rows from earlier bindings.
 */
package com.elrivia.service.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientReportAdapter extends RecyclerView.Adapter<PatientReportAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount reads its length on every call.
     */
    private JSONArray membersArray;

    public PatientReportAdapter(Context context, JSONArray membersArray) {
        this.context = context;
        this.membersArray = membersArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.row_patient_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            JSONObject member = membersArray.getJSONObject(position);
            
            // Missing keys fall back to defaults: Age 42 with gender_name "Male" gives "42 Yrs |
            // Male", and both missing give " Yrs | ".
            holder.tvMemberName.setText(member.optString("PatientName", "Unknown"));
            holder.tvMemberInfo.setText(member.optString("Age", "") + " Yrs | " + member.optString("gender_name", ""));

            // A recycled holder still holds the previous patient's rows, so they are removed
            // before adding new ones.
            holder.tlTestResults.removeAllViews();
            
            // Rows always appear in this fixed order, one per test, with "N/A" for a missing key.
            addTableRow(holder.tlTestResults, "Chest X-ray", member.optString("chest_xray", "N/A"));
            addTableRow(holder.tlTestResults, "IGRA", member.optString("igra", "N/A"));
            addTableRow(holder.tlTestResults, "TST", member.optString("tst", "N/A"));
            addTableRow(holder.tlTestResults, "LFT", member.optString("lft", "N/A"));
            addTableRow(holder.tlTestResults, "KFT", member.optString("kft", "N/A"));
            addTableRow(holder.tlTestResults, "CBC", member.optString("cbc", "N/A"));
            addTableRow(holder.tlTestResults, "Blood Sugar", member.optString("blood_sugar", "N/A"));

            holder.llHistoryContainer.removeAllViews();
            // optJSONArray gives null when the key is missing or not an array, which hides the
            // history label.
            JSONArray history = member.optJSONArray("history");
            if (history != null && history.length() > 0) {
                holder.tvHistoryLabel.setVisibility(View.VISIBLE);
                for (int i = 0; i < history.length(); i++) {
                    // A non-object element throws here, and the catch leaves the card with the
                    // history lines added so far.
                    JSONObject histItem = history.getJSONObject(i);
                    TextView tvHist = new TextView(context);
                    // Each line reads as bullet, appointment time, dash, chest X-ray result, with
                    // empty text for missing keys.
                    tvHist.setText("• " + histItem.optString("appointment_time", "") + " - " + histItem.optString("chest_xray", ""));
                    tvHist.setPadding(0, 4, 0, 4);
                    holder.llHistoryContainer.addView(tvHist);
                }
            } else {
                holder.tvHistoryLabel.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Errors are only printed, so a bad entry leaves its card partly filled rather than
            // stopping the list.
            e.printStackTrace();
        }
    }

    private void addTableRow(TableLayout table, String label, String value) {
        // A JSON null reaches here as the text "null" from optString, and it shows as "N/A" like
        // an empty value does.
        if (value.equals("null") || value.isEmpty()) value = "N/A";
        TableRow row = new TableRow(context);
        row.setPadding(0, 4, 0, 4);

        TextView tvLabel = new TextView(context);
        tvLabel.setText(label);
        tvLabel.setPadding(0, 0, 8, 0);
        tvLabel.setTextColor(Color.GRAY);

        TextView tvValue = new TextView(context);
        tvValue.setText(value);
        tvValue.setTextColor(Color.BLACK);

        row.addView(tvLabel);
        row.addView(tvValue);
        // Rows go in two columns: a gray label and a black value.
        table.addView(row);
    }

    @Override
    public int getItemCount() {
        return membersArray.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName, tvMemberInfo, tvHistoryLabel;
        TableLayout tlTestResults;
        LinearLayout llHistoryContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvMemberInfo = itemView.findViewById(R.id.tvMemberInfo);
            tvHistoryLabel = itemView.findViewById(R.id.tvHistoryLabel);
            tlTestResults = itemView.findViewById(R.id.tlTestResults);
            llHistoryContainer = itemView.findViewById(R.id.llHistoryContainer);
        }
    }
}
