/*
 * A single editor-action listener is shared by many screens. The action code picks the screen, and
 * target is cast to that screen's class, so a code paired with the wrong target throws
 * ClassCastException. Most cases react to IME Done or a hardware Enter key; several also react to
 * Next. On a match they drop focus and hide the keyboard, and a few also submit, confirm or
 * select. Returning false leaves the action unhandled so the system can apply its default, such as
 * moving focus on Next.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.frm_bunch_main;
import com.nortedor.mpost.ui2.frm_change_password;
import com.nortedor.mpost.ui2.frm_event_field_list;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_lock_main;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_person_add;
import com.nortedor.mpost.ui2.frm_person_select;
import com.nortedor.mpost.ui2.frm_register_device;
import com.nortedor.mpost.ui2.frm_register_pending_add;
import com.nortedor.mpost.ui2.frm_signon;
import com.nortedor.mpost.ui2.frm_visitor_main;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;

import java.util.List;

import app.messages.MessagesViewModel;
import app.util.DeviceUtils;
import ui.list.MessageItem;

public final class EditorActionDispatcher implements android.widget.TextView.OnEditorActionListener {
  public final int action;
  public final Object target;

  public EditorActionDispatcher(int action, Object target) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Starts as handled; each case either returns false outright or clears this flag when the
    // action is not one it reacts to.
    boolean consumed = true;

    switch (action) {
      case 0:
      {
          // Bunch list search: Done or Enter only closes the keyboard, since the list is refreshed
          // elsewhere.
          frm_bunch_main screen = (frm_bunch_main) target;
          // event is null for soft-keyboard actions, hence the null check.
          if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            DeviceUtils.hideKeyboard(screen, screen.searchField);
            screen.searchField.clearFocus();
          } else {
            return false;
          }
          return consumed;
      }
      case 1:
      {
          frm_change_password screen = (frm_change_password) target;
          if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Submits while the keyboard stays open; Next is not handled here, so it falls back to
            // the default focus move.
            screen.submit();
          } else {
            return false;
          }

          return consumed;
      }
      case 2:
      {
          // Field list search, handled the same way as the bunch list.
          frm_event_field_list screen = (frm_event_field_list) target;
          if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            
            DeviceUtils.hideKeyboard(screen, screen.searchField);
            screen.searchField.clearFocus();
          } else {
            return false;
          }
          return consumed;
      }
      case 3:
      {
          // Here target is a list holder rather than a screen; the field that raised the action is
          // passed on as view.
          frm_event_main.EventMainHolder holder = (frm_event_main.EventMainHolder) target;
          // Next only hides the keyboard. Done commits the value of the field that raised it, and
          // anything else is not consumed.
          if (actionId == EditorInfo.IME_ACTION_NEXT) {
            DeviceUtils.hideKeyboard(holder.activity, view);
          } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            holder.commitValue(view);
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 4:
      {
          frm_lock_main screen = (frm_lock_main) target;
          // Lock screen search uses searchBox rather than searchField.
          if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            DeviceUtils.hideKeyboard(screen, screen.searchBox);
            screen.searchBox.clearFocus();
          } else {
            return false;
          }
          return consumed;
      }
      case 5:
      {
          frm_pending_events screen = (frm_pending_events) target;
          // Here Next also closes the search, along with Done and Enter.
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.searchBox.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.searchBox);
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 6:
      {
          frm_person_add screen = (frm_person_add) target;
          if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Acts on the field that raised the action rather than a fixed field.
            view.clearFocus();
            DeviceUtils.hideKeyboard(screen, view);
            // Only the company field returns the result, so Done on any other field just closes
            // the keyboard.
            if (view == screen.companyInput) {
                screen.returnResult();
            }
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 7:
      {
          frm_person_select screen = (frm_person_select) target;
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.searchInput.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.searchInput);
            // Confirms even on Next, after focus and the keyboard are gone.
            screen.confirmSelection();
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 8:
      {
          frm_register_device screen = (frm_register_device) target;
          // Device name entry closes on Next as well as Done and Enter.
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.deviceNameField.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.deviceNameField);
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 9:
      {
          frm_register_pending_add screen = (frm_register_pending_add) target;
          // Same handling as device registration, on the pending-add input.
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.inputField.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.inputField);
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 10:
      {
          frm_signon screen = (frm_signon) target;
          if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Submits on Done or Enter; Next is left to the default.
            screen.submitCredentials();
          } else {
            return false;
          }

          return consumed;
      }
      case 11:
      {
          frm_visitor_main screen = (frm_visitor_main) target;
          // Visitor search, same as the bunch list.
          if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            DeviceUtils.hideKeyboard(screen, screen.searchField);
            screen.searchField.clearFocus();
          } else {
            return false;
          }

          return consumed;
      }
      case 12:
      {
          frm_campaign screen = (frm_campaign) target;
          // Campaign list search closes on Next, Done or Enter.
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.searchField.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.searchField);
          } else {
            consumed = false;
          }

          return consumed;
      }
      case 13:
      {
          frm_campaign_details screen = (frm_campaign_details) target;
          // Campaign details search, same as the campaign list.
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.searchInput.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.searchInput);
          } else {
            consumed = false;
          }

          return consumed;
      }
      default:
      {
          // Any code not listed above lands here, so target must be the messages search screen.
          frm_messages_search screen = (frm_messages_search) target;
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            screen.searchEdit.clearFocus();
            DeviceUtils.hideKeyboard(screen, screen.searchEdit);
            // When the adapter shows exactly one item, the first entry of the view model's inbox
            // list becomes current; a null or empty inbox leaves it unchanged.
            if (screen.adapter.items.size() == 1) {
                MessagesViewModel vm = screen.viewModel;
                List<MessageItem> items = vm.inboxItems.getValue();
                if (!(items == null || items.isEmpty())) {
                    vm.currentItem.setValue(items.get(0));
                }
            }
          } else {
            consumed = false;
          }

          return consumed;
      }
    }
  }
}
