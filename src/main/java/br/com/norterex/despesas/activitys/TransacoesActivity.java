/*
 * Shows one calendar month of transactions from the local Room repository as date headers followed
 * by their rows, with the month's total in a footer. The shared Calendar field picks the month;
 * changing it, resuming, pulling to refresh or finishing a delete or payment change all run
 * DownloadTransacoesTask. That task groups and filters rows and sums them on a worker thread, then
 * builds a new adapter on the UI thread. Deletes and payment toggles write to the Firebase
 * "transacoes" node and to the repository before reloading. The floating button opens a
 * receita/despesa menu whose sheet animation launches the entry form, and results return through
 * onActivityResult.
 */
package br.com.norterex.despesas.activitys;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.norterex.despesas.App;
import br.com.norterex.despesas.R;
import br.com.norterex.despesas.adapters.TransacaoRecyclerViewAdapter;
import br.com.norterex.despesas.helper.InterstitialAdManager;
import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.room.repository.TransacaoRepository;
import br.com.norterex.despesas.utils.PrefsUtil;
import br.com.norterex.despesas.utils.Util;

import com.github.fabtransitionactivity.SheetLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransacoesActivity extends BaseActivity implements
        SheetLayout.OnFabAnimationEndListener,
        TransacaoRecyclerViewAdapter.OnRecyclerViewItemClickListener,
        TransacaoRecyclerViewAdapter.OnRecyclerViewEmptyViewVisibility,
        View.OnClickListener {
    /**
     * Request code for the new-entry form launched from onFabAnimationEnd; editing an existing row
     * uses the literal 1234 instead, and onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private SearchView searchView;

    private TextView txt_receita;
    private TextView txt_despesa;
    private FloatingActionButton fab_receita;
    private FloatingActionButton fab_despesa;
    private FloatingActionButton mFab;
    /**
     * Set to "receita" or "despesa" in onClick just before the sheet expands, read in
     * onFabAnimationEnd to tell the form which kind to create, and reset to empty when that form
     * returns.
     */
    private String tipoTransacao = "";
    private SheetLayout mSheetLayout;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mlayoutTotal;
    private TextView mlabelTotal;
    private TextView mTotal;
    private ImageView emptyRecyclerView;

    /**
     * Obtained just before each Firebase write and set back to null right after, so it is only
     * non-null during a delete or payment update; deletaTranscaoKey dereferences it.
     */
    private DatabaseReference mFirebaseRef;
    /**
     * Replaced by a new instance on every reload in onPostExecute and null until the first load
     * finishes, which is why several callers check it before use.
     */
    private TransacaoRecyclerViewAdapter mTransacaoAdapter;
    private ChildEventListener childEventListener;
    /**
     * Non-null only while multi-selection mode is showing; onDestroyActionMode resets it so the
     * next selection starts a fresh mode.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private InterstitialAdManager adManager;
    /**
     * Time of the last ACTION_DOWN on a row, used by onRecyclerViewTouchItemClicked to tell a long
     * press from a tap.
     */
    private long touchDownTime;

    private Animation fab_open;
    private Animation fab_close;
    private Animation rotate_forward;
    private Animation rotate_backward;
    /**
     * True while the receita/despesa mini buttons are shown; only animateFAB flips it, and back,
     * scrolling and form results consult it.
     */
    private Boolean isFabOpen = false;

    private ImageView previousButton, nextButton;
    private TextView currentDate;

    /**
     * Portuguese (Brazil) locale, used for the month title and the year-month comparison in
     * setListMensal.
     */
    private Locale local = new Locale("pt", "BR");
    /**
     * The month currently displayed; it starts at the current time and the previous and next
     * buttons shift it by one month.
     */
    private Calendar cal = Calendar.getInstance(local);

    private TransacaoRepository transacaoRepository;

    /**
     * Atualiza o valor total da lista
     */
    private void atualizaValorTotal() {
        if (mTransacaoAdapter != null) {
            // Posted to the main looper so the view update runs on the UI thread; the one-second
            // delay means the footer shows whatever total the adapter reports at that moment, for
            // example after filterList has run.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setValorTotalTransacoes(mTransacaoAdapter.getValorTotal());
                }
            }, 1000);
        }
    }

    private void deletaTranscaoKey(String dbKey) {
        try {

            // An empty key skips both stores; a null key throws on isEmpty and is handled by the
            // catch below, so nothing is removed either.
            if (!dbKey.isEmpty()) {
                // remove o item do firebase
                mFirebaseRef.child("/transacoes/").child(dbKey).getRef().removeValue();

                // remove o item do sql do Android e também da model
                Transacao transacao = this.transacaoRepository.findByKey(dbKey);
                this.transacaoRepository.delete(transacao);
            }
        } catch (Exception ex) {
            // Failures are only logged, so callers still show their success toast and reload the
            // list.
            Log.d("TransacoesActivity", "deletaTranscaoKey: " + ex.getMessage());
        }
    }

    /**
     * Deleta as transações selecionadas no RecyclerView
     */
    private void deletarTransacoes() {
        // Reset the position where animation starts
        mTransacaoAdapter.resetAnimationIndex();
        // Positions are removed from last to first: if they are in ascending order, for example
        // selected rows 2 and 5, removing 5 first leaves 2 valid, whereas removing 2 first would
        // shift the other row to 4.
        List<Integer> selectedPositions = mTransacaoAdapter.getSelectedItems();
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            // Remove the selected item from the list
            mTransacaoAdapter.removeData(selectedPositions.get(i));
        }
        // Must be set before deletaTranscaoKey runs, because that method dereferences it for the
        // Firebase delete.
        mFirebaseRef = App.getInstance().getFirebaseInstance().getReference();
        // Here the map's keys are used as transaction keys; deletarTransacoesComParcelas uses the
        // same map's values instead.
        Map<String, String> listKeySelected = mTransacaoAdapter.getSelectedItemsKey();

        for (String key : listKeySelected.keySet()) {
            deletaTranscaoKey(key);
        }
        // The singular message is used only when exactly one key was selected; any other count
        // uses the plural.
        String toastDeletarRegistro = getString(listKeySelected.size() == 1 ? R.string.transacao_deletada_sucesso : R.string.transacoes_deletadas_sucesso);
        Util.showToast(TransacoesActivity.this, toastDeletarRegistro);
        mFirebaseRef = null;
        // The footer is hidden until the reload's onPostExecute shows the new total.
        mlayoutTotal.setVisibility(View.GONE);
        startSwipeRefreshGetData();
    }

    /**
     * Deleta todas as parcelas das transações parceladas selecionadas
     */
    private void deletarTransacoesComParcelas() {
        // Reset the position where animation starts
        mTransacaoAdapter.resetAnimationIndex();
        List<Integer> selectedPositions = mTransacaoAdapter.getSelectedItems();
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            // Remove the selected item from the list
            mTransacaoAdapter.removeData(selectedPositions.get(i));
        }
        mFirebaseRef = App.getInstance().getFirebaseInstance().getReference();
        Map<String, String> listKeySelected = mTransacaoAdapter.getSelectedItemsKey();
        List<Transacao> listT;
        int cont = 0;
        // Each value is treated as an installment group id, and every row loadByIdParcela returns
        // for it is deleted by its own key; cont counts those deletions.
        for (String key : listKeySelected.values()) {
            listT = transacaoRepository.loadByIdParcela(key);
            for (Transacao t : listT) {
                {
                    deletaTranscaoKey(t.getKey());
                    cont++;
                }
            }
        }
        // Singular only when one item was selected and at most one row was deleted; selecting one
        // installment of a purchase split into three deletes three rows and shows the plural
        // message.
        String toastDeletarRegistro = getString(listKeySelected.size() == 1 && cont <= 1 ? R.string.transacao_deletada_sucesso : R.string.transacoes_deletadas_sucesso);
        Util.showToast(TransacoesActivity.this, toastDeletarRegistro);
        mFirebaseRef = null;
        mlayoutTotal.setVisibility(View.GONE);
        startSwipeRefreshGetData();
    }

    /**
     * Enable actionmode apos selecionar um item no RecyclerView
     * @param position
     * @param transacao
     */
    private void enableActionMode(int position, Transacao transacao) {
        // The action mode is started only on the first selection; later selections reuse it and
        // just toggle the row.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position, transacao);
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            // The keyboard is dismissed through the focused view's window token, so nothing
            // happens when no view has focus.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Inicializa os botões de navegação entre os meses */
    private void initializeUILayout() {
        previousButton = findViewById(R.id.previous_month);
        nextButton = findViewById(R.id.next_month);
        currentDate = findViewById(R.id.display_current_date);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void setInterstitialAd() {
        adManager = new InterstitialAdManager();
        adManager.loadAd(this, getString(R.string.intersticial_ad_bloco_id));
    }

    /**
     * Passa o {@link Map} para uma {@link List} de {@link ListItem}
     * @param map
     * @return {@link ListItem}
     */
    private ArrayList<ListItem> setListMensal(Map<Date, List<Transacao>> map) {
        ArrayList<ListItem> list = new ArrayList<>();
        // Only year and month are compared, so every group date falling anywhere in the displayed
        // month matches the same "yyyy-MM" string from cal.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", local);

        String yearMonth = simpleDateFormat.format(cal.getTime());
        try {
            List<Transacao> mList;
            // Groups are emitted in the map's own key iteration order; each matching group adds
            // one DateItem header followed by one GeneralItem per transaction.
            for (Date key : map.keySet()) {
                if (simpleDateFormat.format(key).equalsIgnoreCase(yearMonth)) {
                    DateItem oldTimeItem = new DateItem();
                    // The header stores the Date's toString text, not a formatted date.
                    oldTimeItem.setDate(String.valueOf(key));
                    list.add(oldTimeItem);
                    mList = map.get(key);
                    for (Transacao t : mList) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setModelTransacao(t);
                        list.add(generalItem);
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the items added so far are still returned, so the screen may show a
            // partial month.
            Log.d("TransacoesActivity", "setListMensal: " + e.getMessage());
        }
        return list;
    }

    private void setUpCalendarAdapter() {
        startSwipeRefreshGetData();

        // Produces the month name and year in Portuguese; the first letter is upper-cased below
        // because the month name comes out in lower case.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM 'de' yyyy", local);
        String dateTxt = sdf.format(cal.getTime());
        // Guards the substring calls, which would throw on an empty string.
        if (!dateTxt.isEmpty()) {
            dateTxt = dateTxt.substring(0, 1).toUpperCase() + dateTxt.substring(1);
        }
        currentDate.setText(dateTxt);
        mFab.show();
    }

    /**
     * Exibe o valor total no rodapé da tela
     * @param valorTotal
     */
    private void setValorTotalTransacoes(double valorTotal) {
        mlayoutTotal.setVisibility(View.VISIBLE);

        mlabelTotal.setText(R.string.total);

        // The amount is formatted as currency for the locale Util.getCurrentLocale returns, not
        // necessarily the fixed pt-BR locale used for dates.
        mTotal.setText(NumberFormat.getCurrencyInstance(Util.getCurrentLocale(this)).format(valorTotal));

        // Colour follows the sign: negative red, positive green, zero dark; a NaN total matches
        // none of the branches and keeps the previous colour.
        if (valorTotal < 0) {
            mTotal.setTextColor(getResources().getColor(R.color.red_800));
        } else if (valorTotal > 0) {
            mTotal.setTextColor(getResources().getColor(R.color.green_700));
        } else if (valorTotal == 0) {
            mTotal.setTextColor(getResources().getColor(R.color.background_dark));
        }
    }

    private void showInterstitial() {
        // adManager is null when statusAdsPurchased took the ad-free path or has not run yet, in
        // which case no interstitial is shown.
        if (adManager != null) {
            adManager.showAd(this);
        }
    }

    /**
     * Recarrega as transações do mês em segundo plano
     */
    private void startSwipeRefreshGetData() {
        // Shows the spinner and the empty image and detaches the old adapter so the previous
        // month's rows disappear while the task builds a new one.
        swipeRefreshLayout.setRefreshing(true);
        setEmptyRecyclerViewVisibility(true);
        recyclerView.setAdapter(null);
        new DownloadTransacoesTask().execute();
        // The spinner is stopped after a fixed three seconds, whether or not the background task
        // has finished by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Verifica as compras realizadas para esconder ou exibir os anúncios
     */
    private void statusAdsPurchased() {
        // The first callback removes the interstitial manager and hides the banner; the second
        // loads an interstitial and shows the banner.
        checkPurchasedItems(
                () -> {
                    adManager = null;
                    hideAdmob();
                },
                () -> {
                    setInterstitialAd();
                    showAdmob(TransacoesActivity.this);
                });
    }

    /**
     * Seleciona um item no RecyclerView
     * @param position
     * @param transacao
     */
    private void toggleSelection(int position, Transacao transacao) {
        mTransacaoAdapter.toggleSelection(position, transacao);
        int count = mTransacaoAdapter.getSelectedItemCount();

        // Finishing the mode at zero selections triggers onDestroyActionMode, which clears
        // selections, re-enables swipe and nulls actionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            // The title shows the selection count; invalidate calls onPrepareActionMode, which
            // leaves the menu as it is.
            actionMode.invalidate();
        }
    }

    private void whiteNotificationBar(View view) {
        int flags;
        flags = view.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        view.setSystemUiVisibility(flags);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    /** Anima o FAB para ver todos os tipos de operações */
    public void animateFAB(){
        // Closing restores full opacity, row clicks, pull-to-refresh and the search view; opening
        // dims the list and footer, blocks row clicks and swipe, and hides search while the mini
        // buttons are shown.
        if(isFabOpen){
            mFab.startAnimation(rotate_backward);
            mlayoutTotal.setAlpha(1);
            emptyRecyclerView.setAlpha(1f);
            recyclerView.setAlpha(1);
            if(mTransacaoAdapter != null) {
                mTransacaoAdapter.isClickable = true;
            }
            swipeRefreshLayout.setEnabled(true);
            searchView.setVisibility(View.VISIBLE);
            fab_receita.startAnimation(fab_close);
            fab_despesa.startAnimation(fab_close);
            fab_receita.setClickable(false);
            fab_despesa.setClickable(false);
            txt_despesa.startAnimation(fab_close);
            txt_receita.startAnimation(fab_close);
            txt_despesa.setClickable(false);
            txt_receita.setClickable(false);
            isFabOpen = false;
            Log.d("TransacoesActivity","close");
        } else {
            mFab.startAnimation(rotate_forward);
            mlayoutTotal.setAlpha((float) 0.2);
            emptyRecyclerView.setAlpha((float) 0.2);
            recyclerView.setAlpha((float) 0.1);
            if(mTransacaoAdapter != null) {
                mTransacaoAdapter.isClickable = false;
            }
            swipeRefreshLayout.setEnabled(false);
            searchView.setVisibility(View.INVISIBLE);
            fab_receita.startAnimation(fab_open);
            fab_despesa.startAnimation(fab_open);
            fab_receita.setClickable(true);
            fab_despesa.setClickable(true);
            txt_despesa.startAnimation(fab_open);
            txt_receita.startAnimation(fab_open);
            txt_despesa.setClickable(true);
            txt_receita.setClickable(true);
            isFabOpen = true;
            Log.d("TransacoesActivity","open");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any open search is cleared and collapsed on return so the list is not left filtered.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
        }
        switch (requestCode) {
            case REQUEST_CODE:
                tipoTransacao = "";
                // After the new-entry form returns, the sheet shrinks back into the button and,
                // half a second later, animateFAB toggles the mini menu, closing it when it was
                // left open.
                mSheetLayout.contractFab();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateFAB();
                    }
                }, 500);
                break;
            // Returning from the edit form reloads the month explicitly; onResume also reloads on
            // return.
            case 1234:
                startSwipeRefreshGetData();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search, then closes an open mini menu, and only then leaves
        // the screen, possibly after an interstitial.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
        } else if (isFabOpen) {
            animateFAB();
        } else {
            // Show an ad when the interstitial counter allows it
            if (PrefsUtil.checkCountIntersticial(this, 3)) {
                showInterstitial();
            }
            super.onBackPressed();
        }
        // Atualiza o valor total da lista
        atualizaValorTotal();
        // Fecha o teclado
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the mini button and its label choose the type and expand the sheet; the form
            // opens only when the expand animation ends.
            case R.id.fab_receita:
            case R.id.txt_receita:
                tipoTransacao = "receita";
                mSheetLayout.expandFab();
                Log.d("TransacoesActivity", "receita");
                break;
            case R.id.fab_despesa:
            case R.id.txt_despesa:
                tipoTransacao = "despesa";
                mSheetLayout.expandFab();
                Log.d("TransacoesActivity", "despesa");
                break;
            case R.id.fab_transacoes:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateFAB();
                    }
                });
                break;
            case R.id.previous_month:
                // Calendar.add rolls the year as needed, so going back from January shows December
                // of the previous year.
                cal.add(Calendar.MONTH, -1);
                setUpCalendarAdapter();
                break;
            case R.id.next_month:
                cal.add(Calendar.MONTH, 1);
                setUpCalendarAdapter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transacoes);

        // Repository used both by the background load and by deletes and payment updates on the UI
        // thread.
        transacaoRepository = new TransacaoRepository(getBaseContext());

        ActionBar actionBar;
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        txt_receita =  findViewById(R.id.txt_receita);
        txt_despesa = findViewById(R.id.txt_despesa);

        mFab = findViewById(R.id.fab_transacoes);
        fab_receita = findViewById(R.id.fab_receita);
        fab_despesa = findViewById(R.id.fab_despesa);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        // Scrolling down closes an open mini menu and hides all three buttons; scrolling up brings
        // back only the main button.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && mFab.getVisibility() == View.VISIBLE) {
                    if (isFabOpen) {
                        animateFAB();
                    }
                    fab_receita.hide();
                    fab_despesa.hide();
                    mFab.hide();

                } else if (dy < 0 && mFab.getVisibility() != View.VISIBLE) {

                    mFab.show();
                }
            }
        });

        mlayoutTotal= findViewById(R.id.layout_total);
        mlabelTotal = findViewById(R.id.label_total);
        mTotal = findViewById(R.id.text_total);

        emptyRecyclerView = findViewById(R.id.empty_view);

        mFab.bringToFront();
        mFab.setOnClickListener(this);

        fab_receita.setOnClickListener(this);
        fab_despesa.setOnClickListener(this);
        txt_receita.setOnClickListener(this);
        txt_despesa.setOnClickListener(this);

        mSheetLayout = findViewById(R.id.bottom_sheet);
        // Binds the sheet to the main button and makes this activity receive the end of the expand
        // animation, which opens the form.
        mSheetLayout.setFab(mFab);
        mSheetLayout.setFabAnimationEndListener(this);

        //Action Mode
        actionModeCallback = new ActionModeCallback();

        // Initialize SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Set up the refresh listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startSwipeRefreshGetData();
            }
        });

        // Customize the appearance
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        // The spinner starts here; the first actual load happens in onResume through
        // setUpCalendarAdapter.
        swipeRefreshLayout.setRefreshing(true);
        // Inicializa o layout principal
        initializeUILayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflar o menu; isso adiciona itens na barra de ação, se estiver presente.
        getMenuInflater().inflate(R.menu.main, menu);

        // Associar o configurável pesquisa e a barra de pesquisa do texto em pesquisa
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // searchView only exists from this point on; the back, result and option handlers
        // dereference it.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false leaves further handling to
                // SearchView itself.
                if (mTransacaoAdapter != null) {
                    mTransacaoAdapter.filterList(newText);
                }
                atualizaValorTotal();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mTransacaoAdapter != null) {
                    mTransacaoAdapter.filterList(query);
                }
                atualizaValorTotal();
                return false;
            }
        };

        // alterar texto enquanto digita
        searchView.setOnQueryTextListener(textChangeListener);
        // Ajustar o tamanho desejado para a barra de pesquisa
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Retorna verdadeiro, porque nós manipulamos o menu
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEmptyRecyclerViewVisibility(boolean isEmpty) {
        setEmptyRecyclerViewVisibility(isEmpty);
    }

    @Override
    public void onFabAnimationEnd() {
        // The form receives the chosen type inside a Bundle stored under the "bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putString("tipoTransacao", tipoTransacao);
        Intent intent = new Intent(this, CadastroTransacaoActivity.class);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onIconClicked(int position, Transacao transacao) {
        // Tapping a row's icon enters selection mode the same way a long press does.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position, transacao);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Tapping the search item while it is expanded clears and collapses it, then refreshes the
        // footer total.
        if (id == R.id.action_search) {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchView.clearFocus();
            }
            // Atualiza o valor total da lista
            atualizaValorTotal();
            return true;
        } else if (id == android.R.id.home) {
            // Activity will exit, show an ad when the interstitial counter allows it
            if (PrefsUtil.checkCountIntersticial(this, 3)) {
                showInterstitial();
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecyclerViewDeleteItemClicked(int position, Transacao transacao) {
        // Set for deletaTranscaoKey, then cleared after the single delete, and the month is
        // reloaded.
        mFirebaseRef = App.getInstance().getFirebaseInstance().getReference();

        deletaTranscaoKey(transacao.getKey());

        String toastDeletarRegistro = getString(R.string.transacao_deletada_sucesso);
        Util.showToast(TransacoesActivity.this, toastDeletarRegistro);
        mFirebaseRef = null;
        mlayoutTotal.setVisibility(View.GONE);
        startSwipeRefreshGetData();
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int flag, Transacao transacao) {
        // While any row is selected, a tap adds or removes it from the selection instead of
        // opening it.
        if (mTransacaoAdapter.getSelectedItemCount() > 0) {
            enableActionMode(position, transacao);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("transacao", transacao);
            bundle.putString("tipoTransacao", transacao.getTipo());
            Intent intent = new Intent(this, CadastroTransacaoActivity.class);
            intent.putExtra("bundle", bundle);
            // Opens the row in the form with code 1234 so onActivityResult reloads the month
            // afterwards; any active selection mode is closed.
            startActivityForResult(intent, 1234);
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onRecyclerViewLongItemClicked(int position, View v, Transacao transacao) {
        enableActionMode(position, transacao);
    }

    @Override
    public void onRecyclerViewPagamentoItemClicked(int position, Transacao transacao) {
        mFirebaseRef = App.getInstance().getFirebaseInstance().getReference();

        // Realiza o pagamento da transacao
        if (transacao.getFlagPagamento() == 1) {
            transacao.setFlagPagamento(0);
        } else {
            transacao.setFlagPagamento(1);
        }
        // Converte a transacao para um HashMap
        Map<String, Object> transacaoPagamento = transacao.toMap();

        // Cria um HashMap com o Key e o objeto.
        Map<String, Object> childUpdates = new HashMap<>();
        // updateChildren writes the whole map of the transaction under its key inside the
        // "transacoes" node.
        childUpdates.put(transacao.getKey(), transacaoPagamento);
        mFirebaseRef.child("/transacoes/").updateChildren(childUpdates);
        // The list below reloads from Room, so the local row changes as well.
        transacaoRepository.update(transacao);

        String toastPagamento = getString(R.string.pagamento_realizado);
        Util.showToast(TransacoesActivity.this, toastPagamento);
        mFirebaseRef = null;
        mlayoutTotal.setVisibility(View.GONE);
        startSwipeRefreshGetData();
    }

    @Override
    public void onRecyclerViewTouchItemClicked(int position, MotionEvent event, Transacao transacao) {
        // A press is measured from ACTION_DOWN to ACTION_UP on the same row; for example 700 ms
        // counts as a long press and 200 ms as a tap.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touchDownTime = System.currentTimeMillis();
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            long pressDuration = System.currentTimeMillis() - touchDownTime;
            if(pressDuration >= 600) {
                onRecyclerViewLongItemClicked(position, null, transacao);
            }
            else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                onRecyclerViewItemClicked(position, 0, transacao);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Atualiza a lista
        setUpCalendarAdapter();
        // Verificar ad free
        statusAdsPurchased();
        // Close the keyboard
        hideKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is removed only when both the reference and the listener are set.
        if (mFirebaseRef != null && childEventListener != null) {
            mFirebaseRef.removeEventListener(childEventListener);
        }
    }

    /**
     * Set Visibilidade do empty RecyclerView
     * @param visibility
     */
    public void setEmptyRecyclerViewVisibility(boolean visibility) {
        if (visibility) {
            emptyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Criar o actionMode no RecyclerView
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            // Desativa o swipe
            swipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells ActionMode the menu did not change when invalidate is called.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Mostrar um diálogo para confirmar a exclusão das transações.
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransacoesActivity.this);
                    builder.setTitle(R.string.deletar);
                    builder.setMessage(R.string.deletar_confimacao);
                    // Yes deletes only the selected rows, the neutral button deletes every
                    // installment of the selected groups, and No just closes the dialog; both
                    // delete paths finish the mode.
                    builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

                        // Usuário confirmou, apenas deleta o(os) item(ns) selecionado(os)
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deletarTransacoes();
                            mode.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.parceladas_se_existir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletarTransacoesComParcelas();
                            mode.finish();
                        }
                    });
                    // Solicitação do diálogo de exibição
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Selections are cleared when the mode ends; resetting the animation index is posted
            // so it runs after the list redraws.
            mTransacaoAdapter.clearSelections();
            // Habilita o swipe
            swipeRefreshLayout.setEnabled(true);
            actionMode = null;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mTransacaoAdapter.resetAnimationIndex();
                }
            });
        }
    }

    /**
     * doInBackground runs the repository queries off the UI thread and stores its results in the
     * fields below, which onPostExecute then reads on the UI thread; each reload starts a new
     * task, and if two overlap the one that finishes last sets the adapter.
     */
    private class DownloadTransacoesTask extends AsyncTask<Void, Void, Void> {
        private double valorTotal;

        private ArrayList<ListItem> listMensal;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Carregar todas as transações do banco de dados
            Map<Date, List<Transacao>> mapGroup = transacaoRepository.groupDataIntoHashMap();
            // Gera as transacoes de acordo com o mês atual
            listMensal = setListMensal(mapGroup);
            // Calcular o valor total das transações
            valorTotal = transacaoRepository.calculaValorTotalTransacoes(listMensal, TransacoesActivity.this).doubleValue();

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Configurar o RecyclerView com o resultado da operação
            mTransacaoAdapter = new TransacaoRecyclerViewAdapter(listMensal, TransacoesActivity.this);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(mTransacaoAdapter);

            mTransacaoAdapter.setOnItemClickListener(TransacoesActivity.this);
            // Registers this activity for the adapter's empty-list callback, which toggles the
            // empty image.
            mTransacaoAdapter.setEmptyRecyclerViewVisibility(TransacoesActivity.this);

            mTransacaoAdapter.notifyDataSetChanged();

            recyclerView.invalidate();

            // Mostrar o valor total das transações na tela
            setValorTotalTransacoes(valorTotal);
        }
    }
}
