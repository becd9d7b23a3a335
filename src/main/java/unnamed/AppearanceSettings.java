/*
 * Holds the on/off choices for a signature appearance: a name-mode part, a text-mode part, and
 * flags for which details are shown. It also offers two static save dialogs. chooseSaveFile picks
 * a PDF target and stores its full path in ICEpdf's ViewModel. chooseKeyStoreSaveFile picks a
 * PKCS12 target, stores its folder in AppSettings, and filters the chooser with
 * createPkcs12FileFilter.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.icepdf.ri.common.FileExtensionUtils;
import org.icepdf.ri.common.ViewModel;

public class AppearanceSettings {
	
	public AppearancePart nameAppearance;
	public AppearancePart textAppearance;
	public boolean showName;
	public boolean showReason;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public String logoFilename;
	public boolean showLocation;
	public boolean showDate;
	public boolean showDistinguishedName;
	public boolean showLabels;
	public boolean showFrame;
	public boolean showLogo;
	
	public AppearanceSettings() {
		this.nameAppearance = new AppearancePart(
				SignatureRenderingModeEnum.NAME);
		this.textAppearance = new AppearancePart(
				SignatureRenderingModeEnum.TEXT);
		this.showName = true;
		this.showReason = true;
		this.showLocation = true;
		this.showDate = true;
		this.showDistinguishedName = false;
		this.showLabels = true;
		this.showFrame = false;
		this.showLogo = false;
	}
	
	public AppearancePart getNameAppearance() {
		return this.nameAppearance;
	}
	
	public AppearancePart getTextAppearance() {
		return this.textAppearance;
	}
	
	/**
	 * Reopens the dialog until the user approves a new file or agrees to overwrite one, and
	 * cancelling at any point returns null. A non-empty fileName preselects that file.
	 */
	public static File chooseSaveFile(Window window, String fileName) {
		File file;
		int selected;
		do {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(
					DigiMessages.getMessage("digiSigner.dialog.saveFile.title"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.addChoosableFileFilter(FileExtensionUtils.getPDFFileFilter());
			if (ViewModel.getDefaultFilePath() != null) {
				fileChooser.setCurrentDirectory(new File(ViewModel.getDefaultFilePath()));
			}
			
			if (fileName != null
					&& fileName.length() > 0) {
				fileChooser.setSelectedFile(new File(fileName));
			}
			
			selected = fileChooser.showSaveDialog(window);
			// Any result other than APPROVE_OPTION, including cancel and error, returns null.
			if (selected != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			
			// The .pdf suffix is added only when the suggested fileName ends in pdf and the chosen
			// file's extension is not pdf. Suggesting report.pdf and typing copy gives copy.pdf,
			// while a null suggestion leaves copy unchanged.
			file = fileChooser.getSelectedFile();
			String extension = FileExtensionUtils.getExtension(file);
			boolean fileExtensionPdf = extension != null
					&& extension.equals("pdf");
			boolean fileNamePdf = fileName != null
					&& fileName.endsWith("pdf");
			if (!fileExtensionPdf
					&& fileNamePdf) {
				file = new File(file.getAbsolutePath() + ".pdf");
			}
		} while (file.exists()
						 && (selected = JOptionPane.showConfirmDialog(window, DigiMessages
						.getMessage("digiSigner.dialog.saveFile.fileExists.confirmation.msg"),
																																								DigiMessages
																																														.getMessage("digiSigner.dialog.saveFile.fileExists.title"),
																																												JOptionPane.YES_NO_OPTION)) != JOptionPane.YES_OPTION);
		
		// Reaching here means the file is new or the user answered Yes. Any other answer to the
		// overwrite question, including closing it, reopens the chooser. The stored default is the
		// file's full path, not its folder.
		ViewModel.setDefaultFilePath(file.getAbsolutePath());
		return file;
	}
	
	/**
	 * Unlike chooseSaveFile, a missing extension gets .pfx, and a wrong extension shows an error
	 * and reopens the chooser instead of being fixed.
	 */
	public static File chooseKeyStoreSaveFile(Window window) {
		File outputPath;
		AppSettings preferences;
		int selected;
		while (true) {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(
					DigiMessages.getMessage("digiSigner.dialog.saveFile.title"));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileFilter filter = createPkcs12FileFilter();
			chooser.addChoosableFileFilter(filter);
			preferences = AppSettings.getInstance();
			chooser.setCurrentDirectory(preferences.getDefaultKeyStoreDir());
			selected = chooser.showSaveDialog(window);
			if (selected != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			
			outputPath = chooser.getSelectedFile();
			String extension = FileExtensionUtils.getExtension(outputPath);
			if (extension == null) {
				outputPath = new File(outputPath.getAbsolutePath() + ".pfx");
			} else if (!extension.equals("p12") && !extension.equals("pfx")) {
				DigiMessages.showMessageDialog(window,
																			 "digiSigner.dialog.saveFile.extensionError.title",
																			 "digiSigner.dialog.saveFile.extensionError.msg",
																			 outputPath.getName());
				continue;
			}
			
			if (!outputPath.exists()) {
				break;
			}
			
			String title = DigiMessages
					.getMessage("digiSigner.dialog.saveFile.fileExists.title");
			selected = JOptionPane.
					showConfirmDialog(window, DigiMessages.getMessage(
																	"digiSigner.dialog.saveFile.fileExists.confirmation.msg"),
																										title, JOptionPane.YES_NO_OPTION);
			// Only an explicit No reopens the chooser; Yes or closing the question accepts the
			// existing file.
			if (selected != JOptionPane.NO_OPTION) {
				break;
			}
		}
		
		// Stores the chosen folder so the next key store dialog opens there.
		preferences.setDefaultKeyStoreDir(outputPath.getParentFile());
		return outputPath;
	}
	
	/**
	 * Built from a localized description and the extensions pfx and p12, which are the same
	 * extensions chooseKeyStoreSaveFile accepts.
	 */
	public static FileFilter createPkcs12FileFilter() {
		String description = DigiMessages.getMessage(
				"digiSigner.dialog.openKeyStore.file.PKCS12FilesDescription.msg");
		return new ExtensionFileFilter(description, "pfx", "p12");
	}
}
