package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class to load security policy.
 */
public class Policy {
    
    private static Policy defaultPolicy = null;

    private Hashtable domains;

    private Hashtable aliases;

    private TreeSet apis;

    /** Constant representing the alias directive */
    private static final String ALIAS_IDENTIFIER = "alias:";

    /**
     * Constant representing the domain directive
     */
    private static final String DOMAIN_IDENTIFIER = "domain:";

    private static Debug debug;

    /** Default policy file */
    private static final String DEFAULT_POLICY_FILE;
    static {
        StringBuffer sb = new StringBuffer();
        sb.append(ToolkitDirs.APPDB);
        sb.append("_policy.txt");
        DEFAULT_POLICY_FILE = sb.toString();
    }

    /** Default function group file */
    private static final String DEFAULT_FG_FILE;
    static {
        StringBuffer sb = new StringBuffer();
        sb.append(ToolkitDirs.APPDB);
        sb.append("_function_groups.txt");
        DEFAULT_FG_FILE = sb.toString();
    }

    /** Constants representing possible security policies. */
    public static final String POLICY_MSA = "MSA";

    public static final String POLICY_JTWI = "JTWI";

    /** Policy file for MSA policy */
    private static final String MSA_POLICY_FILE = DEFAULT_POLICY_FILE + "."
            + POLICY_MSA;

    /** Function group file for MSA policy */
    private static final String MSA_FG_FILE = DEFAULT_FG_FILE + "."
            + POLICY_MSA;

    /** Policy file for JTWI policy */
    private static final String JTWI_POLICY_FILE = DEFAULT_POLICY_FILE + "."
            + POLICY_JTWI;

    /** Function group file for JTWI policy */
    private static final String JTWI_FG_FILE = DEFAULT_FG_FILE + "."
            + POLICY_JTWI;
    
    static Class policyClass;

    private static Policy jtwiPolicy = null;

    private static Policy msaPolicy = null;
    
    static {
    	// Caches the Class object in policyClass so the lookup happens at most once.
    	debug = Debug.create((policyClass == null) ? (policyClass = lookupClass("com.sun.kvem.security.Policy")) : policyClass);
    }

    /**
     * Default constructor
     */
    public Policy() {
        domains = new Hashtable();
        aliases = new Hashtable();
        apis = new TreeSet();
    }

