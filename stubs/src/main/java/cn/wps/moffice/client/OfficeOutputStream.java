/*
 * Stand-in for the WPS Office SDK's OfficeOutputStream (cn.wps.moffice.client): the stream a client
 * writes a document into for WPS to open (com.ue.asf.wps.util.EncryptClass.openFile). Called members
 * only.
 */
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeOutputStream {

	void write(byte[] buffer, int offset, int length) throws RemoteException;

	void close() throws RemoteException;
}
