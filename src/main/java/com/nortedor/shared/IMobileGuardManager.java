/*
 * Declares one broad service contract covering lifecycle, login, shifts, rounds, events, visits,
 * parking, audits, campaigns, messaging and more, along with the plain data classes passed in and
 * returned. Nested classes are implicitly public and static and hold only public mutable fields
 * with no logic, so an implementation fills them and callers read the fields directly. Much
 * reference data is fetched in two steps: one call returns KeyValuePair entries pairing a key with
 * a Date, and a matching details call takes a list of keys and returns full records, most of which
 * carry their own StateDate. Some lookups instead return a Sync…MGE object that keeps dated active
 * keys apart from bare inactive keys. The interface holds no state beyond one String constant, so
 * any state shared between calls lives in implementations.
 */
package com.nortedor.shared;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every method here is abstract and none has a default body, so adding a method forces a change in
 * every implementing class. Removing or reordering parameters breaks every caller as well.
 */
public interface IMobileGuardManager {
    /**
     * Interface fields are implicitly public static final, so every implementer and caller shares
     * this single String. Any code that matches on it must use exactly this text, because a
     * different literal with the same meaning would not match.
     */
    String BROADCAST_CONNECTION_CHANGED = "IMobileGuardManager.CONNECTION_CHANGED";

    // meta
    void start(Context context);
    /**
     * stop takes no Context while start needs one, so an implementation has to keep whatever start
     * needs for later use. The contract itself does not say whether calling stop before start, or
     * start twice, is allowed.
     */
    void stop();

    /**
     * keepAlive returns nothing, so the caller gets no sign of success from it. The two boolean
     * queries are separate methods, and this contract does not tie one to the other.
     */
    void keepAlive();
    boolean isStarted();
    boolean isIdentified();

    /**
     * This is the only query besides start that needs an Android Context. The long it returns
     * carries no unit in this contract, so check the implementation before treating it as
     * milliseconds or seconds.
     */
    long getServerTimeDelta(Context context);

    /**
     * Holds the outcome of authenticate. ResultCode is compared against the RESULT_ constants, and
     * the user fields are only meaningful when the code reports success.
     */
    class AuthenticateResult{
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_UNKNOWN_LOGIN = 1;
        public static final int RESULT_WRONG_PASSWORD = 2;
        public static final int RESULT_CANNOT_ASSIGN_TO_GUARDROOM = 3;
        public static final int RESULT_NEED_SCHEDULE = 4;
        public static final int RESULT_CANNOT_ADD_DEVICE = 5;
        public static final int RESULT_BAD_CONTROLLER_TYPE = 6;
        public static final int RESULT_NOT_USER_TAG = 7;
        public static final int RESULT_TAG_MANDATORY = 8;
        /**
         * Known codes run from 0 to 8 and then jump to 99. Because ResultCode is a plain int, a
         * value in that gap, or any other value, still fits the field, so a switch over these
         * constants needs a default branch.
         */
        public static final int RESULT_UNKNOWN_TAG = 99;

        /**
         * Java sets int fields to 0 on construction, and 0 equals RESULT_SUCCESS. An instance
         * whose ResultCode was never assigned therefore reads as a success.
         */
        public int ResultCode;
        public String UserID;
        public String UserLogin;
        /**
         * A byte array field holds a reference, so code that keeps this array and later changes
         * its bytes also changes what this object shows.
         */
        public byte[] UserPasswordHash;
        public String UserFirstname;
        public String UserLastname;
        public String UserRoleID;
        public String UserAffiliationID;
        public String UserLanguageID;
        public String ShiftGuardroomID;
        public String AuthenticationToken;
        public Date PasswordLastChanged;
        public boolean PasswordMustBeChanged;
        /**
         * PendingRegistration is an object that may be null, while CanAddPendingRegistration is a
         * separate primitive flag that defaults to false. The class does not link the two fields
         * in any way.
         */
        public PendingRegistrationMGE PendingRegistration;
        public boolean CanAddPendingRegistration;
    }
    /**
     * Takes the secret both as plain text (password) and as bytes (passwordHash), plus a
     * digitalKey and a tag. The contract does not say which of these may be null or which one wins
     * when several are given. completelyLogout is a primitive boolean, so the caller must always
     * supply it.
     */
    AuthenticateResult authenticate(String login, String password, byte[] passwordHash, String digitalKey, String tag, boolean completelyLogout);
    /**
     * Returns the ChangePasswordResult declared further down, whose result codes differ from
     * AuthenticateResult: there, 1 means wrong password, while in AuthenticateResult 1 means
     * unknown login.
     */
    ChangePasswordResult changePassword(String userId, String oldPassword, String newPassword);
    /**
     * Exchanges a byte array for another byte array under a String key id. The contract does not
     * fix the length or encoding of either array.
     */
    byte[] requestKey(String keyId, byte[] publicKey);

    /**
     * The parameter order varies across these notify calls: notifyFeatureUse puts the Date first,
     * while notifyInstructionRead and notifyGpsTrackingChange put it last. The types differ, so
     * swapping arguments fails to compile rather than passing silently.
     */
    boolean notifyFeatureUse(java.util.Date at, String featureName);
    boolean notifyInstructionRead(String instructionID, java.util.Date at);
    boolean notifyGpsTrackingChange(boolean enabled, java.util.Date at);
    boolean notifyTourProgressChange(String roundID, boolean started, java.util.Date at);
    /**
     * Takes a list of String-to-String KeyValuePair entries, the same element type that
     * getDeviceSettings returns near the end of the interface.
     */
    boolean notifyParametersUpdate(List<Tools.Types.KeyValuePair<String, String>> parameters);

    /**
     * Two overloads: this one has no speed or bearing. accuracy is an int in both, so any
     * fractional part is dropped before the call.
     */
    boolean setGpsLocation(double latitude, double longitude, int accuracy);
    /**
     * speed and bearing are boxed Float, so callers can pass null when no value is known. Passing
     * a primitive float is auto-boxed.
     */
    boolean setGpsLocation(double latitude, double longitude, Float speed, Float bearing, int accuracy);

    /**
     * CompressedHtml is a raw byte array, and the compression format is not stated in this
     * contract. StateDate lets a caller compare one copy against another.
     */
    class GdprPolicyMGE{
        public String Language;
        public String Region;
        public byte[] CompressedHtml;
        public Date StateDate;
    }

    /**
     * Fetches one policy by language and region, while getGdprPolicies returns the full list with
     * the same class. A caller can use the list to find which pairs exist before asking for one in
     * detail.
     */
    GdprPolicyMGE getGdprPolicyDetail(String language, String region);
    List<GdprPolicyMGE> getGdprPolicies();

    /**
     * Carries both a numeric Id and a String Guid. getAdhocTrainingSessionDetail looks a session
     * up by the String, not by the long.
     */
    class AdhocTrainingSessionMGE{
        public long Id;
        public String Guid;
        public String Status;
        public String OfficerID;
        public String OfficerName;
        public String ParticipantGUID;
        public Date ScheduledDate;
        public Date StateDate;
        /**
         * List fields default to null rather than an empty list, so code that reads Contents on an
         * instance that was never filled must check for null before iterating.
         */
        public List<AdhocTrainingSessionContentMGE> Contents;
    }
    class AdhocTrainingSessionContentMGE{
        public long Id;
        public String Guid;
        public String CourseGUID;
        public long CourseID;
        public String CourseTitle;
        public String CourseDescription;
        public int CourseDurationMinutes;
    }
    /**
     * Returns String-to-Date pairs, while getAdhocTrainingSessionDetail takes a single String
     * guid. This is one of the two-step lists followed by a detail call described for the file as
     * a whole.
     */
    List<Tools.Types.KeyValuePair<String, Date>> getAdhocTrainingSessions();
    AdhocTrainingSessionMGE getAdhocTrainingSessionDetail(String guid);

    /**
     * Translations reuses the String-to-String KeyValuePair type. Language plus Region is the pair
     * that getTranslationSetDetail takes to fetch a single set.
     */
    class TranslationSetMGE{
        public String Language;
        public String Region;
        public List<Tools.Types.KeyValuePair<String, String>> Translations;
        public java.util.Date StateDate;
    }
    List<TranslationSetMGE> getTranslationSets();
    TranslationSetMGE getTranslationSetDetail(String language, String region);

    // certified message
    class CertifiedMessageMGE{
        /**
         * This long is the value that certifiedMessageDelivered and certifiedMessageAnswer take as
         * their first argument.
         */
        public long CertifiedMessageRecipientID;
        public String Message;
        public Date ExpirationTime;
    }
    /**
     * Unlike most lists here, this one returns full records directly, with no separate list of
     * keys and a details call.
     */
    List<CertifiedMessageMGE> getCertifiedMessages();

    /**
     * Both calls take an int AppVersion alongside the recipient id. certifiedMessageAnswer also
     * sends a free-text Answer, a ConfirmationCode and a numeric AnswerCode, whose allowed values
     * are not defined in this contract.
     */
    boolean certifiedMessageDelivered(long CertifiedMessageRecipientID, int AppVersion);
    boolean certifiedMessageAnswer(long CertifiedMessageRecipientID, int AppVersion,
                                          String Answer, String ConfirmationCode, int AnswerCode);

    /**
     * Maps an Id to a Language and Region pair. getLanguagesDetails takes a list of these Ids.
     */
    class LanguageDetailMGE{
        public String Id;
        public String Language;
        public String Region;
    }
    List<LanguageDetailMGE> getLanguagesDetails(List<String> languageIds);


    /**
     * Describes how a stored password hash was produced. Crypto is meant to hold one of the two
     * CRYPTO_ constants, and Salt and IterationCount come with the hash.
     */
    class PasswordBagMGE{
        public static final int CRYPTO_SHA1 = 1;
        public static final int CRYPTO_PBKDF2_SHA1 = 2;
        public byte[] Hash;
        public byte[] Salt;
        public int IterationCount;
        /**
         * Crypto is a plain int, so nothing limits it to 1 or 2. A newly built bag holds 0, which
         * matches neither constant, and readers should treat unknown values explicitly.
         */
        public int Crypto;
        public Date LastChanged;
        public boolean MustBeChanged;
    }
    /**
     * The password data sits in a nested PasswordBagMGE that can be null. A reader that wants
     * PasswordInfo.Hash must check both levels before using it.
     */
    class ApplicationUserMGE{
        public String Id;
        public String Login;
        public PasswordBagMGE PasswordInfo;
        public String Firstname;
        public String Lastname;
        public String AffiliationID;
        public String LanguageID;
        public String RoleID;
        public java.util.Date StateDate;
        /**
         * The element type is written as IMobileGuardManager.UserStripMGE. Inside the interface
         * the short name UserStripMGE would refer to the same nested class.
         */
        public List<IMobileGuardManager.UserStripMGE> Strips;
    }
    /**
     * The two calls take the same argument type and return the same record type. Only their names
     * separate the two sets of users they return.
     */
    List<ApplicationUserMGE> getAssignableUsersDetails(List<String> userIds);
    List<ApplicationUserMGE> getMailableUsersDetails(List<String> userIds);

