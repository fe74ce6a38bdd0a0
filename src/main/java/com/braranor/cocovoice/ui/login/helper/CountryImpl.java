/*
 * Declares six String-returning country lookups for implementers to supply: two take no arguments,
 * and four take a code or country string.
 */
package com.braranor.cocovoice.ui.login.helper;

public  interface CountryImpl{

	public String getDefaultCountry();

	public String getDefaultCountryCode();

	public String getCoutryByCode(String code, String defaultName,
			boolean isSet);

	public String getCountryCodeByLocal(String country);
	

	public String getLocalCoutryByCode(String countrycode, String currentLang);
	
	public String getCountryShortByLocal(String country) ;

}
