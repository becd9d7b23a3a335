/*
 * Lists the bundled handwriting fonts offered for signatures, mapping each display name to a
 * classpath resource path. The map keeps insertion order, so getFontNames returns names in the
 * order they are registered below. getFontPath turns a display name into an absolute file path
 * through the class loader. Bold and italic are not flags but separate entries whose names end in
 * " Bold" or " Italic", which getStyleSupport looks for.
 */
package unnamed;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FontRegistry
{
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static FontRegistry instance = null;
  
  /**
   * Maps a display name to a resource path starting with /, which resolves against the classpath
   * root.
   */
  private Map fontFiles = new LinkedHashMap();
  
  private FontRegistry()
  {
    // Registration order here is the order getFontNames returns.
    this.fontFiles.put("Phont Phreaks", "/PhontPhreaks.ttf");
    
    this.fontFiles.put("Daniel", "/Daniel.ttf");
    this.fontFiles.put("Daniel Bold", "/DanielBold.ttf");
    this.fontFiles.put("Daniel Bold Plus", "/DanielBoldPlus.ttf");
    
    this.fontFiles.put("Desyrel", "/Desyrel.ttf");
    this.fontFiles.put("Black Jack", "/BlackJack.ttf");
    this.fontFiles.put("Dwerneck", "/Dwerneck.ttf");
    this.fontFiles.put("Easy Speech", "/EasySpeech.ttf");
    this.fontFiles.put("Sebastian", "/Sebastian.ttf");
    this.fontFiles.put("Denise Handwriting", "/DeniseHandwriting.ttf");
    this.fontFiles.put("Honey Script Light", "/HoneyScriptLight.ttf");
    this.fontFiles.put("Honey Script Semi Bold", "/HoneyScriptSemiBold.ttf");
    this.fontFiles.put("Harabara Hand", "/HarabaraHand.ttf");
    this.fontFiles.put("Mano", "/Mano.ttf");
    this.fontFiles.put("WL Scrawl My Children", "/WLScrawlMyChildren.ttf");
    this.fontFiles.put("Anilin", "/Anilin.ttf");
    this.fontFiles.put("Anilin Bold", "/AnilinBold.ttf");
    this.fontFiles.put("Havlova Austral", "/HavlovaAustral.ttf");
    this.fontFiles.put("BethHand", "/BethHand.ttf");
    this.fontFiles.put("Edgar Da Cool", "/EdgarDaCool.ttf");
    this.fontFiles.put("HFF Pessoas Lindas", "/HFFPessoasLindas.ttf");
    this.fontFiles.put("Morado Felt", "/MoradoFelt.ttf");
    this.fontFiles.put("Morado Marker", "/MoradoMarker.ttf");
    this.fontFiles.put("Morado Nib", "/MoradoNib.ttf");
    this.fontFiles.put("Morado Sharp", "/MoradoSharp.ttf");
    this.fontFiles.put("Note This", "/NoteThis.ttf");
    this.fontFiles.put("Wolven Script", "/WolvenScript.ttf");
    this.fontFiles.put("Maxine", "/Maxine.ttf");
    this.fontFiles.put("Coert Schrift", "/CoertSchrift.ttf");
    this.fontFiles.put("Coert Schrift Bold", "/CoertSchriftBold.ttf");
    this.fontFiles.put("Circ Hand", "/CircHand.ttf");
    this.fontFiles.put("Denis Handwritting", "/DenisHandwritting.ttf");
    this.fontFiles.put("Andrew", "/Andrew.ttf");
    this.fontFiles.put("Effe", "/Effe.ttf");
    this.fontFiles.put("Fafers", "/Fafers.ttf");
    this.fontFiles.put("Faraco Hand", "/FaracoHand.ttf");
    this.fontFiles.put("Hand Test", "/HandTest.ttf");
    this.fontFiles.put("Splurge", "/Splurge.ttf");
    this.fontFiles.put("Splurge Bold", "/SplurgeBold.ttf");
    this.fontFiles.put("Marker SD", "/MarkerSD.ttf");
    this.fontFiles.put("Marker SD Italic", "/MarkerSDItalic.ttf");
  }
  
  public static FontRegistry getInstance()
  {
    if (instance == null) {
      instance = new FontRegistry();
    }
    return instance;
  }
  
  public final List getFontNames()
  {
    // Returns a fresh copy, so callers that change the list leave the registry untouched.
    return new ArrayList(this.fontFiles.keySet());
  }
  
  /**
   * Italic and bold are separate registry entries ("Marker SD Italic", "Daniel Bold"), so a font
   * supports a style when such an entry exists. Returns {italic, bold}.
   */
  public final boolean[] getStyleSupport(String fontName)
  {
    // Traced: "Marker SD" gives {true, false} and "Daniel" gives {false, true}.
    return new boolean[] { this.fontFiles.containsKey(fontName + " Italic"), this.fontFiles.containsKey(fontName + " Bold") };
  }
  
  public final String getFontPath(String fontName)
  {
    String fontLocation = (String)this.fontFiles.get(fontName);
    
    File fontFile = null;
    try
    {
      // The resource URL goes through a URI so that escaped characters such as %20 become plain
      // characters in the path.
      URL fontUrl = getClass().getResource(fontLocation);
      fontFile = new File(fontUrl.toURI().getPath());
    }
    catch (URISyntaxException ex)
    {
      // A malformed URI is rethrown as the unchecked SignerException, with the resource path in
      // the message.
      throw new SignerException("Failed to determine file path for font file " + fontLocation);
    }
    return fontFile.getAbsolutePath();
  }
}
