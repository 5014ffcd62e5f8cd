/*
 * Tests exporting contacts to PDF, text, vCard and Excel files in a "SimAndContactManager" folder
 * on external storage, plus the lists of saved files. setUp grants permissions and mounts storage.
 * It also routes AsyncTasks into a paused executor, so a test chooses when background work runs by
 * calling executor.runAll(). It clears FileProvider's cached roots and registers a viewer app for
 * ACTION_VIEW. save follows the usual flow: click a format card, run the queued task, accept the
 * suggested name, run the write. row, names and choose read the file list and its row menus, which
 * FormatBackupActivity and BackupListActivity both show.
 */
package com.quaranor.simandcontactmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.quaranor.simandcontactmanager.AppTest;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.SavedFile;
import com.quaranor.simandcontactmanager.host.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** Exports from the format screen, the files list and "my backups". */
public class ExportTest extends AppTest {
    /**
     * Prefix of the FileProvider URIs for files in the folder; names are URL-encoded, so a space
     * appears as %20.
     */
    private static final String PROVIDER = "content://com.quaranor.simandcontactmanager/external_files/SimAndContactManager/";
    /**
     * Tasks wait here until runAll(), so a test can look at dialogs between steps.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Granted up front; excelAsksForTheContactsPermissionFirst denies contacts again to
        // exercise the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Must run before anything in this test uses FileProvider, because roots cached from
        // another test's storage would resolve to the wrong directory.
        forgetFileProviderRoots();
        dir = new File(Environment.getExternalStorageDirectory(), "SimAndContactManager");
        // An app that views any file, so that "open" has somewhere to go.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void exportsEveryFormatWithAllNumbers() throws Exception {
        // Bob has three numbers: 555-0101, +91 98765 43210 and 5550101. The PDF and text
        // expectations show "5550101, 9876543210", with punctuation, spaces and the +91 removed
        // and the repeated number listed once. Excel keeps all three as entered.
        long bob = ContactsProviderStub.addContact("Jones, Bob", "555-0101", 2);
        ContactsProviderStub.addNumber(bob, "+91 98765 43210", 1);
        ContactsProviderStub.addNumber(bob, "5550101", 3);
        ContactsProviderStub.addContact("Al", "123", 2);
        ContactsManagerActivity manager = ContactsManagerTest.openManager();
        click(manager, R.id.cardview_format_backup);
        FormatBackupActivity format = follow(manager, FormatBackupActivity.class);

        File pdf = save(format, R.id.cardview_pdf_format, "Phonebook 1", "pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // Rows are numbered and sorted by name: 1 Al, then 2 Jones, Bob.
        assertTrue(text, text.contains("1 Al 123\n2 Jones, Bob 5550101, 9876543210"));

        File txt = save(format, R.id.cardview_txt_format, "Phonebook 1", "txt");
        List<String> lines = Files.readAllLines(txt.toPath());
        assertEquals("\tTotal Contacts      2", lines.get(0));
        assertEquals("[\tName          Number, , \tAl            123, \tJones, Bob    5550101, 9876543210]",
                lines.subList(3, lines.size()).toString());

        // Back-dating the pdf by 20 s and the txt by 10 s gives the three files distinct times, so
        // the newest-first order is vcf, txt, pdf however fast the saves ran.
        pdf.setLastModified(pdf.lastModified() - 20000);
        txt.setLastModified(txt.lastModified() - 10000);
        File vcf = save(format, R.id.cardview_vcf_format, "Phonebook 1", "vcf");
        // vCard 3.0 uses CRLF line ends. The comma in the name is escaped as "\," in FN and N, the
        // whole name goes in N's first field, and every number is typed CELL, with the same
        // cleanup and merging as the text export.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Al\r\nN:Al;;;;\r\nTEL;TYPE=CELL:123\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Jones\\, Bob\r\nN:Jones\\, Bob;;;;\r\n"
                + "TEL;TYPE=CELL:5550101\r\nTEL;TYPE=CELL:9876543210\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(vcf.toPath()), StandardCharsets.UTF_8));
        assertEquals("[Phonebook 1.vcf, Phonebook 1.txt, Phonebook 1.pdf]", names(format).toString());
        // The alert shown after this save has a positive button that opens the file just written,
        // through its FileProvider URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(format).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PROVIDER + "Phonebook%201.vcf", open.getData().toString());

        // Excel reaches the name dialog the same way, but the name is typed as "Phones". The file
        // exists right after OK, with no runAll() in between.
        click(format, R.id.cardview_excel_format);
        executor.runAll();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_file_name)).setText("Phones");
        dialog.findViewById(R.id.button_ok).performClick();
        Workbook workbook = Workbook.getWorkbook(new File(dir, "Phones.xls"));
        Sheet sheet = workbook.getSheet(0);
        StringBuilder cells = new StringBuilder();
        for (int row = 0; row < sheet.getRows(); row++)
            cells.append(sheet.getCell(1, row).getContents()).append('=').append(sheet.getCell(2, row).getContents()).append(';');
        workbook.close();
        assertEquals("NameInitial=Contact;Al=123;Jones, Bob=555-0101;Jones, Bob=+91 98765 43210;Jones, Bob=5550101;",
                cells.toString());
    }

    /**
     * Existing files: pdf 1 and 3, xls 1 and 2. The suggestion is the lowest free "Phonebook n"
     * for that extension: 2 for pdf, and 3 for xls, where the pdf 3 does not count.
     */
    @Test
    public void nameDialogSuggestsFirstFreeNameAndRefusesTakenOrEmpty() throws Exception {
        dir.mkdirs();
        new File(dir, "Phonebook 1.pdf").createNewFile();
        new File(dir, "Phonebook 3.pdf").createNewFile();
        new File(dir, "Phonebook 1.xls").createNewFile();
        new File(dir, "Phonebook 2.xls").createNewFile();
        FormatBackupActivity format = Robolectric.buildActivity(FormatBackupActivity.class).setup().get();
        click(format, R.id.cardview_pdf_format);
        executor.runAll();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edittext_file_name);
        assertEquals("Phonebook 2", name.getText().toString());
        // A taken name gives a toast naming the file with its extension; the Excel half also
        // checks that the dialog stays open.
        name.setText("Phonebook 1");
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("File named \"Phonebook 1.pdf\" already exists\nType another name", ShadowToast.getTextOfLatestToast());
        // An empty name leaves the dialog open and writes nothing, so the folder still holds only
        // the four seeded files after queued work runs.
        name.setText("");
        dialog.findViewById(R.id.button_ok).performClick();
        executor.runAll();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(4, dir.list().length);

