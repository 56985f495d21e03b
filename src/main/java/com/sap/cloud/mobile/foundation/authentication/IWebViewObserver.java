/*
 * Carries three callbacks that take a Uri, a nullable Uri or nothing across a Binder connection.
 * Proxy packs each call into a Parcel and sends it through a remote IBinder, and Stub unpacks it
 * in onTransact and calls its own abstract method. Both sides must write and read in the same
 * order: the interface token, then for a Uri a presence int (1 or 0) followed by the Uri. Each
 * reply starts with an exception status, and shouldOverrideUrlLoading then adds an int result.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebViewObserver extends IInterface {
    void onNavigationStart(Uri uri) throws RemoteException;

    boolean shouldOverrideUrlLoading(Uri uri) throws RemoteException;

    void onDismiss() throws RemoteException;

    abstract class Stub extends Binder implements IWebViewObserver {
        /**
         * These codes must match on both sides; onTransact's case 1 is this same value.
         */
        static final int TRANSACTION_onNavigationStart = 1;
        static final int TRANSACTION_shouldOverrideUrlLoading = 2;
        static final int TRANSACTION_onDismiss = 3;
        private static final String DESCRIPTOR = "com.sap.cloud.mobile.foundation.authentication.IWebViewObserver";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebViewObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A binder with no local interface registered under DESCRIPTOR is wrapped in a
                // Proxy, so every call then goes through transact.
                return (IWebViewObserver) ((iin instanceof IWebViewObserver) ? (IWebViewObserver) iin : new IWebViewObserver.Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Checks the token that the Proxy wrote with writeInterfaceToken before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 stands for a null Uri: the Proxy writes 0 for a null url, and
                    // here 0 yields null without reading a Uri.
                    Uri navigationUrl = data.readInt() != 0 ? (Uri)Uri.CREATOR.createFromParcel(data) : null;
                    this.onNavigationStart(navigationUrl);
                    reply.writeNoException();

                    return true;

                case TRANSACTION_shouldOverrideUrlLoading:
                    data.enforceInterface(DESCRIPTOR);
                    Uri urlArg0 = data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null;
                    boolean result = this.shouldOverrideUrlLoading(urlArg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;

                case TRANSACTION_onDismiss:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDismiss();
                    reply.writeNoException();
                    return true;

                // Descriptor queries are answered without enforceInterface, because they carry no
                // interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWebViewObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onNavigationStart(Uri url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flag 0 makes a two-way call that waits for the reply parcel.
                    mRemote.transact(TRANSACTION_onNavigationStart, _data, _reply, 0);
                    // Rethrows an exception recorded in the reply, or returns when the remote side
                    // wrote no exception.
                    _reply.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels go back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean shouldOverrideUrlLoading(Uri url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_shouldOverrideUrlLoading, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, following the order in which Stub wrote the
                    // reply.
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public void onDismiss() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the interface token, because this call takes no arguments.
                    mRemote.transact(TRANSACTION_onDismiss, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
