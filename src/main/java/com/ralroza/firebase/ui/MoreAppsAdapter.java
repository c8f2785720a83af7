/*
 * Feeds a RecyclerView with up to six randomly chosen apps from a copied list. reload() draws a
 * new random selection and refreshes the list. Each row shows the app name and loads the icon with
 * Glide, with a random gift drawable as placeholder and error image. A tap passes the row's
 * MoreApp to the listener given at construction.
 */
package com.ralroza.firebase.ui;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralroza.firebase.R;
import com.ralroza.firebase.model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    /**
     * Full copy of the apps passed in; shuffled in place on each draw, so the caller's list keeps
     * its order.
     */
    private List<MoreApp> allApps = new ArrayList<>();
    /**
     * The current selection the adapter displays; its size is the item count.
     */
    private List<MoreApp> visibleApps = new ArrayList<>();
    private Context context;
    private OnAppClickListener listener;
    private Random random = new Random();

    /**
     * Null means the layout's own text color is kept.
     */
    private Integer textColor;

    /**
     * Appends without clearing, so callers start from an empty visibleApps. With ten apps the
     * first six after the shuffle are shown; with four, all four.
     */
    private void shuffleApps() {
        Collections.shuffle(allApps);
        visibleApps.addAll(allApps.size() <= 6 ? allApps : allApps.subList(0, 6));
    }

    public MoreAppsAdapter(@NonNull Context context, @NonNull List<MoreApp> apps,
                           OnAppClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.allApps.addAll(apps);

        shuffleApps();
    }

    @NonNull
    public AppViewHolder createAppViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_more_app_item,
                parent, false);
        return new AppViewHolder(v);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }


    public void reload() {
        visibleApps.clear();
        shuffleApps();
        notifyDataSetChanged();
    }

    /**
     * The color is applied only in the view holder constructor, so it reaches rows when their
     * holders are created.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void bindAppView(@NonNull AppViewHolder holder, int position) {
        MoreApp moreApp = visibleApps.get(position);
        holder.nameView.setText(moreApp.getAppName());

        // Picks 1, 2 or 3 and looks up the drawable by name; getIdentifier returns 0 when no such
        // drawable exists.
        int randomGift = random.nextInt(3) + 1;
        int backDefault = context.getResources().getIdentifier("ma_gift_" + randomGift,
                "drawable", context.getPackageName());

        Glide.with(context).load(moreApp.getIconUrl()).apply(new RequestOptions().placeholder(backDefault).error(backDefault))
                .into(holder.iconView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppSelected(moreApp);
                }
            }
        });
    }

    /**
     * Checks the full list, so it is true only when the adapter was given no apps at all.
     */
    public boolean hasNoApps() {
        return allApps.isEmpty();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindAppView((AppViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppViewHolder(View v) {
            super(v);

            iconView = v.findViewById(R.id.ma_app_icon);
            nameView = v.findViewById(R.id.ma_app_name);

            if (textColor != null) {
                nameView.setTextColor(textColor);
            }
        }
    }

    public interface OnAppClickListener {
        void onAppSelected(MoreApp moreApp);
    }
}
