/*
 * Shows a report of the user's transactions as a pie chart plus money totals, in the layout chosen
 * from the options menu: by month, by a typed date range, or by category within a month. Every
 * reload goes through startSwipeRefreshGetData, which starts DownloadTransacoesTask. That task
 * loads two groupings from TransacaoRepository off the main thread, then passes one of them to
 * setPieReport, setReportPeriodo or setPieReportCategoria on the UI thread. Those methods rebuild
 * the shared consolidatedList fields, fill the total labels and redraw pieChart. Tapping a slice
 * in the monthly or period chart passes one of those lists to verTransacoes, which swaps the
 * report for a transaction list until back or up is pressed.
 */
package br.com.norterex.despesas.activitys;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.norterex.despesas.ChartsFortmaters.QuantidadeValueFormatter;
import br.com.norterex.despesas.ChartsFortmaters.VazioValueFormatter;
import br.com.norterex.despesas.R;
import br.com.norterex.despesas.adapters.RelatorioCategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.adapters.TransacaoRecyclerViewAdapter;
import br.com.norterex.despesas.helper.InterstitialAdManager;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.CategoriaItem;
import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.repository.TransacaoRepository;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.PrefsUtil;
import br.com.norterex.despesas.utils.Util;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements three listeners. The chart listener receives slice taps. The click listener receives
 * the previous and next month arrows. The transaction adapter's item listener lets verTransacoes
 * register the screen; those adapter callbacks are all empty, so rows in the list do nothing when
 * touched.
 */
@SuppressWarnings("deprecation")
public class RelatorioActivity extends BaseActivity implements OnChartValueSelectedListener, View.OnClickListener, TransacaoRecyclerViewAdapter.OnRecyclerViewItemClickListener {

    private static final String TAG = "RelatorioActivity";
    /**
     * Brazilian Portuguese locale, used for the month names in formatter and for the yyyy-MM and
     * MMMM formats in the report methods. The money format uses Util.getCurrentLocale instead.
     */
    private Locale local = new Locale("pt", "BR");
    /**
     * Month being reported. onClick moves it one month at a time. setPieReport and
     * setPieReportCategoria keep only transactions whose yyyy-MM matches it, while the period
     * report ignores it.
     */
    private Calendar cal = Calendar.getInstance(local);
    private PieChart pieChart;
    private TextView txtTipoRelatorio;
    private TextView txtPeriodoInicio;
    private TextView txtPeriodoFim;
    private LinearLayout viewMensal;
    private LinearLayout viewPeriodo;
    private LinearLayout view_somatorio_geral;
    private LinearLayout view_relatorio_categoria;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtReceita;
    private TextView txtDespesa;
    private TextView txtDespesasNaoPagas;
    private TextView txtTotalDespesas;

    private RelativeLayout view_transacoes;
    private LinearLayout view_relatorio;

    /**
     * Rebuilt by every report method as headers (DateItem or CategoriaItem) mixed with GeneralItem
     * rows, for all, income-only and expense-only transactions. onValueSelected passes one of them
     * to verTransacoes, so they reflect the last report drawn.
     */
    private ArrayList<ListItem> consolidatedList;
    private ArrayList<ListItem> consolidatedListReceita;
    private ArrayList<ListItem> consolidatedListDespesa;

    /**
     * Upper-case labels that onValueSelected compares with the label of the tapped PieEntry.
     */
    private static final String TOTAL = "TOTAL";
    private static final String RECEITAS = "RECEITAS";
    private static final String DESPESAS = "DESPESAS";
    /**
     * Slice colours parsed with Color.parseColor. The monthly and period charts add one colour for
     * each non-empty slice, in the same order as the entries, so the two lists stay paired.
     */
    private static final String COR_RECEITA = "#2baf2b";
    private static final String COR_DESPESA = "#e84e40";
    private static final String COR_DESPESA_PAGA = "#ff6d00";
    private static final String COR_SALDO_GERAL = "#0097A7";
    /**
     * Report kinds stored in tipoRelatorio and matched against tipoRelatorioTask.toUpperCase() in
     * DownloadTransacoesTask.
     */
    private static final String MENSAL = "MENSAL";
    private static final String PERIODO = "PERIODO";
    private static final String GERAL = "GERAL";
    private static final String CATEGORIA = "CATEGORIA";

    private List<Transacao> transacaoList;

    private TransacaoRepository transacaoRepository;
    private DatabaseReference mFirebaseRef;
    /**
     * Current report kind. It starts as CATEGORIA, so the first onResume draws the category
     * report. Reloads from onResume, onClick and the swipe gesture all reuse whatever value it
     * holds.
     */
    private String tipoRelatorio = CATEGORIA;
    /**
     * Title format for currentDate, month name and then year, in Portuguese. setUpCalendarAdapter
     * upper-cases its first letter.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMMM 'de' yyyy", local);
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView currentDate;
    /**
     * Built in onCreate with grouping and two fixed decimals. It both formats the labels and
     * parses the digit strings derived from transaction values, so both directions use the same
     * symbols.
     */
    private NumberFormat decimalFormat;
    private InterstitialAdManager adManager;

    /**
     * Date shared by both period fields. settingView writes it into each label and seeds every
     * date picker with it, so either picker opens on the date last chosen in either field.
     */
    private Calendar myCalendar = Calendar.getInstance();

    private int indexColor = 0;