        // Excel names are checked against the .xls files.
        dialog.cancel();
        click(format, R.id.cardview_excel_format);
        executor.runAll();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        name = dialog.findViewById(R.id.edittext_file_name);
        assertEquals("Phonebook 3", name.getText().toString());
        name.setText("Phonebook 1");
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("File named \"Phonebook 1.xls\" already exists\nType another name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void excelAsksForTheContactsPermissionFirst() {
        ContactsProviderStub.addContact("Al", "123", 2);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        FormatBackupActivity format = Robolectric.buildActivity(FormatBackupActivity.class).setup().get();
        // With READ_CONTACTS denied, the click requests it with code 10 instead of going on to the
        // name dialog.
        click(format, R.id.cardview_excel_format);
        ShadowActivity.PermissionsRequest request = shadowOf(format).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertEquals("[" + Manifest.permission.READ_CONTACTS + "]", Arrays.toString(request.requestedPermissions));

        // Grants the permission and delivers the result by hand, as the system would after the
        // user agrees; the flow then continues as if the card had been clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        format.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        executor.runAll();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Phonebook 1", ((EditText) dialog.findViewById(R.id.edittext_file_name)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        // No runAll() follows OK, yet the dialog is closed and the file exists, so the Excel write
        // has finished by the time performClick returns.
        assertFalse(dialog.isShowing());
        assertTrue(new File(dir, "Phonebook 1.xls").exists());
        assertEquals("[Phonebook 1.xls]", names(format).toString());
    }

    @Test
    public void saveRunningWhileTheScreenIsRecreatedFinishes() throws Exception {
        ContactsProviderStub.addContact("Al", "123", 2);
        ActivityController<FormatBackupActivity> controller = Robolectric.buildActivity(FormatBackupActivity.class).setup();
        click(controller.get(), R.id.cardview_txt_format);
        executor.runAll();
        idle();
        // OK starts the write, and the newest dialog becomes the progress dialog while the task is
        // still queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The activity is destroyed and rebuilt before the task runs; afterwards the old progress
        // dialog must be gone and the file written.
        controller.recreate();
        executor.runAll();
        idle();
        assertFalse(progress.isShowing());
        // Index 5 is Al's row: total, two skipped lines, header, blank, then the contact. The name
        // column is "Al" plus four spaces.
        assertEquals("\tAl    123", Files.readAllLines(new File(dir, "Phonebook 1.txt").toPath()).get(5));
    }

