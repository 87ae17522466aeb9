package com.sun.kvem.util;

import com.sun.kvem.environment.Debug;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**************************************************************************
 * SmartFileChooser - this is expanded version of classis JFileChooser. It
 * has several additional functions.
 *
 *    1) be able to add default extension acording currently selected file
 * filter. Both on open dialog (file must exist) and save dialow (file need
 * not exist).
 *    2) it can generate ask dialog when user add exisntial filename on save
 * dialog.
 *
 *************************************************************************/

public class SmartFileChooser extends JFileChooser {
    
    private static final Debug debug;

    /**************************************************************************
     * Create file chooser without any parametrs.
     *************************************************************************/
    public SmartFileChooser() {
        super();
    }

    /**************************************************************************
     * Create file chooser and set current file and current directory to it.
     *
     * @param currFile - initial selected file. If set to null then this param
     *    is ignored.
     * @param currDir - if currFile is notNull then this param is ignored.
     *************************************************************************/
    public SmartFileChooser(File currFile, File currDir) {
        super();
        if (currFile != null) {
            // currDir is ignored whenever currFile is given.
            setSelectedFile(currFile);
        } else {
            setCurrentDirectory(currDir);
        }
    }

    /**************************************************************************
     * Create file chooser and set current directory to it.
     *
     * @param theCurrentDirectory - current directory
     *************************************************************************/
    public SmartFileChooser(File theCurrentDirectory) {
        super(theCurrentDirectory);
    }

    /**************************************************************************
     * Create file chooser and set current directory to it.
     *
     * @param theCurrentDirectory - current directory
     *************************************************************************/
    public SmartFileChooser(String theCurrentDirectory) {
        super(theCurrentDirectory);
    }

    // Add new file name to path
    private File addDefaultExt(File newFile) {
        FileFilter fileFilter;
        String oldName = newFile.getName();
        fileFilter = getFileFilter();
        // The extension is added only when the name has no dot at all. "test.tst" is kept as it is
        // even under another filter.
        if ((oldName.indexOf('.') < 0)
            && (fileFilter instanceof ExtFileFilter)) {
            String path = newFile.getAbsolutePath() + "."
                    + ((ExtFileFilter)fileFilter).getDefaultExt();
            newFile = new File(path);
        }
        return newFile;
    }

