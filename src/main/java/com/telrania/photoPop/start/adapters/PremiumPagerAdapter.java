package com.telrania.photoPop.start.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;
import com.telrania.photoPop.utils.ScalableVideoView;

import java.util.List;

/**
 * Pager of looping videos, each with a title; stringData holds video URIs and stringDataText holds
 * titles at the same index.
 */
public class PremiumPagerAdapter extends PagerAdapter
{
    private Context mContext;
    public List<String> stringData;
    public List<String> stringDataText;
    /**
     * This always holds the most recently instantiated page, which may be a neighbouring page
     * rather than the one on screen, so pause and resume act on that view.
     */
    ScalableVideoView videoView;
    private int stopPosition;


    public PremiumPagerAdapter(Context mContext,List<String> stringData,List<String> stringDataText)
    {
        this.mContext = mContext;
        this.stringData = stringData;
        this.stringDataText = stringDataText;
    }

    @Override
    public int getCount() {
        // The count follows the URI list, so the title list must be at least as long.
        return stringData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View layout = inflater.inflate(R.layout.item_premeium_purchase, container, false);
        videoView = layout.findViewById(R.id.vv);

        AppCompatTextView tvTitle = layout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
        tvTitle.setText(stringDataText.get(position));
        videoView.setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN);
        videoView.setVideoURI(Uri.parse(stringData.get(position)));
        videoView.start();
        // Looping is turned on once the video is prepared, so each clip repeats for as long as its
        // page exists.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        container.addView(layout);
        return layout;
    }

    /**
     * Saves the playback position before pausing so onResume can seek back to it; if no page
     * exists yet the exception is caught and logged.
     */
    public  void onPause() {
        Log.d("TAG", "onPause called");
        try {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public  void onResume() {
        Log.d("TAG", "onResume called");
        try {
            // Seeking before start resumes playback where onPause stopped it, and the position is
            // 0 if onPause was never called.
            videoView.seekTo(stopPosition);
            videoView.start();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }


}
