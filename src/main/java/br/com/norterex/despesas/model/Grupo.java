/*
 * A Lombok-generated data holder pairing a type id with a description.
 */
package br.com.norterex.despesas.model;

import lombok.Data;

@Data
public class Grupo {
    private int tipoId;
    private String descricao;
}