    static Class lookupClass(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		// Converts the checked exception into an error, keeping the original as its cause.
    		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    	}
    }

    /**
     * Utility method to duplicate a text file.
     * 
     * @param sourceFile
     *            the path of the file to copy.
     * @param destFile
     *            the path of the file to save as.
     */
    private static void copyFile(String sourceFile, String destFile)
            throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        in = new FileInputStream(new File(sourceFile));
        out = new FileOutputStream(new File(destFile));
        // Copies byte for byte, so the text encoding is left as in the source file.
        byte[] buffer = new byte[255];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Creates a fully qualified API name string starting with the identifier at
     * index 0 and ending with the identifier at index.
     * 
     * @param array
     *            the split API string.
     * @param index
     *            a specific array index or segment length to use as "end" when
     *            reconstructing the string.
     * @return A reconstructed '.' delimited string.
     */
    private String createPartialName(String[] array, int index) {
        StringBuffer temp = new StringBuffer();
        // Joins segments 0..index inclusive with '.', e.g. {"javax","microedition","io"} with
        // index 1 gives "javax.microedition"; index must be below array.length.
        for (int i = 0; i <= index; i++) {
            temp.append(array[i]);
            temp.append('.');
        }
        // Drops the trailing '.' appended by the loop; with index below 0 the buffer is empty and
        // this call throws.
        temp.setLength(temp.length() - 1);
        return temp.toString();
    }

    /**
     * Returns the default policy to use.
     * 
     * @return The default security policy used.
     */
    public static Policy defaultPolicy() {
        // Loaded once; replacePolicyFiles swaps in a new instance after copying files.
        if (defaultPolicy == null) {
            defaultPolicy = new Policy();
            defaultPolicy.load(DEFAULT_POLICY_FILE);
        }
        return defaultPolicy;
    }

    /**
     * Returns an array of the domain names for the specified policy.
     * 
     * @param policyName
     *            the name of the policy to use in derving the list of domains.
     * @return An array of domain names for the policy.
     */
    public static String[] domainNamesForPolicy(String policyName) {
        String[] names = null;
        if (policyName.equals(POLICY_MSA)) {
            // Each per-policy instance is loaded once and cached; later edits to its file are not
            // picked up.
            if (msaPolicy == null) {
                msaPolicy = new Policy();
                msaPolicy.load(MSA_POLICY_FILE);
            }
            names = msaPolicy.domainNames();
        } else if (!isSinglePolicy() && policyName.equals(POLICY_JTWI)) {
            if (jtwiPolicy == null) {
                jtwiPolicy = new Policy();
                jtwiPolicy.load(JTWI_POLICY_FILE);
            }
            names = jtwiPolicy.domainNames();
        }
        return names;
    }

    /**
     * Forces the default MSA policy or applies the JTWI policy
     * 
     * @return the status of the replacement, 0 for ok, -1 for failure.
     */
    public static int forcePolicy(String policyName) {
        String[] filenames = null;
        if (policyName.equals(POLICY_MSA)) {
            filenames = new String[] { MSA_POLICY_FILE, MSA_FG_FILE };
            return replacePolicyFiles(filenames);

        } else if (policyName.equals(POLICY_JTWI)) {
            filenames = new String[] { JTWI_POLICY_FILE, JTWI_FG_FILE };
            return replacePolicyFiles(filenames);
        }
        return -1;
    }

    /**
     * Returns an array of the policies to use.
     * 
     * @return an array of strings representing the security policies
     */
    public static String[] getPolicies() {
        return new String[] { POLICY_MSA, POLICY_JTWI };
    }

    /**
     * Indicates whether there is only one security policy installed.
     * 
     * @return True if a single security policy is installed, or
     *         false
     */
    public static boolean isSinglePolicy() {
        File policyFile = new File(JTWI_POLICY_FILE);
        File fgFile = new File(JTWI_FG_FILE);
        // True when either JTWI file is missing, since both are needed to switch to JTWI.
        return !policyFile.exists() || !fgFile.exists();
    }

    /**
     * Loads a policy file into this instance.
     * 
     * @param name
     *            the name of the policy file to load.
     */
    private void load(String name) {
        // read input
        String str = null;
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(
                    name), "UTF-8"));
            while ((str = in.readLine()) != null) {
                // Lines that start with neither directive are ignored; both parsers consume their
                // own lines up to the terminating empty line.
                if (str.startsWith(ALIAS_IDENTIFIER))
                    parseAlias(str, in);
                else if (str.startsWith(DOMAIN_IDENTIFIER))
                    parseDomain(str, in);
            }

        } catch (IOException ioe) {
            // A missing or unreadable file leaves this policy with whatever was parsed so far,
            // possibly nothing.
            debug.exception(1, ioe);
        }
    }

    /**
     * Parses the Alias from the input
     * 
     * @param line
     *            the first line of the Alias definition
     * @param in
     *            the reader to read further lines from
     */
    private void parseAlias(String line, BufferedReader in) {
        String alias;
        StringTokenizer st;
        try {
            st = new StringTokenizer(line, " ");
            st.nextToken(); // dispense of the directive

            alias = st.nextToken();
            Alias thisAlias = new Alias(alias);

            // A token after the alias name means the API list starts on the directive line itself;
            // otherwise it starts on the next line. The list ends at an empty line or end of
            // input.
            if (st.hasMoreTokens()) // alias contains api on same line
                line = line.substring(line.indexOf(alias) + alias.length());
            else
                // read first api
                line = in.readLine();

            while ((line != null) && !line.equals("")) {
                st = new StringTokenizer(line, ",");
                while (st.hasMoreTokens()) {
                    String apiName = st.nextToken().trim();
                    // Skips empty entries produced by consecutive or trailing commas.
                    if (apiName.length() > 0)
                        thisAlias.addApi(apiName);
                }
                line = in.readLine();
            }
            // A repeated alias name replaces the earlier definition.
            aliases.put(alias, thisAlias);
        } catch (IOException ioe) {
            debug.exception(1, ioe);
        }
    }

    /**
     * Parses the domain directive
     * 
     * @param line
     *            the first line of the domain definition
     * @param in
     *            the reader to read further lines from
     */
    private void parseDomain(String line, BufferedReader in) {
        String domainName = null;
        String fg = null;
        StringTokenizer st;
        try {
            st = new StringTokenizer(line, ":");
            st.nextToken(); // dispense of the directive and read domain
            // name
            domainName = st.nextToken().trim();
            Domain domain = new Domain(domainName);

            // an empty line or the end of input terminates the domain
            while (((line = in.readLine()) != null) && !line.equals("")) {

                st = new StringTokenizer(line, ":");

                // detect first FG specifier
                if (st.countTokens() > 1)
                    fg = st.nextToken();

                // Get the api list
                line = st.nextToken();

                st = new StringTokenizer(line, ",");
                while (st.hasMoreTokens()) {
                    String apiName = st.nextToken().trim();
                    // if API, create new api, otherwise use named alias
                    if (aliases.get(apiName) != null)
                        domain.add(fg, ((Alias) aliases.get(apiName)));
                    else
                        domain.add(fg, new API(apiName));
                }
            }
            // A later domain with the same name replaces the earlier one.
            domains.put(domainName, domain);
        } catch (IOException ioe) {
            debug.exception(1, ioe);
        }
    }

    /**
     * Replaces the default policy and function group files with the given
     * ones and reloads the default policy.
     * 
     * @return The status of the replacements, 0 for success and -1 for failure.
     */
    private static int replacePolicyFiles(String[] fileNames) {
        int status = 0;
        String policy = null;
        String functiongroup = null;
        try {
            policy = fileNames[0];
            functiongroup = fileNames[1];
            // The policy file is copied before the function group file, so a failure on the second
            // copy leaves the policy file replaced and the old function group file in place.
            copyFile(policy, DEFAULT_POLICY_FILE);
            copyFile(functiongroup, DEFAULT_FG_FILE);
        } catch (IOException ioe) {
            // On an I/O failure the cached default policy is kept unchanged.
            return -1;
        } catch (Exception e) {
            throw new IllegalArgumentException(fileNames.toString());
        }
        // Reloads from the copied file so defaultPolicy() reflects the new policy immediately.
        defaultPolicy = new Policy();
        defaultPolicy.load(DEFAULT_POLICY_FILE);
        return status;
    }

    /**
     * Returns an array of the domain names of this policy in no specific order.
     * 
     * @return An array of this object's domain names.
     */
    public String[] domainNames() {
        Enumeration en = domains.keys();
        // Sized from the table before enumeration; the order follows the hashtable and is
        // unspecified.
        String[] names = new String[domains.size()];
        int i = 0;
        while (en.hasMoreElements()) {
            names[i++] = (String) en.nextElement();
        }
        return names;
    }

    /**
     * Indicates whether the supplied fully qualified name is an API defined by
     * the policy(s).
     * 
     * @param name
     *            the fully qualified name.
     * @return true if the name refers to an API defined by the policy.
     */
    public boolean isAPI(String name) {
        return apis.contains(name);
    }

    /**
     * Returns a fully mapped tree of MutableTreeNodes representing the set of
     * of listed permissions.
     * 
     * @return DefaultMutableTreeNode The root node of the permission tree
     */
    public DefaultMutableTreeNode permissions() {
        DefaultMutableTreeNode root;
        DefaultMutableTreeNode node;
        DefaultMutableTreeNode tempNode;
        String[] apiSegments;
        int largestMatch;
        Enumeration domainEnum;
        Enumeration apiEnum;

        // Maps a dotted prefix such as "a.b" to its tree node; it lives only for this call, so
        // each call builds a fresh tree.
        Hashtable knownNodes = new Hashtable();
        root = new DefaultMutableTreeNode();
        Domain domain;

        // Construct the tree in memory from the APIs
        domainEnum = domains.elements();
        while (domainEnum.hasMoreElements()) {
            domain = (Domain) domainEnum.nextElement();
            debug.println(3, "current domain: {0}", domain);
            apiEnum = domain.getAPIs().elements();
            while (apiEnum.hasMoreElements()) {
                // add the APIs to the tree
                API api = (API) apiEnum.nextElement();
                // add the API to the APIs set to
                // use when validating permissions
                apis.add(api.qualifiedName());
                apiSegments = api.getName();
                debug.println(3, "current API: {0}", apiSegments);
                // set the default as the point of deepest insertion
                node = root;
                // start checking for the biggest segment length
                // matching a known path segment and continue until
                // the match fails, then begin adding nodes to the graph.
                largestMatch = -1;
                for (int i = 0; i < apiSegments.length; i++) {
                    // Walks down from the first segment while each prefix path is already in the
                    // tree; the first unknown prefix stops the walk, so later prefixes are never
                    // looked up.
                    if (knownNodes
                            .containsKey(createPartialName(apiSegments, i))) {
                        node = ((DefaultMutableTreeNode) knownNodes
                                .get(createPartialName(apiSegments, i)));
                        largestMatch = i;
                    } else {
                        break;
                    }
                }
                // adjust the starting index of segment insertion
                largestMatch++;
                for (int i = largestMatch; i < apiSegments.length; i++) {
                    tempNode = new DefaultMutableTreeNode(apiSegments[i]);
                    // Registers every new prefix so later APIs sharing it reuse this node instead
                    // of creating a sibling with the same label.
                    knownNodes
                            .put(createPartialName(apiSegments, i), tempNode);
                    node.add(tempNode);
                    node = tempNode;
                }

            } // loop on APIs
        } // loop on domains
        debug.println(3, "api set: {0}", apis);
        return root;
    } // end of method permissions
}
