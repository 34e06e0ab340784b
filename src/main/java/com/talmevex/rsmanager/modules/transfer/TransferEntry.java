/*
 * Pairs a local file with a remote file and remembers the local file's MD5 and modification time,
 * so edits can be detected. It owns at most one replacement upload at a time, which it retries a
 * limited number of times when it fails.
 */
package com.talmevex.rsmanager.modules.transfer;

import com.talmevex.exceptions.ApiException;
import com.talmevex.filesystem.RfsFile;

import com.sun.istack.internal.Nullable;

import java.io.File;

import org.appwork.utils.Hash;
import org.appwork.utils.logging.Log;

public class TransferEntry {
	private String md5;
	private long time;
	private final File localFile;
	private final RfsFile remoteFile;
	private long lastModified;
	private UploadJob replaceTask;
	public TransferEntry(File locFile,RfsFile file){
		md5 = null;
		time = 0;
		localFile = locFile;
		remoteFile = file;
		time = System.currentTimeMillis();
		updateChecksum();


	}
	/**
	 * The upload is created lazily and started at once, so repeated calls return the same task
	 * until clearTask drops it.
	 */
	public synchronized UploadJob getReplaceTask(){
		if (replaceTask == null){
			replaceTask = new UploadJob(localFile,remoteFile,null,null,true);
			replaceTask.setDeleteOnExit(true);
			TransferController.getInstance().startTransfer(replaceTask);
		}
		return replaceTask;
	}
	@Nullable
	public String getMd5(){
		return md5;
	}
	public long getCreatedTime(){
		return time;
	}
	public File getLocalFile(){
		return localFile;
	}
	public RfsFile getRemoteFile(){
		return remoteFile;
	}
	/**
	 * The cheap timestamp check runs first, and the hash is computed only when the time changed. A
	 * failed hash leaves currentMd5 null, which counts as modified; a touched but unchanged file
	 * does not count.
	 */
	public boolean isModified(){
		 final long currentModified = localFile.lastModified();

         if (currentModified != lastModified) {
             String currentMd5 = null;

              try {
            	  currentMd5 =  Hash.getMD5(localFile);
              } catch (Throwable e) {
            	  Log.exception(e);
              }
              if (getMd5() == null || !getMd5().equals(currentMd5)) {
                 return true;
              }
         } 
		return false;

	}
	public boolean isExpired(){
		if (retries <= 0) return true;
		return false;
	}
	/**
	 * Failed replacement attempts left; each retry call uses one, and isExpired reports true at 0.
	 */
	private int retries = 10;
	/**
	 * With no task the entry is ready. A finished task that did not succeed is cleaned up through
	 * retry, and the entry is then ready only if the task's machine is back in its start state.
	 */
	public synchronized boolean isReady(){
		if (replaceTask == null) return true;
		if (replaceTask.getStateMachine().isFinal() && !replaceTask.getStateMachine().hasPassed(TransferTask.successState)){
			retry();
			
		}
		return replaceTask.getStateMachine().isStartState();
	}
	public synchronized void clearTask(){
		TransferController.getInstance().stopTransfer(replaceTask);
		replaceTask = null;
		
	}
	/**
	 * Takes a new baseline. The timestamp is stored before hashing, and a hash failure is logged
	 * and keeps the old md5.
	 */
	public void updateChecksum(){
		lastModified = localFile.lastModified();
        try {
        	 md5 =  Hash.getMD5(localFile);
      } catch (Throwable e) {
    	  Log.exception(e);
      }
	}
	private void retry(){
		if (retries-- > 0){
			try {
				TransferController.getInstance().cleanupFinished(replaceTask);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}

}
