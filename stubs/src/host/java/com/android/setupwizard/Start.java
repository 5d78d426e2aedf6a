/*
 * Runs Session under JUnit and Robolectric and exits with 1 on any failure. Each non-blank stdin
 * line is echoed with Phone's answer until quit or end of input.
 */
package com.android.setupwizard;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start (host side): Robolectric hosts the app as a phone does, and the stand-in setup
 * wizard plays the wizard. Commands come on standard input, one a line; after each, the phone
 * prints the foreground screen and what the app sent out.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Phone phone = new Phone();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("ready");
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (!line.trim().isEmpty()) {
                    System.out.print("> " + line.trim() + "\n" + phone.run(line));
                    System.out.flush();
                }
            }
        }
    }
}
