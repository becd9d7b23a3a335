/*
 * Button handler that opens the image picker over the panel's owner and puts the chosen image's
 * absolute path in the graphic path field; a cancel leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ChooseGraphicListener implements ActionListener
{
	private SignatureAppearancePanel owner;
	
	ChooseGraphicListener(SignatureAppearancePanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		File imageFile = FileDialogs.showOpenImageDialog(owner.owner);
		if (imageFile != null) {
			owner.graphicPathField.setText(imageFile.getAbsolutePath());
		}
	}
}
