package unnamed;

import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;
import com.sun.pdfview.font.PDFFont;
import com.sun.pdfview.font.PDFGlyph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.icepdf.core.pobjects.fonts.CMap;
import org.icepdf.core.pobjects.fonts.Encoding;
import org.icepdf.core.pobjects.fonts.FontFile;
import org.icepdf.core.util.Library;

/**
 * Implementation of <code>org.icepdf.core.pobjects.fonts.FontFile</code> using
 * PDFRenderer as a backend for drawing glyphs on the rendering canvas.
 */
public final class PdfFontFile implements FontFile {

    private PDFFont pdfFont;
    private Encoding encoding;
    private CMap toUnicodeMap;
    private float charSpacing, ascent, descent, size;
    /**
     * A unit rectangle, so getMaxCharBounds never returns null before echarAdvance has run.
     */
    private Rectangle2D maxCharBounds = new Rectangle2D.Double(0, 0, 1, 1);
    private int textMode;
    private float[] widths;
    private Map widthMap;
    private char[] charCodes;

    /**
     * Create new instance from given <code>PDFFont</code>.
     * 
     * @param library the library
     * @param entries dictionary entries
     * @param font PDFRenderer font
     */
    public PdfFontFile (Library library, Hashtable entries, PDFFont font) {
        this.pdfFont = font;
        // decode the toUnicode C-map
        byte[] cmap = font.getUnicodeMap();
        // A ToUnicode map is built only when the font supplies one. Otherwise toUnicode returns
        // codes unchanged.
        if (cmap != null) {
            ByteArrayInputStream cmapInput = new ByteArrayInputStream(cmap);
            this.toUnicodeMap = new org.icepdf.core.pobjects.fonts.ofont.CMap(library, entries, cmapInput);
            ((org.icepdf.core.pobjects.fonts.ofont.CMap) this.toUnicodeMap).init();
        }
    }

    /**
     * The copy shares the font, the maps and the arrays by reference, so derived fonts all see the
     * same widths and charCodes.
     */
    private PdfFontFile(PdfFontFile o) {
        this.pdfFont = o.pdfFont;
        this.encoding = o.encoding;
        this.toUnicodeMap = o.toUnicodeMap;
        this.charSpacing = o.charSpacing;
        this.textMode = o.textMode;
        this.ascent = o.ascent;
        this.descent = o.descent;
        this.widths = o.widths;
        this.widthMap = o.widthMap;
        this.charCodes = o.charCodes;
        this.maxCharBounds = o.maxCharBounds;
        this.size = o.size;
    }

    public final org.icepdf.core.pobjects.fonts.FontFile deriveFont(org.icepdf.core.pobjects.fonts.Encoding encoding,
        org.icepdf.core.pobjects.fonts.CMap toUnicodeMap) {
        PdfFontFile newFont = new PdfFontFile(this);
        // Both values are replaced even when null, which discards a map decoded in the
        // constructor.
        newFont.encoding = encoding;
        newFont.toUnicodeMap = toUnicodeMap;
        return newFont;
    }

    public final boolean isOneByteEncoding() {
        // Two-byte only when the font's encoding is a CMap type. The same test picks byte
        // expansion in drawEstring and echarAdvance.
        if (pdfFont.getEncoding() != null && pdfFont.getEncoding().isTypeCmap()) {
            return false;
        }
        return true;
    }

    public final org.icepdf.core.pobjects.fonts.FontFile deriveFont(AffineTransform at) {
        // The transform is ignored, and an unchanged copy is returned.
        return new PdfFontFile(this) ;
    }

    public final org.icepdf.core.pobjects.fonts.FontFile deriveFont(float[] widths, int textMode, float charSpacing,
            float ascent, float descent, char[] charCodes) {
        PdfFontFile newFont = new PdfFontFile(this);
        newFont.charSpacing = charSpacing;
        newFont.textMode = textMode;
        newFont.ascent = ascent;
        newFont.descent = descent;
        // Only the width array is set, and any widthMap is kept from the source font.
        newFont.widths = widths;
        newFont.charCodes = charCodes;
        return newFont;
    }

    public final org.icepdf.core.pobjects.fonts.FontFile deriveFont(Map widthMap, int textMode, float charSpacing,
            float ascent, float descent, char[] charCodes) {
        PdfFontFile newFont = new PdfFontFile(this);
        newFont.charSpacing = charSpacing;
        newFont.textMode = textMode;
        newFont.ascent = ascent;
        newFont.descent = descent;
        // Only the width map is set, and any widths array is kept from the source font.
        newFont.widthMap = widthMap;
        newFont.charCodes = charCodes;
        return newFont;
    }

    public final String getFamily() {
        // not needed
        return null;
    }
    
    public final int getStyle() {
        // not needed
        return Font.PLAIN;
    }

    public final Rectangle2D getMaxCharBounds() {
        return maxCharBounds;
    }

    public final double getDescent() {
        return this.descent;
    }

    public final double getAscent() {
        return this.ascent;
    }

    public final String getName() {
        return pdfFont.getBaseFont();
    }

    public final float getSize() {
        return size;
    }

    public final org.icepdf.core.pobjects.fonts.FontFile deriveFont(float size) {
        PdfFontFile newFont = new PdfFontFile(this);
        newFont.size = size;
        return newFont;
    }

