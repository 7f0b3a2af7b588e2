/*
 * Checks the transaction repository's grouping into days (newest first), its flat list of day
 * headers and transaction rows, its signed total, and that update writes a transaction that has no
 * local row yet. Each test builds its records through the transacao helper, so a record's name and
 * key are the same letter.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;

import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.utils.DateTimeUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** TransacaoRepository: grouping by day, the flat list with day headers, the signed total. */
public class TransacaoRepositoryTest extends AppTest {

    /**
     * Builds a transaction for user u1 in category Mercado. chave becomes both its name (the
     * constructor's second argument) and its key, which is why the rows read back as a, b, c and
     * d. pago is the payment flag: 1 for paid, 0 for unpaid.
     */
    private static Transacao transacao(String chave, String tipo, String valor, String data, int pago) {
        Transacao t = new Transacao("u1", chave, valor, tipo, data, Status.ATIVO, "Mercado");
        t.setKey(chave);
        t.setFlagPagamento(pago);
        return t;
    }

    @Test
    public void agrupaPorDiaDoMaisNovoAoMaisAntigoEListaComCabecalhos() {
        repositorio.insert(transacao("a", "despesa", "1.00", "20/12/24", 1),
                transacao("b", "receita", "2.00", "05/01/25", 1),
                transacao("c", "despesa", "3.00", "20/12/24", 0),
                transacao("d", "despesa", "4.00", "03/01/25", 0));
        // The assertions below do not rely on insert being visible at once; the test waits until
        // getAll reports all four rows.
        espera(() -> repositorio.getAll().size() == 4);

        // By date, not by text: 05/01/25 comes before 20/12/24.
        Map<Date, List<Transacao>> dias = repositorio.groupDataIntoHashMap();
        // Copying keySet into a list compares iteration order, so the map must keep its keys
        // newest first. The two 20/12/24 transactions share one key.
        assertEquals(Arrays.asList(DateTimeUtils.convertToDate("05/01/25"), DateTimeUtils.convertToDate("03/01/25"),
                DateTimeUtils.convertToDate("20/12/24")), new ArrayList<>(dias.keySet()));

        // One header per day (its text read back as the rows show it), then one row per transaction.
        List<String> linhas = new ArrayList<>();
        for (ListItem item : repositorio.getConsolidatedList()) {
            if (item instanceof DateItem) {
                // The header's date goes through the same converter the screen uses, giving texts
                // such as 5 de janeiro de 2025.
                linhas.add(DateTimeUtils.convertDateToString(((DateItem) item).getDate()));
            } else {
                List<Transacao> ts = ((GeneralItem) item).getListTransacao();
                // Each GeneralItem carries exactly one transaction, so a day with two transactions
                // gives two rows under one header.
                assertEquals(1, ts.size());
                linhas.add(ts.get(0).getNome());
            }
        }
        // Within 20/12/24, a comes before c, which is both their insertion order and their key
        // order.
        assertEquals(Arrays.asList("5 de janeiro de 2025", "b", "3 de janeiro de 2025", "d",
                "20 de dezembro de 2024", "a", "c"), linhas);
    }

    @Test
    public void totalSomaReceitasTiraDespesasPagasEIgnoraAsNaoPagas() {
        List<ListItem> lista = repositorio.getConsolidatedList(Arrays.asList(
                transacao("a", "receita", "1,234.56", "01/02/25", 0),
                transacao("b", "despesa", "34.56", "01/02/25", 1),
                transacao("c", "despesa", "500.00", "02/02/25", 0)));
        // Worked total: the income a counts although unpaid (+1234.56), the paid expense b
        // subtracts 34.56, and the unpaid expense c is skipped, giving 1200.00.
        assertEquals(1200.0, repositorio.calculaValorTotalTransacoes(lista, app).doubleValue(), 0.001);
    }

    @Test
    public void atualizarUmRegistroSemLinhaLocalGravaALinha() {
        // k9 was never inserted locally, so the test shows that update creates the row, with its
        // payment flag as given.
        repositorio.update(transacao("k9", "despesa", "9.00", "01/02/25", 1));
        espera(() -> repositorio.findByKey("k9") != null);
        assertEquals(1, repositorio.findByKey("k9").getFlagPagamento());
    }
}
