/*
 * Binds a list of purchasable products to purchase_item rows in a RecyclerView. Each row shows
 * title, id, price and an image. The buy button label depends on whether the product is a
 * subscription ("subs") and whether the user already owns it. setProducts supplies the list, and
 * binding reads it by position.
 */
package ru.raltalio.routines;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.raltalio.R;
import ru.raltalio.objects.Product;

public class PurchaseRecyclerViewAdapter extends RecyclerView.Adapter<PurchaseRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Holds the most recently inflated row view; each new holder overwrites it.
     */
    View view;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.purchase_item, parent, false);

        // View lookups happen once, in the holder, so binding only sets values.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(products.get(position).getTitle());
        holder.tvPrice.setText(products.get(position).getPrice());
        holder.tvProductId.setText(products.get(position).getId());
        // getType must be non-null here. Subscriptions show a monthly price suffix and an owned or
        // subscribe label. Every other type is treated as a one-time purchase that can be bought
        // again.
        if (products.get(position).getType().equals("subs")) {
            if (products.get(position).isOwn()) {
                holder.btnBuy.setText("Оформлена");
            } else holder.btnBuy.setText("Подписаться");
            // This overwrites the price set above, so each branch decides the final price text.
            holder.tvPrice.setText(products.get(position).getPrice() + " в месяц");
        } else {
            if (products.get(position).isOwn()) {
                holder.btnBuy.setText("Купить ещё");
            } else holder.btnBuy.setText("Купить");
            holder.tvPrice.setText(products.get(position).getPrice());
        }
        holder.imageDonate.setImageResource(products.get(position).getResImage());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Only the reference is stored, so the adapter shares the caller's list. This method sends no
     * change notification to the RecyclerView.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Caches the row's views, found by id in the purchase_item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvProductId;
        TextView tvTitle;
        TextView tvPrice;
        Button btnBuy;
        ImageView imageDonate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProductId = itemView.findViewById(R.id.tvProductId);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            btnBuy = itemView.findViewById(R.id.btnBuy);
            imageDonate = itemView.findViewById(R.id.imageDonate);
        }
    }
}
