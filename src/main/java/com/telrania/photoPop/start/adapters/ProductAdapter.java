/*
 * Binds product cards into a RecyclerView, one per ProductPojo, giving five text fields the app
 * typeface and filling in the product name, an optional trial line and a price line from the
 * SkuDetails that mSkuList holds for the product id. The bottom strip background and the click
 * listener are set outside the try block, so they apply even when the text binding fails. A tap
 * passes the position and product id to OnProductPurchaseClicked.
 */
package com.telrania.photoPop.start.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;
import com.telrania.photoPop.start.models.OnProductPurchaseClicked;
import com.telrania.photoPop.start.models.ProductPojo;

import java.util.ArrayList;
import java.util.Map;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.DsvHolder> {
    public ArrayList<ProductPojo> mAlProduct;
    private OnProductPurchaseClicked onProductPurchaseClicked;
    private Context mContext;
   private Map<String, SkuDetails> mSkuList;

    static class DsvHolder extends RecyclerView.ViewHolder {

        private CardView cvPurchase;
        private AppCompatTextView textView1, textView2, textView3, textView4, textView5;
        private RelativeLayout mRlBottom;

         DsvHolder(@NonNull View itemView) {
            super(itemView);
            mRlBottom = itemView.findViewById(R.id.rl_bottom);
            cvPurchase = itemView.findViewById(R.id.cv_pre);
            textView1 = itemView.findViewById(R.id.tv_one);
            textView2 = itemView.findViewById(R.id.tv_two);
            textView3 = itemView.findViewById(R.id.tv_three);
            textView4 = itemView.findViewById(R.id.tv_four);
            textView5 = itemView.findViewById(R.id.tv_five);
        }
    }

    @NonNull
    @Override
    public DsvHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rv_purchase,viewGroup,false);
        return new DsvHolder(view);
    }

    public ProductAdapter(Context mContext, ArrayList<ProductPojo> mAlProduct,Map<String, SkuDetails> mSkuList , OnProductPurchaseClicked onProductPurchaseClicked){
        this.mContext = mContext;
        this.mAlProduct = mAlProduct;
        this.onProductPurchaseClicked = onProductPurchaseClicked;
        this.mSkuList = mSkuList ;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DsvHolder holder, int position) {
        try {

            // The result is null when the map has no SkuDetails for this id. The price line then throws,
            // and the catch below leaves textView5 with its earlier text.
            SkuDetails skuDetails = mSkuList.get(mAlProduct.get(position).getProductId());

            holder.textView1.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
            holder.textView2.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
            holder.textView3.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
            holder.textView4.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));
            holder.textView5.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mContext));

            holder.textView1.setText(mAlProduct.get(position).getName());
            holder.textView2.setText("skuDetails.priceText");
            // equals is called on getTrial_days, so a null value throws and lands in the catch.
            // The string "0" hides the trial line; any other value, such as "3", shows it with the
            // button title.
            if (mAlProduct.get(position).getTrial_days().equals("0")) {
                holder.textView4.setVisibility(View.GONE);
            } else {
                // Setting VISIBLE again matters for recycled holders: a holder that hid the line
                // for a no-trial product must show it for the next product.
                holder.textView4.setVisibility(View.VISIBLE);
                holder.textView4.setText(mAlProduct.get(position).getButton_title());
            }
            // For example, price "4.99" and name "Month" give "4.99 Per Month".
            holder.textView5.setText(skuDetails.getPrice() + " Per " + mAlProduct.get(position).getName());
        } catch (Exception e){
            e.printStackTrace();
        }

        // Positions 0, 1 and 2 choose distinct bottom-strip backgrounds; position 3 and later fall
        // back to the first.
        switch (position) {
            case 0:
                holder.mRlBottom.setBackgroundResource(R.drawable.bottom_rounded_prem);
                break;
            case 1:
                holder.mRlBottom.setBackgroundResource(R.drawable.bottom_rounded_prem2);
                break;
            case 2:
                holder.mRlBottom.setBackgroundResource(R.drawable.bottom_rounded_prem3);
                break;
            default:
                holder.mRlBottom.setBackgroundResource(R.drawable.bottom_rounded_prem);
                break;
        }

        // The bind-time position is captured, so a tap reports the index and product id from this
        // row's most recent bind.
        holder. cvPurchase.setOnClickListener(v ->
                onProductPurchaseClicked.onProductPurchaseClicked(position,mAlProduct.get(position).getProductId()));


    }

    @Override
    public int getItemCount() {
        // A null mAlProduct yields an empty list instead of a NullPointerException.
        return mAlProduct == null ? 0 : mAlProduct.size();
    }
}
