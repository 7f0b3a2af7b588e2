package br.com.norterex.despesas.filters;

import android.widget.Filter;
import android.widget.Filterable;

import br.com.norterex.despesas.adapters.CategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.model.Categoria;

import java.util.ArrayList;
import java.util.List;

/**
 * Pesquisa das categorias pelo nome (contém, sem diferenciar maiúsculas); texto vazio traz todas.
 */
public class CategoriaFilterClass implements Filterable {

    // A mesma lista que o adapter ordena por grupo logo após criar este filtro (sem cópia, para
    // que a ordenação valha aqui); cada resultado é uma lista nova.
    private final List<Categoria> categorias;
    private final CategoriaRecyclerViewAdapter adapter;
    private final Filter filtro = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String pesquisa = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            List<Categoria> lista = new ArrayList<>();
            for (Categoria categoria : categorias) {
                if (categoria.getNome().toLowerCase().contains(pesquisa)) {
                    lista.add(categoria);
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
            adapter.setList((List<Categoria>) results.values);
            adapter.notifyDataSetChanged();
        }
    };

    public CategoriaFilterClass(List<Categoria> categorias, CategoriaRecyclerViewAdapter adapter) {
        this.categorias = categorias;
        this.adapter = adapter;
    }

    @Override
    public Filter getFilter() {
        return filtro;
    }
}
