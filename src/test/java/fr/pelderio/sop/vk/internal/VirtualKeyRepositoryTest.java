/*
 * Drives VirtualKeyRepository over an in-memory Room database through a session factory that
 * builds software sessions and records bond removals instead of touching Bluetooth. A second key
 * for a car must wait as a refresh key and take over when the active key is removed. Expired keys
 * must be deleted both on add and when stored rows are loaded. Keys that are not valid yet must be
 * kept without being active and must set the next update time.
 */
package fr.pelderio.sop.vk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDao;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDb;
import fr.pelderio.sop.vk.internal.security.SecureStoreNone;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's repository over the SDK's Room database: one active key per car, refresh keys, validity times. */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyRepositoryTest {
    /**
     * Epoch seconds taken once per test instance, so every nbf and exp below is an offset from the
     * same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * Filled by the factory's removeCarBond, so the tests can see which addresses the repository
     * asked to unbond.
     */
    private final List<String> removedBonds = new ArrayList<>();
    private VirtualKeyDb db;
    private VirtualKeyDao dao;
    private VirtualKeyRepository<Object> repository;

    @Before
    public void openDb() {
        // Queries are allowed on the main thread because the repository and dao are called
        // straight from the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), VirtualKeyDb.class)
                .allowMainThreadQueries().build();
        dao = db.virtualKeyDao();
    }

    @After
    public void closeDb() {
        db.close();
    }

    private void initialize() {
        repository = new VirtualKeyRepository<>();
        SecureStoreNone secureStore = new SecureStoreNone();
        // Sessions use the same dao and a SecureStoreNone, so session data lands in the tested
        // database.
        repository.initializePersistentStorage(dao, new VirtualKeyRepository.VkSessionFactory() {
            @Override
            public VirtualKeySession loadOrCreate(VirtualKey vk) {
                return VirtualKeySessionSw.loadOrCreate(vk, dao, secureStore);
            }

            @Override
            public void removeCarBond(String carAddress) {
                removedBonds.add(carAddress);
            }

            @Override
            public void delete(VirtualKey vk) {
                VirtualKeySessionSw.delete(vk, dao, secureStore);
            }
        });
    }

    /**
     * The argument order matches VirtualKeySessionSwTest: start time 0, a 3600 s period, one
     * 16-byte identity key of zeros and a first advertisement of six zero bytes.
     */
    private VirtualKey key(long id, String carId, long nbf, long exp) {
        return new VirtualKey(id, 0, "car " + carId, null, null, "jti" + id, carId, "right" + carId, nbf, exp, exp,
                null, 0, 0, 3600, new byte[16], new byte[6], null, 0);
    }

    @Test
    public void aSecondKeyOfACarWaitsBehindTheActiveOneAndTakesOverWhenItGoes() {
        initialize();
        VirtualKey first = key(1, "VIN", now - 60, now + 3600);
        VirtualKey refresh = key(2, "VIN", now - 60, now + 7200);
        repository.add(first);
        repository.add(refresh);

        // The first key added stays active, and the later one is listed as a refresh key with its
        // row and session data stored. Both count under the right id.
        assertEquals(1, repository.getActiveVirtualKey("VIN").getId());
        assertTrue(repository.hasRefreshActiveVirtualKey("VIN"));
        assertEquals(2, repository.getRefreshVirtualKeySession("VIN").get(0).getVirtualKey().getId());
        assertNotNull(dao.getVirtualKey(2));
        assertNotNull(dao.getVirtualKeySessionData(2));
        assertEquals(2, repository.getAllVirtualKeyForRightId("rightVIN").length);
        // VIN is the only car, so linking it with setCarSession is enough for all cars to be
        // found.
        assertFalse(repository.areAllCarFounds());
        repository.setCarSession("VIN", "link");
        assertTrue(repository.areAllCarFounds());

        // With an address on the active session, the test can see whether removal unbonds.
        // Removing the first key while the refresh key remains leaves removedBonds empty.
        repository.getActiveVirtualKeySession("VIN").setBtAddress("AA:BB");
        repository.remove(first);
        assertEquals(2, repository.getActiveVirtualKey("VIN").getId());
        assertNull(dao.getVirtualKey(1));
        assertNull(dao.getVirtualKeySessionData(1));
        assertTrue(removedBonds.isEmpty());

        // Removing the last key of VIN unbonds the address of the session active at that point,
        // ends the car session and leaves no active row.
        repository.getActiveVirtualKeySession("VIN").setBtAddress("CC:DD");
        repository.remove(refresh);
        assertNull(repository.getActiveVirtualKey("VIN"));
        assertEquals(List.of("CC:DD"), removedBonds);
        assertTrue(repository.isNoCarSession());
        assertEquals(0, dao.loadAllActiveVirtualKey().length);
    }

    @Test
    public void expiredKeysAreDroppedAndFutureKeysWaitForTheirTime() {
        initialize();
        // With now as T: key 1 ended at T-60 and is deleted, key 2 starts at T+600 and is stored
        // but not active, and key 3 is active. The earliest future time among them is T+600, so
        // that is the next update time.
        repository.add(key(1, "OLD", now - 7200, now - 60));
        repository.add(key(2, "NEXT", now + 600, now + 7200));
        repository.add(key(3, "NOW", now - 60, now + 3600));

        assertNull(dao.getVirtualKey(1));
        assertNull(repository.getActiveVirtualKey("NEXT"));
        assertNotNull(dao.getVirtualKey(2));
        assertEquals(now + 600, repository.getNextUpdateTime());
        assertEquals(2, repository.getAllVirtualKeys().size());
        // Nothing is reported as newly valid or expired, since the expired key was already dropped
        // when it was added.
        assertNull(repository.getFirstNewValidVirtualKey());
        assertNull(repository.getFirstExpiredVirtualKey());
    }

    @Test
    public void storedKeysAreReloadedExceptTheExpiredOnes() {
        // Rows are written through the dao before the repository exists, as if saved by an earlier
        // run.
        dao.insert(key(1, "OLD", now - 7200, now - 60));
        dao.insert(key(2, "NEXT", now + 600, now + 7200));
        dao.insert(key(3, "NOW", now - 60, now + 3600));
        initialize();

        assertNull(dao.getVirtualKey(1));
        assertNull(repository.getActiveVirtualKey("OLD"));
        assertNull(repository.getActiveVirtualKey("NEXT"));
        VirtualKeySession session = repository.getActiveVirtualKeySession("NOW");
        // Looking up by car and by key must give the very same session object.
        assertSame(session, repository.getVirtualKeySession(repository.getVirtualKey(3)));
        assertEquals(now + 600, repository.getNextUpdateTime());
        // No setCarSession was made for NOW, so the car counts as not yet found.
        assertTrue(repository.isCarNotYetFound("NOW"));
        // Six zero bytes equal the first advertisement that key() builds, and the result must be
        // the active NOW key.
        assertEquals(3, repository.findInstance(new byte[6], new android.util.Pair<>(0, 0)).getId());
    }
}
