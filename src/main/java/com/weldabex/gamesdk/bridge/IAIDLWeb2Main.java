/*
 * Binder interface through which one side sends a string, an int action with a string, and two
 * callback binders to an object that may live in another process. Stub is the receiving side:
 * onTransact checks the interface token, reads the arguments from the Parcel and calls the
 * matching abstract method. Proxy is the sending side: it writes the same token and arguments in
 * the same order and calls transact with the matching code. asInterface chooses between the two. A
 * process-wide default implementation takes calls that the remote side does not handle, and
 * Default is a no-op implementation.
 */
package com.weldabex.gamesdk.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * H5发送到主进程通道
 */
public interface IAIDLWeb2Main extends IInterface
{
    abstract class Stub extends Binder implements IAIDLWeb2Main
    {
        /**
         * Proxy writes this token first in every call, and Stub's enforceInterface checks it, so
         * both sides must use the same string; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.weldabex.gamesdk.bridge.IAIDLWeb2Main";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object as the local interface for DESCRIPTOR lets asInterface, when
            // called in the same process, return it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.weldabex.gamesdk.bridge.IAIDLWeb2Main interface,
         * generating a proxy if needed.
         */
        public static IAIDLWeb2Main asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object attached in the Stub constructor only when the
            // binder belongs to this process; for a remote binder it gives null, and calls then go
            // through a Proxy that marshals them.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAIDLWeb2Main))) {
                return ((IAIDLWeb2Main) iin);
            }
            return new Proxy(obj);
        }

        /**
         * Installs the fallback that Proxy uses when transact returns false. Once a non-null impl
         * is stored, any further call throws, even one passing null. A null impl is not stored and
         * returns false, so the call can be made again, and nothing here clears a stored impl.
         */
        public static boolean setDefaultImpl(IAIDLWeb2Main impl)
        {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if ((impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAIDLWeb2Main getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and Proxy and the
         * remote Stub must agree on them. Changing the order or inserting a method on one side
         * only routes calls to the wrong case.
         */
        static final int TRANSACTION_web2Main = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_web2Main2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setAIDLCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setAIDLActivityCallBack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case checks the token, reads the arguments in the order Proxy wrote them, calls
            // the implementation, then writes the no-exception header that Proxy's readException
            // consumes; unknown codes fall to Binder's own handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_web2Main: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.web2Main(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_web2Main2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.web2Main2(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAIDLCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IAIDLCallBack _arg0;
                    // The callback arrives as a binder, and asInterface turns it back into a typed
                    // IAIDLCallBack for the implementation.
                    _arg0 = IAIDLCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setAIDLCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAIDLActivityCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IAIDLActivityCallback _arg0;
                    _arg0 = IAIDLActivityCallback.Stub.asInterface(data.readStrongBinder());
                    this.setAIDLActivityCallBack(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Wraps a binder that belongs to another process. Each method packs its arguments into a
         * pooled Parcel and makes a synchronous transact; flags 0 means the call blocks until the
         * reply arrives.
         */
        private static class Proxy implements IAIDLWeb2Main
        {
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
            public void web2Main(String bundle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(bundle);
                    // transact returns false when the remote side did not handle the code. In that
                    // case, if a default impl is set, the call is replayed on it locally and the
                    // reply is not read. Otherwise readException rethrows any exception the remote
                    // side recorded.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_web2Main, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().web2Main(bundle);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool via obtain, so they are recycled in finally on
                    // every path, including the early return and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void web2Main2(int actionId, String bundle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(actionId);
                    _data.writeString(bundle);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_web2Main2, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().web2Main2(actionId, bundle);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAIDLCallBack(IAIDLCallBack callBack) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callBack != null)) ? (callBack.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAIDLCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAIDLCallBack(callBack);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAIDLActivityCallBack(IAIDLActivityCallback activityCallback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((activityCallback != null)) ? (activityCallback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAIDLActivityCallBack, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAIDLActivityCallBack(activityCallback);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The field is static, so one fallback is shared by every Proxy in the process.
             */
            public static IAIDLWeb2Main sDefaultImpl;
        }
    }

    void web2Main(String bundle) throws RemoteException;

    void web2Main2(int actionId, String bundle) throws RemoteException;

    void setAIDLCallBack(IAIDLCallBack callBack) throws RemoteException;

    void setAIDLActivityCallBack(IAIDLActivityCallback activityCallback) throws RemoteException;

    /**
     * Every call is ignored, and asBinder returns null, so wherever this object's binder is
     * written, null is sent.
     */
    class Default implements IAIDLWeb2Main
    {
        @Override
        public void web2Main(String bundle) throws RemoteException
        {
        }

        @Override
        public void web2Main2(int actionId, String bundle) throws RemoteException
        {
        }

        @Override
        public void setAIDLCallBack(IAIDLCallBack callBack) throws RemoteException
        {
        }

        @Override
        public void setAIDLActivityCallBack(IAIDLActivityCallback activityCallback) throws RemoteException
        {
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
