package unnamed;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.List;

import lombok.SneakyThrows;

/**
 * Draws a list of FitParagraphs centered in a box, shrinking the first paragraph's font until
 * everything fits.
 */
public final class TextFitter
{
    /**
     * Relative stop criterion: the search ends once the size range is narrower than 10% of the
     * current size, e.g. under 0.8pt at 8pt.
     */
    private static final float FONT_SIZE_PRECISION = 0.1F;

    public TextFitter()
    {
    }

    /**
     * Adds the texts to the given box, centered. The font size is reduced
     * until the texts fit in the box.
     *
     * @param theContentByte theContentByte to draw in
     * @param theTextsToFit  Texts to draw
     * @param theBox         Box to draw in
     */
    public final void fitTextInRectangle(final PdfContentByte theContentByte,
                                         final List theTextsToFit,
                                         final Rectangle theBox)
    {
        //Empty text case
        if (theTextsToFit.isEmpty())
        {
            // Returning here also keeps the later get(0) calls from failing on an empty list.
            return;
        }

        //Try to set biggest font size for the biggest possible font
        final float maxFontSize = this.getMaxFontSize(theTextsToFit, theBox);
        //Find aproximate font Size so that text fits in box. If possible
        this.adjsutFontSizeToFitText(theTextsToFit, maxFontSize, theBox);

        // false means a real draw on theContentByte after the dry runs above.
        this.addTextToRectangle(theContentByte, theTextsToFit, theBox, false);
    }

    /**
     * Get the maximum avaliable font size for box and text.
     *
     * @param theTextsToFit Texts to draw in {@code Rectangle Rectangle}
     * @param theBox        Rectangle we have avaliable to draw text on
     * @return The maximum font size selected
     */
    private float getMaxFontSize(final List theTextsToFit, final Rectangle theBox)
    {
        int totalLineCount = 0;
        for (Object paragraphObj : theTextsToFit)
        {
            final FitParagraph textAux = (FitParagraph) paragraphObj;
            totalLineCount += textAux.getLineCount();
        }
        //Try to set biggest line size for the biggest possible font
        float maxFontSize;
        if (totalLineCount != 0)
        {
            // Example: a 60pt high box holding 4 lines in total starts at 15pt.
            maxFontSize = theBox.getHeight() / totalLineCount;
        } else
        {
            maxFontSize = theBox.getHeight();
        }
        return maxFontSize;
    }

    /**
     * Adjusts the font size to fit the text in SignatureField Box
     *
     * @param theTextsToFit        Texts to draw in {@code Rectangle Rectangle}
     * @param theMaxAvaliableWidth The maximum font size we can use
     * @param theBox               Rectangle we have avaliable to draw text on
     */
    private void adjsutFontSizeToFitText(final List theTextsToFit,
                                         final float theMaxAvaliableWidth,
                                         final Rectangle theBox)
    {
        //Empty text case
        if (theTextsToFit.isEmpty())
        {
            return;
        }
        //Initial font size always is the maximum font size avaliable
        final Font font = ((FitParagraph) theTextsToFit.get(0)).getFont();

        //Try to set biggest line size for the biggest possible font
        font.setSize(theMaxAvaliableWidth);

        //Test if this text can fit in Rectangle Rectangle in the first try.
        boolean textFitsInFirstTry = this.textFitsInRectangle(theTextsToFit, theBox);
        if (textFitsInFirstTry)
        {
            return;
        }

        // Bisection between 0 and the starting size.
        float lowerFontSize = 0;
        float higherFontSize = theMaxAvaliableWidth;

        float currentFontSize = theMaxAvaliableWidth;

        //If cannot fit text in the first try, halve the range of font sizes, at most 50 times
        for (int i = 0; i < 50; i++)
        {
            //Getting the best font size
            currentFontSize = (lowerFontSize + higherFontSize) / 2;
            //Setting the font size
            font.setSize(currentFontSize);
            boolean textFits = this.textFitsInRectangle(theTextsToFit, theBox);

            //Do not repeat if text fits and difference is minimum
            if (textFits && (higherFontSize - lowerFontSize) < (currentFontSize * FONT_SIZE_PRECISION))
            {
                break;
            }

            if (textFits)
            {
                //Text in box, so font size is a lower limit (new range for higherFontSize)
                lowerFontSize = currentFontSize;
            } else
            {
                //If not fits, fontSize is an upper limit
                higherFontSize = currentFontSize;
            }
        }

        //Setting the last tried font size
        font.setSize(currentFontSize);
    }

