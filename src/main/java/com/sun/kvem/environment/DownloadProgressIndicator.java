/*
 * Non-modal dialog that reports download progress: the constructor fixes the total size, and each
 * update(count) call refreshes the label, and also the bar when the size is known. A size of zero
 * or less means unknown, so no bar is created and only the byte count is shown.
 */
package com.sun.kvem.environment;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

class DownloadProgressIndicator extends JDialog {
    private JLabel progress = new JLabel();
    private int fileSize;
    private JProgressBar progressBar;

    public DownloadProgressIndicator(JFrame parentFrame, int fileSize) {
        super(parentFrame,false);

        this.fileSize = fileSize;
       
        // Closing the window does nothing, so the dialog stays until code hides or disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Downloading...");

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(progress);

        if (fileSize > 0) {
            progressBar = new JProgressBar(0, fileSize);
            progressBar.setValue(0);
            getContentPane().add(progressBar);
        }

        // The label is filled before pack() so the dialog is sized with its text.
        update(0);
        pack();
    }

    public void update(int count) {
        if (fileSize > 0) {
            // The percentage is computed in float, then truncated; for example 512 of 2048 shows
            // 25%.
            progress.setText("Progress : " + count + " / " + fileSize + "(" + (int) (((float) count / (float) fileSize) * 100f) + "%)" );
            progressBar.setValue(count);
        } else {
            progress.setText("Progress : " + count + " byte complete");
        }
    }

}
