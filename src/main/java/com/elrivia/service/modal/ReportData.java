/*
 * Bundles six strings describing one uploaded report, set once through the constructor and read
 * straight from the public fields.
 */
package com.elrivia.service.modal;

import java.io.Serializable;

public class ReportData implements Serializable {
    public String url, indexCaseInfo, contactInfo, testMeta, uploadMeta, pid;

    public ReportData(String url, String indexCaseInfo, String contactInfo, String testMeta, String uploadMeta, String pid) {
        this.url = url;
        this.indexCaseInfo = indexCaseInfo;
        this.contactInfo = contactInfo;
        this.testMeta = testMeta;
        this.uploadMeta = uploadMeta;
        this.pid = pid;
    }
}
