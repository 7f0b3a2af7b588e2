/*
 * Drives the transaction list screen under Robolectric: it is opened from the dashboard's menu
 * once the seeded records have reached Room. The tests cover month navigation, search, editing
 * through the form and deletion of a selection or a whole installment series. Helpers read the
 * RecyclerView's laid-out children as header and name texts and simulate taps, long presses and
 * dialog buttons. Dates are built relative to today, and the headers and titles are formatted in
 * pt-BR so they match what the screen shows.
 */
package br.com.norterex.despesas;

import static br.com.norterex.despesas.CadastroTransacaoTest.lista;
import static br.com.norterex.despesas.CadastroTransacaoTest.remotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.activitys.CadastroTransacaoActivity;
import br.com.norterex.despesas.activitys.MainActivity;
import br.com.norterex.despesas.activitys.TransacoesActivity;
import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.Transacao;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The month's transactions, search, edit and delete. */
public class TransacoesTest extends AppTest {

    /**
     * Headers and the month title are formatted with this locale, for example 20 de março de 2025.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");
    /** Days A and A + 10 of a month, never today, so no header reads "Hoje". */
    private static final int A = dia() == 10 || dia() == 20 ? 11 : 10;

    /**
     * Covers the seeded month view, its total and empty state, then editing a row and the list's
     * refresh once the form returns RESULT_OK.
     */
    @Test
    public void listaDoMesPorDiaComTotalEToqueEditaORegistro() {
        entra();
        Transacao mercado = grava("despesa", "Mercado", "50.00", data(0, A + 10), true, "Mercado");
        grava("receita", "Salário", "1,000.00", data(0, A), true, "Remuneração");
        // Two records were written, so the dashboard is returned only after Room holds both.
        MainActivity main = painel(2);
        TransacoesActivity tela = abre(main);

        assertEquals(titulo(0), ((TextView) tela.findViewById(R.id.display_current_date)).getText().toString());
        // Newest day first: day A + 10 is listed above day A.
        assertEquals(Arrays.asList(cabecalho(A + 10), "Mercado", cabecalho(A), "Salário"), linhas(tela));
        // Income 1,000.00 minus the 50.00 expense gives the total of 950.00.
        assertEquals("$950.00", ((TextView) tela.findViewById(R.id.text_total)).getText().toString());
        assertEquals(View.GONE, tela.findViewById(R.id.empty_view).getVisibility());

        toca(tela, "Mercado", false);
        // Robolectric only records the started intent, so the form is built by hand from that
        // intent.
        Intent edicao = shadowOf(tela).getNextStartedActivity();
        assertEquals(CadastroTransacaoActivity.class.getName(), edicao.getComponent().getClassName());
        CadastroTransacaoActivity form = Robolectric.buildActivity(CadastroTransacaoActivity.class, edicao).setup().get();
        EditText nome = form.findViewById(R.id.edtNomeTransacao);
        assertEquals("Mercado", nome.getText().toString());
        nome.setText("Feira");
        ShadowToast.reset(); // the dashboard's version toast is already there
        form.findViewById(R.id.txtSalvarTransacao).performClick();
        // Saving reports through a toast; the test waits for it before checking the stores.
        espera(() -> ShadowToast.getLatestToast() != null);
        assertEquals(form.getString(R.string.transacao_atualizada), ShadowToast.getTextOfLatestToast());
        // Still two remote records: editing replaces Mercado's value under its existing key
        // instead of adding a new one.
        assertEquals(2, remotos().size());
        assertEquals("Feira", remotos().get(mercado.getKey()).getNome());
        espera(() -> "Feira".equals(repositorio.findByKey(mercado.getKey()).getNome()));

        // Handing RESULT_OK back to the list makes it reload, and the renamed row then appears.
        shadowOf(tela).receiveResult(edicao, Activity.RESULT_OK, null);
        espera(() -> linhas(tela).contains("Feira"));
        assertEquals(2, repositorio.getAll().size());
    }

    @Test
    public void mesAnteriorEProximoFiltramAsTransacoes() {
        // Seeds one expense in this month and one in the previous month, on the same day A.
        entra();
        grava("despesa", "Aluguel", "900.00", data(0, A), true, "Moradia");
        grava("despesa", "Luz", "120.00", data(-1, A), true, "Contas residênciais");
        TransacoesActivity tela = abre(painel(2));
        assertEquals(Arrays.asList(cabecalho(A), "Aluguel"), linhas(tela));

        mes(tela, R.id.previous_month);
        assertEquals(titulo(-1), ((TextView) tela.findViewById(R.id.display_current_date)).getText().toString());
        assertTrue(linhas(tela).contains("Luz"));
        // Two lines are one day header plus Luz; the current month's Aluguel is no longer listed.
        assertEquals(2, linhas(tela).size());
        // Only the 120.00 expense counts, so the total is negative.
        assertEquals("-$120.00", ((TextView) tela.findViewById(R.id.text_total)).getText().toString());

        mes(tela, R.id.next_month);
        // Two steps forward from the previous month land on next month, where nothing was seeded.
        mes(tela, R.id.next_month);
        assertEquals(titulo(1), ((TextView) tela.findViewById(R.id.display_current_date)).getText().toString());
        assertTrue(linhas(tela).isEmpty());
        View vazio = tela.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, vazio.getVisibility());

