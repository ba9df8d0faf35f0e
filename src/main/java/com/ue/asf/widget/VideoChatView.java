/*
 * Creates a connected pair of local sockets under the name "H264" through init: one end for
 * sending and one accepted end for receiving, both with enlarged buffers. The constructors and the
 * MediaRecorder error and info callbacks have empty bodies, so nothing happens until init is
 * called. closeSockets tears down any earlier pair before a new one is built, and again after a
 * failed setup.
 */
package com.ue.asf.widget;

import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoChatView implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
	private LocalSocket sendSocket;
	private LocalServerSocket serverSocket;
	private LocalSocket receiveSocket;
	
	public VideoChatView() {
		
	}
	
	public VideoChatView(SurfaceView surfaceView, SurfaceHolder surfaceHolder) {
		
	}
	
	public void init() {
		// Closing first means a repeated init releases the old server before a new server is
		// created under the same name.
		closeSockets();
		sendSocket = new LocalSocket();
		try {
			serverSocket = new LocalServerSocket("H264");
			// The connect must come before accept on this single thread, because accept waits for
			// a pending client.
			sendSocket.connect(new LocalSocketAddress("H264"));
			sendSocket.setReceiveBufferSize(500000);
			sendSocket.setSendBufferSize(500000);
			// accept returns the server side of the connection queued by the connect above.
			receiveSocket = serverSocket.accept();
			receiveSocket.setReceiveBufferSize(500000);  
			receiveSocket.setSendBufferSize(500000); 
		} catch (IOException e) {
			// If anything fails, the sockets opened so far are closed and nothing is retried.
			e.printStackTrace();
			Log.e("", "localSocket error:" + e.getMessage());
			closeSockets();
		} 
	}

	private void closeSockets() {
		// Each close has its own try, so a failure on one socket still lets the others close.
		try { if (receiveSocket != null) receiveSocket.close(); } catch (IOException ignored) { }
		try { if (sendSocket != null) sendSocket.close(); } catch (IOException ignored) { }
		try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) { }
		// Clearing the fields makes a second closeSockets call do nothing.
		receiveSocket = null;
		sendSocket = null;
		serverSocket = null;
	}
	
	
	public static void main(String[] args) {

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}
	
	
}
