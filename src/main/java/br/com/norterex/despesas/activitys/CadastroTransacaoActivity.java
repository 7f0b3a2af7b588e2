/*
 * Collects an expense or income ("despesa" or "receita", read from the "bundle" extra) and writes
 * it to the Firebase Realtime Database under "/transacoes/", either as a new record, a series of
 * monthly installments, or an update of an existing record. onCreate themes the screen and wires
 * the fields, and onResume refills them from the record passed in for editing or from the snapshot
 * returned by the categories screen. Saving validates the form, then SalvarTransacoesTask rebuilds
 * a Transacao from the fields with getTransacao for each installment. The menu can fill value and
 * date from a scanned fiscal-note QR code, or load a photo or gallery image into a temp file and
 * open the cropper. The shared state that links these steps is calendar, dhEmi, oldKey, transacao
 * and transacaoNew.
 */
package br.com.norterex.despesas.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.norterex.despesas.App;
import br.com.norterex.despesas.R;
import br.com.norterex.despesas.customphoto.cropoverlay.utils.Utils;
import br.com.norterex.despesas.helper.InterstitialAdManager;
import br.com.norterex.despesas.model.Categoria;
import br.com.norterex.despesas.model.Status;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.EditValor;
import br.com.norterex.despesas.utils.PrefsUtil;
import br.com.norterex.despesas.utils.Util;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows a toast when the Google Play services connection fails, which is why the class implements
 * OnConnectionFailedListener.
 */
