/*
 * Binder interface for posting a notification across processes. Stub.asInterface returns a
 * same-process implementation directly or wraps a remote binder in Proxy. Proxy.notify writes the
 * arguments into a Parcel and sends a one-way transaction.
 */
package notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {

	/**
	 * Token written at the start of each outgoing Parcel and used by asInterface to find a local
	 * implementation.
	 */
	String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

	void notify(String str, int id, String value, Notification notification) throws RemoteException;

	public static abstract class Helpers {
		/**
		 * Writes 1 and then the object, or only 0 for null, so the reader can tell whether a value
		 * follows.
		 */
		private static void writeNullableParcelable(Parcel parcel, Parcelable value, int flags) {
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, flags);
			} else {
				parcel.writeInt(0);
			}
		}
	}

	abstract class Stub extends Binder implements NotificationSideChannel {

		public static NotificationSideChannel asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iface = binder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
			if (iface != null && iface instanceof NotificationSideChannel) {
				return (NotificationSideChannel) iface;
			}

			return new Proxy(binder);
		}

		private static class Proxy implements NotificationSideChannel {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void notify(String packageName, int id, String tag, Notification notification) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
					data.writeString(packageName);
					data.writeInt(id);
					data.writeString(tag);
					Helpers.writeNullableParcelable(data, notification, 0);
					// Transaction code 1 with no reply parcel; flag 1 is FLAG_ONEWAY, so the call
					// returns without waiting for the receiver.
					remote.transact(1, data, null, 1);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
