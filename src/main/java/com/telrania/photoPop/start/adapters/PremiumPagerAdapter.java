/*
 * Builds ViewPager pages that each play a looping video, parsed as a Uri from stringData, under a
 * title from stringDataText at the same index. instantiateItem registers each page's video in
 * videoViews and destroyItem removes it, so the map follows the pages the pager currently holds.
 * onPause and onResume act on every registered video: the first stores each position and pauses,
 * the second seeks back and restarts.
 */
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremiumPagerAdapter extends PagerAdapter
{
    private Context mContext;
    public List<String> stringData;
    public List<String> stringDataText;
    /**
     * Every existing page's video, the one on screen and its neighbours, with the position it was
     * paused at, so pause and resume act on each of them.
     */
    private final Map<ScalableVideoView, Integer> videoViews = new HashMap<>();


    public PremiumPagerAdapter(Context mContext,List<String> stringData,List<String> stringDataText)
    {
        this.mContext = mContext;
        this.stringData = stringData;
        this.stringDataText = stringDataText;
    }

    @Override
    public int getCount() {
        // stringDataText needs at least as many entries as stringData, since the page count comes
        // from stringData alone.
        return stringData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by identity with its root layout, which instantiateItem returns as the
        // page's key object.
        return (view == object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View layout = inflater.inflate(R.layout.item_premeium_purchase, container, false);
        ScalableVideoView videoView = layout.findViewById(R.id.vv);
        // Stored at position 0, so an onResume before any onPause starts this video from the
        // beginning.
        videoViews.put(videoView, 0);

        AppCompatTextView tvTitle = layout.findViewById(R.id.tv_title);
        tvTitle.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
        tvTitle.setText(stringDataText.get(position));
        videoView.setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN);
        videoView.setVideoURI(Uri.parse(stringData.get(position)));
        videoView.start();
        // Looping is set in the prepared callback because the MediaPlayer is only handed over
        // there.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        container.addView(layout);
        return layout;
    }

    /**
     * Saves each video's playback position before pausing it so onResume can seek back to it.
     */
    public  void onPause() {
        Log.d("TAG", "onPause called");
        try {
            for (ScalableVideoView videoView : videoViews.keySet()) {
                videoViews.put(videoView, videoView.getCurrentPosition());
                videoView.pause();
            }
        } catch (Exception e){
            // The exception is printed and swallowed; the loop stops at the failing video and the
            // remaining ones keep their current state.
            e.printStackTrace();
        }

    }

    /**
     * Seeks each registered video to the position saved by onPause, or 0 for one added since, and
     * starts it.
     */
    public  void onResume() {
        Log.d("TAG", "onResume called");
        try {
            for (Map.Entry<ScalableVideoView, Integer> video : videoViews.entrySet()) {
                video.getKey().seekTo(video.getValue());
                video.getKey().start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
        // The video is found again from the page's root view; it is the same object used as the
        // key in instantiateItem, so the entry is removed.
        videoViews.remove(((View) object).findViewById(R.id.vv));
    }


}
