/*
 * A list row of kind TYPE_GENERAL that groups categories and transactions, with a total the caller
 * sets separately.
 */
package br.com.norterex.despesas.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralItem extends ListItem {

    /**
     * Both lists stay null until their first add, so on a fresh item the getters return null, not
     * an empty list.
     */
    private List<CategoriaDTO> listCategoria;
    private List<Transacao> listTransacao;
    private double valorTotal = 0;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public List<CategoriaDTO> getListCategoria() {
        return listCategoria;
    }

    public List<Transacao> getListTransacao() {
        return listTransacao;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    /**
     * Appends rather than replaces, despite the set prefix, and keeps duplicates.
     */
    public void setModelCategoria(CategoriaDTO dto) {
        if (listCategoria == null) {
            listCategoria = new ArrayList<>();
        }

        this.listCategoria.add(dto);
    }

    public void setModelTransacao(Transacao transacao) {
        if (listTransacao == null) {
            listTransacao = new ArrayList<>();
        }

        this.listTransacao.add(transacao);
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }
}
