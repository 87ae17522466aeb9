/*
 * Stand-in for the toolkit's project window, which is not in this tree and is what opens the
 * signing windows for an open project: the project signing window (SEKeyTool) for the project's
 * JAD, or the payment update signing window (PaymentKeyTool) for an update file.
 * Usage: ProjectSigning <project.jad> | ProjectSigning -payment <update file>
 */
package com.sun.kvem.project;

import com.sun.kvem.security.PaymentKeyTool;
import com.sun.kvem.security.SEKeyTool;

import java.io.File;

public class ProjectSigning {
    public static void main(String[] args) {
        if (args.length == 2 && args[0].equals("-payment")) {
            new PaymentKeyTool(new File(args[1]));
        } else if (args.length == 1) {
            new SEKeyTool(new File(args[0]));
        } else {
            System.err.println("Usage: ProjectSigning <project.jad> | -payment <update file>");
            System.exit(2);
        }
    }
}
