/*
 * Plays one looping video per RecyclerView row, taking each row's source from stringData parsed as
 * a Uri. A recycled holder gets the new position's Uri, replacing the video its VideoView last
 * held, and playback is requested on every bind.
 */
package com.telrania.photoPop.start.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.photoPop.R;

import java.util.ArrayList;
import java.util.List;

public class VideoViewAdapter extends RecyclerView.Adapter<VideoViewAdapter.DsvHolder> {
    public List<String> stringData;

    static class DsvHolder extends RecyclerView.ViewHolder {

        VideoView videoView;

         DsvHolder(@NonNull View itemView) {
            super(itemView);

            videoView = itemView.findViewById(R.id.vv);
        }
    }

    @NonNull
    @Override
    public DsvHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase_video_view,viewGroup,false);
        return new DsvHolder(view);
    }

    public VideoViewAdapter(ArrayList<String> stringData){
        this.stringData = stringData;
    }

    @Override
    public void onBindViewHolder(@NonNull DsvHolder dsvHolder, int i) {
        dsvHolder.videoView.setVideoURI(Uri.parse(stringData.get(i)));
        // start is requested right after setting the Uri; VideoView begins playback once
        // preparation completes, and the prepared callback then turns on looping.
        dsvHolder.videoView.start();
        dsvHolder.videoView.setOnPreparedListener(mp -> mp.setLooping(true));
    }

    @Override
    public int getItemCount() {
        // Zero rows are reported when stringData is null, so binding is never attempted on a
        // missing list.
        return stringData == null ? 0 : stringData.size();
    }
}
