/*
 * Shows one training session content record as a list and lets the user end the course, record
 * whether it was understood, write a comment and capture two signatures. onCreate loads the record
 * pair from the saved extras and stamps the start when the pair's position is 0. It then wires a
 * CourseAdapter and asks it to rebuild. The adapter derives its rows from the pair's position, the
 * focusedField label and the completed list. Shared click, focus and touch listeners find their
 * row through view tags, write values into the pair's TrainingSessionContent, call sync and
 * rebuild. Each rebuild also sets the hint and the visibility of the end and finish buttons.
 */
package com.nortedor.mpost.ui2;

import app.sync.LabelProvider;
import app.sync.TranslationManager;

import app.model2.SignaturePair;

import app.model4.TrainingSessionContent;
import app.model4.TrainingSession;

import app.sync.SyncedEntity;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.bus.MPostHelper;
import app.listeners.AltCancelDialogListener;
import app.listeners.CancelSessionListener;
import app.listeners.DismissCancelListener;
import app.listeners.SaveCourseParticipationListener;
import app.listeners.StatusBarActivity;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.widget.VehicleSketchView;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nortedor.widget.ASEventMainListView;

import java.util.ArrayList;

/**
 * Screen that owns the record pair, its session and the list views. onCreate closes the screen
 * when no session can be found for the record or when the pair's position is 3.
 */
public class frm_trainingsession_course extends StatusBarActivity {

	/**
	 * Built once in onCreate. rebuildItems reads owner.adapter, so this field must be assigned
	 * before the first rebuild, and onCreate does assign it first.
	 */
	public CourseAdapter adapter;
	public TrainingSession trainingSession;
	/**
	 * Loaded in onCreate from the "TrainingSessionContentID" extra and null when that id is blank.
	 * onCreate and the end button copy it into adapter.pair before rebuilding.
	 */
	public SignaturePair pair;

	/**
	 * rebuildItems hides editHint while a row is in edit mode. It changes the end and finish
	 * buttons only outside edit mode, so they keep their last visibility while editing.
	 */
	public View editHint;
	public View endButton;
	public View finishButton;
	public View cancelButton;
	/**
	 * rebuildItems turns off touch interception on this list while editing, so a drag on the open
	 * row does not scroll the list.
	 */
	public ASEventMainListView courseList;

	/**
	 * Adapter whose rows come from items. Row state lives in focusedField, which names the row in
	 * edit mode, and in completed, which holds the keys of rows shown closed. items, completed,
	 * owner and the listeners start unset, and onCreate fills them before the first rebuildItems.
	 */
	public static final class CourseAdapter extends BaseAdapter {

		public final boolean isEditing() {
			return StringUtils.isBlank(focusedField) == false;
		}

		/**
		 * Two modes. In edit mode it clears focusedField and rebuilds once, keeping the completed
		 * list. Outside edit mode it marks each pending row completed and rebuilds after each one
		 * it changes, so it can rebuild up to four times. When nothing is pending it does nothing.
		 */
		public final void finishEditing() {
			if (isEditing()) {
				focusedField = null;
			} else {
				if (isPending(understoodField)) {
					setPending(understoodField, false);
					rebuildItems();
				}
				if (isPending(commentField)) {
					setPending(commentField, false);
					rebuildItems();
				}
				if (isPending(officerSignatureField)) {
					setPending(officerSignatureField, false);
					rebuildItems();
				}
				if (isPending(instructorSignatureField)) {
					setPending(instructorSignatureField, false);
					rebuildItems();
				}
				return;
			}

			rebuildItems();
		}

		/**
		 * Android requires every getItemViewType value to lie in 0 to getViewTypeCount() - 1, so
		 * these codes must stay below TYPE_COUNT. Each editable row kind has three codes:
		 * collapsed, selectable (pending) and selected (in edit mode).
		 */
		private static final int SPACER = 0;
		private static final int SESSION_TITLE = 1;
		private static final int COURSE_DETAILS = 2;
		private static final int UNDERSTOOD_COLLAPSED = 3;
		private static final int UNDERSTOOD_SELECTABLE = 4;
		private static final int UNDERSTOOD_SELECTED = 5;
		private static final int COMMENT_COLLAPSED = 6;
		private static final int COMMENT_SELECTABLE = 7;
		private static final int COMMENT_SELECTED = 8;
		private static final int SIGNATURE_COLLAPSED = 9;
		private static final int SIGNATURE_SELECTABLE = 10;
		private static final int SIGNATURE_SELECTED = 11;
		/**
		 * Equals the number of type codes above, 0 through 11. A new code needs a higher count.
		 */
		private static final int TYPE_COUNT = 12;

		/**
		 * Used by rebuildItems for the list and the buttons, as the context of the signature pad,
		 * and for hiding the keyboard.
		 */
		public frm_trainingsession_course owner;

		/**
		 * One shared instance of each listener. getView stores the row it belongs to in a tag on
		 * the clicked view.
		 */
		public TouchListener touchListener;
		public UnderstoodSelectListener understoodSelectListener;
		public UnderstoodOptionListener understoodOptionListener;
		public UnderstoodClearListener understoodClearListener;
		public UnderstoodSaveListener understoodSaveListener;
		public CommentSelectListener commentSelectListener;
		public CommentEditorActionListener commentEditorListener;
		public CommentFocusListener commentFocusListener;
		public CommentEditListener commentEditListener;
		public CommentDoneListener commentDoneListener;
		public SignatureSelectListener signatureSelectListener;
		public SignatureClearListener signatureClearListener;
		public SignatureSaveListener signatureSaveListener;

		/**
		 * Cleared and refilled by every rebuildItems. Each item's position equals its index here.
		 */
		public ArrayList<ListItem> items;
		/**
		 * Record keys of rows that count as done. A row whose key is absent is pending and drawn
		 * selectable. setCompleted keeps each key at most once.
		 */
		public ArrayList<String> completed;

		/**
		 * Holds the label of the row in edit mode, matching one getRecordKey value; null or blank
		 * when no row is. Listeners compare it with literal labels, so those literals must stay
		 * equal to the getRecordKey return values.
		 */
		public String focusedField;

		public TrainingSession trainingSession;
		public SignaturePair pair;

		/**
		 * Inverts the flag: pending true removes the row's key from completed, and false adds it.
		 */
		public final void setPending(LabelProvider provider, boolean pending) {
			setCompleted(provider.getRecordKey(), pending == false);
		}

