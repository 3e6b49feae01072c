/*
 * Gathers telephony and device details at construction: operator code, SIM country, device and
 * subscriber ids, cell id and area code, operator name, a device name from a system property, the
 * default input method and the home-screen package. All reads except the last two sit behind a
 * reflective check. When the check returns false or a read throws, five fields are set to "ukwn".
 * The results feed NetworkOperatorDetails, a fresh DeviceParams and an AppInfo for the launcher.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zenreren.servicelib.ServiceClientUtil;

import java.lang.reflect.Method;

public class PhoneInfo
{
	private static final String logTag = PhoneInfo.class.getName();
	public String networkOperator;
	public String simCountryIso;
	public String deviceId;
	public String subscriberId;
	public String cellId;
	public String locationAreaCode;

	public String deviceName;

	private String networkOperatorName;
	public final OperatorDetails operatorInfo;
	private final Context appContext;

	public DeviceParams settings;
	public final AppInfo launcher;
	public String defaultInputMethod;

	/**
	 * Resolves an ACTION_MAIN intent with CATEGORY_HOME and MATCH_DEFAULT_ONLY and takes the
	 * package of the activity that would handle it. The result is "ukwn" if nothing resolves or
	 * the lookup throws.
	 */
	private String getLauncherPackage()
	{
		String launcherPackage = "ukwn";

		try
		{
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			final PackageManager packageManager = appContext.getPackageManager();
			final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfo != null)
			{
				final ActivityInfo activityInfo = resolveInfo.activityInfo;
				launcherPackage = activityInfo.packageName;
			}
		}
		catch (final Exception e)
		{
			ServiceClientUtil.logError(logTag);
		}

		return launcherPackage;
	}

	public PhoneInfo(Context context)
	{
		appContext = context;

		try
		{
			boolean checkPassed;
			// The reflective call is a static method that takes a Context and returns a Boolean.
			// If its cause is an Exception, it lands in the outer catch; an Error escapes the
			// constructor.
			try
			{
				checkPassed = (Boolean) ((Class<?>) ClassResolver.resolve('\u9ffc', 4, 4))
						.getMethod("\u0971", Context.class).invoke(null, context);
			}
			catch (Throwable e)
			{
				// rethrow the underlying cause of a reflective failure
				Throwable cause = e.getCause();
				throw sneakyThrow(cause != null ? cause : e);
			}
			// A false result becomes an exception, so control jumps to the catch below and the
			// fallback values are used.
			if (!checkPassed) throw new Exception();
			deviceName = "unknown";
			try {
				final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				final Method get = systemProperties.getMethod("get", String.class);
				deviceName = (String) get.invoke(null, "ro.indus.device");
				// A blank property becomes "unknown". If the reflective call throws, deviceName
				// keeps the "unknown" set above.
				deviceName = deviceName.trim().isEmpty() ? "unknown" : deviceName;
			} catch (Exception e) {
				ServiceClientUtil.logError(logTag);
				e.getMessage();
			}

			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			networkOperator = telephonyManager.getNetworkOperator();
			simCountryIso = telephonyManager.getSimCountryIso();

			deviceId = telephonyManager.getDeviceId();

			String subscriberIdValue = telephonyManager.getSubscriberId();

			// A null or blank subscriber id becomes a single space, not "ukwn".
			subscriberId = ServiceClientUtil.isNullOrBlank(subscriberIdValue) ? " " : subscriberIdValue;

			// Cell id and area code are read only when a cell location exists and the operator
			// code is not blank. Otherwise both are "ukwn".
			if (null != telephonyManager.getCellLocation() && !ServiceClientUtil.isNullOrBlank(networkOperator))
			{
				GsmCellLocation cellLoc = (GsmCellLocation) telephonyManager.getCellLocation();
				cellId = Integer.toString(cellLoc.getCid());
				locationAreaCode = Integer.toString(cellLoc.getLac());
			}
			else
			{
				cellId = "ukwn";
				locationAreaCode = "ukwn";
			}

			// A null or empty operator name becomes "ukwn".
			if (null != telephonyManager.getNetworkOperatorName()
					&& !telephonyManager.getNetworkOperatorName().equals(""))
			{
				networkOperatorName = telephonyManager.getNetworkOperatorName();
			}
			else
			{
				networkOperatorName = "ukwn";
			}
		}
		catch (Exception e)
		{
			// Only these five fields get fallbacks. cellId, locationAreaCode and deviceName keep
			// whatever was set before the failure, possibly null.
			networkOperatorName	= "ukwn";
			networkOperator		= "ukwn";
			simCountryIso		= "ukwn";
			deviceId			= "ukwn";
			subscriberId		= "ukwn";
		}

		// This is read outside the try, so it is set even when the telephony block failed.
		defaultInputMethod=Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);

		operatorInfo = new NetworkOperatorDetails(networkOperatorName);
		settings = new DeviceParams(appContext);

		launcher = new AppInfo(appContext, getLauncherPackage());
	}

	/**
	 * The cast to T is erased, so any Throwable, checked or not, is thrown without a throws clause
	 * at the call site. The RuntimeException return type only lets callers write "throw
	 * sneakyThrow(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
