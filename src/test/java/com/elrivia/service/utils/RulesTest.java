/*
 * Checks under Robolectric the helpers the screens call: login hashing, id decryption, AppSettings
 * defaults, date and name formatting, and the local medicine and lab tables. Each test calls the
 * helpers directly, without launching an activity.
 */
package com.elrivia.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elrivia.service.db.DatabaseHelper;
import com.elrivia.service.modal.login.UserModal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The rules the screens rest on: the login hash, id decryption, stored settings, dates, the database. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginHashIsHexSha256OfPasswordThenNonce() {
        // A fixed hex digest of the password followed by the nonce; any change to their order, the
        // text encoding or the hex case changes it.
        assertEquals("110ab138b1ae521d9f52a16222bfe7cec15f324c7ae76ae3624c24b971d73925",
                SecurityUtils.sha256WithNonce("secret", "1700000000000"));
    }

    @Test
    public void decryptGivesNullForTextThatIsNotAnEncryptedId() {
        // Every input here must give null rather than throw: plain text, an empty string, forged
        // bytes that fail the cipher, and text too short to be an encrypted id.
        assertNull(SecurityUtils.decrypt("NK1001"));
        assertNull(SecurityUtils.decrypt(""));
        byte[] forged = new byte[40];
        forged[0] = 1;
        assertNull(SecurityUtils.decrypt(Base64.getUrlEncoder().withoutPadding().encodeToString(forged)));
        assertNull(SecurityUtils.decrypt(Base64.getUrlEncoder().encodeToString("short".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void settingsReadEmptyUntilSaved() {
        AppSettings settings = AppSettings.getInstance(app);
        // Unset keys read as the empty string, not null, and an unsaved profile gives empty name,
        // phone and speciality.
        assertEquals("", settings.getString("user_id"));
        UserModal nobody = settings.getPersonDetail();
        assertEquals("", nobody.getName());
        assertEquals("", nobody.getPhone());
        assertTrue(nobody.getSpeciality().isEmpty());
        // A token saved through Methods is visible through a separately built AppSettings, so both
        // use the same storage.
        Methods.saveAppToken(app, "token-1");
        assertEquals("token-1", new AppSettings(app).getString("PATIENT_ACCESS_TOKEN"));
    }

    @Test
    public void serverDatesReadAsDayMonthYearAndTimeOtherTextStays() {
        // A 24-hour server time becomes a 12-hour clock with AM/PM, so 14:30 gives 02:30 PM; text
        // that does not parse is returned unchanged, and null stays null.
        assertEquals("05 Mar 2024, 02:30 PM", Utils.getFormattedDateTo("2024-03-05 14:30:00"));
        assertEquals("tomorrow", Utils.getFormattedDateTo("tomorrow"));
        assertNull(Utils.getFormattedDateTo(null));
    }

    @Test
    public void nameLosesOnlyADoctorsTitle() {
        // The title goes with or without a dot and in either case, but only as a whole word: a
        // name that merely begins with Dr keeps it.
        assertEquals("Asha Rao", Utils.remove_dr("Dr. Asha Rao"));
        assertEquals("Asha Rao", Utils.remove_dr("dr Asha Rao"));
        assertEquals("Drake Ram", Utils.remove_dr("Drake Ram"));
        assertTrue(Utils.isValidEmail("asha.rao@clinic.example"));
        assertFalse(Utils.isValidEmail("asha.rao@"));
        // Text of only spaces counts as empty.
        assertFalse(Utils.isNotEmpaty("  "));
    }

    @Test
    public void rememberedMedicinesAndLabTestsComeBackInOrder() {
        DatabaseHelper database = new DatabaseHelper(app);
        database.insertDataMEDICINE("Isoniazid 300 mg", "Isoniazid");
        // Apostrophes and double quotes are stored and read back intact, and rows come back in
        // insert order, so index 1 is the second insert.
        database.insertDataMEDICINE("O'Brien's syrup", "Vitamin \"B\"");
        database.insertDataLAB("CBC");
        database.insertDataLAB("Liver function test");
        assertEquals("O'Brien's syrup", database.getAllDataMedicine().get(1).MEDICINE_C_NAME);
        assertEquals("Vitamin \"B\"", database.getAllDataMedicine().get(1).MEDICINE_C_COM);
        assertEquals(java.util.Arrays.asList("CBC", "Liver function test"), database.getAllDataLab());
    }
}
