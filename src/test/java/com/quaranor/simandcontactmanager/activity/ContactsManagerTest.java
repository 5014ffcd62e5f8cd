/*
 * Checks the contacts manager's four cards. With storage granted, each card starts its own screen.
 * The backup and format cards go through Dexter, whose static instance is cleared before opening
 * the manager and after each test, so no earlier request carries over. When permission is denied,
 * the test follows Dexter's own activity, feeds it a denial for both permissions, and expects the
 * manager to start nothing further.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** The contacts manager's four cards, the storage ones behind Dexter's permission check. */
public class ContactsManagerTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Dexter keeps its state in a static instance; each route and test class starts without one. */
    @After
    public void forgetDexter() throws Exception {
        resetDexter();
    }

    static void resetDexter() throws Exception {
        // Clears Dexter's private static "instance" field by reflection. getDeclaredField throws
        // NoSuchFieldException if the library names the field differently.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Home, then its contacts card. */
    static ContactsManagerActivity openManager() throws Exception {
        // Cleared here as well because BackupTest also calls openManager and has no @After of its
        // own for Dexter.
        resetDexter();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.cardview_contact_manager);
        return follow(home, ContactsManagerActivity.class);
    }

    @Test
    public void cardsOpenTheirScreensWithStorageGranted() throws Exception {
        // Granted up front so Dexter finds both permissions already held and the cards go straight
        // to their screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ContactsManagerActivity manager = openManager();
        click(manager, R.id.cardview_contacts_backup_restore);
        follow(manager, ContactBackupRestoreActivity.class);
        click(manager, R.id.cardview_format_backup);
        follow(manager, FormatBackupActivity.class);
        click(manager, R.id.cardview_duplicate_contacts_finder);
        follow(manager, DuplicateContactFinderActivity.class);
        click(manager, R.id.cardview_copy_contacts);
        follow(manager, CopyContactsActivity.class);
    }

    @Test
    public void storageCardsOpenNothingWhenDenied() throws Exception {
        ContactsManagerActivity manager = openManager();
        for (int card : new int[]{R.id.cardview_contacts_backup_restore, R.id.cardview_format_backup}) {
            click(manager, card);
            DexterActivity dexter = follow(manager, DexterActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            // One result per requested permission, matching the two storage permissions Dexter
            // asked for.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            idle();
            // The system's permission dialog was asked for; after it, nothing more.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(manager).getNextStartedActivity().getAction());
            // Once the permission request is consumed, the queue must be empty: the denied card
            // never reaches its screen.
            assertNull(shadowOf(manager).getNextStartedActivity());
        }
    }
}
