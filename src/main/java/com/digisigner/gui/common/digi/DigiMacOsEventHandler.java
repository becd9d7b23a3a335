/*
 * Routes the desktop About and Quit requests to the ICEpdf viewer's SwingController. Call
 * registerMacOsEventListeners once to install this object as both handlers.
 */
package com.digisigner.gui.common.digi;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import org.icepdf.ri.common.SwingController;

/**
 * Mac OS application menu: About shows the viewer's about dialog, Quit exits through the viewer.
 */
public final class DigiMacOsEventHandler implements AboutHandler, QuitHandler {

	private SwingController controller;

	public DigiMacOsEventHandler(SwingController controller) {
		this.controller = controller;
	}

	/**
	 * Desktop.getDesktop and the setters throw UnsupportedOperationException where the platform
	 * lacks these actions.
	 */
	public void registerMacOsEventListeners() {
		Desktop desktop = Desktop.getDesktop();
		desktop.setAboutHandler(this);
		desktop.setQuitHandler(this);
	}

	public void handleAbout(AboutEvent e) {
		controller.showAboutDialog();
	}

	public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
		controller.getWindowManagementCallback().quit(controller, controller.getViewerFrame(), null);
		// The viewer's window callback above handles the quit, so the platform's own quit is
		// cancelled.
		response.cancelQuit();
	}
}
