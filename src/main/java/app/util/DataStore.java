/*
 * Declares the one contract the app uses to load, save, check and sync its records, along with the
 * field-only classes those calls take and return. Its methods fall into a few shapes. The load*
 * members take a raw ArrayList of ids and return a raw List. Many typed get* and fetch* members
 * take String or Long ids and return lists of a nested class. The get*Dates style members return
 * lists pairing a String or Long with a Date. The has*, update* and record* members answer with a
 * primitive boolean. A handful take a since Date and return a change set such as Group3,
 * ChangeSet, ChangesSince or ModifiedItems. The nested classes declare no methods, only public
 * fields, so callers read and write them directly, and any reference field left unset is null. The
 * interface keeps no state of its own; what is stored, and in which order calls must come, is left
 * to the implementing class.
 */
package app.util;

import android.content.Context;

import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each method here is implicitly public and abstract, and each nested class is implicitly public
 * and static. Code elsewhere can therefore build values with new DataStore.Coupon() without any
 * DataStore instance. No default methods or constants are declared, so every behaviour comes from
 * whichever class implements the interface.
 */
public interface DataStore {
    /**
     * A primitive boolean carries only two answers, so a false cannot by itself tell a caller
     * whether nothing matched or the check could not be made; the other has* members share this
     * limit.
     */
    boolean hasVisit(String instructionId, Date readAt);

    /**
     * Raw List and raw ArrayList mean the compiler checks no element type, either on the ids
     * passed in or on the records handed back. A caller casts each element itself, and a wrong
     * cast fails only at run time with ClassCastException. The other load* members share this
     * shape.
     */
    List loadOrders(ArrayList ids);

    /**
     * Each element pairs a String with a Date through Pair<String, Date>. The many get*Dates
     * members and Group3.datedEntries use the same shape, so one routine can walk any of these
     * lists.
     */
    List<Pair<String, Date>> getDrafts();

    /**
     * The Batch passed in has fleetVehicleId and tripId as nullable Longs and mileage and gasLevel
     * as nullable Integers, so any of them may be absent. Its templateId, reason and status are
     * primitives that always carry a value, zero when never set.
     */
    boolean saveRule(Batch report);

    /**
     * Takes the same five String parameters, in the same order, as registerDevice. Because all
     * five are Strings, the compiler cannot catch two swapped arguments, so keep the order token,
     * login, passwordHash, guardroomId, deviceName.
     */
    boolean updateUserInfo(String token, String login, String passwordHash, String guardroomId, String deviceName);

    /**
     * Returns a boxed Boolean, so null is a possible third answer. Writing if (isFlagged(id))
     * auto-unboxes the result and throws NullPointerException on null, so compare with
     * Boolean.TRUE or test for null first.
     */
    Boolean isFlagged(String guardroomId);

    boolean hasRelease(String lockId, Date removeDate);

    /**
     * Returns dated pairs, while getSnapshot returns one Snapshot whose orders, tasks, visits,
     * notes and files are raw lists and whose version is a String.
     */
    List<Pair<String, Date>> getSnapshots();

    List loadVisits(ArrayList ids);

    List loadMessages(ArrayList ids);

    /**
     * Returns a Collection2 that holds raw lists of categories, products and prices next to typed
     * dated-pair lists for activities, clients and contracts. Callers must cast elements taken
     * from the first three but not from the last three.
     */
    Collection2 getFlags();

    /**
     * Takes no argument, so the implementation alone decides which user the answer describes. The
     * fields written by updateUserInfo (token, login, password hash, guardroom, device name) are
     * not the ones UserInfo holds (id, name, email, phone, role).
     */
    UserInfo getUserInfo();

    List loadPositions(ArrayList ids);

    /**
     * Keyed on a user, a Date and a primitive long stepId; updateBlob takes the same userId and
     * long stepId pair, along with a typeCode and the bytes to store.
     */
    boolean hasRecord(String userId, Date at, long stepId);

    /**
     * The guid argument matches Session.id, not the numeric serverId. The returned Session lists
     * its courses as Preference entries, each again holding both a numeric serverId and a String
     * id.
     */
    Session getTrainingSession(String guid);

    /**
     * Keyed by a primitive long trip id. The Campaign returned repeats that tripId and carries the
     * trip's materials as Session2 entries, its contracts as Asset entries, and its vehicle in
     * limit.
     */
    Campaign getCampaign(long tripId);

    WorkItems getWorkItems();

    List loadNotifications(ArrayList ids);

    /**
     * Has the same (userId, minutes, materialId, reference) signature as endMaterialUse, so only
     * the method name tells the two calls apart; minutes is a plain int.
     */
    boolean recordMaterialUse(String userId, int minutes, String materialId, String reference);

    /**
     * The typed form of the id lookups: String ids go in and Customer records come out, so no
     * casts are needed, unlike the raw load* members.
     */
    List<Customer> getCustomers(ArrayList<String> ids);

    /**
     * The whole CheckoutResult is passed, including its flags list with one Flag3 per checked-out
     * entry. The answer is plain Strings rather than records.
     */
    List<String> getReportNames(CheckoutResult checkout);

    /**
     * time is an int rather than a Date, as in isSubscribed, hasPin and hasDiscount, while most
     * other members here pass times as Date objects. Latitude and longitude cannot be null.
     */
    boolean recordLocation(double latitude, double longitude, String beaconId, int time);

    ClaimResult getClaim(String id);

    /**
     * The returned Code carries both an id and a separate serverId, both Strings, so a caller must
     * pick the one the next call expects.
     */
    Code findCode(String activityId, Date startDate);

    List<Document> getDocuments(ArrayList<String> ids);

    boolean isSubscribed(String userId, int time, String postId);

    List loadTeams(ArrayList ids);

    List<Pair<String, Date>> getLastSyncDates();

    /**
     * Returns one Team by id, while loadTeams takes a list of ids and returns a raw list;
     * Team.members is itself a raw ArrayList.
     */
    Team getTeam(String id);

    List<Pair<String, Date>> getCommentDates();

    /**
     * This no-argument overload returns a Cache: an enabled flag, an int version and a
     * String-to-String map. getSession(String) returns a Reservation instead. Java allows the two
     * return types to differ because the parameter lists differ.
     */
    Cache getSession();

    Reservation getSession(String fieldCheckListId);

    /**
     * The Rank argument has sanctionId as a nullable Long, while vehicleId and violationTypeId are
     * primitive longs. The Total returned holds a Long recordId, so unbox it only after a null
     * check.
     */
    Total rankOwner(Rank rank);

    /**
     * Looked up by both id and name. The StoredBlob returned holds its whole contents in data, and
     * getBlobs returns the full set in the same shape.
     */
    StoredBlob getBlob(String id, String name);

    List<Pair<String, Date>> getEventDates();

    /**
     * Takes a single name, whereas fetchComments and loadComments take lists of ids. Each Comment
     * lists its Note children, each with an id and a name.
     */
    List<Comment> getComments(String name);

    List loadAlbums(ArrayList ids);

    /**
     * A single id yields a List<Person>, so the answer may hold any number of people, including
     * none.
     */
    List<Person> getPersons(String id);

    boolean hasInvite(String mailId, String userId, Date deletedAt);

    List loadSurveys(ArrayList ids);

    /**
     * Takes a login together with the current and new password, all plain Strings. It returns a
     * Penalty holding a success flag, a passwordHash String, an int errorCode and an errorMessage.
     */
    Penalty getLatestDraft(String login, String currentPassword, String newPassword);

    /**
     * One of five members that take a since Date and return a Group3, the others being
     * nextDeadline, nextWindow, getPermissionChanges and getVisitorTagChanges. All five results
     * share the deletedIds, datedEntries and values lists, so one handler can consume any of them.
     */
    Group3 nextDate(Date since);

    /**
     * Each Session3 returned is one scheduled shift, with its scheduled and real start and end
     * Dates and the function and guardroom names as Strings.
     */
    List<Session3> getTiers();

    List<Pair<String, Date>> getDeliveryDates();

    List<Pair<String, Date>> getStopDates();

    /**
     * ResultFlag holds nothing but success, so this lookup returns no account fields, only a
     * yes-or-no.
     */
    ResultFlag findAccount(String reference, String technology);

    List loadQuestions(ArrayList ids);

    List<StoredBlob> getBlobs();

    List loadProducts(ArrayList ids);

    List loadSites(ArrayList ids);

    /**
     * BulkUpdate carries one status, userId, comment and date beside a raw list of ids. The single
     * boolean returned gives no result per id.
     */
    boolean applyBulkUpdate(BulkUpdate batch);

    /**
     * MasterData holds seven raw ArrayLists (users, teams, sites, products, templates, rules,
     * settings), so every element needs a cast when read.
     */
    MasterData getMasterData();

    List<Pair<String, Date>> getTourDates();

    /**
     * Each entry is a Pair<String, String> rather than a lone id, so every item to delete is named
     * by two strings.
     */
    boolean deleteTasks(ArrayList<Pair<String, String>> parameters);

    /**
     * Returns a Wrapper, whose only field is a Schedule. The materials are Transfer records, and
     * position is a Location2 with primitive latitude and longitude, so a missing fix can only be
     * expressed by passing a null position.
     */
    Wrapper createCampaign(String userId, Date startDate, List<Transfer> materials, String pictureId, Location2 position, String comment);

    List loadChecklists(ArrayList ids);

    /**
     * stripCheckedId is passed apart from the Draft because Draft has no id field of its own; it
     * holds only date, reference, rank, label, key, extraFlag, remoteUrl and uploaded.
     */
    boolean updateDraft(String stripCheckedId, Draft draft);

    /**
     * Takes two Dates and returns bare String ids; whether either bound is inclusive is left to
     * the implementation.
     */
    List<String> getIdsBetween(Date start, Date end);

    List loadTrips(ArrayList ids);

    List loadAssignments(ArrayList ids);

    boolean hasDiscount(String guardroomId, int time, String userId, String breakTemplateId);

    /**
     * ModifiedItems and ChangesSince hold the same two raw lists, updated and deleted, yet are
     * separate classes. A ModifiedItems cannot be assigned to a ChangesSince variable or passed
     * where one is expected.
     */
    ModifiedItems getModifiedVisits(Date date);

    List loadSections(ArrayList ids);

    List<Pair<String, Date>> getScanDates();

    /**
     * Takes a date range and a raw id list in one call, so both filters arrive together.
     */
    List loadBetween(Date start, Date end, ArrayList ids);

    List<String> listTagNames(String userProfileId);

    ChangesSince getChangesSince(Date date);

    List loadFormFields(ArrayList ids);

    List loadApprovals(ArrayList ids);

    /**
     * time is a long here, while isSubscribed and hasPin take an int; type is an int code and flag
     * a bare boolean, so every argument must be supplied.
     */
    boolean updateReading(String id, long time, boolean flag, int type);

    /**
     * Takes an Offer (round, course, start date, checkpoint and a Counter) and returns a Status,
     * whose serverId String sits beside its success flag.
     */
    Status buildOffer(Offer offer);

    /**
     * SubmitResult holds only a message String, with no status code or id field.
     */
    SubmitResult submitOrder(Order key, boolean flag);

    List loadBookings(ArrayList ids);

    /**
     * Matches recordEntry in shape. This call takes the end Date and a typed ArrayList<Session2>
     * of materials. recordEntry takes the start Date, a nullable Long vehicleId and a raw
     * materials list.
     */
    boolean recordWindow(long tripId, Date endDate, ArrayList<Session2> materials, String comment);

    boolean saveAlert(Alert alert);

    /**
     * Key2 wraps a single String value, the only thing returned for a saved Transaction.
     */
    Key2 saveTransaction(Transaction transaction);

    Score getPlan();

    List<Task> getLedger();

    /**
     * checkOutVisit and buildOrderRecord both take an Order2. This one returns a Receipt with
     * success, id, date, number, customer, total and currency fields. buildOrderRecord returns a
     * Wrapper3 that holds an Order2.
     */
    Receipt checkOutVisit(Order2 order);

    Wrapper3 buildOrderRecord(Order2 order);

    boolean saveTicket(Ticket3 ticket);

    IncidentResult reportIncident(Incident request);

    /**
     * Takes the document's bytes inline as byte[] data, together with a subject and body, and
     * returns a Document record.
     */
    Document saveDocument(String name, String type, byte[] data, String subject, String body, boolean flag);

