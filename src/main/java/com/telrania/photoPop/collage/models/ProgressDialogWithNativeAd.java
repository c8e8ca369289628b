/*
 * A title-less dialog that shows the customdialog layout and, in onCreate, inflates the
 * native_admopub layout into its adLayout container. The context given to the constructor is kept
 * for that inflation.
 */
package com.telrania.photoPop.collage.models;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RelativeLayout;

import com.telrania.photoPop.R;

public class ProgressDialogWithNativeAd extends Dialog {

    private RelativeLayout adLayout;
    private RelativeLayout nativeOuterView;
    Context context;

    public ProgressDialogWithNativeAd(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customdialog);

        adLayout = findViewById(R.id.adLayout);
        // Passing adLayout gives the child the right layout params. attachToRoot is false because
        // addView attaches it next.
        RelativeLayout nativeAd = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.native_admopub, adLayout, false);
        adLayout.addView(nativeAd);

        nativeOuterView = findViewById(R.id.native_outer_view);
    }


}