    @Test
    public void filesListShowsNewestFirstWithItsActions() throws Exception {
        dir.mkdirs();
        // notes.doc is written too, but the expected list holds only the pdf and txt files, newest
        // first by modification time.
        File older = write("older.txt", 1536, 20000);
        File newer = write("newer.pdf", 10, 10000);
        write("notes.doc", 10, 0);
        FormatBackupActivity format = Robolectric.buildActivity(FormatBackupActivity.class).setup().get();
        assertEquals("[newer.pdf, older.txt]", names(format).toString());
        // 1536 bytes / 1024 = 1.5, shown as "1.5 KB".
        assertEquals("1.5 KB", ((TextView) row(format, 1).findViewById(R.id.text_file_size)).getText().toString());

        // Open sends ACTION_VIEW with the FileProvider URI and a MIME type taken from the
        // extension, here application/pdf.
        row(format, 0).findViewById(R.id.linearlayout_open).performClick();
        Intent open = shadowOf(format).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PROVIDER + "newer.pdf", open.getData().toString());
        assertEquals("application/pdf", open.getType());
        choose(format, 0, R.id.menu_share);
        // Share starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT, with
        // the file's URI as EXTRA_STREAM.
        Intent share = shadowOf(format).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PROVIDER + "newer.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        choose(format, 0, R.id.menu_file_path);
        assertEquals(newer.getPath(), ShadowToast.getTextOfLatestToast());
        // Delete asks first; after the positive answer the file is gone and its row leaves the
        // list.
        choose(format, 0, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals("[older.txt]", names(format).toString());

        // "My backups" lists the same files with the same (shared) list code.
        click(format, R.id.cardview_my_backups);
        BackupListActivity backups = follow(format, BackupListActivity.class);
        assertEquals("[older.txt]", names(backups).toString());
        choose(backups, 0, R.id.menu_file_path);
        assertEquals(older.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFileShowsSizeAndDate() {
        // 1023 bytes stays in B, and steps are powers of 1024 shown with one decimal. 2L << 30 is
        // 2 GiB; the long literal keeps the shift from overflowing int.
        String[] sizes = {"1023 B", "1.0 KB", "1.5 MB", "2.0 GB"};
        long[] lengths = {1023, 1024, 1536 * 1024, 2L << 30};
        for (int i = 0; i < sizes.length; i++)
            assertEquals(sizes[i], new SavedFile("f", null, lengths[i], "p").getFileSizeString());
        Calendar calendar = Calendar.getInstance();
        // 14:30 is shown as 02:30 PM: two-digit day, short month name, and a 12-hour clock with
        // AM/PM.
        calendar.set(2024, Calendar.MARCH, 5, 14, 30);
        assertEquals("05 Mar 2024, 02:30 PM", new SavedFile("f", calendar.getTime(), 0, "p").getDateCreated());
    }

    /**
     * FileProvider keeps the roots it read (the external storage of the first test that used it) in
     * a static cache; each test has its own external storage.
     */
    static void forgetFileProviderRoots() throws Exception {
        // Reaches FileProvider's private static "sCache" map by reflection; clearing it makes the
        // next lookup read roots from this test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Clicks a format card, accepts the suggested name and returns the file written. */
    private File save(Activity format, int card, String suggested, String ext) {
        // The name dialog appears only once the queued task has run; the second runAll() performs
        // the write the OK button queues.
        click(format, card);
        executor.runAll();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(suggested, ((EditText) dialog.findViewById(R.id.edittext_file_name)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        executor.runAll();
        idle();
        File file = new File(dir, suggested + "." + ext);
        assertTrue(file.getPath(), file.exists());
        return file;
    }

    private File write(String name, int length, long age) throws Exception {
        // Writes length zero bytes and sets the modification time age milliseconds in the past, so
        // tests control list order and size.
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[length]);
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    private static View row(Activity activity, int position) {
        // Builds the row for a position from the adapter with a fresh view, whether or not it is
        // on screen.
        ListView list = activity.findViewById(R.id.listview_filelist);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // Counts through the adapter rather than laid-out children, so every file in the list is
        // named.
        ListView list = activity.findViewById(R.id.listview_filelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) row(activity, i).findViewById(R.id.text_file_name)).getText().toString());
        return names;
    }

    /** Opens a row's options menu and picks an item. */
    private static void choose(Activity activity, int position, int item) {
        // The options view opens a PopupMenu; the item is then passed to the menu's click listener
        // directly, the same call a tap on it would make.
        row(activity, position).findViewById(R.id.linearlayout_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }
}
