package fr.pelderio.sop.vk.internal;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDao;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The VirtualKeyService internal repository which holds the VirtualKey, their VirtualKeySession and the session of
 * their car.
 *
 * Each car has one active VirtualKeySession; the other sessions of the same car are refresh ones.
 */
public class VirtualKeyRepository<TCarSession> {
    /** debug switch */
    public static final boolean DEBUG = true;
    /** TAG for traces */
    public static final String TAG = "VirtualKeyRepo";

    public interface VkSessionFactory {
        VirtualKeySession loadOrCreate(VirtualKey vk);

        /** Remove the bond with the car. */
        void removeCarBond(final String carAddress);

        void delete(VirtualKey vk);
    }

    public class CarEntry {
        public final ArrayList<VirtualKeySession> vkSessions = new ArrayList<>();
        public VirtualKeySession vkActiveSession;
        public TCarSession carSession;

        public CarEntry(VirtualKeySession session) {
            vkSessions.add(session);
            vkActiveSession = session;
        }

        public void addSession(VirtualKeySession session) {
            vkSessions.add(session);
        }

        public void removeSession(VirtualKeySession session) {
            vkSessions.remove(session);
        }

        public List<VirtualKeySession> getInactiveSessions() {
            final ArrayList<VirtualKeySession> sessions = new ArrayList<>();
            for (final VirtualKeySession vkSession : vkSessions) {
                if (vkSession != vkActiveSession) sessions.add(vkSession);
            }
            return sessions;
        }

        /**
         * Picks the first session in list order, replaced only by the first provisioned one. For
         * example, [A unprovisioned, B provisioned, C provisioned] gives B. An empty list gives
         * null, which remove uses to drop the car.
         */
        public void updateActiveSession() {
            VirtualKeySession newActive = null;
            for (VirtualKeySession session : vkSessions) {
                if (newActive == null || !newActive.isProvisioned() && session.isProvisioned()) {
                    // When we have a choice, take the provisioned one.
                    newActive = session;
                }
            }
            vkActiveSession = newActive;
            if (DEBUG) Log.i(TAG, "updateActiveSession: nb sessions=" + vkSessions.size());
        }
    }

    /**
     * Invariant kept by add, initializePersistentStorage, remove and setCarSession: each entry
     * counts once, in mCarNotFound while its carSession is null and in mCarWithSession otherwise,
     * so the two sum to mActiveCars.size().
     */
    public final ConcurrentHashMap<String, CarEntry> mActiveCars = new ConcurrentHashMap<>();
    // Loaded sessions of the currently valid VirtualKey, by VirtualKey id
    public final ConcurrentHashMap<Long, VirtualKeySession> mVirtualKeySessions = new ConcurrentHashMap<>();
    // nbf of the VirtualKey which are not yet valid, by VirtualKey id
    public final ConcurrentHashMap<Long, Long> mFutureVirtualKeys = new ConcurrentHashMap<>();
    public int mCarNotFound = 0;
    public int mCarWithSession = 0;

    // Persistent storage
    public VirtualKeyDao mVkDao;
    public VkSessionFactory mSessionFactory;

    /**
     * Iterate over the ids of the cars which have an active VirtualKey.
     */
    @NonNull
    public Iterable<String> iterateOverAllActiveCar() {
        return mActiveCars.keySet();
    }

    /**
     * The Enumeration is weakly consistent, so cars added or removed during iteration may or may
     * not be seen. remove() is not supported.
     */
    public final Iterable<VirtualKeySession> mActiveVirtualKeySessionIterable = new Iterable<VirtualKeySession>() {
        @NonNull
        @Override
        public Iterator<VirtualKeySession> iterator() {
            return new Iterator<VirtualKeySession>() {
                final Enumeration<CarEntry> entries = mActiveCars.elements();

                @Override
                public boolean hasNext() {
                    return entries.hasMoreElements();
                }

                @Override
                public VirtualKeySession next() {
                    return entries.nextElement().vkActiveSession;
                }
            };
        }
    };

    /**
     * Iterate over the active VirtualKeySession of each car.
     */
    @NonNull
    public Iterable<VirtualKeySession> iterateOverAllActiveVirtualKeySessions() {
        return mActiveVirtualKeySessionIterable;
    }

