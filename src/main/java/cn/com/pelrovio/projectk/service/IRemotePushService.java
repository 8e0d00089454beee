/*
 * The original is IRemotePushService.aidl; this is the Java that the aidl tool generates from it:
 * the interface, its Stub (the service side) and the Stub's Proxy (the caller side in another
 * process).
 */
package cn.com.pelrovio.projectk.service;

/**
 * 推送服务（PushServiceRemote）对外的接口：连接、断开、订阅频道、发消息。
 */
public interface IRemotePushService extends android.os.IInterface {

	/**
	 * Service-side base class: a push service subclasses Stub and implements the four methods, and
	 * Binder delivers each incoming call to onTransact.
	 */
	public static abstract class Stub extends android.os.Binder implements IRemotePushService {
		/**
		 * Every Proxy call writes this as the interface token and enforceInterface checks it, so
		 * both sides must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "cn.com.pelrovio.projectk.service.IRemotePushService";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一进程时直接返回服务对象，否则返回代理
		 */
		public static IRemotePushService asInterface(android.os.IBinder obj) {
			// A null binder yields null, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemotePushService))) {
				return ((IRemotePushService) iin);
			}
			return new IRemotePushService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each case reads its arguments in the order the matching Proxy method wrote them
			// (e.g. send reads msg, then channel). It then writes no-exception so the Proxy's
			// readException returns normally.
			switch (code) {
			// Answers the framework's descriptor query with the interface name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_send: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0 = data.readString();
				java.lang.String _arg1 = data.readString();
				this.send(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addChannel: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0 = data.readString();
				this.addChannel(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connect: {
				data.enforceInterface(DESCRIPTOR);
				this.connect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnect: {
				data.enforceInterface(DESCRIPTOR);
				this.disconnect();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Caller side for a binder in another process. Each method packs its arguments into a
		 * Parcel, calls transact synchronously (flag 0 waits for the reply) and rethrows any
		 * exception the service reported.
		 */
		private static class Proxy implements IRemotePushService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void send(java.lang.String msg, java.lang.String channel) throws android.os.RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					_data.writeString(channel);
					mRemote.transact(Stub.TRANSACTION_send, _data, _reply, 0);
					// Rethrows an exception the service side wrote into the reply; otherwise
					// returns normally.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addChannel(java.lang.String channel) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(channel);
					mRemote.transact(Stub.TRANSACTION_addChannel, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void connect() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void disconnect() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Call codes shared by Stub and Proxy. send, addChannel, connect and disconnect take the
		 * first four codes after FIRST_CALL_TRANSACTION, and renumbering one changes which method
		 * that code dispatches to.
		 */
		static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_addChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	/** 向频道 channel 发送消息 msg */
	public void send(java.lang.String msg, java.lang.String channel) throws android.os.RemoteException;

	/** 订阅频道 */
	public void addChannel(java.lang.String channel) throws android.os.RemoteException;

	public void connect() throws android.os.RemoteException;

	public void disconnect() throws android.os.RemoteException;
}
