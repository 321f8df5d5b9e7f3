/*
 * Round-trips pending sync data through DataReaderWriter's file: a SyncInfo with cash, a job count
 * and one gained weapon is written, read back, and compared field by field.
 */
package com.melviren.gangwars.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.SyncWeaponInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataReaderWriterTest {

	@Test
	public void pendingSyncDataIsWrittenAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		SyncInfo pending = new SyncInfo();
		pending.setIsChanged(true);
		pending.setCashInHand(1234);
		pending.setNumberOfJobs(7);
		SyncWeaponInfo weapon = new SyncWeaponInfo();
		weapon.setId(12);
		weapon.setCount(1);
		pending.setWeaponGained(weapon);
		CoreConstants.SYNCDATA = pending;

		// as on a crash (CustomUncaughtException) and after a failed sync
		assertTrue(DataReaderWriter.writeDeltaInFile(context, CoreConstants.SYNCDATA));
		SyncInfo read = DataReaderWriter.readDataFromFile(context);

		// The test never sets the sync id, so this checks that whatever id the SyncInfo already
		// held survives the round trip.
		assertEquals(pending.getSyncId(), read.getSyncId());
		assertTrue(read.getIsChanged());
		// Cash is compared as a double with zero tolerance, so 1234 must come back exact.
		assertEquals(1234, read.getCashInHand(), 0);
		assertEquals(7, read.getNumberOfJobs());
		// setWeaponGained took a single weapon, and the read copy returns a list whose first entry
		// holds its id, 12.
		assertEquals(12, read.getWeaponGained().get(0).getId());
	}
}
