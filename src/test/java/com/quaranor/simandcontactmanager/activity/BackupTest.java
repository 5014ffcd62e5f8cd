/*
 * Drives the backup screen end to end. Contacts are seeded into ContactsProviderStub and the
 * backup image is clicked. The writing AsyncTask runs on a paused executor, so the test decides
 * when it finishes. The expected file content is built from the provider's own per-contact vCard
 * output. The row's popup menu then restores, shares and deletes the file, and the file provider
 * URI is checked for each action.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.host.ContactsProviderStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A vCard backup of the phone's contacts, and restore, share and delete of it. */
public class BackupTest extends AppTest {

    @Test
    public void backupIsWrittenListedRestoredSharedAndDeleted() throws Exception {
        StringBuilder cards = new StringBuilder();
        // Names and numbers differ by index; for example, i = 3 gives "Person Number 3" with "555
        // 013".
        for (int i = 0; i < 15; i++) {
            long id = ContactsProviderStub.addContact("Person Number " + i, "555 01" + i, 2);
            // A contact with two numbers is still written once.
            if (i == 0)
                ContactsProviderStub.addNumber(id, "555 0200", 1);
            // The expected text is the provider's vCard for lookup key "lk" plus the row id,
            // appended in insertion order. The file must therefore hold exactly those cards in
            // that order.
            cards.append(vCard("lk" + id));
        }
        ContactBackupRestoreActivity backup = openBackup();
        takeBackup(backup);

        File[] files = new File(Environment.getExternalStorageDirectory(),
                "SIM and Contact Manager/backup_contact").listFiles();
        assertEquals(1, files.length);
        File file = files[0];
        // One backup must leave exactly one file, named with a date and a time to the second
        // followed by _contacts.vcf.
        assertTrue(file.getName(), file.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d_contacts\\.vcf"));
        assertEquals(cards.toString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        RecyclerView list = backup.findViewById(R.id.recyclerview_backup_list);
        View row = list.getChildAt(0);
        // Size uses integer division by 1000, so a 2999-byte file reads "Size: 2 Kb".
        assertEquals(file.getName() + "\nSize: " + file.length() / 1000 + " Kb\n", texts(row));

        // The folder's spaces are percent-encoded, and the file name goes through Uri.encode, so
        // its spaces and colons are encoded too.
        String uri = "content://com.quaranor.simandcontactmanager/external_files/SIM%20and%20Contact%20Manager"
                + "/backup_contact/" + Uri.encode(file.getName());
        // With activity checking on, nothing resolves the view intent, so restore must show the
        // toast. Turning the check off lets the intent through to be inspected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(row, R.id.menu_restore);
        assertEquals("No app found to restore this backup", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        choose(row, R.id.menu_restore);
        Intent restore = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, restore.getAction());
        assertEquals(uri, restore.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, restore.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("text/x-vcard", restore.getType());

        choose(row, R.id.menu_share);
        // Share goes through a chooser, so the actual send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        choose(row, R.id.menu_delete);
        // Delete asks first; only the positive button removes the file and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void backupThatCannotCreateItsFolderEndsWithAnEmptyList() throws Exception {
        ContactsProviderStub.addContact("Ann", "200", 2);
        // A file where the app's folder should be, so neither folder can be made.
        new File(Environment.getExternalStorageDirectory(), "SIM and Contact Manager").createNewFile();
        ContactBackupRestoreActivity backup = openBackup();
        takeBackup(backup);
        // After the failure, the latest dialog must be closed and the list must stay empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = backup.findViewById(R.id.recyclerview_backup_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static ContactBackupRestoreActivity openBackup() throws Exception {
        ExportTest.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactsManagerActivity manager = ContactsManagerTest.openManager();
        click(manager, R.id.cardview_contacts_backup_restore);
        return follow(manager, ContactBackupRestoreActivity.class);
    }

    private static void takeBackup(ContactBackupRestoreActivity backup) {
        // AsyncTask work queues on this executor until runAll. idle then delivers the task's
        // result on the main looper.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        click(backup, R.id.image_backup);
        executor.runAll();
        idle();
    }

    private static String vCard(String lookup) throws Exception {
        Uri uri = Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_VCARD_URI, lookup);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the row's options menu and picks an item. */
    private static void choose(View row, int item) {
        row.findViewById(R.id.imageview_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item it found, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }
}