    class UserStripMGE{
        public String Id;
        public String Reference;
    }
    /**
     * Wraps the single id string that saveEventOccurrence hands back.
     */
    class SaveEventOccurrenceResult{
        public String EventOccurrenceID;
    }
    /**
     * The two fields together form one key: a trip job id plus an occurrence number.
     * EventOccurrenceMGE stores this object in a field that is named as if it held only an id.
     */
    class TripJobOccurrenceMGE{
        public long TripJobID;
        public int Occurrence;
    }
    /**
     * Attached to an EventOccurrenceMGE through its CampaignElementInspection field. ElementGuid
     * is a plain String here, and nothing in this class checks it against a CampaignElementMGE.
     */
    class CampaignElementInspectionTagMGE{
        public String Guid;
        public String ElementGuid;
        public String ManualInspectionJustification;
        public String AnomalyComment;
    }
    /**
     * The central record that saveEventOccurrence sends. It can point to a scheduled event, a task
     * step, a trip, a mission task occurrence, an audit, a material or a parking violation, and
     * each of those links is its own field.
     */
    class EventOccurrenceMGE{
        public CampaignElementInspectionTagMGE CampaignElementInspection;
        public String EventOccurrenceID;
        public String EventID;
        public String StartUserID;
        public java.util.Date StartTime;
        public String EndUserID;
        public java.util.Date EndTime;
        public String StripCheckedID;
        public String ScheduledEventID;
        /**
         * TaskStepID, TripID and ParkingViolationID are boxed Long so they can be null when that
         * link does not apply. Unboxing one of them into a long while it is null throws
         * NullPointerException.
         */
        public Long TaskStepID;
        public Long TripID;
        /**
         * Despite its name, this field holds a full TripJobOccurrenceMGE object, both TripJobID
         * and Occurrence, and not a single id value.
         */
        public TripJobOccurrenceMGE TripJobOccurrenceID;
        public String MissionTaskOccurrenceGUID;
        public String AuditGUID;
        public GPSLocationMGE GPSLocation;
        public String MaterialID;
        /**
         * Holds one EventFieldValueMGE per filled field. FieldID inside each entry ties the value
         * to an EventFieldMGE from the event's form definition.
         */
        public List<EventFieldValueMGE> Values;
        public Long ParkingViolationID;
    }

    /**
     * Carries a position together with its FixTime. GeographicCoordinatesMGE and
     * IGPSManager.GPSCoordinates are separate coordinate types, so moving a position between them
     * means copying the fields by hand.
     */
    class GPSLocationMGE{
        public java.util.Date FixTime;
        public double Latitude;
        public double Longitude;
    }

    /**
     * Holds every possible value slot at once. Type is meant to be one of the TYPE_ constants, and
     * the constant names line up with StringValue, IntValue, DateValue, BoolValue, GpsValue and
     * DoubleValue.
     */
    class EventFieldValueMGE{
        public static final int TYPE_STRING = 1;
        public static final int TYPE_INT = 2;
        public static final int TYPE_DATE = 3;
        public static final int TYPE_BOOL = 4;
        public static final int TYPE_GPS = 5;
        public static final int TYPE_DOUBLE = 6;
        /**
         * TYPE_DATE (3) and TYPE_DATE_LONG (7) both name a date type, and the class offers only
         * one DateValue field to hold either.
         */
        public static final int TYPE_DATE_LONG = 7;
        public String FieldID;
        /**
         * Nothing in the class ties Type to which slot is filled. For example, an instance with
         * Type 2 and IntValue 5 still carries whatever the other slots hold, so readers should
         * pick the slot that matches Type.
         */
        public int Type;
        public String StringValue;
        public int IntValue;
        public boolean BoolValue;
        public double DoubleValue;
        public java.util.Date DateValue;
        public GPSLocationMGE GpsValue;
        public String PictureURL;
        public boolean PictureIsGdprPersonal;
        public boolean ValueIsGdprPersonal;
        public String AWSVideo;
        public boolean AWSVideoIsGdprPersonal;
        /**
         * An optional nested record, null when the value raises no non-compliance. It has its own
         * GDPR flags for its picture and video, separate from the ones on this value.
         */
        public NewAuditNonComplianceMGE NonCompliance;
    }

    /**
     * Sent inside an EventFieldValueMGE. It is a new-item form and lacks the Guid, Status and
     * Actions fields of AuditNonComplianceMGE, which is the record the server sends back.
     */
    class NewAuditNonComplianceMGE{
        public java.util.Date CreateDate;
        public String Comment;
        public String PictureUrl;
        public boolean PictureIsGdprPersonal;
        public String AWSVideo;
        public boolean AWSVideoIsGdprPersonal;
        public String NonComplianceItemGuid;
        public boolean AssignedToVendor;
        public String AssignedAuditorID;
    }
    /**
     * Returns SaveEventOccurrenceResult, from which a caller reads the EventOccurrenceID. The
     * allowZeroAccuracy flag is passed along with the occurrence, and its handling is left to the
     * implementation.
     */
    SaveEventOccurrenceResult saveEventOccurrence(EventOccurrenceMGE eventOccurrence, boolean allowZeroAccuracy);
    /**
     * These four task calls each identify their target by a mission occurrence guid plus a long
     * step id, and each carries an int status whose values this contract does not list.
     */
    boolean startTask(String missionOccurrenceGuid, long stepId, int status);
    boolean endTask(String missionOccurrenceGuid, long stepId, boolean finish, String comment, int status);
    boolean startTaskStep(String missionOccurrenceGuid, long stepId, int status);
    /**
     * password is a byte array and team an int, and neither appears on the other task calls.
     */
    boolean endTaskStep(String missionOccurrenceGuid, long stepId, int status, byte[] password, int team);
    boolean startMission(String missionOccurrenceGuid, java.util.Date startDate);
    boolean endMission(String missionOccurrenceGuid, String endUserId, java.util.Date endDate);
    /**
     * All of these calls report their outcome only as a boolean, so a caller cannot learn from the
     * return value why a call failed.
     */
    boolean processScheduledEvent(String scheduledEventID, String processUserID, java.util.Date processDate);
    boolean sendTagReport(StripCheckedReportMGE stripCheckedReport);
    boolean assignUser(String userId, int roleType);
    boolean unassignUser(String userId, int roleType);
    boolean updatePersonPicture(String personId, String imageId);
    boolean sendTaskProposalResponse(String missionOccurrenceGuid, long taskStepId, boolean accept, int status);
    boolean declareRoundIncident(RoundIncidentOccurrenceMGE occurrence);
    /**
     * Takes a filename, a content type, a folder and the raw bytes, and returns a String. Several
     * record types here carry URL string fields that a caller may fill with that returned value.
     */
    String uploadFile(String filename, String contentType, String folder, byte[] data);

    /**
     * Returns a single String for a channel. getUserPTTChannels further down lists the channels a
     * caller can choose from.
     */
    String getPTTAccessKey(String channel);

    /**
     * There are three mailable-user calls with different shapes: this one returns full records,
     * getMailableUserIDs returns only Strings, and getMailableUsersDetails takes a list of those
     * Strings.
     */
    List<ApplicationUserMGE> getMailableUsers();

    // background data
    class MessageMGE{
        /**
         * Recipients and RecipientsCC are single Strings rather than lists. MailMessageMGE,
         * declared later, uses a List of MailRecipientMGE instead.
         */
        public String Id;
        public String SenderId;
        public String SenderLogin;
        public String Recipients;
        public String RecipientsCC;
        public java.util.Date SentDateUtc;
        public String Subject;
        public String Body;
        /**
         * A primitive boolean, so a new instance starts as false.
         */
        public boolean IsReaded;
    }
    /**
     * Returned by getInstructionsDetails and getInstructionDetail. Rank is an int that defaults to
     * 0, and StateDate can be compared with the Date in the getInstructions pairs.
     */
    class PostOrderMGE{
        public String Id;
        public String Module;
        public String Type;
        public String Topic;
        public String Title;
        public String AWSVideo;
        public String PdfUrl;
        public String Body;
        public String Category;
        public String TopicLanguageID;
        public int		Rank;
        public Date StateDate;
        /**
         * Each entry carries an ObjectID with an AccessLevel and a CanView flag. The list may be
         * null, so readers must check it before iterating.
         */
        public List<PostOrderAuthorizationMGE> Authorizations;
    }
    class PostOrderAuthorizationMGE{
        public String ObjectID;
        public int AccessLevel;
        public boolean CanView;
    }
    /**
     * ScheduledDateUtc is a java.util.Date, which stores an absolute instant. The Utc suffix
     * matters only when the date is formatted or parsed as text.
     */
    class ScheduledEventMGE{
        public String Id;
        public String Name;
        public String Type;
        public String ObjectId;
        public java.util.Date ScheduledDateUtc;
    }
    /**
     * Id and Name only; getAssignedGuardrooms returns a list of these.
     */
    class GuardroomMGE{
        public String Id;
        public String Name;
    }

    class TagDetailsRequestMGE{
        public String Reference;
        public String userId;
        public boolean companyWideSearch;
    }
    /**
     * GetTagDetails returns a list of these for one tag reference, so a single reference can
     * resolve to more than one entry.
     */
    class TagDetailsMGE{
        public String Reference;
        public String Type;
        public String Name;
        public String Description;
        public String GuardroomName;
        public String SiteName;
        public String ObjectName;
    }
    /**
     * Returned by GetDeviceAssignment. The user fields and the guardroom fields sit side by side,
     * and any of them may be null when the device lacks that assignment.
     */
    class GetDeviceAssignmentResult{
        public String GuardroomID;
        public String GuardroomName;
        public String SiteID;
        public String DeviceName;
        public boolean CanUnassign;
        public String UserID;
        public String UserFirstname;
        public String UserLastname;
    }
    /**
     * PasswordSHA1 is a String here, while AuthenticateResult.UserPasswordHash and
     * PasswordBagMGE.Hash are byte arrays, so comparing them needs a conversion first.
     */
    class GetUserByTagReferenceResult{
        public String Login;
        public String PasswordSHA1;
    }
    List<String> getMailableUserIDs();
    /**
     * These three methods start with a capital letter, unlike the rest of the interface. Callers
     * must use that exact spelling.
     */
    GetDeviceAssignmentResult GetDeviceAssignment();
    GetUserByTagReferenceResult GetUserByTagReference(String tagReference);
    List<TagDetailsMGE> GetTagDetails(String tagReference);
    boolean addTag(String tagReference, String objectId);
    /**
     * Returns a boxed Boolean, unlike its boolean siblings. Assigning the result to a primitive
     * boolean while it is null throws NullPointerException.
     */
    Boolean assignToGuardroom(String guardroomId);
    /**
     * addPendingRegistrationRequest below takes the same five parameters in the same order, so a
     * call can switch between the two without any change to its arguments.
     */
    boolean addDeviceToGuardroom(String guardroomId, String deviceName, String guardroomName, String siteId, String tagId);

    class PendingRegistrationMGE{
        public Date RequestDate;
        public String Name;
        public String GuardroomID;
        public String GuardroomName;
    }
    boolean addPendingRegistrationRequest(String guardroomId, String deviceName, String guardroomName, String siteId, String tagId);

    /**
     * Each statistics list pairs a String label with an Integer count. Any of the three lists may
     * be null.
     */
    class GetStatisticsResult{
        public List<Tools.Types.KeyValuePair<String, Integer>> TourStatistics;
        public List<Tools.Types.KeyValuePair<String, Integer>> EventStatistics;
        public List<Tools.Types.KeyValuePair<String, Integer>> DARStatistics;
    }
    GetStatisticsResult getStatistics();

