/*
 * Looks up what a scanned tag ID refers to and turns each match into an IdentifyTagItem for the
 * identify screen. LookupTask.call picks one of two sources. When
 * ServiceLocator.syncInfo.isEmpty() is true, it maps the events returned by syncInfo.getTagInfo.
 * Otherwise, and only for users holding the ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM right, it reads
 * local StripRecord rows and resolves their guardroom and object names from the database. Both
 * paths translate the tag type through resourceForTagType and fill the item's six slots in the
 * same order.
 */
package app.talrevan.ui;

import app.ids.StringIds;

import app.listeners.AsyncViewModel;

import app.model4.BreakTemplate;
import app.model4.BunchRecord;
import app.model4.CampaignElement;
import app.model4.Course;
import app.model4.Event;
import app.model4.FleetVehicle;
import app.model4.Guardroom;
import app.model4.GuardroomMaterial;
import app.model4.Person;
import app.model4.RoundIncident;
import app.model4.StripRecord;

import app.util.NfcPayloadParser;

import app.db.DatabaseManager;

import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.TranslationManager;

import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.identifytag.IdentifyTagItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Identify Tag view model
 */
public final class IdentifyTagViewModel
        extends AsyncViewModel {

    /**
     * LiveData holding item lists for the screen's observers; call() below only returns its list
     * and never writes to this field.
     */
    public final MutableLiveData<List<IdentifyTagItem>> tagList = new MutableLiveData<>();

    /**
     * Loads the items for a tag ID
     */
    public final class LookupTask
            implements Callable<List<IdentifyTagItem>> {

        /**
         * Scanned tag ID, used unchanged as the key for both the sync lookup and the local
         * Reference query; only the local path may also try a reversed form.
         */
        public final String tagId;

        public LookupTask(String p_tagId) {
            this.tagId = p_tagId;
        }

        /**
         * Get the translated name of a tag type
         *
         * @param tagType Tag type
         * @return Language specific tag type name
         */
        public String resourceForTagType(String tagType) {
            // Maps a tag type to a string ID and then to its translated text. Any unlisted type,
            // including a different letter case such as "phone", falls to the unknown text. A
            // String switch throws NullPointerException on null, so tagType must be non-null.
            int stringId; switch (tagType) {
                case "CourseStrip": { stringId = StringIds.mpost_tag_identify_tour_checkpoint; break; }
                case "VisitorPerson": { stringId = StringIds.mpost_logbook_visitor; break; }
                case "UserTag": { stringId = StringIds.mpost_tag_identify_type_user; break; }
                case "IncidentStrip": { stringId = StringIds.mpost_tag_identify_type_incident; break; }
                case "SetControllerGuardroom": { stringId = StringIds.mpost_tag_identify_type_assign_guardroom; break; }
                case "Material": { stringId = StringIds.mpost_tag_identify_type_material; break; }
                // Several types reuse logbook, visitor or check-in strings rather than
                // tag-identify ones, so changing those texts also changes the labels shown here.
                case "StartPauseStrip": { stringId = StringIds.mpost_logbook_type_break_start; break; }
                case "EndPauseStrip": { stringId = StringIds.mpost_logbook_type_break_end; break; }
                case "FleetVehicle": { stringId = StringIds.mpost_visitor_checkin_vehicle; break; }
                case "EventStrip": { stringId = StringIds.mpost_tag_identify_type_event; break; }
                case "Bunch": { stringId = StringIds.mpost_tag_identify_type_bunch; break; }
                case "CampaignElement": { stringId = StringIds.mpost_tag_identify_type_campaign_element; break; }
                case "StartPostStrip": { stringId = StringIds.mpost_tag_identify_type_start_post; break; }
                case "EndPostStrip": { stringId = StringIds.mpost_tag_identify_type_end_post; break; }
                case "RotateStrip": { stringId = StringIds.mpost_tag_identify_type_rotate; break; }
                case "MovingPostStrip": { stringId = StringIds.mpost_tag_identify_type_moving; break; }
                case "StartShiftTag": { stringId = StringIds.mpost_logbook_type_start_of_shift; break; }
                case "EndShiftTag": { stringId = StringIds.mpost_logbook_type_end_of_shift; break; }
                case "InstructionValidation": { stringId = StringIds.mpost_tag_identify_type_instruction_ack; break; }
                case "InstructionGroupValidation": { stringId = StringIds.mpost_tag_identify_type_instruction_group; break; }

                case "Information": { stringId = StringIds.mpost_tag_identify_type_information; break; }
                case "PTI": { stringId = StringIds.mpost_tag_identify_type_pti; break; }
                case "CourseStartStrip": { stringId = StringIds.mpost_tag_identify_type_course_start; break; }
                case "CourseEndStrip": { stringId = StringIds.mpost_tag_identify_type_course_end; break; }
                // Undefined is a listed type with its own text, distinct from the default used for
                // types not named here.
                case "Undefined": { stringId = StringIds.mpost_tag_identify_type_undefined; break; }
                case "Phone": { stringId = StringIds.mpost_tag_identify_type_phone; break; }
                default: { stringId = StringIds.mpost_tag_identify_type_unknown; }
            } return TranslationManager.getTranslation(stringId);
        }

        @Override
        public final List<IdentifyTagItem> call() {

            Context context = AppBootstrap.appContext;
            // The list starts empty and is returned as is when no branch adds anything, so the
            // caller gets an empty list rather than null.
            ArrayList<IdentifyTagItem> items = new ArrayList<>();
            // True from syncInfo.isEmpty() selects the sync lookup below; false selects the local
            // strip-table path.
            boolean dbOnline = ServiceLocator.syncInfo.isEmpty();
            if (dbOnline) {
                List<DataStore.Event> list = ServiceLocator.syncInfo.getTagInfo(tagId);
                for (DataStore.Event event : list) {
                    // Null entries in the returned list are skipped rather than producing empty
                    // items.
                    if (event == null) continue;
                    String extra1 = event.name;
                    String title = resourceForTagType(event.type);
                    String text = event.description;
                    String description = event.objectName;
                    String extra2 = event.guardroomName;
                    String extra3 = event.note;
                    // Slot order here is name, translated type, description, object name,
                    // guardroom name, note; the local path fills the same slots in the same order.
                    IdentifyTagItem item = new IdentifyTagItem(extra1, title, text, description, extra2, extra3);
                    items.add(item);
                }
            } else {
                // Without this right the local path adds nothing, and call() returns an empty
                // list.
                boolean guardroom_view = FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM");
                if (guardroom_view) {
                    ArrayList<StripRecord> strips = DatabaseManager.queryAll(AppBootstrap.appContext, StripRecord.class, "Reference=?", tagId, null);
                    // The reversed-hex-pair form of the ID is tried only when the direct query
                    // found no rows and the config merely contains the AcceptReversedTagID key;
                    // the key's value is not read.
                    if (strips.isEmpty() && ServiceLocator.persistentConfig.hasKey(context, "AcceptReversedTagID")) {
                        String reversedTagId = NfcPayloadParser.reverseHexPairs(tagId);
                        strips = DatabaseManager.queryAll(AppBootstrap.appContext, StripRecord.class, "Reference=?", reversedTagId, null);
                    }
                    for (StripRecord info : strips) {
                        if (info == null) continue;
                        // extraThree holds the guardroom ID; a null or empty ID, or one with no
                        // Guardroom row, leaves the guardroom slot null.
                        String guardRoomId = info.extraThree;
                        String guardRoomName = null;
                        if (!StringUtils.isNullOrEmpty(guardRoomId)) {
                            Guardroom station = DatabaseManager.findById(context, Guardroom.class, guardRoomId);
                            guardRoomName = station != null ? station.name : null;
                        }
                        String extra1 = info.extraOne;
                        String title = resourceForTagType(info.stripType);
                        String text = info.extraTwo;
                        String extra2 = null;
                        // look up the name of the object the strip refers to
                        String objectId = info.objectId;
                        String stripType = info.stripType;
                        // Resolves the name of the referenced object by strip type. Types read
                        // through findById fall back to an empty string when no row exists, while
                        // types loaded with loadByStringId read the fields of the fresh instance
                        // directly.
                        switch (stripType) {
                            case "Bunch": { BunchRecord object = new BunchRecord(); object.loadByStringId(context, objectId); extra2 = object.name; break; }
                            case "SetControllerGuardroom": { Guardroom object = DatabaseManager.findById(context, Guardroom.class, objectId); extra2 = object != null ? object.name : ""; break; }
                            case "Material": { GuardroomMaterial object = new GuardroomMaterial(); object.loadByStringId(context, objectId); extra2 = object.name; break; }
                            case "CampaignElement": { CampaignElement object = new CampaignElement(); object.loadByStringId(context, objectId); extra2 = object.name; break; }
                            case "EventStrip": { Event object = DatabaseManager.findById(context, Event.class, objectId); extra2 = object != null ? object.name : ""; break; }
                            case "CourseStrip": { Course object = DatabaseManager.findById(context, Course.class, objectId); extra2 = object != null ? object.name : ""; break; }
                            // Formats make, model and plate as "make model - plate", so "Van",
                            // "X1" and "123" give "Van X1 - 123".
                            case "FleetVehicle": { FleetVehicle object = new FleetVehicle(); object.loadByStringId(context, objectId); extra2 = String.format("%1$s %2$s - %3$s", object.make, object.model, object.plate); break; }
                            case "UserTag":
                            // User tags and visitor tags both resolve to a Person and pass first
                            // name, last name and a single space to StringUtils.join.
                            case "VisitorPerson": { Person object = new Person(); object.loadByStringId(context, objectId); extra2 = StringUtils.join(object.firstName, object.lastName, " "); break; }
                            case "IncidentStrip": { RoundIncident object = DatabaseManager.findById(context, RoundIncident.class, objectId); extra2 = object != null ? object.name : ""; break; }
                            case "StartPauseStrip":
                            case "EndPauseStrip": { BreakTemplate object = new BreakTemplate(); object.loadByStringId(context, objectId); extra2 = object.name; break; }
                            // MovingPostStrip is listed but shares the default, leaving the object
                            // slot as an empty string.
                            case "MovingPostStrip":
                            default: { extra2 = ""; }
                        }
                        // The local path has no note source, so the last slot is always the empty
                        // string.
                        String note = "";
                        IdentifyTagItem item = new IdentifyTagItem(extra1, title, text, extra2, guardRoomName, note);
                        items.add(item);
                    }
                }
            }
            return items;
        }
    }
}
