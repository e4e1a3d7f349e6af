package app.guard;

import android.content.Context;

import app.util.DataStore;
import app.util.Pair;
import app.util.TrackPoint;
import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.shared.IMobileGuardManager;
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
 * yet answer as NoOpStore does (false, null or zero), so their callers take the offline branch.
 */
public final class GuardManager implements DataStore {
    public static GuardManager instance;

    private final MobileGuardManager manager = MobileGuardManager.getInstance();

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
     * Command 87, handled by HeaderCodec: the guardroom and site the device is assigned to. Null
     * when the request failed.
     */
    @Override
    public DataStore.Coupon getPrefs() {
        ServerConnectionCommand result = new ServerRequest((short) 87).execute(MobileGuardManager.getMobileGuardSyncTask(), false);
        return result.getSuccess() ? (DataStore.Coupon) result.getResult() : null;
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
        List<IMobileGuardManager.GdprPolicyMGE> policies = manager.getGdprPolicies();
        if (policies == null) {
            return null;
        }
        List<DataStore.Record> out = new ArrayList<>(policies.size());
        for (IMobileGuardManager.GdprPolicyMGE policy : policies) {
            out.add(record(policy));
        }
        return out;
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

    @Override
    public boolean markRead(String p0, Date p1) {
        return false;
    }

    @Override
    public List loadOrders(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getOrderDates() {
        return null;
    }

    @Override
    public boolean saveTrip(DataStore.Trip p0) {
        return false;
    }

    @Override
    public boolean updateUserInfo(String p0, String p1, String p2, String p3, String p4) {
        return false;
    }

    @Override
    public Boolean isEnabled(String p0) {
        return null;
    }

    @Override
    public boolean markSynced(String p0, Date p1) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getVisitDates() {
        return null;
    }

    @Override
    public List loadVisits(ArrayList p0) {
        return null;
    }

    @Override
    public List loadMessages(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.Catalog getCatalog() {
        return null;
    }

    @Override
    public DataStore.UserInfo getUserInfo() {
        return null;
    }

    @Override
    public List loadPositions(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setItemStatus(String p0, int p1, long p2) {
        return false;
    }

    @Override
    public DataStore.RecordDetail getRecordDetail(String p0) {
        return null;
    }

    @Override
    public DataStore.Tour getTour(long p0) {
        return null;
    }

    @Override
    public DataStore.WorkItems getWorkItems() {
        return null;
    }

    @Override
    public List loadNotifications(ArrayList p0) {
        return null;
    }

    @Override
    public boolean updateQuestion(String p0, int p1, String p2, String p3) {
        return false;
    }

    @Override
    public List loadCustomers(ArrayList p0) {
        return null;
    }

    @Override
    public List<String> queryIds(DataStore.Query p0) {
        return null;
    }

    @Override
    public boolean savePosition(double p0, double p1, String p2, int p3) {
        return false;
    }

    @Override
    public DataStore.ClaimResult getClaim(String p0) {
        return null;
    }

    @Override
    public DataStore.LookupResult lookup(String p0, Date p1) {
        return null;
    }

    @Override
    public List loadDocuments(ArrayList p0) {
        return null;
    }

    @Override
    public boolean updateStatus(String p0, int p1, String p2) {
        return false;
    }

    @Override
    public List loadTeams(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getMessageDates() {
        return null;
    }

    @Override
    public DataStore.Team getTeam(String p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getCommentDates() {
        return null;
    }

    @Override
    public DataStore.SessionInfo getSession() {
        return null;
    }

    @Override
    public DataStore.UpdateResult updateTicket(DataStore.Ticket p0) {
        return null;
    }

    @Override
    public DataStore.StoredBlob getBlob(String p0, String p1) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getEventDates() {
        return null;
    }

    @Override
    public List<DataStore.Comment> getComments(String p0) {
        return null;
    }

    @Override
    public List loadAlbums(ArrayList p0) {
        return null;
    }

    @Override
    public List<DataStore.Person> getPersons(String p0) {
        return null;
    }

    @Override
    public boolean setShared(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List loadSurveys(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.LoginResult login(String p0, String p1, String p2) {
        return null;
    }

    @Override
    public DataStore.ModifiedItems getModifiedOrders(Date p0) {
        return null;
    }

    @Override
    public List<DataStore.HistoryEntry> getHistory() {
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

    @Override
    public DataStore.ResultFlag checkAccess(String p0, String p1) {
        return null;
    }

    @Override
    public List loadQuestions(ArrayList p0) {
        return null;
    }

    @Override
    public List<DataStore.StoredBlob> getBlobs() {
        return null;
    }

    @Override
    public List loadProducts(ArrayList p0) {
        return null;
    }

    @Override
    public List loadSites(ArrayList p0) {
        return null;
    }

    @Override
    public boolean applyBulkUpdate(DataStore.BulkUpdate p0) {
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

    @Override
    public boolean deleteByIds(ArrayList p0) {
        return false;
    }

    @Override
    public DataStore.PeriodResult submitEntries(String p0, Date p1, List<DataStore.Entry> p2, String p3, DataStore.Position p4, String p5) {
        return null;
    }

    @Override
    public List loadChecklists(ArrayList p0) {
        return null;
    }

    @Override
    public boolean saveSubscription(String p0, DataStore.Subscription p1) {
        return false;
    }

    @Override
    public List<String> getIdsBetween(Date p0, Date p1) {
        return null;
    }

    @Override
    public List loadTrips(ArrayList p0) {
        return null;
    }

    @Override
    public List loadAssignments(ArrayList p0) {
        return null;
    }

    @Override
    public boolean updateSection(String p0, int p1, String p2, String p3) {
        return false;
    }

    @Override
    public DataStore.ModifiedItems getModifiedVisits(Date p0) {
        return null;
    }

    @Override
    public List loadSections(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getScanDates() {
        return null;
    }

    @Override
    public List loadBetween(Date p0, Date p1, ArrayList p2) {
        return null;
    }

    @Override
    public List<String> getRelatedIds(String p0) {
        return null;
    }

    @Override
    public DataStore.ChangesSince getChangesSince(Date p0) {
        return null;
    }

    @Override
    public List loadFormFields(ArrayList p0) {
        return null;
    }

    @Override
    public List loadApprovals(ArrayList p0) {
        return null;
    }

    @Override
    public boolean updateReading(String p0, long p1, boolean p2, int p3) {
        return false;
    }

    @Override
    public DataStore.SaveResult saveProof(DataStore.Proof p0) {
        return null;
    }

    @Override
    public DataStore.SubmitResult submitOrder(DataStore.Order p0, boolean p1) {
        return null;
    }

    @Override
    public List loadBookings(ArrayList p0) {
        return null;
    }

    @Override
    public boolean saveScans(long p0, Date p1, ArrayList p2, String p3) {
        return false;
    }

    @Override
    public DataStore.IncidentResult reportIncident(DataStore.Incident p0) {
        return null;
    }

    @Override
    public DataStore.Document saveDocument(String p0, String p1, byte[] p2, String p3, String p4, boolean p5) {
        return null;
    }

    @Override
    public List loadPersons(ArrayList p0) {
        return null;
    }

    @Override
    public boolean saveTransfer(long p0, Long p1, Date p2, ArrayList p3) {
        return false;
    }

    @Override
    public List<DataStore.Language> getLanguages() {
        return null;
    }

    @Override
    public List loadSubscriptions(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.OrderResult getOrder(String p0) {
        return null;
    }

    @Override
    public boolean updateRating(String p0, int p1, Integer p2, int p3) {
        return false;
    }

    @Override
    public List<DataStore.Option> getOptions(String p0) {
        return null;
    }

    @Override
    public List<String> getAllIds() {
        return null;
    }

    @Override
    public boolean setMembership(String p0, String p1, boolean p2, Date p3) {
        return false;
    }

    @Override
    public DataStore.ModifiedItems getModifiedTickets(Date p0) {
        return null;
    }

    @Override
    public List loadComments(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setFollowed(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public DataStore.PaymentResult savePayment(DataStore.Payment p0) {
        return null;
    }

    @Override
    public List loadReminders(ArrayList p0) {
        return null;
    }

    @Override
    public List loadEvents(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getTemplateDates() {
        return null;
    }

    @Override
    public List loadDeliveries(ArrayList p0) {
        return null;
    }

    @Override
    public byte[] convertData(String p0, byte[] p1) {
        return null;
    }

    @Override
    public boolean savePost(DataStore.Post p0) {
        return false;
    }

    @Override
    public List loadRoutes(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.Inbox getInbox() {
        return null;
    }

    @Override
    public List loadStops(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setLiked(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getReadingDates() {
        return null;
    }

    @Override
    public boolean setPriority(int p0, String p1) {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public List loadTours(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setReminder(String p0, Date p1, boolean p2) {
        return false;
    }

    @Override
    public DataStore.FeatureResult getFeature(String p0) {
        return null;
    }

    @Override
    public boolean updateCompany(String p0, String p1, String p2, String p3, String p4) {
        return false;
    }

    @Override
    public boolean setFavorite(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getAttachmentDates() {
        return null;
    }

    @Override
    public DataStore.ModifiedItems getModifiedTasks(Date p0) {
        return null;
    }

    @Override
    public List loadVehicles(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setBookmarked(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List loadParcels(ArrayList p0) {
        return null;
    }

    @Override
    public List loadScans(ArrayList p0) {
        return null;
    }

    @Override
    public List<String> getPendingIds() {
        return null;
    }

    @Override
    public List loadTemplates(ArrayList p0) {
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
    public DataStore.ConfigResult getConfig() {
        return null;
    }

    @Override
    public DataStore.Snapshot getSnapshot() {
        return null;
    }

    @Override
    public boolean setValue(String p0, String p1) {
        return false;
    }

    @Override
    public DataStore.BookingResult book(DataStore.Booking p0) {
        return null;
    }

    @Override
    public DataStore.ChangesSince getUploadChangesSince(Date p0) {
        return null;
    }

    @Override
    public List getAll() {
        return null;
    }

    @Override
    public DataStore.PendingChanges getPendingChanges() {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getTransferDates() {
        return null;
    }

    @Override
    public boolean saveReceipt(String p0, DataStore.Receipt p1) {
        return false;
    }

    @Override
    public List loadRules(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setLevel(int p0, String p1) {
        return false;
    }

    @Override
    public List loadReadings(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.ApiResponse sendRequest(String p0, HashMap p1, String p2) {
        return null;
    }

    @Override
    public long getDatabaseSize(Context p0) {
        return 0;
    }

    @Override
    public boolean setVoted(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List loadAttachments(ArrayList p0) {
        return null;
    }

    @Override
    public String uploadFile(String p0, String p1, String p2, byte[] p3) {
        return null;
    }

    @Override
    public DataStore.Folder getFolder(String p0, String p1) {
        return null;
    }

    @Override
    public DataStore.CustomerResult saveCustomer(DataStore.Customer p0) {
        return null;
    }

    @Override
    public boolean setStage(int p0, String p1) {
        return false;
    }

    @Override
    public DataStore.Ticket getTicket(String p0, String p1) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getPaymentDates() {
        return null;
    }

    @Override
    public PendingCall buildBucket(int p0, int p1, TrackPoint p2, CompletionListener p3) {
        return null;
    }

    @Override
    public DataStore.SyncTime getLastSyncTime() {
        return null;
    }

    @Override
    public DataStore.SyncStatus syncItem(String p0, String p1) {
        return null;
    }

    @Override
    public boolean updateField(String p0, int p1, String p2, String p3) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getIncidentDates() {
        return null;
    }

    @Override
    public boolean updateRank(String p0, String p1, int p2, Integer p3, String p4, String p5) {
        return false;
    }

    @Override
    public List loadInspections(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.ModifiedItems getModifiedNotes(Date p0) {
        return null;
    }

    @Override
    public List<DataStore.LogEntry> getLogEntries() {
        return null;
    }

    @Override
    public List<DataStore.AuditEntry> getAuditEntries(String p0) {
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
    public List loadTransfers(ArrayList p0) {
        return null;
    }

    @Override
    public List loadPayments(ArrayList p0) {
        return null;
    }

    @Override
    public List loadIncidents(ArrayList p0) {
        return null;
    }

    @Override
    public List loadProjects(ArrayList p0) {
        return null;
    }

    @Override
    public List loadCheckIns(ArrayList p0) {
        return null;
    }

    @Override
    public List loadRatings(ArrayList p0) {
        return null;
    }

    @Override
    public List loadTickets(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.SyncStatus syncByType(int p0, String p1) {
        return null;
    }

    @Override
    public List getRecent() {
        return null;
    }

    @Override
    public boolean markDeleted(String p0, Date p1) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getTicketDates() {
        return null;
    }

    @Override
    public List loadLeases(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getDatesForOwner(String p0) {
        return null;
    }

    @Override
    public List loadPages(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<Long, Date>> getIdDates() {
        return null;
    }

    @Override
    public boolean assignItems(String p0, ArrayList p1, Date p2) {
        return false;
    }

    @Override
    public List loadEntries(ArrayList p0) {
        return null;
    }

    @Override
    public List loadCompanies(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.TicketResult createTicket(DataStore.Ticket p0) {
        return null;
    }

    @Override
    public List loadMeetings(ArrayList p0) {
        return null;
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public boolean confirmStop(long p0, int p1, int p2, Date p3, DataStore.Position p4, DataStore.Confirmation p5) {
        return false;
    }

    @Override
    public boolean markArchived(String p0, Date p1) {
        return false;
    }

    @Override
    public List loadAppointments(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, String>> getNamePairs() {
        return null;
    }

    @Override
    public List loadFlags(ArrayList p0) {
        return null;
    }

    @Override
    public List loadDevices(ArrayList p0) {
        return null;
    }

    @Override
    public List loadProofs(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setCounter(int p0, long p1) {
        return false;
    }

    @Override
    public List loadTranslations(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.CountResult getCount() {
        return null;
    }

    @Override
    public boolean updateSettings(String p0, String p1, boolean p2, String p3, int p4, int p5, String p6, String p7) {
        return false;
    }

    @Override
    public DataStore.Acknowledgement submitFieldReport(DataStore.FieldReport p0) {
        return null;
    }

    @Override
    public List<DataStore.Category> getCategories() {
        return null;
    }

    @Override
    public List loadContracts(ArrayList p0) {
        return null;
    }

    @Override
    public List<DataStore.Timesheet> getTimesheets() {
        return null;
    }

    @Override
    public boolean setStatusForIds(ArrayList p0, int p1) {
        return false;
    }

    @Override
    public String getValue(String p0) {
        return null;
    }

    @Override
    public boolean saveAccount(DataStore.Account p0) {
        return false;
    }

    @Override
    public boolean markCompleted(String p0, Date p1) {
        return false;
    }

    @Override
    public boolean setReviewed(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public List loadTransactions(ArrayList p0) {
        return null;
    }

    @Override
    public List loadArticles(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getLeaseDates() {
        return null;
    }

    @Override
    public boolean updateStop(long p0, int p1, String p2, String p3, int p4) {
        return false;
    }

    @Override
    public List loadCategories(ArrayList p0) {
        return null;
    }

    @Override
    public List loadChats(ArrayList p0) {
        return null;
    }

    @Override
    public List<Pair<String, Date>> getMeetingDates() {
        return null;
    }

    @Override
    public boolean updateEntry(String p0, long p1, boolean p2, String p3, int p4) {
        return false;
    }

    @Override
    public List<Pair<String, Date>> getProofDates() {
        return null;
    }

    @Override
    public boolean setRole(int p0, String p1) {
        return false;
    }

    @Override
    public DataStore.ChangeSet getChangeSet() {
        return null;
    }

    @Override
    public DataStore.Approval getApproval(String p0) {
        return null;
    }

    @Override
    public DataStore.SyncStatus syncByStatus(int p0, String p1) {
        return null;
    }

    @Override
    public boolean setSeverity(int p0, String p1) {
        return false;
    }

    @Override
    public List loadForOwner(String p0, ArrayList p1) {
        return null;
    }

    @Override
    public List loadAccounts(ArrayList p0) {
        return null;
    }

    @Override
    public boolean saveScan(DataStore.ScanRecord p0) {
        return false;
    }

    @Override
    public List<DataStore.TimelineItem> getTimeline() {
        return null;
    }

    @Override
    public List getAllPending() {
        return null;
    }

    @Override
    public List loadAlerts(ArrayList p0) {
        return null;
    }

    @Override
    public DataStore.Page getPage() {
        return null;
    }

    @Override
    public boolean setItems(String p0, ArrayList p1) {
        return false;
    }

    @Override
    public List getDrafts() {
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
    public boolean setVisibility(int p0, String p1) {
        return false;
    }

    @Override
    public boolean markUploaded(String p0, Date p1) {
        return false;
    }

    @Override
    public List loadReports(ArrayList p0) {
        return null;
    }

    @Override
    public boolean saveChunk(String p0, long p1, int p2, byte[] p3, int p4) {
        return false;
    }

    @Override
    public List loadPosts(ArrayList p0) {
        return null;
    }

    @Override
    public boolean setRange(int p0, DataStore.Range p1) {
        return false;
    }

    @Override
    public boolean markOpened(String p0, Date p1) {
        return false;
    }

    @Override
    public boolean setSigned(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public boolean setApproved(String p0, String p1, Date p2) {
        return false;
    }

    @Override
    public boolean setSyncDate(Date p0, boolean p1) {
        return false;
    }

    @Override
    public List<DataStore.Assignment> getAssignments(List<String> p0, List<Long> p1) {
        return null;
    }

    @Override
    public boolean setItemProgress(String p0, int p1, long p2) {
        return false;
    }

    @Override
    public List loadTimesheets(ArrayList p0) {
        return null;
    }
}
