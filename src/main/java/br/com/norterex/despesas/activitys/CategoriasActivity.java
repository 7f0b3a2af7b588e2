/*
 * Shows the signed-in user's categories in a RecyclerView, filtered live from the search box in
 * the action bar, and closes on the up button. The adapter is created in onCreate and reused by
 * the search listener, which Android builds later in onCreateOptionsMenu. Picking a row either
 * returns a result to the caller or only finishes, depending on the extras the starting intent
 * carries.
 */
package br.com.norterex.despesas.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.adapters.CategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.Transacao;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Lista as categorias padrão agrupadas. Aberta pelo cadastro (extra "bundle" com
 * "transacao_nova"), devolve a categoria escolhida e o formulário com o nome dela; aberta pelo
 * menu lateral, a escolha só fecha a tela.
 */
public class CategoriasActivity extends BaseActivity implements CategoriaRecyclerViewAdapter.OnRecyclerViewItemClickListener {

    private CategoriaRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, a null uid is passed on to getCategoriasList.
        String uid = user != null ? user.getUid() : null;

        RecyclerView recyclerView = findViewById(R.id.recyclerViewCategorias);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoriaRecyclerViewAdapter(Categoria.getCategoriasList(uid), this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The search item's action view must be a SearchView in R.menu.main, or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filterList(query);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refilters, so the list follows the text as it is typed or
                // erased.
                adapter.filterList(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes without a result, so the caller receives RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecyclerViewItemClicked(int position, int id, Categoria item) {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // The bundle needs the app's class loader to unmarshal the Transacao Parcelable.
            // Without it, getParcelable can fail to find the class.
            bundle.setClassLoader(Transacao.class.getClassLoader());
            Transacao transacaoNova = bundle.getParcelable("transacao_nova");
            if (transacaoNova != null) {
                // o cadastro preenche o formulário de novo a partir de transacao_nova
                transacaoNova.setCategoriaNome(item.getNome());
                Intent intent = new Intent();
                intent.putExtra("categoria", item);
                // The cast selects the Parcelable overload of putExtra. Both the chosen Categoria
                // and the updated Transacao travel back in the result.
                intent.putExtra("transacao_nova", (Parcelable) transacaoNova);
                setResult(RESULT_OK, intent);
            }
        }
        // finish runs on every path. When there is no bundle or no transacao_nova, no result was
        // set and the caller sees RESULT_CANCELED.
        finish();
    }

    /**
     * A long press on a category does nothing on this screen.
     */
    @Override
    public void onRecyclerViewLongItemClicked(int position, View view, Categoria item) {
    }
}
