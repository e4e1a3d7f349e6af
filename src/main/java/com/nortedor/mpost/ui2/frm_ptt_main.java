/*
 * Main push-to-talk screen showing the link status, the current channel's participants, the active
 * talker and a volume slider, all read from the PushToTalkManager singleton. Three update methods
 * each redraw one area. onStart calls all three, and while the screen is started a StatusReceiver
 * maps each of three manager broadcasts to one of them. Participant wraps a channel Item with
 * initials and a colour badge built on first use. One ColorCache per screen maps role ids to
 * colours loaded from the database and shares badge drawables between participants.
 * ParticipantAdapter renders the sorted rows that updateParticipants builds.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;

import app.model3.Item;
import app.model3.ItemList;
import app.model3.ToggleState;
import app.model4.CompanyUser;
import app.model4.Role;

import app.db.DatabaseManager;

import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.audio.PushToTalkManager;

import app.dialog.ActionTouchListener;

import app.listeners.PttGuardActivity;
import app.listeners.PttMainClickListener;

import androidx.core.content.ContextCompat;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.PttVolumeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class frm_ptt_main extends PttGuardActivity {

    public static final int DEFAULT_CODE = 0;

    public TextView titleView;

    public ImageView statusIcon;
    public ImageView recordIcon;
    public PttVolumeView volumeView;

    // PTT / channel-history controls.
    public TextView channelBadge;
    public TextView channelNameView;
    public TextView participantCountView;
    public View statusPanel;
    public View channelRow;

    public ParticipantAdapter participantAdapter;
    public StatusReceiver stateReceiver;

    /**
     * Set once in onCreate from the ALLOW_PTT_HISTORY_COMMAND_CENTER right. It gates both the
     * click handler on channelRow and the open-history placeholder in updateChannel.
     */
    public boolean historyEnabled;
    /**
     * Recomputed in each onStart from the RECORD_AUDIO check, and cleared when a request with code
     * 0 comes back fully granted.
     */
    public boolean recordPermissionMissing;

    // -------------------------------------------------------------------------
    // Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wrapped_ptt_main);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_ptt_main_title);

        View backkButtonContainer = findViewById(R.id.backButtonContainer);
        statusIcon = (ImageView) findViewById(R.id.pm_status_icon);
        View pttButton = findViewById(R.id.pm_ptt_button);
        titleView = (TextView) findViewById(R.id.pm_title);
        participantCountView = (TextView) findViewById(R.id.pm_participant_count);
        recordIcon = (ImageView) findViewById(R.id.pm_record_icon);
        ListView participantList = (ListView) findViewById(R.id.pm_participant_list);
        channelRow = findViewById(R.id.pm_channel_row);
        channelBadge = (TextView) findViewById(R.id.pm_channel_badge);
        channelNameView = (TextView) findViewById(R.id.pm_channel_name);
        volumeView = (PttVolumeView) findViewById(R.id.pm_volume);
        statusPanel = findViewById(R.id.pm_status_panel);

        // One listener class tells the controls apart by its int argument: 0 here, 1 for the
        // record icon and 2 for the channel row.
        pttButton.setOnClickListener(new PttMainClickListener(this, 0));
        recordIcon.setOnClickListener(new PttMainClickListener(this, 1));
        // The back container may be absent from the layout, hence the null check.
        if (backkButtonContainer != null) {
            backkButtonContainer.setOnTouchListener(new ActionTouchListener(3, this));
        }

        historyEnabled = FormSyncHelper.hasRight("ALLOW_PTT_HISTORY_COMMAND_CENTER");
        // Without the right the row gets no click handler.
        if (historyEnabled) {
            channelRow.setOnClickListener(new PttMainClickListener(this, 2));
        }

        // The cache is built before the adapter and before any Participant, because every
        // Participant keeps it for its badge. Its constructor queries the roles table on this
        // thread.
        colorCache = new ColorCache();

        participantAdapter = new ParticipantAdapter();
        participantList.setAdapter(participantAdapter);

        // Slider position is the stored decoder gain times ten.
        float gain = ServiceLocator.persistentConfig.getFloat(this, "PushToTalkDecoderGain");
        // The int cast truncates, so a gain of 2.55 becomes 25.
        volumeView.setPercentage((int) (gain * 10));

        volumeView.setOnChangeListener(new PttVolumeView.OnChangeListener() { });
    }

    @Override
    public final void onDestroy() {
        // onStop normally unregisters already; this covers a receiver still held when the screen
        // is destroyed.
        if (stateReceiver != null) {
            StringUtils.unregisterReceiver(this, stateReceiver);
            stateReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Receivers live only between onStart and onStop, so broadcasts sent while stopped are
        // never seen. The three updates below redraw everything from the manager's current state
        // to cover that gap.
        if (stateReceiver == null) {
            stateReceiver = registerStatusReceivers();
        }

        updateStatus();
        updateParticipants();
        updateChannel();

        recordPermissionMissing = !(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (stateReceiver != null) {
            StringUtils.unregisterReceiver(this, stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }

    @Override
    public final void onPopupClick(View view) {
        // PTT_BUTTON_SHOWN is stored as false before closing, and onBackPressed routes here too,
        // so both exits store it.
        ServiceLocator.preferences.putBooleanValue(this, "PTT_BUTTON_SHOWN", false);
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is handled here, and only a full grant clears the flag; a denial leaves
        // it as it was. Other codes go to the superclass.
        switch (requestCode) {
            case 0:
                if (DeviceUtils.Permissions.allGranted(grantResults)) {
                    recordPermissionMissing = false;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // -------------------------------------------------------------------------
    // PTT status + participants + active channel

    public final void updateStatus() {
        titleView.setText(PushToTalkManager.getInstance().channelPassword);

        // The status panel shows only when a toggle state exists and is expanded.
        ToggleState panelState = PushToTalkManager.getInstance().toggleState;
        statusPanel.setVisibility(panelState != null && panelState.expanded ? View.VISIBLE : View.GONE);

        int status = 0;
        PushToTalkManager.State state = PushToTalkManager.getInstance().state;
        ToggleState toggleState = PushToTalkManager.getInstance().toggleState;
        // A missing toggle state counts as not selected.
        boolean toggle = toggleState != null && toggleState.selected;

        // Both acquiring states and Recording share one icon. Quiet and Busy show the off icon
        // when the toggle is selected and the on icon otherwise. Any state not listed falls to the
        // offline icon.
        switch (state) {
            case QuietAcquiring:
            case BusyAcquiring:
            case Recording:
                status = R.drawable.ic_status_acquiring_24;
                break;

            case Quiet:
                status = toggle ?
                        R.drawable.ic_status_off_24 :
                        R.drawable.ic_status_on_24;
                break;

            case Busy:
                status = toggle ?
                        R.drawable.ic_status_off_24 :
                        R.drawable.ic_status_on_24;
                break;

            case NotAvailable:
                status = R.drawable.ic_status_not_available_24;
                break;

            default: status = R.drawable.ic_input_offline_status_24dp; break;
        }

        statusIcon.setImageResource(status);

        // The record icon is visible only while the manager reports available, and its image
        // follows ready.
        recordIcon.setVisibility(PushToTalkManager.getInstance().available ? View.VISIBLE : View.GONE);
        recordIcon.setImageResource(PushToTalkManager.getInstance().ready ?
                R.drawable.pinkmic_listen_on : R.drawable.pinkmic_listen_off);
    }

    public final void updateParticipants() {
        Collection<Item> items = null;
        // The count stays "--" when PTT is NotAvailable, no channel is set, or the channel map has
        // no list for it; items then stays null and the adapter ends up empty.
        String participantCount = "--";

        if (PushToTalkManager.getInstance().state != PushToTalkManager.State.NotAvailable) {
            String channelId = PushToTalkManager.getInstance().currentChannel;
            if (!StringUtils.isBlank(channelId)) {
                Map map = PushToTalkManager.getChannels();
                ItemList list = map != null ? (ItemList) map.get(channelId) : null;
                if (list != null) {
                    participantCount = String.valueOf((items = list.entries).size());
                }
            }
        }

        // The translated text serves as the format string, with the count as its only argument.
        participantCountView.setText(String.format(
                TranslationManager.getTranslation(StringIds.mpost_ptt_channel_participant_count),
                participantCount));

        ParticipantAdapter adapter = participantAdapter;
        ColorCache colorCache = this.colorCache;

        // Both lists are rebuilt from scratch on each call, so every call creates new Participant
        // objects, each doing its own badge lookup.
        adapter.participants.clear();

        if (items != null) {
            for (Item item : items) {
                adapter.participants.add(new Participant(item, colorCache));
            }

            // Sorted by name through Participant.compareTo.
            Collections.sort(adapter.participants);
        }

        // rows mirrors participants one to one in sorted order, and getView reads only rows.
        adapter.rows.clear();
        for (Participant participant : adapter.participants) {
            ParticipantAdapter.ParticipantItem participantItem = new ParticipantAdapter.ParticipantItem();
            participantItem.participant = participant;
            adapter.rows.add(participantItem);
        }

        adapter.notifyDataSetChanged();
    }

    public final void updateChannel() {
        // The current talker wins; otherwise the secondary talker is shown dimmed.
        Item currentTalker = PushToTalkManager.getInstance().currentTalker;
        Item talker = PushToTalkManager.getInstance().secondaryTalker;
        if (currentTalker != null) {
            talker = currentTalker;
        }

        Participant item = talker != null ? new Participant(talker, colorCache) : null;

        if (item != null) {
            // Only a non-null badge replaces the background; when role colours are absent the
            // badge keeps the background it already has.
            ShapeDrawable background = item.getBadge();
            if (background != null) {
                channelBadge.setBackground(background);
            }

            channelBadge.setText(item.initials);
            channelNameView.setText(item.name);

            channelBadge.setVisibility(View.VISIBLE);
            channelRow.setVisibility(View.VISIBLE);

            // The reference test is true only when currentTalker was set. A secondary talker alone
            // gets a quarter-opacity badge and a half-transparent grey name, while the current
            // talker gets full opacity and an opaque green name.
            if (talker == currentTalker) {
                channelBadge.setAlpha(1f);
                channelNameView.setTextColor(0xFF68B021);
            } else {
                channelBadge.setAlpha(0.25f);
                channelNameView.setTextColor(0x7F495060);
            }
        } else {
            // With no talker, the row becomes the entry to history when the right is held and is
            // hidden otherwise.
            if (historyEnabled) {
                channelBadge.setVisibility(View.GONE);
                channelNameView.setTextColor(0xFF495060);
                channelNameView.setText(TranslationManager.getTranslation(StringIds.mpost_ptt_main_open_history));

                channelRow.setVisibility(View.VISIBLE);
            } else {
                channelRow.setVisibility(View.GONE);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Broadcasts

    private StatusReceiver registerStatusReceivers() {
        StatusReceiver receiver = new StatusReceiver();
        // One receiver is registered for all three actions, and onReceive tells them apart.
        StringUtils.registerReceiver(this, "PushToTalkManager.PTT_AVAILABILITY_CHANGE", receiver);
        StringUtils.registerReceiver(this, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE", receiver);
        StringUtils.registerReceiver(this, "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE", receiver);
        return receiver;
    }

    public final class StatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Each action redraws only its own area: availability the status icons, channel state
            // the participants, talker the channel row.
            if (StringUtils.isAction(intent, "PushToTalkManager.PTT_AVAILABILITY_CHANGE")) {
                updateStatus();
            } else if (StringUtils.isAction(intent, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE")) {
                updateParticipants();
            } else if (StringUtils.isAction(intent, "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE")) {
                updateChannel();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Participants

    public static final class Participant implements Comparable {

        /**
         * initials and name stay null when the entry is null.
         */
        public String initials;
        public String name;

        public ColorCache colors;
        /**
         * badgeResolved makes getBadge do its lookup once per Participant, even when the result is
         * null.
         */
        public boolean badgeResolved;
        public ShapeDrawable badge;

        public Participant(Item entry, ColorCache colors) {
            super();

            // A null entry leaves every field null, and compareTo then sorts it as an empty name.
            if (entry != null) {
                // name keeps the raw label for display and sorting, while initials come from the
                // trimmed copy.
                String name = entry.label;
                String label = (name != null ? name : "").trim();

                // Initials: first letter, plus the first letter after the first space.
                String initials = "";
                if (label.length() > 0) {
                    initials = label.substring(0, 1);

                    // Trimming means a character always follows any inner space, so the substring
                    // stays in range. For example "Ana Maria Lopez" has its space at index 3 and
                    // gives "AM", while a one-word label gives a single letter.
                    int index = label.indexOf(' ');
                    if (index > 0) {
                        initials = ViewInflater.newBuilder(initials).append(label.substring(index + 1, index + 2)).toString();
                    }
                }

                this.initials = initials;
                this.name = name;
                this.userId = entry.code;
                this.colors = colors;
            }
        }

        public final ShapeDrawable getBadge() {
            if (!badgeResolved) {
                badgeResolved = true;

                ColorCache colors = this.colors;
                // Without any role colours the badge stays null, and callers keep their current
                // background.
                if (colors != null && colors.hasColors) {
                    // Badge colour comes from the user's role; otherwise the default drawable is used.
                    CompanyUser user = !StringUtils.isBlank(userId) ?
                            DatabaseManager.queryOne(AppBootstrap.appContext,
                                    CompanyUser.class, "Id=?", userId, null) : null;

                    String roleId = user != null ? user.roleId : null;

                    // Users with no role, or whose role has no colour, get the shared grey
                    // default.
                    ShapeDrawable value = colors.defaultDrawable;

                    if (!StringUtils.isBlank(roleId) && colors.colorByName.containsKey(roleId)) {
                        // drawableCache gives all participants with the same role one shared
                        // drawable. A role colour of 0x336699 is ORed to 0xFF336699, forcing full
                        // opacity.
                        if (colors.drawableCache.containsKey(roleId)) {
                            value = colors.drawableCache.get(roleId);
                        } else {
                            Integer color = colors.colorByName.get(roleId);
                            if (color != null) {
                                value = new ShapeDrawable(new OvalShape());
                                value.getPaint().setColor(color | 0xFF000000);
                            }

                            colors.drawableCache.put(roleId, value);
                        }
                    }

                    this.badge = value;
                }
            }

            return badge;
        }

        @Override
        public final int compareTo(Object object) {
            // A null name on either side compares as an empty string. String.compareTo compares by
            // character code, so "Zed" sorts before "bob".
            Participant participant = (Participant) object;
            String own = name != null ? name : "";
            String other = participant.name != null ? participant.name : "";
            return own.compareTo(other);
        }

        /**
         * Set from the entry's code and used as the CompanyUser Id in getBadge.
         */
        public String userId;
    }

    public static final class ParticipantAdapter extends BaseAdapter {
        public final ArrayList<Participant> participants = new ArrayList<Participant>();
        public final ArrayList<ParticipantItem> rows = new ArrayList<ParticipantItem>();

        public static final class ParticipantItem {
            public Participant participant;
        }

        @Override
        public final int getCount() {
            // This counts rows, not participants; updateParticipants keeps the two lists the same
            // length.
            return rows.size();
        }

        @Override
        public final Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ParticipantItem item = (ParticipantItem) getItem(position);

            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.ml_ptt_participant, parent, false);
            }

            if (convertView != null) {
                TextView badgeView = (TextView) convertView.findViewById(R.id.ppi_badge);
                TextView nameView = (TextView) convertView.findViewById(R.id.ppi_name);

                Participant participant = item.participant;

                // A null badge leaves the view's background as it is, the same rule updateChannel
                // follows.
                ShapeDrawable drawable = participant.getBadge();
                if (drawable != null) {
                    badgeView.setBackground(drawable);
                }

                badgeView.setText(participant.initials);
                nameView.setText(participant.name);
            }

            return convertView;
        }
    }

    /**
     * One cache per screen, created in onCreate and handed to every Participant.
     */
    public ColorCache colorCache;

    public static final class ColorCache {
        public final HashMap<String, Integer> colorByName = new HashMap();
        public final HashMap<String, ShapeDrawable> drawableCache = new HashMap();
        public final boolean hasColors;
        public final ShapeDrawable defaultDrawable;

        public ColorCache() {
            super();

            // Only roles whose GsocColor is set are loaded, keyed by role id. The extra null check
            // skips any that still come back null.
            ArrayList<Role> list = (ArrayList<Role>) DatabaseManager.queryAllWith(AppBootstrap.appContext,
                    Role.class, "GsocColor IS NOT NULL", null, null);

            for (Role role : list) {
                if (role.gsocColor != null) {
                    colorByName.put(role.id, role.gsocColor);
                }
            }

            // With hasColors false, getBadge skips the lookup and returns null.
            this.hasColors = !colorByName.isEmpty();
            this.defaultDrawable = new ShapeDrawable(new OvalShape());
            // Opaque grey fallback for users whose role has no colour.
            this.defaultDrawable.getPaint().setColor(0xFF9AA0AB);
        }
    }
}
