/*
 * Drives a shift start or shift end screen. onCreate reads the mode from the launch extras and
 * configuration, looks up any end-of-shift report rule, restores or loads the equipment list and
 * shows the shift dates. refreshState then recomputes the GPS, picture, report and LWP test checks
 * and shows the start or end panel only when they hold. It runs on onStart, on each GPS coordinate
 * broadcast and after a returned activity result. A scanned tag can start or end the shift
 * directly without the panels. The picture, GPS justification and equipment states survive
 * recreation through onSaveInstanceState and the saved bundle read in onCreate.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.ShiftManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.ids.StringIds;

import app.model2.CachedBitmap;
import app.model2.ContactModel;
import app.model2.DoubleParser;
import app.model2.SectionEntry;

import app.model4.DueReportRule;
import app.model4.GuardroomMaterial;
import app.model4.LwpTestPerformed;
import app.model4.ShiftInfo;
import app.model4.StripRecord;

import app.util.ByteArrayUtils;
import app.util.PrefStore;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import app.db.DatabaseManager;

import app.listeners.ItemClickDispatcher;
import app.listeners.ShiftClickListener;
import app.listeners.StatusBarActivity;

import app.bus.MPostHelper;

import location.gps.GpsManager;

import app.util.NfcPayloadParser;

import app.view.ViewInflater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class frm_shift extends StatusBarActivity
{
    public static final int DEFAULT_INDEX;

    public TextView triggerNameText;
    public TextView roleCheckText;
    public View gpsStatusPanel;
    public View gpsStatusBar;
    public TextView gpsStatusText;
    public View gpsJustificationPanel;
    public ImageView gpsJustificationIcon;
    public TextView gpsJustificationText;
    public View lwpTestPanel;
    public ImageView lwpTestIcon;
    public TextView lwpTestText;
    public ListView materialsList;
    public MaterialAdapter materialsAdapter;
    /**
     * Equipment entries of type Material shown for a shift start. It stays null until
     * loadMaterials or the saved-state restore fills it, and closing a shift never fills it.
     */
    public ArrayList materials;
    /**
     * True when the screen ends a shift, read from the ShouldCloseShift extra. It turns off the
     * picture, GPS and LWP checks and decides which panel refreshState can show.
     */
    public boolean shouldCloseShift;
    /**
     * When set, canStart and canEnd are both false, so neither panel is ever shown and only
     * onTagDiscovered can start or end the shift.
     */
    public boolean tagOnlyMode;
    public boolean pictureRequired;
    /**
     * Report id that must have been filed recently before the end panel appears. Null or empty
     * means no report is required.
     */
    public String endShiftRuleId;
    /**
     * GPS constraint for starting a shift, parsed only in start mode. Null means no position
     * check: the GPS panels stay hidden and no coordinate broadcasts are listened to.
     */
    public DoubleParser currentShift;
    /**
     * When set, an out-of-range position blocks the start outright. When clear, a non-empty
     * written justification is accepted instead.
     */
    public boolean enforceGpsConstraint;
    /**
     * Photo taken for the start. After onActivityResult it holds only a bitmap with image data, or
     * null.
     */
    public CachedBitmap picture;
    public TrackPoint gpsLocation;
    /**
     * Text shown in the justification panel. refreshState clears it whenever the position is back
     * in range, and it is kept across recreation.
     */
    public String gpsDiscrepancyJustification;
    public boolean lwpTestRequired;
    /**
     * Registered in onStart only while a GPS constraint exists. It is nulled on unregister so
     * onStop and onDestroy never unregister it twice.
     */
    public GpsChangeReceiver gpsChangeReceiver;
    public View startShiftPanel;
    public View endShiftPanel;
    public ImageView shiftIcon;
    public TextView titleText;
    public View lastEventPanel;
    public TextView lastEventDateText;
    public TextView lastEventTimeText;
    public View previousEventPanel;
    public TextView previousEventDateText;
    public TextView previousEventTimeText;
    public View tagOnlyPanel;
    public View picturePanel;
    public ImageView pictureIcon;
    public TextView pictureText;
    public View tagPanel;
    public ImageView roleIcon;

    static
    {
        DEFAULT_INDEX = 0;
    }

    /**
     * Handles a scanned tag. Its id is looked up as a strip reference; with the
     * AcceptReversedTagID preference, a miss is retried with the id reversed. A StartShiftTag
     * starts the shift only when no picture is required and the GPS check passes. Any other or
     * unknown tag, or a start tag while a picture is required, reaches no action at all.
     */
    @Override
    public final void onTagDiscovered(String tagId, String tagPayload)
    {
        PrefStore prefs = ServiceLocator.persistentConfig;
        StripRecord ref = MPostHelper.findReference(tagId);
        if (ref == null && prefs.hasKey(this, "AcceptReversedTagID"))
        {
            ref = MPostHelper.findReference(NfcPayloadParser.reverseByteArrayAsString(tagId));
        }
        String tipo;
        if (ref != null)
            tipo = ref.stripType;
        else
            tipo = null;
        // A missing reference or a reference without a type becomes the empty string, so the
        // equals checks below never see null.
        if (tipo == null)
            tipo = "";
        if (tipo.equals("StartShiftTag") && !pictureRequired)
        {
            // Same check that refreshState uses; it also yields the location handed on to the
            // shift start or the site change.
            ShiftManager.GpsCheckResult checkResult = ShiftManager.checkStartShiftGps(currentShift);
            if (checkResult.withinRange)
            {
                // With automatic site change the shift is not started here. The site-change screen
                // receives the encoded location, or a null extra when no fix exists.
                if (prefs.hasKey(this, "CHANGE_SITE_AUTOMATICALLY"))
                {
                    TrackPoint location = checkResult.location;
                    Intent intent = new Intent(this, frm_shift_changesite_start.class);
                    intent.putExtra("GpsLocation", location != null ? location.encode() : null);
                    startActivity(intent);
                } else
                {
                    // Starts the shift immediately, then shows a notification whose title and text
                    // are both the shift-start log entry.
                    ShiftManager.startShift(false, null, null, checkResult.location, null);
                    Intent intent = new Intent(this, frm_notification.class);
                    intent.putExtra("IconResourceID", 2131165407);
                    int textId = StringIds.mview_log_entry_shift_start;
                    intent.putExtra("Text", TranslationManager.getTranslation(textId));
                    intent.putExtra("Title", TranslationManager.getTranslation(textId));
                    startActivity(intent);
                }
                // Both start paths play the alert and close this screen.
                SoundPlayer.playAlert(this);
                finish();
            } else
            {
                // Out of range: the screen stays open and refreshState shows the failed GPS
                // status.
                refreshState();
            }
            return;
        }
        // A tag may only end the shift when no end-of-shift report is required
        if (tipo.equals("EndShiftTag") && StringUtils.isNullOrEmpty(endShiftRuleId))
        {
            // Ends the shift before the alert and the notification, then closes this screen. The
            // screen mode in shouldCloseShift is not consulted here.
            ShiftManager.endShift();
            SoundPlayer.playAlert(this);
            Intent intent = new Intent(this, frm_notification.class);
            intent.putExtra("IconResourceID", 2131165406);
            int textId = StringIds.mview_log_entry_shift_end;
            intent.putExtra("Text", TranslationManager.getTranslation(textId));
            intent.putExtra("Title", TranslationManager.getTranslation(textId));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Also used for the back key. It opens the shift menu only when no current shift exists or its
     * status is unknown, and closes this screen either way.
     */
    @Override
    public final void onPopupClick(View view)
    {
        ShiftInfo shiftInfo = ShiftManager.getCurrentShift(this);
        if (shiftInfo == null || !shiftInfo.shiftStatusKnown)
            startActivity(new Intent(this, frm_shift_menu.class));
        finish();
    }

    /**
     * Recomputes each prerequisite and shows the start or end panel. A start needs the picture,
     * GPS and LWP checks to pass; an end needs only the report check. Example: in start mode with
     * a constraint, an out-of-range fix, enforcement off and an empty justification, gpsOk is
     * false, so the start panel stays hidden until text is entered.
     */
    public final void refreshState()
    {
        ShiftManager.GpsCheckResult checkResult = ShiftManager.checkStartShiftGps(currentShift);
        // Keeps the last checked location in gpsLocation; it is null when no fix exists.
        TrackPoint location = gpsLocation = checkResult.location;
        boolean gpsOk;
        if (currentShift != null)
        {
            if (checkResult.withinRange)
            {
                gpsStatusText.setText(TranslationManager.getTranslation(StringIds.mpost_shift_gps_constraint_fulfilled));
                gpsStatusPanel.setBackgroundColor(-16734464);
                gpsStatusText.setTextColor(-16734464);
                gpsStatusBar.setBackgroundColor(-1769500);
                gpsJustificationPanel.setVisibility(View.GONE);
                // Back in range, any earlier justification is discarded, so leaving range again
                // asks for a new one.
                gpsDiscrepancyJustification = null;
                gpsOk = true;
            } else
            {
                // The message differs between a fix that lies outside the allowed area and no fix
                // at all.
                gpsStatusText.setText(TranslationManager.getTranslation(location != null
                        ? StringIds.mpost_shift_gps_constraint_not_fulfilled
                        : StringIds.mpost_shift_gps_constraint_not_fulfilled_missing));
                gpsStatusPanel.setBackgroundColor(Color.RED);
                gpsStatusText.setTextColor(Color.RED);
                gpsStatusBar.setBackgroundColor(-6940);
                if (!enforceGpsConstraint)
                {
                    // A written justification stands in for the missing GPS match
                    gpsJustificationPanel.setVisibility(View.VISIBLE);
                    gpsJustificationText.setText(gpsDiscrepancyJustification);
                    // Accepted only with non-empty text; null or an empty string keeps the start
                    // blocked.
                    gpsOk = !StringUtils.isNullOrEmpty(gpsDiscrepancyJustification);
                    gpsJustificationIcon.setImageResource(gpsOk ? 2131165334 : 2131165337);
                } else
                {
                    // With enforcement on, no justification can override the failed check.
                    gpsJustificationPanel.setVisibility(View.GONE);
                    gpsOk = false;
                }
            }
            gpsStatusPanel.setVisibility(View.VISIBLE);
        } else
        {
            // No constraint means GPS never blocks; this is always the case when ending a shift.
            gpsStatusPanel.setVisibility(View.GONE);
            gpsJustificationPanel.setVisibility(View.GONE);
            gpsOk = true;
        }
        boolean pictureOk;
        if (pictureRequired)
        {
            CachedBitmap bitmap = picture;
            // A bitmap without image data counts as no picture.
            pictureOk = bitmap != null && bitmap.hasImageData();
            pictureIcon.setImageResource(pictureOk ? 2131165334 : 2131165337);
            pictureText.setText(TranslationManager.getTranslation(pictureOk ? StringIds.mpost_yes : StringIds.mpost_no));
        } else
        {
            pictureOk = true;
        }
        boolean roleOk;
        if (!StringUtils.isNullOrEmpty(endShiftRuleId))
        {
            // Ending requires a recent report for the rule id found in onCreate;
            // hasRecentEventReport decides what counts as recent.
            roleOk = ShiftManager.hasRecentEventReport(this, endShiftRuleId);
            roleIcon.setImageResource(roleOk ? 2131165334 : 2131165337);
            roleCheckText.setText(TranslationManager.getTranslation(roleOk ? StringIds.mpost_yes : StringIds.mpost_no));
        } else
        {
            roleOk = true;
        }
        boolean lwpTestOk;
        if (lwpTestRequired)
        {
            // The configured value is a look-back window in seconds with a floor of 60: 0 or 30
            // becomes 60, while 300 stays 300. The test passes when any LwpTestPerformed row has a
            // Date later than now minus that window, e.g. within the last five minutes for 300.
            int delay = ServiceLocator.persistentConfig.readIntOrZero(this, "START_SHIFT_LWPTEST_DELAY");
            int delaySeconds = delay < 60 ? 60 : delay;
            // Multiplying by 1000L keeps the millisecond arithmetic in long, so large delays do
            // not overflow int.
            String[] args = {StringUtils.formatDbDate(new Date(new Date().getTime() - delaySeconds * 1000L))};
            lwpTestOk = DatabaseManager.queryOneWith(this, LwpTestPerformed.class, "Date>?", args, null) != null;
            lwpTestIcon.setImageResource(lwpTestOk ? 2131165334 : 2131165337);
            lwpTestText.setText(TranslationManager.getTranslation(lwpTestOk ? StringIds.mpost_yes : StringIds.mpost_no));
        } else
        {
            lwpTestOk = true;
        }
        // Example: start mode, tag-only off, picture taken, GPS in range and an LWP test found
        // gives canStart true. canEnd is false because shouldCloseShift is false.
        boolean canStart = !shouldCloseShift && !tagOnlyMode && pictureOk && gpsOk && lwpTestOk;
        boolean canEnd = shouldCloseShift && !tagOnlyMode && roleOk;
        startShiftPanel.setVisibility(canStart ? View.VISIBLE : View.GONE);
        endShiftPanel.setVisibility(canEnd ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one DataStore.Transfer per checked material, copying its id, state and notes. It
     * returns null rather than an empty list when nothing is checked or materials is null.
     */
    public final ArrayList getCheckedMaterials()
    {
        ArrayList list = new ArrayList<>();
        if (materials != null)
        {
            for (Material material : (ArrayList<Material>) materials)
            {
                if (material.checked)
                {
                    DataStore.Transfer transfer = new DataStore.Transfer();
                    transfer.id = material.id;
                    transfer.materialState = material.state;
                    transfer.notes = material.notes;
                    list.add(transfer);
                }
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Reloads the equipment list from the database sorted by name, unless EQUIPMENTCHECK_DISABLED
     * is set, in which case materials is left as it was. Notes are reset to null and every entry
     * starts unchecked, so anything edited before is lost.
     */
    public final void loadMaterials()
    {
        if (!ServiceLocator.persistentConfig.hasKey(this, "EQUIPMENTCHECK_DISABLED"))
        {
            ArrayList list = DatabaseManager.queryAllWith(this, GuardroomMaterial.class, null, null, "Name ASC");
            materials = new ArrayList<>(list.size());
            for (GuardroomMaterial guardroomMaterial : (ArrayList<GuardroomMaterial>) list)
            {
                // A null database row still adds an empty placeholder, keeping the list size equal
                // to the query result.
                Material material = new Material(0);
                if (guardroomMaterial != null)
                {
                    material.id = guardroomMaterial.id;
                    material.name = guardroomMaterial.name;
                    material.description = guardroomMaterial.reference;
                    material.state = guardroomMaterial.materialState;
                    material.notes = null;
                    material.checked = false;
                }
                materials.add(material);
            }
        }
    }

    /**
     * Lays out the screen and wires the views and listeners. It then derives the mode flags from
     * the extras and preferences before filling the materials and dates. The flags must be set
     * before the first refreshState, which runs later in onStart.
     */
    @Override
    public final void onCreate(Bundle bundle)
    {
        setContentView(2131427577);
        super.onCreate(bundle);
        startShiftPanel = findViewById(2131232172);
        endShiftPanel = findViewById(2131232166);
        View view = findViewById(2131232163);
        shiftIcon = (ImageView) findViewById(2131232162);
        titleText = (TextView) findViewById(2131232175);
        lastEventPanel = findViewById(2131232171);
        lastEventDateText = (TextView) findViewById(2131232173);
        lastEventTimeText = (TextView) findViewById(2131232170);
        previousEventPanel = findViewById(2131232165);
        previousEventDateText = (TextView) findViewById(2131232167);
        previousEventTimeText = (TextView) findViewById(2131232164);
        tagOnlyPanel = findViewById(2131232322);
        picturePanel = findViewById(2131231944);
        pictureIcon = (ImageView) findViewById(2131231946);
        pictureText = (TextView) findViewById(2131231949);
        tagPanel = findViewById(2131232035);
        roleIcon = (ImageView) findViewById(2131232036);
        triggerNameText = (TextView) findViewById(2131232037);
        roleCheckText = (TextView) findViewById(2131232039);
        gpsStatusPanel = findViewById(2131231365);
        gpsStatusBar = findViewById(2131231364);
        gpsStatusText = (TextView) findViewById(2131231366);
        gpsJustificationPanel = findViewById(2131231367);
        gpsJustificationIcon = (ImageView) findViewById(2131231368);
        gpsJustificationText = (TextView) findViewById(2131231369);
        lwpTestPanel = findViewById(2131231578);
        lwpTestIcon = (ImageView) findViewById(2131231579);
        lwpTestText = (TextView) findViewById(2131231580);
        materialsList = (ListView) findViewById(2131231517);
        MaterialAdapter adapter = new MaterialAdapter();
        adapter.materials = new ArrayList<>();
        adapter.rows = new ArrayList<>();
        materialsAdapter = adapter;
        materialsList.setAdapter(adapter);
        materialsList.setOnItemClickListener(new ItemClickDispatcher(15, this));
        view.setOnClickListener(new ShiftClickListener(this, 0));
        startShiftPanel.setOnClickListener(new ShiftClickListener(this, 1));
        endShiftPanel.setOnClickListener(new ShiftClickListener(this, 2));
        picturePanel.setOnClickListener(new ShiftClickListener(this, 3));
        tagPanel.setOnClickListener(new ShiftClickListener(this, 4));
        gpsJustificationPanel.setOnClickListener(new ShiftClickListener(this, 5));
        lwpTestPanel.setOnClickListener(new ShiftClickListener(this, 6));
        // Restores a saved picture by decoding the string stored by onSaveInstanceState.
        if (bundle != null)
        {
            try
            {
                picture = CachedBitmap.fromBytes(StringUtils.decodeBytes(bundle.getString("frm_shift.PICTURE")));
            } catch (IOException e)
            {
                // an unreadable saved picture is dropped
            }
        }
        if (bundle != null)
            gpsDiscrepancyJustification = bundle.getString("frm_shift.GPS_DISCREPANCY_JUSTIFICATION");
        shouldCloseShift = savedExtras.getBoolean("ShouldCloseShift");
        PrefStore prefs = ServiceLocator.persistentConfig;
        tagOnlyMode = prefs.hasKey(this, "MobileStartEndShiftWithTagOnly");
        // A picture is asked for only when starting a shift outside tag-only mode with
        // START_SHIFT_WITH_PICTURE set.
        pictureRequired = !tagOnlyMode && !shouldCloseShift && prefs.hasKey(this, "START_SHIFT_WITH_PICTURE");
        // The GPS constraint is parsed only for a start; ending a shift leaves it null, which
        // disables all GPS checks.
        currentShift = !shouldCloseShift ? ShiftManager.parseStartShiftGpsConstraint(this) : null;
        enforceGpsConstraint = prefs.hasKey(this, "ENFORCE_SHIFT_GPS_CONSTRAINT");
        String ruleId;
        // The end-of-shift rule is looked up first for the role id taken from getAddress on the
        // session user, then falls back to the rule for everyone. Example: a role with its own
        // EndShift rule uses that rule's report; a role without one, or no session user, uses the
        // Everyone rule; with neither rule, no report is required.
        if (shouldCloseShift)
        {
            ContactModel user = AppBootstrap.userSession;
            String roleId;
            if (user != null)
                roleId = user.getAddress();
            else
                roleId = null;
            DueReportRule rule;
            if (!StringUtils.isNullOrEmpty(roleId))
            {
                String[] args = {"EndShift", "Role", roleId};
                rule = DatabaseManager.queryOneWith(this, DueReportRule.class, "Trigger=? AND Rule=? AND ObjectID=?", args, null);
            } else
            {
                rule = null;
            }
            if (rule == null)
            {
                String[] args = {"EndShift", "Everyone"};
                rule = DatabaseManager.queryOneWith(this, DueReportRule.class, "Trigger=? AND Rule=?", args, null);
            }
            // The normalized report value becomes endShiftRuleId. Whether it is empty decides if
            // the report panel is shown and checked.
            if (rule != null)
                ruleId = StringUtils.normalizeValue(rule.report);
            else
                ruleId = null;
        } else
        {
            ruleId = null;
        }
        endShiftRuleId = ruleId;
        boolean hasEndShiftRule = !StringUtils.isNullOrEmpty(ruleId);
        // The LWP test is required only for a start, when the lone worker test is available and
        // the preference is set.
        lwpTestRequired = !shouldCloseShift && ServiceLocator.trackingService.isConnected(this)
                && ServiceLocator.persistentConfig.hasKey(this, "START_SHIFT_NEED_LWPTEST");
        setStatusResource(shouldCloseShift ? StringIds.mpost_menu_leftdrawer_shift_end : StringIds.mpost_menu_leftdrawer_shift_start);
        shiftIcon.setImageResource(shouldCloseShift ? 2131165406 : 2131165407);
        titleText.setText(StatusBarActivity.currentUserLabel());
        tagOnlyPanel.setVisibility(tagOnlyMode ? View.VISIBLE : View.GONE);
        picturePanel.setVisibility(pictureRequired ? View.VISIBLE : View.GONE);
        tagPanel.setVisibility(hasEndShiftRule ? View.VISIBLE : View.GONE);
        lwpTestPanel.setVisibility(lwpTestRequired ? View.VISIBLE : View.GONE);
        if (hasEndShiftRule)
        {
            // The trigger label is the code of a SectionEntry built from the rule id; a null entry
            // clears the label.
            SectionEntry sectionEntry = (SectionEntry) MPostHelper.instantiateWithString(SectionEntry.class, endShiftRuleId);
            triggerNameText.setText(sectionEntry != null ? sectionEntry.getCode() : null);
        }
        // Equipment appears only when starting a shift outside tag-only mode.
        if (!shouldCloseShift && !tagOnlyMode)
        {
            if (bundle != null)
            {
                // Restores the list written by onSaveInstanceState: an unsigned var-int count
                // followed by that many var-length Material records. An empty buffer, which is
                // what is saved when materials was null, leaves an empty list. Any exception falls
                // back to loadMaterials, which replaces the partial list with the database
                // contents unless the equipment check is disabled.
                String savedMaterials = bundle.getString("frm_shift.MATERIALS");
                try
                {
                    materials = new ArrayList<>();
                    ByteArrayUtils.ByteReader bytereader = new ByteArrayUtils.ByteReader(savedMaterials);
                    if (bytereader.hasRemaining())
                    {
                        int count = bytereader.readUnsignedVarInt();
                        for (int i = 0; i < count; i++)
                            materials.add(Material.fromBytes(bytereader.readVarBytes()));
                    }
                } catch (Exception e)
                {
                    loadMaterials();
                }
            } else
            {
                loadMaterials();
            }
            // The adapter keeps its own copy of the materials plus one row of type 0 per material.
            // Both must be rebuilt together and notifyDataSetChanged called, since getCount and
            // getItem read rows.
            MaterialAdapter materialAdapter = materialsAdapter;
            ArrayList adapterMaterials = materialAdapter.materials;
            adapterMaterials.clear();
            if (materials != null)
                adapterMaterials.addAll(materials);
            ArrayList rows = materialAdapter.rows;
            rows.clear();
            for (Material material : (ArrayList<Material>) adapterMaterials)
            {
                MaterialAdapter.Row row = new MaterialAdapter.Row();
                row.type = 0;
                row.material = material;
                rows.add(row);
            }
            materialAdapter.notifyDataSetChanged();
            materialsList.setVisibility(materials != null && !materials.isEmpty() ? View.VISIBLE : View.GONE);
        } else
        {
            materialsList.setVisibility(View.GONE);
        }
        // Dates for the two panels. When ending, the start is the real start if known, else the
        // scheduled start, and the end is the scheduled end; with no known shift status neither
        // panel shows. When starting, the start is the scheduled start or, without one, the
        // default start date, and the end is the scheduled end if any.
        ShiftInfo shiftInfo = ShiftManager.getCurrentShift(this);
        Date startDate = null;
        Date endDate;
        if (shouldCloseShift)
        {
            if (shiftInfo != null && shiftInfo.shiftStatusKnown)
            {
                Date realStart = shiftInfo.shiftRealStart;
                startDate = realStart == null ? shiftInfo.shiftScheduledStart : realStart;
                endDate = shiftInfo.shiftScheduledEnd;
            } else
            {
                endDate = null;
            }
        } else
        {
            Date scheduledStart;
            if (shiftInfo != null)
                scheduledStart = shiftInfo.shiftScheduledStart;
            else
                scheduledStart = null;
            endDate = shiftInfo != null ? shiftInfo.shiftScheduledEnd : null;
            if (scheduledStart == null)
                startDate = StringUtils.getDefaultStartDate(this);
            else
                startDate = scheduledStart;
        }
        lastEventPanel.setVisibility(startDate != null ? View.VISIBLE : View.GONE);
        previousEventPanel.setVisibility(endDate == null ? View.GONE : View.VISIBLE);
        if (startDate != null)
        {
            lastEventDateText.setText(MPostHelper.formatTime(startDate));
            lastEventTimeText.setText(MPostHelper.formatDateShort(startDate));
        }
        if (endDate != null)
        {
            previousEventDateText.setText(MPostHelper.formatTime(endDate));
            previousEventTimeText.setText(MPostHelper.formatDateShort(endDate));
        }
    }

    /**
     * Unregisters the receiver only if onStop has not already done so.
     */
    @Override
    public final void onDestroy()
    {
        if (gpsChangeReceiver != null)
        {
            StringUtils.unregisterBroadcast(this, gpsChangeReceiver);
            gpsChangeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Saves the picture, the justification and the materials with their states, notes and checked
     * flags. Each material is written as its own length-prefixed record after a count, with fields
     * in the order Material.fromBytes reads them. Changing one order without the other breaks
     * restoring.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        ByteArrayUtils.ByteWriter bytewriter = new ByteArrayUtils.ByteWriter();
        if (materials != null)
        {
            bytewriter.writeUnsignedVarInt(materials.size());
            for (Material material : (ArrayList<Material>) materials)
            {
                ByteArrayUtils.ByteWriter materialWriter = new ByteArrayUtils.ByteWriter();
                materialWriter.writeString(material.id);
                materialWriter.writeString(material.name);
                materialWriter.writeString(material.description);
                materialWriter.writeString(material.state);
                materialWriter.writeString(material.notes);
                materialWriter.writeByte(material.checked ? 1 : 0);
                bytewriter.writeVarBytes(materialWriter.buffer.toByteArray());
            }
        }
        bundle.putString("frm_shift.MATERIALS", bytewriter.toBase64());
        CachedBitmap cachedbitmap = picture;
        // No picture saves a null string.
        bundle.putString("frm_shift.PICTURE", cachedbitmap != null ? StringUtils.encodeBytes(cachedbitmap.toBytes()) : null);
        bundle.putString("frm_shift.GPS_DISCREPANCY_JUSTIFICATION", gpsDiscrepancyJustification);
    }

    /**
     * Listens for coordinate changes and starts tracking only when a GPS constraint exists. It
     * then refreshes so the panels reflect the current state each time the screen becomes visible.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        if (currentShift != null)
        {
            if (gpsChangeReceiver == null)
            {
                gpsChangeReceiver = new GpsChangeReceiver();
                StringUtils.registerBroadcast(this, "GPSManager.GPS_COORDINATES_CHANGE", gpsChangeReceiver);
            }
            GpsManager.startTracking(this, false);
        }
        refreshState();
    }

    @Override
    public final void onStop()
    {
        if (gpsChangeReceiver != null)
        {
            StringUtils.unregisterBroadcast(this, gpsChangeReceiver);
            gpsChangeReceiver = null;
        }
        // Called on every stop with true, whether or not onStart started tracking with false.
        GpsManager.startTracking(this, true);
        super.onStop();
    }

    /**
     * Request code 1 returns a picture in the PictureHolder extra, and code 2 only triggers a
     * refresh. Any other code, or a result other than RESULT_OK, returns without refreshing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 1)
        {
            if (requestCode != 2 || resultCode != RESULT_OK)
                return;
        } else
        {
            if (resultCode != RESULT_OK)
                return;
            byte[] pictureData = intent != null ? intent.getByteArrayExtra("PictureHolder") : null;
            CachedBitmap cachedbitmap = null;
            try
            {
                cachedbitmap = CachedBitmap.fromBytes(pictureData);
            } catch (IOException e)
            {
                // an unreadable picture counts as none
            }
            // Only a bitmap with image data replaces the picture; a failed or empty capture clears
            // the previous one.
            picture = cachedbitmap != null && cachedbitmap.hasImageData() ? cachedbitmap : null;
        }
        refreshState();
    }

    @Override
    public final void onBackPressed()
    {
        onPopupClick(null);
    }

    /**
     * List adapter over rows. materials holds the source list and rows the displayed entries,
     * which onCreate fills with one row per material.
     */
    public static final class MaterialAdapter extends BaseAdapter
    {
        public ArrayList materials;
        public ArrayList rows;

        // Shows the icon and label for a material state
        public static void bindState(String state, ImageView icon, TextView label)
        {
            Integer iconResId;
            Integer textResId;
            // The state must not be null, since a switch on a null String throws
            // NullPointerException. The empty string shares the VeryGood icon and text, and any
            // unlisted value hides the icon as INVISIBLE, so the row keeps its space, and clears
            // the label.
            switch (state)
            {
                case "VeryGood":
                case "":
                    iconResId = 2131165677;
                    textResId = StringIds.mpost_guardroommaterial_state_verygood;
                    break;
                // Bad is labeled with the needs-repair text and Absent with the missing text.
                case "Bad":
                    iconResId = 2131165678;
                    textResId = StringIds.mpost_guardroommaterial_state_needsrepair;
                    break;
                case "Good":
                    iconResId = 2131165680;
                    textResId = StringIds.mpost_guardroommaterial_state_good;
                    break;
                case "Average":
                    iconResId = 2131165679;
                    textResId = StringIds.mpost_guardroommaterial_state_average;
                    break;
                case "OutOfOrder":
                    iconResId = 2131165681;
                    textResId = StringIds.mpost_guardroommaterial_state_outoforder;
                    break;
                case "Absent":
                    iconResId = 2131165676;
                    textResId = StringIds.mpost_guardroommaterial_state_missing;
                    break;
                default:
                    iconResId = null;
                    textResId = null;
                    break;
            }
            if (iconResId != null)
            {
                icon.setImageResource(iconResId);
                icon.setVisibility(View.VISIBLE);
            } else
            {
                icon.setVisibility(View.INVISIBLE);
            }
            label.setText(textResId != null ? TranslationManager.getTranslation(textResId.intValue()) : null);
        }

        /**
         * Every row built by onCreate has type 0, matching getViewTypeCount of 1.
         */
        @Override
        public final int getItemViewType(int position)
        {
            return ((Row) getItem(position)).type;
        }

        /**
         * Reuses the recycled view when one is given, and only type 0 rows are inflated and bound.
         * The state is trimmed and null mapped to the empty string, so a padded value such as "
         * Good " still matches and bindState never gets null.
         */
        @Override
        public final View getView(int position, View view, ViewGroup group)
        {
            Row row = (Row) getItem(position);
            if (view == null)
            {
                LayoutInflater inflater = LayoutInflater.from(group.getContext());
                if (row.type == 0)
                    view = inflater.inflate(2131427817, group, false);
            }
            if (view != null && row.type == 0)
            {
                ImageView stateIcon = (ImageView) view.findViewById(2131232243);
                TextView stateText = (TextView) view.findViewById(2131232244);
                TextView nameText = (TextView) view.findViewById(2131231759);
                TextView descriptionText = (TextView) view.findViewById(2131232017);
                Material material = row.material;
                nameText.setText(material.name);
                descriptionText.setText(material.description);
                String state = material.state;
                bindState((state == null ? "" : state).trim(), stateIcon, stateText);
            }
            return view;
        }

        @Override
        public final int getCount()
        {
            return rows.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final int getViewTypeCount()
        {
            return 1;
        }

        /**
         * One list entry: type selects the layout in getView, and material is the data bound to
         * it.
         */
        public static final class Row
        {
            public int type;
            public Material material;
        }

        /**
         * Lists state strings with the same icon and label mapping as the material rows, in its
         * own layout. Its items go to bindState unchanged, so null entries are not allowed.
         */
        public static final class StateAdapter extends BaseAdapter
        {
            public ArrayList states;

            @Override
            public final View getView(int position, View view, ViewGroup group)
            {
                String state = (String) getItem(position);
                if (view == null)
                    view = ViewInflater.inflate(group, 2131427716, group, false);
                MaterialAdapter.bindState(state, (ImageView) view.findViewById(2131232243),
                        (TextView) view.findViewById(2131232244));
                return view;
            }

            @Override
            public final int getCount()
            {
                return states.size();
            }

            @Override
            public final Object getItem(int position)
            {
                return states.get(position);
            }

            @Override
            public final long getItemId(int position)
            {
                return position;
            }
        }
    }

    /**
     * Refreshes the outer activity on each coordinate-change broadcast; as an inner class it
     * reaches refreshState through frm_shift.this.
     */
    public final class GpsChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (StringUtils.isAction(intent, "GPSManager.GPS_COORDINATES_CHANGE"))
                frm_shift.this.refreshState();
        }
    }

    public static final class Material
    {
        public String id;
        public String name;
        public String description;
        public String state;
        public String notes;
        public boolean checked;

        /**
         * Reads the fields in the order onSaveInstanceState writes them. An empty array yields
         * null rather than an empty Material.
         */
        public static Material fromBytes(byte[] bs) throws IOException
        {
            ByteArrayUtils.ByteReader bytereader = new ByteArrayUtils.ByteReader(bs);
            Material material;
            if (bytereader.hasRemaining())
            {
                material = new Material();
                material.id = bytereader.readString();
                material.name = bytereader.readString();
                material.description = bytereader.readString();
                material.state = bytereader.readString();
                material.notes = bytereader.readString();
                material.checked = bytereader.readBoolean();
            } else
            {
                material = null;
            }
            return material;
        }

        public Material()
        {
        }

        /**
         * Leaves every field at its default, the same as the no-argument constructor;
         * loadMaterials uses it.
         */
        public Material(int i)
        {
        }
    }
}
