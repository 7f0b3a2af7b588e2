/*
 * Opens RelatorioActivity as a user would, from MainActivity's report item, over seven records
 * spread across this month and last, and checks the category, monthly and period reports. Each
 * test starts with abreRelatorio, which sets the field tela that every helper reads. texto,
 * textos, esperaTotais and textosDaPizza read totals, list rows and the pie's drawn text, while
 * tocaPizza and escolheData tap the pie and the date dialogs.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.activitys.MainActivity;
import br.com.norterex.despesas.activitys.RelatorioActivity;
import br.com.norterex.despesas.adapters.RelatorioCategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.model.CategoriaItem;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Reports by category, by month and by period. */
public class RelatorioTest extends AppTest {

    private RelatorioActivity tela;

    /** Day d of the month `meses` months from this one. */
    private static Calendar dia(int meses, int d) {
        Calendar c = Calendar.getInstance();
        // The day goes to 1 before the months are added and to d only afterwards. Adding months
        // from a late day would otherwise clamp to a shorter month's last day.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, meses);
        c.set(Calendar.DAY_OF_MONTH, d);
        return c;
    }

    private static String data(int meses, int d) {
        return new SimpleDateFormat("dd/MM/yy", Locale.US).format(dia(meses, d).getTime());
    }

    /** This month: income 100, expenses Mercado 30 (paid) and Lazer 10 + 5 (5 paid), both on the 3rd; last month: 7, 50 (paid), income 20. */
    private void abreRelatorio() {
        entra();
        grava("receita", "Salário", "100.00", data(0, 1), true, "Remuneração");
        grava("despesa", "Feira", "30.00", data(0, 2), true, "Mercado");
        grava("despesa", "Cinema", "10.00", data(0, 3), false, "Lazer");
        grava("despesa", "Teatro", "5.00", data(0, 3), true, "Lazer");
        grava("despesa", "Luz", "7.00", data(-1, 9), false, "Contas residênciais");
        grava("despesa", "Aluguel", "50.00", data(-1, 10), true, "Moradia");
        grava("receita", "Bônus", "20.00", data(-1, 12), true, "Bônus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard only serves to reach the report through its navigation handler. All seven
        // rows must be in Room first, so the report reads them.
        espera(() -> repositorio.getAll().size() == 7);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_relatorio));
        // Robolectric records the started intent without launching it, so the intent is replayed
        // into a new RelatorioActivity by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RelatorioActivity.class.getName(), intent.getComponent().getClassName());
        tela = Robolectric.buildActivity(RelatorioActivity.class, intent).setup().get();
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Waits for the report of that title, then until its totals (income, paid, unpaid, balance) are these. */
    private void esperaTotais(int titulo, String... totais) {
        // The title, visibility and all four totals are rechecked together on each try, so a stale
        // title or a half-updated set of totals never satisfies the wait.
        espera(() -> tela.findViewById(R.id.txtTipoRelatorio).getVisibility() == View.VISIBLE
                && texto(R.id.txtTipoRelatorio).equals(tela.getString(titulo))
                && Arrays.asList(totais).equals(Arrays.asList(texto(R.id.txtReceita), texto(R.id.txtDespesa),
                texto(R.id.txtDespesasNaoPagas), texto(R.id.txtTotalDespesas))));
    }

