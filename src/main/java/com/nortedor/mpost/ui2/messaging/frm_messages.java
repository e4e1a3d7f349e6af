/*
 * Shows the user's inbox and sent messages in one list with two tabs, a filter panel and a compose
 * button. onCreate finds the views, attaches observers and click listeners, and ends by selecting
 * the inbox tab. selectTab swaps the adapter to the chosen tab's cached list, or asks the view
 * model to load that list when nothing is cached yet. The filter panel opens through
 * onPttStateChanged, which copies the view model's sort and filter fields into the controls, and
 * closes through toggleFilterPanel, which copies them back only when confirmed. Results from child
 * screens and MESSAGE_CHANGE broadcasts start reloads and set needsRefresh.
 */
package com.nortedor.mpost.ui2.messaging;

import app.sync.FormSyncHelper;
import app.sync.TranslationManager;

import app.util.StringUtils;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.TagIndexer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.nortedor.mpost.R;

import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.messages.ClickHandler;
import app.messages.MessagesViewModel;
import app.messaging.list.MessageListAdapter;
import app.messaging.list.MessageListClickListener;
import app.messaging.list.MessageObserver;
import app.messaging.list.UndoCallback;
import app.ui2.SettingsHolder;
import ui.list.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class frm_messages extends StatusBarActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Tab index used by selectTab: 1 is the inbox and 2 the sent list. This is the tab onCreate
     * opens.
     */
    public static final int DEFAULT_TAB = 1;
    /**
     * Starts false in onCreate. It is set to true whenever a reload is started from a child-screen
     * result or from a change broadcast.
     */
    public boolean needsRefresh;
    public View sentTab;
    public View emptyView;
    public SettingsHolder binding;
    public MessagesViewModel viewModel;
    public MessageListAdapter adapter;
    public RecyclerView messageList;
    public FloatingActionButton composeButton;
    public View loadingView;
    public CoordinatorLayout snackbarParent;

    /**
     * Starts at 0, which matches neither tab, so the first selectTab(1) call always passes the
     * change check.
     */
    public int currentTab;
    public View inboxTab;

    /**
     * Registered in onCreate and unregistered in onDestroy, which then sets this field back to
     * null.
     */
    public com.nortedor.mpost.ui2.messaging.frm_messages.MessageChangeReceiver changeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_messages);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_messages);

        inboxTab = findViewById(R.id.messages_tab_list);
        sentTab = findViewById(R.id.messages_tab_sent);
        messageList = (RecyclerView) findViewById(R.id.messages_card);
        composeButton = findViewById(R.id.messages_button_compose);
        emptyView = findViewById(R.id.messages_image_empty);
        snackbarParent = findViewById(R.id.activity_messages_root);
        loadingView = findViewById(R.id.messages_container_loading);
        needsRefresh = false;

        viewModel = new ViewModelProvider(this).get(MessagesViewModel.class);
        binding = new SettingsHolder(findViewById(R.id.popup));

        adapter = new MessageListAdapter(this);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageList.setAdapter(adapter);

        setTimerIconVisibility(View.VISIBLE);
        setTimerIcon(R.drawable.ic_action_filter);
        timerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = (int) DeviceUtils.dpToPx(10f, this);
        timerIcon.setPadding(0, padding, 0, padding);
        if (FormSyncHelper.hasRight("MESSAGE_WRITE"))
            composeButton.show();
        else
            composeButton.hide();

        // Cancels the new-message notification posted under the id that TagIndexer derives from
        // this tag, so opening the list dismisses it. Nothing is cancelled when the service lookup
        // returns null.
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            int messageTag = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.NEW_MESSAGE");
            manager.cancel(messageTag);
        }

        // IDLE_CLOSE_DELAY comes from persistent config and reads as 0 when unset. The value is
        // handed to the base class countdown.
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));

        // The receiver is kept in a field so onDestroy can unregister this same instance.
        changeReceiver = new MessageChangeReceiver();
        StringUtils.registerReceiver(this, "Broadcast.MESSAGE_CHANGE", changeReceiver);

        // Observe LiveData from ViewModel
        viewModel.inboxItems.observe(this, new MessageObserver(this, 0));

        viewModel.sentItems.observe(this, new MessageObserver(this, 3));

        viewModel.filterToggle.observe(this, new MessageObserver(this, 4));

        viewModel.currentItem.observe(this, new MessageObserver(this, 5));
        viewModel.selectedItemChanged.observe(this, new MessageObserver(this, 6));

        viewModel.isBusy.observe(this, new MessageObserver(this, 7));

        viewModel.isSentLoading.observe(this, new MessageObserver(this, 8));

        viewModel.searchQuery.observe(this, new MessageObserver(this, 1));

        binding.booleanState.observe(this, new MessageObserver(this, 2));

        binding.panel.setOnClickListener(new MessageListClickListener(this, 0));
        // At creation the first radio starts checked. onPttStateChanged later resets both radios
        // from viewModel.sortDescending.
        binding.firstRadio.setChecked(true);
        binding.secondRadio.setChecked(false);
        inboxTab.setOnClickListener(new MessageListClickListener(this, 1));
        composeButton.setOnClickListener(new MessageListClickListener(this, 2));
        sentTab.setOnClickListener(new MessageListClickListener(this, 3));

        Bundle extras = savedExtras;
        // selectOnLoad is true only when the extras exist and CanAutoSelect is true. Missing
        // extras or a missing key both give false.
        viewModel.selectOnLoad = (extras != null) && extras.getBoolean("CanAutoSelect", false);

        // currentTab is still 0 here, so this call always proceeds and shows the inbox.
        selectTab(DEFAULT_TAB);
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it marks the tab views and takes
     * the chosen tab's cached list. If no list is cached it starts a load and leaves the adapter's
     * items untouched. Example: selecting 2 before any sent data sets currentTab to 2 and calls
     * loadSent, while updateEmptyView still reads the inbox items in the adapter. Any index other
     * than 1 or 2 selects neither view and leaves the list alone.
     */
    public final void selectTab(int tabIndex) {
        if (currentTab != tabIndex) {

            currentTab = tabIndex;
            inboxTab.setSelected(tabIndex == 1);
            sentTab.setSelected(tabIndex == 2);

            messageList.smoothScrollBy(0, 0);

            List<MessageItem> listItems = null;
            switch (tabIndex) {
                case 1:
                    listItems = viewModel.inboxItems.getValue();
                    if (listItems == null)
                        viewModel.loadInbox();
                    break;
                case 2:
                    listItems = viewModel.sentItems.getValue();
                    if (listItems == null)
                        viewModel.loadSent();
                    break;
            }

            if (listItems != null) {
                adapter.setItems(listItems);

                // Jumps back to the top so the new list does not keep the previous tab's scroll
                // offset.
                messageList.scrollToPosition(0);
            }

            updateEmptyView();
        }
    }

    @Override
    public final void onPttStateChanged() {

        boolean sorted = viewModel.sortDescending;
        boolean starred = viewModel.filterStarred;
        boolean important = viewModel.filterImportant;

        binding.booleanState.setValue(false);

        // The two radios are set as opposites, so exactly one is checked. sortDescending true
        // checks the first radio, and false checks the second.
        binding.firstRadio.setChecked(sorted);
        // jumpDrawablesToCurrentState skips the check animation, so each control already shows its
        // state when the panel appears.
        binding.firstRadio.jumpDrawablesToCurrentState();
        binding.secondRadio.setChecked(!sorted);
        binding.secondRadio.jumpDrawablesToCurrentState();

        binding.firstCheck.setChecked(starred);
        binding.firstCheck.jumpDrawablesToCurrentState();
        binding.secondCheck.setChecked(important);
        binding.secondCheck.jumpDrawablesToCurrentState();

        binding.view.setVisibility(View.VISIBLE);

        // The filter icon and compose button stay hidden while the panel is open;
        // toggleFilterPanel shows them again, the compose button only with MESSAGE_WRITE.
        setTimerIconVisibility(View.GONE);
        composeButton.hide();
    }

    @Override
    public final void onPopupClick(View v) {

        // While the filter panel is open, a popup click closes it without applying the choices.
        // Otherwise it leaves the screen.
        if (binding.view.getVisibility() == View.VISIBLE)
            toggleFilterPanel(false);
        else
            finish();
    }

    @Override
    public final void onBackPressed() {

        // Same rule as onPopupClick: back first closes an open filter panel, discarding its
        // choices, and only finishes when the panel is hidden.
        if (binding.view.getVisibility() == View.VISIBLE)
            toggleFilterPanel(false);
        else
            finish();
    }

    /**
     * With confirm true, it copies the controls into the view model and reloads the inbox before
     * closing. sortDescending comes from firstRadio alone, and the sent list is not reloaded. The
     * snackbar gets an empty action name and a null handler, so it shows no action button.
     */
    public final void toggleFilterPanel(boolean confirm) {

        if (confirm) {

            viewModel.sortDescending = binding.firstRadio.isChecked();
            viewModel.filterStarred = binding.firstCheck.isChecked();
            viewModel.filterImportant = binding.secondCheck.isChecked();
            viewModel.loadInbox();
            showSnackbar(TranslationManager.getTranslation(StringIds.mpost_messages_filter_applied), "", null, null);
        }
        setTimerIconVisibility(View.VISIBLE);
        binding.view.setVisibility(View.GONE);
        // Without MESSAGE_WRITE the compose button stays hidden, as onPttStateChanged left it.
        if (FormSyncHelper.hasRight("MESSAGE_WRITE"))
            composeButton.show();
    }

    public final void updateEmptyView() {

        // Reads the adapter's current items, so it is only accurate after the items change.
        // selectTab calls it after setItems.
        emptyView.setVisibility(adapter.items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a long snackbar inside snackbarParent. The action is attached only when both its name
     * and handler are non-null. undoCallback, when given, is registered as a snackbar callback.
     */
    public final void showSnackbar(String message, String actionName, ClickHandler action, UndoCallback undoCallback) {

        com.google.android.material.snackbar.Snackbar snackbar =
                com.google.android.material.snackbar.Snackbar.make(snackbarParent,
                        message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);

        if (actionName != null && action != null)
            snackbar.setAction(actionName, action);

        if (undoCallback != null) {
            snackbar.addCallback(undoCallback);
        }

        snackbar.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is handled whatever the resultCode, and a null data Intent does nothing. A
        // non-empty DeleteMessageId selects that item in the view model. Any other result marks
        // needsRefresh and reloads the inbox.
        if(requestCode == 3) {
            if (data != null) {
                String deletedId = data.getStringExtra("DeleteMessageId");

                if (deletedId != null && !deletedId.isEmpty())
                    viewModel.selectItem(deletedId);
                else {
                    needsRefresh = true;
                    viewModel.loadInbox();
                }
            }
        }
        else if(requestCode == 17 && resultCode == RESULT_OK) {
            showSnackbar(TranslationManager.getTranslation(StringIds.mpost_messages_message_sent), null, null, null);
            needsRefresh = true;
            viewModel.loadSent();
        }
    }

    @Override
    public final void onDestroy() {
        // The null check and the reset make a second call skip the unregister. Unregistering
        // happens before super.onDestroy.
        if (changeReceiver != null) {
            StringUtils.unregisterReceiver(this, changeReceiver);
            changeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it reaches this activity's view model. On a matching action it reloads
     * both lists, because a change may touch either of them.
     */
    public final class MessageChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.matchesAction(intent, "Broadcast.MESSAGE_CHANGE")) {
                frm_messages.this.needsRefresh = true;
                frm_messages.this.viewModel.loadInbox();
                frm_messages.this.viewModel.loadSent();
            }
        }
    }
}
