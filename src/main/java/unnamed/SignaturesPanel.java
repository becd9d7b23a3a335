/*
 * Side panel that lists the current document's signatures as a tree with validation details, or
 * shows a message when there are none or building the tree throws. The constructor hands the panel
 * and its "validate all" button to the controller. Each call to validateSignatures replaces the
 * scroll pane's content. Tree nodes carry TreeEntry objects drawn by EntryCellRenderer. getEntryAt
 * maps a mouse position to an entry, so HandCursorListener and LinkClickListener can change the
 * cursor and pass a clicked entry's url to controller.showSignature.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;
import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SignaturesPanel extends JPanel
{

   /**
    * Records exceptions caught while building the signature tree.
    */
   private static final Logger logger = Logger.getLogger(SignaturesPanel.class.toString());
   /**
    * The scroll pane showing the signature tree or a message.
    */
   private JScrollPane scrollPane;

   /**
    * The controller for signature validation.
    */
   SignatureActionListener controller;

   /**
    * The nodeFactory is a factory helper class to create label
    * with texts and icons for the signatures validation entries.
    */
   private ValidityLabelFactory nodeFactory = new ValidityLabelFactory();

   /**
    * The validate all button
    */
   private JButton validateAllButton;

   /**
    * Creates the panel for the given controller.
    */
   public SignaturesPanel(SignatureActionListener controller)
   {
      super();

      this.controller = controller;
      // The controller gets the panel reference, and then the button, before any content is built.
      this.controller.setPanel(this);

      this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
      buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

      String validateAllName = DigiMessages.getMessage("digiSigner.utilityPane.signatures.button.validateAllSignatures.label");
      this.validateAllButton = new JButton(validateAllName);
      this.controller.setValidateAllButton(this.validateAllButton);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(this.validateAllButton);
      // Empty border: 10 pixels above and below, 5 on the sides.
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
      this.add(buttonPanel);

      JPanel scrollPanel;
      (scrollPanel = new JPanel(new BorderLayout())).add(this.scrollPane = new JScrollPane(), BorderLayout.CENTER);
      scrollPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 1, 5));
      this.add(scrollPanel);
      // Gives the scroll pane a small initial size; validateSignatures later replaces its view.
      this.scrollPane.setPreferredSize(new Dimension(150, 75));
   }

   /**
    * Shows the signatures of the current document with their validation status.
    */
   public final void validateSignatures()
   {
      try
      {
         SignableDocument doc;
         // With no current document, the panel keeps whatever it showed before.
         if ((doc = controller.getCurrentSignature()) == null)
         {
            return;
         }

         List entries;
         // With no signatures, a message replaces the view and the button is disabled.
         if ((entries = doc.getSignatures()).isEmpty())
         {
            String message = "digiSigner.utilityPane.signatures.noSignaturesFound.label";
            this.scrollPane.setViewportView(createMessagePanel(message));
            this.validateAllButton.setEnabled(false);
            return;
         }

         // create the tree and register the mouse listeners
         DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

         // The root is hidden, so each signature appears as a top-level row with its own expand
         // handle.
         final JTree tree;
         (tree = new JTree(rootNode)).setRootVisible(false);
         tree.setShowsRootHandles(true);
         // Fixed row height so that icon and text fit on each row.
         tree.setRowHeight(28);
         tree.setCellRenderer(new EntryCellRenderer());

         // Builds one top-level node per entry, chosen by its status. VALIDATED gets four
         // children: document, signer, timestamp and a clickable details link. NOT_VALIDATED and
         // VALIDATION_FAILED get a single leaf node. Any other status adds nothing.
         for (Iterator iter = entries.iterator(); iter.hasNext();)
         {
            SignatureEntry entry = (SignatureEntry) iter.next();
            DefaultMutableTreeNode parentNode = rootNode;

            DefaultMutableTreeNode currentNode = null;
            SignatureVerificationResult result = entry.getSignature();

            if (SignatureStatusEnum.VALIDATED == entry.getStatus())
            {
               TreeEntry treeEntry = this.nodeFactory.createValidityLabels(result, false);
               currentNode = new DefaultMutableTreeNode(treeEntry);
               parentNode.add(currentNode);
               parentNode = currentNode; // detail entries go below the signature node

               TreeEntry documentNode = this.nodeFactory.createDocumentValidityLabels(result);
               parentNode.add(new DefaultMutableTreeNode(documentNode));

               TreeEntry signerEntry = ValidityLabelFactory.createSignerValidityLabels(result);
               parentNode.add(new DefaultMutableTreeNode(signerEntry));

               TreeEntry timestampEntry = ValidityLabelFactory.createTimestampValidityLabels(result);

               parentNode.add(new DefaultMutableTreeNode(timestampEntry));

               String lText = DigiMessages.getMessage("digiSigner.utilityPane.signatures.signatureDetails.label");
               // The signature's field name is stored as the url, which LinkClickListener passes
               // to controller.showSignature on click.
               TreeEntry signEntry = new TreeEntry(new ImageIcon(DigiImages.get("info.png")), lText, result.getFieldName(), true);
               DefaultMutableTreeNode signNode = new DefaultMutableTreeNode(signEntry);
               parentNode.add(signNode);
            }
            else if (SignatureStatusEnum.NOT_VALIDATED == entry.getStatus())
            {
               TreeEntry treeEntry = new TreeEntry(new ImageIcon(DigiImages.get("loupe.png")),
                  DigiMessages.getMessage("digiSigner.dialog.signatureData.validity.overall.notValidated.msg"));
               currentNode = new DefaultMutableTreeNode(treeEntry);
               parentNode.add(currentNode);
            }
            else if (SignatureStatusEnum.VALIDATION_FAILED == entry.getStatus())
            {
               TreeEntry treeEntry = new TreeEntry(new ImageIcon(DigiImages.get("cross_sign.png")),
                  DigiMessages.getMessage("digiSigner.dialog.signatureData.validity.overall.validationFailed.msg"));
               currentNode = new DefaultMutableTreeNode(treeEntry);
               parentNode.add(currentNode);
            }
         }

         tree.expandPath(new TreePath(rootNode)); // expand root path
         // Each call builds a new tree with new listeners; the old tree and its listeners are
         // dropped with the old view.
         tree.addMouseMotionListener(new HandCursorListener(this, tree));
         tree.addMouseListener(new LinkClickListener(this, tree));
         this.scrollPane.setViewportView(tree);
         // The button is enabled whenever the signatures tree is shown.
         this.validateAllButton.setEnabled(true);
      }
      catch (Exception e)
      {
         // Unlike the empty case, a failure leaves the button enabled after the failure message is
         // shown.
         logger.log(Level.SEVERE, "Error occured by signature validation", e);

         String message = "digiSigner.utilityPane.signatures.validationFailed.label";
         this.scrollPane.setViewportView(createMessagePanel(message));
         this.validateAllButton.setEnabled(true);
      }
   }

   /**
    * Creates the label panel with the given text.
    */
   private static JPanel createMessagePanel(String key)
   {
      // Left-aligned single label whose text comes from the message key.
      JPanel noSigPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      String noSignatureLabel = DigiMessages.getMessage(key);
      noSigPanel.add(new JLabel(noSignatureLabel));

      return noSigPanel;
   }

   /**
    * Returns the entry under the given tree coordinates.
    *
    * @param tree the tool tree to query
    * @param ix   the x coordinate
    * @param iy   the y coordinate
    */
   static TreeEntry getEntryAt(JTree tree, int ix, int iy)
   {
      TreePath path = null;
      // getPathForLocation returns null when the point is not on a row, so clicks and moves over
      // empty space yield null.
      if ((path = tree.getPathForLocation(ix, iy)) != null && path.getLastPathComponent() != null)
      {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
         return (TreeEntry) node.getUserObject();
      }
      return null;
   }
}
