/*
 * Defines the shared task states and which moves between them are allowed, then gives each task
 * its own StateMachine over that graph. Subclasses supply the actual work through runTransfer and
 * cancelTransfer; startAsync runs that work on a fresh thread, and requestCancel routes to the
 * cancel step. Running, final and retryable are worked out only from the machine's current and
 * past states, so subclasses drive everything by setting a status.
 */
package com.talmevex.rsmanager.modules.transfer;

import java.util.Date;

import com.talmevex.filesystem.RfsFile;

import org.appwork.controlling.State;
import org.appwork.controlling.StateMachine;
import org.appwork.controlling.StateMachineInterface;

/**
 * Base for transfers driven by a StateMachine. Init is the start state and stopped is the final
 * state.
 */
public abstract class TransferTask implements StateMachineInterface {

    /**
     * The State objects and their children are static, so every task instance shares one
     * transition graph; adding a child in the block below changes the allowed moves for all tasks.
     */
    public static final State initState = new State("INIT");

    public static final State startedState = new State("STARTED");

    public static final State runningState = new State("RUNNING");

    public static final State deleteRequestState = new State("DELETE_REQUEST");

    public static final State failedState = new State("FAILED");

    public static final State successState = new State("SUCCESSFULL");

    public static final State canceledState = new State("CANCELED");

    public static final State stoppedState = new State("STOPPED");

    private boolean enabled = true;

    private int retryCounter = 0;

    protected StateMachine stateMachine;

    private boolean deleteOnExit;

    /**
     * Written only by the thread started in startAsync, when runTransfer throws.
     */
    private Exception lastError;

    /**
     * Set when the task object is created; setCreateDate may replace it later.
     */
    private Date createDate = new Date();

    // allowed state transitions
    static {
        // Canceled may still move to failed or success. A delete request can only move on to
        // canceled.
        TransferTask.initState.addChildren(new State[] { TransferTask.startedState, TransferTask.canceledState, TransferTask.deleteRequestState });
        TransferTask.startedState.addChildren(new State[] { TransferTask.runningState, TransferTask.canceledState, TransferTask.deleteRequestState });
        TransferTask.runningState.addChildren(new State[] { TransferTask.failedState, TransferTask.successState, TransferTask.canceledState, TransferTask.deleteRequestState });
        TransferTask.failedState.addChildren(new State[] { TransferTask.stoppedState, TransferTask.deleteRequestState });
        TransferTask.successState.addChildren(new State[] { TransferTask.stoppedState, TransferTask.deleteRequestState });
        TransferTask.canceledState.addChildren(new State[] { TransferTask.stoppedState, TransferTask.deleteRequestState, TransferTask.failedState, TransferTask.successState });
        // Example path for a delete on a running task: running, then delete request, then
        // canceled, then stopped. The block runs once when the class loads, before any constructor
        // builds a machine over these states.
        TransferTask.deleteRequestState.addChildren(new State[] { TransferTask.canceledState });
    }

    public TransferTask() {
        this.stateMachine = new StateMachine(this, TransferTask.initState, TransferTask.stoppedState);
        this.deleteOnExit = false;
    }

    public boolean isResumable() {
        return false;
    }

    public abstract String getAccountName();

    public Date getCreateDate() {
        return createDate;
    }

    public abstract String getLabel();

    public abstract String getFolderName();

    public abstract long getEta();

    public abstract String getEtaText();

    public Exception getLastError() {
        return this.lastError;
    }

    public abstract String getType();

    public abstract String getFileName();

    public abstract int getProgress();

    public int getRetryCounter() {
        return this.retryCounter;
    }

    public RfsFile getDownloadFile() {
        return null;
    }

    public abstract long getBytesLoaded();

    public abstract String getUrlText();

    public abstract long getSpeed();

    public StateMachine getStateMachine() {
        return this.stateMachine;
    }

    public String getStatusMessage() {
        return "";
    }

    public boolean isDeleteOnExit() {
        return deleteOnExit;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Example: running, failed, stopped gives true; running, success, stopped gives false, because
     * success was passed even though the machine is final. A task still in init is not final, so
     * it gives false.
     */
    public boolean isRetryable() {
        // Retryable means the machine is final and never passed success.
        if (this.isFinal() && !this.stateMachine.hasPassed(new State[] { TransferTask.successState })) return true;
        return false;

    }

    public boolean isRunning() {
        // Every state except stopped, init, failed and success counts as running, including
        // canceled and delete request.
        return !this.stateMachine.isState(new State[] { TransferTask.stoppedState, TransferTask.initState, TransferTask.failedState, TransferTask.successState });
    }

    public boolean isFinal() {
        return stateMachine.isFinal();
    }

    /**
     * RemoteUploadTask overrides this to also reset its RemoteUpload's machine, so an override
     * should call super to reset the task's own machine too.
     */
    public void reset() {

        this.stateMachine.reset();
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDeleteOnExit(final boolean deleteOnExit) {
        this.deleteOnExit = deleteOnExit;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setRetryCounter(final int retryCounter) {
        this.retryCounter = retryCounter;
    }

    public void onFileReady(RfsFile file) {

    }

    /**
     * Starts a new thread on each call. Exceptions from runTransfer are kept in lastError and not
     * rethrown.
     */
    public void startAsync() {
        new Thread("Transferthread") {
            @Override
            public void run() {
                try {
                    TransferTask.this.runTransfer();
                } catch (final Exception e) {
                    // Only Exception subclasses are caught; an Error ends the thread without being
                    // stored.
                    TransferTask.this.lastError = e;
                }

            }
        }.start();
    }

    protected abstract void runTransfer();

    /**
     * Delegates straight to the subclass, which decides whether anything is canceled;
     * RemoteUploadTask, for example, acts only while the task counts as running.
     */
    protected void requestCancel() {
        this.cancelTransfer();
    }

    protected abstract void cancelTransfer();

}
