/*
 * Mirrors a local folder tree onto a remote RfsFolder. prepareFolders first counts the folders
 * missing remotely. It rejects the job if that count plus the account's existing folders would
 * pass a limit taken from the trash folder id. It then creates the missing folders, bumping a
 * counter and calling the onFolderCreated hook for each; getProgressPercent turns that counter
 * into a percentage.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.filesystem.RfsFolder;
import com.talmevex.api.model.Folder;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.io.File;
import java.util.ArrayList;

public class FolderCreator {
	
	private int totalFolders;
	private int createdFolders = 0;
	/**
	 * Walks each directory and its subdirectories depth first, reusing a remote subfolder of the
	 * same name. In count mode nothing is created: a missing folder is counted and its subtree is
	 * walked with a null parent, so every folder under it counts too. Example: local A holding B
	 * and C, none remote, counts 3.
	 */
	public int createRemoteFolders(final ArrayList<File> folders, final RfsFolder dir, final boolean countFolderOnly) throws Exception {
		int ret = 0;
		for (File folder : folders) {
			if (Thread.currentThread().isInterrupted()) {				
				throw new InterruptedException();
			}
			if (folder.isDirectory()) {
				final String localFolder = folder.getName();
				RfsFolder remoteFolder = null;
				if (dir != null) {
					for (RfsFolder tmp : dir.getSubFolders()) {
						if (tmp.getName().equals(localFolder)) {
							remoteFolder = tmp;
							break;
						}
					}
				}
				if (remoteFolder == null && !countFolderOnly) {
					remoteFolder = dir.createSubFolder(localFolder);
					if (remoteFolder == null) {
						throw new Exception(TranslationKeys.FOLDERSTRUCTURECREATER_ERROR.s());
					}
					createdFolders ++;
					onFolderCreated();
				} else if (remoteFolder == null) ret++;
				
				File[] content = folder.listFiles();
				if (content != null) {
					for (File file : content) {
						if (file.exists() && file.isDirectory()) {
							ArrayList<File> t = new ArrayList<File>();
							t.add(file);
							ret += createRemoteFolders(t, remoteFolder, countFolderOnly);
						}
					}
				}
			}
		}
		return ret;
	}
	
	public int getTotalFolders(){
		return totalFolders;
	}
	public void setTotalFolders(int max){
		totalFolders = max;
	}
	public int getCreatedCount(){
		return createdFolders;
	}
	public void onFolderCreated(){
		
	}
	public void prepareFolders(final ArrayList<File> files,final RfsFolder folder) throws Exception{
		createdFolders = 0;
		int currentFolders = folder.getOwner().getFoldersById().size();
		// A total set earlier through setTotalFolders is kept, and the counting pass is skipped.
		if (totalFolders == 0){
			totalFolders = createRemoteFolders(files, folder, true);
		}
		if ((totalFolders + currentFolders) > (Folder.TRASH_FOLDER.getFolderId() -1)){
			throw new Exception(TranslationKeys.FOLDERSTRUCTURECREATER_TOMANY.s(totalFolders,Folder.TRASH_FOLDER.getFolderId() -1,Folder.TRASH_FOLDER.getFolderId() -1 - currentFolders));
		}
		createRemoteFolders(files, folder, false);
	}
	public int getProgressPercent(){
		if (totalFolders == 0) return 0;
		// Integer percentage, e.g. 3 of 12 created gives 25; it is 0 while no total is known.
		return createdFolders * 100 / totalFolders;
	}
	
}
