package app.storage;

import app.alarm.ResultHandler;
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
public final class NoOpStore implements DataStore {

    /**
     * Every has/is check answers false for any id and date, so callers always take the negative
     * branch.
     */
    @Override
    public boolean hasVisit(String id, Date date) {
        return false;
    }

    /**
     * Bulk loads return null, not an empty list, for any ids, including null or empty ones.
     * Iterating the result without a null check throws NullPointerException.
     */
    @Override
    public List loadTasks(ArrayList ids) {
        return null;
    }

    /**
     * A null result here means no data. It is never an empty list, so checking size() alone
     * throws.
     */
    @Override
    public List<Pair<String, Date>> getDrafts() {
        return null;
    }

    /**
     * Nothing is persisted. False marks the rule as not saved on every call, so a loop that
     * retries until true never ends.
     */
    @Override
    public boolean saveRule(DataStore.Rule rule) {
        return false;
    }

    @Override
    public boolean updateProfile(String id, String name, String email, String phone, String address) {
        return false;
    }

    /**
     * Returns a null Boolean rather than false, so unboxing the result into a plain boolean throws
     * NullPointerException.
     */
    @Override
    public Boolean isFlagged(String key) {
        return null;
    }

    @Override
    public boolean hasRelease(String id, Date date) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getSnapshots() {
        return null;
    }

    @Override
    public List loadPolicies(ArrayList ids) {
        return null;
    }

