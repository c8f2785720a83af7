package com.ralroza.applock.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralroza.applock.R;

import java.io.File;
import java.util.List;

import util.StorageUtils;

/**
 * Grid of the thief pictures, named "<timestamp>_<package>.<ext>" and kept newest first in a
 * SortedList. A name without a numeric timestamp sorts by its file's date.
 */
public class ThiefPicturesAdapter extends RecyclerView.Adapter<ThiefPicturesAdapter.PictureViewHolder> {
    private Context context;
    private ThiefPictureListener listener;
    private SortedList<String> pictures = new SortedList<>(String.class, new SortedList.Callback<String>() {
        @Override
        public int compare(String o1, String o2) {
            long t1 = timestampOf(o1);
            long t2 = timestampOf(o2);
            // Newer first; equal times fall back to the name so distinct files never compare equal.
            return t1 > t2 ? -1 : t1 < t2 ? 1 : o1.compareTo(o2);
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
        public boolean areContentsTheSame(String oldItem, String newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(String item1, String item2) {
            return item1.equals(item2);
        }
    });

    public ThiefPicturesAdapter(@NonNull Context context) {
        this.context = context;
    }

    private long timestampOf(String name) {
        try {
            return Long.parseLong(name.substring(0, name.indexOf("_")));
        } catch (Exception e) {
            return pictureFile(name).lastModified();
        }
    }

    private File pictureFile(String name) {
        return new File(StorageUtils.getThiefDirectory(context), name);
    }

    public void setListener(ThiefPictureListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list.
     */
    public void setData(List<String> data) {
        pictures.beginBatchedUpdates();
        pictures.clear();
        if (data != null) {
            pictures.addAll(data);
        }
        pictures.endBatchedUpdates();
    }

    public void remove(String pictureName) {
        pictures.remove(pictureName);
    }

    public SortedList<String> getList() {
        return pictures;
    }

    public boolean isEmpty() {
        return pictures.size() == 0;
    }

    /**
     * True when the file of this row no longer exists.
     */
    public boolean isMissing(int position) {
        return !pictureFile(pictures.get(position)).exists();
    }

    /**
     * Drops the rows and the listener when the screen goes away.
     */
    public void release() {
        listener = null;
        pictures.clear();
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_thief_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        String name = pictures.get(position);
        Glide.with(context)
                .load(pictureFile(name))
                .apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.ic_loading_black)
                        .error(R.drawable.ic_loading_black))
                .into(holder.picture);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPictureClick(v, name);
            }
        });
        holder.itemView.setOnLongClickListener(v -> listener != null
                && listener.onPictureLongClick(v, name));
        holder.menu.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPictureMenu(v, name);
            }
        });
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        View menu;

        PictureViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_thief_picture);
            menu = itemView.findViewById(R.id.ib_picture_menu);
        }
    }

    public interface ThiefPictureListener {
        void onPictureClick(View view, String pictureFileName);

        boolean onPictureLongClick(View view, String pictureFileName);

        void onPictureMenu(View view, String pictureFileName);
    }
}