    /**
     * A general POST helper: headers go in as a Map and the body as a String. The caller reads
     * StatusCode and Content from the HttpPostResult.
     */
    HttpPostResult httpPost(String url, Map<String, String> headers, String postData, String contentType);

    /**
     * A topic owns its Items directly. EventFieldMGE.NonComplianceTopicGuid and
     * NonComplianceTopicPropertyVendorMGE refer to a topic by its Guid.
     */
    class NonComplianceTopicMGE{
        public String Guid;
        public String Name;
        public Date StateDate;
        public List<NonComplianceItemMGE> Items;
    }
    class NonComplianceItemMGE{
        public String Guid;
        public String Name;
    }
    /**
     * A check list holds ranked items. FieldCheckMGE refers back to its list through
     * FieldCheckListGuid, and getScheduledFieldChecks returns those scheduled entries.
     */
    class FieldCheckListMGE{
        public String Guid;
        public String Name;
        public Date StateDate;
        public List<FieldCheckItemMGE> Items;
    }
    class FieldCheckItemMGE{
        public String Guid;
        public String Name;
        public int Rank;
    }
    class FieldCheckMGE{
        public String Guid;
        public String FieldCheckListGuid;
        public Date ScheduledDate;
    }
    List<FieldCheckMGE> getScheduledFieldChecks();
    /**
     * Carries both an Id and a CustomListID, and its items likewise carry both an Id and a
     * CustomListItemID. This contract does not say which field other records store, so check the
     * producer before matching on one.
     */
    class CustomListMGE{
        public String Id;
        public String Name;
        public String Type;
        /**
         * EventFieldMGE, VisitCustomFieldMGE and FleetVehicleReportTemplateMGE all carry a custom
         * list id field, so one list can back fields on several kinds of form.
         */
        public boolean IsControllingList;
        public Date StateDate;
        public List<CustomListItemMGE> Items;
        public String CustomListID;
    }
    class CustomListItemMGE {
        public String Id;
        public String CustomListItemID;
        public String Name;
        public String Tag;
        public int Rank;
    }
    /**
     * A course definition with ranked Strips. createCourse takes a name and the strip list, and no
     * CourseMGE object.
     */
    class CourseMGE{
        public String Id;
        public String Name;
        public String Memo;
        public String CourseType;
        public boolean Active;
        public int MinStripNumber;
        public int MaxDuration;
        /**
         * A boxed Integer so it can be null, alongside the separate primitive TrackGpsPositions
         * flag.
         */
        public Integer PositionTrackingIntervalMinutes;
        public boolean TrackGpsPositions;
        public Date StateDate;
        public List<CourseStripMGE> Strips;
    }
    /**
     * Radius, TimeAtPositionSeconds and GpsLocation can all be null. A strip can also point to an
     * event to fill and to a post order.
     */
    class CourseStripMGE{
        public String Id;
        public String Name;
        public String Description;
        public String Reference;
        public int Rank;
        public String Technology;
        public Double Radius;
        public Integer TimeAtPositionSeconds;
        public String ToFillEventID;
        public String PostOrderID;
        public GPSLocationMGE GpsLocation;
    }
    /**
     * ReportRequested is a primitive flag and the Strips are IncidentStripMGE entries.
     */
    class RoundIncidentMGE{
        public String Id;
        public String Name;
        public String Priority;
        public boolean ReportRequested;
        public Date StateDate;
        public List<IncidentStripMGE> Strips;
    }
    /**
     * Sent through declareRoundIncident. Unlike EventOccurrenceMGE, its position uses
     * IGPSManager.GPSCoordinates rather than GPSLocationMGE.
     */
    class RoundIncidentOccurrenceMGE{
        public String RoundIncidentID;
        public String Comment;
        public java.util.Date ActionTime;
        public IGPSManager.GPSCoordinates GpsLocation;
        public boolean PictureIsGdprPersonal;
        public String PictureUrl;
        public String AwsAudio;
        public String AwsVideo;
        public boolean VideoIsGdprPersonal;
    }
    class IncidentStripMGE{
        public String Id;
        public String Name;
        public String Reference;
    }
    /**
     * An event form definition: SubForms hold Fields, and Fields hold Items and
     * ConditionalPostOrders. Authorizations list per-object rights, and InstructionIDs link to
     * post orders by id.
     */
    class EventMGE{
        public String Id;
        public String Name;
        public String Category;
        public String Type;
        public String Description;
        public Date StateDate;
        public String RoleId;
        public boolean AutoOpen;
        public boolean Active;
        /**
         * PersistentId is an int here and on EventSubFormMGE and EventFieldMGE as well, next to
         * each String Id. ParkingViolationRuleMGE refers to an event by a Long EventPersistentID.
         */
        public int PersistentId;
        public boolean CanStandby;
        public List<EventSubFormMGE> SubForms;
        public List<EventAuthorizationMGE> Authorizations;
        public List<String> InstructionIDs;
    }
    class EventAuthorizationMGE {
        public String ObjectID;
        public boolean CanView;
        public boolean CanStart;
        public boolean CanUpdate;
        public boolean CanClose;
        public int AccessLevel;
    }
    class EventSubFormMGE{
        public String Id;
        public String Caption;
        public int Rank;
        /**
         * VisibilityCondition is kept as an opaque String, and ConditionalPostOrderMGE has the
         * same field. Its syntax is not defined in this contract.
         */
        public String VisibilityCondition;
        public int PersistentId;
        public List<EventFieldMGE> Fields;
    }
    class EventFieldMGE{
        public String Id;
        public String FieldType;
        public String Name;
        public String Tag;
        public int Rank;
        public boolean MandatoryForClosing;
        public boolean MandatoryForFollowUp;
        public String CustomListId;
        /**
         * A boxed Integer, null when the field has no custom order, unlike the primitive Rank.
         */
        public Integer CustomFieldOrder;
        public int PersistentId;
        public String ImageCanvasURL;
        public List<EventFieldItemMGE> Items;
        public List<ConditionalPostOrderMGE> ConditionalPostOrders;
        public String NonComplianceTopicGuid;
    }
    class EventFieldItemMGE{
        public String Id;
        public String Text;
        public int Rank;
    }
    class ConditionalPostOrderMGE{
        public String VisibilityCondition;
        public String PostOrderID;
    }
    /**
     * Wraps the ShiftMGE that startUserShift returns.
     */
    class StartUserShiftResult{
        public ShiftMGE Shift;
    }
    class BreakBucketOccurrenceMGE{
        public String Guid;
        public String BreakBucketTemplateGuid;
    }
    /**
     * Holds one PostLogMGE for each of the five TYPE_ values on PostLogMGE (Post, Rotate, Transit,
     * Pause, Training). Any of them may be null.
     */
    class GetShiftInfoResult{
        public ShiftMGE Shift;
        public PostLogMGE Post;
        public PostLogMGE Rotate;
        public PostLogMGE Transit;
        public PostLogMGE Pause;
        public PostLogMGE Training;
        public List<BreakBucketOccurrenceMGE> BreakBucketOccurrences;
    }
    /**
     * TYPE_ values are Strings, so compare Type to them with equals. Using == compares references
     * and can fail even when the text is the same.
     */
    class PostLogMGE
    {
        public static final String TYPE_POST = "Post";
        public static final String TYPE_ROTATE = "Rotate";
        public static final String TYPE_TRANSIT = "Transit";
        public static final String TYPE_PAUSE = "Pause";
        public static final String TYPE_TRAINING = "Training";
        public String Id;
        public String GuardroomID;
        public String Type;
        public Date StartDate;
        public String BreakTemplateGUID;
    }
    class ShiftMGE
    {
        public String Id;
        public String GuardroomID;
        public Date RealStartDate;
        public Date ScheduledStartDate;
        public Date ScheduledEndDate;
    }
    /**
     * Passed to startRound. StartRoundResult then reports a Success flag and the RoundID that
     * endRound and TourCheckpointMGE refer to.
     */
    class RoundMGE
    {
        public String CourseID;
        public java.util.Date StartTime;
        public String StartUserID;
        public String ScheduledEventID;
        public TripJobOccurrenceMGE TripJobOccurrence;
    }
    class StartRoundResult
    {
        public boolean Success;
        public String RoundID;
    }
    /**
     * Passed to sendTagReport, and also to sendTourCheckpointReport together with the
     * StripCheckedID from SendTourCheckpointResult.
     */
    class StripCheckedReportMGE
    {
        public String StripReference;
        public int Rank;
        public String Comment;
        public java.util.Date CheckTime;
        public String PictureUrl;
        public boolean PictureIsGdprPersonal;
        public String AwsVideo;
        public boolean VideoIsGdprPersonal;
        public String AwsAudio;
    }
    /**
     * Returned by the three ad hoc training session calls at the end of the interface. Success is
     * separate from Status, and the two can disagree.
     */
    class UpdateTrainingSessionResult
    {
        public String Status;
        public Date StateDate;
        public boolean Success;
    }
    class SiteTagMGE
    {
        public String Id;
        public String GuardroomID;
        public String Name;
        public String Type;
        public String ObjectID;
        public String Reference;
        public Date StateDate;
    }
    /**
     * Every field carries a Strip prefix except GuardroomID. StripBreakDuration is an int with no
     * unit stated.
     */
    class AeroStripMGE
    {
        public String GuardroomID;
        public String StripID;
        public String StripType;
        public String StripName;
        public String StripObjectID;
        public String StripReference;
        public int StripBreakDuration;
        public Date StripStateDate;

    }
    /**
     * getBreakTemplates returns the key-date list and getBreakTemplatesDetails the full records.
     * PostLogMGE.BreakTemplateGUID and BreakActionLogMGE.BreakTemplateGuid refer to these.
     */
    class BreakTemplateMGE
    {
        public String Id;
        public String Name;
        public int DurationMinutes;
        public boolean IsMandatory;
        public boolean IsBucketable;
        public Date StateDate;
    }
    class MaterialStripMGE
    {
        public String StripID;
        public String StripReference;
        public String MaterialID;
        public String MaterialName;
    }
    /**
     * setVirtualCloseProtectionStatus returns this same type, so the caller receives the state
     * after the change.
     */
    class VirtualCloseProtectionStatusMGE
    {
        public boolean Started;
        public java.util.Date StateDate;
    }
    /**
     * Passed to cancelLWAlarm. AlertTimePosix is an int, so it holds values up to 2,147,483,647
     * and no higher.
     */
    class AlarmInfoMGE
    {
        public int FeatureType;
        public int AlertTimePosix;
    }
    /**
     * getOpenEvents and getAssignedOpenEvents both return these and both take an onlyAssigned
     * flag. CustomFieldValues reuses EventFieldValueMGE.
     */
    class OpenEventMGE
    {
        public java.util.Date StartDate;
        public String EventCategory;
        public String EventType;
        public String EventID;
        public String EventName;
        public String EventOccurrenceID;
        public String CustomFieldValue;
        public String StartUserID;
        public String StartUserFirstname;
        public String StartUserLastname;
        public String StartUserAffiliationID;
        public java.util.Date OverdueDate;
        public List<EventFieldValueMGE> CustomFieldValues;
    }
    /**
     * TripID is a boxed Long, so null can stand for no trip. getUserTripDetail takes a primitive
     * long, so callers must check for null before unboxing.
     */
    class GetUserTripResult{
        public Long TripID;
    }

