/*
 * Carries a reply's status code and its message text, both as strings.
 */
package com.elrivia.service.modal.order;

public class OrderData {
    public String statusCode;
    public String messages;
}