		/**
		 * A row is pending exactly when its key is missing from completed. An empty list makes all
		 * four rows pending.
		 */
		public final boolean isPending(LabelProvider provider) {
			String label = provider.getRecordKey();
			return completed.contains(label) == false;
		}

		/**
		 * Removing before adding keeps one copy at most. For example, with ["commentField"],
		 * calling setCompleted("commentField", true) removes the key and adds it back, leaving one
		 * entry, while false leaves the list empty.
		 */
		public final void setCompleted(String label, boolean completed) {
			this.completed.remove(label);
			if (completed) {
				this.completed.add(label);
			}
		}

		/**
		 * Marks all four editable rows done but does not rebuild, so callers rebuild afterwards.
		 * onItemClick uses it to close every row before it may reopen the tapped one.
		 */
		public final void completeAll() {
			setPending(understoodField, false);
			setPending(commentField, false);
			setPending(officerSignatureField, false);
			setPending(instructorSignatureField, false);

		}

		/**
		 * Recreates the rows in a fixed order. With a pair there are always spacer, title, spacer
		 * and details. At position 2 a spacer and the four editable rows follow. For example, at
		 * position 2 with focusedField "commentField" and the other three keys in completed, the
		 * nine items are spacer, title, spacer, details, spacer, UNDERSTOOD_COLLAPSED,
		 * COMMENT_SELECTED, SIGNATURE_COLLAPSED and SIGNATURE_COLLAPSED. Without a pair the list
		 * stays empty.
		 */
		public final void rebuildItems() {
			items.clear();

			frm_trainingsession_course owner = this.owner;

			{
				// Guards against owner not yet being set. While editing the list may not intercept
				// touches.
				ASEventMainListView list = owner != null ? owner.courseList : null;
				if (list != null) {
					list.setCanInterceptTouchEvent(isEditing() == false);
				}
			}

			SignaturePair pair = this.pair;
			if (pair != null) {
				items.add(new ListItem(items.size(), SPACER));
				items.add(new ListItem(items.size(), SESSION_TITLE));
				items.add(new ListItem(items.size(), SPACER));
				items.add(new ListItem(items.size(), COURSE_DETAILS));

				int status = pair.getPosition();
				// The understood, comment and signature rows appear only at position 2.
				if (status == 2) {
					items.add(new ListItem(items.size(), SPACER));
					{
						int type;
						// A null focusedField is read as "" so equals can run. The focus test
						// comes before the pending test, so a focused row opens even when its key
						// is in completed.
						String currentField = focusedField == null ? "" : focusedField;
						if (currentField.equals(understoodField.getRecordKey()))
							type = UNDERSTOOD_SELECTED;
						else if (isPending(understoodField))
							type = UNDERSTOOD_SELECTABLE;
						else
							type = UNDERSTOOD_COLLAPSED;
						ListItem item = new ListItem();
						item.position = items.size();
						item.type = type;
						item.understoodRow = understoodField;
						items.add(item);
					}

					{
						int type;
						String currentField = focusedField == null ? "" : focusedField;
						if (currentField.equals(commentField.getRecordKey()))
							type = COMMENT_SELECTED;
						else if (isPending(commentField))
							type = COMMENT_SELECTABLE;
						else
							type = COMMENT_COLLAPSED;
						ListItem item = new ListItem();
						item.position = items.size();
						item.type = type;
						item.commentRow = commentField;
						items.add(item);
					}

					{
						int type;
						String currentField = focusedField == null ? "" : focusedField;
						if (currentField.equals(officerSignatureField.getRecordKey()))
							type = SIGNATURE_SELECTED;
						else if (isPending(officerSignatureField))
							type = SIGNATURE_SELECTABLE;
						else
							type = SIGNATURE_COLLAPSED;

						items.add(new ListItem(items.size(), type, officerSignatureField));
					}

					{
						int type;
						String currentField = focusedField == null ? "" : focusedField;
						if (currentField.equals(instructorSignatureField.getRecordKey()))
							type = SIGNATURE_SELECTED;
						else if (isPending(instructorSignatureField))
							type = SIGNATURE_SELECTABLE;
						else
							type = SIGNATURE_COLLAPSED;

						items.add(new ListItem(items.size(), type, instructorSignatureField));
					}
				}
			}

			// Tells the ListView to ask again for counts and views. Recycled views are rebound by
			// type in getView.
			notifyDataSetChanged();

			// The same adapter as this once onCreate has assigned it.
			boolean editMode = owner.adapter.isEditing();

			owner.editHint.setVisibility(editMode ? View.GONE : View.VISIBLE);
			if (editMode == false) {
				pair = owner.pair;
				boolean showEndButton;
				boolean showFinishButton;
				if (pair != null) {
					int status = pair.getPosition();

					showEndButton = status == 1;
					// The finish button needs position 2, a non-null understood answer (yes or no
					// both count), an officer signature image and an instructor image. The plain &
					// evaluates every operand even when an earlier one is false.
					showFinishButton = (status == 2)
							& (((TrainingSessionContent) pair.entity).trainingUnderstood != null)
							& (StringUtils.isBlank(pair.getSignature().getImageData()) == false)
							& (StringUtils.isBlank(owner.pair.getPicture().getImageData()) == false);
				} else {
					showEndButton = false;
					showFinishButton = false;
				}

				owner.endButton.setVisibility(showEndButton ? View.VISIBLE : View.GONE);
				owner.finishButton.setVisibility(showFinishButton ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Comment row. Its adapter field lets getView, saveComment and onItemClick reach the pair
		 * through a cast of the row.
		 */
		public final class CommentField extends CommentRow {

			CommentField(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public String getRecordKey() {
				return "commentField";
			}

		}

		/**
		 * Officer signature row backed by pair.getSignature().
		 */
		public final class OfficerSignatureField implements SignatureRow {

			OfficerSignatureField(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public String getRecordKey() {
				return "officerSignatureField";
			}

			@Override
			public boolean isEmpty() {
				// Empty when there is no pair or the stored signature image data is blank.
				SignaturePair pair = this.adapter.pair;
				return pair != null ? StringUtils.isBlank(pair.getSignature().getImageData()) : true;
			}

			@Override
			public int getTitleId() {
				return StringIds.mpost_trainingsessions_course_officersignature;
			}

			@Override
			public Bitmap getBitmap() {
				SignaturePair pair = this.adapter.pair;
				return pair != null ? pair.getSignature().decodeBitmap() : null;
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				// A fully transparent bitmap, such as an untouched pad, is stored as null so the
				// row reads as empty again. sync is then called on the pair to persist the change.
				CourseAdapter adapter = this.adapter;
				SignaturePair pair = adapter.pair;
				if (pair != null) {
					if (BitmapUtils.isTransparent(bitmap))
						bitmap = null;
					pair.getSignature().setBitmap(bitmap);
					pair.sync();
				}
			}

		}

		/**
		 * Instructor signature row backed by pair.getPicture(), which is also the image the
		 * finish-button check tests.
		 */
		public final class InstructorSignatureField implements SignatureRow {

			InstructorSignatureField(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public String getRecordKey() {
				return "instructorSignatureField";
			}

			@Override
			public boolean isEmpty() {
				SignaturePair pair = this.adapter.pair;
				return pair != null ? StringUtils.isBlank(pair.getPicture().getImageData()) : true;
			}

			@Override
			public int getTitleId() {
				return StringIds.mpost_trainingsessions_course_instructorsignature;
			}

			@Override
			public Bitmap getBitmap() {
				SignaturePair pair = this.adapter.pair;
				return pair != null ? pair.getPicture().decodeBitmap() : null;
			}

			@Override
			public void setBitmap(Bitmap bitmap) {
				// Same transparent-to-null rule as the officer row, applied to the picture image.
				CourseAdapter adapter = this.adapter;
				SignaturePair pair = adapter.pair;
				if (pair != null) {
					if (BitmapUtils.isTransparent(bitmap))
						bitmap = null;
					pair.getPicture().setBitmap(bitmap);
					pair.sync();
				}
			}

		}

		/**
		 * Understood row. The answer is the entity's trainingUnderstood: null means unanswered,
		 * and true or false is the chosen option.
		 */
		public final class UnderstoodField extends UnderstoodRow {
			UnderstoodField(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public String getRecordKey() {
				return "understoodField";
			}

			@Override
			public Boolean getAnswer() {
				SyncedEntity pair = this.adapter.pair;
				return pair != null ? ((TrainingSessionContent) pair.entity).trainingUnderstood : null;
			}
		}

		/**
		 * Inner-class instances are created with the adapter, before onCreate fills the other
		 * fields. Their record keys are what focusedField and completed hold.
		 */
		public final UnderstoodField understoodField = new UnderstoodField(this);
		public final CommentField commentField = new CommentField(this);
		public final OfficerSignatureField officerSignatureField = new OfficerSignatureField(this);
		public final InstructorSignatureField instructorSignatureField = new InstructorSignatureField(this);

		/**
		 * A row with a three-state answer: null, true or false.
		 */
		public abstract class UnderstoodRow implements LabelProvider {

			public abstract Boolean getAnswer();

		}

		/**
		 * text and timestamp are written by CommentFocusListener when the field loses focus.
		 * getView reads them to decide whether to put the typed text back.
		 */
		public abstract class CommentRow implements LabelProvider {

			public String text;
			public long timestamp;

		}

		/**
		 * Common view of the two signature rows, so that one set of listeners and layouts serves
		 * both.
		 */
		public interface SignatureRow extends LabelProvider {

			boolean isEmpty();

			int getTitleId();

			Bitmap getBitmap();

			void setBitmap(Bitmap bitmap);

		}

		/**
		 * One list row. Only the row reference that matches the type is set; spacer, title and
		 * details rows have none.
		 */
		public static final class ListItem {

			public ListItem(int position, int type, SignatureRow signatureRow) {
				this.position = position;
				this.type = type;
				this.signatureRow = signatureRow;
			}

			public ListItem(int position, int type) {
				this.position = position;
				this.type = type;
			}

			public ListItem() {
			}

			public int position;
			public int type;

			public SignatureRow signatureRow;
			public UnderstoodRow understoodRow;
			public CommentRow commentRow;

		}

		@Override
		public int getItemViewType(int position) {
			// Returns the type codes 0–11 stored in the item, which match the layouts that getView
			// inflates.
			return items.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids change whenever rebuildItems changes the row
			// order.
			return position;
		}

		/**
		 * Tags carry the row's root view, the row and its list position. The shared listeners use
		 * the view to find sibling buttons and the position to center the row.
		 */
		public static final class UnderstoodTag {

			public View view;
			public UnderstoodRow row;
			public int position;
		}

		public static final class CommentTag {

			public View view;
			public CommentRow row;
			public int position;
		}

		public static final class SignatureTag {

			public View view;
			public SignatureRow row;
			public int position;
		}

		/**
		 * Inflates a layout only when no view is given to recycle. It relies on the ListView
		 * handing back a view of the same type, which holds as long as getItemViewType matches the
		 * layout. It then binds the data for the type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = items.get(position);
			int type = item.type;

			View view;
			if (convertView == null) {
				int layout;
				switch (type) {

				case SPACER: {
					layout = R.layout.frm_trainingsession_course_spacer;
				}
					break;

				case SESSION_TITLE: {
					layout = R.layout.frm_trainingsession_course_title_item;
				}
					break;

				case COURSE_DETAILS: {
					layout = R.layout.frm_trainingsession_course_details_item;
				}
					break;

				case UNDERSTOOD_COLLAPSED: {
					layout = R.layout.frm_trainingsession_course_collapsed;
				}
					break;

				case UNDERSTOOD_SELECTABLE: {
					layout = R.layout.frm_trainingsession_course_selectable;
				}
					break;

				case UNDERSTOOD_SELECTED: {
					layout = R.layout.frm_trainingsession_course_selected;
				}
					break;

				case COMMENT_COLLAPSED: {
					layout = R.layout.frm_trainingsession_comment_collapsed;
				}
					break;

				case COMMENT_SELECTABLE: {
					layout = R.layout.frm_trainingsession_comment_selectable;
				}
					break;

				case COMMENT_SELECTED: {
					layout = R.layout.frm_trainingsession_comment_selected;
				}
					break;

				case SIGNATURE_COLLAPSED: {
					layout = R.layout.frm_trainingsession_signature_collapsed;
				}
					break;

				case SIGNATURE_SELECTABLE: {
					layout = R.layout.frm_trainingsession_signature_selectable;
				}
					break;

				case SIGNATURE_SELECTED: {
					layout = R.layout.frm_trainingsession_signature_selected;
				}
					break;

				default: {
					// An unknown type gets no layout, so view stays null and nothing is bound.
					layout = 0;
				}
					break;
				}

				if (layout != 0) {
					// The touch listener is set only on fresh views. Recycled views keep the one
					// set when they were inflated.
					view = ViewInflater.inflate(parent, layout, parent, false);
					if (view != null)
						view.setOnTouchListener(this.touchListener);
				} else
					view = convertView;
			} else
				view = convertView;

			if (view != null) {
				UnderstoodRow understoodRow = item.understoodRow;
				CommentRow commentRow = item.commentRow;
				SignatureRow signatureRow = item.signatureRow;

				// List position passed to centerItem through the tags.
				int ix = item.position;

				switch (type) {
				case SESSION_TITLE: {
					final TextView title = (TextView) view.findViewById(R.id.frm_trainingsession_course_session_title);
					TrainingSession session = this.trainingSession;
					// The title row shows the session's officerName, or no text when there is no
					// session.
					title.setText(session != null ? session.officerName : null);
				}
					break;

				case COURSE_DETAILS: {
					final TextView title = (TextView) view.findViewById(R.id.frm_trainingsession_course_details_title);
					final View description_voice = view.findViewById(R.id.frm_trainingsession_course_details_description_voice);
					final TextView duration = (TextView) view.findViewById(R.id.frm_trainingsession_course_details_duration);
					final TextView description = (TextView) view.findViewById(R.id.frm_trainingsession_course_details_description);

					// Details rows exist only when the pair is set, so this.pair is non-null here.
					title.setText(((TrainingSessionContent) this.pair.entity).courseTitle);

					int status = this.pair.getPosition();
					String value = ((TrainingSessionContent) this.pair.entity).courseDescription;
					if (value == null)
						value = "";

					// The voice block shows only at position 1, and the text description only at
					// position 1 with non-blank text. For example, position 2 hides both, and
					// position 1 with "" shows the voice block only.
					boolean showVoiceDescription = status == 1;
					boolean showTextDescription = showVoiceDescription && StringUtils.isBlank(value) == false;

					description_voice.setVisibility(showVoiceDescription ? View.VISIBLE : View.GONE);
					duration.setText(MPostHelper.formatMinutesHhMm(((TrainingSessionContent) this.pair.entity).courseDurationMinutes));
					description.setVisibility(showTextDescription ? View.VISIBLE : View.GONE);
					description.setText(value);
				}
					break;

				case UNDERSTOOD_COLLAPSED:
				case UNDERSTOOD_SELECTABLE: {
					final ImageView collapsedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_course_collapsed_image);
					final TextView collapsedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_course_collapsed_title);
					final TextView collapsedvalue = (TextView) view.findViewById(R.id.frm_trainingsession_course_collapsed_value);

					// The icon shows empty while unanswered and done once yes or no is stored.
					boolean collapsed = understoodRow.getAnswer() == null;
					collapsedimage.setImageResource(collapsed ? R.drawable.empty : R.drawable.done);
					collapsedtitle.setText(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_understood));
					{
						Boolean value = understoodRow.getAnswer();
						// The value reads the translated yes or no, or "" when unanswered.
						collapsedvalue.setText(value != null ? TranslationManager.getTranslation(value.booleanValue() ? StringIds.mpost_yes : StringIds.mpost_no) : "");
					}

					// Only a pending row gets a click handler on its selectable area. A collapsed
					// row is reopened through onItemClick instead.
					if (type == UNDERSTOOD_SELECTABLE) {
						final View selectable = view.findViewById(R.id.frm_trainingsession_course_brief_layout_selectable);
						UnderstoodTag tag = new UnderstoodTag();
						tag.view = view;
						tag.row = understoodRow;
						tag.position = ix;
						selectable.setTag(tag);
						selectable.setOnClickListener(this.understoodSelectListener);
					}
				}
					break;

				// Edit mode for the understood row. yes and no show the stored answer, and taps
				// only move the highlight until Save.
				case UNDERSTOOD_SELECTED: {
					final ImageView collapsedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_course_collapsed_image);
					final TextView collapsedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_course_collapsed_title);
					final View yes = view.findViewById(R.id.frm_trainingsession_course_yes);
					final View no = view.findViewById(R.id.frm_trainingsession_course_no);

					final View clear = view.findViewById(R.id.frm_trainingsession_course_clear);
					final View save = view.findViewById(R.id.frm_trainingsession_course_save);

					Boolean current = understoodRow.getAnswer();

					collapsedimage.setImageResource(current == null ? R.drawable.empty : R.drawable.done);
					collapsedtitle.setText(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_understood));

					UnderstoodTag tag = new UnderstoodTag();
					tag.view = view;
					tag.row = understoodRow;
					tag.position = ix;

					// For example, TRUE selects yes only, FALSE selects no only, and null selects
					// neither.
					boolean currentYes;
					boolean currentNo;
					if (current == null) {
						currentYes = false;
						currentNo = false;
					} else {
						currentYes = current.booleanValue();
						currentNo = currentYes == false;
					}

					yes.setSelected(currentYes);
					yes.setTag(tag);
					yes.setOnClickListener(this.understoodOptionListener);

					no.setSelected(currentNo);
					no.setTag(tag);
					no.setOnClickListener(this.understoodOptionListener);

					clear.setTag(tag);
					clear.setOnClickListener(this.understoodClearListener);

					save.setTag(tag);
					save.setOnClickListener(this.understoodSaveListener);
				}
					break;

				case COMMENT_COLLAPSED:
				case COMMENT_SELECTABLE: {
					final ImageView collapsedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_comment_collapsed_image);
					final TextView collapsedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_comment_collapsed_title);
					final TextView collapsedvalue = (TextView) view.findViewById(R.id.frm_trainingsession_comment_collapsed_value);

					String value;
					{
						// Reads the stored comment through the row's adapter. The value is null
						// without a pair.
						SyncedEntity pair = ((CommentField) commentRow).adapter.pair;
						value = pair != null ? ((TrainingSessionContent) pair.entity).trainingComment : null;
					}

					boolean collapsed;
					collapsed = StringUtils.isBlank(value);

					// A blank comment shows the empty_comment icon; otherwise the done icon shows.
					collapsedimage.setImageResource(collapsed ? R.drawable.empty_comment : R.drawable.done);
					collapsedtitle.setText(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_comment));
					collapsedvalue.setText(value);

					if (type == COMMENT_SELECTABLE) {
						final View selectable = view.findViewById(R.id.frm_trainingsession_course_brief_layout_selectable);

						CommentTag tag = new CommentTag();
						tag.view = view;
						tag.row = commentRow;
						tag.position = ix;

						selectable.setTag(tag);
						selectable.setOnClickListener(this.commentSelectListener);
					}
				}
					break;

				case COMMENT_SELECTED: {
					final ImageView collapsedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_comment_collapsed_image);
					final TextView collapsedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_comment_collapsed_title);
					final EditText editText = (EditText) view.findViewById(R.id.frm_trainingsession_comment_edit);
					final View edit = view.findViewById(R.id.frm_trainingsession_course_layout_edit);
					final View donebutton = view.findViewById(R.id.frm_trainingsession_comment_done);

					// Focus was lost just now by the row being rebuilt: restore the typed text
					boolean refocus;
					{
						// 250000000 ns is 0.25 s. For example, a focus loss 0.1 s earlier restores
						// commentRow.text; an older one shows the stored comment instead.
						long delay = System.nanoTime() - commentRow.timestamp;
						refocus = delay < 250000000L;
					}

					String value;
					{
						SyncedEntity pair = ((CommentField) commentRow).adapter.pair;
						value = pair != null ? ((TrainingSessionContent) pair.entity).trainingComment : null;
					}

					collapsedimage.setImageResource(StringUtils.isBlank(value) ? R.drawable.empty_comment : R.drawable.done);

					CommentTag tag = new CommentTag();
					tag.view = view;
					tag.row = commentRow;
					tag.position = ix;

					collapsedtitle.setText(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_comment));

					{
						// With refocus the field shows the unsaved typed text and takes focus
						// again, so the user keeps typing after a rebind.
						editText.setText(refocus ? commentRow.text : value);
						editText.setTag(tag);
						editText.setOnEditorActionListener(this.commentEditorListener);
						editText.setOnFocusChangeListener(this.commentFocusListener);
						if (refocus) {
							editText.requestFocus();
						}
					}

					// The edit view saves the comment through CommentEditListener. The done button
					// only leaves edit mode without writing the text.
					edit.setTag(tag);
					edit.setOnClickListener(this.commentEditListener);

					donebutton.setTag(tag);
					donebutton.setOnClickListener(this.commentDoneListener);
				}
					break;

				case SIGNATURE_COLLAPSED: {
					final ImageView collapsedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_image);
					final TextView collapsedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_title);
					final TextView collapsedvalue = (TextView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_value);

					// The value shows a translated yes once an image is stored; otherwise it is
					// cleared.
					boolean collapsed = signatureRow.isEmpty();
					collapsedimage.setImageResource(collapsed ? R.drawable.empty : R.drawable.done);
					collapsedtitle.setText(TranslationManager.getTranslation(signatureRow.getTitleId()));
					collapsedvalue.setText((collapsed) ? null : TranslationManager.getTranslation(StringIds.mpost_yes));
				}
					break;

				case SIGNATURE_SELECTABLE: {
					final ImageView selectableimage = (ImageView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_image);
					final TextView selectabletitle = (TextView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_title);
					final ImageView selectablesignature = (ImageView) view.findViewById(R.id.frm_trainingsession_signature_selectable_signature);
					final View selectable = view.findViewById(R.id.frm_trainingsession_signature_layout_selectable);

					selectableimage.setImageResource(signatureRow.isEmpty() ? R.drawable.empty : R.drawable.done);
					selectabletitle.setText(TranslationManager.getTranslation(signatureRow.getTitleId()));
					// Shows the stored signature. A null bitmap leaves the preview blank.
					selectablesignature.setImageBitmap(signatureRow.getBitmap());

					SignatureTag tag = new SignatureTag();
					tag.view = view;
					tag.row = signatureRow;
					tag.position = ix;

					selectable.setTag(tag);
					selectable.setOnClickListener(this.signatureSelectListener);
				}
					break;

				case SIGNATURE_SELECTED: {
					final ImageView selectedimage = (ImageView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_image);
					final TextView selectedtitle = (TextView) view.findViewById(R.id.frm_trainingsession_signature_collapsed_title);
					final ViewGroup selectedview = (ViewGroup) view.findViewById(R.id.frm_trainingsession_signature_selected_signature);
					final View clear = view.findViewById(R.id.frm_trainingsession_signature_clear);
					final View save = view.findViewById(R.id.frm_trainingsession_signature_save);

					selectedimage.setImageResource(signatureRow.isEmpty() ? R.drawable.empty : R.drawable.done);
					selectedtitle.setText(TranslationManager.getTranslation(signatureRow.getTitleId()));

					// A new pad replaces any previous one at each bind, so unsaved strokes are
					// lost on rebind. The pad is always child 0, which is where the Clear and Save
					// listeners look for it.
					selectedview.removeAllViews();
					VehicleSketchView signatureView = new VehicleSketchView(this.owner);
					signatureView.setEditable(true);
					selectedview.addView(signatureView);

					{
						// The pad starts from the stored image when there is one.
						Bitmap bitmap = signatureRow.getBitmap();
						if (bitmap != null)
							signatureView.setBitmap(bitmap);
					}

					SignatureTag tag = new SignatureTag();
					tag.view = view;
					tag.row = signatureRow;
					tag.position = ix;

					clear.setTag(tag);
					clear.setOnClickListener(this.signatureClearListener);

					save.setTag(tag);
					save.setOnClickListener(this.signatureSaveListener);
				}
					break;

				default:
					break;
				}
			}

			return view;
		}

		/**
		 * Acts only on views tagged with a CommentTag while the comment row is in edit mode. It
		 * reads the text from the row's EditText found through the tag, so both the IME action and
		 * the edit button work. It stores and syncs the text, marks the row done, hides the
		 * keyboard and leaves edit mode.
		 */
		public final void saveComment(View view) {
			Object tag = view.getTag();
			if (tag instanceof CommentTag) {
				CommentTag commentTag = (CommentTag) tag;
				CommentRow commentRow = commentTag.row;
				if ("commentField".equals(this.focusedField)) {
					final EditText editText = (EditText) commentTag.view.findViewById(R.id.frm_trainingsession_comment_edit);
					String text = ViewInflater.readText(editText);
					SyncedEntity pair = ((CommentField) commentRow).adapter.pair;
					if (pair != null) {
						((TrainingSessionContent) pair.entity).trainingComment = text;
						pair.sync();
					}
					// Marking done before finishEditing makes the rebuilt row COMMENT_COLLAPSED
					// rather than selectable.
					setCompleted(this.focusedField, true);
					DeviceUtils.hideKeyboard(this.owner, view);
					finishEditing();
				}
			}
		}

		public static final class CommentEditorActionListener implements OnEditorActionListener {
			public CommentEditorActionListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// NEXT only hides the keyboard and stays in edit mode. DONE saves. Both consume
				// the action, and any other action returns false so the default handling applies.
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT: {
					DeviceUtils.hideKeyboard(this.adapter.owner, v);
				}
					return true;

				case EditorInfo.IME_ACTION_DONE: {
					this.adapter.saveComment(v);
				}
					return true;
				}

				return false;
			}
		}

		public static final class CommentFocusListener implements OnFocusChangeListener {

			public CommentFocusListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss it records the typed text and the moment. The text stays null when
				// the view is not an EditText.
				if (hasFocus == false) {
					Object tag = v.getTag();
					if (tag instanceof CommentTag) {
						CommentTag commentTag = (CommentTag) tag;
						CommentRow commentRow = commentTag.row;
						String text = null;
						{
							if (v instanceof EditText) {
								EditText editText = (EditText) v;
								text = editText.getText().toString();
							}

						}

						commentRow.timestamp = System.nanoTime();
						commentRow.text = text;
					}
				}
			}

		}

		public static final class CommentSelectListener implements OnClickListener {

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;

				Object tag = v.getTag();
				if (tag instanceof CommentTag) {
					CommentTag commentTag = (CommentTag) tag;
					CommentRow commentRow = commentTag.row;
					adapter.focusedField = commentRow.getRecordKey();
					adapter.rebuildItems();
					CourseAdapter.centerItem(adapter.owner.courseList, commentTag.position);
				}
			}

			public CommentSelectListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

		}

		/**
		 * Posted so it runs after the layout pass that follows the rebuild. It only scrolls when
		 * the row is among the current children. For example, with ix 6, first visible 3 and no
		 * headers, it uses child 3. With a list height of 1000 and a row height of 400, the top
		 * offset is 300; a row of 1200 is capped to 1000, giving 0.
		 */
		public static void centerItem(final ListView courseList, final int ix) {
			courseList.post(new Runnable() {
				@Override
				public void run() {
					ListView list = courseList;
					int firstPosition = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
					int wantedChild;
					{
						wantedChild = ix - firstPosition;
					}

					if ((wantedChild >= 0) && (wantedChild < list.getChildCount())) {
						View v = list.getChildAt(wantedChild);
						int wantedPosition = ix;
						int h = list.getHeight();
						int vh = v.getHeight();
						int centeredY = (h - (vh > h ? h : vh)) / 2;
						list.setSelectionFromTop(wantedPosition, centeredY);
					}

				}
			});
		}

		public static final class TouchListener implements OnTouchListener {

			public TouchListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (this.adapter.isEditing()) {
					if (v != null) {
						ViewParent parent = v.getParent();
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
							int action = event.getActionMasked();
							switch (action) {
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP: {
								parent.requestDisallowInterceptTouchEvent(false);
							}
								break;
							}

							return true;
						}

					}
				}

				return false;
			}
		}

		public static final class CommentDoneListener implements OnClickListener {

			public CommentDoneListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			/**
			 * Leaves edit mode without storing the typed text. finishEditing in edit mode only
			 * clears focusedField and does not change completed.
			 */
			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;

				Object tag = v.getTag();
				if (tag instanceof CommentTag) {
					boolean sel_commentField;
					{
						String currentField = adapter.focusedField;
						sel_commentField = "commentField".equals(currentField);
					}

					if (sel_commentField) {
						DeviceUtils.hideKeyboard(adapter.owner, v);
						adapter.finishEditing();
					}
				}
			}

		}

