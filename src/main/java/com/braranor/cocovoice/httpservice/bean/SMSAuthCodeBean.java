/*
 * Holds a verification code captured from an SMS, with its sender, fill type, full text and an
 * upload flag, and is created only through the static factory. Equality and hashing depend on the
 * SMS text alone, so two beans with the same text but different codes or senders count as
 * duplicates in sets and maps.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.utils.BaseBean;

public class SMSAuthCodeBean extends BaseBean {

	/**
	 * These are the values meant for autofilltype, but the constructor accepts any int without
	 * checking it against them.
	 */
	public static final int AUTOFILE_TYPE_RECIEVER = 1;
	public static final int AUTOFILE_TYPE_DBOBESERVE = 2;
	
	public String authcode;
	public String frommobile;
	public int autofilltype;
	public String smscontent;
	public boolean isUploaded;


	private SMSAuthCodeBean(String code, String fromphone, int autofilltype, String smscontent) {
		super();
		this.authcode = code;
		this.frommobile = fromphone;
		this.autofilltype = autofilltype;
		this.smscontent = smscontent;
		// Every new bean starts as not uploaded.
		isUploaded = false;
	}

    public static SMSAuthCodeBean create(String code, String fromphone, int autofilltype, String smscontent){
	   return new SMSAuthCodeBean(code,fromphone,autofilltype,smscontent);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((smscontent == null) ? 0 : smscontent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SMSAuthCodeBean other = (SMSAuthCodeBean) obj;
		if (smscontent == null) {
			if (other.smscontent != null)
				return false;
		} else if (!smscontent.equals(other.smscontent))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The printed text omits isUploaded and labels fields code and fromphone.
		return "SMSAuthCodeBean [code=" + authcode + ", fromphone=" + frommobile + ", autofilltype=" + autofilltype + ", smscontent=" + smscontent + "]";
	}



}