    /**
     * Holds only Longitude and Latitude, in that order, with no fix time. It is a different type
     * from GPSLocationMGE.
     */
    class GeographicCoordinatesMGE{
        public double Longitude;
        public double Latitude;
    }
    class TripJobTaskMGE{
        public String Description;
    }
    /**
     * A trip job with schedule, real dates, report links, tasks and alarm details.
     * setTripJobStatus updates one job by its long Id.
     */
    class TripJobMGE{
        public long Id;
        public long TripContractID;
        public String Type;
        public String Name;
        public int Rank;
        public Date ScheduledStartDate;
        public Date ScheduledEndDate;
        public int DurationSeconds;
        public String Assets;
        public GeographicCoordinatesMGE Coordinates;
        public String SiteName;
        public String SiteAddress;
        public String SitePhone;
        public String CustomerName;
        public Date LastPerformingStartDate;
        public Date RealStartDate;
        public Date RealEndDate;
        public List<String> MandatoryReportIDs;
        public List<String> FilledReportIDs;
        public List<TripJobTaskMGE> Tasks;
        public String Description;
        /**
         * ScheduledOccurrenceCount and DoneOccurrenceCount are independent ints. Nothing in this
         * class keeps the second from going above the first.
         */
        public int ScheduledOccurrenceCount;
        public int DoneOccurrenceCount;
        public int Status;
        public String AlarmDescription;
        public String AlarmSystem;
        public String AlarmCentral;
        public String AlarmLocation;
        public String AlarmAccessCode;
        public String AlarmResetCode;
        public String AlarmCodeArm;
        public String AlarmCodeDisarm;
        public String AlarmKeyboardLocation;
        public String AlarmReceivedBy;
        public Date AlarmReceiveDate;
        /**
         * AlarmTypeFlags is a single int, and this contract does not define its bits or values.
         */
        public int AlarmTypeFlags;
        public boolean RequireReportToClose;
    }
    /**
     * ValidFrom and ValidTo are the key's validity dates and may be null. Vault fields locate the
     * key.
     */
    class TripContractKeyMGE{
        public long Id;
        public String Name;
        public String Number;
        public int Type;
        public String LocationName;
        public String LocationStreet;
        public String LocationStreetNr;
        public String LocationZipCode;
        public String LocationCity;
        public GeographicCoordinatesMGE Coordinates;
        public String VaultName;
        public String VaultNumber;
        public int VaultCabinetNr;
        public int VaultKeyPosition;
        public Date ValidFrom;
        public Date ValidTo;
    }
    class TripContractMGE{
        public long Id;
        public String TaskID;
        public String Number;
        public List<TripContractKeyMGE> Keys;
    }
    class TripMaterialMGE{
        public long Id;
        public String Name;
        public int Rank;
        public boolean CheckedAtStartup;
        public boolean CheckedAtEnd;
    }
    class TripLunchBreakMGE{
        public Date RangeFrom;
        public Date RangeTo;
        public int DurationMinutes;
    }
    /**
     * Full trip returned by getUserTripDetail. Materials feed startUserTrip and endUserTrip, and
     * MaterialCheckStart and MaterialCheckEnd are separate flags.
     */
    class TripMGE{
        public long Id;
        public String Name;
        public Date ScheduledStartDate;
        public Date ScheduledEndDate;
        public Date RealStartDate;
        public Date RealEndDate;
        public List<TripJobMGE> Jobs;
        public List<String> MandatoryReportIDs;
        public List<String> FilledReportIDs;
        public List<TripContractMGE> Contracts;
        public TripLunchBreakMGE LunchBreak;
        public FleetVehicleAssignmentMGE VehicleAssignment;
        public List<TripMaterialMGE> Materials;
        public boolean MaterialCheckStart;
        public boolean MaterialCheckEnd;
        public FleetVehicleReportTemplateMGE VehicleReportTemplate;
    }
    class FleetVehicleAssignmentMGE{
        public long FleetVehicleID;
    }
    class FleetVehicleReportTemplateMGE{
        public long Id;
        public int Type;
        public String CustomListID;
        public String ExteriorCheckPictureURL;
    }
    class FleetVehicleMGE{
        public long Id;
        public String Make;
        public String Model;
        public String Color;
        public String Plate;
        public java.util.Date StateDate;
    }
    /**
     * Sent through saveFleetVehicleReport. TripID is boxed and may be null, and ItemStatuses give
     * a status per CustomListItemID from the template's custom list.
     */
    class FleetVehicleReportMGE{
        public long FleetVehicleID;
        public long FleetVehicleReportTemplateID;
        public String UserID;
        public java.util.Date ReportDate;
        public int Mileage;
        public String Comment;
        public int GasLevel;
        public int Reason;
        public String ExteriorSketchUrl;
        public Long TripID;
        public int Status;
        public List<FleetVehicleReportItemStatusMGE> ItemStatuses;
    }
    class FleetVehicleReportItemStatusMGE{
        public String CustomListItemID;
        public int Status;
        public String Comment;
    }
    /**
     * A visit type defines a form: SubForms hold CustomFields, and those hold Items. Several
     * boolean flags here default to false on a new instance.
     */
    class VisitTypeMGE{
        public String Id;
        public String Name;
        public String LanguageID;
        public String Memo;
        public boolean TrackOut;
        public boolean UseOutComment;
        public boolean IsGroup;
        public boolean IsAccompanied;
        public boolean IsPermissionRequired;
        public boolean IsRequireValidation;
        public boolean IsBadgePrinting;
        public boolean Active;
        public Date StateDate;
        public List<VisitSubFormMGE> SubForms;
    }
    class VisitSubFormMGE{
        public String Id;
        public String Type;
        public String CustomSubFormName;
        public boolean ForCheckout;
        public boolean IsVisitorName;
        public boolean IsVisitorPicture;
        public boolean IsVisitorCompany;
        public boolean IsMandatory;
        public int Rank;
        public List<VisitCustomFieldMGE> CustomFields;
    }
    class VisitCustomFieldMGE{
        public String Id;
        public String Name;
        public String Tag;
        public String CustomListID;
        public boolean IsMandatory;
        public int Rank;
        public String ImageCanvasUrl;
        public String Type;
        public List<VisitCustomFieldItemMGE> Items;
    }
    class VisitCustomFieldItemMGE{
        public String Id;
        public String Caption;
        public int Rank;
    }
    /**
     * Each list pairs a Long key with a Date. The four getParkingViolation…Details calls take
     * List<Long> to fetch the matching records.
     */
    class ParkingRulesMGE{
        public List<Tools.Types.KeyValuePair<Long, Date>> ViolationRules;
        public List<Tools.Types.KeyValuePair<Long, Date>> ViolationSanctions;
        public List<Tools.Types.KeyValuePair<Long, Date>> ViolationTypeGroups;
        public List<Tools.Types.KeyValuePair<Long, Date>> ViolationTypes ;
    }
    class ParkingViolationTypeGroupMGE{
        public long Id;
        public String Name;
        public int CombinableDays;
        public Date StateDate;
        public boolean Active;
    }
    class ParkingViolationTypeMGE{
        public long Id;
        public String Name;
        public String Category;
        public String Description;
        public long ParkingViolationTypeGroupID;
        public Date StateDate;
        public boolean Active;
    }
    class ParkingViolationSanctionMGE{
        public long Id;
        public String Name;
        public String Description;
        public boolean IsWheelClamp;
        public boolean IsSendEmail;
        public int ExclusionDays;
        public Date StateDate;
        public boolean Active;
    }
    /**
     * MinOccurrences and MaxOccurrences are plain ints. ParkingViolationSanctionID and
     * EventPersistentID are boxed and may be null.
     */
    class ParkingViolationRuleMGE{
        public long Id;
        public long ParkingViolationTypeID;
        public Long ParkingViolationSanctionID;
        public Long EventPersistentID;
        public String EventID;
        public int MinOccurrences;
        public int MaxOccurrences;
        public Date StateDate;
        public boolean Active;
    }

    class ParkingVehicleMGE{
        public long Id;
        public String PersonID;
        public String LicensePlate;
        public String Make;
        public String Model;
        public String Color;
        public Date StateDate;
    }
    /**
     * ViolationSanctionID may be null. LinkedTag reuses ScannedTagMGE.
     */
    class ParkingViolationMGE{
        public long Id;
        public long VehicleID;
        public long ViolationTypeID;
        public Long ViolationSanctionID;
        public int ConsideredCount;
        public Date EventDate;
        public ScannedTagMGE LinkedTag;
    }
    class AddParkingVehicleResult
    {
        public ParkingVehicleMGE Vehicle;
    }
    class AddParkingViolationResult
    {
        public Long ViolationID;
    }
    /**
     * ActiveDatedLongEntities pairs a key with a Date, while InactiveLongEntities holds bare keys.
     * getParkingVehicles and getParkingViolations return this type for a given
     * lastSynchronizationDate.
     */
    class SyncLongEntityDataMGE
    {
        public List<Tools.Types.KeyValuePair<Long, Date>> ActiveDatedLongEntities;
        public List<Long> InactiveLongEntities;
    }
    /**
     * The String-keyed twin of SyncLongEntityDataMGE, returned by getCampaignElements,
     * getVisitorTags, getVisitPermissions, getPersons and getCompanyUsers.
     */
    class SyncStrEntityDataMGE
    {
        public List<Tools.Types.KeyValuePair<String, Date>> ActiveDatedStrEntities;
        public List<String> InactiveStrEntities;
    }
    /**
     * Type is an int whose values are not defined here. addPerson returns AddPersonResult, which
     * wraps a PersonMGE.
     */
    class PersonMGE
    {
        public String Id;
        public String Firstname;
        public String Lastname;
        public String Company;
        public String PictureURL;
        public String AccessID;
        public int Type;
        public boolean Active;
        public boolean IsRecurrentVisitor;
        public boolean IsAllowed;
        public java.util.Date StateDate;
    }
    /**
     * A planned visit; VisitMGE.PlannedVisitID can point back to one. Direction is an int with no
     * listed values.
     */
    class PlannedVisitMGE {
        public String Id;
        public String VisitTypeID;
        public String VisitorID;
        public String EmployeeID;
        public java.util.Date StartDate;
        public java.util.Date EndDate;
        public int Direction;
        public List<VisitMaterialMGE> Materials;
        public List<VisitCustomFieldValueMGE> FieldValues;
        public VisitVehicleMGE Vehicle;
        public java.util.Date StateDate;
    }
    class AddPersonResult
    {
        public PersonMGE Person;
    }
    /**
     * IntValue is a boxed Integer and may be null, unlike EventFieldValueMGE.IntValue, which is a
     * primitive int.
     */
    class VisitCustomFieldValueMGE {
        public String FieldID;
        public String StrValue;
        public Integer IntValue;
        public GPSLocationMGE GpsValue;
        public boolean PictureIsGdprPersonal;
    }
    class VisitMaterialMGE {
        public Integer Quantity;
        public String Reference;
        public String Name;
        public String Description;
    }
    class VisitVehicleMGE {
        public String Id;
        public String LicensePlate;
        public String Model;
        public String Color;
    }
    class VisitorTagMGE    {
        public String TagID;
        public String Technology;
    }
    class VisitIdentifierMGE    {
        public String Key;
        public String Value;
    }
    /**
     * Passed to visitorCheckIn, which returns a VisitorCheckInResult wrapping a VisitMGE, and to
     * visitorCheckOut, which returns only a Success flag.
     */
    class VisitMGE{
        public String Id;
        public String VisitTypeID;
        public String VisitorID;
        public String EmployeeID;
        public java.util.Date StartDate;
        public java.util.Date EndDate;
        public int Direction;
        /**
         * MaxDurationMinutes is a boxed Integer, so null is allowed.
         */
        public Integer MaxDurationMinutes;
        public List<VisitCustomFieldValueMGE> FieldValues;
        public List<VisitMaterialMGE> Materials;
        public VisitVehicleMGE Vehicle;
        public VisitorTagMGE VisitorTag;
        public String PlannedVisitID;
        public String RestrictionBypassJustification;
        public List<VisitIdentifierMGE> Identifiers;
        public String EndMemo;
        public String CustomFieldValue;
        public java.util.Date StateDate;
    }
    class VisitPermissionMGE {
        public String Guid;
        public String PersonID;
        public String VisitTypeID;
        public java.util.Date StartDate;
        public java.util.Date EndDate;
        public java.util.Date StateDate;
    }