    /**
     * Closes the transaction list if it is showing and restores the report and the filter action.
     * Returns true only when it closed something, so the back and up handlers stop there instead
     * of leaving the screen. Both views stay null until verTransacoes first runs, which makes this
     * return false.
     */
    private boolean checaViewTransacoes() {
        if (view_transacoes != null && view_relatorio != null && view_transacoes.getVisibility() == View.VISIBLE) {
            view_transacoes.setVisibility(View.GONE);
            view_relatorio.setVisibility(View.VISIBLE);
            findViewById(R.id.action_filter).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Loads the transactions grouped by date and by category name on a background thread. It then
     * draws, on the UI thread, the report kind captured when the task was built. Because the kind
     * is copied, a later change to tipoRelatorio does not redirect a task that is already running.
     */
    private class DownloadTransacoesTask extends AsyncTask<Void, Void, Void> {
        private Map<Date, List<Transacao>> dateListMapTask;
        private Map<String, List<Transacao>> groupCategoriaHashMap;

        private final String tipoRelatorioTask;


        public DownloadTransacoesTask(String tipoRelatorioTask) {
            super();
            this.tipoRelatorioTask = tipoRelatorioTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both groupings are loaded whatever the report kind. If the repository throws, the
            // exception is only printed and the failing map stays null. The report methods then
            // hit that null inside their own try blocks, log it and draw an empty chart.
            try {
                dateListMapTask = transacaoRepository.groupDataIntoHashMap();
                groupCategoriaHashMap = transacaoRepository.groupCategoriaHashMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Runs on the UI thread, so the report methods may touch views. GERAL draws
                // nothing. Any unknown kind falls back to the category report.
                switch (tipoRelatorioTask.toUpperCase()) {
                    case MENSAL:
                        setPieReport(dateListMapTask);
                        break;
                    case PERIODO:
                        setReportPeriodo(dateListMapTask);
                        break;
                    case GERAL:
                        break;
                    case CATEGORIA:
                        setPieReportCategoria(groupCategoriaHashMap);
                        break;
                    default:
                        setPieReportCategoria(groupCategoriaHashMap);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a new task; nothing in this screen cancels an earlier one.
     */
    private void fetchFirebaseTransacoes(String tipoRelatorio) {
        new DownloadTransacoesTask(tipoRelatorio).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the transaction list. Only when the list was not showing does the
        // screen leave, after an interstitial if PrefsUtil.checkCountIntersticial with 3 returns
        // true.
        if (checaViewTransacoes()) return;

        if (PrefsUtil.checkCountIntersticial(this, 3)) {
            showInterstitial();
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        // The arrows move cal by one month and reload the current report kind. Any other view sent
        // here, including the two period fields registered in onCreate, returns early without
        // reloading.
        switch (view.getId()) {
            case R.id.previous_month:
                cal.add(Calendar.MONTH, -1);
                break;

            case R.id.next_month:
                cal.add(Calendar.MONTH, 1);
                break;

            default:
                return;
        }
        setUpCalendarAdapter(tipoRelatorio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio);

        // The repository read by DownloadTransacoesTask, built on the base context.
        transacaoRepository = new TransacaoRepository(getBaseContext());


        // ativar seta voltar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        view_somatorio_geral = findViewById(R.id.view_somatorio_geral);
        view_relatorio_categoria = findViewById(R.id.view_relatorio_categoria);


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pulling down hides every chart view and reloads the current report kind. The report
        // method shows its views again when the data arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setVisibilityCharts();
                startSwipeRefreshGetData(tipoRelatorio);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The spinner is on before any data is loaded. startSwipeRefreshGetData turns it off on a
        // timer.
        swipeRefreshLayout.setRefreshing(true);


        // Grouping plus exactly two decimals, with symbols from Util.getCurrentLocale. The
        // currency symbols set below are read from this format.
        decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Util.getCurrentLocale(this)));

        pieChart = findViewById(R.id.pieChart);
        txtTipoRelatorio = findViewById(R.id.txtTipoRelatorio);
        txtPeriodoInicio = findViewById(R.id.txtPeriodoInicio);
        txtPeriodoFim = findViewById(R.id.txtPeriodoFim);
        viewMensal = findViewById(R.id.viewMensal);
        viewPeriodo = findViewById(R.id.viewPeriodo);

        txtReceita = findViewById(R.id.txtReceita);
        txtDespesa = findViewById(R.id.txtDespesa);
        txtDespesasNaoPagas = findViewById(R.id.txtDespesasNaoPagas);
        txtTotalDespesas = findViewById(R.id.txtTotalDespesas);

        TextView txtReceitaSimbolo = findViewById(R.id.txtReceitaSimbolo);
        TextView txtDespesaSimbolo = findViewById(R.id.txtDespesaSimbolo);
        TextView txtDespesaNaoPagasSimbolo = findViewById(R.id.txtDespesaNaoPagasSimbolo);
        TextView txtTotalDespesasSimbolo = findViewById(R.id.txtTotalDespesasSimbolo);

        // getCurrency comes from the format's symbols, so the four prefix labels follow the same
        // locale as the formatted numbers.
        txtReceitaSimbolo.setText(decimalFormat.getCurrency().getSymbol());
        txtDespesaSimbolo.setText(decimalFormat.getCurrency().getSymbol());
        txtDespesaNaoPagasSimbolo.setText(decimalFormat.getCurrency().getSymbol());
        txtTotalDespesasSimbolo.setText(decimalFormat.getCurrency().getSymbol());

        // These clicks reach onClick, whose default branch ignores them. The date pickers actually
        // open from the touch listeners that settingView adds.
        txtPeriodoInicio.setOnClickListener(this);
        txtPeriodoFim.setOnClickListener(this);
        // Only looks up the month arrows and the month label. Their click listeners are attached
        // in onResume.
        initializeUILayout();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transactions_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter callbacks below are all empty, so the transaction list opened from a slice is
     * view-only.
     */
    @Override
    public void onIconClicked(int position, Transacao transacao) {

    }

    @Override
    public void onNothingSelected() {
        // Deselecting a slice only logs.
        Log.i("PieChart", "nothing selected");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up behaves like back: it closes the transaction list first, and otherwise
                // finishes after the interstitial check.
                if (checaViewTransacoes()) return true;

                //força o exibição do intersticial
                if (PrefsUtil.checkCountIntersticial(this, 3)) {
                    showInterstitial();
                }
                finish();
                return true;
            case R.id.action_filter:
                return true;
            // GERAL only records the kind and hides the charts. Nothing is loaded here, and
            // DownloadTransacoesTask draws nothing for this kind on later reloads.
            case R.id.rt_geral:
                setVisibilityCharts();
                tipoRelatorio = GERAL;
                return true;
            // Each report item hides the charts first; the chosen report method shows its own
            // views again once its data arrives.
            case R.id.rt_periodo:
                setVisibilityCharts();
                setRelatorioPeriodo();
                return true;
            case R.id.rt_mensal:
                setVisibilityCharts();
                tipoRelatorio = MENSAL;
                // Monthly goes straight to the task. Period and category go through helpers that
                // also set the title and the period row.
                fetchFirebaseTransacoes(MENSAL);
                return true;
            case R.id.rt_categoria:
                setVisibilityCharts();
                setRelatorioCategoria();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecyclerViewDeleteItemClicked(int position, Transacao transacao) {

    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id, Transacao transacao) {

    }

    @Override
    public void onRecyclerViewLongItemClicked(int position, View view, Transacao transacao) {

    }

    @Override
    public void onRecyclerViewPagamentoItemClicked(int position, Transacao transacao) {

    }

    @Override
    public void onRecyclerViewTouchItemClicked(int position, MotionEvent event, Transacao transacao) {

    }

    @Override
    protected void onResume() {
        // Order matters. The list is closed and the charts hidden before the period fields are
        // wired and relabelled, and only then is the current report reloaded. This reload is also
        // what draws the first report after onCreate.
        super.onResume();
        checaViewTransacoes();
        setVisibilityCharts();
        settingView(txtPeriodoInicio);
        settingView(txtPeriodoFim);

        setPreviousButtonClickEvent();
        setNextButtonClickEvent();
        setUpCalendarAdapter(tipoRelatorio);
    }

    /**
     * On selecting a chart value
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A null entry is ignored. Only a slice whose label upper-cases to DESPESAS, RECEITAS or
        // TOTAL opens a list; any other label does nothing. The category chart removes this
        // listener, so only monthly and period slices reach here.
        if (e == null)
            return;

        PieEntry pieEntry = (PieEntry) e;
        String label = pieEntry.getLabel();

        switch (label.toUpperCase()) {
            case DESPESAS:
                verTransacoes(consolidatedListDespesa);
                break;
            case RECEITAS:
                verTransacoes(consolidatedListReceita);
                break;
            case TOTAL:
                verTransacoes(consolidatedList);
                break;
        }
    }

    /**
     * Builds a styled centre caption. The first 14 characters are enlarged 1.7 times. The middle,
     * from index 14 up to 15 characters before the end, is grey, normal style and 0.8 times size.
     * The last 14 characters are italic in holo blue. The ranges are fixed offsets, so changing
     * the text means recomputing them.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("Despesas\ndeveloped by Example Studio.");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 14, s.length(), 0);
        return s;
    }

    private void initializeUILayout() {
        previousButton = findViewById(R.id.previous_month);
        nextButton = findViewById(R.id.next_month);
        currentDate = findViewById(R.id.display_current_date);
    }

    private void setNextButtonClickEvent() {
        nextButton.setOnClickListener(this);
    }

    private void setPreviousButtonClickEvent() {
        previousButton.setOnClickListener(this);
    }

    /**
     * Reloads the given report kind and writes cal's month as the title. The first letter is
     * upper-cased because Java's pt-BR month names are lower case, and the isEmpty check keeps
     * substring from failing on an empty result.
     */
    private void setUpCalendarAdapter(String tipoRelatorio) {

        startSwipeRefreshGetData(tipoRelatorio);
        String dateString = formatter.format(cal.getTime());
        if (!dateString.isEmpty())
            dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
        currentDate.setText(dateString);
    }

    /**
     * Hides the report rows, the title and the chart. Each report method makes its own views
     * visible again when it finishes, so a blank area while loading is expected.
     */
    private void setVisibilityCharts() {

        viewMensal.setVisibility(View.GONE);
        viewPeriodo.setVisibility(View.GONE);
        txtTipoRelatorio.setVisibility(View.GONE);

        pieChart.setVisibility(View.GONE);
    }

    /**
     * Category report: shows its title, hides the period row, stores the kind and reloads.
     */
    private void setRelatorioCategoria() {
        txtTipoRelatorio.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setText(R.string.relatorio_por_categoria);
        tipoRelatorio = CATEGORIA;
        viewPeriodo.setVisibility(View.GONE);
        startSwipeRefreshGetData(CATEGORIA);
    }

    /**
     * Period report: shows the date-range row so its two fields can be used, stores the kind and
     * reloads. setReportPeriodo reads the range back from those fields.
     */
    private void setRelatorioPeriodo() {
        txtTipoRelatorio.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setText(R.string.relatorio_por_periodo);
        tipoRelatorio = PERIODO;
        viewPeriodo.setVisibility(View.VISIBLE);
        startSwipeRefreshGetData(PERIODO);
    }

    /**
     * Monta o relatório do mês selecionado a partir do Map com todas as transações.
     *
     * @param dateListMap - HasMap com todas as trancações
     *                    ( dateListMap )
     */
    private void setPieReport(Map<Date, List<Transacao>> dateListMap) {

        // Stores the kind so that reloads from onClick, onResume or a swipe redraw the monthly
        // report.
        tipoRelatorio = MENSAL;

        view_somatorio_geral.setVisibility(View.VISIBLE);
        view_relatorio_categoria.setVisibility(View.GONE);

        // yyyy-MM compares the year and the month together, so the same month in another year is
        // left out.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM", local);
        DateFormat monthFormat = new SimpleDateFormat("MMMM", local);
        String year = yearFormat.format(cal.getTime());
        String month = monthFormat.format(cal.getTime());

        if (!month.isEmpty()) {
            month = month.substring(0, 1).toUpperCase() + month.substring(1);
        }

        consolidatedList = new ArrayList<>();
        consolidatedListReceita = new ArrayList<>();
        consolidatedListDespesa = new ArrayList<>();

        double total = 0;
        double totalDespesaPaga = 0;
        double totalDespesaNaoPaga = 0;
        double totalReceitas = 0;

        ArrayList<PieEntry> pieEntryArrayList = new ArrayList<>();

        float quantidadeDespesas = 0;
        float quantidadeDespesasPagas = 0;
        float quantidadeReceitas = 0;
        float quantidadeDespesasTotal = 0;

        //todas as transacoes em um pie somente

        try {
            // Walks every date key. Each key in cal's month adds one DateItem header to
            // consolidatedList, followed by that day's rows. The order follows the map's key
            // iteration; this code does not sort it.
            for (Iterator it = dateListMap.keySet().iterator(); it.hasNext(); ) {

                Date key = (Date) it.next();
                if (yearFormat.format(key).equalsIgnoreCase(year)) {

                    DateItem dateItem = new DateItem();
                    dateItem.setDate(String.valueOf(key));
                    consolidatedList.add(dateItem);

                    for (Transacao transacao : dateListMap.get(key)) {

                        GeneralItem generalItem = new GeneralItem();

                        // Strips every non-digit and divides by 100, so the stored value is read
                        // as cents: a value shown as 1.234,56 becomes 123456 and then 1234.56. The
                        // result is formatted and parsed back with the same format before it is
                        // summed.
                        String aux = transacao.getValor().replaceAll("\\D+", "");
                        String valor = decimalFormat.format(decimalFormat.parse(aux).doubleValue() / 100);

                        // Only a type equal to despesa, in any letter case, counts as an expense;
                        // every other type counts as income.
                        if (transacao.getTipo().equalsIgnoreCase("despesa")) {

                            quantidadeDespesas++;
                            // This sum takes every expense, paid or not. The unpaid figure is
                            // derived later by subtracting the paid sum from it.
                            totalDespesaNaoPaga += decimalFormat.parse(valor).doubleValue();

                            // A paid expense is counted both above and here, so the paid figures
                            // are a subset of the expense figures.
                            if (transacao.getFlagPagamento() == 1) {
                                quantidadeDespesasPagas++;
                                totalDespesaPaga += decimalFormat.parse(valor).doubleValue();
                            }
                            generalItem.setModelTransacao(transacao);
                            // The day's header goes in once, before its first transaction in each list.
                            if (!consolidatedListDespesa.contains(dateItem))
                                consolidatedListDespesa.add(dateItem);
                            consolidatedListDespesa.add(generalItem);
                        } else {
                            quantidadeReceitas++;
                            totalReceitas += decimalFormat.parse(valor).doubleValue();
                            generalItem.setModelTransacao(transacao);
                            if (!consolidatedListReceita.contains(dateItem))
                                consolidatedListReceita.add(dateItem);
                            consolidatedListReceita.add(generalItem);
                        }
                        consolidatedList.add(generalItem);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPieReport");
        }

        ArrayList<Integer> colors = new ArrayList<>();

        // Slices hold transaction counts, not money, and each slice is added only when its count
        // is non-zero, which keeps entries and colours paired. Example: 2 incomes and 3 expenses,
        // 1 of them paid, give slices of 2, 3 and 1, plus a record slice of 5.
        if (quantidadeReceitas > 0) {
            pieEntryArrayList.add(new PieEntry(quantidadeReceitas, getString(R.string.receitas_relatorio)));
            colors.add(Color.parseColor(COR_RECEITA));
        }
        if (quantidadeDespesas > 0) {
            pieEntryArrayList.add(new PieEntry(quantidadeDespesas, getString(R.string.despesas_relatorio)));
            colors.add(Color.parseColor(COR_DESPESA));
        }
        if (quantidadeDespesasPagas > 0) {
            pieEntryArrayList.add(new PieEntry(quantidadeDespesasPagas, getString(R.string.despesas_pagas_relatorio)));
            colors.add(Color.parseColor(COR_DESPESA_PAGA));
        }

        // Paid expenses are already inside quantidadeDespesas, so the record slice is incomes plus
        // expenses only.
        quantidadeDespesasTotal = quantidadeReceitas + quantidadeDespesas;
        if (quantidadeDespesasTotal > 0) {
            pieEntryArrayList.add(new PieEntry(quantidadeDespesasTotal, getString(R.string.registros_relatorio)));
            colors.add(Color.parseColor(COR_SALDO_GERAL));
        }

        // Labels show the income sum, the paid expense sum, the unpaid amount (all expenses minus
        // paid) and the balance (income minus paid expenses). Example: income 500 and expenses of
        // 300, of which 120 paid, show 500, 120, 180 and 380.
        txtReceita.setText(decimalFormat.format(totalReceitas));
        txtDespesa.setText(decimalFormat.format(totalDespesaPaga));
        txtDespesasNaoPagas.setText(decimalFormat.format(totalDespesaNaoPaga - totalDespesaPaga));

        total = totalReceitas - totalDespesaPaga;
        txtTotalDespesas.setText(decimalFormat.format(total));

        PieDataSet pieDataSet = new PieDataSet(pieEntryArrayList, "");
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setColors(colors);

        pieDataSet.setDrawIcons(false);

        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        PieData pieData = new PieData(pieDataSet);
        // QuantidadeValueFormatter renders the slice values, which are counts in this report.
        pieData.setValueFormatter(new QuantidadeValueFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.DKGRAY);

        viewMensal.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setVisibility(View.VISIBLE);
        pieChart.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setText(R.string.relatorio_mensal);
        pieChart.getDescription().setEnabled(false);
        // The legend set up above is then switched off; the entry labels on the slices carry the
        // names.
        pieChart.getLegend().setEnabled(false);

        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(48f);
        pieChart.setTransparentCircleRadius(53f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // Taps go to onValueSelected, which opens the lists built above.
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setDrawHoleEnabled(true);

        // The centre shows the month name when any date header was added, and the no-transactions
        // string otherwise.
        if (consolidatedList.size() > 0)
            pieChart.setCenterText(month);
        else
            pieChart.setCenterText(getString(R.string.sem_transacoes));

        pieChart.setData(pieData);
        // Animates the Y axis over 1400 ms; invalidate forces a redraw with the new data.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * Category report for cal's month. It first sums every expense of the month, then builds one
     * CategoriaItem per category with its share of that sum. It sorts the items largest first,
     * colours them from the category palette and shows them both as pie slices and as a list.
     * Income only affects the totals.
     */
    private void setPieReportCategoria(Map<String, List<Transacao>> groupCategoriaHashMap) {

        indexColor = 0;
        tipoRelatorio = CATEGORIA;
        view_somatorio_geral.setVisibility(View.GONE);
        view_relatorio_categoria.setVisibility(View.VISIBLE);

        // The category list lives in view_relatorio_categoria, made visible above; the summary
        // block is hidden for this report.
        RecyclerView recyclerViewRelCategoria = findViewById(R.id.recyclerViewRelCategoria);
        recyclerViewRelCategoria.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RelatorioActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewRelCategoria.setLayoutManager(linearLayoutManager);

        recyclerViewRelCategoria.setHasFixedSize(true);
        recyclerViewRelCategoria.setItemAnimator(new DefaultItemAnimator());

        consolidatedList = new ArrayList<>();
        consolidatedListReceita = new ArrayList<>();
        consolidatedListDespesa = new ArrayList<>();

        double total = 0;
        double totalDespesaPaga = 0;
        double totalDespesaNaoPaga = 0;
        double totalReceitas = 0;
        double totalMes = 0;

        float quantidadeDespesasPagas = 0;

        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM", local);
        DateFormat monthFormat = new SimpleDateFormat("MMMM", local);
        String year = yearFormat.format(cal.getTime());
        String month = monthFormat.format(cal.getTime());

        if (!month.isEmpty()) {
            month = month.substring(0, 1).toUpperCase() + month.substring(1);
        }

        // Needs a signed-in user. The uid selects whose categories are loaded to map category
        // names to ids.
        String idUser = FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<Categoria> categoriaList = Categoria.getCategoriasList(idUser);

        try {
            // First pass: totalMes becomes the sum of every expense in cal's month across all
            // categories. It is the denominator for each category's percentage, so it must be
            // complete before the second pass starts.
            for (Iterator it = groupCategoriaHashMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                List<Transacao> transacoes = groupCategoriaHashMap.get(key);
                for (Transacao transacao : transacoes) {
                    Date dateCheck = DateTimeUtils.convertToDate(transacao.getData());
                    if (yearFormat.format(dateCheck).equalsIgnoreCase(year)) {
                        if (transacao.getTipo().equalsIgnoreCase("despesa")) {
                            // Same cents rule as elsewhere: digits only, divided by 100.
                            String aux = transacao.getValor().replaceAll("\\D+", "");
                            totalMes += decimalFormat.parse(aux).doubleValue() / 100;
                        }
                    }
                }
            }
            // Second pass: one CategoriaItem per category key. An item enters consolidatedList
            // only at its first expense in the month, so a category with only income, or with
            // nothing in the month, gets no slice and no list row.
            for (Iterator it = groupCategoriaHashMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();

                CategoriaItem categoriaItem = new CategoriaItem();
                categoriaItem.setNomeCategoria(key);
                // Looks up the id by matching the name against the signed-in user's category list.
                int idCat = Categoria.getIdCategoriaPorNome(key, categoriaList);
                categoriaItem.setIdCategoria(idCat);

                int contadorItensCat = 0;
                // The paid count is kept per category as well.
                quantidadeDespesasPagas = 0;
                for (Transacao transacao : groupCategoriaHashMap.get(key)) {

                    Date dateCheck = DateTimeUtils.convertToDate(transacao.getData());
                    if (yearFormat.format(dateCheck).equalsIgnoreCase(year)) {
                        if (transacao.getTipo().equalsIgnoreCase("despesa")) {
                            GeneralItem generalItem = new GeneralItem();
                            String aux = transacao.getValor().replaceAll("\\D+", "");
                            String valor = decimalFormat.format(decimalFormat.parse(aux).doubleValue() / 100);
                            if (transacao.getTipo().equalsIgnoreCase("despesa")) {
                                totalDespesaNaoPaga += decimalFormat.parse(valor).doubleValue();

                                if (transacao.getFlagPagamento() == 1) {
                                    quantidadeDespesasPagas++;
                                    totalDespesaPaga += decimalFormat.parse(valor).doubleValue();
                                }
                                generalItem.setModelTransacao(transacao);
                                consolidatedListDespesa.add(categoriaItem);
                                consolidatedListDespesa.add(generalItem);
                            } else {
                                totalReceitas += decimalFormat.parse(valor).doubleValue();
                                generalItem.setModelTransacao(transacao);
                                consolidatedListReceita.add(categoriaItem);
                                consolidatedListReceita.add(generalItem);
                            }

                            // For a category with one expense of 50, in a month whose expenses
                            // total 200, the item gets a value of 50 and 25 percent.
                            categoriaItem.setValorTotal(decimalFormat.parse(valor).doubleValue());
                            categoriaItem.setPorcentagem((categoriaItem.getValorTotal() * 100) / totalMes);
                            //cor definida abaixo
                            categoriaItem.setTipo(transacao.getTipo());
                            // The paid count and the item count are rewritten after every expense,
                            // so the item ends with this category's final counts for the month.
                            categoriaItem.setQuantidadePaga((int) quantidadeDespesasPagas);

                            contadorItensCat += 1;
                            categoriaItem.setQuantidadeTotal(contadorItensCat);

                            // contains stops the item from being added once per expense; the same
                            // object keeps being updated in place afterwards.
                            if (!consolidatedList.contains(categoriaItem))
                                consolidatedList.add(categoriaItem);
                        } else {
                            // receitas do mês entram só no total de receitas
                            GeneralItem generalItem = new GeneralItem();
                            String aux = transacao.getValor().replaceAll("\\D+", "");
                            String valor = decimalFormat.format(decimalFormat.parse(aux).doubleValue() / 100);
                            totalReceitas += decimalFormat.parse(valor).doubleValue();
                            generalItem.setModelTransacao(transacao);
                            consolidatedListReceita.add(categoriaItem);
                            consolidatedListReceita.add(generalItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPieReportCategoria");
        }

        // Same label rules as the monthly report: unpaid is all expenses minus paid, and the
        // balance is income minus paid expenses.
        txtReceita.setText(decimalFormat.format(totalReceitas));
        txtDespesa.setText(decimalFormat.format(totalDespesaPaga));
        txtDespesasNaoPagas.setText(decimalFormat.format(totalDespesaNaoPaga - totalDespesaPaga));
        total = totalReceitas - totalDespesaPaga;
        txtTotalDespesas.setText(decimalFormat.format(total));

        // Largest percentage first, so the first palette colours go to the biggest categories. The
        // casts hold because this method adds only CategoriaItem objects to consolidatedList.
        Collections.sort(consolidatedList, new Comparator() {
            public int compare(Object o1, Object o2) {
                CategoriaItem t1 = (CategoriaItem) o1;
                CategoriaItem t2 = (CategoriaItem) o2;
                return (t1.getPorcentagem() > t2.getPorcentagem() ? -1 : (t1.getPorcentagem() < t2.getPorcentagem() ? 1 : 0));
            }
        });


        List<Integer> colors = new ArrayList<>();
        // Colours are assigned by position after sorting. Each slice's value is its percentage,
        // with an empty label.
        int[] arrayColors = Categoria.getColorArray(this);
        int indice = 0;
        for (ListItem listItem : consolidatedList) {
            CategoriaItem categoriaItem = (CategoriaItem) listItem;
            if (categoriaItem != null) {
                categoriaItem.setCor(arrayColors[indice]);
                colors.add(categoriaItem.getCor());
                pieEntries.add(new PieEntry((float) categoriaItem.getPorcentagem(), ""));
                indice++;
            }
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setColors(colors);

        // The list adapter gets the sorted items, so list rows and pie slices share order and
        // colour.
        RecyclerView.Adapter adapter = new RelatorioCategoriaRecyclerViewAdapter(consolidatedList, RelatorioActivity.this);
        recyclerViewRelCategoria.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerViewRelCategoria.invalidate();

        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        PieData pieData = new PieData(pieDataSet);
        // VazioValueFormatter replaces the count formatter for these percentage slices.
        pieData.setValueFormatter(new VazioValueFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.DKGRAY);

        viewMensal.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setVisibility(View.VISIBLE);
        pieChart.setVisibility(View.VISIBLE);
        txtTipoRelatorio.setText(R.string.relatorio_por_categoria);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(48f);
        pieChart.setTransparentCircleRadius(53f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        // Slice taps are turned off for this report by removing the listener, so onValueSelected
        // never opens the category lists.
        pieChart.setClickable(false);
        pieChart.setOnChartValueSelectedListener(null);
        pieChart.setDrawHoleEnabled(true);

        // Here consolidatedList holds only categories with an expense in the month, so a month
        // with income alone shows the no-transactions text.
        if (consolidatedList.size() > 0)
            pieChart.setCenterText(month);
        else
            pieChart.setCenterText(getString(R.string.sem_transacoes));

        pieChart.setData(pieData);

        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.invalidate();

    }

    /**
     * Period report over the range typed into txtPeriodoInicio and txtPeriodoFim, inclusive at
     * both ends, across all date keys regardless of cal. Counts, totals and the tap lists follow
     * the monthly report's rules. This method does not set tipoRelatorio; setRelatorioPeriodo does
     * that before loading.
     */
    private void setReportPeriodo(Map<Date, List<Transacao>> dateListMap) {

        view_somatorio_geral.setVisibility(View.VISIBLE);
        view_relatorio_categoria.setVisibility(View.GONE);

        consolidatedListReceita = new ArrayList<>();
        consolidatedListDespesa = new ArrayList<>();
        consolidatedList = new ArrayList<>();

        double totalDespesaPaga = 0;
        double totalDespesaNaoPaga = 0;
        double totalReceitas = 0;

        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        float quantidadeDespesas = 0;
        float quantidadeDespesasPagas = 0;
        float quantidadeReceitas = 0;
        float quantidadeDespesasTotal = 0;

        // The bounds are rebuilt from the two labels for every transaction. They are moved one day
        // outward so that the strict after/before test still includes both end days.
        Calendar calInicial = Calendar.getInstance();

        //Calendar final data
        Calendar calFinal = Calendar.getInstance();

        try {
            for (Iterator it = dateListMap.keySet().iterator(); it.hasNext(); ) {

                Date key = (Date) it.next();
                DateItem dateItem = new DateItem();
                dateItem.setDate(String.valueOf(key));
                for (Transacao transacao : dateListMap.get(key)) {
                    GeneralItem generalItem = new GeneralItem();
                    Date dateCheck = DateTimeUtils.convertToDate(transacao.getData());
                    // Example, with dates at the same time of day: a range from day 10 to day 12
                    // gives bounds on days 9 and 13, so a transaction on day 12 passes and one on
                    // day 13 does not. The labels parsed here are the ones written by updateLabel.
                    calInicial.setTime(DateTimeUtils.convertToDate(txtPeriodoInicio.getText().toString()));
                    calInicial.add(Calendar.DAY_OF_MONTH, -1);
                    calFinal.setTime(DateTimeUtils.convertToDate(txtPeriodoFim.getText().toString()));
                    calFinal.add(Calendar.DAY_OF_MONTH, 1);
                    if (dateCheck.after(calInicial.getTime()) && dateCheck.before(calFinal.getTime())) {
                        // The day's header goes in once, only for a day with a transaction in range.
                        if (!consolidatedList.contains(dateItem))
                            consolidatedList.add(dateItem);
                        String aux = transacao.getValor().replaceAll("\\D+", "");
                        String valor = decimalFormat.format(decimalFormat.parse(aux).doubleValue() / 100);

                        if (transacao.getTipo().equalsIgnoreCase("despesa")) {

                            quantidadeDespesas++;
                            totalDespesaNaoPaga += decimalFormat.parse(valor).doubleValue();

                            if (transacao.getFlagPagamento() == 1) {
                                quantidadeDespesasPagas++;
                                totalDespesaPaga += decimalFormat.parse(valor).doubleValue();
                            }
                            generalItem.setModelTransacao(transacao);
                            if (!consolidatedListDespesa.contains(dateItem))
                                consolidatedListDespesa.add(dateItem);
                            consolidatedListDespesa.add(generalItem);

                        } else {
                            quantidadeReceitas++;
                            totalReceitas += decimalFormat.parse(valor).doubleValue();
                            generalItem.setModelTransacao(transacao);
                            if (!consolidatedListReceita.contains(dateItem))
                                consolidatedListReceita.add(dateItem);
                            consolidatedListReceita.add(generalItem);
                        }
                        consolidatedList.add(generalItem);
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure ends the scan early; the chart is drawn from what was gathered
            // before it.
            Log.d(TAG, "setReportPeriodo");
        }


        // Same slice rules as the monthly report: counts only, non-zero slices only, and a record
        // slice of incomes plus expenses.
        ArrayList<Integer> colors = new ArrayList<>();

        if (quantidadeReceitas > 0) {
            pieEntries.add(new PieEntry(quantidadeReceitas, getString(R.string.receitas_relatorio)));
            colors.add(Color.parseColor(COR_RECEITA));
        }

        if (quantidadeDespesas > 0) {
            pieEntries.add(new PieEntry(quantidadeDespesas, getString(R.string.despesas_relatorio)));
            colors.add(Color.parseColor(COR_DESPESA));
        }

        if (quantidadeDespesasPagas > 0) {
            pieEntries.add(new PieEntry(quantidadeDespesasPagas, getString(R.string.despesas_pagas_relatorio)));
            colors.add(Color.parseColor(COR_DESPESA_PAGA));
        }

        quantidadeDespesasTotal = quantidadeReceitas + quantidadeDespesas;
        if (quantidadeDespesasTotal > 0) {
            pieEntries.add(new PieEntry(quantidadeDespesasTotal, getString(R.string.registros_relatorio)));
            colors.add(Color.parseColor(COR_SALDO_GERAL));
        }

        txtReceita.setText(decimalFormat.format(totalReceitas));
        txtDespesa.setText(decimalFormat.format(totalDespesaPaga));
        txtDespesasNaoPagas.setText(decimalFormat.format((totalDespesaNaoPaga) - totalDespesaPaga));
        txtTotalDespesas.setText(decimalFormat.format(totalReceitas - totalDespesaPaga));

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setColors(colors);

        pieDataSet.setDrawIcons(false);

        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new QuantidadeValueFormatter());
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(Color.DKGRAY);

        pieChart.setVisibility(View.VISIBLE);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(48f);
        pieChart.setTransparentCircleRadius(53f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        // set listeners
        pieChart.setOnChartValueSelectedListener(this);
        pieChart.setDrawHoleEnabled(true);

        // When any day fell inside the range, the centre shows the range as typed, each end after
        // the de and ate strings.
        if (consolidatedList.size() > 0)
            pieChart.setCenterText(getString(R.string.de) + txtPeriodoInicio.getText().toString() + "\n" + getString(R.string.ate) + txtPeriodoFim.getText().toString());
        else
            pieChart.setCenterText(getString(R.string.sem_transacoes));

        pieChart.setData(pieData);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * Replaces the report with a list of the given headers and rows and hides the filter action;
     * checaViewTransacoes undoes this. The two view fields are looked up here, which is what makes
     * them non-null for checaViewTransacoes.
     */
    private void verTransacoes(ArrayList<ListItem> relaorioSelected) {
        RecyclerView recyclerView;
        ImageView bgTransacoes;
        TransacaoRecyclerViewAdapter adapter;
        LinearLayoutManager linearLayoutManager;
        bgTransacoes = findViewById(R.id.bg_transacoes);
        recyclerView = findViewById(R.id.recyclerview);
        view_transacoes = findViewById(R.id.view_transacoes);
        view_relatorio = findViewById(R.id.view_relatorio);

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(RelatorioActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new adapter is built on each tap. The next report run assigns new lists to the fields,
        // so it does not change a list already on screen.
        adapter = new TransacaoRecyclerViewAdapter(relaorioSelected, RelatorioActivity.this);
        view_transacoes.setVisibility(View.VISIBLE);
        view_relatorio.setVisibility(View.GONE);
        findViewById(R.id.action_filter).setVisibility(View.INVISIBLE);
        bgTransacoes.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(RelatorioActivity.this);
        // The empty-state callback does nothing.
        adapter.setEmptyRecyclerViewVisibility(isEmpty -> { });
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Shows the spinner and starts a task, then hides the spinner 3000 ms later on the main
     * thread, whether or not the task has finished. The spinner and the task are not linked.
     */
    private void startSwipeRefreshGetData(String tipoRelatorio) {
        swipeRefreshLayout.setRefreshing(true);

        transacaoList = new ArrayList<>();
        fetchFirebaseTransacoes(tipoRelatorio);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler already runs on the main looper, so runOnUiThread runs this body at
                // once.
                RelatorioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Hides the soft keyboard from whichever view has focus. With no focused view there is no
     * window token, so it does nothing.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes myCalendar into the field as dd/MM/yy in the device locale. setReportPeriodo later
     * parses these labels through DateTimeUtils.convertToDate.
     */
    private void updateLabel(View v) {

        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        TextView textView = (TextView) v;
        textView.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Turns a text field into a date button: a touch opens a picker seeded from myCalendar, and a
     * chosen date is stored, written into the field and triggers the period report. It runs on
     * every onResume, so both fields are relabelled with myCalendar's date each time.
     */
    private void settingView(final View v) {

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Setting only year, month and day keeps myCalendar's time of day.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(v);
                // Picking a date switches the screen to the period report, even if another report
                // was showing.
                setRelatorioPeriodo();
            }
        };

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens a dialog, so one touch opens one picker. Returning false
                // leaves the event for other handlers.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    new DatePickerDialog(RelatorioActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                return false;
            }
        });
        // Not focusable, so tapping the field never brings up the keyboard for typing.
        v.setFocusable(false);

        updateLabel(v);

        hideKeyboard();
    }


    /**
     * Loads an interstitial with the unit id from resources; showInterstitial uses this manager
     * later.
     */
    private void setInterstitialAd() {
        adManager = new InterstitialAdManager();
        adManager.loadAd(this, getString(R.string.intersticial_ad_bloco_id));
    }

    /**
     * Does nothing while the manager is null, which is how the first callback in
     * statusAdsPurchased turns interstitials off.
     */
    private void showInterstitial() {
        if (adManager != null) {
            adManager.showAd(this);
        }
    }

    /**
     * checkPurchasedItems runs one of two callbacks. The first drops the manager and calls
     * hideAdmob; the second loads the interstitial and calls showAdmob.
     */
    private void statusAdsPurchased() {
        checkPurchasedItems(() -> {
            adManager = null;
            hideAdmob();
        }, () -> {
            setInterstitialAd();
            showAdmob(this);
        });
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the ad state is checked again each time the screen comes back.
        super.onStart();
        statusAdsPurchased();
    }
}
