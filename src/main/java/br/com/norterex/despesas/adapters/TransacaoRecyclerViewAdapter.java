/*
 * Feeds a RecyclerView with a timeline of transactions from a flat list of ListItem entries, where
 * date entries become headers and general entries become transaction cards. getItemViewType reads
 * each entry's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the card, locks its swipe layout and attaches a touch listener that forwards presses to an
 * OnRecyclerViewItemClickListener. Selection is kept by adapter position in two
 * SparseBooleanArrays, plus a map of selected transaction keys. toggleSelection and
 * clearSelections change that state and request a rebind, during which applyIconAnimation flips
 * between the timeline marker and the back icon. Filtering and totals are handed to
 * TransacaoFilterClass and TransacaoRepository.
 */
package br.com.norterex.despesas.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.filters.TransacaoFilterClass;
import br.com.norterex.despesas.helper.FlipAnimator;
import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.repository.TransacaoRepository;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.EditValor;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransacaoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public switch read on every touch. While it is false, the touch listener returns false at
     * once, so presses are neither forwarded nor consumed.
     */
    public boolean isClickable = true;

    TransacaoRepository transacaoRepository;
    private TransacaoFilterClass transacaoFilterClass;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Maps each selected transaction's key to its parcel id. Entries are added and removed by
     * toggleSelection and emptied by clearSelections.
     */
    private Map<String, String> selectedTransacoesKey;
    private List<ListItem> consolidatedList = new ArrayList<>();

    private Context mContext;
    private OnRecyclerViewEmptyViewVisibility listenerEmptyView;

    /**
     * Set by clearSelections so that unselected rows still listed in animationItemsIndex flip back
     * on their next bind. Only resetAnimationIndex sets it false again.
     */
    private boolean reverseAllAnimations = false;
    /**
     * Position whose icon should flip on its next bind, or -1 for none. Because it is static,
     * every instance of this adapter shares it. applyIconAnimation resets it after starting a
     * flip.
     */
    private static int currentSelectedIndex = -1;
    /**
     * Positions currently selected. They drive each row's activated state and which face of the
     * icon is shown.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Positions selected and not toggled off since. clearSelections leaves them in place so each
     * can flip back on its next bind, and resetAnimationIndex empties them afterwards.
     */
    private SparseBooleanArray animationItemsIndex;

    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewEmptyViewVisibility {
        void onEmptyRecyclerViewVisibility(boolean isEmpty);
    }

    public interface OnRecyclerViewItemClickListener {
        void onIconClicked(int position, Transacao transacao);
        void onRecyclerViewTouchItemClicked(int position, MotionEvent motionEvent, Transacao transacao);
        void onRecyclerViewItemClicked(int position, int operacao, Transacao transacao);
        void onRecyclerViewLongItemClicked(int position, View view, Transacao transacao);
        void onRecyclerViewPagamentoItemClicked(int position, Transacao transacao);
        void onRecyclerViewDeleteItemClicked(int position, Transacao transacao);
    }

    /**
     * getTransacaoList builds a new list here, so the filter receives the transactions present at
     * construction, and later replacement of consolidatedList does not change that list.
     */
    public TransacaoRecyclerViewAdapter(List<ListItem> consolidatedList, Context context) {
        this.mContext = context;
        this.transacaoRepository = new TransacaoRepository(mContext);
        this.consolidatedList = consolidatedList;
        selectedTransacoesKey = new HashMap<>();
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
        transacaoFilterClass = new TransacaoFilterClass(getTransacaoList(), this);
    }

    /**
     * Flattens the transactions of every general entry in list order and skips date headers. For
     * example, a header followed by two cards holding 1 and 2 transactions yields 3 transactions.
     */
    private List<Transacao> getTransacaoList(){
        List<Transacao> transacoes = new ArrayList<>();
        for (ListItem item : consolidatedList) {
            // only general items (type 1) hold transactions
            if (item.getType() != ListItem.TYPE_GENERAL) continue;
            List<Transacao> transacaoList = ((GeneralItem)item).getListTransacao();
            for (Transacao transacao : transacaoList)
                transacoes.add(transacao);
        }
        return  transacoes;
    }

    public void setEmptyRecyclerViewVisibility(OnRecyclerViewEmptyViewVisibility listenerEmptyView){
        this.listenerEmptyView = listenerEmptyView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        listenerEmptyView.onEmptyRecyclerViewVisibility(true);
        switch(holder.getItemViewType()) {
            case ListItem.TYPE_DATE: // date item
                // Reads the entry at the holder's current adapter position rather than the
                // position passed in.
                DateItem dateItem = (DateItem) consolidatedList.get(holder.getAdapterPosition());
                DateViewHolder dateViewHolder = (DateViewHolder) holder;

                dateViewHolder.dateText.setVisibility(View.VISIBLE);
                dateViewHolder.mTimelineView.setVisibility(View.VISIBLE);
                dateViewHolder.dataLayout.setVisibility(View.VISIBLE);

                // A date equal to today shows the "hoje" label only at adapter position 0. At any
                // later position the check that follows overwrites it with the formatted date.
                if (DateTimeUtils.checkDateTime(dateItem.getDate())){
                    dateViewHolder.dateText.setText(R.string.hoje);
                    if(holder.getAdapterPosition() > 0 && holder.getAdapterPosition() < consolidatedList.size()) {
                        dateViewHolder.dateText.setText(DateTimeUtils.convertDateToString(dateItem.getDate()));
                    }
                }else {
                    dateViewHolder.dateText.setText(DateTimeUtils.convertDateToString(dateItem.getDate()));
                }

                break;
            case ListItem.TYPE_GENERAL: // general item
                final GeneralItem generalItem = (GeneralItem) consolidatedList.get(holder.getAdapterPosition());
                final GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;

                // Every pass writes into the same holder's views. What stays on screen, including
                // the swipe binding key and the transaction the touch listener captures, comes
                // from the last transaction in the list.
                for (final  Transacao transacao : generalItem.getListTransacao()) {

                    binderHelper.bind(generalViewHolder.swipeLayout, transacao.getKey());
                    // With open-only-one set, opening one swipe layout closes any other that is
                    // open.
                    binderHelper.setOpenOnlyOne(true);

                    // Dragging is locked on every bind, so the swipe actions stay hidden until
                    // setLockDrag unlocks this layout.
                    generalViewHolder.swipeLayout.setLockDrag(true);

                    generalViewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    generalViewHolder.txtPagamento.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    final String valor = EditValor.valorMoeda(transacao.getValor(), mContext);

                    generalViewHolder.titleText.setText(transacao.getNome());
                    generalViewHolder.valueText.setText(valor);
                    generalViewHolder.categoryText.setText(transacao.getCategoriaNome());
                    generalViewHolder.dateText.setText(transacao.getData());
                    generalViewHolder.typeText.setText(transacao.getTipo());

                    // A flag of 0 means unpaid and any other value means paid. Both the status
                    // text and the swipe payment label follow it.
                    if (transacao.getFlagPagamento() == 0) {
                        generalViewHolder.statusText.setText(R.string.pagar);
                        generalViewHolder.statusImage.setImageResource(R.drawable.bg_circle_despesa);

                        generalViewHolder.txtPagamento.setText(R.string.pagar);
                        generalViewHolder.txtPagamento.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_categ_aplicacao_branco);
                    } else {
                        generalViewHolder.statusText.setText(R.string.pago);
                        generalViewHolder.statusImage.setImageResource(R.drawable.bg_circle_receita);

                        generalViewHolder.txtPagamento.setText(R.string.pago);
                        generalViewHolder.txtPagamento.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_categ_resgate_branco);
                    }

                    // The match is case-insensitive. Any tipo other than despesa or receita
                    // changes neither the background nor the visibilities, so those views keep
                    // whatever the recycled holder last showed.
                    if(transacao.getTipo().equalsIgnoreCase("despesa")){
                        generalViewHolder.cardView.setBackground(mContext.getResources().getDrawable(R.drawable.cardview_border_color_despesa));
                        generalViewHolder.statusText.setVisibility(View.VISIBLE);
                        generalViewHolder.statusImage.setVisibility(View.VISIBLE);
                        generalViewHolder.parcelaLayout.setVisibility(View.VISIBLE);
                        generalViewHolder.txtPagamento.setVisibility(View.VISIBLE);
                    }else if(transacao.getTipo().equalsIgnoreCase("receita")){
                        generalViewHolder.cardView.setBackground(mContext.getResources().getDrawable(R.drawable.cardview_border_color_receita));
                        generalViewHolder.statusText.setVisibility(View.GONE);
                        generalViewHolder.statusImage.setVisibility(View.GONE);
                        generalViewHolder.parcelaLayout.setVisibility(View.GONE);
                        generalViewHolder.txtPagamento.setVisibility(View.GONE);
                    }

                    // The part after "/" is the parcel count. "2/5" gives 5, so the label is
                    // shown, while "1/1" gives 1, so it is hidden. Without a "/", indexOf returns
                    // -1 and the whole string is parsed. Non-numeric text throws
                    // NumberFormatException.
                    if(transacao.getNumeroParcela() != null &&
                            Integer.parseInt(transacao.getNumeroParcela().substring(transacao.getNumeroParcela().indexOf("/") + 1)) > 1) {
                        generalViewHolder.parcelaLabel.setVisibility(View.VISIBLE);
                        generalViewHolder.parcelaText.setVisibility(View.VISIBLE);
                        generalViewHolder.parcelaText.setText(transacao.getNumeroParcela());
                    } else {
                        generalViewHolder.parcelaLabel.setVisibility(View.INVISIBLE);
                        generalViewHolder.parcelaText.setVisibility(View.INVISIBLE);
                    }

                    generalViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    generalViewHolder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if(!isClickable) {
                                return false;
                            }
                            // The position is read at touch time, because items may have moved
                            // since this listener was attached.
                            int adapterPosition = generalViewHolder.getAdapterPosition();
                            if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || adapterPosition == RecyclerView.NO_POSITION) {
                                return false;
                            }
                            // The click listener must be set before the first touch. Returning
                            // true consumes the event, so the view's own click handling does not
                            // run for it. Haptic feedback fires once per touch, on the press.
                            listener.onRecyclerViewTouchItemClicked(adapterPosition, motionEvent, transacao);
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            }

                            return true;

                        }
                    });
                }

                // The activated state and icon face both come from selectedItems at the current
                // position, so a recycled holder is reset to the selection state of the row it now
                // shows.
                generalViewHolder.itemView.setActivated(selectedItems.get(holder.getAdapterPosition(), false));
                applyIconAnimation(generalViewHolder, holder.getAdapterPosition());
                showTimeLine(generalViewHolder);

                break;
        }

        listenerEmptyView.onEmptyRecyclerViewVisibility(false);

    }

    private void showTimeLine(GeneralViewHolder holder) {
        holder.mTimelineView.setVisibility(View.VISIBLE);
    }

    /**
     * Selected rows hide the marker and show the back icon, and flip forward only when this is the
     * position just toggled. Unselected rows show the marker and flip back when they were just
     * toggled off or when clearSelections asked for all recorded rows to reverse. Each flip clears
     * currentSelectedIndex so it runs once.
     */
    private void applyIconAnimation(GeneralViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.mTimelineView.setVisibility(View.GONE);
            resetIconYAxis(holder.iconBack);
            holder.iconBack.setVisibility(View.VISIBLE);
            holder.iconBack.setAlpha(1);
            if (currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.mTimelineView, true);
                resetCurrentIndex();
            }
        } else {
            holder.iconBack.setVisibility(View.GONE);
            resetIconYAxis(holder.mTimelineView);
            holder.mTimelineView.setVisibility(View.VISIBLE);
            holder.mTimelineView.setAlpha(1);
            if ((reverseAllAnimations && animationItemsIndex.get(position, false)) || currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.mTimelineView, false);
                resetCurrentIndex();
            }
        }
    }

    /**
     * Clears any Y rotation left by an earlier flip, because holders are reused across positions.
     */
    private void resetIconYAxis(View view) {
        if (view.getRotationY() != 0) {
            view.setRotationY(0);
        }
    }

    /**
     * Call after the rebind triggered by clearSelections, so the reverse flips have run before the
     * recorded positions are forgotten.
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Replaces the constructor's context with the parent's. Drawables, currency formatting and
        // flips use it from then on.
        mContext = viewGroup.getContext();
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Inflating with a null root gives the view no layout params, so full width and
        // wrap-content height are set here.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Any type other than date or general leaves the holder null.
        switch(viewType){
            case ListItem.TYPE_DATE:{
                View view = inflater.inflate(R.layout.date_layout, null, false);
                view.setLayoutParams(params);
                holder = new DateViewHolder(view, viewType);
                break;
            }

            case ListItem.TYPE_GENERAL: {
                View view = inflater.inflate(R.layout.item_timeline, null, false);
                view.setLayoutParams(params);
                holder = new GeneralViewHolder(view, viewType);
                break;

            }
        }
        return holder;
    }

    /**
     * Looks up the card's views once per holder, so binding does not search the view tree again.
     * The swipe layout and its two action labels are private, yet the adapter can reach them
     * because it encloses this nested class.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        public TimelineView mTimelineView;
        TextView titleText, categoryText, dateText, valueText, typeText, statusText, parcelaText, parcelaLabel, iconText;
        LinearLayout itemLayout, parcelaLayout;
        ImageView statusImage, iconProfile;
        CardView cardView;
        RelativeLayout iconContainer, iconBack, iconFront;

        public GeneralViewHolder(View v, int type) {
            super(v);
            mTimelineView = v.findViewById(R.id.time_marker);
            titleText = v.findViewById(R.id.text_timeline_title);
            categoryText = v.findViewById(R.id.text_timeline_categoria);
            dateText = v.findViewById(R.id.text_timeline_data_transacao);
            valueText = v.findViewById(R.id.text_timeline_valor);
            typeText = v.findViewById(R.id.text_timeline_tipo_transacao);
            statusText = v.findViewById(R.id.text_status_pag);
            parcelaLayout = v.findViewById(R.id.layout_parcela);
            parcelaText = v.findViewById(R.id.txtParcela);
            parcelaLabel = v.findViewById(R.id.txtParcelaLabel);
            statusImage = v.findViewById(R.id.img_status_pag);
            iconContainer = v.findViewById(R.id.icon_container);
            iconBack = v.findViewById(R.id.icon_back);
            iconFront = v.findViewById(R.id.icon_front);
            iconProfile = v.findViewById(R.id.icon_profile);
            iconText = v.findViewById(R.id.icon_text);
            cardView = v.findViewById(R.id.card_view_transacoes);
            itemLayout = v.findViewById(R.id.layout_item);
            swipeLayout = v.findViewById(R.id.swipe_layout);
            txtDelete = v.findViewById(R.id.txtDelete);
            txtPagamento = v.findViewById(R.id.txtPagamento);
        }

        // SwipeLayout
        private SwipeRevealLayout swipeLayout;
        private TextView txtDelete;
        private TextView txtPagamento;
    }

    /**
     * Holds the header views for a date entry.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder{
        public TimelineView mTimelineView;
        TextView dateText;
        LinearLayout dataLayout;

        public DateViewHolder(View v, int type) {
            super(v);
            mTimelineView = v.findViewById(R.id.time_marker);
            dataLayout = v.findViewById(R.id.data_layout);
            dateText = v.findViewById(R.id.text_timeline_date);
        }
    }

    /**
     * Rounds dp times screen density. For example, 8 dp at density 2.5 gives 20 px, and 3 dp at
     * 1.5 gives 4.5, which rounds to 5.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder builds a holder only when this returns TYPE_DATE or TYPE_GENERAL.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (consolidatedList != null ? consolidatedList.size() : 0);
    }

    public void setOnItemClickListener( OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Records pos as the row to animate, then flips its selection. Deselecting drops the position
     * from both arrays and the transaction's key from the map. Selecting adds all three.
     */
    public void toggleSelection(int pos, Transacao transacao){
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
            // Keys are compared case-insensitively, so every entry whose key differs from the
            // transaction's only in letter case is removed too.
            Iterator<Map.Entry<String, String>> iter = selectedTransacoesKey.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry ;
                entry = iter.next();
                String key = entry.getKey();
                if (key.equalsIgnoreCase(transacao.getKey())) {
                    iter.remove();
                }
            }
        }
        else {
            selectedItems.put(pos, true) ;
            animationItemsIndex.put(pos, true);
            // The map keeps one entry per key, so selecting another position with the same key
            // overwrites the stored parcel id.
            selectedTransacoesKey.put(transacao.getKey(), transacao.getIdParcela());
        }
        // Rebinding this row runs applyIconAnimation, which sees currentSelectedIndex and flips
        // the icon once.
        notifyItemChanged(pos) ;
    }

    public int getSelectedItemCount() {
        return selectedItems.size() ;
    }

    /**
     * Positions come out in ascending order, since SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size()) ;
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i)) ;
        }
        return items;
    }

    /**
     * Returns the adapter's own map, so anything the caller changes in it changes the selection
     * state.
     */
    public Map<String, String> getSelectedItemsKey(){
        return selectedTransacoesKey;
    }

    /**
     * animationItemsIndex is left intact on purpose. With reverseAllAnimations set, the full
     * rebind flips every previously selected row back.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear() ;
        selectedTransacoesKey.clear();
        notifyDataSetChanged() ;
    }

    /**
     * Removes the entry and forgets the pending flip position. The selection arrays keep their
     * position keys unchanged.
     */
    public void removeData(int position) {
        consolidatedList.remove(position);
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    public double getValorTotal(){
        // Sums through the repository over every entry currently in consolidatedList.
        return transacaoRepository.calculaValorTotalTransacoes(consolidatedList, mContext).doubleValue();
    }

    /**
     * clear() empties the list object held until now, which is the constructor's list if it has
     * not yet been replaced. The field then points to the list the repository builds from the
     * given transactions.
     */
    public void setFilteredList(List<Transacao> transacoes) {
        this.consolidatedList.clear();
        this.consolidatedList = transacaoRepository.getConsolidatedList(transacoes);
    }

    public void filterList(String nomePesquisa){
        // Passes the search text to the filter built in the constructor, which holds the
        // transactions present at that time.
        transacaoFilterClass.getFilter().filter(nomePesquisa);
    }

    /**
     * A null layout is ignored. Passing false lets the user drag the row to reveal its delete and
     * payment actions.
     */
    public void setLockDrag(boolean lockDrag, SwipeRevealLayout swipeLayout){
        if (swipeLayout != null) {
            swipeLayout.setLockDrag(lockDrag);
        }
    }
}
