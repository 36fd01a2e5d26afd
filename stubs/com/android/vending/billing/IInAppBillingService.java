// Stand-in for the Play billing service's AIDL interface (IInAppBillingService), which no registry
// serves: a plain type with no members, as the app only names it.
package com.android.vending.billing;

import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
}
