/*
 * Handles clicks on the add-tour screen by actionId: popup handling, saving the tour, requesting
 * BLE permissions, or opening the barcode scanner. Saving copies the typed name and each collected
 * stop into a CreateCourseQAE, queues it through MPostHelper.requestUpload, shows a success toast
 * and closes the screen with RESULT_OK.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.sync.TranslationManager;
import app.view.ViewInflater;
import app.util.DataStore;

import com.nortedor.mpost.queued.action.CreateCourseQAE;
import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_add_tour;

import java.util.ArrayList;

public final class AddTourClickListener implements View.OnClickListener {
    public final frm_add_tour addTourScreen;
    public final int actionId;

    public AddTourClickListener(frm_add_tour addTourScreen, int actionId) {
        this.actionId = actionId;
        this.addTourScreen = addTourScreen;
    }

    @Override
    public void onClick(View view) {
        frm_add_tour screen = addTourScreen;
        switch (actionId) {
            case 0:
                screen.onPopupClick(view);
                return;
            case 1: {
                // A null result is treated like an empty name, so an unnamed tour is rejected with
                // a toast and the screen stays open.
                String inputText = ViewInflater.getText(screen.tourNameInput);
                if (inputText == null) {
                    inputText = "";
                }
                if (inputText.length() == 0) {
                    Toast.makeText(screen, TranslationManager.getTranslation(StringIds.mpost_course_add_must_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // The name is read again straight from the input view and stored on tourData
                // before the request is built.
                String typedName = screen.tourNameInput.getText().toString();
                screen.tourData.name = typedName;
                CreateCourseQAE courseQAE = new CreateCourseQAE();
                courseQAE.name = screen.tourData.name;
                ArrayList<DataStore.Plan> targetList = courseQAE.items;
                // Clearing first means the request holds only the screen's stops, in their order;
                // with no stops, an empty course is still queued.
                targetList.clear();
                for (com.nortedor.mpost.ui2.frm_add_tour.TourStop stop : screen.tourData.stops) {
                    DataStore.Plan plan = new DataStore.Plan();
                    plan.reference = stop.reference;
                    plan.label = stop.label;
                    plan.technology = stop.technology;
                    targetList.add(plan);
                }
                MPostHelper.requestUpload(courseQAE);
                Toast.makeText(screen, TranslationManager.getTranslation(StringIds.mpost_course_add_successfull), Toast.LENGTH_LONG).show();
                // RESULT_OK tells the calling activity that a course was queued.
                screen.setResult(Activity.RESULT_OK);
                screen.finish();
                return;
            }
            case 2: {
                screen.requestBlePermissions();
                return;
            }
            default: {
                // Unlike on the add-tag screen, no pending task blocks this scanner launch;
                // request code 2 identifies the result.
                Intent intent = new Intent(screen, frm_barcode.class);
                intent.putExtra("ScanQrCodeTfID", true);
                intent.putExtra("Scan1DBarcodes", true);
                screen.startActivityForResult(intent, 2);
            }
        }
    }
}
