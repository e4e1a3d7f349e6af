/*
 * Screen that shows, captures or replaces one photo and writes it, with a personal-data flag taken
 * from a checkbox, back to exactly one target. onCreate picks that target from the extras in a
 * fixed order (a serialized holder, a strip record, a report, a task step, then an event field)
 * and loads any existing picture. With no picture and an unlocked screen, it prompts for a source:
 * showPictureSourceDialog leads to launchCamera, and onActivityResult decodes the result into the
 * shared bitmap field. savePicture then writes the bitmap using the same branch order, and
 * saveAndFinish returns the result to the caller. onSaveInstanceState writes the pending file
 * path, holder bytes, flags and checkbox state under the keys onCreate reads back.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.ItemAction;
import app.sync.KeyedMutex;
import app.sync.ReportManager;
import app.sync.SubscriptionFeatures;
import app.sync.TranslationManager;

import app.model2.Answer;
import app.model2.Attachment;
import app.model2.CachedBitmap;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FieldValueBase;
import app.model2.FormItem;
import app.model2.InspectionItem;
import app.model2.PhotoItem;
import app.model2.Report;
import app.model2.Task;

import app.model4.FileRecord;
import app.model4.TaskStep;

import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.ids.StringIds;
import app.audio.ChannelCallback;
import app.bus.MPostHelper;
import app.listeners.ActionDialogListener;
import app.listeners.IconArrayAdapter;
import app.listeners.MediaPhotoCancelListener;
import app.listeners.MediaPhotoAction;
import app.listeners.MediaPhotoClickListener;
import app.listeners.StatusBarActivity;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.SendTourCheckpointReportQAE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class frm_media_photo extends StatusBarActivity {
	public static final int CAMERA_REQUEST = 0;

	public CheckBox gdprCheckBox;
	public View gdprNoticeView;
	public View captureButton;
	public View removeButton;
	public ImageView pictureView;

	/**
	 * Picture currently shown and saved; null means there is no picture, and savePicture writes
	 * null to the target as well.
	 */
	public Bitmap bitmap;
	/**
	 * Set to true once a new picture is decoded; saveAndFinish only sets RESULT_OK when this is
	 * true, and the event branch of savePicture calls clearValue when it is true.
	 */
	public boolean updated;
	public boolean isLocked;

	public int maxWidth;
	public int maxHeight;
	public boolean autoCloseAfterPicture;
	/**
	 * Absolute path of the temp file the camera writes to; it is non-empty only while a capture is
	 * pending and is cleared after the file is decoded.
	 */
	public String pictureFilename;
	/**
	 * Revoked with both read and write grant flags and then nulled, both before each camera launch
	 * and after each camera result.
	 */
	public Uri grantedPermissionUri;

	public PhotoItem reportTaskStep;
	public CachedBitmap pictureHolder;
	public InspectionItem stripChecked;
	public Report roundIncidentOccurrence;
	public EventState eventOccurrence;
	public EventSubForm eventGroup;
	public Answer eventField;
	public boolean inSignature;

	/**
	 * Builds an ACTION_IMAGE_CAPTURE intent that writes into a new temp JPEG under the cached
	 * "mPost" directory, exposed through FileProvider. The authority is package name plus
	 * ".provider", so it must match the provider declared for the app. If no app handles the
	 * intent, the screen finishes; any other exception is only logged and the screen stays open.
	 */
	public final void launchCamera() {
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File tempDir = FileCache.getOrCreateDirectory(this, "mPost");
			// The millisecond timestamp in the prefix, for example tmp_picture_1700000000000, plus
			// createTempFile's own random suffix, keeps each capture in a separate file.
			File picture = File.createTempFile("tmp_picture_" + System.currentTimeMillis(), ".jpg", tempDir);
			// Kept so onActivityResult can find and decode the file, since the camera returns no
			// image data when EXTRA_OUTPUT is set.
			pictureFilename = picture.getAbsolutePath();
			String authority = getPackageName() + ".provider";
			Uri pictureUri = FileProvider.getUriForFile(this, authority, picture);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

			if (grantedPermissionUri != null) {
				revokeUriPermission(grantedPermissionUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				grantedPermissionUri = null;
			}

			try {
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			} catch (ActivityNotFoundException ex) {
				finish();
			}
		} catch (Exception ex) {
			AppBootstrap.getLogger().warning(ex.toString());
		}
	}

	public final void showPictureSourceDialog() {
		// With the gallery setting on, a two-item dialog is shown whose item texts and icons are
		// parallel arrays, so index 0 and index 1 must stay aligned. Without the setting, the
		// camera opens directly, but only when requestPermission returns true.
		if (ServiceLocator.persistentConfig.hasKey(this, "ALLOW_PICTURE_FROM_GALLERY")) {
			MediaPhotoAction cameraAction = new MediaPhotoAction(this, 0);
			MediaPhotoAction galleryAction = new MediaPhotoAction(this, 1);
			MediaPhotoCancelListener onCancelAction = new MediaPhotoCancelListener(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_media_photo_origin_title));
			String[] items = new String[2];
			items[0] = TranslationManager.getTranslation(StringIds.mpost_media_photo_origin_camera);
			items[1] = TranslationManager.getTranslation(StringIds.mpost_media_photo_origin_gallery);
			Integer[] icons = new Integer[2];
			icons[0] = R.drawable.ic_photo_camera_black_18dp;
			icons[1] = R.drawable.ic_photo_gallery_black_18dp;
			builder.setOnCancelListener(onCancelAction);
			ActionDialogListener buttonListener = new ActionDialogListener(cameraAction, galleryAction);
			builder.setAdapter(new IconArrayAdapter(this, items, icons), buttonListener);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if (DeviceUtils.Permissions.requestPermission(this, Manifest.permission.CAMERA)) {
			launchCamera();
		}
	}

	/**
	 * Writes bitmap and the checkbox state into whichever target onCreate resolved, checking them
	 * in the same order onCreate uses, so only one branch applies. isFinished is true only when
	 * called from saveAndFinish; it gates the upload request and the ItemAction.Start argument.
	 */
	public final void savePicture(boolean isFinished) {
		if (pictureHolder != null) {
			pictureHolder.setBitmap(bitmap);
			pictureHolder.hasData = gdprCheckBox.isChecked();
		} else if (stripChecked != null) {
			String stripCheckedId = stripChecked.getRecordKey();
			// Reload the item under a per-id lock so concurrent updates are not lost
			Object lock = KeyedMutex.acquire("StripChecked", stripCheckedId);
			try {
				synchronized (lock) {
					// Replaces the field with a fresh copy loaded by id, so the save starts from
					// the stored state rather than the copy read in onCreate.
					stripChecked = (InspectionItem) MPostHelper.instantiateWithString(InspectionItem.class, stripCheckedId);
					if (stripChecked != null) {
						Attachment file = stripChecked.getPhotoSet();
						file.setBitmap(bitmap);
						file.setFlagged(gdprCheckBox.isChecked());
						stripChecked.save();

						// The upload is queued only on the final save, and only when getSequence
						// is not 5.
						if (isFinished && stripChecked.getSequence() != 5) {
							MPostHelper.requestUpload((new SendTourCheckpointReportQAE(stripCheckedId)));
						}
					}
				}
			} finally {
				// Released in finally so that an exception from save or the upload request cannot
				// leave the key held.
				KeyedMutex.release("StripChecked", stripCheckedId);
			}
		} else if (roundIncidentOccurrence != null) {
			Attachment file = roundIncidentOccurrence.getPhotoSet();
			file.setBitmap(bitmap);
			file.setFlagged(gdprCheckBox.isChecked());
			roundIncidentOccurrence.save();
		} else if (reportTaskStep != null) {
			Attachment file = reportTaskStep.getPhotoElement();
			file.setBitmap(bitmap);
			file.setFlagged(gdprCheckBox.isChecked());
			reportTaskStep.savePhoto();

			// Sets startDate and syncs only when the fill state is 0, and passes ItemAction.Start
			// only on the final save.
			if (reportTaskStep.getFillState() == 0) {
				((TaskStep) reportTaskStep.entity).startDate = StringUtils.getCurrentDate(this);
				reportTaskStep.sync(isFinished ? ItemAction.Start : null, false);
			}
		} else {
			// Chooses the signature element or the value element with the same inSignature test
			// onCreate used when loading the picture.
			Attachment file = inSignature ? eventField.getSignatureElement() : eventField.getValueElement();
			file.setBitmap(bitmap);
			file.setFlagged(gdprCheckBox.isChecked());

			// A field with no record key has not been stored yet, so it is added to the group's
			// value list only when there is a picture to keep.
			if (bitmap != null && StringUtils.isNullOrEmpty(eventField.getRecordKey())) {
				eventOccurrence.getValues(eventGroup).add(eventField);
			}

			if (updated) {
				eventField.clearValue();
			}

			eventField.save();
			// After saving, a field left empty and not present is removed from the list and
			// deleted; for example, removing the photo from a new field leaves no stored value
			// behind.
			if (eventField.isEmpty() && !eventField.isPresent()) {
				eventOccurrence.getValues(eventGroup).remove(eventField);
				eventField.delete();
			}
		}
	}

	/**
	 * Saves with isFinished true before finishing. For a holder target, the caller gets the
	 * holder's serialized bytes under "PictureHolder", the same key onCreate reads. When updated
	 * is false, setResult is never called, so the caller sees Android's default RESULT_CANCELED.
	 */
	public final void saveAndFinish() {
		savePicture(true);

		if (updated) {
			Intent result = null;
			if (pictureHolder != null) {
				result = new Intent();
				byte[] bytes = pictureHolder.toBytes();
				result.putExtra("PictureHolder", bytes);
			}
			setResult(Activity.RESULT_OK, result);
		}
		finish();
	}

	@Override
	public final void onPopupClick(View v) {
		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result closes the screen only when no picture is shown; an
		// existing picture keeps the screen open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CAMERA_REQUEST: {
					File file;
					try {
						// pictureFilename is a plain absolute path with no scheme, so getPath
						// returns it unchanged; for example "/d/tmp_picture_1.jpg" gives the same
						// string.
						Uri uri = Uri.parse(pictureFilename);
						file = new File(uri.getPath());
					} catch (Exception e) {
						AppBootstrap.getLogger().warning(e.toString());
						file = null;
					}
					if (file != null && file.exists()) {
						// Decodes within maxWidth by maxHeight. The temp file is then deleted and
						// the path cleared, so onSaveInstanceState stops saving a path that no
						// longer exists.
						bitmap = BitmapUtils.decodeFile(file, maxWidth, maxHeight);
						pictureFilename = null;
						file.delete();
						if (bitmap != null) pictureView.setImageBitmap(bitmap);
						// Each new picture starts unflagged, whatever flag the previous picture
						// had.
						gdprCheckBox.setChecked(false);
						updated = true;

						// Up to API 28, when the setting is on, delete files written to DCIM/Camera in the last 5 seconds
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
							if (ServiceLocator.persistentConfig.hasKey(this, "CLEAR_PICTURE_AFTER_CAPTURE")) {
								// The cleanup is skipped unless the permission is granted.
								if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
									File cameraDir = null;
									String state = Environment.getExternalStorageState();
									if (Environment.MEDIA_MOUNTED.equals(state)) {
										File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
										String path = StringUtils.join(dir.getPath(), "Camera", "/");
										cameraDir = new File(path);
										if (!cameraDir.exists() || !cameraDir.isDirectory()) cameraDir = null;
									}
									File[] list = cameraDir != null ? cameraDir.listFiles() : null;
									if (list != null) {
										// The cutoff is 5000 ms before now; for example, with now
										// at 100000 every file in DCIM/Camera modified after 95000
										// is deleted, whichever app wrote it.
										long checkDate = (new Date().getTime() - 5000L);
										for (File entry : list) {
											if (entry.isFile() && entry.lastModified() > checkDate) entry.delete();
										}
									}
								}
							}
						}

						// Without auto-close, the picture is still saved at once with isFinished
						// false, which skips the upload request and the Start action.
						if (autoCloseAfterPicture) {
							saveAndFinish();
						} else {
							savePicture(false);
						}
					}

					if (grantedPermissionUri != null) {
						revokeUriPermission(grantedPermissionUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						grantedPermissionUri = null;
					}
				} break;
				// This result carries a content URI in data; it is decoded through the content
				// resolver within the same size limits. Any exception is swallowed, so a failure
				// can leave the state partly updated.
				case 1: {
					try {
						Uri uri = data.getData();
						ContentResolver cr = this.getContentResolver();
						ChannelCallback callback = new ChannelCallback(cr, 1, uri);
						bitmap = BitmapUtils.decodeSampled(callback, maxWidth, maxHeight);
						if (bitmap != null) pictureView.setImageBitmap(bitmap);
						gdprCheckBox.setChecked(false);
						updated = true;

						if (autoCloseAfterPicture) {
							saveAndFinish();
						} else {
							savePicture(false);
						}
					} catch (Exception ignored) {}
				} break;
			}
		} else if (bitmap == null) {
			finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.frm_event_camera);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_event_camera_title);

		featureFlags.reset();

		captureButton = findViewById(R.id.taMediaCaptureButton);
		View galleryButton = findViewById(R.id.taMediaGalleryButton);
		removeButton = findViewById(R.id.taMediaRemoveButton);
		View doneButton = findViewById(R.id.done);
		View cancelButton = findViewById(R.id.cancel);
		gdprNoticeView = findViewById(R.id.privacy_overlay);
		gdprCheckBox = (CheckBox) findViewById(R.id.media_gdpr_check);
		pictureView = (ImageView) findViewById(R.id.pantalla);

		cancelButton.setOnClickListener(new MediaPhotoClickListener(this, 0));
		doneButton.setOnClickListener(new MediaPhotoClickListener(this, 1));
		removeButton.setOnClickListener(new MediaPhotoClickListener(this, 2));
		captureButton.setOnClickListener(new MediaPhotoClickListener(this, 3));

		PackageManager pm = getPackageManager();
		// Devices without a camera close the screen before any extras are read, so no target is
		// loaded.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			finish();
			return;
		}

		Bundle args = savedExtras;
		// Extras can override the size limits; otherwise the subscription's maximum picture width
		// and height apply.
		maxWidth = args.getInt("MaxWidth", SubscriptionFeatures.getMaxPictureWidth(this));
		maxHeight = args.getInt("MaxHeight", SubscriptionFeatures.getMaxPictureHeight(this));
		isLocked = args.getBoolean("IsLocked");
		updated = args.getBoolean("Updated", false);
		autoCloseAfterPicture = args.getBoolean("AutoCloseAfterPicture", false);
		pictureFilename = args.getString("PictureFilename");

		pictureHolder = null;
		byte[] pictureBytes = args.getByteArray("PictureHolder");
		try {
			// If deserialization throws an IOException, pictureHolder stays null and the chain
			// below searches for a stored record instead.
			pictureHolder = CachedBitmap.fromBytes(pictureBytes);
		} catch (IOException ignored) {}

		Attachment file = null;
		if (pictureHolder != null) {
			bitmap = pictureHolder.getBitmap();
		} else {
			String stripCheckedId = args.getString("StripCheckedId");
			stripChecked = stripCheckedId != null ? (InspectionItem) MPostHelper.instantiateWithString(InspectionItem.class, stripCheckedId) : null;
			if (stripChecked != null) {
				file = stripChecked.getPhotoSet();
			} else {
				String roundIncidentOccurrenceId = args.getString("RoundIncidentOccurrenceId");
				roundIncidentOccurrence = roundIncidentOccurrenceId != null ? (Report) MPostHelper.instantiateWithString(Report.class, roundIncidentOccurrenceId) : null;
				if (roundIncidentOccurrence != null) {
					file = roundIncidentOccurrence.getPhotoSet();
				} else {
					String taskId = args.getString("TaskId");
					String taskPhotoId = args.getString("ReportTaskStepId");
					Task task = !StringUtils.isNullOrEmpty(taskId) ? (Task) MPostHelper.instantiateWithString(Task.class, taskId) : null;
					FieldValueBase step = null;
					if (task != null) {
						ArrayList<FieldValueBase> steps = task.getSteps();
						// A null id is replaced so the equals call cannot throw; the loop takes
						// the first step whose record key matches.
						if (taskPhotoId == null) taskPhotoId = "";
						for (FieldValueBase entry : steps) {
							if (taskPhotoId.equals(entry.getRecordKey())) {
								step = entry;
								break;
							}
						}
					}
					// A matching step that is not a PhotoItem is ignored, and lookup falls through
					// to the event field.
					reportTaskStep = step instanceof PhotoItem ? (PhotoItem) step : null;
					if (reportTaskStep != null) {
						file = reportTaskStep.getPhotoElement();
					} else {
						String eventOccurrenceId = args.getString("EventOccurrenceId");
						eventOccurrence = ReportManager.openReport(eventOccurrenceId);
						// The event field is the last fallback, so if the report cannot be opened
						// there is nothing to edit and the screen closes.
						if (eventOccurrence == null) {
							finish();
							return;
						} else {
							String eventGroupId = args.getString("EventGroupId");
							eventGroup = eventOccurrence.findSubForm(eventGroupId);

							String eventFieldId = args.getString("EventFieldId");
							FormItem eventFieldDetail = EventState.findField(eventGroup, eventFieldId);
							eventField = eventOccurrence.getOrCreateValue(eventGroup, eventFieldDetail);

							inSignature = args.getBoolean("InSignature");
							file = inSignature ? eventField.getSignatureElement() : eventField.getValueElement();
						}
					}
				}
			}
			// file has been set on every path that reaches this line, because the only path that
			// leaves it null returns early.
			bitmap = file.decodeBitmap();
		}

		boolean mustFlagAsGdprPersonal;
		// The initial checkbox state comes from the saved instance first, then from the holder's
		// hasData, then from the stored file entity's extraFlag.
		if (savedInstanceState != null) {
			mustFlagAsGdprPersonal = savedInstanceState.getBoolean("IsGdprPersonal");
			grantedPermissionUri = savedInstanceState.getParcelable("GrantedPermissionUri");
		} else if (pictureHolder != null) {
			mustFlagAsGdprPersonal = pictureHolder.hasData;
		} else {
			mustFlagAsGdprPersonal = file != null && ((FileRecord) file.entity).extraFlag;
		}
		gdprCheckBox.setChecked(mustFlagAsGdprPersonal);

		boolean isGdprEnabled = ServiceLocator.persistentConfig.hasKey(this, "MUST_COMPLY_TO_GDPR");
		// A locked screen hides the capture and remove buttons and the privacy notice, and it
		// never prompts for a picture.
		gdprNoticeView.setVisibility(!isLocked && isGdprEnabled ? View.VISIBLE : View.GONE);
		captureButton.setVisibility(!isLocked ? View.VISIBLE : View.GONE);
		removeButton.setVisibility(!isLocked ? View.VISIBLE : View.GONE);

		if (bitmap != null) {
			pictureView.setImageBitmap(bitmap);
		} else if (StringUtils.isNullOrEmpty(pictureFilename) && !isLocked) {
			// Auto-close is enabled only when the GDPR setting is off, so with the notice shown
			// the screen stays open after capture and the checkbox can be set before Done.
			autoCloseAfterPicture = !isGdprEnabled;
			showPictureSourceDialog();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CAMERA_REQUEST:
				if (DeviceUtils.Permissions.allGranted(grantResults)) launchCamera();
				else finish();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is saved only while a capture is pending, so a recreated screen skips the
		// source prompt and can still decode the returned file.
		if (!StringUtils.isNullOrEmpty(pictureFilename)) {
			outState.putString("PictureFilename", pictureFilename);
		}
		if (pictureHolder != null) {
			byte[] pictureBytes = pictureHolder.toBytes();
			outState.putByteArray("PictureHolder", pictureBytes);
		}
		outState.putBoolean("Updated", updated);
		outState.putBoolean("AutoCloseAfterPicture", autoCloseAfterPicture);
		outState.putBoolean("IsGdprPersonal", gdprCheckBox.isChecked());
		outState.putParcelable("GrantedPermissionUri", grantedPermissionUri);
	}
}
