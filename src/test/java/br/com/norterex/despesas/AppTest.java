package br.com.norterex.despesas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.DespesasDataBase;
import br.com.norterex.despesas.room.repository.TransacaoRepository;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the tests: the real App under Robolectric, an empty local database, helpers to wait and seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "maria.silva@example.com";

    protected App app;
    protected TransacaoRepository repositorio;

    @Before
    public void preparaApp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // AsyncTasks run one after another, and an earlier test's may still be running: let them end first.
        CountDownLatch anteriores = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(anteriores::countDown);
        anteriores.await(30, TimeUnit.SECONDS);
        // The Room instance is static and outlives a test: empty it first.
        DespesasDataBase db = DespesasDataBase.getInstance(app);
        DespesasDataBase.dataBaseWriteExecutor.submit(db::clearAllTables).get();
        repositorio = new TransacaoRepository(app);
    }

    /** Runs the main looper (and lets worker threads go on) until the condition holds. */
    protected static void espera(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    protected static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static void entra() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "segredo1");
    }

    /** A record as the form writes it (data dd/MM/yy, valor with two decimals), stored under /transacoes. */
    protected static Transacao grava(String tipo, String nome, String valor, String data, boolean pago, String categoria) {
        Transacao t = new Transacao(uid(), nome, valor, tipo, data, Status.ATIVO, categoria);
        t.setFlagPagamento(pago ? 1 : 0);
        t.setNumeroParcela("1/1");
        t.setMesAno(t.getMesAno() + "_" + uid());
        DatabaseReference ref = App.getInstance().getFirebaseInstance().getReference().child("/transacoes/").push();
        t.setKey(ref.getKey());
        t.setIdParcela(ref.getKey() + "_parcela");
        ref.setValue(t);
        return t;
    }
}
