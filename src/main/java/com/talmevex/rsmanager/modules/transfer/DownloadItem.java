/*
 * Wraps one RsDownloader as a TransferTask and translates the downloader's states into the task's
 * state machine and a status text. The constructor looks up the remote file in every account's
 * root folder, builds the downloader and registers this item as both its event and its state
 * listener. Downloader state changes arrive in onStateChange, which sets the status and task state
 * and then calls onStateUpdate to recompute the cached progress. Name conflicts arrive in
 * onDownloadEvent, which asks the user through dialogs.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.api.FileUrls;
import com.talmevex.exceptions.ApiWarningException;
import com.talmevex.filesystem.RfsFile;
import com.talmevex.filesystem.RootFolder;
import com.talmevex.api.model.FileInfo;
import com.talmevex.download.ConflictEvent;
import com.talmevex.download.DownloadEvent;
import com.talmevex.download.DownloadListener;
import com.talmevex.download.RsDownloader;
import com.talmevex.rsmanager.controlling.accounts.AccountController;
import com.talmevex.rsmanager.controlling.accounts.AccountController2;
import com.talmevex.rsmanager.gui.FileExistsDialog;
import com.talmevex.rsmanager.localization.TranslationKeys;
import com.talmevex.rsmanager.modules.explorer.ExplorerController;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.appwork.controlling.State;
import org.appwork.controlling.StateEvent;
import org.appwork.controlling.StateEventListener;
import org.appwork.controlling.StateMachine;
import org.appwork.utils.formatter.TimeFormatter;
import org.appwork.utils.logging.Log;
import org.appwork.utils.swing.dialog.Dialog;

public class DownloadItem extends TransferTask implements DownloadListener, StateEventListener {
	private final AccountController account;
    private final RsDownloader transfer;

    /**
     * Cached percentage, recomputed only in onStateUpdate or restored through the constructor;
     * getProgress returns it as is.
     */
    private int progress;
    
    /**
     * Matching RfsFile from an account's root folder, or null if none was found. onFileReady can
     * set it later, and onStateUpdate notifies it of changes.
     */
    private RfsFile rfsFile;
	private String statusString;

    public DownloadItem(File localFile, FileInfo remoteFile, AccountController account) {
        this(localFile, remoteFile, account, 0, null, null);
    }

    /**
     * The progress, state and status arguments restore a saved item; the short constructor passes
     * 0 and nulls for a new one.
     */
    public DownloadItem(File localFile, FileInfo remoteFile, AccountController account, int progress, State state, String statusString) {
    	rfsFile = null;
    	this.account=account;
    	// Every account's root folder is searched by file id, and the first hit wins. Its API file
    	// then replaces the passed remoteFile, while the downloader still uses the given account's
    	// API.
    	for (AccountController acc : AccountController2.getInstance().getAccounts()){
    		rfsFile = (RfsFile) RootFolder.forAccount(acc).getFilesById().get(remoteFile.getFileId());
    		if (rfsFile != null ){
    			remoteFile = rfsFile.getApiFile();
    			break;
    		}
    	}
        transfer = new RsDownloader(localFile, account.getApi(), remoteFile);
        transfer.getEventSender().addListener(this);
        transfer.getStateMachine().addListener(this);
        // A restored state is forced into the task machine and the item is then set to
        // stoppedState. With a null state the machine is left as it is.
        if (state != null){
        	stateMachine.forceState(state);
        	stateMachine.setStatus(stoppedState);
        }
        		
        this.statusString = statusString;
        this.progress = progress;
    }
    /**
     * Two items are equal when they share the local destination and the remote file id. hashCode
     * combines the same two values, so equal items hash alike.
     */
    public boolean equals(Object o){
        if (o == null || !(o instanceof DownloadItem)) return false;
        if (this == o) return true;
        if (this.getLocalFile().equals(((DownloadItem)o).getLocalFile()) && 
        		this.getRemoteFile().getFileId() == ((DownloadItem)o).getRemoteFile().getFileId()) return true;
        return false;
        
    }
    public AccountController getAccount() {
		return  account;
	}

    @Override
    public String getAccountName() {
    	
        return transfer.getAccount().getUsername();
    }

    @Override
    public String getLabel() {
        return TranslationKeys.DOWNLOAD_DOWNLOAD.s();

    }

    @Override
    public String getFolderName() {
        return transfer.getDestination().getParent();
    }

    /**
     * Remaining time in seconds, 0 if it can not be calculated
     */
    public long getEta() {
        long speed = getSpeed();
        if (!isRunning() || speed == 0 || transfer.getFileSize() == 0) return 0;
        // Example: a size of 10,000,000 bytes, a part file of 4,000,000 bytes and a speed of
        // 200,000 bytes per second give 6,000,000 / 200,000 = 30 seconds. Integer division drops
        // fractions, and a part file longer than the size clamps the remainder to 0.
        long left = Math.max(0,transfer.getFileSize()-transfer.getPartFile().length());
        return left/(speed);
    }

    @Override
    public String getEtaText() {
        // Unlike getEta, each case that cannot be computed gets its own text: empty when not
        // running, never at zero speed and unknown when the size is 0.
        if (!isRunning()) return "";
        long speed = getSpeed();
        if (speed == 0) return "never";
        if (transfer.getFileSize() == 0) return "unknown";
        long left = Math.max(0,transfer.getFileSize()-transfer.getPartFile().length());

        return TimeFormatter.formatSeconds(left/(speed),0);
    }

    @Override
    public String getType() {
        return "download";
    }

    public File getLocalFile() {
        return transfer.getDestination();
    }

    public String getFileName(){
        return transfer.getDestination().getName();
    }

    public File getPartFile() {
    	return transfer.getPartFile();
    }

    
	
    public int getProgress() {
    	return progress;
    }
   

    public FileInfo getRemoteFile() {
        return transfer.getRemoteFile();
    }

    @Override
    public RfsFile getDownloadFile() {
       return rfsFile;
    }

    
    

    /**
     * Returns the downloader's total file size, not the bytes received so far; onStateUpdate uses
     * it as the divisor for progress.
     */
    @Override
    public long getBytesLoaded() {
    	
    	return transfer.getFileSize();
    }
    public long getDownloadedBytes(){
    	if (transfer.getPartFile().exists()){
    		return transfer.getPartFile().length();
    	} else {
    		return  getLocalFile().length();
    	}
    }
    
 

    
    public String getUrlText() {
    	// The remote file is looked up through the explorer. When it is not found there the text
    	// is empty; otherwise it is the path of the file's parent folder.
    	RfsFile rfsFile = ExplorerController.getInstance().findFile(transfer.getRemoteFile());
        return rfsFile==null?"":rfsFile.getParent().getPath();
    }
   
    /**
     * BinÄres bytes / sekunde
     */
    @Override
    public long getSpeed() {
        return transfer.getSpeed();
    }

    @Override
    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public String getStatusMessage() {
        return statusString==null?"":statusString;
    }

    @Override
    public int hashCode() {
        return (getLocalFile().toString()+getRemoteFile().getFileId()).hashCode();
    }

    /**
     * Only event id 1000 is handled; every other event is ignored.
     */
    public void onDownloadEvent(DownloadEvent event) {
        switch (event.getEventID()) {
            // name conflict at the destination
            case 1000:
                // An existing part file takes precedence: the conflict gets action 1 and no dialog
                // is shown. The user is asked only when there is no part file but the destination
                // exists.
                if (transfer.getPartFile().exists() ) {
                	if (event instanceof ConflictEvent ) ((ConflictEvent) event).setAction(1);                	
                } else if (transfer.getDestination().exists()) {
                	// The loop ends once the event carries a file that does not exist yet, or
                	// after a choice that breaks out of the switch. Choices that set a new file
                	// continue, so the new name is checked again. An unknown choice or an
                	// IOException shows the dialog again.
                	while (true){
	                	if (((ConflictEvent) event).getFile() != null && !((ConflictEvent) event).getFile().exists()){
	                		break;
	                	}
	                	try {
	                		final FileExistsDialog dialog;
	                		Dialog.getInstance().showDialog(dialog=new FileExistsDialog( 
	                				transfer.getDestination()));
	                		switch(dialog.getChosenAction()){
	                		case 0:
	                			((ConflictEvent) event).setAction(2);
	                			break;
	                		case 1:
	                			((ConflictEvent) event).setAction(4);
	                			break;
	                		case 2:
	                			// The chooser opens at the destination. Action 3 is set before the
	                			// result is known, and an empty or cancelled choice leaves the
	                			// loop with the file unchanged.
	                			File[] destFiles = Dialog.getInstance().showFileChooser("adddownloads", TranslationKeys.DRAGDROPHANDLER_CHOOSE_DESTINATION.s(), 0, null, false, 1,transfer.getDestination());                                             
			                	((ConflictEvent) event).setAction(3);
			                	if (destFiles == null || destFiles.length ==0) break;
			                	File dest = destFiles[0];
			                	((ConflictEvent) event).setFile(dest);
	                			continue;
	                		case 3:
	                			((ConflictEvent) event).setAction(3);
	                			((ConflictEvent) event).setFile(new File(transfer.getDestination().getParentFile(),dialog.getNewName()));
	                			continue;
	                		default:
	                			continue;
	                		}
	                		break;
	                		
	                	} catch (IOException e){
	                		e.printStackTrace();
	                	}
                	}
                } 
            	
        }
        
    }

    

    /**
     * Maps each downloader state to a status text and a task state. The early returns for started
     * and running still pass through the finally block, so progress is recomputed after every
     * state change, even when an exception was logged.
     */
    public void onStateChange(StateEvent event) {
    	
        try {
            if (event.getNewState() == RsDownloader.STATE_STARTED) {
                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_STARTED.s();
                stateMachine.setStatus(runningState);
                
                return;
            } else if (event.getNewState() == RsDownloader.STATE_CANCELED) {
            	statusString="";
                Log.L.info(getFileName() + TranslationKeys.DOWNLOAD__STOPPED_TRANSFER.s());
                stateMachine.setStatus(canceledState);

            } else if (event.getNewState() == RsDownloader.STATE_SUCCESSFUL) {
                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_SUCCESSFULL.s();
                stateMachine.setStatus(successState);

            } else if (event.getNewState() == RsDownloader.STATE_SUCCESSFUL_NOHASHCHECK) {
                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_SUCCESSFULL_WITHOUTHASHCECK.s();
                stateMachine.setStatus(successState);

            } else if (event.getNewState() == RsDownloader.STATE_FAILED) {
            	// Without a cause the generic failed text is used. With a cause, two known
            	// messages map to translated texts, and any other message is shown as it is and
            	// logged as unknown.
            	if (event.getStateMachine().getCause(event.getNewState()) != null){
	                Log.L.info(getFileName() + TranslationKeys.DOWNLOAD__DOWNLOAD_FAILED_BECAUSE.s() + event.getStateMachine().getCause(event.getNewState()).getMessage());
	                final String message = event.getStateMachine().getCause(event.getNewState()).getMessage();
	                
	                if (TranslationKeys.RSDOWNLOAD_FILE_NOT_FOUND.s().equals(message)) {
	                    statusString = TranslationKeys.RSDOWNLOAD_FILE_NOT_FOUND.s();
	                }else if ("This is no secure connection! You enabled forced SSL downloading.".equals(message)) {
	                    statusString = TranslationKeys.DOWNLOAD_ERROR_NO_SECURE_CON.s();
	                } else{
	                	statusString = event.getStateMachine().getCause(event.getNewState()).getMessage();
	                	Log.L.warning("Unknown errormesage: " + message);
	                }
	                
		              
		                
			            // A timeout or API warning cause replaces the status with the timeout
			            // text. The shared lock and paused flag let only the first such failure
			            // log and show the error dialog; later ones just set their status while
			            // the flag stays true.
			            synchronized(RemoteUploadShared.LOCK) {
			            	if (event.getStateMachine().getCause(event.getNewState()) instanceof SocketTimeoutException || event.getStateMachine().getCause(event.getNewState()) instanceof ApiWarningException){
			        			statusString = TranslationKeys.DOWNLOAD_TIMEOUT.s();
                 				if (! RemoteUploadShared.paused){
			        				RemoteUploadShared.paused = true;
			        				Log.L.info("Error occured: " + event.getStateMachine().getCause(event.getNewState()).getMessage());
			        				Dialog.getInstance().showErrorDialog(TranslationKeys.ERROR_SOCKETTIMEOUT.s());
			        			}
			        		}
				                
				       } 
            	} else {
	                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_FAILED.s();
            	}
            	stateMachine.setStatus(failedState);
                

            } else if (event.getNewState() == RsDownloader.STATE_RESOLVE_NAME_CONFLICTS) {

                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_NAMECONFLICTS.s();
                stateMachine.setStatus(runningState);
            } else if (event.getNewState() == RsDownloader.STATE_RUNNING) {

                statusString = TranslationKeys.DOWNLOAD_ONRSDOWNLOADEVENT_STARTED.s();
                stateMachine.setStatus(runningState);
                
                return;
            } else if (event.getNewState() == RsDownloader.STATE_STOPPED) {
            	
            	
                try {
                	// Uses the downloader's history to log a success or failure line with the
                	// remote file URL. An exception while building that line is logged and does
                	// not stop the move to stoppedState.
                	if (event.getStateMachine().hasPassed(RsDownloader.STATE_SUCCESSFUL)) {

                		Log.L.info(TranslationKeys.DOWNLOAD_LOG_SUCCESSFULL_TRANSFER.s(FileUrls.getFileUrl(transfer.getRemoteFile(), false),transfer.getDestination().getParent()));

                	} else if (event.getStateMachine().hasPassed(RsDownloader.STATE_FAILED)) {

                		Log.L.info(TranslationKeys.DOWNLOAD_LOG_FAILED_TRANSFER.s(FileUrls.getFileUrl(transfer.getRemoteFile(), false)));

                	}
                } catch (Exception e) {
                	Log.exception(e);
                }

                stateMachine.setStatus(stoppedState);
                
            } 
        } catch (Exception e) {
            Log.exception(e);
        } finally {
        	onStateUpdate(null);
        }
    }
    /**
     * Progress is 100 times the bytes on disk divided by the total size, using the destination
     * file once successState was reached and the part file before that. Example: a size of 2000
     * and a 500 byte part file give 25; a size of 0 or less gives 0.
     */
    public void onStateUpdate(StateEvent event){
    	if (stateMachine.hasPassed(successState)){
    		progress =(int)(getBytesLoaded()<=0? 0:((100*transfer.getDestination().length())/getBytesLoaded()));
    	} else {
    		progress =(int)(getBytesLoaded()<=0? 0:((100*transfer.getPartFile().length())/getBytesLoaded()));
    	}
    	// The matching RfsFile, if known, and this item's state listeners are then notified.
    	if (rfsFile!=null) rfsFile.notifyChange();
    	stateMachine.fireUpdate(null);
    }

    @Override
    public void reset() {
    	stateMachine.reset();
        transfer.getStateMachine().reset();
    }

	public void onFileReady(RfsFile file) {
		rfsFile = file;
		
	}

	@Override
	protected void runTransfer() {
		// startedState is set before transfer.start(), so the downloader's own STARTED state later
		// moves the task on to runningState through onStateChange.
		stateMachine.setStatus(startedState);
		transfer.start();
		
	}

	

	@Override
	protected void cancelTransfer() {
		// Only a running item is cancelled. The task is marked canceled before the downloader is
		// told, and the downloader's later CANCELED state clears the status.
		if (isRunning()) {
            stateMachine.setStatus(canceledState);
			transfer.cancel();		
        }
	}

	
}
