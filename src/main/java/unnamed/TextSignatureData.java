/*
 * Carries the settings for a visible text signature: the text, a font file path, a rectangle, a
 * page number and a demo flag. It is a plain mutable bean whose setters store values without
 * checks.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

public class TextSignatureData {
  private String text;
  private String fontFilepath;
  /**
   * Stored by reference, so later changes to the passed rectangle show through here.
   */
  private Rectangle2D.Float rectangle;
  private int pageNumber;
  private boolean demoMode;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getFontFilepath() {
    return fontFilepath;
  }

  public void setFontFilepath(String fontFilepath) {
    this.fontFilepath = fontFilepath;
  }

  public Rectangle2D.Float getRectangle() {
    return rectangle;
  }

  public void setRectangle(Rectangle2D.Float rectangle) {
    this.rectangle = rectangle;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public boolean isDemoMode() {
    return demoMode;
  }

  public void setDemoMode(boolean demoMode) {
    this.demoMode = demoMode;
  }
}
