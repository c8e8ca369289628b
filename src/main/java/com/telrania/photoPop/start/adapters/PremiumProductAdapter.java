/*
 * Binds subscription products into RecyclerView cards: each ProductPojo gives the texts and
 * product id, and the price comes from the SkuDetails that mSkuList maps that id to. The sub text
 * has its $price token replaced by that price, and a details sentence is built from the trial
 * text, price and name. Tapping a card passes its position and product id to the
 * OnProductPurchaseClicked callback.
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;
import com.telrania.photoPop.start.models.OnProductPurchaseClicked;
import com.telrania.photoPop.start.models.ProductPojo;

import java.util.ArrayList;
import java.util.Map;

public class PremiumProductAdapter extends RecyclerView.Adapter<PremiumProductAdapter.DsvHolder> {
    public ArrayList<ProductPojo> mAlProduct;
    private OnProductPurchaseClicked onProductPurchaseClicked;
    private Context mContext;
   /**
    * Keyed by product id and looked up with each row's ProductPojo.getProductId; a missing key
    * gives null.
    */
   private Map<String, SkuDetails> mSkuList;

    static class DsvHolder extends RecyclerView.ViewHolder {

        private RelativeLayout cvPurchase;
        private AppCompatTextView textView1, textView3,  textoff, tvDetails;
        private RelativeLayout rl_off;

         DsvHolder(@NonNull View itemView) {
            super(itemView);
            cvPurchase = itemView.findViewById(R.id.rl_subscribe);
            textView1 = itemView.findViewById(R.id.tv_one);
            textView3 = itemView.findViewById(R.id.text_three);
            textoff = itemView.findViewById(R.id.text_off);
            rl_off = itemView.findViewById(R.id.rl_off);
            tvDetails = itemView.findViewById(R.id.tv_details);

        }
    }

    @NonNull
    @Override
    public DsvHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rv_premium_purchase,viewGroup,false);
        return new DsvHolder(view);
    }

    public PremiumProductAdapter(Context mContext, ArrayList<ProductPojo> mAlProduct, Map<String, SkuDetails> mSkuList, OnProductPurchaseClicked onProductPurchaseClicked){
        this.mAlProduct = mAlProduct;
        this.onProductPurchaseClicked = onProductPurchaseClicked;
        this.mContext = mContext;
        this.mSkuList = mSkuList;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DsvHolder dsvHolder, int i) {
         // After the first exception inside the try, such as a null SkuDetails or null sub text,
         // the remaining steps are skipped. The row then keeps what the recycled holder last
         // showed from that point on, while the click listener below is still set.
         try {
             SkuDetails skuDetails = mSkuList.get(mAlProduct.get(i).getProductId());
             if (mAlProduct.get(i).getDiscount_text() != null) {
                 dsvHolder.textoff.setText(mAlProduct.get(i).getDiscount_text());
                 dsvHolder.textoff.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mContext));
             } else {
                 // A null discount text hides the whole discount badge container rather than only
                 // the text.
                 dsvHolder.rl_off.setVisibility(View.GONE);
             }

             dsvHolder.textView3.setText(mAlProduct.get(i).getButton_title());
             dsvHolder.textView1.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mContext));
             dsvHolder.textView3.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mContext));

             // String.replace changes every occurrence; for example a sub text of "then $price per
             // year" with a price of "4.99" becomes "then 4.99 per year".
             String replacedTitle = mAlProduct.get(i).getSubText().replace("$price", skuDetails.getPrice());
             dsvHolder.textView1.setText(replacedTitle);


             dsvHolder.tvDetails.setTypeface(PhotoPopApplication.getInstance().getLightAppTypeFace(mContext));
             // For example, trial text "3 day", price "4.99" and name "week" give "...at the end
             // of a 3 day trial period at a price of 4.99 per week".
             String details = "An auto-renewable subscription will be activated at the end of a "+mAlProduct.get(i).getTrial_text()+ " trial period at a price of " +
                     skuDetails.getPrice() + " per "+mAlProduct.get(i).getName();
             dsvHolder.tvDetails.setText(details);


             // Positions 0, 1 and 2 each get their own background, and position 3 and later reuse
             // the first one.
             switch (i) {
                 case 0:
                     dsvHolder.cvPurchase.setBackgroundResource(R.drawable.bottom_rounded_prem);
                     break;
                 case 1:
                     dsvHolder.cvPurchase.setBackgroundResource(R.drawable.bottom_rounded_prem2);
                     break;
                 case 2:
                     dsvHolder.cvPurchase.setBackgroundResource(R.drawable.bottom_rounded_prem3);
                     break;
                 default:
                     dsvHolder.cvPurchase.setBackgroundResource(R.drawable.bottom_rounded_prem);
                     break;
             }
         } catch (Exception e){
             e.printStackTrace();
         }


            // The lambda captures the bind-time index i, so the callback receives the position the
            // row had when it was last bound, along with that product's id.
            dsvHolder.cvPurchase.setOnClickListener(v ->
                    onProductPurchaseClicked.onProductPurchaseClicked(i,mAlProduct.get(i).getProductId()));



    }

    @Override
    public int getItemCount() {
        // A null product list gives zero cards.
        return mAlProduct == null ? 0 : mAlProduct.size();
    }
}
