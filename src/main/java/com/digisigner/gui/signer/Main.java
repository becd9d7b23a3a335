package com.digisigner.gui.signer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.icepdf.ri.util.PropertiesManager;

import unnamed.AppSettings;
import unnamed.DigiMessages;
import unnamed.FontProvider;
import unnamed.MainLauncher;
import unnamed.SignerWindowController;

/**
 * Program start: opens a viewer window with the PDF path or URL given as the first argument, or an
 * empty one.
 */
public final class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new MainLauncher(args));
	}

	public static void launch(String[] args) {
		new File(AppSettings.getInstance().getAppDataDir()).mkdirs();
		FontProvider.registerDefaultSignatureFont();
		ResourceBundle bundle = DigiMessages.getBundle();
		// the program's own settings live in its app data folder: ICEpdf asks nothing about its own
		Properties viewerProperties = new Properties();
		viewerProperties.setProperty("application.showLocalStorageDialogs", "false");
		PropertiesManager properties = new PropertiesManager(System.getProperties(), viewerProperties, bundle);
		SignerWindowController windows = new SignerWindowController(properties, bundle);
		String location = args.length > 0 ? args[0] : "";
		if (location.indexOf("://") > 0) {
			try {
				windows.newWindow(new URL(location));
				return;
			} catch (MalformedURLException e) {
				// not a URL: opened as a path below
			}
		}
		windows.newWindow(location);
	}
}
