/*
 * Extends Categoria with a transaction date and a value per category. The constructor sets only
 * uid on the parent; the implicit super() call stamps dataHora, and the remaining inherited fields
 * stay unset.
 */
package br.com.norterex.despesas.model;

public class CategoriaDTO extends Categoria {

    private String dataTransacao;
    private Double valorCategoria;

    public CategoriaDTO(String uid, Double valorCategoria, String dataTransacao) {
        setUid(uid);
        this.valorCategoria = valorCategoria;
        this.dataTransacao = dataTransacao;
    }

    public String getDataTransacao() {
        return dataTransacao;
    }

    public Double getValorCategoria() {
        return valorCategoria;
    }

    public void setDataTransacao(String dataTransacao) {
        this.dataTransacao = dataTransacao;
    }

    public void setValorCategoria(Double valorCategoria) {
        this.valorCategoria = valorCategoria;
    }
}
