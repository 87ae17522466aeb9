/*
 * Preferences page for security. The constructor registers two utilities, one opening the
 * certificate manager and one opening the signing tool, and createPropertyEditors offers two
 * choices filled from Policy each time the editors are built. The domain list comes from the
 * default policy and is sorted; the policy list shrinks to the single MSA policy when Policy
 * reports single-policy mode. createGUI lays out both choices in array order at the top of the
 * page.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.ChoiceProperty;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.security.MECertToolbar;
import com.sun.kvem.security.Policy;
import com.sun.kvem.security.SecurityToolbar;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The security domain suites run in and the security policy (security.domain,
 * security.policy of emulator.properties). Choosing a policy makes the
 * preferences copy its files over appdb/_policy.txt and _function_groups.txt.
 * Its utilities open the certificate manager and the security manager.
 */
public class SecurityModule extends SimpleExtension {

    public SecurityModule(ExtensionModuleManager manager) {
        super(manager);
        // The third argument of each addUtility call matches the name of the public method below
        // that opens the same tool.
        addUtility(ToolkitResources.getString("MANAGE_CERTIFICATES"),
            getIcon("ManageCertificatesIcon.png"), "manageCertificates",
            ToolkitResources.getString("MANAGE_CERTIFICATES_SHORTCUT"));
        addUtility(ToolkitResources.getString("SIGN_MIDLET"),
            getIcon("SignMidletIcon.png"), "signMidlet",
            ToolkitResources.getString("SIGN_MIDLET_SHORTCUT"));
    }

    /**
     * Opens the certificate manager of the toolkit's ME keystore.
     */
    public void manageCertificates() {
        // Both tools are started through their main methods with an empty argument list.
        MECertToolbar.main(new String[0]);
    }

    /**
     * Opens the security manager, which signs MIDlet suites.
     */
    public void signMidlet() {
        SecurityToolbar.main(new String[0]);
    }

    protected EditableProperty[] createPropertyEditors(Properties properties) {
        String[] domains = Policy.defaultPolicy().domainNames();
        // Sorting gives the domain choice alphabetical order whatever order the policy lists its
        // domains in.
        Arrays.sort(domains);
        String[] policies = Policy.isSinglePolicy()
            ? new String[] { Policy.POLICY_MSA } : Policy.getPolicies();
        // Policy comes first and domain second, which is also their top-to-bottom order on the
        // page.
        return new EditableProperty[] {
            new ChoiceProperty(properties,
                ToolkitResources.getString("PREFERENCES_SECURITY_POLICY"), "security.policy", policies),
            new ChoiceProperty(properties,
                ToolkitResources.getString("PREFERENCES_SECURITY_DOMAIN"), "security.domain", domains),
        };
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

    public String getLabel() {
        return ToolkitResources.getString("PREFERENCES_SECURITY");
    }

    public int getMnemonic() {
        return KeyEvent.VK_E;
    }

    public String getName() {
        return "security";
    }
}