    List loadPersons(ArrayList ids);

    /**
     * vehicleId is a nullable Long, so null may be passed for it, whereas tripId is a primitive
     * long and always holds a value.
     */
    boolean recordEntry(long tripId, Long vehicleId, Date startDate, ArrayList materials);

    List<Language> getLanguages();

    List loadSubscriptions(ArrayList ids);

    /**
     * The answer is an OrderResult wrapping an Order, so a caller checks the result and then its
     * order field before reading any Order data.
     */
    OrderResult getOrder(String occurrenceId);

    /**
     * sequence is a nullable Integer placed between primitive ints, so it is the only argument
     * here that may be passed as null.
     */
    boolean updateQuota(String sessionId, int timerId, Integer sequence, int addedMinutes);

    List<Option> getOptions(String id);

    List<String> listLabelNames();

    boolean updateRelease(String mailId, String userId, boolean starred, Date starredAt);

    ModifiedItems getModifiedTickets(Date date);

    List loadComments(ArrayList ids);

    boolean hasCheck(String instructionId, String userId, Date acknowledgedAt);

    Holder buildConfig(Config config);

    List loadReminders(ArrayList ids);

    List loadEvents(ArrayList ids);

    List<Pair<String, Date>> getTemplateDates();

    List loadDeliveries(ArrayList ids);

    /**
     * Takes a key name and the instance key as bytes and returns bytes, unlike signPayload, which
     * returns a String.
     */
    byte[] encryptPayload(String keyName, byte[] instanceKey);

    boolean saveDigest(Flag4 digest);

    List loadRoutes(ArrayList ids);

    /**
     * Inbox mixes raw messages and notifications lists with a typed List<String> of categoryIds
     * and plain id, name and status fields.
     */
    Inbox getInbox();

    List loadStops(ArrayList ids);

    boolean removeLink(String missionOccurrenceId, String endUserId, Date endDate);

    List<Pair<String, Date>> getReadingDates();

    /**
     * time comes first here, before userId, while isSubscribed puts userId before time; both are
     * int.
     */
    boolean hasPin(int time, String userId);

    void clear();

    List loadTours(ArrayList ids);

    boolean recordTourProgress(String roundId, Date at, boolean completed);

    /**
     * FeatureResult wraps a Feature whose enabled field is a boxed Boolean, so a feature may come
     * back with enabled set to null as well as true or false.
     */
    FeatureResult getFeature(String name);

    /**
     * Returns a primitive boolean, so unlike isFlagged there is no third, null answer.
     */
    boolean exists(String message);

    /**
     * The four address parts travel as separate Strings after the id, in the order street, city,
     * zip, country. Address and CustomerRecord name the matching field postalCode.
     */
    boolean updateCompany(String id, String street, String city, String zip, String country);

    boolean hasEvent(String id, String name, Date date);

    List<Pair<String, Date>> getAttachmentDates();

    ModifiedItems getModifiedTasks(Date date);

    List loadVehicles(ArrayList ids);

    boolean removeMember(String scheduledEventId, String userId, Date doneAt);

    List loadParcels(ArrayList ids);

    List loadScans(ArrayList ids);

    List<String> getAcknowledgedPostOrderIds();

    List<Review> getReviews();

    List loadTemplates(ArrayList ids);

    List<Pair<String, Date>> getInspectionDates();

    List<Folder> getFolders();

    /**
     * Pool carries a success flag and an int version beside a raw HashMap of values and three
     * dated-pair lists: allowances, buckets and templates.
     */
    Pool getSettings();

    /**
     * Snapshot.version is a String, unlike the int version fields of Pool, Cache, Setting and
     * Document.
     */
    Snapshot getSnapshot();

    /**
     * Returns a Holder2, so a caller reads result.listing and then that listing's change or config
     * field. Each step is a reference that may be null.
     */
    Holder2 findHolder(String barcode);

    boolean registerDevice(String token, String login, String passwordHash, String guardroomId, String deviceName);

    /**
     * Unlike getOrder, which takes one occurrence id and returns an OrderResult, this takes a
     * visit type id and a person id and returns an Order2 directly.
     */
    Order2 getOrder2(String visitTypeId, String personId);

    /**
     * Returns Window2 entries for one channel, each holding a user name and label, a timestamp, a
     * long durationMs and a note.
     */
    List<Window2> getCarriers(String channelId);

    boolean matchCredentials(String personId, String pictureUrl);

    /**
     * BookingResult reports success together with a message. The Booking argument nests a TimeSlot
     * whose startTime is a long and duration an int.
     */
    BookingResult book(Booking criteria);

    ChangesSince getUploadChangesSince(Date date);

    /**
     * getAll, getRecent, getAllPending and listAll all return a raw List with no arguments, so
     * only the member called tells the result sets apart.
     */
    List getAll();

    /**
     * PendingChanges splits its content into four raw lists: created, updated, deleted and failed.
     */
    PendingChanges getPendingChanges();

    List<Pair<String, Date>> getTransferDates();

    /**
     * A Hold carries a comment, a date, an id and five level Strings; Grant.holds lists Hold
     * entries of the same shape.
     */
    boolean attachStatus(String lockId, Hold hold);

    List loadRules(ArrayList ids);

    boolean hasBadge(int result, String sessionId);

    List loadReadings(ArrayList ids);

    /**
     * headers is a raw HashMap, so its keys and values are unchecked. The ApiResponse comes back
     * with an int statusCode and the body as a String.
     */
    ApiResponse sendRequest(String url, HashMap headers, String body);

    /**
     * This and initStore are the only members that take an Android Context.
     */
    long countRecords(Context context);

    boolean removeGrant(String mailId, String userId, Date readAt);

    List loadAttachments(ArrayList ids);

    /**
     * Takes a kind, a file extension and an object name with the bytes, and returns a String,
     * where encryptPayload returns bytes.
     */
    String signPayload(String kind, String extension, String objectName, byte[] data);

    Folder getFolder(String id, String name);

    /**
     * Console holds just the Customer it wraps, so the answer adds no fields beyond it.
     */
    Console buildCustomer(Customer element);

    /**
     * Has the same (int type, String id) signature as setVisibility, so the compiler cannot stop a
     * call meant for one from reaching the other.
     */
    boolean setStage(int type, String id);

    Ticket getTicket(String id, String name);

    List<Pair<String, Date>> getPaymentDates();

    /**
     * The only member that takes a CompletionListener and returns a PendingCall instead of a
     * finished value. alertTimePosix is an int, like Range.value, and point is a TrackPoint.
     */
    PendingCall buildBucket(int featureType, int alertTimePosix, TrackPoint point, CompletionListener callback);

    /**
     * SyncTime holds a single Date, while getLastSyncDates returns a list of pairs.
     */
    SyncTime getLastSyncTime();

    /**
     * getStats, getSlot and getStatCell all return a Release. getSlot and getStatCell share the
     * (int reason, String sessionId) signature, while this one takes two Strings, userId first.
     */
    Release getStats(String userId, String sessionId);

    boolean endMaterialUse(String userId, int minutes, String materialId, String reference);

    List<Pair<String, Date>> getIncidentDates();

    /**
     * incompleteReason is the only nullable parameter, a boxed Integer; endTime is a primitive
     * int.
     */
    boolean updateTier(String userId, String roundServerId, int endTime, Integer incompleteReason, String justification, String missionOccurrenceId);

    List loadInspections(ArrayList ids);

    Group3 nextDeadline(Date since);

    List<LogEntry> getLogEntries();

    /**
     * AuditEntry.userId is a primitive long, whereas most user ids elsewhere in this interface are
     * Strings.
     */
    List<AuditEntry> getAuditEntries(String id);

    List<Notification> getNotifications();

    List<Pair<String, Date>> getProjectDates();

    List loadTransfers(ArrayList ids);

    List loadPayments(ArrayList ids);

    List loadIncidents(ArrayList ids);

    List loadProjects(ArrayList ids);

    List loadCheckIns(ArrayList ids);

    List loadRatings(ArrayList ids);

    /**
     * Returns a raw List rather than the boolean that deleteTasks and deleteRange return, so the
     * caller receives elements to cast, not a yes-or-no.
     */
    List deleteBundles(ArrayList ids);

    Release getSlot(int reason, String sessionId);

    List getRecent();

    boolean hasPost(String missionOccurrenceId, Date startDate);

    List<Pair<String, Date>> getTicketDates();

    List<Lease> getLeases(ArrayList<String> ids);

    List<Pair<String, Date>> getDatesForOwner(String id);

    List loadPages(ArrayList ids);

    /**
     * The first component is a Long here; getVehicleStateDates and the Bucket lists use the same
     * Pair<Long, Date> shape.
     */
    List<Pair<Long, Date>> getIdDates();

    /**
     * grants is a raw ArrayList, so nothing checks the type of its elements at compile time.
     */
    boolean replaceGrants(String id, ArrayList grants, Date date);

    List loadEntries(ArrayList ids);

    List loadCompanies(ArrayList ids);

    /**
     * Wrapper2 holds only the Owner. Owner.vehicleId is a primitive long while its other ids are
     * Strings.
     */
    Wrapper2 buildOwner(Owner owner);

    List loadMeetings(ArrayList ids);

    boolean hasPendingChanges();

    /**
     * Mixes a long tripJobId, two int codes, a Date, a Location2 and a Flag2. The note is a Flag2
     * object with enabled and text fields, not a String.
     */
    boolean recordTrend(long tripJobId, int occurrence, int status, Date date, Location2 location, Flag2 note);

    boolean isEmpty();

    boolean hasNote(String shiftId, Date endTime);

    List loadAppointments(ArrayList ids);

    /**
     * Each badge comes back as a Pair<String, String>, not as a record with named fields.
     */
    List<Pair<String, String>> getBadges();

    List loadFlags(ArrayList ids);

    List loadDevices(ArrayList ids);

    List loadProofs(ArrayList ids);

    /**
     * appVersion is an int and recipientId a primitive long, so neither can be passed as null.
     */
    boolean hasTicketSince(int appVersion, long recipientId);

    List loadTranslations(ArrayList ids);

    /**
     * Returns an Index: five dated-pair lists, plus one list of Thread triples and one of Stamp
     * triples.
     */
    Index getStatus();

    /**
     * Takes eight positional parameters, including two ints (start, end) and two Strings (first,
     * second) side by side. The compiler catches only type mismatches, not swapped arguments of
     * the same type.
     */
    boolean updateReservation(String id, String name, boolean flag, String label, int start, int end, String first, String second);

    /**
     * Acknowledgement declares no fields, so the result carries nothing beyond whether an object
     * came back.
     */
    Acknowledgement submitFieldReport(FieldReport shift);

    List<Category> getCategories();

    List loadContracts(ArrayList ids);

    List<Timesheet> getTimesheets();

    boolean deleteRange(ArrayList results, int testId);

    String encodeKey(String id);

    boolean saveAccount(Account entry);

    boolean completeTask(String taskId, Date completedAt);

    boolean hasAttempt(String taskOccurrenceId, String reason, Date skipDate);

    List loadTransactions(ArrayList ids);

    List loadArticles(ArrayList ids);

    List<Pair<String, Date>> getLeaseDates();

    boolean hasCounter(long messageId, int answer, String text, String userId, int code);

    List loadCategories(ArrayList ids);

    List loadChats(ArrayList ids);

    void stop();

    List<Pair<String, Date>> getMeetingDates();

    /**
     * Keeps the same relative order of userId, taskId and Date as respondToTask, while startTask
     * puts the Date before taskId.
     */
    boolean updateWindow(String userId, long taskId, boolean aborted, String comment, Date at);

    List<Pair<String, Date>> getProofDates();

    boolean hasRange(int value, String eventName);

    /**
     * ChangeSet mixes raw added, updated and removed lists with typed removedIds and stamps keyed
     * by Long.
     */
    ChangeSet getChangeSet();

    /**
     * Credential.active is a boxed Boolean, so an answer may leave it null even when a credential
     * is present.
     */
    Auth getMeasure(String id);

    Release getStatCell(int reason, String sessionId);

    boolean canStartTest(int testId, String userId);

    List loadForOwner(String id, ArrayList ids);

    List loadAccounts(ArrayList ids);

