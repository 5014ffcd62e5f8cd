/*
 * Shows backup files in a RecyclerView, each row with the file's name, its size and an options
 * popup that restores, shares or deletes the file. At bind time each row stores its position as
 * the options button's tag, and every menu action reads that tag back to pick its File from
 * mRecyclerViewItems. Restore and share hand the file to another app through a FileProvider
 * content URI with a read grant. Delete asks for confirmation, removes the file from disk, then
 * drops it from the list and rebinds every row so the stored positions stay current.
 */
package com.quaranor.simandcontactmanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.QuaranorClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class BackupFilesAdapter extends RecyclerView.Adapter<BackupFilesAdapter.ItemViewHolder>  {

    /**
     * The constructor keeps the caller's list object, so removals made by dataupdate also change
     * the caller's list.
     */
    public ArrayList<File> mRecyclerViewItems;

    Context context;
    /**
     * destFile is set to the entry chosen for restore just before it is passed to openBackup.
     */
    File mediaStorageDir,destFile;
    public BackupFilesAdapter(Context context, ArrayList<File> recyclerViewItems) {
        this.mRecyclerViewItems = recyclerViewItems;
        this.context = context;

    }
    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.backupdata_item, viewGroup, false);
        return new ItemViewHolder(layoutView);
    }

    /**
     * Refreshes the whole data set rather than one row, so every remaining row is rebound and its
     * options tag is set to its new position. Without that, rows after the removed one would keep
     * stale positions and act on the wrong file, or on an index past the end.
     */
    public void dataupdate(int position) {
        mRecyclerViewItems.remove(position);
        notifyDataSetChanged();

    }
    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {
        itemViewHolder.itemName.setText(mRecyclerViewItems.get(i).getName());

        // The byte count is divided as an integer before it becomes a float, so the fraction is
        // dropped. For example, 2,500,000 bytes gives 2500, which is over 1000 and is shown as
        // "2.5 Mb". 999,999 bytes gives 999 and is shown as "999 Kb". Exactly 1000 is not over the
        // limit and stays in Kb.
        float size = mRecyclerViewItems.get(i).length() / 1000;
        if (size>1000){
            size = size / 1000;
            String mYnew = String.format("%.1f Mb", size);
            itemViewHolder.txt_size.setText("Size: "+mYnew);
        }
        else {
            String mYnew = String.format("%.0f Kb", size);
            itemViewHolder.txt_size.setText(("Size: " + mYnew));
        }

        // The position is kept on the view because the click handlers run later. They read this
        // tag, not the bind-time index, and it is refreshed whenever the row is rebound.
        itemViewHolder.imageViewOptions.setTag(i);
        itemViewHolder.imageViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, itemViewHolder.imageViewOptions);
                //inflating menu from xml resource
                popup.inflate(R.menu.options_menu);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.menu_restore:
                                // The target is the list entry's file itself.
                                destFile = mRecyclerViewItems.get(Integer.parseInt(itemViewHolder.imageViewOptions.getTag().toString()));
                                openBackup(destFile);
                                return true;
                            case R.id.menu_share:
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // The file at the tagged position is wrapped as a content URI so
                                // the receiving app can read it without direct file access.
                                Uri imageUri = getContentUriForFileAtPos(Integer.parseInt(itemViewHolder.imageViewOptions.getTag().toString()));

                                // The MIME type comes from the provider serving the URI, not from
                                // a fixed value as in openBackup.
                                shareIntent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // Without this grant, the app picked from the chooser could not
                                // open the content URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                context.startActivity(Intent.createChooser(shareIntent, "Share using"));

                                return true;
                            case R.id.menu_delete:

                                // Because the dialog cannot be cancelled, a tap outside it or the
                                // back key does not dismiss it. Only Yes or No closes it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
                                builder.setMessage("Are you sure you want to delete?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The tag is read again when Yes is pressed, after
                                                // any rebinds since the popup opened. The file is
                                                // deleted before dataupdate removes it from the
                                                // list, because dataupdate is what makes that index
                                                // point to a different entry.
                                                mRecyclerViewItems.get(Integer.parseInt(itemViewHolder.imageViewOptions.getTag().toString())).delete();
                                                dataupdate((Integer.parseInt(itemViewHolder.imageViewOptions.getTag().toString())));
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                                return true;
                            default:
                                return false;
                        }

                    }
                });
                //displaying the popup
                popup.show();
            }
        });

    }

    /**
     * The authority string must match the authority of a FileProvider that the app declares.
     * Otherwise getUriForFile throws, and share then fails before the chooser opens.
     */
    private Uri getContentUriForFileAtPos(int pos) {
        return FileProvider.getUriForFile(context,
                "com.quaranor.simandcontactmanager", mRecyclerViewItems.get( pos ) );
    }

    /**
     * This asks another app to view the file, as a FileProvider content URI with a read grant, as a
     * vCard. If nothing can handle it, a toast says so.
     */
    private void openBackup(File url) {
        try {
            // The vCard MIME type is looked up from the "vcf" extension, whatever the file's real
            // name is.
            String extension = "vcf";
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            Intent intentImport = new Intent(Intent.ACTION_VIEW);
            intentImport.setDataAndType(FileProvider.getUriForFile(context, "com.quaranor.simandcontactmanager", url), type);
            intentImport.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Prefer the system contacts vCard importer when it is available
                PackageManager packageManager = context.getPackageManager();
                if(packageManager != null) {
                    // Lists every activity that could handle the view intent, so the contacts
                    // app's vCard importer can be picked out if it is among them.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intentImport, 0);
                    if(list != null) {
                        for (ResolveInfo resolveInfo : list) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            if(activityInfo != null) {
                                String pkg = activityInfo.packageName;
                                String cls = activityInfo.name;
                                // The first match whose package is com.android.contacts and whose
                                // class name contains ImportVCardActivity pins the intent to that
                                // package. If there is no match, the intent is left open to any
                                // handler.
                                if(pkg != null && pkg.equals("com.android.contacts")) {
                                    if(cls != null
                                            && cls.contains("ImportVCardActivity")) {
                                        intentImport.setPackage(pkg);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Any exception in the lookup above is swallowed, so the intent is still sent,
            // unpinned.
            context.startActivity(intentImport);
        } catch (Exception e) {
            // This catch covers a failure of startActivity or of building the URI. Either way, the
            // user gets this toast instead of a crash.
            QuaranorClass.ShowInfoToast(context, "No app found to restore this backup");
        }
    }

    /*
     * ViewHolder Class
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row views are found once per holder and reused on every bind.
         */
        ImageView imageViewOptions ;
        TextView itemName,txt_size;

        public ItemViewHolder(View itemLayoutView) {

            super(itemLayoutView);

            imageViewOptions=itemLayoutView.findViewById(R.id.imageview_options);
            itemName=itemLayoutView.findViewById(R.id.text_file_name);
            txt_size=itemLayoutView.findViewById(R.id.text_file_size);

        }
    }

}
