/*
 * One DNS JSON answer: its name, numeric record type and data string.
 */
package com.braranor.cocovoice.httpservice.google;

import com.braranor.cocovoice.utils.BaseBean;

public final class GoogleDnsData  extends BaseBean {
    public String name;
    public int    type;
    public String data;
}
