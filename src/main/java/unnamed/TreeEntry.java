package unnamed;

import javax.swing.Icon;

/**
 *
 * An item in the tree, which represents an icon and a label.
 * Optionally a url can be associated, which is passed on
 * when the item is clicked.
 */
public final class TreeEntry
{

   final Icon icon;


   final String text;


   /**
    * Null for entries made with the two-argument constructor. It is handed to the controller only
    * when the entry is clickable.
    */
   final String url;


   /**
    * Decides both link rendering and the hand cursor for this entry.
    */
   final boolean clickable;

   /**
    * Creates a not clickable item.
    */
   public TreeEntry(Icon icon, String text)
   {
      this.icon = icon;
      this.text = text;
      this.url = null;
      this.clickable = false;
   }


   /**
    * Creates a clickable item with given URL.
    */
   public TreeEntry(Icon icon, String text, String url, boolean clickable)
   {
      this.icon = icon;
      this.text = text;
      this.url = url;
      this.clickable = clickable;
   }

}
