/*
 * Robolectric tests that drive the transaction form as a user would, then read back what was
 * written under the "transacoes" node of the Firebase database through remotos(). The helpers at
 * the bottom chain together: formulario builds the form for a type, preencheParcelado fills the
 * fields and calls escolheCategoria, and escolheCategoria opens the category screen, taps a row
 * found by toca over a list laid out by lista, and hands the result back. Each result goes back to
 * the form in the order pause, receiveResult, resume, matching where onActivityResult falls in a
 * real lifecycle. The package-visible helpers are reused by other test classes.
 */
package br.com.norterex.despesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.norterex.despesas.activitys.CadastroTransacaoActivity;
import br.com.norterex.despesas.activitys.CategoriasActivity;
import br.com.norterex.despesas.activitys.MainActivity;
import br.com.norterex.despesas.activitys.ScannerActivity;
import br.com.norterex.despesas.adapters.CategoriaRecyclerViewAdapter;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.Transacao;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The new income/expense form, the categories screen, the QR scan and the photo. */
public class CadastroTransacaoTest extends AppTest {

    @Test
    public void fabAbreFormularioQueGravaUmRegistroPorParcela() {
        entra();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fab_despesa).performClick();
        // Drains the main looper so any posted click handling runs before the queue of started
        // activities is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CadastroTransacaoActivity.class.getName(), pedido.getComponent().getClassName());

        // Building the form from the captured intent gives it exactly the extras MainActivity set.
        ActivityController<CadastroTransacaoActivity> c = Robolectric.buildActivity(CadastroTransacaoActivity.class, pedido).setup();
        CadastroTransacaoActivity form = c.get();
        assertEquals(form.getString(R.string.nova_despesa), form.getTitle().toString());
        String hoje = ((EditText) form.findViewById(R.id.edtDataTransacao)).getText().toString();
        // A new form puts today's date in the date field, in the dd/MM/yy pattern that dia
        // produces.
        assertEquals(dia(0), hoje);
        // The amount is typed as digits and read as cents, so "150000" becomes "1,500.00" as
        // asserted below.
        preencheParcelado(c, "Geladeira", "150000", "3", "Compras");
        ShadowToast.reset(); // the dashboard's version toast is already there
        form.findViewById(R.id.txtSalvarTransacao).performClick();
        // Saving is asynchronous, and the toast it shows is what marks the end of the write.
        espera(() -> ShadowToast.getLatestToast() != null);

        assertEquals(form.getString(R.string.transacao_salva), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // remotos returns a TreeMap, so this list is in key order, and the loop relies on that
        // order matching installment order.
        List<Transacao> gravadas = new ArrayList<>(remotos().values());
        assertEquals(3, gravadas.size());
        // Every installment carries the same series id, built from the first record's key plus
        // "_parcela".
        String idParcela = gravadas.get(0).getKey() + "_parcela";
        for (int i = 0; i < 3; i++) {
            Transacao t = gravadas.get(i);
            assertEquals("Geladeira", t.getNome());
            assertEquals("1,500.00", t.getValor());
            assertEquals("despesa", t.getTipo());
            assertEquals("Compras", t.getCategoriaNome());
            assertEquals((i + 1) + "/3", t.getNumeroParcela());
            assertEquals(idParcela, t.getIdParcela());
            // Installment i+1 is dated i months after today: 1/3 today, 2/3 next month, 3/3 two
            // months out.
            assertEquals(dia(i), t.getData());
            assertEquals(uid(), t.getUid());
        }
    }

