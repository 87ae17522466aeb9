/*
 * Reports whether the running Java version is newer than the 1.x line up to 1.4. Without an
 * argument it prints Ok or No. With an argument, it writes a [JDK] section to that file, with
 * version=0 on success and the actual java.version on failure.
 */
package com.sun.kvem.environment;

import java.io.FileOutputStream;
import java.io.IOException;

public class JavaVersionTester {
    private static String iniFileName;

    private static void fail(String fileName) {
        try {
            if (fileName == null) {
                System.out.println("No");
            } else {
                FileOutputStream out = new FileOutputStream(fileName);

                try {
                    out.write(("[JDK]\nversion=" + System.getProperty("java.version")).getBytes());
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        if (args.length > 0) {
            iniFileName = args[0];
        } else {
            iniFileName = null;
        }

        if (test()) {
            pass(iniFileName);
        } else {
            fail(iniFileName);
        }

    }

    private static void pass(String fileName) {
        try {
            if (fileName == null) {
                System.out.println("Ok");
            } else {
                FileOutputStream out = new FileOutputStream(fileName);

                try {
                    out.write("[JDK]\nversion=0".getBytes());
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain prefix checks: "1.4.2_19" fails, while "1.5.0" and "17.0.1" pass.
     */
    public static boolean test() {
        String version = System.getProperty("java.version");
        return !version.startsWith("1.0") && !version.startsWith("1.1") && !version.startsWith("1.2") && !version.startsWith("1.3") && !version.startsWith("1.4");
    }
}
