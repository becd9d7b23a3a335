/*
 * Tracks every open viewer window as a MenuViewer controller kept in one list, in creation order.
 * commonWindowCreation creates each controller, registers this object as its window callback and
 * hands it the shared properties. It then builds, sizes, places and shows a frame for it.
 * disposeWindow takes one window out of the list, or calls quit when at most one is left. quit
 * saves the settings, disposes every controller and ends the JVM. The other methods walk the same
 * list to minimise, raise or describe the windows, and use list positions as window indexes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.WindowManagementCallback;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Keeps the open viewer windows: each one is a MenuViewer built by SignerViewerFrameBuilder.
 * Closing the last window quits, saving the settings.
 */
public abstract class BaseWindowController implements WindowManagementCallback {

	private PropertiesManager properties;
	private ResourceBundle messageBundle;
	/**
	 * Holds SwingController instances that are cast back on each use. The position in this list is
	 * the index that bringWindowToFront accepts and that getWindowDocumentOriginList reports.
	 */
	private List viewers = new ArrayList();
	/**
	 * Grows only when a frame was actually built, and drives the cascade offset. With
	 * application.x = 1, the third framed window (counter 2) is placed at x = 21.
	 */
	private long newWindowInvocationCounter = 0;

	public BaseWindowController(PropertiesManager properties, ResourceBundle messageBundle) {
		this.properties = properties;
		this.messageBundle = messageBundle;
	}

	public PropertiesManager getProperties() {
		return properties;
	}

	/**
	 * The live list of open viewers, the most recent last.
	 */
	public List getViewers() {
		return viewers;
	}

	protected PdfViewer commonWindowCreation() {
		MenuViewer controller = new MenuViewer(messageBundle);
		controller.setWindowManagementCallback(this);
		controller.setPropertiesManager(properties);
		// The controller joins the list before its frame is built, so it stays listed even when
		// buildViewerFrame returns null.
		viewers.add(controller);
		SignerViewerFrameBuilder factory = new SignerViewerFrameBuilder(controller,
				properties.getInt("document.viewtype", DocumentViewControllerImpl.ONE_PAGE_VIEW), properties.getInt("document.pagefitMode", DocumentViewController.PAGE_FIT_WINDOW_WIDTH));
		JFrame frame = factory.buildViewerFrame();
		controller.reflectStateInComponents();
		if (frame != null) {
			frame.setSize(properties.getInt("application.width", 800), properties.getInt("application.height", 600));
			// Each new window is offset a little from the previous one.
			frame.setLocation((int) (properties.getInt("application.x", 1) + newWindowInvocationCounter * 10),
					(int) (properties.getInt("application.y", 1) + newWindowInvocationCounter * 10));
			newWindowInvocationCounter++;
			frame.setVisible(true);
		}
		return controller;
	}

	public void disposeWindow(SwingController controller, JFrame viewer, Properties props) {
		// Closing the only remaining window ends the application instead of leaving none open. The
		// check is on the list size alone, so it holds even if this controller is not in the list.
		if (viewers.size() <= 1) {
			quit(controller, viewer, props);
			return;
		}
		viewers.remove(controller);
		if (viewer != null) {
			viewer.setVisible(false);
			viewer.dispose();
		}
	}

	public void quit(SwingController controller, JFrame viewer, Properties props) {
		// Settings are saved before the controllers are disposed and before System.exit, which
		// never returns.
		AppSettings.getInstance().saveSettings();
		for (Object open : viewers) {
			((SwingController) open).dispose();
		}
		System.exit(0);
	}

	public void minimiseAllWindows() {
		for (Object open : viewers) {
			((SwingController) open).getViewerFrame().setState(JFrame.ICONIFIED);
		}
	}

	public void bringAllWindowsToFront(SwingController frontMost) {
		for (Object open : viewers) {
			if (open != frontMost) {
				((SwingController) open).getViewerFrame().toFront();
			}
		}
		// The chosen window is raised last, after all the others, so it ends up on top.
		frontMost.getViewerFrame().toFront();
	}

	public void bringWindowToFront(int index) {
		// An index outside the list is ignored without any error.
		if (index >= 0 && index < viewers.size()) {
			JFrame frame = ((SwingController) viewers.get(index)).getViewerFrame();
			// Restores an iconified frame first; toFront alone does not un-minimise it.
			frame.setState(JFrame.NORMAL);
			frame.toFront();
		}
	}

	/**
	 * The document origin of each window (null when empty), then the index of the asking window.
	 */
	public List getWindowDocumentOriginList(SwingController giveIndex) {
		// One extra slot is reserved for the trailing index.
		List origins = new ArrayList(viewers.size() + 1);
		for (Object open : viewers) {
			SwingController controller = (SwingController) open;
			origins.add(controller.getDocument() != null ? controller.getDocument().getDocumentOrigin() : null);
		}
		// With three windows and the second one asking, the result is [origin0, origin1, origin2,
		// 1]. If the asking controller is not listed, only the origins are returned.
		if (viewers.contains(giveIndex)) {
			origins.add(Integer.valueOf(viewers.indexOf(giveIndex)));
		}
		return origins;
	}
}