    @Test
    public void nomeVazioValorZeroECategoriaVaziaSaoRecusados() {
        entra();
        CadastroTransacaoActivity form = formulario("despesa").get();
        EditText nome = form.findViewById(R.id.edtNomeTransacao);
        EditText valor = form.findViewById(R.id.edtValorTransacao);
        EditText categoria = form.findViewById(R.id.edtCategoriaTransacao);
        View salvar = form.findViewById(R.id.txtSalvarTransacao);

        // Each click stops at the first invalid field, checked in order: name, then amount, then
        // category.
        salvar.performClick();
        assertEquals(form.getString(R.string.nome_da_transacao_obrigatorio), nome.getError().toString());
        nome.setText("Padaria");
        salvar.performClick();
        // An empty amount is reformatted to "0.00" when save is clicked, and then rejected as not
        // above zero.
        assertEquals("0.00", valor.getText().toString());
        assertEquals(form.getString(R.string.valor_da_transacao_deve_ser_maior_0), valor.getError().toString());
        valor.setText("1250");
        salvar.performClick();
        assertEquals(form.getString(R.string.categoria_obrigatorio), categoria.getError().toString());

        // Runs anything still queued, so the two checks below prove that no write started and the
        // form stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertTrue(remotos().isEmpty());

        // Opened with no type, the form just closes.
        assertTrue(Robolectric.buildActivity(CadastroTransacaoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void parcelasLimitadasA360() {
        entra();
        ActivityController<CadastroTransacaoActivity> c = formulario("despesa");
        CadastroTransacaoActivity form = c.get();
        // Asking for 500 installments is capped to 360 in the count field before saving.
        preencheParcelado(c, "Financiamento", "10000", "500", "Moradia");
        assertEquals("360", ((EditText) form.findViewById(R.id.edtQtdParcela)).getText().toString());
        form.findViewById(R.id.txtSalvarTransacao).performClick();
        espera(() -> ShadowToast.getLatestToast() != null);

        Map<String, Transacao> gravadas = remotos();
        assertEquals(360, gravadas.size());
        // The cast is valid because remotos builds a TreeMap, and lastEntry gives the highest key,
        // which the test takes to be the last installment.
        Transacao ultima = ((TreeMap<String, Transacao>) gravadas).lastEntry().getValue();
        assertEquals("360/360", ultima.getNumeroParcela());
        // The 360th installment is 359 months after the first, which is dated today.
        assertEquals(dia(359), ultima.getData());
    }

    @Test
    public void categoriaEscolhidaVoltaAoFormularioEDoMenuSoFecha() {
        entra();
        ActivityController<CadastroTransacaoActivity> c = formulario("receita");
        CadastroTransacaoActivity form = c.get();
        ((EditText) form.findViewById(R.id.edtNomeTransacao)).setText("Salário");
        ((EditText) form.findViewById(R.id.edtValorTransacao)).setText("300000");
        // The category screen returned by escolheCategoria is still laid out, so its rows can be
        // inspected below.
        CategoriasActivity categorias = escolheCategoria(c, "Remuneração");

        // grouped by group name, a header on the first row of each group only
        assertEquals("Empréstimo", texto(categorias, R.id.txtGrupo, 0));
        // The first row of a group shows the group header, and the next row, from the same group,
        // hides it.
        assertEquals(View.VISIBLE, linha(categorias, 0).findViewById(R.id.txtGrupo).getVisibility());
        assertEquals(View.GONE, linha(categorias, 1).findViewById(R.id.txtGrupo).getVisibility());
        assertEquals("Remuneração", ((EditText) form.findViewById(R.id.edtCategoriaTransacao)).getText().toString());
        assertEquals("Salário", ((EditText) form.findViewById(R.id.edtNomeTransacao)).getText().toString());
        // "300000" typed as cents is shown as "3,000.00" after the round trip to the category
        // screen.
        assertEquals("3,000.00", ((EditText) form.findViewById(R.id.edtValorTransacao)).getText().toString());
        // Leaving the form and coming back keeps what was typed after the pick.
        ((EditText) form.findViewById(R.id.edtNomeTransacao)).setText("Salário de março");
        // A pause and resume with no new result must keep the edit made after the pick.
        c.pause().resume();
        assertEquals("Salário de março", ((EditText) form.findViewById(R.id.edtNomeTransacao)).getText().toString());
        assertEquals("Remuneração", ((EditText) form.findViewById(R.id.edtCategoriaTransacao)).getText().toString());

        // from the drawer a pick just closes the screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // From the drawer the category screen is started without asking for a result.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_categorias));
        Intent aberta = shadowOf(main).getNextStartedActivity();
        CategoriasActivity doMenu = Robolectric.buildActivity(CategoriasActivity.class, aberta).setup().get();
        toca(doMenu, "Mercado");
        assertTrue(doMenu.isFinishing());
        // Opened this way, a tap finishes the screen with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(doMenu).getResultCode());
        assertNull(shadowOf(doMenu).getResultIntent());
    }

    @Test
    public void qrCodeDaNotaPreencheDataEValor() {
        entra();
        ActivityController<CadastroTransacaoActivity> c = formulario("despesa");
        CadastroTransacaoActivity form = c.get();
        // The dhEmi parameter carries the issue timestamp hex-encoded, hence the call to hex.
        String nota = "http://nfce.sefaz.pe.gov.br/nfce/consulta?chNFe=26160312345678000190650010000012341000012345"
                + "&nVersao=100&tpAmb=1&dhEmi=" + hex("2016-03-10T10:23:20-03:00") + "&vNF=47.90&vICMS=0.00&digVal=abc";

        escaneia(c, Activity.RESULT_OK, nota);
        // The issue timestamp is shown as dd/MM/yy and vNF becomes the amount; other parameters
        // are not checked here.
        assertEquals("10/03/16", ((EditText) form.findViewById(R.id.edtDataTransacao)).getText().toString());
        assertEquals("47.90", ((EditText) form.findViewById(R.id.edtValorTransacao)).getText().toString());

        // A date picked after the scan replaces the note's date.
        form.findViewById(R.id.edtDataTransacao).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in Calendar, so MARCH with day 20 gives "20/03/16".
        calendario.updateDate(2016, Calendar.MARCH, 20);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/03/16", ((EditText) form.findViewById(R.id.edtDataTransacao)).getText().toString());

        // A QR code that is not a receipt only produces a toast.
        escaneia(c, Activity.RESULT_OK, "https://example.com/produto?id=1");
        assertEquals(form.getString(R.string.scanner_apenas_notas_fiscais), ShadowToast.getTextOfLatestToast());
        // A cancelled scan comes back with no extras and produces its own toast.
        escaneia(c, Activity.RESULT_CANCELED, null);
        assertEquals(form.getString(R.string.scan_cancelled), ShadowToast.getTextOfLatestToast());
        // Neither the rejected scan nor the cancelled one changed the amount or the date.
        assertEquals("47.90", ((EditText) form.findViewById(R.id.edtValorTransacao)).getText().toString());
        assertEquals("20/03/16", ((EditText) form.findViewById(R.id.edtDataTransacao)).getText().toString());
    }

    @Test
    public void fotoPedePermissaoEAbreCameraEGaleria() throws Exception {
        entra();
        ActivityController<CadastroTransacaoActivity> c = formulario("despesa");
        CadastroTransacaoActivity form = c.get();
        ShadowActivity tela = shadowOf(form);

        tela.clickMenuItem(R.id.menu_camera);
        // Without the permission, the first click only requests CAMERA, which Robolectric records
        // as a started ACTION_REQUEST_PERMISSIONS intent and nothing else.
        assertEquals(Manifest.permission.CAMERA, tela.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tela.getNextStartedActivity().getAction());
        assertNull(tela.getNextStartedActivity());

        // Both CAMERA and WRITE_EXTERNAL_STORAGE are granted, after which the same menu item
        // starts the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tela.clickMenuItem(R.id.menu_camera);
        Intent camera = tela.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to a content URI from the app's file provider and named
        // TEMP_PHOTO_FILE_NAME, so the camera result needs no data intent.
        Uri saida = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", saida.getScheme());
        assertEquals("br.com.norterex.despesas.provider", saida.getAuthority());
        assertTrue(saida.getPath().endsWith(CadastroTransacaoActivity.TEMP_PHOTO_FILE_NAME));
        // A null data intent is enough, since the photo's location is already known from
        // EXTRA_OUTPUT.
        tela.receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the cropper stand-in answers in process: nothing else is started and no crop error is logged
        assertNull(tela.getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("CropError").isEmpty());

        tela.clickMenuItem(R.id.menu_galeria);
        Intent galeria = tela.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        assertEquals("image/*", galeria.getType());
        // the picked image is copied into the temp folder before the cropper opens
        File imagem = new File(app.getCacheDir(), "nota.jpg");
        try (FileOutputStream out = new FileOutputStream(imagem)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The gallery answers with a file URI in the result's data, as ACTION_GET_CONTENT results
        // do.
        tela.receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ImageError").isEmpty());
        // Exactly one copy is expected in files/Despesas-imagecrop, with the three bytes written
        // above.
        File[] copias = new File(app.getFilesDir(), "Despesas-imagecrop").listFiles();
        assertEquals(1, copias.length);
        assertEquals(3, copias[0].length());
    }

    @Test
    public void edicaoDeUmaParcelaMantemASerieEAvisa() {
        entra();
        ActivityController<CadastroTransacaoActivity> c = formulario("despesa");
        CadastroTransacaoActivity form = c.get();
        preencheParcelado(c, "Geladeira", "10000", "3", "Compras");
        form.findViewById(R.id.txtSalvarTransacao).performClick();
        // Waits on the record count, because a new-record toast is not awaited here.
        espera(() -> remotos().size() == 3);
        List<Transacao> serie = new ArrayList<>(remotos().values());
        // Because of the key order from remotos, the element at index 1 is taken to be installment
        // 2/3.
        Transacao segunda = serie.get(1);

        // opened as the transactions list opens it on a tap
        Bundle bundle = new Bundle();
        // The record goes under "transacao" and its type under "tipoTransacao", both inside the
        // "bundle" extra.
        bundle.putParcelable("transacao", segunda);
        bundle.putString("tipoTransacao", segunda.getTipo());
        ActivityController<CadastroTransacaoActivity> ce = Robolectric.buildActivity(CadastroTransacaoActivity.class,
                new Intent(app, CadastroTransacaoActivity.class).putExtra("bundle", bundle)).setup();
        CadastroTransacaoActivity edicao = ce.get();
        ((EditText) edicao.findViewById(R.id.edtNomeTransacao)).setText("Geladeira nova");
        // Leaving the form and coming back keeps the edit and the record's date.
        ce.pause().resume();
        assertEquals("Geladeira nova", ((EditText) edicao.findViewById(R.id.edtNomeTransacao)).getText().toString());
        assertEquals(segunda.getData(), ((EditText) edicao.findViewById(R.id.edtDataTransacao)).getText().toString());
        ShadowToast.reset();
        edicao.findViewById(R.id.txtSalvarTransacao).performClick();
        espera(() -> ShadowToast.getLatestToast() != null);

        // Editing shows transacao_atualizada instead of the toast for a new record.
        assertEquals(edicao.getString(R.string.transacao_atualizada), ShadowToast.getTextOfLatestToast());
        // The edit updates the record under its own key and keeps its installment number and
        // series id, and no record is added.
        Transacao editada = remotos().get(segunda.getKey());
        assertEquals("Geladeira nova", editada.getNome());
        assertEquals("2/3", editada.getNumeroParcela());
        assertEquals(serie.get(0).getIdParcela(), editada.getIdParcela());
        assertEquals(3, remotos().size());
    }

    @Test
    public void pesquisaNasCategoriasNaoPassaASelecaoParaOutraLinha() {
        entra();
        List<Categoria> todas = Categoria.getCategoriasList(uid());
        CategoriaRecyclerViewAdapter adapter = new CategoriaRecyclerViewAdapter(todas, app);
        // Selects position 0 together with the item shown there.
        adapter.toggleSelection(0, todas.get(26)); // the first row, Juros de cartão
        assertEquals(1, adapter.getSelectedItemCount());
        adapter.filterList("Mercado");
        // Filtering finishes asynchronously, so this waits until the list shrinks to one row.
        espera(() -> adapter.getItemCount() == 1);
        // Mercado now sits at the selected row's old position, but was never selected.
        assertEquals(0, adapter.getSelectedItemCount());
        assertTrue(adapter.getSelectedItemsKey().isEmpty());
    }

    // ---- helpers (also used by TransacoesTest) ----

    static ActivityController<CadastroTransacaoActivity> formulario(String tipo) {
        // The type goes into a Bundle stored under the "bundle" extra rather than as a top-level
        // extra, and setup runs create, start and resume.
        Bundle bundle = new Bundle();
        bundle.putString("tipoTransacao", tipo);
        Intent intent = new Intent(App.getInstance(), CadastroTransacaoActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(CadastroTransacaoActivity.class, intent).setup();
    }

    /** Fills name, amount and installment count, then picks the category. */
    static void preencheParcelado(ActivityController<CadastroTransacaoActivity> c, String nome, String valor,
                                  String parcelas, String categoria) {
        CadastroTransacaoActivity form = c.get();
        ((EditText) form.findViewById(R.id.edtNomeTransacao)).setText(nome);
        ((EditText) form.findViewById(R.id.edtValorTransacao)).setText(valor);
        // Switches the form to installments before the count is typed.
        form.findViewById(R.id.rBtnParcelado).performClick();
        ((EditText) form.findViewById(R.id.edtQtdParcela)).setText(parcelas);
        escolheCategoria(c, categoria);
    }

    /** Taps the category field, picks the category on the screen it opens and brings the result back. */
    static CategoriasActivity escolheCategoria(ActivityController<CadastroTransacaoActivity> c, String nome) {
        CadastroTransacaoActivity form = c.get();
        // Clicking the category field starts CategoriasActivity for a result, which is read back
        // from the shadow.
        form.findViewById(R.id.edtCategoriaTransacao).performClick();
        Intent pedido = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CategoriasActivity.class.getName(), pedido.getComponent().getClassName());
        // Building the category screen from the captured intent lets it know it was opened by the
        // form, so a tap returns a result.
        CategoriasActivity categorias = Robolectric.buildActivity(CategoriasActivity.class, pedido).setup().get();
        toca(categorias, nome);
        assertTrue(categorias.isFinishing());
        // Result delivery is wrapped in pause and resume so the form sees onActivityResult and
        // then onResume, as on a device.
        c.pause();
        shadowOf(form).receiveResult(pedido, shadowOf(categorias).getResultCode(), shadowOf(categorias).getResultIntent());
        c.resume();
        return categorias;
    }

    private static void escaneia(ActivityController<CadastroTransacaoActivity> c, int resultado, String conteudo) {
        ShadowActivity tela = shadowOf(c.get());
        // The QR menu item starts ScannerActivity with IntentIntegrator.REQUEST_CODE, which is
        // asserted below.
        tela.clickMenuItem(R.id.menu_qrcode);
        ShadowActivity.IntentForResult pedido = tela.getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, pedido.requestCode);
        // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras the ZXing integrator parses, and a
        // null conteudo leaves the intent empty, as a cancel does.
        Intent dados = new Intent();
        if (conteudo != null) {
            dados.putExtra("SCAN_RESULT", conteudo).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        }
        c.pause();
        tela.receiveResult(pedido.intent, resultado, dados);
        c.resume();
        // Drains the looper so toasts and field updates from the result are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hex(String texto) {
        StringBuilder sb = new StringBuilder();
        // Writes each char as two lowercase hex digits, so "2016" becomes "32303136".
        for (char ch : texto.toCharArray()) sb.append(String.format("%02x", (int) ch));
        return sb.toString();
    }

    /** Today plus n months, as the form writes dates. */
    static String dia(int meses) {
        Calendar cal = Calendar.getInstance();
        // Calendar clamps the day when adding months, so 31 January plus one month gives the last
        // day of February.
        cal.add(Calendar.MONTH, meses);
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(cal.getTime());
    }

    /** Lays a screen's list out tall enough for every row. */
    static ViewGroup lista(Activity tela, int id) {
        ViewGroup lista = tela.findViewById(id);
        // A RecyclerView creates only the rows that fit, so a fixed height of 40000 px at 1080 px
        // wide makes every category a laid-out child.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 40000);
        return lista;
    }

    private static View linha(CategoriasActivity tela, int i) {
        // Child i matches adapter position i only because lista lays out all rows from the top.
        return lista(tela, R.id.recyclerViewCategorias).getChildAt(i);
    }

    private static String texto(CategoriasActivity tela, int id, int i) {
        return ((TextView) linha(tela, i).findViewById(id)).getText().toString();
    }

    private static void toca(CategoriasActivity tela, String nome) {
        ViewGroup lista = lista(tela, R.id.recyclerViewCategorias);
        // Matches the full txtNome text exactly and clicks the first match.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView t = lista.getChildAt(i).findViewById(R.id.txtNome);
            if (nome.equals(t.getText().toString())) {
                t.performClick();
                return;
            }
        }
        // A category with no laid-out row fails the test at once.
        throw new AssertionError("no category " + nome);
    }

    /** The records under /transacoes, by key. */
    static Map<String, Transacao> remotos() {
        // Key order in this TreeMap is what the tests rely on when they index the records.
        Map<String, Transacao> lidos = new TreeMap<>();
        Query ref = App.getInstance().getFirebaseInstance().getReference().child("transacoes");
        ValueEventListener ouvinte = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node gives null, which leaves the map empty.
                Map<String, Transacao> valor = snapshot.getValue(new GenericTypeIndicator<Map<String, Transacao>>() { });
                lidos.clear();
                if (valor != null) lidos.putAll(valor);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addValueEventListener(ouvinte);
        // Idling delivers the first value event, and removing the listener afterwards keeps later
        // writes from changing the map returned.
        shadowOf(Looper.getMainLooper()).idle();
        ref.removeEventListener(ouvinte);
        return lidos;
    }
}
