/*
 * Status and message text of the reply, plus a data object holding the doctor and the token read
 * from the auth_token key; each getter returns null where the reply lacked it.
 */
package com.elrivia.service.modal.login;

import com.google.gson.annotations.SerializedName;

/** Reply of the doctor account calls. */
public class UserData {
    public String statusCode;
    public String messages;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private UserModal doctor;
        @SerializedName("auth_token")
        private String authToken;

        public UserModal getDoctor() {
            return doctor;
        }

        public String getAuthToken() {
            return authToken;
        }
    }
}
