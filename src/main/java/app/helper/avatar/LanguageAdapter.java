/*
 * Shows a list of languages, each row with its local and English name, and a check icon on the row
 * whose item index equals the saved language index read once at construction. A row click is only
 * forwarded to the public itemClickListener with the row's position. The adapter never changes
 * selectedIndex itself, so for the icon to move, the caller has to set it and rebind the rows.
 */
package app.helper.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listener.ItemClickListener;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    public ItemClickListener itemClickListener;
    public Context context;
    public List<LanguageItem> items;



    /**
     * Compared against each item's index field, not its list position, so the rows may come in any
     * order.
     */
    public int selectedIndex;

    public LanguageAdapter(Context context, List<LanguageItem> items) {
        this.context = context;
        this.items = items;
        selectedIndex = AvatarUtils.getSavedLanguageIndex();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder viewHolder, final int position) {
        LanguageItem item = items.get(position);
        String localName = item.localName;
        String enName = item.englishName;

        viewHolder.localNameView.setText(localName);
        viewHolder.englishNameView.setText(enName);

        // Both branches set visibility on every bind, so a recycled row never keeps the icon of
        // the item it showed before.
        if(this.selectedIndex == item.index){
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        viewHolder.rootView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is the one captured when this row was bound; the listener's other
                // arguments are always -1, -1 and false.
                itemClickListener.onItemClick(viewHolder.rootView, position, -1, -1, false);
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_language_adapter_item_lut, parent, false);
        return new LanguageViewHolder(view);
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView localNameView;
        public TextView englishNameView;
        public ImageView selectIcon;


        public LanguageViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_root_view);

            localNameView = itemView.findViewById(R.id.language_local_name_tv);
            englishNameView = itemView.findViewById(R.id.language_en_name_tv);
            selectIcon = itemView.findViewById(R.id.language_select_iv);
        }

    }
}
