/*
 * Splits a 64-bit id into a 41-bit timestamp (bits 22-62), a 10-bit sequence (bits 12-21) and a
 * 12-bit slice (bits 0-11). For example, (1000 << 22) | (3 << 12) | 5 decodes to timestamp 1000,
 * sequence 3 and slice 5; the timestamp is formatted as epoch milliseconds.
 */
package com.braranor.cocovoice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnsId {

   public long timestamp;

   public int sequence;

   public int slice;

   private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");

   public static SnsId fromSnsId(long snsId) {
       SnsId id = new SnsId();
       id.timestamp = (snsId & 0x7FFFFFFFFFC00000L) >> 22;
       id.sequence = (int) ((snsId & 0x00000000003FF000L) >> 12);
       id.slice = (int) (snsId & 0x0000000000000FFF);
       return id;
   }

   @Override
   public String toString() {
       return "SNSID{" +
               "timestamp=" + timestamp +
               "(" +formatTimestamp(timestamp)+ ")" +
               ", sequence=" + sequence +
               ", slice=" + slice +
               '}';
   }

   public static String formatTimestamp(long ts) {
       return DATE_FORMAT.format(new Date(ts));
   }
}
