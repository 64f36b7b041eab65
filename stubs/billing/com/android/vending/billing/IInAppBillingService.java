/*
 * Stand-in for Play's in-app billing service interface, which is not rebuilt here. It has only the
 * member the app calls; the service it gives holds no purchases, so every answer is "unpaid".
 */
package com.android.vending.billing;

import android.os.IBinder;

public interface IInAppBillingService {

    class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            return new IInAppBillingService() {
            };
        }
    }
}
