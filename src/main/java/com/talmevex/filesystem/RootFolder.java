/*
 * Mirrors one account's remote folders and files as a local tree whose root is this object, with
 * one instance per AccountController kept in a static map. saveFolders queues a job on the
 * RfsQueue that runs an ApiQueue job calling loadFolderTree and then syncFolderContents, and
 * afterwards fires event 4. Both loaders reuse RfsFolder and RfsFile objects by id through
 * foldersById and filesById, refill allNodes, and put anything whose folder is unknown into a
 * lost-and-found folder. TransferFile placeholders live in virtualFiles and are rehung after each
 * file sync. Change events from owned nodes restart a five-second timer that recalculates folder
 * sizes and fires event 6.
 */
package com.talmevex.filesystem;

import com.talmevex.api.model.FileInfo;
import com.talmevex.api.model.Folder;
import com.talmevex.exceptions.ApiAccountException;
import com.talmevex.exceptions.ApiException;
import com.talmevex.exceptions.ApiFormatException;
import com.talmevex.exceptions.ApiIOException;
import com.talmevex.exceptions.ApiRequestException;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.transfer.UploadJob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.Timer;

import org.appwork.utils.BinaryLogic;
import org.appwork.utils.event.queue.Queue;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class RootFolder extends RfsFolder implements RfsEventListener {
	/**
	 * Field set requested from listFiles by both syncFolderContents and refreshFileInfos.
	 */
	public static final FileInfo.FileField[] fileInfoFields = { FileInfo.FileField.downloads, FileInfo.FileField.serverid, FileInfo.FileField.lastdownload, FileInfo.FileField.ip, FileInfo.FileField.x, FileInfo.FileField.y, FileInfo.FileField.type, FileInfo.FileField.killcode, FileInfo.FileField.filename, FileInfo.FileField.size, FileInfo.FileField.realfolder, FileInfo.FileField.bodtype, FileInfo.FileField.uploadtime, FileInfo.FileField.md5hex };

	/**
	 * One RootFolder per account; entries are added by the private constructor itself and removed
	 * only by release.
	 */
	private final static HashMap<AccountController, RootFolder> instances = new HashMap<AccountController, RootFolder>();

	/**
	 * The constructor registers the new instance under the same lock, so later calls with the same
	 * controller get this object until release removes it.
	 */
	public static RootFolder forAccount(final AccountController acc) {
		synchronized (RootFolder.instances) {
			RootFolder ret = RootFolder.instances.get(acc);
			if (ret == null) {
				ret = new RootFolder(acc);
			}
			return ret;
		}
	}

	public static void release(final AccountController acc) {
		if (acc == null) {
			return;
		}
		synchronized (RootFolder.instances) {
			RootFolder.instances.remove(acc);
		}
	}

	private final AccountController account;

	/**
	 * Flat list of every folder, file and TransferFile placed in the tree; loadFolderTree clears
	 * it, and the loaders and add/removeVirtualFile keep it filled.
	 */
	protected ArrayList<TreeNode> allNodes;

	/**
	 * Folder objects by remote id, with 0 mapped to this root; entries are reused across loads so
	 * references held elsewhere stay valid.
	 */
	private final HashMap<Integer, RfsFolder> foldersById;

	/**
	 * File objects by remote id; nothing here clears it, so a file keeps its RfsFile object across
	 * syncs and only gets a new FileInfo.
	 */
	private final HashMap<Integer, RfsFile> filesById;

	protected Timer refreshTimer = null;

	private RfsFolder trashFolder = null;

	/**
	 * TransferFile nodes kept out of filesById; syncFolderContents rehangs them under their folder
	 * after each file sync.
	 */
	private final ArrayList<TransferFile> virtualFiles;

	private RootFolder(final AccountController acc) {
		super(Folder.ROOT_FOLDER);
		synchronized (RootFolder.instances) {
			RootFolder.instances.put(acc, this);
		}

		this.account = acc;
		this.foldersById = new HashMap<Integer, RfsFolder>();
		this.filesById = new HashMap<Integer, RfsFile>();
		this.virtualFiles = new ArrayList<TransferFile>();
		this.allNodes = new ArrayList<TreeNode>();

		// One-shot timer firing on the Swing event thread: onEvent calls restart on each
		// qualifying change, so a burst of events leads to a single size recalculation five
		// seconds after the last one. The work itself is handed to the RfsQueue.
		this.refreshTimer = new Timer(5000, new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {

				RfsQueue.getInstance().add(new RfsQueueAction<Object, RuntimeException>() {
					@Override
					public Object run() {
						Log.L.finest("Update FolderSizes from: " + RootFolder.this.getName());

						for (final RfsFolder dir : RootFolder.this.subFolders) {
							dir.recalculateSize();
						}

						// onEvent ignores event 6, so this refresh does not restart the timer.
						RootFolder.this.getEventBus().fireEvent(new Event(RootFolder.this, 6));
						return null;
					}
				});
			}
		});
		this.refreshTimer.setRepeats(false);
		this.refreshTimer.setInitialDelay(5000);
	}

	/**
	 * Does not attach the file to a folder; syncFolderContents places it by its parent's id.
	 */
	protected void addVirtualFile(final TransferFile newFile) {
		this.virtualFiles.add(newFile);
		this.getAllNodes().add(newFile);
	}

	/**
	 * Updates the given FileInfo objects in place with one HIGH-priority listFiles call. The reply
	 * is matched by position: a length mismatch logs and changes nothing, and an entry is copied
	 * only when the ids at the same index agree. Requesting ids 7 and 9 and receiving 9 then 7
	 * updates neither. API errors are logged, not thrown.
	 */
	public void refreshFileInfos(final FileInfo... apiFiles) {
		if (apiFiles == null || apiFiles.length == 0) {
			return;
		}
		try {
			ApiQueue.getInstance().addWait(new ApiQueueAction<Object, ApiException>(this.account, Queue.QueuePriority.HIGH) {

				@Override
				public Object run() throws ApiException {

					final FileInfo[] ret = super.getAccount().getApi().listFiles(Folder.ALL_FOLDERS, RootFolder.fileInfoFields, null, apiFiles);
					if (apiFiles.length != ret.length) {
						Log.L.severe(apiFiles.length + " FileInfos requested but " + ret.length + "received!");
						return null;
					}
					for (int i = 0; i < apiFiles.length; ++i) {
						if (apiFiles[i].getFileId() == ret[i].getFileId()) {
							apiFiles[i].setFileName(ret[i].getFileName());
							apiFiles[i].setFileSize(ret[i].getFileSize());
							apiFiles[i].setHostId(ret[i].getHostId());
							apiFiles[i].setKillCode(ret[i].getKillCode());
							apiFiles[i].setKillDeadline(ret[i].getKillDeadline());
							apiFiles[i].setLastDownload(ret[i].getLastDownload());
							apiFiles[i].setMd5Checksum(ret[i].getMd5Checksum());
							apiFiles[i].setOnlineStatus(ret[i].getOnlineStatus());
							apiFiles[i].setFolder(ret[i].getFolder());
							apiFiles[i].setServerId(ret[i].getServerId());
							apiFiles[i].setMode(ret[i].getMode());
							apiFiles[i].setType(ret[i].getType());
							apiFiles[i].setUploadTime(ret[i].getUploadTime());
							apiFiles[i].setUploaderIp(ret[i].getUploaderIp());
							apiFiles[i].setPositionX(ret[i].getPositionX());
							apiFiles[i].setPositionY(ret[i].getPositionY());
						}
					}
					return null;
				}
			});
		} catch (final Exception e) {
			Log.exception(e);
		}
	}

	public AccountController getAccount() {
		return this.account;
	}

	public ArrayList<TreeNode> getAllNodes() {
		return this.allNodes;
	}

	public HashMap<Integer, RfsFolder> getFoldersById() {
		return this.foldersById;
	}

	/**
	 * Returns null until this root is attached to a parent. The parent must be an
	 * FileSystemRoot.
	 */
	public RfsFolderEventSender getEventBus() {
		if (this.getParent() == null) {
			return null;
		}
		return ((FileSystemRoot) this.getParent()).getListeners();
	}

	public HashMap<Integer, RfsFile> getFilesById() {
		return this.filesById;
	}

	/**
	 * Matches the account's top-level folders by the translated name, so a folder created under
	 * another language is not found and a second one gets created. All known folders are searched,
	 * as subFolders is still being filled while loadFolderTree repairs. Creating the folder blocks
	 * on the API. Returns null on any failure.
	 */
	public RfsFolder findOrCreateLostAndFound() {
		final String name = TranslationKeys.ACCOUNTROOT_LOST_AND_FOUND.translate();
		for (final RfsFolder dir : this.foldersById.values()) {
			if (dir.getName().equals(name) && dir.getRemoteFolder().getParentId() == 0) {
				return dir;
			}
		}
		try {
			final Folder ret = ApiQueue.getInstance().addWait(new ApiQueueAction<Folder, ApiException>(this.getOwner().getAccount()) {

				@Override
				protected Folder run() throws ApiException {
					return super.getAccount().getApi().addRealFolder(RootFolder.this.getRemoteFolder(), name);
				}

			});
			// The new folder is added to subFolders, foldersById, children and allNodes and given
			// this root as parent; getOwner() is this root itself, as TreeNode.getOwner returns
			// the RootFolder. Event 1 announces the new folder.
			final RfsFolder folder = new RfsFolder(ret);
			this.subFolders.add(folder);
			this.getOwner().getFoldersById().put(ret.getFolderId(), folder);
			this.children.add(folder);
			this.getOwner().getAllNodes().add(folder);
			folder.setParent(this);
			this.getOwner().getEventBus().fireEvent(new Event(folder, 1));
			return folder;
		} catch (final Exception e) {
			return null;
		}
	}

	@Override
	public String getName() {
		return this.account.getAccountName();
	}

	public RfsFile findFile(final FileInfo remoteFile) {
		return this.filesById.get(remoteFile.getFileId());
	}

	public RfsFolder getTrashFolder() {
		return this.trashFolder;
	}

	@Override
	public int hashCode() {
		return this.getAccount().getApi().hashCode();
	}

	/**
	 * Lets syncFolderContents skip a listed remote file that an upload TransferFile already stands
	 * for, matched by the upload's FileInfo id; other transfer types never match.
	 */
	private boolean containsRemoteFile(final FileInfo file) {
		for (final TransferFile vfile : this.virtualFiles) {
			if (vfile.getTransfer() instanceof UploadJob) {
				final UploadJob up = (UploadJob) vfile.getTransfer();
				if (up.getApiFile() != null && up.getApiFile().getFileId() == file.getFileId()) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * True when dir is trashFolder itself or lies anywhere below it. The walk stops with false at a
	 * null parent or at dir's owner.
	 */
	public boolean isFolderInTrash(final RfsFolder dir) {
		if (dir == null || this.trashFolder == null) {
			return false;
		}
		if (dir == this.trashFolder) {
			return true;
		}

		RfsFolder cur = dir.getParent();
		while (cur == null || cur != this.trashFolder) {
			if (cur == null || cur == dir.getOwner()) {
				return false;
			}
			cur = cur.getParent();
		}
		return true;
	}

	/**
	 * Same ancestor walk as isFolderInTrash, starting from the file's parent.
	 */
	public boolean isFileInTrash(final RfsFile file) {
		if (file == null || this.trashFolder == null) {
			return false;
		}

		RfsFolder cur = file.getParent();
		while (cur == null || cur != this.trashFolder) {
			if (cur == null || cur == file.getOwner()) {
				return false;
			}
			cur = cur.getParent();
		}
		return true;
	}

	public boolean isUnflagged() {
		return BinaryLogic.containsNone(this.getAccount().getApi().getLoginState(), new int[] { 1 });
	}

	@Override
	public ArrayList<RfsFolder> getSubFolders() {
		return this.subFolders;
	}

	@Override
	public void onEvent(final Event event) {
		// Events 0, 1, 3 and 4 always count as changes, event 2 counts unless it comes from a
		// TransferFile, and any other id returns at once; event 6 from the size refresh falls in
		// the last group, which keeps the timer from retriggering itself.
		boolean updateFolder = true;
		switch (event.getEventID()) {
		case 0:
		case 1:
		case 3:
		case 4:
			break;

		case 2:
			if (event.getCaller() instanceof TreeNode) {
				final TreeNode r = (TreeNode) event.getCaller();
				if (r instanceof TransferFile) {
					/* events of transfer files do not refresh a folder */
					updateFolder = false;
				}
			}
			break;
		default:
			return;
		}

		// Only nodes owned by this root restart the timer; event 4 from saveFolders has this root
		// as caller and owner, so a full sync also schedules a size refresh.
		if (event.getCaller() instanceof TreeNode) {
			final TreeNode r = (TreeNode) event.getCaller();
			if (r.getOwner() == this && updateFolder) {
				/* update folder sizes in 5 seconds */
				this.refreshTimer.restart();
			}
		}
	}

	public void removeVirtualFile(final TransferFile file) {
		// The file is not taken out of its folder's files or children here.
		this.virtualFiles.remove(file);
		this.getAllNodes().remove(file);
	}

	/**
	 * laedt die Dateilisten der angegebenen Folder, oder aller Folder wenn
	 * keine angegeben sind
	 * 
	 * @param folders
	 *            die zu ladenden Folder
	 * @throws RfsFolderException
	 */
	private void syncFolderContents(final RfsFolder[] folders) throws RfsFolderException {

		// Every known folder's file list is emptied first, so files holds only what this run adds
		// back; children lists are rebuilt by loadFolderTree, which saveFolders runs just before.
		try {
			for (final RfsFolder rfsDirectory : this.foldersById.values()) {
				rfsDirectory.files.clear();
			}
			final ArrayList<Folder> list = new ArrayList<Folder>();
			final ArrayList<FileInfo> lost = new ArrayList<FileInfo>();
			final ArrayList<TransferFile> lostTransfers = new ArrayList<TransferFile>();

			// A null or empty array, or one whose first entry is null, means a single listing over
			// all folders.
			if (folders == null || folders.length == 0 || folders[0] == null) {
				/* fetch everything */
				list.add(Folder.ALL_FOLDERS);
			} else {
				for (final RfsFolder rfsFolder : folders) {
					list.add(rfsFolder.getRemoteFolder());
				}
			}

			final ArrayList<FileInfo> onlinecheck = new ArrayList<FileInfo>();
			for (final Folder fi : list) {
				for (final FileInfo fileInfo : this.getOwner().getAccount().getApi().listFiles(fi, RootFolder.fileInfoFields, null, null)) {
					onlinecheck.add(fileInfo);

					// An upload already shown as a TransferFile is not added a second time as an
					// RfsFile.
					if (this.containsRemoteFile(fileInfo)) {
						continue;
					}

					// Files whose folder id is not in foldersById, or whose setParent throws, are
					// collected in lost.
					final RfsFolder folder = this.foldersById.get(fileInfo.getFolder().getFolderId());

					if (folder == null) {
						lost.add(fileInfo);
					} else {
						RfsFile file = this.filesById.get(fileInfo.getFileId());
						if (file == null) {
							file = new RfsFile(fileInfo);
							this.filesById.put(fileInfo.getFileId(), file);
						} else {
							file.setApiFile(fileInfo);
						}
						try {
							file.setParent(folder);
							folder.files.add(file);
							folder.children.add(file);
							this.allNodes.add(file);
							folder.sortChildren();
						} catch (final RuntimeException e) {
							lost.add(fileInfo);
						}
					}
				}
				// Lost files are handled after each listed folder: they go to lost-and-found, or
				// to this root when that folder cannot be found or created. The remote move comes
				// first and the local placement loop sits in the same try, so if addWait throws,
				// the error is logged and these files stay out of the tree.
				if (lost.size() > 0) {
					RfsFolder tmp;
					tmp = this.findOrCreateLostAndFound();
					final RfsFolder lostfound;
					if (tmp == null) {
						lostfound = this;
					} else {
						lostfound = tmp;
					}
					try {
						final ApiQueueAction<Object, ApiException> action = new ApiQueueAction<Object, ApiException>(this.getOwner().getAccount()) {

							@Override
							public boolean handleException(final Throwable e) {
								// An account error is reported with a dialog and counted as
								// handled; other errors get the default handling.
								if (e != null && e instanceof ApiAccountException) {
									Dialog.getInstance().showMessageDialog(TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_TITLE.translate(), TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ANTIHACK.translate());
									return true;
								}
								return super.handleException(e);
							}

							@Override
							public Object run() throws ApiWarningException, ApiIOException, ApiFormatException, ApiRequestException {
								super.getAccount().getApi().moveFiles(lost.toArray(new FileInfo[] {}), lostfound.getRemoteFolder(), false);
								return null;
							}
						};
						ApiQueue.getInstance().addWait(action);
						for (final FileInfo lostFile : lost) {
							RfsFile file = this.filesById.get(lostFile.getFileId());
							if (file == null) {
								file = new RfsFile(lostFile);
								this.filesById.put(lostFile.getFileId(), file);
							} else {
								file.setApiFile(lostFile);
							}

							lostfound.files.add(file);
							lostfound.children.add(file);
							this.allNodes.add(file);
							file.setParent(lostfound);
							lostfound.sortChildren();
						}
					} catch (final Exception e) {
						Log.exception(e);
					}

					lost.clear();
				}
				// Placeholders are rehung by their current parent's id, which moves them onto the
				// RfsFolder object that foldersById now holds for that id.
				for (final TransferFile vfile : this.virtualFiles) {

					// A placeholder with no parent, an unknown folder id or a rejected setParent
					// goes to lost-and-found locally only; no API call is made for it.
					if (vfile.getParent() == null) {
						lostTransfers.add(vfile);
						continue;
					}
					final RfsFolder folder = this.foldersById.get(vfile.getParent().getId());

					if (folder == null) {
						lostTransfers.add(vfile);
						continue;
					}
					try {
						vfile.setParent(folder);
						folder.files.add(vfile);
						folder.children.add(vfile);
						this.allNodes.add(vfile);
						folder.sortChildren();
					} catch (final RuntimeException e) {
						lostTransfers.add(vfile);
					}
				}
				if (lostTransfers.size() > 0) {
					RfsFolder tmp;
					tmp = this.findOrCreateLostAndFound();
					RfsFolder lostfound;
					if (tmp == null) {
						lostfound = this;
					} else {
						lostfound = tmp;
					}
					for (final TransferFile vfile : lostTransfers) {
						lostfound.files.add(vfile);
						lostfound.children.add(vfile);
						vfile.setParent(lostfound);
						this.allNodes.add(vfile);
						lostfound.sortChildren();

					}
					lostTransfers.clear();
				}
			}
		} catch (final Throwable e) {
			// Any failure, checked or not, leaves as an RfsFolderException carrying the cause.
			throw new RfsFolderException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Shown on its own thread, so the API queue does not wait for the user while the event thread
	 * may be waiting for the API queue.
	 */
	private static void showMessageLater(final String title, final String message) {
		new Thread() {
			@Override
			public void run() {
				Dialog.getInstance().showMessageDialog(title, message);
			}
		}.start();
	}

	/**
	 * Rebuilds the hierarchy in two passes over the listing: the first creates or reuses an
	 * RfsFolder per id, the second links each to its parent, so a folder may be listed before its
	 * parent. Returns the listed folders, trash included.
	 */
	protected Folder[] loadFolderTree() throws RfsFolderException {
		try {
			this.subFolders.clear();
			this.children.clear();
			this.allNodes.clear();
			// Id 0 maps to this root, so folders whose parent id is 0 attach here.
			this.foldersById.put(0, this);
			final ArrayList<Folder> folders = new ArrayList<Folder>();
			Exception exception = null;
			try {

				for (final Folder af : this.getAccount().getApi().listRealFolders()) {
					folders.add(af);
				}
				folders.add(Folder.TRASH_FOLDER);
			} catch (final Exception e) {
				// A failed listing is remembered and rethrown only after the tree is built, so the
				// tree shows a placeholder folder with id -1 and the translated sync-failed name;
				// the trash is not added in that case.
				exception = e;

				folders.add(new Folder(-1, TranslationKeys.ACCOUNTROOT_ERROR_SYNCFAILED.translate(), 0));
			}
			for (final Folder af : folders) {
				RfsFolder folder = this.foldersById.get(af.getFolderId());

				// Existing RfsFolder objects are reused by id and emptied, so references held
				// elsewhere stay valid; they take the service's current name and folder.
				if (folder != null) {
					folder.remoteFolder = af;
					folder.setName(af.getName());
					folder.subFolders.clear();
					folder.children.clear();
					folder.files.clear();
				} else {

					// The trash folder gets its own type and is what trashFolder refers to.
					if (af.getFolderId() == Folder.TRASH_FOLDER.getFolderId()) {
						folder = new RfsTrashFolder(Folder.TRASH_FOLDER);
						this.trashFolder = folder;

					} else {
						folder = new RfsFolder(af);
					}
				}
				this.foldersById.put(af.getFolderId(), folder);
			}
			for (final Folder af : folders) {
				final RfsFolder folder = this.foldersById.get(af.getFolderId());

				try {
					// setParent throws for a cycle, and an unknown parent id leaves the parent
					// null, which is turned into an exception so both cases take the repair path.
					folder.setParent(this.foldersById.get(af.getParentId()));
					if (folder.getParent() == null) {
						throw new RuntimeException("Folder Structure error");
					}
					folder.getParent().getSubFolders().add(folder);
					folder.getParent().getChildren().add(folder);
					this.allNodes.add(folder);
					folder.getParent().sortChildren();
				} catch (final RuntimeException e) {
					Log.exception(Level.WARNING, e);
					Log.L.warning("Folder " + folder.getId() + "(" + folder.getName() + ") has no valid parent (" + af.getParentId() + ")");
					// Repair: the folder is moved remotely into lost-and-found, or to the account
					// root when that cannot be made, and the user is told on a separate thread.
					// The local link is then retried with the parent id from the original listing;
					// if that fails too, the folder is removed from foldersById, so its files
					// count as lost in syncFolderContents.
					final ApiQueueAction<Boolean, ApiException> action = new ApiQueueAction<Boolean, ApiException>(this.getOwner().getAccount()) {

						@Override
						public boolean handleException(final Throwable e) {
							if (e != null && e instanceof ApiAccountException) {
								Dialog.getInstance().showMessageDialog(TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_TITLE.translate(), TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ANTIHACK.translate());
								return true;
							}
							return super.handleException(e);
						}

						@Override
						public Boolean run() throws ApiException {
							final RfsFolder lost = RootFolder.this.findOrCreateLostAndFound();
							if (lost == null) {
								RootFolder.showMessageLater(TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_TITLE.translate(), TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_ROOT.translate());
								super.getAccount().getApi().moveRealFolder(folder.getRemoteFolder(), Folder.ROOT_FOLDER);
							} else {
								RootFolder.showMessageLater(TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_TITLE.translate(), TranslationKeys.ACCOUNTROOT_FS_ERROR_DIALOG_MESSAGE_LOSTFOUND.translate());
								super.getAccount().getApi().moveRealFolder(folder.getRemoteFolder(), lost.getRemoteFolder());
							}

							return null;
						}

					};

					try {
						ApiQueue.getInstance().addWait(action);
						folder.setParent(this.foldersById.get(af.getParentId()));
						if (folder.getParent() == null) {
							throw new RuntimeException("Folder Structure error (could not restore)");
						}
						folder.getParent().getSubFolders().add(folder);
						folder.getParent().getChildren().add(folder);
						this.allNodes.add(folder);
						folder.getParent().sortChildren();
					} catch (final Throwable e2) {
						Log.exception(e2);
						this.foldersById.remove(folder.getId());
					}
				}

			}
			if (exception != null) {
				throw exception;
			}
			return folders.toArray(new Folder[] {});
		} catch (final Throwable e) {
			throw new RfsFolderException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public synchronized void saveFolder() throws RfsFolderException {
		this.saveFolders((RfsFolder[]) null);

		Log.L.info(TranslationKeys.ACCOUNTROOT_SYNCHRONIZED_PREMIUM.translate(this.getAccount().getApi().getAuthLogin()));

	}

	@Override
	public void saveFolders(final RfsFolder... folder) throws RfsFolderException {
		// The API job is started from inside an RfsQueue job, and event 4 fires from that job
		// after the API job's addWait returns. A null or empty argument syncs all folders.
		final RfsQueueAction<Object, Exception> item = new RfsQueueAction<Object, Exception>() {

			@Override
			public Object run() throws Exception {
				final ApiQueueAction<Object, ApiException> item = new ApiQueueAction<Object, ApiException>(RootFolder.this.getOwner().getAccount()) {
					@Override
					public Object run() throws ApiException {

						RootFolder.this.loadFolderTree();
						/*
						 * refresh folders first, then update the files
						 */
						RootFolder.this.syncFolderContents(folder);

						// Logs one line per named folder; a full sync logs nothing here, as
						// saveFolder logs it.
						if (folder != null) {
							for (final RfsFolder rfsFolder : folder) {
								if (rfsFolder != null) {
									Log.L.info(TranslationKeys.ACCOUNTROOT_SYNCHRONIZED_FILE_FOLDER_LIST_OF.translate(rfsFolder.getPath()));
								}
							}
						}
						return null;
					}
				};
				ApiQueue.getInstance().addWait(item);
				RootFolder.this.getOwner().getEventBus().fireEvent(new Event(RootFolder.this, 4));
				return null;
			}

		};
		try {
			RfsQueue.getInstance().addWait(item);

		} catch (final Throwable e) {
			// Anything RfsQueue.addWait throws is rewrapped as RfsFolderException.
			throw new RfsFolderException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public String getPath() {
		// For a parent whose toString is "/" and account name "acc1" this gives "/acc1/"; an
		// unattached root gives "/".
		return (this.getParent() == null) ? "/" : this.getParent().toString() + this.getAccount().getAccountName() + "/";
	}

	@Override
	public String toString() {
		return (this.getParent() == null) ? "/" : this.getParent().toString() + this.getAccount().getAccountName() + "/";
	}

	public RfsFile getFileById(final int ID) {
		// Null when no sync has recorded a file with this id.
		return this.filesById.get(ID);
	}
}
