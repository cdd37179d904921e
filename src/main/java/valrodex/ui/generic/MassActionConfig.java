/*
 * Keeps one DeviceUiData per sensor type id under a name, and marks each stored entry as an
 * action.
 */
package valrodex.ui.generic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import valrodex.ble.DeviceUiData;

public class MassActionConfig implements Serializable
{
	private HashMap<Integer, DeviceUiData> m_data;
	
	private String m_name;
	
	public MassActionConfig(String name)
	{
		m_data = new HashMap<>();
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
	public Set<Integer> getTypeIds()
	{
		// The returned set is a live view of the map's keys.
		return m_data.keySet();
	}
	
	public DeviceUiData getData(int typeId)
	{
		return m_data.get(typeId);
	}
	
	public void addData(int typeId, DeviceUiData data)
	{
		// The caller's object is changed in place before it is stored, and a repeated type id
		// replaces the earlier entry.
		data.setOperation(DeviceUiData.Operation.Action);
		data.updateDiff(null);
		
		m_data.put(typeId, data);
	}
}
