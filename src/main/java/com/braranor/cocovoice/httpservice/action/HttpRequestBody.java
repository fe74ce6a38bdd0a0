/*
 * Holds the outer request body: the encoded key as token, the encrypted reqdata, the pukmd5 value
 * and the device type. doRequest serializes this object to JSON and then AES-encrypts it as the
 * data parameter.
 */
package com.braranor.cocovoice.httpservice.action;

import com.braranor.cocovoice.utils.Placeholder;

public class HttpRequestBody extends Placeholder {

  String token;
  String reqdata;
  String pukmd5;
  String devicetype;

  public HttpRequestBody(String token, String reqdata, String pukmd5, String devicetype) {
    this.token = token;
    this.reqdata = reqdata;
    this.pukmd5 = pukmd5;
    this.devicetype = devicetype;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setReqdata(String reqdata) {
    this.reqdata = reqdata;
  }

  public void setPukmd5(String pukmd5) {
    this.pukmd5 = pukmd5;
  }

  public void setDevicetype(String devicetype) {
    this.devicetype = devicetype;
  }

}
