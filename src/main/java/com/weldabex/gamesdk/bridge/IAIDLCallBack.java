/*
 * Carries two calls from one process to another over Binder: main2Web, which passes one JSON
 * string, and finishWebActivity, which passes nothing. Stub.asInterface turns a binder into either
 * the local stub or a Proxy. The Proxy packs the interface token and any arguments into a parcel
 * and sends it under one of two transaction codes. On the receiving side, Stub.onTransact checks
 * the token, unpacks the arguments and calls the matching method. Both sides must agree on the
 * descriptor and on each code, and arguments are read back in the order they were written.
 */
package com.weldabex.gamesdk.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 主进程发送到H5通道
 */
public interface IAIDLCallBack extends IInterface
{
    /**
     * Web side: the page's activity implements the two calls, and onTransact unpacks each incoming
     * parcel into the matching method.
     */
    abstract class Stub extends Binder implements IAIDLCallBack
    {
        /**
         * Written as the token of every outgoing call and checked on arrival. A peer that uses a
         * different string is refused by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.weldabex.gamesdk.bridge.IAIDLCallBack";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registers this stub, so queryLocalInterface finds it and a caller in the same
            // process gets the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.weldabex.gamesdk.bridge.IAIDLCallBack interface,
         * generating a proxy if needed.
         */
        public static IAIDLCallBack asInterface(IBinder obj)
        {
            // A null binder gives a null interface, so callers must check the result before
            // sending.
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process yields the attached stub. The instanceof check stops an
            // unrelated interface that uses the same descriptor from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAIDLCallBack))) {
                return ((IAIDLCallBack) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * The codes follow the order of declaration: main2Web is FIRST_CALL_TRANSACTION + 0 and
         * finishWebActivity is + 1. Changing the order on only one side would send each call to
         * the other method.
         */
        static final int TRANSACTION_main2Web = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_finishWebActivity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_main2Web: {
                    // Rejects a parcel whose token is not this descriptor before its string is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // readString gives back null when the sender wrote null, so main2Web can
                    // receive a null json.
                    _arg0 = data.readString();
                    this.main2Web(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finishWebActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token, so the method is called as soon as the token
                    // has been checked.
                    this.finishWebActivity();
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
        private static class Proxy implements IAIDLCallBack
        {
            /**
             * The other process's binder; both methods send through it.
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
            public void main2Web(String json) throws RemoteException
            {
                // Both parcels come from a pool, and the finally block returns them whether or not
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    // Blocks until the remote side has run main2Web. If the remote process has
                    // died, transact throws a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_main2Web, _data, _reply, 0);
                    // Rethrows in this process any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finishWebActivity() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The parcel holds only the interface token; the transaction code alone tells
                    // the receiver which method to run.
                    mRemote.transact(Stub.TRANSACTION_finishWebActivity, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * The JSON crosses processes as one opaque string, and its structure is left to the receiving
     * implementation.
     */
    void main2Web(String json) throws RemoteException;

    /**
     * Carries no data; the receiver acts on the call alone.
     */
    void finishWebActivity() throws RemoteException;
}
