package com.braranor.cocovoice.ui.login.activate;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The country table of the activation screens, built from libphonenumber's regions and the
 * platform's country names. countries holds rows of four strings: the name in the device language,
 * the dialing code, the ISO code and the English name, sorted by English name. The prefix lists are
 * the area codes that tell Canada, the Dominican Republic and Puerto Rico apart from the United
 * States under dialing code 1.
 */
public final class CountryData {

    public static final String[] countries;

    /** English country name to its Arabic name. */
    public static final Map<String, String> localizedNames = new HashMap<String, String>();

    public static final String[] canadaPrefixes = {
            "204", "226", "236", "249", "250", "263", "289", "306", "343", "354", "365", "367", "368",
            "382", "403", "416", "418", "428", "431", "437", "438", "450", "460", "468", "474", "506",
            "514", "519", "548", "579", "581", "584", "587", "604", "613", "639", "647", "672", "683",
            "705", "709", "742", "753", "778", "780", "782", "807", "819", "825", "867", "873", "879",
            "902", "905"};

    public static final String[] dominicanPrefixes = {"809", "829", "849"};

    public static final String[] puertoRicoPrefixes = {"787", "939"};

    static {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<String> regions = new ArrayList<String>(phoneNumberUtil.getSupportedRegions());
        final Map<String, String> englishNames = new HashMap<String, String>();
        for (String region : regions) {
            englishNames.put(region, new Locale("", region).getDisplayCountry(Locale.ENGLISH));
        }
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return englishNames.get(left).compareToIgnoreCase(englishNames.get(right));
            }
        });
        Locale arabic = new Locale("ar");
        countries = new String[regions.size() * 4];
        int i = 0;
        for (String region : regions) {
            Locale country = new Locale("", region);
            countries[i++] = country.getDisplayCountry();
            countries[i++] = String.valueOf(phoneNumberUtil.getCountryCodeForRegion(region));
            countries[i++] = region;
            countries[i++] = englishNames.get(region);
            localizedNames.put(englishNames.get(region), country.getDisplayCountry(arabic));
        }
    }

    private CountryData() {
    }
}
