/*
 * Reply holder: messages text and a data object whose list holds Speciality items; getData returns
 * null if the reply had no data.
 */
package com.elrivia.service.modal.login;

import com.elrivia.service.modal.order.Speciality;

import java.util.List;

/** Reply of the specialities call. */
public class SpecialityData {
    public String messages;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Speciality> specialities;

        public List<Speciality> getSpecialities() {
            return specialities;
        }
    }
}
