/*
 * Hands mail and web addresses to the platform's default mail client and browser through
 * java.awt.Desktop, so callers get no sign when nothing opens.
 */
package unnamed;

import java.awt.Desktop;
import java.net.URI;

public class BrowserHelper
{
	public static void mailTo(String mailto)
	{
		try
		{
			Desktop desktop = Desktop.getDesktop();
			URI uri = new URI(mailto);
			desktop.mail(uri);
		}
		catch(Exception e) {
			// ignore
		}
	}

	public static void mailTo(URI uri)
	{
		try
		{
			Desktop desktop = Desktop.getDesktop();
			desktop.mail(uri);
		}
		catch(Exception e) {
			// ignore
		}
	}

	public static void browse2(String url) {
		url = url.trim();
		String version = AppSettings.getInstance().getFullVersion();
		// Adds the app version as a v query parameter: a URL without a query gets ?v=, and a URL
		// that already has ? gets &v=.
		if (url.contains("?")) {
			url = url + "&v=" + version;
		} else {
			url = url + "?v=" + version;
		}
		try
		{
			Desktop desktop = Desktop.getDesktop();
			URI uri = new URI(url);
			desktop.browse(uri);
		}
		catch(Exception e) {
			// ignore
		}
	}
}