        // Opening the FAB menu dims the empty icon; closing it shows the icon whole again.
        tela.findViewById(R.id.fab_transacoes).performClick();
        // The dimmed alpha is exactly 0.2; a second tap restores 1.
        assertEquals(0.2f, vazio.getAlpha(), 0.001f);
        tela.findViewById(R.id.fab_transacoes).performClick();
        assertEquals(1f, vazio.getAlpha(), 0f);
    }

    @Test
    public void pesquisaFiltraPeloNomeEAtualizaOTotal() {
        entra();
        grava("despesa", "Mercado", "50.00", data(0, A), true, "Mercado");
        grava("despesa", "Supermercado", "20.00", data(0, A + 10), true, "Mercado");
        grava("receita", "Salário", "1,000.00", data(0, A + 10), true, "Remuneração");
        // Three records, all in the current month.
        TransacoesActivity tela = abre(painel(3));

        // The search action sits in the window's action bar, so it is looked up from the decor
        // view and not from the content.
        View botao = tela.getWindow().getDecorView().findViewById(R.id.action_search);
        botao.performClick();
        SearchView busca = acha(tela.getWindow().getDecorView(), SearchView.class);
        // MERC matches both Mercado and Supermercado, so the filter ignores case.
        busca.setQuery("MERC", false);
        // The test waits for filtering to apply instead of assuming it happens during setQuery.
        espera(() -> !linhas(tela).contains("Salário"));
        assertEquals(Arrays.asList(cabecalho(A + 10), "Supermercado", cabecalho(A), "Mercado"), linhas(tela));
        // The total is read only after the main looper has run another second of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the two matching expenses remain, 50.00 + 20.00, so the total is -70.00.
        assertEquals("-$70.00", ((TextView) tela.findViewById(R.id.text_total)).getText().toString());
    }

    @Test
    public void apagaASelecaoOuASelecaoComTodasAsParcelas() {
        entra();
        // The three installments are written straight to Firebase in months 0, 1 and 2. Together
        // with the two records below, that makes the five the dashboard waits for.
        String serie = parcelas("Geladeira", 3);
        Transacao padaria = grava("despesa", "Padaria", "15.00", data(0, A), true, "Mercado");
        grava("despesa", "Farmácia", "35.00", data(0, A), true, "Saúde");
        TransacoesActivity tela = abre(painel(5));

        // A long press selects the row for the action bar's delete.
        toca(tela, "Padaria", true);
        apaga(tela, DialogInterface.BUTTON_POSITIVE);
        assertEquals(tela.getString(R.string.transacao_deletada_sucesso), ShadowToast.getTextOfLatestToast());
        espera(() -> repositorio.findByKey(padaria.getKey()) == null);
        assertNull(remotos().get(padaria.getKey()));
        // Five minus Padaria leaves four remote records.
        assertEquals(4, remotos().size());

        toca(tela, "Geladeira", true);
        // The neutral button deletes the selected installment together with the rest of its
        // series, including the months not shown.
        apaga(tela, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(tela.getString(R.string.transacoes_deletadas_sucesso), ShadowToast.getTextOfLatestToast());
        espera(() -> repositorio.getAll().size() == 1);
        assertEquals("Farmácia", repositorio.getAll().get(0).getNome());
        // Of five records only Farmácia remains, both locally and remotely.
        assertEquals(1, remotos().size());
        assertTrue(repositorio.loadByIdParcela(serie).isEmpty());
    }

    // ---- helpers ----

    private static int dia() {
        // Today's day of the month, used to choose A. If today is 10 or 20, A is 11, so the seeded
        // days are 11 and 21; on any other day they are 10 and 20.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** dd/MM/yy of the given day in the current month plus meses. */
    private static String data(int meses, int dia) {
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month shift and to dia only afterwards. dia is never
        // above 21, so it exists in every month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, meses);
        cal.set(Calendar.DAY_OF_MONTH, dia);
        // For example, day 10 of March 2025 gives 10/03/25.
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(cal.getTime());
    }

    private static String cabecalho(int dia) {
        Calendar cal = Calendar.getInstance();
        // Always in the current month, matching the headers of the month first shown.
        cal.set(Calendar.DAY_OF_MONTH, dia);
        return new SimpleDateFormat("d 'de' MMMM 'de' yyyy", PT_BR).format(cal.getTime());
    }

    private static String titulo(int meses) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, meses);
        String t = new SimpleDateFormat("MMMM 'de' yyyy", PT_BR).format(cal.getTime());
        // Capitalises only the first letter, for example março de 2025 becomes Março de 2025, as
        // the screen's title shows it.
        return t.substring(0, 1).toUpperCase() + t.substring(1);
    }

    /** A series of installments as the form writes it: one record a month from this month, shared idParcela. */
    private static String parcelas(String nome, int n) {
        // Writes to the same /transacoes/ node the app reads, so the dashboard's listener receives
        // these records like any others.
        DatabaseReference ref = App.getInstance().getFirebaseInstance().getReference().child("/transacoes/");
        String idParcela = null;
        for (int i = 1; i <= n; i++) {
            Transacao t = new Transacao(uid(), nome, "100.00", "despesa", data(i - 1, A + 10), Status.ATIVO, "Compras");
            t.setFlagParcela(1);
            t.setParcela(i);
            t.setNumeroParcela(i + "/" + n);
            // mesAno keeps its computed month and year and gains an underscore and the user id.
            t.setMesAno(t.getMesAno() + "_" + uid());
            DatabaseReference filho = ref.push();
            t.setKey(filho.getKey());
            // Only the first push key names the series; every installment stores that same
            // idParcela, which is also returned.
            if (idParcela == null) idParcela = filho.getKey() + "_parcela";
            t.setIdParcela(idParcela);
            filho.setValue(t);
        }
        return idParcela;
    }

    /** The dashboard, once the records have reached Room through its child listener. */
    private MainActivity painel(int registros) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls Room until it holds exactly the expected count, so a stray or missing record makes
        // the wait fail.
        espera(() -> repositorio.getAll().size() == registros);
        return main;
    }

    private static TransacoesActivity abre(MainActivity main) {
        // Selecting the drawer's transactions item only records an intent, which is then used to
        // build the screen.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_transacoes));
        Intent intent = shadowOf(main).getNextStartedActivity();
        TransacoesActivity tela = Robolectric.buildActivity(TransacoesActivity.class, intent).setup().get();
        carregada(tela);
        return tela;
    }

    private static void carregada(TransacoesActivity tela) {
        RecyclerView rv = tela.findViewById(R.id.recyclerview);
        // The list counts as loaded once an adapter is set and the total bar is visible.
        espera(() -> rv.getAdapter() != null && tela.findViewById(R.id.layout_total).getVisibility() == View.VISIBLE);
    }

    private static void mes(TransacoesActivity tela, int botao) {
        // Each month change reloads, so the helper waits for the same loaded state again.
        tela.findViewById(botao).performClick();
        carregada(tela);
    }

    /** Day headers and transaction names, top to bottom. */
    private static List<String> linhas(TransacoesActivity tela) {
        // Only children that are laid out are read, so this is what is on screen, not the whole
        // adapter.
        ViewGroup rv = lista(tela, R.id.recyclerview);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            TextView t = linha.findViewById(R.id.text_timeline_date);
            // A header row has a date text and a transaction row a title, so one of the two is
            // always read.
            if (t == null) t = linha.findViewById(R.id.text_timeline_title);
            textos.add(t.getText().toString());
        }
        return textos;
    }

    /** A tap, or a press held past the 600 ms the screen takes for a long press. */
    private static void toca(TransacoesActivity tela, String nome, boolean longo) {
        ViewGroup rv = lista(tela, R.id.recyclerview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            TextView t = linha.findViewById(R.id.text_timeline_title);
            if (t != null && t.getText().toString().equals(nome)) {
                View item = linha.findViewById(R.id.layout_item);
                // The press lands on the row's item layout at (10, 10); the title text is only
                // used to find the row.
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                if (longo) {
                    long inicio = System.currentTimeMillis();
                    // Holds the press for 700 ms of wall-clock time before releasing, which is
                    // longer than the 600 ms long-press threshold.
                    espera(() -> System.currentTimeMillis() - inicio >= 700);
                }
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
                // Runs the handlers posted by the touch, such as opening the form or updating the
                // selection.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A name that is not on screen fails the test instead of being silently skipped.
        throw new AssertionError("no row " + nome);
    }

    /** The action bar's delete, then the dialog's button. */
    private static void apaga(TransacoesActivity tela, int botao) {
        tela.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        // The confirmation is taken as the most recent dialog, cast to the AppCompat type so its
        // buttons can be read.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(botao).performClick();
        carregada(tela);
    }

    /**
     * Depth-first search returning the first view of the given type in pre-order, the root
     * included, or null.
     */
    private static <T extends View> T acha(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) return tipo.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T achado = acha(((ViewGroup) v).getChildAt(i), tipo);
                if (achado != null) return achado;
            }
        }
        return null;
    }
}
