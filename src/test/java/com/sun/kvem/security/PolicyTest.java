/*
 * Checks what Policy.defaultPolicy reads: exactly four domain names, API names taken from
 * different domains, and a permission tree in which APIs named by several domains are merged into
 * one path of nodes.
 */
package com.sun.kvem.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** The domains of appdb/_policy.txt that the keystore tools offer, and their APIs. */
public class PolicyTest {
    static {
        // Referencing Driver.APPDB forces Driver's class initialisation before any test reads the
        // default policy.
        Driver.APPDB.getName();
    }

    @Test
    public void readsDomainsAndExpandsAliases() {
        Policy policy = Policy.defaultPolicy();
        String[] domains = policy.domainNames();
        // Sorting makes the comparison independent of the order in which domainNames returns the
        // names.
        Arrays.sort(domains);
        assertArrayEquals(new String[] {"identified_third_party", "manufacturer", "operator",
            "unidentified_third_party"}, domains);
        DefaultMutableTreeNode root = policy.permissions();
        assertTrue(policy.isAPI("javax.microedition.io.Connector.http"));
        assertTrue(policy.isAPI("javax.wireless.messaging.sms.send"));
        assertTrue(policy.isAPI("javax.microedition.io.PushRegistry"));
        // APIs named by several domains share one path of nodes
        assertEquals(1, root.getChildCount());
        assertEquals(2, root.getFirstChild().getChildCount());
    }
}
