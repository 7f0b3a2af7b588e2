/*
 * Base class for list rows; getType returns one of three constants that distinguish row kinds.
 */
package br.com.norterex.despesas.model;

public abstract class ListItem {

    public static final int TYPE_DATE = 0;
    public static final int TYPE_GENERAL = 1;
    public static final int TYPE_CATEGORIA = 2;

    public abstract int getType();
}
