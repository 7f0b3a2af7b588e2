/*
 * Shows a category report as a mixed list in which each ListItem's getType chooses the row layout.
 * TYPE_GENERAL maps to the total layout and TYPE_CATEGORIA to a per-category row with name, icon,
 * colour swatch, amount and percentage. A single NumberFormat, built in the constructor from
 * Util.getCurrentLocale, formats both the amount and the percentage. getTransacaoList gathers the
 * transactions held by all general items, in list order.
 */
package br.com.norterex.despesas.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.CategoriaDTO;
import br.com.norterex.despesas.model.CategoriaItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RelatorioCategoriaRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items in display order. Binding casts by type, so a TYPE_GENERAL item must be a GeneralItem
     * and a TYPE_CATEGORIA item a CategoriaItem, or a ClassCastException follows.
     */
    private List<ListItem> consolidatedList;
    private NumberFormat decimalFormat;
    private Context mContext;
    private OnRecyclerViewItemClickListener listener;

    public RelatorioCategoriaRecyclerViewAdapter(List<ListItem> consolidatedList, Context context) {
        this.mContext = context;
        this.consolidatedList = consolidatedList;
        // The pattern groups thousands and keeps exactly two decimals, with separators from the
        // current locale. With a locale using dot grouping and comma decimals, 1234.5 becomes
        // "1.234,50".
        this.decimalFormat =
                new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Util.getCurrentLocale(this.mContext)));
    }

    /**
     * Builds a new list each call, keeping the order of the items and of their transactions.
     */
    private List<Transacao> getTransacaoList() {
        List<Transacao> list = new ArrayList<>();
        for(ListItem item : this.consolidatedList) {
            // type 1: total item holding the transactions
            if(item.getType() != ListItem.TYPE_GENERAL) {
                continue;
            }
            GeneralItem generalItem = (GeneralItem) item;
            for(Transacao transacao : generalItem.getListTransacao()) {
                list.add(transacao);
            }
        }
        return list;
    }

    public interface OnRecyclerViewItemClickListener {
        void onRecyclerViewItemClicked(int position, int id, CategoriaDTO item);

        void onRecyclerViewLongItemClicked(int position, View view, CategoriaDTO item);
    }

    private void setOnItemClickListener(final OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.listener = onRecyclerViewItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null root drops the layout's root parameters, so these are set by hand
        // to fill the width and wrap the height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        // Every item type is expected to be one of these two values.
        switch (viewType) {
            case ListItem.TYPE_GENERAL: // total
                itemView = inflater.inflate(R.layout.item_relatorio_categoria_1, null, false);
                itemView.setLayoutParams(params);
                holder = new GeneralViewHolder(itemView);
                break;
            case ListItem.TYPE_CATEGORIA: // percentage per category
                itemView = inflater.inflate(R.layout.item_relatorio_categoria_2, null, false);
                itemView.setLayoutParams(params);
                holder = new CategoriaViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return this.consolidatedList.get(position).getType();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeneralItem generalItem = null;
        CategoriaItem categoriaItem = null;

        // The holder's view type matches getItemViewType for this position, so the cast below
        // agrees with the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case ListItem.TYPE_GENERAL: // total
                generalItem = (GeneralItem) this.consolidatedList.get(position);
                break;
            case ListItem.TYPE_CATEGORIA: // percentage per category
                categoriaItem = (CategoriaItem) this.consolidatedList.get(position);
                final CategoriaViewHolder categoriaViewHolder = (CategoriaViewHolder) holder;
                // Rows after the first hide the top line. A recycled holder bound at the top shows
                // it again.
                categoriaViewHolder.viewTop.setVisibility(position >= 1 ? View.GONE : View.VISIBLE);
                categoriaViewHolder.nomeText.setText(categoriaItem.getNomeCategoria());
                categoriaViewHolder.iconCategoria.setImageResource(Categoria.getIconDrawable(categoriaItem.getIdCategoria()));
                // The symbol comes from the format's currency, which follows the locale's symbols.
                // For example, 1234.5 shows as the symbol, a space, then "1.234,50" under the
                // locale above.
                categoriaViewHolder.valorTotalText.setText(
                        String.format("%s %s", decimalFormat.getCurrency().getSymbol(), this.decimalFormat.format(categoriaItem.getValorTotal())));
                // Commas become dots in the percentage, so 12.5 formatted as "12,50" shows as
                // "12.50%".
                String porcentagemFormat = this.decimalFormat.format(categoriaItem.getPorcentagem()).replaceAll(",",".");
                categoriaViewHolder.porcentagemText.setText(porcentagemFormat + "%");
                // getCor is used directly as a colour int for the swatch background.
                categoriaViewHolder.imgColor.setBackgroundColor(categoriaItem.getCor());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return this.consolidatedList != null ? this.consolidatedList.size() : 0;
    }


    public static class CategoriaViewHolder extends RecyclerView.ViewHolder {
        View viewTop, viewBottom;
        TextView nomeText, porcentagemText, valorTotalText;
        ImageView imgColor, iconCategoria;

        public CategoriaViewHolder(View itemView) {
            super(itemView);
            viewTop = itemView.findViewById(R.id.view_top);
            viewBottom = itemView.findViewById(R.id.view_bottom);
            imgColor = itemView.findViewById(R.id.img_color);
            iconCategoria = itemView.findViewById(R.id.icon_categoria);
            nomeText = itemView.findViewById(R.id.txtNome);
            valorTotalText = itemView.findViewById(R.id.txtValorTotalCategoria);
            porcentagemText = itemView.findViewById(R.id.txtPorcentagem);
        }
    }

    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        TextView valorTotalText, nomeCategoriaText, simboloText;
        ImageView imgCategoria;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            simboloText = itemView.findViewById(R.id.txtSimbolo);
            valorTotalText = itemView.findViewById(R.id.txtValorTotal);
            nomeCategoriaText = itemView.findViewById(R.id.txtNomeCategoria);
            imgCategoria = itemView.findViewById(R.id.imgCategoria);

        }
    }

}
