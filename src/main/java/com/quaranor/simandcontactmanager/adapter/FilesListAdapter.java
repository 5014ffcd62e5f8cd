/*
 * Fills a ListView with saved files, each row showing name, creation date, size and an icon picked
 * from the file extension. A ViewHolder stored as the row's tag remembers the position the row
 * currently shows. The row's open and options areas look that holder up through their parent view
 * and pass the position to the HandleClickListener given by the caller.
 */
package com.quaranor.simandcontactmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.classes.SavedFile;

import java.util.ArrayList;

public class FilesListAdapter extends BaseAdapter {

    Context context;
    /**
     * Scratch fields shared by all rows. They are overwritten on every getView call and hold only
     * the last bound row's values.
     */
    String name,date,size;
    ArrayList<SavedFile> savedFiles;
    HandleClickListener listener;

    public FilesListAdapter(Context context,ArrayList<SavedFile> savedFiles,HandleClickListener listener) {

        this.context = context;
        this.listener=listener;
        this.savedFiles=savedFiles;
    }

    @Override
    public int getCount() {
        return savedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        ViewHolder holder;

        // The layout and its click listeners are created only for new rows. Recycled rows keep
        // them and just get new text and a new position below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listdata_item_file, parent, false);
            view.findViewById(R.id.linearlayout_open).setOnClickListener(new ListItemClickListener());
            view.findViewById(R.id.linearlayout_options).setOnClickListener(new OptionItemClickListener());

            holder = new ViewHolder();
            holder.mFileNameTextView = view.findViewById(R.id.text_file_name);
            holder.mDateCreatedTextView = view.findViewById(R.id.text_date_created);
            holder.mFileSizeTextView = view.findViewById(R.id.text_file_size);
            holder.mIconImageView = view.findViewById(R.id.image_file_icon);
            holder.pos=pos;
            view.setTag(holder);



        }
        Log.e("filesize",""+savedFiles.size());

        // This read also covers recycled rows, whose holder was stored when the row was first
        // created.
        holder = (ViewHolder) view.getTag();

        // Update list item views
        name=savedFiles.get(pos).getFileName();
        date=savedFiles.get(pos).getDateCreated();
        size=savedFiles.get(pos).getFileSizeString();

        holder.mFileNameTextView.setText(name);
        holder.mDateCreatedTextView.setText(date);
        holder.mFileSizeTextView.setText(size);
        // The icon is chosen from the file name by getId.
        holder.mIconImageView.setImageResource(getId(savedFiles.get(pos).getFileName()));
        // The position is updated on every bind, because a recycled row may now show a different
        // file and its listeners depend on this value.
        holder.pos=pos;
        return view;
    }

    private class ListItemClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is taken from the clicked view's parent. This works only while
            // linearlayout_open is a direct child of the row view that holds the ViewHolder tag.
            ViewHolder holder= (ViewHolder)((View)(v.getParent())).getTag();
            listener.handleOpenClick(holder.pos);
        }
    }

    private class OptionItemClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The same parent-tag lookup applies here, and the clicked view is passed on, for
            // example to anchor a popup.
            ViewHolder holder= (ViewHolder)((View)(view.getParent())).getTag();
            listener.handleOptionsClick(holder.pos,view);
        }
    }

    private class ViewHolder {
        TextView mFileNameTextView;
        TextView mDateCreatedTextView;
        TextView mFileSizeTextView;
        ImageView mIconImageView;
        int pos;
    }
    public interface HandleClickListener{
        void handleOpenClick(int position);
        void handleOptionsClick(int position, View v);
    }
    /**
     * Matches by case-sensitive suffix, so "report.pdf" gets the pdf icon while "REPORT.PDF" and
     * any other extension fall through to the launcher icon.
     */
    private int getId(String name){
        if (name.endsWith(".pdf")){
            return R.drawable.pdf;
        }else if (name.endsWith(".txt")){
            return R.drawable.text;
        }else if (name.endsWith(".vcf")){
            return R.drawable.vcf;
        }else if (name.endsWith(".xls")){
            return R.drawable.excel;
        }
        return R.mipmap.ic_launcher;
    }
}
