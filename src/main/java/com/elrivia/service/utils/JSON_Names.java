/*
 * Names the two request methods that API_Get compares its type argument against. Only the POST
 * name is checked, so any other value makes a GET.
 */
package com.elrivia.service.utils;

public class JSON_Names {
    public static final String KEY_GET_TYPE = "GET";
    public static final String KEY_POST_TYPE = "POST";
}
