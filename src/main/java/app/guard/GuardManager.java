package app.guard;

import android.content.Context;

import app.codec.StatusInfo;
import app.storage.NoOpStore;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerRequest;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's DataStore over the server link: each joined call is one command that MobileGuardManager
 * sends over its ServerSyncTask and the command's handler decodes. Calls not joined to a command
 * yet are NoOpStore's (false, null or zero), so their callers take the offline branch.
 */
public final class GuardManager extends NoOpStore {
    public static GuardManager instance;

    private final MobileGuardManager manager = connect();

    /**
     * MobileGuardManager reads its settings through Repository: they are the app's own stores, whose
     * keys AppBootstrap.init registers (MobileGuardServerHost/Port/Platform on the configuration,
     * SERVER_TIME_DELTA on the persistents), so both sides see one value.
     */
    private static MobileGuardManager connect() {
        if (Repository.getConfigurationManager() == null) {
            Repository.setConfigurationManager(ServiceLocator.persistentConfig);
        }
        if (Repository.getPersistentManager() == null) {
            Repository.setPersistentManager(new ConfigurationManager("persistents"));
        }
        Repository.setMobileGuardManager(MobileGuardManager.getInstance());
        return MobileGuardManager.getInstance();
    }

    /**
     * Starts the connection; the secure session (202), identify (0) and keep-alive (1) run on it.
     */
    @Override
    public void initStore(Context context) {
        manager.start(context);
    }

    /**
     * True once the server has identified the device on the current connection.
     */
    @Override
    public boolean isEmpty() {
        return manager.isIdentified();
    }

    @Override
    public void stop() {
        manager.stop();
    }

    /**
     * Queues a keep-alive (code 1) on the running connection; dropped while stopped.
     */
    public void keepAlive() {
        manager.keepAlive();
    }

    /**
     * Command 207, the REST tunnel: the server posts the JSON body to url with the headers and
     * answers with the HTTP status and content. Null when the request failed.
     */
    @Override
    public DataStore.ApiResponse sendRequest(String url, HashMap headers, String body) {
        IMobileGuardManager.HttpPostResult result = manager.httpPost(url, headers, null, body);
        if (result == null)
            return null;
        DataStore.ApiResponse response = new DataStore.ApiResponse();
        response.statusCode = result.StatusCode;
        response.body = result.Content;
        return response;
    }