    class VisitorCheckInResult
    {
        public VisitMGE Visit;
    }
    class VisitorCheckOutResult
    {
        public boolean Success;
    }
    class GetEventOccurrenceDetailResult
    {
        public EventOccurrenceMGE EventOccurrence;
    }
    class HttpPostResult {
        public int StatusCode;
        public String Content;
    }
    /**
     * Success and ResultCode are separate fields. A new instance reads Success false with
     * ResultCode 0, which equals RESULT_SUCCESS, so readers should settle which field they trust.
     */
    class ChangePasswordResult {
        public static final int RESULT_SUCCESS = 0;
        /**
         * RESULT_UNSPECIFIED is -1, below RESULT_SUCCESS, while the policy codes run from 2 to 8.
         */
        public static final int RESULT_UNSPECIFIED = -1;
        public static final int RESULT_WRONG_PASSWORD = 1;
        public static final int RESULT_POLICY_MIN_CHARACTERS = 2;
        public static final int RESULT_POLICY_MAX_CHARACTERS = 3;
        public static final int RESULT_POLICY_LOWERCASE = 4;
        public static final int RESULT_POLICY_UPPERCASE = 5;
        public static final int RESULT_POLICY_NUMBER = 6;
        public static final int RESULT_POLICY_SPECIAL = 7;
        public static final int RESULT_POLICY_HISTORY = 8;
        public boolean Success;
        public int ResultCode;
        /**
         * ErrorVar is a free String next to ResultCode. Its contents are not specified in this
         * contract.
         */
        public String ErrorVar;
        public String PasswordHash;
    }
    class DutyStationRestrictionMGE {
        public long Id;
        public String PostLogType;
        public Date StateDate;
    }
    /**
     * DutyStationRestrictionID links a user entry to a DutyStationRestrictionMGE.Id. Both are
     * primitive long, so 0 is the default on a new instance.
     */
    class DutyStationRestrictionUserMGE {
        public long Id;
        public long DutyStationRestrictionID;
        public String UserID;
        public Date EndDate;
        public Date StateDate;
    }
    class PttChannelMGE {
        public String Id;
        public String Name;
    }
    /**
     * DefaultChannelID is a String that matches by type a PttChannelMGE.Id, but nothing in this
     * class ties it to an entry in Channels.
     */
    class GetUserPttChannelsResult {
        public String DefaultChannelID;
        public List<PttChannelMGE> Channels;
        public int PreemptionLevel;
    }
    class GuardroomMaterialMGE {
        public String Id;
        public String Name;
        public String Reference;
        public String MaterialState;
        public String Comment;
        public java.util.Date StateDate;
    }

    class GetCurrentLWPTimerResult {
        public java.util.Date AlarmTime;
    }

    /**
     * Returned by getDeviceLWPSettings. Enabled and TestMaxDuration are primitives and default to
     * false and 0.
     */
    class  LWPSettingsMGE {
        public boolean Enabled;
        public int TestMaxDuration;
        /**
         * ValviRoParams is a String to String map. Any number-valued entry has to be parsed,
         * and the parse can fail on bad text.
         */
        public Map<String, String> ValviRoParams;
    }
    class  BunchPermissionMGE {
        public String Id;
        public String PersonType;
        public String PersonId;
        public String PersonCompany;
        public String UserId;
        public String AuthorizationType;
    }
    class  BunchKeyMGE {
        public String Id;
        public String Name;
    }
    /**
     * A bunch lists its Keys and Permissions. Lost and LongLoan state lives on BunchEventMGE,
     * which getBunchesEvents returns.
     */
    class  BunchMGE {
        public String Id;
        public String Reference;
        public String Name;
        public String Type;
        public boolean IsSignatureRequired;
        public boolean Active;
        public String Instruction;
        public Date StateDate;
        public List<BunchKeyMGE> Keys;
        public List<BunchPermissionMGE> Permissions;
    }
    class BunchEventMGE {
        public String Id;
        public String BunchId;
        public boolean Lost;
        public String TakerUserId;
        public String TakerPersonId;
        public java.util.Date StartDate;
        public boolean LongLoan;
    }
    /**
     * A single checkout. BunchCheckoutMultipleMGE wraps a list of these.
     */
    class BunchCheckOutMGE {
        public String BunchID;
        public String MissionTaskOccurrenceGUID;
        public String PhotoUrl;
        public String TakerUserID;
        public String TakerPersonID;
        public String TakerSignatureUrl;
        public java.util.Date ActionDate;
        public boolean LongLoan;
    }
    class BunchCheckOutResult{
        public String BunchEventID;
    }

    /**
     * Its taker, signature and ActionDate fields repeat fields found on each BunchCheckOutMGE in
     * the list. This class does not say which copy applies when they differ. bunchesCheckout
     * returns a List of Strings.
     */
    class BunchCheckoutMultipleMGE
    {
        public List<BunchCheckOutMGE> BunchCheckouts;
        public String TakerPersonID;
        public String TakerUserID;
        public String TakerSignatureUrl;
        public java.util.Date ActionDate;
    }
    class BunchReturnMGE {
        public String BunchEventID;
        public String ReturnerUserID;
        public String ReturnerPersonID;
        public String ReturnerSignatureUrl;
        public java.util.Date ActionDate;
        public boolean Lost;
        public String Comment;
        public String BunchID;
        public String MissionTaskOccurrenceGUID;
    }
    /**
     * Built the same way as the multiple checkout: the outer returner and date fields repeat those
     * on each BunchReturnMGE. bunchesReturn reports only a boolean.
     */
    class BunchReturnMultipleMGE
    {
        public List<BunchReturnMGE> BunchReturns;
        public String ReturnerPersonID;
        public String ReturnerUserID;
        public String ReturnerSignatureUrl;
        public java.util.Date ActionDate;
    }

    class ScannedTagMGE {
        public String TagID;
        public String Technology;
    }
    /**
     * Passed to sendTourCheckpoint. CheckTime and FirstCheckTime are separate Dates, and the
     * StripCheckedID that comes back feeds sendTourCheckpointReport.
     */
    class TourCheckpointMGE {
        public String RoundID;
        public String CourseStripID;
        public ScannedTagMGE ScannedTag;
        public Date CheckTime;
        public Date FirstCheckTime;
        public GPSLocationMGE GpsLocation;
    }
    class SendTourCheckpointResult{
        public String StripCheckedID;
    }

    /**
     * Most lists here pair a String key with a Date for the matching getXxxDetails calls. The two
     * link lists are full records that join guids together.
     */
    class AuditMainRefDataMGE {
        public List<Tools.Types.KeyValuePair<String, Date>> CenterOfOperations;
        public List<Tools.Types.KeyValuePair<String, Date>> DomainOfExpertises;

        public List<DomainOfExpertiseOperationCategoryMGE> DomainOfExpertisesOperationCategories;
        public List<Tools.Types.KeyValuePair<String, Date>> OperationCategories;
        public List<Tools.Types.KeyValuePair<String, Date>> Properties;
        public List<Tools.Types.KeyValuePair<String, Date>> Vendors;
        public List<NonComplianceTopicPropertyVendorMGE> NonComplianceTopicsPropertiesVendors;
    }

    class CenterOfOperationMGE
    {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
    }

    class DomainOfExpertiseMGE
    {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
        public String ReportID;
    }

    class OperationCategoryMGE {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
    }

    class PropertyMGE {
        public String CenterOfOperationGUID;
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
        public String StreetAddress;
    }

    class VendorMGE
    {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
    }

    class DomainOfExpertiseOperationCategoryMGE
    {
        public String DomainOfExpertiseGuid;
        public String OperationCategoryGuid;
        public String ReportID;
    }

    class NonComplianceTopicPropertyVendorMGE {
        public String NonComplianceTopicGuid;
        public String PropertyGuid;
        public String VendorGuid;
    }

    /**
     * NonCompliances and ChangeRecords are key-date lists that match getAuditNonCompliancesDetails
     * and getAuditChangeRecordsDetails. ProgressPercent is an int with no enforced range.
     */
    class AuditMGE
    {
        public String Guid;
        public String EventOccurrenceID;
        public String Type;
        public Date ClosingDate;
        public String CenterOfOperationGUID;
        public String PropertyGUID;
        public String AuditorID;
        public int ProgressPercent;
        public Date PlannedStartDate;
        public Date PlannedEndDate;
        public Date RealStartDate;
        public Date RealEndDate;
        public Date StateDate;
        public boolean Active;
        public boolean IsClosed;
        public List<Tools.Types.KeyValuePair<String, Date>> NonCompliances;
        public List<Tools.Types.KeyValuePair<String, Date>> ChangeRecords;
        public String DomainOfExpertiseGUID;
        public String OperationCategoryGUID;
        public String VendorGUID;
    }

    class AuditorMGE
    {
        public String Id;
        public String Firstname;
        public String Lastname;
        public Date StateDate;
        public boolean Active;
    }

    class AuditChangeRecordMGE
    {
        public String Guid;
        public String AuditorId;
        public Date StateDate;
        public String ActionType;
        public String FieldName;
        public String FromValue;
        public String ToValue;

    }
    /**
     * Actions pairs a String key with a Date for getAuditNonComplianceActionsDetails. New actions
     * are sent as NewAuditNonComplianceActionMGE through addAuditNonComplianceAction.
     */
    class AuditNonComplianceMGE
    {
        public String Guid;
        public String CreatorID;
        public Date CreateDate;
        public String Status;
        public String Comment;
        public String AWSVideo;
        public String PictureUrl;
        public Date StateDate;
        public boolean Active;
        public String SubFormCaption;
        public String EventFieldName;
        public String EventFieldValue;
        public boolean IsAssignedToVendor;
        public String VendorGuid;
        public String AssignedAuditorID;
        public List<Tools.Types.KeyValuePair<String, Date>> Actions;
    }

    class AuditorAssignmentMGE
    {
        public String AuditorID;
        public List<String> DomainOfExpertiseGuids;
        public List<String> CenterOfOperationGuids;
    }

