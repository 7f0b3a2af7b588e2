/*
 * Unit checks of helpers the screens use. They cover the amount field's cents formatting and
 * parsing, date conversions and header texts, reading values out of an invoice QR-code URL, the
 * every-n-th interstitial counter, and name filtering in the transaction and category adapters.
 * Adapter filtering is awaited with espera, and category rows are read back by creating and
 * binding holders directly.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.norterex.despesas.adapters.CategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.adapters.TransacaoRecyclerViewAdapter;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.EditValor;
import br.com.norterex.despesas.utils.PrefsUtil;
import br.com.norterex.despesas.utils.Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The helpers the screens rely on: amount field, dates, QR code, interstitial counter, searches. */
public class UtilsTest extends AppTest {

    /** The form's amount field: every change is read back as cents, two decimals. */
    @Test
    public void editValorLeOsDigitosComoCentavos() {
        EditText campo = new EditText(app);
        // The watcher is attached to the field it rewrites, so each edit is reformatted at once.
        campo.addTextChangedListener(new EditValor(campo));
        campo.setText("5");
        // A single 5 is five cents.
        assertEquals("0.05", campo.getText().toString());
        for (String d : new String[]{"0", "0", "0", "0", "0"}) campo.getText().append(d);
        // Appending five zeros shifts the amount: 500000 cents gives 5,000.00.
        assertEquals("5,000.00", campo.getText().toString());
        // The cursor is kept at the end after each reformatting.
        assertEquals(campo.length(), campo.getSelectionStart());
        campo.getText().delete(campo.length() - 1, campo.length());
        // Deleting the last digit divides by ten: 50000 cents gives 500.00.
        assertEquals("500.00", campo.getText().toString());
        campo.setText("10.00");
        assertEquals("10.00", campo.getText().toString());
        campo.setText("");
        // Empty text is shown as zero cents.
        assertEquals("0.00", campo.getText().toString());

        assertEquals(0.0, EditValor.checkValorMoeda("0.00").doubleValue(), 0);
        // Grouping commas are accepted when parsing.
        assertEquals(1234.56, EditValor.checkValorMoeda("1,234.56").doubleValue(), 0.001);
        // valorMoeda puts the currency symbol in front of the parsed amount.
        assertEquals("$1,234.56", EditValor.valorMoeda("1,234.56", app));
    }

