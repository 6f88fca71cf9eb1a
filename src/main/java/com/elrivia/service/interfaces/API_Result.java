package com.elrivia.service.interfaces;

/**
 * Receives the bodies of the requests made through API_Get, on the main thread. An entry is null
 * where its request failed.
 */
public interface API_Result {
    void result(String[] result, String tag);
}