    class AuditNonComplianceActionMGE
    {
        public String Guid;
        public Date ActionDate;
        public String ActionUserID;
        public boolean Active;
        public String Comment;
        public String PictureUrl;
        public String AWSVideo;
        public Date StateDate;
        public boolean IsPrivate;
    }

    /**
     * NonComplianceGuid names the target non-compliance. IsPrivate and AssignedToVendor are
     * primitives and default to false.
     */
    class NewAuditNonComplianceActionMGE
    {
        public String NonComplianceGuid;
        public Date CreateDate;
        public String Comment;
        public String PictureUrl;
        public boolean PictureIsGdprPersonal;
        public String AWSVideo;
        public boolean AWSVideoIsGdprPersonal;
        public boolean IsPrivate;
        public boolean AssignedToVendor;
        public String AssignedAuditorID;
    }

    /**
     * Each list pairs a String key with a Date for getActivitiesDetails, getActivityClientsDetails
     * and getActivityContractsDetails in turn.
     */
    class ActivityRefDataMGE {
        public List<Tools.Types.KeyValuePair<String, Date>> Activities;
        public List<Tools.Types.KeyValuePair<String, Date>> ActivityClients;
        public List<Tools.Types.KeyValuePair<String, Date>> ActivityContracts;
    }

    class ActivityMGE
    {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
    }

    class ActivityClientMGE
    {
        public String Guid;
        public String Name;
        public Date StateDate;
        public boolean Active;
    }

    /**
     * A contract joins one activity and one client by guid. startUserActivity takes a contract
     * guid and returns an ActivityLogID.
     */
    class ActivityContractMGE
    {
        public String Guid;
        public String ActivityGUID;
        public String ActivityClientGUID;
        public Date StateDate;
        public boolean Active;
    }

    /**
     * Its ActivityLogID is the value that stopUserActivity takes as activityLogGuid.
     */
    class StartUserActivityResult
    {
        public String ActivityLogID;
    }

    /**
     * An empty abstract base. getUserActionLogs returns a list of it, so callers need instanceof
     * checks or casts to reach the fields of BreakActionLogMGE or ActivityActionLogMGE.
     */
    abstract class ActionLogMGE
    {
    }
    class BreakActionLogMGE extends ActionLogMGE
    {
        public String BreakTemplateGuid;
        public Date StartTime;
        public Date EndTime;
        public String PostLogId;
        public Date StateDate;
    }
    class ActivityActionLogMGE extends ActionLogMGE
    {
        public String ActivityLogGuid;
        public String ActivityContractGuid;
        public Date StartTime;
        public Date EndTime;
        public Date StateDate;

    }

    class MapMGE {
        public String Id;
        public String Name;
        public String ImageUrl;
        public boolean IsRoot;
        public int Rank;
        public Date StateDate;
    }

    /**
     * Coordinates is a list of integer X,Y points, and getMapElements takes map ids to list
     * elements.
     */
    class MapElementMGE {
        public String Id;
        public String MapId;
        public String ObjectId;
        public String ElementType;
        public Date StateDate;
        public List<MapElementCoordinateMGE> Coordinates;
    }
    class MapElementCoordinateMGE {
        public int X;
        public int Y;
    }
    /**
     * InReplyToMessageID may be null for a new thread. Important, Starred, Replied and Read are
     * primitives that start false.
     */
    class MailMessageMGE {
        public String Id;
        public Date CreateDate;
        public String CreatorID;
        public String InReplyToMessageID;
        public String Subject;
        public String Body;
        public boolean Important;
        public boolean Starred;
        public boolean Replied;
        public boolean Read;
        public List<MailRecipientMGE> Recipients;
    }
    /**
     * Type is an int with no listed values.
     */
    class MailRecipientMGE {
        public String Id;
        public int Type;
    }


    class ScheduleMGE {
        public String Id;
        public String FunctionName;
        public String GuardroomName;
        public Date ScheduledStartDate;
        public Date ScheduledEndDate;
        public Date RealStartDate;
        public Date RealEndDate;
    }

    /**
     * Both lists reuse TrainingReminderMGE. acknowledgeUserTrainings takes a list of guids.
     */
    class UserTrainingDataMGE {
        public List<TrainingReminderMGE> ToAcknowledges;
        public List<TrainingReminderMGE> TrainingReminders;
    }

    class TrainingReminderMGE {
        public String Guid;
        public String Name;
        public String Comment;
        public String Location;
        public Date ScheduledDate;

    }
    /**
     * IsAllowed is a boxed Boolean, so it can be null. Unboxing it while null throws
     * NullPointerException.
     */
    class CustomerBadgeMGE {
        public String Number;
        public String Identifier;
        public Boolean IsAllowed;
        public String UserFirstname;
        public String UserLastname;
    }
    class GetCustomerBadgeDataResult{
        public CustomerBadgeMGE Badge;
    }

    class TransitDestinationMGE
    {
        public String Id;
        public String Name;
        public Date StateDate;
    }

    class TrainingMGE
    {
        public String Id;
        public String Name;
        public Date StateDate;
    }

    /**
     * Holds one HierarchyTypeGuid plus key-date lists for attributes, campaigns, categories,
     * hierarchy levels and icons.
     */
    class CampaignRefDataMGE
    {
        public List<Tools.Types.KeyValuePair<String, Date>> Attributes;
        public List<Tools.Types.KeyValuePair<String, Date>> Campaigns;
        public List<Tools.Types.KeyValuePair<String, Date>> Categories;
        public String HierarchyTypeGuid;
        public List<Tools.Types.KeyValuePair<String, Date>> HierarchyLevels;
        public List<Tools.Types.KeyValuePair<String, Date>> Icons;
    }

    class CampaignCategoryMGE
    {
        public String Guid;
        public String Name;
        public String CampaignIconGUID;
        public String Periodicity;
        /**
         * PeriodicityCount is a boxed Integer and may be null, next to the String Periodicity.
         */
        public Integer PeriodicityCount;
        public String EventID;
        public String InstructionID;
        public boolean Active;
        public Date StateDate;
        public List<String> CampaignAttributeGUIDs;
    }

    class CampaignAttributeMGE
    {
        public String Guid;
        public String Name;
        public String Description;
        public boolean Active;
        public Date StateDate;
    }

    class CampaignIconMGE
    {
        public String Guid;
        public String Name;
        public String PictureUrl;
        public boolean Active;
        public Date StateDate;
    }

    class CampaignMGE
    {
        public String Guid;
        public String Name;
        public String Status;
        public boolean Active;
        public Date StateDate;
        public List<String> CampaignCategoryGUIDs;
    }

    /**
     * The map position fields are boxed Double and may be null. Active and ElementActive are two
     * separate flags.
     */
    class CampaignElementMGE
    {
        public String Guid;
        public String Name;
        public String CampaignCategoryGuid;
        public String CampaignMapGuid;
        public Double MapLocationLeftPercent;
        public Double MapLocationTopPercent;
        public ScannedTagMGE AssignedTag;
        public String Comment;
        public String PhotoUrl;
        public String LocationComment;
        public List<String> CampaignAttributeGUIDs;
        public List<Tools.Types.KeyValuePair<String, Date>> ElementInspections;
        public boolean Active;
        public boolean ElementActive;
        public Date StateDate;
    }

    class CampaignOccurrenceMGE
    {
        public String Guid;
        public String CampaignGuid;
        public String Status;
        public Date PlannedStartDate;
        public Date PlannedEndDate;
        public Date RealStartDate;
        public Date RealEndDate;
        public List<Tools.Types.KeyValuePair<String, Date>> ElementInspections;
        public boolean Active;
        public Date StateDate;
    }

    /**
     * Comment and CloseComment are separate, and Status is a free String.
     */
    class CampaignElementInspectionAnomalyMGE
    {
        public String Guid;
        public String Comment;
        public String CloseComment;
        public String Status;
        public Date StateDate;
    }

    /**
     * EventOccurrence embeds a full EventOccurrenceMGE rather than an id.
     */
    class CampaignElementInspectionMGE
    {
        public String Guid;
        public String CampaignElementGuid;
        public String CampaignOccurrenceGuid;
        public EventOccurrenceMGE EventOccurrence;
        public Date InspectionCompletedDate;
        public List<CampaignElementInspectionAnomalyMGE> Anomalies;
        public Date StateDate;
    }

    /**
     * ParentGuid is a plain String. Nothing in this class checks that it names another level's
     * Guid.
     */
    class HierarchyLevelMGE
    {
        public String HierarchyTypeGuid;
        public String Guid;
        public String Name;
        public String ParentGuid;
        public boolean Active;
        public Date StateDate;
    }

    class HierarchyNodeMGE
    {
        public String HierarchyLevelGuid;
        public String Guid;
        public String Name;
        public String ParentGuid;
        public String CampaignMapUrl;
        public boolean Active;
        public Date StateDate;
    }

    /**
     * GuidAndDate is a single key-date pair, the same shape as the entries in the sync lists.
     */
    class SaveCampaignElementResult
    {
        public Tools.Types.KeyValuePair<String, Date> GuidAndDate;
    }

    class DueReportRuleMGE
    {
        public String ReportID;
        public String ObjectID;
        public String Trigger;
        public String Rule;

    }

    class AffiliationMGE
    {
        public String Id;
        public String Name;
        public Date StateDate;
    }

    /**
     * GsocColor is a boxed Integer and may be null.
     */
    class RoleMGE
    {
        public String Id;
        public String Name;
        public Integer GsocColor;
        public Date StateDate;
    }

    class CompanyUserMGE
    {
        public String Id;
        public String LanguageID;
        public String AffiliationGUID;
        public String RoleID;
        public String Firstname;
        public String Lastname;
        public boolean Active;
        public Date StateDate;
    }

    /**
     * The two lists match getMissionTaskTemplatesDetails and getMissionTemplatesDetails.
     */
    class MissionRefDataMGE
    {
        public List<Tools.Types.KeyValuePair<String, Date>> MissionTaskTemplates;
        public List<Tools.Types.KeyValuePair<String, Date>> MissionTemplates;
    }

    /**
     * TaskTemplateGUIDs lists task templates, and each MissionTaskTemplateMGE also names its
     * MissionTemplateGUID, so the link is held on both sides.
     */
    class MissionTemplateMGE
    {
        public String Guid;
        public String Name;
        public String Description;
        public int StartTolerance;
        public int EndTolerance;
        public Date StateDate;
        public boolean Active;
        public List<String> TaskTemplateGUIDs;
    }

    class MissionTaskTemplateMGE
    {
        public String Guid;
        public String MissionTemplateGUID;
        public int Rank;
        public String Text;
        public String Type;
        public String ObjectID;
        public boolean Mandatory;
        public Date StateDate;
        public boolean Active;
    }

    /**
     * TaskOccurrenceGUIDs lists occurrences that completeManualMissionTask and skipMissionTask act
     * on by guid.
     */
    class MissionOccurrenceMGE
    {
        public String Guid;
        public String MissionTemplateGUID;
        public Date PlannedStartDate;
        public Date PlannedEndDate;
        public Date RealStartDate;
        public Date RealEndDate;
        public Date StateDate;
        public boolean Active;
        public List<String> TaskOccurrenceGUIDs;
    }

