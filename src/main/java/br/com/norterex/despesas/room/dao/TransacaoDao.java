/*
 * Room access to the Transacao table, with Room generating the implementation. Every method runs
 * blocking SQL, so calls belong off the main thread, for example on
 * DespesasDataBase.dataBaseWriteExecutor.
 */
package br.com.norterex.despesas.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import br.com.norterex.despesas.model.Transacao;

import java.util.List;

@Dao
public interface TransacaoDao {

    @Query("SELECT * FROM Transacao")
    List<Transacao> getAll();

    // O mesmo registro remoto é inserido de novo a cada atualização: a chave repetida substitui
    // a linha gravada.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Transacao... transacoes);

    @Query("DELETE FROM Transacao")
    void deleteAll();

    /**
     * Backticks quote key because KEY is an SQL keyword. Single-row finders return null when
     * nothing matches.
     */
    @Query("SELECT * FROM Transacao WHERE `key` = :key LIMIT 1")
    Transacao findByKey(String key);

    /**
     * Several rows can share a uid, and LIMIT 1 returns one of them in no set order.
     */
    @Query("SELECT * FROM Transacao WHERE uid = :uid LIMIT 1")
    Transacao findByUid(String uid);

    @Query("SELECT * FROM Transacao WHERE id = :id LIMIT 1")
    Transacao findById(int id);

    /**
     * An empty ids array yields an empty list.
     */
    @Query("SELECT * FROM Transacao WHERE id IN (:ids)")
    List<Transacao> loadByIds(int[] ids);

    /**
     * Returns every row sharing that idParcela.
     */
    @Query("SELECT * FROM Transacao WHERE idParcela = :idParcela")
    List<Transacao> loadByIdParcela(String idParcela);

    /**
     * update and delete match rows by the entity's primary key. A key that is not stored changes
     * nothing.
     */
    @Update
    void update(Transacao transacao);

    @Delete
    void delete(Transacao transacao);
}
