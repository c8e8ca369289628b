/*
 * Shows rows pairing a caption from stringData with a drawable resource id from imageData at the
 * same index, inflated from item_more_premium. Captions use the medium app typeface from
 * PhotoPopApplication, and the holder finds the image and text views once per inflated row.
 */
package com.telrania.photoPop.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;

import java.util.ArrayList;
import java.util.List;

public class MorePremiumAdapter extends RecyclerView.Adapter<MorePremiumAdapter.DsvHolder> {
    public List<String> stringData;
    public List<Integer> imageData;
    private Context mContext;

    static class DsvHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageView;
        AppCompatTextView  textView;

         DsvHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image);
            textView = itemView.findViewById(R.id.tv_text);

        }
    }

    @NonNull
    @Override
    public DsvHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_more_premium,viewGroup,false);
        return new DsvHolder(view);
    }

    public MorePremiumAdapter(ArrayList<String> stringData, ArrayList<Integer> imageData, Context mContext){
        this.stringData = stringData;
        this.imageData = imageData;
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(@NonNull DsvHolder dsvHolder, int i) {
        dsvHolder.textView.setText(stringData.get(i));
        dsvHolder.textView.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mContext));
        // The row count is taken only from stringData, so imageData needs an entry for every
        // caption index or this lookup throws IndexOutOfBoundsException.
        dsvHolder.imageView.setImageResource(imageData.get(i));



    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null stringData lets the adapter be created before its captions exist.
        return stringData == null ? 0 : stringData.size();
    }
}
