/*
 * Loads an image response into an ImageView. sendResponseMessage requires exactly one Content-Type
 * header, buffers the whole body into a byte array, and posts a success message for statuses below
 * 300 or a failure message otherwise. handleSelfMessage unpacks these messages, and onSuccess
 * decodes a downsampled bitmap from the bytes and sets it on the view.
 */
package com.prirator.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import com.prirator.common.BitmapOptionUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ImageHttpResponseHandler extends AsyncHttpResponseHandler{
	private ImageView imageView;
	
	public ImageHttpResponseHandler(ImageView imageView) {
		this.imageView  = imageView ;
	}
	
	public void onSuccess(byte[] binaryData) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills in the image dimensions and allocates no pixels.
		// computeSampleSize uses those dimensions.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(binaryData, 0,
				binaryData.length, opts);
		opts.inSampleSize = BitmapOptionUtils.computeSampleSize(opts, -1, 256 * 1024);
		// The second decode uses the computed sample size to build the real bitmap.
		opts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
				binaryData.length, opts);
		// BitmapFactory returns null for bytes it cannot decode, and that null is passed to the
		// view as is.
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * The status code is ignored, and only the bytes are used.
	 */
	public void onSuccess(int statusCode, byte[] binaryData) {
		onSuccess(binaryData);
	}
	
	protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
                statusCode, responseBody}));
    }
	
	protected void sendFailureMessage(FailureCode failureCode) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
	                failureCode }));
	}

	protected void handleSuccessMessage(int statusCode, byte[] responseBody) {
		onSuccess(statusCode, responseBody);
	}
	
	@Override
	protected void handleFailureMessage(FailureCode failureCode) {
		onFailure(failureCode);
	}
	
	protected void handleSelfMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
        case SUCCESS_MESSAGE:
            response = (Object[]) msg.obj;
            handleSuccessMessage(((Integer) response[0]).intValue(), (byte[]) response[1]);
            break;
        case FAILURE_MESSAGE:
            response = (Object[]) msg.obj;
            handleFailureMessage((FailureCode) response[0]);
            break;
        default:
            super.handleSelfMessage(msg);
            break;
        }
    }

	@Override
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		Header[] contentTypeHeaders = response.getHeaders("Content-Type");
		byte[] responseBody = null;
		// Zero or several Content-Type headers cause a failure before the body is read.
		if (contentTypeHeaders.length != 1) {
            //malformed/ambiguous HTTP Header, ABORT!
            sendFailureMessage(FailureCode.HttpResponse);
        } else {
        	HttpEntity temp = null;
        	HttpEntity entity = null;
        	try {
				temp = response.getEntity();
				// With no entity, the body stays null.
				if(temp != null){
					// BufferedHttpEntity reads the whole stream into memory before it is turned
					// into bytes.
					entity = new BufferedHttpEntity(temp);
					responseBody = EntityUtils.toByteArray(entity);
				}
			} catch (IOException e) {
				sendFailureMessage(FailureCode.IO);
				// The early return keeps a read error from also sending a success or status
				// failure.
				return;
			}
			// The body has already been read at this point. For statuses of 300 or above it is
			// discarded.
			if (status.getStatusCode() >= 300) {
				sendFailureMessage(FailureCode.HttpResponse);
			} else {
				sendSuccessMessage(status.getStatusCode(), responseBody);
			}
        }
	}
}
