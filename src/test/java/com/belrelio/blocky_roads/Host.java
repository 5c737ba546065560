/*
 * Makes the billing service bindable under Robolectric: the package manager resolves the billing
 * bind intent to it, and a bind with that intent gets back the service's own binder.
 */
package com.belrelio.blocky_roads;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: installs the billing stand-in as the Play Store's billing service.
 */
public class Host
{
	public static BillingService installBilling()
	{
		BillingService service = Robolectric.setupService(BillingService.class);
		// Both registrations are keyed on this intent, so only a bind with the same action and
		// package reaches the service.
		Intent bind = new Intent(BillingService.BIND_ACTION).setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", BillingService.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = component.getPackageName();
		info.serviceInfo.name = component.getClassName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, component,
				service.onBind(bind));
		// Returned so that tests hold the same service instance the app binds to.
		return service;
	}
}
