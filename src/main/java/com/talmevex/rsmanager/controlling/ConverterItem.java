package com.talmevex.rsmanager.controlling;

/**
 * Marks the beans TransferController stores in the transfer lists (cfg/DownloadList.ejs, UploadList.ejs, RemoteList.ejs).
 */
public interface ConverterItem {

}
