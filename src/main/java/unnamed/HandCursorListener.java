package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;

/**
 * Listener for changing the mouse icon to a hand-pointer;
 * if the mouse moves above a clickable entry of the {@link JTree} for the signature entries.
 */
final class HandCursorListener extends MouseMotionAdapter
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
    * Creates adapter for mouse icon handling.
    * 
    * @param tree the tool tree for the signature entries
    */
   HandCursorListener(SignaturesPanel panel, JTree tree)
   {
      super();
      this.panel = panel;
      this.tree = tree;
   }

   /**
    * Changes the cursor to a hand-pointer;
    * 
    * if the mouse is located above a clickable entry of the {@link JTree}.
    * 
    * @param me a mouse event
    */
   @Override
   public final void mouseMoved(MouseEvent me)
   {
      TreeEntry entry;
      int x = (int) me.getPoint().getX();
      int y = (int) me.getPoint().getY();
      // Rows without an entry, or with a non-clickable entry, reset to the default cursor. The
      // hand therefore does not stay after the pointer leaves a link.
      if ((entry = SignaturesPanel.getEntryAt(this.tree, x, y)) != null && entry.clickable)
      {
         this.tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      else
      {
         this.tree.setCursor(Cursor.getDefaultCursor());
      }
   }
}
