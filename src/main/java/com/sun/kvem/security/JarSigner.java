/*
 * Signs a MIDlet suite with the key alias selected in the UI's keystore view: it finds the JAR
 * named by a JAD's MIDlet-Jar-URL and writes the certificate chain and a JAR signature into that
 * JAD. signJarAction fixes the order. checkSelectedAlias first confirms that the alias is a
 * private key saved in the keystore file. The JAD is then stripped of earlier certificate and
 * signature attributes. Last, addCertAndSignatureToJad gets the key password through getKeyPswd
 * and appends the new attributes. The keystore, its password and the selection all come from the
 * shared SecurityUI, and failures are reported by dialogs or debug output while signJarAction
 * returns false.
 */
package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.Executor;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;
import com.sun.midp.jadtool.AppDescriptor;
import com.sun.midp.jadtool.AppDescriptorException;
import com.sun.midp.jadtool.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class JarSigner {
	private static final String JAD_FILE_EXT = "jad";
	
	/**
	 * When set, signJarAction signs this JAD directly instead of asking the user to pick one.
	 */
	private File currentProjectJadFile = null;

    static Class jarSignerClass;

    private static Debug debug = Debug.create(jarSignerClass == null ? (jarSignerClass = loadClass("com.sun.kvem.security.JarSigner")) : jarSignerClass);

	SecurityUI ui;

	/**
	 * Constructor JarSigner
	 *
	 * @param ui
	 */
	public JarSigner(SecurityUI ui) {
		super();

		this.ui = ui;
	}

	public JarSigner(SecurityUI ui, File currentProjectJadFile) {
		this.ui = ui;
		this.currentProjectJadFile = currentProjectJadFile;
	}
	/**
	 * Method addCertAndSignatureToJad
	 *
	 * @param jadFile
	 * @param jarFile
	 *
	 * @return boolean
	 *
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws AppDescriptorException
	 * @throws Exception
	 */
	private boolean addCertAndSignatureToJad(
		File jadFile,
		File jarFile)
		throws
			GeneralSecurityException,
			IOException,
			AppDescriptorException,
			Exception {

		// Returns false when no key password could be obtained (prompt cancelled or wrong
		// password); other failures propagate as exceptions to signJarAction.
		boolean isSuccess = false;
		char[] privateKeyPswd = null;
		// Get the password for the key in the keystore
		String alias = (String) ui.getSEKeystoreView().getKeyList().getSelectedValue();
		privateKeyPswd = getKeyPswd(alias);
		debug.println(1, "Key pair pswd found: {0}", Boolean.valueOf(privateKeyPswd != null));
		if (privateKeyPswd != null) {
			AppDescriptor jadDescriptor = new AppDescriptor();
			FileInputStream inStream;

			// Set the certificate information in the jad.

			String appName = 1 + "";

			// The chain comes from the in-memory keystore; a missing entry yields null and aborts
			// signing with a CertificateException.
			Certificate[] certs = ui.getSEKeystoreView().getKeyStore().getCertificateChain(alias);

			if (certs == null) {
				throw new CertificateException("Certificate not found");
			}

			// A single certificate is added by AppDescriptor from the keystore file loaded with
			// the keystore password.
			if (certs.length == 1) {
				inStream = new FileInputStream(ui.getSEKeystoreView().getKeystoreFile());
				jadDescriptor.loadKeyStore(inStream, ui.getSEKeystoreView().getCharPswdSE());
				jadDescriptor.addCert(alias, 1, 1);
				inStream.close();
			} else {
				// Add all certificates from the certificate chain
				for (int i = 0; i < certs.length; i++) {
					// Each certificate of a longer chain is DER-encoded, Base64-encoded and stored
					// in chain order under MIDlet-Certificate-1-n with n counting from 1, so a
					// chain of three gives keys ending -1-1, -1-2 and -1-3.
					byte[] certEnc = certs[i].getEncoded();
					String encoded = Base64.encode(certEnc);
					String key =
						"MIDlet-Certificate-"
							+ appName
							+ "-";
					jadDescriptor.setProperty(key + (i + 1), encoded);
				}
			}

			// The signature is made with the key read from the keystore file, which is why
			// checkSelectedAlias requires the alias to be saved there first.
			FileInputStream keystoreStream = new FileInputStream(ui.getSEKeystoreView().getKeystoreFile());
			FileInputStream jarStream = new FileInputStream(jarFile);
			jadDescriptor.loadKeyStore(keystoreStream, ui.getSEKeystoreView().getCharPswdSE());
			jadDescriptor.addJarSignature(alias, privateKeyPswd, jarStream);

			keystoreStream.close();
			jarStream.close();
			// Opened in append mode, so the stored attributes follow the existing JAD content,
			// which cleanJadBeforSiging has already stripped of any earlier certificates and
			// signature.
			FileOutputStream outStream = new FileOutputStream(jadFile, true);
			try {
				jadDescriptor.store(outStream, null);
			} finally {
				outStream.close();
				isSuccess = true;
			}
		}
        
		return isSuccess;
	}

	/**
	 * Method checkSelectedAlias
	 *
	 * @return boolean
	 */
	private boolean checkSelectedAlias() {
		// Returns true only if the selected alias is a private key entry that is present in the
		// saved keystore file, offering to save the keystore when it is not.
		boolean result = false;
		String[] options = {
				ToolkitResources.getString("SECTOOL.SAVE_AND_CONTINUE"),
				ToolkitResources.getString("CANCEL")};

		try {
			KeyStore signingKeystore;
			String alias = (String) ui.getSEKeystoreView().getKeyList().getSelectedValue();
			// An alias holding only a certificate has no private key to sign with, so the user is
			// warned and false is returned.
			if (!ui.getSEKeystoreView().getKeyStore().isKeyEntry(alias)) {
				JOptionPane.showMessageDialog(
					ui,
					ToolkitResources.getString("SECTOOL.MISSING_PRIVATE_KEY"),
					ToolkitResources.getString("WARNING"),
					JOptionPane.WARNING_MESSAGE);
				result = false;
			} else {
				// The file is loaded again because the in-memory keystore may hold entries that
				// were never saved, and signing later reads the file.
				signingKeystore = KeyStore.getInstance("JKS", "SUN");
				signingKeystore.load(
						new FileInputStream(ui.getSEKeystoreView().getKeystoreFile()), ui.getSEKeystoreView().getCharPswdSE());
				if (!signingKeystore.containsAlias(alias)) {
					int response =
						JOptionPane.showOptionDialog(
							ui,
							ToolkitResources.getString(
								"SECTOOL.PLEASE_SAVE"),
								ToolkitResources.getString("WARNING"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								options,
								options[1]);
					// YES_OPTION is 0, which matches the first option, "save and continue"; the
					// preselected default is the second option, cancel.
					if (response == JOptionPane.YES_OPTION) {
						ui.getSEKeystoreView().saveKeystore();
						result = true;
					} else {
						result = false;
					}
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
            // Any failure while loading or checking the keystore is logged and treated as not
            // ready to sign.
            debug.exception(1, e);
			Debug.warning(e.toString());
			result = false;
		}

		return result;
	}
    
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	/**
	 * Removes the cert chain and signature from the jad
	 *
	 * @param jadFile
	 */
	private void cleanJadBeforSiging(File jadFile) {
		// Removes every MIDlet-Certificate-1-* attribute and MIDlet-Jar-RSA-SHA1 and saves the
		// JAD, so the attributes appended afterwards are the only certificate and signature
		// entries; errors are only logged, and signing goes on.
		try {
            PropertiesFile jadFileProps = new PropertiesFile(jadFile);
            Enumeration enu = jadFileProps.getProperties().propertyNames();
            while (enu.hasMoreElements()) {
                String attr = enu.nextElement().toString();
                if (attr.startsWith("MIDlet-Certificate-1-")) {
                    jadFileProps.remove(attr);
                }
            }

            jadFileProps.remove("MIDlet-Jar-RSA-SHA1");

			// Write out changes
            jadFileProps.save(new FileOutputStream(jadFile));
		} catch (Exception e) {
            debug.exception(1, e);
			Debug.warning(e.toString());
		}
	}
	/**
	 * Gets the password for the key in the keystore
	 *
	 * @param alias
	 *
	 * @return the key password, or null if it could not be obtained
	 */
	private char[] getKeyPswd(String alias) {
		// The keystore password is tried first, so a key stored with the same password needs no
		// prompt; only an UnrecoverableKeyException leads to asking for a separate key password.
		char[] privateKeyPswd = null;

		KeyStore signingKeyStore = ui.getSEKeystoreView().getKeyStore();
		char[] keyStorePswd = ui.getSEKeystoreView().getCharPswdSE();

		try {
			try {
				signingKeyStore.getKey(alias, keyStorePswd);
				privateKeyPswd = keyStorePswd;
			} catch (UnrecoverableKeyException e) {
				// prompt if the user would like to specify a different password
				// for the key in the keystore
				String pswd = promptUserForPassword();
				// If the prompt gives null, null is returned without a warning.
				if (pswd != null) {
					privateKeyPswd = pswd.toCharArray();
					try {
						// The key is fetched only to check the entered password; the key itself is
						// discarded.
						signingKeyStore.getKey(alias, privateKeyPswd);
					} catch (UnrecoverableKeyException e1) {
                        JOptionPane.showMessageDialog(ui,
                                ToolkitResources.getString("SECTOOL.INCORRECT_PSWD"),
                                ToolkitResources.getString("SECTOOL.TITLE"),
                                JOptionPane.WARNING_MESSAGE);
                        
						privateKeyPswd = null;
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, such as an uninitialized keystore, also yields null.
			Debug.warning(e.toString());
			privateKeyPswd = null;
		}
		return privateKeyPswd;
	}

    private String promptUserForPassword() {
        SmartInputDialog passwordDialog = new SmartInputDialog(null, true,
				 						     ToolkitResources.getString("ENTER_PASSWORD"),
											 ToolkitResources.getString("SECTOOL.ENTER_KEY_PSWD"));
        passwordDialog.pack();
        WindowUtils.center(passwordDialog, ui);
        // The modal dialog blocks here until the user closes it, then its input value is returned.
        passwordDialog.setVisible(true);
        return passwordDialog.getInputValue();
    }

	/**
	 * Method signJarAction
	 *
	 * @return boolean
	 */
	public boolean signJarAction() {
		/*
		Signs the jar named by a JAD file with the selected key and writes
		the certificate chain and the jar signature into the JAD. The JAD
		is the current project's one, or else chosen by the user.
		*/
        SmartFileChooser chooser;
		File jarFile, jadFile;
		// Starts at APPROVE_OPTION so that a preset project JAD passes the check below without a
		// chooser being shown.
		int retValue = JFileChooser.APPROVE_OPTION;

		boolean isJarSigned = false;
        
        if (checkSelectedAlias()) {
        	if (currentProjectJadFile == null) {
		chooser = new SmartFileChooser(ToolkitDirs.APPS);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setApproveButtonText(ToolkitResources.getString("SECTOOL.SIGN_JAR"));
		chooser.addExtFilter(JAD_FILE_EXT,
		ToolkitResources.getString("SECTOOL.JAD_TAB"));
		chooser.setDialogTitle(ToolkitResources.getString("SECTOOL.SELECT_JADFILE"));
		chooser.setApproveButtonMnemonic(chooser.getApproveButtonText().charAt(0));
		retValue = chooser.showOpenDialog(ui);
            // The selection is read even when the chooser was cancelled; it is used only after
            // retValue confirms approval.
            jadFile = chooser.getSelectedFile();
        	} else {
        		jadFile = currentProjectJadFile;
        	}

		if (retValue == JFileChooser.APPROVE_OPTION || currentProjectJadFile != null) {
			String jarFileName;
			PropertiesFile jadFileProps;
			try {
                jadFileProps = new PropertiesFile(jadFile);
                // The JAR location is taken from the JAD's MIDlet-Jar-URL attribute.
                jarFileName = jadFileProps.getProperty("MIDlet-Jar-URL");
			} catch (IOException e) {
                debug.exception(1, e);
				Debug.warning(e.toString());
				return isJarSigned;
			}
			try {
				// A value such as "file:/..." is resolved as a URL, while a plain name like
				// "game.jar" has no protocol, throws MalformedURLException and is tried as a path
				// relative to the working directory.
				jarFile = Executor.getFileFromURL(new URL(jarFileName));
			} catch (MalformedURLException e) {
				// try the name as a file
				jarFile = new File(jarFileName);
			}
			if (jarFile != null && !jarFile.isFile()) {
				// As a last resort the name is resolved next to the JAD: for
				// /apps/demo/bin/demo.jad and "demo.jar" this gives /apps/demo/bin/demo.jar.
				jarFile = new File(jadFile.getParent() + File.separator + jarFileName);
			}
			if (jarFile != null && !jarFile.isFile()) {
                JOptionPane.showMessageDialog(ui,
                "Could not locate MIDlet-Jar-URL: " + jarFileName,
                ToolkitResources.getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
			} else {
				// Make sure that the JAD is unsigned.
				cleanJadBeforSiging(jadFile);
				try {
					// A false result means no key password was obtained; the method returns
					// quietly because getKeyPswd has already warned about a wrong password.
					if (!addCertAndSignatureToJad(jadFile, jarFile)) {
						return isJarSigned;
					}
				} catch (Exception e) {
                    debug.exception(1, e);
					Debug.warning(e.toString());
					return isJarSigned;
				}
                // The success message appears only after the JAD has been written with the
                // certificates and signature.
                JOptionPane.showMessageDialog(ui,
					ToolkitResources.getString("SECTOOL.SUCCESS_SIGN"),
												ToolkitResources.getString("SECTOOL.TITLE"),
												JOptionPane.INFORMATION_MESSAGE);                													 
				isJarSigned = true;
			}
		}
	}
		return isJarSigned;
	}
}