    boolean saveScan(ScanRecord link);

    void initStore(Context context);

    Coupon getPrefs();

    /**
     * Takes the password twice, as a String and as a byte[] hash, along with a tag id, an SSO
     * token and a changeSite flag. The Shipment answer holds the user's names, role, guardroom,
     * token and password data in one object.
     */
    Shipment createAsset(String login, String password, byte[] passwordHash, String tagId, String ssoToken, boolean changeSite);

    /**
     * hasSlot and checkUserMatch share the (int role, String userId) signature, so only the name
     * tells the two calls apart.
     */
    boolean hasSlot(int role, String userId);

    boolean checkUserMatch(int role, String userId);

    List<Tag2> fetchTags(String id);

    List<Pair<String, Date>> getAffiliationDates();

    List<Pair<String, Date>> getRoleDates();

    List<Pair<String, Date>> getUserDates();

    List<Pair<String, Date>> getAllPairs();

    List<Pair<String, Date>> getInstructionDates();

    List<Pair<String, Date>> getNonComplianceDates();

    /**
     * Takes language codes and returns Contact records, each with a code, name and region.
     */
    List<Contact> fetchLanguages(List<String> codes);

    List<Profile> fetchProfiles(List<String> userIds);

    /**
     * getLocalizedRecords returns every Record, while getAddressRecord returns one chosen by
     * language and region. getAccounts and getAccount(language, region) follow the same all-or-one
     * pattern with Account.
     */
    List<Record> getLocalizedRecords();

    Record getAddressRecord(String language, String region);

    List<Ticket2> fetchTickets(List<String> ids);

    /**
     * Overloaded with getAttempts(ArrayList<String>). A call whose argument is declared as an
     * ArrayList binds to that more specific overload. Only an argument declared as List, or as
     * another List type, reaches this one.
     */
    List<Attempt> getAttempts(List<String> ids);

    List<Share> getShares(List<String> ids);

    List<Vote> getVotes(List<String> ids);

    List<Invite> getInvites(List<String> ids);

    Group3 nextWindow(Date since);

    /**
     * Bundle2 keeps its usage counts as Pair<String, Integer>, so each count is a boxed Integer.
     */
    Bundle2 getSchedule();

    List<Milestone> getMilestones(String userId);

    Expiry getExpiry();

    /**
     * The Report returned holds a Schedule and four Metric fields: postMetric, breakMetric,
     * trainingMetric and xRayMetric. It also lists the breakBuckets; any of these references may
     * be null.
     */
    Report getBundle(String userProfileId);

    /**
     * Returns a Lane: two lists of Ruleset, reminders and acks.
     */
    Lane getLimit();

    List<Reminder> getQueues();

    Sequence getPrefsMap();

    List<Base> getRecords();

    List getAllPending();

    List loadAlerts(ArrayList ids);

    /**
     * Page carries a raw items list, a String cursor and an int total.
     */
    Page getPage();

    boolean replaceTags(String name, ArrayList stops);

    List listAll();

    SyncBundle getSyncBundle();

    List<Pair<String, Date>> getContractDates();

    List<Pair<String, Date>> getArticleDates();

    boolean setVisibility(int type, String id);

    boolean hasPlan(String activityLogId, Date endDate);

    List loadReports(ArrayList ids);

    /**
     * The stored value arrives as raw bytes with an int typeCode. It is keyed on userId and a long
     * stepId and stamped with at.
     */
    boolean updateBlob(String userId, long stepId, int typeCode, byte[] value, Date at);

    List<Post> getPosts(ArrayList<String> ids);

    /**
     * lwpId is an int, and the Range carries the alarm's type and value as ints.
     */
    boolean hasRange2(int lwpId, Range alarm);

    boolean recordFeatureUse(String featureName, Date usedAt);

    boolean hasLease(String userId, String comment, Date time);

    boolean hasMember(String breakId, String comment, Date waiveDate);

    boolean hasExpired(Date changedAt, boolean enabled);

    /**
     * Takes two lists, String ids and Long persistentIds, and answers with Event records.
     */
    List<Event> getPairs(List<String> ids, List<Long> persistentIds);

    /**
     * What the server knows of a tag: one Event per match, with name, type, description,
     * objectName, guardroomName and the site in note.
     */
    List<Event> getTagInfo(String tagId);

    boolean setItemProgress(String id, int type, long time);

    List loadTimesheets(ArrayList ids);

    void sendHeartbeat();

    List<String> getPostorderIds();

    /**
     * listDeletedNames returns names only. listNewReminders takes the same from and to Dates plus
     * ids, and returns whole Reminder records.
     */
    List<String> listDeletedNames(Date from, Date to);

    List<Reminder> listNewReminders(Date from, Date to, List<String> ids);

    /**
     * fetchBunchEvents returns Revision entries with takerPersonId, takerUserId, startDate and the
     * longLoan and lost flags; fetchBunches returns Article records.
     */
    List<Revision> fetchBunchEvents(ArrayList<String> bunchIds);

    List<Article> fetchBunches(ArrayList<String> ids);

    void log(String message);

    List<Config> fetchConfigs(ArrayList<String> ids);

    List<Pair<String, Date>> getPlannedVisitStamps();

    List<Period> fetchPermissions(ArrayList<String> ids);

    Group3 getPermissionChanges(Date since);

    /**
     * Visits come back as Order2, the same type that checkOutVisit and buildOrderRecord take.
     */
    List<Order2> fetchVisits(ArrayList<String> ids);

    List<Pair<String, Date>> getVisitStamps();

    List<Milestone> fetchVisitorTags(ArrayList<String> ids);

    Group3 getVisitorTagChanges(Date since);

    List<Photo> getPhotos(ArrayList<String> ids);

    List<Message2> getMessages(ArrayList<String> ids);

    List<Attempt> getAttempts(ArrayList<String> ids);

    /**
     * Returns Cart records, each naming a fieldName with its fromValue and toValue; getEvents2
     * returns Event2 records instead.
     */
    List<Cart> getEvents(ArrayList<String> ids);

    List<Step> getSteps(ArrayList<String> ids);

    List<Event2> getEvents2(ArrayList<String> ids);

    List<Pair<String, Date>> getAuditStates();

    List<Category> getListings();

    List<Estimate> fetchEstimates(ArrayList<String> ids);

    /**
     * Break templates come back as Booking records, break allowances as Meter records and bucket
     * templates as Stage records. Stage carries breakAllowanceId and breakTemplateId Strings next
     * to its own id.
     */
    List<Booking> fetchBreakTemplates(ArrayList<String> ids);

    List<Meter> fetchBreakAllowances(ArrayList<String> ids);

    List<Stage> fetchBucketTemplates(ArrayList<String> ids);

    Folder getStore();

    /**
     * Both this and getShops take a hierarchyTypeId. Each Shop carries levelId and parentId
     * Strings.
     */
    List<Pair<String, Date>> getHierarchyDates(String hierarchyTypeId);

    List<Mention> getMentions(ArrayList<String> ids);

    List<Mail> getMails(ArrayList<String> ids);

    List<Inbox> getInboxes(ArrayList<String> ids);

    List<Shop> getShops(String hierarchyTypeId, ArrayList<String> ids);

    List<Feedback> getFeedbacks(ArrayList<String> ids);

    List<Pair<String, Date>> getOccurrenceDates();

    List<Deal> getDeals(ArrayList<String> ids);

    List<Pair<String, Date>> fetchLockDates();

    /**
     * Locks come back as Grant records, each with a list of Hold entries and a list of bunch
     * reference Strings.
     */
    List<Grant> fetchLocks(ArrayList<String> ids);

    List<Pair<String, Date>> getCourseStates();

    /**
     * Courses come back as Subscription records, whose stateDate is a String rather than a Date
     * and whose gpsTrackingInterval is a nullable Integer.
     */
    List<Subscription> getCourses(ArrayList<String> ids);

    List<Pair<String, Date>> getCustomListStates();

    /**
     * Custom lists come back as Member records, with each item a Variant.
     */
    List<Member> getCustomLists(ArrayList<String> ids);

    List<Ticket> getTickets();

    List<Pair<String, Date>> getEventStateDates();

    List<Pair<String, Date>> getFieldCheckListStateDates();

    /**
     * Field checklists come back as Reservation records, each with Slot items that carry an int
     * rank.
     */
    List<Reservation> getFieldCheckLists(ArrayList<String> ids);

    List<Pair<String, Date>> fetchGpsBeaconDates();

    /**
     * GPS beacons come back as Quote2 records, each with a Location2.
     */
    List<Quote2> fetchGpsBeacons(ArrayList<String> ids);

    List<Pair<String, Date>> getMapDates();

    List<MapInfo> fetchMaps(ArrayList<String> ids);

    /**
     * Takes element types rather than ids and returns dated pairs; fetchMapElements then returns
     * the MapPart records by id.
     */
    List<Pair<String, Date>> getMapElementDates(ArrayList<String> types);

    List<MapPart> fetchMapElements(ArrayList<String> ids);

    /**
     * Instructions come back as Invoice records, whose authorizations are Payment entries.
     */
    List<Invoice> fetchInstructions(ArrayList<String> ids);

    List<Pair<String, Date>> fetchMaterialDates();

    /**
     * Materials come back as Transfer records, the same type createCampaign takes.
     */
    List<Transfer> fetchMaterials(ArrayList<String> ids);

    List<ReportItem> getReportRules();

    List<Comment> fetchComments(ArrayList<String> ids);

    List<String> fetchMailIds();

    /**
     * Mails come back as Ticket3 records and mail users as Profile records, so the Profile type
     * serves both fetchProfiles and fetchMailUsers.
     */
    List<Ticket3> fetchMails(ArrayList<String> ids);

    List<Profile> fetchMailUsers(ArrayList<String> ids);

    List<Milestone2> fetchAffiliations(ArrayList<String> ids);

    /**
     * TemplateDates holds two dated-pair lists, one for task templates and one for templates.
     */
    TemplateDates fetchTemplateDates();

    List<Pair<String, Date>> fetchPlanDates();

    List<Plan2> fetchPlans(ArrayList<String> ids);

    List<Entitlement> fetchEntitlements(ArrayList<String> ids);

    List<Job> fetchJobs(ArrayList<String> ids);

    List<Ledger> fetchLedgerEntries(ArrayList<String> ids);

    List<Check> fetchActivities(ArrayList<String> ids);

    List<Login> fetchClients(ArrayList<String> ids);

    List<Device> fetchContracts(ArrayList<String> ids);

    /**
     * Takes Long ids, unlike the String-keyed fetch* members. fetchOwners, fetchStats,
     * fetchTrends, fetchMarkers, fetchIntervals and getVehicles do the same.
     */
    List<Rank> fetchRanks(ArrayList<Long> ids);

    /**
     * getEventsForDate and getVehicleChanges both return a ChangeSet for a since Date.
     */
    ChangeSet getEventsForDate(Date since);

    List<Owner> fetchOwners(ArrayList<Long> ids);

    ChangeSet getVehicleChanges(Date since);

    /**
     * Bucket holds four Pair<Long, Date> lists: groupStamps, ruleStamps, sanctionStamps and
     * typeStamps.
     */
    Bucket getWindow();

    List<Stat> fetchStats(ArrayList<Long> ids);

    List<Trend> fetchTrends(ArrayList<Long> ids);

    List<Marker> fetchMarkers(ArrayList<Long> ids);

    List<Interval> fetchIntervals(ArrayList<Long> ids);

    List<Pair<Long, Date>> getVehicleStateDates();

    List<Item> getVehicles(ArrayList<Long> ids);

    List<Pair<String, Date>> fetchStateDates(ArrayList<String> types);

    List<Milestone> fetchMilestones(ArrayList<String> ids);

    List<Account> getAccounts();

    Account getAccount(String language, String region);

    /**
     * Roles come back as Change records, which carry user fields (names, role id, affiliation,
     * language) and a String stateDate.
     */
    List<Change> fetchRoles(ArrayList<String> ids);

    /**
     * Visit types come back as Settings2 records, each listing its Option entries.
     */
    List<Settings2> fetchVisitTypes(ArrayList<String> ids);

    List<Pair<String, Date>> getStateDates();

    /**
     * Takes a Shift, whose location is a TrackPoint and whose times are the start, end and dateUtc
     * Dates.
     */
    boolean isValidShift(Shift incident);

