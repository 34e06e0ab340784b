/*
 * Singleton that watches local files recorded by addEntry and offers to upload them again when
 * they change. A background thread started by the constructor checks every entry about once a
 * second. After a confirmed upload succeeds, the entry takes a new checksum, and entries whose
 * retries ran out are dropped.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.filesystem.RfsFile;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.appwork.utils.logging.Log;
import org.appwork.utils.os.CrossSystem;
import org.appwork.utils.swing.dialog.Dialog;

public class TransferQueue implements Runnable{
	private static final TransferQueue INSTANCE = new TransferQueue(); 
    private final ArrayList<TransferEntry> entries;
    private final Thread t = new Thread(this);
    public static TransferQueue getInstance() {
        return INSTANCE;
    }
    private TransferQueue(){
        entries = new ArrayList<TransferEntry>();
    	t.start();
    }

    public void addEntry(File locFile, final RfsFile file){
        synchronized ( entries ) {entries.add(new TransferEntry(locFile,file));}
        // The file is opened with the system's default handler right after it is recorded.
        CrossSystem.openFile(locFile);
       
    }
    public void run(){
    	try {
	        while (true){
	            try {
	            // The list lock is held for the whole pass, including the confirm dialog, so
	            // addEntry waits until the pass ends.
	            synchronized ( entries ) {
	            	for ( final Iterator<TransferEntry> it = entries.iterator(); it.hasNext();){
	            		final TransferEntry entry = it.next();
	            		if (entry.isReady() && entry.isModified()){
	            			if (Dialog.isOK(Dialog.getInstance().showConfirmDialog(544, TranslationKeys.TRANSFERCONTROLLER_EDIT_UPLOAD_TITLE.s(), TranslationKeys.TRANSFERCONTROLLER_EDIT_UPLOAD_MESSAGE.s(entry.getLocalFile().getName(),entry.getRemoteFile().getId(), entry.getCreatedTime())))){
	            				UploadJob replace = entry.getReplaceTask();
	            				// The callback runs once the upload reaches stoppedState. Only a
	            				// successful upload clears the task and takes the new checksum;
	            				// otherwise the task stays for isReady to retry.
	            				replace.getStateMachine().executeOnceOnState(new Runnable(){
	            					public void run() {
	            						if (replace.getStateMachine().hasPassed(TransferTask.successState)){
	            							entry.clearTask();
			                                entry.updateChecksum();
	            							
	            						}
		
	            					} 
	            				},TransferTask.stoppedState);
	            			}
	                            
	            		} else if (entry.isExpired()){
	            			it.remove();
	            		}
	            	}
	                
	            }
	            } catch ( Exception e ) {
	                // An error in one pass is logged and the loop goes on. The outer catch ends
	                // the thread, for example when the sleep is interrupted.
	                Log.exception(e);
	            }
	            Thread.sleep(1000);
	        }
	    } catch ( Exception e ) {
	        Log.exception(e);
	    }
    }

}
