/*
 * Supplies medicine-name suggestions to an autocomplete text field by querying a remote medicines
 * endpoint with each typed constraint. getFilter runs on a filtering worker thread: with
 * connectivity it calls autocomplete with the stored "PATIENT_ACCESS_TOKEN" and returns the parsed
 * MedicineModal list. publishResults then swaps the static resultList on the main thread and
 * notifies. getCount, getItem and getView all read that static list, so every instance shares the
 * same suggestions and the type set by the most recent constructor. Connection, read or parse
 * failures yield an empty or partly filled list instead of an exception.
 */
package com.elrivia.service.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.modal.medicine.MedicineModal;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteAdapter extends ArrayAdapter implements Filterable {

    private final OnItemClickListener listener;
    /**
     * Static, so shared by every instance; replaced only in publishResults.
     */
    public static ArrayList<MedicineModal> resultList = new ArrayList<>();
    /**
     * Static and overwritten by each constructor, so the last adapter built decides the value
     * autocomplete reads.
     */
    public static int type;

    public AutocompleteAdapter(Context context, int textViewResourceId, int type, OnItemClickListener listener) {
        // The resource id goes to ArrayAdapter, but getView inflates its own auto_complete_layout.
        super(context, textViewResourceId);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        // The field shows the model's toString, not the medicine name that getView displays.
        return resultList.get(index).toString();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Both branches inflate the same layout, and a fresh view is built on every call because
        // convertView is not reused.
        if (position != resultList.size() - 1) {
            view = inflater.inflate(R.layout.auto_complete_layout, null);
        } else {
            view = inflater.inflate(R.layout.auto_complete_layout, null);
        }

        if (position != resultList.size()) {
            // Sets the autocomplete_name in the layout.
            TextView autocompleteTextView = (TextView) view.findViewById(R.id.place_txt);
            autocompleteTextView.setText(resultList.get(position).getMedicineName());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint returns empty results with count 0 and null values, so
                // publishResults keeps the old list but invalidates it.
                if (constraint != null) {
                    // Filled on this worker thread; resultList itself changes in publishResults, on
                    // the main thread, together with the notification.
                    ArrayList<MedicineModal> found = resultList;
                    // When offline, the current list is returned unchanged, so existing
                    // suggestions stay while the toast is posted.
                    if (Utils.checkConnectivity(getContext())) {
                        appSettings = new AppSettings(getContext());
                        // Retrieve the autocomplete results.
                        found = autocomplete(constraint.toString(), appSettings.getString(
                                "PATIENT_ACCESS_TOKEN"));
                    } else {
                        // Filtering runs on a worker thread; toasts must be shown on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "You have no internet", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Assign the data to the FilterResults
                    filterResults.values = found;
                    // The count decides in publishResults between a change notice and
                    // invalidation.
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // The cast matches the ArrayList of MedicineModal that performFiltering always
                    // puts in values.
                    resultList = (ArrayList<MedicineModal>) results.values;
                }
                // An empty result marks the data invalid, so the dropdown has nothing to show.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    AppSettings appSettings;

    /**
     * Blocking network call that Android rejects on the main thread; here it runs from
     * performFiltering on the filter's worker thread. URL and I/O errors return an empty list.
     */
    public static ArrayList autocomplete(final String input, String accessToken) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        ArrayList<MedicineModal> resultList = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            if (type == 1) {
                // Input is URL-encoded as UTF-8, so "para 500" becomes "para+500".
                sb = new StringBuilder("https://www.telehealth.example/api/doc/medicines?medicine_name="
                        + URLEncoder.encode(input, "UTF-8"));

            } else {
                sb = new StringBuilder("https://www.telehealth.example/api/doc/medicines?medicine_name="
                        + URLEncoder.encode(input, "UTF-8"));
            }

            // Encoding has already turned the input's spaces into "+", so this replacement only
            // affects spaces elsewhere in the URL.
            String finalUrl = sb.toString().replaceAll(" ", "%20");
            URL url = new URL(finalUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            // The token is sent in the "auth-token" header and may be null if it was never stored.
            conn.setRequestProperty("auth-token", accessToken);
            conn.disconnect();
            // getInputStream performs the request; an error HTTP status makes it throw an
            // IOException, which returns an empty list.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // Reads the body 1024 chars at a time until read returns -1.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            return new ArrayList<MedicineModal>();
        } catch (IOException e) {
            return new ArrayList<MedicineModal>();
        } finally {
            if (conn != null) {
                // Runs on the early returns from the catch blocks as well as on success.
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Expected body shape is an object whose "data" object holds a "medicines" array.
            JSONArray predsJsonArray = jsonObj.getJSONObject("data").getJSONArray("medicines");

            // Extract the medicines from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                if (type == 1) {

                    // Each element needs string "id", "medicine_name", "status" and "salt"; a
                    // missing key throws, ending the loop and returning only the entries added
                    // before it.
                    resultList.add(new MedicineModal(predsJsonArray.getJSONObject(i).getString("id"),
                            predsJsonArray.getJSONObject(i).getString("medicine_name"),
                            predsJsonArray.getJSONObject(i).getString("status"),
                            predsJsonArray.getJSONObject(i).getString("salt")));
                } else {
                    resultList.add(new MedicineModal(predsJsonArray.getJSONObject(i).getString("id"),
                            predsJsonArray.getJSONObject(i).getString("medicine_name"),
                            predsJsonArray.getJSONObject(i).getString("status"),
                            predsJsonArray.getJSONObject(i).getString("salt")));
                }
            }
        } catch (JSONException e) {
        }

        return resultList;
    }

    /**
     * Callback contract taking the chosen medicine, the type and the position.
     */
    public interface OnItemClickListener {
        public void onItemClick(MedicineModal obj, int type, int position);
    }

}