    boolean respondToTask(String userId, long taskId, boolean accepted, Date at);

    /**
     * The argument order differs from respondToTask: here the Date comes before the long taskId. A
     * swap would still be rejected by the compiler because the two types differ.
     */
    boolean startTask(String userId, Date at, long taskId);

    /**
     * close is passed apart from the EventRequest, and EventResponse returns the server id as a
     * String.
     */
    EventResponse sendEventOccurrence(EventRequest request, boolean close);

    final class ResultFlag {
        /**
         * success is the only field, so the class conveys one yes-or-no answer.
         */
        public boolean success;
    }

    /**
     * The device's assignment: its guardroom and site, and the user signed on to it, if any.
     */
    final class Coupon {
        public String guardroomId;
        public String guardroomName;
        public String siteId;
        public String deviceName;
        public String userId;
    }

    /**
     * The answer to a sign-on. status is 0 on success; stateDate is when the password last
     * changed and active that it must be changed now.
     */
    final class Shipment {
        public int status;
        public String userId;
        public String login;
        /**
         * passwordBag here is raw bytes, while Profile.passwordBag is a SnapshotData object with
         * separate fields.
         */
        public byte[] passwordBag;
        public String firstname;
        public String lastname;
        public String roleId;
        public String affiliationId;
        public String languageId;
        public String guardroomId;
        public String authToken;
        public Date stateDate;
        public boolean active;
        /**
         * registration and pendingRegistration are separate fields: the Carrier may be null while
         * the boolean still holds a value.
         */
        public Carrier registration;
        public boolean pendingRegistration;
    }

    /**
     * A guardroom as the server lists it: its id and name.
     */
    final class Tag2 {
        public String id;
        public String name;
    }

    /**
     * A pending registration of the device: its name, guardroom id and name, and the date asked.
     */
    final class Carrier {
        public String title;
        public String subtitle;
        public String note;
        public Date createdDate;
    }

    /**
     * data holds the blob's whole contents in memory as a byte[].
     */
    final class StoredBlob {
        public String id;
        public String name;
        public Date date;
        public byte[] data;
    }

    /**
     * A training session as the server sends it: serverId is its number, id its guid.
     */
    final class Session {
        public long serverId;
        public String id;
        public Date scheduledDate;
        public Date stateDate;
        public String status;
        public String officerId;
        public String officerName;
        public String participantGuid;
        /**
         * A typed ArrayList<Preference>, so reading the courses needs no casts.
         */
        public ArrayList<Preference> courses;
    }

    /**
     * parentId is a primitive long and can never be null; order is an int.
     */
    final class LinkedEntry {
        public long id;
        public String name;
        public long parentId;
        public String type;
        public String value;
        public String description;
        public int order;
    }

    /**
     * items is a raw list, while the five state lists are typed pairs of String and Date.
     */
    final class Folder {
        public String id;
        public String name;
        public Date date;
        public ArrayList items;
        public List<Pair<String, Date>> attributeStates;
        public List<Pair<String, Date>> campaignStates;
        public List<Pair<String, Date>> categoryStates;
        public String hierarchyTypeId;
        public List<Pair<String, Date>> iconStates;
        public List<Pair<String, Date>> levelStates;
    }

    final class Label {
        public String id;
        public String name;
        public String color;
    }

    final class LogEntry {
        public long id;
        public String message;
        public Date date;
    }

    /**
     * Holds two payloads, data and extraData, as byte arrays, with a separate int size and an int
     * version.
     */
    final class Setting {
        public int version;
        public byte[] data;
        public boolean enabled;
        public Date date;
        public byte[] extraData;
        public int size;
    }

    /**
     * Profile nests a Setting, a SnapshotData passwordBag and a list of Token tags, so reading
     * password or tag details takes two steps.
     */
    final class Profile {
        public String userId;
        public String name;
        public Setting setting;
        public ArrayList items;
        public Date date;
        public String login;
        public SnapshotData passwordBag;
        public Date stateDate;
        public List<Token> tokens;
    }

    /**
     * How a user's password is kept: id the kind (1 SHA-1, 2 PBKDF2), data the hash, hash the
     * salt, revision the iteration count, createdDate when it last changed, flagged that it must
     * be changed.
     */
    final class SnapshotData {
        public int id;
        public byte[] data;
        public byte[] hash;
        public int revision;
        public Date createdDate;
        public boolean flagged;
    }

    /**
     * The privacy policy for one language and region: its date and compressed HTML text.
     */
    final class Record {
        /**
         * Inside DataStore, the simple name Record means this nested class, which hides
         * java.lang.Record on platforms that have one.
         */
        public String language;
        public String region;
        public Date stamp;
        public byte[] html;
    }

    /**
     * How often each course, event and round incident was used, by id.
     */
    final class Bundle2 {
        public ArrayList<Pair<String, Integer>> courseUsages;
        public ArrayList<Pair<String, Integer>> eventUsages;
        public ArrayList<Pair<String, Integer>> incidentUsages;
    }

    /**
     * A tag of the site: its id and reference, the object it stands for, its type and date.
     */
    final class Milestone {
        public String stripId;
        public String reference;
        public String objectId;
        public String stripType;
        public Date stateDate;
        public String extraOne;
        public String extraThree;
    }

    /**
     * When the lone-worker timer running on the server for this session goes off; null date for
     * none.
     */
    final class Expiry {
        public Date date;
    }

    /**
     * The user's training reminders, and those the user has still to acknowledge.
     */
    final class Lane {
        public ArrayList<Ruleset> reminders;
        public ArrayList<Ruleset> acks;
    }

    /**
     * One training reminder: its id, name, comment, location and date.
     */
    final class Ruleset {
        public String recordId;
        public String name;
        public String comment;
        public String location;
        public Date date;
    }

    /**
     * The push-to-talk channels the user may join, the default one, and the user's preemption
     * level.
     */
    final class Sequence {
        public String defaultChannelId;
        public ArrayList<Pin> pins;
        public int channelNumber;
    }

    /**
     * One push-to-talk channel: its id and name.
     */
    final class Pin {
        public String channelId;
        public String channelName;
    }

    /**
     * What changed since a date: the ids no longer active, and each active id with its date.
     */
    final class Group3 {
        public List<String> deletedIds;
        public List<Pair<String, Date>> datedEntries;
        /** The long ids that DateIndexHandler's reply carries after its dated entries. */
        public List<Long> values;
    }

    /**
     * An incident that may be reported during a round, with the tags that report it.
     */
    final class Ticket2 {
        public String id;
        public String name;
        public String priority;
        public boolean reportRequested;
        public Date date;
        /**
         * A typed ArrayList<Badge>, where each badge is an id and reference pair.
         */
        public ArrayList<Badge> strips;
    }

    /**
     * A tag of an incident: its id and reference.
     */
    final class Badge {
        public String stripId;
        public String reference;
    }

    /**
     * A tag that identifies a user: its id and reference.
     */
    final class Token {
        public String id;
        public String reference;
    }

    /**
     * Has the same two fields as Tag2, yet is a separate class, so the two do not convert into
     * each other.
     */
    final class Tag {
        public String id;
        public String name;
    }

    final class SubmitResult {
        public String message;
    }

    /**
     * startTime is a long and duration an int; their units are not stated here.
     */
    final class TimeSlot {
        public long startTime;
        public int duration;
    }

    final class Address {
        public String street;
        public String city;
        public String postalCode;
        public String country;
    }

    /**
     * Order holds createdAt as well as the startDateUtc and endDateUtc pair. Its customer, contact
     * and assignee ids are nullable Longs, while id is a String.
     */
    final class Order {
        public String id;
        public String number;
        public String status;
        public String type;
        public Date createdAt;
        public Date dueDate;
        public Position location;
        public Long customerId;
        public Long contactId;
        public TimeSlot timeSlot;
        public Long assigneeId;
        public ArrayList items;
        public String description;
        public String note;
        public String reference;
        public String comment;
        public Address address;
        public String source;
        public Date endDateUtc;
        public String endUserId;
        public String eventId;
        public List<Product> products;
        public Date startDateUtc;
        public String startUserId;
        public String title;
        public String loadedId;
    }

    /**
     * Visit nests a MessageInfo and a Position; status and priority are ints while type is a
     * String.
     */
    final class Visit {
        public String id;
        public int status;
        public String type;
        public int priority;
        public double amount;
        public Date date;
        public boolean completed;
        public String title;
        public String note;
        public Position location;
        public boolean synced;
        public boolean deleted;
        public boolean confirmed;
        public MessageInfo message;
    }

    final class MessageInfo {
        public String id;
        public String subject;
        public boolean read;
        public Date date;
        public String sender;
        public String recipient;
        public String body;
        public boolean sent;
        public boolean archived;
    }

    /**
     * Position, Coordinates, Location2 and Coords are distinct types. Position adds a Date to two
     * doubles, Location2 adds two Dates, and Coords holds two Strings.
     */
    final class Position {
        public double latitude;
        public double longitude;
        public Date date;
    }

    final class Notification {
        public String id;
        public String title;
        public Date date;
        public String body;
        public String type;
    }

    final class Option {
        public String id;
        public String name;
        public String customName;
        public boolean forCheckout;
        public boolean isMandatory;
        public boolean isVisitorCompany;
        public boolean isVisitorName;
        public boolean isVisitorPicture;
        public int rank;
        public List<Template> templates;
        public String type;
    }

    /**
     * Blank, Signal, Stub, Ping, Heartbeat, Noop, EmptyBody, Sentinel, EmptyResult and
     * Acknowledgement declare no fields.
     */
    final class Blank {}

    final class CustomerRecord {
        public String id;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String street;
        public String city;
        public String postalCode;
        public String country;
        public String company;
        public int status;
        public Date date;
        public ArrayList items;
    }

    final class StatusItem {
        public int code;
        public String message;
        public boolean resolved;
    }

    /**
     * entries maps String to String, with enabled and version travelling beside it.
     */
    final class Cache {
        public boolean enabled;
        public int version;
        public HashMap<String, String> entries;
    }

    final class UserInfo {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String role;
    }

    /**
     * Marker uses a primitive long id and is fetched by fetchMarkers with Long ids.
     */
    final class Marker {
        public long id;
        public String name;
        public String description;
        public int exclusionDays;
        public boolean isActive;
        public boolean isSendEmail;
        public boolean isWheelClamp;
        public Date stateDate;
    }

    /**
     * Packs file data (content, checksum, mimeType, path, url), audit dates and ids, an int
     * progressPercent and two dated-pair state lists into one class.
     */
    final class Document {
        public int version;
        public String id;
        public String name;
        public String type;
        public String mimeType;
        public String path;
        public String url;
        public String description;
        public byte[] content;
        public String checksum;
        public boolean encrypted;
        public Date date;
        public boolean uploaded;
        public DocumentInfo documentInfo;
        public String ownerId;
        public Date stateDate;
        public boolean active;
        public String auditorId;
        public String centerOfOperationId;
        public List<Pair<String, Date>> changeRecordStates;
        public Date closingDate;
        public String domainOfExpertiseId;
        public String eventOccurrenceId;
        public boolean isClosed;
        public List<Pair<String, Date>> nonComplianceStates;
        public String operationCategoryId;
        public Date plannedEndDate;
        public Date plannedStartDate;
        public int progressPercent;
        public String propertyId;
        public Date realEndDate;
        public Date realStartDate;
        public String vendorId;
    }

    final class DocumentInfo {
        public String id;
        public String author;
        public String title;
        public Date date;
    }

    final class ChangeSet {
        public ArrayList added;
        public ArrayList updated;
        public ArrayList removed;
        public int combinableDays;
        public boolean isActive;
        public String name;
        public List<Long> removedIds;
        public long rowId;
        public List<Pair<Long, Date>> stamps;
        public Date stateDate;
    }

    final class Album {
        public String id;
        public String name;
        public Date date;
        public ArrayList items;
    }

    final class Alias {
        public String id;
        public String name;
    }

    final class Team {
        public String id;
        public String name;
        public Date date;
        public ArrayList members;
    }

    final class Counter {
        public String id;
        public String name;
        public int count;
        public long timestamp;
    }

    final class HistoryEntry {
        public String id;
        public Date date;
        public String action;
    }