    /**************************************************************************
     * The actions to perform when the user chooses an Open 
     * behaviors associated with this file chooser.
     *************************************************************************/
    private void approveSelectionOpen() {
        File selectedFile = getSelectedFile();
        if (selectedFile != null) {
            if (addDefaultExtensionOnOpenFlag) {
                selectedFile = addDefaultExt(selectedFile);
                setSelectedFile(selectedFile);
            }
            // If the default extension was just added, the existence check applies to the extended
            // name.
            if (allowOpenNonExistFilesFlag || selectedFile.exists()) {
                super.approveSelection();
            }
            else {
                JOptionPane.showMessageDialog(
                        this,
                        fileNotExistsMsgFormat.format(
                                new Object[] {
                                    selectedFile.getName()
                        }),
                        fileNotExistsMsgTitle,
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private File correctFileName(File selFile, FileFilter fileFilter) {
        if (selFile == null) {
            return null;
        }
        if (fileFilter == null) {
            return selFile;
        }
        // Only names the current filter rejects are changed. The default extension is appended to
        // the whole path, so "a.txt" under a filter for "x" becomes "a.txt.x".
        if (!fileFilter.accept(selFile)) {
            if (fileFilter instanceof ExtFileFilter) {
                // Append default extension to file
                String extension = ((ExtFileFilter)fileFilter).getDefaultExt();
                debug.println(1, "File name \"{0}\" is corrected to \"{1}\"",
                        selFile.getName(), selFile.getPath() + "." + extension);
                selFile = new File(selFile.getPath() + "." + extension);
            }
        }
        return selFile;
    }

    private boolean allowOpenNonExistFilesFlag = false;

    private boolean askBeforeOverriteFileFlag = true;

    private boolean addDefaultExtensionOnOpenFlag = true;
    private boolean addDefaultExtensionOnSaveFlag = true;
    
    static Class class$com$sun$kvem$util$SmartFileChooser;

    static {
        debug = Debug.create(
                class$com$sun$kvem$util$SmartFileChooser == null ? (class$com$sun$kvem$util$SmartFileChooser = class$("com.sun.kvem.util.SmartFileChooser")) :
                class$com$sun$kvem$util$SmartFileChooser);
    }
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**************************************************************************
     * Set the add default extension flag.
     *
     * @param flag -  <code>true</code> or 
     * <code>false</code> - default value.
     * @see #approveSelection
     *************************************************************************/
    public void addDefaultExtension(boolean flag) {
        addDefaultExtensionOnOpenFlag = flag;
        addDefaultExtensionOnSaveFlag = flag;
    }

    /**************************************************************************
     * Set the add default extension flag for open dialog.
     *
     * @param flag -  <code>true</code> or 
     * <code>false</code> - default value.
     * @see #approveSelection
     *************************************************************************/
    public void addDefaultExtensionOnOpen(boolean flag) {
        addDefaultExtensionOnOpenFlag = flag;
    }

    /**************************************************************************
     * Set the add default extension flag for save dialog.
     *
     * @param flag -  <code>true</code> (default)
     *  or <code>false</code> .
     *************************************************************************/
    public void addDefaultExtensionOnSave(boolean flag) {
        addDefaultExtensionOnSaveFlag = flag;
    }

    /**************************************************************************
     * Create extension file filter i add to this chooser
     *
     * @param desc - filter description
     * @param ext  - filter extension
     *************************************************************************/
    public void addExtFilter(String desc, String ext) {
        ExtFileFilter eff = new ExtFileFilter(desc, ext);
        setFileFilter(eff);
    }

    /**************************************************************************
     * Is this file selector allow select NOT exsiting files as selection
     * file in open dialog ?
     * <code>false</code>.
     *
     * @param flag - c can be <code>true</code> or 
     * <code>false</code>.
     * @see #approveSelection
     *************************************************************************/
    public void allowOpenNonExistFiles(boolean flag) {
        allowOpenNonExistFilesFlag = flag;
    }

    /**************************************************************************
     * The action to perform when the user chooses an behavior
     * as defined by the <code>JFileChooser</code>'s dialog type.
     *************************************************************************/
    public void approveSelection() {
        // Any dialog type other than OPEN, including custom ones, follows the save path.
        if (getDialogType() == JFileChooser.OPEN_DIALOG) {
            approveSelectionOpen();
        } else {
            approveSelectionSave();
        }
    }

    /**************************************************************************
     * The backround for approve selection dialog.
     * Called by the UI when the user hits the Approve button
     * (labeled "Save" or "Open" by default --or anything else specified in the
     * UI)<BR>
     * Performs additional operations depending on some additional initialiaze
     * params.
     * The first of all if user wants override some file we must ask him about
     * this operation (askBeforeOverriteFileFlag => true).
     * Second, if we write new data to the file it must have right file
     * extension (adding extension). This right extension is
     * appended if newPath file name do NOT have any extension. This is done by
     * calling simple <code>setSelectedFile</code> function (then the new path
     * is come to return by <code>getSelectedFile()</CODE> and
     * <code>.getSelectedFiles()</code> functions).
     *
     * <br>
     * <b>Note:</B> The test does NOT demands the correct extension. It tests
     * extension possitivese. This mean, if user type "test.tst" and the
     * selected file type is "En/De/Com ..." (*.endec) it allows to
     * new file create. In this case the user get a new file "test.tst".
     *************************************************************************/
    public void approveSelectionSave() {
        File selectedFile = getSelectedFile();
        if (selectedFile != null) {
            if (addDefaultExtensionOnSaveFlag) {
                // The extension is applied before the overwrite check, so the prompt concerns the
                // file that will actually be written.
                selectedFile = addDefaultExt(selectedFile);
                setSelectedFile(selectedFile);
            }
            if (askBeforeOverriteFileFlag && selectedFile.exists()) {
                int a_result =
                        JOptionPane.showConfirmDialog(this,
                        fileExistsMsgFormat.format(new Object[] {
                            selectedFile.getName()
                        }),
                        fileExistsMsgTitle, JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Any answer but Yes, including closing the dialog, leaves the chooser open
                // without approving.
                if (a_result == JOptionPane.YES_OPTION) {
                    super.approveSelection();
                }
            }
            else {
                super.approveSelection();
            }
        }
    }

    /**************************************************************************
     * Set the askBeforeOverrite flag.
     *
     * @param flag - can be <code>true</code>
     *  (default) or <code>false</code>.
     *************************************************************************/
    public void askBeforeOverriteFile(boolean flag) {
        askBeforeOverriteFileFlag = flag;
    }

    /**************************************************************************
     * Return the selected file. This can be set either by the
     * programmer via <code>setSelectedFile</code> or by a user action, such as
     * either typing the filename into the UI or selecting the file from a
     * list in the UI.
     * Returned file path is corrected
     *
     * @see #setSelectedFile
     * @return the selected file
     *************************************************************************/
    public File getSelectedFile() {
        // The name is corrected on every read, so callers see the filter's extension even if it
        // was never set back through setSelectedFile.
        File selFile = super.getSelectedFile();
        FileFilter fileFilter = getFileFilter();
        selFile = correctFileName(selFile, fileFilter);
        return selFile;
    }

    /**************************************************************************
     * Return a list of selected files. This method should be used
     * only if <code>isMultiSelectionEnabled</code> returns true.
     * Returned file path is corrected
     *
     * @see #setSelectedFiles
     * @see #setMultiSelectionEnabled
     * @return - an array of <code>File</code> objects
     *************************************************************************/
    public File[] getSelectedFiles() {
        FileFilter ff = getFileFilter();
        File[] list = super.getSelectedFiles();
        // Entries are corrected in place in the array returned by the superclass.
        for (int i = 0; i < list.length; i++) {
            list[i] = correctFileName(list[i], ff);
        }
        return list;
    }

    /**************************************************************************
     * Sets the text that contians the header of the dialog message
     * when file not exist.
     * The messageTitle is applied within {@link java.text.MessageFormat}.
     * Pattern can be an empty string.
     *
     * @param messageTitle - message title
     * @param messagePattern - message pattern.
     *************************************************************************/
    public void setFileNotExistMessagePattern(String messageTitle,
                                              String messagePattern) {
        fileNotExistsMsgTitle = messageTitle;
        // MessageFormat parses the pattern here, so a malformed pattern fails at this call rather
        // than when the dialog is shown.
        fileNotExistsMsgFormat = new MessageFormat(messagePattern);
    }

    /**************************************************************************
     * Sets the text that contians the header of the dialog message
     * when try to overrite existing file.
     * The messageTitle is applied within {@link java.text.MessageFormat}.
     * Pattern can be an empty string.
     *
     * @param messageTitle - message title
     * @param messagePattern - message pattern.
     *************************************************************************/
    public void setOverriteMessagePattern(String messageTitle,
                                          String messagePattern) {
        fileExistsMsgTitle = messageTitle;
        fileExistsMsgFormat = new MessageFormat(messagePattern);
    }

    /**
     * {0} in these patterns is filled with the selected file's name.
     */
    private MessageFormat fileExistsMsgFormat = new MessageFormat(
            ToolkitResources.getString("FILE_EXISTS_MSG"));

    private String fileExistsMsgTitle = ToolkitResources
            .getString("FILE_EXISTS_TITLE");

    private MessageFormat fileNotExistsMsgFormat = new MessageFormat(
            ToolkitResources.getString("FILE_NOT_EXISTS_MSG"));

    private String fileNotExistsMsgTitle = ToolkitResources
            .getString("FILE_NOT_EXISTS_TITLE");

}
