/*
 * Streams a successful HTTP response body into a local file, starting at a given byte offset, so a
 * download can be resumed or paused. sendResponseMessage does the reading and writing, and it
 * posts prepare, progress, paused, failure and finish messages through the inherited sendMessage
 * and obtainMessage. handleSelfMessage turns each of these messages into the matching
 * IDownloadListener callback and passes any other type to the base class. A volatile flag set in
 * the constructor and cleared by stopDownloading is checked once per chunk, so another caller can
 * stop the loop between chunks.
 */
package com.prirator.common.http;

import android.os.Message;

import com.prirator.common.http.download.IDownloadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class DownloadHttpResponseHandler extends AsyncHttpResponseHandler{
	/**
	 * This is the file offset where writing begins. It is also added to both sides of the progress
	 * ratio, so bytes that are already on disk count as done.
	 */
	private int startPos = 0;
	/**
	 * This flag is read in the read loop and cleared by stopDownloading. Volatile makes a clear
	 * from another thread visible to the loop.
	 */
	private volatile boolean isDownloading=false;
	/**
	 * Holds the last computed percentage, which is reported again when a pause is handled.
	 */
	private int progress = 0;
	private String localFilePath;
	private String downloadUrl; 
	
	private IDownloadListener downloadListener;
	
	private static final int PROGRESS_CHANGED = 5;
	private static final int PREPARE_MESSAGE = 6;
	private static final int PAUSED_MESSAGE = 7;
	
	/**
	 * Counts only the bytes written by the current response, not including startPos. It is reset
	 * to 0 before each body is read.
	 */
	int mCompleteSize = 0;
	/**
	 * Creates a handler that writes the response body into the local file,
	 * starting at the given position.
	 */
	public DownloadHttpResponseHandler(int startPos,String localFilePath,String downloadUrl, IDownloadListener downloadListener) {
		this.startPos = startPos;
		this.localFilePath = localFilePath;
		this.downloadUrl = downloadUrl;
		this.downloadListener = downloadListener;
		isDownloading = true;
	}
	public boolean isDownloading(){
		return isDownloading;
	}
	
	public void stopDownloading(){
		isDownloading = false;
	}
	
	@Override
	public void onFinish() {
		// The listener receives the bytes written in this response plus the target path.
		downloadListener.onFinished(mCompleteSize,localFilePath);
	};
	
	@Override
	public void onStart() {
		downloadListener.onStarted();
	}

	@Override
	public void onFailure(FailureCode failureCode) {
		downloadListener.onFailure();
	}
	
	private String getTwoPointFloatStr(float value) { 
		// Rounds to two decimals so the percentage has whole steps. For example, 0.4 gives "0.40",
		// which becomes 40 after the multiplication below.
		DecimalFormat fnum = new DecimalFormat("0.00"); 
		return fnum.format(value); 
		
	}  
	
	private void sendPausedMessage(){
		sendMessage(obtainMessage(PAUSED_MESSAGE, null));
	}
    
	private void sendProgressChangedMessage(int progress){
		sendMessage(obtainMessage(PROGRESS_CHANGED, new Object[] {
                progress }));
	}
	 
	protected void sendFailureMessage(FailureCode failureCode) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
	                failureCode }));
	}

	/**
	 * Sent before reading starts, with the content length of the response
	 * 
	 * @param length
	 * @param downloadUrl
	 */
	protected void sendPrepareMessage(long length, String downloadUrl) {
		sendMessage(obtainMessage(PREPARE_MESSAGE, new Object[] { length, downloadUrl}));
	}

	protected void handlePausedMessage() {
		// Uses the field values at the time the message is handled, not at the time it was sent.
		downloadListener.onPaused(progress,mCompleteSize,downloadUrl);
	}
	
	protected void handlePrepareMessage(long length,String downloadUrl) {
		downloadListener.onPrepared(length,downloadUrl);
	}
	
	protected void handleProgressChangedMessage(int progress) {
		downloadListener.onProgressChanged(progress,downloadUrl);
	}
	 
	@Override
	protected void handleFailureMessage(FailureCode failureCode) {
		onFailure(failureCode);
	}
 
	/**
	 * Payload messages carry an Object[] in msg.obj. The paused message carries null, so it is
	 * never cast.
	 */
	protected void handleSelfMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
        case FAILURE_MESSAGE:
            response = (Object[]) msg.obj;
            handleFailureMessage((FailureCode) response[0]);
            break;
        case PREPARE_MESSAGE:
            response = (Object[]) msg.obj;
            // String.valueOf turns a null URL into the text "null" instead of failing.
            handlePrepareMessage((Long) response[0],String.valueOf(response[1]));
            break;
        case PAUSED_MESSAGE:
        	handlePausedMessage();
        	break;
        case PROGRESS_CHANGED:
            response = (Object[]) msg.obj;
            handleProgressChangedMessage((Integer) response[0]);
            break;
        default:
            super.handleSelfMessage(msg);
            break;
        }
    }
	
	@Override
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Any status of 300 or above, redirects included, fails without touching the file.
		if (status.getStatusCode()>=300) {
            sendFailureMessage(FailureCode.HttpResponse);
        } else {
            InputStream is = null;
            RandomAccessFile randomAccessFile = null;
            mCompleteSize = 0;
            try {
                HttpEntity temp = response.getEntity();
                long length =0;
                // A negative value means the length is unknown. In that case the progress check
                // below is never true, so no progress messages are sent.
                length = temp.getContentLength();
                is = temp.getContent();
                sendPrepareMessage(length,downloadUrl);
               
                byte[] buffer = new byte[4096];
                int length_r = -1;
                int times = 0;
                boolean isBroken = false;
                // Mode "rwd" creates the file if it is missing and writes each content update to
                // storage synchronously.
                randomAccessFile = new RandomAccessFile(localFilePath, "rwd");
                // Seeking to startPos puts resumed data after the bytes already saved.
                randomAccessFile.seek(startPos);
                while((length_r = is.read(buffer))!=-1){
                	// The flag is checked after a chunk is read and before it is written, so that
                	// chunk is dropped. The pause path skips the finish message.
                	if(!isDownloading){
                		isBroken = true;
                		sendPausedMessage();
                		break;
                	}
                	randomAccessFile.write(buffer,0,length_r);
                	mCompleteSize+=length_r;
                	// This reduces to mCompleteSize < length, so no progress is sent once the body
                	// is complete. For example, startPos 1000, length 4000 and 1000 bytes written
                	// give 2000/5000, which is 40.
                	if((startPos+mCompleteSize)<(startPos+length)){
                		progress = (int) (Float.parseFloat(getTwoPointFloatStr((float)(startPos+mCompleteSize)/(startPos+length)))*100);
                		// report progress only every 30 chunks to limit message traffic
                		if(times%30==0 || progress==100){
                    		sendProgressChangedMessage(progress);
                    	}
                	}
                	// Counts chunks. The first chunk (times 0) always reports progress.
                	times++;
                }
                // The flag is cleared after a normal end too, so isDownloading() returns false
                // once the loop exits.
                stopDownloading();
                if(!isBroken){
                	sendFinishMessage();
                }
            }catch (IOException e) {
            	// Bytes already written stay in the file, and mCompleteSize keeps their count.
            	sendFailureMessage(FailureCode.IO);
            	stopDownloading();
                e.printStackTrace();
            }  finally {
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (IOException e) {
					// A failure while closing only clears the flag. No failure message is sent.
					stopDownloading();
					e.printStackTrace();
				}
			}
        }
	}
}