    final class Survey {
        public String id;
        public String title;
        public String description;
        public String type;
        public boolean completed;
        public Date date;
        public ArrayList questions;
    }

    final class Question {
        public String id;
        public String text;
        public int order;
        public String type;
        public String answer;
    }

    final class Product {
        public String id;
        public String name;
        public String description;
        public String category;
        public int quantity;
        public int minQuantity;
        public ArrayList variants;
        public Date date;
        public boolean active;
        public Integer price;
        public boolean deleted;
        public boolean attachmentFlag;
        public String attachmentKey;
        public boolean boolValue;
        public Date dateValue;
        public Discount discount;
        public String fieldId;
        public boolean flag;
        public boolean imageFlag;
        public Location2 location;
        public boolean mediaUploaded;
        public String mediaUrl;
        public double numberFallback;
        public int numberKind;
        public double numberValue;
        public String pictureKey;
        public String textValue;
        public Date timestamp;
        public String value;
        public int valueType;
        public String videoName;
        public int kind;
        public int intValue;
        public Date timeValue;
        public double doubleValue;
    }

    final class Site {
        public String id;
        public String name;
        public String description;
        public String type;
        public int status;
        public String address;
        public String city;
        public String phone;
        public Position position;
        public Double radius;
        public Integer capacity;
    }

    final class Checklist {
        public String id;
        public String title;
        public String type;
        public boolean completed;
        public Date date;
        public ArrayList items;
    }

    final class Trip {
        public String id;
        public Date date;
        public String name;
        public String origin;
        public String destination;
        public TrackPoint trackPoint;
        public boolean finished;
        public boolean synced;
    }

    final class Reference {
        public String id;
        public String name;
    }

    final class Assignment {
        public String id;
        public int status;
        public String title;
        public String description;
        public String type;
        public boolean urgent;
        public String assigneeId;
        public Date dueDate;
        public boolean completed;
        public String note;
        public boolean deleted;
        public ArrayList tasks;
        public ArrayList attachments;
        public ArrayList comments;
    }

    final class Permission {
        public int level;
        public String name;
        public boolean canRead;
        public boolean canWrite;
        public boolean canDelete;
        public boolean canShare;
    }

    final class Section {
        public String id;
        public int order;
        public String title;
        public int level;
        public ArrayList items;
        public String description;
    }

    final class FormField {
        public String id;
        public int order;
        public String label;
        public String type;
        public boolean required;
        public boolean readOnly;
        public int maxLength;
        public String defaultValue;
        public String hint;
        public String value;
        public Integer minValue;
        public ArrayList options;
        public String format;
        public ArrayList rules;
    }

    final class Rank {
        public long id;
        public String name;
        public int position;
        public int consideredCount;
        public Date date;
        public Long sanctionId;
        public long vehicleId;
        public long violationTypeId;
        public Coords coords;
    }

    /**
     * Mapping, Property and Pairing each hold key and value Strings and nothing else.
     */
    final class Mapping {
        public String key;
        public String value;
    }

    /**
     * The answer to a shift start: the shift as the server now holds it.
     */
    final class Wrapper {
        public Schedule schedule;
    }

    final class Identifier {
        public String value;
    }

    final class Approval {
        public Period period;
        public Signature requestedBy;
        public Signature reviewedBy;
        public Signature approvedBy;
        public Signature closedBy;
        public ArrayList entries;
    }

    final class Signature {
        public String userId;
        public String name;
        public Date date;
    }

    /**
     * Period has both start/end and startDate/endDate, plus submitted and stateDate, all as
     * separate Date fields.
     */
    final class Period {
        public Date start;
        public Date end;
        public Date submitted;
        public String status;
        public Date endDate;
        public String id;
        public String personId;
        public Date startDate;
        public Date stateDate;
        public String visitTypeId;
    }

    final class Booking {
        public String id;
        public String resourceId;
        public Date date;
        public TimeSlot timeSlot;
        public String note;
        public int breakDuration;
        public boolean bucketable;
        public boolean mandatory;
        public String name;
        public Date stateDate;
    }

    final class BookingResult {
        public boolean success;
        public String message;
    }

    final class Person {
        public String id;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String role;
    }

    final class Subscription {
        public String id;
        public String topic;
        public String channel;
        public boolean active;
        public boolean muted;
        public String courseType;
        public Integer gpsTrackingInterval;
        public int maxDuration;
        public String memo;
        public int minStripNumber;
        public String name;
        public String stateDate;
        public List<Plan> strips;
        public boolean trackGpsPositions;
    }

    /**
     * The server's answer to a training session being accepted, started or abandoned: whether it
     * went through, and the session's status and state date.
     */
    final class Release {
        public boolean acquired;
        public String status;
        public Date stateDate;
    }

    final class Comment {
        public String id;
        public String authorId;
        public String authorName;
        public String text;
        public String type;
        public String parentId;
        public Date date;
        public String dateText;
        public String name;
        public List<Note> notes;
    }

    final class Signal {}

    /**
     * Reminder carries date, scheduledDate and scheduledDateUtc as three distinct Date fields.
     */
    final class Reminder {
        public String id;
        public String title;
        public int minutes;
        public boolean enabled;
        public boolean repeat;
        public Date date;
        public String name;
        public Date scheduledDateUtc;
        public String type;
        public String objectId;
        public String key;
        public Date scheduledDate;
    }

    final class Stub {}

    final class Ping {}

    /**
     * A lone-worker alarm: its feature type and its alert time in POSIX seconds.
     */
    final class Range {
        public int type;
        public int value;
    }

    /**
     * stateDate is a String here and persistentId an int. objectName, guardroomName and subForms
     * sit beside the calendar fields in one class.
     */
    final class Event {
        public String id;
        public Date start;
        public Date end;
        public String title;
        public String description;
        public String location;
        public String organizer;
        public String type;
        public String status;
        public String category;
        public String color;
        public String note;
        public ArrayList attendees;
        public boolean active;
        public List<Quota> authorizations;
        public boolean autoOpen;
        public boolean canStandby;
        public List<String> instructionIds;
        public String name;
        public int persistentId;
        public String roleId;
        public String stateDate;
        public List<Group> subForms;
        public String objectName;
        public String guardroomName;
    }

    /**
     * value is a nullable Long, so a count may be absent rather than zero.
     */
    final class CountResult {
        public Long value;
    }

    final class Coordinates {
        public double latitude;
        public double longitude;
    }

    final class Caption {
        public String id;
        public String text;
    }

    /**
     * Delivery mixes a long id and orderId with String driverId and vehicleId, and keeps
     * coordinates as a Coordinates pair of doubles.
     */
    final class Delivery {
        public int volume;
        public Date pickedUpAt;
        public Date cancelledAt;
        public String cancelReason;
        public Date updatedAt;
        public String driverId;
        public String vehicleId;
        public ArrayList items;
        public ArrayList photos;
        public ArrayList events;
        public boolean synced;
        public long id;
        public long orderId;
        public String number;
        public int status;
        public String senderName;
        public String senderPhone;
        public String recipientName;
        public String recipientPhone;
        public String street;
        public String city;
        public Coordinates coordinates;
        public String postalCode;
        public int priority;
        public String description;
        public String note;
        public String reference;
        public String trackingCode;
        public String carrier;
        public String signedBy;
        public String photoPath;
        public Date createdAt;
        public Date scheduledAt;
        public Date deliveredAt;
        public int attempts;
        public int weight;
        public int packageCount;
    }

    final class Route {
        public long id;
        public String name;
        public String description;
        public String driverId;
        public ArrayList stops;
    }

    final class Stop {
        public long id;
        public String name;
        public String address;
        public int status;
        public Date arrivedAt;
        public Date departedAt;
        public String contactName;
        public String contactPhone;
        public String street;
        public String city;
        public String postalCode;
        public Coordinates coordinates;
        public String note;
        public int sequence;
        public int duration;
        public String reference;
    }

    final class StopState {
        public long id;
        public String code;
        public int status;
        public boolean visited;
        public boolean skipped;
    }

    /**
     * Shift keeps start, end and dateUtc as Dates and location as a TrackPoint; number is an int.
     */
    final class Shift {
        public int number;
        public Date start;
        public Date end;
        public String comment;
        public Date dateUtc;
        public String inspectionId;
        public TrackPoint location;
        public boolean mediaUploaded;
        public String mediaUrl;
        public boolean signatureFlag;
        public String signatureKey;
    }

    final class Tour {
        public long id;
        public String name;
        public Date start;
        public Date end;
        public Date startedAt;
        public Date finishedAt;
        public boolean started;
        public boolean finished;
        public ArrayList routes;
        public ArrayList stops;
        public ArrayList deliveries;
        public Vehicle vehicle;
        public Driver driver;
        public Shift shift;
        public ArrayList events;
        public ArrayList notes;
    }

    final class Flag2 {
        public boolean enabled;
        public String text;
    }

    final class Driver {
        public long id;
    }

    final class Vehicle {
        public long id;
        public int capacity;
        public String plate;
        public String name;
    }

    final class Parcel {
        public long id;
        public String barcode;
        public String type;
        public String description;
        public String status;
        public Date date;
    }

    /**
     * stopId is a primitive long and deliveryId a nullable Long; quantity, damaged and missing are
     * int counts.
     */
    final class ScanRecord {
        public long id;
        public String barcode;
        public long stopId;
        public Long deliveryId;
        public int status;
        public Date date;
        public int quantity;
        public int damaged;
        public int missing;
        public String note;
        public String photoPath;
        public ArrayList items;
    }

    final class Code {
        public String id;
        public String serverId;
        public int number;
        public String text;
    }

    final class UserSettings {
        public String id;
        public String name;
        public boolean notifications;
        public boolean sound;
        public boolean vibration;
        public boolean darkMode;
        public boolean autoSync;
        public boolean wifiOnly;
        public boolean location;
        public String language;
        public String theme;
        public String timezone;
        public boolean synced;
        public Date date;
        public ArrayList items;
    }

    final class Rule {
        public long id;
        public int type;
        public String pictureUrl;
        public String data;
        public int priority;
        public boolean enabled;
        public String condition;
        public boolean required;
        public boolean visible;
        public boolean editable;
        public String action;
        public ArrayList targets;
        public boolean inherited;
    }

    final class Template {
        public String id;
        public String name;
        public boolean active;
        public int version;
        public String type;
        public String content;
        public String category;
        public ArrayList fields;
        public String description;
        public String customListId;
        public String imageCanvasUrl;
        public List<CaptionItem> items;
        public boolean mandatory;
        public int rank;
        public String tag;
    }

    final class Quantity {
        public String id;
        public String unit;
        public int amount;
    }

    final class PendingChanges {
        public ArrayList created;
        public ArrayList updated;
        public ArrayList deleted;
        public ArrayList failed;
    }

    final class Reading {
        public long id;
        public String name;
        public int value;
        public boolean valid;
        public Date date;
    }

    final class Attachment {
        public long id;
        public long ownerId;
        public String name;
        public String path;
        public String mimeType;
        public boolean uploaded;
        public Date date;
    }

    final class Inspection {
        public long id;
        public String name;
        public String result;
        public int score;
        public boolean passed;
        public boolean signed;
        public boolean closed;
        public Date date;
    }

    /**
     * sourceId is a primitive long, while targetId and batchId are nullable Longs.
     */
    final class Transfer {
        public String id;
        public long sourceId;
        public Long targetId;
        public Long batchId;
        public int quantity;
        public int status;
        public boolean completed;
        public Date date;
        public String materialState;
        public String notes;
        public String name;
        public String reference;
        public Date stateDate;
    }

    /**
     * mapLocationLeftPercent and mapLocationTopPercent are nullable Doubles, and location is a
     * Coords, whose fields are Strings.
     */
    final class Customer {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String address;
        public String note;
        public Date date;
        public boolean active;
        public List<String> attributeIds;
        public String campaignCategoryId;
        public String campaignMapId;
        public String comment;
        public boolean elementActive;
        public ArrayList<Pair<String, Date>> inspectionStates;
        public String locationComment;
        public Double mapLocationLeftPercent;
        public Double mapLocationTopPercent;
        public String photoUrl;
        public Date stateDate;
        public Coords location;
    }

    /**
     * amount is a long and invoiceId a nullable Long; payer is a Contact.
     */
    final class Payment {
        public long id;
        public long orderId;
        public long amount;
        public Long invoiceId;
        public Contact payer;
        public Date date;
        public int status;
        public int accessLevel;
        public boolean canView;
        public String objectId;
    }

