/*
 * Routes the results of background loads to the view models of several screens. The kind given at
 * construction decides what target is cast to and which LiveData gets the result, the done signal
 * or the error message. bindItem posts lists, a URL or a map, or hands a bitmap to an Observer.
 * onComplete clears a loading flag for some kinds, and onException logs errors and posts
 * translated error text for others. A target of the wrong type for its kind fails with a
 * ClassCastException.
 */
package app.messages;

import app.sync.TranslationManager;

import app.db.CursorAccessors;

import app.ids.StringIds;

import app.mission.MissionDetailViewModel;

import app.schedule.ScheduleViewModel;

import app.campaign.ui.ListViewModel;

import app.talrevan.ui.IdentifyTagViewModel;

import app.logbook2.LogbookItemsViewModel;
import app.logbook2.VideoViewModel;

import androidx.lifecycle.Observer;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TaskCallback extends CursorAccessors {

    /**
     * Kinds 0 to 6 each name one target type; any other value is treated as the video kind, whose
     * target must be a VideoViewModel.
     */
    public final int kind;
    public final Object target;

    public TaskCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void handleErrorQuietly(Exception exc) {
    }

    @Override
    public final void bindItem(Object result) {
        switch (kind) {
            case 0: {
                RecipientsViewModel ref = (RecipientsViewModel) target;
                List items = (List) result;
                ref.items.postValue(items);
                break;
            }
            case 1: {
                List list = (List) result;
                MissionDetailViewModel vm = (MissionDetailViewModel) target;
                vm.taskItems.postValue(list);
                break;
            }
            case 2: {
                Map map = (Map) result;
                ScheduleViewModel vm = (ScheduleViewModel) target;
                // Stores the map before calling loadWeek, so entriesByDate already holds the new
                // result when that call runs.
                vm.entriesByDate = map;
                vm.loadWeek(vm.weekStart);
                break;
            }
            case 3: {
                Bitmap bitmap = (Bitmap) result;
                ((Observer) target).onChanged(bitmap);
                break;
            }
            case 4: {
                List list = (List) result;
                ListViewModel vm = (ListViewModel) target;
                vm.items.postValue(list);
                break;
            }
            case 5: {
                List list = (List) result;
                IdentifyTagViewModel vm = (IdentifyTagViewModel) target;
                vm.tagList.postValue(list);
                break;
            }
            case 6: {
                List list = (List) result;
                LogbookItemsViewModel vm = (LogbookItemsViewModel) target;
                vm.items.postValue(list);
                break;
            }
            default: {
                String url = (String) result;
                VideoViewModel vm = (VideoViewModel) target;
                vm.videoUri.postValue(url);
                break;
            }
        }

    }

    @Override
    public void onComplete() {
        // Only kinds 0, 1, 2 and 5 have a loading flag to clear; kinds 3, 4, 6 and the video kind
        // return without doing anything.
        switch (kind) {
            case 0: {
                RecipientsViewModel ref = (RecipientsViewModel) target;
                ref.booleanData.postValue(false);
                break;
            }
            case 1: {
                MissionDetailViewModel vm = (MissionDetailViewModel) target;
                vm.booleanData.postValue(false);
                break;
            }
            case 2: {
                ScheduleViewModel vm = (ScheduleViewModel) target;
                vm.booleanData.postValue(false);
                break;
            }
            case 5: {
                IdentifyTagViewModel vm = (IdentifyTagViewModel) target;
                vm.booleanData.postValue(false);
                break;
            }
            default:
                return;
        }
    }

    private void handleErrorSilently(Exception e) {
    }

    @Override
    public final void onException(Exception log) {
        switch (kind) {
            // Kind 3 ignores errors entirely; kind 0 only logs them.
            case 0: {
                Log.e("LoadRecipients", "onError: ", log);
                break;
            }
            case 1: {
                MissionDetailViewModel vm = (MissionDetailViewModel) target;
                String errorMsg = TranslationManager.getTranslation(StringIds.mpost_loading_error);
                vm.stringData.postValue(errorMsg);
                Log.e("LoadMissionTaskItems", "onError: ", log);
                break;
            }
            case 2: {
                // The schedule kind shows a network error message but writes nothing to the log.
                ScheduleViewModel vm = (ScheduleViewModel) target;
                String errorMsg = TranslationManager.getTranslation(StringIds.mpost_schedule_network_error);
                vm.stringData.postValue(errorMsg);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                ListViewModel vm = (ListViewModel) target;
                String errorMsg = TranslationManager.getTranslation(StringIds.mpost_loading_error);
                vm.message.postValue(errorMsg);
                Log.e("MultiSelectorItemsTask", "onError: ", log);
                break;
            }
            case 5: {
                IdentifyTagViewModel vm = (IdentifyTagViewModel) target;
                // The tag kind publishes an empty tag list instead of an error message.
                List emptyList = new ArrayList();
                vm.tagList.postValue(emptyList);
                break;
            }
            case 6: {
                LogbookItemsViewModel vm = (LogbookItemsViewModel) target;
                Log.e("LogbookDetailsViewModel", "onError: ", log);
                // The logbook kind logs the error twice, through Log and through the standard
                // error stack trace, before posting the message.
                log.printStackTrace();
                vm.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                break;
            }
            default: {
                // Every kind not listed above ends here and posts the video URL error text.
                VideoViewModel vm = (VideoViewModel) target;
                Log.e("LogbookVideoViewModel", "onError: ", log);
                vm.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_order_show_unable_query_video_url));
                return;
            }
        }
    }
}
