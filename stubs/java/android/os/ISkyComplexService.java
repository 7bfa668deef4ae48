/*
 * Stand-in for the phone firmware's "skycomplex" service interface (android.os.ISkyComplexService,
 * its LED part). The host registers no such service; asInterface finds only a local one.
 */
package android.os;

public interface ISkyComplexService extends IInterface {

	boolean openLed(int appId, boolean dimming) throws RemoteException;

	boolean closeLed(int appId) throws RemoteException;

	int playLed(int appId, int count, byte[] ledArray) throws RemoteException;

	int playLedIC(int appId, int onMS, int offMS, byte[] ledArray, boolean dimming) throws RemoteException;

	abstract class Stub extends Binder implements ISkyComplexService {
		private static final String DESCRIPTOR = "android.os.ISkyComplexService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISkyComplexService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin instanceof ISkyComplexService) ? (ISkyComplexService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
