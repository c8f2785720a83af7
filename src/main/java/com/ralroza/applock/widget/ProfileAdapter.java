/*
 * Feeds a RecyclerView with profile rows held in a SortedList, which keeps them ordered and turns
 * each insert, remove, move or change into the matching adapter notification. onCreateViewHolder
 * inflates a row and wraps it in a ProfileViewHolder. onBindViewHolder fills the row according to
 * the kind of profile and routes its clicks to the ActionListener. replaceProfiles swaps in a
 * whole new set, and removeProfile drops one entry.
 */
package com.ralroza.applock.widget;

import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.ralroza.applock.R;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.model.Profile;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter {
    /**
     * This may stay null, and the click handlers read the field only when a click happens, so a
     * listener set after rows are bound still receives their clicks.
     */
    private ActionListener listener;
    private SortedList<Profile> profiles = new SortedList<>(Profile.class, new SortedList.Callback<Profile>() {
        @Override
        public int compare(Profile o1, Profile o2) {
            return compareProfiles(o1, o2);
        }

        // "Lock all" first, then "unlock all", then the rest by descending id
        private int compareProfiles(Profile p1, Profile p2) {
            // The default and system checks come before the id comparison, so these two profiles
            // stay at the top whatever their ids are.
            if (p1.isDefaultProfile()) return -1;
            if (p2.isDefaultProfile()) return 1;
            if (p1.isSystemProfile()) return -1;
            if (p2.isSystemProfile()) return 1;
            // User profiles sort by larger id first: with p1 id 7 and p2 id 3 the result is -1, so
            // 7 is placed above 3, and equal ids give 0.
            return p1.getId() > p2.getId() ? -1 : p1.getId() < p2.getId() ? 1 : 0;
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(Profile oldItem, Profile newItem) {
            return contentsEqual(oldItem, newItem);
        }

        private boolean contentsEqual(Profile oldItem, Profile newItem) {
            // When a profile with a matching id arrives, Profile.equals decides whether SortedList
            // reports the row as changed and has it rebound.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Profile item1, Profile item2) {
            return idsEqual(item1, item2);
        }

        private boolean idsEqual(Profile item1, Profile item2) {
            // Together with compare, SortedList uses this id match to treat an incoming profile as
            // the existing row rather than as a new entry.
            return item1.getId() == item2.getId();
        }
    });

    public Profile getProfile(int position) {
        return profiles.get(position);
    }

    @NonNull
    public ProfileViewHolder createProfileViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false));
    }

    public void removeProfile(Profile profile) {
        // SortedList finds the entry through the comparator and the id match, then reports the
        // removal through onRemoved; if nothing matches, the list is left as it was.
        profiles.remove(profile);
    }

    public void bindProfileViewHolder(@NonNull ProfileViewHolder holder, int position) {
        final Profile profile = getProfile(position);

        // Holders are recycled, so all eight icons are hidden first. Otherwise icons left over
        // from an earlier profile would still show; only the user-profile branch touches them
        // again, through loadIcon.
        for (ImageView ivLocked : holder.ivLocked)
            ivLocked.setVisibility(View.GONE);

        if (profile.isDefaultProfile()) {
            holder.tvProfileName.setText(R.string.lock_all);
            holder.ivProfile.setImageResource(R.drawable.cb_lock_checked);
            holder.tvProfileDesc.setVisibility(View.VISIBLE);
            holder.tvProfileDesc.setText(R.string.lock_all_desc);
            holder.btnMore.setVisibility(View.GONE);
        } else if (profile.isSystemProfile()) {
            holder.tvProfileName.setText(R.string.unlock_all);
            holder.ivProfile.setImageResource(R.drawable.cb_lock_normal);
            holder.tvProfileDesc.setVisibility(View.VISIBLE);
            holder.tvProfileDesc.setText(R.string.unlock_all_desc);
            holder.btnMore.setVisibility(View.GONE);
        } else {
            holder.tvProfileName.setText(profile.getName());
            holder.ivProfile.setImageResource(R.drawable.ic_profile);
            holder.tvProfileDesc.setVisibility(View.GONE);
            holder.btnMore.setVisibility(View.VISIBLE);
            // The count is limited by both the slots and the apps: 11 locked apps with 8 slots
            // fill all 8, while 3 apps fill slots 0 to 2 and the rest stay hidden.
            int count = Math.min(holder.ivLocked.size(), profile.getLockedApps().size());
            for (int i = 0; i < count; i++) {
                LockInfo lockInfo = profile.getLockedApps().get(i);
                lockInfo.loadIcon(holder.ivLocked.get(i));
            }
        }
        // The listeners are set again on every bind and capture this position's profile, so a
        // recycled row reports the profile it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, profile);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener this returns false, so the long click is not consumed.
                return listener != null && listener.onItemLongClick(v, profile);
            }
        });
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClick(v, profile);
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void replaceProfiles(List<Profile> profiles) {
        // Clear and addAll run inside one batch, so SortedList merges their notifications into
        // fewer adapter updates.
        this.profiles.beginBatchedUpdates();
        this.profiles.clear();
        this.profiles.addAll(profiles);
        this.profiles.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ProfileViewHolder instances.
        bindProfileViewHolder((ProfileViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }

    /**
     * The fields are package-private, not private, so the generated binding class can assign them.
     */
    class ProfileViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_profile)
        ImageView ivProfile;
        @BindView(R.id.btn_more)
        ImageButton btnMore;
        @BindViews({R.id.iv_locked_1, R.id.iv_locked_2, R.id.iv_locked_3, R.id.iv_locked_4, R.id.iv_locked_5, R.id.iv_locked_6, R.id.iv_locked_7, R.id.iv_locked_8})
        List<ImageView> ivLocked;
        @BindView(R.id.tv_profile_name)
        TextView tvProfileName;
        @BindView(R.id.tv_profile_desc)
        TextView tvProfileDesc;

        ProfileViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The boolean returned by onItemLongClick becomes the long-click result, so it tells the view
     * whether the event was consumed.
     */
    public interface ActionListener {
        void onItemClick(View view, Profile profile);

        boolean onItemLongClick(View view, Profile profile);

        void onMoreClick(View view, Profile profile);
    }
}
