/*
 * Exports the device's phone contacts to a folder named SimAndContactManager on external storage
 * as a PDF table, a padded text list, a vCard file or an Excel sheet. A PDF, text or vCard card
 * click records the format in SAVE_TYPE and page and checks the contacts and storage permissions.
 * It then either starts ContactsLoadingTask or, when contacts were already loaded since the last
 * onStop, goes straight to the file name dialog. The loading task fills tempContactHandler and the
 * parallel vctname/vctnumber vectors off the main thread and then opens that dialog. Its OK button
 * calls saveContacts, which starts ContactsSavingTask, or createExcelSheet, which writes the
 * workbook directly; the host activity must implement FragmentListener, which supplies the saved
 * file list, refreshes it and opens files.
 */
package com.quaranor.simandcontactmanager.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.activity.BackupListActivity;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;
import com.quaranor.simandcontactmanager.classes.SavedFile;
import com.quaranor.simandcontactmanager.classes.TempContactHandler;
import com.quaranor.simandcontactmanager.classes.TempContacts;
import com.quaranor.simandcontactmanager.classes.VCardCreator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Listens for clicks on the PDF, text and vCard cards; the Excel and backup cards get their own
 * listeners in onCreateView.
 */
public class SaveFileFragment extends Fragment implements View.OnClickListener{

    /**
     * Display size in pixels, filled in onCreate; only its width is used, to size the file name
     * dialog.
     */
    Point screenInfo;
    /**
     * Host activity as listener; null between onDetach and the next onAttach, which the task
     * callbacks check before touching the UI.
     */
    FragmentListener fragmentListener;
    /**
     * dialog is the file name dialog, rebuilt on each getUserInputForFile call; dialog_backup is
     * the one progress dialog shared by the loading and saving tasks.
     */
    Dialog dialog,dialog_backup;
    /**
     * Title inside dialog_backup, switched between loading and saving text by each task before it
     * runs.
     */
    TextView textview_title;
    ContactsLoadingTask contactsLoadingTask;
    TempContactHandler tempContactHandler;
    CardView cardview_pdf_format,cardview_txt_format,cardview_vcf_format,cardview_excel_format,cardview_my_backups;

    //0 -> contacts backup_in_pdf
    //1 -> contacts backup_in_text
    //2 -> contacts backup_in_vcf
    int SAVE_TYPE=0;
    /**
     * Point sizes for the PDF; the table header is one point larger than the rows, 13 with these
     * values.
     */
    int basicInfoFontSize= 12;
    int tableInfoFontSize = 12;
    int tableTitleFontSize  = tableInfoFontSize + 1;
    /**
     * Permissions still missing, rebuilt from scratch on every card click.
     */
    ArrayList<String> permissionNotAvailable;
    /**
     * True means the next PDF, text or vCard click reloads contacts; set false once a load starts
     * and back to true in onStop, so contacts are read again after the fragment stops.
     */
    boolean contactsChangePossible = true;
    /**
     * Target of the most recent Excel save.
     */
    File file;

    /**
     * Open workbook that createFirstSheet writes into; createExcelSheet must create it before
     * calling that method.
     */
    WritableWorkbook workbook;
    /**
     * "yes" selects the Excel path and "no" the PDF, text or vCard path, both for the suggested
     * extension and for what the OK button does.
     */
    String page = "no";
    /**
     * Names and unstripped numbers in query order, kept at matching indexes; only the Excel sheet
     * reads them.
     */
    Vector<String> vctname;
    Vector<String> vctnumber;

