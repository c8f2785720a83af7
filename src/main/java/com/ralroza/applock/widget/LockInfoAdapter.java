/*
 * Feeds a RecyclerView with app rows, two category header rows and native ad rows, each held as a
 * LockInfo. Two collections share this data: allItems keeps every known entry, while sortedList
 * holds the rows on screen, keeps them ordered by the comparator and reports each change to the
 * RecyclerView through its callback. Filtering rebuilds sortedList from allItems with only the app
 * rows whose names match, and clearing the filter restores everything. Lock changes are written
 * into both collections, and the matching header row is then redrawn so that its switch shows
 * whether every displayed app in its group is locked. Ad rows borrow a name from another entry and
 * are drawn with whichever ad network's ad they carry.
 */
package com.ralroza.applock.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.ralroza.applock.R;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.firebase.ads.NativeAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LockInfoAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_LOCK_INFO = 0;
    private static final int ITEM_TYPE_CATEGORY = 1;
    private static final int ITEM_TYPE_ADS = 2;

    private Context context;
    /**
     * Rows currently displayed. The callback below forwards its inserts, removals and moves to the
     * adapter's notify methods, so code that changes this list needs no separate notify call.
     */
    private SortedList<LockInfo> sortedList;
    /**
     * Every entry, including those a filter hides. This is the source for setFilter, clearFilter
     * and getSelectedItems.
     */
    private ArrayList<LockInfo> allItems;
    private ItemClickListener listener;
    /**
     * Current query. It is null until setFilter runs and again after clearFilter. addAdItem keeps
     * ads off screen while it is non-null, and highlightText marks matches of it.
     */
    private String filter;
    /**
     * Created on first use by getRandom.
     */
    private Random random;

    public LockInfoAdapter(Context context) {
        sortedList = new SortedList<>(LockInfo.class, new SortedList.Callback<LockInfo>() {
            @Override
            public void onInserted(int position, int count) {
                LockInfoAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                LockInfoAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                LockInfoAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public int compare(LockInfo o1, LockInfo o2) {
                return compareItems(o1, o2);
            }

            @Override
            public void onChanged(int position, int count) {
                LockInfoAdapter.this.notifyItemChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(LockInfo oldItem, LockInfo newItem) {
                return contentsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(LockInfo item1, LockInfo item2) {
                // Row identity is the package name, the same key that indexOf, removeItem and
                // indexInAllItems match on.
                return itemsTheSame(item1, item2);
            }

            // Sensitive header first, then common apps by name, then the general header, then the rest by name.
            private int compareItems(LockInfo item1, LockInfo item2) {
                if (item1.isSensitiveCategory()) {
                    return -1;
                } else if (item2.isSensitiveCategory()) {
                    return 1;
                } else if (item1.isCommonApp() && !item2.isCommonApp()) {
                    return -1;
                } else if (item2.isCommonApp() && !item1.isCommonApp()) {
                    return 1;
                } else if (item1.isCommonApp() && item2.isCommonApp()) {
                    return item1.getAppName().compareToIgnoreCase(item2.getAppName());
                } else if (item1.isGeneralCategory()) {
                    return -1;
                } else if (item2.isGeneralCategory()) {
                    return 1;
                } else {
                    return item1.getAppName().compareToIgnoreCase(item2.getAppName());
                }
            }

            private boolean contentsTheSame(LockInfo item1, LockInfo item2) {
                // SortedList consults this on updates to decide whether the row needs redrawing.
                return item1.equals(item2);
            }

            private boolean itemsTheSame(LockInfo item1, LockInfo item2) {
                return item1.getPackageName().equals(item2.getPackageName());
            }
        });
        allItems = new ArrayList<>();
        this.context = context;
    }

    /**
     * Position refers to the displayed list, not allItems.
     */
    public LockInfo getItem(int adapterPosition) {
        return sortedList.get(adapterPosition);
    }

    /**
     * Removes every entry with the lock's package name from both lists. Both loops run backward,
     * so a removal does not shift indices the loop has yet to visit. Each removal from sortedList
     * is reported separately, not batched.
     */
    public void removeItem(LockInfo lockInfo) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            LockInfo item = getItem(i);
            if (item.getPackageName().equals(lockInfo.getPackageName())) {
                sortedList.removeItemAt(i);
            }
        }
        for (int i = allItems.size() - 1; i >= 0; i--) {
            LockInfo item = allItems.get(i);
            if (item.getPackageName().equals(lockInfo.getPackageName())) {
                allItems.remove(i);
            }
        }
    }

    /**
     * When the package is not displayed, the entry is shown, stored in allItems unless already
     * there, and its header is redrawn. When the package is displayed, the entry is only reloaded,
     * and only if update is true, by the passed object with this adapter.
     */
    public void addOrUpdateItem(LockInfo lockInfo, boolean update) {
        int index = indexOf(lockInfo);
        if (index == -1) {
            sortedList.add(lockInfo);
            if (indexInAllItems(lockInfo) == -1)
                allItems.add(lockInfo);
            notifyCategoryChanged(lockInfo);
        } else if (update) {
            lockInfo.loadAppInfo(this);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an ad entry for an ad slot. Nothing is added when a row with the same package name is
     * already displayed.
     */
    public void addAdItem(NativeAds ads, int adPosition) {
        LockInfo item = LockInfo.createAd(ads, adPosition);
        int index = indexOf(item);
        if (index == -1) {
            // The comparator orders these rows partly by app name, so the borrowed name decides
            // where the ad sorts.
            item.setAppName(pickRandomItem().getAppName());
            // While a filter is set, the ad is stored only in allItems and appears after
            // clearFilter.
            if (filter == null)
                sortedList.add(item);
            if (indexInAllItems(item) == -1)
                allItems.add(item);
        }
    }

    /**
     * Clears and refills the list inside one batch, so the RecyclerView gets merged notifications.
     * A null or empty query leaves the list empty. Matching ignores case and finds the query
     * anywhere in the name, and it skips headers and ads. For example, "cam" matches "Camera".
     */
    public void setFilter(String query) {
        filter = query;
        sortedList.beginBatchedUpdates();
        sortedList.clear();
        if (!TextUtils.isEmpty(query)) {
            query = query.toUpperCase();
            for (LockInfo item : allItems) {
                if (!item.isSensitiveCategory() && !item.isGeneralCategory()
                        && !item.hasAd() &&
                        item.getAppName().toUpperCase().contains(query)) {
                    sortedList.add(item);
                }
            }
        }
        sortedList.endBatchedUpdates();
    }

    /**
     * Replaces both collections with the same entries, so the display starts unfiltered.
     */
    public void setItems(List<LockInfo> items) {
        allItems.clear();
        allItems.addAll(items);
        sortedList.beginBatchedUpdates();
        sortedList.clear();
        sortedList.addAll(items);
        sortedList.endBatchedUpdates();
    }

    /**
     * True when no displayed row is an app entry, counting only headers and ads, and also when the
     * list is empty. pickRandomItem uses this to choose where to draw from.
     */
    public boolean allItemsAreAds() {
        if (getItemCount() == 0) return true;
        for (int i = 0; i < getItemCount(); i++) {
            LockInfo item = getItem(i);
            if (!item.isSensitiveCategory() && !item.isGeneralCategory() && !item.hasAd()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan by package name. Returns -1 when the package is absent.
     */
    public int indexOf(LockInfo item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getPackageName().equals(item.getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows every stored entry again, ads included, and sets the filter back to null.
     */
    public void clearFilter() {
        filter = null;
        sortedList.beginBatchedUpdates();
        sortedList.clear();
        sortedList.addAll(allItems);
        sortedList.endBatchedUpdates();
    }

    /**
     * Reads allItems, so locked entries hidden by a filter are included. Returns a new list
     * holding the stored instances.
     */
    public ArrayList<LockInfo> getSelectedItems() {
        ArrayList<LockInfo> items = new ArrayList<>();
        for (LockInfo item : allItems) {
            if (item.isLocked()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The package must currently be displayed. The displayed row is replaced, its stored
     * counterpart is updated in place via copyFrom, and then the group header is redrawn.
     */
    public void updateItem(LockInfo lockInfo) {
        int index = indexOf(lockInfo);
        sortedList.updateItemAt(index, lockInfo);
        updateInAllItems(lockInfo);
        notifyCategoryChanged(lockInfo);
    }

    /**
     * Common apps belong to the sensitive header and custom apps to the general header. The header
     * row is found by comparing package names with a freshly created header entry.
     */
    private void notifyCategoryChanged(LockInfo lockInfo) {
        if (lockInfo.isCommonApp()) {
            notifyItemChanged(indexOf(LockInfo.createSensitiveCategory()));
        } else if (lockInfo.isCustomApp()) {
            notifyItemChanged(indexOf(LockInfo.createGeneralCategory()));
        }
    }

    private int indexInAllItems(LockInfo item) {
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getPackageName().equals(item.getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the new state into every stored entry with the same package name, leaving those
     * objects' identity unchanged.
     */
    private void updateInAllItems(LockInfo item) {
        for (LockInfo content : allItems) {
            if (content.getPackageName().equals(item.getPackageName())) {
                content.copyFrom(item);
            }
        }
    }

    /**
     * Sets every displayed common app to the opposite of "all locked". If all are locked, it
     * unlocks them all, otherwise it locks them all. Example: with 3 common apps and 2 of them
     * locked, isLocked is true, only the unlocked one changes, and the result holds 1 entry.
     * Returns just the entries that changed.
     */
    public List<LockInfo> toggleAllSensitive() {
        boolean isLocked = !isAllSensitiveLocked();
        List<LockInfo> results = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            LockInfo item = getItem(i);
            if (item.isCommonApp() && isLocked != item.isLocked()) {
                item.setLocked(isLocked);
                sortedList.updateItemAt(i, item);
                updateInAllItems(item);
                results.add(item);
            }
        }
        // Every changed entry is a common app, so a single header redraw covers all of them.
        if (!results.isEmpty())
            notifyCategoryChanged(results.get(0));
        return results;
    }

    /**
     * Same as toggleAllSensitive, applied to custom apps and the general header.
     */
    public List<LockInfo> toggleAllGeneral() {
        boolean isLocked = !isAllGeneralLocked();
        List<LockInfo> results = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            LockInfo item = getItem(i);
            if (item.isCustomApp() && isLocked != item.isLocked()) {
                item.setLocked(isLocked);
                sortedList.updateItemAt(i, item);
                updateInAllItems(item);
                results.add(item);
            }
        }
        if (!results.isEmpty())
            notifyCategoryChanged(results.get(0));
        return results;
    }

    /**
     * The result is the smaller of one more than the row count divided by 6 and a random value
     * from 3 to 6. Example: 20 rows give 20/6+1 = 4, so the result is 3 or 4. An empty list gives
     * 1.
     */
    public int getAdCount() {
        int max = getItemCount() / 6 + 1;
        int min = getRandom().nextInt(4) + 3;
        return Math.min(max, min);
    }

    /**
     * Displayed ads are removed inside one batch. Both lists are walked backward so removals do
     * not skip entries.
     */
    public void removeAds() {
        sortedList.beginBatchedUpdates();
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (getItem(i).hasAd()) {
                sortedList.removeItemAt(i);
            }
        }
        sortedList.endBatchedUpdates();
        for (int i = allItems.size() - 1; i >= 0; i--) {
            if (allItems.get(i).hasAd()) {
                allItems.remove(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ITEM_TYPE_LOCK_INFO) {
            return new LockInfoViewHolder(inflater.inflate(R.layout.item_app, parent, false));
        } else if (viewType == ITEM_TYPE_CATEGORY) {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
        } else {
            return new AdsViewHolder(inflater.inflate(R.layout.item_ads, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This uses the same checks, in the same order, as getItemViewType, so each cast matches
        // the holder created for that position.
        final LockInfo item = getItem(position);
        if (item.hasAd()) {
            bindAdsViewHolder((AdsViewHolder) holder, item);
            // Holders are reused, so listeners set for an earlier app or header row are removed
            // here.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        } else if (item.isSensitiveCategory() || item.isGeneralCategory()) {
            bindCategoryViewHolder((CategoryViewHolder) holder, item);
        } else {
            bindLockInfoViewHolder((LockInfoViewHolder) holder, item);
        }
        // The listeners capture the entry bound at this moment. listener is read at click time, so
        // it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onItemLongClick(v, item);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        LockInfo item = getItem(position);
        if (item.hasAd()) {
            return ITEM_TYPE_ADS;
        } else if (item.isSensitiveCategory() || item.isGeneralCategory()) {
            return ITEM_TYPE_CATEGORY;
        } else {
            return ITEM_TYPE_LOCK_INFO;
        }
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public Context getContext() {
        return context;
    }

    private void bindAdsViewHolder(AdsViewHolder viewHolder,
                                   final LockInfo item) {
        // An AdMob ad takes precedence. The Facebook ad is used only when there is no AdMob ad.
        UnifiedNativeAd admobAd = item.getAd().getAdMobAd();
        if (admobAd != null) {
            viewHolder.appName.setText(admobAd.getHeadline());
            viewHolder.unifiedNativeAdView.setHeadlineView(viewHolder.appName);
            viewHolder.admobAppIcon.setVisibility(View.VISIBLE);
            if (admobAd.getIcon() != null)
                viewHolder.admobAppIcon.setImageDrawable(admobAd.getIcon().getDrawable());
            viewHolder.unifiedNativeAdView.setIconView(viewHolder.admobAppIcon);
            viewHolder.fbAppIcon.setVisibility(View.GONE);
            viewHolder.unifiedNativeAdView.setNativeAd(admobAd);
        } else {
            NativeAd fbAd = item.getAd().getFacebookAd();
            if (fbAd != null) {
                // The reused view may still be registered to another Facebook ad, so it is
                // released before this ad registers below.
                fbAd.unregisterView();
                viewHolder.appName.setText(fbAd.getAdvertiserName());
                viewHolder.admobAppIcon.setVisibility(View.GONE);
                viewHolder.fbAppIcon.setVisibility(View.VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(viewHolder.adChoicesContainer.getContext(),
                        fbAd, true);
                // Removes any AdChoices view left by an earlier bind of this holder before adding
                // the new one.
                viewHolder.adChoicesContainer.removeAllViews();
                viewHolder.adChoicesContainer.addView(adChoicesView, 0);
                List<View> viewList = new ArrayList<>();
                viewList.add(viewHolder.unifiedNativeAdView);
                fbAd.registerViewForInteraction(viewHolder.itemView, viewHolder.fbAppIcon, viewList);
            }
        }
    }

    private void bindCategoryViewHolder(CategoryViewHolder viewHolder, LockInfo item) {
        if (item.isSensitiveCategory()) {
            viewHolder.category.setText(R.string.sensitive_applications);
            // The switch state is computed over the displayed rows each time the header is bound.
            viewHolder.lockCategory.setChecked(isAllSensitiveLocked());
        } else {
            viewHolder.category.setText(R.string.general_applications);
            viewHolder.lockCategory.setChecked(isAllGeneralLocked());
        }
    }

    private void bindLockInfoViewHolder(LockInfoViewHolder viewHolder, LockInfo item) {
        viewHolder.appName.setText(highlightText(item.getAppName()));
        item.loadIcon(viewHolder.appIcon);
        // A locked app shows the checked icon, or the disabled variant when the "app_lock_state"
        // preference is false (it defaults to true). An unlocked app shows the normal icon.
        if (item.isLocked()) {
            if (PreferenceHelper.getInstance(context).getBoolean("app_lock_state", true))
                viewHolder.lockIcon.setImageResource(R.drawable.cb_lock_checked);
            else viewHolder.lockIcon.setImageResource(R.drawable.cb_lock_checked_disabled);
        } else {
            viewHolder.lockIcon.setImageResource(R.drawable.cb_lock_normal);
        }
    }

    private Spannable highlightText(String text) {
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(filter)) {
            // Compared in place, char by char: upper-casing the whole text can lengthen it ("ß"
            // becomes "SS") and shift the index past the match.
            int index = text.length() - filter.length();
            // Scans from the last possible start position backward, so the last occurrence is the
            // one highlighted. Example: for "Mail Mailer" and "mail", the scan starts at 11-4 = 7
            // and matches at 5, so characters 5 to 8 are highlighted. A filter longer than the
            // text gives a negative start and no span.
            while (index >= 0 && !text.regionMatches(true, index, filter, 0, filter.length()))
                index--;
            if (index >= 0) {
                // A single empty state set applies the accent colour in every view state.
                ColorStateList foregroundColor = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{ContextCompat.getColor(context, R.color.colorAccent)});
                TextAppearanceSpan span = new TextAppearanceSpan(null, Typeface.BOLD,
                        -1, foregroundColor, null);
                spannable.setSpan(span, index, index + filter.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * True when no common app is displayed. The same holds for isAllGeneralLocked with custom
     * apps.
     */
    private boolean isAllSensitiveLocked() {
        for (int i = 0; i < getItemCount(); i++) {
            LockInfo item = getItem(i);
            if (item.isCommonApp() && !item.isLocked()) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllGeneralLocked() {
        for (int i = 0; i < getItemCount(); i++) {
            LockInfo item = getItem(i);
            if (item.isCustomApp() && !item.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the displayed rows hold no app entries, this draws from allItems until it finds a
     * non-ad entry. Otherwise it draws any displayed row, which may be a header or an ad.
     */
    private LockInfo pickRandomItem() {
        LockInfo item;
        if (allItemsAreAds()) {
            do {
                item = allItems.get(getRandom().nextInt(allItems.size()));
            } while (item.hasAd());
        } else {
            item = getItem(getRandom().nextInt(getItemCount()));
        }
        return item;
    }

    private Random getRandom() {
        if (random == null) random = new Random();
        return random;
    }

    class LockInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.app_icon)
        ImageView appIcon;
        @BindView(R.id.lock_icon)
        ImageView lockIcon;
        @BindView(R.id.app_name)
        TextView appName;

        LockInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sc_lock_category)
        SwitchCompat lockCategory;
        @BindView(R.id.tv_category)
        TextView category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class AdsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.native_app_install_ad_view)
        UnifiedNativeAdView unifiedNativeAdView;
        @BindView(R.id.admob_app_icon)
        ImageView admobAppIcon;
        @BindView(R.id.fb_app_icon)
        AdIconView fbAppIcon;
        @BindView(R.id.app_name)
        TextView appName;
        @BindView(R.id.ad_choices_container)
        FrameLayout adChoicesContainer;

        AdsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * onItemLongClick returns whether the long press was handled. When no listener is set, the
     * adapter reports it as not handled.
     */
    public interface ItemClickListener {
        void onItemClick(View view, LockInfo item);

        boolean onItemLongClick(View view, LockInfo item);
    }
}