		public static final class CommentEditListener implements OnClickListener {

			public CommentEditListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				this.adapter.saveComment(v);
			}

		}

		public static final class UnderstoodOptionListener implements OnClickListener {
			public UnderstoodOptionListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;

				Object tag = v.getTag();
				if (tag instanceof UnderstoodTag) {
					UnderstoodTag understoodTag = (UnderstoodTag) tag;
					{
						boolean sel_understoodField;
						{
							String currentField = adapter.focusedField;
							sel_understoodField = "understoodField".equals(currentField);
						}

						if (sel_understoodField) {
							final View yes = understoodTag.view.findViewById(R.id.frm_trainingsession_course_yes);
							final View no = understoodTag.view.findViewById(R.id.frm_trainingsession_course_no);
							yes.setSelected(false);
							no.setSelected(false);
							v.setSelected(true);
						}
					}

				}
			}

		}

		public static final class UnderstoodSaveListener implements OnClickListener {

			public UnderstoodSaveListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;

				Object tag = v.getTag();
				if (tag instanceof UnderstoodTag) {
					UnderstoodTag understoodTag = (UnderstoodTag) tag;

					{
						UnderstoodRow understoodRow = understoodTag.row;
						boolean sel_understoodField;
						{
							String currentField = adapter.focusedField;
							sel_understoodField = "understoodField".equals(currentField);
						}

						if (sel_understoodField) {
							final View yes = understoodTag.view.findViewById(R.id.frm_trainingsession_course_yes);
							final View no = understoodTag.view.findViewById(R.id.frm_trainingsession_course_no);

							Boolean value;
							boolean currentYes = yes.isSelected();
							boolean currentNo = no.isSelected();
							if (currentYes || currentNo)
								value = currentYes;
							else
								value = null;

							SyncedEntity pair = ((UnderstoodField) understoodRow).adapter.pair;
							if (pair != null) {
								((TrainingSessionContent) pair.entity).trainingUnderstood = value;
								pair.sync();
							}
							// Reads focusedField before finishEditing clears it.
							adapter.setCompleted(adapter.focusedField, true);
							adapter.finishEditing();
						}
					}
				}
			}

		}

		public static final class UnderstoodClearListener implements OnClickListener {

			public UnderstoodClearListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;
				Object tag = v.getTag();
				if (tag instanceof UnderstoodTag) {
					UnderstoodTag understoodTag = (UnderstoodTag) tag;
					UnderstoodRow understoodRow = understoodTag.row;
					boolean sel_understoodField;
					{
						String currentField = adapter.focusedField;
						sel_understoodField = "understoodField".equals(currentField);
					}

					if (sel_understoodField) {
						{
							UnderstoodField field = (UnderstoodField) understoodRow;
							SyncedEntity pair = field.adapter.pair;
							if (pair != null) {
								((TrainingSessionContent) pair.entity).trainingUnderstood = null;
								pair.sync();
							}
						}
						adapter.finishEditing();
					}
				}
			}

		}

		public static final class UnderstoodSelectListener implements OnClickListener {

			public UnderstoodSelectListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;
				Object tag = v.getTag();
				if (tag instanceof UnderstoodTag) {
					UnderstoodTag understoodTag = (UnderstoodTag) tag;
					{
						// This literal must equal UnderstoodField.getRecordKey().
						adapter.focusedField = "understoodField";
						adapter.rebuildItems();
						CourseAdapter.centerItem(adapter.owner.courseList, understoodTag.position);
					}

				}
			}
		}

		public static final class SignatureSelectListener implements OnClickListener {

			public SignatureSelectListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;
				Object tag = v.getTag();
				if (tag instanceof SignatureTag) {
					SignatureTag signatureTag = (SignatureTag) tag;
					SignatureRow signatureRow = signatureTag.row;
					adapter.focusedField = signatureRow.getRecordKey();
					adapter.rebuildItems();
					CourseAdapter.centerItem(adapter.owner.courseList, signatureTag.position);
				}
			}

		}

		public static final class SignatureClearListener implements OnClickListener {

			public SignatureClearListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;

				Object tag = v.getTag();

				if (tag instanceof SignatureTag) {
					boolean sel_signature;
					SignatureTag signatureTag = (SignatureTag) tag;
					SignatureRow signatureRow = signatureTag.row;
					{
						{
							String currentField;
							String comparandField;
							{
								currentField = signatureRow.getRecordKey();
								comparandField = adapter.focusedField;
							}

							// A null focusedField makes this false, so the clear does nothing
							// outside edit mode.
							sel_signature = currentField.equals(comparandField);
						}

						if (sel_signature) {
							final ViewGroup signature = (ViewGroup) signatureTag.view.findViewById(R.id.frm_trainingsession_signature_selected_signature);
							VehicleSketchView signatureView = (VehicleSketchView) signature.getChildAt(0);
							// Clears the pad on screen only; the stored signature changes only on
							// Save.
							signatureView.reset();
						}
					}
				}
			}

		}

		public static final class SignatureSaveListener implements OnClickListener {

			public SignatureSaveListener(CourseAdapter adapter) {
				this.adapter = adapter;
			}

			private final CourseAdapter adapter;

			@Override
			public final void onClick(View v) {
				CourseAdapter adapter = this.adapter;
				Object tag = v.getTag();

				if (tag instanceof SignatureTag) {
					SignatureTag signatureTag = (SignatureTag) tag;
					SignatureRow signatureRow = signatureTag.row;

					boolean sel_signature;
					{
						String currentField = signatureRow.getRecordKey();
						sel_signature = currentField.equals(adapter.focusedField);
					}

					if (sel_signature) {
						final ViewGroup signatureViewParent = (ViewGroup) signatureTag.view.findViewById(R.id.frm_trainingsession_signature_selected_signature);
						VehicleSketchView signatureView = (VehicleSketchView) signatureViewParent.getChildAt(0);
						signatureRow.setBitmap(signatureView.getBitmap());
						adapter.setCompleted(adapter.focusedField, true);

						adapter.finishEditing();
					}
				}
			}
		}
	}

	/**
	 * Does nothing without a pair. Yes goes to CancelSessionListener and No to
	 * AltCancelDialogListener.
	 */
	public final void showCancelDialog() {
		if (this.pair == null)
			;
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_cancel_confirm_message));
			builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_cancel_confirm_title));
			builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new CancelSessionListener(this));
			builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new AltCancelDialogListener());
			builder.create().show();
		}
	}

	@Override
	public final void onPopupClick(View v) {
		if (this.pair.getPosition() == 1) {
			finish();
		} else {
			showCancelDialog();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_trainingsession_course);

		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_menu_leftdrawer_trainingsessions);

		this.editHint = findViewById(R.id.frm_trainingsession_course_hint);
		this.endButton = findViewById(R.id.frm_trainingsession_course_end);
		this.finishButton = findViewById(R.id.frm_trainingsession_course_finish);
		this.cancelButton = findViewById(R.id.frm_trainingsession_course_cancel);
		this.courseList = (ASEventMainListView) findViewById(R.id.frm_trainingsession_course_list);

		// Acts only at position 1. It writes status 2 and the elapsed whole minutes and syncs. It
		// then resets the adapter so every row starts done and rebuilds, which shows the editable
		// rows and may show the finish button.
		this.endButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SignaturePair pair = frm_trainingsession_course.this.pair;
				if (pair != null) {
					{
						int status = pair.getPosition();
						if (status == 1) {
							long now = StringUtils.getCurrentDate(frm_trainingsession_course.this).getTime();
							{
								((TrainingSessionContent) frm_trainingsession_course.this.pair.entity).status = 2;
								TrainingSessionContent content = (TrainingSessionContent) frm_trainingsession_course.this.pair.entity;
								// Elapsed milliseconds become whole seconds, then whole minutes,
								// truncating at each step. For example, 5,430,000 ms gives 5430 s
								// and 90 minutes, and 119 s gives 1 minute. startDate is stamped
								// from the same clock in onCreate and stored, so the span holds
								// across a restart or a sleep of the device.
								content.actualDurationMinutes = (int) ((now - content.startDate.getTime()) / 1000l) / 60;
								frm_trainingsession_course.this.pair.sync();
							}
							{
								CourseAdapter adapter = frm_trainingsession_course.this.adapter;
								adapter.pair = frm_trainingsession_course.this.pair;
								adapter.trainingSession = frm_trainingsession_course.this.trainingSession;
								adapter.completed.clear();
								// Clearing and then completing all leaves exactly the four keys,
								// so every editable row starts collapsed.
								adapter.completeAll();
								adapter.rebuildItems();
							}

						}

					}
				}

			}
		});

		// Needs a pair, a session and position 2. Confirming hands the screen to
		// SaveCourseParticipationListener.
		this.finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SignaturePair pair = frm_trainingsession_course.this.pair;
				if (pair != null) {
					if (frm_trainingsession_course.this.trainingSession != null) {
						int status = pair.getPosition();

						if (status == 2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(frm_trainingsession_course.this);
							builder.setCancelable(true);
							builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_end_confirm_message));
							builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_end_confirm_title));
							builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new SaveCourseParticipationListener(frm_trainingsession_course.this));
							builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DismissCancelListener());
							builder.create().show();
						}
					}

				}

			}
		});

		this.cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();
			}

		});
		{
			// items and completed must exist before any rebuild, and each listener keeps this
			// adapter. owner is set before setAdapter, so no bind can run without it.
			CourseAdapter adapter = new CourseAdapter();
			adapter.items = new ArrayList<CourseAdapter.ListItem>();
			adapter.completed = new ArrayList<String>();
			adapter.focusedField = null;

			adapter.touchListener = new CourseAdapter.TouchListener(adapter);
			adapter.understoodSelectListener = new CourseAdapter.UnderstoodSelectListener(adapter);
			adapter.understoodOptionListener = new CourseAdapter.UnderstoodOptionListener(adapter);
			adapter.understoodClearListener = new CourseAdapter.UnderstoodClearListener(adapter);
			adapter.understoodSaveListener = new CourseAdapter.UnderstoodSaveListener(adapter);

			adapter.commentSelectListener = new CourseAdapter.CommentSelectListener(adapter);
			adapter.commentEditorListener = new CourseAdapter.CommentEditorActionListener(adapter);
			adapter.commentFocusListener = new CourseAdapter.CommentFocusListener(adapter);
			adapter.commentEditListener = new CourseAdapter.CommentEditListener(adapter);
			adapter.commentDoneListener = new CourseAdapter.CommentDoneListener(adapter);

			adapter.signatureSelectListener = new CourseAdapter.SignatureSelectListener(adapter);
			adapter.signatureClearListener = new CourseAdapter.SignatureClearListener(adapter);
			adapter.signatureSaveListener = new CourseAdapter.SignatureSaveListener(adapter);
			adapter.owner = this;

			this.adapter = adapter;
			this.courseList.setAdapter(this.adapter);
			this.courseList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView list = (ListView) parent;
					CourseAdapter adapter = frm_trainingsession_course.this.adapter;
					if (adapter.isEditing() == false) {
						CourseAdapter.ListItem item = adapter.items.get(position);
						boolean editing;
						switch (item.type) {
						case CourseAdapter.UNDERSTOOD_COLLAPSED:
						case CourseAdapter.UNDERSTOOD_SELECTABLE: {
							CourseAdapter.UnderstoodRow understoodRow = item.understoodRow;

							editing = adapter.isPending(understoodRow);
							adapter.completeAll();
							if (editing == false) {
								adapter.setPending(understoodRow, true);

								if (understoodRow.getAnswer() == null)
									adapter.focusedField = "understoodField";
							}

							adapter.rebuildItems();
						}
							break;

						case CourseAdapter.COMMENT_COLLAPSED:
						case CourseAdapter.COMMENT_SELECTABLE: {
							CourseAdapter.CommentRow commentRow = item.commentRow;
							editing = adapter.isPending(commentRow);
							adapter.completeAll();
							if (editing == false) {
								adapter.setPending(commentRow, true);

								SyncedEntity pair = ((CourseAdapter.CommentField) commentRow).adapter.pair;
								String comment = (pair != null) ? (((TrainingSessionContent) pair.entity).trainingComment) : null;
								if (StringUtils.isBlank(comment)) {
									adapter.focusedField = "commentField";
								}
							}

							adapter.rebuildItems();
						}
							break;

						case CourseAdapter.SIGNATURE_COLLAPSED:
						case CourseAdapter.SIGNATURE_SELECTABLE: {
							CourseAdapter.SignatureRow signatureRow = item.signatureRow;
							editing = adapter.isPending(signatureRow);
							adapter.completeAll();
							if (editing == false) {
								adapter.setPending(signatureRow, true);

								if (signatureRow.isEmpty()) {
									adapter.focusedField = signatureRow.getRecordKey();
								}
							}

							adapter.rebuildItems();
						}
							break;

						default:
							// Spacer, title, details and selected rows are left unchanged.
							return;
						}

						// Centers only a row that was just reopened.
						if (editing == false)
							CourseAdapter.centerItem(list, position);
					}
				}
			});

			// Loads the record and its session when no session is held yet. A blank id leaves both
			// null, and the screen then closes.
			if (this.trainingSession == null) {
				SignaturePair pair;
				String id = this.savedExtras.getString("TrainingSessionContentID");
				if (StringUtils.isBlank(id))
					pair = null;
				else
					pair = MPostHelper.loadEntity(SignaturePair.class, TrainingSessionContent.class, id);

				this.pair = pair;
				// The session is looked up by the entity's trainingSessionId.
				this.trainingSession = pair != null ? DatabaseManager.findById(this, TrainingSession.class, ((TrainingSessionContent) pair.entity).trainingSessionId) : null;
			}

			if (this.trainingSession != null) {

				int status = this.pair.getPosition();

				if (status != 3) {

					// Position 0 is seen only on the first open. It stamps the start date and
					// nanoTime, writes status 1 and syncs, so later opens keep the first start.
					if (status == 0) {
						((TrainingSessionContent) this.pair.entity).startDate = StringUtils.getCurrentDate(this);
						((TrainingSessionContent) this.pair.entity).startNanos = System.nanoTime();
						((TrainingSessionContent) this.pair.entity).status = 1;
						this.pair.sync();
					}

					{
						CourseAdapter courseAdapter = this.adapter;
						courseAdapter.pair = this.pair;
						courseAdapter.trainingSession = this.trainingSession;
						courseAdapter.completed.clear();
						courseAdapter.completeAll();
						courseAdapter.rebuildItems();
					}

					// Skips the finish() below once the adapter is filled.
					return;
				}

			}
		}
		// Reached when no session was found or when the position is 3.
		finish();
	}

	@Override
	public final void onBackPressed() {

		// Back first leaves edit mode and discards unsaved pad strokes or comment text. Only
		// outside edit mode does it go through onPopupClick.
		if (this.adapter.isEditing())
			this.adapter.finishEditing();
		else {
			this.onPopupClick(null);
		}

	}
}
