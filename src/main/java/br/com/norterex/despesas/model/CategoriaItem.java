/*
 * Holds one category row for a list: value total, percentage, paid and total counts, name, type
 * and color. getType reports TYPE_CATEGORIA so that code working with ListItem can tell this kind
 * apart.
 */
package br.com.norterex.despesas.model;

public class CategoriaItem extends ListItem {

    /**
     * Starts at 0.0 and changes only through setValorTotal, which adds to it. For example, calls
     * with 10.0 and then 5.5 leave 15.5.
     */
    private double valorTotal;
    private int idCategoria;
    /**
     * Stored exactly as set; this class does not derive it from valorTotal.
     */
    private double porcentagem;
    private int quantidadeTotal;
    private int quantidadePaga;
    private String nomeCategoria;
    private String tipo;
    private int cor;

    public int getCor() {
        return cor;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public String getNomeCategoria() {
        return nomeCategoria;
    }

    public double getPorcentagem() {
        return porcentagem;
    }

    public int getQuantidadePaga() {
        return quantidadePaga;
    }

    public int getQuantidadeTotal() {
        return quantidadeTotal;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public int getType() {
        return TYPE_CATEGORIA;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setNomeCategoria(String nomeCategoria) {
        this.nomeCategoria = nomeCategoria;
    }

    public void setPorcentagem(double porcentagem) {
        this.porcentagem = porcentagem;
    }

    public void setQuantidadePaga(int quantidadePaga) {
        this.quantidadePaga = quantidadePaga;
    }

    public void setQuantidadeTotal(int quantidadeTotal) {
        this.quantidadeTotal = quantidadeTotal;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    // Accumulates instead of replacing the current total
    public void setValorTotal(double valorTotal) {
        this.valorTotal += valorTotal;
    }
}
