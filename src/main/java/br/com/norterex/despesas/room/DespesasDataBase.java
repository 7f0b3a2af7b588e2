package br.com.norterex.despesas.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.dao.TransacaoDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {Transacao.class}, version = 1, exportSchema = false)
public abstract class DespesasDataBase extends RoomDatabase {

    private static volatile DespesasDataBase instance;

    // Sem limite de threads: tarefas do repositório esperam por outras tarefas deste executor, e um
    // pool fixo travaria com muitas dessas esperas ao mesmo tempo.
    public static final ExecutorService dataBaseWriteExecutor = Executors.newCachedThreadPool();

    public abstract TransacaoDao getDao();

    public static DespesasDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (DespesasDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            DespesasDataBase.class, "despesas.db").build();
                }
            }
        }
        return instance;
    }
}
