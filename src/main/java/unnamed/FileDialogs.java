/*
 * Shows the app's file and directory pickers and copies files. The pickers take one of two
 * branches: an AWT FileDialog when settings.isMacAppStore() is true, otherwise a Swing
 * JFileChooser or a delegate in AppearanceSettings. Pickers start in a remembered location
 * (ViewModel's default file path, or AppSettings' keystore or image directory) and write the
 * chosen location back on success, so the next dialog opens there. A picker returns null on
 * cancel. The keystore and image pickers also return null after showing an error for a file with
 * the wrong extension.
 */
package unnamed;

import com.digisigner.core.util.OSEnum;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.JFileChooser;

import org.icepdf.ri.common.FileExtensionUtils;
import org.icepdf.ri.common.ViewModel;

public final class FileDialogs
{
	/**
	 * Read once when the class loads. The branch choice in every picker except the directory
	 * chooser depends on its isMacAppStore() flag.
	 */
	private static final AppSettings settings;
	
	static {
		settings = AppSettings.getInstance();
	}
	
	// suggestedName - if not null this name will be suggested to the user
	public static File showSaveDialogWithName(Frame parent, String suggestedName) {
		// The other branch passes the whole job, suggestedName included, to
		// AppearanceSettings.chooseSaveFile.
		if (settings.isMacAppStore()) {
			FileDialog dialog = new FileDialog(parent);
			
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.saveFile.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.SAVE);
			dialog.setFilenameFilter(FileFilters.pdfFilter());
			
			// Opens in the folder of the last opened or saved file. With no remembered path, the
			// dialog keeps its own default folder.
			String path = ViewModel.getDefaultFilePath();
			if (path != null) {
				dialog.setDirectory(new File(path).getParent());
			}
			
			if (suggestedName != null && suggestedName.length() > 0) {
				// The .pdf suffix is added only on Mac OS X, and only when getExtension finds no
				// extension: contract becomes contract.pdf, while contract.pdf is left as it is.
				if (SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X) {
					// under Mac add the pdf extension
					String ext = FileExtensionUtils.getExtension(suggestedName);
					if (ext == null) {
						suggestedName = suggestedName + ".pdf";
					}
				}
				dialog.setFile(suggestedName);
			}
			
			// A modal FileDialog blocks here until the user closes it, so getFile and getDirectory
			// below read the final choice.
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			// A chosen file becomes the default path for the next open or save dialog.
			if (name != null) {
				File selectedFile = new File(directory, name);
				ViewModel.setDefaultFilePath(selectedFile.getAbsolutePath());
				return selectedFile;
			} else {
				return null;
			}
		} else {
			return AppearanceSettings.chooseSaveFile(parent, suggestedName);
		}
	}
	
	/**
	 * Picks a file name for saving a keystore, starting in the default keystore directory and
	 * remembering the chosen file's folder as the new default.
	 */
	public static File showSaveDialog(Window parent) {
		if (settings.isMacAppStore()) {
			FileDialog dialog;
			
			// FileDialog needs a Frame or Dialog owner, so any other kind of Window gets an
			// unowned dialog.
			if (parent instanceof Frame) {
				dialog = new FileDialog((Frame)parent);
			} else if (parent instanceof Dialog) {
				dialog = new FileDialog((Dialog)parent);
			} else {
				dialog = new FileDialog((Frame)null);
			}
			
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.saveFile.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.SAVE);
			dialog.setFilenameFilter(FileFilters.certFilter());
			
			// This local shadows the static settings field for the rest of the branch.
			AppSettings settings = AppSettings.getInstance();
			File fileDir = settings.getDefaultKeyStoreDir();
			dialog.setDirectory(fileDir.getAbsolutePath());
			
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			if (name != null) {
				File selectedFile = new File(directory, name);
				settings.setDefaultKeyStoreDir(selectedFile.getParentFile());
				return selectedFile;
			} else {
				return null;
			}
		} else {
			// The other branch passes the work to AppearanceSettings.chooseKeyStoreSaveFile.
			return AppearanceSettings.chooseKeyStoreSaveFile(parent);
		}
	}
	
	/**
	 * Picks a PDF to open. Both branches start at ViewModel's default file path and remember the
	 * chosen file there.
	 */
	public static File showOpenFileDialog(Frame parent) {
		if (settings.isMacAppStore()) {
			FileDialog dialog = new FileDialog(parent);
			
			String dialogTitle = DigiMessages.getMessage("viewer.dialog.openFile.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.LOAD);
			dialog.setFilenameFilter(FileFilters.pdfFilter());
			
			String path = ViewModel.getDefaultFilePath();
			if (path != null) {
				// The remembered file sets both the start folder and the pre-filled file name.
				File f = new File(path);
				dialog.setDirectory(f.getParent());
				dialog.setFile(f.getAbsolutePath());
			}
			
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			if (name != null) {
				File selectedFile = new File(directory, name);
				ViewModel.setDefaultFilePath(selectedFile.getAbsolutePath());
				return selectedFile;
			} else {
				return null;
			}
		} else {
			// selectedFile stays null unless the user approves, so a cancel returns null.
			JFileChooser fileChooser = null;
			File selectedFile = null;
			int state = 0;
			
			fileChooser = new JFileChooser();
			
			String dialogTitle = DigiMessages.getMessage("viewer.dialog.openFile.title");
			
			fileChooser.setDialogTitle(dialogTitle);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// add PDF file filter
			fileChooser.addChoosableFileFilter(FileExtensionUtils.getPDFFileFilter());
			// select the default file.
			String path = ViewModel.getDefaultFilePath();
			// setCurrentDirectory given a file opens that file's parent folder. The file itself is
			// preselected and scrolled into view.
			if (path != null) {
				File defaultFile = new File(path);
				fileChooser.setCurrentDirectory(defaultFile);
				fileChooser.setSelectedFile(defaultFile);
				fileChooser.ensureFileIsVisible(defaultFile);
			}
			// showOpenDialog blocks until the chooser closes and returns APPROVE_OPTION only for a
			// confirmed selection.
			state = fileChooser.showOpenDialog(parent);
			if (state == JFileChooser.APPROVE_OPTION) {
				selectedFile = fileChooser.getSelectedFile();
				// hide the JFileChooser
				fileChooser.setVisible(false);
				
				// bring the parent frame back to front and repaint it
				if (parent != null) {
					// After approval, the parent is raised and focused, then painted at once when
					// it has a Graphics. getGraphics can return null, for example for a frame that
					// is not displayable.
					parent.toFront();
					parent.requestFocus();
					Graphics graphics = parent.getGraphics();
					if (graphics != null) {
						parent.paint(graphics);
					}
				}
				// remember the chosen file
				ViewModel.setDefaultFilePath(selectedFile.getAbsolutePath());
			}
			fileChooser.setVisible(false);
			return selectedFile;
		}
	}
	
	/**
	 * Opens a keystore file, which must have the extension p12 or pfx. For any other file, an
	 * error naming the path is shown and null is returned. Only an accepted file updates the
	 * default keystore directory.
	 */
	public static File showOpenKeyStoreDialog(Frame parent) {
		if (settings.isMacAppStore()) {
			FileDialog dialog = new FileDialog(parent);
			
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.openKeyStore.file.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.LOAD);
			dialog.setFilenameFilter(FileFilters.certFilter());
			
			AppSettings settings = AppSettings.getInstance();
			File fileDir = settings.getDefaultKeyStoreDir();
			dialog.setDirectory(fileDir.getAbsolutePath());
			
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			if (name != null) {
				File selectedFile = new File(directory, name);
				// The filter does not hold the user to matching files in every case, so the
				// extension is checked again here. The test is an exact equals on what
				// getExtension returns.
				final String ext = FileExtensionUtils.getExtension(selectedFile);
				if (ext != null && (ext.equals("p12") || ext.equals("pfx"))) {
					settings.setDefaultKeyStoreDir(selectedFile.getParentFile());
					return selectedFile;
				}
				
				String messageKey = "digiSigner.dialog.openKeyStore.file.openError.msg";
				DigiMessages.showMessageDialog(parent, "digiSigner.dialog.error.title",
						messageKey, new String[]{selectedFile.getPath()});
			}
			return null;
		} else {
			JFileChooser fileChooser = null;
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// addChoosableFileFilter keeps Swing's accept-all filter, so any file can be chosen,
			// and the check below still applies.
			fileChooser.addChoosableFileFilter(AppearanceSettings.createPkcs12FileFilter());
			AppSettings settings = AppSettings.getInstance();
			File userHome = settings.getDefaultKeyStoreDir();
			fileChooser.setCurrentDirectory(userHome);
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.openKeyStore.file.title");
			fileChooser.setDialogTitle(dialogTitle);
			int result = fileChooser.showOpenDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				final String ext = FileExtensionUtils.getExtension(selectedFile);
				if (ext != null && (ext.equals("p12") || ext.equals("pfx"))) {
					settings.setDefaultKeyStoreDir(selectedFile.getParentFile());
					return selectedFile;
				}
				
				String messageKey = "digiSigner.dialog.openKeyStore.file.openError.msg";
				DigiMessages.showMessageDialog(parent, "digiSigner.dialog.error.title",
								messageKey, new String[]{selectedFile.getPath()});
			}
			// Reached on cancel or after the error dialog; in both cases the result is null.
			fileChooser.setVisible(false);
			return null;
		}
	}
	
	/**
	 * Picks a native library file. Neither branch checks the extension or remembers a folder, and
	 * the Swing branch sets no filter.
	 */
	public static File showOpenLibraryDialog(Dialog parent) {
		if (settings.isMacAppStore()) {
			FileDialog dialog = new FileDialog(parent);
			
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.addTokenKeyStore.chooseLibraryFile.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.LOAD);
			FilenameFilter filter = new ExtensionFilenameFilter("dylib");
			dialog.setFilenameFilter(filter);
			
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			if (name != null) {
				File selectedFile = new File(directory, name);
				return selectedFile;
			} else {
				return null;
			}
		} else {
			JFileChooser fileChooser = null;
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			String title = DigiMessages.getMessage("digiSigner.dialog.addTokenKeyStore.chooseLibraryFile.title");
			fileChooser.setDialogTitle(title);
			int result = fileChooser.showOpenDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				return selectedFile;
			}
			fileChooser.setVisible(false);
			return null;
		}
	}
	
	/**
	 * Picks a signature image. Both branches accept jpeg, jpg, gif and png in the filter and again
	 * in the check after selection, so the lists must change together. Only an accepted file
	 * updates the default image directory.
	 */
	public static File showOpenImageDialog(Dialog parent) {
		if (settings.isMacAppStore()) {
			FileDialog dialog = new FileDialog(parent);
			
			String dialogTitle = DigiMessages.getMessage("digiSigner.dialog.chooseImageFile.title");
			
			dialog.setTitle(dialogTitle);
			dialog.setMode(FileDialog.LOAD);
			FilenameFilter filter = new ExtensionFilenameFilter("jpeg", "jpg", "gif", "png");
			dialog.setFilenameFilter(filter);
			
			AppSettings settings = AppSettings.getInstance();
			File fileDir = settings.getDefaultImageDir();
			dialog.setDirectory(fileDir.getAbsolutePath());
			
			dialog.setVisible(true);
			
			// check for cancel
			String name = dialog.getFile();
			String directory = dialog.getDirectory();
			
			if (name != null) {
				File selectedFile = new File(directory, name);
				final String ext = FileExtensionUtils.getExtension(selectedFile);
				if (ext != null && (ext.equals("jpeg") || ext.equals("jpg")
						|| ext.equals("gif") || ext.equals("png"))) {
					settings.setDefaultImageDir(selectedFile.getParentFile());
					return selectedFile;
				}
				
				String messageKey = "digiSigner.dialog.chooseImageFile.openError.msg";
				DigiMessages.showMessageDialog(parent, "digiSigner.dialog.error.title",
						messageKey, new String[]{selectedFile.getPath()});
			}
			return null;
		} else {
			JFileChooser fileChooser = null;
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			String description = DigiMessages.getMessage("digiSigner.dialog.chooseImageFile.imageFilesDescription.msg");
			// ExtensionFileFilter also lists directories, so the user can browse into them.
			fileChooser.addChoosableFileFilter(new ExtensionFileFilter(description, "jpeg", "jpg", "gif", "png"));
			AppSettings settings = AppSettings.getInstance();
			File userHome = settings.getDefaultImageDir();
			fileChooser.setCurrentDirectory(userHome);
			String title = DigiMessages.getMessage("digiSigner.dialog.chooseImageFile.title");
			fileChooser.setDialogTitle(title);
			int result = fileChooser.showOpenDialog(parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				final String ext = FileExtensionUtils.getExtension(selectedFile);
				if (ext != null && (ext.equals("jpeg") || ext.equals("jpg")
						|| ext.equals("gif") || ext.equals("png"))) {
					settings.setDefaultImageDir(selectedFile.getParentFile());
					return selectedFile;
				}
				
				String messageKey = "digiSigner.dialog.chooseImageFile.openError.msg";
				DigiMessages.showMessageDialog(parent, "digiSigner.dialog.error.title",
								messageKey, new String[]{selectedFile.getPath()});
			}
			fileChooser.setVisible(false);
			return null;
		}
	}
	
	/**
	 * Picks a folder with Swing regardless of the isMacAppStore setting. A null initialDir leaves
	 * the chooser at its default folder, and a cancel returns null.
	 */
	public static File showChooseDirectoryDialog(Window parent, File initialDir) {
		JFileChooser fileChooser = null;
		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (initialDir != null) {
			fileChooser.setCurrentDirectory(initialDir);
		}
		String title = DigiMessages.getMessage("digiSigner.dialog.signPdf.batchSigning.chooseDirectory.title");
		fileChooser.setDialogTitle(title);
		int result = fileChooser.showOpenDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		
		return null;
	}
	
	/**
	 * Copies src over dst through file channels, then compares the two file lengths and throws
	 * IOException if they differ.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel source = null;
		FileChannel destination = null;
		// Caps each transferFrom call at 50 MB, and the last call takes the remainder: a 120 MB
		// file is copied as 50, 50 and 20 MB.
		final long maxLen = 50 * 1024 * 1024; // 50MB
		
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);
			
			source = fis.getChannel();
			destination = fos.getChannel();
			
			long count = 0;
			final long len = source.size();
			
			// transferFrom may move fewer bytes than requested, so the loop adds the returned
			// count and writes the next piece at that offset until len bytes are copied.
			while (count < len) {
				count += destination.transferFrom(source, count,
						(len - count) > maxLen ? maxLen : (len - count));
			}
		} finally {
			// Channels close before their streams, and a failure closing one does not stop the
			// others. An exception from the copy still propagates after this block.
			closeQuietly(destination);
			closeQuietly(fos);
			closeQuietly(source);
			closeQuietly(fis);
		}
		// Runs only when the copy raised no exception. A short copy is reported as an IOException
		// that names both files.
		if(src.length() != dst.length()) {
			throw new IOException("Failed to copy full contents from '" +
					src + "' to '" + dst + "'");
		}
	}
	
	/**
	 * Closes a possibly null resource and drops any IOException, so the next close in the finally
	 * block still runs.
	 */
	private static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}
}
