/*
 * Carries a payment reply's status code and its message text, both as strings.
 */
package com.elrivia.service.modal.payment;

public class DoctorPaymentData {
    public String statusCode;
    public String messages;
}