    public final void drawEstring(Graphics2D gg, String s, float x, float y, long features, int textMode, Color color) {

        try {
            if (pdfFont.getEncoding() != null && pdfFont.getEncoding().isTypeCmap()) {
                // two bytes were encoded to one character, so here
                // we expand each character to two bytes
                char[] original = s.toCharArray();
                // Each char becomes its high byte, then its low byte. For example, 0x1234 becomes
                // 0x12, 0x34.
                char[] twoBytes = new char[original.length * 2];
                for (int i = 0; i < original.length; i++) {
                    twoBytes[i * 2] = (char) ((original[i] >> 8) & 0xff);
                    twoBytes[i * 2 + 1] = (char) (original[i] & 0xff);
                }
                s = new String(twoBytes);
            }
            
            PDFGlyph pdfGlyph;
            List glyphs;

            // pdf glyph needs to be transformed since its transformation does not contain the font size
            glyphs = pdfFont.getGlyphs(s);
            // Only the first glyph is drawn, so callers pass one character at a time. An empty
            // list throws here and the catch below swallows it.
            pdfGlyph = (PDFGlyph) glyphs.get(0);

            if (pdfGlyph.getShape() != null)  {
                
                AffineTransform translation = AffineTransform
                    .getTranslateInstance(x, y);
                // The negative y scale flips glyph outlines into device space. preConcatenate
                // applies the translation after scaling: at size 12, point (0.5, 0.7) maps to
                // (x+6, y-8.4).
                AffineTransform scale = new AffineTransform(size, 0, 0, -size, 0, 0);
                scale.preConcatenate(translation);
                
                GeneralPath contour = (GeneralPath) pdfGlyph.getShape().createTransformedShape(scale);
                
                // PDF text rendering modes: 0 fill, 1 stroke, 2 fill and stroke,
                // 4 fill and clip, 5 stroke and clip, 6 fill, stroke and clip
                if (textMode == 0 || 2 == textMode
                        || 4 == textMode
                        || 6 == textMode) {
                    
                    // Modes 3 and 7 draw nothing. Modes 4 to 6 paint only, and no clip is set
                    // here.
                    gg.fill(contour);
                }
                
                if (textMode == 1 || textMode == 2
                        || textMode == 5
                        || textMode == 6) {
                    
                    gg.draw(contour);
                }
                
            } else if (pdfGlyph.getPage() != null) {

                // glyph of a type 3 font
                PDFPage page = pdfGlyph.getPage();
                Rectangle2D bbox = page.getBBox();
                int height = (int) page.getHeight();
                int width = (int) page.getWidth();
                // Rounds bbox y plus page height. For example, y -2 and height 10 give an offset
                // of 8, so the drawn area starts at -8.
                int offset = (int) (bbox.getY() + page.getHeight());
                Rectangle r = new Rectangle(0, -offset, width, height);
                
                // The transform is saved so the per-glyph scaling does not carry into later
                // drawing.
                AffineTransform transform = gg.getTransform();
                
                // Type 3 glyphs are scaled without the y flip that outline glyphs get.
                AffineTransform charTransf = new AffineTransform(size, 0, 0, size, x, y);
                gg.transform(charTransf);
                
                PDFRenderer renderer = new PDFRenderer(page, gg, r, null, null);
                renderer.go(true);
                
                gg.setTransform(transform);
            }

        } catch (Throwable e) {
            // Any failure only prints a trace, and the glyph is skipped.
            e.printStackTrace();
        }
    }
    
    public final String toUnicode(char c) {
        if (toUnicodeMap != null) {
            // Without a map, the code is returned as its own character.
            c = toUnicodeMap.toSelector(c);
        }
        return String.valueOf(c);
    }

    public final boolean canDisplayEchar(char c) {
        // Always true, so every code is sent to this font.
        return true;
    }

    public final Point2D echarAdvance(char c) {
        try {
            String value;
            // The same two-byte expansion as drawEstring, so measuring and drawing resolve the
            // same glyph.
            if (pdfFont.getEncoding() != null && pdfFont.getEncoding().isTypeCmap()) {
                // two bytes were encoded to one character, so here
                // we expand each character to two bytes
                
                char original = c;
                char[] twoBytes = new char[2];
                twoBytes[0] = (char) ((original >> 8) & 0xff);
                twoBytes[1] = (char) (original & 0xff);

                value = new String(twoBytes);
            } else {
                value = String.valueOf(c);
            }
            List glyphs = pdfFont.getGlyphs(value);
            PDFGlyph pdfGlyph = (PDFGlyph) glyphs.get(0);
            Rectangle2D charBounds = null;
            if (pdfGlyph.getShape() != null) {
                AffineTransform scale = new AffineTransform(size, 0, 0, -size, 0, 0);
                GeneralPath contour = (GeneralPath) pdfGlyph.getShape().createTransformedShape(scale);
                charBounds = contour.getBounds2D();
            } else if (pdfGlyph.getPage() != null) {
                // glyph of a type 3 font
                PDFPage page = pdfGlyph.getPage();
                charBounds = page.getBBox().getBounds2D();                
            }
            
            // Measuring changes the font: the max bounds, ascent and descent now reflect only the
            // last character measured.
            this.maxCharBounds = charBounds;
            // Bounds are y-down after the flip. For example, y -9 and height 12 give ascent 9 and
            // descent 3.
            ascent = (float) -this.maxCharBounds.getY();
            descent = (float) this.maxCharBounds.getHeight() - ascent;
            
            // The advance is in glyph units, scaled by the size. For example, 0.5 at size 12 gives
            // 6.
            float x = (float) (pdfGlyph.getAdvance().getX() * size);
            float y = (float) (pdfGlyph.getAdvance().getY() * size);
            
            return new Point2D.Float(x, y);
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers get null on any failure, including a glyph with neither a shape nor a page.
            return null;
        }
    }
}
