/*
 * Turns each DataStore call into one call on the single MobileGuardManager held in the manager
 * field, or into one ServerRequest run on that manager's sync task. Typed manager calls return MGE
 * objects. The methods and the private helpers (pairs, group, changeSet, order, milestones,
 * gpsLocation and the rest) copy these field by field into DataStore types, and outgoing calls
 * build MGE objects the same way in reverse. ServerRequest calls get back a result that the
 * command's handler has already decoded, and only cast it. A null from the manager is passed on as
 * null, and most nested lists that a reply lacks stay null, though a few mappers always create an
 * empty list. The field is built when the object is constructed, which also registers the
 * Repository managers, and initStore starts the connection the commands travel over.
 */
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
    /**
     * Shared handle to the adapter. Nothing in this class assigns it, so it holds whatever the
     * code that creates a GuardManager stores in it.
     */
    public static GuardManager instance;

    /**
     * Built by connect() while the object is constructed, before any method can run, so every new
     * GuardManager also registers its manager with Repository. Every DataStore method below goes
     * through this one reference.
     */
    private final MobileGuardManager manager = connect();

    /**
     * MobileGuardManager reads its settings through Repository: they are the app's own stores, whose
     * keys AppBootstrap.init registers (MobileGuardServerHost/Port/Platform on the configuration,
     * SERVER_TIME_DELTA on the persistents), so both sides see one value.
     */
    private static MobileGuardManager connect() {
        // Set only when Repository has none yet, so a configuration manager registered earlier is
        // kept and not replaced by ServiceLocator.persistentConfig.
        if (Repository.getConfigurationManager() == null) {
            Repository.setConfigurationManager(ServiceLocator.persistentConfig);
        }
        // Same rule for the persistent store: a new ConfigurationManager over "persistents" is
        // created only when Repository holds none, so building a second GuardManager does not swap
        // the store already in use.
        if (Repository.getPersistentManager() == null) {
            Repository.setPersistentManager(new ConfigurationManager("persistents"));
        }
        // Registered on every construction, after both stores exist. The return below calls
        // getInstance again to fill the field.
        Repository.setMobileGuardManager(MobileGuardManager.getInstance());
        return MobileGuardManager.getInstance();
    }

    /**
     * Starts the connection; the secure session (202), identify (0) and keep-alive (1) run on it.
     */
    @Override
    public void initStore(Context context) {
        // Passes the Android context to the manager's start. The context is not kept in this
        // class.
        manager.start(context);
    }

    /**
     * True once the server has identified the device on the current connection.
     */
    @Override
    public boolean isEmpty() {
        // Answers from the manager's identified state, not from any stored data: true means the
        // server has identified the device on the live connection.
        return manager.isIdentified();
    }

    @Override
    public void stop() {
        // Stops the manager's connection but keeps the field, so a later initStore call starts the
        // same manager again.
        manager.stop();
    }

    /**
     * Queues a keep-alive (code 1) on the running connection; dropped while stopped.
     */
    public void keepAlive() {
        // The same call that sendHeartbeat makes. Both pass straight to the manager's keep-alive
        // and return nothing.
        manager.keepAlive();
    }

    /**
     * Command 207, the REST tunnel: the server posts the JSON body to url with the headers and
     * answers with the HTTP status and content. Null when the request failed.
     */
    @Override
    public DataStore.ApiResponse sendRequest(String url, HashMap headers, String body) {
        // The third argument goes as null; url, headers and body come from the caller unchanged.
        IMobileGuardManager.HttpPostResult result = manager.httpPost(url, headers, null, body);
        // Only a null result gives a null response. Any other result becomes an ApiResponse
        // whatever its status, so callers read statusCode to tell an HTTP error from a success.
        if (result == null)
            return null;
        DataStore.ApiResponse response = new DataStore.ApiResponse();
        // Status and content are copied as they are: a remote 500 arrives as statusCode 500
        // together with its body text.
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
        // Runs command 87 with no argument on the manager's sync task. getSuccess gates the cast,
        // so the handler's result is read only when the command succeeded.
        ServerConnectionCommand result = new ServerRequest((short) 87).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        // This cast is checked at run time. If the handler returned some other type, this line
        // throws ClassCastException rather than returning null.
        return result.getSuccess() ? (DataStore.Coupon) result.getResult() : null;
    }

    /**
     * Command 331: the server's matches for a tag, each as an Event (the tag's name, type and
     * description, the linked object, the guardroom, and the site in note). A null entry stays
     * null. Null when the request failed.
     */
    @Override
    public List<DataStore.Event> getTagInfo(String tagId) {
        // One command for the tag. The details are walked in reply order, so each Event sits at
        // the same index as its match.
        List<IMobileGuardManager.TagDetailsMGE> details = manager.GetTagDetails(tagId);
        if (details == null) {
            return null;
        }
        List<DataStore.Event> events = new ArrayList<>();
        for (IMobileGuardManager.TagDetailsMGE detail : details) {
            // Starting from null, a null detail adds a null slot instead of being skipped, which
            // keeps the output the same length as the server's list.
            DataStore.Event event = null;
            if (detail != null) {
                event = new DataStore.Event();
                event.name = detail.Name;
                event.type = detail.Type;
                event.description = detail.Description;
                // The object and the guardroom are kept only as names; no id for either is copied.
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
        // The id travels as the request's argument. The cast to a generic List is not checked
        // element by element, so a wrong element type shows up only when a caller reads an
        // element.
        ServerConnectionCommand result = new ServerRequest((short) 76, id).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Tag2>) result.getResult() : null;
    }

    /**
     * The first sync's reference lists: each id with the date its row last changed, so that only
     * changed rows are fetched.
     */
    @Override
    public List<Pair<String, Date>> getAffiliationDates() {
        // pairs keeps the server's order and gives null for a null list, so a failed request stays
        // apart from an empty reply.
        return pairs(manager.getAffiliations());
    }

    @Override
    public List<Pair<String, Date>> getRoleDates() {
        // Role ids with their state dates, compared the same way. fetchEstimates then loads the
        // roles by id.
        return pairs(manager.getRoles());
    }

    @Override
    public List<Pair<String, Date>> getUserDates() {
        // The users who may be assigned here, each id with its date. fetchProfiles loads the
        // details by id.
        return pairs(manager.getAssignableUsers());
    }

    @Override
    public List<Pair<String, Date>> getAllPairs() {
        // The round incidents' ids and dates. fetchTickets loads the incidents themselves by id.
        return pairs(manager.getRoundIncidents());
    }

    @Override
    public List<Pair<String, Date>> getInstructionDates() {
        // Post order ids with their dates. fetchInstructions loads the rows by id.
        return pairs(manager.getInstructions());
    }

    @Override
    public List<Pair<String, Date>> getNonComplianceDates() {
        // Non-compliance topic ids with their dates. fetchComments loads the topics with their
        // items.
        return pairs(manager.getNonComplianceTopics());
    }

    /**
     * The affiliations with the given ids; the state date as epoch seconds (MissingIdSync).
     */
    @Override
    public List<DataStore.Milestone2> fetchAffiliations(ArrayList<String> ids) {
        // The ids are sent as given. The reply's order and length decide the output, one
        // Milestone2 per detail.
        List<IMobileGuardManager.AffiliationMGE> details = manager.getAffiliationsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Milestone2> out = new ArrayList<>(details.size());
        // Each detail is read without a null check, so the reply is expected to hold no null
        // elements.
        for (IMobileGuardManager.AffiliationMGE detail : details) {
            DataStore.Milestone2 affiliation = new DataStore.Milestone2();
            affiliation.id = detail.Id;
            affiliation.name = detail.Name;
            // epochSeconds turns the Date into whole seconds as text: a StateDate of 1700000000999
            // ms becomes "1700000000". A null date gives a null stateDate.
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
            // One Estimate per role: id, name and the GSOC color, copied as the server sends them.
            DataStore.Estimate role = new DataStore.Estimate();
            role.id = detail.Id;
            role.name = detail.Name;
            role.gsocColor = detail.GsocColor;
            // The roles' date goes through StringUtils.formatDate, unlike fetchAffiliations, which
            // stores seconds.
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
            // One Change per company user, carrying the user's language, affiliation, role, names
            // and active flag.
            DataStore.Change user = new DataStore.Change();
            user.id = detail.Id;
            user.languageId = detail.LanguageID;
            user.affiliationId = detail.AffiliationGUID;
            user.roleId = detail.RoleID;
            user.firstname = detail.Firstname;
            user.lastname = detail.Lastname;
            user.active = detail.Active;
            // Seconds as text, the same format fetchAffiliations uses.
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
        // One Account per translation set. account() runs pairs on Translations, so a set sent
        // without entries gets null translations.
        List<IMobileGuardManager.TranslationSetMGE> sets = manager.getTranslationSets();
        if (sets == null) {
            return null;
        }
        List<DataStore.Account> out = new ArrayList<>(sets.size());
        for (IMobileGuardManager.TranslationSetMGE set : sets) {
            // The list and the detail call share account(), so both fill exactly the same fields.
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
        // A null set gives null. Otherwise the set is mapped with its translations through
        // account().
        return set != null ? account(set) : null;
    }

    /**
     * Language and region identify the set. stateDate is kept as the server's value, with no
     * formatting.
     */
    private static DataStore.Account account(IMobileGuardManager.TranslationSetMGE set) {
        DataStore.Account account = new DataStore.Account();
        account.language = set.Language;
        account.region = set.Region;
        account.stateDate = set.StateDate;
        // Each translation becomes a Pair in the server's order; a null list stays null.
        account.translations = pairs(set.Translations);
        return account;
    }

    @Override
    public List<Pair<String, Date>> getCustomListStates() {
        // Custom list ids with their dates. getCustomLists loads the lists by id.
        return pairs(manager.getCustomLists());
    }

    @Override
    public List<Pair<String, Date>> getEventStateDates() {
        // Event ids with their dates. getPairs loads the events by id.
        return pairs(manager.getEvents());
    }

    @Override
    public List<Pair<String, Date>> getCourseStates() {
        // Course ids with their dates. getCourses loads the courses with their strips.
        return pairs(manager.getCourses());
    }

    /**
     * Command 157: the open events assigned to the signed-on user, with their field values
     * (LoadSessionAssignedOpenEventQAE).
     */
    @Override
    public List<DataStore.Task> getLedger() {
        // The true argument is passed to the manager unchanged. Each open event becomes one Task.
        List<IMobileGuardManager.OpenEventMGE> events = manager.getAssignedOpenEvents(true);
        if (events == null) {
            return null;
        }
        List<DataStore.Task> out = new ArrayList<>(events.size());
        for (IMobileGuardManager.OpenEventMGE event : events) {
            DataStore.Task task = new DataStore.Task();
            // id and occurrenceId both take the event occurrence id, so code that looks a task up
            // by either field finds the same occurrence.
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
            // Field values are mapped only when present. Without them task.products stays null,
            // not an empty list.
            if (event.CustomFieldValues != null) {
                task.products = new ArrayList<>(event.CustomFieldValues.size());
                for (IMobileGuardManager.EventFieldValueMGE value : event.CustomFieldValues) {
                    DataStore.Product product = new DataStore.Product();
                    // name and fieldId both take FieldID, so a Product read by name or by field id
                    // shows the same key.
                    product.name = value.FieldID;
                    product.fieldId = value.FieldID;
                    // Every typed slot is copied whatever the type says; kind holds the server's
                    // type for the reader to pick the slot.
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
        // Only the trip id is kept from the reply.
        IMobileGuardManager.GetUserTripResult trip = manager.getUserTrip();
        if (trip == null) {
            return null;
        }
        DataStore.Score plan = new DataStore.Score();
        // A reply whose TripID is null still gives a Score, which is how "no trip" stays apart
        // from a failed request.
        plan.planId = trip.TripID;
        return plan;
    }

    /**
     * Command 140: the courses with the given ids, with their strips (CourseSync).
     */
    @Override
    public List<DataStore.Subscription> getCourses(ArrayList<String> ids) {
        // The ids are sent as given. Each course becomes one Subscription, in reply order.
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
            // gpsTrackingInterval takes the position tracking interval, which the server sends in
            // minutes.
            sub.gpsTrackingInterval = course.PositionTrackingIntervalMinutes;
            sub.trackGpsPositions = course.TrackGpsPositions;
            // Formatted with StringUtils.formatDate, the same form the roles use.
            sub.stateDate = StringUtils.formatDate(course.StateDate);
            // A course without strips keeps strips null.
            if (course.Strips != null) {
                sub.strips = new ArrayList<>(course.Strips.size());
                for (IMobileGuardManager.CourseStripMGE strip : course.Strips) {
                    DataStore.Plan plan = new DataStore.Plan();
                    plan.stripId = strip.Id;
                    // The strip's name and description go into extraOne and extraTwo, its radius
                    // into extraDouble and its seconds at the position into extraInteger.
                    plan.extraOne = strip.Name;
                    plan.extraTwo = strip.Description;
                    plan.reference = strip.Reference;
                    plan.rank = strip.Rank;
                    plan.technology = strip.Technology;
                    plan.extraDouble = strip.Radius;
                    plan.extraInteger = strip.TimeAtPositionSeconds;
                    // extraFour holds the event the strip has to fill, and extraFive its post
                    // order.
                    plan.extraFour = strip.ToFillEventID;
                    plan.extraFive = strip.PostOrderID;
                    // A position is built only when the strip has a GPS location, and its fix time
                    // is kept with the coordinates.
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
        // Visit type ids with their dates. fetchVisitTypes loads the types by id.
        return pairs(manager.getVisitTypes());
    }

    /**
     * The locks with their dates (ChapterSyncer).
     */
    @Override
    public List<Pair<String, Date>> fetchLockDates() {
        // Lock ids with their dates. fetchLocks loads the locks with their installations.
        return pairs(manager.getLocks());
    }

    @Override
    public List<Pair<String, Date>> fetchMaterialDates() {
        // Guardroom material ids with their dates. fetchMaterials loads the rows by id.
        return pairs(manager.getGuardroomMaterials());
    }

    @Override
    public List<Pair<String, Date>> getFieldCheckListStateDates() {
        // Field check list ids with their dates. getFieldCheckLists loads the lists by id.
        return pairs(manager.getFieldCheckLists());
    }

    /**
     * The persons changed since the date (PersonSync).
     */
    @Override
    public DataStore.Group3 nextDeadline(Date since) {
        // since is passed on as it is. group() splits the reply into ids that are no longer active
        // and active ids with their dates.
        return group(manager.getPersons(since));
    }

    @Override
    public DataStore.Group3 getVisitorTagChanges(Date since) {
        // Visitor tags changed since the date, in the same shape as persons. fetchVisitorTags
        // loads them by id.
        return group(manager.getVisitorTags(since));
    }

    @Override
    public DataStore.Group3 getPermissionChanges(Date since) {
        // Visit permissions changed since the date, in the same shape. fetchPermissions loads them
        // by id.
        return group(manager.getVisitPermissions(since));
    }

    /**
     * Shared by persons, visitor tags, permissions and campaign elements. A null reply gives a
     * null group, so the caller can tell a failure from "nothing changed".
     */
    private static DataStore.Group3 group(IMobileGuardManager.SyncStrEntityDataMGE data) {
        if (data == null) {
            return null;
        }
        DataStore.Group3 group = new DataStore.Group3();
        // The inactive ids are taken as the very list the reply holds, while the dated entries are
        // converted by pairs. For example, inactive ["a"] and active [("b", d)] give deletedIds
        // ["a"] and datedEntries [Pair("b", d)].
        group.deletedIds = data.InactiveStrEntities;
        group.datedEntries = pairs(data.ActiveDatedStrEntities);
        return group;
    }

    /**
     * The parking violations changed since the date (all of them for null).
     */
    @Override
    public DataStore.ChangeSet getEventsForDate(Date since) {
        // A null since is sent as null, which asks for every violation.
        return changeSet(manager.getParkingViolations(since));
    }

    /**
     * The parking vehicles changed since the date (all of them for null).
     */
    @Override
    public DataStore.ChangeSet getVehicleChanges(Date since) {
        // Same contract for parking vehicles. fetchOwners loads the changed ones by id.
        return changeSet(manager.getParkingVehicles(since));
    }

    /**
     * The same split as group(), for numeric ids: the inactive longs go to removedIds as the same
     * list, and the dated ones are converted by pairs.
     */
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
        // Four dated lists from one reply. Each one goes through pairs, so any of them can be null
        // on its own.
        IMobileGuardManager.ParkingRulesMGE rules = manager.getParkingRules();
        if (rules == null) {
            return null;
        }
        DataStore.Bucket bucket = new DataStore.Bucket();
        // Each stamp list is later compared with local dates to pick the ids for fetchStats,
        // fetchIntervals, fetchMarkers and fetchTrends.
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
        // Five dated lists and two link lists come from a single reply.
        IMobileGuardManager.AuditMainRefDataMGE data = manager.getAuditMainRefData();
        if (data == null) {
            return null;
        }
        DataStore.Index index = new DataStore.Index();
        // arrayList copies each pairs result into a fresh ArrayList, keeping the order and keeping
        // null as null.
        index.centerOfOperations = arrayList(pairs(data.CenterOfOperations));
        index.domainsOfExpertise = arrayList(pairs(data.DomainOfExpertises));
        index.operationCategories = arrayList(pairs(data.OperationCategories));
        index.properties = arrayList(pairs(data.Properties));
        index.vendors = arrayList(pairs(data.Vendors));
        // The link lists are created only when the reply has them, so a missing one leaves its
        // Index field null rather than empty.
        if (data.DomainOfExpertisesOperationCategories != null) {
            index.domainOfExpertiseOperationCategories = new ArrayList<>();
            for (IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE link : data.DomainOfExpertisesOperationCategories) {
                DataStore.Thread thread = new DataStore.Thread();
                thread.domainOfExpertise = link.DomainOfExpertiseGuid;
                thread.operationCategory = link.OperationCategoryGuid;
                // Each domain-to-category link also carries the report used for that pair.
                thread.report = link.ReportID;
                index.domainOfExpertiseOperationCategories.add(thread);
            }
        }
        if (data.NonComplianceTopicsPropertiesVendors != null) {
            index.nonComplianceTopicPropertyVendors = new ArrayList<>();
            for (IMobileGuardManager.NonComplianceTopicPropertyVendorMGE link : data.NonComplianceTopicsPropertiesVendors) {
                // Each link ties a non-compliance topic to a property and a vendor by their guids.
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
        // Auditor ids with their dates. getAttempts loads the auditors by id.
        return pairs(manager.getAuditors());
    }

    /**
     * The audits with their dates (AuditDataSync).
     */
    @Override
    public List<Pair<String, Date>> getSnapshots() {
        // Audit ids with their dates. getDocuments loads the audits by id.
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
            // The guid lists are copied into new ArrayLists, so later edits to a listing do not
            // reach the reply's objects. A null list stays null.
            listing.centerOfOperationIds = arrayList(assignment.CenterOfOperationGuids);
            listing.domainOfExpertiseIds = arrayList(assignment.DomainOfExpertiseGuids);
            out.add(listing);
        }
        return out;
    }

    @Override
    public List<DataStore.Booking> fetchBreakTemplates(ArrayList<String> ids) {
        // Break templates by id, one Booking each, in reply order.
        List<IMobileGuardManager.BreakTemplateMGE> details = manager.getBreakTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Booking> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakTemplateMGE detail : details) {
            DataStore.Booking template = new DataStore.Booking();
            template.id = detail.Id;
            template.name = detail.Name;
            // breakDuration takes the duration in minutes, as the server names it. mandatory and
            // bucketable are the template's flags.
            template.breakDuration = detail.DurationMinutes;
            template.mandatory = detail.IsMandatory;
            template.bucketable = detail.IsBucketable;
            // Kept as the server's value; no formatting here.
            template.stateDate = detail.StateDate;
            out.add(template);
        }
        return out;
    }

    @Override
    public List<DataStore.Stage> fetchBucketTemplates(ArrayList<String> ids) {
        // Break bucket templates by id, one Stage each.
        List<IMobileGuardManager.BreakBucketTemplateMGE> details = manager.getBreakBucketTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Stage> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakBucketTemplateMGE detail : details) {
            DataStore.Stage bucket = new DataStore.Stage();
            // id comes from the template's Guid and rank from its Order. The offsets are minutes.
            bucket.id = detail.Guid;
            bucket.rank = detail.Order;
            bucket.minOffsetMinutes = detail.MinOffsetMinutes;
            bucket.maxOffsetMinutes = detail.MaxOffsetMinutes;
            // Each bucket names its break allowance and its break template by guid.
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
        // Break allowances by id, one Meter each.
        List<IMobileGuardManager.BreakAllowanceMGE> details = manager.getBreakAllowancesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Meter> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.BreakAllowanceMGE detail : details) {
            DataStore.Meter allowance = new DataStore.Meter();
            allowance.id = detail.Guid;
            // The minimum and maximum durations and the allowed break time, all in minutes.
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
        // Fleet vehicle ids are numbers, so pairs keeps Long as the key type here.
        return pairs(manager.getFleetVehicles());
    }

    /**
     * The site's tags of the given types with their dates (StripSynchronizer).
     */
    @Override
    public List<Pair<String, Date>> fetchStateDates(ArrayList<String> types) {
        // types is sent as given, and the reply's ids and dates come back in the server's order.
        return pairs(manager.getSiteTags(types));
    }

    /**
     * The GPS beacons with their dates (FileSyncer).
     */
    @Override
    public List<Pair<String, Date>> fetchGpsBeaconDates() {
        // The beacon list is read from the manager's aero strips call. fetchGpsBeacons loads them
        // by id.
        return pairs(manager.getAeroStrips());
    }

    /**
     * The dates of the activities, their clients and their contracts (ObjectSyncer).
     */
    @Override
    public DataStore.Collection2 getFlags() {
        // One reply with three dated lists. fetchActivities, fetchClients and fetchContracts then
        // load them by id.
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
        // Five dated lists plus the hierarchy type guid, which is the only value here that is not
        // a list.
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
        // getHierarchyDates and getShops take a hierarchy type id like this one as their argument.
        store.hierarchyTypeId = data.HierarchyTypeGuid;
        return store;
    }

    /**
     * The dates of the mission templates and task templates (MissionSync).
     */
    @Override
    public DataStore.TemplateDates fetchTemplateDates() {
        // Two dated lists from one reply. fetchJobs and fetchLedgerEntries load the rows by id.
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
        // One ReportItem per rule: the report, the object it covers, its trigger and the rule
        // itself.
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
        // A null settings reply gives null; otherwise a Cache is always returned.
        IMobileGuardManager.LWPSettingsMGE settings = manager.getDeviceLWPSettings();
        if (settings == null) {
            return null;
        }
        DataStore.Cache cache = new DataStore.Cache();
        cache.enabled = settings.Enabled;
        // version holds the test's maximum duration.
        cache.version = settings.TestMaxDuration;
        // The parameter map is copied, so later changes to the reply's map do not reach the cache.
        // A reply without parameters leaves entries null.
        cache.entries = settings.ValviRoParams != null ? new HashMap<>(settings.ValviRoParams) : null;
        return cache;
    }

    /**
     * Copies into a new ArrayList, so the result is an ArrayList or null, with the order kept.
     */
    private static <T> ArrayList<T> arrayList(List<T> list) {
        return list != null ? new ArrayList<>(list) : null;
    }

    /**
     * Whole seconds as decimal text. Java division truncates toward zero: 1999 ms gives "1" and
     * -1500 ms gives "-1".
     */
    private static String epochSeconds(Date date) {
        return date != null ? String.valueOf(date.getTime() / 1000L) : null;
    }

    /**
     * The bunches of keys of the site, each id with its date (BunchSyncer).
     */
    @Override
    public List<Pair<String, Date>> getDrafts() {
        // Bunch ids with their dates. fetchBunches loads the bunches with their keys and
        // permissions.
        return pairs(manager.getBunches());
    }

    /**
     * The device's configuration parameters, name and value.
     */
    @Override
    public List<Pair<String, String>> getBadges() {
        // Both key and value are Strings here, and pairs keeps the parameters in the server's
        // order.
        return pairs(manager.getDeviceSettings());
    }

    /**
     * The languages with the given codes, with their names and regions.
     */
    @Override
    public List<DataStore.Contact> fetchLanguages(List<String> codes) {
        // The codes are sent as given, one Contact per language.
        List<IMobileGuardManager.LanguageDetailMGE> details = manager.getLanguagesDetails(codes);
        if (details == null) {
            return null;
        }
        List<DataStore.Contact> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.LanguageDetailMGE detail : details) {
            DataStore.Contact language = new DataStore.Contact();
            // code takes the language's Id, name its Language text and region its Region.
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
        // One Profile per assignable user, in reply order.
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
            // Password data is mapped only when present; otherwise passwordBag stays null.
            if (password != null) {
                profile.passwordBag = new DataStore.SnapshotData();
                // Crypto goes to id, Hash to data, Salt to hash and IterationCount to revision.
                // Code that checks passwords against this bag has to read the same pairing.
                profile.passwordBag.id = password.Crypto;
                profile.passwordBag.data = password.Hash;
                profile.passwordBag.hash = password.Salt;
                profile.passwordBag.revision = password.IterationCount;
                // createdDate takes when the password last changed, and flagged whether it must be
                // changed.
                profile.passwordBag.createdDate = password.LastChanged;
                profile.passwordBag.flagged = password.MustBeChanged;
            }
            // A user's strips become tokens of id and reference; a user without strips keeps
            // tokens null.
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
        // Cast unchecked, like the other list commands. A failed command gives null.
        return result.getSuccess() ? (List<DataStore.Record>) result.getResult() : null;
    }

    /**
     * The privacy policy of one language and region, with its text.
     */
    @Override
    public DataStore.Record getAddressRecord(String language, String region) {
        // language and region are passed through unchanged.
        IMobileGuardManager.GdprPolicyMGE policy = manager.getGdprPolicyDetail(language, region);
        return policy != null ? record(policy) : null;
    }

    /**
     * html keeps the CompressedHtml exactly as received; nothing is expanded here.
     */
    private static DataStore.Record record(IMobileGuardManager.GdprPolicyMGE policy) {
        DataStore.Record record = new DataStore.Record();
        record.language = policy.Language;
        record.region = policy.Region;
        // stamp is the policy's state date, used to compare with the dates that
        // getLocalizedRecords lists.
        record.stamp = policy.StateDate;
        record.html = policy.CompressedHtml;
        return record;
    }

    /**
     * The round incidents with the given ids, with their tags.
     */
    @Override
    public List<DataStore.Ticket2> fetchTickets(List<String> ids) {
        // One Ticket2 per round incident, in reply order.
        List<IMobileGuardManager.RoundIncidentMGE> incidents = manager.getRoundIncidentsDetails(ids);
        if (incidents == null) {
            return null;
        }
        List<DataStore.Ticket2> out = new ArrayList<>(incidents.size());
        for (IMobileGuardManager.RoundIncidentMGE incident : incidents) {
            DataStore.Ticket2 ticket = new DataStore.Ticket2();
            ticket.id = incident.Id;
            ticket.name = incident.Name;
            // priority and reportRequested come straight from the incident. date is its state
            // date.
            ticket.priority = incident.Priority;
            ticket.reportRequested = incident.ReportRequested;
            ticket.date = incident.StateDate;
            // An incident's strips become badges of id and reference; without strips the list
            // stays null.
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
        // A null since is sent as null, which asks for every company user.
        IMobileGuardManager.SyncStrEntityDataMGE data = manager.getCompanyUsers(since);
        if (data == null) {
            return null;
        }
        // Same split as group(): inactive ids as the reply's list, and active ids with their dates
        // through pairs.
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
        // Command 95 takes no argument, and its result is cast to Bundle2 only on success.
        ServerConnectionCommand result = new ServerRequest((short) 95).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Bundle2) result.getResult() : null;
    }

    /**
     * Command 229: the named site key, wrapped by the server for this instance's key.
     */
    @Override
    public byte[] encryptPayload(String keyName, byte[] instanceKey) {
        // Both byte arrays pass through unchanged: the key name and this instance's key go out,
        // and the manager's bytes come back.
        return manager.requestKey(keyName, instanceKey);
    }

    /**
     * The site tags a user may scan, such as those that move the device to another guardroom.
     */
    @Override
    public List<DataStore.Milestone> getMilestones(String userId) {
        // The user id is sent as given. The tags are mapped by milestones(), the same way
        // fetchMilestones maps them.
        return milestones(manager.getUserSiteTags(userId));
    }

    /**
     * Shared by getMilestones and fetchMilestones; a null list gives null.
     */
    private static List<DataStore.Milestone> milestones(List<IMobileGuardManager.SiteTagMGE> tags) {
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
            // The tag's name goes into extraOne and its guardroom into extraThree. Readers of a
            // tag that moves the device read the target guardroom from extraThree.
            milestone.extraOne = tag.Name;
            milestone.extraThree = tag.GuardroomID;
            out.add(milestone);
        }
        return out;
    }

    /**
     * Command 226: the lone-worker timer the server holds for this session.
     */
    @Override
    public DataStore.Expiry getExpiry() {
        // Only the alarm time is kept from the timer reply.
        IMobileGuardManager.GetCurrentLWPTimerResult timer = manager.getCurrentLWPTimer();
        if (timer == null) {
            return null;
        }
        DataStore.Expiry expiry = new DataStore.Expiry();
        // A reply whose AlarmTime is null gives an Expiry with a null date, which is apart from a
        // failed request.
        expiry.date = timer.AlarmTime;
        return expiry;
    }

    /**
     * Command 51, handled by ConfigCodec2: the user's shift and what runs in it (post, break,
     * training, rotation), with the assigned post and device.
     */
    @Override
    public DataStore.Report getBundle(String userProfileId) {
        // The profile id is the user asked about.
        StatusInfo request = new StatusInfo();
        request.id = userProfileId;
        // Both flags are true, so the reply includes the assigned post and the assigned device, as
        // StatusInfo describes them.
        request.grace = true;
        request.enabled = true;
        // The StatusInfo body is encoded by the command's handler, and the decoded Report is cast
        // on success.
        ServerConnectionCommand result = new ServerRequest((short) 51, request).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Report) result.getResult() : null;
    }

    /**
     * Command 319, handled by EntryListCodec4: the user's training reminders.
     */
    @Override
    public DataStore.Lane getLimit() {
        // No argument: the server answers for the session's user.
        ServerConnectionCommand result = new ServerRequest((short) 319).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Lane) result.getResult() : null;
    }

    /**
     * Command 94, handled by EntryListCodec5: the events scheduled for the session.
     */
    @Override
    public List<DataStore.Reminder> getQueues() {
        // No argument. A failed command gives null, and the decoded list is cast unchecked.
        ServerConnectionCommand result = new ServerRequest((short) 94).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Reminder>) result.getResult() : null;
    }

    /**
     * Command 277, handled by ItemListCodec4: the user's schedule.
     */
    @Override
    public List<DataStore.Session3> getTiers() {
        // No argument. A failed command gives null, and the decoded list is cast unchecked.
        ServerConnectionCommand result = new ServerRequest((short) 277).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Session3>) result.getResult() : null;
    }

    /**
     * Command 325, handled by NestedListCodec: the break reference lists, each id with its date.
     */
    @Override
    public DataStore.Pool getSettings() {
        // The decoded Pool is cast on success. Its dated lists drive fetchBreakTemplates,
        // fetchBucketTemplates and fetchBreakAllowances.
        ServerConnectionCommand result = new ServerRequest((short) 325).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Pool) result.getResult() : null;
    }

    /**
     * Command 175, handled by RecordListHandler: the parking violation types with the given ids.
     */
    @Override
    public List<DataStore.Trend> fetchTrends(ArrayList<Long> ids) {
        // The numeric ids travel as the request's argument, and the decoded list is returned as
        // the handler built it.
        ServerConnectionCommand result = new ServerRequest((short) 175, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Trend>) result.getResult() : null;
    }

    /**
     * Command 224, handled by StringRecordListHandler: the visit permissions with the given ids.
     */
    @Override
    public List<DataStore.Period> fetchPermissions(ArrayList<String> ids) {
        // String ids as the argument, returned the same way.
        ServerConnectionCommand result = new ServerRequest((short) 224, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Period>) result.getResult() : null;
    }

    /**
     * Command 171, handled by IdListHandler: the fleet vehicles with the given ids.
     */
    @Override
    public List<DataStore.Item> getVehicles(ArrayList<Long> ids) {
        // Numeric ids as the argument, returned the same way.
        ServerConnectionCommand result = new ServerRequest((short) 171, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Item>) result.getResult() : null;
    }

    /**
     * Command 179, handled by LongListCodec2: the parking vehicles with the given ids.
     */
    @Override
    public List<DataStore.Owner> fetchOwners(ArrayList<Long> ids) {
        // Numeric ids as the argument, returned the same way.
        ServerConnectionCommand result = new ServerRequest((short) 179, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Owner>) result.getResult() : null;
    }

    /**
     * Command 177, handled by IdListCodec2: the parking violation rules with the given ids.
     */
    @Override
    public List<DataStore.Interval> fetchIntervals(ArrayList<Long> ids) {
        // Numeric ids as the argument, returned the same way.
        ServerConnectionCommand result = new ServerRequest((short) 177, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Interval>) result.getResult() : null;
    }

    /**
     * Command 126, handled by EntryListCodec7: the certified messages waiting for this device.
     */
    @Override
    public List<DataStore.Ticket> getTickets() {
        // No argument. After use, each message's delivery is reported by hasTicketSince and its
        // answer by hasCounter.
        ServerConnectionCommand result = new ServerRequest((short) 126).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Ticket>) result.getResult() : null;
    }

    /**
     * Command 252, handled by NamedRecordListHandler: the auditors with the given ids.
     */
    @Override
    public List<DataStore.Attempt> getAttempts(List<String> ids) {
        // The List overload. The ArrayList overload below forwards to it.
        ServerConnectionCommand result = new ServerRequest((short) 252, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Attempt>) result.getResult() : null;
    }

    /**
     * Command 244, handled by OptionListCodec: the centers of operations with the given ids.
     */
    @Override
    public List<DataStore.Share> getShares(List<String> ids) {
        // String ids as the argument; the decoded list is cast unchecked.
        ServerConnectionCommand result = new ServerRequest((short) 244, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Share>) result.getResult() : null;
    }

    /**
     * Command 246, handled by StringListCodec3: the operation categories with the given ids.
     */
    @Override
    public List<DataStore.Vote> getVotes(List<String> ids) {
        // String ids as the argument; the decoded list is cast unchecked.
        ServerConnectionCommand result = new ServerRequest((short) 246, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Vote>) result.getResult() : null;
    }

    /**
     * Command 245, handled by EntryListCodec: the domains of expertise with the given ids.
     */
    @Override
    public List<DataStore.Invite> getInvites(List<String> ids) {
        // String ids as the argument; the decoded list is cast unchecked.
        ServerConnectionCommand result = new ServerRequest((short) 245, ids).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (List<DataStore.Invite>) result.getResult() : null;
    }

    /**
     * Command 213: the push-to-talk channels of the user.
     */
    @Override
    public DataStore.Sequence getPrefsMap() {
        // A null reply gives null; otherwise a Sequence is returned even when the user has no
        // channels.
        IMobileGuardManager.GetUserPttChannelsResult result = manager.getUserPTTChannels();
        if (result == null) {
            return null;
        }
        DataStore.Sequence channels = new DataStore.Sequence();
        channels.defaultChannelId = result.DefaultChannelID;
        // channelNumber takes the reply's preemption level.
        channels.channelNumber = result.PreemptionLevel;
        // Channels become pins of id and name; without channels pins stays null.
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
        // The id passes through unchanged, and the manager's key string comes back as it is.
        return manager.getPTTAccessKey(id);
    }

    /**
     * Command 267: the site's maps, each id with its date.
     */
    @Override
    public List<Pair<String, Date>> getMapDates() {
        // Map ids with their dates. fetchMaps loads the maps by id.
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
        // One MapInfo per map, in reply order.
        for (IMobileGuardManager.MapMGE m : maps) {
            DataStore.MapInfo map = new DataStore.MapInfo();
            map.id = m.Id;
            map.imageUrl = m.ImageUrl;
            // isRoot and rank come from the server as they are, so ordering maps and choosing the
            // root is left to the reader.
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
        // types is sent as given.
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
        // One MapPart per element, in reply order.
        for (IMobileGuardManager.MapElementMGE e : elements) {
            DataStore.MapPart part = new DataStore.MapPart();
            part.id = e.Id;
            part.mapId = e.MapId;
            part.objectId = e.ObjectId;
            part.elementType = e.ElementType;
            part.stateDate = e.StateDate;
            // coordinates is always a list, empty when the element has no outline, so readers can
            // walk it without a null check.
            part.coordinates = new ArrayList<>();
            if (e.Coordinates != null) {
                for (IMobileGuardManager.MapElementCoordinateMGE c : e.Coordinates) {
                    // Each point becomes an IntPair of X then Y, in the server's order.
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
        // The three strings go to the manager unchanged.
        IMobileGuardManager.ChangePasswordResult result = manager.changePassword(login, currentPassword, newPassword);
        if (result == null) {
            return null;
        }
        DataStore.Penalty change = new DataStore.Penalty();
        // A reply with Success false still gives a Penalty. The caller reads errorCode and
        // errorMessage from ResultCode and ErrorVar.
        change.success = result.Success;
        change.errorCode = result.ResultCode;
        change.errorMessage = result.ErrorVar;
        // On success passwordHash holds the new hash the server gives back, for the app to keep in
        // place of the old one.
        change.passwordHash = result.PasswordHash;
        return change;
    }

    /**
     * Command 114: registers this device in the chosen guardroom under the given name, with the
     * signed-on user's token, login and password hash.
     */
    @Override
    public boolean registerDevice(String token, String login, String passwordHash, String guardroomId, String deviceName) {
        // The manager's boolean is returned as it is; all five strings pass through.
        return manager.addDeviceToGuardroom(token, login, passwordHash, guardroomId, deviceName);
    }

    /**
     * Command 278: asks the server to register this device in the chosen guardroom under the given
     * name, pending its approval (frm_register_pending_add), with the signed-on user's token, login
     * and password hash.
     */
    @Override
    public boolean updateUserInfo(String token, String login, String passwordHash, String guardroomId, String deviceName) {
        // Same arguments as registerDevice, but the request waits for the server's approval
        // instead of registering at once.
        return manager.addPendingRegistrationRequest(token, login, passwordHash, guardroomId, deviceName);
    }

    /**
     * Command 344: the push-to-talk recordings of the channel, in the server's order. Null when the
     * request failed.
     */
    @Override
    public List<DataStore.Window2> getCarriers(String channelId) {
        // The channel id is sent as given.
        List<IMobileGuardManager.PttRecordingMGE> recordings = manager.getPttChannelHistory(channelId);
        if (recordings == null) {
            return null;
        }
        List<DataStore.Window2> out = new ArrayList<>(recordings.size());
        for (IMobileGuardManager.PttRecordingMGE r : recordings) {
            DataStore.Window2 window = new DataStore.Window2();
            // userName takes the speaker's display name and userLabel the affiliation name.
            window.userName = r.UserDisplayName;
            window.userLabel = r.AffiliationName;
            window.timestamp = r.RecordingDate;
            // durationMs is the recording's length in milliseconds, as the server sends it.
            window.durationMs = r.DurationMillis;
            out.add(window);
        }
        return out;
    }

    /**
     * Converts the manager's key-value list into the app's Pair, in the same order:
     * [KeyValuePair("a", d1), KeyValuePair("b", d2)] becomes [Pair("a", d1), Pair("b", d2)]. An
     * empty list gives an empty list, and null gives null.
     */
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
        // All six sign-on inputs pass through. Which of them are set decides whether login and
        // password, tag or single sign-on is used.
        IMobileGuardManager.AuthenticateResult result = manager.authenticate(login, password, passwordHash, tagId, ssoToken, changeSite);
        if (result == null) {
            return null;
        }
        DataStore.Shipment shipment = new DataStore.Shipment();
        shipment.status = result.ResultCode;
        // The user's identity, names, role, affiliation and language come from the reply.
        shipment.userId = result.UserID;
        shipment.login = result.UserLogin;
        shipment.passwordBag = result.UserPasswordHash;
        shipment.firstname = result.UserFirstname;
        shipment.lastname = result.UserLastname;
        shipment.roleId = result.UserRoleID;
        shipment.affiliationId = result.UserAffiliationID;
        shipment.languageId = result.UserLanguageID;
        // guardroomId is the guardroom of the user's shift, as the server reports it.
        shipment.guardroomId = result.ShiftGuardroomID;
        // authToken is the token that registerDevice and updateUserInfo take as their first
        // argument.
        shipment.authToken = result.AuthenticationToken;
        // stateDate carries when the password last changed, and active whether it must be changed
        // now.
        shipment.stateDate = result.PasswordLastChanged;
        shipment.active = result.PasswordMustBeChanged;
        // pendingRegistration tells whether this user may ask for a pending registration through
        // updateUserInfo.
        shipment.pendingRegistration = result.CanAddPendingRegistration;
        IMobileGuardManager.PendingRegistrationMGE registration = result.PendingRegistration;
        // Only when the reply holds a pending request; otherwise registration stays null.
        if (registration != null) {
            shipment.registration = new DataStore.Carrier();
            // as frm_register_pending_add builds the record of a request: guardroom id, its name, the device's name
            shipment.registration.title = registration.GuardroomID;
            shipment.registration.subtitle = registration.GuardroomName;
            shipment.registration.note = registration.Name;
            // createdDate is when the request was made.
            shipment.registration.createdDate = registration.RequestDate;
        }
        return shipment;
    }

    /**
     * Command 7: assigns the signed-on user to the device.
     */
    @Override
    public boolean hasSlot(int role, String userId) {
        // The order flips: role comes first here but second in assignUser.
        return manager.assignUser(userId, role);
    }

    /**
     * Command 8: takes the user off the device, as the sign-on does before moving the device to
     * another guardroom.
     */
    @Override
    public boolean checkUserMatch(int role, String userId) {
        // The order flips in the same way for unassignUser.
        return manager.unassignUser(userId, role);
    }

    /**
     * Command 77: moves the device to the guardroom. Null when the request failed.
     */
    @Override
    public Boolean isFlagged(String guardroomId) {
        // The manager's Boolean is returned boxed, so callers that unbox it need a null check
        // first.
        return manager.assignToGuardroom(guardroomId);
    }

    /**
     * Command 201: sends one trace line to the server.
     */
    @Override
    public boolean exists(String message) {
        // The manager's success flag is returned. log() makes the same call and drops the flag.
        return manager.trace(message);
    }

    /**
     * Command 83: the rights of a user profile.
     */
    @Override
    public List<String> listTagNames(String userProfileId) {
        // The profile id passes through, and the rights come back as the manager's list of
        // strings.
        return manager.getUserRights(userProfileId);
    }

    /**
     * Command 323: the ids of the users the signed-on user may write to.
     */
    @Override
    public List<String> listLabelNames() {
        // No argument; the list of ids comes back as the manager returns it.
        return manager.getMailableUserIDs();
    }

    /**
     * Command 102: the ids of the post orders already acknowledged; no user or instruction is
     * named, so the server answers for the session's user.
     */
    @Override
    public List<String> getAcknowledgedPostOrderIds() {
        // Both arguments go as null.
        return manager.getAcknowledgedInstructions(null, null);
    }

    /**
     * Command 50: ends the shift at the given time.
     */
    @Override
    public boolean hasNote(String shiftId, Date endTime) {
        // The shift id and end time pass through unchanged.
        return manager.endUserShift(shiftId, endTime);
    }

    /**
     * Command 328: waives a break, with the comment and the time.
     */
    @Override
    public boolean hasMember(String breakId, String comment, Date waiveDate) {
        // The break id, comment and time pass through unchanged.
        return manager.waiveUserBreak(breakId, comment, waiveDate);
    }

    /**
     * Command 263: starts a user activity; the server's id of the new activity log comes back as
     * serverId. Null when the request failed.
     */
    @Override
    public DataStore.Code findCode(String activityId, Date startDate) {
        // The activity id and start time pass through.
        IMobileGuardManager.StartUserActivityResult result = manager.startUserActivity(activityId, startDate);
        if (result == null) {
            return null;
        }
        DataStore.Code code = new DataStore.Code();
        // Only the log id is kept. hasPlan later takes it to stop the same activity.
        code.serverId = result.ActivityLogID;
        return code;
    }

    /**
     * Command 264: stops the activity log at the given time.
     */
    @Override
    public boolean hasPlan(String activityLogId, Date endDate) {
        // Takes the activity log id that findCode returned.
        return manager.stopUserActivity(activityLogId, endDate);
    }

    /**
     * Command 318: completes a manual mission task.
     */
    @Override
    public boolean completeTask(String taskId, Date completedAt) {
        // The task id and time pass through unchanged.
        return manager.completeManualMissionTask(taskId, completedAt);
    }

    /**
     * Command 228: reports that a feature was used.
     */
    @Override
    public boolean recordFeatureUse(String featureName, Date usedAt) {
        // The order flips: the time goes first in notifyFeatureUse, then the feature name.
        return manager.notifyFeatureUse(usedAt, featureName);
    }

    /**
     * Command 234: reports that GPS tracking was turned on or off.
     */
    @Override
    public boolean hasExpired(Date changedAt, boolean enabled) {
        // The order flips: enabled goes first, then the time.
        return manager.notifyGpsTrackingChange(enabled, changedAt);
    }

    /**
     * Command 235: reports that a tour was started or completed.
     */
    @Override
    public boolean recordTourProgress(String roundId, Date at, boolean completed) {
        // The order flips: the completed flag goes before the time.
        return manager.notifyTourProgressChange(roundId, completed, at);
    }

    /**
     * Command 124: reports that a certified message reached the device.
     */
    @Override
    public boolean hasTicketSince(int appVersion, long recipientId) {
        // The order flips: the recipient id goes first, then the app version.
        return manager.certifiedMessageDelivered(recipientId, appVersion);
    }

    /**
     * Command 133: the user takes on the training session.
     */
    @Override
    public DataStore.Release getStats(String userId, String sessionId) {
        // The session id goes first and the user second; release() maps the reply, null for null.
        return release(manager.tryAcceptTrainingSession(sessionId, userId));
    }

    /**
     * Command 137: the training session starts.
     */
    @Override
    public DataStore.Release getSlot(int reason, String sessionId) {
        // The session id goes first and the reason second, mapped by release() as well.
        return release(manager.startTrainingSession(sessionId, reason));
    }

    /**
     * Command 134: the training session is abandoned for the given reason.
     */
    @Override
    public DataStore.Release getStatCell(int reason, String sessionId) {
        // The session id and reason go in the same order as getSlot.
        return release(manager.abandonTrainingSession(sessionId, reason));
    }

    /**
     * Command 135: the training session ends with the given result.
     */
    @Override
    public boolean hasBadge(int result, String sessionId) {
        // The session id goes first and the result second; only the manager's boolean comes back.
        return manager.endTrainingSession(sessionId, result);
    }

    /**
     * The user's action logs: an activity log keeps its activity log and contract ids, a break log
     * its post log and break template ids. Null when the request failed.
     */
    @Override
    public List<DataStore.Base> getRecords() {
        // A null reply gives null; otherwise one item per known log type.
        List<IMobileGuardManager.ActionLogMGE> logs = manager.getUserActionLogs();
        if (logs == null) {
            return null;
        }
        List<DataStore.Base> out = new ArrayList<>(logs.size());
        for (IMobileGuardManager.ActionLogMGE log : logs) {
            // Activity logs become Article3 and break logs Article2. A log of any other type is
            // left out, so the result can be shorter than the reply.
            if (log instanceof IMobileGuardManager.ActivityActionLogMGE) {
                IMobileGuardManager.ActivityActionLogMGE activity = (IMobileGuardManager.ActivityActionLogMGE) log;
                DataStore.Article3 item = new DataStore.Article3();
                item.logId = activity.ActivityLogGuid;
                // For an activity, action holds its contract guid.
                item.action = activity.ActivityContractGuid;
                item.startDate = activity.StartTime;
                item.endDate = activity.EndTime;
                item.stateDate = activity.StateDate;
                out.add(item);
            } else if (log instanceof IMobileGuardManager.BreakActionLogMGE) {
                IMobileGuardManager.BreakActionLogMGE pause = (IMobileGuardManager.BreakActionLogMGE) log;
                DataStore.Article2 item = new DataStore.Article2();
                // For a break, logId holds the post log id and action the break template guid.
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
        // Training session guids with their dates. getTrainingSession loads one by guid.
        return pairs(manager.getAdhocTrainingSessions());
    }

    /**
     * Command 132: one training session with its courses. Null when the request failed.
     */
    @Override
    public DataStore.Session getTrainingSession(String guid) {
        // The guid passes through unchanged.
        IMobileGuardManager.AdhocTrainingSessionMGE detail = manager.getAdhocTrainingSessionDetail(guid);
        if (detail == null) {
            return null;
        }
        DataStore.Session session = new DataStore.Session();
        // serverId takes the server's numeric Id and id the Guid. The courses below follow the
        // same split.
        session.serverId = detail.Id;
        session.id = detail.Guid;
        session.status = detail.Status;
        session.officerId = detail.OfficerID;
        session.officerName = detail.OfficerName;
        session.participantGuid = detail.ParticipantGUID;
        session.scheduledDate = detail.ScheduledDate;
        session.stateDate = detail.StateDate;
        // Contents become courses only when present; otherwise courses stays null.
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
                // durationMinutes is the course's length in minutes.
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
        // The list is sized from parameters first, so parameters must not be null. Each Pair
        // becomes a KeyValuePair in the same order.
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
        // One Review per scheduled check, in reply order.
        List<IMobileGuardManager.FieldCheckMGE> checks = manager.getScheduledFieldChecks();
        if (checks == null) {
            return null;
        }
        List<DataStore.Review> out = new ArrayList<>(checks.size());
        for (IMobileGuardManager.FieldCheckMGE check : checks) {
            DataStore.Review review = new DataStore.Review();
            review.id = check.Guid;
            review.fieldCheckListId = check.FieldCheckListGuid;
            // scheduledDateUtc takes the reply's ScheduledDate as it is.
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
        // The alarm info is built only for a non-null alarm.
        IMobileGuardManager.AlarmInfoMGE info = null;
        if (alarm != null) {
            info = new IMobileGuardManager.AlarmInfoMGE();
            // FeatureType comes from alarm.type and AlertTimePosix from alarm.value.
            info.FeatureType = alarm.type;
            info.AlertTimePosix = alarm.value;
        }
        return manager.cancelLWAlarm(lwpId, info);
    }

    /**
     * Shared by the three training calls that return a result; null gives null.
     */
    private static DataStore.Release release(IMobileGuardManager.UpdateTrainingSessionResult result) {
        if (result == null) {
            return null;
        }
        DataStore.Release release = new DataStore.Release();
        // acquired takes the reply's Success flag. status and stateDate are the session's state
        // after the update.
        release.acquired = result.Success;
        release.status = result.Status;
        release.stateDate = result.StateDate;
        return release;
    }

    // ======================================================================================
    // Shift, post, break, site, GPS; background jobs; pushes

    /**
     * Command 21: starts the user's shift at the given time with the materials taken, the
     * picture's id, the position and the comment; the server's shift comes back as the schedule
     * (none when the server holds no shift). Null when the request failed.
     */
    @Override
    public DataStore.Wrapper createCampaign(String userId, Date startDate, List<DataStore.Transfer> materials, String pictureId,
                                           DataStore.Location2 position, String comment) {
        // Never null: without materials an empty list is sent.
        List<IMobileGuardManager.GuardroomMaterialMGE> taken = new ArrayList<>();
        if (materials != null) {
            for (DataStore.Transfer material : materials) {
                IMobileGuardManager.GuardroomMaterialMGE m = new IMobileGuardManager.GuardroomMaterialMGE();
                m.Id = material.id;
                m.Name = material.name;
                m.Reference = material.reference;
                // The material's state, notes as Comment, and its date as StateDate go with each
                // item taken.
                m.MaterialState = material.materialState;
                m.Comment = material.notes;
                m.StateDate = material.date;
                taken.add(m);
            }
        }
        IMobileGuardManager.GPSLocationMGE gps = null;
        // The position is sent only when given; otherwise gps stays null.
        if (position != null) {
            gps = new IMobileGuardManager.GPSLocationMGE();
            gps.Latitude = position.latitude;
            gps.Longitude = position.longitude;
            gps.FixTime = position.time;
        }
        // The six arguments keep the caller's order.
        IMobileGuardManager.StartUserShiftResult result = manager.startUserShift(userId, startDate, taken, pictureId, gps, comment);
        if (result == null) {
            return null;
        }
        DataStore.Wrapper wrapper = new DataStore.Wrapper();
        // The schedule is filled only when the reply holds a shift, so a Wrapper without a
        // schedule means success without a server shift.
        if (result.Shift != null) {
            wrapper.schedule = new DataStore.Schedule();
            wrapper.schedule.scheduledStart = result.Shift.ScheduledStartDate;
            wrapper.schedule.scheduledEnd = result.Shift.ScheduledEndDate;
            // realStart is when the server recorded the start, next to the planned start and end.
            wrapper.schedule.realStart = result.Shift.RealStartDate;
            wrapper.schedule.guardroomId = result.Shift.GuardroomID;
        }
        return wrapper;
    }

    /**
     * Command 45: the user starts the post at the time (epoch seconds).
     */
    @Override
    public boolean isSubscribed(String userId, int time, String postId) {
        // The order flips: postId comes before time in startUserPost.
        return manager.startUserPost(userId, postId, time);
    }

    /**
     * Command 46: the user ends the running post at the time (epoch seconds).
     */
    @Override
    public boolean hasPin(int time, String userId) {
        // The order flips: the user id comes first in endUserPost.
        return manager.endUserPost(userId, time);
    }

    /**
     * Command 150: the user starts a break of the template in the guardroom at the time (epoch
     * seconds); the command's last value has no source here and goes as 0.
     */
    @Override
    public boolean hasDiscount(String guardroomId, int time, String userId, String breakTemplateId) {
        // Arguments are reordered as user, guardroom, template, time, with 0 last.
        return manager.startUserPause(userId, guardroomId, breakTemplateId, time, 0);
    }

    /**
     * Command 48: the user ends the running break at the time, with the comment.
     */
    @Override
    public boolean hasLease(String userId, String comment, Date time) {
        // The order flips: time comes before comment in endUserPause.
        return manager.endUserPause(userId, time, comment);
    }

    /**
     * Command 23: one position of the device, with the time of the fix (epoch seconds).
     */
    @Override
    public boolean recordLocation(double latitude, double longitude, String beaconId, int time) {
        // Latitude, longitude and time go to the manager in that order.
        return manager.setGpsLocation(latitude, longitude, time);
    }

    /**
     * Command 59: declares an incident (its id, comment and time, the picture and video with their
     * personal-data flags, the position).
     */
    @Override
    public boolean isValidShift(DataStore.Shift incident) {
        // Every field of the incident is copied into a new occurrence.
        IMobileGuardManager.RoundIncidentOccurrenceMGE occurrence = new IMobileGuardManager.RoundIncidentOccurrenceMGE();
        // The incident id comes from inspectionId, and the picture url and its personal-data flag
        // from signatureKey and signatureFlag.
        occurrence.RoundIncidentID = incident.inspectionId;
        occurrence.Comment = incident.comment;
        occurrence.ActionTime = incident.dateUtc;
        occurrence.PictureUrl = incident.signatureKey;
        occurrence.PictureIsGdprPersonal = incident.signatureFlag;
        // The video url comes from mediaUrl and its personal-data flag from mediaUploaded.
        occurrence.AwsVideo = incident.mediaUrl;
        occurrence.VideoIsGdprPersonal = incident.mediaUploaded;
        TrackPoint p = incident.location;
        // The TrackPoint's start and end times travel with the coordinates. Without a location,
        // GpsLocation is null.
        occurrence.GpsLocation = p != null ? new com.nortedor.shared.IGPSManager.GPSCoordinates(p.latitude, p.longitude, p.startTime, p.endTime) : null;
        return manager.declareRoundIncident(occurrence);
    }

    /**
     * Command 146: the non-compliance topics with the given ids, with their items (LocationSync).
     */
    @Override
    public List<DataStore.Comment> fetchComments(ArrayList<String> ids) {
        // One Comment per topic, in reply order.
        List<IMobileGuardManager.NonComplianceTopicMGE> topics = manager.getNonComplianceTopicsDetails(ids);
        if (topics == null) {
            return null;
        }
        List<DataStore.Comment> out = new ArrayList<>(topics.size());
        for (IMobileGuardManager.NonComplianceTopicMGE topic : topics) {
            DataStore.Comment comment = new DataStore.Comment();
            comment.id = topic.Guid;
            comment.name = topic.Name;
            // The date goes through StringUtils.formatDate, the database form.
            comment.dateText = StringUtils.formatDate(topic.StateDate);
            // notes is always a list, empty when the topic has no items.
            comment.notes = new ArrayList<>();
            if (topic.Items != null) {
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
     * Command 121: the GPS beacons with the given ids (FileSyncer; their dates come from 151).
     */
    @Override
    public List<DataStore.Quote2> fetchGpsBeacons(ArrayList<String> ids) {
        // One Quote2 per beacon, in reply order.
        List<IMobileGuardManager.AeroStripMGE> beacons = manager.getAeroStripsDetails(ids);
        if (beacons == null) {
            return null;
        }
        List<DataStore.Quote2> out = new ArrayList<>(beacons.size());
        for (IMobileGuardManager.AeroStripMGE beacon : beacons) {
            DataStore.Quote2 quote = new DataStore.Quote2();
            // id, name, reference and date come from the Strip-prefixed fields of the beacon.
            quote.id = beacon.StripID;
            quote.name = beacon.StripName;
            quote.reference = beacon.StripReference;
            quote.stateDate = beacon.StripStateDate;
            out.add(quote);
        }
        return out;
    }

    /**
     * Command 139: the site's tags with the given ids (StripSynchronizer), as getMilestones has them.
     */
    @Override
    public List<DataStore.Milestone> fetchMilestones(ArrayList<String> ids) {
        // Mapped by milestones(), so name and guardroom land where getMilestones puts them.
        return milestones(manager.getSiteTagsDetails(ids));
    }

    /**
     * Command 110: one field check list with its items (FieldCheckAssignmentQAE, after the
     * server's field check push). Null when the request failed.
     */
    @Override
    public DataStore.Reservation getSession(String fieldCheckListId) {
        // The list id passes through.
        IMobileGuardManager.FieldCheckListMGE list = manager.getFieldCheckListDetail(fieldCheckListId);
        if (list == null) {
            return null;
        }
        DataStore.Reservation reservation = new DataStore.Reservation();
        reservation.id = list.Guid;
        reservation.name = list.Name;
        // The date goes through StringUtils.formatDate, the database form.
        reservation.stateDate = StringUtils.formatDate(list.StateDate);
        // items is always a list here. getFieldCheckLists, by contrast, leaves it null when there
        // are no items.
        reservation.items = new ArrayList<>();
        if (list.Items != null) {
            for (IMobileGuardManager.FieldCheckItemMGE item : list.Items) {
                DataStore.Slot slot = new DataStore.Slot();
                slot.id = item.Guid;
                slot.name = item.Name;
                slot.rank = item.Rank;
                reservation.items.add(slot);
            }
        }
        return reservation;
    }

    /**
     * The poller's heartbeat: a keep-alive (code 1).
     */
    @Override
    public void sendHeartbeat() {
        // The same call as keepAlive.
        manager.keepAlive();
    }

    /**
     * Command 201: one trace line (the files loaded).
     */
    @Override
    public void log(String message) {
        // The manager's success flag is dropped; exists() makes the same call and returns it.
        manager.trace(message);
    }

    /**
     * The server's time less this device's, in milliseconds (push 4 stores it).
     */
    @Override
    public long countRecords(Context context) {
        // The context passes through, and the manager's delta comes back as it is.
        return manager.getServerTimeDelta(context);
    }

    // ======================================================================================
    // Tours, checkpoints and tags

    /**
     * Command 15: starts a round of the course for the user (offer.roundId), with the scheduled
     * event (offer.checkpointId) and the trip job occurrence, if any; the server's round id comes
     * back as serverId.
     */
    @Override
    public DataStore.Status buildOffer(DataStore.Offer offer) {
        // A new RoundMGE built from the offer.
        IMobileGuardManager.RoundMGE round = new IMobileGuardManager.RoundMGE();
        round.CourseID = offer.courseId;
        round.StartTime = offer.startDate;
        // StartUserID takes offer.roundId and ScheduledEventID takes offer.checkpointId.
        round.StartUserID = offer.roundId;
        round.ScheduledEventID = offer.checkpointId;
        // A trip job occurrence is sent only when counter is set. Its timestamp is the trip job id
        // and its count the occurrence.
        if (offer.counter != null) {
            round.TripJobOccurrence = new IMobileGuardManager.TripJobOccurrenceMGE();
            round.TripJobOccurrence.TripJobID = offer.counter.timestamp;
            round.TripJobOccurrence.Occurrence = offer.counter.count;
        }
        IMobileGuardManager.StartRoundResult result = manager.startRound(round);
        // The result is never null: a failed request gives a Status with success false and no
        // serverId.
        DataStore.Status status = new DataStore.Status();
        if (result == null) {
            status.success = false;
            return status;
        }
        status.success = result.Success;
        // serverId is the round id that updateTier later takes.
        status.serverId = result.RoundID;
        return status;
    }

    /**
     * Command 232: one checked checkpoint of the round (the scanned tag in coords: id and
     * technology); the server's id of the check comes back. Null when the request failed.
     */
    @Override
    public DataStore.Key2 saveTransaction(DataStore.Transaction transaction) {
        // One checkpoint built from the transaction.
        IMobileGuardManager.TourCheckpointMGE checkpoint = new IMobileGuardManager.TourCheckpointMGE();
        checkpoint.RoundID = transaction.roundServerId;
        checkpoint.CourseStripID = transaction.stripId;
        // The scanned tag is sent only when coords is set: its name is the tag id and its value
        // the technology.
        if (transaction.coords != null) {
            checkpoint.ScannedTag = new IMobileGuardManager.ScannedTagMGE();
            checkpoint.ScannedTag.TagID = transaction.coords.name;
            checkpoint.ScannedTag.Technology = transaction.coords.value;
        }
        // CheckTime comes from date and FirstCheckTime from timestamp.
        checkpoint.CheckTime = transaction.date;
        checkpoint.FirstCheckTime = transaction.timestamp;
        // gpsLocation maps a null location to null.
        checkpoint.GpsLocation = gpsLocation(transaction.location);
        IMobileGuardManager.SendTourCheckpointResult result = manager.sendTourCheckpoint(checkpoint);
        if (result == null) {
            return null;
        }
        DataStore.Key2 key = new DataStore.Key2();
        // The check's server id is what updateDraft takes as stripCheckedId.
        key.value = result.StripCheckedID;
        return key;
    }

    /**
     * Command 233: the report of the check the server knows by the id: the check's time, tag and
     * rank, comment, photo and the inspection file.
     */
    @Override
    public boolean updateDraft(String stripCheckedId, DataStore.Draft draft) {
        // One report built from the draft.
        IMobileGuardManager.StripCheckedReportMGE report = new IMobileGuardManager.StripCheckedReportMGE();
        report.CheckTime = draft.date;
        report.StripReference = draft.reference;
        // The rank and reference come from the draft, and the comment from label.
        report.Rank = draft.rank;
        report.Comment = draft.label;
        // The picture url comes from key, and its personal-data flag from extraFlag.
        report.PictureUrl = draft.key;
        report.PictureIsGdprPersonal = draft.extraFlag;
        // The video url comes from remoteUrl, and its personal-data flag from uploaded.
        report.AwsVideo = draft.remoteUrl;
        report.VideoIsGdprPersonal = draft.uploaded;
        return manager.sendTourCheckpointReport(stripCheckedId, report);
    }

    /**
     * Command 16: the user ends the round the server knows by its id, with the end time, the
     * incomplete reason and its justification, and the mission occurrence.
     */
    @Override
    public boolean updateTier(String userId, String roundServerId, int endTime, Integer incompleteReason, String justification, String missionOccurrenceId) {
        // The order flips: the round id goes before the user id.
        return manager.endRound(roundServerId, userId, endTime, incompleteReason, justification, missionOccurrenceId);
    }

    /**
     * Command 209: creates a course of that name from the scanned stops, in their order.
     */
    @Override
    public boolean replaceTags(String name, ArrayList stops) {
        // Sized from stops, so stops must not be null.
        List<IMobileGuardManager.CourseStripMGE> strips = new ArrayList<>(stops.size());
        for (Object stop : stops) {
            // Each stop is cast to Plan; any other element in the raw list throws
            // ClassCastException.
            DataStore.Plan plan = (DataStore.Plan) stop;
            IMobileGuardManager.CourseStripMGE strip = new IMobileGuardManager.CourseStripMGE();
            strip.Id = plan.stripId;
            // The strip's name comes from the plan's label.
            strip.Name = plan.label;
            strip.Reference = plan.reference;
            strip.Rank = plan.rank;
            strip.Technology = plan.technology;
            // A stop without a position goes with a null GpsLocation.
            strip.GpsLocation = gpsLocation(plan.position);
            strips.add(strip);
        }
        return manager.createCourse(name, strips);
    }

    /**
     * Command 28: adds the tag (reference and technology) to the site. Null when the request
     * failed.
     */
    @Override
    public DataStore.ResultFlag findAccount(String reference, String technology) {
        // A false from the manager gives null, never a flag with success false, so callers test
        // only for null.
        if (!manager.addTag(reference, technology)) {
            return null;
        }
        DataStore.ResultFlag flag = new DataStore.ResultFlag();
        flag.success = true;
        return flag;
    }

    /**
     * Command 19: an external event of the named kind (a call-me request, an emergency alert)
     * with its value.
     */
    @Override
    public boolean hasRange(int value, String eventName) {
        // The order flips: the event name comes first.
        return manager.sendExternalEvent(eventName, value);
    }

    /**
     * Shared by every outgoing position. A null location gives null, so optional positions pass
     * straight through.
     */
    private static IMobileGuardManager.GPSLocationMGE gpsLocation(DataStore.Location2 location) {
        if (location == null) {
            return null;
        }
        IMobileGuardManager.GPSLocationMGE gps = new IMobileGuardManager.GPSLocationMGE();
        gps.Latitude = location.latitude;
        gps.Longitude = location.longitude;
        // The fix time is copied along with latitude and longitude.
        gps.FixTime = location.time;
        return gps;
    }

    // ======================================================================================
    // Event reports, incidents, media

    /**
     * The events with the given ids (command 143), then those with the given persistent ids, each
     * asked by its number (command 99). Null when a request failed.
     */
    @Override
    public List<DataStore.Event> getPairs(List<String> ids, List<Long> persistentIds) {
        // An empty ids list skips command 143 and starts from an empty list. ids and persistentIds
        // must both be non-null, since both are read.
        List<IMobileGuardManager.EventMGE> details = ids.isEmpty() ? new ArrayList<>() : manager.getEventsDetails(ids);
        if (details == null) {
            return null;
        }
        // Copied so that the details appended below go into a list this method owns, not into the
        // manager's reply.
        details = new ArrayList<>(details);
        // One command 99 per persistent id, sent as its decimal text: 42L is asked as "42".
        for (Long persistentId : persistentIds) {
            IMobileGuardManager.EventMGE detail = manager.getEventDetail(String.valueOf(persistentId));
            if (detail == null) {
                // The first null answer drops everything fetched so far, so the caller gets all
                // events or null.
                return null;
            }
            details.add(detail);
        }
        List<DataStore.Event> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.EventMGE detail : details) {
            DataStore.Event event = new DataStore.Event();
            event.id = detail.Id;
            event.persistentId = detail.PersistentId;
            event.name = detail.Name;
            event.description = detail.Description;
            event.category = detail.Category;
            event.canStandby = detail.CanStandby;
            event.type = detail.Type;
            // The date goes through StringUtils.formatDate, the database form.
            event.stateDate = StringUtils.formatDate(detail.StateDate);
            event.active = detail.Active;
            event.roleId = detail.RoleId;
            event.autoOpen = detail.AutoOpen;
            // The instruction ids are kept as the reply's list.
            event.instructionIds = detail.InstructionIDs;
            // authorizations is always a list, empty when the event has none.
            event.authorizations = new ArrayList<>();
            if (detail.Authorizations != null) {
                for (IMobileGuardManager.EventAuthorizationMGE a : detail.Authorizations) {
                    DataStore.Quota quota = new DataStore.Quota();
                    quota.accessLevel = a.AccessLevel;
                    quota.objectId = a.ObjectID;
                    quota.canView = a.CanView;
                    quota.canStart = a.CanStart;
                    quota.canUpdate = a.CanUpdate;
                    quota.canClose = a.CanClose;
                    event.authorizations.add(quota);
                }
            }
            // subForms is always a list, empty when the event has none.
            event.subForms = new ArrayList<>();
            if (detail.SubForms != null) {
                for (IMobileGuardManager.EventSubFormMGE s : detail.SubForms) {
                    DataStore.Group subForm = new DataStore.Group();
                    subForm.id = s.Id;
                    // The sub-form's name comes from its Caption.
                    subForm.name = s.Caption;
                    subForm.rank = s.Rank;
                    subForm.visibilityCondition = s.VisibilityCondition;
                    subForm.persistentId = s.PersistentId;
                    // fields is always a list; each field is mapped by eventField.
                    subForm.fields = new ArrayList<>();
                    if (s.Fields != null) {
                        for (IMobileGuardManager.EventFieldMGE f : s.Fields) {
                            subForm.fields.add(eventField(f));
                        }
                    }
                    event.subForms.add(subForm);
                }
            }
            out.add(event);
        }
        return out;
    }

    /**
     * Command 105: a report with its answers; a new one carries what it was made for, an update
     * (occurrenceId set) only its id and the user who changed it. close closes it on the server.
     * The answer's serverId is the occurrence id the server gave. Null when the request failed.
     */
    @Override
    public DataStore.EventResponse sendEventOccurrence(DataStore.EventRequest request, boolean close) {
        // One occurrence built from the request.
        IMobileGuardManager.EventOccurrenceMGE occurrence = new IMobileGuardManager.EventOccurrenceMGE();
        occurrence.EndTime = request.endDate;
        occurrence.AuditGUID = request.auditId;
        // notes travels as MissionTaskOccurrenceGUID, siteId as StartUserID, details as
        // ScheduledEventID, linkedItemCode as StripCheckedID, summary as MaterialID and status as
        // TripID. Code that fills the request has to use the same fields.
        occurrence.MissionTaskOccurrenceGUID = request.notes;
        occurrence.EventID = request.eventId;
        occurrence.StartTime = request.startDate;
        occurrence.StartUserID = request.siteId;
        occurrence.ScheduledEventID = request.details;
        occurrence.StripCheckedID = request.linkedItemCode;
        occurrence.MaterialID = request.summary;
        occurrence.TripID = request.status;
        occurrence.GPSLocation = gpsLocation(request.location);
        // A trip job occurrence is sent only when keyValue is set: its timestamp is the trip job
        // id and its count the occurrence.
        if (request.keyValue != null) {
            occurrence.TripJobOccurrenceID = new IMobileGuardManager.TripJobOccurrenceMGE();
            occurrence.TripJobOccurrenceID.TripJobID = request.keyValue.timestamp;
            occurrence.TripJobOccurrenceID.Occurrence = request.keyValue.count;
        }
        // The task step and the parking violation travel as they are, null when unset.
        occurrence.TaskStepID = request.taskStepId;
        occurrence.ParkingViolationID = request.linkedContent;
        // A campaign inspection is sent only when contact is set: name is its guid, phone the
        // element guid, email the manual-inspection justification and comment the anomaly comment.
        if (request.contact != null) {
            occurrence.CampaignElementInspection = new IMobileGuardManager.CampaignElementInspectionTagMGE();
            occurrence.CampaignElementInspection.Guid = request.contact.name;
            occurrence.CampaignElementInspection.ElementGuid = request.contact.phone;
            occurrence.CampaignElementInspection.ManualInspectionJustification = request.contact.email;
            occurrence.CampaignElementInspection.AnomalyComment = request.contact.comment;
        }
        occurrence.EventOccurrenceID = request.occurrenceId;
        // EndUserID comes from templateId.
        occurrence.EndUserID = request.templateId;
        // Values is always sent as a list, empty when the request has no products.
        occurrence.Values = new ArrayList<>();
        if (request.products != null) {
            for (DataStore.Product product : request.products) {
                IMobileGuardManager.EventFieldValueMGE value = new IMobileGuardManager.EventFieldValueMGE();
                value.FieldID = product.fieldId;
                // The picture and video urls go with their personal-data flags.
                value.PictureURL = product.attachmentKey;
                value.PictureIsGdprPersonal = product.attachmentFlag;
                value.AWSVideo = product.mediaUrl;
                value.AWSVideoIsGdprPersonal = product.mediaUploaded;
                // A non-compliance is attached only when the product carries a discount.
                if (product.discount != null) {
                    DataStore.Discount d = product.discount;
                    value.NonCompliance = new IMobileGuardManager.NewAuditNonComplianceMGE();
                    // fieldType is the non-compliance item guid, appForm the comment, appPerson
                    // the vendor assignment, done the assigned auditor and sentDate the creation
                    // date.
                    value.NonCompliance.NonComplianceItemGuid = d.fieldType;
                    value.NonCompliance.Comment = d.appForm;
                    value.NonCompliance.AssignedToVendor = d.appPerson;
                    value.NonCompliance.AssignedAuditorID = d.done;
                    value.NonCompliance.CreateDate = d.sentDate;
                    value.NonCompliance.PictureUrl = d.imageUrl;
                    value.NonCompliance.PictureIsGdprPersonal = d.imageUploaded;
                    value.NonCompliance.AWSVideo = d.mediaUrl;
                    value.NonCompliance.AWSVideoIsGdprPersonal = d.mediaUploaded;
                }
                // The typed value slots are all copied; Type tells the server which one counts.
                value.Type = product.valueType;
                value.StringValue = product.textValue;
                // The value's own personal-data flag comes from imageFlag.
                value.ValueIsGdprPersonal = product.imageFlag;
                value.DoubleValue = product.numberValue;
                value.BoolValue = product.boolValue;
                value.DateValue = product.dateValue;
                value.GpsValue = gpsLocation(product.location);
                occurrence.Values.add(value);
            }
        }
        // close passes through unchanged.
        IMobileGuardManager.SaveEventOccurrenceResult result = manager.saveEventOccurrence(occurrence, close);
        if (result == null) {
            return null;
        }
        DataStore.EventResponse response = new DataStore.EventResponse();
        // serverId is the occurrence id that later updates carry back as occurrenceId.
        response.serverId = result.EventOccurrenceID;
        return response;
    }

    /**
     * Command 104: stores a picture or signature on the server and answers its URL; null when the
     * request failed.
     */
    @Override
    public String signPayload(String kind, String extension, String objectName, byte[] data) {
        // All four arguments pass through, and the manager's URL string comes back as it is.
        return manager.uploadFile(kind, extension, objectName, data);
    }

    /**
     * Command 118: a planned event (or round) done by the user at that time.
     */
    @Override
    public boolean removeMember(String scheduledEventId, String userId, Date doneAt) {
        // The three values pass through unchanged.
        return manager.processScheduledEvent(scheduledEventId, userId, doneAt);
    }

    /**
     * Command 198: a report stored on the server with its answers (an open event to take over).
     * A null order when the server has none; null when the request failed.
     */
    @Override
    public DataStore.OrderResult getOrder(String occurrenceId) {
        // The id passes through.
        IMobileGuardManager.GetEventOccurrenceDetailResult result = manager.getEventOccurrenceDetail(occurrenceId);
        if (result == null) {
            return null;
        }
        DataStore.OrderResult out = new DataStore.OrderResult();
        IMobileGuardManager.EventOccurrenceMGE occurrence = result.EventOccurrence;
        // A reply without an occurrence still gives an OrderResult, with order left null.
        if (occurrence == null) {
            return out;
        }
        out.order = order(occurrence);
        return out;
    }

    /** A report stored on the server with its answers. */
    private static DataStore.Order order(IMobileGuardManager.EventOccurrenceMGE occurrence) {
        // Shared by getOrder and getDeals, so a report and an inspection's report read their
        // answers the same way.
        DataStore.Order order = new DataStore.Order();
        order.id = occurrence.EventOccurrenceID;
        order.eventId = occurrence.EventID;
        order.startDateUtc = occurrence.StartTime;
        order.endDateUtc = occurrence.EndTime;
        order.startUserId = occurrence.StartUserID;
        order.endUserId = occurrence.EndUserID;
        // title holds the occurrence's AuditGUID.
        order.title = occurrence.AuditGUID;
        // products is always a list, empty when there are no values.
        order.products = new ArrayList<>();
        if (occurrence.Values != null) {
            for (IMobileGuardManager.EventFieldValueMGE value : occurrence.Values) {
                DataStore.Product product = new DataStore.Product();
                // The first group of fields holds the answer under the names pictureKey,
                // videoName, value, numberKind and flag.
                product.id = value.FieldID;
                product.pictureKey = value.PictureURL;
                product.videoName = value.AWSVideo;
                product.value = value.StringValue;
                product.numberKind = value.Type;
                // Picks the slot by type. With Type TYPE_INT, IntValue 5 and DoubleValue 0.0,
                // numberValue is 5 and numberFallback 0.0; with any other type and DoubleValue
                // 2.5, both are 2.5.
                product.numberValue = value.Type == IMobileGuardManager.EventFieldValueMGE.TYPE_INT ? value.IntValue : value.DoubleValue;
                product.numberFallback = value.DoubleValue;
                product.timestamp = value.DateValue;
                product.flag = value.BoolValue;
                // the same answer as ReportForm.fromRecord reads it (a campaign inspection's report)
                product.fieldId = value.FieldID;
                product.valueType = value.Type;
                product.textValue = value.StringValue;
                product.intValue = value.IntValue;
                product.dateValue = value.DateValue;
                product.boolValue = value.BoolValue;
                product.attachmentKey = value.PictureURL;
                product.mediaUrl = value.AWSVideo;
                // A position is built only for a GPS answer, with its fix time.
                if (value.GpsValue != null) {
                    product.location = new DataStore.Location2();
                    product.location.latitude = value.GpsValue.Latitude;
                    product.location.longitude = value.GpsValue.Longitude;
                    product.location.time = value.GpsValue.FixTime;
                }
                order.products.add(product);
            }
        }
        return order;
    }

    /**
     * Command 84: the ids of the scheduled events between the two times.
     */
    @Override
    public List<String> listDeletedNames(Date from, Date to) {
        // The two times pass through, and the ids come back as the manager's list.
        return manager.getScheduledEventsIDs(from, to);
    }

    /**
     * Command 85: the scheduled events with the given ids between the two times.
     */
    @Override
    public List<DataStore.Reminder> listNewReminders(Date from, Date to, List<String> ids) {
        // Both times and the ids pass through.
        List<IMobileGuardManager.ScheduledEventMGE> events = manager.getScheduledEventsDetails(from, to, ids);
        if (events == null) {
            return null;
        }
        List<DataStore.Reminder> out = new ArrayList<>(events.size());
        for (IMobileGuardManager.ScheduledEventMGE event : events) {
            DataStore.Reminder reminder = new DataStore.Reminder();
            // key holds the event id, and scheduledDate its UTC schedule time.
            reminder.key = event.Id;
            reminder.name = event.Name;
            reminder.scheduledDate = event.ScheduledDateUtc;
            reminder.type = event.Type;
            reminder.objectId = event.ObjectId;
            out.add(reminder);
        }
        return out;
    }

    /**
     * One form field with its choices and its conditional post orders.
     */
    private static DataStore.Employee eventField(IMobileGuardManager.EventFieldMGE f) {
        DataStore.Employee field = new DataStore.Employee();
        field.id = f.Id;
        field.fieldType = f.FieldType;
        field.name = f.Name;
        field.tag = f.Tag;
        field.rank = f.Rank;
        field.mandatoryForClosing = f.MandatoryForClosing;
        field.mandatoryForFollowUp = f.MandatoryForFollowUp;
        field.customListId = f.CustomListId;
        field.customFieldOrder = f.CustomFieldOrder;
        field.persistentId = f.PersistentId;
        // imageId holds the canvas image URL, and nonComplianceTopicId the topic a non-compliance
        // answer goes to.
        field.imageId = f.ImageCanvasURL;
        field.nonComplianceTopicId = f.NonComplianceTopicGuid;
        // items is always a list, empty when the field offers no choices.
        field.items = new ArrayList<>();
        if (f.Items != null) {
            for (IMobileGuardManager.EventFieldItemMGE i : f.Items) {
                DataStore.Department item = new DataStore.Department();
                item.id = i.Id;
                item.value = i.Text;
                item.rank = i.Rank;
                field.items.add(item);
            }
        }
        // Always a list. Each entry shows a post order when its visibility condition holds.
        field.conditionalPostOrders = new ArrayList<>();
        if (f.ConditionalPostOrders != null) {
            for (IMobileGuardManager.ConditionalPostOrderMGE c : f.ConditionalPostOrders) {
                DataStore.Vendor condition = new DataStore.Vendor();
                condition.instructionId = c.PostOrderID;
                condition.visibilityCondition = c.VisibilityCondition;
                field.conditionalPostOrders.add(condition);
            }
        }
        return field;
    }

    // ======================================================================================
    // Messages, post orders, tasks

    /**
     * Command 144: the post orders with the given ids, with who may see them (InstructionSyncer).
     */
    @Override
    public List<DataStore.Invoice> fetchInstructions(ArrayList<String> ids) {
        // One Invoice per post order, in reply order.
        List<IMobileGuardManager.PostOrderMGE> orders = manager.getInstructionsDetails(ids);
        if (orders == null) {
            return null;
        }
        List<DataStore.Invoice> out = new ArrayList<>(orders.size());
        for (IMobileGuardManager.PostOrderMGE order : orders) {
            DataStore.Invoice instruction = new DataStore.Invoice();
            instruction.id = order.Id;
            instruction.module = order.Module;
            instruction.type = order.Type;
            instruction.topic = order.Topic;
            instruction.title = order.Title;
            // The video and PDF urls and the body travel as they are.
            instruction.awsVideo = order.AWSVideo;
            instruction.pdfUrl = order.PdfUrl;
            instruction.body = order.Body;
            instruction.category = order.Category;
            instruction.topicLanguageId = order.TopicLanguageID;
            instruction.rank = order.Rank;
            instruction.stateDate = order.StateDate;
            // Authorizations become payments only when present; otherwise the list stays null.
            if (order.Authorizations != null) {
                instruction.authorizations = new ArrayList<>(order.Authorizations.size());
                for (IMobileGuardManager.PostOrderAuthorizationMGE authorization : order.Authorizations) {
                    DataStore.Payment payment = new DataStore.Payment();
                    payment.objectId = authorization.ObjectID;
                    payment.accessLevel = authorization.AccessLevel;
                    payment.canView = authorization.CanView;
                    instruction.authorizations.add(payment);
                }
            }
            out.add(instruction);
        }
        return out;
    }

    /**
     * Command 79: the ids of the post orders new for the signed-on user (PostorderSyncer).
     */
    @Override
    public List<String> getPostorderIds() {
        // No argument; the ids come back as the manager's list.
        return manager.getNewPostOrdersIDs();
    }

    /**
     * Command 115: the user acknowledges the post order.
     */
    @Override
    public boolean hasCheck(String instructionId, String userId, Date acknowledgedAt) {
        // The three values pass through unchanged.
        return manager.acknowledgeInstruction(instructionId, userId, acknowledgedAt);
    }

    /**
     * Command 332: the post order was opened and read.
     */
    @Override
    public boolean hasVisit(String instructionId, Date readAt) {
        // The id and time pass through unchanged.
        return manager.notifyInstructionRead(instructionId, readAt);
    }

    /**
     * Command 272 with no date: the ids of all the signed-on user's mails, sent and received
     * (MailboxSyncer).
     */
    @Override
    public List<String> fetchMailIds() {
        // The null date asks for every id, not only the ones since a date.
        return manager.getLatestUserMessageIDs(null);
    }

    /**
     * Command 322: the mails with the given ids, each recipient with its kind (0 to, 1 copy).
     */
    @Override
    public List<DataStore.Ticket3> fetchMails(ArrayList<String> ids) {
        // One Ticket3 per mail, in reply order.
        List<IMobileGuardManager.MailMessageMGE> mails = manager.getUserMessagesDetails(ids);
        if (mails == null) {
            return null;
        }
        List<DataStore.Ticket3> out = new ArrayList<>(mails.size());
        for (IMobileGuardManager.MailMessageMGE mail : mails) {
            DataStore.Ticket3 ticket = new DataStore.Ticket3();
            ticket.id = mail.Id;
            ticket.createDate = mail.CreateDate;
            ticket.creatorMailUserId = mail.CreatorID;
            ticket.inReplyToId = mail.InReplyToMessageID;
            ticket.subject = mail.Subject;
            ticket.body = mail.Body;
            // The important, starred, replied and read flags are copied as the server holds them.
            ticket.important = mail.Important;
            ticket.starred = mail.Starred;
            ticket.replied = mail.Replied;
            ticket.read = mail.Read;
            // Recipients are mapped only when present; otherwise the list stays null.
            if (mail.Recipients != null) {
                ticket.recipients = new ArrayList<>(mail.Recipients.size());
                for (IMobileGuardManager.MailRecipientMGE recipient : mail.Recipients) {
                    DataStore.Count count = new DataStore.Count();
                    count.mailUserId = recipient.Id;
                    count.carbonCopy = recipient.Type;
                    ticket.recipients.add(count);
                }
            }
            out.add(ticket);
        }
        return out;
    }

    /**
     * Command 274: the mail users with the given ids (MailboxSyncer keeps their ids).
     */
    @Override
    public List<DataStore.Profile> fetchMailUsers(ArrayList<String> ids) {
        // One Profile per mail user, in reply order.
        List<IMobileGuardManager.ApplicationUserMGE> users = manager.getMailableUsersDetails(ids);
        if (users == null) {
            return null;
        }
        List<DataStore.Profile> out = new ArrayList<>(users.size());
        for (IMobileGuardManager.ApplicationUserMGE user : users) {
            DataStore.Profile profile = new DataStore.Profile();
            profile.userId = user.Id;
            profile.login = user.Login;
            // Only id, login and date are set; the password bag and tokens stay unset.
            profile.stateDate = user.StateDate;
            out.add(profile);
        }
        return out;
    }

    /**
     * Command 271: sends a written mail; the server gives it its id.
     */
    @Override
    public boolean saveTicket(DataStore.Ticket3 ticket) {
        // The exact reverse of fetchMails' mapping, so a ticket read and then sent again keeps
        // every field.
        IMobileGuardManager.MailMessageMGE mail = new IMobileGuardManager.MailMessageMGE();
        mail.Id = ticket.id;
        mail.CreateDate = ticket.createDate;
        mail.CreatorID = ticket.creatorMailUserId;
        mail.InReplyToMessageID = ticket.inReplyToId;
        mail.Subject = ticket.subject;
        mail.Body = ticket.body;
        mail.Important = ticket.important;
        mail.Starred = ticket.starred;
        mail.Replied = ticket.replied;
        mail.Read = ticket.read;
        // Without recipients, mail.Recipients is left unset.
        if (ticket.recipients != null) {
            mail.Recipients = new ArrayList<>(ticket.recipients.size());
            for (DataStore.Count count : ticket.recipients) {
                IMobileGuardManager.MailRecipientMGE recipient = new IMobileGuardManager.MailRecipientMGE();
                recipient.Id = count.mailUserId;
                recipient.Type = count.carbonCopy;
                mail.Recipients.add(recipient);
            }
        }
        // The manager's boolean comes back as it is.
        return manager.writeMessage(mail);
    }

    /**
     * Command 116: the mail was read.
     */
    @Override
    public boolean removeGrant(String mailId, String userId, Date readAt) {
        // The three values pass through unchanged.
        return manager.messageRead(mailId, userId, readAt);
    }

    /**
     * Command 275: the mail was deleted.
     */
    @Override
    public boolean hasInvite(String mailId, String userId, Date deletedAt) {
        // The three values pass through unchanged.
        return manager.messageDeleted(mailId, userId, deletedAt);
    }

    /**
     * Command 276: the mail was starred or unstarred.
     */
    @Override
    public boolean updateRelease(String mailId, String userId, boolean starred, Date starredAt) {
        // The four values pass through unchanged.
        return manager.messageStarred(mailId, userId, starred, starredAt);
    }

    /**
     * Command 125: the answer to a certified message (yes 1 or no 0), its text, the user who
     * answered and the answering screen's key code.
     */
    @Override
    public boolean hasCounter(long messageId, int answer, String text, String userId, int code) {
        // The five values pass through in the caller's order.
        return manager.certifiedMessageAnswer(messageId, answer, text, userId, code);
    }

    /**
     * Command 53: the user accepts or rejects the task proposed; the time in epoch seconds.
     */
    @Override
    public boolean respondToTask(String userId, long taskId, boolean accepted, Date at) {
        // StringUtils.toTimestamp converts the Date; the four task calls below use the same
        // conversion.
        return manager.sendTaskProposalResponse(userId, taskId, accepted, StringUtils.toTimestamp(at));
    }

    /**
     * Command 55: the user starts the task.
     */
    @Override
    public boolean startTask(String userId, Date at, long taskId) {
        // The order flips: taskId goes before the time.
        return manager.startTask(userId, taskId, StringUtils.toTimestamp(at));
    }

    /**
     * Command 56: the task ends, or is aborted with the user's comment.
     */
    @Override
    public boolean updateWindow(String userId, long taskId, boolean aborted, String comment, Date at) {
        // The aborted flag and comment pass through, and the time is converted as above.
        return manager.endTask(userId, taskId, aborted, comment, StringUtils.toTimestamp(at));
    }

    /**
     * Command 57: the user starts a task step.
     */
    @Override
    public boolean hasRecord(String userId, Date at, long stepId) {
        // The order flips: stepId goes before the time.
        return manager.startTaskStep(userId, stepId, StringUtils.toTimestamp(at));
    }

    /**
     * Command 58: a task step ends with its value, in the step's compact form, and its type.
     */
    @Override
    public boolean updateBlob(String userId, long stepId, int typeCode, byte[] value, Date at) {
        // The value bytes pass through unchanged, after the type code.
        return manager.endTaskStep(userId, stepId, typeCode, value, StringUtils.toTimestamp(at));
    }

    // ======================================================================================
    // Visitors, persons, keys, materials, locks

    /**
     * Command 160: the visit types with the given ids, with their sub-forms, custom fields and
     * items (VisitDataSync).
     */
    @Override
    public List<DataStore.Settings2> fetchVisitTypes(ArrayList<String> ids) {
        // One Settings2 per visit type, in reply order.
        List<IMobileGuardManager.VisitTypeMGE> types = manager.getVisitTypesDetails(ids);
        if (types == null) {
            return null;
        }
        List<DataStore.Settings2> out = new ArrayList<>(types.size());
        for (IMobileGuardManager.VisitTypeMGE type : types) {
            DataStore.Settings2 settings = new DataStore.Settings2();
            settings.typeId = type.Id;
            settings.name = type.Name;
            settings.languageId = type.LanguageID;
            settings.memo = type.Memo;
            // The check-out tracking, out comment, group, accompanied, permission, validation and
            // badge printing flags are copied as the server holds them.
            settings.trackOut = type.TrackOut;
            settings.useOutComment = type.UseOutComment;
            settings.isGroup = type.IsGroup;
            settings.accompanied = type.IsAccompanied;
            settings.permissionRequired = type.IsPermissionRequired;
            settings.requireValidation = type.IsRequireValidation;
            settings.badgePrinting = type.IsBadgePrinting;
            settings.active = type.Active;
            // The date goes through StringUtils.formatDate, the database form.
            settings.stateDate = StringUtils.formatDate(type.StateDate);
            // Sub-forms become options only when present; otherwise the list stays null.
            if (type.SubForms != null) {
                settings.options = new ArrayList<>(type.SubForms.size());
                for (IMobileGuardManager.VisitSubFormMGE subForm : type.SubForms) {
                    DataStore.Option option = new DataStore.Option();
                    option.id = subForm.Id;
                    option.type = subForm.Type;
                    option.customName = subForm.CustomSubFormName;
                    // Each sub-form says whether it belongs to check-out and whether it holds the
                    // visitor's name, picture or company.
                    option.forCheckout = subForm.ForCheckout;
                    option.isVisitorName = subForm.IsVisitorName;
                    option.isVisitorPicture = subForm.IsVisitorPicture;
                    option.isVisitorCompany = subForm.IsVisitorCompany;
                    option.isMandatory = subForm.IsMandatory;
                    option.rank = subForm.Rank;
                    // Custom fields become templates only when present.
                    if (subForm.CustomFields != null) {
                        option.templates = new ArrayList<>(subForm.CustomFields.size());
                        for (IMobileGuardManager.VisitCustomFieldMGE field : subForm.CustomFields) {
                            DataStore.Template template = new DataStore.Template();
                            template.id = field.Id;
                            template.name = field.Name;
                            template.tag = field.Tag;
                            template.customListId = field.CustomListID;
                            template.mandatory = field.IsMandatory;
                            template.rank = field.Rank;
                            template.imageCanvasUrl = field.ImageCanvasUrl;
                            template.type = field.Type;
                            // Field items become captions only when present.
                            if (field.Items != null) {
                                template.items = new ArrayList<>(field.Items.size());
                                for (IMobileGuardManager.VisitCustomFieldItemMGE item : field.Items) {
                                    DataStore.CaptionItem caption = new DataStore.CaptionItem();
                                    caption.id = item.Id;
                                    caption.caption = item.Caption;
                                    caption.rank = item.Rank;
                                    template.items.add(caption);
                                }
                            }
                            option.templates.add(template);
                        }
                    }
                    settings.options.add(option);
                }
            }
            out.add(settings);
        }
        return out;
    }

    /**
     * Command 237: the bunches with the given ids, with their keys and permissions (BunchSyncer).
     */
    @Override
    public List<DataStore.Article> fetchBunches(ArrayList<String> ids) {
        // One Article per bunch, in reply order.
        List<IMobileGuardManager.BunchMGE> bunches = manager.getBunchesDetails(ids);
        if (bunches == null) {
            return null;
        }
        List<DataStore.Article> out = new ArrayList<>(bunches.size());
        for (IMobileGuardManager.BunchMGE bunch : bunches) {
            DataStore.Article article = new DataStore.Article();
            article.id = bunch.Id;
            article.reference = bunch.Reference;
            article.name = bunch.Name;
            article.type = bunch.Type;
            // The signature-required flag and the instruction come from the bunch.
            article.signatureRequired = bunch.IsSignatureRequired;
            article.active = bunch.Active;
            article.instruction = bunch.Instruction;
            article.stateDate = bunch.StateDate;
            // The bunch's keys become events of id and name; without keys the list stays null.
            if (bunch.Keys != null) {
                article.events = new ArrayList<>(bunch.Keys.size());
                for (IMobileGuardManager.BunchKeyMGE key : bunch.Keys) {
                    DataStore.Pair2 pair = new DataStore.Pair2();
                    pair.id = key.Id;
                    pair.name = key.Name;
                    article.events.add(pair);
                }
            }
            // Permissions become entries only when present.
            if (bunch.Permissions != null) {
                article.permissions = new ArrayList<>(bunch.Permissions.size());
                for (IMobileGuardManager.BunchPermissionMGE permission : bunch.Permissions) {
                    DataStore.Entry entry = new DataStore.Entry();
                    entry.id = permission.Id;
                    // Each entry names a person type, the person, the person's company, a user and
                    // the authorization type.
                    entry.personType = permission.PersonType;
                    entry.personId = permission.PersonId;
                    entry.personCompany = permission.PersonCompany;
                    entry.userId = permission.UserId;
                    entry.authorizationType = permission.AuthorizationType;
                    article.permissions.add(entry);
                }
            }
            out.add(article);
        }
        return out;
    }

    /**
     * Command 338: the locks with the given ids, with their bunch references and installations
     * (ChapterSyncer).
     */
    @Override
    public List<DataStore.Grant> fetchLocks(ArrayList<String> ids) {
        // One Grant per lock, in reply order.
        List<IMobileGuardManager.LockMGE> locks = manager.getLocksDetails(ids);
        if (locks == null) {
            return null;
        }
        List<DataStore.Grant> out = new ArrayList<>(locks.size());
        for (IMobileGuardManager.LockMGE lock : locks) {
            DataStore.Grant grant = new DataStore.Grant();
            grant.id = lock.Id;
            grant.reference = lock.Reference;
            grant.name = lock.Name;
            grant.installed = lock.Installed;
            grant.comment = lock.Comment;
            grant.active = lock.Active;
            // bunchReferences is the reply's own list.
            grant.bunchReferences = lock.BunchReferences;
            grant.stateDate = lock.StateDate;
            // Installations become holds only when present.
            if (lock.Installations != null) {
                grant.holds = new ArrayList<>(lock.Installations.size());
                for (IMobileGuardManager.LockInstallationMGE installation : lock.Installations) {
                    DataStore.Hold hold = new DataStore.Hold();
                    hold.id = installation.Id;
                    hold.date = installation.StartDate;
                    hold.comment = installation.Comment;
                    // level1 to level5 are the five parts of the location path, in order.
                    hold.level1 = installation.Level1;
                    hold.level2 = installation.Level2;
                    hold.level3 = installation.Level3;
                    hold.level4 = installation.Level4;
                    hold.level5 = installation.Level5;
                    grant.holds.add(hold);
                }
            }
            out.add(grant);
        }
        return out;
    }

    /**
     * Command 216: the guardroom materials with the given ids (ItemSyncer).
     */
    @Override
    public List<DataStore.Transfer> fetchMaterials(ArrayList<String> ids) {
        // One Transfer per material, in reply order.
        List<IMobileGuardManager.GuardroomMaterialMGE> materials = manager.getGuardroomMaterialsDetails(ids);
        if (materials == null) {
            return null;
        }
        List<DataStore.Transfer> out = new ArrayList<>(materials.size());
        for (IMobileGuardManager.GuardroomMaterialMGE material : materials) {
            DataStore.Transfer transfer = new DataStore.Transfer();
            transfer.id = material.Id;
            transfer.name = material.Name;
            transfer.reference = material.Reference;
            transfer.materialState = material.MaterialState;
            // notes comes from the material's Comment, and stateDate from its StateDate.
            transfer.notes = material.Comment;
            transfer.stateDate = material.StateDate;
            out.add(transfer);
        }
        return out;
    }

    /**
     * Command 187: the persons with the given ids (PersonSync).
     */
    @Override
    public List<DataStore.Config> fetchConfigs(ArrayList<String> ids) {
        // One Config per person, mapped by config().
        List<IMobileGuardManager.PersonMGE> persons = manager.getPersonsDetails(ids);
        if (persons == null) {
            return null;
        }
        List<DataStore.Config> out = new ArrayList<>(persons.size());
        for (IMobileGuardManager.PersonMGE person : persons) {
            out.add(config(person));
        }
        return out;
    }

    /**
     * Shared by fetchConfigs and buildConfig, so a fetched person and an added person carry the
     * same fields.
     */
    private static DataStore.Config config(IMobileGuardManager.PersonMGE person) {
        DataStore.Config config = new DataStore.Config();
        config.id = person.Id;
        config.firstName = person.Firstname;
        config.lastName = person.Lastname;
        config.companyName = person.Company;
        config.pictureUrl = person.PictureURL;
        // accessCode comes from the person's AccessID, and allowed from IsAllowed.
        config.accessCode = person.AccessID;
        config.type = person.Type;
        config.isRecurrentVisitor = person.IsRecurrentVisitor;
        config.allowed = person.IsAllowed;
        config.stateDate = person.StateDate;
        return config;
    }

    /**
     * Command 195: adds a person (visitor, employee or taker) and answers with the server's copy,
     * which carries its id (AddPersonQAE). Null when the request failed.
     */
    @Override
    public DataStore.Holder buildConfig(DataStore.Config config) {
        // The id is not sent; the server gives one.
        IMobileGuardManager.PersonMGE person = new IMobileGuardManager.PersonMGE();
        person.Firstname = config.firstName;
        person.Lastname = config.lastName;
        person.Company = config.companyName;
        person.PictureURL = config.pictureUrl;
        person.AccessID = config.accessCode;
        person.Type = config.type;
        // Active and IsAllowed always go as true, whatever the config says.
        person.Active = true;
        person.IsRecurrentVisitor = config.isRecurrentVisitor;
        person.IsAllowed = true;
        IMobileGuardManager.AddPersonResult result = manager.addPerson(person);
        if (result == null) {
            return null;
        }
        DataStore.Holder holder = new DataStore.Holder();
        // A reply without a person gives a Holder whose config is null.
        holder.config = result.Person != null ? config(result.Person) : null;
        return holder;
    }

    /**
     * Command 194: links an uploaded picture to the person (UpdatePersonPictureQAE).
     */
    @Override
    public boolean matchCredentials(String personId, String pictureUrl) {
        // The two strings pass through unchanged.
        return manager.updatePersonPicture(personId, pictureUrl);
    }

    /**
     * Command 238: the running loans of the given bunches (BunchEventSyncer).
     */
    @Override
    public List<DataStore.Revision> fetchBunchEvents(ArrayList<String> bunchIds) {
        // The bunch ids pass through, one Revision per running loan.
        List<IMobileGuardManager.BunchEventMGE> events = manager.getBunchesEvents(bunchIds);
        if (events == null) {
            return null;
        }
        List<DataStore.Revision> out = new ArrayList<>(events.size());
        for (IMobileGuardManager.BunchEventMGE event : events) {
            DataStore.Revision revision = new DataStore.Revision();
            revision.id = event.Id;
            revision.bunchId = event.BunchId;
            // lost and longLoan are copied as they are, along with the taker as a user id or a
            // person id.
            revision.lost = event.Lost;
            revision.takerUserId = event.TakerUserId;
            revision.takerPersonId = event.TakerPersonId;
            revision.startDate = event.StartDate;
            revision.longLoan = event.LongLoan;
            out.add(revision);
        }
        return out;
    }

    /**
     * Command 342: checks the bunches out to the taker; the server's bunch event ids come back in
     * the order of the bunches (BunchesCheckoutQAE). Null when the request failed.
     */
    @Override
    public List<String> getReportNames(DataStore.CheckoutResult checkout) {
        // The taker, signature and date go on the whole checkout.
        IMobileGuardManager.BunchCheckoutMultipleMGE data = new IMobileGuardManager.BunchCheckoutMultipleMGE();
        data.TakerPersonID = checkout.personId;
        data.TakerUserID = checkout.userId;
        data.TakerSignatureUrl = checkout.signature;
        data.ActionDate = checkout.date;
        data.BunchCheckouts = new ArrayList<>();
        // Without flags, an empty BunchCheckouts list is sent.
        if (checkout.flags != null) {
            for (DataStore.Flag3 flag : checkout.flags) {
                IMobileGuardManager.BunchCheckOutMGE one = new IMobileGuardManager.BunchCheckOutMGE();
                // dbName is the bunch id, subtitle the mission task occurrence, contentType the
                // photo url and enabled the long-loan flag.
                one.BunchID = flag.dbName;
                one.MissionTaskOccurrenceGUID = flag.subtitle;
                one.PhotoUrl = flag.contentType;
                one.LongLoan = flag.enabled;
                // Each checkout repeats the taker, signature and date of the whole.
                one.TakerPersonID = checkout.personId;
                one.TakerUserID = checkout.userId;
                one.TakerSignatureUrl = checkout.signature;
                one.ActionDate = checkout.date;
                data.BunchCheckouts.add(one);
            }
        }
        // The manager's id list comes back as it is.
        return manager.bunchesCheckout(data);
    }

    /**
     * Command 343: the bunches come back from the returner (BunchesReturnQAE).
     */
    @Override
    public boolean saveDigest(DataStore.Flag4 digest) {
        // The returner, signature and date go on the whole return.
        IMobileGuardManager.BunchReturnMultipleMGE data = new IMobileGuardManager.BunchReturnMultipleMGE();
        data.ReturnerPersonID = digest.personId;
        data.ReturnerUserID = digest.userId;
        data.ReturnerSignatureUrl = digest.signature;
        data.ActionDate = digest.date;
        data.BunchReturns = new ArrayList<>();
        // Without entries, an empty BunchReturns list is sent.
        if (digest.entries != null) {
            for (DataStore.Reply reply : digest.entries) {
                IMobileGuardManager.BunchReturnMGE one = new IMobileGuardManager.BunchReturnMGE();
                // key is the bunch id, serverId its running loan event, folder the mission task
                // occurrence, token the comment and ready the lost flag.
                one.BunchID = reply.key;
                one.BunchEventID = reply.serverId;
                one.MissionTaskOccurrenceGUID = reply.folder;
                one.Comment = reply.token;
                one.Lost = reply.ready;
                // Each return repeats the returner, signature and date of the whole.
                one.ReturnerPersonID = digest.personId;
                one.ReturnerUserID = digest.userId;
                one.ReturnerSignatureUrl = digest.signature;
                one.ActionDate = digest.date;
                data.BunchReturns.add(one);
            }
        }
        return manager.bunchesReturn(data);
    }

    /**
     * Command 64: the user starts using a guardroom material, at the time in minutes, for the
     * mission task in reference (StartMaterialUseQAE).
     */
    @Override
    public boolean recordMaterialUse(String userId, int minutes, String materialId, String reference) {
        // The order flips: materialId goes before minutes.
        return manager.startMaterialUse(userId, materialId, minutes, reference);
    }

    /**
     * Command 65: the user ends using a guardroom material (EndMaterialUseQAE).
     */
    @Override
    public boolean endMaterialUse(String userId, int minutes, String materialId, String reference) {
        // The order flips the same way as in recordMaterialUse.
        return manager.endMaterialUse(userId, materialId, minutes, reference);
    }

    /**
     * Command 340: the lock is installed at the location path of the hold (LockInstallQAE).
     */
    @Override
    public boolean attachStatus(String lockId, DataStore.Hold hold) {
        // The hold's id is not sent; the date, comment and five levels are.
        IMobileGuardManager.LockInstallationMGE installation = new IMobileGuardManager.LockInstallationMGE();
        installation.StartDate = hold.date;
        installation.Comment = hold.comment;
        installation.Level1 = hold.level1;
        installation.Level2 = hold.level2;
        installation.Level3 = hold.level3;
        installation.Level4 = hold.level4;
        installation.Level5 = hold.level5;
        return manager.lockInstall(lockId, installation);
    }

    /**
     * Command 341: the lock is removed at the given time (LockRemoveQAE).
     */
    @Override
    public boolean hasRelease(String lockId, Date removeDate) {
        // The id and date pass through unchanged.
        return manager.lockRemove(lockId, removeDate);
    }

    /**
     * Command 218: the visitor tags with the given ids; each names its person in objectId
     * (VisitorTagSync).
     */
    @Override
    public List<DataStore.Milestone> fetchVisitorTags(ArrayList<String> ids) {
        // One Milestone per visitor tag.
        List<IMobileGuardManager.SiteTagMGE> tags = manager.getVisitorTagsDetails(ids);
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
            // Unlike milestones(), neither name nor guardroom is set here.
            out.add(milestone);
        }
        return out;
    }

    /**
     * Command 161: the planned visits with their dates (PlannedVisitSync).
     */
    @Override
    public List<Pair<String, Date>> getPlannedVisitStamps() {
        // Planned visit ids with their dates.
        return pairs(manager.getPlannedVisits());
    }

    /**
     * Command 162: the planned visits with the given ids (PlannedVisitSync).
     */
    @Override
    public List deleteBundles(ArrayList ids) {
        // The raw ids pass through, and one Detail is returned per planned visit.
        List<IMobileGuardManager.PlannedVisitMGE> visits = manager.getPlannedVisitsDetails(ids);
        if (visits == null) {
            return null;
        }
        List<DataStore.Detail> out = new ArrayList<>(visits.size());
        for (IMobileGuardManager.PlannedVisitMGE visit : visits) {
            DataStore.Detail detail = new DataStore.Detail();
            detail.id = visit.Id;
            detail.visitTypeId = visit.VisitTypeID;
            detail.visitorId = visit.VisitorID;
            detail.employeeId = visit.EmployeeID;
            detail.startDate = visit.StartDate;
            detail.endDate = visit.EndDate;
            detail.direction = visit.Direction;
            // Materials, field values and vehicle go through the shared visit helpers, each null
            // when the reply has none.
            detail.itemList = tiers(visit.Materials);
            detail.extraList = quotes(visit.FieldValues);
            detail.visitDetails = vehicle(visit.Vehicle);
            detail.stateDate = visit.StateDate;
            out.add(detail);
        }
        return out;
    }

    /**
     * Command 191: the visitors present, each visit with its date (VisitSync).
     */
    @Override
    public List<Pair<String, Date>> getVisitStamps() {
        // Visit ids with their dates.
        return pairs(manager.getVisitors());
    }

    /**
     * Command 192: the visits with the given ids (VisitSync).
     */
    @Override
    public List<DataStore.Order2> fetchVisits(ArrayList<String> ids) {
        // One Order2 per visit, mapped by order().
        List<IMobileGuardManager.VisitMGE> visits = manager.getVisitorsDetails(ids);
        if (visits == null) {
            return null;
        }
        List<DataStore.Order2> out = new ArrayList<>(visits.size());
        for (IMobileGuardManager.VisitMGE visit : visits) {
            out.add(order(visit));
        }
        return out;
    }

    /**
     * Command 242: the values of the person's previous visit of that type, to fill the check-in
     * form (frm_visitor_checkin). Null when the request failed or there is none.
     */
    @Override
    public DataStore.Order2 getOrder2(String visitTypeId, String personId) {
        // The order flips: personId goes first.
        IMobileGuardManager.VisitMGE visit = manager.getPreviousVisitData(personId, visitTypeId);
        return visit != null ? order(visit) : null;
    }

    /**
     * Command 196: checks the visitor in; the server's visit, with its id, comes back
     * (VisitorCheckInQAE). Null when the request failed.
     */
    @Override
    public DataStore.Wrapper3 buildOrderRecord(DataStore.Order2 order) {
        // The reverse of order(VisitMGE): the same Order2 fields go back into a visit.
        IMobileGuardManager.VisitMGE visit = new IMobileGuardManager.VisitMGE();
        visit.VisitTypeID = order.visitTypeId;
        visit.VisitorID = order.visitorId;
        visit.EmployeeID = order.employeeId;
        visit.StartDate = order.startDate;
        visit.EndDate = order.endDate;
        visit.Direction = order.direction;
        // MaxDurationMinutes comes from priority, and RestrictionBypassJustification from
        // signature.
        visit.MaxDurationMinutes = order.priority;
        visit.PlannedVisitID = order.plannedVisitId;
        visit.CustomFieldValue = order.customFieldValue;
        visit.RestrictionBypassJustification = order.signature;
        // The custom fields become materials: code as the quantity and notes as the reference.
        if (order.customFields != null) {
            visit.Materials = new ArrayList<>(order.customFields.size());
            for (DataStore.Tier tier : order.customFields) {
                IMobileGuardManager.VisitMaterialMGE material = new IMobileGuardManager.VisitMaterialMGE();
                material.Name = tier.name;
                material.Description = tier.description;
                material.Quantity = tier.code;
                material.Reference = tier.notes;
                visit.Materials.add(material);
            }
        }
        // fieldValues maps the quotes, and null stays null.
        visit.FieldValues = fieldValues(order.quotes);
        // The vehicle comes from the three location lines: plate, model, color.
        if (order.location != null) {
            visit.Vehicle = new IMobileGuardManager.VisitVehicleMGE();
            visit.Vehicle.LicensePlate = order.location.addressLine1;
            visit.Vehicle.Model = order.location.addressLine2;
            visit.Vehicle.Color = order.location.addressLine3;
        }
        // The visitor tag comes from position: name is the tag id and value the technology.
        if (order.position != null) {
            visit.VisitorTag = new IMobileGuardManager.VisitorTagMGE();
            visit.VisitorTag.TagID = order.position.name;
            visit.VisitorTag.Technology = order.position.value;
        }
        // Identifiers are sent only when present.
        if (order.identifiers != null) {
            visit.Identifiers = new ArrayList<>(order.identifiers.size());
            for (DataStore.Pointer pointer : order.identifiers) {
                IMobileGuardManager.VisitIdentifierMGE identifier = new IMobileGuardManager.VisitIdentifierMGE();
                identifier.Key = pointer.identifierKey;
                identifier.Value = pointer.identifierValue;
                visit.Identifiers.add(identifier);
            }
        }
        IMobileGuardManager.VisitorCheckInResult result = manager.visitorCheckIn(visit);
        if (result == null) {
            return null;
        }
        DataStore.Wrapper3 wrapper = new DataStore.Wrapper3();
        // A reply without a visit gives a Wrapper3 whose order is null.
        wrapper.order = result.Visit != null ? order(result.Visit) : null;
        return wrapper;
    }

    /**
     * Command 197: checks the visit out at its end date, with the end memo and the check-out
     * form's values (VisitorCheckOutQAE). Null when the request failed.
     */
    @Override
    public DataStore.Receipt checkOutVisit(DataStore.Order2 order) {
        IMobileGuardManager.VisitMGE visit = new IMobileGuardManager.VisitMGE();
        // Only the server id, end date, end memo and field values are sent.
        visit.Id = order.serverId;
        visit.EndDate = order.endDate;
        visit.EndMemo = order.comment;
        visit.FieldValues = fieldValues(order.quotes);
        IMobileGuardManager.VisitorCheckOutResult result = manager.visitorCheckOut(visit);
        if (result == null) {
            return null;
        }
        DataStore.Receipt receipt = new DataStore.Receipt();
        // The Receipt carries only the server's success flag.
        receipt.success = result.Success;
        return receipt;
    }

    /**
     * Shared by fetchVisits, getOrder2 and buildOrderRecord.
     */
    private static DataStore.Order2 order(IMobileGuardManager.VisitMGE visit) {
        DataStore.Order2 order = new DataStore.Order2();
        order.id = visit.Id;
        order.visitTypeId = visit.VisitTypeID;
        order.visitorId = visit.VisitorID;
        order.employeeId = visit.EmployeeID;
        order.startDate = visit.StartDate;
        order.endDate = visit.EndDate;
        order.direction = visit.Direction;
        // priority holds the maximum duration in minutes, and signature the restriction bypass
        // justification.
        order.priority = visit.MaxDurationMinutes;
        order.plannedVisitId = visit.PlannedVisitID;
        order.customFieldValue = visit.CustomFieldValue;
        order.signature = visit.RestrictionBypassJustification;
        order.comment = visit.EndMemo;
        order.stateDate = visit.StateDate;
        order.customFields = tiers(visit.Materials);
        order.quotes = quotes(visit.FieldValues);
        // contract and location point to the same Contract object, so a change made through one
        // field shows in the other.
        order.contract = vehicle(visit.Vehicle);
        order.location = order.contract;
        // A visitor tag becomes position only when present.
        if (visit.VisitorTag != null) {
            order.position = new DataStore.Link();
            order.position.name = visit.VisitorTag.TagID;
            order.position.value = visit.VisitorTag.Technology;
        }
        // Identifiers are mapped only when present.
        if (visit.Identifiers != null) {
            order.identifiers = new ArrayList<>(visit.Identifiers.size());
            for (IMobileGuardManager.VisitIdentifierMGE identifier : visit.Identifiers) {
                DataStore.Pointer pointer = new DataStore.Pointer();
                pointer.identifierKey = identifier.Key;
                pointer.identifierValue = identifier.Value;
                order.identifiers.add(pointer);
            }
        }
        return order;
    }

    /** A visit's materials: name, description, quantity in code and reference in notes. */
    private static List<DataStore.Tier> tiers(List<IMobileGuardManager.VisitMaterialMGE> materials) {
        // A null list gives null.
        if (materials == null) {
            return null;
        }
        List<DataStore.Tier> out = new ArrayList<>(materials.size());
        for (IMobileGuardManager.VisitMaterialMGE material : materials) {
            DataStore.Tier tier = new DataStore.Tier();
            tier.name = material.Name;
            tier.description = material.Description;
            // code holds the quantity, and notes the reference.
            tier.code = material.Quantity;
            tier.notes = material.Reference;
            out.add(tier);
        }
        return out;
    }

    /** A visit's custom field values: field id in name, number, text (or picture url) and position. */
    private static List<DataStore.Quote> quotes(List<IMobileGuardManager.VisitCustomFieldValueMGE> values) {
        // A null list gives null.
        if (values == null) {
            return null;
        }
        List<DataStore.Quote> out = new ArrayList<>(values.size());
        for (IMobileGuardManager.VisitCustomFieldValueMGE value : values) {
            DataStore.Quote quote = new DataStore.Quote();
            quote.name = value.FieldID;
            quote.numberValue = value.IntValue;
            quote.text = value.StrValue;
            // hasPicture takes the value's personal-data flag.
            quote.hasPicture = value.PictureIsGdprPersonal;
            // A position is built only for a GPS value, with its fix time.
            if (value.GpsValue != null) {
                quote.location = new DataStore.Location2();
                quote.location.latitude = value.GpsValue.Latitude;
                quote.location.longitude = value.GpsValue.Longitude;
                quote.location.time = value.GpsValue.FixTime;
            }
            out.add(quote);
        }
        return out;
    }

    /**
     * The reverse of quotes(): a quote read and then sent again keeps its field id, number, text,
     * flag and position.
     */
    private static List<IMobileGuardManager.VisitCustomFieldValueMGE> fieldValues(List<DataStore.Quote> quotes) {
        if (quotes == null) {
            return null;
        }
        List<IMobileGuardManager.VisitCustomFieldValueMGE> out = new ArrayList<>(quotes.size());
        for (DataStore.Quote quote : quotes) {
            IMobileGuardManager.VisitCustomFieldValueMGE value = new IMobileGuardManager.VisitCustomFieldValueMGE();
            value.FieldID = quote.name;
            value.IntValue = quote.numberValue;
            value.StrValue = quote.text;
            value.PictureIsGdprPersonal = quote.hasPicture;
            // gpsLocation maps a null location to null.
            value.GpsValue = gpsLocation(quote.location);
            out.add(value);
        }
        return out;
    }

    /** A visit's vehicle as the three lines the app keeps: plate, model, color. */
    private static DataStore.Contract vehicle(IMobileGuardManager.VisitVehicleMGE vehicle) {
        // A null vehicle gives null.
        if (vehicle == null) {
            return null;
        }
        DataStore.Contract contract = new DataStore.Contract();
        // The id is kept here; buildOrderRecord sends no vehicle id.
        contract.id = vehicle.Id;
        contract.addressLine1 = vehicle.LicensePlate;
        contract.addressLine2 = vehicle.Model;
        contract.addressLine3 = vehicle.Color;
        return contract;
    }

    /**
     * Who holds the material whose reference, or whose strip's reference, is the barcode
     * (frm_material_borrower). No server command answers it, so it comes from the rows the app
     * keeps: a guardroom material (the app keeps no holder for it) or a bunch of keys, held by its
     * running loan's taker, a user or a person. A barcode that names neither gives a holder
     * without a listing.
     */
    @Override
    public DataStore.Holder2 findHolder(String barcode) {
        // Reads the local database through AppBootstrap.appContext and sends no command.
        Context context = app.sync.AppBootstrap.appContext;
        // The barcode is first looked up as a user tag; the tag's object id and type steer the
        // queries below.
        app.model4.StripRecord strip = app.bus.MPostHelper.findUserTag(barcode);
        // With no tag, or a tag without an object id, objectId falls back to the empty string and
        // type to null.
        String objectId = strip != null && strip.objectId != null ? strip.objectId : "";
        String type = strip != null ? strip.stripType : null;
        DataStore.Holder2 holder = new DataStore.Holder2();
        DataStore.Listing2 listing = new DataStore.Listing2();
        // The Id clause gets the tag's object id only when its type is Material. The Reference
        // clause always gets the barcode text, and String.valueOf turns a null barcode into
        // "null".
        app.model4.GuardroomMaterial material = app.db.DatabaseManager.queryOneWith(context, app.model4.GuardroomMaterial.class,
                "Id=? OR Reference=?", new String[] {"Material".equals(type) ? objectId : "", String.valueOf(barcode)}, null);
        // Bunches are searched only when no material matched, using the same rule keyed on the
        // Bunch type, so a material wins when both exist.
        app.model4.BunchRecord bunch = material != null ? null : app.db.DatabaseManager.queryOneWith(context, app.model4.BunchRecord.class,
                "Id=? OR Reference=?", new String[] {"Bunch".equals(type) ? objectId : "", String.valueOf(barcode)}, null);
        if (material != null) {
            listing.id = material.id;
            listing.name = material.name;
            listing.reference = material.reference;
        } else if (bunch != null) {
            // No id: the screen hands the id on as the material of an event report.
            listing.name = bunch.name;
            listing.reference = bunch.reference;
            // The running loan is the bunch's event with no end date, and one row is read.
            app.model4.BunchEventRecord loan = app.db.DatabaseManager.queryOneWith(context, app.model4.BunchEventRecord.class,
                    "FK_Bunch=? AND EndDate IS NULL", new String[] {bunch.bunchId}, null);
            app.model4.Person person = new app.model4.Person();
            app.model4.CompanyUser user = new app.model4.CompanyUser();
            // A person taker is tried first. The user branch runs only when there is no loan
            // person id or the person row cannot be loaded.
            if (loan != null && !StringUtils.isEmpty(loan.takerPersonId) && person.loadByStringId(context, loan.takerPersonId)) {
                listing.config = new DataStore.Config();
                listing.config.firstName = person.firstName;
                listing.config.lastName = person.lastName;
                listing.config.type = person.type;
                app.model4.PersonCompany company = new app.model4.PersonCompany();
                // The company name is set only when the person names a company that loads.
                if (person.personCompanyId != null && company.loadById(context, person.personCompanyId)) {
                    listing.config.companyName = company.name;
                }
            } else if (loan != null && !StringUtils.isEmpty(loan.takerUserId) && user.loadByStringId(context, loan.takerUserId)) {
                // A user taker fills change with the names and the affiliation.
                listing.change = new DataStore.Change();
                listing.change.firstname = user.firstname;
                listing.change.lastname = user.lastname;
                listing.change.affiliationId = user.affiliationId;
            }
        } else {
            // Neither a material nor a bunch matched.
            listing = null;
        }
        holder.listing = listing;
        return holder;
    }

    // ======================================================================================
    // Parking, audits, field checks, training, officers

    /**
     * Command 174: the parking violation type groups with the given ids.
     */
    @Override
    public List<DataStore.Stat> fetchStats(ArrayList<Long> ids) {
        // One Stat per violation type group, in reply order.
        List<IMobileGuardManager.ParkingViolationTypeGroupMGE> groups = manager.getParkingViolationTypeGroupsDetails(ids);
        if (groups == null) {
            return null;
        }
        List<DataStore.Stat> out = new ArrayList<>(groups.size());
        for (IMobileGuardManager.ParkingViolationTypeGroupMGE group : groups) {
            DataStore.Stat stat = new DataStore.Stat();
            stat.id = group.Id;
            stat.name = group.Name;
            // combinableDays and the active flag are copied as the server holds them.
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
        // One Marker per sanction, in reply order.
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
            // The exclusion days and the wheel-clamp and e-mail flags are copied as they are.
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
        // One Rank per violation, in reply order.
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
            // A linked tag becomes coords (name is the tag id, value the technology) only when
            // present.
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
        // The vehicle goes with the caller's id and state date.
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
        // A reply without a vehicle gives a Wrapper2 whose owner is null.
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
        // The violation goes with the caller's id.
        IMobileGuardManager.ParkingViolationMGE violation = new IMobileGuardManager.ParkingViolationMGE();
        violation.Id = rank.id;
        violation.VehicleID = rank.vehicleId;
        violation.ViolationTypeID = rank.violationTypeId;
        violation.ViolationSanctionID = rank.sanctionId;
        violation.ConsideredCount = rank.consideredCount;
        violation.EventDate = rank.date;
        // The linked tag is sent only when coords is set.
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
        // recordId is the violation's server id.
        total.recordId = result.ViolationID;
        return total;
    }

    /**
     * Command 252, as the audit sync asks for the auditors: the same as getAttempts(List).
     */
    @Override
    public List<DataStore.Attempt> getAttempts(ArrayList<String> ids) {
        // The cast picks the List overload. Without it, overload resolution would choose this
        // ArrayList method again and recurse forever.
        return getAttempts((List<String>) ids);
    }

    /**
     * Command 247: the audit properties with the given ids.
     */
    @Override
    public List<DataStore.Photo> getPhotos(ArrayList<String> ids) {
        // One Photo per property, in reply order.
        List<IMobileGuardManager.PropertyMGE> properties = manager.getPropertiesDetails(ids);
        if (properties == null) {
            return null;
        }
        List<DataStore.Photo> out = new ArrayList<>(properties.size());
        for (IMobileGuardManager.PropertyMGE property : properties) {
            DataStore.Photo photo = new DataStore.Photo();
            photo.id = property.Guid;
            photo.name = property.Name;
            // Each property names its center of operations by guid.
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
        // One Message2 per vendor, in reply order.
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
        // One Document per audit, in reply order.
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
            // progressPercent, the planned and real dates and the closed flag are copied as they
            // are.
            document.progressPercent = audit.ProgressPercent;
            document.plannedStartDate = audit.PlannedStartDate;
            document.plannedEndDate = audit.PlannedEndDate;
            document.realStartDate = audit.RealStartDate;
            document.realEndDate = audit.RealEndDate;
            document.stateDate = audit.StateDate;
            document.active = audit.Active;
            document.isClosed = audit.IsClosed;
            // The non-compliances and change records arrive as dated ids. getSteps and getEvents
            // load them by id.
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
        // One Cart per change record, in reply order.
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
            // Each record gives the action, the field it touched and its old and new values.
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
        // One Step per non-compliance, in reply order.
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
            // The actions arrive as dated ids; getEvents2 loads them by id.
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
        // One Event2 per action, in reply order.
        List<IMobileGuardManager.AuditNonComplianceActionMGE> actions = manager.getAuditNonComplianceActionsDetails(ids);
        if (actions == null) {
            return null;
        }
        List<DataStore.Event2> out = new ArrayList<>(actions.size());
        for (IMobileGuardManager.AuditNonComplianceActionMGE action : actions) {
            DataStore.Event2 event = new DataStore.Event2();
            event.id = action.Guid;
            event.actionDate = action.ActionDate;
            // actionAuditorId comes from the action's user id.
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
        // One new action built from the alert.
        IMobileGuardManager.NewAuditNonComplianceActionMGE action = new IMobileGuardManager.NewAuditNonComplianceActionMGE();
        // auditCode is the non-compliance guid, label the comment and contentType the picture url
        // with hasData as its flag.
        action.NonComplianceGuid = alert.auditCode;
        action.CreateDate = alert.createdDate;
        action.Comment = alert.label;
        action.PictureUrl = alert.contentType;
        action.PictureIsGdprPersonal = alert.hasData;
        // remoteUrl is the video url with uploaded as its flag.
        action.AWSVideo = alert.remoteUrl;
        action.AWSVideoIsGdprPersonal = alert.uploaded;
        // flagged marks the action private, active assigns it to the vendor, and note names the
        // assigned auditor.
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
        // The three values pass through unchanged.
        return manager.closeAuditNonCompliance(id, name, date);
    }

    /**
     * Command 145: the field check lists with the given ids, each with its items.
     */
    @Override
    public List<DataStore.Reservation> getFieldCheckLists(ArrayList<String> ids) {
        // One Reservation per list, in reply order.
        List<IMobileGuardManager.FieldCheckListMGE> lists = manager.getFieldCheckListsDetails(ids);
        if (lists == null) {
            return null;
        }
        List<DataStore.Reservation> out = new ArrayList<>(lists.size());
        for (IMobileGuardManager.FieldCheckListMGE list : lists) {
            DataStore.Reservation reservation = new DataStore.Reservation();
            reservation.id = list.Guid;
            reservation.name = list.Name;
            // The date goes through StringUtils.formatDate, the database form.
            reservation.stateDate = StringUtils.formatDate(list.StateDate);
            // Items are mapped only when present, so a list without items keeps items null.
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
     * Command 279: the customer badge with the given number; a reply without a badge is an unknown
     * badge.
     */
    @Override
    public DataStore.Auth getMeasure(String id) {
        // The badge number passes through.
        IMobileGuardManager.GetCustomerBadgeDataResult result = manager.getCustomerBadgeData(id);
        if (result == null) {
            return null;
        }
        DataStore.Auth auth = new DataStore.Auth();
        // A reply without a badge gives an Auth whose credential is null.
        if (result.Badge != null) {
            auth.credential = new DataStore.Credential();
            auth.credential.badgeNumber = result.Badge.Number;
            auth.credential.firstName = result.Badge.UserFirstname;
            auth.credential.lastName = result.Badge.UserLastname;
            // active comes from the badge's IsAllowed, and department from its Identifier.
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
        // The raw list is cast to List<String> unchecked, so its elements have to be strings.
        return manager.acknowledgeUserTrainings(id, (List<String>) grants, date);
    }

    /**
     * Command 136: saves a course participation of a training session.
     */
    @Override
    public boolean updateReservation(String id, String name, boolean flag, String label, int start, int end, String first, String second) {
        // All eight values pass through in the caller's order.
        return manager.saveCourseParticipation(id, name, flag, label, start, end, first, second);
    }

    // ======================================================================================
    // Timekeeping, missions, trips, campaigns, logbook

    /**
     * Commands 260-262: the activities, clients and contracts with the given ids (ObjectSyncer).
     */
    @Override
    public List<DataStore.Check> fetchActivities(ArrayList<String> ids) {
        // One Check per activity, in reply order.
        List<IMobileGuardManager.ActivityMGE> details = manager.getActivitiesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Check> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.ActivityMGE detail : details) {
            DataStore.Check activity = new DataStore.Check();
            activity.activityId = detail.Guid;
            activity.activityName = detail.Name;
            activity.active = detail.Active;
            activity.stateDate = detail.StateDate;
            out.add(activity);
        }
        return out;
    }

    @Override
    public List<DataStore.Login> fetchClients(ArrayList<String> ids) {
        // One Login per client, in reply order.
        List<IMobileGuardManager.ActivityClientMGE> details = manager.getActivityClientsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Login> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.ActivityClientMGE detail : details) {
            DataStore.Login client = new DataStore.Login();
            client.clientId = detail.Guid;
            client.name = detail.Name;
            client.active = detail.Active;
            client.stateDate = detail.StateDate;
            out.add(client);
        }
        return out;
    }

    @Override
    public List<DataStore.Device> fetchContracts(ArrayList<String> ids) {
        // One Device per contract, in reply order.
        List<IMobileGuardManager.ActivityContractMGE> details = manager.getActivityContractsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Device> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.ActivityContractMGE detail : details) {
            DataStore.Device contract = new DataStore.Device();
            contract.contractId = detail.Guid;
            // Each contract ties an activity to a client by their guids.
            contract.activityId = detail.ActivityGUID;
            contract.clientId = detail.ActivityClientGUID;
            contract.active = detail.Active;
            contract.stateDate = detail.StateDate;
            out.add(contract);
        }
        return out;
    }

    /**
     * Command 312: the signed-on user's mission occurrences with their dates (MissionSync).
     */
    @Override
    public List<Pair<String, Date>> fetchPlanDates() {
        // Mission occurrence ids with their dates.
        return pairs(manager.getUserMissionOccurrences());
    }

    /**
     * Command 313: the mission occurrences with the given ids, with their task occurrence ids.
     */
    @Override
    public List<DataStore.Plan2> fetchPlans(ArrayList<String> ids) {
        // One Plan2 per occurrence, in reply order.
        List<IMobileGuardManager.MissionOccurrenceMGE> details = manager.getMissionOccurrencesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Plan2> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.MissionOccurrenceMGE detail : details) {
            DataStore.Plan2 plan = new DataStore.Plan2();
            plan.id = detail.Guid;
            plan.missionTemplateId = detail.MissionTemplateGUID;
            plan.plannedStartDate = detail.PlannedStartDate;
            plan.plannedEndDate = detail.PlannedEndDate;
            plan.realStartDate = detail.RealStartDate;
            plan.realEndDate = detail.RealEndDate;
            plan.active = detail.Active;
            plan.stateDate = detail.StateDate;
            // taskIds is the reply's own list; fetchEntitlements loads the tasks by id.
            plan.taskIds = detail.TaskOccurrenceGUIDs;
            out.add(plan);
        }
        return out;
    }

    /**
     * Command 314: the mission task occurrences with the given ids.
     */
    @Override
    public List<DataStore.Entitlement> fetchEntitlements(ArrayList<String> ids) {
        // One Entitlement per task occurrence, in reply order.
        List<IMobileGuardManager.MissionTaskOccurrenceMGE> details = manager.getMissionTaskOccurrencesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Entitlement> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.MissionTaskOccurrenceMGE detail : details) {
            DataStore.Entitlement task = new DataStore.Entitlement();
            task.id = detail.Guid;
            task.missionOccurrenceId = detail.MissionOccurrenceGUID;
            task.missionTaskTemplateId = detail.MissionTaskTemplateGUID;
            task.completeDate = detail.CompleteDate;
            // A skipped task carries its comment and date.
            task.skipComment = detail.SkipComment;
            task.skipDate = detail.SkipDate;
            task.active = detail.Active;
            task.stateDate = detail.StateDate;
            out.add(task);
        }
        return out;
    }

    /**
     * Command 310: the mission templates with the given ids, with their task template ids.
     */
    @Override
    public List<DataStore.Job> fetchJobs(ArrayList<String> ids) {
        // One Job per template, in reply order.
        List<IMobileGuardManager.MissionTemplateMGE> details = manager.getMissionTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Job> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.MissionTemplateMGE detail : details) {
            DataStore.Job job = new DataStore.Job();
            job.id = detail.Guid;
            job.name = detail.Name;
            job.description = detail.Description;
            // The start and end tolerances are copied as the server sends them.
            job.startTolerance = detail.StartTolerance;
            job.endTolerance = detail.EndTolerance;
            job.active = detail.Active;
            job.stateDate = detail.StateDate;
            job.taskIds = detail.TaskTemplateGUIDs;
            out.add(job);
        }
        return out;
    }

    /**
     * Command 311: the mission task templates with the given ids; the state date in the
     * database's form (TaskOccurrenceSync).
     */
    @Override
    public List<DataStore.Ledger> fetchLedgerEntries(ArrayList<String> ids) {
        // One Ledger per task template, in reply order.
        List<IMobileGuardManager.MissionTaskTemplateMGE> details = manager.getMissionTaskTemplatesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Ledger> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.MissionTaskTemplateMGE detail : details) {
            DataStore.Ledger task = new DataStore.Ledger();
            task.id = detail.Guid;
            task.missionTemplateId = detail.MissionTemplateGUID;
            task.rank = detail.Rank;
            task.text = detail.Text;
            task.type = detail.Type;
            task.objectId = detail.ObjectID;
            task.mandatory = detail.Mandatory;
            task.active = detail.Active;
            // The date goes through StringUtils.formatDate, the database form.
            task.stateDate = StringUtils.formatDate(detail.StateDate);
            out.add(task);
        }
        return out;
    }

    /**
     * Command 315: starts the mission occurrence.
     */
    @Override
    public boolean hasPost(String missionOccurrenceId, Date startDate) {
        // The id and date pass through unchanged.
        return manager.startMission(missionOccurrenceId, startDate);
    }

    /**
     * Command 316: ends the mission occurrence for the user.
     */
    @Override
    public boolean removeLink(String missionOccurrenceId, String endUserId, Date endDate) {
        // The three values pass through unchanged.
        return manager.endMission(missionOccurrenceId, endUserId, endDate);
    }

    /**
     * Command 317: skips the mission task occurrence with the reason.
     */
    @Override
    public boolean hasAttempt(String taskOccurrenceId, String reason, Date skipDate) {
        // The three values pass through unchanged.
        return manager.skipMissionTask(taskOccurrenceId, reason, skipDate);
    }

    /**
     * Command 287: the campaign attributes with the given ids (CampaignSyncService).
     */
    @Override
    public List<DataStore.Mention> getMentions(ArrayList<String> ids) {
        // One Mention per attribute, in reply order.
        List<IMobileGuardManager.CampaignAttributeMGE> details = manager.getCampaignAttributesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Mention> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignAttributeMGE detail : details) {
            DataStore.Mention attribute = new DataStore.Mention();
            attribute.id = detail.Guid;
            attribute.name = detail.Name;
            attribute.description = detail.Description;
            attribute.active = detail.Active;
            attribute.stateDate = detail.StateDate;
            out.add(attribute);
        }
        return out;
    }

    /**
     * Command 288: the campaign icons with the given ids.
     */
    @Override
    public List<DataStore.Mail> getMails(ArrayList<String> ids) {
        // One Mail per icon, in reply order.
        List<IMobileGuardManager.CampaignIconMGE> details = manager.getCampaignIconsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Mail> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignIconMGE detail : details) {
            DataStore.Mail icon = new DataStore.Mail();
            icon.id = detail.Guid;
            icon.name = detail.Name;
            icon.pictureUrl = detail.PictureUrl;
            icon.active = detail.Active;
            icon.stateDate = detail.StateDate;
            out.add(icon);
        }
        return out;
    }

    /**
     * Command 286: the campaign categories with the given ids; the event is the persistent id the
     * category names, null when it names none.
     */
    @Override
    public List<DataStore.Post> getPosts(ArrayList<String> ids) {
        // One Post per category, in reply order.
        List<IMobileGuardManager.CampaignCategoryMGE> details = manager.getCampaignCategoriesDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Post> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignCategoryMGE detail : details) {
            DataStore.Post category = new DataStore.Post();
            category.id = detail.Guid;
            category.name = detail.Name;
            category.campaignIconId = detail.CampaignIconGUID;
            category.periodicity = detail.Periodicity;
            // A null PeriodicityCount becomes 0.
            category.periodicityCount = detail.PeriodicityCount != null ? detail.PeriodicityCount : 0;
            // A non-blank EventID is parsed as a decimal long, so "42" gives 42. Text that is not
            // a number makes Long.valueOf throw NumberFormatException, which ends the whole
            // mapping.
            category.eventPersistentId = StringUtils.isBlank(detail.EventID) ? null : Long.valueOf(detail.EventID);
            category.instructionId = detail.InstructionID;
            category.active = detail.Active;
            category.stateDate = detail.StateDate;
            // attributeIds is the reply's own list.
            category.attributeIds = detail.CampaignAttributeGUIDs;
            out.add(category);
        }
        return out;
    }

    /**
     * Command 293: the campaigns with the given ids, with their category ids.
     */
    @Override
    public List<DataStore.Inbox> getInboxes(ArrayList<String> ids) {
        // One Inbox per campaign, in reply order.
        List<IMobileGuardManager.CampaignMGE> details = manager.getCampaignsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Inbox> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignMGE detail : details) {
            DataStore.Inbox campaign = new DataStore.Inbox();
            campaign.id = detail.Guid;
            campaign.name = detail.Name;
            campaign.status = detail.Status;
            campaign.active = detail.Active;
            campaign.stateDate = detail.StateDate;
            campaign.categoryIds = detail.CampaignCategoryGUIDs;
            out.add(campaign);
        }
        return out;
    }

    /**
     * Command 295: the hierarchy levels with the given ids, inactive ones included.
     */
    @Override
    public List<DataStore.Lease> getLeases(ArrayList<String> ids) {
        // One Lease per level, in reply order.
        List<IMobileGuardManager.HierarchyLevelMGE> details = manager.getHierarchyLevelsDetails(ids, true);
        if (details == null) {
            return null;
        }
        List<DataStore.Lease> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.HierarchyLevelMGE detail : details) {
            DataStore.Lease level = new DataStore.Lease();
            level.id = detail.Guid;
            level.name = detail.Name;
            level.parentId = detail.ParentGuid;
            level.active = detail.Active;
            level.stateDate = detail.StateDate;
            out.add(level);
        }
        return out;
    }

    /**
     * Command 296: the nodes of the hierarchy type with their dates.
     */
    @Override
    public List<Pair<String, Date>> getHierarchyDates(String hierarchyTypeId) {
        // The type id passes through.
        return pairs(manager.getHierarchyNodes(hierarchyTypeId));
    }

    /**
     * Command 297: the nodes of the hierarchy type with the given ids, inactive ones included;
     * a node's map is its picture.
     */
    @Override
    public List<DataStore.Shop> getShops(String hierarchyTypeId, ArrayList<String> ids) {
        // One Shop per node, in reply order.
        List<IMobileGuardManager.HierarchyNodeMGE> details = manager.getHierarchyNodesDetails(hierarchyTypeId, ids, true);
        if (details == null) {
            return null;
        }
        List<DataStore.Shop> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.HierarchyNodeMGE detail : details) {
            DataStore.Shop node = new DataStore.Shop();
            node.id = detail.Guid;
            node.name = detail.Name;
            node.levelId = detail.HierarchyLevelGuid;
            node.parentId = detail.ParentGuid;
            node.imageUrl = detail.CampaignMapUrl;
            node.active = detail.Active;
            node.stateDate = detail.StateDate;
            out.add(node);
        }
        return out;
    }

    /**
     * Command 291: the campaign occurrences with their dates.
     */
    @Override
    public List<Pair<String, Date>> getOccurrenceDates() {
        // Campaign occurrence ids with their dates.
        return pairs(manager.getCampaignOccurrences());
    }

    /**
     * Command 292: the campaign occurrences with the given ids, inactive ones included.
     */
    @Override
    public List<DataStore.Feedback> getFeedbacks(ArrayList<String> ids) {
        // One Feedback per occurrence, in reply order.
        List<IMobileGuardManager.CampaignOccurrenceMGE> details = manager.getCampaignOccurrencesDetails(ids, true);
        if (details == null) {
            return null;
        }
        List<DataStore.Feedback> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignOccurrenceMGE detail : details) {
            DataStore.Feedback occurrence = new DataStore.Feedback();
            occurrence.id = detail.Guid;
            occurrence.campaignId = detail.CampaignGuid;
            occurrence.status = detail.Status;
            occurrence.plannedStartDate = detail.PlannedStartDate;
            occurrence.plannedEndDate = detail.PlannedEndDate;
            occurrence.realStartDate = detail.RealStartDate;
            occurrence.realEndDate = detail.RealEndDate;
            occurrence.active = detail.Active;
            occurrence.stateDate = detail.StateDate;
            out.add(occurrence);
        }
        return out;
    }

    /**
     * Command 289: the campaign elements changed since the date (all of them for null).
     */
    @Override
    public DataStore.Group3 nextDate(Date since) {
        // Mapped by group(), like persons.
        return group(manager.getCampaignElements(since));
    }

    /**
     * Command 290: the campaign elements with the given ids, inactive ones included.
     */
    @Override
    public List<DataStore.Customer> getCustomers(ArrayList<String> ids) {
        // One Customer per element, mapped by customer().
        List<IMobileGuardManager.CampaignElementMGE> details = manager.getCampaignElementsDetails(ids, true);
        if (details == null) {
            return null;
        }
        List<DataStore.Customer> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignElementMGE detail : details) {
            out.add(customer(detail));
        }
        return out;
    }

    /**
     * Command 294: the element inspections with the given ids, each with its report and anomalies
     * (ElementInspectionSync).
     */
    @Override
    public List<DataStore.Deal> getDeals(ArrayList<String> ids) {
        // One Deal per inspection, in reply order.
        List<IMobileGuardManager.CampaignElementInspectionMGE> details = manager.getCampaignElementInspectionsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Deal> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CampaignElementInspectionMGE detail : details) {
            DataStore.Deal inspection = new DataStore.Deal();
            inspection.inspectionId = detail.Guid;
            inspection.campaignElementId = detail.CampaignElementGuid;
            inspection.occurrenceId = detail.CampaignOccurrenceGuid;
            // The report is mapped by order(), the same as getOrder; without a report, eventData
            // is null.
            inspection.eventData = detail.EventOccurrence != null ? order(detail.EventOccurrence) : null;
            inspection.completedDate = detail.InspectionCompletedDate;
            inspection.stateDate = detail.StateDate;
            // anomalies is always a list, empty when there are none.
            inspection.anomalies = new ArrayList<>();
            if (detail.Anomalies != null) {
                for (IMobileGuardManager.CampaignElementInspectionAnomalyMGE a : detail.Anomalies) {
                    DataStore.Channel anomaly = new DataStore.Channel();
                    anomaly.anomalyId = a.Guid;
                    anomaly.comment = a.Comment;
                    anomaly.closeComment = a.CloseComment;
                    anomaly.status = a.Status;
                    anomaly.stateDate = a.StateDate;
                    inspection.anomalies.add(anomaly);
                }
            }
            out.add(inspection);
        }
        return out;
    }

    /**
     * Maps one campaign element; used by getCustomers.
     */
    private static DataStore.Customer customer(IMobileGuardManager.CampaignElementMGE detail) {
        DataStore.Customer element = new DataStore.Customer();
        element.id = detail.Guid;
        element.name = detail.Name;
        element.campaignCategoryId = detail.CampaignCategoryGuid;
        element.campaignMapId = detail.CampaignMapGuid;
        // The map location is given as left and top percentages.
        element.mapLocationLeftPercent = detail.MapLocationLeftPercent;
        element.mapLocationTopPercent = detail.MapLocationTopPercent;
        element.comment = detail.Comment;
        element.photoUrl = detail.PhotoUrl;
        element.locationComment = detail.LocationComment;
        element.attributeIds = detail.CampaignAttributeGUIDs;
        // The inspections arrive as dated ids in an ArrayList, or null.
        element.inspectionStates = arrayList(pairs(detail.ElementInspections));
        element.active = detail.Active;
        // elementActive is copied apart from active; buildCustomer sends both from the one active
        // flag.
        element.elementActive = detail.ElementActive;
        element.stateDate = detail.StateDate;
        return element;
    }

    /**
     * Command 142: the custom lists with the given ids, with their items; the state date in the
     * database's form (CustomListSync).
     */
    @Override
    public List<DataStore.Member> getCustomLists(ArrayList<String> ids) {
        // One Member per custom list, in reply order.
        List<IMobileGuardManager.CustomListMGE> details = manager.getCustomListsDetails(ids);
        if (details == null) {
            return null;
        }
        List<DataStore.Member> out = new ArrayList<>(details.size());
        for (IMobileGuardManager.CustomListMGE detail : details) {
            DataStore.Member list = new DataStore.Member();
            list.id = detail.Id;
            list.name = detail.Name;
            list.type = detail.Type;
            list.isControllingList = detail.IsControllingList;
            list.customListId = detail.CustomListID;
            // The date goes through StringUtils.formatDate, the database form.
            list.stateDate = StringUtils.formatDate(detail.StateDate);
            // Items are mapped only when present.
            if (detail.Items != null) {
                list.items = new ArrayList<>(detail.Items.size());
                for (IMobileGuardManager.CustomListItemMGE item : detail.Items) {
                    DataStore.Variant variant = new DataStore.Variant();
                    variant.id = item.Id;
                    variant.customListItemId = item.CustomListItemID;
                    variant.name = item.Name;
                    variant.tag = item.Tag;
                    variant.rank = item.Rank;
                    list.items.add(variant);
                }
            }
            out.add(list);
        }
        return out;
    }

    /**
     * Command 164: the trip with its report template, vehicle, lunch break, materials, contracts
     * with their keys, and jobs (LoadSessionTripQAE). Null when the request failed.
     */
    @Override
    public DataStore.Campaign getCampaign(long tripId) {
        // The trip id passes through.
        IMobileGuardManager.TripMGE trip = manager.getUserTripDetail(tripId);
        if (trip == null) {
            return null;
        }
        DataStore.Campaign out = new DataStore.Campaign();
        out.tripId = trip.Id;
        out.name = trip.Name;
        out.scheduledStartDate = trip.ScheduledStartDate;
        out.scheduledEndDate = trip.ScheduledEndDate;
        out.realStartDate = trip.RealStartDate;
        out.realEndDate = trip.RealEndDate;
        // participantIds holds the mandatory report ids, and markedIds the filled ones.
        out.participantIds = trip.MandatoryReportIDs;
        out.markedIds = trip.FilledReportIDs;
        out.checkMaterialStart = trip.MaterialCheckStart;
        out.checkMaterialEnd = trip.MaterialCheckEnd;
        // The lunch break window: dayCount carries its duration in minutes.
        if (trip.LunchBreak != null) {
            out.timeWindow = new app.model2.TimeWindow();
            out.timeWindow.startDate = trip.LunchBreak.RangeFrom;
            out.timeWindow.endDate = trip.LunchBreak.RangeTo;
            out.timeWindow.dayCount = trip.LunchBreak.DurationMinutes;
        }
        if (trip.VehicleReportTemplate != null) {
            // data holds the template's custom list id, and pictureUrl the exterior check picture.
            out.rule = new DataStore.Rule();
            out.rule.id = trip.VehicleReportTemplate.Id;
            out.rule.type = trip.VehicleReportTemplate.Type;
            out.rule.data = trip.VehicleReportTemplate.CustomListID;
            out.rule.pictureUrl = trip.VehicleReportTemplate.ExteriorCheckPictureURL;
        }
        // Only the fleet vehicle id of the assignment is kept.
        if (trip.VehicleAssignment != null) {
            out.limit = new DataStore.Limit();
            out.limit.vehicleId = trip.VehicleAssignment.FleetVehicleID;
        }
        // Materials are mapped only when present; tripMaterials maps them back when the trip
        // starts and ends.
        if (trip.Materials != null) {
            out.materials = new ArrayList<>(trip.Materials.size());
            for (IMobileGuardManager.TripMaterialMGE material : trip.Materials) {
                DataStore.Session2 item = new DataStore.Session2();
                item.id = material.Id;
                item.name = material.Name;
                item.rank = material.Rank;
                item.checkStart = material.CheckedAtStartup;
                item.checkEnd = material.CheckedAtEnd;
                out.materials.add(item);
            }
        }
        // Contracts become assets, each with its keys as versions.
        if (trip.Contracts != null) {
            out.assets = new ArrayList<>(trip.Contracts.size());
            for (IMobileGuardManager.TripContractMGE contract : trip.Contracts) {
                DataStore.Asset asset = new DataStore.Asset();
                asset.contractId = contract.Id;
                asset.taskId = contract.TaskID;
                asset.number = contract.Number;
                if (contract.Keys != null) {
                    asset.versions = new ArrayList<>(contract.Keys.size());
                    for (IMobileGuardManager.TripContractKeyMGE key : contract.Keys) {
                        DataStore.Version version = new DataStore.Version();
                        version.keyId = key.Id;
                        version.name = key.Name;
                        version.number = key.Number;
                        version.type = key.Type;
                        version.locationName = key.LocationName;
                        version.locationStreet = key.LocationStreet;
                        version.locationStreetNr = key.LocationStreetNr;
                        version.locationZipCode = key.LocationZipCode;
                        version.locationCity = key.LocationCity;
                        // The key's coordinates have no fix time; location() sets latitude and
                        // longitude only.
                        version.coordinates = location(key.Coordinates);
                        version.vaultName = key.VaultName;
                        version.vaultNumber = key.VaultNumber;
                        version.vaultCabinetNr = key.VaultCabinetNr;
                        version.vaultKeyPosition = key.VaultKeyPosition;
                        version.validFrom = key.ValidFrom;
                        version.validTo = key.ValidTo;
                        asset.versions.add(version);
                    }
                }
                out.assets.add(asset);
            }
        }
        // Jobs become projects through project().
        if (trip.Jobs != null) {
            out.projects = new ArrayList<>(trip.Jobs.size());
            for (IMobileGuardManager.TripJobMGE job : trip.Jobs) {
                out.projects.add(project(job));
            }
        }
        return out;
    }

    /**
     * A trip job: its mandatory reports are the events to download and show, the filled ones
     * those already done; its assets are the summary and its tasks the attached items.
     */
    private static DataStore.Project project(IMobileGuardManager.TripJobMGE job) {
        // Maps one trip job with its site, alarm and report data.
        DataStore.Project project = new DataStore.Project();
        project.id = job.Id;
        project.contractId = job.TripContractID;
        project.type = job.Type;
        project.name = job.Name;
        project.rank = job.Rank;
        project.scheduledStartDate = job.ScheduledStartDate;
        project.scheduledEndDate = job.ScheduledEndDate;
        project.durationSeconds = job.DurationSeconds;
        project.summary = job.Assets;
        project.coordinates = location(job.Coordinates);
        project.siteName = job.SiteName;
        project.siteAddress = job.SiteAddress;
        project.sitePhone = job.SitePhone;
        project.customerName = job.CustomerName;
        project.lastPerformingStartDate = job.LastPerformingStartDate;
        project.realStartDate = job.RealStartDate;
        project.realEndDate = job.RealEndDate;
        // memberIds and tags are the same list object; a change made through one shows in the
        // other.
        project.memberIds = job.MandatoryReportIDs;
        project.tags = job.MandatoryReportIDs;
        project.selectedIds = job.FilledReportIDs;
        // Tasks become attached items holding only their description.
        if (job.Tasks != null) {
            project.attachedItems = new ArrayList<>(job.Tasks.size());
            for (IMobileGuardManager.TripJobTaskMGE task : job.Tasks) {
                DataStore.Name name = new DataStore.Name();
                name.text = task.Description;
                project.attachedItems.add(name);
            }
        }
        project.description = job.Description;
        project.scheduledOccurrenceCount = job.ScheduledOccurrenceCount;
        project.doneOccurrenceCount = job.DoneOccurrenceCount;
        project.status = job.Status;
        project.alarmDescription = job.AlarmDescription;
        project.alarmSystem = job.AlarmSystem;
        project.alarmCentral = job.AlarmCentral;
        project.alarmLocation = job.AlarmLocation;
        project.alarmAccessCode = job.AlarmAccessCode;
        project.alarmResetCode = job.AlarmResetCode;
        project.alarmCodeArm = job.AlarmCodeArm;
        project.alarmCodeDisarm = job.AlarmCodeDisarm;
        project.alarmKeyboardLocation = job.AlarmKeyboardLocation;
        project.alarmReceivedBy = job.AlarmReceivedBy;
        project.alarmReceiveDate = job.AlarmReceiveDate;
        project.alarmTypeFlags = job.AlarmTypeFlags;
        // closed takes the job's RequireReportToClose flag.
        project.closed = job.RequireReportToClose;
        return project;
    }

    /**
     * A null input gives null. Only latitude and longitude are copied, and time is left unset.
     */
    private static DataStore.Location2 location(IMobileGuardManager.GeographicCoordinatesMGE coordinates) {
        if (coordinates == null) {
            return null;
        }
        DataStore.Location2 location = new DataStore.Location2();
        location.latitude = coordinates.Latitude;
        location.longitude = coordinates.Longitude;
        return location;
    }

    /**
     * The reverse of getCampaign's material mapping; null gives null.
     */
    private static List<IMobileGuardManager.TripMaterialMGE> tripMaterials(List<DataStore.Session2> materials) {
        if (materials == null) {
            return null;
        }
        List<IMobileGuardManager.TripMaterialMGE> out = new ArrayList<>(materials.size());
        for (DataStore.Session2 material : materials) {
            IMobileGuardManager.TripMaterialMGE item = new IMobileGuardManager.TripMaterialMGE();
            item.Id = material.id;
            item.Name = material.name;
            item.Rank = material.rank;
            item.CheckedAtStartup = material.checkStart;
            item.CheckedAtEnd = material.checkEnd;
            out.add(item);
        }
        return out;
    }

    /**
     * Command 166: starts the trip with the vehicle and the materials checked at the start.
     */
    @Override
    public boolean recordEntry(long tripId, Long vehicleId, Date startDate, ArrayList materials) {
        // The raw list is handed to tripMaterials, so its elements have to be Session2.
        return manager.startUserTrip(tripId, vehicleId, startDate, tripMaterials(materials));
    }

    /**
     * Command 167: ends the trip with the materials checked at the end and the comment.
     */
    @Override
    public boolean recordWindow(long tripId, Date endDate, ArrayList<DataStore.Session2> materials, String comment) {
        // The materials are mapped back as at the start.
        return manager.endUserTrip(tripId, endDate, tripMaterials(materials), comment);
    }

    /**
     * Command 168: a trip job's status change, with the job's occurrence (the done count before
     * the change) and the time; the job's location and status note have no place in the command.
     */
    @Override
    public boolean recordTrend(long tripJobId, int occurrence, int status, Date date, DataStore.Location2 location, DataStore.Flag2 note) {
        // Only the job id, occurrence, status and date go to the manager.
        return manager.setTripJobStatus(tripJobId, occurrence, status, date);
    }

    /**
     * Command 172: a fleet vehicle report, each item's status and comment under its custom list
     * item; no vehicle or mileage is sent as 0.
     */
    @Override
    public boolean saveRule(DataStore.Batch report) {
        // One report built from the batch.
        IMobileGuardManager.FleetVehicleReportMGE out = new IMobileGuardManager.FleetVehicleReportMGE();
        out.FleetVehicleReportTemplateID = report.templateId;
        out.UserID = report.userId;
        // A null vehicle id becomes 0L.
        out.FleetVehicleID = report.fleetVehicleId != null ? report.fleetVehicleId : 0L;
        out.TripID = report.tripId;
        out.Reason = report.reason;
        out.ReportDate = report.date;
        // A null mileage becomes 0, and a null gas level becomes 0 as well.
        out.Mileage = report.mileage != null ? report.mileage : 0;
        out.GasLevel = report.gasLevel != null ? report.gasLevel : 0;
        out.Status = report.status;
        out.Comment = report.comment;
        // The exterior sketch url comes from sketchPath.
        out.ExteriorSketchUrl = report.sketchPath;
        // Each item's status comes from intValue and its comment from textValue; without items,
        // ItemStatuses is left unset.
        if (report.items != null) {
            out.ItemStatuses = new ArrayList<>(report.items.size());
            for (DataStore.Unit unit : report.items) {
                IMobileGuardManager.FleetVehicleReportItemStatusMGE item = new IMobileGuardManager.FleetVehicleReportItemStatusMGE();
                item.CustomListItemID = unit.categoryId;
                item.Status = unit.intValue;
                item.Comment = unit.textValue;
                out.ItemStatuses.add(item);
            }
        }
        return manager.saveFleetVehicleReport(out);
    }

    /**
     * Command 300: adds a campaign element (no id) or changes one; the scanned tag is the
     * location's name (tag id) and value (technology). The reply holds the element's id and new
     * state date. Null when the request failed.
     */
    @Override
    public DataStore.Console buildCustomer(DataStore.Customer element) {
        // One element built from the customer.
        IMobileGuardManager.CampaignElementMGE out = new IMobileGuardManager.CampaignElementMGE();
        out.Guid = element.id;
        out.Name = element.name;
        out.CampaignCategoryGuid = element.campaignCategoryId;
        out.CampaignMapGuid = element.campaignMapId;
        out.MapLocationLeftPercent = element.mapLocationLeftPercent;
        out.MapLocationTopPercent = element.mapLocationTopPercent;
        out.Comment = element.comment;
        out.PhotoUrl = element.photoUrl;
        out.LocationComment = element.locationComment;
        out.CampaignAttributeGUIDs = element.attributeIds;
        // Active and ElementActive both come from the one active flag.
        out.Active = element.active;
        out.ElementActive = element.active;
        // The tag is sent only when location is set.
        if (element.location != null) {
            out.AssignedTag = new IMobileGuardManager.ScannedTagMGE();
            out.AssignedTag.TagID = element.location.name;
            out.AssignedTag.Technology = element.location.value;
        }
        IMobileGuardManager.SaveCampaignElementResult result = manager.saveCampaignElement(out);
        if (result == null) {
            return null;
        }
        DataStore.Console console = new DataStore.Console();
        // console.customer is the argument object itself, not a copy.
        console.customer = element;
        if (result.GuidAndDate != null) {
            // The argument is changed in place: its id and stateDate take the server's values.
            element.id = result.GuidAndDate.getKey();
            element.stateDate = result.GuidAndDate.getValue();
        }
        return console;
    }

    // ======================================================================================
    // Lone worker, push-to-talk, readers

    /**
     * Command 75: raises the lone-worker alarm of this feature type and alert time, with the last
     * known location. The call is made at once and returned finished, so the caller handles its
     * result (retry or SMS on failure) without waiting for a callback.
     */
    @Override
    public PendingCall buildBucket(int featureType, int alertTimePosix, TrackPoint point, CompletionListener callback) {
        // The TrackPoint's start and end times travel with the coordinates; a null point gives
        // null.
        com.nortedor.shared.IGPSManager.GPSCoordinates location = point != null
                ? new com.nortedor.shared.IGPSManager.GPSCoordinates(point.latitude, point.longitude, point.startTime, point.endTime) : null;
        // Code 75, no payload and the caller's callback.
        PendingCall call = new PendingCall((short) 75, null, callback);
        // The call blocks until the manager answers, and its boolean becomes the call's success.
        call.success = manager.raiseLWAlarm(featureType, alertTimePosix, location);
        // Marked finished straight away, so the caller reads success at once.
        call.finished = true;
        return call;
    }

    /**
     * Command 69: tells the server that this user starts the lone-worker test with this id.
     */
    @Override
    public boolean canStartTest(int testId, String userId) {
        // The order flips: the user id goes first.
        return manager.startLWPTest(userId, testId);
    }

    /**
     * Command 70: the answers of the lone-worker test (each question with whether it passed).
     */
    @Override
    public boolean deleteRange(ArrayList results, int testId) {
        // Sized from results, so results must not be null.
        List<Tools.Types.KeyValuePair<Integer, Boolean>> list = new ArrayList<>(results.size());
        for (Object o : results) {
            // Each element is cast to Pair<Integer, Boolean>; any other element throws
            // ClassCastException.
            Pair<Integer, Boolean> result = (Pair<Integer, Boolean>) o;
            list.add(new Tools.Types.KeyValuePair<>(result.first, result.second));
        }
        return manager.endLWPTest(list, testId);
    }

    /**
     * Command 73: the state of a lone-worker timer protection (session, timer, sequence or none,
     * added minutes).
     */
    @Override
    public boolean updateQuota(String sessionId, int timerId, Integer sequence, int addedMinutes) {
        // The four values pass through; a null sequence is sent as null.
        return manager.setTimerProtectionState(sessionId, timerId, sequence, addedMinutes);
    }
}
