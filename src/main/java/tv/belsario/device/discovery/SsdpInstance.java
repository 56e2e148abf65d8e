/*
 * Holds the fields that discovery fills in for one found screen; they are public and start empty
 * or UNKNOWN. parseJson and toJson use the same fourteen keys in both directions, with enums
 * written by constant name, and copyFrom copies each of those fields from another instance.
 * getScreenType is derived from getDeviceType, so overriding getDeviceType changes both. The other
 * methods only format the fields for logs and tables.
 */
package tv.belsario.device.discovery;

import org.json.JSONObject;

import tv.belsario.api.ScreenType;
import tv.belsario.device.model.DeviceType;
import tv.belsario.utils.Logger;

/**
 * A screen found on the network: what every discovery protocol tells of it.
 */
public class SsdpInstance
{
	public static final String TAG = "SsdpInstance";

	/** What the string fields start as. */
	public static final String defaultValue = "";

	public String id				= defaultValue;
	public ServiceType serviceType	= ServiceType.UNKNOWN;
	public String ipAddress			= defaultValue;
	public String hostAddress		= defaultValue;
	public boolean localNetwork		= false;
	public boolean hasIpv6Address	= false;
	public String deviceId			= defaultValue;
	public String deviceVersion		= defaultValue;
	public String friendlyName		= defaultValue;
	public String modelName			= defaultValue;
	public String modelNumber		= defaultValue;
	public String manufacturer		= defaultValue;
	public String uuid				= defaultValue;
	public DeviceClass deviceClass	= DeviceClass.UNKNOWN;

	/**
	 * Joins service type, id, friendly name, model name and IP address with single spaces, so an
	 * empty string leaves a doubled space.
	 */
	protected String toDisplayString()
	{
		return String.format("%s %s %s %s %s", serviceType, id, friendlyName, modelName, ipAddress);
	}

	@Override
	public String toString()
	{
		return toDisplayString();
	}

	/**
	 * A key that the JSON does not hold leaves its field as it was.
	 */
	protected void parseJson(JSONObject json)
	{
		// Fields are assigned in order. When a later step throws, such as valueOf on an unknown
		// serviceType name, the fields already read keep their new values and the rest keep their
		// old ones.
		try
		{
			id = json.optString("id", id);
			ipAddress = json.optString("ipAddress", ipAddress);
			hostAddress = json.optString("hostAddress", hostAddress);
			localNetwork = json.optBoolean("localNetwork", localNetwork);
			hasIpv6Address = json.optBoolean("hasIpv6Address", hasIpv6Address);
			deviceId = json.optString("deviceId", deviceId);
			deviceVersion = json.optString("deviceVersion", deviceVersion);
			friendlyName = json.optString("friendlyName", friendlyName);
			modelName = json.optString("modelName", modelName);
			modelNumber = json.optString("modelNumber", modelNumber);
			manufacturer = json.optString("manufacturer", manufacturer);
			uuid = json.optString("uuid", uuid);
			// A key absent from the JSON falls back to the current constant's name, so valueOf
			// only fails on a name the JSON supplies.
			serviceType = ServiceType.valueOf(json.optString("serviceType", serviceType.name()));
			deviceClass = DeviceClass.valueOf(json.optString("deviceClass", deviceClass.name()));
		}
		catch (Exception e)
		{
			Logger.w(TAG, "Could not convert JSON to SSDPInstance");
		}
	}

