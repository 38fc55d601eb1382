/*
 * Measures round-trip time to a host by running the system ping command for one packet and reading
 * the time= value from its output. It returns milliseconds, or -1.0 when no reply line is found or
 * anything fails.
 */
package com.a.d;

import com.a.b.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Pinger {
    public static double ping(String hostname) {
        try {
            ProcessBuilder processbuilder = new ProcessBuilder();
            processbuilder.redirectErrorStream(true);
            // -c 1 sends one echo request and -w 2 gives ping a 2-second deadline, which bounds
            // the waitFor below; merging stderr lets error text be read like normal output.
            processbuilder.command("ping", "-c", "1", "-w", "2", hostname);

            Process process = processbuilder.start();
            process.waitFor();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                if(line.contains("time=")){
                    in.close();
                    return parseLatency(line);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return -1.0d;
    }

    private static double parseLatency(String latencyLine){
        try {
            // Skips the five characters of time= and stops before ms. For example, time=12.3 ms
            // yields "12.3 ", and parseDouble trims the trailing space.
            String latencyString = latencyLine.substring(latencyLine.indexOf("time") + 5, latencyLine.indexOf("ms"));
            Logger.printDebug("Ping","ping: " + latencyLine);
            return Double.parseDouble(latencyString);
        } catch (Exception e) {
            e.printStackTrace();
            return -1.0;
        }
    }
}
