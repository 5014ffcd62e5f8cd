// Stand-in for the store's in-app billing service interface (not served), written like AIDL output
// with the methods the anjlab billing library 1.1.0 calls. No store exists on this machine, so
// nothing binds to it and the app stays unpaid; a test may bind its own Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Declares the billing calls and their binder encoding: asInterface returns the local Stub when
 * the binder holds one, else a Proxy that writes the interface token, apiVersion, packageName and
 * the remaining arguments into a parcel in call order. Stub.onTransact reads them back in that
 * same order, dispatches on the transaction code and replies with an int or a Bundle. A Bundle
 * crosses as an int flag, 0 for null or 1 followed by its contents.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;

    int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBuyIntentToReplaceSkus = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getBuyIntentExtraParams = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPurchaseHistory = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isBillingSupportedExtraParams = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service when the binder is one, else a proxy over the binder; null for null. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService)
                return (IInAppBillingService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_isBillingSupportedExtraParams)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            Object result;
            switch (code) {
                case TRANSACTION_isBillingSupported:
                    result = isBillingSupported(apiVersion, packageName, data.readString());
                    break;
                case TRANSACTION_getSkuDetails:
                    result = getSkuDetails(apiVersion, packageName, data.readString(), readBundle(data));
                    break;
                case TRANSACTION_getBuyIntent:
                    result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getPurchases:
                    result = getPurchases(apiVersion, packageName, data.readString(), data.readString());
                    break;
                case TRANSACTION_consumePurchase:
                    result = consumePurchase(apiVersion, packageName, data.readString());
                    break;
                case TRANSACTION_getBuyIntentToReplaceSkus:
                    result = getBuyIntentToReplaceSkus(apiVersion, packageName, data.createStringArrayList(),
                            data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getBuyIntentExtraParams:
                    result = getBuyIntentExtraParams(apiVersion, packageName, data.readString(), data.readString(),
                            data.readString(), readBundle(data));
                    break;
                case TRANSACTION_getPurchaseHistory:
                    result = getPurchaseHistory(apiVersion, packageName, data.readString(), data.readString(), readBundle(data));
                    break;
                case TRANSACTION_isBillingSupportedExtraParams:
                    result = isBillingSupportedExtraParams(apiVersion, packageName, data.readString(), readBundle(data));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            if (result instanceof Integer) {
                reply.writeInt((Integer) result);
            } else {
                writeBundle(reply, (Bundle) result);
            }
            return true;
        }

        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        private static class Proxy implements IInAppBillingService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends apiVersion, packageName and the rest (String, List of String or Bundle; a null
             * Bundle must be passed as NO_BUNDLE) and returns the reply's int or Bundle.
             */
            private Object call(int code, boolean returnsInt, int apiVersion, String packageName, Object... args)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (Object arg : args) {
                        if (arg == NO_BUNDLE || arg instanceof Bundle) {
                            writeBundle(data, arg == NO_BUNDLE ? null : (Bundle) arg);
                        } else if (arg instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<String> list = (List<String>) arg;
                            data.writeStringList(list);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    if (returnsInt)
                        return reply.readInt();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Stands in for a null Bundle argument: a bare null fails every instanceof test in
             * call and would be written as a null String, not the 0 flag that readBundle expects
             * on the other side.
             */
            private static final Object NO_BUNDLE = new Object();

            private static Object bundleArg(Bundle bundle) {
                return bundle == null ? NO_BUNDLE : bundle;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return (Integer) call(TRANSACTION_isBillingSupported, true, apiVersion, packageName, type);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                return (Bundle) call(TRANSACTION_getSkuDetails, false, apiVersion, packageName, type, bundleArg(skusBundle));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return (Bundle) call(TRANSACTION_getBuyIntent, false, apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return (Bundle) call(TRANSACTION_getPurchases, false, apiVersion, packageName, type, continuationToken);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                return (Integer) call(TRANSACTION_consumePurchase, true, apiVersion, packageName, purchaseToken);
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException {
                return (Bundle) call(TRANSACTION_getBuyIntentToReplaceSkus, false, apiVersion, packageName, oldSkus, newSku, type, developerPayload);
            }

            @Override
            public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException {
                return (Bundle) call(TRANSACTION_getBuyIntentExtraParams, false, apiVersion, packageName, sku, type, developerPayload, bundleArg(extraParams));
            }

            @Override
            public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException {
                return (Bundle) call(TRANSACTION_getPurchaseHistory, false, apiVersion, packageName, type, continuationToken, bundleArg(extraParams));
            }

            @Override
            public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException {
                return (Integer) call(TRANSACTION_isBillingSupportedExtraParams, true, apiVersion, packageName, type, bundleArg(extraParams));
            }
        }
    }
}
