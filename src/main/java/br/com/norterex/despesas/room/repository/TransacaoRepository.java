/*
 * Wraps the transaction DAO so that every DAO read and write runs on the database's shared write
 * executor. Reads submit a task and block on get() for its result. insert, deleteAll, update and
 * delete only queue work and return at once. Transactions are grouped by date into a map iterated
 * newest date first, or by category name sorted alphabetically, and a date map can be flattened
 * into date header items each followed by its transaction items. A running balance is computed
 * from such a flattened list, and blocking reads return null (or 0 for the balance) when the task
 * fails or the wait is interrupted.
 */
package br.com.norterex.despesas.room.repository;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.IconeCategoria;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.DespesasDataBase;
import br.com.norterex.despesas.room.dao.TransacaoDao;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class TransacaoRepository {
    /**
     * Obtained from the singleton database in the constructor and used by every instance method
     * that touches stored transactions.
     */
    private TransacaoDao mDespesaDao;


    public TransacaoRepository(Context context) {
        DespesasDataBase db = DespesasDataBase.getInstance(context);
        mDespesaDao = db.getDao();
    }

    /**
     * Builds icon entries from the categories of the given tipo, blocking the caller until the
     * executor task finishes. A null nomeCategoria keeps every category; otherwise only categories
     * whose group name equals it exactly are kept. A failure while reading categories is logged
     * and the entries built so far are returned, while a failed or interrupted wait returns null.
     */
    public static ArrayList<IconeCategoria> getIconList(final String tipo, @Nullable final String nomeCategoria) {
        try {
            return DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                ArrayList<IconeCategoria> modelIconeCategorias = new ArrayList<>();
                try {
                    List<Categoria> icons = Categoria.getCategoriasList(tipo);
                    for (Categoria item : icons) {
                        IconeCategoria icon;
                        if (nomeCategoria != null) {
                            //filtrar pelo grupo da categoria tambem
                            if (item.getNomeGrupo().equals(nomeCategoria)) {
                                icon = new IconeCategoria(item.getId(), item.getNome());
                                modelIconeCategorias.add(icon);
                            }
                        } else {
                            icon = new IconeCategoria(item.getId(), item.getNome());
                            modelIconeCategorias.add(icon);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("getIconList", (e.getMessage()));
                }

                return modelIconeCategorias;

            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Flattens the date-grouped transactions into one list for display. With groups {d2:[a,b],
     * d1:[c]} the result is [DateItem(d2), a, b, DateItem(d1), c], with each transaction wrapped
     * in a GeneralItem. Returns null if the wait fails.
     */
    public List<ListItem> getConsolidatedList() {
        List<ListItem> list = null;

        try {
            list = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                List<ListItem> list2 = new ArrayList<>();
                Map<Date, List<Transacao>> mapDespesas = groupDataIntoHashMap();

                for (Date date : mapDespesas.keySet()) {
                    DateItem dateItem = new DateItem();
                    // The header text is Date.toString() of the grouping key, so its format
                    // follows that method, not the app locale.
                    dateItem.setDate(String.valueOf(date));
                    list2.add(dateItem);

                    for (Transacao transacao : mapDespesas.get(date)) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setModelTransacao(transacao);
                        list2.add(generalItem);
                    }
                }
                return list2;
            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Loads every stored transaction and groups them by the Date that DateTimeUtils derives from
     * each transaction's data field. Transactions that map to an equal Date share one list, in the
     * order the DAO returned them.
     */
    public Map<Date, List<Transacao>> groupDataIntoHashMap() {
        Map<Date, List<Transacao>> dateListTreeMap = null;

        try {
            dateListTreeMap = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                Map<Date, List<Transacao>> listDateMap = new HashMap<>();

                List<Transacao> gListDespesas = new ArrayList<>(mDespesaDao.getAll());
                for (Transacao transacao : gListDespesas) {
                    Date hashMapKey = DateTimeUtils.convertToDate(transacao.getData());

                    if (listDateMap.containsKey(hashMapKey)) {
                        List<Transacao> list = listDateMap.get(hashMapKey);
                        list.add(transacao);
                    } else {
                        List<Transacao> list = new ArrayList<>();
                        list.add(transacao);
                        listDateMap.put(hashMapKey, list);
                    }
                }
                // Copying into a TreeMap sorts keys by Date's natural order, and descendingMap
                // reverses it, so iteration yields the most recent date first.
                return new TreeMap<>(listDateMap).descendingMap();
            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return dateListTreeMap;
    }

    /**
     * Same flattening as the no-argument overload, but over a caller-supplied list instead of
     * everything stored, so it can show a filtered subset.
     */
    public List<ListItem> getConsolidatedList(List<Transacao> gListDespesasCS) {
        List<ListItem> list = null;

        try {
            list = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                List<ListItem> list2 = new ArrayList<>();
                Map<Date, List<Transacao>> mapDespesas = groupDataIntoHashMap(gListDespesasCS);

                for (Date date : mapDespesas.keySet()) {
                    DateItem dateItem = new DateItem();
                    dateItem.setDate(String.valueOf(date));
                    list2.add(dateItem);

                    for (Transacao transacaoCS : mapDespesas.get(date)) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setModelTransacao(transacaoCS);
                        list2.add(generalItem);
                    }
                }
                return list2;
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Groups only the given transactions by date, using the same key derivation and newest-first
     * ordering as the overload that reads the DAO.
     */
    public Map<Date, List<Transacao>> groupDataIntoHashMap(List<Transacao> listaDespesasCS) {
        Map<Date, List<Transacao>> dateListTreeMap = null;

        try {
            dateListTreeMap = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                Map<Date, List<Transacao>> listDateMap = new HashMap<>();

                for (Transacao transacao : listaDespesasCS) {
                    Date hashMapKey = DateTimeUtils.convertToDate(transacao.getData());

                    if (listDateMap.containsKey(hashMapKey)) {
                        List<Transacao> list = listDateMap.get(hashMapKey);
                        list.add(transacao);
                    } else {
                        List<Transacao> list = new ArrayList<>();
                        list.add(transacao);
                        listDateMap.put(hashMapKey, list);
                    }
                }
                return new TreeMap<>(listDateMap).descendingMap();
            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return dateListTreeMap;
    }

    /**
     * Flattens a map the caller has already grouped. Headers follow the map's own key order, so
     * passing a HashMap instead of a sorted map gives headers in no defined order.
     */
    public List<ListItem> getConsolidatedList(Map<Date, List<Transacao>> dateTransacaoTreeMap) {
        List<ListItem> list = null;

        try {
            list = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {

                List<ListItem> consolidatedList = new ArrayList<>();
                for (Date date : dateTransacaoTreeMap.keySet()) {
                    DateItem dateItem = new DateItem();
                    dateItem.setDate(String.valueOf(date));
                    consolidatedList.add(dateItem);

                    for (Transacao gDespesas : dateTransacaoTreeMap.get(date)) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setModelTransacao(gDespesas);
                        consolidatedList.add(generalItem);
                    }
                }
                return consolidatedList;
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Sums a flattened list into a balance: paid despesas subtract and receitas add. Header items
     * are skipped. Any exception during parsing makes the task return 0, and a failed wait also
     * returns 0.
     */
    public Number calculaValorTotalTransacoes(List<ListItem> list, Context context) {
        try {
            return DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                double valorTotal;
                // The formatter uses the current locale's symbols, so formatting and the re-parse
                // below agree on decimal and grouping separators.
                DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Util.getCurrentLocale(context)));

                try {
                    List<GeneralItem> genericItem = new ArrayList<>();
                    //itera os itens
                    for (ListItem item : list) {
                        //seleciona os itens de tipo 1

                        GeneralItem generalItem = item.getType() == ListItem.TYPE_GENERAL ? (GeneralItem) item : null;
                        if (generalItem != null) {
                            genericItem.add(generalItem);
                        }
                    }
                    //inicia contador
                    valorTotal = 0.0;

                    //itera na lista de transacoes
                    //verifica se é debito ou credito
                    for (GeneralItem generalItem : genericItem) {

                        for (Transacao transacao : generalItem.getListTransacao()) {
                            //calcula o total
                            //desconsidera se despesa não foi paga
                            Number centavos = df.parse(transacao.getValor().replaceAll("\\D+", ""));
                            // Dividing by 100 restores the decimal value: 123456 / 100 = 1234.56,
                            // formatted with the locale's separators before being parsed back
                            // below.
                            String valorString = df.format(centavos.doubleValue() / 100);

                            // A despesa lowers the total only when getFlagPagamento() is 1; unpaid
                            // expenses are ignored. The tipo match ignores case, and a tipo that
                            // is neither despesa nor receita is not counted.
                            if (transacao.getTipo().equalsIgnoreCase("despesa") && (transacao.getFlagPagamento() == 1)) {
                                //calcula o valor
                                Number num = df.parse(valorString);
                                valorTotal -= num.doubleValue();
                            }
                            if (transacao.getTipo().equalsIgnoreCase("receita")) {
                                //calcula o valor
                                Number num = df.parse(valorString);
                                valorTotal += num.doubleValue();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("Util", "calculaValorTotal");
                    return 0;
                }
                return valorTotal;
            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Groups all stored transactions by category name and returns them sorted alphabetically by
     * that name. A failure in the loop is logged and the groups built so far are kept.
     */
    public Map<String, List<Transacao>> groupCategoriaHashMap() {
        Map<String, List<Transacao>> categoriaTransacaoTreemap = null;

        try {
            categoriaTransacaoTreemap = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                List<Transacao> gListDespesas;
                Map<String, List<Transacao>> categoriaTransacaoMap = new HashMap<>();
                //pega todos os itens da lista de despesas
                try {

                    gListDespesas = new ArrayList<>(mDespesaDao.getAll());
                    for (Transacao transacao : gListDespesas) {
                        String hashMapKey = transacao.getCategoriaNome();

                        if (categoriaTransacaoMap.containsKey(hashMapKey)) {
                            List<Transacao> list = categoriaTransacaoMap.get(hashMapKey);
                            list.add(transacao);
                        } else {
                            List<Transacao> list = new ArrayList<>();
                            list.add(transacao);
                            categoriaTransacaoMap.put(hashMapKey, list);
                        }
                    }
                } catch (Exception e) {
                    Log.d("GETCONSOLIDCATEGORY", e.getMessage());
                }

                // TreeMap orders keys by String comparison, which is case-sensitive, so names
                // differing only in case form separate groups.
                return new TreeMap<>(categoriaTransacaoMap);
            }).get();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return categoriaTransacaoTreemap;
    }

    /**
     * Queued without waiting, so a read issued right after may run before the rows are written.
     */
    public void insert(Transacao... transacoes) {
        DespesasDataBase.dataBaseWriteExecutor.execute(() -> mDespesaDao.insert(transacoes));
    }

    /**
     * Also queued without waiting; the caller gets no completion signal.
     */
    public void deleteAll() {
        DespesasDataBase.dataBaseWriteExecutor.execute(() -> mDespesaDao.deleteAll());
    }

    /**
     * Blocks until the DAO lookup by key completes; returns null both when the lookup fails and
     * when the wait is interrupted.
     */
    public Transacao findByKey(String keyTransacao) {
        try {
            return DespesasDataBase.dataBaseWriteExecutor.submit(() -> mDespesaDao.findByKey(keyTransacao)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Transacao findByUid(String uid) {
        try {
            return DespesasDataBase.dataBaseWriteExecutor.submit(() -> mDespesaDao.findByUid(uid)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up by the local numeric id, unlike findByKey and findByUid which use string
     * identifiers.
     */
    public Transacao findById(int id) {
        try {
            return DespesasDataBase.dataBaseWriteExecutor.submit(() -> mDespesaDao.findById(id)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the DAO rows as a new ArrayList, or null if the wait fails.
     */
    public ArrayList<Transacao> loadByIds(int[] ids) {
        ArrayList<Transacao> gListDespesasCS = null;
        try {
            gListDespesasCS = DespesasDataBase.dataBaseWriteExecutor.submit(() -> new ArrayList<>(mDespesaDao.loadByIds(ids))).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return gListDespesasCS;
    }

    /**
     * Fetches every transaction sharing one idParcela, as a new ArrayList.
     */
    public ArrayList<Transacao> loadByIdParcela(String idParcela) {
        ArrayList<Transacao> arrayList = null;
        try {
            arrayList = DespesasDataBase.dataBaseWriteExecutor.submit(() -> new ArrayList<>(mDespesaDao.loadByIdParcela(idParcela))).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public ArrayList<Transacao> getAll() {
        ArrayList<Transacao> transacoes = null;
        try {
            transacoes = DespesasDataBase.dataBaseWriteExecutor.submit(() -> {
                return new ArrayList<>(mDespesaDao.getAll());
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return transacoes;
    }

    /**
     * Runs asynchronously and returns before the row is written. A record with no local row yet is
     * inserted.
     */
    public void update(final Transacao transacao) {
        // The local lookup and the write run in one executor task, so the id check and the insert
        // or update happen together.
        DespesasDataBase.dataBaseWriteExecutor.execute(() -> {
            //recupera o id local pela chave da transacao
            Transacao local = findByKey(transacao.getKey());
            if (local == null) {
                mDespesaDao.insert(transacao);
                return;
            }
            // The incoming record is matched by key, but it takes the stored row's local id before
            // update, so the DAO writes over that existing row.
            transacao.setId(local.getId());
            mDespesaDao.update(transacao);
        });


    }

    /**
     * Queued without waiting; the row passed in decides what the DAO removes.
     */
    public void delete(final Transacao transacao) {
        DespesasDataBase.dataBaseWriteExecutor.execute(() -> {


            mDespesaDao.delete(transacao);
        });

    }


}
