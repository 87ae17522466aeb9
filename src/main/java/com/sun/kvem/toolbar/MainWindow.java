/*
 * Shows a file chooser limited to .jad files, starting in the working directory, and runs the
 * chosen file on a new EmulatorWrapper.
 */
package com.sun.kvem.toolbar;

import com.sun.kvem.environment.EmulatorWrapper;
import com.sun.kvem.util.ToolkitResources;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The MIDlet chooser: picks a suite descriptor and runs it on the emulator.
 */
public class MainWindow {

    /**
     * Shows the chooser, then runs the chosen descriptor.
     *
     * @param args further emulator options
     * @return the emulator's exit code, or 0 when nothing was chosen
     */
    public int run(String[] args) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setFileFilter(new FileNameExtensionFilter(
            ToolkitResources.getString("JAD_FILE_FILTER_DESC"), "jad"));
        // Cancel or a dialog error returns without starting the emulator.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return 0;
        }
        File jad = chooser.getSelectedFile();
        // The caller's options keep their order and the descriptor option goes last, e.g.
        // {"-Xopt"} becomes {"-Xopt", "-Xdescriptor:/abs/path/app.jad"}.
        String[] argv = new String[args.length + 1];
        System.arraycopy(args, 0, argv, 0, args.length);
        argv[args.length] = "-Xdescriptor:" + jad.getAbsolutePath();
        return new EmulatorWrapper().run(argv);
    }
}
