/*
 * A Swing controller for the appearance editor. It registers itself as the action listener on six
 * buttons and on the toggles and combo boxes, and as the document listener on text fields. Each
 * event becomes a task Runnable queued with SwingUtilities.invokeLater. The tasks reach back into
 * the controller through the package-visible registry, context and editorDialog fields.
 * renderPreview asks the SignPdfController for a preview image, and closeDialog tears the editor
 * down.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SignatureAppearanceController implements ActionListener, DocumentListener {

    /**
     * Shared with the tasks; NewAppearanceTask takes its default appearance from here.
     */
    AppearanceRegistry registry = AppearanceRegistry.getInstance();

    public SignPdfController context;
    /**
     * The current editor. Tasks that open an editor replace it, and closeDialog sets it back to
     * null.
     */
    AppearanceEditorDialog editorDialog;

    private JButton newButton;

    private JButton editButton;

    private JButton removeButton;

    private JButton saveButton;

    private JButton previewButton;

    private JButton cancelButton;

    /**
     * Toggles and combo boxes registered for the open editor. closeDialog empties this set, so
     * events from a closed editor's controls no longer queue ComboChangeTask.
     */
    private Set componentsWithListeners = new HashSet();

    public SignatureAppearanceController(final SignPdfController context) {
        this.context = context;
    }

    /**
     * Buttons are matched by identity before the set is checked. The try only catches exceptions
     * thrown while creating or queuing a task. Exceptions inside run happen later, outside this
     * block.
     */
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        if (source == null) {
            return;
        }
        try {
            if (source == newButton) {
                SwingUtilities.invokeLater(new NewAppearanceTask(this));
            } else if (source == editButton) {
                SwingUtilities.invokeLater(new EditAppearanceTask(this));
            } else if (source == removeButton) {
                SwingUtilities.invokeLater(new RemoveAppearanceTask(this));
            } else if (source == previewButton) {
                SwingUtilities.invokeLater(new PreviewAppearanceTask(this));
            } else if (source == saveButton) {
                SwingUtilities.invokeLater(new SaveAppearanceTask(this));
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new CancelAppearanceTask(this));
            } else if (componentsWithListeners.contains(source)) {
                // else if one of the other toggles or combos has changed
                SwingUtilities.invokeLater(new ComboChangeTask(this));
            }
        } catch (final Exception ex) {
            ErrorReporter.showErrorWithReport(ex, context.getSignDialog(),
                    true, "digiSigner.dialog.error.exception.msg",
                    new String[]{ex.getMessage()});
        }
    }

    /**
     * Each insertion queues its own task, so typing five characters queues five field tasks.
     */
    public void insertUpdate(final DocumentEvent e) {
        // if text was entered into one of the fields
        SwingUtilities.invokeLater(new FieldInsertTask(this));
    }

    public void removeUpdate(final DocumentEvent e) {
        // if text was removed from one of the fields
        SwingUtilities.invokeLater(new FieldRemoveTask(this));
    }

    public void changedUpdate(final DocumentEvent e) {
        // here don't do anything
    }

    /**
     * The preview height is fixed at 150 and the width follows the dialog. A null image leaves the
     * previous preview in place.
     */
    void renderPreview(final AppearanceEditorDialog d) {
        final NamedAppearance appearance = d.getAppearance();
        int previewWidth = d.getPreviewWidth();
        BufferedImage imt = context.renderPreview(appearance, previewWidth, 150);
        if (imt != null) {
            d.setPreviewImage(imt);
        }
    }

    /**
     * May only be called while an editor is open, because editorDialog is used without a null
     * check.
     */
    final void closeDialog() {
        componentsWithListeners.clear();
        editorDialog.setVisible(false);
        editorDialog.dispose();
        editorDialog = null;
    }

    /**
     * Each setter also attaches this controller as a listener. Passing the same button twice adds
     * the listener twice, and each click then queues two tasks.
     */
    public void setNewButton(final JButton newButton) {
        this.newButton = newButton;
        newButton.addActionListener(this);
    }

    public void setEditButton(final JButton editButton) {
        this.editButton = editButton;
        editButton.addActionListener(this);
    }

    public void setRemoveButton(final JButton removeButton) {
        this.removeButton = removeButton;
        removeButton.addActionListener(this);
    }

    public void setSaveButton(final JButton saveButton) {
        this.saveButton = saveButton;
        saveButton.addActionListener(this);
    }

    public void setPreviewButton(final JButton previewButton) {
        this.previewButton = previewButton;
        previewButton.addActionListener(this);
    }

    public void setCancelButton(final JButton cancelButton) {
        this.cancelButton = cancelButton;
        cancelButton.addActionListener(this);
    }

    public void registerToggle(final AbstractButton toggle) {
        componentsWithListeners.add(toggle);
        toggle.addActionListener(this);
    }

    /**
     * Fields are not added to componentsWithListeners; their changes arrive through the document
     * methods.
     */
    public void watchField(final JTextField field) {
        field.getDocument().addDocumentListener(this);
    }

    public void registerComboBox(final JComboBox combo) {
        componentsWithListeners.add(combo);
        combo.addActionListener(this);
    }

}
