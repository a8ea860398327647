/*
 * getRTT runs one ping, takes the first time= or time< value from its output and rounds it up to
 * whole milliseconds.
 */
package com.fenmera.tools.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ping through the system ping command. The Java system property "fenmera.ping.host", when
 * set, names the host pinged in place of the given address (e.g. 127.0.0.1 in tests).
 */
public class PingUtil {

    private static final String HOST_PROPERTY = "fenmera.ping.host";
    private static final Pattern TIME = Pattern.compile("time[=<]\\s*([0-9.]+)");

    /*
     * 功      能：ping一次的往返时间
     * 返      回：毫秒，向上取整（有回应至少为1）；无回应时为-1
     */
    public static int getRTT(String address) {
        String host = System.getProperty(HOST_PROPERTY, "");
        if (host.equals("")) {
            host = address;
        }
        int rtt = -1;
        try {
            // The argument array reaches the process without a shell, so the host is a single
            // argument; -c 1 sends one packet and -W 1 caps the wait.
            Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", host});
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // e.g. "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.092 ms" gives 1.
            while ((line = in.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                if (rtt < 0 && m.find()) {
                    rtt = (int) Math.ceil(Double.parseDouble(m.group(1)));
                }
            }
            in.close();
            p.waitFor();
        } catch (Exception e) {
            return -1;
        }
        return rtt;
    }
}
