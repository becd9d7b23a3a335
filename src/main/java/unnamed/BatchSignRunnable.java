/*
 * Checks the batch-signing settings from the sign dialog, collects the files to sign, and asks
 * before signed files overwrite their inputs. When all of that passes, it saves the settings,
 * closes the sign dialog and runs a BatchSignTask under a progress dialog. It reaches the
 * controller, the shared settings and the license manager through its owner listener. Checks run
 * in two stages: first the controller's general check, then the directory and suffix checks, which
 * stop at the first failing message key and show it. Any exception is shown through ErrorReporter.
 */
package unnamed;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Runnable logic for the 'Batch Sign' button.
 */
final class BatchSignRunnable implements Runnable
{
    /**
     * The listener that created this runnable; it supplies the controller, the shared application
     * settings and the license manager.
     */
    private BatchSignListener owner;

    /**
     * Creates new instance with given owner.
     * 
     * @param owner the owner
     */
    BatchSignRunnable(BatchSignListener owner) {
        this.owner = owner;
    }
    
    public final void run() {
        
        try {
            
            SignPdfDialog signDialog = owner.controller.getSignDialog();
            // These parameters are built once here and used both for the checks below and for the
            // signing request, so the two always agree.
            SignatureSettings signParams = signDialog.buildSignParams();           

            // take batch settings from the dialog
            String signDirectory, outputDirectory, saveFilesSuffix;
            boolean saveFilesInDir, includeSubdirs, saveFilesWithSuffix; 
            signDirectory = signParams.signDirectory;
            includeSubdirs = signParams.includeSubdirs;
            
            boolean signParamsCorrect = true;

            // perform some basic checks
            signParamsCorrect = owner.controller.validateSettings(signParams);
            
            // Batch checks run only after the controller's checks pass; errorMsg keeps the key of
            // the first failure, in this order: no input directory, input directory missing on
            // disk, empty output directory when saving to a directory, empty suffix when a suffix
            // is enabled.
            if (signParamsCorrect) {

                String errorMsg = null;
                if (TextUtils.isNullOrEmpty(signDirectory)) {
                    errorMsg = "digiSigner.dialog.signPdf.batchSigning.noInputDirError.msg";
                } else if (!new File(signDirectory).exists()) {
                    errorMsg = "digiSigner.dialog.signPdf.batchSigning.inputDirNotExistentError.msg";
                } else {
                    saveFilesInDir = signParams.saveFilesInDir;
                    if (saveFilesInDir) {
                        outputDirectory = signParams.outputDirectory;
                        if (TextUtils.isNullOrEmpty(outputDirectory)) {
                            errorMsg = "digiSigner.dialog.signPdf.batchSigning.noOutputDirError.msg";
                        }
                    }
                    saveFilesWithSuffix = signParams.saveFilesWithSuffix;
                    // The errorMsg null test keeps an output-directory error from being replaced
                    // by a suffix error.
                    if (errorMsg == null && saveFilesWithSuffix) {
                        saveFilesSuffix = signParams.saveFilesSuffix;
                        if (TextUtils.isNullOrEmpty(saveFilesSuffix)) {
                            errorMsg = "digiSigner.dialog.signPdf.batchSigning.noFileSuffixError.msg";
                        }
                    }
                }
                
                if (errorMsg != null) {
                    DigiMessages.showMessageDialog(owner.controller.getFrame(), "digiSigner.dialog.error.title", 
                        errorMsg);
                    // A false flag skips building the iterator, and the sign dialog stays open so
                    // the user can correct the values.
                    signParamsCorrect = false;
                }
                            
            }
            
            // build iterator and perform some basic checks (e.g. whether any files to sign)
            if (signParamsCorrect) {
                
                File inputDir = new File(signDirectory);
                // Signed files go to the input directory unless a separate output directory is
                // chosen; the suffix stays null unless suffixes are enabled, and both go to the
                // iterator as they are.
                File saveDir = inputDir;
                saveFilesInDir = signParams.saveFilesInDir;
                if (saveFilesInDir) {
                    outputDirectory = signParams.outputDirectory;
                    saveDir = new File(outputDirectory);
                }
                saveFilesSuffix = null;
                saveFilesWithSuffix = signParams.saveFilesWithSuffix;
                if (saveFilesWithSuffix) {
                    saveFilesSuffix = signParams.saveFilesSuffix;          
                }
                
                FileIterator fileIterator = new FileIterator(inputDir, saveDir, saveFilesSuffix,
                    includeSubdirs);
                
                // With no files to sign, the error is shown over the sign dialog, which stays
                // open.
                if (fileIterator.getFileCount() == 0) {
                    DigiMessages.showMessageDialog(signDialog, "digiSigner.dialog.error.title", 
                        "digiSigner.dialog.signPdf.batchSigning.noFilesToSignError.msg");
                } else {

                    // some additional dialogs and confirmations
                    boolean startSign = true;                    
                    
                    // check whether files will be overwritten
                    if (fileIterator.isIdentity()) {
                        // The overwrite confirmation appears only when the iterator reports
                        // identity and the user has not earlier chosen to skip this dialog.
                        boolean showOverwritingDialog = !BatchSignListener.settings.isSkipBatchOverwritingDialog();
                        if (showOverwritingDialog) {
                            String dialogTitle = 
                                DigiMessages.getMessage("digiSigner.dialog.batchSignOverwriting.title");
                            String confirmationText = DigiMessages
                                .getMessage("digiSigner.dialog.batchSignOverwriting.confirmation.msg");
                            String checkBoxText = DigiMessages
                                .getMessage("digiSigner.dialog.batchSignOverwriting.skipDialog.label");
                            JCheckBox skipDialog = new JCheckBox(checkBoxText);
                            
                            Object[] dialogContent = new Object[] {confirmationText, skipDialog};
                            int result = JOptionPane.showConfirmDialog(owner.controller.getSignDialog(), 
                                dialogContent, dialogTitle, JOptionPane.YES_NO_OPTION);
                            
                            // The skip choice is stored whatever the answer, so ticking it and
                            // pressing No still makes later runs start without asking.
                            if (skipDialog.isSelected()) {
                                BatchSignListener.settings.setSkipBatchSignOverwritingDialog(true);
                            }
                            
                            // Pressing No or closing the dialog gives a result other than
                            // YES_OPTION and cancels the run.
                            startSign = result == JOptionPane.YES_OPTION;
                        }
                    }               
                    
                    if (startSign) {
                        
                        // save the current settings
                        SignatureSettingsManager.getInstance().replaceSettings(signParams);
                        
                        // Settings are saved only when signing really starts; the sign dialog is
                        // disposed before the progress dialog opens, and that dialog is owned by
                        // the main frame.
                        signDialog.setVisible(false);
                        signDialog.dispose();
                        
                        // An unlicensed product passes trial mode into the signing request.
                        boolean trialMode = !owner.productInfo.isLicensed();
                        PdfViewer viewer = owner.controller.getViewer();
                        SignatureRequest request = owner.controller.createRequest(signParams, trialMode);
                        BatchSignTask batchSignTask = new BatchSignTask(viewer, fileIterator, request);
                        
                        SignProgressDialog progressDialog = 
                            new SignProgressDialog(owner.controller.getFrame(), batchSignTask);
                        progressDialog.start();

                    }
                    
                }
                
            }

        } catch (Exception e) {
            // Any exception, from the checks or from starting the task, is shown with the
            // batch-sign error key and no message arguments.
            ErrorReporter.showErrorWithReport(e, owner.controller.getFrame(), true, 
                "digiSigner.dialog.signPdf.batchSignError.msg", new String[] {});
        }
        
    }
}