    public final Iterable<TCarSession> mCarSessionIterable = new Iterable<TCarSession>() {
        @NonNull
        @Override
        public Iterator<TCarSession> iterator() {
            return new Iterator<TCarSession>() {
                final Enumeration<CarEntry> entries = mActiveCars.elements();

                @Override
                public boolean hasNext() {
                    return entries.hasMoreElements();
                }

                @Override
                public TCarSession next() {
                    return entries.nextElement().carSession;
                }
            };
        }
    };

    @NonNull
    public Iterable<TCarSession> iterateOverAllCarSessions() {
        return mCarSessionIterable;
    }

    /**
     * Add a new VirtualKey to the repository.
     * If a refresh VirtualKey is added while another one is already active then the existing VirtualKey remains the
     * active one.
     *
     * @param vk The VirtualKey to add.
     */
    public synchronized void add(@NonNull final VirtualKey vk) {
        final long now = System.currentTimeMillis() / 1000;
        // Times are in seconds and -1 means no bound. An exp equal to now still counts as valid
        // here.
        if (mVirtualKeySessions.containsKey(vk.getId())) {
            Log.i(TAG, "Try a add a VirtualKey which is already in the repo in active state");
        } else if (vk.getExp() != -1 && vk.getExp() < now) {
            Log.i(TAG, "Try to load an already expired Vk: let's ignore it");
            // Only a key already stored as a future key is in storage, so only that one is
            // deleted. Other expired keys are never written.
            if (mFutureVirtualKeys.containsKey(vk.getId())) {
                mFutureVirtualKeys.remove(vk.getId());
                mVkDao.deleteVirtualKey(vk.getId());
            }
        } else if (vk.getNbf() != -1 && vk.getNbf() > now) {
            Log.i(TAG, "VirtualKey not yet valid! nbf:" + vk.getNbf());
            // A future key is stored once. A repeated add with the same id changes nothing.
            if (!mFutureVirtualKeys.containsKey(vk.getId())) {
                mFutureVirtualKeys.put(vk.getId(), vk.getNbf());
                mVkDao.insert(vk);
            }
        } else {
            // Save the VK right now.
            final VirtualKeySession session = mSessionFactory.loadOrCreate(vk);
            CarEntry carEntry = mActiveCars.get(vk.getCarId());

            mVirtualKeySessions.put(vk.getId(), session);
            // A key coming from the future map is already stored, so it is not inserted again.
            if (mFutureVirtualKeys.containsKey(vk.getId()))
                mFutureVirtualKeys.remove(vk.getId());
            else
                mVkDao.insert(vk);
            // A new car takes this session as its active one with no car session yet. For a known
            // car the session is added as a refresh one and the active session is not changed.
            if (carEntry == null) {
                mActiveCars.put(vk.getCarId(), new CarEntry(session));
                mCarNotFound++;
            } else
                carEntry.addSession(session);
        }
    }

    public boolean areAllCarFounds() {
        return mCarNotFound == 0;
    }

    /**
     * @param advertisement the advertisement data.
     * @return the VirtualKey of the active session matching the advertisement, or null.
     */
    public VirtualKey findInstance(final byte[] advertisement, final Pair<Integer, Integer> extraData) {
        VirtualKey vk = null;

        // Only active sessions are matched, never refresh ones, and the first match in map order
        // wins.
        for (final CarEntry entry : mActiveCars.values()) {
            if (entry.vkActiveSession.isAdvertisement(advertisement, extraData)) {
                vk = entry.vkActiveSession.getVirtualKey();
                break;
            }
        }
        return vk;
    }

    /**
     * @return the active VirtualKey for the car given parameter.
     */
    @Nullable
    public VirtualKey getActiveVirtualKey(String vehicleId) {
        VirtualKeySession session = getActiveVirtualKeySession(vehicleId);
        return session != null ? session.getVirtualKey() : null;
    }

    /**
     * @return the active VirtualKey session for the car given parameter.
     */
    @Nullable
    public VirtualKeySession getActiveVirtualKeySession(String vehicleId) {
        CarEntry carEntry = mActiveCars.get(vehicleId);
        return carEntry != null ? carEntry.vkActiveSession : null;
    }

