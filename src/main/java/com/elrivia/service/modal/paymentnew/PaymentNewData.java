/*
 * Carries a reply's status code and its message text, both as strings.
 */
package com.elrivia.service.modal.paymentnew;

public class PaymentNewData {
    public String statusCode;
    public String messages;
}
