/*
 * Writes three users to the database and runs the picker's load task directly. It then checks the
 * list the task builds and what a click on a chosen user does to that list.
 */
package app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.recyclerview.ListItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model4.CompanyUser;
import app.model4.MailUser;
import app.sync.AppBootstrap;
import ui.list.CheckItem;
import ui.list.ItemGroup;

/**
 * Picking message recipients: the picker lists the active mail users by last name with the To and
 * CC ids it was given already checked, and removing a chosen user unchecks it and redraws.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientsViewModelTest {

	/**
	 * Writes a MailUser with the given active flag and a CompanyUser with the names, always
	 * active, under one id; only the mail user's flag differs between users.
	 */
	private static void addUser(Context context, String id, String firstname, String lastname, boolean active) {
		MailUser mailUser = new MailUser();
		mailUser.id = id;
		mailUser.active = active;
		mailUser.insertFromContext(context);
		CompanyUser user = new CompanyUser();
		user.id = id;
		user.firstname = firstname;
		user.lastname = lastname;
		user.active = true;
		user.insertFromContext(context);
	}

	@Test
	public void listsActiveUsersWithTheGivenChoiceAndDropsARemovedOne() {
		Context context = RuntimeEnvironment.getApplication();
		AppBootstrap.appContext = context;
		addUser(context, "u2", "Bob", "Ray", true);
		addUser(context, "u1", "Ann", "Lee", true);
		addUser(context, "u3", "Cy", "Old", false);
		MutableLiveData<Boolean> flag = new MutableLiveData<>(false);

		// u1 comes in the first id set and u2 in the second, and the flag starts false.
		List<ListItem> list = new RecipientsViewModel.LoadRecipientsTask(
				new HashSet<>(Collections.singleton("u1")), new HashSet<>(Collections.singleton("u2")), flag).call();

		// There are three entries: the group of chosen users, then Ann Lee and Bob Ray. They are
		// sorted by last name, though u2 was added first, and u3, whose mail user is inactive, is
		// left out.
		assertEquals(3, list.size());
		ItemGroup chosen = (ItemGroup) list.get(0);
		assertEquals(2, chosen.items.size());
		CheckItem ann = (CheckItem) list.get(1);
		assertEquals("u1", ann.key);
		assertEquals("Ann Lee", ann.label);
		assertTrue(ann.checked);
		// Ann, from the first set, is checked but disabled, while Bob, from the second, stays
		// enabled.
		assertFalse(ann.enabled);
		CheckItem bob = (CheckItem) list.get(2);
		assertEquals("u2", bob.key);
		assertTrue(bob.checked);
		assertTrue(bob.enabled);

		// Clicking the group's first item unchecks Ann's row in place and sets the flag to true;
		// the view argument is null.
		chosen.items.get(0).onClick.onClick(null);
		assertFalse(ann.checked);
		assertEquals(Boolean.TRUE, flag.getValue());
	}
}
