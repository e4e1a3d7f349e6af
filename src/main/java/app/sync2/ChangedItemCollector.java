/*
 * Acts as a record callback that checks each ParkingVehicle against a map of expected dates keyed
 * by vehicle id. Records whose state date does not match per isSameDate are added to changedItems,
 * and matching ones are removed from the map.
 */
package app.sync2;

import app.db.DatabaseManager;
import app.model4.ParkingVehicle;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChangedItemCollector implements DatabaseManager.RecordCallback<ParkingVehicle>
{
	public final Map<Long, Date> dateById;
	public final List<ParkingVehicle> changedItems;

	public ChangedItemCollector(HashMap<Long, Date> dateById, ArrayList<ParkingVehicle> changedItems)
	{
		this.dateById = dateById;
		this.changedItems = changedItems;
	}

	@Override
	public void accept(ParkingVehicle item)
	{
		if (!StringUtils.isSameDate(this.dateById.get(item.vehicleId), item.stateDate))
		{
			this.changedItems.add(item);
		}
		else
		{
			this.dateById.remove(item.vehicleId);
		}
	}
}
