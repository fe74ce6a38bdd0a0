/*
 * Filters ICE candidate lines by mode and extracts the address and port from simple UDP candidate
 * strings. Each instance takes its mode from the static DefaultMode. In NoChange mode candidate
 * lines pass through, and in NoOrigin mode they are dropped.
 */
package com.braranor.cocovoice.rtc;

import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CandidateManager {
    public enum Modes {
        NoChange,
        NoOrigin
    }

    /**
     * Matches component-1 UDP generation-0 candidates. Example: candidate:a 1 udp 9 H 5000 typ
     * host generation 0 gives group 4 = H as the address and group 5 = 5000 as the port.
     */
    static Pattern simpleCandiadte = Pattern
            .compile("candidate:(.*?) (1) udp (.*?) (.*?) (\\d+) typ (.*?) generation 0");
    /**
     * Read only when an instance is created, so a later change affects only new instances.
     */
    public static Modes DefaultMode = Modes.NoChange;

    public Modes mode = DefaultMode;

    /**
     * Checks the mode argument, not the instance field.
     */
    public boolean depressIceServer(Modes mode) {
        switch (mode) {
            case NoOrigin:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null when nothing matches or parsing fails, for example when the port is out of
     * range or does not fit an int.
     */
    public static InetSocketAddress candidateToAddress(String candidate) {
        try {
          Matcher sc = simpleCandiadte.matcher(candidate);
          if (sc.find()) {
              return new InetSocketAddress(sc.group(4), Integer.parseInt(sc.group(5)));
          }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Text without "candidate" passes through unchanged in every mode; null input comes back as
     * null in both modes.
     */
    public String onSend(boolean serverMode, String candidate) {
        if (candidate != null && !candidate.contains("candidate"))
            return candidate;

        switch (mode) {
            case NoOrigin:
                return null;
        }

        return candidate;
    }

    public String onReceive(boolean serverMode, String candidate) {
        if (candidate != null && !candidate.contains("candidate"))
            return candidate;

        switch (mode) {
            case NoOrigin:
                return null;
        }

        return candidate;
    }
}
