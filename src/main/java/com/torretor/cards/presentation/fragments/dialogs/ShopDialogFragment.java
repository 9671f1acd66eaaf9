/*
 * Shows a shop dialog with the diamond balance and five category rows: avatars, themes, deck
 * styles, card fronts and card backs. Each row holds a horizontal list of items. The outer adapter
 * maps each fixed row position to an item class and gives that row a fresh inner adapter. The
 * inner adapter loads the items and the currently chosen one from that class's static store and
 * inflates a selected or unselected layout for each item. A tap either applies an unlocked item,
 * shows a challenge description, or offers a diamond purchase. Choosing an item saves it, reloads
 * the inner list and redraws it, which moves the selected layout to the new item.
 */
package com.torretor.cards.presentation.fragments.dialogs;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Avatar;
import com.torretor.cards.model.shop.CardBackStyle;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.DeckStyle;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.shop.ShoppingItem;
import com.torretor.cards.model.shop.Theme;

import java.util.Arrays;
import java.util.List;

public class ShopDialogFragment extends ImmersiveDialogFragment {
    /**
     * Kept as a field so the purchase callback can refresh the balance after diamonds are spent.
     */
    TextView coinTitle;
    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.shop_fragment, container, false);
        coinTitle = contentView.findViewById(R.id.coin_title);
        coinTitle.setText(LanguageManager.getNumber(getContext(), Diamond.get()));
        Button backButton = contentView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> dismiss());
        RecyclerView parentRecyclerView = contentView.findViewById(R.id.parent_recyclerView);
        parentRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ParentRecyclerViewAdapter adapter = new ParentRecyclerViewAdapter(getContext());
        parentRecyclerView.setLayoutManager(layoutManager);
        parentRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateUI();
        return contentView;
    }

    public void updateUI() {
    }

    /**
     * Supplies the fixed set of five category rows, each holding its own horizontal child list.
     */
    public class ParentRecyclerViewAdapter extends RecyclerView.Adapter<ParentRecyclerViewAdapter.ShoppingListViewHolder> {
        public Context context;

        public ParentRecyclerViewAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ShoppingListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_shop_row, parent, false);
            return new ShoppingListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShoppingListViewHolder holder, int position) {
            Class<? extends ShoppingItem> type;
            int resId;
            // Row order is fixed. Position 4, the last of getItemCount's five rows, falls through
            // to card backs.
            if (position == 0) {
                 type = Avatar.class;
                 resId = R.string.shop_tab_avatars;
            } else if (position == 1) {
                 type = Theme.class;
                 resId = R.string.shop_tab_themes;
            } else if (position == 2) {
                type = DeckStyle.class;
                resId = R.string.shop_tab_cards_formation;
            } else if (position == 3) {
                type = CardFrontStyle.class;
                resId = R.string.shop_tab_front;
            } else {
                type = CardBackStyle.class;
                resId = R.string.shop_tab_back;
            }

            // A new layout manager and child adapter are created on every bind, so a recycled row
            // rebuilds its list for whatever category it now shows.
            LinearLayoutManager childLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.childRecyclerView.setLayoutManager(childLayoutManager);
            holder.childRecyclerView.setHasFixedSize(true);

            holder.category.setText(resId);

            ShoppingItemListAdapter childItemAdapter = new ShoppingItemListAdapter(holder.childRecyclerView.getContext(), type);
            holder.childRecyclerView.setAdapter(childItemAdapter);
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        /**
         * Puts the avatar row in its own view type (0), separate from the other rows (1), so
         * RecyclerView never reuses a holder between the two groups.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        public class ShoppingListViewHolder extends RecyclerView.ViewHolder {
            public TextView category;
            public RecyclerView childRecyclerView;

            public ShoppingListViewHolder(@NonNull View itemView) {
                super(itemView);
                category = itemView.findViewById(R.id.category_title);
                childRecyclerView = itemView.findViewById(R.id.category_recyclerView);
            }
        }
    }

    /**
     * Lists every item of one shop class and tracks which item is currently chosen.
     */
    public class ShoppingItemListAdapter extends RecyclerView.Adapter<ShoppingItemListAdapter.ShoppingItemViewHolder> {
        public List<? extends ShoppingItem> items;
        Context context;
        Class<? extends ShoppingItem> type;
        /**
         * Compared with equals to pick each item's layout. Its runtime class also decides the card
         * sizing in onCreateViewHolder.
         */
        ShoppingItem selectedItem;

        public ShoppingItemListAdapter(Context context, Class<? extends ShoppingItem> itemType) {
            this.context = context;
            this.type = itemType;
            populate();
        }

        private void populate() {
            // Avatars have no static current-item getter, so the chosen one is the avatar whose id
            // equals the local player's avatar id. If none matches, selectedItem keeps its
            // previous value, which is null on the first load.
            if (type == Avatar.class) {
                this.items = Arrays.asList(Avatar.getAll());

                List<Avatar> avatars = Arrays.asList(Avatar.getAll());
                for (Avatar avatar : avatars) {
                    if (LocalPlayer.get().getAvatarId().equals(avatar.getId())) selectedItem = avatar;
                }
            } else if (type == CardBackStyle.class) {
                this.items = Arrays.asList(CardBackStyle.getAll());
                this.selectedItem = CardBackStyle.get();
            } else if (type == CardFrontStyle.class) {
                this.items = Arrays.asList(CardFrontStyle.getAll());
                this.selectedItem = CardFrontStyle.get();
            } else if (type == Theme.class) {
                this.items = Arrays.asList(Theme.getAll());
                this.selectedItem = Theme.get();
            } else if (type == DeckStyle.class) {
                this.items = Arrays.asList(DeckStyle.getAll());
                this.selectedItem = DeckStyle.get(getContext());
            }
        }

        @NonNull
        @Override
        public ShoppingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            int resId;
            // The view type comes from getItemViewType below, where the SELECTED ordinal marks the
            // chosen item.
            if (viewType == ItemTypes.SELECTED.ordinal())
                resId = R.layout.dialog_shop_row_item_selected;
            else
                resId = R.layout.dialog_shop_row_item;
            view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            CardView card = view.findViewById(R.id.card);
            // Sizing follows selectedItem's class rather than the bound item's. If selectedItem is
            // null, nothing is changed. The 40 dp radius is converted to pixels, e.g. 80 px at
            // density 2.
            if (selectedItem instanceof Avatar) {
                card.setRadius(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40, context.getResources().getDisplayMetrics()
                ));
            } else if (selectedItem instanceof CardFrontStyle) {
                ViewGroup.LayoutParams params = card.getLayoutParams();
                // The compound assignments cast back to int and drop the fraction, e.g. a height
                // of 45 becomes 67 and a width of 50 becomes 150.
                params.width *= 3;
                params.height *= 1.5;
                card.setLayoutParams(params);
            } else if (selectedItem instanceof CardBackStyle) {
                ViewGroup.LayoutParams params = card.getLayoutParams();
                // Narrows card backs to 80% of the layout width, e.g. 50 becomes 40.
                params.width *= 0.8F;
                card.setLayoutParams(params);
            } else if (selectedItem instanceof DeckStyle) {
                ViewGroup.LayoutParams params = card.getLayoutParams();
                params.width *= 1.5F;
                params.height *= 1.5F;
                card.setLayoutParams(params);
            }
            return new ShoppingItemViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is compared with selectedItem, so after a selection change and
            // notifyDataSetChanged the selected layout moves to the new item.
            if (items.get(position).equals(selectedItem)) return ItemTypes.SELECTED.ordinal();
            else return ItemTypes.UNSELECTED.ordinal();
        }

        @Override
        public void onBindViewHolder(ShoppingItemViewHolder holder, int position) {
            final ShoppingItem item = items.get(position);

            holder.imageView.setImageResource(item.getResourceId());

            // Items have three states. An unlocked item shows full colour with its price panel
            // hidden. An item with a challenge shows grey with its progress. Any other locked item
            // shows grey with its price.
            if (item.isUnlocked()) {
                holder.imageView.setColorFilter(null);
                holder.pricePanel.setVisibility(View.GONE);
            } else if (item.hasChallenge()) {
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 turns the image grayscale.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.imageView.setColorFilter(filter);

                holder.pricePanel.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.lockImageView.setVisibility(View.GONE);
                int limit = item.getChallenge().getLimit();
                // Progress is capped at the limit, e.g. progress 12 with limit 10 shows "10/10".
                int progress = Math.min(item.getChallenge().getProgress(), limit);
                String val = LanguageManager.getNumber(context, progress);
                String max = LanguageManager.getNumber(context, limit);
                holder.textView.setText(val + "/" + max);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.imageView.setColorFilter(filter);

                holder.pricePanel.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.lockImageView.setVisibility(View.GONE);
                holder.textView.setText(LanguageManager.getNumber(context, item.getPrice()));
            }

            // The state is checked again at click time, so an item unlocked after binding is
            // applied directly.
            holder.card.setOnClickListener(view -> {
                FragmentManager fm = getParentFragmentManager();
                if (item.isUnlocked()) {
                    select(item);
                } else if (item.hasChallenge()) {
                    // Each child dialog is given a listener that calls this fragment's
                    // hideSystemUI.
                    new AlertDialogFragment()
                            .setIcon(item.getResourceId())
                            .setTitle(context.getResources().getString(item.getChallenge().getDescriptionResId()))
                            .setListener(fragment -> hideSystemUI())
                            .show(fm, "challengeDialog");
                } else {
                    // Having exactly the price is enough, e.g. 100 diamonds can buy a 100-diamond
                    // item.
                    if (Diamond.get() >= item.getPrice()) {
                        String msg = getResources().getString(R.string.message_unlock_template, LanguageManager.getNumber(getContext(), item.getPrice()));
                        new ConfirmDialogFragment()
                                .setIcon(item.getResourceId())
                                .setTitle(msg)
                                .setPositiveButton(R.string.dialog_btn_yes, (f) -> {
                                    // Spends the diamonds, refreshes the balance text and marks
                                    // the item unlocked before select saves it and reloads the
                                    // list.
                                    Diamond.decrease(item.getPrice());
                                    coinTitle.setText(LanguageManager.getNumber(context, Diamond.get()));
                                    item.setUnlocked(true);
                                    select(item);
                                })
                                .setNegativeButton(R.string.dialog_btn_no, null)
                                .setListener(fragment -> hideSystemUI())
                                .show(fm, "confirmDialog");
                    } else {
                        new AlertDialogFragment()
                                .setIcon(R.drawable.chip_colored)
                                .setTitle(getResources().getString(R.string.message_error_not_enough_money))
                                .setListener(fragment -> hideSystemUI())
                                .show(fm, "challengeDialog");
                    }
                }
            });
        }

        /**
         * Saves the chosen id in the matching class's store, and a theme also calls updateUI.
         * populate then reads the new selection back, and notifyDataSetChanged rebinds every item
         * so view types and sizing match it.
         */
        private void select(ShoppingItem item) {
            if (item instanceof Avatar) {
                LocalPlayer.get().setAvatarId(item.getId());
                LocalPlayer.save();
                Avatar.save();
            } else if (item instanceof CardBackStyle) {
                CardBackStyle.set(item.getId());
                CardBackStyle.save();
            } else if (item instanceof CardFrontStyle) {
                CardFrontStyle.set(item.getId());
                CardFrontStyle.save();
            } else if (item instanceof Theme) {
                Theme.set(item.getId());
                Theme.save();
                updateUI();
            } else if (item instanceof DeckStyle) {
                DeckStyle.set(getContext(), item.getId());
                DeckStyle.save();
            }

            populate();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the item views. The lock image is hidden in both locked states, and the price
         * panel is hidden only for unlocked items.
         */
        public class ShoppingItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public ImageView lockImageView;
            public View pricePanel;
            public View card;

            public ShoppingItemViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.item_image);
                textView = view.findViewById(R.id.item_name);
                lockImageView = view.findViewById(R.id.lock_image);
                pricePanel = view.findViewById(R.id.price_panel);
                card = view.findViewById(R.id.card);
            }
        }
    }

    /**
     * The ordinals, 0 for SELECTED and 1 for UNSELECTED, serve as the item adapter's view types.
     */
    enum ItemTypes {SELECTED, UNSELECTED}
}
