/*
 * Drives MainActivity under Robolectric for a signed-in user and checks the drawer's sign-out and
 * login items, the dashboard cards, the data reset, the version check and the user record. Each
 * test signs in, writes records with grava, opens the screen with abrePainel or an
 * ActivityController, and then waits with espera until Room (repositorio), the toasts or the view
 * texts reach the expected state. The screen's work arrives later than the call that starts it,
 * which is why each check sits inside espera. The data helper builds dates relative to today, so
 * the month rules hold on whatever day the suite runs.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.norterex.despesas.activitys.LoginActivity;
import br.com.norterex.despesas.activitys.MainActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** MainActivity: sign-in and sign-out in the drawer, the dashboard, the reset, the version check and the user record. */
public class MainActivityTest extends AppTest {

    // ---- helpers shared with MainActivityGavetaTest ----

    /** The dashboard of a signed-in user, after the first round of posted work. */
    static MainActivity abrePainel() {
        // setup() takes the activity through create, start and resume. Only then is the main
        // looper drained, because Robolectric's paused looper keeps runnables posted during those
        // callbacks queued until something idles it.
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    /** A tap on a drawer item. */
    static void gaveta(MainActivity tela, int item) {
        NavigationView nav = tela.findViewById(R.id.nav_view);
        // performIdentifierAction hands the item to the menu's callback, which reaches the
        // activity's navigation listener as a tap would, without the drawer having to be opened.
        // Flag 0 asks for no extra behaviour.
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    static String texto(MainActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The 1st of the current month moved by anos/meses, as the form writes it (dd/MM/yy). */
    private static String data(int anos, int meses) {
        // Pinning the day to the 1st before the shifts keeps the day part of every result at 01.
        // For example, run in month M, data(0, -1) gives the 1st of M-1 and data(-1, 0) gives the
        // 1st of M a year earlier.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.YEAR, anos);
        c.add(Calendar.MONTH, meses);
        // Locale.US keeps the digits ASCII whatever the default locale is, so the text matches
        // what the form writes.
        return new SimpleDateFormat("dd/MM/yy", Locale.US).format(c.getTime());
    }

    /** The value stored at a path of the in-memory Firebase tree (null when there is none). */
    private static Object no(String caminho) {
        // Slot 0 holds the value read and slot 1 flags that a callback came. A separate flag is
        // needed because a missing path yields a null value, which could not be told apart from a
        // callback that has not yet arrived.
        Object[] lido = new Object[2];
        ValueEventListener ouvinte = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue(Object.class) returns the raw tree: a Map for a node with children, a
                // scalar for a leaf, and null when nothing is stored.
                lido[0] = snapshot.getValue(Object.class);
                lido[1] = Boolean.TRUE;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference ref = App.getInstance().getFirebaseInstance().getReference(caminho);
        ref.addValueEventListener(ouvinte);
        // The wait is on the flag, not on the value, so reading an absent path returns null
        // instead of waiting forever.
        espera(() -> lido[1] != null);
        // The listener is removed after the first callback, so later writes cannot overwrite lido
        // and no listener is left behind for the next test.
        ref.removeEventListener(ouvinte);
        return lido[0];
    }

    /**
     * Pull to refresh: the list is dragged down. Robolectric does not draw, so the end of the
     * spinner's view animation (which calls the refresh listener) is signalled by hand. A pull
     * while the spinner still turns does nothing, so the user waits for it to stop first.
     */
    private static void puxaParaAtualizar(MainActivity tela) throws Exception {
        SwipeRefreshLayout swipe = tela.findViewById(R.id.swipeRefreshLayout);
        espera(() -> !swipe.isRefreshing());
        // Every event carries the same time. The gesture is carried by the y coordinates alone.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // y runs from 50 to 810 in 40-pixel steps, which is 20 move events, so the pull is seen as
        // a gradual drag that ends far below where it started.
        for (int y = 50; y <= 810; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
        // The layout is refreshing on release, but the refresh listener has not run yet at this
        // point.
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected in View, so reflection with setAccessible is needed to call
        // it from the test.
        Method fimDaAnimacao = View.class.getDeclaredMethod("onAnimationEnd");
        fimDaAnimacao.setAccessible(true);
        // Matching children by type finds the spinner circle without depending on its index among
        // the layout's children.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                fimDaAnimacao.invoke(swipe.getChildAt(i)); // the spinner circle
            }
        }
    }

    // ---- sign-in and sign-out in the drawer ----

    @Test
    public void sairPelaGavetaPedeConfirmacao() {
        entra();
        grava("despesa", "Mercado", "50,00", data(0, 0), true, "Alimentação");
        MainActivity tela = abrePainel();
        // One stored row is awaited first, so the later emptiness check shows that sign-out clears
        // local rows, and does not merely confirm that nothing was ever stored.
        espera(() -> repositorio.getAll().size() == 1);

        gaveta(tela, R.id.nav_signOut);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tela.getString(R.string.deseja_sair_da_conta), shadowOf(pergunta).getMessage().toString());
        // Declining must leave both the session and the screen as they were.
        pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        espera(() -> !pergunta.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(tela.isFinishing());

        gaveta(tela, R.id.nav_signOut);
        // Confirming signs out, empties Room and finishes the activity. The wait on Room comes
        // first, because the clearing lands after the click returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> repositorio.getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void entrarComOutraContaSaiLimpaEAbreLogin() {
        entra();
        grava("despesa", "Mercado", "50,00", data(0, 0), true, "Alimentação");
        MainActivity tela = abrePainel();
        espera(() -> repositorio.getAll().size() == 1);

        // The login item asks for no confirmation: it signs out, empties Room, starts
        // LoginActivity and finishes.
        gaveta(tela, R.id.nav_login);
        espera(() -> repositorio.getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    // ---- dashboard ----

    @Test
    public void painelSaudaPeloNomeEPuxarParaAtualizarMostraOsTotais() throws Exception {
        entra();
        // A controller is kept here instead of calling abePainel, because the test later drives
        // the lifecycle down to destroy.
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tela = controle.get();
        shadowOf(Looper.getMainLooper()).idle();
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The same hour bands as the screen: 5 to 11 gives Bom dia, 12 to 17 gives Boa tarde, and
        // anything else gives Boa noite. For example, hour 4 and hour 18 both expect Boa noite.
        String saudacao = hora >= 5 && hora < 12 ? "Bom dia" : hora >= 12 && hora < 18 ? "Boa tarde" : "Boa noite";
        // The greeting is the salutation, a space, then the account's user name. The drawer header
        // shows the name alone.
        assertEquals(saudacao + " maria.silva", texto(tela, R.id.txtNomeUser));
        NavigationView nav = tela.findViewById(R.id.nav_view);
        assertEquals("maria.silva", ((TextView) nav.getHeaderView(0).findViewById(R.id.textNameLogin)).getText().toString());

        // Written while the dashboard is open: they reach Room, and the screen on the next refresh.
        grava("receita", "Salário", "1500,00", data(0, 0), true, "Salário");
        grava("despesa", "Mercado", "320,50", data(0, 0), true, "Alimentação");
        espera(() -> repositorio.getAll().size() == 2);
        puxaParaAtualizar(tela);
        // 1500.00 - 320.50 = 1179.50, shown with US grouping as 1,179.50. The month balance and
        // the overall balance are equal because both records fall in the current month.
        espera(() -> texto(tela, R.id.txtSaldoTotal).equals("1,179.50") && texto(tela, R.id.txtSaldoTotalGeral).equals("1,179.50"));

        assertEquals("1,500.00", texto(tela, R.id.txtTotalReceita));
        assertEquals("1", texto(tela, R.id.txtQuantidadeReceita));
        assertEquals("320.50", texto(tela, R.id.txtTotalDespesa));
        assertEquals("1", texto(tela, R.id.txtQuantidadeDespesa));
        assertEquals("1,500.00", texto(tela, R.id.txtTotalReceita_geral));
        assertEquals("1", texto(tela, R.id.txtQuantidadeReceita_geral));
        assertEquals("320.50", texto(tela, R.id.txtTotalDespesa_geral));
        assertEquals("1", texto(tela, R.id.txtQuantidadeDespesa_geral));
        // A positive overall balance is drawn in green.
        assertEquals(tela.getColor(R.color.green_600), ((TextView) tela.findViewById(R.id.txtSaldoTotalGeral)).getCurrentTextColor());

        // Once the dashboard is destroyed, records written later no longer reach Room through it.
        controle.pause().stop().destroy();
        grava("despesa", "Padaria", "10,00", data(0, 0), true, "Alimentação");
        shadowOf(Looper.getMainLooper()).idle();
        // A value that must not change cannot be awaited with espera. So the test drains the
        // looper and sleeps half a second, then checks that the count is still 2.
        Thread.sleep(500);
        assertEquals(2, repositorio.getAll().size());
    }

    /** Rules: the month cards count only this month (not last month, next month or this month last year); the overall balance is red below zero and grey at zero. */
    @Test
    public void mesAtualContraTodosOsMesesECorDoSaldoPeloSinal() throws Exception {
        entra();
        grava("receita", "Salário", "1000,00", data(0, 0), true, "Salário");
        grava("despesa", "Aluguel", "400,00", data(0, 0), true, "Moradia");
        grava("despesa", "Carro", "2000,00", data(0, -1), true, "Transporte");
        // This month last year shares the month number, so a filter on the month alone would let
        // it into the month cards.
        grava("receita", "Bônus", "300,00", data(-1, 0), true, "Salário");
        // Next month's expense shows that the month filter is more than "on or before today".
        grava("despesa", "Viagem", "100,00", data(0, 1), true, "Lazer");
        MainActivity tela = abrePainel();
        espera(() -> repositorio.getAll().size() == 5);
        puxaParaAtualizar(tela);
        // Month: 1000 - 400 = 600. Overall: incomes 1000 + 300 = 1300 and expenses 400 + 2000 +
        // 100 = 2500, so the balance is 1300 - 2500 = -1200, shown as -1,200.00.
        espera(() -> texto(tela, R.id.txtSaldoTotal).equals("600.00") && texto(tela, R.id.txtSaldoTotalGeral).equals("-1,200.00"));

        assertEquals("1,000.00", texto(tela, R.id.txtTotalReceita));
        assertEquals("1", texto(tela, R.id.txtQuantidadeReceita));
        assertEquals("400.00", texto(tela, R.id.txtTotalDespesa));
        assertEquals("1", texto(tela, R.id.txtQuantidadeDespesa));
        assertEquals("1,300.00", texto(tela, R.id.txtTotalReceita_geral));
        assertEquals("2", texto(tela, R.id.txtQuantidadeReceita_geral));
        assertEquals("2,500.00", texto(tela, R.id.txtTotalDespesa_geral));
        assertEquals("3", texto(tela, R.id.txtQuantidadeDespesa_geral));
        // Kept in a variable so the same view's colour can be checked again after the next
        // refresh.
        TextView saldoGeral = tela.findViewById(R.id.txtSaldoTotalGeral);
        assertEquals(tela.getColor(R.color.red_600), saldoGeral.getCurrentTextColor());

        // An income two months back brings the overall balance to zero; a second refresh counts each row once.
        grava("receita", "Venda", "1200,00", data(0, -2), true, "Outros");
        espera(() -> repositorio.getAll().size() == 6);
        puxaParaAtualizar(tela);
        // -1200 + 1200 = 0.00. If the second refresh added onto the first one's totals, the income
        // count would read 5 (2 + 3) instead of 3. The month balance stays 600 because the new
        // income is two months back.
        espera(() -> texto(tela, R.id.txtSaldoTotalGeral).equals("0.00"));
        assertEquals("3", texto(tela, R.id.txtQuantidadeReceita_geral));
        assertEquals("600.00", texto(tela, R.id.txtSaldoTotal));
        assertEquals(tela.getColor(R.color.grey_600), saldoGeral.getCurrentTextColor());
    }

    // ---- reset data ----

    @Test
    public void apagarDadosConfirmaEApagaLinhasLocaisENosRemotos() {
        entra();
        grava("receita", "Salário", "1000,00", data(0, 0), true, "Salário");
        grava("despesa", "Carro", "2000,00", data(0, -1), true, "Transporte");
        MainActivity tela = abrePainel();
        espera(() -> repositorio.getAll().size() == 2);

        gaveta(tela, R.id.nav_reset_app);
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        espera(() -> !pergunta.isShowing());
        // Cancelling the reset keeps both rows.
        assertEquals(2, repositorio.getAll().size());

        gaveta(tela, R.id.nav_reset_app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String concluida = tela.getString(R.string.operacao_concluida_com_sucesso);
        espera(() -> {
            // The success toast may come after delayed work, so each check advances the looper's
            // clock by 100 ms. showedToast searches every toast shown so far, not only the latest
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.showedToast(concluida);
        });
        assertTrue(repositorio.getAll().isEmpty());
        // The remote node is gone entirely, so no() returns null rather than an empty map.
        assertNull(no("transacoes"));
        // The overall counts were redrawn as zero after the reset.
        assertEquals("0", texto(tela, R.id.txtQuantidadeReceita_geral));
        assertEquals("0", texto(tela, R.id.txtQuantidadeDespesa_geral));
    }

    @Test
    public void apagarDadosSemDadosAvisa() {
        entra();
        MainActivity tela = abrePainel();
        gaveta(tela, R.id.nav_reset_app);
        // With nothing stored, confirming the reset shows the nothing-to-reset toast instead of
        // the success one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String aviso = tela.getString(R.string.nao_tem_dados_para_resetar);
        espera(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- version check ----

    @Test
    public void versaoAtualMostraCirculoEAvisaQueEstaAtualizada() {
        entra();
        MainActivity tela = abrePainel();
        espera(() -> ShadowToast.showedToast(tela.getString(R.string.verifica_versao)));
        // While the check runs, the progress circle and its text are visible.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.circularProgressbar).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txtProgressbar).getVisibility());

        // Four seconds of looper time cover the delayed end of the check. After it, the circle,
        // its text and the white circle are hidden, and the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(tela.getString(R.string.versao_atualizada), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tela.findViewById(R.id.circularProgressbar).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.txtProgressbar).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.circularWhitecircle).getVisibility());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void versaoRemotaMaisNovaAbreALojaEFecha() {
        // The installed app is older than the remote version_code (1 in remote_config_defaults).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The version code is lowered before the activity is built, so its start-up comparison
        // sees 0 against the remote value 1.
        entra();
        MainActivity tela = abrePainel();
        espera(() -> ShadowToast.showedToast(tela.getString(R.string.verifica_versao)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(tela.getString(R.string.atualize_aplicativo), ShadowToast.getTextOfLatestToast());
        // The store intent is a VIEW on the app's package id, and the activity finishes after
        // starting it.
        Intent loja = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=br.com.norterex.despesas", loja.getDataString());
        assertTrue(tela.isFinishing());
    }

    // ---- messaging token and /users/{uid} ----

    @Test
    public void tokenFicaNasPreferenciasEUsuarioEGravadoACadaRetomada() {
        entra();
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        // The token the messaging library reports is the one expected both in the preferences and
        // in the user record.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // CfgTokenFCM is the preference key. espera is needed because the token is saved once it
        // arrives, not during setup.
        espera(() -> token.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("CfgTokenFCM", null)));

        // A pause and resume cycle comes before the read of users/<uid>. no() returns the node's
        // first value as a Map.
        controle.pause().resume();
        Map<?, ?> usuario = (Map<?, ?>) no("users/" + uid());
        assertEquals("maria.silva", usuario.get("username"));
        assertEquals(EMAIL, usuario.get("email"));
        assertEquals(token, usuario.get("token"));
        // The version code is stored as the string "1", not as a number.
        assertEquals("1", usuario.get("versionCodeApp"));
        assertEquals("1.0", usuario.get("versionNameApp"));
    }
}
