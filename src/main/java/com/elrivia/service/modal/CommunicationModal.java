/*
 * Holds one media item (id, heading, video link, thumbnail and type), each kept as a string that
 * Gson maps by the key in @SerializedName. Every field carries @Expose, so all five are read and
 * written even when Gson is limited to exposed fields.
 */
package com.elrivia.service.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunicationModal implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("heading")
    private String heading;

    @Expose
    @SerializedName("youtubeurl")
    private String youtubeurl;

    /**
     * The JSON key is spelled thubnail, so a payload using any other spelling leaves this field
     * null.
     */
    @Expose
    @SerializedName("thubnail")
    private String thubnail;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Stores the arguments unchanged; id is a string, not a number.
     */
    public CommunicationModal(String id, String heading, String youtubeurl, String thubnail, String type) {
        this.id = id;
        this.heading = heading;
        this.youtubeurl = youtubeurl;
        this.thubnail = thubnail;
        this.type = type;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getYoutubeurl() {
        return youtubeurl;
    }

    public void setYoutubeurl(String youtubeurl) {
        this.youtubeurl = youtubeurl;
    }

    public String getThubnail() {
        return thubnail;
    }

    public void setThubnail(String thubnail) {
        this.thubnail = thubnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