    @Test
    public void datasDasTransacoesEDosCabecalhos() {
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 15).getTime(), DateTimeUtils.convertToDate("15/03/24"));
        // Text that is not dd/MM/yy gives null instead of throwing.
        assertNull(DateTimeUtils.convertToDate("março"));
        // The month and year key is MM_yyyy.
        assertEquals("03_2024", DateTimeUtils.getMesAno("15/03/24"));

        // Headers hold Date.toString().
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(DateTimeUtils.checkDateTime(String.valueOf(new Date())));
        // checkDateTime is true only for a header holding today's date.
        assertFalse(DateTimeUtils.checkDateTime(String.valueOf(ontem.getTime())));
        assertEquals("15 de março de 2024",
                DateTimeUtils.convertDateToString(String.valueOf(DateTimeUtils.convertToDate("15/03/24"))));
        // Text that cannot be read as a date comes back unchanged.
        assertEquals("sem data", DateTimeUtils.convertDateToString("sem data"));
    }

    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        // Each char becomes two lowercase hex digits, which is how the URL below carries dhEmi.
        for (char c : s.toCharArray()) b.append(String.format("%02x", (int) c));
        return b.toString();
    }

    @Test
    public void qrCodeDaNotaDaADataEOValor() {
        String nota = "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode?chNFe=35230512345678000190650010000012341000012345"
                + "&nVersao=100&tpAmb=2&dhEmi=" + hex("2023-05-10T14:30:00-03:00")
                + "&vNF=123.45&vICMS=0.00&digVal=abc&cIdToken=000001&cHashQRCode=FFEE";
        // dhEmi is hex-decoded and reduced to dd/MM/yy, so 2023-05-10T14:30 becomes 10/05/23.
        assertEquals("10/05/23", Util.getStringfromQrCode(nota, "dhEmi"));
        assertEquals("123.45", Util.getStringfromQrCode(nota, "vNF"));
        // A parameter that is absent from the URL gives null.
        assertNull(Util.getStringfromQrCode(nota, "vNFe"));
    }

    @Test
    public void intersticialACadaTerceiraVez() {
        List<Boolean> vezes = new ArrayList<>();
        for (int i = 0; i < 6; i++) vezes.add(PrefsUtil.checkCountIntersticial(app, 3));
        // With 3, the counter answers true on every third call; the count carries over between
        // calls.
        assertEquals(Arrays.asList(false, false, true, false, false, true), vezes);
    }

    @Test
    public void pesquisaDasTransacoesFiltraPeloNomeEOTotalAcompanha() {
        List<Transacao> ts = new ArrayList<>();
        for (String[] d : new String[][]{{"Salário", "receita", "100.00", "01/02/25"},
                {"Feira do mês", "despesa", "30.00", "02/02/25"}, {"Cinema", "despesa", "10.00", "02/02/25"}}) {
            Transacao t = new Transacao("u1", d[0], d[2], d[1], d[3], Status.ATIVO, "Outros");
            t.setFlagPagamento(1);
            ts.add(t);
        }
        TransacaoRecyclerViewAdapter adapter = new TransacaoRecyclerViewAdapter(repositorio.getConsolidatedList(ts), app);
        // Five items: two day headers plus three transaction rows.
        assertEquals(5, adapter.getItemCount());

        // Surrounding spaces and case are ignored, so Feira do mês matches. Only its header and
        // its row remain.
        adapter.filterList(" FEIRA ");
        espera(() -> adapter.getItemCount() == 2);
        // View type 0 is a day header and 1 is a transaction row.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1)));
        assertEquals(-30.0, adapter.getValorTotal(), 0.001);
        adapter.filterList("zz");
        espera(() -> adapter.getItemCount() == 0);
        adapter.filterList("");
        espera(() -> adapter.getItemCount() == 5);
        // With the filter cleared, the total is 100 - 30 - 10 = 60.
        assertEquals(60.0, adapter.getValorTotal(), 0.001);
    }

    @Test
    public void pesquisaDasCategoriasFiltraPeloNomeEMantemOsGrupos() {
        CategoriaRecyclerViewAdapter adapter = new CategoriaRecyclerViewAdapter(Categoria.getCategoriasList("u1"), app);
        // Uppercase accented text matches the lowercase names Educação, Aplicação and Remuneração.
        adapter.filterList("ÇÃO");
        espera(() -> adapter.getItemCount() == 3);
        assertEquals(Arrays.asList("Gastos: Educação", "Lançamento: Aplicação", "Renda: Remuneração"), linhas(adapter));
        adapter.filterList("juros");
        espera(() -> adapter.getItemCount() == 2);
        // The second match shows no group header, only its name.
        assertEquals(Arrays.asList("Empréstimo: Juros de cartão", "Juros"), linhas(adapter));
        adapter.filterList("");
        // Clearing the filter restores the full category list of 38.
        espera(() -> adapter.getItemCount() == 38);
    }

    /** Group header (when shown) and name of each row as the category list binds them. */
    private List<String> linhas(CategoriaRecyclerViewAdapter adapter) {
        List<String> linhas = new ArrayList<>();
        // A parent in the app theme lets onCreateViewHolder inflate the row layout.
        FrameLayout pai = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each position, so one row's header visibility cannot leak into
            // the next.
            CategoriaRecyclerViewAdapter.MyViewHolder h = adapter.onCreateViewHolder(pai, 0);
            adapter.onBindViewHolder(h, i);
            TextView grupo = h.itemView.findViewById(R.id.txtGrupo);
            linhas.add((grupo.getVisibility() == View.VISIBLE ? grupo.getText() + ": " : "")
                    + ((TextView) h.itemView.findViewById(R.id.txtNome)).getText());
        }
        return linhas;
    }
}
