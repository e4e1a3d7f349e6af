/*
 * Turns campaign elements into inspection list rows, looking up each element's category,
 * inspection status, map name and attribute names. While rows are built it keeps tallies: index 0
 * counts every element, 1 inspected ones, 2 uninspected ones and 3 those with open anomalies. Each
 * row takes its stored state from stateByKey by record id and gets an ElementNameUpdater bound to
 * liveValue and the element.
 */
package app.campaign;

import app.campaign2.ElementNameUpdater;
import app.db.DatabaseManager;
import app.items.CampaignItem;
import app.items.InspectionRow;
import app.list.ItemListTask;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignHierarchyNode;
import app.sync.AppBootstrap;
import app.sync.CampaignData;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class InspectionItemFactory extends ItemListTask {
	public final String keyColumn;
	public final Map<String, CampaignItem.ItemState> stateByKey;
	public final MutableLiveData<String> liveValue;
	public final int[] counts;

	public InspectionItemFactory(final MutableLiveData value, final HashMap statesMap, final String column) {
		super(1);
		liveValue = value;
		counts = new int[4];
		stateByKey = statesMap;
		keyColumn = column;
	}

	@Override public final ListItem toFilterRow(Object item) {
		CampaignElement element = (CampaignElement)item;
		CampaignCategory category = CampaignData.loadCategory(element.campaignCategoryId);
		String inspectionStatus = CampaignData.getInspectionStatus(element.recordId, category, keyColumn);
		// Stays empty if the hierarchy-node lookup throws for any reason.
		String mapName = "";
		try {
			{
				mapName = DatabaseManager.queryOne(AppBootstrap.appContext, CampaignHierarchyNode.class, "FK_CampaignMap=?", element.campaignMapId, null).name;
			}
		} catch (Exception ignored) {
		}
		counts[0]++;
		// Any status other than "inspected" or "uninspected" counts only in the total.
		if (!inspectionStatus.equals("inspected")) {
			if (inspectionStatus.equals("uninspected")) {
				counts[2]++;
			}
		} else {
			counts[1]++;
		}
		if (CampaignData.countOpenAnomalies(element.recordId) > 0) {
			counts[3]++;
		}
		// Attribute names come from two sources: those linked to the element directly and those
		// linked through its category. Names appearing in both are kept twice.
		ArrayList attributeNames = DatabaseManager.queryStrings(AppBootstrap.appContext, "SELECT ca.Name FROM CampaignAttribute ca\nINNER JOIN CampaignElementToCampaignAttribute cetca ON cetca.FK_CampaignAttribute = ca.Id\nWHERE cetca.FK_CampaignElement=?\n ", new String[]{
		 	element.recordId});
		attributeNames.addAll(DatabaseManager.queryStrings(AppBootstrap.appContext, "SELECT ca.Name FROM CampaignAttribute ca\nINNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\nWHERE cctca.FK_CampaignCategory=?\n "
		 	, new String[]{
		 	element.campaignCategoryId}));
		// When stateByKey is null, the row gets a null state.
		CampaignItem inspectionRow = new InspectionRow(element.recordId, inspectionStatus, element.name, mapName, attributeNames, category.name, element.photoUrl, CampaignData.countOpenAnomalies(element.recordId) > 0, stateByKey == null ? null : stateByKey.get(element.recordId));
		inspectionRow.callback = new ElementNameUpdater(liveValue, element);
		return inspectionRow;
	}
}
