package unnamed;

import com.digisigner.core.util.OSEnum;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

public final class JdicMailClient
{
	private static final Logger logger = Logger.getLogger(BrowserHelper.class.toString());
	private static Boolean jdicAvailable = null;
	
	/**
	 * Computed once and cached. Only a 32-bit JVM on Windows tries to load the JDIC class, and any
	 * Throwable, such as a linkage error, counts as unavailable.
	 */
	public final static boolean isJdicAvailable()
	{
		if(jdicAvailable == null) {
			OSEnum os = SystemInfo.getOperatingSystem();
			boolean is64Bit = SystemInfo.isJava64Bit();
			// only windows 32 bit is supported
			if(OSEnum.WINDOWS.equals(os) && !is64Bit) {
				// try to load the jdic classes
				try {
					Class.forName("org.jdesktop.jdic.desktop.Desktop");
					jdicAvailable = true;
					return jdicAvailable.booleanValue();
				} catch (Throwable t) {
					jdicAvailable = false;
					logger.info("Failed to load jdic library");
				}
			} else {
				jdicAvailable = false;
			}
		}
		return jdicAvailable.booleanValue();
	}
	
	public final static void sendMail(String attachment)
	{
		try {
			// The path is relative to the working directory. Clearing ClassLoader.sys_paths makes
			// the next native library load re-read java.library.path. Java 15 and later have no such
			// field and read the path only at start; any other failure ends in the error report.
			System.setProperty("java.library.path", "lib/windows/x86");
			try {
				Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
				fieldSysPath.setAccessible(true);
				fieldSysPath.set(null, null);
			} catch (NoSuchFieldException e) {
				logger.fine("No ClassLoader.sys_paths to reset");
			}
			
			Message msg = new Message();
			ArrayList<String> atts = new ArrayList<>();
			atts.add(attachment);
			msg.setAttachments(atts);
			Desktop.mail(msg);
		} catch (Exception e) {
			ErrorReporter.showErrorWithReport(e, null, true,
					"digiSigner.dialog.email.openMailClientError.msg", new String[]{});
		}
	}
}