    private static List<String> textos(RecyclerView lista, int id) {
        List<String> textos = new ArrayList<>();
        // Only attached rows are visited, so rows scrolled out of view are missed. Rows without
        // that id, such as date headers, are skipped.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView t = lista.getChildAt(i).findViewById(id);
            if (t != null) textos.add(t.getText().toString());
        }
        return textos;
    }

    /** The labels, values and centre text the pie draws. */
    private List<String> textosDaPizza() {
        PieChart pizza = tela.findViewById(R.id.pieChart);
        List<String> textos = new ArrayList<>();
        // The chart draws into a throwaway bitmap through a Canvas whose drawText overload with
        // String, x, y and Paint only records the text. The list therefore holds exactly what that
        // overload was asked to draw.
        pizza.draw(new Canvas(Bitmap.createBitmap(pizza.getWidth(), pizza.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textos.add(text);
            }
        });
        return textos;
    }

    /** A tap in the pie's ring at that angle (degrees clockwise from 12 o'clock). */
    private void tocaPizza(double graus) {
        PieChart pizza = tela.findViewById(R.id.pieChart);
        float dp = pizza.getResources().getDisplayMetrics().density;
        // Offsets of 5 dp on the sides and bottom and 10 dp at the top are assumed for the chart
        // area. The radius is 75% of half the smaller side, to land inside the ring.
        float esq = 5 * dp, topo = 10 * dp, dir = pizza.getWidth() - 5 * dp, base = pizza.getHeight() - 5 * dp;
        float raio = Math.min(dir - esq, base - topo) / 2 * 0.75f;
        // x uses sin and y uses minus cos, so 0 degrees points straight up and 90 points to the
        // right.
        float x = (esq + dir) / 2 + raio * (float) Math.sin(Math.toRadians(graus));
        float y = (topo + base) / 2 - raio * (float) Math.cos(Math.toRadians(graus));
        pizza.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pizza.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String mes(int meses, String formato) {
        String s = new SimpleDateFormat(formato, new Locale("pt", "BR")).format(dia(meses, 1).getTime());
        // pt-BR month names are lowercase, so the first letter is capitalised to match the screen.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    @Test
    public void porCategoriaMostraAParteDeCadaCategoriaNasDespesasDoMes() throws Exception {
        abreRelatorio();
        RecyclerView categorias = tela.findViewById(R.id.recyclerViewRelCategoria);
        // Two rows: one per category with expenses this month.
        espera(() -> categorias.getChildCount() == 2);
        assertEquals(tela.getString(R.string.relatorio_por_categoria), texto(R.id.txtTipoRelatorio));
        // Lazer's two expenses count once, with their sum; income and last month stay out.
        assertEquals(Arrays.asList("Mercado", "Lazer"), textos(categorias, R.id.txtNome));
        assertEquals(Arrays.asList("$ 30.00", "$ 15.00"), textos(categorias, R.id.txtValorTotalCategoria));
        // Each share is its category's expense over the month's 45 in expenses: 30 / 45 = 66.67%
        // and 15 / 45 = 33.33%.
        assertEquals(Arrays.asList("66.67%", "33.33%"), textos(categorias, R.id.txtPorcentagem));
        // Here the pie draws only the month name.
        assertEquals(Arrays.asList(mes(0, "MMMM")), textosDaPizza());

        // Each category counts only its own paid expenses: Mercado 1 of 1, Lazer 1 of 2.
        Field itens = RelatorioCategoriaRecyclerViewAdapter.class.getDeclaredField("consolidatedList");
        itens.setAccessible(true);
        List<String> pagas = new ArrayList<>();
        for (Object item : (List<?>) itens.get(categorias.getAdapter())) {
            CategoriaItem c = (CategoriaItem) item;
            pagas.add(c.getNomeCategoria() + " " + c.getQuantidadePaga() + "/" + c.getQuantidadeTotal());
        }
        assertEquals(Arrays.asList("Mercado 1/1", "Lazer 1/2"), pagas);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void mensalContaETotalizaNavegaEAFatiaAbreAsTransacoes() {
        abreRelatorio();
        shadowOf(tela).clickMenuItem(R.id.rt_mensal);
        // This month: income 100. Of the expenses, Feira 30 and Teatro 5 are paid, giving 35;
        // Cinema 10 is unpaid. The balance is 100 - 35 = 65.
        esperaTotais(R.string.relatorio_mensal, "100.00", "35.00", "10.00", "65.00");
        // Each slice name is followed by its count, and the month name follows last.
        assertEquals(Arrays.asList("Receitas", "1", "Despesas", "3", "Despesas pagas", "2", "Total", "4", mes(0, "MMMM")),
                textosDaPizza());

        // Slices 1, 3, 2, 4 of 10: "Despesas" runs from 36 to 144 degrees.
        tocaPizza(90);
        View transacoes = tela.findViewById(R.id.view_transacoes);
        // The tap swaps the report view for the transaction list.
        assertEquals(View.VISIBLE, transacoes.getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.view_relatorio).getVisibility());
        RecyclerView lista = tela.findViewById(R.id.recyclerview);
        espera(() -> lista.getChildCount() > 0);
        // Newest day first; Cinema and Teatro share the 3rd and its one header.
        List<String> titulos = textos(lista, R.id.text_timeline_title);
        assertTrue(titulos.subList(0, 2).containsAll(Arrays.asList("Teatro", "Cinema")));
        assertEquals("Feira", titulos.get(2));
        // Five items: three expenses plus one header for the 3rd and one for the 2nd.
        assertEquals(5, lista.getAdapter().getItemCount());

        tela.onBackPressed();
        // The first back press closes the list and returns to the report without finishing.
        assertEquals(View.GONE, transacoes.getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.view_relatorio).getVisibility());
        assertFalse(tela.isFinishing());

        tela.findViewById(R.id.previous_month).performClick();
        assertEquals(mes(-1, "MMMM 'de' yyyy"), texto(R.id.display_current_date));
        // Last month: income 20, paid 50, unpaid 7, and a balance of 20 - 50 = -30.
        esperaTotais(R.string.relatorio_mensal, "20.00", "50.00", "7.00", "-30.00");
        tela.findViewById(R.id.next_month).performClick();
        assertEquals(mes(0, "MMMM 'de' yyyy"), texto(R.id.display_current_date));
        esperaTotais(R.string.relatorio_mensal, "100.00", "35.00", "10.00", "65.00");

        tela.onBackPressed();
        // With the report showing, back finishes the screen.
        assertTrue(tela.isFinishing());
    }

    /** Picks a date in the date field's dialog. */
    private void escolheData(int campo, Calendar c) {
        // The field opens its dialog on touch down, so a single DOWN event is enough. The dialog
        // is taken as the latest one shown.
        tela.findViewById(campo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, as updateDate expects, so they pass through unchanged.
        dialogo.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the field and the report react to the chosen date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void periodoContaOsDoisDiasDasPontas() {
        abreRelatorio();
        // A second bill on the 10th of last month shares that boundary day with the rent.
        grava("despesa", "Água", "3.00", data(-1, 10), true, "Contas residênciais");
        espera(() -> repositorio.getAll().size() == 8);
        shadowOf(tela).clickMenuItem(R.id.rt_periodo);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.viewPeriodo).getVisibility());
        escolheData(R.id.txtPeriodoInicio, dia(-1, 10));
        escolheData(R.id.txtPeriodoFim, dia(-1, 12));
        assertEquals(data(-1, 10), texto(R.id.txtPeriodoInicio));
        assertEquals(data(-1, 12), texto(R.id.txtPeriodoFim));
        // From the 10th to the 12th: rent and water on the 10th, the income on the 12th; not the 9th nor this month.
        esperaTotais(R.string.relatorio_por_periodo, "20.00", "53.00", "0.00", "-33.00");
        // Expenses are 50 + 3 = 53, all paid, so unpaid is 0 and the balance is 20 - 53 = -33. The
        // two dates, prefixed with the from and to strings, follow the slice labels.
        assertEquals(Arrays.asList("Receitas", "1", "Despesas", "2", "Despesas pagas", "2", "Total", "3",
                tela.getString(R.string.de) + data(-1, 10), tela.getString(R.string.ate) + data(-1, 12)), textosDaPizza());

        // Total (slices 1, 2, 2, 3 of 8: 225 to 360 degrees) lists only the period's days.
        tocaPizza(288);
        RecyclerView lista = tela.findViewById(R.id.recyclerview);
        espera(() -> lista.getChildCount() > 0);
        List<String> titulos = textos(lista, R.id.text_timeline_title);
        // Bônus on the 12th is newest, so it comes first. Five items are three rows plus headers
        // for the 12th and the 10th, and the bill on the 9th is absent.
        assertEquals("Bônus", titulos.get(0));
        assertTrue(titulos.subList(1, 3).containsAll(Arrays.asList("Aluguel", "Água")));
        assertEquals(5, lista.getAdapter().getItemCount());
        tela.onBackPressed();

        // Despesas (45 to 135 degrees): the 10th's header once, above both expenses.
        tocaPizza(90);
        // Three items: the header for the 10th and its two expenses.
        assertEquals(3, lista.getAdapter().getItemCount());
        tela.onBackPressed();

        // A period with nothing in it says so.
        escolheData(R.id.txtPeriodoInicio, dia(-1, 20));
        escolheData(R.id.txtPeriodoFim, dia(-1, 21));
        // A range with no rows resets all four totals to zero.
        esperaTotais(R.string.relatorio_por_periodo, "0.00", "0.00", "0.00", "0.00");
        // With no rows, the pie draws only the no-transactions text.
        assertEquals(Arrays.asList(tela.getString(R.string.sem_transacoes)), textosDaPizza());
    }
}