	/**
	 * Enums are written by name so that parseJson can read them back with valueOf. A failed put is
	 * logged, and the partly filled object is still returned.
	 */
	protected JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("id", id);
			json.put("serviceType", serviceType.name());
			json.put("ipAddress", ipAddress);
			json.put("hostAddress", hostAddress);
			json.put("localNetwork", localNetwork);
			json.put("hasIpv6Address", hasIpv6Address);
			json.put("deviceId", deviceId);
			json.put("deviceVersion", deviceVersion);
			json.put("friendlyName", friendlyName);
			json.put("modelName", modelName);
			json.put("modelNumber", modelNumber);
			json.put("manufacturer", manufacturer);
			json.put("uuid", uuid);
			json.put("deviceClass", deviceClass.name());
		}
		catch (Exception e)
		{
			Logger.w(TAG, "Could not convert SSDPInstance to JSON");
		}

		return json;
	}

	/**
	 * Method to set state of the current instance
	 *
	 * @param ssdpInstance instance to copy from
	 */
	public void copyFrom(SsdpInstance ssdpInstance)
	{
		// Strings and enums are shared by reference; they are immutable, so a later change to
		// either instance does not affect the other.
		id				= ssdpInstance.id;
		serviceType		= ssdpInstance.serviceType;
		ipAddress		= ssdpInstance.ipAddress;
		hostAddress		= ssdpInstance.hostAddress;
		localNetwork	= ssdpInstance.localNetwork;
		hasIpv6Address	= ssdpInstance.hasIpv6Address;
		deviceId		= ssdpInstance.deviceId;
		deviceVersion	= ssdpInstance.deviceVersion;
		friendlyName	= ssdpInstance.friendlyName;
		modelName		= ssdpInstance.modelName;
		modelNumber		= ssdpInstance.modelNumber;
		manufacturer	= ssdpInstance.manufacturer;
		uuid			= ssdpInstance.uuid;
		deviceClass		= ssdpInstance.deviceClass;
	}

	public DeviceType getDeviceType()
	{
		return DeviceType.UNKNOWN;
	}

	public ScreenType getScreenType()
	{
		return getDeviceType().toScreenType();
	}

	/**
	 * Starts with a dashed rule, then adds one line per field with its label padded inside
	 * brackets. Lines are joined by newlines, with none at the end.
	 */
	public String toDebugString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("-----------------");
		sb.append("\n[Id             ] ").append(id);
		sb.append("\n[Service Type   ] ").append(serviceType);
		sb.append("\n[Friendly Name  ] ").append(friendlyName);
		sb.append("\n[Manufacturer   ] ").append(manufacturer);
		sb.append("\n[Model Name     ] ").append(modelName);
		sb.append("\n[Model Number   ] ").append(modelNumber);
		sb.append("\n[Device Id      ] ").append(deviceId);
		sb.append("\n[Device Version ] ").append(deviceVersion);
		sb.append("\n[UUID           ] ").append(uuid);
		sb.append("\n[Host Address   ] ").append(hostAddress);
		sb.append("\n[Local Network  ] ").append(localNetwork);
		sb.append("\n[IPv6 Address   ] ").append(hasIpv6Address);
		sb.append("\n[Device Class   ] ").append(deviceClass);

		return sb.toString();
	}

	/**
	 * The columns of SamsungInstance's row without its last (the service URL), each cut to its
	 * printed width.
	 */
	public String toTableRow()
	{
		// Format widths pad but never shorten, so each value is first cut to its column width to
		// keep the columns aligned; the class code is only padded to 3. Example: a 26-character
		// friendly name keeps its first 20 characters, and a 9-character model number gets 6
		// spaces to reach 15. Each row ends with a newline.
		return String.format(
			"%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s\n",
				deviceClass.getCode(),
				cut(friendlyName, 20),
				cut(serviceType.toString(), 15),
				cut(manufacturer, 20),
				cut(modelName, 20),
				cut(modelNumber, 15),
				cut(ipAddress, 15),
				cut(uuid, 15),
				cut(hostAddress, 15),
				cut(id, 15)
		);
	}

	/**
	 * Returns the first width characters, or the whole value when it is shorter: cut("Living Room
	 * TV", 5) gives "Livin".
	 */
	private static String cut(String value, int width)
	{
		return value.substring(0, Math.min(value.length(), width));
	}
}
