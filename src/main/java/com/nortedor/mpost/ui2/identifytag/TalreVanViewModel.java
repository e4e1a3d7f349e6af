/*
 * Looks up the details of a scanned tag reference and publishes them as rows for the identify-tag
 * list. identifyTag raises the inherited loading flag and runs a GetTagDetailsTask through
 * TaskRunner. Its callback posts either the resulting rows or an empty list, then lowers the flag.
 * The task asks the server when the mobile guard manager reports the device as identified.
 * Otherwise, and only when the ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM right is granted, it searches
 * local strip records and resolves their linked object and guardroom names itself. Both paths turn
 * raw type strings into translated labels through the same mapping.
 */
package com.nortedor.mpost.ui2.identifytag;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.Rights;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.nfc.NFCManager;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TalreVanViewModel extends MPostViewModel {

    /**
     * Holds the rows. It is written only with postValue and exposed read-only through
     * getListItemsLiveData.
     */
    private final MutableLiveData<List<TagInfoItem>> listItemsLiveData = new MutableLiveData<>();

    /**
     * Runs one lookup for one reference. As an inner class it calls isConnected on the enclosing
     * view model, so it cannot be created without one.
     */
    private class GetTagDetailsTask implements Callable<List<TagInfoItem>> {

        private final String referenceId;

        public GetTagDetailsTask(String referenceId) {
            this.referenceId = referenceId;
        }

        @Override
        public List<TagInfoItem> call() throws Exception {
            // Exceptions from the lookup are not caught here and leave call() unchanged.
            return getMatchingTagsInfo(ApplicationServer.getApplicationContext(), referenceId);
        }

        /**
         * Returns an empty list when nothing matches, or when the device is not identified and the
         * right is missing. Entries that come back null are skipped rather than turned into blank
         * rows.
         */
        private List<TagInfoItem> getMatchingTagsInfo(Context context, String reference) {
            List<TagInfoItem> items = new ArrayList<>();

            if (isConnected()) {
                // Server results already carry the guardroom and site names, so no local lookups
                // are made for them; only the type string is translated.
                List<IMobileGuardManager.TagDetailsMGE> tagDetails = Repository.getMobileGuardManager().GetTagDetails(reference);
                for (IMobileGuardManager.TagDetailsMGE detail : tagDetails) {
                    if (detail == null) continue;
                    items.add(new TagInfoItem(detail.Name, getTagTypeName(detail.Type), detail.Description, detail.ObjectName, detail.GuardroomName, detail.SiteName));
                }
            } else if (Rights.get("ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM")) {
                // Several strips can come back for one reference, and each becomes its own row.
                List<StripDAE> strips = DOMServices.Strip.findAllByReference(reference);

                // Is there matching tag?
                if (strips.isEmpty()) {
                    // The alternate reference is tried only when the direct lookup found nothing,
                    // so a direct match wins even if the alternate one would also match.
                    final boolean AcceptReversedTagID = Repository.getConfigurationManager().getBoolean(context, "AcceptReversedTagID");
                    // Look for the same tag under its alternate (reversed) reference.
                    if (AcceptReversedTagID) {
                        strips = DOMServices.Strip.findAllByReference(NFCManager.alternateStripReference(reference));
                    }
                }

                for (StripDAE strip : strips) {
                    if (strip == null) continue;

                    // Stays null when the strip has no guardroom ID or the ID finds no record, and
                    // is passed to the row as null.
                    String guardroomName = null;
                    if (!Tools.Strings.isEmpty(strip.getGuardroomID())) {
                        GuardroomDAE guardroom = DataContext.FindObjectById(context, GuardroomDAE.class, strip.getGuardroomID());
                        if (guardroom != null) guardroomName = guardroom.getName();
                    }

                    // Offline rows get an empty site. The linked object name is resolved from the
                    // strip's type and object ID.
                    items.add(new TagInfoItem(strip.getName(), getTagTypeName(strip.getType()), strip.getDescription(), getLinkedObjectName(context, strip.getType(), strip.getObjectID()), guardroomName, ""));
                }
            }

            return items;
        }

        /**
         * Resolves a display name for the object a strip points to, chosen by strip type. Types
         * handled with a bare break, and types absent from this switch such as PTI or Phone, yield
         * an empty string. stripType must not be null, because a switch on a null String throws
         * NullPointerException.
         */
        private String getLinkedObjectName(Context context, String stripType, String linkedObjectId) {
            String linkedObjectName = "";
            switch (stripType) {
                case "StartPostStrip":
                    break;
                case "StartPauseStrip":
                case "EndPauseStrip":
                    // The load-based cases fill a fresh entity by ID and read its name without a
                    // null check. The FindObjectById cases instead keep the empty string when no
                    // record is found.
                    BreakTemplateDAE breakTemplate = new BreakTemplateDAE();
                    breakTemplate.load(context, linkedObjectId);
                    linkedObjectName = breakTemplate.getName();
                    break;
                case "FleetVehicle":
                    FleetVehicleDAE fleetVehicle = new FleetVehicleDAE();
                    fleetVehicle.load(context, linkedObjectId);
                    // Joins make, model and plate. For example, make M1, model X and plate P-42
                    // give "M1 X - P-42".
                    linkedObjectName = String.format("%1$s %2$s - %3$s", fleetVehicle.getMake(), fleetVehicle.getModel(), fleetVehicle.getPlate());
                    break;
                case "SetControllerGuardroom":
                    GuardroomDAE guardroom = DataContext.FindObjectById(context, GuardroomDAE.class, linkedObjectId);
                    if (guardroom != null) {
                        linkedObjectName = guardroom.getName();
                    }
                    break;
                case "CourseStrip":
                    CourseDAE course = DataContext.FindObjectById(context, CourseDAE.class, linkedObjectId);
                    if (course != null) {
                        linkedObjectName = course.getName();
                    }
                    break;
                case "EndPostStrip":
                    break;
                case "Material":
                    GuardroomMaterialDAE material = new GuardroomMaterialDAE();
                    material.load(context, linkedObjectId);
                    linkedObjectName = material.getName();
                    break;
                case "RotateStrip":
                    break;
                case "VisitorPerson":
                case "UserTag":
                    PersonDAE person = new PersonDAE();
                    person.load(context, linkedObjectId);
                    linkedObjectName = Tools.Strings.combine(person.getFirstname(), person.getLastname(), " ");
                    break;
                case "MovingPostStrip":
                case "StartShiftTag":
                case "EndShiftTag":
                    break;
                case "Bunch":
                    BunchDAE bunch = new BunchDAE();
                    bunch.load(context, linkedObjectId);
                    linkedObjectName = bunch.getName();
                    break;
                case "CampaignElement":
                    CampaignElementDAE campaignElementDAE = new CampaignElementDAE();
                    campaignElementDAE.load(context, linkedObjectId);
                    linkedObjectName = campaignElementDAE.getName();
                    break;
                case "IncidentStrip":
                    RoundIncidentDAE roundIncidentDAE = DataContext.FindObjectById(context, RoundIncidentDAE.class, linkedObjectId);
                    if (roundIncidentDAE != null) {
                        linkedObjectName = roundIncidentDAE.getName();
                    }
                    break;
                case "EventStrip":
                    EventDAE eventDAE = DataContext.FindObjectById(context, EventDAE.class, linkedObjectId);
                    if (eventDAE != null) {
                        linkedObjectName = eventDAE.getName();
                    }
                    break;
                case "InstructionValidation":
                    break;
            }

            return linkedObjectName;
        }

        /**
         * Maps a strip type string to a translated label. "Undefined" has its own label, while any
         * other unlisted string falls to the default unknown label. stringId is final and assigned
         * in every branch, so a new case that does not assign it fails to compile.
         */
        private String getTagTypeName(String stripType) {
            final int stringId;
            switch (stripType) {
                case "StartPostStrip":
                    stringId = R.string.mpost_tag_identify_type_start_post;
                    break;
                case "StartPauseStrip":
                    stringId = R.string.mpost_logbook_type_break_start;
                    break;
                case "EndPauseStrip":
                    stringId = R.string.mpost_logbook_type_break_end;
                    break;
                case "FleetVehicle":
                    stringId = R.string.mpost_visitor_checkin_vehicle;
                    break;
                case "SetControllerGuardroom":
                    stringId = R.string.mpost_tag_identify_type_assign_guardroom;
                    break;
                case "CourseStrip":
                    stringId = R.string.mpost_tag_identify_tour_checkpoint;
                    break;
                case "EndPostStrip":
                    stringId = R.string.mpost_tag_identify_type_end_post;
                    break;
                case "Material":
                    stringId = R.string.mpost_tag_identify_type_material;
                    break;
                case "PTI":
                    stringId = R.string.mpost_tag_identify_type_pti;
                    break;
                case "Information":
                    stringId = R.string.mpost_tag_identify_type_information;
                    break;
                case "RotateStrip":
                    stringId = R.string.mpost_tag_identify_type_rotate;
                    break;
                case "VisitorPerson":
                    stringId = R.string.mpost_logbook_visitor;
                    break;
                case "UserTag":
                    stringId = R.string.mpost_tag_identify_type_user;
                    break;
                case "MovingPostStrip":
                    stringId = R.string.mpost_tag_identify_type_moving;
                    break;
                case "StartShiftTag":
                    stringId = R.string.mpost_logbook_type_start_of_shift;
                    break;
                case "EndShiftTag":
                    stringId = R.string.mpost_logbook_type_end_of_shift;
                    break;
                case "Bunch":
                    stringId = R.string.mpost_tag_identify_type_bunch;
                    break;
                case "CampaignElement":
                    stringId = R.string.mpost_tag_identify_type_campaign_element;
                    break;
                case "IncidentStrip":
                    stringId = R.string.mpost_tag_identify_type_incident;
                    break;
                case "EventStrip":
                    stringId = R.string.mpost_tag_identify_type_event;
                    break;
                case "Phone":
                    stringId = R.string.mpost_tag_identify_type_phone;
                    break;
                case "InstructionGroupValidation":
                    stringId = R.string.mpost_tag_identify_type_instruction_group;
                    break;
                case "InstructionValidation":
                    stringId = R.string.mpost_tag_identify_type_instruction_ack;
                    break;
                case "CourseStartStrip":
                    stringId = R.string.mpost_tag_identify_type_course_start;
                    break;
                case "CourseEndStrip":
                    stringId = R.string.mpost_tag_identify_type_course_end;
                    break;
                case "Undefined":
                    stringId = R.string.mpost_tag_identify_type_undefined;
                    break;
                default:
                    stringId = R.string.mpost_tag_identify_type_unknown;
                    break;
            }

            // TranslationManager turns the resource ID into text, so the server and local paths
            // get their labels from the same source.
            return TranslationManager.getString(stringId);
        }
    }

    public TalreVanViewModel() {
    }

    /**
     * Nothing here cancels an earlier lookup, so after two quick scans observers keep whichever
     * list its callback posts last.
     */
    public void identifyTag(String referenceId) {
        // The flag is posted rather than set, so it reaches observers the same way as the callback
        // results below.
        loadingLiveData.postValue(true);

        TaskRunner.executeSingleTask(new GetTagDetailsTask(referenceId), new Callback<List<TagInfoItem>>() {
            @Override
            public void onResult(List<TagInfoItem> result) {
                listItemsLiveData.postValue(result);
            }

            @Override
            public void onError(Exception e) {
                // A failed lookup shows as an empty list, the same as a reference with no match,
                // so observers cannot tell the two apart from this LiveData alone.
                listItemsLiveData.postValue(new ArrayList<>());
            }

            @Override
            public void onFinish() {
                // Lowers the loading flag raised at the start of identifyTag.
                loadingLiveData.postValue(false);
            }
        });

    }

    /**
     * Connection here means the mobile guard manager reports the device as identified. The task
     * uses it to choose between the server and the local lookup.
     */
    public boolean isConnected() {
        return Repository.getMobileGuardManager().isIdentified();
    }

    /**
     * Returned as LiveData so that observers can read the rows but not post them.
     */
    public LiveData<List<TagInfoItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }
}
