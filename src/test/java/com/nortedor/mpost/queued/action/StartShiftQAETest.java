package com.nortedor.mpost.queued.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;

/** A queued shift start keeps the checked materials it is to report while it waits for the link. */
@RunWith(RobolectricTestRunner.class)
public class StartShiftQAETest {

	@Test
	public void queuedShiftStartKeepsEachCheckedMaterial() throws Exception {
		// the shift screen hands over each checked material as id, state and notes
		DataStore.Transfer radio = new DataStore.Transfer();
		radio.id = "mat-7";
		radio.materialState = "Damaged";
		radio.notes = "cracked antenna";
		StartShiftQAE queued = new StartShiftQAE(0);
		queued.employeeId = "guard-1";
		queued.startDate = new Date(1700000000000L);
		queued.materials = new ArrayList<>();
		queued.materials.add(radio);
		queued.materials.add(null);

		ByteWriter out = new ByteWriter();
		queued.write(out);
		StartShiftQAE restored = new StartShiftQAE(0);
		restored.read(new ByteReader(out.buffer.toByteArray()));

		assertEquals(2, restored.materials.size());
		DataStore.Transfer material = restored.materials.get(0);
		assertEquals("mat-7", material.id);
		assertEquals("Damaged", material.materialState);
		assertEquals("cracked antenna", material.notes);
		// an empty slot stays a slot, so the count the server gets is unchanged
		assertNull(restored.materials.get(1));
		assertEquals("guard-1", restored.employeeId);
	}
}
