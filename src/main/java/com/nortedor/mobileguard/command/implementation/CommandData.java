/*
 * Converts MobileGuard command payloads between in-memory objects and a flat binary stream, using
 * paired static write and read methods over Tools.Buffer.Writer and Tools.Buffer.Reader. Each
 * object method walks its fields in a fixed order and hands every nested value to the matching
 * helper for strings, dates, boxed numbers, lists, maps or other objects, so a whole tree is
 * written or read depth first through one shared buffer position. Objects carry no field names or
 * lengths, so a reader must take fields in exactly the order the writer produced them, and a field
 * change has to be made on both sides of the exchange. Null survives everywhere through the
 * leading presence byte, so a null field, a null list and an empty list all stay distinct.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPatrolManager;
import com.nortedor.shared.Tools;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wire form of every type the MobileGuard commands carry. Primitives are written as they are
 * (int and long as signed varints, boolean as one byte, double and float as 8-byte doubles); every
 * object, string, date, list and boxed value is preceded by one byte, 0 for null and 1 otherwise;
 * lists and maps then give their size as an unsigned varint; objects give their public fields in
 * declaration order, the superclass fields first, and a kind of several gives 1 + its index in
 * place of the 1; a date is its epoch milliseconds.
 */
final class CommandData
{
    /**
     * Private and empty, so the class serves only as a holder of static helpers and no instance of
     * it is ever built.
     */
    private CommandData()
    {
    }

    /**
     * Reads one of two ActionLogMGE subtypes chosen by the leading kind byte rather than a plain
     * presence flag: 1 builds a BreakActionLogMGE and 2 an ActivityActionLogMGE, and 0 or any
     * other value returns null without reading further. Each branch reads only that subtype's own
     * fields in the order listed, so a further subtype needs its own branch with the next kind
     * number and must be matched on the writing side.
     */
    static IMobileGuardManager.ActionLogMGE readActionLogMGE(Tools.Buffer.Reader r) throws IOException
    {
        // Example: a stream starting with 2, followed by two strings and three dates, each with
        // its own presence byte, yields an ActivityActionLogMGE filled in the order
        // ActivityLogGuid, ActivityContractGuid, StartTime, EndTime, StateDate.
        int kind = r.peekInt8();
        if (kind == 1)
        {
            IMobileGuardManager.BreakActionLogMGE s = new IMobileGuardManager.BreakActionLogMGE();
            s.BreakTemplateGuid = readString(r);
            s.StartTime = readDate(r);
            s.EndTime = readDate(r);
            s.PostLogId = readString(r);
            s.StateDate = readDate(r);
            return s;
        }
        if (kind == 2)
        {
            IMobileGuardManager.ActivityActionLogMGE s = new IMobileGuardManager.ActivityActionLogMGE();
            s.ActivityLogGuid = readString(r);
            s.ActivityContractGuid = readString(r);
            s.StartTime = readDate(r);
            s.EndTime = readDate(r);
            s.StateDate = readDate(r);
            return s;
        }
        // Covers kind 0, the null marker, as well as any kind this reader has no branch for.
        return null;
    }

    /**
     * Reads an ActivityClientMGE as Guid, Name, StateDate and Active; all of them except Active go
     * through a null-aware helper.
     */
    static IMobileGuardManager.ActivityClientMGE readActivityClientMGE(Tools.Buffer.Reader r) throws IOException
    {
        // A zero presence byte means the sender wrote a null object, and the method returns before
        // touching any field bytes; every object reader below starts with this same check.
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ActivityClientMGE v = new IMobileGuardManager.ActivityClientMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        // A primitive boolean carries no presence byte: the single byte is the value itself, and
        // any nonzero byte is read as true.
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Three string identifiers come before StateDate. Each has its own flag, so an absent
     * ActivityClientGUID costs one zero byte and the fields after it stay aligned.
     */
    static IMobileGuardManager.ActivityContractMGE readActivityContractMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ActivityContractMGE v = new IMobileGuardManager.ActivityContractMGE();
        v.Guid = readString(r);
        v.ActivityGUID = readString(r);
        v.ActivityClientGUID = readString(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Has the same field layout as readActivityClientMGE (Guid, Name, StateDate, Active), so the
     * two records decode identical byte runs and only the Java class built differs.
     */
    static IMobileGuardManager.ActivityMGE readActivityMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ActivityMGE v = new IMobileGuardManager.ActivityMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads three string/date pair lists in the fixed order Activities, ActivityClients,
     * ActivityContracts. Each list may be null or empty, or may hold null pairs, and all three
     * cases come back unchanged.
     */
    static IMobileGuardManager.ActivityRefDataMGE readActivityRefDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ActivityRefDataMGE v = new IMobileGuardManager.ActivityRefDataMGE();
        v.Activities = readList_KV_String_Date(r);
        v.ActivityClients = readList_KV_String_Date(r);
        v.ActivityContracts = readList_KV_String_Date(r);
        return v;
    }

    /**
     * Wraps one nested ParkingVehicleMGE that brings its own presence byte, so a present result
     * can still carry a null Vehicle: the bytes 1, 0 decode to a result object whose Vehicle is
     * null.
     */
    static IMobileGuardManager.AddParkingVehicleResult readAddParkingVehicleResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AddParkingVehicleResult v = new IMobileGuardManager.AddParkingVehicleResult();
        v.Vehicle = readParkingVehicleMGE(r);
        return v;
    }

