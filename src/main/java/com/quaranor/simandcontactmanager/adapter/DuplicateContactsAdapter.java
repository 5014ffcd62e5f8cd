/*
 * Lists contacts found as duplicates, with a check box on each row that marks the contact for
 * deletion. Checked state lives in static collections on ContactNameFragment and
 * ContactNumberFragment. Binding reads one of them, chosen by the static
 * DuplicateContactFinderActivity.type, while user toggles write both. Every position has its own
 * view type, so a holder is never reused for a different position.
 */
package com.quaranor.simandcontactmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.simandcontactmanager.R;
import com.quaranor.simandcontactmanager.activity.DuplicateContactFinderActivity;
import com.quaranor.simandcontactmanager.classes.DuplicateContactItem;
import com.quaranor.simandcontactmanager.classes.SmoothCheckBox;
import com.quaranor.simandcontactmanager.fragment.ContactNameFragment;
import com.quaranor.simandcontactmanager.fragment.ContactNumberFragment;

import java.util.List;

public class DuplicateContactsAdapter extends RecyclerView.Adapter<DuplicateContactsAdapter.DuplicateContactsHolder> {

    private List<DuplicateContactItem> itemList;
    private Context context;
    public DuplicateContactsAdapter(Context context, List<DuplicateContactItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public DuplicateContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row root's XML layout parameters are not applied
        // from a parent.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicatecontact_item, null);
        DuplicateContactsHolder rcv = new DuplicateContactsHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(DuplicateContactsHolder holder, final int position) {
        try {
            holder.text_contact_name.setText(itemList.get(position).getName());
            holder.text_contact_number.setText(itemList.get(position).getNumber());
            // In number mode the saved check state is matched by the contact's name. In name mode
            // it is matched by the number. For any other type value the box keeps whatever state
            // it already had.
            if (DuplicateContactFinderActivity.type.equalsIgnoreCase("number")){
                if (ContactNameFragment.deleteNameList.contains(itemList.get(position).getName())) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }else if (DuplicateContactFinderActivity.type.equalsIgnoreCase("name")){
                if (ContactNumberFragment.deleteNumberList.contains(itemList.get(position).getNumber())) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            }
            // The listener captures this bind's position, and it replaces the listener from any
            // earlier bind of the holder.
            holder.checkbox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    // Only a change made while the box is being pressed edits the deletion
                    // collections. Check-state changes that do not come from a touch, such as the
                    // setChecked calls above if they notify the listener, leave the collections
                    // alone.
                    if (checkBox.isPressed()){
                        if (isChecked) {
                            // The name and the number are both recorded, so the saved state is
                            // found again whichever mode the screen is in.
                            ContactNameFragment.deleteNameList.add(itemList.get(position).getName());
                            ContactNumberFragment.deleteNumberList.add(itemList.get(position).getNumber());
                        } else {
                            ContactNameFragment.deleteNameList.remove(itemList.get(position).getName());
                            ContactNumberFragment.deleteNumberList.remove(itemList.get(position).getNumber());
                        }
                    }
                }
            });

        }catch (Exception e){e.toString();}

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView keeps a
        // separate pool per position and does not rebind a holder for another row.
        return position;
    }

    public class DuplicateContactsHolder extends RecyclerView.ViewHolder {
        public TextView text_contact_name;
        public TextView text_contact_number;
        public SmoothCheckBox checkbox;

        public DuplicateContactsHolder(View view) {
            super(view);
            try {
                text_contact_name = view.findViewById(R.id.text_contact_name);
                text_contact_number = view.findViewById(R.id.text_contact_number);
                checkbox = view.findViewById(R.id.checkbox);

            }catch (Exception e){ e.toString();}
        }
    }
}
