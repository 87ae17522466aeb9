/*
 * Preferences page for emulator storage: createPropertyEditors binds a text field for the storage
 * root and a numeric field for the storage size to the given properties, and createGUI stacks the
 * two at the top of the page.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.NumberProperty;
import com.sun.kvem.preferences.StringProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Where the emulator keeps installed suites and record stores (storage.root,
 * storage.size of emulator.properties): the folder appdb/&lt;storage.root&gt;,
 * or appdb/&lt;device&gt; when no root is set.
 */
public class StorageModule extends SimpleExtension {

    public StorageModule(ExtensionModuleManager manager) {
        super(manager);
    }

    protected EditableProperty[] createPropertyEditors(Properties properties) {
        // createGUI reads exactly props[0] and props[1], so adding an editor here also needs a
        // line there, and removing one makes createGUI throw ArrayIndexOutOfBoundsException.
        return new EditableProperty[] {
            new StringProperty(properties,
                ToolkitResources.getString("PREFERENCES_STORAGE_ROOT"), "storage.root"),
            new NumberProperty(properties,
                ToolkitResources.getString("PREFERENCES_STORAGE_SIZE"), "storage.size",
                10, 0, Integer.MAX_VALUE),
        };
    }

    protected void createGUI(Container gui, EditableProperty[] props) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Unlike the sibling pages this adds the components by index, root above size.
        props[0].createComponent(panel);
        props[1].createComponent(panel);
        gui.add(panel, BorderLayout.NORTH);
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
