package org.icepdf.ri.common;

/**
 * Makes the library's wrapping toolbar layout (package-private in ICEpdf 6.2.2) usable by the
 * application's viewer builder, so toolbars wrap to a new row in a narrow window.
 */
public final class SignerToolbarLayout extends ToolbarLayout {

	public SignerToolbarLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}
}
