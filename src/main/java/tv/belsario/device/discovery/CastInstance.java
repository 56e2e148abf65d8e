/*
 * Wraps a Google Cast device discovered through a MediaRouter route as an SsdpInstance tagged with
 * ServiceType.GOOGLECAST. The route constructor reads the CastDevice from the route extras and
 * copies its id, address, version, name, model and port into the inherited fields. getDeviceType
 * then maps the instance to a DeviceType. It first asks the shared ConfigManager whether routes
 * matching the Vizio filters should be reported as BAD_DEVICE, then checks the model name for a
 * Sony Bravia set, and otherwise reports a Chromecast.
 */
package tv.belsario.device.discovery;

import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.device.model.DeviceFilter;
import tv.belsario.device.model.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

/**
 * Google Cast device instance built from a MediaRouter route.
 */
public class CastInstance extends SsdpInstance
{
	public static final String TAG = "CastInstance";

	//
	// JSON Config Paths
	//

	private static final String SHOULD_FILTER_VIZIO_PATH	= "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
	/**
	 * Path to the filter list that isVizioSmartcast deserializes and matches against this instance
	 * through DeviceFilter.
	 */
	private static final String VIZIO_FILTERS_PATH			= "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

	/**
	 * Route and device are set only by the route constructor or copyFrom; parseJson clears them,
	 * so code reading them must allow null.
	 */
	public MediaRouter.RouteInfo routeInfo		= null;
	public CastDevice castDevice				= null;
	public int servicePort						= 0;

	/**
	 * Leaves every Cast field at its null or zero default and sets only the service type.
	 */
	public CastInstance()
	{
		super();
		
		serviceType = ServiceType.GOOGLECAST;
	}
	
	public CastInstance(MediaRouter.RouteInfo route)
	{
		super();

		routeInfo = route;
		castDevice = CastDevice.getFromBundle(route.getExtras());

		serviceType = ServiceType.GOOGLECAST;

		// With no CastDevice in the route extras, the instance keeps only routeInfo and the
		// service type; id, address and names stay at whatever the base constructor set.
		if (castDevice == null)
		{
			return;
		}

		// id and deviceId both receive the Cast device id.
		id = castDevice.getDeviceId();
		String hostAddress = castDevice.getInetAddress().getHostAddress();
		Logger.i(TAG, "hostAddress " + hostAddress);
		Logger.i(TAG, "isOnLocalNetwork " + castDevice.isOnLocalNetwork());
		Logger.i(TAG, "hasIPv4Address " + castDevice.hasIPv4Address());
		Logger.i(TAG, "hasIPv6Address " + castDevice.hasIPv6Address());
		ipAddress = (TextUtils.isEmpty(hostAddress) ? "0.0.0.0" : hostAddress);
		this.hostAddress = ipAddress;
		localNetwork = castDevice.isOnLocalNetwork();
		hasIpv6Address = castDevice.hasIPv6Address();

		deviceId = castDevice.getDeviceId();
		deviceVersion = castDevice.getDeviceVersion();
		friendlyName = castDevice.getFriendlyName();
		modelName = castDevice.getModelName();

		servicePort = castDevice.getServicePort();
	}

	/*
	 * Base Functions
	 */

	@Override
	protected String toDisplayString()
	{
		return String.format("%s %s",
				super.toDisplayString(),
				castDevice == null ? "" : castDevice.toString());
	}

	@Override
	protected void parseJson(JSONObject json)
	{
		super.parseJson(json);

		try
		{
			// Cast-specific fields are not read from JSON, so they are reset. A rebuilt instance
			// has no route, no device and port 0, and its display and debug strings show an empty
			// device part.
			routeInfo = null;
			castDevice = null;
			servicePort = 0;
		}
		catch (Exception e)
		{
			Logger.w(TAG, "Could not convert JSON to SSDPInstance");
		}
	}

	/**
	 * Method to set state of the current instance
	 *
	 * @param ssdpInstance instance to copy from
	 */
	public void copyFrom(CastInstance ssdpInstance)
	{
		super.copyFrom(ssdpInstance);

		// References are assigned, not cloned, so both instances point at the same route and
		// CastDevice objects.
		routeInfo	= ssdpInstance.routeInfo;
		castDevice	= ssdpInstance.castDevice;
		servicePort	= ssdpInstance.servicePort;
	}

	@Override
	public DeviceType getDeviceType()
	{
		// Special test to determine if this GoogleCast is a Vizio television...

		try
		{
			boolean shouldFilterVizio = false;

			// Vizio filtering runs only when the allowed-device set includes the vizio_smartcast
			// key and the config flag, which defaults to true, is on. A match returns BAD_DEVICE
			// before any model check.
			Set<String> deviceSelection = ConfigManager.getInstance().getAllowedDeviceSet();

			if (deviceSelection != null && deviceSelection.contains(DeviceType.VIZIO_SMARTCAST.key))
			{
				shouldFilterVizio = JSONReader.getBoolean(ConfigManager.getInstance().getJson(), SHOULD_FILTER_VIZIO_PATH, true);

				if (shouldFilterVizio)
				{
					if (isVizioSmartcast())
					{
						return DeviceType.BAD_DEVICE;
					}
				}
			}
		}
		catch (ConfigDBException e)
		{
			// A missing config skips the Vizio test and falls through to the model-name checks
			// instead of failing.
			Logger.e(TAG, "Config is not active");
			Logger.wtf();
		}

		// Case-insensitive substring test: a model name such as "KD-55 BRAVIA" yields
		// SONY_ANDROID_TV, and anything not caught earlier is CHROMECAST.
		if (modelName.toLowerCase().contains("bravia"))
		{
			return DeviceType.SONY_ANDROID_TV;
		}

		return DeviceType.CHROMECAST;
	}

	public Boolean isVizioSmartcast()
	{
		try
		{
			// Default filter, used when the config has no Vizio filters.
			JSONObject filter = new JSONObject();
			filter.put("property", "modelName");
			// The pattern matches a whole model name made of an uppercase letter, two digits, any
			// letters or digits, a hyphen, then an uppercase letter and a digit. For example,
			// A12b3-C4 matches and a12-C4 does not.
			filter.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");

			JSONArray defaultVizioFilters = new JSONArray();

			defaultVizioFilters.put(filter);

			return DeviceFilter.matches(this,ScreenDeviceConfig.deserializeFilters(JSONReader.getJSONArray(ConfigManager.getInstance().getJson(),VIZIO_FILTERS_PATH,defaultVizioFilters)));
		}
		catch (JSONException e)
		{
			Logger.e(TAG, "JSON array while checking googlecast of vizio smartcast");
			Logger.wtf();
			return false;
		}
	}

	@Override
	public String toDebugString()
	{
		String baseString = super.toDebugString();

		StringBuilder sb = new StringBuilder();

		sb.append(baseString);
		// A null castDevice, as after parseJson, prints an empty device field.
		sb.append("\n[CastDevice     ] ").append(castDevice == null ? "" : castDevice.toString());
		sb.append("\n[IP Address     ] ").append(ipAddress);
		sb.append("\n[Service Port   ] ").append(servicePort);
		sb.append("\n-----------------");

		return sb.toString();
	}
}
