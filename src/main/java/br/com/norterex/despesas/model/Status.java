/*
 * Record states; ordinals 0 and 1 are persisted, so their order matters.
 */
package br.com.norterex.despesas.model;

public enum Status {

    ATIVO, INATIVO;
}
