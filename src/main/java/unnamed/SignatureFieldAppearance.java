/*
 * Draws signature form fields for the ICEpdf viewer. A field with no signature value is painted as
 * a framed box in the field colour with a small gradient-filled flag marker. A signed field uses
 * the library's own appearance rendering. The field's qualified name and rectangle are resolved
 * lazily from the annotation dictionary and cached. Colours can be overridden by hex strings read
 * through SystemProperties.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.HexStringObject;
import org.icepdf.core.pobjects.LiteralStringObject;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.StringObject;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.util.Library;
import org.icepdf.core.util.Utils;

public class SignatureFieldAppearance
  extends Annotation
{
  private static final Logger logger = Logger.getLogger(SignatureFieldAppearance.class.getName());
  
  /**
   * Defaults used when the matching system property is absent or not valid hex.
   */
  private static int borderWidth = 1;
  private static Color backgroundColor = new Color(13816575);
  private static Color gradientFromColor = new Color(130);
  private static Color gradientToColor = new Color(8553215);
  /**
   * Cached by resolveFieldName; both stay null until first requested.
   */
  private String fieldName = null;
  private Rectangle2D.Float fieldRect = null;
  
  public SignatureFieldAppearance(Library libr, HashMap entr)
  {
    super(libr, entr);
  }
  
  @Override
  protected void renderAppearanceStream(Graphics2D g)
  {
    if (isEmptyField())
    {
      Rectangle2D.Float bbox = deriveDrawingRectangle();
      
      g.setColor(Color.BLACK);
      g.draw(bbox);
      g.setColor(getBackgroundColor());
      g.fill(bbox);
      
      // Small flag marker in the corner of an unsigned field, given as x/y pairs
      int[] flagSilhouette = { 1, 0, 22, 0, 26, 3, 22, 6, 1, 6 };
      // Non-zero winding rule, with initial capacity for the five vertices listed above.
      GeneralPath flag = new GeneralPath(1, flagSilhouette.length / 2);
      // Each y value is subtracted from the box height, so the first vertex (1,0) becomes (1,
      // height).
      flag.moveTo(flagSilhouette[0], bbox.height - flagSilhouette[1]);
      int vertexIndex = 2;
      // Four lineTo calls for vertices two to five, each reading an x and then a y; for example,
      // the third vertex (26,3) becomes (26, height-3). closePath then joins back to the first
      // vertex.
      for (int i = 1; i < flagSilhouette.length / 2; i++) {
        flag.lineTo(flagSilhouette[(vertexIndex++)], bbox.height - flagSilhouette[(vertexIndex++)]);
      }
      flag.closePath();
      
      // Line width 1 with round caps and round joins.
      g.setStroke(new BasicStroke(1.0F, 1, 1, 20.0F, null, 0.0F));
      g.setColor(new Color(0, 0, 111));
      g.draw(flag);
      
      String rawColorFrom = SystemProperties.getString("digisigner_signatureFieldMarkColorGradientFrom");
      Color colorFrom = parseColor(rawColorFrom, gradientFromColor);
      
      String rawColorTo = SystemProperties.getString("digisigner_signatureFieldMarkColorGradientTo");
      Color colorTo = parseColor(rawColorTo, gradientToColor);
      // Vertical gradient over the flag's six-unit height, from colorFrom at height-6 to colorTo
      // at height.
      GradientPaint gradient = new GradientPaint(10.0F, bbox.height - 6.0F, colorFrom, 10.0F, bbox.height, colorTo);
      
      g.setPaint(gradient);
      g.fill(flag);
    }
    else
    {
      super.renderAppearanceStream(g);
    }
  }
  
  /**
   * Left empty, so requests to regenerate this annotation's appearance have no effect.
   */
  @Override
  public void resetAppearanceStream(double dx, double dy, AffineTransform pageSpace)
  {
  }
  
  public final boolean isEmptyField()
  {
    // A V dictionary that holds a Contents entry marks the field as signed; anything else counts
    // as empty.
    HashMap vEntry = this.library.getDictionary(this.entries, new Name("V"));
    if ((vEntry != null) && (vEntry.get(new Name("Contents")) != null)) {
      return false;
    }
    return true;
  }
  
  public final String getFieldName()
  {
    // Lazy: the first call of either getter resolves and caches both the name and the rectangle.
    resolveFieldName();
    return this.fieldName;
  }
  
  public final Rectangle2D.Float getFieldRect()
  {
    resolveFieldName();
    return this.fieldRect;
  }
  
  // Builds the fully qualified field name by walking up the parent chain
  private void resolveFieldName()
  {
    // If no T entry exists anywhere in the chain, the name stays null and the walk repeats on
    // every call.
    if (this.fieldName == null)
    {
      String name = null;
      // Follows Parent references until none remains, putting each T value in front of the name
      // built so far; entries without T are skipped. A field with T sig1 under a parent with T
      // form gives form.sig1.
      for (HashMap parField = this.entries; parField != null; parField = (HashMap)this.library.getObject(parField, new Name("Parent")))
      {
        StringObject sObj = (StringObject)this.library.getObject(parField, new Name("T"));
        if (sObj != null)
        {
          String part = decodeText(sObj);
          if (name == null) {
            name = part;
          } else {
            name = part + "." + name;
          }
        }
      }
      this.fieldName = name;
      // The rectangle comes from this annotation's own Rect entry, not from a parent.
      this.fieldRect = this.library.getRectangle(this.entries, new Name("Rect"));
    }
  }
  
  private String decodeText(StringObject sObj)
  {
    String str = sObj.getDecryptedLiteralString(this.library.getSecurityManager());
    if ((sObj instanceof HexStringObject))
    {
      // For hex strings, a leading U+FEFF byte-order mark is dropped.
      if ((str != null) && (str.length() > 0) && (str.charAt(0) == '\ufeff')) {
        return str.substring(1);
      }
    }
    else if (((sObj instanceof LiteralStringObject)) && (str != null) && (str.length() > 1) && (str.charAt(0) == '\u00fe') && (str.charAt(1) == '\u00ff')) {
      // Literal strings that start with the bytes FE FF hold big-endian UTF-16 text, so they are
      // turned back into bytes and decoded with the UnicodeBig charset. If that fails, the raw
      // string is kept.
      try
      {
        byte[] b = Utils.convertByteCharSequenceToByteArray(str);
        str = new String(b, "UnicodeBig");
      }
      catch (UnsupportedEncodingException e)
      {
        logger.log(Level.SEVERE, "Failed to convert string from unicode", e);
      }
    }
    return str;
  }
  
  public static Color getBackgroundColor()
  {
    String rawBackgroundColor = SystemProperties.getString("digisigner_signatureFieldColor");
    return parseColor(rawBackgroundColor, backgroundColor);
  }
  
  private static Color parseColor(String rawColorValue, Color defaultValue)
  {
    Color backgroundColor = defaultValue;
    if (rawColorValue != null) {
      try
      {
        // Parsed base 16 as an opaque RGB colour, so FF0000 gives pure red. A 0x or # prefix fails
        // to parse, and the default is used.
        int colorInteger = Integer.parseInt(rawColorValue, 16);
        backgroundColor = new Color(colorInteger);
      }
      catch (Exception e)
      {
        logger.log(Level.WARNING, "Failed to parse color " + rawColorValue + ". Color must be hex integer like D2D2FF.", e);
      }
    }
    return backgroundColor;
  }
}
