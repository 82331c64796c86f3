// Stand-in for Google Play's in-app billing service (version 3) that IabHelper binds to: it answers unpaid (billing
// supported, nothing owned, every purchase flow cancelled by the user); only a test's own call records an owned purchase,
// which the app still checks against its own key. The real service isn't present.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub implements IInAppBillingService {

		private static final Unpaid service = new Unpaid();

		/** Whatever the binder, the one in-process stand-in answers. */
		public static IInAppBillingService asInterface(IBinder binder) {
			return service;
		}

		/** For tests: an owned purchase of the given type ("inapp" or "subs"): its purchase JSON and signature. */
		public static void recordPurchase(String type, String purchaseData, String signature) {
			service.record(type, purchaseData, signature);
		}
	}

	final class Unpaid extends Stub {

		private final ArrayList<String> types = new ArrayList<String>();
		private final ArrayList<String> data = new ArrayList<String>();
		private final ArrayList<String> signatures = new ArrayList<String>();

		synchronized void record(String type, String purchaseData, String signature) {
			types.add(type);
			data.add(purchaseData);
			signatures.add(signature);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		/** 1: the user cancelled. */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 1);
			return bundle;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> ownedData = new ArrayList<String>();
			ArrayList<String> ownedSignatures = new ArrayList<String>();
			for (int i = 0; i < types.size(); i++) {
				if (types.get(i).equals(type)) {
					ownedData.add(data.get(i));
					ownedSignatures.add(signatures.get(i));
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
			return bundle;
		}
	}
}
