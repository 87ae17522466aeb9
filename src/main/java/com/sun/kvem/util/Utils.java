package com.sun.kvem.util;

/**
 * A collection of miscellaneous utility functions
 */
public class Utils
{
    private Utils() {}
    
    /**
     * Perform argument validation for a keepalive program. Normal use is to
     * include at the top of the main() method:
     *
     * <pre>
     * if (!Utils.validateKeepAliveArgs("basicplay", args)) {
     *     System.exit(1);
     * }
     * </pre>
     *
     * @param programName name of program
     * @param args the command-line arguments
     * @return true if the command seems to have valid arguments.
     *     false if the command does not seem to have valid arguments.
     */
    public static boolean validateKeepAliveArgs(String programName,
            String[] args) {
        boolean valid = false;
        
        boolean invalid = true;
        
        // Valid only when the last argument parses as an int; an empty array is invalid.
        if (args.length > 0) {
            try {
                /* Validate the handler number argument */
                Integer.parseInt(args[args.length-1]);
                invalid = false;
            } catch (NumberFormatException e) {
            }
        }
        
        if (invalid) {
            // On Windows the launcher name gets ".exe" so the message names the file the user
            // runs.
            if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
                programName = programName + ".exe";
            System.err.println("You should use the " + programName +
                    " file for execution from the command line.");
        } else {
            valid = true;
        }
        return valid;
    }
}