    /**
     * The host activity must implement FragmentListener, otherwise attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (getActivity() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getActivity();
        } else {
            throw new ClassCastException("Activity does not implement Fragment Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that tasks finishing after detach skip their listener calls.
        fragmentListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vctname = new Vector<String>();
        vctnumber = new Vector<String>();

        screenInfo = new Point();
        permissionNotAvailable = new ArrayList<>();
        tempContactHandler = new TempContactHandler();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_save_file,container,false);

        // Built once per view; setCancelable(false) keeps the user from closing it while a task
        // runs.
        dialog_backup = new Dialog(getActivity(), R.style.MyDialog);
        dialog_backup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9009182D")));
        dialog_backup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_backup.setCancelable(false);
        dialog_backup.setContentView(R.layout.app_custom_dialog);

        textview_title = dialog_backup.findViewById(R.id.textview_title);

        cardview_pdf_format = view.findViewById(R.id.cardview_pdf_format);
        cardview_txt_format = view.findViewById(R.id.cardview_txt_format);
        cardview_vcf_format = view.findViewById(R.id.cardview_vcf_format);
        cardview_excel_format = view.findViewById(R.id.cardview_excel_format);
        cardview_my_backups = view.findViewById(R.id.cardview_my_backups);

        cardview_pdf_format.setOnClickListener(this);
        cardview_txt_format.setOnClickListener(this);
        cardview_vcf_format.setOnClickListener(this);

        // Opens the backup list directly, with no permission check.
        cardview_my_backups.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), BackupListActivity.class));
            }
        });

        // This card always reloads contacts, whatever contactsChangePossible holds, and marks the
        // Excel path with page "yes". Without the contacts permission it asks for it first, as the
        // format cards do.
        cardview_excel_format.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Set first; the fragment's onClick called below matches none of its card ids for
                // this view, so it leaves page and SAVE_TYPE alone and only runs its permission
                // check and request.
                page = "yes";
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    SaveFileFragment.this.onClick(view);
                    return;
                }
                // Contacts are cleared and reloaded on every Excel click; contactsChangePossible
                // is neither read nor changed here.
                tempContactHandler.clear();
                vctname.clear();
                vctnumber.clear();
                contactsLoadingTask = new ContactsLoadingTask();
                contactsLoadingTask.execute();
            }
        });

         return view;
    }

    @Override
    public void onStop() {
        // Forces a fresh contact load on the next format click once the fragment comes back.
        contactsChangePossible = true;
        super.onStop();
    }

    /**
     * Non-cancelable explanation whose OK button opens this app's settings page through
     * SettingsDialogButton.
     */
    public void showSettingsDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsDialogTheme);
        builder.setTitle("Can't save contacts without your permission");
        builder.setMessage("Permissions are required to store and read your contacts. Tap ok to grant us permissions from the settings app. Click on\n >Permissions>contacts and storage");
        builder.setPositiveButton("ok", new SettingsDialogButton());
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Appends the given number of spaces; zero or a negative count appends nothing, so a name
     * longer than its column gets no padding.
     */
    private void appendSpaces(StringBuilder stringBuilder,int numberOfSpaces){
        for (int i = 0; i<numberOfSpaces ; i++)
            stringBuilder.append(" ");
    }

    @Override
    public void onClick(View view) {

        // The Excel card also reaches this method through its own listener; its id matches none of
        // these branches, which leaves SAVE_TYPE and page as they were.
        if(view.getId() == R.id.cardview_pdf_format ){
            page = "no";
            SAVE_TYPE = 0;
        }
        else if(view.getId() == R.id.cardview_txt_format){
            page = "no";
            SAVE_TYPE = 1;
        }
        else if(view.getId() == R.id.cardview_vcf_format){
            page = "no";
            SAVE_TYPE = 2;
        }

        // Both contacts and storage permissions are needed; each missing one goes into the request
        // below.
        permissionNotAvailable.clear();
        if(ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            permissionNotAvailable.add(Manifest.permission.READ_CONTACTS);

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionNotAvailable.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionNotAvailable.size() == 0)
            startProcess();
        else {
            // shouldShowRequestPermissionRationale is false both after a permanent denial and for
            // a permission never requested, so the settings dialog appears whenever neither
            // permission calls for a rationale, alongside the system request.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity() ,Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity() ,Manifest.permission.READ_CONTACTS ))
                showSettingsDialog();

            String permissionList[] = new String[permissionNotAvailable.size()];
            for (int i=0;i<permissionNotAvailable.size();i++)
                permissionList[i] = permissionNotAvailable.get(i);

            // Made on the activity with request code 10, and made even when the settings dialog
            // was shown.
            ActivityCompat.requestPermissions(getActivity() , permissionList ,10);
        }
    }

    /**
     * Loads contacts on the first run after onStop, and the loading task then opens the name
     * dialog; later runs reuse the loaded contacts and open the dialog at once.
     */
    public void startProcess(){
        if(contactsChangePossible) {
            loadContacts();
            contactsChangePossible = false;
        }
        else
            getUserInputForFile();
    }

    /**
     * Opens the system app details screen for this package so the user can grant the permissions
     * by hand.
     */
    class SettingsDialogButton implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:"+getActivity().getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Maps SAVE_TYPE 0, 1 and 2 to the extension saveContacts appends; any other value gives
     * ".any".
     */
    public String getExt(){
        if(SAVE_TYPE == 0)
            return ".pdf";
        else if(SAVE_TYPE == 1)
            return ".txt";
        else if(SAVE_TYPE == 2)
            return ".vcf";
        return ".any";
    }

    /**
     * Shows the file name dialog prefilled with a free default name; the OK button picks the Excel
     * or the other save path by page.
     */
    public void getUserInputForFile(){
        dialog = new Dialog(getActivity());

        View view = getLayoutInflater().inflate(R.layout.app_custom_dialog_,null,false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The dialog is 100 pixels narrower than the screen, e.g. 980 on a screen 1080 pixels
        // wide.
        window.setLayout(screenInfo.x - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_bg));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        Button button_ok = dialog.findViewById(R.id.button_ok);
        // The suggestion is checked only against the listener's saved file list, so the save
        // methods still check the disk themselves.
        ArrayList<SavedFile> savedFileArrayList = fragmentListener.getSavedFileArrayList();
        String suggestedName,suggestedFileName;
        boolean exist;
        int number=1;
        // Finds the first free default name starting at 1, e.g. with "Phonebook 1.pdf" and
        // "Phonebook 2.pdf" saved it suggests "Phonebook 3"; the extension (".xls" for Excel) is
        // left off because the save appends it.
        do{
            suggestedName = "Phonebook "+number;
            suggestedFileName = suggestedName + (page.equals("yes") ? ".xls" : getExt());
            exist = false;
            for(SavedFile savedFile : savedFileArrayList)
                if(savedFile.getFileName().equals(suggestedFileName)) {
                    exist = true;
                    break;
                }
            number++;

        }while (exist);

        final EditText fileNameEditText = dialog.findViewById(R.id.edittext_file_name);
        Button button_cancel = dialog.findViewById(R.id.button_cancel);
        fileNameEditText.setText(suggestedName);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = fileNameEditText.getText().toString();
                // The Excel branch keeps the dialog open when createExcelSheet refuses; the other
                // branch when the name is empty or saveContacts refuses.
                if(page.equals("yes"))
                {
                    if (createExcelSheet(fileName))
                        dialog.cancel();
                }
                else if (page.equals("no")) {
                    if (!fileName.equals("")){
                        if (saveContacts(fileName))
                            dialog.dismiss();
                    }
                }
            }
        });

        // Cancel button and system cancel both end in cancel(); dialog.cancel() after an Excel
        // save also passes through the cancel listener, which dismisses once more.
        button_cancel.setOnClickListener(new CancelButtonListener());

        dialog.setOnCancelListener(new DialogCancelListener());
    }

    class DialogCancelListener implements DialogInterface.OnCancelListener{
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            cancel();
        }
    }

    class CancelButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            cancel();
        }
    }

    /**
     * Dismisses the current file name dialog; getUserInputForFile must have created it first.
     */
    public void cancel(){
        dialog.dismiss();
    }

    /**
     * Clears the handler and both vectors before the task adds to them, so a reload never appends
     * to the previous contacts; when contacts were already loaded it opens the name dialog
     * instead.
     */
    public void loadContacts(){
        if (contactsChangePossible) {
            tempContactHandler.clear();
            vctname.clear();
            vctnumber.clear();
            contactsLoadingTask = new ContactsLoadingTask();
            contactsLoadingTask.execute();
            contactsChangePossible = false;
        } else
            getUserInputForFile();
    }

    /**
     * Returns true as soon as a ContactsSavingTask is started, before anything is written; the
     * write's own result only reaches onPostExecute. False means storage is not mounted, the file
     * already exists or SAVE_TYPE is not 0, 1 or 2.
     */
    public boolean saveContacts(String fileName){

        // Only mounted, writable storage goes on to the write.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return false;

        // For example " Friends " with SAVE_TYPE 1 becomes Friends.txt inside the
        // SimAndContactManager folder.
        fileName = fileName.trim();
        // Same folder createExcelSheet uses; it is created on first use.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() ,"SimAndContactManager");
        if(!path.exists())
            path.mkdirs();

        // The three branches differ only in extension; an existing file is never overwritten, and
        // the toast asks for another name while the name dialog stays open.
        if(SAVE_TYPE == 0){
            File file = new File(path.getAbsolutePath() , fileName+".pdf");
            if(file.exists()){
                String errorMessage ="File named \""+file.getName()+"\" already exists\nType another name";
                QuaranorClass.ShowInfoToast(getActivity(), errorMessage);
                return false;
            }
            else
                new ContactsSavingTask().execute(file);

            return true;
        }
        else if(SAVE_TYPE == 1){
            File file = new File(path.getAbsolutePath() ,fileName+".txt");
            if(file.exists()){
                String errorMessage ="File named \""+file.getName()+"\" already exists\nType another name";
                QuaranorClass.ShowInfoToast(getActivity(), errorMessage);
                return false;
            }
            else
                new ContactsSavingTask().execute(file);

            return true;
        }
        else if(SAVE_TYPE == 2){
            File file = new File(path.getAbsolutePath() , fileName+".vcf");
            if(file.exists()){
                String errorMessage ="File named \""+file.getName()+"\" already exists\nType another name";
                QuaranorClass.ShowInfoToast(getActivity(), errorMessage);
                return false;
            }
            else {
                new ContactsSavingTask().execute(file);
            }

            return true;
        }
        return false;
    }

    /**
     * Host activity contract: the saved file list used for name suggestions, a refresh after each
     * save, a destroyed check before UI work, and opening a listed file by position.
     */
    public interface FragmentListener{
        ArrayList<SavedFile> getSavedFileArrayList();
        void refreshFilesFragment();
        boolean isActivityDestroyed();
        void openFile(int position);
    }

    /**
     * Disables only the PDF, text and vCard cards, so SAVE_TYPE cannot change through them while a
     * task reads it; the Excel and backup cards stay clickable.
     */
    private void disableInput(){
        cardview_pdf_format.setEnabled(false);
        cardview_txt_format.setEnabled(false);
        cardview_vcf_format.setEnabled(false);
    }

    private void enableInput(){
        cardview_vcf_format.setEnabled(true);
        cardview_pdf_format.setEnabled(true);
        cardview_txt_format.setEnabled(true);
    }

    /**
     * Runs on the ContactsSavingTask background thread: writes the summary and the contact table
     * to an A4 document, then asks the media scanner to index the file. Document errors and an
     * unopenable file give false.
     */
    public boolean saveToPdf(File file){
        Document document = new Document();
        try {
            PdfWriter.getInstance(document ,new FileOutputStream(file));
            // The page size is set before open so it applies from the first page.
            document.setPageSize(PageSize.A4);
            document.open();
            addBasicInfo(document);
            addTable(document);
            document.close();
            notifySystemForFileUpdate(file);
            return true;

        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the contact count, the current date and time in a 12-hour format with AM/PM marker,
     * and a blank line before the table.
     */
    private void addBasicInfo(Document document) throws DocumentException {

        Font font = new Font(Font.FontFamily.HELVETICA ,basicInfoFontSize  , Font.BOLD ,BaseColor.BLACK);
        Paragraph mParagraphs = new Paragraph();
        mParagraphs.add(new Paragraph("Total contacts  "+tempContactHandler.getTotalContacts(),font));
        mParagraphs.add(new Paragraph("Date Created    "+new SimpleDateFormat("dd/MM/yyyy   hh:mm aa").format(new Date()) ,font));
        mParagraphs.add(new Paragraph(" " ,font));
        document.add(mParagraphs);
    }

    private void addTable(Document document) throws DocumentException {

        Font contactNumberFont = new Font(Font.FontFamily.HELVETICA ,tableInfoFontSize  , Font.BOLD ,BaseColor.BLACK);
        Font headerFont = new Font(Font.FontFamily.HELVETICA ,tableTitleFontSize  , Font.BOLD ,BaseColor.BLACK);
        // Relative widths 1:3:3, so the serial column takes one seventh of the table width and
        // name and numbers three sevenths each.
        PdfPTable table = new PdfPTable(new float[]{1f, 3f, 3f});
        PdfPCell cell;
        cell = new PdfPCell(new Phrase("Srno" ,headerFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setIndent(4f);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Name" ,headerFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setIndent(4f);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase("Phone number" ,headerFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setIndent(4f);
        table.addCell(cell);

        // Marks the first row as the header, which iText repeats at the top of each page the table
        // spans.
        table.setHeaderRows(1);

        // One row per contact, numbered from 1.
        for (int i = 0;i<tempContactHandler.getTotalContacts();i++) {
            cell = new PdfPCell(new Phrase((i+1)+"",contactNumberFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setIndent(4f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(tempContactHandler.tempContacts.get(i).name,contactNumberFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setIndent(4f);
            table.addCell(cell);

            // Joins all numbers of the contact with ", ", then the two deletions drop the trailing
            // comma and space: ["123", "456"] gives "123, 456".
            StringBuilder stringBuilder = new StringBuilder();
            for(String string : tempContactHandler.tempContacts.get(i).phno)
                stringBuilder.append(string+", ");

            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            stringBuilder.deleteCharAt(stringBuilder.length()-1);

            cell = new PdfPCell(new Phrase(stringBuilder.toString() ,contactNumberFont));
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setIndent(4f);
            table.addCell(cell);

        }
        document.add(table);
    }

    /**
     * False comes back when the file cannot be opened for writing or a write fails.
     */
    public boolean saveToText(File file) throws Exception {

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter;
        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if(fileWriter!= null)
                fileWriter.close();

            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if(fileWriter!= null)
                fileWriter.close();

            return false;
        }

        // A write error leaves the file incomplete, so the save is reported as failed.
        try {
            // Name column width is tempContactHandler.max plus 4; with max 10 it is 14, so the
            // header "Name" gets 10 spaces and "Number" starts where the numbers do.
            int nameMaxLen = tempContactHandler.max+4;
            bufferedWriter.write("\tTotal Contacts      "+tempContactHandler.getTotalContacts());
            bufferedWriter.newLine();
            bufferedWriter.write("\tDate Created        "+new SimpleDateFormat("dd/MM/yyyy   hh:mm aa").format(new Date()));
            bufferedWriter.newLine();
            bufferedWriter.newLine();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\tName");
            appendSpaces(stringBuilder ,nameMaxLen - 4);
            stringBuilder.append("Number");

            bufferedWriter.write(stringBuilder.toString());
            bufferedWriter.newLine();
            bufferedWriter.newLine();

            for (TempContacts tempContacts : tempContactHandler.tempContacts){

                StringBuilder line = new StringBuilder();
                line.append("\t");
                line.append(tempContacts.name);

                // Pads every name to nameMaxLen: with 14, "Ann" gets 11 spaces. The two deletions
                // below remove the final ", " after the numbers.
                appendSpaces(line,(nameMaxLen - tempContacts.name.length()));
                for(String str : tempContacts.phno)
                    line.append(str+", ");

                line.deleteCharAt(line.length()-1);
                line.deleteCharAt(line.length()-1);

                bufferedWriter.write(line.toString());
                bufferedWriter.newLine();

            }
            notifySystemForFileUpdate(file);
            bufferedWriter.close();
            fileWriter.close();
        } catch (Throwable e) {
            // Closing the BufferedWriter also closes the FileWriter it wraps; a failure of this
            // close escapes as an exception, which ContactsSavingTask catches.
            bufferedWriter.close();
            return false;
        }

        return true;
    }

    /**
     * The scan needs the activity as context, so it is skipped once the activity is gone or this
     * fragment was detached from it.
     */
    public void notifySystemForFileUpdate(File file){
        if(fragmentListener == null || fragmentListener.isActivityDestroyed())
            return;

        MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()},null , null);
    }

    /**
     * Shown after a vCard save; Close only dismisses the dialog.
     */
    public void showAmateurInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setMessage("Contacts saved. To import these contacts, open the file and choose your Contacts app.")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // The refreshed list is newest first, so the new file is at 0.
                        if (fragmentListener != null)
                            fragmentListener.openFile(0);
                    }
                })
                .setNegativeButton("Close", null);
        builder.create().show();
    }

    /**
     * Writes the chosen format off the main thread; the file comes from saveContacts and the
     * format from SAVE_TYPE as read when the task runs.
     */
    private class ContactsSavingTask extends AsyncTask<File,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_backup.show();
            textview_title.setText("Taking Backup");
            disableInput();
        }

        @Override
        protected Boolean doInBackground(File... files) {
            // Stays false for text when saveToText throws.
            boolean operationSuccess = false;

            if (SAVE_TYPE == 0)
                operationSuccess = saveToPdf(files[0]);

            else if(SAVE_TYPE == 1) {
                try {
                    operationSuccess = saveToText(files[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(SAVE_TYPE == 2){
                VCardCreator vCardCreator = new VCardCreator(files[0],tempContactHandler.tempContacts);
                operationSuccess = vCardCreator.createVCFFile();
                // The scan is requested whatever createVCFFile returned.
                notifySystemForFileUpdate(files[0]);
            }
            return operationSuccess;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean operationSucceeded) {
            super.onPostExecute(operationSucceeded);
            // The progress dialog and the cards are restored whether or not the save worked.
            dialog_backup.dismiss();
            enableInput();
            // A toast confirms PDF and text saves; a vCard save calls showAmateurInfoDialog
            // instead. Nothing is shown once this fragment was detached, e.g. by a rotation.
            if (operationSucceeded && fragmentListener != null && !fragmentListener.isActivityDestroyed()) {
                fragmentListener.refreshFilesFragment();

                if (SAVE_TYPE == 0 || SAVE_TYPE == 1)
                    Toast.makeText(getActivity(), "Contact saved successfully", Toast.LENGTH_LONG).show();
                else
                if(SAVE_TYPE == 2)
                    showAmateurInfoDialog();
            }
            else if (fragmentListener != null)
                fragmentListener.isActivityDestroyed();

        }
    }

    /**
     * Reads every phone number row from the contacts provider, sorted by sort key, into
     * tempContactHandler and the two vectors, then opens the name dialog.
     */
    private class ContactsLoadingTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableInput();
            dialog_backup.show();
            textview_title.setText("Loading Contacts");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each row is one phone number, so a contact with two numbers yields two rows with the
            // same first column; that first column, the sort key, is what gets stored as the name.
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI ,new String[]{"sort_key" , ContactsContract.CommonDataKinds.Phone.NUMBER} , null ,null , "sort_key ASC");
            while (cursor.moveToNext()){
                // Before reaching the handler the number loses spaces, hyphens, brackets and every
                // "+91": "+91 (987) 654-3210" becomes "9876543210". The vectors keep the raw
                // number.
                tempContactHandler.addContact(cursor.getString(0), cursor.getString(1).replaceAll("([- )(]|\\+91)", ""));
                vctname.add(cursor.getString(0));
                vctnumber.add(cursor.getString(1));
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog_backup.dismiss();
            enableInput();
            // Every finished load leads straight to the file name dialog, unless this fragment was
            // detached meanwhile.
            if (fragmentListener != null)
                getUserInputForFile();
        }
    }
    /**
     * Holder for one sheet row: the constructor's two values are the name as firstName and the
     * number as middleName, while initial and lastName are not assigned in this class.
     */
    class Bean {

        String initial,firstName, middleName, lastName;

        Bean(String firstName, String middleName) {
            this.firstName = firstName;
            this.middleName = middleName;
        }
        public String getInitial(){
            return initial;}

        public String getFirstName(){
            return firstName;}

        public String getMiddleName(){
            return middleName;}

        public String getLastName(){
            return  lastName;}

    }
    /**
     * When the file already exists nothing is written and a message says so; the workbook is
     * built on the calling thread. False, when nothing was written, keeps the name dialog open.
     */
    boolean createExcelSheet(String fileName) {
        // The ".xls" is appended here; the name is not trimmed on this path.
        fileName = fileName+".xls";
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() ,"SimAndContactManager");

        if(!path.exists())
            path.mkdirs();

        file = new File(path.getAbsolutePath(), fileName);
        if(file.exists()){
            String errorMessage ="File named \""+file.getName()+"\" already exists\nType another name";
            QuaranorClass.ShowInfoToast(getActivity(), errorMessage);
            return false;
        }

        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setLocale(new Locale("en", "EN"));
        try {
            workbook = Workbook.createWorkbook(file, wbSettings);
            createFirstSheet();

            workbook.write();
            workbook.close();
            // The files list is refreshed straight away, since this save runs on the calling
            // thread.
            fragmentListener.refreshFilesFragment();
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fills sheet1 from vctname and vctnumber: row 0 holds the headers, and contact i goes to row
     * i + 1, with the name under "NameInitial" in column 1 and the raw number under "Contact" in
     * column 2. Columns 0 and 3 take the Bean fields that are never set.
     */
    void createFirstSheet() {
        try {


            List<Bean> list = new ArrayList<>();
            for (int i = 0; i < vctname.size(); i++) {
                list.add(new Bean(vctname.get(i), vctnumber.get(i)));
            }
            // Index 0 makes it the first sheet of the workbook.
            WritableSheet sheet = workbook.createSheet("sheet1", 0);
            Label label = new Label(0, 0, "");
            // column and row
            sheet.addCell(label);
            sheet.addCell(new Label(1, 0, "NameInitial"));
            sheet.addCell(new Label(2, 0, "Contact"));
            sheet.addCell(new Label(3, 0, ""));

            for (int i = 0; i < list.size(); i++) {
                label = new Label(0, i + 1, list.get(i).getInitial());
                sheet.addCell(label);
                sheet.addCell(new Label(1, i + 1, list.get(i).getFirstName()));
                sheet.addCell(new Label(2, i + 1, list.get(i).getMiddleName()));
                sheet.addCell(new Label(3, i + 1, list.get(i).getLastName()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