@SuppressLint("SetTextI18n")
public class CadastroTransacaoActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    // Storage Permissions
    private static final int REQUEST_STORAGE = 1;
    /**
     * REQUEST_CAMERA and REQUEST_STORAGE are permission request codes; the two REQUEST_CODE_
     * values below tell onActivityResult whether the camera or the gallery returned.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Suffix of the temp image name; createTempFile puts a yyyyMMdd_HHmmss timestamp in front of
     * it, so each capture gets its own file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int REQUEST_CODE_PICK_GALLERY = 2;
    private static final int REQUEST_CODE_TAKE_PICTURE = 3;
    private static final String TAG = "CADASTRO_TRANSACOES";
    /**
     * Request code for the categories screen; its result restores the form and sets the chosen
     * category.
     */
    private static final int REQ_CODE_TRANSACOES = 1234;

    private EditText edtNome;
    private EditText edtValor;
    EditText edtQtdParcela;
    private EditText edtData;
    private EditText edtCategoria;
    private RadioGroup rGroupRepete;
    private CheckBox chkStatusPag;
    private RadioButton rBtnUmaVez;
    private RadioButton rBtnParcelado;
    private DatabaseReference mFirebaseRef;
    private ContentResolver mContentResolver;
    /**
     * Timestamp prefix for the temp file, refreshed by currentDateandTime each time onGetImages
     * runs.
     */
    private String currentDateandTime = "";
    /**
     * mImagePath, mSaveUri and mImageUri all point at mFileTemp once a photo or gallery image has
     * been copied there; mImageUri is the one handed to the cropper.
     */
    private String mImagePath = null;
    private Uri mSaveUri = null;
    private File mFileTemp = null;
    private Uri mImageUri = null;
    /**
     * Date text taken from a scanned fiscal note; while non-empty, updateLabel shows it instead of
     * the calendar date, and picking a date in the dialog clears it.
     */
    private String dhEmi = null;
    private InterstitialAdManager adManager;
    /**
     * Shared by the date dialog, updateLabel and getDataParcela; getDataParcela moves it while
     * installments are saved.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Type of the entry; it selects the theme, the title, which menu items and fields are shown,
     * and is stored in each saved record.
     */
    private String tipoTransacao = null;
    /**
     * Record passed in the intent bundle under "transacao" for editing; null for a new entry.
     */
    private Transacao transacao;
    /**
     * Database key of the record being edited; while non-null, saving overwrites that key instead
     * of pushing new ones, and the toast says updated.
     */
    private String oldKey = null;
    /**
     * Form snapshot returned by the categories screen, applied once by the next onResume.
     */
    private Transacao transacaoNew = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the bundle the type stays null and the screen finishes; finish only schedules
        // the close, so the rest of onCreate still runs.
        if (getIntent().getBundleExtra("bundle") != null)
            tipoTransacao = getIntent().getBundleExtra("bundle").getString("tipoTransacao");

        if (tipoTransacao == null) finish();

        // setTheme has to run before super.onCreate and setContentView, otherwise the expense or
        // income theme would not be applied to the inflated layout. With no type the plain theme
        // is used while the finishing screen is set up.
        if ("despesa".equalsIgnoreCase(tipoTransacao)) {
            setTheme(R.style.AppTheme_Despesa);
            setTitle(getString(R.string.nova_despesa));
        } else if ("receita".equalsIgnoreCase(tipoTransacao)) {
            setTheme(R.style.AppTheme_Receita);
            setTitle(getString(R.string.nova_receita));
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_transacao);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_dialog_close_dark);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        this.edtNome = findViewById(R.id.edtNomeTransacao);
        this.edtValor = findViewById(R.id.edtValorTransacao);
        this.edtData = findViewById(R.id.edtDataTransacao);
        this.edtCategoria = findViewById(R.id.edtCategoriaTransacao);
        edtCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openActivityCategoria(v);
            }
        });
        // The watcher is attached before the initial "0" is set, so it also sees that first value.
        edtValor.addTextChangedListener(new EditValor(edtValor));
        edtValor.setText("0");
        edtQtdParcela = findViewById(R.id.edtQtdParcela);
        edtQtdParcela.setText("1");
        // Forwards the touch so the field still handles it, moves the cursor to the end and then
        // selects the whole count, so typing replaces it; returning true stops any further
        // handling of the touch.
        edtQtdParcela.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText inputText = (EditText) v;
                inputText.onTouchEvent(event);
                inputText.setSelection(inputText.getText().length());
                edtQtdParcela.selectAll();
                return true;
            }
        });

        TextView txtValorLabel = findViewById(R.id.txtValorLabel);
        // Appends a space and the currency symbol of the app's locale to the value label.
        NumberFormat nf = NumberFormat.getCurrencyInstance(Util.getCurrentLocale(this));
        String currency = nf.getCurrency().getSymbol();
        txtValorLabel.setText(txtValorLabel.getText() + " " + currency);

        // 360 month / 30 years
        edtQtdParcela.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the count at 360; typing 400 rewrites it to "360", which fires this watcher
                // again, but 360 is not above the cap, so it stops there. The cursor is then moved
                // to the end.
                if (!TextUtils.isEmpty(s)) {
                    int i = Integer.parseInt(s.toString());
                    int MAX = 360;
                    if (i > MAX) {
                        edtQtdParcela.setText(MAX + "");
                    }
                    edtQtdParcela.setSelection(edtQtdParcela.getText().toString().length());
                }

            }
        });
        rGroupRepete = findViewById(R.id.rGroupRepete);
        rGroupRepete.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The count field is only shown for installments; switching back to a single entry
                // resets it to "1", which makes the save loop write exactly one record.
                if (group.getCheckedRadioButtonId() == R.id.rBtnParcelado) {
                    edtQtdParcela.setVisibility(View.VISIBLE);
                    edtQtdParcela.requestFocus();
                    edtQtdParcela.selectAll();
                } else {
                    edtQtdParcela.setVisibility(View.GONE);
                    edtQtdParcela.setText("1");
                    hideKeyboard();
                }
            }
        });

        chkStatusPag = findViewById(R.id.chkStatusPag);
        rBtnUmaVez = findViewById(R.id.rBtnUmaVez);
        // Checking this button changes the group's selection and fires the listener above, so the
        // count starts hidden and set to 1.
        rBtnUmaVez.setChecked(true);
        rBtnParcelado = findViewById(R.id.rBtnParcelado);

        final TextView txtSalvarTransacao = findViewById(R.id.txtSalvarTransacao);
        txtSalvarTransacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarTransacao();
            }

        });

        // validar usuario
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro_transacoes, menu);
        // The QR scan and the paid checkbox are only offered for expenses; an income is always
        // saved as paid, with the checkbox hidden but checked.
        MenuItem menuScan = menu.findItem(R.id.menu_qrcode);
        if (tipoTransacao != null) {
            if (tipoTransacao.equalsIgnoreCase("despesa")) {
                menuScan.setVisible(true);
                findViewById(R.id.layout_status_pag).setVisibility(View.VISIBLE);
            } else if (tipoTransacao.equalsIgnoreCase("receita")) {
                menuScan.setVisible(false);
                findViewById(R.id.layout_status_pag).setVisibility(View.GONE);
                // setando o checkbox como pago para receita
                chkStatusPag.setChecked(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gallery and camera go through onGetImages so a temp file exists first; the QR scan's
        // result comes back through onActivityResult.
        switch (item.getItemId()) {
            case R.id.menu_galeria:
                onGetImages("action-gallery");
                return true;
            case R.id.menu_camera:
                onGetImages("action-camera");
                return true;
            case R.id.menu_qrcode:
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.initiateScan();
                return true;
            case android.R.id.home:
                // chama propaganda de interesticiais se atingir o limite.
                if (PrefsUtil.checkCountIntersticial(this, 3)) {
                    showInterstitial();
                }

                finish();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // settingView runs on each resume and rewrites the date field from dhEmi or the calendar,
        // so a date scanned in onActivityResult, which runs just before onResume, appears here.
        this.settingView();
        // Puts the category field back to non-focusable, because checkEmptyFields may have made it
        // focusable to show an error.
        this.setConfigEdtCategory();
        //caso esteja atualizado ou seja despesa paga
        if (this.getIntent().getExtras() != null) {
            Bundle bundle = this.getIntent().getBundleExtra("bundle");
            bundle.setClassLoader(Transacao.class.getClassLoader());
            this.transacao = bundle.getParcelable("transacao");
        }

        // bsc a partir da activity de categorias
        if (transacaoNew != null) {
            this.edtNome.setText(transacaoNew.getNome());
            edtValor.setText(transacaoNew.getValor().trim());
            edtData.setText(transacaoNew.getData().trim());
            edtCategoria.setText(transacaoNew.getCategoriaNome());
            chkStatusPag.setChecked(transacaoNew.getFlagPagamento() == 1);
            // A flag value of 1 means installment here and paid in the line above; any other value
            // maps to a single, unpaid entry.
            rGroupRepete.check(transacaoNew.getFlagParcela() == 1 ? rBtnParcelado.getId() : rBtnUmaVez.getId());
            edtQtdParcela.setText(transacaoNew.getParcela() != 0 ? String.valueOf(transacaoNew.getParcela()) : "1");
            oldKey = transacaoNew.getKey();
            // Applied once, so a later resume keeps what is typed or scanned afterwards.
            transacaoNew = null;
        } else if (transacao != null && oldKey == null) {
            // Only on the first resume: oldKey is set below. The calendar takes the record's date,
            // so updateLabel shows it again on a later resume.
            this.edtNome.setText(transacao.getNome());
            edtValor.setText(transacao.getValor().trim());
            edtData.setText(transacao.getData().trim());
            calendar.setTime(DateTimeUtils.convertToDate(transacao.getData().trim()));
            edtCategoria.setText(transacao.getCategoriaNome());
            chkStatusPag.setChecked(transacao.getFlagPagamento() == 1);
            rGroupRepete.check(transacao.getFlagParcela() == 1 ? rBtnParcelado.getId() : rBtnUmaVez.getId());
            edtQtdParcela.setText(transacao.getParcela() != 0 ? String.valueOf(transacao.getParcela()) : "1");
            // When editing, the repetition choice and the count are locked, so saving cannot turn
            // one record into a series or change how many installments there are.
            edtQtdParcela.setEnabled(false);
            rBtnUmaVez.setEnabled(false);
            rBtnParcelado.setEnabled(false);
            oldKey = transacao.getKey();
        }
        hideKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.statusAdsPurchased();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the non-focusable category field, as onResume also does.
        this.setConfigEdtCategory();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        String message = getString(R.string.google_play_service_erro);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the category field from taking focus or opening the keyboard, so a tap only runs its
     * click listener, which opens the categories screen.
     */
    private void setConfigEdtCategory() {
        edtCategoria.setFocusable(false);
        edtCategoria.setFocusableInTouchMode(false);
        edtCategoria.setLongClickable(false);
    }

    /**
     * Sends the current form as "transacao_nova" so the categories screen can return it together
     * with the chosen category, and nothing typed is lost. If getTransacao fails, for example on
     * an empty count, the screen is not opened.
     */
    public void openActivityCategoria(View view) {
        hideKeyboard();
        Transacao transacao = getTransacao();
        if (transacao != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("transacao_nova", transacao);
            Intent intent = new Intent(CadastroTransacaoActivity.this, CategoriasActivity.class);
            intent.putExtra("bundle", bundle);
            setResult(REQ_CODE_TRANSACOES, intent);
            startActivityForResult(intent, REQ_CODE_TRANSACOES);
        }

    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Only hides the keyboard when a view has focus, because its window token is needed.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void salvarTransacao() {
        // Runs the task only when name, value and category pass the checks.
        if (this.checkEmptyFields(true)) {
            new SalvarTransacoesTask().execute();
        }
    }

    @SuppressLint("SetTextI18n")
    private void settingView() {

        // The chosen day is stored in the shared calendar, and dhEmi is cleared so updateLabel
        // shows the chosen day instead of a scanned date.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dhEmi = null;
                updateLabel();
            }

        };

        edtData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // The dialog opens on ACTION_DOWN at the calendar's current date. Returning false
                // lets the field handle the touch too.
                if (action == MotionEvent.ACTION_DOWN) {
                    new DatePickerDialog(CadastroTransacaoActivity.this, date, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                return false;
            }
        });
        //impedir de abrir o teclado
        edtData.setFocusable(false);
        updateLabel();

    }

    private void updateLabel() {

        String myFormat = "dd/MM/yy";
        // Dates are shown as dd/MM/yy, the same pattern getDataParcela parses when it spreads
        // installments over months.
        DateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        // A due date read from a scanned note (dhEmi) takes precedence over the calendar until a
        // date is picked in the dialog, which clears it.
        if (TextUtils.isEmpty(dhEmi)) {
            edtData.setText(sdf.format(calendar.getTime()));
        } else {
            edtData.setText(dhEmi);
        }
    }

    /**
     * Builds a Transacao from the current field values. The key is copied only when a record was
     * passed in for editing; otherwise it stays unset. Any exception returns null, for example no
     * signed-in user, a count that is not a number or a missing bundle, and every caller then
     * stops.
     */
    private Transacao getTransacao() {
        try {
            final Transacao transacao = new Transacao();
            transacao.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
            transacao.setNome(this.edtNome.getText().toString());

            transacao.setValor(this.edtValor.getText().toString().trim());
            transacao.setCategoriaNome(this.edtCategoria.getText().toString());
            transacao.setTipo(this.tipoTransacao);
            transacao.setData(this.edtData.getText().toString().trim());
            // Each record built here gets Status.ATIVO.
            transacao.setStatus(Status.ATIVO);
            // status de pagamento acima do cardview
            int flagPagamento = this.chkStatusPag.isChecked() ? 1 : 0;
            transacao.setFlagPagamento(flagPagamento);

            //verificando o tipo de repeticao da transacao
            boolean flagParcelar = rBtnParcelado.isChecked();
            int flagParcela = flagParcelar ? 1 : 0;
            // When a single entry is chosen the count is 1, because the radio listener resets the
            // field.
            int qtdParcelas = Integer.parseInt(edtQtdParcela.getText().toString());
            transacao.setFlagParcela(flagParcela);
            transacao.setParcela(qtdParcelas);

            Bundle bundle = getIntent().getBundleExtra("bundle");
            bundle.setClassLoader(Transacao.class.getClassLoader());
            Transacao transacaoOld = bundle.getParcelable("transacao");
            if (transacaoOld != null) {
                //senao coloca uma chave vazia, para inserir um novo id
                transacao.setKey(transacaoOld.getKey());
            }
            return transacao;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    //verificando os campos vazios
    private boolean checkEmptyFields(boolean focus) {
        // Checks name, then value, then category, and stops at the first failure with focus and an
        // error icon on that field. With focus false nothing is checked and true is returned.
        if (focus) {
            if (this.edtNome.getText().toString().trim().isEmpty()) {
                this.edtNome.requestFocus();
                this.edtNome.setError(getString(R.string.nome_da_transacao_obrigatorio), AppCompatResources.getDrawable(this, android.R.drawable.stat_notify_error));
                return false;

            }

            // The value fails when it is blank or when EditValor.checkValorMoeda reads it as 0.0,
            // so the initial "0" is rejected.
            if (this.edtValor.getText().toString().trim().isEmpty() || EditValor.checkValorMoeda(this.edtValor.getText().toString()).doubleValue() == 0.0) {
                this.edtValor.requestFocus();
                this.edtValor.setError(getString(R.string.valor_da_transacao_deve_ser_maior_0), AppCompatResources.getDrawable(this, android.R.drawable.stat_notify_error));
                return false;
            }

            if (this.edtCategoria.getText().toString().trim().isEmpty()) {
                // The field has to become focusable for requestFocus and the error popup to work;
                // onResume and onStop set it back.
                edtCategoria.setClickable(true);
                edtCategoria.setLongClickable(true);
                edtCategoria.setFocusable(true);
                edtCategoria.setFocusableInTouchMode(true);
                this.edtCategoria.requestFocus();
                this.edtCategoria.setError(getString(R.string.categoria_obrigatorio), AppCompatResources.getDrawable(this, android.R.drawable.stat_notify_error));
                return false;
            }
        }
        hideKeyboard();
        return true;
    }

    /**
     * Copies in 512-byte chunks until read returns -1. It does not close either stream; the
     * caller's try-with-resources does.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[512];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Handles the QR code scan result (date and value of a fiscal note), the photo taken,
     * the image picked from the gallery and the category chosen in the categories screen.
     *
     * @param requestCode request code of the finished activity
     * @param resultCode  result code of the finished activity
     * @param intent      Intent object containing all parameters returned
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IntentIntegrator.parseActivityResult returns null for any request code other than its
        // own scan code, so the scanner result is handled here and all other results fall through
        // to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            try {

                // handle scan result
                final String result = scanResult.getContents();
                if (result == null) {
                    Util.showToastLong(CadastroTransacaoActivity.this, getResources().getString(R.string.scan_cancelled));
                    return;
                }
                // Only codes that contain both the dhEmi and vNF keys are accepted; anything else
                // shows a message and changes no field.
                if (!result.contains("dhEmi") || !result.contains("vNF")) {
                    Util.showToast(CadastroTransacaoActivity.this, getString(R.string.scanner_apenas_notas_fiscais));
                    return;
                }
                // The value goes straight into the field, where the EditValor watcher receives it.
                // The date is kept in dhEmi and shown when onResume calls updateLabel.
                dhEmi = Util.getStringfromQrCode(result, "dhEmi");
                String valor = Util.getStringfromQrCode(result, "vNF");
                edtValor.setText(valor);

            } catch (Exception e) {
                Log.e("QRScanner", "Error processing QR code", e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    // mFileTemp was created by onGetImages before the camera was launched, and the
                    // camera wrote the photo there through EXTRA_OUTPUT, unless it was cancelled.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    // The saved path and the crop input both point at the temp file, and init then
                    // opens the cropper on it.
                    mSaveUri = Utils.getImageUri(mFileTemp.getPath());
                    mImagePath = mFileTemp.getPath();
                    mImageUri = Utils.getImageUri(mImagePath);
                    init();
                    break;
                case REQUEST_CODE_PICK_GALLERY:
                    // The picked content is copied into mFileTemp, which onGetImages created, so
                    // the cropper works on that file, the same as for a camera photo.
                    if (intent == null) {
                        return;
                    }

                    try {
                        try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        mSaveUri = Utils.getImageUri(mFileTemp.getPath());
                        mImagePath = mFileTemp.getPath();
                        mImageUri = Utils.getImageUri(mImagePath);
                        init();
                    } catch (Exception e) {
                        Log.e("ImageError", "Error processing image", e);
                    }
                    break;
                // The category name is shown at once. The returned snapshot is kept in
                // transacaoNew for the next onResume to restore the other fields, and oldKey takes
                // its key, which getTransacao only sets when editing.
                case REQ_CODE_TRANSACOES:
                    if (intent != null) {

                        Categoria categoria = (Categoria) intent.getExtras().get("categoria");
                        Transacao transacao = (Transacao) intent.getExtras().get("transacao_nova");

                        if (categoria != null) {
                            edtCategoria.setText(categoria.getNome());
                        }

                        if (transacao != null) {
                            oldKey = transacao.getKey();
                            this.transacaoNew = transacao;
                        }
                    }
                    break;
            }
        }
    }

    private void init() {
        // Opens the cropper on mImageUri with default options plus rotation; the outcome arrives
        // in cropImageLauncher.
        CropImageOptions cropImageOptions = new CropImageOptions();

        CropImageContractOptions contractOptions = new CropImageContractOptions(mImageUri, cropImageOptions)
                .setAllowRotation(true);

        cropImageLauncher.launch(contractOptions);
    }

    /**
     * Builds a new file named timestamp plus TEMP_PHOTO_FILE_NAME in a "Despesas-imagecrop"
     * folder, on external storage when it is mounted and in the app's files dir otherwise. mkdirs
     * makes sure the folder exists before the camera or the gallery copy writes into it.
     */
    public void createTempFile() {
        currentDateandTime();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Despesas-imagecrop", this.currentDateandTime + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir() + "/Despesas-imagecrop", this.currentDateandTime + TEMP_PHOTO_FILE_NAME);
        }
        mFileTemp.getParentFile().mkdirs();
    }

    public void currentDateandTime() {
        // With the yyyyMMdd_HHmmss pattern, two captures in the same second share a name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        currentDateandTime = sdf.format(new Date());
    }

    public void pickImage() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without write-storage permission only the permission request is made; the picker opens
        // only when permission is already granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestExternlStoragePermission();
        } else {
            // Any image type is accepted. If no app can handle the request, the exception is
            // caught and nothing happens.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
            } catch (android.content.ActivityNotFoundException ex) {
                // no app available to pick an image
            }
        }
    }

    public void takePic() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Without camera permission only the permission request is made; the camera opens only
        // when permission is already granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestCameraPermission();
        } else {
            showCameraPreview();
        }
    }

    public void onGetImages(String ACAO) {
        // A new temp file is created before either branch so that both the camera output and the
        // gallery copy have a target; any other action string only creates the file.
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        createTempFile();

        if (ACAO != null) {
            switch (ACAO) {
                case "action-camera":
                    this.getIntent().removeExtra("ACTION");
                    takePic();
                    break;
                case "action-gallery":
                    this.getIntent().removeExtra("ACTION");
                    pickImage();
                    break;
            }
        }
    }

    private void requestExternlStoragePermission() {
        // Both branches send the same request, so a rationale is never shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        } else {
            //We've never asked for this permission before. Ask now.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
    }

    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            //We've never asked for this permission before. Ask now.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }

    private void showCameraPreview() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // The camera app gets a FileProvider URI for mFileTemp under the app's provider
            // authority; through EXTRA_OUTPUT it writes the full photo to that file, which
            // onActivityResult reads under REQUEST_CODE_TAKE_PICTURE.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "br.com.norterex.despesas.provider",
                    mFileTemp);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException ex) {
            // no camera app available
        }

    }

    /**
     * Registered as a field initializer, so the contract is in place before the activity starts,
     * as the Activity Result API requires. Crop errors are logged.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
            registerForActivityResult(
                    new CropImageContract(),
                    result -> {
                        if (result.isSuccessful()) {
                            // Image cropped successfully
                            result.getUriContent();
                        } else {
                            // Handle cropping error
                            Exception error = result.getError();
                            Log.e("CropError", "Error cropping image", error);
                        }
                    });

    public void showResultDialogue(final String result) {

        // Shows the scanned text with a button that copies it to the clipboard under the label
        // "Scan Result".
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Scan Result")
                .setMessage("Scanned result is " + result)
                .setPositiveButton("Copy result", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Scan Result", result);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(CadastroTransacaoActivity.this, "Result copied to clipboard", Toast.LENGTH_SHORT).show();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showProgressDialog(boolean show) {
        // Builds a spinner dialog that cannot be cancelled and shows the wait message, then shows
        // or dismisses it according to show.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.aguarde));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void setInterstitialAd() {
        // Loads the interstitial with the ad unit id from resources; showInterstitial does nothing
        // while adManager is null.
        adManager = new InterstitialAdManager();
        adManager.loadAd(this, getString(R.string.intersticial_ad_bloco_id));
    }

    private void showInterstitial() {
        if (adManager != null) {
            adManager.showAd(this);
        }
    }


    /**
     * Writes the form to the database. It runs the installment loop in doInBackground and reports
     * on the main thread in onPostExecute.
     */
    private class SalvarTransacoesTask extends AsyncTask<Void, Void, Void> {

        final ProgressDialog progressDialog = new ProgressDialog(CadastroTransacaoActivity.this);
        /**
         * Set once at least one write call has been issued and reset if any exception occurs;
         * onPostExecute uses it to decide whether to show the success toast.
         */
        boolean salvo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.aguarde));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            finish();
        }

        @Override
        protected Void doInBackground(final Void... params) {

            try {
                // One pass runs per installment. With a count of 3, a new entry is written three
                // times, with dates shifted 0, 1 and 2 months.
                final int qtdParcelas = Integer.parseInt(edtQtdParcela.getText().toString());
                String keyParcela = "";
                for (int count = 1; count <= qtdParcelas; count++) {

                    // The Transacao is rebuilt from the fields on each pass, so every installment
                    // starts from the same form values.
                    final Transacao transacao = getTransacao();
                    if (transacao == null) {
                        return null;
                    }
                    if (mFirebaseRef == null) {
                        mFirebaseRef = App.getInstance().getFirebaseInstance().getReference();
                    }
                    String data;
                    // When an installment record is being edited, its own installment number and
                    // the typed date are kept. In every other case the number is the loop count
                    // and the date is shifted by count minus one months.
                    if (CadastroTransacaoActivity.this.transacao != null && CadastroTransacaoActivity.this.transacao.getFlagParcela() == 1) {
                        transacao.setParcela(CadastroTransacaoActivity.this.transacao.getParcela());
                        data = edtData.getText().toString().trim();
                    } else {
                        transacao.setParcela(count);
                        data = getDataParcela(edtData.getText().toString().trim(), count);
                    }
                    transacao.setData(data);
                    transacao.setNumeroParcela(count + "/" + qtdParcelas);
                    // MES_ANO_UID
                    transacao.setMesAno(DateTimeUtils.getMesAno(transacao.getData()) + "_" + transacao.getUid());


                    // Editing path: the existing key and series id are reused. The stored
                    // "n/total" label replaces the one computed above when it is present, and the
                    // update is sent as a child update keyed by oldKey under "/transacoes/".
                    if (oldKey != null) {
                        transacao.setKey(oldKey);
                        //Para uma mesma série de parcela ou despesas deve ter a mesma chave primaria
                        transacao.setIdParcela(CadastroTransacaoActivity.this.transacao.getIdParcela());
                        //retornar o numero da parcela para uma melhor precisao
                        if (CadastroTransacaoActivity.this.transacao.getNumeroParcela() != null) {
                            transacao.setNumeroParcela(CadastroTransacaoActivity.this.transacao.getNumeroParcela());
                        }
                        Map<String, Object> transacaoValores = transacao.toMap();
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put(oldKey, transacaoValores);
                        mFirebaseRef.child("/transacoes/").updateChildren(childUpdates);
                        // An edited installment touches only its own record, so the loop ends
                        // after the first write.
                        if (CadastroTransacaoActivity.this.transacao != null &&
                                CadastroTransacaoActivity.this.transacao.getFlagParcela() == 1) {
                            salvo = true;
                            break;
                        }
                    } else {
                        // push() makes a new unique key on the client. The first key of the run
                        // becomes keyParcela, so every installment of the series shares idParcela
                        // "<firstKey>_parcela" while each keeps its own record key.
                        String key = mFirebaseRef.child("/transacoes/").push().getKey();
                        transacao.setKey(key);
                        if (keyParcela.isEmpty()) {
                            keyParcela = key;
                        }
                        transacao.setIdParcela(keyParcela + "_parcela");
                        mFirebaseRef.child("/transacoes/").child(key).setValue(transacao);
                    }
                    salvo = true;
                }
            } catch (Exception e) {
                Log.d(getClass().getName(), "salvarTransacao: " + e.getMessage());
                Util.showToast(CadastroTransacaoActivity.this, getString(R.string.ocorreu_erro_ao_salvar) + e.getMessage());
                salvo = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (salvo) {
                // The message says updated when a key was being edited and saved otherwise.
                Util.showToast(CadastroTransacaoActivity.this, oldKey != null ? getString(R.string.transacao_atualizada) : getString(R.string.transacao_salva));
            }

            // chama propaganda de interesticiais se atingir o limite.
            if (PrefsUtil.checkCountIntersticial(CadastroTransacaoActivity.this, 3)) {
                showInterstitial();
            }

            progressDialog.dismiss();
            finish();
        }
    }


    /// get data and implement date control
    private String getDataParcela(String dataPrimeira, int parcela) {

        // Parses the first date as dd/MM/yy and adds parcela minus one months on the shared
        // calendar; installment 3 lands two months after the first. Calendar.add clamps the day,
        // so the 31st moves to the last day of a shorter month. The calendar keeps the last
        // computed date afterwards.
        String myFormat = "dd/MM/yy";
        DateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        // recupero a data inicial.
        Date dtInicial = DateTimeUtils.convertToDate(DateTimeUtils.parseDateTime(dataPrimeira, "dd/MM/yy", "dd/MM/yy"));
        calendar.setTime(dtInicial);
        // adiciona o numero de vezes para que trabalhe a data para a proxima parcela
        calendar.add(Calendar.MONTH, parcela - 1);
        return sdf.format(calendar.getTime());
    }

    private void statusAdsPurchased() {
        // Runs from onStart. In the first callback adManager is dropped and the banner hidden, so
        // showInterstitial does nothing; in the second an interstitial is loaded and the banner
        // shown.
        checkPurchasedItems(() -> {
            adManager = null;
            hideAdmob();
        }, () -> {
            setInterstitialAd();
            showAdmob(this);
        });
    }
}