    /**
     * @return the VirtualKey of the active session of each car.
     */
    @NonNull
    public List<VirtualKey> getAllActiveVirtualKeys() {
        final List<VirtualKey> result = new ArrayList<>();

        for (final CarEntry carEntry : mActiveCars.values()) {
            result.add(carEntry.vkActiveSession.getVirtualKey());
        }
        return result;
    }

    /**
     * @return all VirtualKey for the right identifier given as parameter.
     */
    @NonNull
    public VirtualKey[] getAllVirtualKeyForRightId(final String rightId) {
        if (mVkDao == null)
            throw new IllegalStateException("VirtualKeyRepo store has not been initialized!");

        return mVkDao.getAllVirtualKeyForRight(rightId);
    }

    /**
     * @return the VirtualKey of all loaded sessions and the VirtualKey which are not yet valid.
     */
    @NonNull
    public List<VirtualKey> getAllVirtualKeys() {
        final List<VirtualKey> result = new ArrayList<>();

        for (final VirtualKeySession session : mVirtualKeySessions.values()) {
            result.add(session.getVirtualKey());
        }
        // Future keys have no loaded session, so getVirtualKey reads them from storage. It throws
        // if storage was not initialized.
        for (final Long futureKey : mFutureVirtualKeys.keySet()) {
            result.add(getVirtualKey(futureKey));
        }
        return result;
    }

    /**
     * @return the CarSession associated to the VirtualKey car (active one).
     */
    @Nullable
    public TCarSession getCarSession(VirtualKey vk) {
        return getCarSession(vk.getCarId());
    }

    /**
     * @return the first loaded VirtualKey which has expired, or null.
     */
    @Nullable
    public VirtualKey getFirstExpiredVirtualKey() {
        final long now = System.currentTimeMillis() / 1000;

        for (VirtualKeySession vkSession : mVirtualKeySessions.values()) {
            final long exp = vkSession.getVirtualKey().getExp();

            if (exp != -1 && now >= exp) {
                return vkSession.getVirtualKey();
            }
        }
        return null;
    }

    @Nullable
    public VirtualKey getFirstNewValidVirtualKey() {
        final long now = System.currentTimeMillis() / 1000;

        for (Long keyId : mFutureVirtualKeys.keySet()) {
            final long nbf = mFutureVirtualKeys.get(keyId);

            if (nbf != -1 && now >= nbf) {
                return mVkDao.getVirtualKey(keyId);
            }
        }
        return null;
    }

    /**
     * @return the earliest expiration or not-before time in seconds of all the VK, or -1 if there is none.
     */
    public long getNextUpdateTime() {
        long nextUpdateTime = -1;

        for (final VirtualKeySession vkSession : mVirtualKeySessions.values()) {
            final long exp = vkSession.getVirtualKey().getExp();

            if (exp != -1) {
                if (nextUpdateTime == -1 || exp < nextUpdateTime) {
                    nextUpdateTime = exp;
                }
            }
        }

        for (final Long nbf : mFutureVirtualKeys.values()) {
            if (nbf != -1) {
                if (nextUpdateTime == -1 || nbf < nextUpdateTime) {
                    nextUpdateTime = nbf;
                }
            }
        }
        return nextUpdateTime;
    }

    /**
     * @return all the VirtualKeySession that are for a given car and that are not the active one.
     */
    @NonNull
    public List<VirtualKeySession> getRefreshVirtualKeySession(String vehicleId) {
        CarEntry carEntry = mActiveCars.get(vehicleId);
        // Returns a new list on each call, so the caller may change it.
        return carEntry != null ? carEntry.getInactiveSessions() : new ArrayList<>(0);
    }

    /**
     * @param vkId one of VirtualKey known by VirtualKeyRepository.
     * @return the VirtualKey object associated to the given id or null.
     */
    @Nullable
    public VirtualKey getVirtualKey(long vkId) {
        if (mVkDao == null)
            throw new IllegalStateException("VirtualKeyRepo store has not been initialized!");

        final VirtualKeySession session = mVirtualKeySessions.get(vkId);
        return session != null ? session.getVirtualKey() : mVkDao.getVirtualKey(vkId);
    }

