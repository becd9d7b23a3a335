package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/**
 * The listener class for react if a link in the signatures tree is clicked.
 *
 */
final class LinkClickListener extends MouseAdapter
{
   /**
    * The tool tree for the signature entries.
    */
   private JTree tree;

   /**
    * The signatures panel.
    */
   private SignaturesPanel panel;

   /**
    * Action listener for the tree of signature entries.
    */
   LinkClickListener(SignaturesPanel panel, JTree tree)
   {
      super();
      this.panel = panel;
      this.tree = tree;
   }

   /**
    * Passes the URL of the clicked entry to the controller.
    * 
    * @param me an mouse event
    */
   @Override
   public final void mouseClicked(MouseEvent me)
   {
      TreeEntry entry;
      int x = (int) me.getPoint().getX();
      int y = (int) me.getPoint().getY();
      // Clicks on non-clickable rows and empty space are ignored. For the details entries, the URL
      // is the signature's field name.
      if ((entry = SignaturesPanel.getEntryAt(this.tree, x, y)) != null && entry.clickable)
      {
         this.panel.controller.showSignature(entry.url);
      }
   }
}
