package br.com.norterex.despesas.model;

/**
 * Grupos das categorias. A ordem das constantes vai no Parcel de Categoria (ordinal).
 */
public enum GruposCategoriaEnum {

    Renda("Renda"),
    Gastos("Gastos"),
    Estilo("Estilo de vida"),
    Emprestimos("Empréstimo"),
    Lancamentos("Lançamento"),
    Nao_Classificado("Não classificado");

    private final String descricao;

    GruposCategoriaEnum(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
