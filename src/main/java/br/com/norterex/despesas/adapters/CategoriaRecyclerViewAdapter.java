/*
 * Backs a RecyclerView of categories grouped by group name, with multi-selection that flips each
 * row's icon between a front and a back face. The constructor copies the given list into
 * filterList and sorts it by group name. Every bind reads from filterList, so a group header shows
 * only on the first row of a run and a divider only on the last. toggleSelection records the
 * choice both by adapter position in selectedItems and by category key in selectedCategoriasKey.
 * It also sets currentSelectedIndex so the next bind of that row plays the flip once.
 * clearSelections sets reverseAllAnimations so rows still in animationItemsIndex flip back when
 * rebound, until resetAnimationIndex clears both.
 */
package br.com.norterex.despesas.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.filters.CategoriaFilterClass;
import br.com.norterex.despesas.helper.FlipAnimator;
import br.com.norterex.despesas.model.Categoria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoriaRecyclerViewAdapter extends RecyclerView.Adapter<CategoriaRecyclerViewAdapter.MyViewHolder> {


    /**
     * Both callbacks fire from the row's name text, with the position and category captured at
     * bind time.
     */
    public interface OnRecyclerViewItemClickListener {
        void onRecyclerViewItemClicked(int position, int id, Categoria item);

        void onRecyclerViewLongItemClicked(int position, View view, Categoria item);
    }

    private List<Categoria> categoriaList;
    /**
     * Sorted copy that backs every bind and getItemCount; setList swaps it for another list.
     */
    private List<Categoria> filterList;
    /**
     * Keys of the selected categories in selection order, kept alongside selectedItems, which is
     * indexed by position instead.
     */
    private List<String> selectedCategoriasKey;
    private SparseBooleanArray selectedItems;
    /**
     * Positions selected since the last resetAnimationIndex. Deselecting one row removes its
     * entry, but clearSelections leaves the entries in place so those rows can flip back.
     */
    private SparseBooleanArray animationItemsIndex;
    private boolean reverseAllAnimations = false;
    /**
     * Static, so one value is shared by every instance of this adapter; -1 means no row has a
     * pending flip.
     */
    private static int currentSelectedIndex = -1;
    private OnRecyclerViewItemClickListener listener;
    private Context mContext;
    private CategoriaFilterClass categoriaFilterClass;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_item_categoria, parent, false);

        return new MyViewHolder(itemView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Header and divider are reset to visible first because holders are recycled and may still
        // carry GONE from a previous row.
        final Categoria categoria = filterList.get(position);
        holder.grupoText.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        // The divider is hidden when the next row has the same group, ignoring case. With groups
        // A, A, B, row 0 hides it and row 1 keeps it.
        if ((position + 1) != filterList.size()) {
            if (filterList.get(position + 1).getNomeGrupo().equalsIgnoreCase(categoria.getNomeGrupo())) {
                holder.divider.setVisibility(View.GONE);
            }
        }
        // The header is hidden when the previous row has the same group. With A, A, B it shows on
        // rows 0 and 2; the second condition holds for any valid position.
        if (position > 0 && (position + 1) <= filterList.size()) {
            if (filterList.get(position - 1).getNomeGrupo().equalsIgnoreCase(categoria.getNomeGrupo())) {
                holder.grupoText.setVisibility(View.GONE);
            }
        }
        holder.grupoText.setText(categoria.getNomeGrupo());
        holder.nomeText.setText(categoria.getNome());
        // The click callbacks receive the position and category as they were at this bind.
        holder.nomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecyclerViewItemClicked(position, v.getId(), categoria);
            }
        });
        holder.nomeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRecyclerViewLongItemClicked(position, v, categoria);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for it.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

        // The last row never shows a divider.
        if (position >= (filterList.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        }
        // The activated state mirrors selectedItems for this position.
        holder.itemView.setActivated(selectedItems.get(position, false));

        applyIconAnimation(holder, position);
        applyProfilePicture(holder, Categoria.getIconDrawable(categoria.getId()));
    }

    public CategoriaRecyclerViewAdapter(List<Categoria> categoriaList, Context context) {
        this.categoriaList = categoriaList;
        this.mContext = context;
        filterList = new ArrayList<>();
        filterList.addAll(categoriaList);
        this.selectedCategoriasKey = new ArrayList<>();
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
        this.categoriaFilterClass = new CategoriaFilterClass(filterList, this);
        sortList();
    }

    private void sortList() {
        // Sorts by group name ignoring case. Collections.sort is stable, so categories inside one
        // group keep their incoming order.
        Collections.sort(filterList,new Comparator<Categoria>(){
            @Override
            public int compare(Categoria object1, Categoria object2) {
                return object1.getNomeGrupo().toString().compareToIgnoreCase(object2.getNomeGrupo().toString());
            }
        });
    }

    /**
     * Selected rows show the back face and unselected rows the front. Rotation is reset and alpha
     * set to 1 to undo leftovers of an earlier flip on a recycled holder. A flip runs only for the
     * row just toggled, or for a previously selected row after clearSelections. Each flip resets
     * currentSelectedIndex, so later rebinds show the face without animating.
     */
    private void applyIconAnimation(MyViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.iconFront.setVisibility(View.GONE);
            resetIconYAxis(holder.iconBack);
            holder.iconBack.setVisibility(View.VISIBLE);
            holder.iconBack.setAlpha(1);
            if (currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.iconFront, true);
                resetCurrentIndex();
            }
        } else {
            holder.iconBack.setVisibility(View.GONE);
            resetIconYAxis(holder.iconFront);
            holder.iconFront.setVisibility(View.VISIBLE);
            holder.iconFront.setAlpha(1);
            // After clearSelections, every row still listed in animationItemsIndex animates back
            // to the front face when it is rebound.
            if ((reverseAllAnimations && animationItemsIndex.get(position, false)) || currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.iconFront, false);
                resetCurrentIndex();
            }
        }
    }

    private void resetIconYAxis(View view) {
        if (view.getRotationY() != 0) {
            view.setRotationY(0);
        }
    }

    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    /**
     * The int is a drawable resource id, which is set on iconProfile; iconText is made visible on
     * every bind.
     */
    private void applyProfilePicture(MyViewHolder holder, int categoria) {
        holder.iconProfile.setImageResource(categoria);
        holder.iconText.setVisibility(View.VISIBLE);
    }

    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Setting currentSelectedIndex before notifyItemChanged is what makes the rebind of this row
     * play the flip.
     */
    public void toggleSelection(int pos,Categoria categoria) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
            // Iterates over a copy so removing from selectedCategoriasKey does not throw
            // ConcurrentModificationException. Every key equal ignoring case is removed, including
            // duplicates.
            List<String> lista = new ArrayList<>(selectedCategoriasKey);
            for (String key : lista) {
                if (key.equalsIgnoreCase(categoria.getKey())) {
                    selectedCategoriasKey.remove(key);
                }
            }

        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
            selectedCategoriasKey.add(categoria.getKey());
        }
        // Rebinds only this row, where applyIconAnimation sees currentSelectedIndex equal to pos.
        notifyItemChanged(pos);
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    /**
     * reverseAllAnimations is set before the full rebind so previously selected rows animate back.
     * animationItemsIndex stays filled until resetAnimationIndex.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        selectedCategoriasKey.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Returns the adapter's own list, so changes by the caller alter the selection keys.
     */
    public List<String> getSelectedItemsKey() {
        return selectedCategoriasKey;
    }

    /**
     * Later rows shift down one position in filterList, and any pending flip index is dropped.
     */
    public void removeData(int position) {
        filterList.remove(position);
        resetCurrentIndex();
    }

    @Override
    public int getItemCount() {
        return filterList != null ? filterList.size() : 0;
    }

    public void setOnItemClickListener(final OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.listener = onRecyclerViewItemClickListener;
    }

    /**
     * Delegates to the CategoriaFilterClass built in the constructor over filterList and this
     * adapter.
     */
    public void filterList(String charText){
        categoriaFilterClass.getFilter().filter(charText);
    }

    /**
     * Replaces filterList by reference, without sorting or notifying. The selection is kept by
     * position, which the new list no longer matches, so it is cleared with its keys.
     */
    public void setList(List<Categoria> list) {
        this.filterList = list;
        selectedItems.clear();
        animationItemsIndex.clear();
        selectedCategoriasKey.clear();
    }

    /**
     * Caches the view lookups from activity_item_categoria so binds do not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nomeText;
        RelativeLayout iconContainer, iconBack, iconFront;
        ImageView iconProfile;
        TextView grupoText;
        View divider;
        TextView iconText;

        public MyViewHolder(View view) {
            super(view);
            nomeText = view.findViewById(R.id.txtNome);
            grupoText = view.findViewById(R.id.txtGrupo);
            divider = view.findViewById(R.id.view);
            iconContainer = view.findViewById(R.id.icon_container);
            iconBack = view.findViewById(R.id.icon_back);
            iconFront = view.findViewById(R.id.icon_front);
            iconProfile = view.findViewById(R.id.icon_profile);
            iconText = view.findViewById(R.id.icon_text);

        }
    }
}
