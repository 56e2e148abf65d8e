/*
 * Describes a Samsung TV found through the MSF service as an SsdpInstance carrying a session id
 * and a service URL. toJson and parseJson carry these two strings through JSON under the sid and
 * serviceURL keys. copyFrom copies them, and the debug and table formatters print them.
 * getDeviceType chooses between the older smart-TV type and Tizen from the model number.
 * isSameDevice compares two instances by type, id, URL and address.
 */
package tv.belsario.device.discovery;

import org.json.JSONObject;

import tv.belsario.device.model.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Samsung MSF service instance.
 */
public class SamsungInstance extends SsdpInstance
{
	public static final String TAG = "SamsungInstance";
	
	private static final String SID_JSON_KEY 			= "sid";
	private static final String URL_JSON_KEY 			= "serviceURL";

	public String sid;
	public String serviceUrl;	// full URL to the service

	public SamsungInstance()
	{
		// Delegates with the inherited defaultValue for id and URL and a null address, so
		// ipAddress and hostAddress start null.
		this(defaultValue, null, defaultValue);
	}

	public SamsungInstance(String id, String ipAddress, String serviceUrl)
	{
		super();

		this.id = id;
		this.serviceType = ServiceType.SAMSUNG_MSF;
		this.ipAddress = ipAddress;
		this.hostAddress = this.ipAddress;
		// sid starts equal to id; only parseJson or copyFrom can make them differ.
		this.sid = this.id;
		this.serviceUrl = serviceUrl;
	}

	public SamsungInstance( SamsungInstance ssdpInstance )
	{
		super();

		// The base is built with its own defaults, then copyFrom overwrites the base fields it
		// copies plus sid and serviceUrl.
		copyFrom( ssdpInstance );
	}

	/*
	 * Base Functions
	 */

	@Override protected String toDisplayString()
	{
		return String.format(
			"%s %s %s",
			super.toDisplayString(),
			sid,
			serviceUrl
		);
	}

	@Override protected void parseJson( JSONObject json )
	{
		super.parseJson( json );

		try
		{
			// If sid is missing, getString throws before serviceUrl is read, so both keep their
			// previous values. A missing serviceURL alone leaves only serviceUrl unchanged. Either
			// way a warning is logged and no exception reaches the caller.
			sid = json.getString(SID_JSON_KEY);
			serviceUrl = json.getString(URL_JSON_KEY);
		}
		catch(Exception e)
		{
			Logger.w(TAG, "Could not convert JSON to SSDPInstance");
		}
	}

	/**
	 * Method to set state of the current instance
	 *
	 * @param ssdpInstance instance to copy from
	 */
	public void copyFrom( SamsungInstance ssdpInstance )
	{
		super.copyFrom( ssdpInstance );
		this.sid = ssdpInstance.sid;
		this.serviceUrl = ssdpInstance.serviceUrl;
	}

	@Override
	protected JSONObject toJson()
	{
		JSONObject json = super.toJson();

		try
		{
			// The keys match those read by parseJson, so toJson output parses back to the same sid
			// and serviceUrl.
			json.put( SID_JSON_KEY, sid );
			json.put( URL_JSON_KEY, serviceUrl );
		}
		catch(Exception e)
		{
			Logger.w(TAG, "Could not convert SSDPInstance to JSON");
		}

		return json;
	}

	/**
	 * Method to get DeviceType
	 *
	 * @return DeviceType
	 */
	@Override
	public DeviceType getDeviceType()
	{
		Logger.v(TAG, "Modelnumber = " + modelNumber);

		// Model numbers starting with "14", or with "linux" in any case, map to SAMSUNGTV_SMART.
		// For example, "14_X" and "Linux" do, while "16_X" falls through to SAMSUNGTV_TIZEN.
		if (modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux"))
		{
			return DeviceType.SAMSUNGTV_SMART;
		}
		
		return DeviceType.SAMSUNGTV_TIZEN;
	}

	public boolean isSameDevice(SamsungInstance samsungInstance)
	{
		// Every string comparison ignores case, and sid is not compared. Two instances with
		// different sids but the same type, id, URL and address therefore count as the same
		// device.
		return this.serviceType == samsungInstance.serviceType &&
				this.id.equalsIgnoreCase(samsungInstance.id) &&
				this.serviceUrl.equalsIgnoreCase(samsungInstance.serviceUrl) &&
				this.ipAddress.equalsIgnoreCase(samsungInstance.ipAddress);
	}

	@Override
	public String toDebugString()
	{
		String baseString = super.toDebugString();

		StringBuilder sb = new StringBuilder();

		sb.append( baseString );
		sb.append("\n[SID            ] ").append(sid);
		sb.append("\n[IP             ] ").append(ipAddress);
		sb.append("\n[URL            ] ").append(serviceUrl);
		sb.append("\n-----------------");

		return sb.toString();
	}

	@Override
	public String toTableRow()
	{
		// Each column is cut to its format width so rows line up; for example, a 25-character
		// friendly name keeps its first 20 characters. serviceUrl is the last column and is
		// printed in full.
		return String.format(
			"%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
				deviceClass.getCode(),
				friendlyName.substring( 0, Math.min(friendlyName.length(), 20 ) ),
				serviceType.toString().substring(0, Math.min( serviceType.toString().length(), 15 ) ),
				manufacturer.substring(0, Math.min( manufacturer.length(), 20 ) ),
				modelName.substring(0, Math.min( modelName.length(), 20 ) ),
				modelNumber.substring(0, Math.min( modelNumber.length(), 15 ) ),
				ipAddress.substring(0, Math.min( ipAddress.length(), 15 ) ),
				uuid.substring(0, Math.min( uuid.length(), 15 ) ),
				hostAddress.substring(0, Math.min( hostAddress.length(), 15 ) ),
				id.substring(0, Math.min( id.length(), 15 ) ),
				serviceUrl
		);
	}
}
