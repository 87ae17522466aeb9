/*
 * Preferences page for the emulator's proxy settings, built on SimpleExtension.
 * createPropertyEditors binds five editors to keys of the given properties, and createGUI stacks
 * their components vertically at the top of the page. The first editor, the proxy switch, governs
 * the four host and port fields, so the order of the editor array is part of the contract between
 * the two methods.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.BooleanProperty;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.HostProperty;
import com.sun.kvem.preferences.PortProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The proxy servers the emulator connects through (proxy.use, http.proxyHost,
 * http.proxyPort, https.proxyHost, https.proxyPort of emulator.properties).
 */
public class NetworkModule extends SimpleExtension {

    public NetworkModule(ExtensionModuleManager manager) {
        super(manager);
    }

    protected EditableProperty[] createPropertyEditors(Properties properties) {
        // Index 0 must stay the BooleanProperty: createGUI casts props[0] and makes every later
        // entry depend on it, so reordering here breaks the page.
        return new EditableProperty[] {
            new BooleanProperty(properties,
                ToolkitResources.getString("PREFERENCES_PROXY_USE"), "proxy.use"),
            new HostProperty(properties,
                ToolkitResources.getString("PREFERENCES_HTTP_PROXY_HOST"), "http.proxyHost"),
            new PortProperty(properties,
                ToolkitResources.getString("PREFERENCES_HTTP_PROXY_PORT"), "http.proxyPort"),
            new HostProperty(properties,
                ToolkitResources.getString("PREFERENCES_HTTPS_PROXY_HOST"), "https.proxyHost"),
            new PortProperty(properties,
                ToolkitResources.getString("PREFERENCES_HTTPS_PROXY_PORT"), "https.proxyPort"),
        };
    }

    protected void createGUI(Container gui, EditableProperty[] props) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < props.length; i++) {
            // Components are created in array order, which is also their top-to-bottom order, and
            // all exist before the dependencies are attached.
            props[i].createComponent(panel);
        }
        // the proxy fields are editable only while a proxy is used
        for (int i = 1; i < props.length; i++) {
            ((BooleanProperty)props[0]).addDisableDependent(props[i]);
        }
        // NORTH keeps the fields at their preferred height instead of stretching them over the
        // page.
        gui.add(panel, BorderLayout.NORTH);
    }

    public String getDescription() {
        return getLabel();
    }

    public String getLabel() {
        return ToolkitResources.getString("PREFERENCES_NETWORK");
    }

    public int getMnemonic() {
        return KeyEvent.VK_N;
    }

    public String getName() {
        return "network";
    }
}
