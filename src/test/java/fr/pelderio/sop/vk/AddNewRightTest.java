package fr.pelderio.sop.vk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.work.impl.WorkManagerInitializer;
import com.kamereon.KamereonServer;

import fr.pelderio.sop.vk.internal.VirtualKeyService;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * addNewRight: GetTokenWorker gets the right's token from Kamereon and the key lands in the service's repository;
 * deleteRight takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewRightTest {

    @Test
    public void aNewRightBringsItsKeyFromKamereonIntoTheRepository() throws Exception {
        // The JVM has no AndroidKeyStore provider, so it is installed before the service or
        // manager is built.
        AndroidKeyStoreProvider.install();
        KamereonServer kamereon = new KamereonServer(8091);   // fr.pelderio.sop.vk.meta.BASE_URL of the manifest
        kamereon.addRight("R1", "VF1VIN0000001", 0b11);       // LOCK, UNLOCK
        kamereon.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric doesn't start the manifest's providers: WorkManager's initializer is started here.
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
            // The service is created directly; its binder is handed to bindService on the next
            // line.
            VirtualKeyService service = Robolectric.buildService(VirtualKeyService.class).create().get();
            // Without this, Robolectric doesn't route the manager's bindService to this service
            // instance.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, VirtualKeyService.class), service.onBind(null));
            // The manager is created only after the binding is set up, so that its bind reaches
            // the service.
            VirtualKeyManager.createInstance(app);

            AtomicReference<String> outcome = new AtomicReference<>();
            VirtualKeyManager.getInstance().addNewRight("VF1VIN0000001", "R1", "My car", "fr",
                    new VirtualKeyManager.AddNewRightCallback() {
                        @Override
                        public void onSuccess(String rightId, String vin) {
                            outcome.set("success " + rightId);
                        }

                        @Override
                        public void onFailure(String rightId, String vin, String error) {
                            outcome.set("failure " + error);
                        }
                    });
            // The wait ends on both the callback and the key in the repository, because they
            // arrive separately; after 30 s the assertions fail instead of the test hanging.
            long deadline = System.currentTimeMillis() + 30_000;
            while ((outcome.get() == null || service.mRepository.getActiveVirtualKey("VF1VIN0000001") == null)
                    && System.currentTimeMillis() < deadline) {
                // Callbacks posted to the main thread only run when its looper is idled.
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the WorkManager and network threads time to work between idles.
                Thread.sleep(20);
            }

            assertEquals("success R1", outcome.get());
            VirtualKey vk = service.mRepository.getActiveVirtualKey("VF1VIN0000001");
            assertNotNull(vk);
            assertEquals("R1", vk.getRightId());
            assertEquals("My car", vk.getName());
            assertTrue(vk.getExp() > vk.getNbf());
            // 32 bytes are two identity keys of 16 bytes each.
            assertEquals(32, vk.getIdentityKeys().length);
            assertArrayEquals(new VirtualKey.Command[] {VirtualKey.Command.LOCK, VirtualKey.Command.UNLOCK},
                    VirtualKey.Command.getCommandsForFlags(vk.getFlags()));
            AtomicReference<VirtualKey> stored = new AtomicReference<>();   // Room refuses the main thread
            Thread reader = new Thread(() -> stored.set(service.mDb.virtualKeyDao().getVirtualKey(vk.getId())));
            reader.start();
            // Joining makes the read finish before stored is checked.
            reader.join();
            assertEquals(vk.getJti(), stored.get().getJti());

            // The booking is over: deleteRight takes the key out of the repository and the database.
            VirtualKeyManager.getInstance().deleteRight("R1");
            deadline = System.currentTimeMillis() + 10_000;
            while (service.mRepository.getActiveVirtualKey("VF1VIN0000001") != null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            reader = new Thread(() -> stored.set(service.mDb.virtualKeyDao().getVirtualKey(vk.getId())));
            reader.start();
            reader.join();
            // The row is gone from the database as well, not only from the repository.
            assertNull(stored.get());
            assertNull(service.mRepository.getActiveVirtualKey("VF1VIN0000001"));
        } finally {
            // The server is stopped even when an assertion fails, which frees port 8091.
            kamereon.stop();
        }
    }
}