    final class Console {
        public Customer customer;
    }

    final class PaymentResult {
        public Long id;
    }

    final class ChangesSince {
        public ArrayList updated;
        public ArrayList deleted;
    }

    final class ModifiedItems {
        public ArrayList updated;
        public ArrayList deleted;
    }

    final class Incident {
        public String id;
        public int severity;
        public String title;
        public String description;
        public String category;
        public boolean resolved;
        public String reporterId;
        public String location;
        public boolean urgent;
        public Date date;
    }

    /**
     * Project mixes plain project fields with many alarm Strings, an int alarmTypeFlags, and both
     * scheduled and done occurrence counts.
     */
    final class Project {
        public long id;
        public String name;
        public Date start;
        public Date end;
        public int status;
        public String owner;
        public String description;
        public Date updatedAt;
        public Client client;
        public ArrayList members;
        public ArrayList tasks;
        public String alarmAccessCode;
        public String alarmCentral;
        public String alarmCodeArm;
        public String alarmCodeDisarm;
        public String alarmDescription;
        public String alarmKeyboardLocation;
        public String alarmLocation;
        public Date alarmReceiveDate;
        public String alarmReceivedBy;
        public String alarmResetCode;
        public String alarmSystem;
        public int alarmTypeFlags;
        public List<Name> attachedItems;
        public boolean closed;
        public Location2 coordinates;
        public String customerName;
        public int durationSeconds;
        public Date lastPerformingStartDate;
        public int rank;
        public Date scheduledEndDate;
        public int scheduledOccurrenceCount;
        public Date scheduledStartDate;
        public List<String> selectedIds;
        public String siteAddress;
        public String siteName;
        public String sitePhone;
        public String summary;
        public List<String> tags;
        public String type;
        public List<String> memberIds;
        public long contractId;
        public Date realStartDate;
        public Date realEndDate;
        public int doneOccurrenceCount;
    }

    final class IncidentResult {
        public Incident incident;
    }

    final class CheckIn {
        public String id;
        public Integer status;
        public String note;
        public Position position;
        public boolean manual;
    }

    final class Rating {
        public String id;
        public String subjectId;
        public Integer score;
        public String comment;
    }

    final class Client {
        public String id;
        public String name;
        public String code;
    }

    final class Owner {
        public String id;
        public String name;
        public String colorName;
        public String displayLicensePlate;
        public String makeName;
        public String modelName;
        public String personId;
        public Date stateDate;
        public long vehicleId;
    }

    final class Property {
        public String key;
        public String value;
    }

    final class Ticket {
        public long id;
        public String title;
        public Date createdAt;
        public Date dueDate;
        public String description;
        public String category;
        public int status;
        public String priority;
        public String reporterId;
        public Integer estimate;
        public Client client;
        public ArrayList comments;
        public ArrayList attachments;
        public Owner owner;
        public String resolution;
        public Date closedAt;
        public ArrayList history;
        public String source;
        public Date expirationTime;
        public String message;
    }

    final class Lease {
        public String id;
        public String tenant;
        public String unit;
        public Date start;
        public Date end;
        public Date signed;
        public boolean active;
        public String name;
        public String parentId;
        public Date stateDate;
    }

    final class Wrapper2 {
        public Owner owner;
    }

    final class Penalty {
        public boolean success;
        public String passwordHash;
        public int errorCode;
        public String errorMessage;
    }

    final class OrderResult {
        public Order order;
    }

    final class ApiResponse {
        public int statusCode;
        public String body;
    }

    final class LoginResult {
        public boolean success;
        public int code;
        public String token;
        public String message;
    }

    final class Heartbeat {}

    final class Noop {}

    final class Link {
        public String id;
        public String url;
        public String name;
        public String value;
    }

    final class Page {
        public ArrayList items;
        public String cursor;
        public int total;
    }

    final class Entry {
        public String id;
        public String name;
        public String value;
        public String unit;
        public String comment;
        public Date date;
        public String authorizationType;
        public String personCompany;
        public String personId;
        public String personType;
        public String userId;
    }

    final class SyncTime {
        public Date date;
    }

    final class Pool {
        public boolean success;
        public int version;
        public HashMap values;
        public List<Pair<String, Date>> allowances;
        public List<Pair<String, Date>> buckets;
        public List<Pair<String, Date>> templates;
    }

    final class Company {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String address;
        public String website;
    }

    final class Pairing {
        public String key;
        public String value;
    }

    final class Meeting {
        public String id;
        public String title;
        public String description;
        public String location;
        public String organizer;
        public boolean online;
        public boolean cancelled;
        public Date date;
        public ArrayList participants;
        public ArrayList agenda;
    }

    final class Appointment {
        public String id;
        public String title;
        public Date date;
        public String location;
        public String note;
        public boolean confirmed;
        public boolean cancelled;
    }

    final class Flag {
        public String id;
        public String name;
        public String value;
        public boolean enabled;
    }

    final class Query {
        public ArrayList ids;
        public Date since;
        public String type;
        public String status;
        public String text;
    }

    final class Device {
        public String id;
        public String name;
        public String model;
        public String os;
        public boolean active;
        public String activityId;
        public String clientId;
        public String contractId;
        public Date stateDate;
    }

    final class BulkUpdate {
        public ArrayList ids;
        public Date date;
        public String status;
        public String userId;
        public String comment;
    }

    final class Contact {
        public String code;
        public String name;
        public String region;
    }

    final class Proof {
        public String id;
        public Date date;
        public String note;
        public Contact signer;
        public Position position;
        public Date signedAt;
    }

    final class SaveResult {
        public String id;
    }

    final class MasterData {
        public ArrayList users;
        public ArrayList teams;
        public ArrayList sites;
        public ArrayList products;
        public ArrayList templates;
        public ArrayList rules;
        public ArrayList settings;
    }

    final class Favorite {
        public String id;
        public String itemId;
        public boolean active;
        public Date date;
    }

    final class Share {
        public String id;
        public String name;
        public boolean active;
        public Date stateDate;
    }

    final class Bookmark {
        public String id;
        public String url;
        public boolean pinned;
        public Date date;
    }

    final class Review {
        public String id;
        public String fieldCheckListId;
        public String authorId;
        public String text;
        public boolean approved;
        public Date scheduledDateUtc;
    }

    final class Like {
        public String id;
        public String itemId;
        public boolean liked;
        public Date date;
    }

    final class Translation {
        public String key;
        public String language;
        public String text;
    }

    /**
     * One course of a training session: serverId is its number, id its guid.
     */
    final class Preference {
        public long serverId;
        public String id;
        public long courseId;
        public String courseGuid;
        public String courseTitle;
        public String courseDescription;
        public int durationMinutes;
    }

    final class Contract {
        public String id;
        public String number;
        public Date createdAt;
        public Date start;
        public Date end;
        public Date signedAt;
        public Date renewedAt;
        public boolean active;
        public String title;
        public String description;
        public String customerId;
        public String supplierId;
        public String type;
        public String status;
        public String currency;
        public int value;
        public ArrayList items;
        public ArrayList documents;
        public boolean archived;
        public Date updatedAt;
        public String addressLine1;
        public String addressLine2;
        public String addressLine3;
    }

    final class Membership {
        public String id;
        public String groupId;
        public String userId;
        public boolean admin;
        public Date date;
    }

    /**
     * amount is a String, not a number, and both coords (a Coords) and location (a Location2)
     * travel with it.
     */
    final class Transaction {
        public String id;
        public Date date;
        public String type;
        public String amount;
        public String currency;
        public String account;
        public String note;
        public String roundServerId;
        public String stripId;
        public Coords coords;
        public Location2 location;
        public Date timestamp;
    }

    final class Key2 {
        public String value;
    }

    final class Article {
        public String id;
        public String title;
        public Date date;
        public String author;
        public String summary;
        public String body;
        public String category;
        public String url;
        public String imageUrl;
        public String language;
        public String source;
        public boolean published;
        public String keywords;
        public ArrayList comments;
        public boolean featured;
        public Date updatedAt;
        public boolean active;
        public List<Pair2> events;
        public String instruction;
        public String name;
        public List<Entry> permissions;
        public String reference;
        public boolean signatureRequired;
        public Date stateDate;
        public String type;
    }

    final class Category {
        public String id;
        public ArrayList items;
        public ArrayList children;
        public String auditorId;
        public ArrayList<String> centerOfOperationIds;
        public ArrayList<String> domainOfExpertiseIds;
    }

    final class Chat {
        public String id;
        public String senderId;
        public String recipientId;
        public String text;
        public boolean read;
        public Date sentAt;
        public String type;
        public boolean delivered;
        public Date readAt;
    }

    /**
     * translations holds two Strings per entry as Pair<String, String>.
     */
    final class Account {
        public String id;
        public boolean active;
        public String username;
        public String email;
        public boolean verified;
        public String role;
        public boolean locked;
        public boolean admin;
        public String displayName;
        public Date date;
        public String language;
        public String region;
        public Date stateDate;
        public List<Pair<String, String>> translations;
    }

    final class SyncBundle {
        public ArrayList items;
        public ArrayList links;
        public ArrayList files;
    }

    final class ReadMark {
        public String id;
        public String itemId;
        public boolean read;
        public Date date;
    }

    final class Follow {
        public String id;
        public String targetId;
        public boolean following;
        public Date date;
    }

    final class Invite {
        public String id;
        public String name;
        public String reportId;
        public boolean active;
        public Date stateDate;
    }

    final class Vote {
        public String categoryId;
        public String name;
        public boolean active;
        public Date stateDate;
    }

    final class LookupResult {
        public String value;
    }

    /**
     * The user's action logs: an activity log is an Article3, a break log an Article2. Both hold
     * the same fields but are separate subclasses, so code that reads a getRecords result uses
     * instanceof to tell them apart.
     */
    final class Article3 extends Base {
        public String logId;
        public String action;
        public Date startDate;
        public Date endDate;
        public Date stateDate;
    }

    final class Article2 extends Base {
        public String logId;
        public String action;
        public Date startDate;
        public Date endDate;
        public Date stateDate;
    }

    /**
     * Base declares no members, so nothing can be read from a getRecords element without a cast
     * to a subclass. Declaring it after its subclasses is legal because member types are visible
     * throughout the enclosing body.
     */
    abstract class Base {}

    /**
     * A new action on an audit non-compliance: its comment, picture and video, who it is
     * assigned to.
     */
    final class Alert {
        public String auditCode;
        public boolean flagged;
        public String label;
        public String contentType;
        public boolean hasData;
        public String remoteUrl;
        public boolean uploaded;
        public boolean active;
        public String note;
        public Date createdDate;
    }

    final class Report {
        public String id;
        public String title;
        public String type;
        public String authorId;
        public Date date;
        public ArrayList rows;
        public Schedule schedule;
        public Metric postMetric;
        public Metric breakMetric;
        public Metric trainingMetric;
        public Metric xRayMetric;
        public ArrayList<BreakBucket> breakBuckets;
    }

    /**
     * The user's shift: its scheduled start and end, when it really started and in which
     * guardroom.
     */
    final class Schedule {
        public Date scheduledStart;
        public Date scheduledEnd;
        public Date realStart;
        public String guardroomId;
    }

    /**
     * One running activity of the shift (post, break, training or rotation): its kind, start and,
     * for a break, its template.
     */
    final class Metric {
        public String kind;
        public Date startDate;
        public String templateId;
    }

    /**
     * A break bucket already used in the current shift, by its template.
     */
    final class BreakBucket {
        public String breakBucketTemplateId;
    }

    final class Size {
        public int width;
        public int height;
    }

    final class Post {
        public String id;
        public String authorId;
        public Date date;
        public String title;
        public String body;
        public boolean pinned;
        public ArrayList attachments;
        public String category;
        public boolean locked;
        public boolean hidden;
        public boolean deleted;
        public boolean active;
        public List<String> attributeIds;
        public String campaignIconId;
        public Long eventPersistentId;
        public String instructionId;
        public String name;
        public String periodicity;
        public int periodicityCount;
        public Date stateDate;
    }

    final class Count {
        public String name;
        public int count;
        public int carbonCopy;
        public String mailUserId;
    }

