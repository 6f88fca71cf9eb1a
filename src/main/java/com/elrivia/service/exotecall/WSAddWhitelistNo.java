/*
 * The constructor sends at once: the phone number is URI-encoded onto ADD_WHITELIST and fetched by
 * GET without user-facing errors. The reply is only logged under tag WHITELIST.
 */
package com.elrivia.service.exotecall;

import android.net.Uri;

import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.URL_Class;
import com.elrivia.service.utils.Utils;

/**
 * Registers a phone number with the call-whitelist service, in the background.
 */
public class WSAddWhitelistNo {

    public WSAddWhitelistNo(String phone) {
        String[] url = {URL_Class.ADD_WHITELIST + Uri.encode(phone)};
        new API_Get().get_method(url, (result, tag) -> Utils.Log(tag, String.valueOf(result[0])), "",
                JSON_Names.KEY_GET_TYPE, false, null, "WHITELIST");
    }
}
