/*
 * Stand-in for the WPS Office SDK's OfficeInputStream (cn.wps.moffice.client): the stream WPS
 * hands to a client to read a saved document from (com.ue.asf.wps.util.EncryptClass.saveFile).
 * Called members only.
 */
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeInputStream {

	/** Reads up to buffer.length bytes; their number goes in length[0]. Below 0 at the end. */
	int read(byte[] buffer, int[] length) throws RemoteException;
}
