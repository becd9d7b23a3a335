package unnamed;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

/**
 * Customized paragraph that allows to verify if text will fit in paragraph with given amount of width.
 */
public final class FitParagraph extends Paragraph
{
    /**
     * Splits after each whitespace, '+', '|' or '-' character; the lookbehind keeps the separator
     * at the end of the preceding piece, which trim() removes again before measuring.
     */
    private static final String SPLIT_IN_WORDS_REGEXP = "(?<=[\\s+|-])";
    private static final String SPLIT_IN_STRINGS_REGEXP = "\\n";

    private boolean skipSpacingBefore = false;
    private boolean ensureStringsFitInLine = false;

    public FitParagraph(String text, Font font)
    {
        super(text, font);
        this.setMultipliedLeading(1);
    }

    public boolean isSkipSpacingBefore()
    {
        return skipSpacingBefore;
    }

    public void setSkipSpacingBefore(final boolean skipSpacingBefore)
    {
        this.skipSpacingBefore = skipSpacingBefore;
    }

    public boolean isEnsureStringsFitInLine()
    {
        return ensureStringsFitInLine;
    }

    /**
     * If true, every whole line of the text has to fit in the width,
     * otherwise only every single word has to fit.
     *
     * @param ensureStringsFitInLine whether whole lines must fit in the width
     */
    public void setEnsureStringsFitInLine(final boolean ensureStringsFitInLine)
    {
        this.ensureStringsFitInLine = ensureStringsFitInLine;
    }

    public int getLineCount()
    {
        final String text = this.getParagraphText();
        final char[] lines = text.toCharArray();
        // Counts LF and CR separately so that a CRLF pair adds one line, not two.
        int lr, cr = lr = 0;
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i] == '\n')
            {
                lr++;
            } else if (lines[i] == '\r')
            {
                cr++;
            }
        }
        // Example: "a\r\nb" has one CR and one LF, giving 2 lines; text with no break, including
        // empty text, gives 1.
        return Math.max(cr, lr) + 1;
    }

    public boolean textElemsFitInLine(final float elemWidth)
    {
        //If true division is per string(SPLIT_IN_STRINGS_REGEXP), otherwise per word(SPLIT_IN_WORDS_REGEXP)
        final String separator = ensureStringsFitInLine ? SPLIT_IN_STRINGS_REGEXP : SPLIT_IN_WORDS_REGEXP;
        String[] textElems = this.getParagraphText().split(separator);

        Chunk tempChunk;
        for (String elem : textElems)
        {
            // Measured with the paragraph's font at its current size, so the result changes as the
            // font is resized.
            tempChunk = new Chunk(elem.trim(), font);

            if (tempChunk.getWidthPoint() > elemWidth)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public float getSpacingBefore()
    {
        // One third of the font size, e.g. 4pt before 12pt text; computed on each call so it
        // follows font resizing.
        return this.isSkipSpacingBefore() ? 0 : font.getSize() / 3f;
    }

    private String getParagraphText()
    {
        StringBuilder sb = new StringBuilder();

        for (Object chunkObject : this.getChunks())
        {
            Chunk ck = (Chunk) chunkObject;
            sb.append(ck.getContent());
        }

        return sb.toString();
    }

}
