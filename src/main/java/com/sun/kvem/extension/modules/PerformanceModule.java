/*
 * Preferences page for the emulator VM, made of two sub-pages that ExtensionModuleComposition
 * combines: one holds the heap size field and one holds four trace switches. Both sub-pages extend
 * Group, which stacks their editors vertically at the top of the page and derives their name and
 * description, so each subclass supplies only its editors and label. The outer class supplies the
 * page's own label, name and mnemonic.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.BooleanProperty;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.NumberProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The emulator's VM: its heap size (heap.size) and what it traces
 * (kvem.trace.* of emulator.properties), each in its own group.
 */
public class PerformanceModule extends ExtensionModuleComposition {

    public PerformanceModule(ExtensionModuleManager manager) throws CloneNotSupportedException {
        // Heap is listed before Trace and both get the same manager; the checked
        // CloneNotSupportedException can only come from the composition's constructor and is
        // passed on to the caller.
        super(manager, new ExtensionModule[] { new Heap(manager), new Trace(manager) });
    }

    public String getDescription() {
        return getLabel();
    }

    public String getLabel() {
        return ToolkitResources.getString("PREFERENCES_PERFORMANCE");
    }

    public int getMnemonic() {
        return KeyEvent.VK_P;
    }

    public String getName() {
        return "performance";
    }

    /**
     * A group of settings laid out one under another.
     */
    abstract static class Group extends SimpleExtension {

        Group(ExtensionModuleManager manager) {
            super(manager);
        }

        protected void createGUI(Container gui, EditableProperty[] props) {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            for (int i = 0; i < props.length; i++) {
                props[i].createComponent(panel);
            }
            gui.add(panel, BorderLayout.NORTH);
        }

        public String getDescription() {
            return getLabel();
        }

        public int getMnemonic() {
            // Zero is KeyEvent.VK_UNDEFINED, so a group has no mnemonic key, unlike the outer page
            // with VK_P.
            return 0;
        }

        public String getName() {
            // The class name keeps the two groups' names distinct, e.g.
            // com.sun.kvem.extension.modules.PerformanceModule$Heap for the heap group.
            return getClass().getName();
        }
    }

    static class Heap extends Group {

        Heap(ExtensionModuleManager manager) {
            super(manager);
        }

        protected EditableProperty[] createPropertyEditors(Properties properties) {
            return new EditableProperty[] {
                new NumberProperty(properties, ToolkitResources.getString("PREFERENCES_HEAP_SIZE"),
                    "heap.size", 10, 0, Integer.MAX_VALUE),
            };
        }

        public String getLabel() {
            return ToolkitResources.getString("PREFERENCES_HEAP");
        }
    }

    static class Trace extends Group {

        Trace(ExtensionModuleManager manager) {
            super(manager);
        }

        protected EditableProperty[] createPropertyEditors(Properties properties) {
            // Each switch is bound to its own kvem.trace key, and they appear on the page in this
            // order.
            return new EditableProperty[] {
                new BooleanProperty(properties, ToolkitResources.getString("PREFERENCES_TRACE_GC"),
                    "kvem.trace.gc"),
                new BooleanProperty(properties, ToolkitResources.getString("PREFERENCES_TRACE_CLASS"),
                    "kvem.trace.class"),
                new BooleanProperty(properties, ToolkitResources.getString("PREFERENCES_TRACE_EXCEPTIONS"),
                    "kvem.trace.exceptions"),
                new BooleanProperty(properties, ToolkitResources.getString("PREFERENCES_TRACE_CALLS"),
                    "kvem.trace.calls"),
            };
        }

        public String getLabel() {
            return ToolkitResources.getString("PREFERENCES_TRACE");
        }
    }
}
