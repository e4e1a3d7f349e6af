/*
 * Implements DataStore with no storage behind it: each method with an object or array result
 * returns null, each boolean method returns false, countRecords returns 0L, and void calls such as
 * initStore, clear, stop, sendHeartbeat and log do nothing. The class holds no fields, so no
 * result depends on earlier calls, their order, or the Context passed in. Results are null rather
 * than empty lists, so code reading any of them has to test for null before iterating or
 * dereferencing.
 */
package app.storage;

import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;
import app.util.DataStore;
import app.util.Pair;
import app.util.TrackPoint;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Store whose operations do nothing and return false, null or zero.
 */
public class NoOpStore implements DataStore {

    /**
     * Reports that no visit exists for any instruction id and read time, null values included,
     * because neither argument is read.
     */
    @Override
    public boolean hasVisit(String instructionId, Date readAt) {
        return false;
    }

    /**
     * The load methods that take a raw ArrayList of ids return null rather than an empty List,
     * whatever the list holds; a caller that loops over the result without a null check throws
     * NullPointerException. The ids list is left exactly as passed.
     */
    @Override
    public List loadOrders(ArrayList ids) {
        return null;
    }

    /**
     * Gives null instead of a list of id and date pairs; each of the get and fetch methods below
     * that returns Pair lists does the same, so there are never any dates to compare against.
     */
    @Override
    public List<Pair<String, Date>> getDrafts() {
        return null;
    }

    /**
     * Nothing is saved, and false comes back whatever the batch holds, so a caller cannot tell a
     * rejected rule from this store's fixed answer.
     */
    @Override
    public boolean saveRule(DataStore.Batch report) {
        return false;
    }

    /**
     * The token, login, password hash, guardroom id and device name are not kept anywhere; the
     * result is false for any combination of values.
     */
    @Override
    public boolean updateUserInfo(String token, String login, String passwordHash, String guardroomId, String deviceName) {
        return false;
    }

    /**
     * The result is a boxed Boolean that is null, not Boolean.FALSE; using it directly in a
     * condition or assigning it to a primitive boolean unboxes it and throws NullPointerException.
     */
    @Override
    public Boolean isFlagged(String guardroomId) {
        return null;
    }

    /**
     * No release is found for any lock id and removal date, so the answer is false even when both
     * arguments are null.
     */
    @Override
    public boolean hasRelease(String lockId, Date removeDate) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getSnapshots() {
        return null;
    }

    @Override
    public List loadVisits(ArrayList ids) {
        return null;
    }

    @Override
    public List loadMessages(ArrayList ids) {
        return null;
    }

    /**
     * A null Collection2 comes back, so there is no flag collection to read entries from.
     */
    @Override
    public DataStore.Collection2 getFlags() {
        return null;
    }

    /**
     * Null means no user info is available; reading any member of the result without a null check
     * throws NullPointerException.
     */
    @Override
    public DataStore.UserInfo getUserInfo() {
        return null;
    }

    @Override
    public List loadPositions(ArrayList ids) {
        return null;
    }

    /**
     * The long step id is not inspected, so zero, negative and positive ids all give false, as do
     * any user id and time.
     */
    @Override
    public boolean hasRecord(String userId, Date at, long stepId) {
        return false;
    }

    /**
     * Null is returned for every guid, including null and the empty string, because the argument
     * is never read.
     */
    @Override
    public DataStore.Session getTrainingSession(String guid) {
        return null;
    }

    /**
     * The trip id is not looked up, so every value, including 0L, yields a null Campaign.
     */
    @Override
    public DataStore.Campaign getCampaign(long tripId) {
        return null;
    }

    @Override
    public DataStore.WorkItems getWorkItems() {
        return null;
    }

    @Override
    public List loadNotifications(ArrayList ids) {
        return null;
    }

    /**
     * Minutes are not validated: zero, negative and positive values all give the same false, and
     * nothing about the material or reference is recorded.
     */
    @Override
    public boolean recordMaterialUse(String userId, int minutes, String materialId, String reference) {
        return false;
    }

