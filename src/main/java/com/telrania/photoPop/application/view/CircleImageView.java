package com.telrania.photoPop.application.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's round image view: the served de.hdodenhof CircleImageView under the app's own name. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    /**
     * Only the two-argument constructor, the one used when inflating from layout XML.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
