/*
 * Id, title and icon URL are fixed at construction; only the checked flag changes, as
 * SpecialistAdapter does on each tap. Being Serializable, it can travel as an Intent or Bundle
 * extra.
 */
package com.elrivia.service.modal.login;

import java.io.Serializable;

/** A speciality row of the picker, with whether it is chosen. */
public class SpecialityModal implements Serializable {
    private final String id;
    private final String title;
    private final String iconUrl;
    /**
     * The one mutable field.
     */
    private boolean checked;

    public SpecialityModal(String id, String title, String iconUrl, boolean checked) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
