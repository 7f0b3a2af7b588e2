/*
 * Filters a snapshot of transactions by name on Filter's worker thread, then hands each result to
 * the adapter on the main thread. The constructor copies the list, so transactions added to the
 * caller's list afterwards are only searched by a new instance.
 */
package br.com.norterex.despesas.filters;

import android.widget.Filter;
import android.widget.Filterable;

import br.com.norterex.despesas.adapters.TransacaoRecyclerViewAdapter;
import br.com.norterex.despesas.model.Transacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Pesquisa das transações pelo nome (contém, sem diferenciar maiúsculas); texto vazio traz todas.
 */
public class TransacaoFilterClass implements Filterable {

    private final List<Transacao> transacoes;
    private final TransacaoRecyclerViewAdapter adapter;
    private final Filter filtro = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes "", which every name contains, so all entries come back.
            // For example, " Bar " becomes "bar" and matches "Barbearia".
            String pesquisa = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            List<Transacao> lista = new ArrayList<>();
            for (Transacao transacao : transacoes) {
                if (transacao.getNome().toLowerCase().contains(pesquisa)) {
                    lista.add(transacao);
                }
            }
            FilterResults results = new FilterResults();
            results.values = lista;
            results.count = lista.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A fresh list is handed over on each run, so the snapshot itself is never changed by
            // filtering.
            adapter.setFilteredList((List<Transacao>) results.values);
            adapter.notifyDataSetChanged();
        }
    };

    public TransacaoFilterClass(List<Transacao> transacoes, TransacaoRecyclerViewAdapter adapter) {
        this.transacoes = new ArrayList<>(transacoes);
        this.adapter = adapter;
    }

    @Override
    public Filter getFilter() {
        return filtro;
    }
}