    /**
     * Command 87, handled by HeaderCodec: the guardroom and site the device is assigned to. Null
     * when the request failed.
     */
    @Override
    public DataStore.Coupon getPrefs() {
        ServerConnectionCommand result = new ServerRequest((short) 87).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Coupon) result.getResult() : null;
    }

    /**
     * Command 331: the server's matches for a tag, each as an Event (the tag's name, type and
     * description, the linked object, the guardroom, and the site in note). A null entry stays
     * null. Null when the request failed.
     */
    @Override
    public List<DataStore.Event> getTagInfo(String tagId) {
        List<IMobileGuardManager.TagDetailsMGE> details = manager.GetTagDetails(tagId);
        if (details == null) {
            return null;
        }
        List<DataStore.Event> events = new ArrayList<>();
        for (IMobileGuardManager.TagDetailsMGE detail : details) {
            DataStore.Event event = null;
            if (detail != null) {
                event = new DataStore.Event();
                event.name = detail.Name;
                event.type = detail.Type;
                event.description = detail.Description;
                event.objectName = detail.ObjectName;
                event.guardroomName = detail.GuardroomName;
                event.note = detail.SiteName;
            }
            events.add(event);
        }
        return events;
    }

    /**
     * Command 76, handled by StringCodec2: the guardrooms offered for the given id.
     */
    @Override
    public List<DataStore.Tag2> fetchTags(String id) {
        ServerConnectionCommand result = new ServerRequest((short) 76, id).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Tag2>) result.getResult() : null;
    }

    /**
     * The first sync's reference lists: each id with the date its row last changed, so that only
     * changed rows are fetched.
     */
    @Override
    public List<Pair<String, Date>> getAffiliationDates() {
        return pairs(manager.getAffiliations());
    }

    @Override
    public List<Pair<String, Date>> getRoleDates() {
        return pairs(manager.getRoles());
    }

    @Override
    public List<Pair<String, Date>> getUserDates() {
        return pairs(manager.getAssignableUsers());
    }

    @Override
    public List<Pair<String, Date>> getAllPairs() {
        return pairs(manager.getRoundIncidents());
    }

    @Override
    public List<Pair<String, Date>> getInstructionDates() {
        return pairs(manager.getInstructions());
    }

    @Override
    public List<Pair<String, Date>> getNonComplianceDates() {
        return pairs(manager.getNonComplianceTopics());
    }

    /**
     * The affiliations with the given ids; the state date as epoch seconds (MissingIdSync).
     */
    @Override
    public List<DataStore.Milestone2> fetchAffiliations(ArrayList<String> ids) {
        List<IMobileGuardManager.AffiliationMGE> details = manager.getAffiliationsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Milestone2> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.AffiliationMGE detail : details) {
            DataStore.Milestone2 affiliation = new DataStore.Milestone2();
            affiliation.id = detail.Id;
            affiliation.name = detail.Name;
            affiliation.stateDate = epochSeconds(detail.StateDate);
            out.add(affiliation);
        }
        return out;
    }

    /**
     * The roles with the given ids; the state date in the database's form (BatchRecordSaver).
     */
    @Override
    public List<DataStore.Estimate> fetchEstimates(ArrayList<String> ids) {
        List<IMobileGuardManager.RoleMGE> details = manager.getRolesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Estimate> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.RoleMGE detail : details) {
            DataStore.Estimate role = new DataStore.Estimate();
            role.id = detail.Id;
            role.name = detail.Name;
            role.gsocColor = detail.GsocColor;
            role.stateDate = StringUtils.formatDate(detail.StateDate);
            out.add(role);
        }
        return out;
    }

    /**
     * The company users with the given ids; the state date as epoch seconds (UserSync).
     */
    @Override
    public List<DataStore.Change> fetchRoles(ArrayList<String> ids) {
        List<IMobileGuardManager.CompanyUserMGE> details = manager.getCompanyUsersDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Change> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CompanyUserMGE detail : details) {
            DataStore.Change user = new DataStore.Change();
            user.id = detail.Id;
            user.languageId = detail.LanguageID;
            user.affiliationId = detail.AffiliationGUID;
            user.roleId = detail.RoleID;
            user.firstname = detail.Firstname;
            user.lastname = detail.Lastname;
            user.active = detail.Active;
            user.stateDate = epochSeconds(detail.StateDate);
            out.add(user);
        }
        return out;
    }

    /**
     * The translation sets with their dates but no entries (TranslationSync).
     */
    @Override
    public List<DataStore.Account> getAccounts() {
        List<IMobileGuardManager.TranslationSetMGE> sets = manager.getTranslationSets();
        if (sets == null) {
            return null;
        }
        List<DataStore.Account> out = new ArrayList<>(sets.size());
        for (IMobileGuardManager.TranslationSetMGE set : sets) {
            out.add(account(set));
        }
        return out;
    }

    /**
     * One translation set with its entries (TranslationSync).
     */
    @Override
    public DataStore.Account getAccount(String language, String region) {
        IMobileGuardManager.TranslationSetMGE set = manager.getTranslationSetDetail(language, region);
        return set != null ? account(set) : null;
    }

    private static DataStore.Account account(IMobileGuardManager.TranslationSetMGE set) {
        DataStore.Account account = new DataStore.Account();
        account.language = set.Language;
        account.region = set.Region;
        account.stateDate = set.StateDate;
        account.translations = pairs(set.Translations);
        return account;
    }

    @Override
    public List<Pair<String, Date>> getCustomListStates() {
        return pairs(manager.getCustomLists());
    }

    @Override
    public List<Pair<String, Date>> getEventStateDates() {
        return pairs(manager.getEvents());
    }

    @Override
    public List<Pair<String, Date>> getCourseStates() {
        return pairs(manager.getCourses());
    }

    /**
     * Command 157: the open events assigned to the signed-on user, with their field values
     * (LoadSessionAssignedOpenEventQAE).
     */
    @Override
    public List<DataStore.Task> getLedger() {
        List<IMobileGuardManager.OpenEventMGE> events = manager.getAssignedOpenEvents(true);
        if (events == null) {
            return null;
        }
        List<DataStore.Task> out = new ArrayList<>(events.size());
        for (IMobileGuardManager.OpenEventMGE event : events) {
            DataStore.Task task = new DataStore.Task();
            task.id = event.EventOccurrenceID;
            task.occurrenceId = event.EventOccurrenceID;
            task.startDate = event.StartDate;
            task.overdueDate = event.OverdueDate;
            task.eventId = event.EventID;
            task.eventName = event.EventName;
            task.eventType = event.EventType;
            task.eventCategory = event.EventCategory;
            task.startUserId = event.StartUserID;
            task.firstName = event.StartUserFirstname;
            task.lastName = event.StartUserLastname;
            task.affiliationId = event.StartUserAffiliationID;
            task.customFieldValue = event.CustomFieldValue;
            if (event.CustomFieldValues != null) {
                task.products = new ArrayList<>(event.CustomFieldValues.size());
                for (IMobileGuardManager.EventFieldValueMGE value : event.CustomFieldValues) {
                    DataStore.Product product = new DataStore.Product();
                    product.name = value.FieldID;
                    product.fieldId = value.FieldID;
                    product.kind = value.Type;
                    product.textValue = value.StringValue;
                    product.intValue = value.IntValue;
                    product.boolValue = value.BoolValue;
                    product.doubleValue = value.DoubleValue;
                    product.timeValue = value.DateValue;
                    task.products.add(product);
                }
            }
            out.add(task);
        }
        return out;
    }

    /**
     * Command 163: the id of the signed-on user's trip, null in planId when there is none
     * (LoadSessionTripQAE). Null when the request failed.
     */
    @Override
    public DataStore.Score getPlan() {
        IMobileGuardManager.GetUserTripResult trip = manager.getUserTrip();
        if (trip == null) {
            return null;
        }
        DataStore.Score plan = new DataStore.Score();
        plan.planId = trip.TripID;
        return plan;
    }

    /**
     * Command 140: the courses with the given ids, with their strips (CourseSync).
     */
    @Override
    public List<DataStore.Subscription> getCourses(ArrayList<String> ids) {
        List<IMobileGuardManager.CourseMGE> courses = manager.getCoursesDetails(ids);
        if (courses == null) {
            return null;
        }
        List<DataStore.Subscription> out = new ArrayList<>(courses.size());
        for (IMobileGuardManager.CourseMGE course : courses) {
            DataStore.Subscription sub = new DataStore.Subscription();
            sub.id = course.Id;
            sub.name = course.Name;
            sub.memo = course.Memo;
            sub.courseType = course.CourseType;
            sub.active = course.Active;
            sub.minStripNumber = course.MinStripNumber;
            sub.maxDuration = course.MaxDuration;
            sub.gpsTrackingInterval = course.PositionTrackingIntervalMinutes;
            sub.trackGpsPositions = course.TrackGpsPositions;
            sub.stateDate = StringUtils.formatDate(course.StateDate);
            if (course.Strips != null) {
                sub.strips = new ArrayList<>(course.Strips.size());
                for (IMobileGuardManager.CourseStripMGE strip : course.Strips) {
                    DataStore.Plan plan = new DataStore.Plan();
                    plan.stripId = strip.Id;
                    plan.extraOne = strip.Name;
                    plan.extraTwo = strip.Description;
                    plan.reference = strip.Reference;
                    plan.rank = strip.Rank;
                    plan.technology = strip.Technology;
                    plan.extraDouble = strip.Radius;
                    plan.extraInteger = strip.TimeAtPositionSeconds;
                    plan.extraFour = strip.ToFillEventID;
                    plan.extraFive = strip.PostOrderID;
                    if (strip.GpsLocation != null) {
                        plan.position = new DataStore.Location2();
                        plan.position.latitude = strip.GpsLocation.Latitude;
                        plan.position.longitude = strip.GpsLocation.Longitude;
                        plan.position.time = strip.GpsLocation.FixTime;
                    }
                    sub.strips.add(plan);
                }
            }
            out.add(sub);
        }
        return out;
    }

    /**
     * The visit types with their dates (VisitDataSync).
     */
    @Override
    public List<Pair<String, Date>> getStateDates() {
        return pairs(manager.getVisitTypes());
    }

    /**
     * The locks with their dates (ChapterSyncer).
     */
    @Override
    public List<Pair<String, Date>> fetchLockDates() {
        return pairs(manager.getLocks());
    }

    @Override
    public List<Pair<String, Date>> fetchMaterialDates() {
        return pairs(manager.getGuardroomMaterials());
    }

    @Override
    public List<Pair<String, Date>> getFieldCheckListStateDates() {
        return pairs(manager.getFieldCheckLists());
    }

    /**
     * The persons changed since the date (PersonSync).
     */
    @Override
    public DataStore.Group3 nextDeadline(Date since) {
        return group(manager.getPersons(since));
    }

    @Override
    public DataStore.Group3 getVisitorTagChanges(Date since) {
        return group(manager.getVisitorTags(since));
    }

    @Override
    public DataStore.Group3 getPermissionChanges(Date since) {
        return group(manager.getVisitPermissions(since));
    }

    private static DataStore.Group3 group(IMobileGuardManager.SyncStrEntityDataMGE data) {
        if (data == null) {
            return null;
        }
        DataStore.Group3 group = new DataStore.Group3();
        group.deletedIds = data.InactiveStrEntities;
        group.datedEntries = pairs(data.ActiveDatedStrEntities);
        return group;
    }

    /**
     * The parking violations changed since the date (all of them for null).
     */
    @Override
    public DataStore.ChangeSet getEventsForDate(Date since) {
        return changeSet(manager.getParkingViolations(since));
    }

    /**
     * The parking vehicles changed since the date (all of them for null).
     */
    @Override
    public DataStore.ChangeSet getVehicleChanges(Date since) {
        return changeSet(manager.getParkingVehicles(since));
    }

    private static DataStore.ChangeSet changeSet(IMobileGuardManager.SyncLongEntityDataMGE data) {
        if (data == null) {
            return null;
        }
        DataStore.ChangeSet set = new DataStore.ChangeSet();
        set.removedIds = data.InactiveLongEntities;
        set.stamps = pairs(data.ActiveDatedLongEntities);
        return set;
    }

    /**
     * The parking rules: the dates of the violation type groups, rules, sanctions and types.
     */
    @Override
    public DataStore.Bucket getWindow() {
        IMobileGuardManager.ParkingRulesMGE rules = manager.getParkingRules();
        if (rules == null) {
            return null;
        }
        DataStore.Bucket bucket = new DataStore.Bucket();
        bucket.groupStamps = pairs(rules.ViolationTypeGroups);
        bucket.ruleStamps = pairs(rules.ViolationRules);
        bucket.sanctionStamps = pairs(rules.ViolationSanctions);
        bucket.typeStamps = pairs(rules.ViolationTypes);
        return bucket;
    }

    /**
     * The audit reference data: the dates of centers, domains, categories, properties and vendors,
     * and the links between them (AuditDataSync).
     */
    @Override
    public DataStore.Index getStatus() {
        IMobileGuardManager.AuditMainRefDataMGE data = manager.getAuditMainRefData();
        if (data == null) {
            return null;
        }
        DataStore.Index index = new DataStore.Index();
        index.centerOfOperations = arrayList(pairs(data.CenterOfOperations));
        index.domainsOfExpertise = arrayList(pairs(data.DomainOfExpertises));
        index.operationCategories = arrayList(pairs(data.OperationCategories));
        index.properties = arrayList(pairs(data.Properties));
        index.vendors = arrayList(pairs(data.Vendors));
        if (data.DomainOfExpertisesOperationCategories != null) {
            index.domainOfExpertiseOperationCategories = new ArrayList<>();
            for (IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE link : data.DomainOfExpertisesOperationCategories) {
                DataStore.Thread thread = new DataStore.Thread();
                thread.domainOfExpertise = link.DomainOfExpertiseGuid;
                thread.operationCategory = link.OperationCategoryGuid;
                thread.report = link.ReportID;
                index.domainOfExpertiseOperationCategories.add(thread);
            }
        }
        if (data.NonComplianceTopicsPropertiesVendors != null) {
            index.nonComplianceTopicPropertyVendors = new ArrayList<>();
            for (IMobileGuardManager.NonComplianceTopicPropertyVendorMGE link : data.NonComplianceTopicsPropertiesVendors) {
                DataStore.Stamp stamp = new DataStore.Stamp();
                stamp.nonComplianceTopic = link.NonComplianceTopicGuid;
                stamp.property = link.PropertyGuid;
                stamp.vendor = link.VendorGuid;
                index.nonComplianceTopicPropertyVendors.add(stamp);
            }
        }
        return index;
    }

    /**
     * The auditors with their dates (AuditDataSync).
     */
    @Override
    public List<Pair<String, Date>> getAuditStates() {
        return pairs(manager.getAuditors());
    }

    /**
     * The audits with their dates (AuditDataSync).
     */
    @Override
    public List<Pair<String, Date>> getSnapshots() {
        return pairs(manager.getAudits());
    }

    /**
     * Each auditor's centers of operation and domains of expertise (AuditDataSync).
     */
    @Override
    public List<DataStore.Category> getListings() {
        List<IMobileGuardManager.AuditorAssignmentMGE> assignments = manager.getAuditorsAssignments();
        if (assignments == null) {
            return null;
        }
        List<DataStore.Category> out = new ArrayList<>(assignments.size());
        for (IMobileGuardManager.AuditorAssignmentMGE assignment : assignments) {
            DataStore.Category listing = new DataStore.Category();
            listing.auditorId = assignment.AuditorID;
            listing.centerOfOperationIds = arrayList(assignment.CenterOfOperationGuids);
            listing.domainOfExpertiseIds = arrayList(assignment.DomainOfExpertiseGuids);
            out.add(listing);
        }
        return out;
    }

    @Override
    public List<DataStore.Booking> fetchBreakTemplates(ArrayList<String> ids) {
        List<IMobileGuardManager.BreakTemplateMGE> details = manager.getBreakTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Booking> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakTemplateMGE detail : details) {
            DataStore.Booking template = new DataStore.Booking();
            template.id = detail.Id;
            template.name = detail.Name;
            template.breakDuration = detail.DurationMinutes;
            template.mandatory = detail.IsMandatory;
            template.bucketable = detail.IsBucketable;
            template.stateDate = detail.StateDate;
            out.add(template);
        }
        return out;
    }

    @Override
    public List<DataStore.Stage> fetchBucketTemplates(ArrayList<String> ids) {
        List<IMobileGuardManager.BreakBucketTemplateMGE> details = manager.getBreakBucketTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Stage> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakBucketTemplateMGE detail : details) {
            DataStore.Stage bucket = new DataStore.Stage();
            bucket.id = detail.Guid;
            bucket.rank = detail.Order;
            bucket.minOffsetMinutes = detail.MinOffsetMinutes;
            bucket.maxOffsetMinutes = detail.MaxOffsetMinutes;
            bucket.breakAllowanceId = detail.BreakAllowanceGuid;
            bucket.breakTemplateId = detail.BreakTemplateGuid;
            bucket.durationMinutes = detail.DurationMinutes;
            bucket.stateDate = detail.StateDate;
            bucket.active = detail.Active;
            out.add(bucket);
        }
        return out;
    }

    @Override
    public List<DataStore.Meter> fetchBreakAllowances(ArrayList<String> ids) {
        List<IMobileGuardManager.BreakAllowanceMGE> details = manager.getBreakAllowancesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Meter> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakAllowanceMGE detail : details) {
            DataStore.Meter allowance = new DataStore.Meter();
            allowance.id = detail.Guid;
            allowance.minDurationMinutes = detail.MinDurationMinutes;
            allowance.maxDurationMinutes = detail.MaxDurationMinutes;
            allowance.allowedBreakTimeMinutes = detail.AllowedBreakTimeMinutes;
            allowance.stateDate = detail.StateDate;
            allowance.active = detail.Active;
            out.add(allowance);
        }
        return out;
    }

    /**
     * The fleet vehicles with their dates (RecordSync).
     */
    @Override
    public List<Pair<Long, Date>> getVehicleStateDates() {
        return pairs(manager.getFleetVehicles());
    }

    /**
     * The site's tags of the given types with their dates (StripSynchronizer).
     */
    @Override
    public List<Pair<String, Date>> fetchStateDates(ArrayList<String> types) {
        return pairs(manager.getSiteTags(types));
    }

    /**
     * The GPS beacons with their dates (FileSyncer).
     */
    @Override
    public List<Pair<String, Date>> fetchGpsBeaconDates() {
        return pairs(manager.getAeroStrips());
    }

    /**
     * The dates of the activities, their clients and their contracts (ObjectSyncer).
     */
    @Override
    public DataStore.Collection2 getFlags() {
        IMobileGuardManager.ActivityRefDataMGE data = manager.getActivityRefData();
        if (data == null) {
            return null;
        }
        DataStore.Collection2 result = new DataStore.Collection2();
        result.activities = pairs(data.Activities);
        result.clients = pairs(data.ActivityClients);
        result.contracts = pairs(data.ActivityContracts);
        return result;
    }

    /**
     * The campaign reference data: the dates of attributes, icons, categories, campaigns and
     * hierarchy levels, and the hierarchy type (CampaignSyncService).
     */
    @Override
    public DataStore.Folder getStore() {
        IMobileGuardManager.CampaignRefDataMGE data = manager.getCampaignRefData();
        if (data == null) {
            return null;
        }
        DataStore.Folder store = new DataStore.Folder();
        store.attributeStates = pairs(data.Attributes);
        store.iconStates = pairs(data.Icons);
        store.categoryStates = pairs(data.Categories);
        store.campaignStates = pairs(data.Campaigns);
        store.levelStates = pairs(data.HierarchyLevels);
        store.hierarchyTypeId = data.HierarchyTypeGuid;
        return store;
    }

    /**
     * The dates of the mission templates and task templates (MissionSync).
     */
    @Override
    public DataStore.TemplateDates fetchTemplateDates() {
        IMobileGuardManager.MissionRefDataMGE data = manager.getMissionRefData();
        if (data == null) {
            return null;
        }
        DataStore.TemplateDates dates = new DataStore.TemplateDates();
        dates.templateDates = pairs(data.MissionTemplates);
        dates.taskTemplateDates = pairs(data.MissionTaskTemplates);
        return dates;
    }

    /**
     * The due report rules (ListItemSync).
     */
    @Override
    public List<DataStore.ReportItem> getReportRules() {
        List<IMobileGuardManager.DueReportRuleMGE> rules = manager.getDueReportRules();
        if (rules == null) {
            return null;
        }
        List<DataStore.ReportItem> out = new ArrayList<>(rules.size());
        for (IMobileGuardManager.DueReportRuleMGE rule : rules) {
            DataStore.ReportItem item = new DataStore.ReportItem();
            item.report = rule.ReportID;
            item.objectId = rule.ObjectID;
            item.trigger = rule.Trigger;
            item.rule = rule.Rule;
            out.add(item);
        }
        return out;
    }

    /**
     * The device's lone-worker settings (SessionCheck).
     */
    @Override
    public DataStore.Cache getSession() {
        IMobileGuardManager.LWPSettingsMGE settings = manager.getDeviceLWPSettings();
        if (settings == null) {
            return null;
        }
        DataStore.Cache cache = new DataStore.Cache();
        cache.enabled = settings.Enabled;
        cache.version = settings.TestMaxDuration;
        cache.entries = settings.ValviRoParams != null ? new HashMap<>(settings.ValviRoParams) : null;
        return cache;
    }

    private static <T> ArrayList<T> arrayList(List<T> list) {
        return list != null ? new ArrayList<>(list) : null;
    }

    private static String epochSeconds(Date date) {
        return date != null ? String.valueOf(date.getTime() / 1000L) : null;
    }

    /**
     * The bunches of keys of the site, each id with its date (BunchSyncer).
     */
    @Override
    public List<Pair<String, Date>> getDrafts() {
        return pairs(manager.getBunches());
    }

    /**
     * The device's configuration parameters, name and value.
     */
    @Override
    public List<Pair<String, String>> getBadges() {
        return pairs(manager.getDeviceSettings());
    }

    /**
     * The languages with the given codes, with their names and regions.
     */
    @Override
    public List<DataStore.Contact> fetchLanguages(List<String> codes) {
        List<IMobileGuardManager.LanguageDetailMGE> details = manager.getLanguagesDetails(codes);
        if (details == null) {
            return null;
        }
        List<DataStore.Contact> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.LanguageDetailMGE detail : details) {
            DataStore.Contact language = new DataStore.Contact();
            language.code = detail.Id;
            language.name = detail.Language;
            language.region = detail.Region;
            out.add(language);
        }
        return out;
    }

    /**
     * The users who may sign on here, with their password data and tags.
     */
    @Override
    public List<DataStore.Profile> fetchProfiles(List<String> userIds) {
        List<IMobileGuardManager.ApplicationUserMGE> users = manager.getAssignableUsersDetails(userIds);
        if (users == null) {
            return null;
        }
        List<DataStore.Profile> out = new ArrayList<>(users.size());
        for (IMobileGuardManager.ApplicationUserMGE user : users) {
            DataStore.Profile profile = new DataStore.Profile();
            profile.userId = user.Id;
            profile.login = user.Login;
            profile.stateDate = user.StateDate;
            IMobileGuardManager.PasswordBagMGE password = user.PasswordInfo;
            if (password != null) {
                profile.passwordBag = new DataStore.SnapshotData();
                profile.passwordBag.id = password.Crypto;
                profile.passwordBag.data = password.Hash;
                profile.passwordBag.hash = password.Salt;
                profile.passwordBag.revision = password.IterationCount;
                profile.passwordBag.createdDate = password.LastChanged;
                profile.passwordBag.flagged = password.MustBeChanged;
            }
            if (user.Strips != null) {
                profile.tokens = new ArrayList<>(user.Strips.size());
                for (IMobileGuardManager.UserStripMGE strip : user.Strips) {
                    DataStore.Token token = new DataStore.Token();
                    token.id = strip.Id;
                    token.reference = strip.Reference;
                    profile.tokens.add(token);
                }
            }
            out.add(profile);
        }
        return out;
    }

    /**
     * The privacy policies, one per language and region, with their dates but no text.
     */
    @Override
    public List<DataStore.Record> getLocalizedRecords() {
        // Command 230, handled by SimpleRecordListHandler.
        ServerConnectionCommand result = new ServerRequest((short) 230).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Record>) result.getResult() : null;
    }

    /**
     * The privacy policy of one language and region, with its text.
     */
    @Override
    public DataStore.Record getAddressRecord(String language, String region) {
        IMobileGuardManager.GdprPolicyMGE policy = manager.getGdprPolicyDetail(language, region);
        return policy != null ? record(policy) : null;
    }

    private static DataStore.Record record(IMobileGuardManager.GdprPolicyMGE policy) {
        DataStore.Record record = new DataStore.Record();
        record.language = policy.Language;
        record.region = policy.Region;
        record.stamp = policy.StateDate;
        record.html = policy.CompressedHtml;
        return record;
    }

    /**
     * The round incidents with the given ids, with their tags.
     */
    @Override
    public List<DataStore.Ticket2> fetchTickets(List<String> ids) {
        List<IMobileGuardManager.RoundIncidentMGE> incidents = manager.getRoundIncidentsDetails(ids);
        if (incidents == null) {
            return null;
        }
        List<DataStore.Ticket2> out = new ArrayList<>(incidents.size());
        for (IMobileGuardManager.RoundIncidentMGE incident : incidents) {
            DataStore.Ticket2 ticket = new DataStore.Ticket2();
            ticket.id = incident.Id;
            ticket.name = incident.Name;
            ticket.priority = incident.Priority;
            ticket.reportRequested = incident.ReportRequested;
            ticket.date = incident.StateDate;
            if (incident.Strips != null) {
                ticket.strips = new ArrayList<>(incident.Strips.size());
                for (IMobileGuardManager.IncidentStripMGE strip : incident.Strips) {
                    DataStore.Badge badge = new DataStore.Badge();
                    badge.stripId = strip.Id;
                    badge.reference = strip.Reference;
                    ticket.strips.add(badge);
                }
            }
            out.add(ticket);
        }
        return out;
    }

    /**
     * The company users changed since the date (all of them for null).
     */
    @Override
    public DataStore.Group3 nextWindow(Date since) {
        IMobileGuardManager.SyncStrEntityDataMGE data = manager.getCompanyUsers(since);
        if (data == null) {
            return null;
        }
        DataStore.Group3 group = new DataStore.Group3();
        group.deletedIds = data.InactiveStrEntities;
        group.datedEntries = pairs(data.ActiveDatedStrEntities);
        return group;
    }

    /**
     * Command 95, handled by TableCodec: how often each course, event and round incident was used.
     */
    @Override
    public DataStore.Bundle2 getSchedule() {
        ServerConnectionCommand result = new ServerRequest((short) 95).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Bundle2) result.getResult() : null;
    }

    /**
     * Command 229: the named site key, wrapped by the server for this instance's key.
     */
    @Override
    public byte[] encryptPayload(String keyName, byte[] instanceKey) {
        return manager.requestKey(keyName, instanceKey);
    }

    /**
     * The site tags a user may scan, such as those that move the device to another guardroom.
     */
    @Override
    public List<DataStore.Milestone> getMilestones(String userId) {
        List<IMobileGuardManager.SiteTagMGE> tags = manager.getUserSiteTags(userId);
        if (tags == null) {
            return null;
        }
        List<DataStore.Milestone> out = new ArrayList<>(tags.size());
        for (IMobileGuardManager.SiteTagMGE tag : tags) {
            DataStore.Milestone milestone = new DataStore.Milestone();
            milestone.stripId = tag.Id;
            milestone.reference = tag.Reference;
            milestone.objectId = tag.ObjectID;
            milestone.stripType = tag.Type;
            milestone.stateDate = tag.StateDate;
            out.add(milestone);
        }
        return out;
    }

    /**
     * Command 226: the lone-worker timer the server holds for this session.
     */
    @Override
    public DataStore.Expiry getExpiry() {
        IMobileGuardManager.GetCurrentLWPTimerResult timer = manager.getCurrentLWPTimer();
        if (timer == null) {
            return null;
        }
        DataStore.Expiry expiry = new DataStore.Expiry();
        expiry.date = timer.AlarmTime;
        return expiry;
    }

    /**
     * Command 51, handled by ConfigCodec2: the user's shift and what runs in it (post, break,
     * training, rotation), with the assigned post and device.
     */
    @Override
    public DataStore.Report getBundle(String userProfileId) {
        StatusInfo request = new StatusInfo();
        request.id = userProfileId;
        request.grace = true;
        request.enabled = true;
        ServerConnectionCommand result = new ServerRequest((short) 51, request).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Report) result.getResult() : null;
    }

    /**
     * Command 319, handled by EntryListCodec4: the user's training reminders.
     */
    @Override
    public DataStore.Lane getLimit() {
        ServerConnectionCommand result = new ServerRequest((short) 319).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Lane) result.getResult() : null;
    }

    /**
     * Command 94, handled by EntryListCodec5: the events scheduled for the session.
     */
    @Override
    public List<DataStore.Reminder> getQueues() {
        ServerConnectionCommand result = new ServerRequest((short) 94).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Reminder>) result.getResult() : null;
    }

    /**
     * Command 277, handled by ItemListCodec4: the user's schedule.
     */
    @Override
    public List<DataStore.Session3> getTiers() {
        ServerConnectionCommand result = new ServerRequest((short) 277).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Session3>) result.getResult() : null;
    }

    /**
     * Command 325, handled by NestedListCodec: the break reference lists, each id with its date.
     */
    @Override
    public DataStore.Pool getSettings() {
        ServerConnectionCommand result = new ServerRequest((short) 325).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Pool) result.getResult() : null;
    }

    /**
     * Command 175, handled by RecordListHandler: the parking violation types with the given ids.
     */
    @Override
    public List<DataStore.Trend> fetchTrends(ArrayList<Long> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 175, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Trend>) result.getResult() : null;
    }

    /**
     * Command 224, handled by StringRecordListHandler: the visit permissions with the given ids.
     */
    @Override
    public List<DataStore.Period> fetchPermissions(ArrayList<String> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 224, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Period>) result.getResult() : null;
    }

    /**
     * Command 171, handled by IdListHandler: the fleet vehicles with the given ids.
     */
    @Override
    public List<DataStore.Item> getVehicles(ArrayList<Long> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 171, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Item>) result.getResult() : null;
    }

    /**
     * Command 179, handled by LongListCodec2: the parking vehicles with the given ids.
     */
    @Override
    public List<DataStore.Owner> fetchOwners(ArrayList<Long> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 179, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Owner>) result.getResult() : null;
    }

    /**
     * Command 177, handled by IdListCodec2: the parking violation rules with the given ids.
     */
    @Override
    public List<DataStore.Interval> fetchIntervals(ArrayList<Long> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 177, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Interval>) result.getResult() : null;
    }

    /**
     * Command 126, handled by EntryListCodec7: the certified messages waiting for this device.
     */
    @Override
    public List<DataStore.Ticket> getTickets() {
        ServerConnectionCommand result = new ServerRequest((short) 126).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Ticket>) result.getResult() : null;
    }

    /**
     * Command 252, handled by NamedRecordListHandler: the auditors with the given ids.
     */
    @Override
    public List<DataStore.Attempt> getAttempts(List<String> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 252, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Attempt>) result.getResult() : null;
    }

    /**
     * Command 244, handled by OptionListCodec: the centers of operations with the given ids.
     */
    @Override
    public List<DataStore.Share> getShares(List<String> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 244, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Share>) result.getResult() : null;
    }

    /**
     * Command 246, handled by StringListCodec3: the operation categories with the given ids.
     */
    @Override
    public List<DataStore.Vote> getVotes(List<String> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 246, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Vote>) result.getResult() : null;
    }

    /**
     * Command 245, handled by EntryListCodec: the domains of expertise with the given ids.
     */
    @Override
    public List<DataStore.Invite> getInvites(List<String> ids) {
        ServerConnectionCommand result = new ServerRequest((short) 245, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Invite>) result.getResult() : null;
    }

    /**
     * Command 213: the push-to-talk channels of the user.
     */
    @Override
    public DataStore.Sequence getPrefsMap() {
        IMobileGuardManager.GetUserPttChannelsResult result = manager.getUserPTTChannels();
        if (result == null) {
            return null;
        }
        DataStore.Sequence channels = new DataStore.Sequence();
        channels.defaultChannelId = result.DefaultChannelID;
        channels.channelNumber = result.PreemptionLevel;
        if (result.Channels != null) {
            channels.pins = new ArrayList<>(result.Channels.size());
            for (IMobileGuardManager.PttChannelMGE channel : result.Channels) {
                DataStore.Pin pin = new DataStore.Pin();
                pin.channelId = channel.Id;
                pin.channelName = channel.Name;
                channels.pins.add(pin);
            }
        }
        return channels;
    }

    /**
     * Command 214: the push-to-talk access key.
     */
    @Override
    public String encodeKey(String id) {
        return manager.getPTTAccessKey(id);
    }

    /**
     * Command 267: the site's maps, each id with its date.
     */
    @Override
    public List<Pair<String, Date>> getMapDates() {
        return pairs(manager.getMaps());
    }

    /**
     * Command 268: the maps with the given ids. Null when the request failed.
     */
    @Override
    public List<DataStore.MapInfo> fetchMaps(ArrayList<String> ids) {
        List<IMobileGuardManager.MapMGE> maps = manager.getMapsDetails(ids);
        if (maps == null) {
            return null;
        }
        List<DataStore.MapInfo> out = new ArrayList<>(maps.size());
        for (IMobileGuardManager.MapMGE m : maps) {
            DataStore.MapInfo map = new DataStore.MapInfo();
            map.id = m.Id;
            map.imageUrl = m.ImageUrl;
            map.isRoot = m.IsRoot;
            map.name = m.Name;
            map.rank = m.Rank;
            map.stateDate = m.StateDate;
            out.add(map);
        }
        return out;
    }

    /**
     * Command 269: the map elements of the given types, each id with its date.
     */
    @Override
    public List<Pair<String, Date>> getMapElementDates(ArrayList<String> types) {
        return pairs(manager.getMapElements(types));
    }

    /**
     * Command 270: the map elements with the given ids, with their outlines. Null when the request
     * failed.
     */
    @Override
    public List<DataStore.MapPart> fetchMapElements(ArrayList<String> ids) {
        List<IMobileGuardManager.MapElementMGE> elements = manager.getMapElementsDetails(ids);
        if (elements == null) {
            return null;
        }
        List<DataStore.MapPart> out = new ArrayList<>(elements.size());
        for (IMobileGuardManager.MapElementMGE e : elements) {
            DataStore.MapPart part = new DataStore.MapPart();
            part.id = e.Id;
            part.mapId = e.MapId;
            part.objectId = e.ObjectId;
            part.elementType = e.ElementType;
            part.stateDate = e.StateDate;
            part.coordinates = new ArrayList<>();
            if (e.Coordinates != null) {
                for (IMobileGuardManager.MapElementCoordinateMGE c : e.Coordinates) {
                    app.model2.IntPair point = new app.model2.IntPair();
                    point.first = c.X;
                    point.second = c.Y;
                    part.coordinates.add(point);
                }
            }
            out.add(part);
        }
        return out;
    }

    /**
     * Command 208: changes the password of the user (login) from the current to the new one. Null
     * when the request failed.
     */
    @Override
    public DataStore.Penalty getLatestDraft(String login, String currentPassword, String newPassword) {
        IMobileGuardManager.ChangePasswordResult result = manager.changePassword(login, currentPassword, newPassword);
        if (result == null) {
            return null;
        }
        DataStore.Penalty change = new DataStore.Penalty();
        change.success = result.Success;
        change.errorCode = result.ResultCode;
        change.errorMessage = result.ErrorVar;
        change.passwordHash = result.PasswordHash;
        return change;
    }

    /**
     * Command 114: registers this device in the chosen guardroom under the given name, with the
     * signed-on user's token, login and password hash.
     */
    @Override
    public boolean registerDevice(String token, String login, String passwordHash, String guardroomId, String deviceName) {
        return manager.addDeviceToGuardroom(token, login, passwordHash, guardroomId, deviceName);
    }

    /**
     * Command 344: the push-to-talk recordings of the channel, in the server's order. Null when the
     * request failed.
     */
    @Override
    public List<DataStore.Window2> getCarriers(String channelId) {
        List<IMobileGuardManager.PttRecordingMGE> recordings = manager.getPttChannelHistory(channelId);
        if (recordings == null) {
            return null;
        }
        List<DataStore.Window2> out = new ArrayList<>(recordings.size());
        for (IMobileGuardManager.PttRecordingMGE r : recordings) {
            DataStore.Window2 window = new DataStore.Window2();
            window.userName = r.UserDisplayName;
            window.userLabel = r.AffiliationName;
            window.timestamp = r.RecordingDate;
            window.durationMs = r.DurationMillis;
            out.add(window);
        }
        return out;
    }

    private static <K, V> List<Pair<K, V>> pairs(List<Tools.Types.KeyValuePair<K, V>> list) {
        if (list == null) {
            return null;
        }
        List<Pair<K, V>> out = new ArrayList<>(list.size());
        for (Tools.Types.KeyValuePair<K, V> entry : list) {
            out.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return out;
    }

    /**
     * Command 204: signs on by login and password, by tag, or by single sign-on token. Null when
     * the request failed; otherwise status says whether the credentials were accepted.
     */
    @Override
    public DataStore.Shipment createAsset(String login, String password, byte[] passwordHash, String tagId, String ssoToken, boolean changeSite) {
        IMobileGuardManager.AuthenticateResult result = manager.authenticate(login, password, passwordHash, tagId, ssoToken, changeSite);
        if (result == null) {
            return null;
        }
        DataStore.Shipment shipment = new DataStore.Shipment();
        shipment.status = result.ResultCode;
        shipment.userId = result.UserID;
        shipment.login = result.UserLogin;
        shipment.passwordBag = result.UserPasswordHash;
        shipment.firstname = result.UserFirstname;
        shipment.lastname = result.UserLastname;
        shipment.roleId = result.UserRoleID;
        shipment.affiliationId = result.UserAffiliationID;
        shipment.languageId = result.UserLanguageID;
        shipment.guardroomId = result.ShiftGuardroomID;
        shipment.authToken = result.AuthenticationToken;
        shipment.stateDate = result.PasswordLastChanged;
        shipment.active = result.PasswordMustBeChanged;
        shipment.pendingRegistration = result.CanAddPendingRegistration;
        IMobileGuardManager.PendingRegistrationMGE registration = result.PendingRegistration;
        if (registration != null) {
            shipment.registration = new DataStore.Carrier();
            shipment.registration.title = registration.Name;
            shipment.registration.subtitle = registration.GuardroomID;
            shipment.registration.note = registration.GuardroomName;
            shipment.registration.createdDate = registration.RequestDate;
        }
        return shipment;
    }

    /**
     * Command 7: assigns the signed-on user to the device.
     */
    @Override
    public boolean hasSlot(int role, String userId) {
        return manager.assignUser(userId, role);
    }

    /**
     * Command 8: takes the user off the device, as the sign-on does before moving the device to
     * another guardroom.
     */
    @Override
    public boolean checkUserMatch(int role, String userId) {
        return manager.unassignUser(userId, role);
    }

    /**
     * Command 77: moves the device to the guardroom. Null when the request failed.
     */
    @Override
    public Boolean isFlagged(String guardroomId) {
        return manager.assignToGuardroom(guardroomId);
    }

    /**
     * Command 201: sends one trace line to the server.
     */
    @Override
    public boolean exists(String message) {
        return manager.trace(message);
    }

    /**
     * Command 83: the rights of a user profile.
     */
    @Override
    public List<String> listTagNames(String userProfileId) {
        return manager.getUserRights(userProfileId);
    }

    /**
     * Command 323: the ids of the users the signed-on user may write to.
     */
    @Override
    public List<String> listLabelNames() {
        return manager.getMailableUserIDs();
    }

    /**
     * Command 102: the ids of the post orders already acknowledged; no user or instruction is
     * named, so the server answers for the session's user.
     */
    @Override
    public List<String> getAcknowledgedPostOrderIds() {
        return manager.getAcknowledgedInstructions(null, null);
    }

    /**
     * Command 50: ends the shift at the given time.
     */
    @Override
    public boolean hasNote(String shiftId, Date endTime) {
        return manager.endUserShift(shiftId, endTime);
    }

    /**
     * Command 328: waives a break, with the comment and the time.
     */
    @Override
    public boolean hasMember(String breakId, String comment, Date waiveDate) {
        return manager.waiveUserBreak(breakId, comment, waiveDate);
    }

    /**
     * Command 263: starts a user activity; the server's id of the new activity log comes back as
     * serverId. Null when the request failed.
     */
    @Override
    public DataStore.Code findCode(String activityId, Date startDate) {
        IMobileGuardManager.StartUserActivityResult result = manager.startUserActivity(activityId, startDate);
        if (result == null) {
            return null;
        }
        DataStore.Code code = new DataStore.Code();
        code.serverId = result.ActivityLogID;
        return code;
    }

    /**
     * Command 264: stops the activity log at the given time.
     */
    @Override
    public boolean hasPlan(String activityLogId, Date endDate) {
        return manager.stopUserActivity(activityLogId, endDate);
    }

    /**
     * Command 318: completes a manual mission task.
     */
    @Override
    public boolean completeTask(String taskId, Date completedAt) {
        return manager.completeManualMissionTask(taskId, completedAt);
    }

    /**
     * Command 228: reports that a feature was used.
     */
    @Override
    public boolean recordFeatureUse(String featureName, Date usedAt) {
        return manager.notifyFeatureUse(usedAt, featureName);
    }

    /**
     * Command 234: reports that GPS tracking was turned on or off.
     */
    @Override
    public boolean hasExpired(Date changedAt, boolean enabled) {
        return manager.notifyGpsTrackingChange(enabled, changedAt);
    }

    /**
     * Command 235: reports that a tour was started or completed.
     */
    @Override
    public boolean recordTourProgress(String roundId, Date at, boolean completed) {
        return manager.notifyTourProgressChange(roundId, completed, at);
    }

    /**
     * Command 124: reports that a certified message reached the device.
     */
    @Override
    public boolean hasTicketSince(int appVersion, long recipientId) {
        return manager.certifiedMessageDelivered(recipientId, appVersion);
    }

    /**
     * Command 133: the user takes on the training session.
     */
    @Override
    public DataStore.Release getStats(String userId, String sessionId) {
        return release(manager.tryAcceptTrainingSession(sessionId, userId));
    }

    /**
     * Command 137: the training session starts.
     */
    @Override
    public DataStore.Release getSlot(int reason, String sessionId) {
        return release(manager.startTrainingSession(sessionId, reason));
    }

    /**
     * Command 134: the training session is abandoned for the given reason.
     */
    @Override
    public DataStore.Release getStatCell(int reason, String sessionId) {
        return release(manager.abandonTrainingSession(sessionId, reason));
    }

    /**
     * Command 135: the training session ends with the given result.
     */
    @Override
    public boolean hasBadge(int result, String sessionId) {
        return manager.endTrainingSession(sessionId, result);
    }

    /**
     * The user's action logs: an activity log keeps its activity log and contract ids, a break log
     * its post log and break template ids. Null when the request failed.
     */
    @Override
    public List<DataStore.Base> getRecords() {
        List<IMobileGuardManager.ActionLogMGE> logs = manager.getUserActionLogs();
        if (logs == null) {
            return null;
        }
        List<DataStore.Base> out = new ArrayList<>(logs.size());
        for (IMobileGuardManager.ActionLogMGE log : logs) {
            if (log instanceof IMobileGuardManager.ActivityActionLogMGE) {
                IMobileGuardManager.ActivityActionLogMGE activity = (IMobileGuardManager.ActivityActionLogMGE) log;
                DataStore.Article3 item = new DataStore.Article3();
                item.logId = activity.ActivityLogGuid;
                item.action = activity.ActivityContractGuid;
                item.startDate = activity.StartTime;
                item.endDate = activity.EndTime;
                item.stateDate = activity.StateDate;
                out.add(item);
            } else if (log instanceof IMobileGuardManager.BreakActionLogMGE) {
                IMobileGuardManager.BreakActionLogMGE pause = (IMobileGuardManager.BreakActionLogMGE) log;
                DataStore.Article2 item = new DataStore.Article2();
                item.logId = pause.PostLogId;
                item.action = pause.BreakTemplateGuid;
                item.startDate = pause.StartTime;
                item.endDate = pause.EndTime;
                item.stateDate = pause.StateDate;
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Command 131: the ad hoc training sessions, each guid with its state date.
     */
    @Override
    public List<Pair<String, Date>> getLastSyncDates() {
        return pairs(manager.getAdhocTrainingSessions());
    }

    /**
     * Command 132: one training session with its courses. Null when the request failed.
     */
    @Override
    public DataStore.Session getTrainingSession(String guid) {
        IMobileGuardManager.AdhocTrainingSessionMGE detail = manager.getAdhocTrainingSessionDetail(guid);
        if (detail == null) {
            return null;
        }
        DataStore.Session session = new DataStore.Session();
        session.serverId = detail.Id;
        session.id = detail.Guid;
        session.status = detail.Status;
        session.officerId = detail.OfficerID;
        session.officerName = detail.OfficerName;
        session.participantGuid = detail.ParticipantGUID;
        session.scheduledDate = detail.ScheduledDate;
        session.stateDate = detail.StateDate;
        if (detail.Contents != null) {
            session.courses = new ArrayList<>(detail.Contents.size());
            for (IMobileGuardManager.AdhocTrainingSessionContentMGE content : detail.Contents) {
                DataStore.Preference course = new DataStore.Preference();
                course.serverId = content.Id;
                course.id = content.Guid;
                course.courseId = content.CourseID;
                course.courseGuid = content.CourseGUID;
                course.courseTitle = content.CourseTitle;
                course.courseDescription = content.CourseDescription;
                course.durationMinutes = content.CourseDurationMinutes;
                session.courses.add(course);
            }
        }
        return session;
    }

    /**
     * Command 72: sends the device parameters that changed, each name with its value.
     */
    @Override
    public boolean deleteTasks(ArrayList<Pair<String, String>> parameters) {
        List<Tools.Types.KeyValuePair<String, String>> list = new ArrayList<>(parameters.size());
        for (Pair<String, String> parameter : parameters) {
            list.add(new Tools.Types.KeyValuePair<>(parameter.first, parameter.second));
        }
        return manager.notifyParametersUpdate(list);
    }

    /**
     * Command 113: the field checks scheduled for the user, each with its list and date.
     */
    @Override
    public List<DataStore.Review> getReviews() {
        List<IMobileGuardManager.FieldCheckMGE> checks = manager.getScheduledFieldChecks();
        if (checks == null) {
            return null;
        }
        List<DataStore.Review> out = new ArrayList<>(checks.size());
        for (IMobileGuardManager.FieldCheckMGE check : checks) {
            DataStore.Review review = new DataStore.Review();
            review.id = check.Guid;
            review.fieldCheckListId = check.FieldCheckListGuid;
            review.scheduledDateUtc = check.ScheduledDate;
            out.add(review);
        }
        return out;
    }

    /**
     * Command 74: cancels the lone-worker alarm; a null alarm is sent as none.
     */
    @Override
    public boolean hasRange2(int lwpId, DataStore.Range alarm) {
        IMobileGuardManager.AlarmInfoMGE info = null;
        if (alarm != null) {
            info = new IMobileGuardManager.AlarmInfoMGE();
            info.FeatureType = alarm.type;
            info.AlertTimePosix = alarm.value;
        }
        return manager.cancelLWAlarm(lwpId, info);
    }

    private static DataStore.Release release(IMobileGuardManager.UpdateTrainingSessionResult result) {
        if (result == null) {
            return null;
        }
        DataStore.Release release = new DataStore.Release();
        release.acquired = result.Success;
        release.status = result.Status;
        release.stateDate = result.StateDate;
        return release;
    }

    // ======================================================================================
    // Area B+T: shift, post, break, site, GPS; background jobs; pushes

    // end of area B+T

    // ======================================================================================
    // Area C: tours, checkpoints and tags

    // end of area C

    // ======================================================================================
    // Area D: event reports, incidents, media

    // end of area D

    // ======================================================================================
    // Area E: messages, post orders, tasks

    // end of area E

    // ======================================================================================
    // Area F+G: visitors, persons, keys, materials, locks

    // end of area F+G

    // ======================================================================================
    // Area H+I+J: parking, audits, field checks, training, officers

    /**
     * Command 174: the parking violation type groups with the given ids.
     */
    @Override
    public List<DataStore.Stat> fetchStats(ArrayList<Long> ids) {
        List<IMobileGuardManager.ParkingViolationTypeGroupMGE> groups = manager.getParkingViolationTypeGroupsDetails(ids);
        if (groups == null) {
            return null;
        }
        List<DataStore.Stat> out = new ArrayList<>(groups.size());
        for (IMobileGuardManager.ParkingViolationTypeGroupMGE group : groups) {
            DataStore.Stat stat = new DataStore.Stat();
            stat.id = group.Id;
            stat.name = group.Name;
            stat.combinableDays = group.CombinableDays;
            stat.isActive = group.Active;
            stat.stateDate = group.StateDate;
            out.add(stat);
        }
        return out;
    }

    /**
     * Command 176: the parking violation sanctions with the given ids.
     */
    @Override
    public List<DataStore.Marker> fetchMarkers(ArrayList<Long> ids) {
        List<IMobileGuardManager.ParkingViolationSanctionMGE> sanctions = manager.getParkingViolationSanctionsDetails(ids);
        if (sanctions == null) {
            return null;
        }
        List<DataStore.Marker> out = new ArrayList<>(sanctions.size());
        for (IMobileGuardManager.ParkingViolationSanctionMGE sanction : sanctions) {
            DataStore.Marker marker = new DataStore.Marker();
            marker.id = sanction.Id;
            marker.name = sanction.Name;
            marker.description = sanction.Description;
            marker.exclusionDays = sanction.ExclusionDays;
            marker.isWheelClamp = sanction.IsWheelClamp;
            marker.isSendEmail = sanction.IsSendEmail;
            marker.isActive = sanction.Active;
            marker.stateDate = sanction.StateDate;
            out.add(marker);
        }
        return out;
    }

    /**
     * Command 182: the parking violations with the given ids.
     */
    @Override
    public List<DataStore.Rank> fetchRanks(ArrayList<Long> ids) {
        List<IMobileGuardManager.ParkingViolationMGE> violations = manager.getParkingViolationsDetails(ids);
        if (violations == null) {
            return null;
        }
        List<DataStore.Rank> out = new ArrayList<>(violations.size());
        for (IMobileGuardManager.ParkingViolationMGE violation : violations) {
            DataStore.Rank rank = new DataStore.Rank();
            rank.id = violation.Id;
            rank.vehicleId = violation.VehicleID;
            rank.violationTypeId = violation.ViolationTypeID;
            rank.sanctionId = violation.ViolationSanctionID;
            rank.consideredCount = violation.ConsideredCount;
            rank.date = violation.EventDate;
            if (violation.LinkedTag != null) {
                rank.coords = new DataStore.Coords();
                rank.coords.name = violation.LinkedTag.TagID;
                rank.coords.value = violation.LinkedTag.Technology;
            }
            out.add(rank);
        }
        return out;
    }

    /**
     * Command 184: adds a parking vehicle; the reply holds the vehicle as the server stored it.
     */
    @Override
    public DataStore.Wrapper2 buildOwner(DataStore.Owner owner) {
        IMobileGuardManager.ParkingVehicleMGE vehicle = new IMobileGuardManager.ParkingVehicleMGE();
        vehicle.Id = owner.vehicleId;
        vehicle.PersonID = owner.personId;
        vehicle.LicensePlate = owner.displayLicensePlate;
        vehicle.Make = owner.makeName;
        vehicle.Model = owner.modelName;
        vehicle.Color = owner.colorName;
        vehicle.StateDate = owner.stateDate;
        IMobileGuardManager.AddParkingVehicleResult result = manager.addParkingVehicle(vehicle);
        if (result == null) {
            return null;
        }
        DataStore.Wrapper2 wrapper = new DataStore.Wrapper2();
        if (result.Vehicle != null) {
            wrapper.owner = new DataStore.Owner();
            wrapper.owner.vehicleId = result.Vehicle.Id;
            wrapper.owner.personId = result.Vehicle.PersonID;
            wrapper.owner.displayLicensePlate = result.Vehicle.LicensePlate;
            wrapper.owner.makeName = result.Vehicle.Make;
            wrapper.owner.modelName = result.Vehicle.Model;
            wrapper.owner.colorName = result.Vehicle.Color;
            wrapper.owner.stateDate = result.Vehicle.StateDate;
        }
        return wrapper;
    }

    /**
     * Command 185: adds a parking violation; the reply holds the violation's server id.
     */
    @Override
    public DataStore.Total rankOwner(DataStore.Rank rank) {
        IMobileGuardManager.ParkingViolationMGE violation = new IMobileGuardManager.ParkingViolationMGE();
        violation.Id = rank.id;
        violation.VehicleID = rank.vehicleId;
        violation.ViolationTypeID = rank.violationTypeId;
        violation.ViolationSanctionID = rank.sanctionId;
        violation.ConsideredCount = rank.consideredCount;
        violation.EventDate = rank.date;
        if (rank.coords != null) {
            violation.LinkedTag = new IMobileGuardManager.ScannedTagMGE();
            violation.LinkedTag.TagID = rank.coords.name;
            violation.LinkedTag.Technology = rank.coords.value;
        }
        IMobileGuardManager.AddParkingViolationResult result = manager.addParkingViolation(violation);
        if (result == null) {
            return null;
        }
        DataStore.Total total = new DataStore.Total();
        total.recordId = result.ViolationID;
        return total;
    }

    /**
     * Command 252, as the audit sync asks for the auditors: the same as getAttempts(List).
     */
    @Override
    public List<DataStore.Attempt> getAttempts(ArrayList<String> ids) {
        return getAttempts((List<String>) ids);
    }

    /**
     * Command 247: the audit properties with the given ids.
     */
    @Override
    public List<DataStore.Photo> getPhotos(ArrayList<String> ids) {
        List<IMobileGuardManager.PropertyMGE> properties = manager.getPropertiesDetails(ids);
        if (properties == null) {
            return null;
        }
        List<DataStore.Photo> out = new ArrayList<>(properties.size());
        for (IMobileGuardManager.PropertyMGE property : properties) {
            DataStore.Photo photo = new DataStore.Photo();
            photo.id = property.Guid;
            photo.name = property.Name;
            photo.centerOfOperationId = property.CenterOfOperationGUID;
            photo.streetAddress = property.StreetAddress;
            photo.active = property.Active;
            photo.stateDate = property.StateDate;
            out.add(photo);
        }
        return out;
    }

    /**
     * Command 248: the audit vendors with the given ids.
     */
    @Override
    public List<DataStore.Message2> getMessages(ArrayList<String> ids) {
        List<IMobileGuardManager.VendorMGE> vendors = manager.getVendorsDetails(ids);
        if (vendors == null) {
            return null;
        }
        List<DataStore.Message2> out = new ArrayList<>(vendors.size());
        for (IMobileGuardManager.VendorMGE vendor : vendors) {
            DataStore.Message2 message = new DataStore.Message2();
            message.id = vendor.Guid;
            message.name = vendor.Name;
            message.active = vendor.Active;
            message.stateDate = vendor.StateDate;
            out.add(message);
        }
        return out;
    }

    /**
     * Command 250: the audits with the given ids, each with its non-compliances and change records.
     */
    @Override
    public List<DataStore.Document> getDocuments(ArrayList<String> ids) {
        List<IMobileGuardManager.AuditMGE> audits = manager.getAuditsDetails(ids);
        if (audits == null) {
            return null;
        }
        List<DataStore.Document> out = new ArrayList<>(audits.size());
        for (IMobileGuardManager.AuditMGE audit : audits) {
            DataStore.Document document = new DataStore.Document();
            document.id = audit.Guid;
            document.eventOccurrenceId = audit.EventOccurrenceID;
            document.type = audit.Type;
            document.closingDate = audit.ClosingDate;
            document.centerOfOperationId = audit.CenterOfOperationGUID;
            document.propertyId = audit.PropertyGUID;
            document.auditorId = audit.AuditorID;
            document.progressPercent = audit.ProgressPercent;
            document.plannedStartDate = audit.PlannedStartDate;
            document.plannedEndDate = audit.PlannedEndDate;
            document.realStartDate = audit.RealStartDate;
            document.realEndDate = audit.RealEndDate;
            document.stateDate = audit.StateDate;
            document.active = audit.Active;
            document.isClosed = audit.IsClosed;
            document.nonComplianceStates = pairs(audit.NonCompliances);
            document.changeRecordStates = pairs(audit.ChangeRecords);
            document.domainOfExpertiseId = audit.DomainOfExpertiseGUID;
            document.operationCategoryId = audit.OperationCategoryGUID;
            document.vendorId = audit.VendorGUID;
            out.add(document);
        }
        return out;
    }

    /**
     * Command 253: the audit change records with the given ids.
     */
    @Override
    public List<DataStore.Cart> getEvents(ArrayList<String> ids) {
        List<IMobileGuardManager.AuditChangeRecordMGE> records = manager.getAuditChangeRecordsDetails(ids);
        if (records == null) {
            return null;
        }
        List<DataStore.Cart> out = new ArrayList<>(records.size());
        for (IMobileGuardManager.AuditChangeRecordMGE record : records) {
            DataStore.Cart cart = new DataStore.Cart();
            cart.id = record.Guid;
            cart.auditorId = record.AuditorId;
            cart.stateDate = record.StateDate;
            cart.actionType = record.ActionType;
            cart.fieldName = record.FieldName;
            cart.fromValue = record.FromValue;
            cart.toValue = record.ToValue;
            out.add(cart);
        }
        return out;
    }

    /**
     * Command 254: the audit non-compliances with the given ids.
     */
    @Override
    public List<DataStore.Step> getSteps(ArrayList<String> ids) {
        List<IMobileGuardManager.AuditNonComplianceMGE> nonCompliances = manager.getAuditNonCompliancesDetails(ids);
        if (nonCompliances == null) {
            return null;
        }
        List<DataStore.Step> out = new ArrayList<>(nonCompliances.size());
        for (IMobileGuardManager.AuditNonComplianceMGE nc : nonCompliances) {
            DataStore.Step step = new DataStore.Step();
            step.id = nc.Guid;
            step.creatorAuditorId = nc.CreatorID;
            step.createDate = nc.CreateDate;
            step.status = nc.Status;
            step.comment = nc.Comment;
            step.awsVideo = nc.AWSVideo;
            step.pictureUrl = nc.PictureUrl;
            step.stateDate = nc.StateDate;
            step.active = nc.Active;
            step.subFormCaption = nc.SubFormCaption;
            step.eventFieldName = nc.EventFieldName;
            step.eventFieldValue = nc.EventFieldValue;
            step.isAssignedToVendor = nc.IsAssignedToVendor;
            step.vendorId = nc.VendorGuid;
            step.assignedAuditorId = nc.AssignedAuditorID;
            step.actionStates = pairs(nc.Actions);
            out.add(step);
        }
        return out;
    }

    /**
     * Command 256: the audit non-compliance actions with the given ids.
     */
    @Override
    public List<DataStore.Event2> getEvents2(ArrayList<String> ids) {
        List<IMobileGuardManager.AuditNonComplianceActionMGE> actions = manager.getAuditNonComplianceActionsDetails(ids);
        if (actions == null) {
            return null;
        }
        List<DataStore.Event2> out = new ArrayList<>(actions.size());
        for (IMobileGuardManager.AuditNonComplianceActionMGE action : actions) {
            DataStore.Event2 event = new DataStore.Event2();
            event.id = action.Guid;
            event.actionDate = action.ActionDate;
            event.actionAuditorId = action.ActionUserID;
            event.active = action.Active;
            event.comment = action.Comment;
            event.pictureUrl = action.PictureUrl;
            event.awsVideo = action.AWSVideo;
            event.stateDate = action.StateDate;
            event.isPrivate = action.IsPrivate;
            out.add(event);
        }
        return out;
    }

    /**
     * Command 257: adds an action to an audit non-compliance (comment, picture key, video, privacy,
     * vendor assignment and assigned auditor).
     */
    @Override
    public boolean saveAlert(DataStore.Alert alert) {
        IMobileGuardManager.NewAuditNonComplianceActionMGE action = new IMobileGuardManager.NewAuditNonComplianceActionMGE();
        action.NonComplianceGuid = alert.auditCode;
        action.CreateDate = alert.createdDate;
        action.Comment = alert.label;
        action.PictureUrl = alert.contentType;
        action.PictureIsGdprPersonal = alert.hasData;
        action.AWSVideo = alert.remoteUrl;
        action.AWSVideoIsGdprPersonal = alert.uploaded;
        action.IsPrivate = alert.flagged;
        action.AssignedToVendor = alert.active;
        action.AssignedAuditorID = alert.note;
        return manager.addAuditNonComplianceAction(action);
    }

    /**
     * Command 258: closes an audit non-compliance.
     */
    @Override
    public boolean hasEvent(String id, String name, Date date) {
        return manager.closeAuditNonCompliance(id, name, date);
    }

    /**
     * Command 145: the field check lists with the given ids, each with its items.
     */
    @Override
    public List<DataStore.Reservation> getFieldCheckLists(ArrayList<String> ids) {
        List<IMobileGuardManager.FieldCheckListMGE> lists = manager.getFieldCheckListsDetails(ids);
        if (lists == null) {
            return null;
        }
        List<DataStore.Reservation> out = new ArrayList<>(lists.size());
        for (IMobileGuardManager.FieldCheckListMGE list : lists) {
            DataStore.Reservation reservation = new DataStore.Reservation();
            reservation.id = list.Guid;
            reservation.name = list.Name;
            reservation.stateDate = StringUtils.formatDate(list.StateDate);
            if (list.Items != null) {
                reservation.items = new ArrayList<>(list.Items.size());
                for (IMobileGuardManager.FieldCheckItemMGE item : list.Items) {
                    DataStore.Slot slot = new DataStore.Slot();
                    slot.id = item.Guid;
                    slot.name = item.Name;
                    slot.rank = item.Rank;
                    reservation.items.add(slot);
                }
            }
            out.add(reservation);
        }
        return out;
    }

    /**
     * Command 146: the non-compliance topics with the given ids, each with its items.
     */
    @Override
    public List<DataStore.Comment> fetchComments(ArrayList<String> ids) {
        List<IMobileGuardManager.NonComplianceTopicMGE> topics = manager.getNonComplianceTopicsDetails(ids);
        if (topics == null) {
            return null;
        }
        List<DataStore.Comment> out = new ArrayList<>(topics.size());
        for (IMobileGuardManager.NonComplianceTopicMGE topic : topics) {
            DataStore.Comment comment = new DataStore.Comment();
            comment.id = topic.Guid;
            comment.name = topic.Name;
            comment.dateText = StringUtils.formatDate(topic.StateDate);
            if (topic.Items != null) {
                comment.notes = new ArrayList<>(topic.Items.size());
                for (IMobileGuardManager.NonComplianceItemMGE item : topic.Items) {
                    DataStore.Note note = new DataStore.Note();
                    note.id = item.Guid;
                    note.name = item.Name;
                    comment.notes.add(note);
                }
            }
            out.add(comment);
        }
        return out;
    }

    /**
     * Command 279: the customer badge with the given number; a reply without a badge is an unknown
     * badge.
     */
    @Override
    public DataStore.Auth getMeasure(String id) {
        IMobileGuardManager.GetCustomerBadgeDataResult result = manager.getCustomerBadgeData(id);
        if (result == null) {
            return null;
        }
        DataStore.Auth auth = new DataStore.Auth();
        if (result.Badge != null) {
            auth.credential = new DataStore.Credential();
            auth.credential.badgeNumber = result.Badge.Number;
            auth.credential.firstName = result.Badge.UserFirstname;
            auth.credential.lastName = result.Badge.UserLastname;
            auth.credential.active = result.Badge.IsAllowed;
            auth.credential.department = result.Badge.Identifier;
        }
        return auth;
    }

    /**
     * Command 320: the user acknowledges the training reminders.
     */
    @Override
    public boolean replaceGrants(String id, ArrayList grants, Date date) {
        return manager.acknowledgeUserTrainings(id, (List<String>) grants, date);
    }

    /**
     * Command 136: saves a course participation of a training session.
     */
    @Override
    public boolean updateReservation(String id, String name, boolean flag, String label, int start, int end, String first, String second) {
        return manager.saveCourseParticipation(id, name, flag, label, start, end, first, second);
    }

    // end of area H+I+J

    // ======================================================================================
    // Area K..O: timekeeping, missions, trips, campaigns, logbook

    // end of area K..O

    // ======================================================================================
    // Area P+Q+R: lone worker, push-to-talk, readers

    // end of area P+Q+R
}
