/*
 * Binds two parallel lists into RecyclerView rows: position i takes its caption from stringData
 * and its drawable resource id from imageData. Each caption is drawn in the app typeface from
 * PhotoPopApplication, and rows are inflated from item_dsv_purchase with their image and text
 * views looked up once in the holder.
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

public class DsvMiddlePurchaseAdapter extends RecyclerView.Adapter<DsvMiddlePurchaseAdapter.DsvHolder> {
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dsv_purchase,viewGroup,false);
        return new DsvHolder(view);
    }

    public DsvMiddlePurchaseAdapter(ArrayList<String> stringData, ArrayList<Integer> imageData, Context mContext){
        this.stringData = stringData;
        this.imageData = imageData;
        this.mContext = mContext;
    }

    @Override
    public void onBindViewHolder(@NonNull DsvHolder dsvHolder, int i) {
        dsvHolder.textView.setText(stringData.get(i));
        // mContext is used only to obtain the typeface here.
        dsvHolder.textView.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
        // imageData must hold at least as many entries as stringData, because the row count comes
        // from stringData alone; a shorter imageData throws IndexOutOfBoundsException at this
        // call.
        dsvHolder.imageView.setImageResource(imageData.get(i));



    }

    @Override
    public int getItemCount() {
        // A null stringData yields zero rows instead of an exception.
        return stringData == null ? 0 : stringData.size();
    }
}
