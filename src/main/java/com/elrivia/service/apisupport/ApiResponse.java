/*
 * Status code and message of a server reply, both kept as text.
 */
package com.elrivia.service.apisupport;

public class ApiResponse {
    public String statusCode;
    public String messages;
}