    class MissionTaskOccurrenceMGE
    {
        public String Guid;
        public String MissionOccurrenceGUID;
        public String MissionTaskTemplateGUID;
        public Date CompleteDate;
        public String SkipComment;
        public Date SkipDate;
        public Date StateDate;
        public boolean Active;
    }

    class BreakRefDataMGE
    {
        public List<Tools.Types.KeyValuePair<String, Date>> BreakAllowances;
        public List<Tools.Types.KeyValuePair<String, Date>> BreakBucketTemplates;
        public List<Tools.Types.KeyValuePair<String, Date>> BreakTemplates;
    }
    /**
     * All timing fields are ints in minutes according to their names. BreakAllowanceGuid and
     * BreakTemplateGuid link to the other break records.
     */
    class BreakBucketTemplateMGE
    {
        public String Guid;
        public int Order;
        public int MinOffsetMinutes;
        public int MaxOffsetMinutes;
        public String BreakAllowanceGuid;
        public String BreakTemplateGuid;
        public int DurationMinutes;
        public Date StateDate;
        public boolean Active;
    }
    class BreakAllowanceMGE
    {
        public String Guid;
        public int MinDurationMinutes;
        public int MaxDurationMinutes;
        public int AllowedBreakTimeMinutes;
        public Date StateDate;
        public boolean Active;
    }
    /**
     * Returned inside GetBoundVehicleDataResult, and either level may be null.
     */
    class BoundVehicleDataMGE {
        public String Id;
        public String Memo;
    }
    class GetBoundVehicleDataResult {
        public BoundVehicleDataMGE BoundVehicleData;
    }

    /**
     * Five level strings describe an installation, and lockInstall takes one of these together
     * with a lock id.
     */
    class LockInstallationMGE {
            public String Id;
            public java.util.Date StartDate;
            public String Comment;
            public String Level1;
            public String Level2;
            public String Level3;
            public String Level4;
            public String Level5;
    }
    class LockMGE{
        public String Id;
        public String Reference;
        public String Name;
        public boolean Installed;
        public String Comment;
        public boolean Active;
        public List<String> BunchReferences;
        public List<LockInstallationMGE> Installations;
        public java.util.Date StateDate;
    }
    /**
     * DurationMillis is a long, unlike most durations here, which are int minutes or seconds.
     */
    class  PttRecordingMGE {
        public String Id;
        public Date RecordingDate;
        public String ChannelID;
        public long DurationMillis;
        public String UserID;
        public String ChannelName;
        public String UserDisplayName;
        public String AffiliationName ;
    }

    /**
     * The two flags pick whether scheduled pause and transit data come back. GetShiftInfoResult
     * holds each post log separately.
     */
    GetShiftInfoResult getShiftInfo(String guardroomId, boolean includeScheduledPause, boolean includeScheduledTransit);
    List<Tools.Types.KeyValuePair<String, Date>> getGuardroomMaterials();
    List<GuardroomMaterialMGE> getGuardroomMaterialsDetails(List<String> materialIds);
    /**
     * Takes the start Date, the materials, a comment, a GPSLocationMGE and a device id. It returns
     * StartUserShiftResult, which holds the ShiftMGE.
     */
    StartUserShiftResult startUserShift(String guardroomId, java.util.Date at, List<GuardroomMaterialMGE> materials, String comment, GPSLocationMGE gpsLoc, String deviceId);
    boolean endUserShift(String guardroomId, java.util.Date at);
    /**
     * lateMinutes and durationMinutes are primitive ints, so a caller must pass 0 when none
     * applies. Null is not possible.
     */
    boolean startUserPause(String eventId, String breakTemplateId, String comment, int lateMinutes, int durationMinutes);
    boolean waiveUserBreak(String eventId, String breakTemplateId, java.util.Date waiveDate);
    boolean endUserPause(String eventId, java.util.Date at, String comment);
    boolean startUserPost(String postID, String materialId, int quantity);
    boolean startUserTraining(String postID, String sessionId, String comment, java.util.Date at);
    boolean endUserTransit(String postID, java.util.Date at);
    boolean endUserTraining(String postID, java.util.Date at);
    boolean startUserRotate(String postID, String materialId, java.util.Date at);
    boolean endUserPost(String postID, int status);
    boolean startMaterialUse(String postID, String materialId, int quantity, String comment);
    boolean endMaterialUse(String postID, String materialId, int quantity, String comment);
    GetUserTripResult getUserTrip();
    TripMGE getUserTripDetail(long tripId);
    GetBoundVehicleDataResult getBoundVehicleData();
    /**
     * vehicleId is a boxed Long and may be null, while tripId is a primitive long. The materials
     * list carries the start-of-trip checks.
     */
    boolean startUserTrip(long tripId, Long vehicleId, java.util.Date startDate, List<TripMaterialMGE> materials);
    boolean endUserTrip(long tripId, java.util.Date endDate, List<TripMaterialMGE> materials, String comment);
    boolean setTripJobStatus(long tripJobId, int status, int realDuration, java.util.Date realStartDate);
    /**
     * alertTimePosix is an int with the same range limit as AlarmInfoMGE.AlertTimePosix. The
     * position uses IGPSManager.GPSCoordinates.
     */
    boolean raiseLWAlarm(int featureType, int alertTimePosix, IGPSManager.GPSCoordinates gpsCoordinates);
    boolean cancelLWAlarm(int featureType, AlarmInfoMGE alarmInfo);