    final class Timesheet {
        public String id;
        public Date start;
        public Date end;
        public Date breakStart;
        public Date breakEnd;
        public String status;
        public String comment;
    }

    final class Feature {
        public String id;
        public String name;
        public String description;
        public String value;
        public Boolean enabled;
    }

    final class FeatureResult {
        public Feature feature;
    }

    final class EmptyBody {}

    final class Sentinel {}

    final class Snapshot {
        public ArrayList orders;
        public ArrayList tasks;
        public ArrayList visits;
        public ArrayList notes;
        public String version;
        public ArrayList files;
    }

    final class Measurement {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public String unit;
        public Integer value;
        public String source;
        public String comment;
        public Long deviceId;
        public ArrayList samples;
    }

    final class Activity {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public String description;
    }

    final class StatusChange {
        public String id;
        public Date date;
        public boolean synced;
        public String status;
        public String reason;
    }

    final class Observation {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public String text;
        public ArrayList photos;
    }

    /**
     * latitude and longitude are nullable Doubles, unlike the primitive doubles in recordLocation.
     * tags is a typed List<String>, while photos is a raw ArrayList.
     */
    final class FieldReport {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public String title;
        public String description;
        public String category;
        public String address;
        public boolean urgent;
        public String reporterId;
        public Double latitude;
        public Double longitude;
        public List<String> tags;
        public Contact contact;
        public ArrayList photos;
    }

    final class ShiftRecord {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public Date start;
        public Date end;
        public Date breakStart;
        public Date breakEnd;
        public String comment;
    }

    final class Certificate {
        public String id;
        public String name;
        public String issuer;
        public String number;
        public Date expiresAt;
    }

    final class OrderEvent {
        public String id;
        public Date date;
        public String type;
        public String description;
        public Date updatedAt;
        public Order order;
        public ArrayList items;
    }

    final class Invitation {
        public String id;
        public String email;
        public String role;
        public boolean accepted;
        public Date date;
    }

    final class Expense {
        public String id;
        public Date date;
        public boolean synced;
        public String type;
        public String amount;
        public String currency;
        public String description;
    }

    final class Acknowledgement {}

    final class Language {
        public String code;
        public String name;
        public String region;
        public String script;
    }

    final class Revision {
        public String id;
        public String author;
        public Date date;
        public String bunchId;
        public boolean longLoan;
        public boolean lost;
        public Date startDate;
        public String takerPersonId;
        public String takerUserId;
    }

    /**
     * planId is a nullable Long and value a nullable Integer.
     */
    final class Score {
        public Long planId;
        public String id;
        public String name;
        public Integer value;
        public Date date;
    }

    final class Supplier {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String address;
        public String code;
        public boolean active;
        public Date date;
    }

    final class WorkItems {
        public ArrayList open;
        public ArrayList closed;
    }

    final class Course {
        public String id;
        public String title;
        public String description;
        public int duration;
        public int level;
        public ArrayList lessons;
        public boolean completed;
        public Date date;
    }

    final class Lesson {
        public String id;
        public String title;
        public String content;
        public boolean completed;
        public String videoUrl;
        public String type;
        public int order;
        public boolean locked;
        public Date date;
    }

    final class Campaign {
        public String id;
        public String name;
        public Date start;
        public Date end;
        public Date createdAt;
        public Date publishedAt;
        public ArrayList targets;
        public boolean active;
        public Date updatedAt;
        public List<String> markedIds;
        public List<String> participantIds;
        public Date scheduledEndDate;
        public Date scheduledStartDate;
        /**
         * The only field in Campaign typed from another package, app.model2.TimeWindow, written
         * fully qualified.
         */
        public app.model2.TimeWindow timeWindow;
        public long tripId;
        public Date realStartDate;
        public Date realEndDate;
        public boolean checkMaterialStart;
        public boolean checkMaterialEnd;
        public Rule rule;
        public Limit limit;
        public List<Project> projects;
        public List<Session2> materials;
        public List<Asset> assets;
    }

    final class Task {
        public String id;
        public String title;
        public String description;
        public Date dueDate;
        public String assigneeId;
        public Date completedAt;
        public boolean done;
        public Date updatedAt;
        public String occurrenceId;
        public Date startDate;
        public Date overdueDate;
        public String eventId;
        public String eventName;
        public String eventType;
        public String eventCategory;
        public String startUserId;
        public String firstName;
        public String lastName;
        public String affiliationId;
        public String customFieldValue;
        public List<Product> products;
    }

    final class License {
        public String id;
        public String name;
        public String key;
        public String type;
        public Date expiresAt;
    }

    final class Inbox {
        public ArrayList messages;
        public ArrayList notifications;
        public boolean active;
        public List<String> categoryIds;
        public String id;
        public String name;
        public Date stateDate;
        public String status;
    }

    final class Collection2 {
        public ArrayList categories;
        public ArrayList products;
        public ArrayList prices;
        public List<Pair<String, Date>> activities;
        public List<Pair<String, Date>> clients;
        public List<Pair<String, Date>> contracts;
    }

    final class Statistic {
        public String id;
        public boolean complete;
        public Date date;
        public String name;
        public int total;
        public int done;
        public int failed;
        public int skipped;
        public String comment;
    }

    final class Progress {
        public String id;
        public boolean complete;
        public Date date;
        public int total;
        public int done;
        public int failed;
    }

    final class EmptyResult {}

    final class Receipt {
        public boolean success;
        public String id;
        public Date date;
        public String number;
        public String customer;
        public String total;
        public String currency;
        public String paymentMethod;
        public String note;
    }

    final class Playlist {
        public String id;
        public String name;
        public String description;
        public String ownerId;
        public boolean shared;
        public ArrayList items;
        public ArrayList followers;
        public boolean archived;
        public Date date;
    }

    final class AuditEntry {
        public Date date;
        public long userId;
        public String action;
        public String target;
        public String details;
    }

    final class Claim {
        public String id;
        public String title;
        public String status;
        public String description;
        public Supplier supplier;
        public Incident incident;
    }

    final class ClaimResult {
        public Claim claim;
    }

    final class Place {
        public String id;
        public String name;
        public String address;
        public Position position;
        public Date date;
    }

    final class Attempt {
        public boolean active;
        public String firstname;
        public String id;
        public String lastname;
        public Date stateDate;
    }

    final class Bucket {
        public List<Pair<Long, Date>> groupStamps;
        public List<Pair<Long, Date>> ruleStamps;
        public List<Pair<Long, Date>> sanctionStamps;
        public List<Pair<Long, Date>> typeStamps;
    }

    final class Cart {
        public String actionType;
        public String auditorId;
        public String fieldName;
        public String fromValue;
        public String id;
        public Date stateDate;
        public String toValue;
    }

    final class Change {
        public boolean active;
        public String affiliationId;
        public String firstname;
        public String id;
        public String languageId;
        public String lastname;
        public String roleId;
        public String stateDate;
    }

    final class Channel {
        public String anomalyId;
        public String closeComment;
        public String comment;
        public Date stateDate;
        public String status;
    }

    final class Check {
        public boolean active;
        public String activityId;
        public String activityName;
        public Date stateDate;
    }

    final class Config {
        public String accessCode;
        public boolean allowed;
        public String companyName;
        public String firstName;
        public String id;
        public boolean isRecurrentVisitor;
        public String lastName;
        public String pictureUrl;
        public Date stateDate;
        public int type;
    }

    final class ContactInfo {
        public String comment;
        public String email;
        public String name;
        public String phone;
    }

    final class Deal {
        public List<Channel> anomalies;
        public String campaignElementId;
        public Date completedDate;
        /**
         * eventData is a whole Order, and anomalies a list of Channel records.
         */
        public Order eventData;
        public String inspectionId;
        public String occurrenceId;
        public Date stateDate;
    }

    final class Department {
        public String id;
        public int rank;
        public String value;
    }

    final class Detail {
        public int direction;
        public String employeeId;
        public Date endDate;
        public List<Quote> extraList;
        public String id;
        public List<Tier> itemList;
        public Date startDate;
        public Date stateDate;
        public Contract visitDetails;
        public String visitTypeId;
        public String visitorId;
    }

    /**
     * The audit non-compliance raised with an answer: its topic (fieldType), comment (appForm),
     * vendor assignment (appPerson), assigned auditor (done), date, picture and video.
     */
    final class Discount {
        public String appForm;
        public boolean appPerson;
        public String done;
        public String fieldType;
        public boolean imageUploaded;
        public String imageUrl;
        public boolean mediaUploaded;
        public String mediaUrl;
        public Date sentDate;
    }

    final class Employee {
        public List<Vendor> conditionalPostOrders;
        public Integer customFieldOrder;
        public String customListId;
        public String fieldType;
        public String id;
        public String imageId;
        public List<Department> items;
        public boolean mandatoryForClosing;
        public boolean mandatoryForFollowUp;
        public String name;
        public String nonComplianceTopicId;
        public int persistentId;
        public int rank;
        public String tag;
    }

    final class Entitlement {
        public boolean active;
        public Date completeDate;
        public String id;
        public String missionOccurrenceId;
        public String missionTaskTemplateId;
        public String skipComment;
        public Date skipDate;
        public Date stateDate;
    }

    final class Estimate {
        public Integer gsocColor;
        public String id;
        public String name;
        public String stateDate;
    }

    final class Event2 {
        public String actionAuditorId;
        public Date actionDate;
        public boolean active;
        public String awsVideo;
        public String comment;
        public String id;
        public boolean isPrivate;
        public String pictureUrl;
        public Date stateDate;
    }

    final class EventRequest {
        public String auditId;
        public ContactInfo contact;
        public String details;
        public Date endDate;
        public String eventId;
        /**
         * keyValue is typed Counter, and status and linkedContent are nullable Longs.
         */
        public Counter keyValue;
        public Long linkedContent;
        public String linkedItemCode;
        public Location2 location;
        public String notes;
        public String occurrenceId;
        public List<Product> products;
        public String siteId;
        public Date startDate;
        public Long status;
        public String summary;
        public Long taskStepId;
        public String templateId;
    }

    final class EventResponse {
        public String serverId;
    }

    final class Feedback {
        public boolean active;
        public String campaignId;
        public String id;
        public Date plannedEndDate;
        public Date plannedStartDate;
        public Date realEndDate;
        public Date realStartDate;
        public Date stateDate;
        public String status;
    }

    final class Grant {
        public boolean active;
        public List<String> bunchReferences;
        public String comment;
        public List<Hold> holds;
        public String id;
        public boolean installed;
        public String name;
        public String reference;
        public Date stateDate;
    }

    final class Group {
        public List<Employee> fields;
        public String id;
        public String name;
        public int persistentId;
        public int rank;
        public String visibilityCondition;
    }

    final class Hold {
        public String comment;
        public Date date;
        public String id;
        public String level1;
        public String level2;
        public String level3;
        public String level4;
        public String level5;
    }

    final class Index {
        public ArrayList<Pair<String, Date>> centerOfOperations;
        /**
         * domainOfExpertiseOperationCategories holds Thread triples and
         * nonComplianceTopicPropertyVendors holds Stamp triples, each made of three Strings.
         */
        public ArrayList<Thread> domainOfExpertiseOperationCategories;
        public ArrayList<Pair<String, Date>> domainsOfExpertise;
        public ArrayList<Stamp> nonComplianceTopicPropertyVendors;
        public ArrayList<Pair<String, Date>> operationCategories;
        public ArrayList<Pair<String, Date>> properties;
        public ArrayList<Pair<String, Date>> vendors;
    }

    final class Interval {
        public Long eventPersistentId;
        public long id;
        public boolean isActive;
        public int maxOccurrences;
        public int minOccurrences;
        public Long sanctionId;
        public Date stateDate;
        public long violationTypeId;
    }

    final class Invoice {
        public List<Payment> authorizations;
        public String awsVideo;
        public String body;
        public String category;
        public String id;
        public String module;
        public String pdfUrl;
        public int rank;
        public Date stateDate;
        public String title;
        public String topic;
        public String topicLanguageId;
        public String type;
    }

    final class Item {
        public String color;
        public long id;
        public String make;
        public String model;
        public String plate;
        public Date stateDate;
    }

    final class Job {
        public boolean active;
        public String description;
        public int endTolerance;
        public String id;
        public String name;
        public int startTolerance;
        public Date stateDate;
        public List<String> taskIds;
    }