    /**
     * @return the stored VirtualKey for the given identifier.
     */
    public VirtualKey getVirtualKey(String vkId) {
        if (mVkDao == null)
            throw new IllegalStateException("VirtualKeyRepo store has not been initialized!");

        return mVkDao.getVirtualKey(vkId);
    }

    /**
     * @param vk The VirtualKey for which we want the associated VirtualKeySession <b>loaded</b>.
     * @return The VirtualKeySession associated to the VirtualKey.
     */
    @Nullable
    public VirtualKeySession getVirtualKeySession(VirtualKey vk) {
        return mVirtualKeySessions.get(vk.getId());
    }

    /**
     * @return true if another VirtualKey is also available but not active
     */
    public boolean hasRefreshActiveVirtualKey(String vehicleId) {
        final CarEntry carEntry = mActiveCars.get(vehicleId);
        // The count includes the active session, so more than one means at least one refresh
        // session.
        return carEntry != null && carEntry.vkSessions.size() > 1;
    }

    /**
     * Loads the VirtualKey already stored; the expired ones are removed from the storage.
     *
     * @param vkDao          This storage will be used to load stored VirtualKey and store new ones.
     * @param sessionFactory Used to load or create the VirtualKeySession of each VirtualKey.
     */
    public void initializePersistentStorage(final VirtualKeyDao vkDao, final VkSessionFactory sessionFactory) {
        final long now = System.currentTimeMillis() / 1000;
        final ArrayList<VirtualKey> virtualKeys = new ArrayList<>();

        this.mVkDao = vkDao;
        this.mSessionFactory = sessionFactory;
        // Keep the VirtualKey which have not yet expired
        for (VirtualKey vk : vkDao.loadAllActiveVirtualKey()) {
            if (vk.getExp() != -1 && vk.getExp() < now) {
                // Remove this token from storage
                Log.i(TAG, "Remove expired VirtualKey for " + vk.getName());
                this.mSessionFactory.delete(vk);
                this.mVkDao.delete(vk);
            } else {
                virtualKeys.add(vk);
            }
        }

        for (VirtualKey vk : virtualKeys) {
            if (vk.getNbf() != -1 && vk.getNbf() > now) {
                mFutureVirtualKeys.put(vk.getId(), vk.getNbf());
            } else {
                Log.i(TAG, "Found VirtualKey for " + vk.getName() + " with id " + vk.getId());
                final VirtualKeySession session = mSessionFactory.loadOrCreate(vk);
                final CarEntry carEntry = mActiveCars.get(vk.getCarId());

                mVirtualKeySessions.put(vk.getId(), session);
                if (carEntry == null) {
                    mActiveCars.put(vk.getCarId(), new CarEntry(session));
                    mCarNotFound++;
                } else {
                    carEntry.addSession(session);
                }
            }
        }
        // Update all active sessions
        for (final CarEntry carEntry : mActiveCars.values()) {
            carEntry.updateActiveSession();
        }
    }

    /**
     * True if the internal repository has no car session for the car attached to the vk.
     */
    public boolean isCarNotYetFound(VirtualKey vk) {
        return isCarNotYetFound(vk.getCarId());
    }

    /**
     * True if the internal repository was not able to retrieve the car session
     * ({@link #setCarSession(String, TCarSession)}) for the vk.
     */
    public boolean isCarNotYetFound(String carId) {
        final CarEntry carEntry = mActiveCars.get(carId);
        // A car with no entry is not reported as not found. Only a known car without a car session
        // is.
        return carEntry != null && carEntry.carSession == null;
    }

    /**
     * @return true if no car session has been associated to any VirtualKey.
     */
    public boolean isNoCarSession() {
        return mCarWithSession == 0;
    }

    /**
     * @return true if the vk is recorded in the repository and not the refresh one.
     */
    public boolean isVirtualKeyActive(VirtualKey vk) {
        final CarEntry carEntry = mActiveCars.get(vk.getCarId());
        // Compared by id, so a different VirtualKey instance with the same id matches.
        return carEntry != null && carEntry.vkActiveSession.getVirtualKey().getId() == vk.getId();
    }

