/*
 * Holds four untyped slots whose concrete collections depend on the constructor's type code, and
 * its methods cast those slots to the types they expect. The fragment methods treat added as an
 * ArrayList of fragments and active as a HashMap from each fragment's e field to its
 * FragmentStateManager. visitNode treats active as a SimpleArrayMap of dependency lists, and
 * resolveName and normalizeNames treat entry and fallback as vehicle records. A caller must pick
 * the constructor variant whose slot types match the methods it calls, or the casts throw
 * ClassCastException.
 */
package app.model2;

import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;

import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentStateManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class FragmentStore {
    public Object added;
    public Object active;
    public Object entry;
    public Object fallback;

    public FragmentStore(int type) {
        // Type 3 fills all four slots with AndroidX maps and sparse arrays. Type 4 uses a pool of
        // capacity 10, a SimpleArrayMap, an ArrayList and a HashSet. Any other code gives an
        // ArrayList and two HashMaps and leaves fallback null.
        switch (type) {
            case 3:
                added = new androidx.collection.ArrayMap();
                active = new SparseArray();
                entry = new androidx.collection.LongSparseArray();
                fallback = new androidx.collection.ArrayMap();
                break;
            default:
                added = new ArrayList();
                active = new HashMap();
                entry = new HashMap();
                break;
            case 4:
                added = new androidx.core.util.Pools.SimplePool(10);
                active = new androidx.collection.SimpleArrayMap();
                entry = new ArrayList();
                fallback = new HashSet();
                break;
        }
    }

    public static void normalize(String value) {
        if (value == null) {
            value = "";
        }
        value.trim().toUpperCase();
    }

    public void addFragment(Fragment fragment) {
        // A fragment already in the list is rejected with IllegalStateException. The contains
        // check runs outside the lock; the add is synchronized on the list, the same monitor that
        // getAddedFragments uses for its copy.
        if (((ArrayList) this.added).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        } else {
            synchronized ((ArrayList)this.added) {
                ((ArrayList)this.added).add(fragment);
            }

            fragment.k = true;
        }
    }

    /**
     * Depth-first topological visit: the dependencies that active lists for obj are appended to
     * arrayList before obj itself. arrayList holds finished nodes, which are skipped when met
     * again. hashSet holds the nodes on the current path, so meeting one of them again means a
     * cycle. Example: if active maps A to [B] and B to nothing, visiting A appends B and then A.
     */
    public void visitNode(Object obj, ArrayList arrayList, HashSet hashSet) {
        if (arrayList.contains(obj)) {
            return;
        } else if (hashSet.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        } else {
            hashSet.add(obj);
            ArrayList arrayList2 = (ArrayList) ((androidx.collection.SimpleArrayMap) this.active).getOrDefault(obj, (Object) null);
            if (arrayList2 != null) {
                int size = arrayList2.size();
                for (int i = 0; i < size; i++) {
                    visitNode(arrayList2.get(i), arrayList, hashSet);
                }
            }

            // Removing obj from the path before marking it finished lets another branch reach it
            // later without a false cycle report.
            hashSet.remove(obj);
            arrayList.add(obj);
        }
    }
    public Fragment findFragmentByTag(String k) {
        // Looks the key up directly; a missing key and a slot cleared by makeInactive both give
        // null.
        FragmentStateManager stateManager = (FragmentStateManager) ((HashMap) this.active).get(k);
        return stateManager != null ? stateManager.c : null;
    }

    public Fragment findFragmentByTagDeep(String str) {
        // Compares each active fragment's e with str. On a mismatch it recurses into the store
        // reached through fragment.t.c, so nested stores are searched depth first, and the first
        // non-null hit is returned.
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.active).values()) {
            if (stateManager != null) {
                Fragment fragment = stateManager.c;
                if (!str.equals(fragment.e)) {
                    fragment = fragment.t.c.findFragmentByTagDeep(str);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }
    public ArrayList getActiveFragments() {
        // Returns only the non-null state managers, skipping slots cleared by makeInactive.
        ArrayList arrayList = new ArrayList();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.active).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }
    public ArrayList getFragments() {
        // Unlike getActiveFragments, this keeps a null element for each cleared slot, so the list
        // size equals the map size.
        ArrayList arrayList = new ArrayList();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.active).values()) {
            arrayList.add(stateManager != null ? stateManager.c : null);
        }
        return arrayList;
    }

    public String resolveName() {
        // Prefers entry's displayLicensePlate, then fallback's, and with neither set returns added
        // cast to String.
        if (entry!= null) {
            return ((ParkingVehicle) entry).displayLicensePlate;
        }
        else if (fallback != null) {
            return ((ParkingVehicleAdded) fallback).displayLicensePlate;
        }
        return (String) added;
    }

    public List getAddedFragments() {
        List copy;

        // The empty check skips the lock and the copy when nothing is added; Collections.emptyList
        // is immutable.
        if (((ArrayList) this.added).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (((ArrayList)this.added)) {
             // Copying under the same lock as addFragment gives the caller a snapshot that later
             // adds do not change.
             copy = new ArrayList(((ArrayList)this.added));
        }
        return copy;
    }

    public void makeActive(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        String str = fragment.e;

        // The first manager stored under a fragment's e is kept: if a non-null one is already
        // there, the call returns without replacing it or logging.
        if (((HashMap) this.active).get(str) != null) {
            return;
        }
        HashMap activeMap = (HashMap) this.active;
        activeMap.put(fragment.e, stateManager);
        // Log level 2 is Log.VERBOSE, so the message appears only when verbose logging is enabled
        // for the FragmentManager tag.
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    public void makeInactive(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        // When fragment.A is true, fallback is first used as a FragmentManagerViewModel and called
        // with the fragment.
        if (fragment.A) {
            ((FragmentManagerViewModel) this.fallback).e(fragment);
        }
        // The slot is cleared by storing null rather than removing the key, which is why the
        // getters handle null managers. put returns the previous value, so a fragment that was not
        // active returns early without logging.
        if (((HashMap) this.active).put(fragment.e, (Object) null) == null) {
            return;
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    public void normalizeNames() {
        String str;
        String str2 = null;
        // For make, model and color, each value comes from entry when it is set, otherwise from
        // fallback, otherwise null, and is passed to normalize. resolveName's result and the
        // license plate are passed after them; the plate falls back to active cast to String.
        if (entry != null) {
            str = ((ParkingVehicle) entry).make;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).make : null;
        }
        normalize(str);
        if (entry != null) {
            str = ((ParkingVehicle) entry).model;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).model : null;
        }
        normalize(str);
        if (entry != null) {
            str = ((ParkingVehicle) entry).color;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).color : null;
        }
        normalize(str);
        normalize(resolveName());
        if (entry != null) {
            str2 = ((ParkingVehicle) entry).licensePlate;
        } else if (fallback != null) {
            str2 = ((ParkingVehicleAdded) fallback).licensePlate;
        } else {
            str2 = (String) active;
        }
        normalize(str2);

    }

    public FragmentStore() {}

}
