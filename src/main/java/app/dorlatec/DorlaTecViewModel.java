/*
 * Loads the current tour's maps and strip tags on a background thread and publishes them through
 * live data for the tour map screen. loadDorlaTec runs MapLoader.call, which gathers the tour's
 * remaining and scanned strips, builds a tag row for each placed strip under its map id, counts
 * the unscanned tags per map and may pick a map to select. bindItem receives the LoadResult,
 * stores the grouping and the next tag id on the view model, and posts the strip list. With
 * selectFirstOnLoad false it refreshes the tags of the map already selected; with true it selects
 * a map from the result.
 */
package app.dorlatec;

import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.AsyncViewModel;
import app.model2.InspectionItem;
import app.model2.IntPair;
import app.model2.RoundStrips;
import app.model4.Map2;
import app.model4.MapElement;
import app.model4.StripCheckedRecord;
import app.model4.StripRecord;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.telrilix.FloorItem;
import app.ui.list.ListRow;
import app.util.StringUtils;

import executor.MainThreadExecutor;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class DorlaTecViewModel extends AsyncViewModel {
    /**
     * Tag rows keyed by map id, replaced whole by each load in bindItem. The observer reads it to
     * push a map's rows when that map is picked.
     */
    public Map<String, List<ListRow>> tagsByStrip = new HashMap<>();
    /**
     * Id of the map whose picture is shown; the observer sets it once the picture is, and skips
     * the picture when the same map is picked again.
     */
    public String selectedStripId;
    /**
     * Strip id of the first remaining strip in the tour, or null when no strip remains; the
     * observer marks the tag with this key as next.
     */
    public String nextTagId;
    /**
     * Ratio of decoded picture size to map size on this axis. It stays 1 unless the picture came
     * out smaller, and the observer sets it each time a map's picture is loaded.
     */
    public float scaleX = 1f;
    public float scaleY = 1f;
    public final MutableLiveData<List<FloorItem>> stripsLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<ListRow>> tagsLiveData = new MutableLiveData<>();
    public final MutableLiveData<ListRow> selectedTagLiveData = new MutableLiveData<>();
    public final MutableLiveData<Map2> selectedStripLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> messageLiveData = new MutableLiveData<>();

    /**
     * Sets the loading flag, then runs a MapLoader on a new single-thread executor, with the
     * callbacks below taking its result, its failure and its end. The finally block calls
     * shutdown, which lets work already submitted finish but refuses new tasks.
     */
    public final void loadDorlaTec(final boolean selectFirstOnLoad) {
        try {
            booleanData.setValue(true);
            executor = Executors.newSingleThreadExecutor();
            final MainThreadExecutor main = new MainThreadExecutor();

            main.runCallableOnMain(executor, new MapLoader(selectedTagLiveData, selectedStripLiveData, selectFirstOnLoad),
                    new CursorAccessors() {
                        @Override
                        public void onException(Exception e) {
                            // On failure an empty strip list is posted and stringData gets the
                            // loading-error text.
                            stripsLiveData.postValue(new ArrayList<FloorItem>(0));
                            stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                        }

                        @Override
                        public void onComplete() {
                            // Clears the loading flag that was set at the start.
                            booleanData.setValue(false);
                        }

                        @Override
                        public void bindItem(Object item) {
                            LoadResult res = (LoadResult) item;

                            // Replacing the whole map drops any tag lists left from the previous
                            // load.
                            tagsByStrip = res.tagsByStrip;

                            nextTagId = res.firstId;

                            stripsLiveData.postValue(res.strips);

                            MutableLiveData<Map2> selectedStrip = selectedStripLiveData;
                            MutableLiveData<ListRow> selectedTag = selectedTagLiveData;

                            // This path keeps the current map. With no map selected it stops.
                            // Otherwise it posts that map's rows, or an empty list when the map is
                            // missing from the new result.
                            if (!selectFirstOnLoad) {
                                // the tags of the map selected, as tagsByStrip is keyed by map id
                                if (selectedStrip.getValue() == null) {
                                    return;
                                }
                                String stripId = selectedStrip.getValue().id;
                                List<ListRow> stripTags = tagsByStrip.get(stripId);
                                if (stripTags == null) {
                                    stripTags = new ArrayList<>(0);
                                }
                                tagsLiveData.postValue(stripTags);
                                ListRow sel = null;
                                if (selectedTag.getValue() == null) {
                                    return;
                                }
                                // keep the previously selected tag selected after the reload
                                String oldTagKey = selectedTag.getValue().key;
                                // The old tag is matched by key among the new rows. If none
                                // matches, null is posted, which clears the selection.
                                for (ListRow r : stripTags) {
                                    if (r.key.equals(oldTagKey)) {
                                        sel = r;
                                        break;
                                    }
                                }
                                selectedTag.postValue(sel);
                                return;
                            }

                            // The map to select is the loader's pick, else the first key the
                            // HashMap yields, else none. HashMap order is not defined, so with an
                            // empty pick and maps A and B either one may be chosen.
                            String firstStripId = !StringUtils.isNullOrEmpty(res.selectedStripId)
                                    ? res.selectedStripId
                                    : (res.tagsByStrip.isEmpty() ? null : res.tagsByStrip.keySet().iterator().next());

                            Map2 firstStrip = null;
                            // The chosen map row is read by Id from the database; with no id a
                            // null map is posted.
                            if (!StringUtils.isNullOrEmpty(firstStripId)) {
                                String[] params = {firstStripId};
                                firstStrip = DatabaseManager.queryOneWith(AppBootstrap.appContext, Map2.class,
                                        "Id=?", params, null);
                            }
                            selectedStrip.postValue(firstStrip);

                            // The selected tag is cleared only when at least one map came back.
                            if (res.tagsByStrip.size() <= 0) {
                                return;
                            }
                            selectedTag.postValue(null);
                        }
                    });
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Background job that builds a LoadResult. It holds the selected-tag and selected-strip live
     * data so that click listeners on the rows and items it creates can post to them.
     */
    public static final class MapLoader implements Callable {
        public final MutableLiveData<ListRow> tagLiveData;
        public final MutableLiveData<Map2> stripLiveData;
        public final boolean selectFirst;

        public MapLoader(MutableLiveData<ListRow> selectedTag, MutableLiveData<Map2> selectedStrip, boolean selectFirstOnLoad) {
            tagLiveData = selectedTag;
            stripLiveData = selectedStrip;
            selectFirst = selectFirstOnLoad;
        }

        /**
         * Builds one tag row for a strip at the element's first coordinate pair, or at 0,0 when
         * the element has none. The inspection item is null for remaining strips and set for
         * scanned ones. Clicking the row posts it with postValue, so observers receive it on a
         * later main-thread pass.
         */
        public final ListRow buildTag(MapElement me, StripRecord s, InspectionItem ck) {
            ArrayList<IntPair> coords = me.coordinates;
            IntPair coord = coords.isEmpty() ? null : coords.get(0);
            ListRow tag;
            tag = new ListRow(s, ck, s.stripId,
                    coord != null ? coord.first : 0f,
                    coord != null ? coord.second : 0f);
            tag.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagLiveData.postValue(tag);
                }
            };
            return tag;
        }

        @Override
        public Object call() {
            LoadResult result = new LoadResult();
            result.tagsByStrip = new HashMap<>();
            result.selectedStripIds = new ArrayList<>();

            Map<String, StripRecord> strips = new HashMap<>();
            Map<String, InspectionItem> scannedStrips = new HashMap<>();
            List<Map2> maps = new ArrayList<>();

            MapElement me;
            SyncedEntity latestRound = null;

            // Without a current tour nothing is queried: the result has no maps, a null firstId
            // and an empty strip list.
            RoundStrips inspectionItemSyncEntity = TourManager.loadCurrentTour();
            if (inspectionItemSyncEntity != null)
                latestRound = inspectionItemSyncEntity.getRound();
            InspectionItem ck;

            ArrayList<InspectionItem> insp_items = null;
            if (inspectionItemSyncEntity != null) {
                ArrayList<StripRecord> rem_strips = TourManager.getRemainingStrips();
                insp_items = inspectionItemSyncEntity.getStrips();
                // Scanned items are keyed by entity.thirdNote, which is matched against element
                // object ids below; a later item with the same key replaces an earlier one.
                for (InspectionItem insp_item : insp_items) {
                    ck = insp_item;
                    scannedStrips.put(ck.entity.thirdNote, ck);
                }
                // firstId is the first remaining strip and ends up as nextTagId; when no strip
                // remains it stays null.
                if (!rem_strips.isEmpty()) {
                    result.firstId = rem_strips.get(0).stripId;

                    for (StripRecord cs : rem_strips)
                        strips.put(cs.stripId, cs);
                }

                // The round's record key selects both the maps and the Strip-type elements whose
                // strips belong to that round. The maps are sorted by Rank.
                if (latestRound != null) {
                    String t5id = latestRound.getRecordKey();
                    maps = new ArrayList<>(0);

                    String t5frm;
                    if (!StringUtils.isNullOrEmpty(t5id)) {
                        String[] params = {"Strip", t5id};
                        maps = DatabaseManager.queryAllWith(AppBootstrap.appContext, Map2.class,
                                "Id IN (SELECT DISTINCT me.FK_Map FROM MapElement me WHERE me.ElementType=? AND me.ObjectId IN (SELECT s.Id FROM Strip s WHERE s.ObjectId=?))",
                                params, "Rank ASC");
                    }

                    // Every such map gets an empty list first, so elements can be appended by map
                    // id and maps without tags still appear in the list.
                    if (!maps.isEmpty()) {
                        for (Map2 d : maps)
                            result.tagsByStrip.put(d.id, new ArrayList<>());
                    }

                    t5frm = latestRound.getRecordKey();
                    List<MapElement> lstDeployed = new ArrayList<>(0);
                    if(!StringUtils.isNullOrEmpty(t5frm)){
                        String[] params = {"Strip", t5frm};
                        lstDeployed = DatabaseManager.queryAllWith(
                                AppBootstrap.appContext, MapElement.class,
                                "ElementType = ? AND ObjectId IN (SELECT s.Id FROM Strip s WHERE s.ObjectId = ?)",
                                params, null);
                    }

                    // One element can add two rows, one when its object id is a remaining strip
                    // and one when it was scanned. A map holding the firstId strip is recorded in
                    // selectedStripIds.
                    for (MapElement entity : lstDeployed) {
                        if (strips.containsKey(entity.objectId)) {

                            me = entity;
                            StripRecord strip = strips.get(entity.objectId);

                            result.tagsByStrip.get(me.mapId).add(buildTag(me, strip, null));
                            if (result.firstId.equals(strip.stripId))
                                result.selectedStripIds.add(me.mapId);
                        }

                        if (scannedStrips.containsKey(entity.objectId)) {
                            ck = scannedStrips.get(entity.objectId);
                            result.tagsByStrip.get(entity.mapId).add(
                                    buildTag(entity, ck.getReference(), ck));
                        }
                    }

                    // Only a caller asking for a first selection gets a pick: the first map
                    // holding the next strip wins.
                    if (selectFirst) {
                        if (result.selectedStripIds != null && !result.selectedStripIds.isEmpty()) {
                            result.selectedStripId = result.selectedStripIds.get(0);
                        } else {
                            // fall back to the map holding the last scanned strip
                            String lastScanStrip = "";

                            if (!insp_items.isEmpty()) {
                                StripRecord cs = insp_items.get(insp_items.size() - 1)
                                        .getReference();
                                if (cs != null) {

                                    me = null;
                                    // The loop keeps the last matching element, so a strip placed
                                    // on several maps resolves to the last one found.
                                    for (MapElement me1 : lstDeployed)
                                        if (cs.stripId.equals(me1.objectId)) me = me1;

                                    if (me != null) lastScanStrip = me.mapId;
                                }

                            }
                            // With no match the pick is an empty string, which bindItem treats the
                            // same as no pick.
                            result.selectedStripId = !(StringUtils.isNullOrEmpty(lastScanStrip))
                                    ? lastScanStrip : "";
                        }
                    }
                }
            }


            Map<String, List<ListRow>> tagsByStrip = result.tagsByStrip;
            List<String> selectedIds = result.selectedStripIds;
            List<FloorItem> strs = new ArrayList<>(tagsByStrip.keySet().size());
            // Builds one list item per map in Rank order, counting tags without a date as
            // unscanned; three tags with one scanned give 2. The items are then sorted by
            // FloorItem's natural order.
            for (Map2 m : maps) {
                int unscanned = 0;
                List<ListRow> tags = tagsByStrip.get(m.id);
                if (tags != null) {
                    for (ListRow tag : tags) {
                        if (tag.date == null) {
                            unscanned++;
                        }
                    }
                }
                strs.add(new FloorItem(m, unscanned,
                        selectedIds.contains(m.id),
                        new StripClickListener(this, m)));
            }
            Collections.sort(strs);
            result.strips = strs;

            return result;
        }
    }

    /**
     * Holder passed from call to bindItem. selectedStripId stays null unless selectFirst was set
     * and the tour has a round.
     */
    public static final class LoadResult {
        public Map<String, List<ListRow>> tagsByStrip;
        public List<String> selectedStripIds;
        public List<FloorItem> strips;
        public String firstId;
        public String selectedStripId;
    }

}
