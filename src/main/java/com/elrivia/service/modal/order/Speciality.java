/*
 * Holds one speciality as a serializable value with an id, a title and an icon URL. Only getters
 * are exposed, so the fields are set by deserialization. Gson's SerializedName reads the icon URL
 * from the JSON key "icon_url", and the other fields from keys of the same name.
 */
package com.elrivia.service.modal.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Speciality implements Serializable {
    private String id;
    private String title;
    @SerializedName("icon_url")
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