    final class KeyValue {
        public String name;
        /**
         * value is an Object, so a reader must test its type before casting.
         */
        public Object value;
    }

    final class Ledger {
        public boolean active;
        public String id;
        public boolean mandatory;
        public String missionTemplateId;
        public String objectId;
        public int rank;
        public String stateDate;
        public String text;
        public String type;
    }

    final class Location2 {
        public Date accuracy;
        public double latitude;
        public double longitude;
        public Date time;
    }

    final class Login {
        public boolean active;
        public String clientId;
        public String name;
        public Date stateDate;
    }

    final class Mail {
        public boolean active;
        public String id;
        public String name;
        public String pictureUrl;
        public Date stateDate;
    }

    final class Member {
        public String customListId;
        public String id;
        public boolean isControllingList;
        public List<Variant> items;
        public String name;
        public String stateDate;
        public String type;
    }

    final class Mention {
        public boolean active;
        public String description;
        public String id;
        public String name;
        public Date stateDate;
    }

    final class Message2 {
        public boolean active;
        public String id;
        public String name;
        public Date stateDate;
    }

    final class Meter {
        public boolean active;
        public int allowedBreakTimeMinutes;
        public String id;
        public int maxDurationMinutes;
        public int minDurationMinutes;
        public Date stateDate;
    }

    final class Milestone2 {
        public String id;
        public String name;
        public String stateDate;
    }

    final class Name {
        public String text;
    }

    final class Note {
        public String id;
        public String name;
    }

    final class Order2 {
        public String customFieldValue;
        public int direction;
        public String employeeId;
        public String id;
        /**
         * identifiers is a list of Pointer key and value pairs, and both location and contract are
         * typed Contract.
         */
        public List<Pointer> identifiers;
        public Date startDate;
        public Date stateDate;
        public String visitTypeId;
        public String visitorId;
        public String plannedVisitId;
        public Integer priority;
        public Contract location;
        public List<Tier> customFields;
        public List<Quote> quotes;
        public Link position;
        public String signature;
        public String serverId;
        public Date endDate;
        public String comment;
        public Contract contract;
    }

    final class CaptionItem {
        public String caption;
        public String id;
        public int rank;
    }

    final class Pair2 {
        public String id;
        public String name;
    }

    final class Photo {
        public boolean active;
        public String centerOfOperationId;
        public String id;
        public String name;
        public Date stateDate;
        public String streetAddress;
    }

    final class Plan {
        public Double extraDouble;
        public String extraFive;
        public String extraFour;
        public Integer extraInteger;
        public String extraOne;
        public String extraTwo;
        public String label;
        public Location2 position;
        public int rank;
        public String reference;
        public String stripId;
        public String technology;
    }

    final class Plan2 {
        public boolean active;
        public Date completeDate;
        public String id;
        public String missionOccurrenceId;
        public String missionTaskTemplateId;
        public String missionTemplateId;
        public Date plannedEndDate;
        public Date plannedStartDate;
        public Date realEndDate;
        public Date realStartDate;
        public String skipComment;
        public Date skipDate;
        public Date stateDate;
        public List<String> taskIds;
    }

    final class Pointer {
        public String identifierKey;
        public String identifierValue;
    }

    final class Quota {
        public int accessLevel;
        public boolean canClose;
        public boolean canStart;
        public boolean canUpdate;
        public boolean canView;
        public String objectId;
    }

    final class Quote {
        public String name;
        public Integer numberValue;
        public String text;
        public Location2 location;
        public boolean hasPicture;
    }

    final class Quote2 {
        public String id;
        public Location2 location;
        public String name;
        public String reference;
        public Date stateDate;
    }

    /**
     * A site map: the picture shown and its place among the maps.
     */
    final class MapInfo {
        public String id;
        public String imageUrl;
        public boolean isRoot;
        public String name;
        public int rank;
        public Date stateDate;
    }

    /**
     * An element placed on a map, with its outline in the map picture's pixels.
     */
    final class MapPart {
        /**
         * coordinates is a list of app.model2.IntPair, a type from another package, written fully
         * qualified.
         */
        public List<app.model2.IntPair> coordinates;
        public String elementType;
        public String id;
        public String mapId;
        public String objectId;
        public Date stateDate;
    }

    final class ReportItem {
        public String objectId;
        public String report;
        public String rule;
        public String trigger;
    }

    final class Reservation {
        public String id;
        public List<Slot> items;
        public String name;
        public String stateDate;
    }

    final class Settings2 {
        public boolean accompanied;
        public boolean active;
        public boolean badgePrinting;
        public String customFieldId;
        public boolean isGroup;
        public String languageId;
        public String memo;
        public String name;
        public List<Option> options;
        public boolean permissionRequired;
        public boolean requireValidation;
        public String stateDate;
        public boolean trackOut;
        public String typeId;
        public boolean useOutComment;
    }

    final class Shop {
        public boolean active;
        public String id;
        public String imageUrl;
        public String levelId;
        public String name;
        public String parentId;
        public Date stateDate;
    }

    final class Slot {
        public String id;
        public String name;
        public int rank;
    }

    final class Stage {
        public boolean active;
        public String breakAllowanceId;
        public String breakTemplateId;
        public int durationMinutes;
        public String id;
        public int maxOffsetMinutes;
        public int minOffsetMinutes;
        public int rank;
        public Date stateDate;
    }

    final class Stamp {
        public String nonComplianceTopic;
        public String property;
        public String vendor;
    }

    final class Stat {
        public int combinableDays;
        public long id;
        public boolean isActive;
        public String name;
        public Date stateDate;
    }

    final class Step {
        public List<Pair<String, Date>> actionStates;
        public boolean active;
        public String assignedAuditorId;
        public String awsVideo;
        public String comment;
        public Date createDate;
        public String creatorAuditorId;
        public String eventFieldName;
        public String eventFieldValue;
        public String id;
        public boolean isAssignedToVendor;
        public String pictureUrl;
        public Date stateDate;
        public String status;
        public String subFormCaption;
        public String vendorId;
    }

    final class TemplateDates {
        public List<Pair<String, Date>> taskTemplateDates;
        public List<Pair<String, Date>> templateDates;
    }

    /**
     * Declared inside the interface, this Thread hides java.lang.Thread by simple name for all
     * code in DataStore. Code there that means the platform thread must write java.lang.Thread.
     */
    final class Thread {
        public String domainOfExpertise;
        public String operationCategory;
        public String report;
    }

    final class Ticket3 {
        public String body;
        public Date createDate;
        public String creatorMailUserId;
        public String id;
        public boolean important;
        public String inReplyToId;
        public boolean read;
        /**
         * recipients are Count entries, each with a name, an int count, an int carbonCopy and a
         * mailUserId.
         */
        public List<Count> recipients;
        public boolean replied;
        public boolean starred;
        public String subject;
    }

    final class Tier {
        public String name;
        public String description;
        public Integer code;
        public String notes;
    }

    final class Trend {
        public String category;
        public String description;
        public long groupId;
        public long id;
        public boolean isActive;
        public String name;
        public Date stateDate;
    }

    final class Variant {
        public String customListItemId;
        public String id;
        public String name;
        public int rank;
        public String tag;
    }

    final class Vendor {
        public String instructionId;
        public String visibilityCondition;
    }

    final class Version {
        public long keyId;
        public Location2 coordinates;
        public String locationCity;
        public String locationName;
        public String locationStreet;
        public String locationStreetNr;
        public String locationZipCode;
        public String name;
        public String number;
        public int type;
        public Date validFrom;
        public Date validTo;
        public int vaultCabinetNr;
        public int vaultKeyPosition;
        public String vaultName;
        public String vaultNumber;
    }

    final class Coords {
        /**
         * Holds two Strings, name and value, not numbers.
         */
        public String name;
        public String value;
    }

    /** A trip material and whether it was checked at the trip's start and end. */
    final class Session2 {
        public long id;
        public String name;
        public int rank;
        public boolean checkStart;
        public boolean checkEnd;
    }

    /** The fleet vehicle a trip plan assigns. */
    final class Limit {
        public Long vehicleId;
    }

    /** A contract of a trip plan, with its keys. */
    final class Asset {
        /**
         * versions lists Version records, each with location and vault position fields.
         */
        public long contractId;
        public String guid;
        public String number;
        public String taskId;
        public List<Version> versions;
    }

    /** The answer to a badge lookup: the credential, or null when the badge is unknown. */
    final class Auth {
        public Credential credential;
    }

    final class Credential {
        /**
         * active is a boxed Boolean and may be null.
         */
        public String badgeNumber;
        public String firstName;
        public String lastName;
        public Boolean active;
        public String department;
    }

    /**
     * A tour checkpoint report: the checkpoint's label, its photo and its inspection file, and the
     * check it is about (its time, tag reference and rank in the round).
     */
    final class Draft {
        public Date date;
        public String reference;
        public int rank;
        public String label;
        public String key;
        public boolean extraFlag;
        public String remoteUrl;
        public boolean uploaded;
    }

    /** A bunch checkout: one Flag3 per checked-out entry. */
    final class CheckoutResult {
        /**
         * CheckoutResult and Flag4 share date, personId, userId and signature. They differ only in
         * their lists: Flag3 flags here and Reply entries there.
         */
        public List<Flag3> flags;
        public Date date;
        public String personId;
        public String userId;
        public String signature;
    }

    final class Flag3 {
        public String dbName;
        public String subtitle;
        public String contentType;
        public boolean enabled;
    }

    /** A bunch return: one Reply per returned entry. */
    final class Flag4 {
        public List<Reply> entries;
        public Date date;
        public String personId;
        public String userId;
        public String signature;
    }

    final class Reply {
        public String key;
        public String serverId;
        public String folder;
        public String token;
        public boolean ready;
    }

    /** The server id given to an added parking violation, or null. */
    final class Total {
        public Long recordId;
    }

    /** One push-to-talk history entry. */
    final class Window2 {
        public String userName;
        public String userLabel;
        public Date timestamp;
        public long durationMs;
        public String note;
    }

    /** A material borrower found by barcode: a user (change) or a person (config). */
    final class Listing2 {
        public String id;
        public String name;
        public String reference;
        public String location;
        public Change change;
        public Config config;
    }

    final class Holder2 {
        public Listing2 listing;
    }

    /** The server's answer to a visitor check-in: the visit as stored. */
    final class Wrapper3 {
        public Order2 order;
    }

    /** A fleet vehicle report, with one Unit per answered category. */
    final class Batch {
        public long templateId;
        public String userId;
        public Long fleetVehicleId;
        public Long tripId;
        public int reason;
        public Date date;
        public Integer mileage;
        public Integer gasLevel;
        public int status;
        public String comment;
        public String sketchPath;
        public List<Unit> items;
    }

    final class Unit {
        public String categoryId;
        public int intValue;
        public String textValue;
    }

    /** A started round, sent to the server. */
    final class Offer {
        /**
         * counter is a Counter, carrying an id, a name, an int count and a long timestamp.
         */
        public String roundId;
        public String courseId;
        public Date startDate;
        public String checkpointId;
        public Counter counter;
    }

    final class Status {
        public boolean success;
        public String serverId;
    }

    /** The person the server created, with its id. */
    final class Holder {
        public Config config;
    }

    /** One of the user's scheduled shifts. */
    final class Session3 {
        public String scheduleId;
        public Date scheduledStartDate;
        public Date scheduledEndDate;
        public Date realStartDate;
        public Date realEndDate;
        public String functionName;
        public String guardroomName;
    }

    /** (long id, date) pairs and a list of long ids. */
    final class Group2 {
        /**
         * Both lists are keyed by Long: pairs with a Date, ids alone.
         */
        public List<Pair<Long, Date>> pairs;
        public List<Long> ids;
    }

    /** Reply of BytePairListCodec: the sent and the received pair lists. */
    final class Queue {
        public ArrayList sent;
        public ArrayList received;
    }

    /** Reply of EmptyResultHandler. */
    final class Summary {
        public boolean active;
        public Date createdAt;
    }

    /** Reply of TwoStringCodec, made only when both strings are non-empty. */
    final class Match {
    }

    /** Row of RecordListCodec10; the codec keeps none of the fields it reads. */
    final class Row {
    }
}