    @Override
    public List loadValidTypes(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.FlagSet getFlags() {
        return null;
    }

    @Override
    public DataStore.Schedule getSchedule() {
        return null;
    }

    @Override
    public List loadCharges(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasRecord(String id, int type, long time) {
        return false;
    }

    /**
     * No session exists for any id. Callers must treat null as no session, not as an error.
     */
    @Override
    public DataStore.Session getSession(String id) {
        return null;
    }

    @Override
    public DataStore.Interval getInterval(long id) {
        return null;
    }

    @Override
    public DataStore.Counter getCounter() {
        return null;
    }

    @Override
    public List loadContacts(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasEntry(String id, int type, String name, String value) {
        return false;
    }

    @Override
    public List loadMilestones(ArrayList ids) {
        return null;
    }

    @Override
    public List<String> getReportNames(DataStore.Wrapper4 meta) {
        return null;
    }

    @Override
    public boolean saveLocation(double latitude, double longitude, String id, int type) {
        return false;
    }

    @Override
    public DataStore.Account getAccount(String id) {
        return null;
    }

    @Override
    public DataStore.Code getCode(String id, Date date) {
        return null;
    }

    @Override
    public List loadBlocks(ArrayList ids) {
        return null;
    }

    @Override
    public boolean isSubscribed(String id, int type, String name) {
        return false;
    }

    @Override
    public List loadKeys(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listQueued() {
        return null;
    }

    @Override
    public DataStore.Reservation getReservation(String id) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listOpen() {
        return null;
    }

    @Override
    public DataStore.Plan getPlan() {
        return null;
    }

    /**
     * No rank is computed. Null is returned even for a null owner.
     */
    @Override
    public DataStore.OwnerRank rankOwner(DataStore.Owner owner) {
        return null;
    }

    @Override
    public DataStore.Contact getContact(String id, String name) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listHidden() {
        return null;
    }

    @Override
    public List<DataStore.Event> listEvents(String name) {
        return null;
    }

    @Override
    public List loadStops(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.Coupon> listCoupons(String id) {
        return null;
    }

    @Override
    public boolean hasInvite(String id, String name, Date date) {
        return false;
    }

    @Override
    public List loadHistory(ArrayList ids) {
        return null;
    }

    /**
     * No owner is created, and the null result gives no wrapper to read an id back from.
     */
    @Override
    public DataStore.Wrapper createOwner(String id, String name, String value) {
        return null;
    }

    /**
     * No next slot is ever found for any date, including null. The same holds for nextSlot,
     * nextWindow, nextDue and nextDeadline.
     */
    @Override
    public DataStore.Slot nextDate(Date date) {
        return null;
    }

    @Override
    public List<DataStore.Tier> getTiers() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listRetired() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listArchived() {
        return null;
    }

    @Override
    public DataStore.Credential getCredential(String id, String name) {
        return null;
    }

    @Override
    public List loadReminders(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.Contact> listContacts() {
        return null;
    }

    @Override
    public List loadWaitlist(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSnapshots(ArrayList ids) {
        return null;
    }

    @Override
    public boolean saveBatch(DataStore.Batch batch) {
        return false;
    }

    @Override
    public DataStore.Stats getStats() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listBanned() {
        return null;
    }

    /**
     * Removes nothing and leaves the ids list unmodified. False reports that no deletion happened.
     */
    @Override
    public boolean deleteItems(ArrayList ids) {
        return false;
    }

    @Override
    public DataStore.Campaign createCampaign(String id, Date date, List<DataStore.Transfer> transfers,
            String name, DataStore.Location2 location, String value) {
        return null;
    }

    @Override
    public List loadCarts(ArrayList ids) {
        return null;
    }

    @Override
    public boolean updateDraft(String id, DataStore.Draft draft) {
        return false;
    }

    /**
     * Returns null for any range, including one whose start is after its end.
     */
    @Override
    public List<String> listIdsBetween(Date start, Date end) {
        return null;
    }

    @Override
    public List loadHolders(ArrayList ids) {
        return null;
    }

    @Override
    public List loadItems(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasDiscount(String id, int type, String name, String value) {
        return false;
    }

    @Override
    public DataStore.Slot nextSlot(Date date) {
        return null;
    }

    @Override
    public List loadGroups(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listCompleted() {
        return null;
    }

    /**
     * Start and end are never compared, so a reversed or null range gives null rather than an
     * exception.
     */
    @Override
    public List loadBetween(Date start, Date end, ArrayList ids) {
        return null;
    }

    @Override
    public List<String> listTagNames(String id) {
        return null;
    }

    @Override
    public DataStore.Window findWindow(Date date) {
        return null;
    }

    @Override
    public List loadSkipped(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSpans(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasPending(String id, long time, boolean flag, int type) {
        return false;
    }

    /**
     * No status is built from the offer, so callers get null instead of an accepted or rejected
     * result.
     */
    @Override
    public DataStore.OfferStatus buildOffer(DataStore.Offer offer) {
        return null;
    }

    @Override
    public DataStore.OrderRecord getOrder(DataStore.OrderKey key, boolean flag) {
        return null;
    }

    @Override
    public List loadLanes(ArrayList ids) {
        return null;
    }

    @Override
    public boolean recordWindow(long id, Date date, ArrayList items, String name) {
        return false;
    }

    @Override
    public DataStore.Ticket createTicket(DataStore.TicketRequest request) {
        return null;
    }

    @Override
    public DataStore.Shipment createAsset(String name, String type, byte[] data, String subject,
            String body, boolean flag) {
        return null;
    }

    @Override
    public List loadNotes(ArrayList ids) {
        return null;
    }

    /**
     * The boxed count is never unboxed, so a null count does not throw here as it might in a store
     * that reads it.
     */
    @Override
    public boolean recordEntry(long id, Long count, Date date, ArrayList entries) {
        return false;
    }

    @Override
    public List<DataStore.Review> listReviews() {
        return null;
    }

    @Override
    public List loadTickets(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Milestone getMilestone(String id) {
        return null;
    }

    /**
     * The boxed limit is never read, so a null limit is accepted; the update is still reported as
     * not applied.
     */
    @Override
    public boolean updateQuota(String id, int type, Integer limit, int count) {
        return false;
    }

    @Override
    public List<DataStore.Note> listNotes(String id) {
        return null;
    }

    @Override
    public List<String> getPendingNames() {
        return null;
    }

    @Override
    public boolean updateRelease(String id, String name, boolean flag, Date date) {
        return false;
    }

    @Override
    public DataStore.Slot nextWindow(Date date) {
        return null;
    }

    @Override
    public List loadQueues(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasCheck(String id, String name, Date date) {
        return false;
    }

    @Override
    public DataStore.Holder buildConfig(DataStore.Config config) {
        return null;
    }

    @Override
    public List loadRoutes(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSamples(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listUnread() {
        return null;
    }

    @Override
    public List loadBatches(ArrayList ids) {
        return null;
    }

    /**
     * Returns null, not the input bytes. A caller that stores or sends the result must handle a
     * missing payload instead of assuming ciphertext.
     */
    @Override
    public byte[] encryptPayload(String key, byte[] data) {
        return null;
    }

    @Override
    public boolean saveDigest(DataStore.Digest digest) {
        return false;
    }

    @Override
    public List loadReports(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Expiry getExpiry() {
        return null;
    }

    @Override
    public List loadAttachments(ArrayList ids) {
        return null;
    }

    @Override
    public boolean removeLink(String id, String name, Date date) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> listStale() {
        return null;
    }

    @Override
    public boolean hasPin(int type, String id) {
        return false;
    }

    /**
     * There is no stored state, so clearing has no effect and cannot fail.
     */
    @Override
    public void clearAll() {
    }

    @Override
    public List loadMessages(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasAccess(String id, Date date, boolean flag) {
        return false;
    }

    @Override
    public DataStore.Tune getTune(String name) {
        return null;
    }

    @Override
    public boolean hasKey(String key) {
        return false;
    }

    @Override
    public boolean updateAddress(String id, String street, String city, String zip, String country) {
        return false;
    }

    @Override
    public boolean hasEvent(String id, String name, Date date) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> listActive() {
        return null;
    }

    @Override
    public DataStore.Slot nextDue(Date date) {
        return null;
    }

    @Override
    public List loadBoards(ArrayList ids) {
        return null;
    }

    @Override
    public boolean removeMember(String id, String name, Date date) {
        return false;
    }

    @Override
    public List loadSlots(ArrayList ids) {
        return null;
    }

    @Override
    public List loadPayments(ArrayList ids) {
        return null;
    }

    @Override
    public List<String> getTagNames() {
        return null;
    }

    @Override
    public List loadVersions(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listSent() {
        return null;
    }

    @Override
    public List<DataStore.Member> listMembers() {
        return null;
    }

    @Override
    public DataStore.Settings getSettings() {
        return null;
    }

    @Override
    public DataStore.Summary getSummary() {
        return null;
    }

    /**
     * No id and secret pair ever matches, including null or empty values, since the arguments are
     * never read.
     */
    @Override
    public boolean matchCredentials(String id, String secret) {
        return false;
    }

    @Override
    public DataStore.Total computeTotal(DataStore.Criteria criteria) {
        return null;
    }

    @Override
    public DataStore.Window getWindow(Date date) {
        return null;
    }

    @Override
    public List loadCounters() {
        return null;
    }

    @Override
    public DataStore.Timer getTimer() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listGhosts() {
        return null;
    }

    @Override
    public boolean attachStatus(String id, DataStore.Hold hold) {
        return false;
    }

    @Override
    public List loadCycles(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasGroup(int type, String id) {
        return false;
    }

    @Override
    public List loadFolders(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Quantity buildRecord(String id, HashMap values, String name) {
        return null;
    }

    /**
     * Returns zero without reading the context, so a null context is accepted here and nothing is
     * counted.
     */
    @Override
    public long countRecords(Context context) {
        return 0L;
    }

    @Override
    public boolean removeGrant(String id, String name, Date date) {
        return false;
    }

    @Override
    public List loadVotes(ArrayList ids) {
        return null;
    }

    /**
     * Returns null rather than a signature string, whatever the id, key, text or data passed in.
     */
    @Override
    public String signPayload(String id, String key, String text, byte[] data) {
        return null;
    }

    @Override
    public DataStore.Member getMember(String id, String name) {
        return null;
    }

    @Override
    public DataStore.Bundle buildBundle(DataStore.BundleRequest request) {
        return null;
    }

    @Override
    public boolean hasBadge(int type, String id) {
        return false;
    }

    @Override
    public DataStore.Owner getOwner(String id, String name) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listFailed() {
        return null;
    }

    /**
     * No call object is built and the callback is never invoked, so a caller waiting on the
     * handler gets no result at all.
     */
    @Override
    public PendingCall buildBucket(int offset, int limit, TrackPoint point, ResultHandler callback) {
        return null;
    }

    @Override
    public DataStore.Cache getCacheInfo() {
        return null;
    }

    @Override
    public DataStore.Range getRange(String id, String name) {
        return null;
    }

    @Override
    public boolean hasMatch(String id, int type, String name, String value) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> listFollowers() {
        return null;
    }

    @Override
    public boolean updateTier(String id, String name, int level, Integer limit, String label, String value) {
        return false;
    }

    @Override
    public List loadShares(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Slot nextDeadline(Date date) {
        return null;
    }

    @Override
    public List<DataStore.Variant> listVariants() {
        return null;
    }

    @Override
    public List<DataStore.Comment> listComments(String id) {
        return null;
    }

    @Override
    public List<DataStore.Queue> listQueues() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listLocked() {
        return null;
    }

    @Override
    public List loadBookings(ArrayList ids) {
        return null;
    }

    @Override
    public List loadRatings(ArrayList ids) {
        return null;
    }

    @Override
    public List loadPhotos(ArrayList ids) {
        return null;
    }

    @Override
    public List loadOrders(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSessions(ArrayList ids) {
        return null;
    }

    @Override
    public List loadSeries(ArrayList ids) {
        return null;
    }

    /**
     * This delete returns a List rather than a success flag, and the list is always null.
     */
    @Override
    public List deleteBundles(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Range getSlot(int type, String id) {
        return null;
    }

    @Override
    public List getLedger() {
        return null;
    }

    @Override
    public boolean hasPost(String id, Date date) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> listScheduled() {
        return null;
    }

    @Override
    public List loadStamps(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listNamesFor(String id) {
        return null;
    }

    @Override
    public List loadFiles(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<Long, Date>> getIntervals() {
        return null;
    }

    @Override
    public boolean replaceGrants(String id, ArrayList grants, Date date) {
        return false;
    }

    @Override
    public List loadVisits(ArrayList ids) {
        return null;
    }

    @Override
    public List loadExports(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.OwnerInfo buildOwner(DataStore.Owner owner) {
        return null;
    }

    @Override
    public List loadAccounts(ArrayList ids) {
        return null;
    }

    /**
     * Always reports inactive, so work gated on this check is skipped.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean recordTrend(long id, int type, int count, Date date, DataStore.Location2 location,
            DataStore.Flag2 flag) {
        return false;
    }

    /**
     * Always reports closed, even after initStore has been called.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean hasSeen(String id, Date date) {
        return false;
    }

    @Override
    public List loadAddresses(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, String>> getBadges() {
        return null;
    }

    @Override
    public List loadAlerts(ArrayList ids) {
        return null;
    }

    @Override
    public List loadBadges(ArrayList ids) {
        return null;
    }

    @Override
    public List loadCards(ArrayList ids) {
        return null;
    }

    @Override
    public boolean hasCount(int type, long id) {
        return false;
    }

    @Override
    public List loadComments(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Status getStatus() {
        return null;
    }

    @Override
    public boolean updateReservation(String id, String name, boolean flag, String label, int start, int end,
            String note, String value) {
        return false;
    }

    @Override
    public DataStore.ShiftResult checkShift(DataStore.Shift shift) {
        return null;
    }

    @Override
    public List<DataStore.Bucket> listBuckets() {
        return null;
    }

    @Override
    public List loadDevices(ArrayList ids) {
        return null;
    }

    @Override
    public List<DataStore.Report> listReports() {
        return null;
    }

    @Override
    public boolean deleteRange(ArrayList ranges, int tagId) {
        return false;
    }

    /**
     * Returns null rather than an encoded form of raw, or raw itself. Callers building lookups
     * from it must expect no key.
     */
    @Override
    public String encodeKey(String raw) {
        return null;
    }

    @Override
    public boolean saveEntry(DataStore.Entry entry) {
        return false;
    }

    @Override
    public boolean markRead(String id, Date date) {
        return false;
    }

    @Override
    public boolean hasAttempt(String id, String name, Date date) {
        return false;
    }

    @Override
    public List loadDocuments(ArrayList ids) {
        return null;
    }

    @Override
    public List loadInvoices(ArrayList ids) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listPending() {
        return null;
    }

    @Override
    public boolean hasCounter(long id, int type, String name, String value, int count) {
        return false;
    }

    @Override
    public List loadLocations(ArrayList ids) {
        return null;
    }

    @Override
    public List loadNotifications(ArrayList ids) {
        return null;
    }

    /**
     * Nothing was started, so this does nothing and can be called any number of times.
     */
    @Override
    public void stop() {
    }

    @Override
    public List<Pair<String, Date>> listSynced() {
        return null;
    }

    @Override
    public boolean updateWindow(String id, long time, boolean flag, String name, int type) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> listExpired() {
        return null;
    }

    @Override
    public boolean hasRange(int type, String id) {
        return false;
    }

    @Override
    public DataStore.Index getIndex() {
        return null;
    }

    @Override
    public DataStore.Measure getMeasure(String id) {
        return null;
    }

    @Override
    public DataStore.Range findRange(int type, String id) {
        return null;
    }

    @Override
    public boolean hasBooking(int type, String id) {
        return false;
    }

    @Override
    public List loadFor(String id, ArrayList ids) {
        return null;
    }

    @Override
    public List loadProfiles(ArrayList ids) {
        return null;
    }

    @Override
    public boolean saveLink(DataStore.Link link) {
        return false;
    }

    /**
     * Keeps no reference to the context. Every other method behaves the same before and after this
     * call.
     */
    @Override
    public void initStore(Context context) {
    }

    @Override
    public List<DataStore.Folder> listFolders() {
        return null;
    }

    @Override
    public List loadTemplates() {
        return null;
    }

    @Override
    public List loadRecords(ArrayList ids) {
        return null;
    }

    @Override
    public DataStore.Sequence getSequence() {
        return null;
    }

    @Override
    public boolean replaceTags(String id, ArrayList tags) {
        return false;
    }

    @Override
    public List listAll() {
        return null;
    }

    @Override
    public DataStore.Attachment getAttachment() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listDeleted() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> listUpdated() {
        return null;
    }

    @Override
    public boolean hasCoupon(int type, String id) {
        return false;
    }

    @Override
    public boolean markSynced(String id, Date date) {
        return false;
    }

    @Override
    public List loadTags(ArrayList ids) {
        return null;
    }

    /**
     * The size argument is never checked against data.length, and nothing is written either way.
     */
    @Override
    public boolean updateBlob(String id, long time, int type, byte[] data, int size) {
        return false;
    }

    @Override
    public List loadTrips(ArrayList ids) {
        return null;
    }

    @Override
    public boolean saveGrant(int type, DataStore.Grant grant) {
        return false;
    }

    @Override
    public boolean markDeleted(String id, Date date) {
        return false;
    }

    @Override
    public boolean hasLease(String id, String name, Date date) {
        return false;
    }

    @Override
    public boolean removeShare(String id, String name, Date date) {
        return false;
    }

    /**
     * No data is removed for any cutoff date or flag value, so false is always returned.
     */
    @Override
    public boolean clearBefore(Date date, boolean flag) {
        return false;
    }

    /**
     * Returns null whatever the two lists hold, even when their sizes differ or either is null.
     */
    @Override
    public List<DataStore.Listing> getPairs(List<String> keys, List<Long> ids) {
        return null;
    }

    @Override
    public boolean hasLimit(String id, int type, long time) {
        return false;
    }

    @Override
    public List loadUsers(ArrayList ids) {
        return null;
    }
}
