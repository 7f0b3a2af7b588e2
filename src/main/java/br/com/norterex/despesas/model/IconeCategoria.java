package br.com.norterex.despesas.model;

/**
 * Ícone de uma categoria: o id escolhe o desenho (Categoria.getIconDrawable).
 */
public class IconeCategoria {

    private int id;
    private String nome;

    public IconeCategoria(int id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public int getId() {
        return id;
    }
}
