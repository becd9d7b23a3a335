package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders with an label and icon, which is defined
 * with an {@link TreeEntry}.
 */
final class EntryCellRenderer extends DefaultTreeCellRenderer
{

   /**
    * Creates the renderer for the validity informations.
    */
   EntryCellRenderer()
   {
      super();
   }

   /**
    * Sets the value of the renderer. The value is a tree node holding a {@link TreeEntry}.
    *
    * @param tree     the parent component
    * @param value    the tree node to be rendered
    * @param selected whether the value is selected in the component
    * @param expanded whether the value is expanded in the component
    * @param leaf     whether the value is a leaf of the component
    * @param row      the row number of the value in the component
    * @param hasFocus whether the value has focus in the component
    * @return the renderer component
    */
   @Override
   public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                       boolean leaf, int row, boolean hasFocus)
   {
      // The superclass call comes first. It sets selection colours and a default icon and text,
      // which are then overridden below.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      TreeEntry item;
      // The icon is cleared explicitly when missing, so no default folder or leaf icon from the
      // superclass shows.
      if ((item = (TreeEntry) node.getUserObject()) != null && item.icon != null)
      {
         this.setIcon(item.icon);
      }
      else
      {
         this.setIcon(null);
      }
      // If the entry has no text, the text set by the superclass call is kept.
      if (item != null && item.text != null)
      {
         String text = item.text;
         if (item.clickable)
         {
            // A clickable entry is wrapped in an HTML anchor so that it looks like a link. The
            // click itself is handled by LinkClickListener.
            text = new StringBuilder("<html><a href=\"\">").append(text).append("</a></html>").toString();
         }
         this.setText(text);
      }
      this.setIconTextGap(6);

      return this;
   }
}
