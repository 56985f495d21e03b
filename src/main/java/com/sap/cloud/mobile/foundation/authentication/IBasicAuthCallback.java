package com.sap.cloud.mobile.foundation.authentication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback used internally by {@link BasicAuthDialogAuthenticator} to send credential data from
 * an activity back to a {@link BasicAuthDialogAuthenticator} object.
 */
public interface IBasicAuthCallback extends IInterface {
  /**
   * Send credentials provided by user to authenticate an authentication challenge.
   * @param username Username to send
   * @param password Password to send
   * @throws RemoteException if interface could not be accessed
   */
  void credentials(String username, String password) throws RemoteException;

  /**
   * Class that allows another process communicate with an instance of this class.
   */
  abstract class Stub extends Binder implements IBasicAuthCallback {
    /**
     * The Proxy writes this descriptor as the interface token, and onTransact enforces it. It is
     * also the key for queryLocalInterface, so both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.sap.cloud.mobile.foundation.authentication.IBasicAuthCallback";
    /**
     * Both Stub and Proxy must use this code. FIRST_CALL_TRANSACTION is the lowest code reserved
     * for user-defined calls.
     */
    static final int TRANSACTION_credentials = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      // Registering this object lets queryLocalInterface return it in the same process, so
      // asInterface skips marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns from an {@link IBinder} with connection to AIDL to an instance of {@link IBasicAuthCallback}.
     * @param iBinder binder to turn into interface
     * @return interface object. Either {@link Proxy} or {@link IBasicAuthCallback} depending on location.
     */
    public static IBasicAuthCallback asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      } else {
        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof IBasicAuthCallback) {
          return (IBasicAuthCallback) iInterface;
        } else {
          return new Proxy(iBinder);
        }
      }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query for this binder.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;

        case TRANSACTION_credentials:
          data.enforceInterface(DESCRIPTOR);
          // The read order must match Proxy.credentials: username first, then password.
          String username = data.readString();
          String password = data.readString();

          this.credentials(username, password);
          // Pairs with reply.readException in Proxy, which then returns normally.
          reply.writeNoException();
          return true;

        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    /** {@inheritDoc} */
    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IBasicAuthCallback {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        this.mRemote = remote;
      }

      /** {@inheritDoc} */
      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      /**
       * Get the interface descriptor string of this interface.
       * @return interface descriptor string of this interface.
       */
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /** {@inheritDoc} */
      @Override
      public void credentials(String username, String password) throws RemoteException {
        // Pooled parcels are recycled in the finally block even when transact throws.
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeString(username);
          parcel.writeString(password);
          // Flag 0 is a two-way call, so the caller blocks until the remote onTransact returns.
          this.mRemote.transact(Stub.TRANSACTION_credentials, parcel, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          parcel.recycle();
        }

      }
    }
  }
}
