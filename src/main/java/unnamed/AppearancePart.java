package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

/**
 * Appearance for one rendering mode. It is enabled by default, with image and text unset.
 */
public class AppearancePart {
	
	public SignatureRenderingModeEnum renderingMode;
	public boolean enabled = true;
	public String imagePath;
	public String text;
	
	public AppearancePart(SignatureRenderingModeEnum renderingMode) {
		this.renderingMode = renderingMode;
	}
}
