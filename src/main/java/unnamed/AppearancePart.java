package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

/**
 * Appearance for one rendering mode. It is enabled by default, with image and font paths unset.
 */
public class AppearancePart {
	
	public SignatureRenderingModeEnum renderingMode;
	public boolean enabled = true;
	public String imagePath;
	public String fontPath;
	
	public AppearancePart(SignatureRenderingModeEnum renderingMode) {
		this.renderingMode = renderingMode;
	}
}