    /**
     * Test if all text can fit inside the square drawn by the signature field
     *
     * @param theTextsToFit Texts to be used
     * @param theBox        The avaliable area to draw text
     * @return True if it fits, false otherwise
     */
    private boolean textFitsInRectangle(final List theTextsToFit, final Rectangle theBox)
    {
        for (Object paragraph : theTextsToFit)
        {
            final FitParagraph auxPhrase = (FitParagraph) paragraph;
            //If any text element is wider than the box then no fit
            if (!auxPhrase.textElemsFitInLine(theBox.getWidth()))
            {
                return false;
            }
        }
        //After verifying line widths, verify that all text fits in the box
        return this.addTextToRectangle(null, theTextsToFit, theBox, true);
    }


    @SneakyThrows
    private boolean addTextToRectangle(final PdfContentByte theContentByte,
                                       final List theTextsToFit,
                                       final Rectangle theBox,
                                       final boolean onlyTest)
    {
        int type;
        //Create the ColumnText which will add the text to PDF
        final ColumnText ct = this.createColumnText(theContentByte, theTextsToFit, theBox);
        //Get the line before telling column text to draw itself
        float theLineBeforeDrawing = ct.getYLine();
        // go(true) only simulates, but it still consumes the added text, which is why ct2 is built
        // again for the real draw.
        type = ct.go(true);

        if (!onlyTest)
        {
            //Calculate the horizontal offset that centers the text in the box
            float xOffset = (theBox.getWidth() - ct.getFilledWidth()) / 2f;

            //Calculate the starting line so that the occupied height is
            //centered vertically in the box; the difference can be negative
            //if the occupied height is bigger than the box
            final float occupiedHeigth = theLineBeforeDrawing - ct.getYLine();
            final float centerOffset = (theBox.getHeight() - occupiedHeigth) / 2f;
            final float fixedLinePosition = theLineBeforeDrawing - centerOffset;

            //Restarting ColumnText for later print
            final ColumnText ct2 = this.createColumnText(theContentByte, theTextsToFit, theBox);

            //Shift every paragraph to the right to center it horizontally
            for (Object paragraph : theTextsToFit)
            {
                final FitParagraph auxPhrase = (FitParagraph) paragraph;
                // The indentation stays set on the paragraphs after this call returns.
                auxPhrase.setIndentationLeft(xOffset);
            }

            //Fixing initial y line of column text
            ct2.setYLine(fixedLinePosition);
            //Drawing text
            type = ct2.go();
        }

        // NO_MORE_TEXT means every paragraph was placed; when drawing, this reflects ct2 rather
        // than the dry run.
        return type == ColumnText.NO_MORE_TEXT;

    }

    /**
     * Creates an instance of ColumnText for later use
     *
     * @param theContentByte Where to draw text
     * @param theTextsToFit  The texts to draw
     * @param theBox         The avaliable area to draw text
     * @return The instance of ColumnText with text already pre-configured
     */
    private ColumnText createColumnText(final PdfContentByte theContentByte,
                                        final List theTextsToFit,
                                        final Rectangle theBox)
    {
        final Font theFont = ((FitParagraph) theTextsToFit.get(0)).getFont();
        //Create the ColumnText which will add the text to PDF
        final ColumnText ct = new ColumnText(theContentByte);
        // No fixed leading, line height 1 times the font size, matching setMultipliedLeading(1) in
        // FitParagraph.
        ct.setLeading(0, 1);
        //If using ascender
        ct.setUseAscender(this.useAscender(theFont));
        //Default align
        ct.setAlignment(Element.ALIGN_LEFT);
        //Column of signature field
        ct.setSimpleColumn(theBox.getLeft(), theBox.getBottom(), theBox.getRight(), theBox.getTop());

        //Add texts to ColumnText
        for (Object paragraph : theTextsToFit)
        {
            final FitParagraph auxPhrase = (FitParagraph) paragraph;
            ct.addElement(auxPhrase);
        }

        return ct;
    }

    private boolean useAscender(final Font theFont)
    {
        /*
         * Ascender Sample visualization
		 * 
		 *  ascender_
         *          /\
         *         /  \
		 *  base__/____\___
		 * 
         */
        //Use the ascender when it is smaller than the font size
        final float ascenderSize
                = theFont.getBaseFont().getFontDescriptor(BaseFont.ASCENT, theFont.getSize());
        // Example: an ascent of 9pt at a 10pt size turns the ascender on.
        final boolean useAscender = ascenderSize < theFont.getSize();
        return useAscender;
    }

}