    List<String> getNewPostOrdersIDs();
    List<Tools.Types.KeyValuePair<String, Date>> getUserMissionOccurrences();
    List<Tools.Types.KeyValuePair<String, Date>> getPlannedVisits();
    /**
     * Returns rights as Strings. The parameter is named iMobileServiceName, as are many id
     * parameters below.
     */
    List<String> getUserRights(String iMobileServiceName);
    VirtualCloseProtectionStatusMGE getVirtualCloseProtectionStatus();
    VirtualCloseProtectionStatusMGE setVirtualCloseProtectionStatus(boolean barrelIsFiring, GPSLocationMGE location, int barrelTeam);
    List<OpenEventMGE> getOpenEvents(boolean onlyAssigned);
    List<OpenEventMGE> getAssignedOpenEvents(boolean onlyAssigned);
    List<GuardroomMGE> getAssignedGuardrooms(String iMobileServiceName);
    List<ScheduledEventMGE> getInitialScheduledEvents();
    List<MessageMGE> getInitialMessages();
    List<Tools.Types.KeyValuePair<String, Date>> getCustomLists();
    List<NonComplianceTopicMGE> getNonComplianceTopicsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getNonComplianceTopics();
    NonComplianceTopicMGE getNonComplianceTopicDetail(String iMobileServiceName);
    List<FieldCheckListMGE> getFieldCheckListsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getFieldCheckLists();
    FieldCheckListMGE getFieldCheckListDetail(String iMobileServiceName);
    List<CustomListMGE> getCustomListsDetails(List<String> iMobileServiceNames);
    CustomListMGE getCustomListDetail(String iMobileServiceName);
    List<CourseMGE> getCoursesDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getCourses();
    CourseMGE getCourseDetail(String iMobileServiceName);
    List<AeroStripMGE> getAeroStripsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getAeroStrips();
    boolean sendTag(String tagUID, int dutyStationType);
    /**
     * The details call takes the same date window plus a list of Strings, the type that
     * getScheduledEventsIDs returns.
     */
    List<ScheduledEventMGE> getScheduledEventsDetails(Date fromDateUTC, Date toDateUTC, List<String> iMobileServiceNames);
    List<String> getScheduledEventsIDs(Date fromDateUTC, Date toDateUTC);
    List<RoundIncidentMGE> getRoundIncidentsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getRoundIncidents();
    RoundIncidentMGE getRoundIncidentDetail(String iMobileServiceName);
    List<EventMGE> getEventsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getEvents();
    EventMGE getEventDetail(String iMobileServiceName);
    List<FleetVehicleMGE> getFleetVehiclesDetails(List<Long> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<Long, Date>> getFleetVehicles();
    boolean saveFleetVehicleReport(FleetVehicleReportMGE report);

    List<PostOrderMGE> getInstructionsDetails(List<String> instructionGuids);

    /**
     * ignoredIDs lets the caller leave out messages it already holds. getUnreadMessagesIDs gives
     * the Strings for the same since date.
     */
    List<MessageMGE> getUnreadMessagesDetails(java.util.Date since, List<String> ignoredIDs);
    List<String> getUnreadMessagesIDs(java.util.Date since);
    List<String> getLatestUserMessageIDs(java.util.Date since);
    List<Tools.Types.KeyValuePair<String, Date>> getAssignableUsers();
    List<Tools.Types.KeyValuePair<String, Date>> getInstructions();

    boolean createCourse(String courseName, List<CourseStripMGE> courseStrips);
    StartRoundResult startRound(RoundMGE round);
    /**
     * checkedStripCount is a boxed Integer and may be null. status is an int with no listed
     * values.
     */
    boolean endRound(String roundId, String endUserId, int status, Integer checkedStripCount, String comment, String signatureUrl);
    SendTourCheckpointResult sendTourCheckpoint(TourCheckpointMGE checkpoint);
    boolean sendTourCheckpointReport(String stripCheckedId, StripCheckedReportMGE report);
    boolean saveCourseParticipation(String courseId, String userId, boolean passed, String comment, int score, int durationMinutes, String sessionGuid, String signatureUrl);
    List<Tools.Types.KeyValuePair<Long, Date>> getDutyStationRestrictionUsers();

    StartUserActivityResult startUserActivity(String activityContractGuid, Date logDate);
    boolean stopUserActivity(String activityLogGuid, Date logDate);



    List<Tools.Types.KeyValuePair<String, Date>> getBunches();
    List<BunchMGE> getBunchesDetails(List<String> iMobileServiceNames);
    /**
     * Returns a List of Strings for the whole batch, while bunchesReturn returns only a boolean.
     */
    List<String> bunchesCheckout(BunchCheckoutMultipleMGE data);
    boolean bunchesReturn(BunchReturnMultipleMGE data);
    List<BunchEventMGE> getBunchesEvents(List<String> iMobileServiceNames);
    List<ActionLogMGE> getUserActionLogs();
    ActivityRefDataMGE getActivityRefData();
    List<ActivityMGE> getActivitiesDetails(List<String> iMobileServiceNames);
    List<ActivityClientMGE> getActivityClientsDetails(List<String> iMobileServiceNames);
    List<ActivityContractMGE> getActivityContractsDetails(List<String> iMobileServiceNames);
    List<CompanyUserMGE> getCompanyUsersDetails(List<String> iMobileServiceNames);
    MissionRefDataMGE getMissionRefData();
    List<MissionTaskTemplateMGE> getMissionTaskTemplatesDetails(List<String> iMobileServiceNames);
    List<MissionTemplateMGE> getMissionTemplatesDetails(List<String> iMobileServiceNames);
    List<MissionOccurrenceMGE> getMissionOccurrencesDetails(List<String> iMobileServiceNames);
    List<MissionTaskOccurrenceMGE> getMissionTaskOccurrencesDetails(List<String> iMobileServiceNames);

    List<DomainOfExpertiseMGE> getDomainOfExpertisesDetails(List<String> iMobileServiceNames);

    List<CenterOfOperationMGE> getCenterOfOperationsDetails(List<String> iMobileServiceNames);
    List<OperationCategoryMGE> getOperationCategoriesDetails(List<String> iMobileServiceNames);
    List<PropertyMGE> getPropertiesDetails(List<String> iMobileServiceNames);
    List<VendorMGE> getVendorsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getAuditors();
    List<AuditorMGE> getAuditorsDetails(List<String> iMobileServiceName);
    AuditMainRefDataMGE getAuditMainRefData();
    List<AuditorAssignmentMGE> getAuditorsAssignments();

    PostOrderMGE getInstructionDetail(String instructionId);
    List<MaterialStripMGE> getMaterialStripsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getMaterialStrips();
    List<AuditMGE> getAuditsDetails(List<String> iMobileServiceName);
    List<Tools.Types.KeyValuePair<String, Date>> getAudits();
    List<AuditNonComplianceMGE> getAuditNonCompliancesDetails(List<String> iMobileServiceNames);
    List<AuditChangeRecordMGE> getAuditChangeRecordsDetails(List<String> iMobileServiceNames);

    List<Tools.Types.KeyValuePair<String, Date>> getAffiliations();
    List<Tools.Types.KeyValuePair<String, Date>> getRoles();
    List<AuditNonComplianceActionMGE> getAuditNonComplianceActionsDetails(List<String> iMobileServiceName);
    boolean addAuditNonComplianceAction(NewAuditNonComplianceActionMGE action);
    boolean closeAuditNonCompliance(String nonComplianceGuid, String comment, Date closeDate);
    BreakRefDataMGE getBreakRefData();
    List<BreakBucketTemplateMGE> getBreakBucketTemplatesDetails(List<String> iMobileServiceName);
    List<BreakTemplateMGE> getBreakTemplatesDetails(List<String> iMobileServiceName);
    List<BreakAllowanceMGE> getBreakAllowancesDetails(List<String> iMobileServiceName);

    List<DueReportRuleMGE> getDueReportRules();
    List<Tools.Types.KeyValuePair<String, Date>> getLocks();
    List<LockMGE> getLocksDetails(List<String> iMobileServiceNames);
    boolean lockInstall(String lockId, LockInstallationMGE installation);
    boolean lockRemove(String lockId, Date removeDate);
    List<Tools.Types.KeyValuePair<String, Date>> getMaps();
    List<MapMGE> getMapsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getMapElements(List<String> mapIds);
    List<MapElementMGE> getMapElementsDetails(List<String> iMobileServiceNames);
    CampaignRefDataMGE getCampaignRefData();
    List<CampaignCategoryMGE> getCampaignCategoriesDetails(List<String> iMobileServiceName);
    List<CampaignAttributeMGE> getCampaignAttributesDetails(List<String> iMobileServiceName);
    List<CampaignIconMGE> getCampaignIconsDetails(List<String> iMobileServiceName);
    List<CampaignMGE> getCampaignsDetails(List<String> iMobileServiceName);
    /**
     * Returns a SyncStrEntityDataMGE for the given date. getCampaignElementsDetails then takes
     * Strings and an includeInactive flag.
     */
    SyncStrEntityDataMGE getCampaignElements(Date lastSynchronizationDate);
    List<CampaignElementMGE> getCampaignElementsDetails(List<String> iMobileServiceName, boolean includeInactive);
    List<Tools.Types.KeyValuePair<String, Date>> getCampaignOccurrences();
    List<CampaignOccurrenceMGE> getCampaignOccurrencesDetails(List<String> iMobileServiceName, boolean includeInactive);
    /**
     * The parameter is named iMobileService but is a CampaignElementMGE. The result wraps a single
     * key-date pair.
     */
    SaveCampaignElementResult saveCampaignElement(CampaignElementMGE iMobileService);
    List<CampaignElementInspectionMGE> getCampaignElementInspectionsDetails(List<String> iMobileServiceName);
    List<HierarchyLevelMGE> getHierarchyLevelsDetails(List<String> iMobileServiceName, boolean includeInactive);
    List<Tools.Types.KeyValuePair<String, Date>> getHierarchyNodes(String objectGuid);
    List<HierarchyNodeMGE> getHierarchyNodesDetails(String objectGuid, List<String> iMobileServiceName, boolean includeInactive);

    // Parking
    ParkingRulesMGE getParkingRules();
    /**
     * All parking details calls take List<Long>, unlike most details calls, which take String
     * lists.
     */
    List<ParkingViolationTypeGroupMGE> getParkingViolationTypeGroupsDetails(List<Long> iMobileServiceNames);
    List<ParkingViolationTypeMGE> getParkingViolationTypesDetails(List<Long> iMobileServiceNames);
    List<ParkingViolationSanctionMGE> getParkingViolationSanctionsDetails(List<Long> iMobileServiceNames);
    List<ParkingViolationRuleMGE> getParkingViolationRulesDetails(List<Long> iMobileServiceNames);
    List<AffiliationMGE> getAffiliationsDetails(List<String> iMobileServiceNames);
    List<RoleMGE> getRolesDetails(List<String> iMobileServiceNames);
    /**
     * Vehicles and violations come back as SyncLongEntityDataMGE for a given date, and their
     * details are fetched by Long keys.
     */
    SyncLongEntityDataMGE getParkingVehicles(Date lastSynchronizationDate);
    List<ParkingVehicleMGE> getParkingVehiclesDetails(List<Long> iMobileServiceNames);
    SyncLongEntityDataMGE getParkingViolations(Date lastSynchronizationDate);
    List<ParkingViolationMGE> getParkingViolationsDetails(List<Long> iMobileServiceNames);
    List<TransitDestinationMGE> getTransitDestinationsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getTransitDestinations();
    List<TrainingMGE> getTrainingsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getTrainings();
    UserTrainingDataMGE getUserTrainingData();
    boolean acknowledgeUserTrainings(String userId, List<String> trainingGuids, Date date);
    boolean endTrainingSession(String trainingSessionGuid, int trainingSessionResult);

    List<String> getAcknowledgedInstructions(String userId, String instructionGuid);
    boolean acknowledgeInstruction(String userId, String instructionGuid, Date acknowledgeDate);

    List<Tools.Types.KeyValuePair<String, Date>> getBreakTemplates();

    List<DutyStationRestrictionMGE> getDutyStationRestrictionsDetails(List<Long> iMobileServiceNames);
    List<DutyStationRestrictionUserMGE> getDutyStationRestrictionUsersDetails(List<Long> iMobileServiceNames);
    GetUserPttChannelsResult getUserPTTChannels();
    List<PttRecordingMGE> getPttChannelHistory(String channelId);
    boolean sendExternalEvent(String eventId, int badgeCheckInStatus);

    boolean endLWPTest(List<Tools.Types.KeyValuePair<Integer, Boolean>> alarmTimes, int providedAudioTestID);
    boolean startLWPTest(String audioUrl, int testDuration);
    boolean requestInfo(int featureType);
    GetCurrentLWPTimerResult getCurrentLWPTimer();

    boolean messageRead(String messageId, String userId, Date readDate);
    boolean messageDeleted(String messageId, String userId, Date deleteDate);
    boolean messageStarred(String messageId, String userId, boolean starred, Date starredDate);
    boolean writeMessage(MailMessageMGE messageMGE);
    List<MailMessageMGE> getUserMessagesDetails(List<String> messageIds);

    LWPSettingsMGE getDeviceLWPSettings();
    List<Tools.Types.KeyValuePair<String, String>> getDeviceSettings();

    List<ScheduleMGE> getUserSchedule();

    GetCustomerBadgeDataResult getCustomerBadgeData(String badgeId);

    List<SiteTagMGE> getSiteTagsDetails(List<String> iMobileServiceNames);
    List<Tools.Types.KeyValuePair<String, Date>> getSiteTags(List<String> iMobileServiceNames);
    List<SiteTagMGE> getUserSiteTags(String userId);

    List<VisitTypeMGE> getVisitTypesDetails(List<String> iMobileServiceName);
    SyncStrEntityDataMGE getVisitorTags(Date lastSynchronizationDate);
    List<SiteTagMGE> getVisitorTagsDetails(List<String> iMobileServiceName);
    List<Tools.Types.KeyValuePair<String, Date>> getVisitTypes();
    List<PersonMGE> getPersonsDetails(List<String> iMobileServiceName);
    List<VisitMGE> getVisitorsDetails(List<String> iMobileServiceName);
    List<VisitPermissionMGE> getVisitPermissionsDetails(List<String> iMobileServiceName);

    List<PlannedVisitMGE> getPlannedVisitsDetails(List<String> iMobileServiceName);
    /**
     * guardroomID is an int here, while GuardroomID fields elsewhere are Strings, so the two
     * cannot be used in place of each other without a conversion. shiftDuration is a boxed Integer
     * and may be null.
     */
    boolean setTimerProtectionState(String tagUID, int guardroomID, Integer shiftDuration, int securityProtocol);
    AddParkingVehicleResult addParkingVehicle(ParkingVehicleMGE vehicleDetails);
    AddParkingViolationResult addParkingViolation(ParkingViolationMGE violationDetails);
    AddPersonResult addPerson(PersonMGE personDetails);
    SyncStrEntityDataMGE getVisitPermissions(Date lastSynchronizationDate);
    List<Tools.Types.KeyValuePair<String, Date>> getVisitors();
    SyncStrEntityDataMGE getPersons(Date lastSynchronizationDate);
    SyncStrEntityDataMGE getCompanyUsers(Date lastSynchronizationDate);

    /**
     * Check-in returns the full VisitMGE wrapped in VisitorCheckInResult, while check-out returns
     * only Success.
     */
    VisitorCheckInResult visitorCheckIn(VisitMGE visitMGE);
    VisitorCheckOutResult visitorCheckOut(VisitMGE visitMGE);
    VisitMGE getPreviousVisitData(String personID, String visitTypeId);

    GetEventOccurrenceDetailResult getEventOccurrenceDetail(String occurrenceId);

    boolean completeManualMissionTask(String taskOccurrenceGUID, Date completeDate);
    boolean skipMissionTask(String taskOccurrenceGUID, String reason, Date skipDate);

    /**
     * Takes a single String and reports a boolean.
     */
    boolean trace(String what);
    boolean startMovingPost(String nextPostId, String with, Date at);

    // ADHOC TRAINING:
    UpdateTrainingSessionResult tryAcceptTrainingSession(String sessionGuid, String acceptErrorCode);

    /**
     * All three ad hoc training calls return UpdateTrainingSessionResult. Here the session is
     * named by guid with an int equipmentId.
     */
    UpdateTrainingSessionResult startTrainingSession(String guid, int equipmentId);

    /**
     * reason is an int, and its values are not listed in this contract.
     */
    UpdateTrainingSessionResult abandonTrainingSession(String guid, int reason);
    // ENDOF: ADHOC TRAINING

    class GetAWSTokenResult {
        /**
         * The result carries credential strings and an ExpirationDate, so a caller that caches it
         * should compare that Date before reuse.
         */
        public String AccessKeyID;
        public String SecretKey;
        public String SessionToken;
        public Date ExpirationDate;
    }
    /**
     * Takes a purpose String and returns GetAWSTokenResult, or whatever the implementation returns
     * on failure, which may be null.
     */
    GetAWSTokenResult getAWSToken(String purpose);
}
