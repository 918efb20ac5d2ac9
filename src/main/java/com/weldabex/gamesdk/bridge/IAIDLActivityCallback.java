/*
 * Carries one call, main2WebActivity(methodType, paramsJson), from one process to another over
 * Binder. The sending side wraps a remote IBinder in Proxy through Stub.asInterface, and the Proxy
 * writes the interface token, the int and the string into a parcel. The receiving side's
 * Stub.onTransact checks the token, reads the two values in the same order and calls its own
 * main2WebActivity. When asInterface gets a binder from its own process, it returns the local stub
 * and no parcel is made. The descriptor must be the same on both ends, because enforceInterface
 * compares it with the token the Proxy wrote.
 */
package com.weldabex.gamesdk.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主进程回调到H5页面Activity的通道
 */
public interface IAIDLActivityCallback extends IInterface
{
    /**
     * Web side: the page's activity implements main2WebActivity, and onTransact unpacks each
     * incoming parcel into it.
     */
    abstract class Stub extends Binder implements IAIDLActivityCallback
    {
        /**
         * Names this interface in three places: the token written at the start of each outgoing
         * call, the answer to INTERFACE_TRANSACTION, and the key that attachInterface registers
         * the stub under.
         */
        private static final String DESCRIPTOR = "com.weldabex.gamesdk.bridge.IAIDLActivityCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Once the stub is registered, queryLocalInterface can find it, so asInterface on a
            // binder in this process returns the stub itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.weldabex.gamesdk.bridge.IAIDLActivityCallback
         * interface, generating a proxy if needed.
         */
        public static IAIDLActivityCallback asInterface(IBinder obj)
        {
            // A null binder gives a null interface, so callers must check the result before
            // calling through it.
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process yields the attached stub. The instanceof check stops an
            // unrelated interface that uses the same descriptor from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAIDLActivityCallback))) {
                return ((IAIDLActivityCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * This is the code of the interface's only method. The Proxy sends it and onTransact
         * switches on it, so both sides must use the same offset from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_main2WebActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_main2WebActivity: {
                    // Throws before any argument is read if the parcel's leading token is not this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // The read order mirrors the Proxy's write order: the int first, then the
                    // string.
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.main2WebActivity(_arg0, _arg1);
                    // Writes an empty exception header, so readException on the caller's side
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Binder handles its own system codes and returns false for any other unknown
                    // code.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Main-process side. Every call is a synchronous two-way transaction (flags 0).
         */
        private static class Proxy implements IAIDLActivityCallback
        {
            /**
             * The other process's binder; every call from this Proxy goes out through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void main2WebActivity(int methodType, String paramsJson) throws RemoteException
            {
                // Both parcels come from a pool, and the finally block returns them to it whether
                // or not transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(methodType);
                    _data.writeString(paramsJson);
                    // If the remote process has died, transact throws a RemoteException here
                    // instead of returning.
                    mRemote.transact(Stub.TRANSACTION_main2WebActivity, _data, _reply, 0);
                    // Rethrows in this process any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void main2WebActivity(int methodType, String paramsJson) throws RemoteException;
}
