/*
 * Mutable row record for MassDistributionListAdapter: the device is fixed, while state and message
 * are changed in place.
 */
package valrodex.ui.generic;

import valrodex.ble.DeviceInfo;

public class ModelEntry
{
	public final DeviceInfo device;
	public MassDistributionListAdapter.State state;
	public String message;
	
	public ModelEntry(DeviceInfo device, MassDistributionListAdapter.State state, String message)
	{
		this.device = device;
		this.state = state;
		this.message = message;
	}
}
