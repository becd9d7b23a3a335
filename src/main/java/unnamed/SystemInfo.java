package unnamed;

import com.digisigner.core.util.OSEnum;

public final class SystemInfo
{
	private static final String WINDOWS = "Windows";
	private static final String MAC_OS_X = "Mac OS X";
	private static final String LINUX = "Linux";

	/**
	 * Detects the current operating system from the "os.name" system property.
	 */
	public static OSEnum getOperatingSystem()
	{
		String osName = System.getProperty("os.name");
		// The checks are prefix matches. Any other name gives OTHER.
		if (osName.startsWith(WINDOWS)) {
			return OSEnum.WINDOWS;
		} else if (osName.startsWith(MAC_OS_X)) {
			return OSEnum.MAC_OS_X;
		} else if (osName.startsWith(LINUX)){
			return OSEnum.LINUX;
		}
		return OSEnum.OTHER;
	}

	public static boolean isJava64Bit()
	{
		String osArch = System.getProperty("os.arch");
		// This matches any architecture containing "64", such as "amd64" or "x86_64".
		return osArch.contains("64");
	}

	public static int getJavaVersion()
	{
		try {
			String javaVersion = System.getProperty("java.version");
			// Old numbering "1.8.0_202" gives the second part, 8; new numbering "17.0.1" or "17"
			// gives the first part, 17. Any parse failure gives 0.
			String[] parts = javaVersion.split("\\.");
			String version = "1".equals(parts[0]) ? parts[1] : parts[0];
			return Integer.parseInt(version);
		} catch (Exception e) {
			return 0;
		}
	}
}
