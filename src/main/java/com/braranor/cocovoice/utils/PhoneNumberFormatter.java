/*
 * Formats phone numbers in international style with libphonenumber. The two country-code methods
 * build a PhoneNumber from a country code, taken from the argument or derived from the number by
 * PhoneNumbers, plus the national part left after removing the code; they differ only in how that
 * part is removed. Any parse or format exception is swallowed, and the caller gets the last
 * intermediate string instead.
 */
package com.braranor.cocovoice.utils;

import android.text.TextUtils;

import com.braranor.cocovoice.activity.contacts.model.PhoneNumbers;

public class PhoneNumberFormatter
{
  public static int FORMAT_UNSPECIFIED = 0;

  public static int FORMAT_TYPE_ONE = 1;

  public static int FORMAT_TYPE_TWO = 2;

  /**
   * Removes every occurrence of '+' followed by the code, e.g. code 44 and '+4412345' leave
   * '12345'. On failure it returns the original number, or the stripped digits if stripping
   * succeeded but a later step threw.
   */
  public static String formatWithCountryCode(String countryCode, String phoneNumber)
  {
    com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phone = new com.google.i18n.phonenumbers.Phonenumber.PhoneNumber();
    String formattedString = phoneNumber;
    try
    {
      if (!TextUtils.isEmpty(countryCode))
        phone.setCountryCode(Integer.parseInt(countryCode));
      else
      {
        countryCode = PhoneNumbers.getCountryCallingCode(phoneNumber);
        if (!TextUtils.isEmpty(countryCode))
        {
          phone.setCountryCode(Integer.parseInt(countryCode));
        }

      }

      if (!TextUtils.isEmpty(phoneNumber))
      {
        String diallingNuber = phoneNumber.replace("+" + countryCode, "");
        formattedString = diallingNuber;
        phone.setNationalNumber(Long.parseLong(diallingNuber));
      }
      formattedString = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(phone, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

    }
    catch (Exception e)
    {
    }

    return formattedString;
  }

  /**
   * Drops as many leading characters as the code has, so the number must start with the bare code:
   * '4412345' with code 44 leaves '12345'. If the lookup yields a null code, substring throws and
   * the original number is returned.
   */
  public static String formatWithPrefixStripped(String countryCode, String phoneNumber)
  {
    com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phone = new com.google.i18n.phonenumbers.Phonenumber.PhoneNumber();
    String formattedString = phoneNumber;
    try
    {
      if (!TextUtils.isEmpty(countryCode))
        phone.setCountryCode(Integer.parseInt(countryCode));
      else
      {
        countryCode = PhoneNumbers.getCountryCallingCode(phoneNumber);
        if (!TextUtils.isEmpty(countryCode))
        {
          phone.setCountryCode(Integer.parseInt(countryCode));
        }

      }

      if (!TextUtils.isEmpty(phoneNumber))
      {
        String diallingNumber = phoneNumber.substring(countryCode.length());
        formattedString = diallingNumber;
        phone.setNationalNumber(Long.parseLong(diallingNumber));
      }

      formattedString = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(phone, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
    catch (Exception e)
    {
    }
    return formattedString;
  }

  /**
   * Returns null when parsing or formatting throws.
   */
  public static String formatNumber(String number)
  {
    try
    {
      com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = PhoneNumbers.parseInternational(number);
      return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
