package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.InvisibleProperty;
import com.sun.kvem.preferences.NumberProperty;
import com.sun.kvem.preferences.StringProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Where the emulator keeps installed suites and record stores (storage.root,
 * storage.size of emulator.properties): the folder appdb/&lt;storage.root&gt;,
 * or appdb/&lt;device&gt; when no root is set. Its utility cleans that folder.
 */
public class StorageModule extends SimpleExtension {

    public StorageModule(ExtensionModuleManager manager) {
        super(manager);
        addUtility(ToolkitResources.getString("CLEAN_DATABASE"), "cleanDatabase",
            ToolkitResources.getString("CLEAN_DATABASE_SHORTCUT"));
    }

    protected EditableProperty[] createPropertyEditors(Properties properties) {
        return new EditableProperty[] {
            new StringProperty(properties,
                ToolkitResources.getString("PREFERENCES_STORAGE_ROOT"), "storage.root"),
            new NumberProperty(properties,
                ToolkitResources.getString("PREFERENCES_STORAGE_SIZE"), "storage.size",
                10, 0, Integer.MAX_VALUE),
            new InvisibleProperty(properties, "kvem.device"),
        };
    }

    protected void createGUI(Container gui, EditableProperty[] props) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        props[0].createComponent(panel);
        props[1].createComponent(panel);
        gui.add(panel, BorderLayout.NORTH);
    }

    /**
     * Deletes the suites and record stores kept in the storage folder.
     */
    public void cleanDatabase() {
        String root = properties.getProperty("storage.root", "");
        if (root.length() == 0) {
            root = properties.getProperty("kvem.device", "");
        }
        if (root.length() == 0) {
            return;
        }
        File[] files = new File(ToolkitDirs.APPDB, root).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    public String getDescription() {
        return getLabel();
    }

    public String getLabel() {
        return ToolkitResources.getString("PREFERENCES_STORAGE");
    }

    public int getMnemonic() {
        return KeyEvent.VK_S;
    }

    public String getName() {
        return "storage";
    }
}