    /**
     * The typed id list is not read; null comes back rather than one Customer per id, so result
     * size never matches the request.
     */
    @Override
    public List<DataStore.Customer> getCustomers(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<String> getReportNames(DataStore.CheckoutResult checkout) {
        return null;
    }

    /**
     * Coordinates are not range-checked: a latitude of 91.0 and a valid point both give false, and
     * no location is recorded for the beacon id or time.
     */
    @Override
    public boolean recordLocation(double latitude, double longitude, String beaconId, int time) {
        return false;
    }

    /**
     * Null for every claim id, so no ClaimResult is available to inspect.
     */
    @Override
    public DataStore.ClaimResult getClaim(String id) {
        return null;
    }

    /**
     * The activity id and start date are ignored and no Code is found.
     */
    @Override
    public DataStore.Code findCode(String activityId, Date startDate) {
        return null;
    }

    @Override
    public List<DataStore.Document> getDocuments(ArrayList<String> ids) {
        return null;
    }

    /**
     * Never reports a subscription for any user, time and post id.
     */
    @Override
    public boolean isSubscribed(String userId, int time, String postId) {
        return false;
    }

    @Override
    public List loadTeams(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getLastSyncDates() {
        return null;
    }

    /**
     * Null Team for any id; there is nothing cached or loaded to return.
     */
    @Override
    public DataStore.Team getTeam(String id) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getCommentDates() {
        return null;
    }

    /**
     * getSession is overloaded: this one takes no argument and yields a null Cache, while the one
     * taking a field check list id yields a null Reservation, so the overload chosen changes only
     * the declared type of the null.
     */
    @Override
    public DataStore.Cache getSession() {
        return null;
    }

    @Override
    public DataStore.Reservation getSession(String fieldCheckListId) {
        return null;
    }

    /**
     * No rank is computed. Null is returned even for a null rank.
     */
    @Override
    public DataStore.Total rankOwner(DataStore.Rank rank) {
        return null;
    }

    /**
     * Both the id and name are ignored and no StoredBlob is produced, so there are no bytes to
     * read.
     */
    @Override
    public DataStore.StoredBlob getBlob(String id, String name) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getEventDates() {
        return null;
    }

    @Override
    public List<DataStore.Comment> getComments(String name) {
        return null;
    }

    @Override
    public List loadAlbums(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.Person> getPersons(String id) {
        return null;
    }

    /**
     * No invite is found for any mail id, user id and deletion date.
     */
    @Override
    public boolean hasInvite(String mailId, String userId, Date deletedAt) {
        return false;
    }

    @Override
    public List loadSurveys(ArrayList ids) {
        return null;
    }

    /**
     * The current and new passwords are neither compared nor stored, and the result is a null
     * Penalty regardless of the login given.
     */
    @Override
    public DataStore.Penalty getLatestDraft(String login, String currentPassword, String newPassword) {
        return null;
    }

    /**
     * No next slot is ever found for any date, including null. The same holds for getModifiedVisits,
     * getModifiedTickets, getModifiedTasks and nextDeadline.
     */
    @Override
    public DataStore.Group3 nextDate(Date since) {
        return null;
    }

    @Override
    public List<DataStore.Session3> getTiers() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getDeliveryDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getStopDates() {
        return null;
    }

    /**
     * Reference and technology are not matched against anything; every lookup gives a null
     * ResultFlag.
     */
    @Override
    public DataStore.ResultFlag findAccount(String reference, String technology) {
        return null;
    }

    @Override
    public List loadQuestions(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.StoredBlob> getBlobs() {
        return null;
    }

    @Override
    public List loadProducts(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSites(ArrayList ids) {
        return null;
    }

    /**
     * None of the batch is applied, not even part of it, and false comes back whether the batch is
     * empty, null or full.
     */
    @Override
    public boolean applyBulkUpdate(DataStore.BulkUpdate batch) {
        return false;
    }

    @Override
    public DataStore.MasterData getMasterData() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getTourDates() {
        return null;
    }

    /**
     * Removes nothing and leaves the list unmodified. False reports that no deletion happened.
     */
    @Override
    public boolean deleteTasks(ArrayList<Pair<String, String>> parameters) {
        return false;
    }

    /**
     * The materials list, position and picture id are not read, so a null or empty materials list
     * gives the same null result as a full one.
     */
    @Override
    public DataStore.Wrapper createCampaign(String userId, Date startDate, List<DataStore.Transfer> materials,
            String pictureId, DataStore.Location2 position, String comment) {
        return null;
    }

    @Override
    public List loadChecklists(ArrayList ids) {
        return null;
    }

    /**
     * The draft is not written under the given id; the answer is false for any pair of arguments.
     */
    @Override
    public boolean updateDraft(String stripCheckedId, DataStore.Draft draft) {
        return false;
    }

    /**
     * A range whose start lies after its end is not rejected: start 10:00 with end 09:00 returns
     * null, exactly as a valid range or two nulls would.
     */
    @Override
    public List<String> getIdsBetween(Date start, Date end) {
        return null;
    }

    @Override
    public List loadTrips(ArrayList ids) {
        return null;
    }

    @Override
    public List loadAssignments(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasDiscount(String guardroomId, int time, String userId, String breakTemplateId) {
        return false;
    }

    /**
     * Returns a null ModifiedItems for any date, so there is no set of changed visits to walk.
     */
    @Override
    public DataStore.ModifiedItems getModifiedVisits(Date date) {
        return null;
    }

    @Override
    public List loadSections(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getScanDates() {
        return null;
    }

    /**
     * Neither the date range nor the ids are checked, so reversed dates or an empty id list still
     * give null.
     */
    @Override
    public List loadBetween(Date start, Date end, ArrayList ids) {
        return null;
    }

    @Override
    public List<String> listTagNames(String userProfileId) {
        return null;
    }

    /**
     * No changes are tracked, so null is returned for any date, including one far in the past.
     */
    @Override
    public DataStore.ChangesSince getChangesSince(Date date) {
        return null;
    }

    @Override
    public List loadFormFields(ArrayList ids) {
        return null;
    }

    @Override
    public List loadApprovals(ArrayList ids) {
        return null;
    }

    /**
     * The type code and flag are not validated; any values, including negative type codes, give
     * false and no reading is updated.
     */
    @Override
    public boolean updateReading(String id, long time, boolean flag, int type) {
        return false;
    }

    /**
     * The offer is not turned into a Status; the result is null for any input.
     */
    @Override
    public DataStore.Status buildOffer(DataStore.Offer offer) {
        return null;
    }

    /**
     * Whether the flag is true or false, no order is submitted and the SubmitResult is null.
     */
    @Override
    public DataStore.SubmitResult submitOrder(DataStore.Order key, boolean flag) {
        return null;
    }

    @Override
    public List loadBookings(ArrayList ids) {
        return null;
    }

    /**
     * The materials list is not read or modified, and the comment is dropped; the result is false
     * for any trip id.
     */
    @Override
    public boolean recordWindow(long tripId, Date endDate, ArrayList<DataStore.Session2> materials, String comment) {
        return false;
    }

    @Override
    public boolean saveAlert(DataStore.Alert alert) {
        return false;
    }

    /**
     * Null means no Key2 is assigned to the transaction, so callers have no key to store or look
     * up later.
     */
    @Override
    public DataStore.Key2 saveTransaction(DataStore.Transaction transaction) {
        return null;
    }

    @Override
    public DataStore.Score getPlan() {
        return null;
    }

    @Override
    public List<DataStore.Task> getLedger() {
        return null;
    }

    /**
     * No receipt is produced for the order, so the result is null and nothing is checked out.
     */
    @Override
    public DataStore.Receipt checkOutVisit(DataStore.Order2 order) {
        return null;
    }

    @Override
    public DataStore.Wrapper3 buildOrderRecord(DataStore.Order2 order) {
        return null;
    }

    @Override
    public boolean saveTicket(DataStore.Ticket3 ticket) {
        return false;
    }

    /**
     * The incident request is not sent or stored, and the IncidentResult is null.
     */
    @Override
    public DataStore.IncidentResult reportIncident(DataStore.Incident request) {
        return null;
    }

    /**
     * The byte array is not read, so its length, whether empty or large, makes no difference; the
     * subject, body and flag are dropped and the Document is null.
     */
    @Override
    public DataStore.Document saveDocument(String name, String type, byte[] data, String subject,
            String body, boolean flag) {
        return null;
    }

    @Override
    public List loadPersons(ArrayList ids) {
        return null;
    }

    /**
     * The vehicle id is a boxed Long that this method never unboxes, so passing null does not
     * throw here; the materials list is not read.
     */
    @Override
    public boolean recordEntry(long tripId, Long vehicleId, Date startDate, ArrayList materials) {
        return false;
    }

    @Override
    public List<DataStore.Language> getLanguages() {
        return null;
    }

    @Override
    public List loadSubscriptions(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.OrderResult getOrder(String occurrenceId) {
        return null;
    }

    /**
     * The boxed sequence is never unboxed, so null is accepted without error; addedMinutes of any
     * sign leaves no quota changed and false is returned.
     */
    @Override
    public boolean updateQuota(String sessionId, int timerId, Integer sequence, int addedMinutes) {
        return false;
    }

    /**
     * Null instead of the options list for the given id.
     */
    @Override
    public List<DataStore.Option> getOptions(String id) {
        return null;
    }

    @Override
    public List<String> listLabelNames() {
        return null;
    }

    /**
     * The starred flag and its date are not stored; true and false both give false.
     */
    @Override
    public boolean updateRelease(String mailId, String userId, boolean starred, Date starredAt) {
        return false;
    }

    @Override
    public DataStore.ModifiedItems getModifiedTickets(Date date) {
        return null;
    }

    @Override
    public List loadComments(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasCheck(String instructionId, String userId, Date acknowledgedAt) {
        return false;
    }

    @Override
    public DataStore.Holder buildConfig(DataStore.Config config) {
        return null;
    }

    @Override
    public List loadReminders(ArrayList ids) {
        return null;
    }

    @Override
    public List loadEvents(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getTemplateDates() {
        return null;
    }

    @Override
    public List loadDeliveries(ArrayList ids) {
        return null;
    }

    /**
     * Returns null rather than a byte array, so reading length on the result throws
     * NullPointerException; the instance key array is neither read nor altered.
     */
    @Override
    public byte[] encryptPayload(String keyName, byte[] instanceKey) {
        return null;
    }

    @Override
    public boolean saveDigest(DataStore.Flag4 digest) {
        return false;
    }

    @Override
    public List loadRoutes(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Inbox getInbox() {
        return null;
    }

    @Override
    public List loadStops(ArrayList ids) {
        return null;
    }

    /**
     * No link is removed for any occurrence, user and end date, and the answer is false.
     */
    @Override
    public boolean removeLink(String missionOccurrenceId, String endUserId, Date endDate) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getReadingDates() {
        return null;
    }

    @Override
    public boolean hasPin(int time, String userId) {
        return false;
    }

    /**
     * There are no fields to reset, so clear may be called any number of times, before or after
     * initStore, with no effect.
     */
    @Override
    public void clear() {
    }

    @Override
    public List loadTours(ArrayList ids) {
        return null;
    }

    @Override
    public boolean recordTourProgress(String roundId, Date at, boolean completed) {
        return false;
    }

    /**
     * No feature is known by any name, so the result is null.
     */
    @Override
    public DataStore.FeatureResult getFeature(String name) {
        return null;
    }

    /**
     * Reports false for every message, null included, since nothing is stored to match it against.
     */
    @Override
    public boolean exists(String message) {
        return false;
    }

    /**
     * The address parts are not validated or stored; an empty zip gives the same false as a full
     * one.
     */
    @Override
    public boolean updateCompany(String id, String street, String city, String zip, String country) {
        return false;
    }

    @Override
    public boolean hasEvent(String id, String name, Date date) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getAttachmentDates() {
        return null;
    }

    @Override
    public DataStore.ModifiedItems getModifiedTasks(Date date) {
        return null;
    }

    @Override
    public List loadVehicles(ArrayList ids) {
        return null;
    }

    @Override
    public boolean removeMember(String scheduledEventId, String userId, Date doneAt) {
        return false;
    }

    @Override
    public List loadParcels(ArrayList ids) {
        return null;
    }

    @Override
    public List loadScans(ArrayList ids) {
        return null;
    }

    /**
     * Null rather than a list of post order ids, so there is nothing to mark as acknowledged.
     */
    @Override
    public List<String> getAcknowledgedPostOrderIds() {
        return null;
    }

    @Override
    public List<DataStore.Review> getReviews() {
        return null;
    }

    @Override
    public List loadTemplates(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getInspectionDates() {
        return null;
    }

    @Override
    public List<DataStore.Folder> getFolders() {
        return null;
    }

    @Override
    public DataStore.Pool getSettings() {
        return null;
    }

    @Override
    public DataStore.Snapshot getSnapshot() {
        return null;
    }

    @Override
    public DataStore.Holder2 findHolder(String barcode) {
        return null;
    }

    /**
     * Takes the same parameters as updateUserInfo and, like it, stores nothing and answers false.
     */
    @Override
    public boolean registerDevice(String token, String login, String passwordHash, String guardroomId, String deviceName) {
        return false;
    }

    @Override
    public DataStore.Order2 getOrder2(String visitTypeId, String personId) {
        return null;
    }

    @Override
    public List<DataStore.Window2> getCarriers(String channelId) {
        return null;
    }

    /**
     * Never reports a match for any person id and picture url.
     */
    @Override
    public boolean matchCredentials(String personId, String pictureUrl) {
        return false;
    }

    /**
     * The booking criteria are not evaluated and the BookingResult is null.
     */
    @Override
    public DataStore.BookingResult book(DataStore.Booking criteria) {
        return null;
    }

    @Override
    public DataStore.ChangesSince getUploadChangesSince(Date date) {
        return null;
    }

    /**
     * A raw List typed result that is null rather than empty.
     */
    @Override
    public List getAll() {
        return null;
    }

    /**
     * Null PendingChanges, matching hasPendingChanges, which answers false.
     */
    @Override
    public DataStore.PendingChanges getPendingChanges() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getTransferDates() {
        return null;
    }

    @Override
    public boolean attachStatus(String lockId, DataStore.Hold hold) {
        return false;
    }

    @Override
    public List loadRules(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasBadge(int result, String sessionId) {
        return false;
    }

    @Override
    public List loadReadings(ArrayList ids) {
        return null;
    }

    /**
     * No request is sent: the url is not parsed and the headers map and body are not read, so
     * there is no ApiResponse, and thus no status or body, to inspect.
     */
    @Override
    public DataStore.ApiResponse sendRequest(String url, HashMap headers, String body) {
        return null;
    }

    /**
     * The Context is not used, so passing null is accepted; the count is 0L for every call.
     */
    @Override
    public long countRecords(Context context) {
        return 0L;
    }

    @Override
    public boolean removeGrant(String mailId, String userId, Date readAt) {
        return false;
    }

    @Override
    public List loadAttachments(ArrayList ids) {
        return null;
    }

    /**
     * Returns null rather than a signature string, whatever arguments are passed in.
     */
    @Override
    public String signPayload(String kind, String extension, String objectName, byte[] data) {
        return null;
    }

    @Override
    public DataStore.Folder getFolder(String id, String name) {
        return null;
    }

    @Override
    public DataStore.Console buildCustomer(DataStore.Customer element) {
        return null;
    }

    /**
     * No stage is set for any type and id; false is the result.
     */
    @Override
    public boolean setStage(int type, String id) {
        return false;
    }

    @Override
    public DataStore.Ticket getTicket(String id, String name) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getPaymentDates() {
        return null;
    }

    /**
     * The completion listener is never invoked and no PendingCall is created, so anything waiting
     * on that callback gets neither a result nor an error from here.
     */
    @Override
    public PendingCall buildBucket(int featureType, int alertTimePosix, TrackPoint point, CompletionListener callback) {
        return null;
    }

    /**
     * Null means there is no last sync time; callers reading a time from it must check for null
     * first.
     */
    @Override
    public DataStore.SyncTime getLastSyncTime() {
        return null;
    }

    @Override
    public DataStore.Release getStats(String userId, String sessionId) {
        return null;
    }

    @Override
    public boolean endMaterialUse(String userId, int minutes, String materialId, String reference) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getIncidentDates() {
        return null;
    }

    /**
     * The boxed incomplete reason is never unboxed, so null is accepted; the end time and
     * justification are not stored.
     */
    @Override
    public boolean updateTier(String userId, String roundServerId, int endTime, Integer incompleteReason, String justification, String missionOccurrenceId) {
        return false;
    }

    @Override
    public List loadInspections(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Group3 nextDeadline(Date since) {
        return null;
    }

    @Override
    public List<DataStore.LogEntry> getLogEntries() {
        return null;
    }

    @Override
    public List<DataStore.AuditEntry> getAuditEntries(String id) {
        return null;
    }

    @Override
    public List<DataStore.Notification> getNotifications() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getProjectDates() {
        return null;
    }

    @Override
    public List loadTransfers(ArrayList ids) {
        return null;
    }

    @Override
    public List loadPayments(ArrayList ids) {
        return null;
    }

    @Override
    public List loadIncidents(ArrayList ids) {
        return null;
    }

    @Override
    public List loadProjects(ArrayList ids) {
        return null;
    }

    @Override
    public List loadCheckIns(ArrayList ids) {
        return null;
    }

    @Override
    public List loadRatings(ArrayList ids) {
        return null;
    }

    /**
     * Returns null instead of a list of deleted bundles, and the ids list is left untouched.
     */
    @Override
    public List deleteBundles(ArrayList ids) {
        return null;
    }

    /**
     * The reason code and session id are not used, so no slot is ever returned.
     */
    @Override
    public DataStore.Release getSlot(int reason, String sessionId) {
        return null;
    }

    @Override
    public List getRecent() {
        return null;
    }

    @Override
    public boolean hasPost(String missionOccurrenceId, Date startDate) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getTicketDates() {
        return null;
    }

    /**
     * No leases are loaded for the typed id list; null comes back.
     */
    @Override
    public List<DataStore.Lease> getLeases(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getDatesForOwner(String id) {
        return null;
    }

    @Override
    public List loadPages(ArrayList ids) {
        return null;
    }

    /**
     * Unlike the string-keyed date lists, this one is keyed by Long ids, but it is null all the
     * same.
     */
    @Override
    public List<Pair<Long, Date>> getIdDates() {
        return null;
    }

    /**
     * Existing grants are neither removed nor replaced, and the grants list is not read; the
     * answer is false.
     */
    @Override
    public boolean replaceGrants(String id, ArrayList grants, Date date) {
        return false;
    }

    @Override
    public List loadEntries(ArrayList ids) {
        return null;
    }

    @Override
    public List loadCompanies(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Wrapper2 buildOwner(DataStore.Owner owner) {
        return null;
    }

    @Override
    public List loadMeetings(ArrayList ids) {
        return null;
    }

    /**
     * Answers false, so this store never reports changes waiting to be sent.
     */
    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public boolean recordTrend(long tripJobId, int occurrence, int status, Date date, DataStore.Location2 location,
            DataStore.Flag2 note) {
        return false;
    }

    /**
     * A fixed false, not derived from countRecords, which answers 0L.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasNote(String shiftId, Date endTime) {
        return false;
    }

    @Override
    public List loadAppointments(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, String>> getBadges() {
        return null;
    }

    @Override
    public List loadFlags(ArrayList ids) {
        return null;
    }

    @Override
    public List loadDevices(ArrayList ids) {
        return null;
    }

    @Override
    public List loadProofs(ArrayList ids) {
        return null;
    }

    /**
     * The app version and recipient id are not compared with anything; the answer is false.
     */
    @Override
    public boolean hasTicketSince(int appVersion, long recipientId) {
        return false;
    }

    @Override
    public List loadTranslations(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Index getStatus() {
        return null;
    }

    /**
     * Start and end are not compared, so a start of 30 with an end of 10 still gives false and no
     * reservation is updated.
     */
    @Override
    public boolean updateReservation(String id, String name, boolean flag, String label, int start, int end,
            String first, String second) {
        return false;
    }

    @Override
    public DataStore.Acknowledgement submitFieldReport(DataStore.FieldReport shift) {
        return null;
    }

    @Override
    public List<DataStore.Category> getCategories() {
        return null;
    }

    @Override
    public List loadContracts(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.Timesheet> getTimesheets() {
        return null;
    }

    /**
     * The results list is not modified and the test id is not used; false is returned.
     */
    @Override
    public boolean deleteRange(ArrayList results, int testId) {
        return false;
    }

    /**
     * Returns null rather than an encoded key; concatenating the result into a string yields the
     * text null, and calling a method on it throws NullPointerException.
     */
    @Override
    public String encodeKey(String id) {
        return null;
    }

    @Override
    public boolean saveAccount(DataStore.Account entry) {
        return false;
    }

    @Override
    public boolean completeTask(String taskId, Date completedAt) {
        return false;
    }

    @Override
    public boolean hasAttempt(String taskOccurrenceId, String reason, Date skipDate) {
        return false;
    }

    @Override
    public List loadTransactions(ArrayList ids) {
        return null;
    }

    @Override
    public List loadArticles(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getLeaseDates() {
        return null;
    }

    /**
     * None of the five arguments is read; no counter exists, so false.
     */
    @Override
    public boolean hasCounter(long messageId, int answer, String text, String userId, int code) {
        return false;
    }

    @Override
    public List loadCategories(ArrayList ids) {
        return null;
    }

    @Override
    public List loadChats(ArrayList ids) {
        return null;
    }

    /**
     * No background work is ever started, so there is nothing to stop, and repeated calls are
     * harmless no-ops.
     */
    @Override
    public void stop() {
    }

    @Override
    public List<Pair<String, Date>> getMeetingDates() {
        return null;
    }

    @Override
    public boolean updateWindow(String userId, long taskId, boolean aborted, String comment, Date at) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getProofDates() {
        return null;
    }

    /**
     * No range matches any value and event name.
     */
    @Override
    public boolean hasRange(int value, String eventName) {
        return false;
    }

    @Override
    public DataStore.ChangeSet getChangeSet() {
        return null;
    }

    @Override
    public DataStore.Auth getMeasure(String id) {
        return null;
    }

    @Override
    public DataStore.Release getStatCell(int reason, String sessionId) {
        return null;
    }

    /**
     * Answers false for every test id and user id.
     */
    @Override
    public boolean canStartTest(int testId, String userId) {
        return false;
    }

    /**
     * The owner id and ids list are both ignored; the result is null.
     */
    @Override
    public List loadForOwner(String id, ArrayList ids) {
        return null;
    }

    @Override
    public List loadAccounts(ArrayList ids) {
        return null;
    }

    @Override
    public boolean saveScan(DataStore.ScanRecord link) {
        return false;
    }

    /**
     * The Context is neither read nor kept and no setup happens, so every other method gives the
     * same result before and after this call.
     */
    @Override
    public void initStore(Context context) {
    }

    @Override
    public List<DataStore.Base> getRecords() {
        return null;
    }

    @Override
    public List getAllPending() {
        return null;
    }

    @Override
    public List loadAlerts(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Page getPage() {
        return null;
    }

    /**
     * The tag name and stops list are not used; no tags are replaced.
     */
    @Override
    public boolean replaceTags(String name, ArrayList stops) {
        return false;
    }

    @Override
    public List listAll() {
        return null;
    }

    @Override
    public DataStore.SyncBundle getSyncBundle() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getContractDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getArticleDates() {
        return null;
    }

    @Override
    public boolean setVisibility(int type, String id) {
        return false;
    }

    @Override
    public boolean hasPlan(String activityLogId, Date endDate) {
        return false;
    }

    @Override
    public List loadReports(ArrayList ids) {
        return null;
    }

    /**
     * The size argument is never checked against value.length, and nothing is written either way.
     */
    @Override
    public boolean updateBlob(String userId, long stepId, int typeCode, byte[] value, Date at) {
        return false;
    }

    @Override
    public List<DataStore.Post> getPosts(ArrayList<String> ids) {
        return null;
    }

    /**
     * The alarm range is not examined; false for any id.
     */
    @Override
    public boolean hasRange2(int lwpId, DataStore.Range alarm) {
        return false;
    }

    @Override
    public boolean recordFeatureUse(String featureName, Date usedAt) {
        return false;
    }

    @Override
    public boolean hasLease(String userId, String comment, Date time) {
        return false;
    }

    @Override
    public boolean hasMember(String breakId, String comment, Date waiveDate) {
        return false;
    }

    /**
     * The enabled flag makes no difference: expired or not, the answer is false.
     */
    @Override
    public boolean hasExpired(Date changedAt, boolean enabled) {
        return false;
    }

    /**
     * The two id lists are not read, so they need not have equal length; the result is null.
     */
    @Override
    public List<DataStore.Event> getPairs(List<String> ids, List<Long> persistentIds) {
        return null;
    }

    @Override
    public List<DataStore.Event> getTagInfo(String tagId) {
        return null;
    }

    /**
     * No progress is recorded for any item, type or time.
     */
    @Override
    public boolean setItemProgress(String id, int type, long time) {
        return false;
    }

    @Override
    public List loadTimesheets(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Coupon getPrefs() {
        return null;
    }

    /**
     * The password, hash and SSO token are neither stored nor compared, and changeSite has no
     * effect; the Shipment is null.
     */
    @Override
    public DataStore.Shipment createAsset(String login, String password, byte[] passwordHash, String tagId, String ssoToken, boolean changeSite) {
        return null;
    }

    /**
     * No slot is found for any role and user id.
     */
    @Override
    public boolean hasSlot(int role, String userId) {
        return false;
    }

    /**
     * Never reports a match between a role and a user id.
     */
    @Override
    public boolean checkUserMatch(int role, String userId) {
        return false;
    }

    @Override
    public List<DataStore.Tag2> fetchTags(String id) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getAffiliationDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getRoleDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getUserDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getAllPairs() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getInstructionDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getNonComplianceDates() {
        return null;
    }

    /**
     * Language codes are not looked up; the list of contacts is null.
     */
    @Override
    public List<DataStore.Contact> fetchLanguages(List<String> codes) {
        return null;
    }

    @Override
    public List<DataStore.Profile> fetchProfiles(List<String> userIds) {
        return null;
    }

    @Override
    public List<DataStore.Record> getLocalizedRecords() {
        return null;
    }

    /**
     * No record exists for any language and region pair, null values included.
     */
    @Override
    public DataStore.Record getAddressRecord(String language, String region) {
        return null;
    }

    @Override
    public List<DataStore.Ticket2> fetchTickets(List<String> ids) {
        return null;
    }

    /**
     * getAttempts is overloaded on List<String> and ArrayList<String>; an ArrayList argument
     * resolves at compile time to the more specific ArrayList form, and both forms return null.
     */
    @Override
    public List<DataStore.Attempt> getAttempts(List<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Share> getShares(List<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Vote> getVotes(List<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Invite> getInvites(List<String> ids) {
        return null;
    }

    /**
     * Null Group3 for any date, as with the other methods taking a since date.
     */
    @Override
    public DataStore.Group3 nextWindow(Date since) {
        return null;
    }

    @Override
    public DataStore.Bundle2 getSchedule() {
        return null;
    }

    @Override
    public List<DataStore.Milestone> getMilestones(String userId) {
        return null;
    }

    @Override
    public DataStore.Expiry getExpiry() {
        return null;
    }

    @Override
    public DataStore.Report getBundle(String userProfileId) {
        return null;
    }

    @Override
    public DataStore.Lane getLimit() {
        return null;
    }

    @Override
    public List<DataStore.Reminder> getQueues() {
        return null;
    }

    @Override
    public DataStore.Sequence getPrefsMap() {
        return null;
    }

    /**
     * Nothing is sent and no timer is scheduled, so heartbeats never reach anywhere.
     */
    @Override
    public void sendHeartbeat() {
    }

    @Override
    public List<String> getPostorderIds() {
        return null;
    }

    /**
     * A reversed or null date range is not rejected; null comes back either way.
     */
    @Override
    public List<String> listDeletedNames(Date from, Date to) {
        return null;
    }

    /**
     * Neither the range nor the id filter is applied; the reminder list is null.
     */
    @Override
    public List<DataStore.Reminder> listNewReminders(Date from, Date to, List<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Revision> fetchBunchEvents(ArrayList<String> bunchIds) {
        return null;
    }

    @Override
    public List<DataStore.Article> fetchBunches(ArrayList<String> ids) {
        return null;
    }

    /**
     * The message is discarded: not printed, stored or forwarded.
     */
    @Override
    public void log(String message) {
    }

    @Override
    public List<DataStore.Config> fetchConfigs(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getPlannedVisitStamps() {
        return null;
    }

    @Override
    public List<DataStore.Period> fetchPermissions(ArrayList<String> ids) {
        return null;
    }

    /**
     * Permission changes are not tracked, so every date gives null.
     */
    @Override
    public DataStore.Group3 getPermissionChanges(Date since) {
        return null;
    }

    @Override
    public List<DataStore.Order2> fetchVisits(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getVisitStamps() {
        return null;
    }

    @Override
    public List<DataStore.Milestone> fetchVisitorTags(ArrayList<String> ids) {
        return null;
    }

    @Override
    public DataStore.Group3 getVisitorTagChanges(Date since) {
        return null;
    }

    @Override
    public List<DataStore.Photo> getPhotos(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Message2> getMessages(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Attempt> getAttempts(ArrayList<String> ids) {
        return null;
    }

    /**
     * Named for events but typed as Cart; the ids are ignored and null is returned, as getEvents2
     * does for its own type.
     */
    @Override
    public List<DataStore.Cart> getEvents(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Step> getSteps(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Event2> getEvents2(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getAuditStates() {
        return null;
    }

    @Override
    public List<DataStore.Category> getListings() {
        return null;
    }

    @Override
    public List<DataStore.Estimate> fetchEstimates(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Booking> fetchBreakTemplates(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Meter> fetchBreakAllowances(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Stage> fetchBucketTemplates(ArrayList<String> ids) {
        return null;
    }

    /**
     * Returns a null Folder, so there is no store object to query further.
     */
    @Override
    public DataStore.Folder getStore() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getHierarchyDates(String hierarchyTypeId) {
        return null;
    }

    @Override
    public List<DataStore.Mention> getMentions(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Mail> getMails(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Inbox> getInboxes(ArrayList<String> ids) {
        return null;
    }

    /**
     * The hierarchy type id and the ids list are both ignored.
     */
    @Override
    public List<DataStore.Shop> getShops(String hierarchyTypeId, ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Feedback> getFeedbacks(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getOccurrenceDates() {
        return null;
    }

    @Override
    public List<DataStore.Deal> getDeals(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> fetchLockDates() {
        return null;
    }

    @Override
    public List<DataStore.Grant> fetchLocks(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getCourseStates() {
        return null;
    }

    @Override
    public List<DataStore.Subscription> getCourses(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getCustomListStates() {
        return null;
    }

    @Override
    public List<DataStore.Member> getCustomLists(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Ticket> getTickets() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getEventStateDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getFieldCheckListStateDates() {
        return null;
    }

    @Override
    public List<DataStore.Reservation> getFieldCheckLists(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> fetchGpsBeaconDates() {
        return null;
    }

    @Override
    public List<DataStore.Quote2> fetchGpsBeacons(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getMapDates() {
        return null;
    }

    @Override
    public List<DataStore.MapInfo> fetchMaps(ArrayList<String> ids) {
        return null;
    }

    /**
     * The types list is not read, so an empty list and a full one give the same null.
     */
    @Override
    public List<Pair<String, Date>> getMapElementDates(ArrayList<String> types) {
        return null;
    }

    @Override
    public List<DataStore.MapPart> fetchMapElements(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Invoice> fetchInstructions(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> fetchMaterialDates() {
        return null;
    }

    @Override
    public List<DataStore.Transfer> fetchMaterials(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.ReportItem> getReportRules() {
        return null;
    }

    @Override
    public List<DataStore.Comment> fetchComments(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<String> fetchMailIds() {
        return null;
    }

    @Override
    public List<DataStore.Ticket3> fetchMails(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Profile> fetchMailUsers(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Milestone2> fetchAffiliations(ArrayList<String> ids) {
        return null;
    }

    /**
     * Distinct from getTemplateDates in its return type, yet it also gives null.
     */
    @Override
    public DataStore.TemplateDates fetchTemplateDates() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> fetchPlanDates() {
        return null;
    }

    @Override
    public List<DataStore.Plan2> fetchPlans(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Entitlement> fetchEntitlements(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Job> fetchJobs(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Ledger> fetchLedgerEntries(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Check> fetchActivities(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Login> fetchClients(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Device> fetchContracts(ArrayList<String> ids) {
        return null;
    }

    /**
     * Long ids are not resolved into ranks; null is returned.
     */
    @Override
    public List<DataStore.Rank> fetchRanks(ArrayList<Long> ids) {
        return null;
    }

    /**
     * No events are held for any date, so the ChangeSet is null.
     */
    @Override
    public DataStore.ChangeSet getEventsForDate(Date since) {
        return null;
    }

    @Override
    public List<DataStore.Owner> fetchOwners(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public DataStore.ChangeSet getVehicleChanges(Date since) {
        return null;
    }

    /**
     * Null Bucket, with no window to report.
     */
    @Override
    public DataStore.Bucket getWindow() {
        return null;
    }

    @Override
    public List<DataStore.Stat> fetchStats(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public List<DataStore.Trend> fetchTrends(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public List<DataStore.Marker> fetchMarkers(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public List<DataStore.Interval> fetchIntervals(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public List<Pair<Long, Date>> getVehicleStateDates() {
        return null;
    }

    @Override
    public List<DataStore.Item> getVehicles(ArrayList<Long> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> fetchStateDates(ArrayList<String> types) {
        return null;
    }

    @Override
    public List<DataStore.Milestone> fetchMilestones(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Account> getAccounts() {
        return null;
    }

    /**
     * No account matches any language and region.
     */
    @Override
    public DataStore.Account getAccount(String language, String region) {
        return null;
    }

    @Override
    public List<DataStore.Change> fetchRoles(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<DataStore.Settings2> fetchVisitTypes(ArrayList<String> ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getStateDates() {
        return null;
    }

    /**
     * Every shift is judged invalid, null included, because the argument is never read.
     */
    @Override
    public boolean isValidShift(DataStore.Shift incident) {
        return false;
    }

    /**
     * Accepting or declining makes no difference; the task is not updated and false is returned.
     */
    @Override
    public boolean respondToTask(String userId, long taskId, boolean accepted, Date at) {
        return false;
    }

    /**
     * No task is started for any user, time and id.
     */
    @Override
    public boolean startTask(String userId, Date at, long taskId) {
        return false;
    }

    /**
     * The close flag is ignored, nothing is sent, and the EventResponse is null.
     */
    @Override
    public DataStore.EventResponse sendEventOccurrence(DataStore.EventRequest request, boolean close) {
        return null;
    }
}