    /**
     * ViolationID goes through readLong, so it is a boxed, nullable Long with its own flag byte
     * rather than a bare varint.
     */
    static IMobileGuardManager.AddParkingViolationResult readAddParkingViolationResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AddParkingViolationResult v = new IMobileGuardManager.AddParkingViolationResult();
        v.ViolationID = readLong(r);
        return v;
    }

    /**
     * Id and CourseID are read with pullLong and CourseDurationMinutes with pullInt, so those
     * three fields have no presence byte and cannot be null; each string between them has one.
     */
    static IMobileGuardManager.AdhocTrainingSessionContentMGE readAdhocTrainingSessionContentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AdhocTrainingSessionContentMGE v = new IMobileGuardManager.AdhocTrainingSessionContentMGE();
        v.Id = r.pullLong();
        v.Guid = readString(r);
        v.CourseGUID = readString(r);
        v.CourseID = r.pullLong();
        v.CourseTitle = readString(r);
        v.CourseDescription = readString(r);
        v.CourseDurationMinutes = r.pullInt();
        return v;
    }

    /**
     * Contents is read last as a nested list, so the whole session, every content entry included,
     * is decoded depth first before this method returns.
     */
    static IMobileGuardManager.AdhocTrainingSessionMGE readAdhocTrainingSessionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AdhocTrainingSessionMGE v = new IMobileGuardManager.AdhocTrainingSessionMGE();
        v.Id = r.pullLong();
        v.Guid = readString(r);
        v.Status = readString(r);
        v.OfficerID = readString(r);
        v.OfficerName = readString(r);
        v.ParticipantGUID = readString(r);
        v.ScheduledDate = readDate(r);
        v.StateDate = readDate(r);
        v.Contents = readList_AdhocTrainingSessionContentMGE(r);
        return v;
    }

    /**
     * StripBreakDuration is a bare int placed between nullable strings and the trailing StateDate.
     * Moving it, or turning it into a boxed Integer, would shift every byte after it.
     */
    static IMobileGuardManager.AeroStripMGE readAeroStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AeroStripMGE v = new IMobileGuardManager.AeroStripMGE();
        v.GuardroomID = readString(r);
        v.StripID = readString(r);
        v.StripType = readString(r);
        v.StripName = readString(r);
        v.StripObjectID = readString(r);
        v.StripReference = readString(r);
        v.StripBreakDuration = r.pullInt();
        v.StripStateDate = readDate(r);
        return v;
    }

    /**
     * Reads the three fields Id, Name and StateDate; all three are nullable.
     */
    static IMobileGuardManager.AffiliationMGE readAffiliationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AffiliationMGE v = new IMobileGuardManager.AffiliationMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Writes flag 1, then FeatureType and AlertTimePosix as bare signed varints in that order. A
     * null alarm writes the single byte 0 and nothing else.
     */
    static void writeAlarmInfoMGE(Tools.Buffer.Writer w, IMobileGuardManager.AlarmInfoMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putInt(v.FeatureType);
            w.putInt(v.AlertTimePosix);
        }
    }

    /**
     * PasswordInfo is a nested PasswordBagMGE read in place between Login and Firstname, so its
     * hash, salt, counters and flags are consumed before any name field. The Strips list closes
     * the record.
     */
    static IMobileGuardManager.ApplicationUserMGE readApplicationUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ApplicationUserMGE v = new IMobileGuardManager.ApplicationUserMGE();
        v.Id = readString(r);
        v.Login = readString(r);
        v.PasswordInfo = readPasswordBagMGE(r);
        v.Firstname = readString(r);
        v.Lastname = readString(r);
        v.AffiliationID = readString(r);
        v.LanguageID = readString(r);
        v.RoleID = readString(r);
        v.StateDate = readDate(r);
        v.Strips = readList_UserStripMGE(r);
        return v;
    }

    /**
     * Reads seven fields, all nullable. StateDate is the third of them, before ActionType and the
     * from/to values.
     */
    static IMobileGuardManager.AuditChangeRecordMGE readAuditChangeRecordMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditChangeRecordMGE v = new IMobileGuardManager.AuditChangeRecordMGE();
        v.Guid = readString(r);
        v.AuditorId = readString(r);
        v.StateDate = readDate(r);
        v.ActionType = readString(r);
        v.FieldName = readString(r);
        v.FromValue = readString(r);
        v.ToValue = readString(r);
        return v;
    }

    /**
     * ProgressPercent is a bare int, and Active and IsClosed are consecutive bare bytes.
     * NonCompliances and ChangeRecords are string/date pair lists read before the three trailing
     * GUID strings, so both lists must be fully consumed before DomainOfExpertiseGUID is reached.
     */
    static IMobileGuardManager.AuditMGE readAuditMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditMGE v = new IMobileGuardManager.AuditMGE();
        v.Guid = readString(r);
        v.EventOccurrenceID = readString(r);
        v.Type = readString(r);
        v.ClosingDate = readDate(r);
        v.CenterOfOperationGUID = readString(r);
        v.PropertyGUID = readString(r);
        v.AuditorID = readString(r);
        v.ProgressPercent = r.pullInt();
        v.PlannedStartDate = readDate(r);
        v.PlannedEndDate = readDate(r);
        v.RealStartDate = readDate(r);
        v.RealEndDate = readDate(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        v.IsClosed = (r.peekInt8() != 0);
        v.NonCompliances = readList_KV_String_Date(r);
        v.ChangeRecords = readList_KV_String_Date(r);
        v.DomainOfExpertiseGUID = readString(r);
        v.OperationCategoryGUID = readString(r);
        v.VendorGUID = readString(r);
        return v;
    }

    /**
     * Mixes generic string/date pair lists with two typed lists. The third and seventh reads use
     * their own element readers, so the order of these seven calls is part of the wire format.
     */
    static IMobileGuardManager.AuditMainRefDataMGE readAuditMainRefDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditMainRefDataMGE v = new IMobileGuardManager.AuditMainRefDataMGE();
        v.CenterOfOperations = readList_KV_String_Date(r);
        v.DomainOfExpertises = readList_KV_String_Date(r);
        v.DomainOfExpertisesOperationCategories = readList_DomainOfExpertiseOperationCategoryMGE(r);
        v.OperationCategories = readList_KV_String_Date(r);
        v.Properties = readList_KV_String_Date(r);
        v.Vendors = readList_KV_String_Date(r);
        v.NonComplianceTopicsPropertiesVendors = readList_NonComplianceTopicPropertyVendorMGE(r);
        return v;
    }

    /**
     * The two flags Active and IsPrivate sit at different points of the record; each is one bare
     * byte read at the position where the sender put it.
     */
    static IMobileGuardManager.AuditNonComplianceActionMGE readAuditNonComplianceActionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditNonComplianceActionMGE v = new IMobileGuardManager.AuditNonComplianceActionMGE();
        v.Guid = readString(r);
        v.ActionDate = readDate(r);
        v.ActionUserID = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.Comment = readString(r);
        v.PictureUrl = readString(r);
        v.AWSVideo = readString(r);
        v.StateDate = readDate(r);
        v.IsPrivate = (r.peekInt8() != 0);
        return v;
    }

    /**
     * IsAssignedToVendor is a bare byte between EventFieldValue and VendorGuid. The Actions pair
     * list comes last, after AssignedAuditorID.
     */
    static IMobileGuardManager.AuditNonComplianceMGE readAuditNonComplianceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditNonComplianceMGE v = new IMobileGuardManager.AuditNonComplianceMGE();
        v.Guid = readString(r);
        v.CreatorID = readString(r);
        v.CreateDate = readDate(r);
        v.Status = readString(r);
        v.Comment = readString(r);
        v.AWSVideo = readString(r);
        v.PictureUrl = readString(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        v.SubFormCaption = readString(r);
        v.EventFieldName = readString(r);
        v.EventFieldValue = readString(r);
        v.IsAssignedToVendor = (r.peekInt8() != 0);
        v.VendorGuid = readString(r);
        v.AssignedAuditorID = readString(r);
        v.Actions = readList_KV_String_Date(r);
        return v;
    }

    /**
     * Two string lists follow AuditorID. A list sent with count 0 reads as an empty list, while a
     * zero presence byte leaves the field null.
     */
    static IMobileGuardManager.AuditorAssignmentMGE readAuditorAssignmentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuditorAssignmentMGE v = new IMobileGuardManager.AuditorAssignmentMGE();
        v.AuditorID = readString(r);
        v.DomainOfExpertiseGuids = readList_String(r);
        v.CenterOfOperationGuids = readList_String(r);
        return v;
    }

    /**
     * ResultCode is a bare int and is read first. UserPasswordHash is a byte array read with
     * readBytes, and PendingRegistration is a nested object that can be null on its own while the
     * result itself is present.
     */
    static IMobileGuardManager.AuthenticateResult readAuthenticateResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.AuthenticateResult v = new IMobileGuardManager.AuthenticateResult();
        v.ResultCode = r.pullInt();
        v.UserID = readString(r);
        v.UserLogin = readString(r);
        v.UserPasswordHash = readBytes(r);
        v.UserFirstname = readString(r);
        v.UserLastname = readString(r);
        v.UserRoleID = readString(r);
        v.UserAffiliationID = readString(r);
        v.UserLanguageID = readString(r);
        v.ShiftGuardroomID = readString(r);
        v.AuthenticationToken = readString(r);
        v.PasswordLastChanged = readDate(r);
        v.PasswordMustBeChanged = (r.peekInt8() != 0);
        v.PendingRegistration = readPendingRegistrationMGE(r);
        v.CanAddPendingRegistration = (r.peekInt8() != 0);
        return v;
    }

    /**
     * A present Boolean writes two bytes, the flag 1 and then 1 or 0, and null writes a single 0.
     * A nullable Boolean therefore keeps three states where a primitive boolean field keeps two:
     * Boolean.FALSE gives the bytes 1, 0.
     */
    static void writeBoolean(Tools.Buffer.Writer w, Boolean v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.addInt8(v ? 1 : 0);
        }
    }

    /**
     * Mirrors writeBoolean with two peekInt8 calls. The first is the presence flag, and only when
     * it is nonzero does the second supply the value, so 1, 0 decodes to false and a lone 0 to
     * null.
     */
    static Boolean readBoolean(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? (r.peekInt8() != 0) : null;
    }

    /**
     * Reads Id and Memo, both nullable strings.
     */
    static IMobileGuardManager.BoundVehicleDataMGE readBoundVehicleDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BoundVehicleDataMGE v = new IMobileGuardManager.BoundVehicleDataMGE();
        v.Id = readString(r);
        v.Memo = readString(r);
        return v;
    }

    /**
     * The three minute counts are bare ints read in the order min, max, allowed. Nothing on the
     * wire marks which is which, so a sender that swaps two of them produces valid-looking but
     * wrong values.
     */
    static IMobileGuardManager.BreakAllowanceMGE readBreakAllowanceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BreakAllowanceMGE v = new IMobileGuardManager.BreakAllowanceMGE();
        v.Guid = readString(r);
        v.MinDurationMinutes = r.pullInt();
        v.MaxDurationMinutes = r.pullInt();
        v.AllowedBreakTimeMinutes = r.pullInt();
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Four bare ints are split around two GUID strings: Order, MinOffsetMinutes and
     * MaxOffsetMinutes come first, and DurationMinutes only after BreakTemplateGuid.
     */
    static IMobileGuardManager.BreakBucketTemplateMGE readBreakBucketTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BreakBucketTemplateMGE v = new IMobileGuardManager.BreakBucketTemplateMGE();
        v.Guid = readString(r);
        v.Order = r.pullInt();
        v.MinOffsetMinutes = r.pullInt();
        v.MaxOffsetMinutes = r.pullInt();
        v.BreakAllowanceGuid = readString(r);
        v.BreakTemplateGuid = readString(r);
        v.DurationMinutes = r.pullInt();
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * IsMandatory and IsBucketable are consecutive bare bytes between DurationMinutes and
     * StateDate.
     */
    static IMobileGuardManager.BreakTemplateMGE readBreakTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BreakTemplateMGE v = new IMobileGuardManager.BreakTemplateMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.DurationMinutes = r.pullInt();
        v.IsMandatory = (r.peekInt8() != 0);
        v.IsBucketable = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Six nullable strings and the nullable ActionDate are written before LongLoan. LongLoan is a
     * primitive flag and takes one byte with no presence byte ahead of it.
     */
    static void writeBunchCheckOutMGE(Tools.Buffer.Writer w, IMobileGuardManager.BunchCheckOutMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.BunchID);
            writeString(w, v.MissionTaskOccurrenceGUID);
            writeString(w, v.PhotoUrl);
            writeString(w, v.TakerUserID);
            writeString(w, v.TakerPersonID);
            writeString(w, v.TakerSignatureUrl);
            writeDate(w, v.ActionDate);
            w.addInt8(v.LongLoan ? 1 : 0);
        }
    }

    /**
     * Writes the nested list first, each checkout with its own flag and full field set, then the
     * object's own strings and ActionDate. TakerPersonID comes before TakerUserID here, the
     * reverse of writeBunchCheckOutMGE, so each type must be read in its own order.
     */
    static void writeBunchCheckoutMultipleMGE(Tools.Buffer.Writer w, IMobileGuardManager.BunchCheckoutMultipleMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeList_BunchCheckOutMGE(w, v.BunchCheckouts);
            writeString(w, v.TakerPersonID);
            writeString(w, v.TakerUserID);
            writeString(w, v.TakerSignatureUrl);
            writeDate(w, v.ActionDate);
        }
    }

    /**
     * Lost and LongLoan are bare bytes: Lost is the third field and LongLoan the last.
     */
    static IMobileGuardManager.BunchEventMGE readBunchEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BunchEventMGE v = new IMobileGuardManager.BunchEventMGE();
        v.Id = readString(r);
        v.BunchId = readString(r);
        v.Lost = (r.peekInt8() != 0);
        v.TakerUserId = readString(r);
        v.TakerPersonId = readString(r);
        v.StartDate = readDate(r);
        v.LongLoan = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads two nullable strings, Id and Name.
     */
    static IMobileGuardManager.BunchKeyMGE readBunchKeyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BunchKeyMGE v = new IMobileGuardManager.BunchKeyMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        return v;
    }

    /**
     * Ends with two nested lists, Keys and then Permissions. Each list is independently nullable
     * and each element is decoded by its own reader.
     */
    static IMobileGuardManager.BunchMGE readBunchMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BunchMGE v = new IMobileGuardManager.BunchMGE();
        v.Id = readString(r);
        v.Reference = readString(r);
        v.Name = readString(r);
        v.Type = readString(r);
        v.IsSignatureRequired = (r.peekInt8() != 0);
        v.Active = (r.peekInt8() != 0);
        v.Instruction = readString(r);
        v.StateDate = readDate(r);
        v.Keys = readList_BunchKeyMGE(r);
        v.Permissions = readList_BunchPermissionMGE(r);
        return v;
    }

    /**
     * Reads six nullable strings, starting with Id and ending with AuthorizationType.
     */
    static IMobileGuardManager.BunchPermissionMGE readBunchPermissionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.BunchPermissionMGE v = new IMobileGuardManager.BunchPermissionMGE();
        v.Id = readString(r);
        v.PersonType = readString(r);
        v.PersonId = readString(r);
        v.PersonCompany = readString(r);
        v.UserId = readString(r);
        v.AuthorizationType = readString(r);
        return v;
    }

    /**
     * Lost is the only primitive and is written as one byte between ActionDate and Comment.
     * BunchID and MissionTaskOccurrenceGUID come last, after the comment.
     */
    static void writeBunchReturnMGE(Tools.Buffer.Writer w, IMobileGuardManager.BunchReturnMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.BunchEventID);
            writeString(w, v.ReturnerUserID);
            writeString(w, v.ReturnerPersonID);
            writeString(w, v.ReturnerSignatureUrl);
            writeDate(w, v.ActionDate);
            w.addInt8(v.Lost ? 1 : 0);
            writeString(w, v.Comment);
            writeString(w, v.BunchID);
            writeString(w, v.MissionTaskOccurrenceGUID);
        }
    }

    /**
     * ReturnerPersonID is written before ReturnerUserID, the reverse of their order in
     * writeBunchReturnMGE. Readers on the other side must follow each type's own order.
     */
    static void writeBunchReturnMultipleMGE(Tools.Buffer.Writer w, IMobileGuardManager.BunchReturnMultipleMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeList_BunchReturnMGE(w, v.BunchReturns);
            writeString(w, v.ReturnerPersonID);
            writeString(w, v.ReturnerUserID);
            writeString(w, v.ReturnerSignatureUrl);
            writeDate(w, v.ActionDate);
        }
    }

    /**
     * A null array writes only 0. Any other array, an empty one included, writes 1 and then the
     * putBuffer form of its bytes, so empty and null arrays stay distinct.
     */
    static void writeBytes(Tools.Buffer.Writer w, byte[] v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putBuffer(v);
        }
    }

    /**
     * Returns the pulled buffer only when the flag is nonzero; otherwise it returns null after the
     * single flag byte.
     */
    static byte[] readBytes(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullBuffer() : null;
    }

    /**
     * Active comes before StateDate in this record. In several other records here StateDate comes
     * first, so no shared order can be assumed.
     */
    static IMobileGuardManager.CampaignAttributeMGE readCampaignAttributeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignAttributeMGE v = new IMobileGuardManager.CampaignAttributeMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.Description = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * PeriodicityCount goes through readInteger, so unlike the bare int fields elsewhere it can be
     * null and costs one zero byte when absent. CampaignAttributeGUIDs is read last as a string
     * list.
     */
    static IMobileGuardManager.CampaignCategoryMGE readCampaignCategoryMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignCategoryMGE v = new IMobileGuardManager.CampaignCategoryMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.CampaignIconGUID = readString(r);
        v.Periodicity = readString(r);
        v.PeriodicityCount = readInteger(r);
        v.EventID = readString(r);
        v.InstructionID = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.CampaignAttributeGUIDs = readList_String(r);
        return v;
    }

    /**
     * Reads four nullable strings followed by StateDate.
     */
    static IMobileGuardManager.CampaignElementInspectionAnomalyMGE readCampaignElementInspectionAnomalyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignElementInspectionAnomalyMGE v = new IMobileGuardManager.CampaignElementInspectionAnomalyMGE();
        v.Guid = readString(r);
        v.Comment = readString(r);
        v.CloseComment = readString(r);
        v.Status = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * EventOccurrence is a full nested EventOccurrenceMGE read in place, its own values list
     * included, before InspectionCompletedDate. Anomalies follows as a list, and StateDate comes
     * after that list.
     */
    static IMobileGuardManager.CampaignElementInspectionMGE readCampaignElementInspectionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignElementInspectionMGE v = new IMobileGuardManager.CampaignElementInspectionMGE();
        v.Guid = readString(r);
        v.CampaignElementGuid = readString(r);
        v.CampaignOccurrenceGuid = readString(r);
        v.EventOccurrence = readEventOccurrenceMGE(r);
        v.InspectionCompletedDate = readDate(r);
        v.Anomalies = readList_CampaignElementInspectionAnomalyMGE(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Writes four nullable strings. readCampaignElementInspectionTagMGE takes the same four back
     * in the same order, so the pair must change together.
     */
    static void writeCampaignElementInspectionTagMGE(Tools.Buffer.Writer w, IMobileGuardManager.CampaignElementInspectionTagMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Guid);
            writeString(w, v.ElementGuid);
            writeString(w, v.ManualInspectionJustification);
            writeString(w, v.AnomalyComment);
        }
    }

    /**
     * Reads back exactly what writeCampaignElementInspectionTagMGE writes. EventOccurrenceMGE
     * holds this tag as its first field.
     */
    static IMobileGuardManager.CampaignElementInspectionTagMGE readCampaignElementInspectionTagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignElementInspectionTagMGE v = new IMobileGuardManager.CampaignElementInspectionTagMGE();
        v.Guid = readString(r);
        v.ElementGuid = readString(r);
        v.ManualInspectionJustification = readString(r);
        v.AnomalyComment = readString(r);
        return v;
    }

    /**
     * The two map location percentages go through writeDouble, so each is a boxed Double that may
     * be null, and AssignedTag is a nested ScannedTagMGE. readCampaignElementMGE mirrors all
     * fifteen fields one for one, the two trailing active flags and StateDate included.
     */
    static void writeCampaignElementMGE(Tools.Buffer.Writer w, IMobileGuardManager.CampaignElementMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Guid);
            writeString(w, v.Name);
            writeString(w, v.CampaignCategoryGuid);
            writeString(w, v.CampaignMapGuid);
            writeDouble(w, v.MapLocationLeftPercent);
            writeDouble(w, v.MapLocationTopPercent);
            writeScannedTagMGE(w, v.AssignedTag);
            writeString(w, v.Comment);
            writeString(w, v.PhotoUrl);
            writeString(w, v.LocationComment);
            writeList_String(w, v.CampaignAttributeGUIDs);
            writeList_KV_String_Date(w, v.ElementInspections);
            w.addInt8(v.Active ? 1 : 0);
            w.addInt8(v.ElementActive ? 1 : 0);
            writeDate(w, v.StateDate);
        }
    }

    /**
     * Reads fields in the sequence writeCampaignElementMGE writes them. For example, a null
     * AssignedTag is one 0 byte between the second percentage and Comment.
     */
    static IMobileGuardManager.CampaignElementMGE readCampaignElementMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignElementMGE v = new IMobileGuardManager.CampaignElementMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.CampaignCategoryGuid = readString(r);
        v.CampaignMapGuid = readString(r);
        v.MapLocationLeftPercent = readDouble(r);
        v.MapLocationTopPercent = readDouble(r);
        v.AssignedTag = readScannedTagMGE(r);
        v.Comment = readString(r);
        v.PhotoUrl = readString(r);
        v.LocationComment = readString(r);
        v.CampaignAttributeGUIDs = readList_String(r);
        v.ElementInspections = readList_KV_String_Date(r);
        v.Active = (r.peekInt8() != 0);
        v.ElementActive = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * PictureUrl is a plain string, and Active comes before StateDate.
     */
    static IMobileGuardManager.CampaignIconMGE readCampaignIconMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignIconMGE v = new IMobileGuardManager.CampaignIconMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.PictureUrl = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * CampaignCategoryGUIDs is a nested string list. Each element is read with readString, so
     * individual entries may be null.
     */
    static IMobileGuardManager.CampaignMGE readCampaignMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignMGE v = new IMobileGuardManager.CampaignMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.Status = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.CampaignCategoryGUIDs = readList_String(r);
        return v;
    }

    /**
     * Reads four nullable dates in the order planned start, planned end, real start, real end,
     * then the ElementInspections pair list, then Active and StateDate.
     */
    static IMobileGuardManager.CampaignOccurrenceMGE readCampaignOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignOccurrenceMGE v = new IMobileGuardManager.CampaignOccurrenceMGE();
        v.Guid = readString(r);
        v.CampaignGuid = readString(r);
        v.Status = readString(r);
        v.PlannedStartDate = readDate(r);
        v.PlannedEndDate = readDate(r);
        v.RealStartDate = readDate(r);
        v.RealEndDate = readDate(r);
        v.ElementInspections = readList_KV_String_Date(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * HierarchyTypeGuid is a single string between the Categories and HierarchyLevels lists, so
     * the five list reads are not contiguous on the wire.
     */
    static IMobileGuardManager.CampaignRefDataMGE readCampaignRefDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CampaignRefDataMGE v = new IMobileGuardManager.CampaignRefDataMGE();
        v.Attributes = readList_KV_String_Date(r);
        v.Campaigns = readList_KV_String_Date(r);
        v.Categories = readList_KV_String_Date(r);
        v.HierarchyTypeGuid = readString(r);
        v.HierarchyLevels = readList_KV_String_Date(r);
        v.Icons = readList_KV_String_Date(r);
        return v;
    }

    /**
     * TaskID is a bare long from pullLong and is the only field that cannot be null.
     */
    static IPatrolManager.CancelUserTaskProposalData readCancelUserTaskProposalData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.CancelUserTaskProposalData v = new IPatrolManager.CancelUserTaskProposalData();
        v.TaskID = r.pullLong();
        v.UserID = readString(r);
        return v;
    }

    /**
     * Success is read as a bare byte before ResultCode. PasswordHash is a string here, not the
     * byte array used in AuthenticateResult.
     */
    static IMobileGuardManager.ChangePasswordResult readChangePasswordResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ChangePasswordResult v = new IMobileGuardManager.ChangePasswordResult();
        v.Success = (r.peekInt8() != 0);
        v.ResultCode = r.pullInt();
        v.ErrorVar = readString(r);
        v.PasswordHash = readString(r);
        return v;
    }

    /**
     * Writes the Success byte and then ErrorCode as a signed varint; a null result writes a single
     * 0.
     */
    static void writeCommandResult(Tools.Buffer.Writer w, IPatrolManager.CommandResult v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.addInt8(v.Success ? 1 : 0);
            w.putInt(v.ErrorCode);
        }
    }

    /**
     * Six nullable strings come first, then the bare Active byte and StateDate.
     */
    static IMobileGuardManager.CompanyUserMGE readCompanyUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CompanyUserMGE v = new IMobileGuardManager.CompanyUserMGE();
        v.Id = readString(r);
        v.LanguageID = readString(r);
        v.AffiliationGUID = readString(r);
        v.RoleID = readString(r);
        v.Firstname = readString(r);
        v.Lastname = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Reads VisibilityCondition before PostOrderID; both are nullable strings.
     */
    static IMobileGuardManager.ConditionalPostOrderMGE readConditionalPostOrderMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ConditionalPostOrderMGE v = new IMobileGuardManager.ConditionalPostOrderMGE();
        v.VisibilityCondition = readString(r);
        v.PostOrderID = readString(r);
        return v;
    }

    /**
     * MinStripNumber and MaxDuration are bare ints, while PositionTrackingIntervalMinutes is a
     * nullable Integer. TrackGpsPositions is a bare byte after it, and the Strips list is read
     * last.
     */
    static IMobileGuardManager.CourseMGE readCourseMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CourseMGE v = new IMobileGuardManager.CourseMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Memo = readString(r);
        v.CourseType = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.MinStripNumber = r.pullInt();
        v.MaxDuration = r.pullInt();
        v.PositionTrackingIntervalMinutes = readInteger(r);
        v.TrackGpsPositions = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.Strips = readList_CourseStripMGE(r);
        return v;
    }

    /**
     * Rank is a bare varint, Radius a nullable Double and TimeAtPositionSeconds a nullable
     * Integer. GpsLocation is nested last and brings its own flag and fix time.
     */
    static void writeCourseStripMGE(Tools.Buffer.Writer w, IMobileGuardManager.CourseStripMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeString(w, v.Name);
            writeString(w, v.Description);
            writeString(w, v.Reference);
            w.putInt(v.Rank);
            writeString(w, v.Technology);
            writeDouble(w, v.Radius);
            writeInteger(w, v.TimeAtPositionSeconds);
            writeString(w, v.ToFillEventID);
            writeString(w, v.PostOrderID);
            writeGPSLocationMGE(w, v.GpsLocation);
        }
    }

    /**
     * Mirrors writeCourseStripMGE field for field, so the strips inside a CourseMGE read back
     * exactly as a writer of strips emits them.
     */
    static IMobileGuardManager.CourseStripMGE readCourseStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CourseStripMGE v = new IMobileGuardManager.CourseStripMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Description = readString(r);
        v.Reference = readString(r);
        v.Rank = r.pullInt();
        v.Technology = readString(r);
        v.Radius = readDouble(r);
        v.TimeAtPositionSeconds = readInteger(r);
        v.ToFillEventID = readString(r);
        v.PostOrderID = readString(r);
        v.GpsLocation = readGPSLocationMGE(r);
        return v;
    }

    /**
     * Id and CustomListItemID are two separate string fields, read one after the other. Rank is a
     * bare int at the end.
     */
    static IMobileGuardManager.CustomListItemMGE readCustomListItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CustomListItemMGE v = new IMobileGuardManager.CustomListItemMGE();
        v.Id = readString(r);
        v.CustomListItemID = readString(r);
        v.Name = readString(r);
        v.Tag = readString(r);
        v.Rank = r.pullInt();
        return v;
    }

    /**
     * CustomListID is read after the Items list rather than next to Id, so the whole item list
     * must be consumed before that string can be reached.
     */
    static IMobileGuardManager.CustomListMGE readCustomListMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CustomListMGE v = new IMobileGuardManager.CustomListMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Type = readString(r);
        v.IsControllingList = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.Items = readList_CustomListItemMGE(r);
        v.CustomListID = readString(r);
        return v;
    }

    /**
     * IsAllowed uses readBoolean, so it is three-valued: absent, true or false. A sender writes 0
     * for absent, or 1 followed by the flag.
     */
    static IMobileGuardManager.CustomerBadgeMGE readCustomerBadgeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.CustomerBadgeMGE v = new IMobileGuardManager.CustomerBadgeMGE();
        v.Number = readString(r);
        v.Identifier = readString(r);
        v.IsAllowed = readBoolean(r);
        v.UserFirstname = readString(r);
        v.UserLastname = readString(r);
        return v;
    }

    /**
     * Stores the Date as getTime(), the milliseconds since the epoch, after flag 1. One second
     * after the epoch writes 1 and then the long 1000, and a Date holds only that instant, so time
     * zones play no part.
     */
    static void writeDate(Tools.Buffer.Writer w, Date v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.getTime());
        }
    }

    /**
     * Builds a new Date from the long, so each read returns a fresh object, and a negative value
     * gives an instant before the epoch.
     */
    static Date readDate(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? new Date(r.pullLong()) : null;
    }

    /**
     * CertifiedMessageRecipientID is a bare long between the nullable Message and the nullable
     * ExpirationTime.
     */
    static IPatrolManager.DispatchCertifiedMessageData readDispatchCertifiedMessageData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.DispatchCertifiedMessageData v = new IPatrolManager.DispatchCertifiedMessageData();
        v.Message = readString(r);
        v.CertifiedMessageRecipientID = r.pullLong();
        v.ExpirationTime = readDate(r);
        return v;
    }

    /**
     * AlertGpsLatitude and AlertGpsLongitude are read with peekDouble as bare doubles, latitude
     * first, with no flag bytes because the fields are primitive.
     */
    static IPatrolManager.DispatchNearbyLwpAlertData readDispatchNearbyLwpAlertData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.DispatchNearbyLwpAlertData v = new IPatrolManager.DispatchNearbyLwpAlertData();
        v.AlertUserID = readString(r);
        v.AlertType = r.pullInt();
        v.AlertGpsLatitude = r.peekDouble();
        v.AlertGpsLongitude = r.peekDouble();
        v.AlertTime = readDate(r);
        return v;
    }

    /**
     * Reads three nullable strings: DomainOfExpertiseGuid, OperationCategoryGuid and ReportID, in
     * that order.
     */
    static IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE readDomainOfExpertiseOperationCategoryMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE v = new IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE();
        v.DomainOfExpertiseGuid = readString(r);
        v.OperationCategoryGuid = readString(r);
        v.ReportID = readString(r);
        return v;
    }

    /**
     * A present Double is unboxed and written with addDouble after flag 1; null writes only 0.
     */
    static void writeDouble(Tools.Buffer.Writer w, Double v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.addDouble(v);
        }
    }

    /**
     * Returns the peekDouble value, autoboxed, when the flag is nonzero, and null otherwise.
     */
    static Double readDouble(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.peekDouble() : null;
    }

    /**
     * Reads four nullable strings: ReportID, ObjectID, Trigger and Rule.
     */
    static IMobileGuardManager.DueReportRuleMGE readDueReportRuleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.DueReportRuleMGE v = new IMobileGuardManager.DueReportRuleMGE();
        v.ReportID = readString(r);
        v.ObjectID = readString(r);
        v.Trigger = readString(r);
        v.Rule = readString(r);
        return v;
    }

    /**
     * Id is a bare long, followed by the nullable PostLogType and StateDate.
     */
    static IMobileGuardManager.DutyStationRestrictionMGE readDutyStationRestrictionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.DutyStationRestrictionMGE v = new IMobileGuardManager.DutyStationRestrictionMGE();
        v.Id = r.pullLong();
        v.PostLogType = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Id and DutyStationRestrictionID are two bare longs read back to back, before UserID and the
     * two dates.
     */
    static IMobileGuardManager.DutyStationRestrictionUserMGE readDutyStationRestrictionUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.DutyStationRestrictionUserMGE v = new IMobileGuardManager.DutyStationRestrictionUserMGE();
        v.Id = r.pullLong();
        v.DutyStationRestrictionID = r.pullLong();
        v.UserID = readString(r);
        v.EndDate = readDate(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Four bare flag bytes (view, start, update, close) come before the bare AccessLevel int;
     * PostOrderAuthorizationMGE puts its int before its flag.
     */
    static IMobileGuardManager.EventAuthorizationMGE readEventAuthorizationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventAuthorizationMGE v = new IMobileGuardManager.EventAuthorizationMGE();
        v.ObjectID = readString(r);
        v.CanView = (r.peekInt8() != 0);
        v.CanStart = (r.peekInt8() != 0);
        v.CanUpdate = (r.peekInt8() != 0);
        v.CanClose = (r.peekInt8() != 0);
        v.AccessLevel = r.pullInt();
        return v;
    }

    /**
     * Rank is a bare int after two nullable strings.
     */
    static IMobileGuardManager.EventFieldItemMGE readEventFieldItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventFieldItemMGE v = new IMobileGuardManager.EventFieldItemMGE();
        v.Id = readString(r);
        v.Text = readString(r);
        v.Rank = r.pullInt();
        return v;
    }

    /**
     * Rank and PersistentId are bare ints, while CustomFieldOrder is a nullable Integer. The two
     * nested lists Items and ConditionalPostOrders are read before NonComplianceTopicGuid.
     */
    static IMobileGuardManager.EventFieldMGE readEventFieldMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventFieldMGE v = new IMobileGuardManager.EventFieldMGE();
        v.Id = readString(r);
        v.FieldType = readString(r);
        v.Name = readString(r);
        v.Tag = readString(r);
        v.Rank = r.pullInt();
        v.MandatoryForClosing = (r.peekInt8() != 0);
        v.MandatoryForFollowUp = (r.peekInt8() != 0);
        v.CustomListId = readString(r);
        v.CustomFieldOrder = readInteger(r);
        v.PersistentId = r.pullInt();
        v.ImageCanvasURL = readString(r);
        v.Items = readList_EventFieldItemMGE(r);
        v.ConditionalPostOrders = readList_ConditionalPostOrderMGE(r);
        v.NonComplianceTopicGuid = readString(r);
        return v;
    }

    /**
     * Writes every typed slot whatever Type says, so StringValue, IntValue, BoolValue,
     * DoubleValue, DateValue and GpsValue all appear. A text value still costs an int, a byte and
     * a double for the unused primitive slots. NonCompliance is nested last.
     */
    static void writeEventFieldValueMGE(Tools.Buffer.Writer w, IMobileGuardManager.EventFieldValueMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.FieldID);
            w.putInt(v.Type);
            writeString(w, v.StringValue);
            w.putInt(v.IntValue);
            w.addInt8(v.BoolValue ? 1 : 0);
            // DoubleValue is a primitive double and is written with addDouble directly, without
            // the flag byte that writeDouble would add.
            w.addDouble(v.DoubleValue);
            writeDate(w, v.DateValue);
            writeGPSLocationMGE(w, v.GpsValue);
            writeString(w, v.PictureURL);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
            w.addInt8(v.ValueIsGdprPersonal ? 1 : 0);
            writeString(w, v.AWSVideo);
            w.addInt8(v.AWSVideoIsGdprPersonal ? 1 : 0);
            writeNewAuditNonComplianceMGE(w, v.NonCompliance);
        }
    }

    /**
     * Reads the same fourteen fields writeEventFieldValueMGE writes, in the same order, including
     * the three GDPR flag bytes at their separate positions.
     */
    static IMobileGuardManager.EventFieldValueMGE readEventFieldValueMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventFieldValueMGE v = new IMobileGuardManager.EventFieldValueMGE();
        v.FieldID = readString(r);
        v.Type = r.pullInt();
        v.StringValue = readString(r);
        v.IntValue = r.pullInt();
        v.BoolValue = (r.peekInt8() != 0);
        v.DoubleValue = r.peekDouble();
        v.DateValue = readDate(r);
        v.GpsValue = readGPSLocationMGE(r);
        v.PictureURL = readString(r);
        v.PictureIsGdprPersonal = (r.peekInt8() != 0);
        v.ValueIsGdprPersonal = (r.peekInt8() != 0);
        v.AWSVideo = readString(r);
        v.AWSVideoIsGdprPersonal = (r.peekInt8() != 0);
        v.NonCompliance = readNewAuditNonComplianceMGE(r);
        return v;
    }

    /**
     * PersistentId is a bare int among the flags. After CanStandby, three lists are read in the
     * order SubForms, Authorizations, InstructionIDs; the first of them recurses through the
     * subform and field readers.
     */
    static IMobileGuardManager.EventMGE readEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventMGE v = new IMobileGuardManager.EventMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Category = readString(r);
        v.Type = readString(r);
        v.Description = readString(r);
        v.StateDate = readDate(r);
        v.RoleId = readString(r);
        v.AutoOpen = (r.peekInt8() != 0);
        v.Active = (r.peekInt8() != 0);
        v.PersistentId = r.pullInt();
        v.CanStandby = (r.peekInt8() != 0);
        v.SubForms = readList_EventSubFormMGE(r);
        v.Authorizations = readList_EventAuthorizationMGE(r);
        v.InstructionIDs = readList_String(r);
        return v;
    }

    /**
     * Writes the nested inspection tag first, before the occurrence's own IDs. TaskStepID, TripID
     * and ParkingViolationID are nullable Longs written with writeLong, and TripJobOccurrenceID
     * holds a TripJobOccurrenceMGE that is written as that nested object.
     */
    static void writeEventOccurrenceMGE(Tools.Buffer.Writer w, IMobileGuardManager.EventOccurrenceMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeCampaignElementInspectionTagMGE(w, v.CampaignElementInspection);
            writeString(w, v.EventOccurrenceID);
            writeString(w, v.EventID);
            writeString(w, v.StartUserID);
            writeDate(w, v.StartTime);
            writeString(w, v.EndUserID);
            writeDate(w, v.EndTime);
            writeString(w, v.StripCheckedID);
            writeString(w, v.ScheduledEventID);
            writeLong(w, v.TaskStepID);
            writeLong(w, v.TripID);
            writeTripJobOccurrenceMGE(w, v.TripJobOccurrenceID);
            writeString(w, v.MissionTaskOccurrenceGUID);
            writeString(w, v.AuditGUID);
            writeGPSLocationMGE(w, v.GPSLocation);
            writeString(w, v.MaterialID);
            // Values is written near the end, each value with its full slot set, so the record
            // grows with the number of field values.
            writeList_EventFieldValueMGE(w, v.Values);
            writeLong(w, v.ParkingViolationID);
        }
    }

    /**
     * Reads fields in the order writeEventOccurrenceMGE writes them, starting with the nested
     * inspection tag and ending with ParkingViolationID after the Values list.
     */
    static IMobileGuardManager.EventOccurrenceMGE readEventOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventOccurrenceMGE v = new IMobileGuardManager.EventOccurrenceMGE();
        v.CampaignElementInspection = readCampaignElementInspectionTagMGE(r);
        v.EventOccurrenceID = readString(r);
        v.EventID = readString(r);
        v.StartUserID = readString(r);
        v.StartTime = readDate(r);
        v.EndUserID = readString(r);
        v.EndTime = readDate(r);
        v.StripCheckedID = readString(r);
        v.ScheduledEventID = readString(r);
        v.TaskStepID = readLong(r);
        v.TripID = readLong(r);
        v.TripJobOccurrenceID = readTripJobOccurrenceMGE(r);
        v.MissionTaskOccurrenceGUID = readString(r);
        v.AuditGUID = readString(r);
        v.GPSLocation = readGPSLocationMGE(r);
        v.MaterialID = readString(r);
        v.Values = readList_EventFieldValueMGE(r);
        v.ParkingViolationID = readLong(r);
        return v;
    }

    /**
     * The Fields list recurses into readEventFieldMGE, which in turn reads items and conditional
     * post orders, so one subform decodes its whole field tree.
     */
    static IMobileGuardManager.EventSubFormMGE readEventSubFormMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.EventSubFormMGE v = new IMobileGuardManager.EventSubFormMGE();
        v.Id = readString(r);
        v.Caption = readString(r);
        v.Rank = r.pullInt();
        v.VisibilityCondition = readString(r);
        v.PersistentId = r.pullInt();
        v.Fields = readList_EventFieldMGE(r);
        return v;
    }

    /**
     * Rank is a bare int after Guid and Name.
     */
    static IMobileGuardManager.FieldCheckItemMGE readFieldCheckItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.FieldCheckItemMGE v = new IMobileGuardManager.FieldCheckItemMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.Rank = r.pullInt();
        return v;
    }

    /**
     * The Items list is read after StateDate and is the last field.
     */
    static IMobileGuardManager.FieldCheckListMGE readFieldCheckListMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.FieldCheckListMGE v = new IMobileGuardManager.FieldCheckListMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        v.Items = readList_FieldCheckItemMGE(r);
        return v;
    }

    /**
     * ScheduledDate is the only date and comes after the two GUID strings.
     */
    static IMobileGuardManager.FieldCheckMGE readFieldCheckMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.FieldCheckMGE v = new IMobileGuardManager.FieldCheckMGE();
        v.Guid = readString(r);
        v.FieldCheckListGuid = readString(r);
        v.ScheduledDate = readDate(r);
        return v;
    }

    /**
     * Holds a single bare long, so a present assignment always carries a FleetVehicleID.
     */
    static IMobileGuardManager.FleetVehicleAssignmentMGE readFleetVehicleAssignmentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.FleetVehicleAssignmentMGE v = new IMobileGuardManager.FleetVehicleAssignmentMGE();
        v.FleetVehicleID = r.pullLong();
        return v;
    }

    /**
     * Status is a bare int between the two nullable strings.
     */
    static void writeFleetVehicleReportItemStatusMGE(Tools.Buffer.Writer w, IMobileGuardManager.FleetVehicleReportItemStatusMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.CustomListItemID);
            w.putInt(v.Status);
            writeString(w, v.Comment);
        }
    }

    /**
     * FleetVehicleID and FleetVehicleReportTemplateID are bare longs, and Mileage, GasLevel,
     * Reason and Status are bare ints. TripID alone among the numbers is a nullable Long, and
     * ItemStatuses is written last.
     */
    static void writeFleetVehicleReportMGE(Tools.Buffer.Writer w, IMobileGuardManager.FleetVehicleReportMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.FleetVehicleID);
            w.putLong(v.FleetVehicleReportTemplateID);
            writeString(w, v.UserID);
            writeDate(w, v.ReportDate);
            w.putInt(v.Mileage);
            writeString(w, v.Comment);
            w.putInt(v.GasLevel);
            w.putInt(v.Reason);
            writeString(w, v.ExteriorSketchUrl);
            writeLong(w, v.TripID);
            w.putInt(v.Status);
            writeList_FleetVehicleReportItemStatusMGE(w, v.ItemStatuses);
        }
    }

    /**
     * Id is a bare long and Type a bare int, followed by two nullable strings.
     */
    static IMobileGuardManager.FleetVehicleReportTemplateMGE readFleetVehicleReportTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.FleetVehicleReportTemplateMGE v = new IMobileGuardManager.FleetVehicleReportTemplateMGE();
        v.Id = r.pullLong();
        v.Type = r.pullInt();
        v.CustomListID = readString(r);
        v.ExteriorCheckPictureURL = readString(r);
        return v;
    }

    /**
     * The Float is unboxed and widened to double before addDouble, and every float value converts
     * to double exactly, so a Float takes the same form as a Double.
     */
    static void writeFloat(Tools.Buffer.Writer w, Float v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.addDouble(v);
        }
    }

    /**
     * FixTime is nullable and written first. Latitude and Longitude are primitive doubles written
     * bare, latitude before longitude.
     */
    static void writeGPSLocationMGE(Tools.Buffer.Writer w, IMobileGuardManager.GPSLocationMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeDate(w, v.FixTime);
            w.addDouble(v.Latitude);
            w.addDouble(v.Longitude);
        }
    }

    /**
     * Mirrors writeGPSLocationMGE: the nullable FixTime first, then two bare doubles in latitude,
     * longitude order.
     */
    static IMobileGuardManager.GPSLocationMGE readGPSLocationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GPSLocationMGE v = new IMobileGuardManager.GPSLocationMGE();
        v.FixTime = readDate(r);
        v.Latitude = r.peekDouble();
        v.Longitude = r.peekDouble();
        return v;
    }

    /**
     * CompressedHtml is taken as raw bytes via readBytes, and nothing in this reader decompresses
     * it.
     */
    static IMobileGuardManager.GdprPolicyMGE readGdprPolicyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GdprPolicyMGE v = new IMobileGuardManager.GdprPolicyMGE();
        v.Language = readString(r);
        v.Region = readString(r);
        v.CompressedHtml = readBytes(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Reads Longitude before Latitude, the reverse of GPSLocationMGE and the alert data. Swapping
     * the two calls would exchange the coordinates without any error.
     */
    static IMobileGuardManager.GeographicCoordinatesMGE readGeographicCoordinatesMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GeographicCoordinatesMGE v = new IMobileGuardManager.GeographicCoordinatesMGE();
        v.Longitude = r.peekDouble();
        v.Latitude = r.peekDouble();
        return v;
    }

    /**
     * Wraps a single nullable AlarmTime, so both the result and the time inside it can be absent.
     */
    static IMobileGuardManager.GetCurrentLWPTimerResult readGetCurrentLWPTimerResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GetCurrentLWPTimerResult v = new IMobileGuardManager.GetCurrentLWPTimerResult();
        v.AlarmTime = readDate(r);
        return v;
    }

    /**
     * The outer flag marks the result and the nested flag marks Badge, so the bytes 1, 0 give a
     * result with no badge.
     */
    static IMobileGuardManager.GetCustomerBadgeDataResult readGetCustomerBadgeDataResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GetCustomerBadgeDataResult v = new IMobileGuardManager.GetCustomerBadgeDataResult();
        v.Badge = readCustomerBadgeMGE(r);
        return v;
    }

    /**
     * Both fields are plain nullable strings read in the order Login, PasswordSHA1.
     */
    static IMobileGuardManager.GetUserByTagReferenceResult readGetUserByTagReferenceResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GetUserByTagReferenceResult v = new IMobileGuardManager.GetUserByTagReferenceResult();
        v.Login = readString(r);
        v.PasswordSHA1 = readString(r);
        return v;
    }

    /**
     * PreemptionLevel is a bare int read after the Channels list, so the list must be consumed
     * first.
     */
    static IMobileGuardManager.GetUserPttChannelsResult readGetUserPttChannelsResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GetUserPttChannelsResult v = new IMobileGuardManager.GetUserPttChannelsResult();
        v.DefaultChannelID = readString(r);
        v.Channels = readList_PttChannelMGE(r);
        v.PreemptionLevel = r.pullInt();
        return v;
    }

    /**
     * Writes six nullable fields, with StateDate last. readGuardroomMaterialMGE reads them back in
     * the same order.
     */
    static void writeGuardroomMaterialMGE(Tools.Buffer.Writer w, IMobileGuardManager.GuardroomMaterialMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeString(w, v.Name);
            writeString(w, v.Reference);
            writeString(w, v.MaterialState);
            writeString(w, v.Comment);
            writeDate(w, v.StateDate);
        }
    }

    /**
     * Mirrors writeGuardroomMaterialMGE, the five strings first and then StateDate.
     */
    static IMobileGuardManager.GuardroomMaterialMGE readGuardroomMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.GuardroomMaterialMGE v = new IMobileGuardManager.GuardroomMaterialMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Reference = readString(r);
        v.MaterialState = readString(r);
        v.Comment = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * HierarchyTypeGuid comes before the level's own Guid. Active is a bare byte before StateDate.
     */
    static IMobileGuardManager.HierarchyLevelMGE readHierarchyLevelMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.HierarchyLevelMGE v = new IMobileGuardManager.HierarchyLevelMGE();
        v.HierarchyTypeGuid = readString(r);
        v.Guid = readString(r);
        v.Name = readString(r);
        v.ParentGuid = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Shaped like the level record, with HierarchyLevelGuid in place of the type GUID and an extra
     * CampaignMapUrl string before Active.
     */
    static IMobileGuardManager.HierarchyNodeMGE readHierarchyNodeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.HierarchyNodeMGE v = new IMobileGuardManager.HierarchyNodeMGE();
        v.HierarchyLevelGuid = readString(r);
        v.Guid = readString(r);
        v.Name = readString(r);
        v.ParentGuid = readString(r);
        v.CampaignMapUrl = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * StatusCode is a bare int, and Content a nullable string after it.
     */
    static IMobileGuardManager.HttpPostResult readHttpPostResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.HttpPostResult v = new IMobileGuardManager.HttpPostResult();
        v.StatusCode = r.pullInt();
        v.Content = readString(r);
        return v;
    }

    /**
     * Leaves the coordinate layout to GPSCoordinates.serialize() and writes the result as one
     * buffer after flag 1, so the inner format of these bytes belongs to that class.
     */
    static void writeIGPSManager_GPSCoordinates(Tools.Buffer.Writer w, IGPSManager.GPSCoordinates v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putBuffer(v.serialize());
        }
    }

    /**
     * Reads three nullable strings, Id, Name and Reference; RoundIncidentMGE uses this record for
     * its Strips.
     */
    static IMobileGuardManager.IncidentStripMGE readIncidentStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.IncidentStripMGE v = new IMobileGuardManager.IncidentStripMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Reference = readString(r);
        return v;
    }

    /**
     * Writes flag 1, then the unboxed value as a signed varint; null writes 0. A present Integer
     * therefore costs one byte more than a bare int field, and -1 writes 1 followed by the varint
     * of -1.
     */
    static void writeInteger(Tools.Buffer.Writer w, Integer v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putInt(v);
        }
    }

    /**
     * Returns the pulled int, autoboxed, when the flag is nonzero, and null otherwise.
     */
    static Integer readInteger(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullInt() : null;
    }

    /**
     * Key and value each carry their own flag, so a pair can be present with a null key, a null
     * value or both. The pair itself adds one more flag byte in front.
     */
    static void writeKV_Integer_Boolean(Tools.Buffer.Writer w, Tools.Types.KeyValuePair<Integer, Boolean> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeInteger(w, v.getKey());
            writeBoolean(w, v.getValue());
        }
    }

    /**
     * Reads the Long key, then the Date, both nullable, and builds a new pair. A present pair with
     * both parts null is the bytes 1, 0, 0.
     */
    static Tools.Types.KeyValuePair<Long, Date> readKV_Long_Date(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        Long key = readLong(r);
        Date value = readDate(r);
        return new Tools.Types.KeyValuePair<Long, Date>(key, value);
    }

    /**
     * Writes the pair flag, then the key through writeString and the date through writeDate.
     */
    static void writeKV_String_Date(Tools.Buffer.Writer w, Tools.Types.KeyValuePair<String, Date> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.getKey());
            writeDate(w, v.getValue());
        }
    }

    /**
     * Reads the key before the value into locals, so the key's bytes are consumed first regardless
     * of how the pair constructor is evaluated.
     */
    static Tools.Types.KeyValuePair<String, Date> readKV_String_Date(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        String key = readString(r);
        Date value = readDate(r);
        return new Tools.Types.KeyValuePair<String, Date>(key, value);
    }

    /**
     * Writes the pair flag and then two nullable strings, key first.
     */
    static void writeKV_String_String(Tools.Buffer.Writer w, Tools.Types.KeyValuePair<String, String> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.getKey());
            writeString(w, v.getValue());
        }
    }

    /**
     * Mirrors writeKV_String_String, key before value, each nullable.
     */
    static Tools.Types.KeyValuePair<String, String> readKV_String_String(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        String key = readString(r);
        String value = readString(r);
        return new Tools.Types.KeyValuePair<String, String>(key, value);
    }

    /**
     * ValviRoParams is a string map read with readMap_String_String, so it arrives as a HashMap
     * whose iteration order need not match the sender's.
     */
    static IMobileGuardManager.LWPSettingsMGE readLWPSettingsMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.LWPSettingsMGE v = new IMobileGuardManager.LWPSettingsMGE();
        v.Enabled = (r.peekInt8() != 0);
        v.TestMaxDuration = r.pullInt();
        v.ValviRoParams = readMap_String_String(r);
        return v;
    }

    /**
     * Reads three nullable strings: Id, Language and Region.
     */
    static IMobileGuardManager.LanguageDetailMGE readLanguageDetailMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.LanguageDetailMGE v = new IMobileGuardManager.LanguageDetailMGE();
        v.Id = readString(r);
        v.Language = readString(r);
        v.Region = readString(r);
        return v;
    }

    /**
     * Each element goes through readActionLogMGE, so the elements are of mixed subtypes, and an
     * element sent with kind 0 becomes a null entry in the list.
     */
    static List<IMobileGuardManager.ActionLogMGE> readList_ActionLogMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        // The count is an unsigned varint read after the flag, and the loop runs exactly that many
        // times. A count of 3 reads three elements even if some of them are null markers.
        int count = r.pullUInt();
        // A present list with count 0 returns an empty ArrayList, which callers can tell apart
        // from the null returned for a zero flag.
        List<IMobileGuardManager.ActionLogMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readActionLogMGE(r));
        }
        return v;
    }

    /**
     * Every element is read with readActivityClientMGE, and a null element keeps its slot as a
     * null entry.
     */
    static List<IMobileGuardManager.ActivityClientMGE> readList_ActivityClientMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ActivityClientMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readActivityClientMGE(r));
        }
        return v;
    }

    /**
     * Reads count elements through readActivityContractMGE, so each element costs its flag plus
     * three strings, a date and a byte.
     */
    static List<IMobileGuardManager.ActivityContractMGE> readList_ActivityContractMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ActivityContractMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readActivityContractMGE(r));
        }
        return v;
    }

    /**
     * Element layout matches the client list above, but the elements are built as ActivityMGE.
     */
    static List<IMobileGuardManager.ActivityMGE> readList_ActivityMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ActivityMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readActivityMGE(r));
        }
        return v;
    }

    /**
     * Backs AdhocTrainingSessionMGE.Contents; each element's bare long and int fields are read
     * without flags.
     */
    static List<IMobileGuardManager.AdhocTrainingSessionContentMGE> readList_AdhocTrainingSessionContentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AdhocTrainingSessionContentMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAdhocTrainingSessionContentMGE(r));
        }
        return v;
    }

    /**
     * Each element brings its own flag and eight fields, and a null element is a single 0 byte in
     * the run.
     */
    static List<IMobileGuardManager.AeroStripMGE> readList_AeroStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AeroStripMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAeroStripMGE(r));
        }
        return v;
    }

    /**
     * Reads count affiliations, each with its own flag byte.
     */
    static List<IMobileGuardManager.AffiliationMGE> readList_AffiliationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AffiliationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAffiliationMGE(r));
        }
        return v;
    }

    /**
     * Each user element in turn reads a nested password bag and a strip list, so the list decodes
     * a three-level tree.
     */
    static List<IMobileGuardManager.ApplicationUserMGE> readList_ApplicationUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ApplicationUserMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readApplicationUserMGE(r));
        }
        return v;
    }

    /**
     * Reads count change records, each a flat run of strings and one date.
     */
    static List<IMobileGuardManager.AuditChangeRecordMGE> readList_AuditChangeRecordMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AuditChangeRecordMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAuditChangeRecordMGE(r));
        }
        return v;
    }

    /**
     * Each audit element carries two pair lists of its own, so the loop may read many more values
     * than the count suggests.
     */
    static List<IMobileGuardManager.AuditMGE> readList_AuditMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AuditMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAuditMGE(r));
        }
        return v;
    }

    /**
     * Reads count non-compliance actions, each with two bare flag bytes.
     */
    static List<IMobileGuardManager.AuditNonComplianceActionMGE> readList_AuditNonComplianceActionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AuditNonComplianceActionMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAuditNonComplianceActionMGE(r));
        }
        return v;
    }

    /**
     * Each element ends with its own Actions pair list.
     */
    static List<IMobileGuardManager.AuditNonComplianceMGE> readList_AuditNonComplianceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AuditNonComplianceMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAuditNonComplianceMGE(r));
        }
        return v;
    }

    /**
     * Each element holds two string lists, so a count of 2 may still read dozens of strings.
     */
    static List<IMobileGuardManager.AuditorAssignmentMGE> readList_AuditorAssignmentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.AuditorAssignmentMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readAuditorAssignmentMGE(r));
        }
        return v;
    }

    /**
     * Reads count allowances, each with three bare ints that cannot be null.
     */
    static List<IMobileGuardManager.BreakAllowanceMGE> readList_BreakAllowanceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BreakAllowanceMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBreakAllowanceMGE(r));
        }
        return v;
    }

    /**
     * Reads count bucket templates in wire order, and no sorting by their Order field happens
     * here.
     */
    static List<IMobileGuardManager.BreakBucketTemplateMGE> readList_BreakBucketTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BreakBucketTemplateMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBreakBucketTemplateMGE(r));
        }
        return v;
    }

    /**
     * Reads count break templates, each element with its own flag.
     */
    static List<IMobileGuardManager.BreakTemplateMGE> readList_BreakTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BreakTemplateMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBreakTemplateMGE(r));
        }
        return v;
    }

    /**
     * Writes the flag, then the size as an unsigned varint, then each element through
     * writeBunchCheckOutMGE. A null element inside a present list writes its own 0 byte and still
     * counts toward the size.
     */
    static void writeList_BunchCheckOutMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.BunchCheckOutMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.BunchCheckOutMGE e : v)
            {
                writeBunchCheckOutMGE(w, e);
            }
        }
    }

    /**
     * Reads count bunch events, each with two bare flag bytes.
     */
    static List<IMobileGuardManager.BunchEventMGE> readList_BunchEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BunchEventMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBunchEventMGE(r));
        }
        return v;
    }

    /**
     * Backs BunchMGE.Keys; each key is a flag plus two nullable strings.
     */
    static List<IMobileGuardManager.BunchKeyMGE> readList_BunchKeyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BunchKeyMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBunchKeyMGE(r));
        }
        return v;
    }

    /**
     * Each bunch element reads its own Keys and Permissions lists in full before the next bunch
     * starts.
     */
    static List<IMobileGuardManager.BunchMGE> readList_BunchMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BunchMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBunchMGE(r));
        }
        return v;
    }

    /**
     * Backs BunchMGE.Permissions; each element holds six nullable strings.
     */
    static List<IMobileGuardManager.BunchPermissionMGE> readList_BunchPermissionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.BunchPermissionMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readBunchPermissionMGE(r));
        }
        return v;
    }

    /**
     * Writes the size from v.size() and then each return in iteration order, so the reader
     * rebuilds the list in the same order.
     */
    static void writeList_BunchReturnMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.BunchReturnMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.BunchReturnMGE e : v)
            {
                writeBunchReturnMGE(w, e);
            }
        }
    }

    /**
     * Reads count campaign attributes, each with a flag.
     */
    static List<IMobileGuardManager.CampaignAttributeMGE> readList_CampaignAttributeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignAttributeMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignAttributeMGE(r));
        }
        return v;
    }

    /**
     * Each category element ends with its own attribute GUID string list.
     */
    static List<IMobileGuardManager.CampaignCategoryMGE> readList_CampaignCategoryMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignCategoryMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignCategoryMGE(r));
        }
        return v;
    }

    /**
     * Backs CampaignElementInspectionMGE.Anomalies.
     */
    static List<IMobileGuardManager.CampaignElementInspectionAnomalyMGE> readList_CampaignElementInspectionAnomalyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignElementInspectionAnomalyMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignElementInspectionAnomalyMGE(r));
        }
        return v;
    }

    /**
     * Each inspection element embeds a full event occurrence, so this list can be large even for
     * small counts.
     */
    static List<IMobileGuardManager.CampaignElementInspectionMGE> readList_CampaignElementInspectionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignElementInspectionMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignElementInspectionMGE(r));
        }
        return v;
    }

    /**
     * Reads count elements with readCampaignElementMGE, which has a matching writer in this class.
     */
    static List<IMobileGuardManager.CampaignElementMGE> readList_CampaignElementMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignElementMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignElementMGE(r));
        }
        return v;
    }

    /**
     * Reads count icons, each with a flag byte.
     */
    static List<IMobileGuardManager.CampaignIconMGE> readList_CampaignIconMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignIconMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignIconMGE(r));
        }
        return v;
    }

    /**
     * Each campaign element ends with its own category GUID list.
     */
    static List<IMobileGuardManager.CampaignMGE> readList_CampaignMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignMGE(r));
        }
        return v;
    }

    /**
     * Each occurrence element carries its own ElementInspections pair list.
     */
    static List<IMobileGuardManager.CampaignOccurrenceMGE> readList_CampaignOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CampaignOccurrenceMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCampaignOccurrenceMGE(r));
        }
        return v;
    }

    /**
     * Reads count company users, each a flat record.
     */
    static List<IMobileGuardManager.CompanyUserMGE> readList_CompanyUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CompanyUserMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCompanyUserMGE(r));
        }
        return v;
    }

    /**
     * Backs EventFieldMGE.ConditionalPostOrders.
     */
    static List<IMobileGuardManager.ConditionalPostOrderMGE> readList_ConditionalPostOrderMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ConditionalPostOrderMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readConditionalPostOrderMGE(r));
        }
        return v;
    }

    /**
     * Each course element reads its own strip list, and each strip its own GPS location.
     */
    static List<IMobileGuardManager.CourseMGE> readList_CourseMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CourseMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCourseMGE(r));
        }
        return v;
    }

    /**
     * Writes each strip through writeCourseStripMGE after the unsigned size, keeping the list
     * order.
     */
    static void writeList_CourseStripMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.CourseStripMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.CourseStripMGE e : v)
            {
                writeCourseStripMGE(w, e);
            }
        }
    }

    /**
     * Backs CourseMGE.Strips and mirrors writeList_CourseStripMGE.
     */
    static List<IMobileGuardManager.CourseStripMGE> readList_CourseStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CourseStripMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCourseStripMGE(r));
        }
        return v;
    }

    /**
     * Backs CustomListMGE.Items; items keep wire order, and their Rank values are not used for
     * sorting here.
     */
    static List<IMobileGuardManager.CustomListItemMGE> readList_CustomListItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CustomListItemMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCustomListItemMGE(r));
        }
        return v;
    }

    /**
     * Each custom list element reads its Items list before its trailing CustomListID.
     */
    static List<IMobileGuardManager.CustomListMGE> readList_CustomListMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.CustomListMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readCustomListMGE(r));
        }
        return v;
    }

    /**
     * Backs AuditMainRefDataMGE.DomainOfExpertisesOperationCategories.
     */
    static List<IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE> readList_DomainOfExpertiseOperationCategoryMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.DomainOfExpertiseOperationCategoryMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readDomainOfExpertiseOperationCategoryMGE(r));
        }
        return v;
    }

    /**
     * Reads count due report rules, each made of four nullable strings.
     */
    static List<IMobileGuardManager.DueReportRuleMGE> readList_DueReportRuleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.DueReportRuleMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readDueReportRuleMGE(r));
        }
        return v;
    }

    /**
     * Reads count restrictions, each opening with a bare long.
     */
    static List<IMobileGuardManager.DutyStationRestrictionMGE> readList_DutyStationRestrictionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.DutyStationRestrictionMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readDutyStationRestrictionMGE(r));
        }
        return v;
    }

    /**
     * Reads count restriction users, each opening with two bare longs.
     */
    static List<IMobileGuardManager.DutyStationRestrictionUserMGE> readList_DutyStationRestrictionUserMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.DutyStationRestrictionUserMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readDutyStationRestrictionUserMGE(r));
        }
        return v;
    }

    /**
     * Backs EventMGE.Authorizations.
     */
    static List<IMobileGuardManager.EventAuthorizationMGE> readList_EventAuthorizationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventAuthorizationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventAuthorizationMGE(r));
        }
        return v;
    }

    /**
     * Backs EventFieldMGE.Items.
     */
    static List<IMobileGuardManager.EventFieldItemMGE> readList_EventFieldItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventFieldItemMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventFieldItemMGE(r));
        }
        return v;
    }

    /**
     * Backs EventSubFormMGE.Fields; each field element reads two nested lists of its own.
     */
    static List<IMobileGuardManager.EventFieldMGE> readList_EventFieldMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventFieldMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventFieldMGE(r));
        }
        return v;
    }

    /**
     * Writes each value with its full slot set, so the bytes written grow with both the count and
     * the size of each value.
     */
    static void writeList_EventFieldValueMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.EventFieldValueMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.EventFieldValueMGE e : v)
            {
                writeEventFieldValueMGE(w, e);
            }
        }
    }

    /**
     * Used for EventOccurrenceMGE.Values and OpenEventMGE.CustomFieldValues, so both hold the same
     * element layout.
     */
    static List<IMobileGuardManager.EventFieldValueMGE> readList_EventFieldValueMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventFieldValueMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventFieldValueMGE(r));
        }
        return v;
    }

    /**
     * Each event element recurses through subforms, authorizations and instruction IDs.
     */
    static List<IMobileGuardManager.EventMGE> readList_EventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventMGE(r));
        }
        return v;
    }

    /**
     * Backs EventMGE.SubForms.
     */
    static List<IMobileGuardManager.EventSubFormMGE> readList_EventSubFormMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.EventSubFormMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readEventSubFormMGE(r));
        }
        return v;
    }

    /**
     * Backs FieldCheckListMGE.Items.
     */
    static List<IMobileGuardManager.FieldCheckItemMGE> readList_FieldCheckItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.FieldCheckItemMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readFieldCheckItemMGE(r));
        }
        return v;
    }

    /**
     * Each check list element reads its own Items list after StateDate.
     */
    static List<IMobileGuardManager.FieldCheckListMGE> readList_FieldCheckListMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.FieldCheckListMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readFieldCheckListMGE(r));
        }
        return v;
    }

    /**
     * Reads count field checks, each made of two strings and a date.
     */
    static List<IMobileGuardManager.FieldCheckMGE> readList_FieldCheckMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.FieldCheckMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readFieldCheckMGE(r));
        }
        return v;
    }

    /**
     * Writes the item statuses in list order, each as a flag, a string, a bare int and a string.
     */
    static void writeList_FleetVehicleReportItemStatusMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.FleetVehicleReportItemStatusMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.FleetVehicleReportItemStatusMGE e : v)
            {
                writeFleetVehicleReportItemStatusMGE(w, e);
            }
        }
    }

    /**
     * Writes the unsigned size and then each material through writeGuardroomMaterialMGE.
     */
    static void writeList_GuardroomMaterialMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.GuardroomMaterialMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.GuardroomMaterialMGE e : v)
            {
                writeGuardroomMaterialMGE(w, e);
            }
        }
    }

    /**
     * Mirrors writeList_GuardroomMaterialMGE element for element.
     */
    static List<IMobileGuardManager.GuardroomMaterialMGE> readList_GuardroomMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.GuardroomMaterialMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readGuardroomMaterialMGE(r));
        }
        return v;
    }

    /**
     * Reads count hierarchy levels in wire order; parent links are not resolved here.
     */
    static List<IMobileGuardManager.HierarchyLevelMGE> readList_HierarchyLevelMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.HierarchyLevelMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readHierarchyLevelMGE(r));
        }
        return v;
    }

    /**
     * Reads count hierarchy nodes; ParentGuid stays a plain string on each node.
     */
    static List<IMobileGuardManager.HierarchyNodeMGE> readList_HierarchyNodeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.HierarchyNodeMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readHierarchyNodeMGE(r));
        }
        return v;
    }

    /**
     * Backs RoundIncidentMGE.Strips.
     */
    static List<IMobileGuardManager.IncidentStripMGE> readList_IncidentStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.IncidentStripMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readIncidentStripMGE(r));
        }
        return v;
    }

    /**
     * Each element is written with writeKV_Integer_Boolean, so every entry costs at least one flag
     * byte and up to five bytes of flags plus the varint key.
     */
    static void writeList_KV_Integer_Boolean(Tools.Buffer.Writer w, List<Tools.Types.KeyValuePair<Integer, Boolean>> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (Tools.Types.KeyValuePair<Integer, Boolean> e : v)
            {
                writeKV_Integer_Boolean(w, e);
            }
        }
    }

    /**
     * Used by ParkingRulesMGE for four lists and by SyncLongEntityDataMGE for its active entities.
     */
    static List<Tools.Types.KeyValuePair<Long, Date>> readList_KV_Long_Date(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<Tools.Types.KeyValuePair<Long, Date>> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readKV_Long_Date(r));
        }
        return v;
    }

    /**
     * Writes the pairs in list order, each as a pair flag, a nullable key and a nullable date.
     */
    static void writeList_KV_String_Date(Tools.Buffer.Writer w, List<Tools.Types.KeyValuePair<String, Date>> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (Tools.Types.KeyValuePair<String, Date> e : v)
            {
                writeKV_String_Date(w, e);
            }
        }
    }

    /**
     * The reader behind most reference-data lists here, such as the activity, audit, campaign and
     * mission lists.
     */
    static List<Tools.Types.KeyValuePair<String, Date>> readList_KV_String_Date(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<Tools.Types.KeyValuePair<String, Date>> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readKV_String_Date(r));
        }
        return v;
    }

    /**
     * Writes the size and then each string pair, keeping duplicates and order.
     */
    static void writeList_KV_String_String(Tools.Buffer.Writer w, List<Tools.Types.KeyValuePair<String, String>> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (Tools.Types.KeyValuePair<String, String> e : v)
            {
                writeKV_String_String(w, e);
            }
        }
    }

    /**
     * Backs TranslationSetMGE.Translations. Unlike readMap_String_String, it keeps duplicate keys
     * and the sender's order.
     */
    static List<Tools.Types.KeyValuePair<String, String>> readList_KV_String_String(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<Tools.Types.KeyValuePair<String, String>> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readKV_String_String(r));
        }
        return v;
    }

    /**
     * Reads count language details, each made of three strings.
     */
    static List<IMobileGuardManager.LanguageDetailMGE> readList_LanguageDetailMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.LanguageDetailMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readLanguageDetailMGE(r));
        }
        return v;
    }

    /**
     * Backs LockMGE.Installations.
     */
    static List<IMobileGuardManager.LockInstallationMGE> readList_LockInstallationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.LockInstallationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readLockInstallationMGE(r));
        }
        return v;
    }

    /**
     * Each lock element reads a string list and an installation list before its StateDate.
     */
    static List<IMobileGuardManager.LockMGE> readList_LockMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.LockMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readLockMGE(r));
        }
        return v;
    }

    /**
     * Writes each element through writeLong, so every entry carries its own flag and a null Long
     * keeps its slot.
     */
    static void writeList_Long(Tools.Buffer.Writer w, List<Long> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (Long e : v)
            {
                writeLong(w, e);
            }
        }
    }

    /**
     * Backs SyncLongEntityDataMGE.InactiveLongEntities and mirrors writeList_Long.
     */
    static List<Long> readList_Long(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<Long> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readLong(r));
        }
        return v;
    }

    /**
     * Each message element reads its own Recipients list.
     */
    static List<IMobileGuardManager.MailMessageMGE> readList_MailMessageMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MailMessageMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMailMessageMGE(r));
        }
        return v;
    }

    /**
     * Writes the recipients in list order, each as a flag, a nullable Id and a bare Type int.
     */
    static void writeList_MailRecipientMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.MailRecipientMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.MailRecipientMGE e : v)
            {
                writeMailRecipientMGE(w, e);
            }
        }
    }

    /**
     * Backs MailMessageMGE.Recipients.
     */
    static List<IMobileGuardManager.MailRecipientMGE> readList_MailRecipientMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MailRecipientMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMailRecipientMGE(r));
        }
        return v;
    }

    /**
     * Backs MapElementMGE.Coordinates. Points keep wire order, which is the only order they have.
     */
    static List<IMobileGuardManager.MapElementCoordinateMGE> readList_MapElementCoordinateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MapElementCoordinateMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMapElementCoordinateMGE(r));
        }
        return v;
    }

    /**
     * Each map element reads its coordinate list last.
     */
    static List<IMobileGuardManager.MapElementMGE> readList_MapElementMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MapElementMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMapElementMGE(r));
        }
        return v;
    }

    /**
     * Reads count maps, each with a bare IsRoot byte and a bare Rank int.
     */
    static List<IMobileGuardManager.MapMGE> readList_MapMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MapMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMapMGE(r));
        }
        return v;
    }

    /**
     * Reads count material strips, each made of four strings.
     */
    static List<IMobileGuardManager.MaterialStripMGE> readList_MaterialStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MaterialStripMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMaterialStripMGE(r));
        }
        return v;
    }

    /**
     * Reads count messages, each ending with the IsReaded byte.
     */
    static List<IMobileGuardManager.MessageMGE> readList_MessageMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MessageMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMessageMGE(r));
        }
        return v;
    }

    /**
     * Each occurrence element ends with its own task occurrence GUID list.
     */
    static List<IMobileGuardManager.MissionOccurrenceMGE> readList_MissionOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MissionOccurrenceMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMissionOccurrenceMGE(r));
        }
        return v;
    }

    /**
     * Reads count task occurrences, each ending with a bare Active byte.
     */
    static List<IMobileGuardManager.MissionTaskOccurrenceMGE> readList_MissionTaskOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MissionTaskOccurrenceMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMissionTaskOccurrenceMGE(r));
        }
        return v;
    }

    /**
     * Reads count task templates, each with a bare Rank and two bare flags.
     */
    static List<IMobileGuardManager.MissionTaskTemplateMGE> readList_MissionTaskTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MissionTaskTemplateMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMissionTaskTemplateMGE(r));
        }
        return v;
    }

    /**
     * Each template element ends with its own task template GUID list.
     */
    static List<IMobileGuardManager.MissionTemplateMGE> readList_MissionTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.MissionTemplateMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readMissionTemplateMGE(r));
        }
        return v;
    }

    /**
     * Backs NonComplianceTopicMGE.Items.
     */
    static List<IMobileGuardManager.NonComplianceItemMGE> readList_NonComplianceItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.NonComplianceItemMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readNonComplianceItemMGE(r));
        }
        return v;
    }

    /**
     * Each topic element reads its Items list after StateDate.
     */
    static List<IMobileGuardManager.NonComplianceTopicMGE> readList_NonComplianceTopicMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.NonComplianceTopicMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readNonComplianceTopicMGE(r));
        }
        return v;
    }

    /**
     * Backs AuditMainRefDataMGE.NonComplianceTopicsPropertiesVendors.
     */
    static List<IMobileGuardManager.NonComplianceTopicPropertyVendorMGE> readList_NonComplianceTopicPropertyVendorMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.NonComplianceTopicPropertyVendorMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readNonComplianceTopicPropertyVendorMGE(r));
        }
        return v;
    }

    /**
     * Each open event element ends with a field value list read by readList_EventFieldValueMGE.
     */
    static List<IMobileGuardManager.OpenEventMGE> readList_OpenEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.OpenEventMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readOpenEventMGE(r));
        }
        return v;
    }

    /**
     * Reads count violations, each opening with three bare longs and ending with a nested tag.
     */
    static List<IMobileGuardManager.ParkingViolationMGE> readList_ParkingViolationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ParkingViolationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readParkingViolationMGE(r));
        }
        return v;
    }

    /**
     * Reads count sanctions, each with two bare flags, an int and a trailing Active byte.
     */
    static List<IMobileGuardManager.ParkingViolationSanctionMGE> readList_ParkingViolationSanctionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ParkingViolationSanctionMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readParkingViolationSanctionMGE(r));
        }
        return v;
    }

    /**
     * Reads count type groups, each opening with a bare long.
     */
    static List<IMobileGuardManager.ParkingViolationTypeGroupMGE> readList_ParkingViolationTypeGroupMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ParkingViolationTypeGroupMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readParkingViolationTypeGroupMGE(r));
        }
        return v;
    }

    /**
     * Reads count persons through readPersonMGE, which has a matching writer here.
     */
    static List<IMobileGuardManager.PersonMGE> readList_PersonMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PersonMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPersonMGE(r));
        }
        return v;
    }

    /**
     * Each planned visit element reads materials, field values and a vehicle before its StateDate.
     */
    static List<IMobileGuardManager.PlannedVisitMGE> readList_PlannedVisitMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PlannedVisitMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPlannedVisitMGE(r));
        }
        return v;
    }

    /**
     * Backs PostOrderMGE.Authorizations.
     */
    static List<IMobileGuardManager.PostOrderAuthorizationMGE> readList_PostOrderAuthorizationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PostOrderAuthorizationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPostOrderAuthorizationMGE(r));
        }
        return v;
    }

    /**
     * Each post order element ends with its own authorization list.
     */
    static List<IMobileGuardManager.PostOrderMGE> readList_PostOrderMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PostOrderMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPostOrderMGE(r));
        }
        return v;
    }

    /**
     * Reads count properties, each ending with StreetAddress after Active.
     */
    static List<IMobileGuardManager.PropertyMGE> readList_PropertyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PropertyMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPropertyMGE(r));
        }
        return v;
    }

    /**
     * Backs GetUserPttChannelsResult.Channels.
     */
    static List<IMobileGuardManager.PttChannelMGE> readList_PttChannelMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PttChannelMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPttChannelMGE(r));
        }
        return v;
    }

    /**
     * Reads count recordings, each with a bare DurationMillis long.
     */
    static List<IMobileGuardManager.PttRecordingMGE> readList_PttRecordingMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.PttRecordingMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readPttRecordingMGE(r));
        }
        return v;
    }

    /**
     * Reads count roles, each with a nullable GsocColor.
     */
    static List<IMobileGuardManager.RoleMGE> readList_RoleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.RoleMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readRoleMGE(r));
        }
        return v;
    }

    /**
     * Each incident element ends with its own strip list.
     */
    static List<IMobileGuardManager.RoundIncidentMGE> readList_RoundIncidentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.RoundIncidentMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readRoundIncidentMGE(r));
        }
        return v;
    }

    /**
     * Reads count scheduled events, each made of four strings and a date.
     */
    static List<IMobileGuardManager.ScheduledEventMGE> readList_ScheduledEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.ScheduledEventMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readScheduledEventMGE(r));
        }
        return v;
    }

    /**
     * Reads count site tags, each made of six strings and a date.
     */
    static List<IMobileGuardManager.SiteTagMGE> readList_SiteTagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.SiteTagMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readSiteTagMGE(r));
        }
        return v;
    }

    /**
     * Writes the size and then each string through writeString, so a null entry is one 0 byte and
     * keeps its position.
     */
    static void writeList_String(Tools.Buffer.Writer w, List<String> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (String e : v)
            {
                writeString(w, e);
            }
        }
    }

    /**
     * Mirrors writeList_String; used for the GUID and ID lists of many records here.
     */
    static List<String> readList_String(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<String> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readString(r));
        }
        return v;
    }

    /**
     * Reads count tag details, each made of seven nullable strings.
     */
    static List<IMobileGuardManager.TagDetailsMGE> readList_TagDetailsMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TagDetailsMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTagDetailsMGE(r));
        }
        return v;
    }

    /**
     * Reads count trainings, each made of Id, Name and StateDate.
     */
    static List<IMobileGuardManager.TrainingMGE> readList_TrainingMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TrainingMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTrainingMGE(r));
        }
        return v;
    }

    /**
     * Reads count transit destinations, laid out like trainings.
     */
    static List<IMobileGuardManager.TransitDestinationMGE> readList_TransitDestinationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TransitDestinationMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTransitDestinationMGE(r));
        }
        return v;
    }

    /**
     * Each translation set element reads its own pair list before StateDate.
     */
    static List<IMobileGuardManager.TranslationSetMGE> readList_TranslationSetMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TranslationSetMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTranslationSetMGE(r));
        }
        return v;
    }

    /**
     * Backs TripContractMGE.Keys.
     */
    static List<IMobileGuardManager.TripContractKeyMGE> readList_TripContractKeyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TripContractKeyMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTripContractKeyMGE(r));
        }
        return v;
    }

    /**
     * Backs TripMGE.Contracts; each contract reads its key list.
     */
    static List<IMobileGuardManager.TripContractMGE> readList_TripContractMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TripContractMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTripContractMGE(r));
        }
        return v;
    }

    /**
     * Backs TripMGE.Jobs; each job reads two string lists and a task list.
     */
    static List<IMobileGuardManager.TripJobMGE> readList_TripJobMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TripJobMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTripJobMGE(r));
        }
        return v;
    }

    /**
     * Backs TripJobMGE.Tasks.
     */
    static List<IMobileGuardManager.TripJobTaskMGE> readList_TripJobTaskMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TripJobTaskMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTripJobTaskMGE(r));
        }
        return v;
    }

    /**
     * Writes each material through writeTripMaterialMGE after the unsigned size.
     */
    static void writeList_TripMaterialMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.TripMaterialMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.TripMaterialMGE e : v)
            {
                writeTripMaterialMGE(w, e);
            }
        }
    }

    /**
     * Backs TripMGE.Materials and mirrors writeList_TripMaterialMGE.
     */
    static List<IMobileGuardManager.TripMaterialMGE> readList_TripMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.TripMaterialMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTripMaterialMGE(r));
        }
        return v;
    }

    /**
     * Feeds readTryUserTaskAssignmentData, which copies the result into its own list.
     */
    static List<IPatrolManager.TryUserTaskAssignmentTaskStep> readList_TryUserTaskAssignmentTaskStep(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IPatrolManager.TryUserTaskAssignmentTaskStep> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readTryUserTaskAssignmentTaskStep(r));
        }
        return v;
    }

    /**
     * Backs ApplicationUserMGE.Strips.
     */
    static List<IMobileGuardManager.UserStripMGE> readList_UserStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.UserStripMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readUserStripMGE(r));
        }
        return v;
    }

    /**
     * Reads count vendors, each ending with a bare Active byte.
     */
    static List<IMobileGuardManager.VendorMGE> readList_VendorMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VendorMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVendorMGE(r));
        }
        return v;
    }

    /**
     * Backs VisitCustomFieldMGE.Items.
     */
    static List<IMobileGuardManager.VisitCustomFieldItemMGE> readList_VisitCustomFieldItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitCustomFieldItemMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitCustomFieldItemMGE(r));
        }
        return v;
    }

    /**
     * Backs VisitSubFormMGE.CustomFields.
     */
    static List<IMobileGuardManager.VisitCustomFieldMGE> readList_VisitCustomFieldMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitCustomFieldMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitCustomFieldMGE(r));
        }
        return v;
    }

    /**
     * Writes each field value through writeVisitCustomFieldValueMGE in list order.
     */
    static void writeList_VisitCustomFieldValueMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.VisitCustomFieldValueMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.VisitCustomFieldValueMGE e : v)
            {
                writeVisitCustomFieldValueMGE(w, e);
            }
        }
    }

    /**
     * Used for both PlannedVisitMGE and VisitMGE field values.
     */
    static List<IMobileGuardManager.VisitCustomFieldValueMGE> readList_VisitCustomFieldValueMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitCustomFieldValueMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitCustomFieldValueMGE(r));
        }
        return v;
    }

    /**
     * Writes each identifier as a flag plus a key string and a value string.
     */
    static void writeList_VisitIdentifierMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.VisitIdentifierMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.VisitIdentifierMGE e : v)
            {
                writeVisitIdentifierMGE(w, e);
            }
        }
    }

    /**
     * Mirrors writeList_VisitIdentifierMGE; backs VisitMGE.Identifiers.
     */
    static List<IMobileGuardManager.VisitIdentifierMGE> readList_VisitIdentifierMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitIdentifierMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitIdentifierMGE(r));
        }
        return v;
    }

    /**
     * Reads count visits through readVisitMGE, which has a matching writer.
     */
    static List<IMobileGuardManager.VisitMGE> readList_VisitMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitMGE(r));
        }
        return v;
    }

    /**
     * Writes each material through writeVisitMaterialMGE.
     */
    static void writeList_VisitMaterialMGE(Tools.Buffer.Writer w, List<IMobileGuardManager.VisitMaterialMGE> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (IMobileGuardManager.VisitMaterialMGE e : v)
            {
                writeVisitMaterialMGE(w, e);
            }
        }
    }

    /**
     * Used for both PlannedVisitMGE and VisitMGE materials.
     */
    static List<IMobileGuardManager.VisitMaterialMGE> readList_VisitMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitMaterialMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitMaterialMGE(r));
        }
        return v;
    }

    /**
     * Backs VisitTypeMGE.SubForms; each subform reads its custom field list.
     */
    static List<IMobileGuardManager.VisitSubFormMGE> readList_VisitSubFormMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitSubFormMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitSubFormMGE(r));
        }
        return v;
    }

    /**
     * Each visit type element ends with its subform list.
     */
    static List<IMobileGuardManager.VisitTypeMGE> readList_VisitTypeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        List<IMobileGuardManager.VisitTypeMGE> v = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            v.add(readVisitTypeMGE(r));
        }
        return v;
    }

    /**
     * Level1 to Level5 are five separate nullable strings read in order after Comment.
     */
    static IMobileGuardManager.LockInstallationMGE readLockInstallationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.LockInstallationMGE v = new IMobileGuardManager.LockInstallationMGE();
        v.Id = readString(r);
        v.StartDate = readDate(r);
        v.Comment = readString(r);
        v.Level1 = readString(r);
        v.Level2 = readString(r);
        v.Level3 = readString(r);
        v.Level4 = readString(r);
        v.Level5 = readString(r);
        return v;
    }

    /**
     * Installed and Active are bare bytes at different positions. The two lists are read before
     * StateDate.
     */
    static IMobileGuardManager.LockMGE readLockMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.LockMGE v = new IMobileGuardManager.LockMGE();
        v.Id = readString(r);
        v.Reference = readString(r);
        v.Name = readString(r);
        v.Installed = (r.peekInt8() != 0);
        v.Comment = readString(r);
        v.Active = (r.peekInt8() != 0);
        v.BunchReferences = readList_String(r);
        v.Installations = readList_LockInstallationMGE(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Writes flag 1 and then the unboxed value as a signed varint; null writes 0.
     */
    static void writeLong(Tools.Buffer.Writer w, Long v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v);
        }
    }

    /**
     * Returns the pulled long, autoboxed, when the flag is nonzero, and null otherwise.
     */
    static Long readLong(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullLong() : null;
    }

    /**
     * Four bare flag bytes (Important, Starred, Replied, Read) separate the text fields from the
     * Recipients list. readMailMessageMGE follows the same order.
     */
    static void writeMailMessageMGE(Tools.Buffer.Writer w, IMobileGuardManager.MailMessageMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeDate(w, v.CreateDate);
            writeString(w, v.CreatorID);
            writeString(w, v.InReplyToMessageID);
            writeString(w, v.Subject);
            writeString(w, v.Body);
            w.addInt8(v.Important ? 1 : 0);
            w.addInt8(v.Starred ? 1 : 0);
            w.addInt8(v.Replied ? 1 : 0);
            w.addInt8(v.Read ? 1 : 0);
            writeList_MailRecipientMGE(w, v.Recipients);
        }
    }

    /**
     * Mirrors writeMailMessageMGE, the four flags read as bare bytes between Body and Recipients.
     */
    static IMobileGuardManager.MailMessageMGE readMailMessageMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MailMessageMGE v = new IMobileGuardManager.MailMessageMGE();
        v.Id = readString(r);
        v.CreateDate = readDate(r);
        v.CreatorID = readString(r);
        v.InReplyToMessageID = readString(r);
        v.Subject = readString(r);
        v.Body = readString(r);
        v.Important = (r.peekInt8() != 0);
        v.Starred = (r.peekInt8() != 0);
        v.Replied = (r.peekInt8() != 0);
        v.Read = (r.peekInt8() != 0);
        v.Recipients = readList_MailRecipientMGE(r);
        return v;
    }

    /**
     * Type is a bare int written after the nullable Id.
     */
    static void writeMailRecipientMGE(Tools.Buffer.Writer w, IMobileGuardManager.MailRecipientMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            w.putInt(v.Type);
        }
    }

    /**
     * Mirrors writeMailRecipientMGE.
     */
    static IMobileGuardManager.MailRecipientMGE readMailRecipientMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MailRecipientMGE v = new IMobileGuardManager.MailRecipientMGE();
        v.Id = readString(r);
        v.Type = r.pullInt();
        return v;
    }

    /**
     * X and Y are bare ints, so a present coordinate is always a full point.
     */
    static IMobileGuardManager.MapElementCoordinateMGE readMapElementCoordinateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MapElementCoordinateMGE v = new IMobileGuardManager.MapElementCoordinateMGE();
        v.X = r.pullInt();
        v.Y = r.pullInt();
        return v;
    }

    /**
     * Coordinates is read last, after StateDate.
     */
    static IMobileGuardManager.MapElementMGE readMapElementMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MapElementMGE v = new IMobileGuardManager.MapElementMGE();
        v.Id = readString(r);
        v.MapId = readString(r);
        v.ObjectId = readString(r);
        v.ElementType = readString(r);
        v.StateDate = readDate(r);
        v.Coordinates = readList_MapElementCoordinateMGE(r);
        return v;
    }

    /**
     * IsRoot is a bare byte and Rank a bare int, between ImageUrl and StateDate.
     */
    static IMobileGuardManager.MapMGE readMapMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MapMGE v = new IMobileGuardManager.MapMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.ImageUrl = readString(r);
        v.IsRoot = (r.peekInt8() != 0);
        v.Rank = r.pullInt();
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Writes entries in the map's own iteration order, key then value, each through writeString.
     * The bytes can differ between maps holding the same entries, while the decoded mapping stays
     * the same.
     */
    static void writeMap_String_String(Tools.Buffer.Writer w, Map<String, String> v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putUInt(v.size());
            for (Map.Entry<String, String> e : v.entrySet())
            {
                writeString(w, e.getKey());
                writeString(w, e.getValue());
            }
        }
    }

    /**
     * Builds a HashMap, so a repeated key has its later value replace the earlier one and the map
     * can end up smaller than count. For example, count 2 with the pairs (a, x) and (a, y) gives
     * one entry, a to y.
     */
    static Map<String, String> readMap_String_String(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        int count = r.pullUInt();
        Map<String, String> v = new HashMap<>();
        for (int i = 0; i < count; i++)
        {
            // Reading the key into a local first makes the key-then-value wire order explicit
            // before the value is read for put.
            String key = readString(r);
            v.put(key, readString(r));
        }
        return v;
    }

    /**
     * Reads four nullable strings, the strip fields before the material fields.
     */
    static IMobileGuardManager.MaterialStripMGE readMaterialStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MaterialStripMGE v = new IMobileGuardManager.MaterialStripMGE();
        v.StripID = readString(r);
        v.StripReference = readString(r);
        v.MaterialID = readString(r);
        v.MaterialName = readString(r);
        return v;
    }

    /**
     * Recipients and RecipientsCC are single strings, not lists. IsReaded is a bare byte at the
     * end.
     */
    static IMobileGuardManager.MessageMGE readMessageMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MessageMGE v = new IMobileGuardManager.MessageMGE();
        v.Id = readString(r);
        v.SenderId = readString(r);
        v.SenderLogin = readString(r);
        v.Recipients = readString(r);
        v.RecipientsCC = readString(r);
        v.SentDateUtc = readDate(r);
        v.Subject = readString(r);
        v.Body = readString(r);
        v.IsReaded = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads four nullable dates and StateDate, then the bare Active byte, then the task occurrence
     * GUID list.
     */
    static IMobileGuardManager.MissionOccurrenceMGE readMissionOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MissionOccurrenceMGE v = new IMobileGuardManager.MissionOccurrenceMGE();
        v.Guid = readString(r);
        v.MissionTemplateGUID = readString(r);
        v.PlannedStartDate = readDate(r);
        v.PlannedEndDate = readDate(r);
        v.RealStartDate = readDate(r);
        v.RealEndDate = readDate(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        v.TaskOccurrenceGUIDs = readList_String(r);
        return v;
    }

    /**
     * Two pair lists, task templates first, then mission templates.
     */
    static IMobileGuardManager.MissionRefDataMGE readMissionRefDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MissionRefDataMGE v = new IMobileGuardManager.MissionRefDataMGE();
        v.MissionTaskTemplates = readList_KV_String_Date(r);
        v.MissionTemplates = readList_KV_String_Date(r);
        return v;
    }

    /**
     * Two nullable dates surround SkipComment, and StateDate and a bare Active byte close the
     * record.
     */
    static IMobileGuardManager.MissionTaskOccurrenceMGE readMissionTaskOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MissionTaskOccurrenceMGE v = new IMobileGuardManager.MissionTaskOccurrenceMGE();
        v.Guid = readString(r);
        v.MissionOccurrenceGUID = readString(r);
        v.MissionTaskTemplateGUID = readString(r);
        v.CompleteDate = readDate(r);
        v.SkipComment = readString(r);
        v.SkipDate = readDate(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Rank is a bare int, and Mandatory and Active are bare bytes on either side of StateDate.
     */
    static IMobileGuardManager.MissionTaskTemplateMGE readMissionTaskTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MissionTaskTemplateMGE v = new IMobileGuardManager.MissionTaskTemplateMGE();
        v.Guid = readString(r);
        v.MissionTemplateGUID = readString(r);
        v.Rank = r.pullInt();
        v.Text = readString(r);
        v.Type = readString(r);
        v.ObjectID = readString(r);
        v.Mandatory = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * StartTolerance and EndTolerance are bare ints after Description.
     */
    static IMobileGuardManager.MissionTemplateMGE readMissionTemplateMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.MissionTemplateMGE v = new IMobileGuardManager.MissionTemplateMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.Description = readString(r);
        v.StartTolerance = r.pullInt();
        v.EndTolerance = r.pullInt();
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        v.TaskTemplateGUIDs = readList_String(r);
        return v;
    }

    /**
     * Four primitive flags sit at three points: after PictureUrl, after AWSVideo, and two in a row
     * before AssignedAuditorID. Each takes one byte with no presence byte.
     */
    static void writeNewAuditNonComplianceActionMGE(Tools.Buffer.Writer w, IMobileGuardManager.NewAuditNonComplianceActionMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.NonComplianceGuid);
            writeDate(w, v.CreateDate);
            writeString(w, v.Comment);
            writeString(w, v.PictureUrl);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
            writeString(w, v.AWSVideo);
            w.addInt8(v.AWSVideoIsGdprPersonal ? 1 : 0);
            w.addInt8(v.IsPrivate ? 1 : 0);
            w.addInt8(v.AssignedToVendor ? 1 : 0);
            writeString(w, v.AssignedAuditorID);
        }
    }

    /**
     * Like the action record but with NonComplianceItemGuid in place of the leading
     * NonComplianceGuid and no IsPrivate flag. readNewAuditNonComplianceMGE reads the nine fields
     * back in the same order.
     */
    static void writeNewAuditNonComplianceMGE(Tools.Buffer.Writer w, IMobileGuardManager.NewAuditNonComplianceMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeDate(w, v.CreateDate);
            writeString(w, v.Comment);
            writeString(w, v.PictureUrl);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
            writeString(w, v.AWSVideo);
            w.addInt8(v.AWSVideoIsGdprPersonal ? 1 : 0);
            writeString(w, v.NonComplianceItemGuid);
            w.addInt8(v.AssignedToVendor ? 1 : 0);
            writeString(w, v.AssignedAuditorID);
        }
    }

    /**
     * Mirrors writeNewAuditNonComplianceMGE; EventFieldValueMGE nests this record as its last
     * field.
     */
    static IMobileGuardManager.NewAuditNonComplianceMGE readNewAuditNonComplianceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.NewAuditNonComplianceMGE v = new IMobileGuardManager.NewAuditNonComplianceMGE();
        v.CreateDate = readDate(r);
        v.Comment = readString(r);
        v.PictureUrl = readString(r);
        v.PictureIsGdprPersonal = (r.peekInt8() != 0);
        v.AWSVideo = readString(r);
        v.AWSVideoIsGdprPersonal = (r.peekInt8() != 0);
        v.NonComplianceItemGuid = readString(r);
        v.AssignedToVendor = (r.peekInt8() != 0);
        v.AssignedAuditorID = readString(r);
        return v;
    }

    /**
     * Reads Guid and Name, both nullable.
     */
    static IMobileGuardManager.NonComplianceItemMGE readNonComplianceItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.NonComplianceItemMGE v = new IMobileGuardManager.NonComplianceItemMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        return v;
    }

    /**
     * Items is read after StateDate.
     */
    static IMobileGuardManager.NonComplianceTopicMGE readNonComplianceTopicMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.NonComplianceTopicMGE v = new IMobileGuardManager.NonComplianceTopicMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        v.Items = readList_NonComplianceItemMGE(r);
        return v;
    }

    /**
     * Reads three nullable GUID strings in the order topic, property, vendor.
     */
    static IMobileGuardManager.NonComplianceTopicPropertyVendorMGE readNonComplianceTopicPropertyVendorMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.NonComplianceTopicPropertyVendorMGE v = new IMobileGuardManager.NonComplianceTopicPropertyVendorMGE();
        v.NonComplianceTopicGuid = readString(r);
        v.PropertyGuid = readString(r);
        v.VendorGuid = readString(r);
        return v;
    }

    /**
     * Started is a bare byte before the nullable StateDate.
     */
    static IPatrolManager.NotifyVirtualCloseProtectionChangedData readNotifyVirtualCloseProtectionChangedData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.NotifyVirtualCloseProtectionChangedData v = new IPatrolManager.NotifyVirtualCloseProtectionChangedData();
        v.Started = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Twelve nullable strings and dates precede the CustomFieldValues list, which uses the same
     * element reader as event occurrence values.
     */
    static IMobileGuardManager.OpenEventMGE readOpenEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.OpenEventMGE v = new IMobileGuardManager.OpenEventMGE();
        v.StartDate = readDate(r);
        v.EventCategory = readString(r);
        v.EventType = readString(r);
        v.EventID = readString(r);
        v.EventName = readString(r);
        v.EventOccurrenceID = readString(r);
        v.CustomFieldValue = readString(r);
        v.StartUserID = readString(r);
        v.StartUserFirstname = readString(r);
        v.StartUserLastname = readString(r);
        v.StartUserAffiliationID = readString(r);
        v.OverdueDate = readDate(r);
        v.CustomFieldValues = readList_EventFieldValueMGE(r);
        return v;
    }

    /**
     * Four pair lists, each keyed by a nullable Long rather than a string.
     */
    static IMobileGuardManager.ParkingRulesMGE readParkingRulesMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ParkingRulesMGE v = new IMobileGuardManager.ParkingRulesMGE();
        v.ViolationRules = readList_KV_Long_Date(r);
        v.ViolationSanctions = readList_KV_Long_Date(r);
        v.ViolationTypeGroups = readList_KV_Long_Date(r);
        v.ViolationTypes = readList_KV_Long_Date(r);
        return v;
    }

    /**
     * Id is a bare long, so a present vehicle always writes an identifier varint. The five strings
     * and StateDate are nullable.
     */
    static void writeParkingVehicleMGE(Tools.Buffer.Writer w, IMobileGuardManager.ParkingVehicleMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.Id);
            writeString(w, v.PersonID);
            writeString(w, v.LicensePlate);
            writeString(w, v.Make);
            writeString(w, v.Model);
            writeString(w, v.Color);
            writeDate(w, v.StateDate);
        }
    }

    /**
     * Mirrors writeParkingVehicleMGE.
     */
    static IMobileGuardManager.ParkingVehicleMGE readParkingVehicleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ParkingVehicleMGE v = new IMobileGuardManager.ParkingVehicleMGE();
        v.Id = r.pullLong();
        v.PersonID = readString(r);
        v.LicensePlate = readString(r);
        v.Make = readString(r);
        v.Model = readString(r);
        v.Color = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Id, VehicleID and ViolationTypeID are bare longs, while ViolationSanctionID is a nullable
     * Long. ConsideredCount is a bare int, and the nested LinkedTag comes last.
     */
    static void writeParkingViolationMGE(Tools.Buffer.Writer w, IMobileGuardManager.ParkingViolationMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.Id);
            w.putLong(v.VehicleID);
            w.putLong(v.ViolationTypeID);
            writeLong(w, v.ViolationSanctionID);
            w.putInt(v.ConsideredCount);
            writeDate(w, v.EventDate);
            writeScannedTagMGE(w, v.LinkedTag);
        }
    }

    /**
     * Mirrors writeParkingViolationMGE.
     */
    static IMobileGuardManager.ParkingViolationMGE readParkingViolationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ParkingViolationMGE v = new IMobileGuardManager.ParkingViolationMGE();
        v.Id = r.pullLong();
        v.VehicleID = r.pullLong();
        v.ViolationTypeID = r.pullLong();
        v.ViolationSanctionID = readLong(r);
        v.ConsideredCount = r.pullInt();
        v.EventDate = readDate(r);
        v.LinkedTag = readScannedTagMGE(r);
        return v;
    }

    /**
     * IsWheelClamp and IsSendEmail are consecutive bare bytes, and ExclusionDays a bare int before
     * StateDate.
     */
    static IMobileGuardManager.ParkingViolationSanctionMGE readParkingViolationSanctionMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ParkingViolationSanctionMGE v = new IMobileGuardManager.ParkingViolationSanctionMGE();
        v.Id = r.pullLong();
        v.Name = readString(r);
        v.Description = readString(r);
        v.IsWheelClamp = (r.peekInt8() != 0);
        v.IsSendEmail = (r.peekInt8() != 0);
        v.ExclusionDays = r.pullInt();
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * CombinableDays is a bare int between Name and StateDate.
     */
    static IMobileGuardManager.ParkingViolationTypeGroupMGE readParkingViolationTypeGroupMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ParkingViolationTypeGroupMGE v = new IMobileGuardManager.ParkingViolationTypeGroupMGE();
        v.Id = r.pullLong();
        v.Name = readString(r);
        v.CombinableDays = r.pullInt();
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Hash and Salt are byte arrays read with readBytes, and IterationCount and Crypto are bare
     * ints. MustBeChanged is a bare byte at the end.
     */
    static IMobileGuardManager.PasswordBagMGE readPasswordBagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PasswordBagMGE v = new IMobileGuardManager.PasswordBagMGE();
        v.Hash = readBytes(r);
        v.Salt = readBytes(r);
        v.IterationCount = r.pullInt();
        v.Crypto = r.pullInt();
        v.LastChanged = readDate(r);
        v.MustBeChanged = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads RequestDate first, then three nullable strings.
     */
    static IMobileGuardManager.PendingRegistrationMGE readPendingRegistrationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PendingRegistrationMGE v = new IMobileGuardManager.PendingRegistrationMGE();
        v.RequestDate = readDate(r);
        v.Name = readString(r);
        v.GuardroomID = readString(r);
        v.GuardroomName = readString(r);
        return v;
    }

    /**
     * Type is a bare int, followed by three bare flag bytes and then the nullable StateDate.
     * readPersonMGE reads the same eleven fields back.
     */
    static void writePersonMGE(Tools.Buffer.Writer w, IMobileGuardManager.PersonMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeString(w, v.Firstname);
            writeString(w, v.Lastname);
            writeString(w, v.Company);
            writeString(w, v.PictureURL);
            writeString(w, v.AccessID);
            w.putInt(v.Type);
            w.addInt8(v.Active ? 1 : 0);
            w.addInt8(v.IsRecurrentVisitor ? 1 : 0);
            w.addInt8(v.IsAllowed ? 1 : 0);
            writeDate(w, v.StateDate);
        }
    }

    /**
     * Mirrors writePersonMGE field for field.
     */
    static IMobileGuardManager.PersonMGE readPersonMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PersonMGE v = new IMobileGuardManager.PersonMGE();
        v.Id = readString(r);
        v.Firstname = readString(r);
        v.Lastname = readString(r);
        v.Company = readString(r);
        v.PictureURL = readString(r);
        v.AccessID = readString(r);
        v.Type = r.pullInt();
        v.Active = (r.peekInt8() != 0);
        v.IsRecurrentVisitor = (r.peekInt8() != 0);
        v.IsAllowed = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Reads Materials before FieldValues, while VisitMGE has them the other way round, so the two
     * record types cannot share one field order.
     */
    static IMobileGuardManager.PlannedVisitMGE readPlannedVisitMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PlannedVisitMGE v = new IMobileGuardManager.PlannedVisitMGE();
        v.Id = readString(r);
        v.VisitTypeID = readString(r);
        v.VisitorID = readString(r);
        v.EmployeeID = readString(r);
        v.StartDate = readDate(r);
        v.EndDate = readDate(r);
        v.Direction = r.pullInt();
        v.Materials = readList_VisitMaterialMGE(r);
        v.FieldValues = readList_VisitCustomFieldValueMGE(r);
        v.Vehicle = readVisitVehicleMGE(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * AccessLevel is a bare int read before the CanView byte, the reverse of
     * EventAuthorizationMGE.
     */
    static IMobileGuardManager.PostOrderAuthorizationMGE readPostOrderAuthorizationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PostOrderAuthorizationMGE v = new IMobileGuardManager.PostOrderAuthorizationMGE();
        v.ObjectID = readString(r);
        v.AccessLevel = r.pullInt();
        v.CanView = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Rank is a bare int after ten nullable strings. The Authorizations list is read last.
     */
    static IMobileGuardManager.PostOrderMGE readPostOrderMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PostOrderMGE v = new IMobileGuardManager.PostOrderMGE();
        v.Id = readString(r);
        v.Module = readString(r);
        v.Type = readString(r);
        v.Topic = readString(r);
        v.Title = readString(r);
        v.AWSVideo = readString(r);
        v.PdfUrl = readString(r);
        v.Body = readString(r);
        v.Category = readString(r);
        v.TopicLanguageID = readString(r);
        v.Rank = r.pullInt();
        v.StateDate = readDate(r);
        v.Authorizations = readList_PostOrderAuthorizationMGE(r);
        return v;
    }

    /**
     * CenterOfOperationGUID comes before the property's own Guid. StreetAddress follows the Active
     * byte.
     */
    static IMobileGuardManager.PropertyMGE readPropertyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PropertyMGE v = new IMobileGuardManager.PropertyMGE();
        v.CenterOfOperationGUID = readString(r);
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        v.StreetAddress = readString(r);
        return v;
    }

    /**
     * Reads Id and Name, both nullable.
     */
    static IMobileGuardManager.PttChannelMGE readPttChannelMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PttChannelMGE v = new IMobileGuardManager.PttChannelMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        return v;
    }

    /**
     * Reads three nullable strings: ChannelGuid, ChannelName and SummonerName.
     */
    static IPatrolManager.PttChannelSummonData readPttChannelSummonData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.PttChannelSummonData v = new IPatrolManager.PttChannelSummonData();
        v.ChannelGuid = readString(r);
        v.ChannelName = readString(r);
        v.SummonerName = readString(r);
        return v;
    }

    /**
     * DurationMillis is a bare long between ChannelID and UserID.
     */
    static IMobileGuardManager.PttRecordingMGE readPttRecordingMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.PttRecordingMGE v = new IMobileGuardManager.PttRecordingMGE();
        v.Id = readString(r);
        v.RecordingDate = readDate(r);
        v.ChannelID = readString(r);
        v.DurationMillis = r.pullLong();
        v.UserID = readString(r);
        v.ChannelName = readString(r);
        v.UserDisplayName = readString(r);
        v.AffiliationName = readString(r);
        return v;
    }

    /**
     * GsocColor is a nullable Integer read with readInteger.
     */
    static IMobileGuardManager.RoleMGE readRoleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.RoleMGE v = new IMobileGuardManager.RoleMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.GsocColor = readInteger(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * ReportRequested is a bare byte, and Strips is read last.
     */
    static IMobileGuardManager.RoundIncidentMGE readRoundIncidentMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.RoundIncidentMGE v = new IMobileGuardManager.RoundIncidentMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Priority = readString(r);
        v.ReportRequested = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.Strips = readList_IncidentStripMGE(r);
        return v;
    }

    /**
     * GpsLocation goes through writeIGPSManager_GPSCoordinates, so its bytes come from
     * GPSCoordinates.serialize() rather than the GPSLocationMGE layout used elsewhere.
     */
    static void writeRoundIncidentOccurrenceMGE(Tools.Buffer.Writer w, IMobileGuardManager.RoundIncidentOccurrenceMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.RoundIncidentID);
            writeString(w, v.Comment);
            writeDate(w, v.ActionTime);
            writeIGPSManager_GPSCoordinates(w, v.GpsLocation);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
            writeString(w, v.PictureUrl);
            writeString(w, v.AwsAudio);
            writeString(w, v.AwsVideo);
            w.addInt8(v.VideoIsGdprPersonal ? 1 : 0);
        }
    }

    /**
     * TripJobOccurrence is nested last as a flag plus a bare long and a bare int.
     */
    static void writeRoundMGE(Tools.Buffer.Writer w, IMobileGuardManager.RoundMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.CourseID);
            writeDate(w, v.StartTime);
            writeString(w, v.StartUserID);
            writeString(w, v.ScheduledEventID);
            writeTripJobOccurrenceMGE(w, v.TripJobOccurrence);
        }
    }

    /**
     * GuidAndDate is one nullable string/date pair.
     */
    static IMobileGuardManager.SaveCampaignElementResult readSaveCampaignElementResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.SaveCampaignElementResult v = new IMobileGuardManager.SaveCampaignElementResult();
        v.GuidAndDate = readKV_String_Date(r);
        return v;
    }

    /**
     * Writes TagID and Technology; VisitorTagMGE uses the same two-string layout.
     */
    static void writeScannedTagMGE(Tools.Buffer.Writer w, IMobileGuardManager.ScannedTagMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.TagID);
            writeString(w, v.Technology);
        }
    }

    /**
     * Mirrors writeScannedTagMGE.
     */
    static IMobileGuardManager.ScannedTagMGE readScannedTagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ScannedTagMGE v = new IMobileGuardManager.ScannedTagMGE();
        v.TagID = readString(r);
        v.Technology = readString(r);
        return v;
    }

    /**
     * ScheduledDateUtc is the single date and comes last.
     */
    static IMobileGuardManager.ScheduledEventMGE readScheduledEventMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ScheduledEventMGE v = new IMobileGuardManager.ScheduledEventMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Type = readString(r);
        v.ObjectId = readString(r);
        v.ScheduledDateUtc = readDate(r);
        return v;
    }

    /**
     * ShiftRealStartPosix, ShiftStartPosix and ShiftEndPosix are bare ints read last, in that
     * order.
     */
    static IPatrolManager.SetAssignmentData readSetAssignmentData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.SetAssignmentData v = new IPatrolManager.SetAssignmentData();
        v.UserID = readString(r);
        v.UserFirstname = readString(r);
        v.UserLastname = readString(r);
        v.UserHasShift = (r.peekInt8() != 0);
        v.GuardroomID = readString(r);
        v.GuardroomName = readString(r);
        v.CanUnassign = (r.peekInt8() != 0);
        v.ShiftID = readString(r);
        v.DeviceID = readString(r);
        v.DeviceName = readString(r);
        v.SiteID = readString(r);
        v.ShiftRealStartPosix = r.pullInt();
        v.ShiftStartPosix = r.pullInt();
        v.ShiftEndPosix = r.pullInt();
        return v;
    }

    /**
     * DurationSeconds is a bare int between two nullable dates.
     */
    static IPatrolManager.SetUrgentProofOfLifeTimerData readSetUrgentProofOfLifeTimerData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.SetUrgentProofOfLifeTimerData v = new IPatrolManager.SetUrgentProofOfLifeTimerData();
        v.StartTime = readDate(r);
        v.DurationSeconds = r.pullInt();
        v.AlertTime = readDate(r);
        return v;
    }

    /**
     * Reads three nullable dates after Id and GuardroomID.
     */
    static IMobileGuardManager.ShiftMGE readShiftMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.ShiftMGE v = new IMobileGuardManager.ShiftMGE();
        v.Id = readString(r);
        v.GuardroomID = readString(r);
        v.RealStartDate = readDate(r);
        v.ScheduledStartDate = readDate(r);
        v.ScheduledEndDate = readDate(r);
        return v;
    }

    /**
     * Reads six nullable strings, then StateDate.
     */
    static IMobileGuardManager.SiteTagMGE readSiteTagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.SiteTagMGE v = new IMobileGuardManager.SiteTagMGE();
        v.Id = readString(r);
        v.GuardroomID = readString(r);
        v.Name = readString(r);
        v.Type = readString(r);
        v.ObjectID = readString(r);
        v.Reference = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Writes flag 1 and then the putString form of the text; the flag keeps null distinct from any
     * string, an empty one included.
     */
    static void writeString(Tools.Buffer.Writer w, String v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putString(v);
        }
    }

    /**
     * Returns the pulled string when the flag is nonzero, and null otherwise.
     */
    static String readString(Tools.Buffer.Reader r) throws IOException
    {
        return (r.peekInt8() != 0) ? r.pullString() : null;
    }

    /**
     * Rank is a bare int after StripReference. The two GDPR flags are bare bytes, each following
     * its media string.
     */
    static void writeStripCheckedReportMGE(Tools.Buffer.Writer w, IMobileGuardManager.StripCheckedReportMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.StripReference);
            w.putInt(v.Rank);
            writeString(w, v.Comment);
            writeDate(w, v.CheckTime);
            writeString(w, v.PictureUrl);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
            writeString(w, v.AwsVideo);
            w.addInt8(v.VideoIsGdprPersonal ? 1 : 0);
            writeString(w, v.AwsAudio);
        }
    }

    /**
     * Reads the active pairs keyed by Long, then the inactive IDs as a Long list.
     */
    static IMobileGuardManager.SyncLongEntityDataMGE readSyncLongEntityDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.SyncLongEntityDataMGE v = new IMobileGuardManager.SyncLongEntityDataMGE();
        v.ActiveDatedLongEntities = readList_KV_Long_Date(r);
        v.InactiveLongEntities = readList_Long(r);
        return v;
    }

    /**
     * The string-keyed counterpart of readSyncLongEntityDataMGE.
     */
    static IMobileGuardManager.SyncStrEntityDataMGE readSyncStrEntityDataMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.SyncStrEntityDataMGE v = new IMobileGuardManager.SyncStrEntityDataMGE();
        v.ActiveDatedStrEntities = readList_KV_String_Date(r);
        v.InactiveStrEntities = readList_String(r);
        return v;
    }

    /**
     * Reads seven nullable strings, from Reference to ObjectName.
     */
    static IMobileGuardManager.TagDetailsMGE readTagDetailsMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TagDetailsMGE v = new IMobileGuardManager.TagDetailsMGE();
        v.Reference = readString(r);
        v.Type = readString(r);
        v.Name = readString(r);
        v.Description = readString(r);
        v.GuardroomName = readString(r);
        v.SiteName = readString(r);
        v.ObjectName = readString(r);
        return v;
    }

    /**
     * CheckTime and FirstCheckTime are separate nullable dates. ScannedTag and GpsLocation are
     * nested objects, each with its own flag.
     */
    static void writeTourCheckpointMGE(Tools.Buffer.Writer w, IMobileGuardManager.TourCheckpointMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.RoundID);
            writeString(w, v.CourseStripID);
            writeScannedTagMGE(w, v.ScannedTag);
            writeDate(w, v.CheckTime);
            writeDate(w, v.FirstCheckTime);
            writeGPSLocationMGE(w, v.GpsLocation);
        }
    }

    /**
     * Reads Id, Name and StateDate.
     */
    static IMobileGuardManager.TrainingMGE readTrainingMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TrainingMGE v = new IMobileGuardManager.TrainingMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Same layout as readTrainingMGE.
     */
    static IMobileGuardManager.TransitDestinationMGE readTransitDestinationMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TransitDestinationMGE v = new IMobileGuardManager.TransitDestinationMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Translations is a pair list, not a map, so duplicate keys and their order survive.
     */
    static IMobileGuardManager.TranslationSetMGE readTranslationSetMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TranslationSetMGE v = new IMobileGuardManager.TranslationSetMGE();
        v.Language = readString(r);
        v.Region = readString(r);
        v.Translations = readList_KV_String_String(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Id is a bare long and Type, VaultCabinetNr and VaultKeyPosition are bare ints. Coordinates
     * uses the longitude-first GeographicCoordinatesMGE reader.
     */
    static IMobileGuardManager.TripContractKeyMGE readTripContractKeyMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripContractKeyMGE v = new IMobileGuardManager.TripContractKeyMGE();
        v.Id = r.pullLong();
        v.Name = readString(r);
        v.Number = readString(r);
        v.Type = r.pullInt();
        v.LocationName = readString(r);
        v.LocationStreet = readString(r);
        v.LocationStreetNr = readString(r);
        v.LocationZipCode = readString(r);
        v.LocationCity = readString(r);
        v.Coordinates = readGeographicCoordinatesMGE(r);
        v.VaultName = readString(r);
        v.VaultNumber = readString(r);
        v.VaultCabinetNr = r.pullInt();
        v.VaultKeyPosition = r.pullInt();
        v.ValidFrom = readDate(r);
        v.ValidTo = readDate(r);
        return v;
    }

    /**
     * Id is a bare long, and the Keys list is read last.
     */
    static IMobileGuardManager.TripContractMGE readTripContractMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripContractMGE v = new IMobileGuardManager.TripContractMGE();
        v.Id = r.pullLong();
        v.TaskID = readString(r);
        v.Number = readString(r);
        v.Keys = readList_TripContractKeyMGE(r);
        return v;
    }

    /**
     * Bare numbers are spread through the record: Id and TripContractID are longs, and Rank,
     * DurationSeconds, the two occurrence counts, Status and AlarmTypeFlags are ints. Two string
     * lists and the Tasks list sit in the middle, so the alarm strings can only be reached after
     * all three are read.
     */
    static IMobileGuardManager.TripJobMGE readTripJobMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripJobMGE v = new IMobileGuardManager.TripJobMGE();
        v.Id = r.pullLong();
        v.TripContractID = r.pullLong();
        v.Type = readString(r);
        v.Name = readString(r);
        v.Rank = r.pullInt();
        v.ScheduledStartDate = readDate(r);
        v.ScheduledEndDate = readDate(r);
        v.DurationSeconds = r.pullInt();
        v.Assets = readString(r);
        v.Coordinates = readGeographicCoordinatesMGE(r);
        v.SiteName = readString(r);
        v.SiteAddress = readString(r);
        v.SitePhone = readString(r);
        v.CustomerName = readString(r);
        v.LastPerformingStartDate = readDate(r);
        v.RealStartDate = readDate(r);
        v.RealEndDate = readDate(r);
        v.MandatoryReportIDs = readList_String(r);
        v.FilledReportIDs = readList_String(r);
        v.Tasks = readList_TripJobTaskMGE(r);
        v.Description = readString(r);
        v.ScheduledOccurrenceCount = r.pullInt();
        v.DoneOccurrenceCount = r.pullInt();
        v.Status = r.pullInt();
        v.AlarmDescription = readString(r);
        v.AlarmSystem = readString(r);
        v.AlarmCentral = readString(r);
        v.AlarmLocation = readString(r);
        v.AlarmAccessCode = readString(r);
        v.AlarmResetCode = readString(r);
        v.AlarmCodeArm = readString(r);
        v.AlarmCodeDisarm = readString(r);
        v.AlarmKeyboardLocation = readString(r);
        v.AlarmReceivedBy = readString(r);
        v.AlarmReceiveDate = readDate(r);
        v.AlarmTypeFlags = r.pullInt();
        v.RequireReportToClose = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Writes flag 1, the bare TripJobID long, then the bare Occurrence int.
     */
    static void writeTripJobOccurrenceMGE(Tools.Buffer.Writer w, IMobileGuardManager.TripJobOccurrenceMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.TripJobID);
            w.putInt(v.Occurrence);
        }
    }

    /**
     * Mirrors writeTripJobOccurrenceMGE.
     */
    static IMobileGuardManager.TripJobOccurrenceMGE readTripJobOccurrenceMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripJobOccurrenceMGE v = new IMobileGuardManager.TripJobOccurrenceMGE();
        v.TripJobID = r.pullLong();
        v.Occurrence = r.pullInt();
        return v;
    }

    /**
     * Holds one nullable Description string.
     */
    static IMobileGuardManager.TripJobTaskMGE readTripJobTaskMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripJobTaskMGE v = new IMobileGuardManager.TripJobTaskMGE();
        v.Description = readString(r);
        return v;
    }

    /**
     * DurationMinutes is a bare int after the two range dates.
     */
    static IMobileGuardManager.TripLunchBreakMGE readTripLunchBreakMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripLunchBreakMGE v = new IMobileGuardManager.TripLunchBreakMGE();
        v.RangeFrom = readDate(r);
        v.RangeTo = readDate(r);
        v.DurationMinutes = r.pullInt();
        return v;
    }

    /**
     * Decodes the whole trip tree: the jobs with their tasks, the contracts with their keys, then
     * the lunch break, the vehicle assignment and the materials. Two bare check bytes come before
     * the template.
     */
    static IMobileGuardManager.TripMGE readTripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripMGE v = new IMobileGuardManager.TripMGE();
        v.Id = r.pullLong();
        v.Name = readString(r);
        v.ScheduledStartDate = readDate(r);
        v.ScheduledEndDate = readDate(r);
        v.RealStartDate = readDate(r);
        v.RealEndDate = readDate(r);
        v.Jobs = readList_TripJobMGE(r);
        v.MandatoryReportIDs = readList_String(r);
        v.FilledReportIDs = readList_String(r);
        v.Contracts = readList_TripContractMGE(r);
        v.LunchBreak = readTripLunchBreakMGE(r);
        v.VehicleAssignment = readFleetVehicleAssignmentMGE(r);
        v.Materials = readList_TripMaterialMGE(r);
        v.MaterialCheckStart = (r.peekInt8() != 0);
        v.MaterialCheckEnd = (r.peekInt8() != 0);
        v.VehicleReportTemplate = readFleetVehicleReportTemplateMGE(r);
        return v;
    }

    /**
     * Id is a bare long and Rank a bare int. The two check flags are bare bytes at the end.
     */
    static void writeTripMaterialMGE(Tools.Buffer.Writer w, IMobileGuardManager.TripMaterialMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            w.putLong(v.Id);
            writeString(w, v.Name);
            w.putInt(v.Rank);
            w.addInt8(v.CheckedAtStartup ? 1 : 0);
            w.addInt8(v.CheckedAtEnd ? 1 : 0);
        }
    }

    /**
     * Mirrors writeTripMaterialMGE.
     */
    static IMobileGuardManager.TripMaterialMGE readTripMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.TripMaterialMGE v = new IMobileGuardManager.TripMaterialMGE();
        v.Id = r.pullLong();
        v.Name = readString(r);
        v.Rank = r.pullInt();
        v.CheckedAtStartup = (r.peekInt8() != 0);
        v.CheckedAtEnd = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads three nullable strings, then ScheduledTimeUTC.
     */
    static IPatrolManager.TryFieldCheckAssignmentData readTryFieldCheckAssignmentData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.TryFieldCheckAssignmentData v = new IPatrolManager.TryFieldCheckAssignmentData();
        v.FieldCheckListGUID = readString(r);
        v.FieldCheckGUID = readString(r);
        v.UserID = readString(r);
        v.ScheduledTimeUTC = readDate(r);
        return v;
    }

    /**
     * Reads five nullable strings, RoundID first.
     */
    static IPatrolManager.TryStartRoundWithUserData readTryStartRoundWithUserData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.TryStartRoundWithUserData v = new IPatrolManager.TryStartRoundWithUserData();
        v.RoundID = readString(r);
        v.CourseID = readString(r);
        v.UserID = readString(r);
        v.UserFirstname = readString(r);
        v.UserLastname = readString(r);
        return v;
    }

    /**
     * TaskID is a bare long and Type a bare int. The task steps are read last.
     */
    static IPatrolManager.TryUserTaskAssignmentData readTryUserTaskAssignmentData(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.TryUserTaskAssignmentData v = new IPatrolManager.TryUserTaskAssignmentData();
        v.TaskID = r.pullLong();
        v.UserID = readString(r);
        v.Type = r.pullInt();
        v.Name = readString(r);
        v.Category = readString(r);
        v.Description = readString(r);
        // The decoded steps are appended to the TaskSteps list already held by the new object
        // instead of replacing it; a null list on the wire leaves that list as the constructor set
        // it.
        List<IPatrolManager.TryUserTaskAssignmentTaskStep> vTaskSteps = readList_TryUserTaskAssignmentTaskStep(r);
        if (vTaskSteps != null)
        {
            v.TaskSteps.addAll(vTaskSteps);
        }
        return v;
    }

    /**
     * TypeBuffer is kept as raw bytes with readBytes, and its contents are not parsed here.
     */
    static IPatrolManager.TryUserTaskAssignmentTaskStep readTryUserTaskAssignmentTaskStep(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IPatrolManager.TryUserTaskAssignmentTaskStep v = new IPatrolManager.TryUserTaskAssignmentTaskStep();
        v.TaskStepID = r.pullLong();
        v.Type = r.pullInt();
        v.TypeBuffer = readBytes(r);
        return v;
    }

    /**
     * Success is a bare byte read last, after Status and StateDate.
     */
    static IMobileGuardManager.UpdateTrainingSessionResult readUpdateTrainingSessionResult(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.UpdateTrainingSessionResult v = new IMobileGuardManager.UpdateTrainingSessionResult();
        v.Status = readString(r);
        v.StateDate = readDate(r);
        v.Success = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Reads Id and Reference, both nullable.
     */
    static IMobileGuardManager.UserStripMGE readUserStripMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.UserStripMGE v = new IMobileGuardManager.UserStripMGE();
        v.Id = readString(r);
        v.Reference = readString(r);
        return v;
    }

    /**
     * Active is a bare byte after StateDate.
     */
    static IMobileGuardManager.VendorMGE readVendorMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VendorMGE v = new IMobileGuardManager.VendorMGE();
        v.Guid = readString(r);
        v.Name = readString(r);
        v.StateDate = readDate(r);
        v.Active = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Same layout as readNotifyVirtualCloseProtectionChangedData: a bare Started byte, then
     * StateDate.
     */
    static IMobileGuardManager.VirtualCloseProtectionStatusMGE readVirtualCloseProtectionStatusMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VirtualCloseProtectionStatusMGE v = new IMobileGuardManager.VirtualCloseProtectionStatusMGE();
        v.Started = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Rank is a bare int after Id and Caption.
     */
    static IMobileGuardManager.VisitCustomFieldItemMGE readVisitCustomFieldItemMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitCustomFieldItemMGE v = new IMobileGuardManager.VisitCustomFieldItemMGE();
        v.Id = readString(r);
        v.Caption = readString(r);
        v.Rank = r.pullInt();
        return v;
    }

    /**
     * IsMandatory is a bare byte and Rank a bare int. Items is read last, after Type.
     */
    static IMobileGuardManager.VisitCustomFieldMGE readVisitCustomFieldMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitCustomFieldMGE v = new IMobileGuardManager.VisitCustomFieldMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.Tag = readString(r);
        v.CustomListID = readString(r);
        v.IsMandatory = (r.peekInt8() != 0);
        v.Rank = r.pullInt();
        v.ImageCanvasUrl = readString(r);
        v.Type = readString(r);
        v.Items = readList_VisitCustomFieldItemMGE(r);
        return v;
    }

    /**
     * IntValue is a nullable Integer. PictureIsGdprPersonal is a bare byte after the nested
     * GpsValue.
     */
    static void writeVisitCustomFieldValueMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitCustomFieldValueMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.FieldID);
            writeString(w, v.StrValue);
            writeInteger(w, v.IntValue);
            writeGPSLocationMGE(w, v.GpsValue);
            w.addInt8(v.PictureIsGdprPersonal ? 1 : 0);
        }
    }

    /**
     * Mirrors writeVisitCustomFieldValueMGE.
     */
    static IMobileGuardManager.VisitCustomFieldValueMGE readVisitCustomFieldValueMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitCustomFieldValueMGE v = new IMobileGuardManager.VisitCustomFieldValueMGE();
        v.FieldID = readString(r);
        v.StrValue = readString(r);
        v.IntValue = readInteger(r);
        v.GpsValue = readGPSLocationMGE(r);
        v.PictureIsGdprPersonal = (r.peekInt8() != 0);
        return v;
    }

    /**
     * Writes Key and then Value, both nullable.
     */
    static void writeVisitIdentifierMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitIdentifierMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Key);
            writeString(w, v.Value);
        }
    }

    /**
     * Mirrors writeVisitIdentifierMGE.
     */
    static IMobileGuardManager.VisitIdentifierMGE readVisitIdentifierMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitIdentifierMGE v = new IMobileGuardManager.VisitIdentifierMGE();
        v.Key = readString(r);
        v.Value = readString(r);
        return v;
    }

    /**
     * Direction is a bare int and MaxDurationMinutes a nullable Integer. FieldValues is written
     * before Materials, then the nested vehicle and visitor tag, and StateDate last; readVisitMGE
     * reads the eighteen fields back in the same order.
     */
    static void writeVisitMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeString(w, v.VisitTypeID);
            writeString(w, v.VisitorID);
            writeString(w, v.EmployeeID);
            writeDate(w, v.StartDate);
            writeDate(w, v.EndDate);
            w.putInt(v.Direction);
            writeInteger(w, v.MaxDurationMinutes);
            writeList_VisitCustomFieldValueMGE(w, v.FieldValues);
            writeList_VisitMaterialMGE(w, v.Materials);
            writeVisitVehicleMGE(w, v.Vehicle);
            writeVisitorTagMGE(w, v.VisitorTag);
            writeString(w, v.PlannedVisitID);
            writeString(w, v.RestrictionBypassJustification);
            writeList_VisitIdentifierMGE(w, v.Identifiers);
            writeString(w, v.EndMemo);
            writeString(w, v.CustomFieldValue);
            writeDate(w, v.StateDate);
        }
    }

    /**
     * Mirrors writeVisitMGE field for field, including the FieldValues-then-Materials order.
     */
    static IMobileGuardManager.VisitMGE readVisitMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitMGE v = new IMobileGuardManager.VisitMGE();
        v.Id = readString(r);
        v.VisitTypeID = readString(r);
        v.VisitorID = readString(r);
        v.EmployeeID = readString(r);
        v.StartDate = readDate(r);
        v.EndDate = readDate(r);
        v.Direction = r.pullInt();
        v.MaxDurationMinutes = readInteger(r);
        v.FieldValues = readList_VisitCustomFieldValueMGE(r);
        v.Materials = readList_VisitMaterialMGE(r);
        v.Vehicle = readVisitVehicleMGE(r);
        v.VisitorTag = readVisitorTagMGE(r);
        v.PlannedVisitID = readString(r);
        v.RestrictionBypassJustification = readString(r);
        v.Identifiers = readList_VisitIdentifierMGE(r);
        v.EndMemo = readString(r);
        v.CustomFieldValue = readString(r);
        v.StateDate = readDate(r);
        return v;
    }

    /**
     * Quantity is a nullable Integer written first.
     */
    static void writeVisitMaterialMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitMaterialMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeInteger(w, v.Quantity);
            writeString(w, v.Reference);
            writeString(w, v.Name);
            writeString(w, v.Description);
        }
    }

    /**
     * Mirrors writeVisitMaterialMGE.
     */
    static IMobileGuardManager.VisitMaterialMGE readVisitMaterialMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitMaterialMGE v = new IMobileGuardManager.VisitMaterialMGE();
        v.Quantity = readInteger(r);
        v.Reference = readString(r);
        v.Name = readString(r);
        v.Description = readString(r);
        return v;
    }

    /**
     * Five consecutive bare flag bytes run from ForCheckout to IsMandatory. Rank follows as a bare
     * int, and CustomFields is read last.
     */
    static IMobileGuardManager.VisitSubFormMGE readVisitSubFormMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitSubFormMGE v = new IMobileGuardManager.VisitSubFormMGE();
        v.Id = readString(r);
        v.Type = readString(r);
        v.CustomSubFormName = readString(r);
        v.ForCheckout = (r.peekInt8() != 0);
        v.IsVisitorName = (r.peekInt8() != 0);
        v.IsVisitorPicture = (r.peekInt8() != 0);
        v.IsVisitorCompany = (r.peekInt8() != 0);
        v.IsMandatory = (r.peekInt8() != 0);
        v.Rank = r.pullInt();
        v.CustomFields = readList_VisitCustomFieldMGE(r);
        return v;
    }

    /**
     * Eight consecutive bare flag bytes, from TrackOut to Active, come before StateDate and the
     * SubForms list. Their order alone tells which flag is which.
     */
    static IMobileGuardManager.VisitTypeMGE readVisitTypeMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitTypeMGE v = new IMobileGuardManager.VisitTypeMGE();
        v.Id = readString(r);
        v.Name = readString(r);
        v.LanguageID = readString(r);
        v.Memo = readString(r);
        v.TrackOut = (r.peekInt8() != 0);
        v.UseOutComment = (r.peekInt8() != 0);
        v.IsGroup = (r.peekInt8() != 0);
        v.IsAccompanied = (r.peekInt8() != 0);
        v.IsPermissionRequired = (r.peekInt8() != 0);
        v.IsRequireValidation = (r.peekInt8() != 0);
        v.IsBadgePrinting = (r.peekInt8() != 0);
        v.Active = (r.peekInt8() != 0);
        v.StateDate = readDate(r);
        v.SubForms = readList_VisitSubFormMGE(r);
        return v;
    }

    /**
     * Writes four nullable strings: Id, LicensePlate, Model and Color.
     */
    static void writeVisitVehicleMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitVehicleMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.Id);
            writeString(w, v.LicensePlate);
            writeString(w, v.Model);
            writeString(w, v.Color);
        }
    }

    /**
     * Mirrors writeVisitVehicleMGE.
     */
    static IMobileGuardManager.VisitVehicleMGE readVisitVehicleMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitVehicleMGE v = new IMobileGuardManager.VisitVehicleMGE();
        v.Id = readString(r);
        v.LicensePlate = readString(r);
        v.Model = readString(r);
        v.Color = readString(r);
        return v;
    }

    /**
     * Same two-string layout as writeScannedTagMGE.
     */
    static void writeVisitorTagMGE(Tools.Buffer.Writer w, IMobileGuardManager.VisitorTagMGE v)
    {
        w.addInt8(v != null ? 1 : 0);
        if (v != null)
        {
            writeString(w, v.TagID);
            writeString(w, v.Technology);
        }
    }

    /**
     * Mirrors writeVisitorTagMGE.
     */
    static IMobileGuardManager.VisitorTagMGE readVisitorTagMGE(Tools.Buffer.Reader r) throws IOException
    {
        if (r.peekInt8() == 0)
        {
            return null;
        }
        IMobileGuardManager.VisitorTagMGE v = new IMobileGuardManager.VisitorTagMGE();
        v.TagID = readString(r);
        v.Technology = readString(r);
        return v;
    }
}