    /**
     * Remove a VirtualKey from the repository and also from persistent storage
     */
    public synchronized void remove(VirtualKey vk) {
        // The session is taken out of the loaded map first. A concurrent switchToRefreshVirtualKey
        // then sees it as removed.
        VirtualKeySession session = mVirtualKeySessions.remove(vk.getId());
        CarEntry carEntry = mActiveCars.get(vk.getCarId());

        if (session != null) {
            // Read before session.delete() so the bond can still be removed afterwards.
            final String btAddress = session.getBtAddress();

            session.delete();
            mVkDao.delete(session.getVirtualKey());
            if (carEntry != null) {
                carEntry.removeSession(session);
                // Removing a refresh session leaves the active one and the car entry unchanged.
                if (carEntry.vkActiveSession == session) {
                    carEntry.updateActiveSession();
                    // The last session is gone. The car leaves both counters and the map, and its
                    // bond is removed.
                    if (carEntry.vkActiveSession == null) {
                        if (carEntry.carSession != null) {
                            carEntry.carSession = null;
                            mCarWithSession--;
                        } else {
                            mCarNotFound--;
                        }
                        mActiveCars.remove(vk.getCarId());
                        if (btAddress != null)
                            mSessionFactory.removeCarBond(btAddress);
                    }
                }
            }
        } else if (mFutureVirtualKeys.containsKey(vk.getId())) {
            mFutureVirtualKeys.remove(vk.getId());
            mVkDao.deleteVirtualKey(vk.getId());
        }
    }

    /**
     * Adds a CarSession to a VirtualKey
     */
    @Nullable
    public TCarSession setCarSession(VirtualKey vk, final TCarSession carSession) {
        return setCarSession(vk.getCarId(), carSession);
    }

    /**
     * Sets the CarSession of a car.
     *
     * @return the previous CarSession of the car.
     */
    public synchronized TCarSession setCarSession(final String carId, @Nullable final TCarSession session) {
        final CarEntry carEntry = mActiveCars.get(carId);
        TCarSession previousCarSession = null;

        // An unknown car is ignored and null is returned. Replacing one non-null car session with
        // another leaves the counters unchanged.
        if (carEntry != null) {
            if (session != null && carEntry.carSession == null) {
                mCarNotFound--;
                mCarWithSession++;
            } else if (session == null && carEntry.carSession != null) {
                mCarNotFound++;
                mCarWithSession--;
            }
            previousCarSession = carEntry.carSession;
            carEntry.carSession = session;
        }
        return previousCarSession;
    }

    @Nullable
    public TCarSession getCarSession(final String carId) {
        final CarEntry carEntry = mActiveCars.get(carId);
        return carEntry != null ? carEntry.carSession : null;
    }

    /**
     * Switch the active VirtualKey with the refresh VirtualKey.
     *
     * @return false if no switch could be done.
     */
    public boolean switchToRefreshVirtualKey(@NonNull VirtualKeySession newVirtualKeySession) {
        final CarEntry carEntry = mActiveCars.get(newVirtualKeySession.getVirtualKey().getCarId());
        boolean result = true;

        if (carEntry == null)
            throw new IllegalStateException("No car: " + newVirtualKeySession.getVirtualKey().getCarId());
        // ConcurrentHashMap.contains tests values, not keys, so this asks whether the session
        // itself is still loaded under any id.
        if (!mVirtualKeySessions.contains(newVirtualKeySession)) {
            Log.i(TAG, "VirtualKey has been removed while doing the refresh");
            result = false;
        } else {
            final VirtualKeySession currentSession = carEntry.vkActiveSession;

            // The old active session leaves the entry, the loaded map and storage. The entry
            // itself stays, so neither car counter changes.
            carEntry.removeSession(currentSession);
            carEntry.vkActiveSession = newVirtualKeySession;

            mVirtualKeySessions.remove(currentSession.getVirtualKey().getId());
            currentSession.delete();
            mVkDao.delete(currentSession.getVirtualKey());
        }
        return result;
    }
}
