/*
 * Runs the signed-in user's home screen: it mirrors the user's transactions from the Firebase
 * Realtime Database into the local TransacaoRepository, sums them in background tasks and shows
 * monthly and overall income, expense, balance and counts. onResume checks the login, writes the
 * user record and calls startSwipeRefreshGetData, which zeroes the views and calls
 * fetchFirebaseTransacoes; that attaches a child listener whose callbacks insert or update local
 * rows, while SetResulOnViewsTask reads the grouped and consolidated local data and hands it to
 * the two totals tasks that write the views. The shared formatter decimalFormat, the month balance
 * valorTotalTransacoes, mFirebaseRef and the single childEventListener tie these steps together.
 * Around this the activity drives the FAB menu that opens the transaction form with tipoTransacao,
 * the navigation drawer, a Remote Config version check, rating, contact and about dialogs, and a
 * camera or gallery image path into a cropper.
 */
package br.com.norterex.despesas.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.norterex.despesas.App;
import br.com.norterex.despesas.R;
import br.com.norterex.despesas.customphoto.cropoverlay.utils.Utils;
import br.com.norterex.despesas.helper.InterstitialAdManager;
import br.com.norterex.despesas.model.DateItem;
import br.com.norterex.despesas.model.GeneralItem;
import br.com.norterex.despesas.model.ListItem;
import br.com.norterex.despesas.model.Transacao;
import br.com.norterex.despesas.model.User;
import br.com.norterex.despesas.room.repository.TransacaoRepository;
import br.com.norterex.despesas.utils.DateTimeUtils;
import br.com.norterex.despesas.utils.Util;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.github.fabtransitionactivity.SheetLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener three ways: drawer items arrive in onNavigationItemSelected, the
 * SheetLayout calls onFabAnimationEnd once its expand animation ends, and a single onClick serves
 * every view that onCreate registers with setOnClickListener(this).
 */
public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        SheetLayout.OnFabAnimationEndListener,
        View.OnClickListener {

    /**
     * Remote Config keys. The boolean under check_version_code decides whether checkVersionApp
     * runs at all; the string under version_code is parsed as an int and compared with the
     * installed versionCode.
     */
    private static final String CHECK_VERSION_CODE_KEY = "check_version_code";
    private static final String VERSION_CODE_KEY = "version_code";
    private Dialog rankDialog;
    private Dialog dialog;
    private ProgressBar circularProgressbar;
    private TextView txtProgressbar;
    private ImageView circularWhitecircle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appBar;
    private NumberFormat decimalFormat;
    /**
     * Points at /transacoes/ once atualizaDataMesAno or fetchFirebaseTransacoes has run; it stays
     * null before that, and deletaTranscao and onDestroy both dereference it.
     */
    private DatabaseReference mFirebaseRef;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FloatingActionButton fab_receita, fab_despesa, mFab;
    private TextView txtTotalReceita, txtTotalDespesa, txtQuantidadeReceita, txtQuantidadeDespesa,
            txtTotalReceita_geral, txtTotalDespesa_geral,
            txtSaldoTotalGeral, txtQuantidadeReceita_geral, txtQuantidadeDespesa_geral;
    private TextView txtSaldoTotal, txtSimboloSaldoGeral;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;
    private NavigationView navigationView;
    /**
     * Local image URI handed to the cropper by init(); both image branches of onActivityResult set
     * it from mFileTemp before calling init().
     */
    private Uri mImageUri;
    /**
     * Activity request codes. REQUEST_STORAGE is also 1, but it goes through the permission-result
     * path.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 3;
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_PICK_GALLERY = 2;
    private SheetLayout mSheetLayout;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PROFILE_PIC_SIZE = 400;
    /**
     * Temp image file built by createTempFile on each onGetImages call; the camera writes into it,
     * the gallery copy is written into it, and the orientation step reads its EXIF data.
     */
    private File mFileTemp;
    private CircleImageView imageProfile;
    /**
     * True while the two mini FABs and their labels are shown; animateFAB flips it and
     * onBackPressed closes the menu instead of leaving when it is true.
     */
    private Boolean isFabOpen = false;
    private TextView txt_receita, txt_despesa;
    private CardView card_view_valor_transacoes, card_view_quantidade_transacoes;
    /**
     * Holds the listener attached by the latest FetchFirebaseTransacoesTask; it is removed before
     * a new one is built and again in onDestroy, so one refresh cycle leaves one listener on the
     * query.
     */
    private ChildEventListener childEventListener;
    private ContentResolver mContentResolver;
    RatingBar ratingBar;
    float rating;
    private String symbol;
    /**
     * Holds "receita" or "despesa" after a mini FAB or label tap, is sent to the form in
     * onFabAnimationEnd, and is reset to "" when the form returns with REQUEST_CODE.
     */
    private String tipoTransacao = "";
    private InterstitialAdManager adManager;

    /**
     * Request code for the CAMERA permission dialog, passed to ActivityCompat.requestPermissions
     * by requestCameraPermission.
     */
    private static final int REQUEST_CAMERA = 0;

    private static final int REQUEST_STORAGE = 1;


    private String _versionName;
    /**
     * Installed versionCode read in onCreate; checkVersionApp compares it with the remote value
     * and setUser sends it as text in the user record.
     */
    private int versionCode;
    TransacaoRepository transacaoRepository;
    ValueEventListener valueEventListener;
    /**
     * Counts transactions whose mesAno field fetchMesAno rewrote; it only grows, across every
     * delivery of that listener.
     */
    int updatedCount;

    /*progress*/
    private FrameLayout progressBar_mensal, progressBar_geral;

    /**
     * Writes the currency symbol into the six symbol labels of the monthly and overall cards;
     * symbol must already be set, which onCreate does before calling this.
     */
    private void setSimboloMoeda(){
        ((TextView) findViewById(R.id.txtSimboloSaldoTotal)).setText(symbol);
        ((TextView) findViewById(R.id.txtSimboloSaldoGeral)).setText(symbol);
        ((TextView) findViewById(R.id.txtSimboloTotalDespesa)).setText(symbol);
        ((TextView) findViewById(R.id.txtSimboloTotalDespesa_geral)).setText(symbol);
        ((TextView) findViewById(R.id.txtSimboloTotalReceita)).setText(symbol);
        ((TextView) findViewById(R.id.txtSimboloTotalReceita_geral)).setText(symbol);
    }

    /**
     * Builds a fresh InterstitialAdManager and starts loading the unit from resources;
     * showInterstitial uses it later, and a null adManager means no interstitial is shown.
     */
    private void setInterstitialAd(){
        adManager = new InterstitialAdManager();
        adManager.loadAd(this, getString(R.string.intersticial_ad_bloco_id));
    }
    /**
     * Setup order matters: views and listeners first, then Remote Config settings and defaults,
     * the FCM token request, the package version read (needed by fetchVersionApp and setUser), the
     * version check and finally four delayed recalculations of the totals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MobileAds initialization runs on its own thread with an empty completion callback, so
        // nothing in onCreate waits for it.
        new Thread(
                () -> {
                    MobileAds.initialize(this, initializationStatus -> { });

                }).start();
        // One repository instance serves every task and listener in this activity for inserts,
        // updates, reads and deleteAll.
        transacaoRepository = new TransacaoRepository(getBaseContext());

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        // A single space keeps the collapsing title blank both expanded and collapsed; the month
        // balance is shown by the custom action bar view instead.
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same reload path as onResume: zero the views, re-attach the
        // Firebase listener and recompute the totals.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startSwipeRefreshGetData();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        appBar = findViewById(R.id.app_bar);
        // Always two decimals with grouping, using Util.getCurrentLocale symbols. This instance,
        // or a copy of it, formats and parses every amount, so both sides share one set of separators.
        decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Util.getCurrentLocale(this)));
        FrameLayout toolbarRoot = findViewById(R.id.view_custom_actionbar);
        TextView txtSaldoCustomActionBar = findViewById(R.id.txtSaldoCustomActionBar);
        ImageView imageView = findViewById(R.id.menuHamburguer);

        imageView.setOnClickListener(this);
        toolbarRoot.setOnClickListener(this);
        // The symbol comes from the formatter's currency, which DecimalFormatSymbols derives from
        // the same locale, so for a pt-BR locale it is "R$" and matches the separators used for
        // amounts.
        symbol = decimalFormat.getCurrency().getSymbol();
        // Shows the custom action bar with the month balance when the toolbar is collapsed
        AppBarLayout.OnOffsetChangedListener appBarLayoutListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Refresh is allowed only while the bar is fully expanded (offset 0); any collapse
                // makes the offset negative and disables the swipe, so scrolling down does not
                // start a reload.
                swipeRefreshLayout.setEnabled(verticalOffset == 0);

                // The offset grows more negative as the bar collapses. With a height of 600 px and
                // a minimum height of 150 px the threshold is 300, so at offset -350 the visible
                // height is 250, below 300, and the custom bar appears.
                if (collapsingToolbarLayout.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbarLayout)) {
                    collapsingToolbarLayout.setTitle(" ");
                    toolbarRoot.setVisibility(View.VISIBLE);
                    // Reads valorTotalTransacoes at every offset change, so it shows the balance
                    // from the latest finished monthly task, or 0.0 right after a refresh reset
                    // it.
                    txtSaldoCustomActionBar.setText(String.format(getString(R.string.saldo_mes),symbol, decimalFormat.format(valorTotalTransacoes)));
                } else {
                    collapsingToolbarLayout.setTitle(" ");
                    toolbarRoot.setVisibility(View.GONE);
                }
            }
        };
        // The listener captures toolbarRoot and txtSaldoCustomActionBar from onCreate, which is
        // why they are effectively final locals rather than fields.
        appBar.addOnOffsetChangedListener(appBarLayoutListener);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txt_receita = findViewById(R.id.txt_receita);
        txt_despesa = findViewById(R.id.txt_despesa);
        mFab = findViewById(R.id.fab);
        fab_receita = findViewById(R.id.fab_receita);
        fab_despesa = findViewById(R.id.fab_despesa);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        mFab.setOnClickListener(this);
        fab_receita.setOnClickListener(this);
        fab_despesa.setOnClickListener(this);

        txt_receita.setOnClickListener(this);
        txt_despesa.setOnClickListener(this);
        mSheetLayout = findViewById(R.id.bottom_sheet);
        mSheetLayout.setFab(mFab);

        mSheetLayout.setFabAnimationEndListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, and syncState sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        txtSaldoTotal = findViewById(R.id.txtSaldoTotal);
        setSimboloMoeda();
        card_view_valor_transacoes = findViewById(R.id.card_view_valor_transacoes);
        card_view_quantidade_transacoes = findViewById(R.id.card_view_quantidade_transacoes);

        card_view_valor_transacoes.setOnClickListener(this);
        card_view_quantidade_transacoes.setOnClickListener(this);

        /*FirebaseRemoteConfig*/
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 43200 s is 12 h, the shortest interval between real fetches; until a fetch is activated,
        // getBoolean and getString return the values from remote_config_defaults.
        FirebaseRemoteConfigSettings configSettings
                = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The token arrives asynchronously and is stored under CfgTokenFCM; setUser reads that
        // preference with "" as default, so a user record written before this completes carries an
        // empty token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log and store the token
                        Log.d("TAG", "Token: " + token);
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("CfgTokenFCM", token);
                        editor.apply();
                    }
                });

        /*version app*/
        PackageManager manager = getPackageManager();
        // versionName and versionCode read here feed fetchVersionApp's comparison, setUser and the
        // about dialog.
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        _versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;

        // Starts the chain fetch, activate, read check_version_code, and only then possibly
        // checkVersionApp.
        fetchVersionApp();

        progressBar_mensal = findViewById(R.id.progress_mensal);
        progressBar_geral = findViewById(R.id.progress_geral);

        printHashKey(this);
        // Firebase delivers children after the first read of local data, so these passes at 5, 10,
        // 20 and 30 s each run SetResulOnViewsTask again to pick up rows inserted since.
        fetchResultOnViewsHandler(5000L);
        fetchResultOnViewsHandler(10000L);
        fetchResultOnViewsHandler(20000L);
        fetchResultOnViewsHandler(30000L);

    }

    /**
     * For each signing certificate, computes its SHA digest (SHA-1 in the standard provider),
     * Base64-encodes it and logs it under the AppLog tag; any exception is logged, not thrown.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a newline.
                String hash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
                Log.i("AppLog", "facebook_key:" + hash + "=");
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    /**
     * Longest side, in pixels, that getBitmap aims for when it picks a power-of-two sample size.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    private String currentDateandTime = "";
    private String mImagePath = null;
    private Uri mSaveUri = null;

    private float minScale = 1f;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires; on success the cropped content URI is decoded by getBitmap, on
     * failure the error is logged.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
            registerForActivityResult(
                    new CropImageContract(),
                    result -> {
                        if (result.isSuccessful()) {
                            Uri uriFilePath = result.getUriContent();
                            getBitmap(uriFilePath);
                        } else {
                            Log.e("CropError", "Error cropping image", result.getError());
                        }
                    }
            );

    /**
     * mImageUri must point at the local temp image before this runs; both image branches of
     * onActivityResult set it just before calling.
     */
    private void init() {
        CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(mImageUri, new CropImageOptions())
                .setAllowRotation(true);
        cropImageLauncher.launch(cropImageContractOptions);
    }

    /**
     * Handles three request codes; any other code, including REQUEST_CODE_PICK_GALLERY with a
     * failed copy, ends only in the log line. Only the camera branch checks resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            // This is the result of CadastroTransacaoActivity, which is started with REQUEST_CODE
            // in onFabAnimationEnd. The type is cleared, the sheet contracts, and the FAB menu is
            // toggled 500 ms later.
            case REQUEST_CODE:
                tipoTransacao = "";
                mSheetLayout.contractFab();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateFAB();
                    }
                }, 500);
                break;
            case REQUEST_CODE_PICK_GALLERY:
                try {
                    // The picked content is copied into mFileTemp, so cropping and the EXIF read
                    // work on a local file. A cancelled pick returns a null intent, and the
                    // exception ends in the catch, which logs it.
                    try (InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        // copyStream leaves closing to the try-with-resources, which closes both
                        // streams even when the copy throws.
                        copyStream(inputStream, fileOutputStream);
                    }
                    // mSaveUri and mImageUri receive the same URI from Utils.getImageUri for the
                    // temp path.
                    mImagePath = mFileTemp.getPath();
                    mSaveUri = Utils.getImageUri(mImagePath);
                    mImageUri = Utils.getImageUri(mImagePath);
                    init();
                }catch (Exception e){
                    Log.e("ImageError", "Error processing image", e);
                }
                break;

            case REQUEST_CODE_TAKE_PICTURE:
                // The camera wrote the image into mFileTemp through EXTRA_OUTPUT, so the path is
                // used instead of intent data. mFileTemp must already be set by onGetImages. A
                // cancelled camera wrote nothing.
                if (resultCode != RESULT_OK) {
                    // Leaves mImagePath and mImageUri as they were, so no cropper starts.
                    break;
                }
                mImagePath = mFileTemp.getPath();
                mSaveUri = Utils.getImageUri(mImagePath);
                mImageUri = Utils.getImageUri(mImagePath);
                init();
                break;

        }
        Log.d("MainActivity", "onActivityResult");

    }

    /**
     * Decodes the image in two passes: the first reads only the bounds to pick a sample size, the
     * second decodes at that size, and the result is rotated by the EXIF angle of mFileTemp. Any
     * I/O failure returns null.
     */
    private Bitmap getBitmap(Uri maskUri) {
        Bitmap bitmap = null;
        try {
            if (mContentResolver == null) {
                mContentResolver = getContentResolver();
            }
            InputStream is = mContentResolver.openInputStream(maskUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize = 1;
            if (outHeight > IMAGE_MAX_SIZE || outWidth > IMAGE_MAX_SIZE) {
                // Worked case for a 4000x3000 image: 1024/4000 = 0.256, log(0.256)/log(0.5) ≈
                // 1.97, which rounds to 2, so sampleSize = 2^2 = 4 and the decode is about
                // 1000x750. For 2000 px the ratio 0.512 gives 0.97, rounding to 1, so sampleSize
                // 2.
                sampleSize = (int) Math.pow(2d, (int)Math.round(Math.log(IMAGE_MAX_SIZE / (double)Math.max(outHeight, outWidth)) / Math.log(0.5d)));
            }
            // A fresh Options object clears inJustDecodeBounds, so the second decode returns
            // pixels; the stream is reopened because the bounds pass consumed the first one.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is = mContentResolver.openInputStream(maskUri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            bitmap = fixOrientationBugOfProcessedBitmap(bitmap);
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap fixOrientationBugOfProcessedBitmap(Bitmap bitmap) {
        try {
            // The angle comes from mFileTemp's EXIF data rather than from the URI being decoded,
            // and a zero angle returns the bitmap untouched.
            if (getCameraPhotoOrientation(this,Uri.parse(mFileTemp.getPath())) == 0)
                return bitmap;
            else {
                Matrix matrix = new Matrix();
                matrix.postRotate(getCameraPhotoOrientation(this,Uri.parse(mFileTemp.getPath())));

                return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, normal, flipped or
     * transposed orientations and any exception all give 0.
     */
    public static int getCameraPhotoOrientation(@NonNull Context context, Uri imageUri){
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);

            // ExifInterface opens the file by the URI's path, so the URI must carry a file-system
            // path, as Uri.parse of a plain path does.
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Copies in 512-byte chunks until read returns -1, writing only the bytesRead of each chunk so
     * the last partial chunk adds no stale bytes; it closes neither stream.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[512];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * fetch(3600) accepts cached values up to an hour old; only after a successful fetch and a
     * successful activate is check_version_code read, and a true value starts checkVersionApp.
     */
    private void fetchVersionApp() {
        mFirebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    if (task.isSuccessful()) {
                                        boolean checkVersion = mFirebaseRemoteConfig.getBoolean(CHECK_VERSION_CODE_KEY);
                                        if(checkVersion){
                                            checkVersionApp();
                                        }
                                    }
                                }
                            });
                        }

                    }
                });
    }


    private void checkVersionApp(){
        final String remoteVersionCode = mFirebaseRemoteConfig.getString(VERSION_CODE_KEY);
        // A missing or empty remote version returns before any progress view or toast is shown.
        if (remoteVersionCode == null || remoteVersionCode.isEmpty()) {
            return;
        }
        // loadingVersionApp animates 100 steps of 20 ms, about 2 s, while the comparison below
        // waits 4000 ms.
        loadingVersionApp();
        Util.showToastLong(MainActivity.this, getString(R.string.verifica_versao));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // Worked case: installed 41 and remote "42" give 41 < 42, so the store listing
                // opens and this activity finishes; equal or higher installed codes hide the
                // progress views and show the up-to-date toast.
                if (versionCode < Integer.parseInt(remoteVersionCode)) {
                    Util.showToastLong(MainActivity.this, getString(R.string.atualize_aplicativo));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=br.com.norterex.despesas"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // These three views were found and shown by loadingVersionApp, which has
                    // always run earlier in checkVersionApp.
                    circularWhitecircle.setVisibility(View.GONE);
                    txtProgressbar.setVisibility(View.GONE);
                    circularProgressbar.setVisibility(View.GONE);
                    Util.showToast(MainActivity.this, getString(R.string.versao_atualizada));
                }
                Log.d("MainActivity", "checkVersionApp");
            }
        }, 4000);
    }
    /**
     * Asks before wiping data; the message is HTML, parsed with FROM_HTML_MODE_LEGACY on API 24
     * and above and with the one-argument form below that.
     */
    private void resetAppDataQuestion() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.reiniciar_app);
        builder.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(getString(R.string.deseja_resetar_transacoes), Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(getString(R.string.deseja_resetar_transacoes)));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.sim),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetAppData();
                    }
                });

        builder.setNegativeButton(getString(R.string.nao),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The full list is read first because DeleteTransacoesTask clears the local rows before it
     * deletes the remote ones and needs each row's key; a null or empty list only shows a toast.
     */
    private void resetAppData() {
        ArrayList<Transacao> transacaoList = transacaoRepository.getAll();

        if (transacaoList != null && transacaoList.size() > 0) {
            new DeleteTransacoesTask(transacaoList).execute();
        } else {
            Util.showToast(this, getString(R.string.nao_tem_dados_para_resetar));
        }
    }
    /**
     * Builds the contact dialog; back can close it but a tap outside cannot. OK opens an email
     * chooser with a preset subject and empty body, then dismisses.
     */
    private void contato() {
        premiumDialog = new Dialog(this, R.style.FullHeightDialog);
        premiumDialog.setContentView(R.layout.activity_dialog_contato);
        premiumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        premiumDialog.setCancelable(true);
        premiumDialog.setCanceledOnTouchOutside(false);
        Button btnOk = premiumDialog.findViewById(R.id.btnOk);
        Button btnCancel = premiumDialog.findViewById(R.id.btnCancel);


        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contato@app.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.assunto_email));
                Email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(Email,getString(R.string.enviar_email)));
                premiumDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                premiumDialog.dismiss();
            }
        });
        premiumDialog.show();
    }

    /**
     * Binds the card views and resets them to zero placeholders. The totals tasks write these
     * fields, so this must run first; on a signed-in onResume, startSwipeRefreshGetData calls it
     * before the first delayed refresh at 5 s.
     */
    private void settingViews() {
        txtTotalReceita = findViewById(R.id.txtTotalReceita);
        txtTotalDespesa = findViewById(R.id.txtTotalDespesa);

        txtQuantidadeReceita = findViewById(R.id.txtQuantidadeReceita);
        txtQuantidadeDespesa = findViewById(R.id.txtQuantidadeDespesa);

        txtTotalReceita_geral = findViewById(R.id.txtTotalReceita_geral);
        txtTotalDespesa_geral = findViewById(R.id.txtTotalDespesa_geral);
        txtSaldoTotalGeral = findViewById(R.id.txtSaldoTotalGeral);
        txtSimboloSaldoGeral = findViewById(R.id.txtSimboloSaldoGeral);

        txtQuantidadeReceita_geral = findViewById(R.id.txtQuantidadeReceita_geral);
        txtQuantidadeDespesa_geral = findViewById(R.id.txtQuantidadeDespesa_geral);

        // The placeholder "0,00" is a fixed string with a comma, whatever separators decimalFormat
        // uses once real totals arrive.
        txtTotalReceita.setText(symbol + "0,00");
        txtTotalDespesa.setText(symbol + "0,00");
        txtQuantidadeReceita.setText("0");
        txtQuantidadeDespesa.setText("0");

        txtTotalReceita_geral.setText(symbol + "0,00");
        txtTotalDespesa_geral.setText(symbol + "0,00");
        txtSaldoTotalGeral.setText("0,00");
        txtSaldoTotalGeral.setTextColor(getResources().getColor(R.color.grey_600));
        txtSimboloSaldoGeral.setText(symbol);
        txtSimboloSaldoGeral.setTextColor(getResources().getColor(R.color.grey_600));

        txtQuantidadeReceita_geral.setText("0");
        txtQuantidadeDespesa_geral.setText("0");

    }

    /**
     * Shows an alternative add menu as a borderless dialog at the bottom right. 135 / 3 is integer
     * division, so the button turns to 45 degrees over 200 ms. Both rows expand the sheet from
     * this dialog's button and leave tipoTransacao unchanged.
     */
    private void criaFloatCustomMenu() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_menu);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().gravity = (Gravity.BOTTOM | Gravity.RIGHT);

        dialog.setCanceledOnTouchOutside(true);
        FloatingActionButton btnAnimation = dialog.findViewById(R.id.btn_animation);
        btnAnimation.animate().setDuration(200).setInterpolator(new LinearInterpolator()).rotation(135 / 3).start();
        dialog.findViewById(R.id.rlt_receita).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSheetLayout.setFab(btnAnimation);
                mSheetLayout.expandFab();
            }
        });
        dialog.findViewById(R.id.rlt_despesa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSheetLayout.setFab(btnAnimation);
                mSheetLayout.expandFab();

            }
        });

        dialog.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only builds the File object, named by the current timestamp followed by temp_photo.jpg
     * inside Despesas-imagecrop, on external storage when it is mounted and under the app's files
     * directory otherwise; no directory or file is created here.
     */
    public void createTempFile() {
        String state = Environment.getExternalStorageState();
        currentDateandTime();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/" + "Despesas-imagecrop",currentDateandTime + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir() + "/" + "Despesas-imagecrop",currentDateandTime + TEMP_PHOTO_FILE_NAME);
        }
    }

    /**
     * Pattern yyyyMMdd_HHmmss with the default locale; the result is kept in the field that
     * createTempFile reads right after.
     */
    public void currentDateandTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        currentDateandTime = sdf.format(new Date());
    }


    /**
     * Toggles the mini FAB menu. Clickability follows visibility, so the hidden mini FABs and
     * labels ignore taps once closed; the main FAB's rotation mirrors the state.
     */
    public void animateFAB(){

        if(isFabOpen){
            mFab.startAnimation(rotate_backward);
            fab_receita.startAnimation(fab_close);
            fab_despesa.startAnimation(fab_close);
            fab_receita.setClickable(false);
            fab_despesa.setClickable(false);
            txt_despesa.startAnimation(fab_close);
            txt_receita.startAnimation(fab_close);
            txt_despesa.setClickable(false);
            txt_receita.setClickable(false);
            isFabOpen=false;
            Log.d("MainActivity", "close");

        } else {
            mFab.startAnimation(rotate_forward);
            fab_receita.startAnimation(fab_open);
            fab_despesa.startAnimation(fab_open);
            fab_receita.setClickable(true);
            fab_despesa.setClickable(true);
            txt_despesa.startAnimation(fab_open);
            txt_receita.startAnimation(fab_open);
            txt_despesa.setClickable(true);
            txt_receita.setClickable(true);

            isFabOpen = true;
            Log.d("MainActivity", "open");

        }

    }

    /**
     * Besides answering whether a Firebase user is signed in, a true result fills the drawer
     * header and greeting through getProfileInformation.
     */
    private boolean checkLogin(){
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            getProfileInformation();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Any exception from updateUI is logged so that onResume goes on to setUser and the reload.
     */
    private void getProfileInformation() {
        try {
            updateUI();
        } catch (Exception e) {
            Log.d("Main_getProfileInf", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Expects a signed-in user, which onResume checks first. It stores the uid under CfgUserID and
     * writes name, email, photo URL, FCM token and version to /users/<uid>; a multi-path
     * updateChildren sets that whole node to the map.
     */
    private void setUser(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String name = user.getDisplayName();
        String userId = user.getUid();
        String email = user.getEmail();
        String urlImg = "";
        if(user.getPhotoUrl() != null){
            urlImg = user.getPhotoUrl().toString();
        }
        String versionName = _versionName;
        int versionCode = this.versionCode;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String tokenFCM =  sharedPrefs.getString("CfgTokenFCM","");
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("CfgUserID", userId);
        editor.apply();

        User userfb = new User(name, email, urlImg, tokenFCM ,String.valueOf(versionCode), versionName);

        Map<String, Object> postValues = userfb.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/users/" + userId, postValues);
        DatabaseReference ref = App.getInstance().getFirebaseInstance().getReference();
        ref.updateChildren(childUpdates);
    }

    /**
     * Month balance written by CalculaValorTotalReceitasDespesasTask on its background thread and
     * read on the main thread by the app bar listener; startSwipeRefreshGetData zeroes it.
     */
    private double valorTotalTransacoes;
    /**
     * Only formats the given amount into txtSaldoTotal; the field of the same name is not changed
     * here.
     */
    private void setValorTotalTransacoes(double valorTotalTransacoes) {
        txtSaldoTotal.setText(decimalFormat.format(valorTotalTransacoes));
    }

    /**
     * Schedules one SetResulOnViewsTask after mill milliseconds; the handler already runs on the
     * main looper, so runOnUiThread runs its body at once.
     */
    private void fetchResultOnViewsHandler(Long mill) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchResultOnViews();
                    }
                });
            }
        }, mill);
    }

    /**
     * Each call starts a new, independent task; several can be in flight, and each ends by writing
     * the views.
     */
    private void fetchResultOnViews() {
        new SetResulOnViewsTask().execute();
    }

    /**
     * Zeroes the month balance and the cards, then reloads. The empty map makes
     * calculaValorTotalReceitasDespesas return without starting a task; fetchFirebaseTransacoes
     * then re-attaches the listener and schedules the recalculation.
     */
    private void startSwipeRefreshGetData() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        valorTotalTransacoes = 0.0;
                        setValorTotalTransacoes(valorTotalTransacoes);
                        settingViews();
                        calculaValorTotalReceitasDespesas(new HashMap<>());
                        fetchFirebaseTransacoes();
                    }
                });
            }
        });
    }

    /**
     * Recomputes mesAno as DateTimeUtils.getMesAno of the transaction date plus "_" plus the uid
     * and writes back only entries whose stored value differs, ignoring case, then detaches the
     * value listener so the pass runs once per attachment.
     */
    private void fetchMesAno(DataSnapshot snapshot){
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        GenericTypeIndicator<Map<String, Transacao>> genericTypeIndicator = new GenericTypeIndicator<Map<String, Transacao>>() {
        };
        try {
            // With no matching data getValue returns null and .values() throws, which the catch
            // logs, and the listener is still removed below.
            for (Transacao model : snapshot.getValue(genericTypeIndicator).values()) {
                if (model != null) {
                    String mesAno = DateTimeUtils.getMesAno(model.getData()) + "_" + uid;
                    String mesAnoDb = model.getMesAno();
                    if (!mesAno.equalsIgnoreCase(mesAnoDb)) {
                        model.setMesAno(mesAno);
                        Map<String, Object> postValues = model.toMap();
                        Map<String, Object> childUpdates = new HashMap<>();
                        // The key is the transaction's own key under /transacoes/, so each update
                        // replaces that one child with the full map from toMap.
                        childUpdates.put(model.getKey(), postValues);
                        mFirebaseRef.updateChildren(childUpdates);
                        updatedCount = updatedCount + 1;
                    }

                }
            }
        } catch (Exception e) {
            Log.d("atualizaDataMes", e.getMessage());
        }

        if (valueEventListener != null) {
            mFirebaseRef.removeEventListener(valueEventListener);
        }
    }

    /**
     * Removes /transacoes/<key> for one transaction; mFirebaseRef must already be set, which holds
     * once fetchFirebaseTransacoes has run.
     */
    private void deletaTranscao(String keys){
        Query transacaoQuery = mFirebaseRef.child(keys);
        transacaoQuery.getRef().removeValue();

        Log.d("deletaTranscao", "deletaTranscaoKey: " + keys);

    }
    /**
     * Attaches a value listener to the current user's transactions, matched by their uid child;
     * fetchMesAno handles the first delivery and then detaches it. A signed-out user returns
     * early.
     */
    private void atualizaDataMesAno() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        if (mFirebaseRef == null) {
            mFirebaseRef = App.getInstance().getFirebaseInstance().getReference("/transacoes/");
        }

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        valueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fetchMesAno(snapshot);
            }
        };
        // Escutar pelo modelo específico do usuário
        mFirebaseRef.orderByChild("uid").equalTo(uid).addValueEventListener(valueEventListener);


    }
    
    /**
     * Returns when signed out. The previous child listener is removed and nulled before a new one
     * is attached, so rows are not inserted twice per event; the local data is read once right
     * away and again after the task attaches the new listener.
     */
    private void fetchFirebaseTransacoes() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        if (mFirebaseRef == null) {
            mFirebaseRef = App.getInstance().getFirebaseInstance().getReference("/transacoes/");
        }

        if (childEventListener != null) {
            mFirebaseRef.removeEventListener(childEventListener);
            childEventListener = null;
        }
        fetchResultOnViews();
        new FetchFirebaseTransacoesTask().execute();
    }

    private class FetchFirebaseTransacoesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The listener is built and attached in doInBackground, but Firebase delivers its
            // callbacks on the main thread. The repository insert and update below therefore run
            // there. A refresh queued before this task ran found no listener to remove, so the
            // one an earlier task attached is removed here.
            if (childEventListener != null) {
                mFirebaseRef.removeEventListener(childEventListener);
            }
            childEventListener = new ChildEventListener() {
                // Firebase replays onChildAdded for every existing matching child when a listener
                // attaches, so each refresh passes all of the user's transactions to getAllTask
                // again, then each new one as it appears.
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    getAllTask(snapshot);
                }
                // A remote edit replaces the local row through transacaoRepository.update; a null
                // model is skipped and any exception is logged.
                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    try {
                        Transacao model = snapshot.getValue(Transacao.class);
                        if (model != null) {
                            transacaoRepository.update(model);
                        }
                    } catch (Exception e) {
                        Log.d("MainActivity", e.getMessage());
                    }
                }
                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                }
                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };
            // The signed-in check in fetchFirebaseTransacoes ran before this task started, so
            // getCurrentUser is expected to be non-null here.
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // Escutar pelo modelo específico do usuário
            mFirebaseRef.orderByChild("uid").equalTo(uid).addChildEventListener(childEventListener);
            return null;
        }
        /**
         * Runs once the listener is attached, not when data arrives, so this read may still find
         * no new rows; the delayed passes from onCreate pick up later inserts.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            fetchResultOnViews();
        }
    }

    /**
     * Deserializes one child into a Transacao and inserts it locally; a null value is skipped and
     * a mapping exception is logged so the other children still load.
     */
    private void getAllTask(DataSnapshot snapshot) {
        try {
            Transacao model = snapshot.getValue(Transacao.class);
            if (model != null) {
                transacaoRepository.insert(model);
            }
        } catch (Exception e) {
            Log.d("MainActivity", e.getMessage());
        }
    }

    /**
     * Reads the date-grouped map and the consolidated list off the main thread, then feeds the
     * monthly and overall totals paths on the main thread.
     */
    private class SetResulOnViewsTask extends AsyncTask<Void, Void, Void> {
        Map<Date, List<Transacao>> groupedMap;
        List<ListItem> consolidatedList;

        @Override
        protected Void doInBackground(Void... params) {
            groupedMap = transacaoRepository.groupDataIntoHashMap();
            consolidatedList = transacaoRepository.getConsolidatedList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Two separate main-thread posts start the monthly and overall paths; the monthly path
         * posts once more before executing its task, so the overall task usually starts first.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calculaValorTotalReceitasDespesas(groupedMap);
                        }
                    });
                }
            });

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calculaValorTotalReceitasDespesasGeral(consolidatedList);
                        }
                    });
                }
            });

        }
    }

    /**
     * A null or empty map returns and leaves the monthly cards as they are; otherwise the task is
     * executed from a main-thread post, since AsyncTask.execute must be called from the main
     * thread.
     */
    private void calculaValorTotalReceitasDespesas(Map<Date, List<Transacao>> dateListMap) {
        if (dateListMap == null || dateListMap.size() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalculaValorTotalReceitasDespesasTask calculaValorTotalReceitasDespesasTask  =  new CalculaValorTotalReceitasDespesasTask(dateListMap);
                        calculaValorTotalReceitasDespesasTask.execute();
                    }
                });
            }
        });
    }

    /**
     * Called from a main-thread post, so the task starts directly; a null or empty list leaves the
     * overall cards unchanged.
     */
    private void calculaValorTotalReceitasDespesasGeral(List<ListItem> consolidatedList) {
        if (consolidatedList == null || consolidatedList.size() == 0) {
            return;
        }
        CalculaValorTotalReceitasDespesasGeralTask calculaValorTotalGeralReceitasDespesasTask  =  new CalculaValorTotalReceitasDespesasGeralTask(consolidatedList);
        calculaValorTotalGeralReceitasDespesasTask.execute();
    }

    /**
     * Sums the current month only: each date key is formatted as yyyy-MM and kept when it equals
     * the current yyyy-MM, so a key from any other month, even in the same year, is skipped.
     */
    class CalculaValorTotalReceitasDespesasTask extends AsyncTask<Void, Void, Void> {
        // A NumberFormat is not thread-safe and the main thread keeps formatting with the shared
        // one, so each totals task takes its own copy, made here on the main thread.
        private final NumberFormat decimalFormat = (NumberFormat) MainActivity.this.decimalFormat.clone();
        /**
         * Accumulators filled in doInBackground and read in onPostExecute; AsyncTask runs
         * onPostExecute after doInBackground returns, so the finished values are seen there.
         */
        double totalReceita = 0.0,totalDespesa = 0.0;
        int totalReceitaQuantidade = 0, totalDespesaQuantidade = 0;
        private Map<Date, List<Transacao>> dateListMap;

        public CalculaValorTotalReceitasDespesasTask(Map<Date, List<Transacao>> dateListMap) {
            this.dateListMap = dateListMap;
        }
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            progressBar_mensal.setVisibility(View.VISIBLE);
        }
        /**
         * The month keys are compared as yyyy-MM strings; the pt-BR locale only affects the
         * digits' formatting, which stays numeric.
         */
        @Override
        protected Void doInBackground(Void... params) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", new Locale("pt", "BR"));
            Long longMilliSeconds = new Date().getTime();
            String date = simpleDateFormat.format(longMilliSeconds);
            // Reset before the loop, so an exception anywhere leaves the month balance at 0.0
            // while the partial totals are still shown.
            valorTotalTransacoes = 0.0;
            List<ListItem> consolidatedList = new ArrayList<>();
            try {
                Set<Date> prodSet = dateListMap.keySet();
                for (Date dateKeyMap : prodSet) {
                    String dataMonth = simpleDateFormat.format(dateKeyMap);
                    if (dataMonth.equalsIgnoreCase(date)) {
                        DateItem dateItem = new DateItem();
                        dateItem.setDate(String.valueOf(dateKeyMap));
                        consolidatedList.add(dateItem);
                        for (Transacao transacao : dateListMap.get(dateKeyMap)) {
                            // Every non-digit is removed, so "R$ 1.234,56" becomes "123456" and a
                            // minus sign is dropped too; amounts always add as positive and the
                            // tipo alone decides which total they join.
                            String digitos = transacao.getValor().replaceAll("\\D+", "");
                            // 123456 / 100 = 1234.56. It is formatted with the task's decimalFormat
                            // ("1.234,56" with comma-decimal symbols) and parsed back at each use
                            // below, which keeps every added amount at two decimals.
                            String valor = decimalFormat.format((decimalFormat.parse(digitos).doubleValue()) / 100);
                            // The two tipo checks are independent and case-insensitive; a
                            // transaction of any other tipo is listed but counted in neither
                            // total.
                            if (transacao.getTipo().equalsIgnoreCase("despesa")) {
                                totalDespesa += decimalFormat.parse(valor).doubleValue();
                                totalDespesaQuantidade++;
                            }
                            if (transacao.getTipo().equalsIgnoreCase("receita")) {
                                totalReceita += decimalFormat.parse(valor).doubleValue();
                                totalReceitaQuantidade++;
                            }
                            GeneralItem generalItem = new GeneralItem();
                            generalItem.setModelTransacao(transacao);
                            consolidatedList.add(generalItem);
                        }
                    }

                }
                // Worked case: income 1500.00 and expenses 1234.56 give 265.44, which
                // setValorTotalTransacoes shows and the collapsed app bar reads.
                valorTotalTransacoes = totalReceita - totalDespesa;
            } catch (Exception e) {
                Log.d("MainActivity", e.getMessage());
            }
            return null;
        }
        /**
         * Writes counts and totals with the task's own formatter clone; whichever totals task
         * finishes first stops the shared refresh spinner.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                txtQuantidadeReceita.setText(String.valueOf(totalReceitaQuantidade));
                txtQuantidadeDespesa.setText(String.valueOf(totalDespesaQuantidade));
                txtTotalReceita.setText(decimalFormat.format((totalReceita)));
                txtTotalDespesa.setText(decimalFormat.format((totalDespesa)));
                setValorTotalTransacoes(valorTotalTransacoes);
                swipeRefreshLayout.setRefreshing(false);
                progressBar_mensal.setVisibility(View.GONE);

            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums every transaction of every GeneralItem in the consolidated list, across all months,
     * using its own formatter clone like the monthly task.
     */
    private class CalculaValorTotalReceitasDespesasGeralTask extends AsyncTask<Void, Void, Void> {
        private final NumberFormat decimalFormat = (NumberFormat) MainActivity.this.decimalFormat.clone();
        double totalReceitaGeral = 0.0,totalDespesaGeral = 0.0,saldoGeral = 0.0;
        int totalReceitaQuantidade =0, totalDespesaQuantidade = 0;
        private List<ListItem> consolidatedList;

        public CalculaValorTotalReceitasDespesasGeralTask(List<ListItem> consolidatedList) {
            this.consolidatedList = consolidatedList;
        }
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            progressBar_geral.setVisibility(View.VISIBLE);
        }
        /**
         * Date headers are dropped, then each GeneralItem's transaction list is walked with the
         * same digit-stripping and per-tipo rules as the monthly task.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Keeps only the items of type 1 (GeneralItem)
                List<GeneralItem> listGeneralItem = new ArrayList<>();
                for (ListItem it : consolidatedList) {
                    // A non-general item becomes null and is skipped, so only items reporting
                    // TYPE_GENERAL are cast.
                    GeneralItem generalItem = it.getType() == ListItem.TYPE_GENERAL ? (GeneralItem) it : null;
                    if (generalItem != null) {
                        listGeneralItem.add(generalItem);
                    }
                }
                for (GeneralItem listItem : listGeneralItem) {
                    for (Transacao model : listItem.getListTransacao()) {
                        String digitos = model.getValor().replaceAll("\\D+", "");
                        String valor = decimalFormat.format((decimalFormat.parse(digitos).doubleValue()) / 100);
                        if (model.getTipo().equalsIgnoreCase("despesa")) {
                            totalDespesaGeral += decimalFormat.parse(valor).doubleValue();
                            totalDespesaQuantidade++;
                        }
                        if (model.getTipo().equalsIgnoreCase("receita")) {
                            totalReceitaGeral += decimalFormat.parse(valor).doubleValue();
                            totalReceitaQuantidade++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("MainActivity", e.getMessage());
            }
            // Computed after the catch, so an exception midway still yields a balance from the
            // amounts summed so far.
            saldoGeral = totalReceitaGeral - totalDespesaGeral;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                txtTotalReceita_geral.setText(decimalFormat.format((totalReceitaGeral)));
                txtTotalDespesa_geral.setText(decimalFormat.format((totalDespesaGeral)));
                txtSaldoTotalGeral.setText(decimalFormat.format((saldoGeral)));
                txtQuantidadeReceita_geral.setText(String.valueOf(totalReceitaQuantidade));
                txtQuantidadeDespesa_geral.setText(String.valueOf(totalDespesaQuantidade));
                // Colour follows the sign: for -10.00 both the symbol and the balance turn red,
                // above zero green, exactly 0.0 grey.
                if(saldoGeral > 0){
                    txtSimboloSaldoGeral.setTextColor(getResources().getColor(R.color.green_600));
                    txtSaldoTotalGeral.setTextColor(getResources().getColor(R.color.green_600));
                }else if(saldoGeral < 0){
                    txtSimboloSaldoGeral.setTextColor(getResources().getColor(R.color.red_600));
                    txtSaldoTotalGeral.setTextColor(getResources().getColor(R.color.red_600));
                }else{
                    txtSimboloSaldoGeral.setTextColor(getResources().getColor(R.color.grey_600));
                    txtSaldoTotalGeral.setTextColor(getResources().getColor(R.color.grey_600));
                }
                swipeRefreshLayout.setRefreshing(false);
                progressBar_geral.setVisibility(View.GONE);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wipes the user's data: local rows first, then each remote transaction by key, then a full
     * reload and, 2 s later, a success toast that also hides the spinner and progress views.
     */
    private class DeleteTransacoesTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Transacao> transacaoList;

        public DeleteTransacoesTask(ArrayList<Transacao> transacaoList) {
            this.transacaoList = transacaoList;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            progressBar_mensal.setVisibility(View.VISIBLE);
            progressBar_geral.setVisibility(View.VISIBLE);
            Log.d("DeleteTransacoesTask", "onPreExecute");
        }
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("DeleteTransacoesTask", "doInBackground");
            // The list was captured before this call, so the keys for the remote deletes survive
            // the local deleteAll.
            transacaoRepository.deleteAll();
            for (Transacao transacao : transacaoList) {
                deletaTranscao(transacao.getKey());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("DeleteTransacoesTask", "onPostExecute");
            // Reloading re-attaches the Firebase listener; remote children removed above are no
            // longer replayed into the now empty local store.
            startSwipeRefreshGetData();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showToast(MainActivity.this, getString(R.string.operacao_concluida_com_sucesso));
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar_mensal.setVisibility(View.GONE);
                            progressBar_geral.setVisibility(View.GONE);
                        }
                    });
                }
            }, 2000);

        }
    }

    /**
     * Fills the drawer header and greeting from the Firebase user; with no user it shows a default
     * icon and title and swaps the sign-out item for the login item.
     */
    private void updateUI() {
        FirebaseUser user;
        user = FirebaseAuth.getInstance().getCurrentUser();
        View headerView = navigationView.getHeaderView(0);
        imageProfile = headerView.findViewById(R.id.imageProfile);
        TextView nameLogin = headerView.findViewById(R.id.textNameLogin);
        TextView txtNomeUser = appBar.findViewById(R.id.txtNomeUser);

        imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    Glide.with(MainActivity.this).load(user.getPhotoUrl()).into(imageProfile);
                    String personName = user.getDisplayName();
                    nameLogin.setText(personName);
                    // Only the first space-separated word is kept, so "First Last" shows as "
                    // First" after the time-based greeting from DateTimeUtils.
                    String[] parts = personName.split(" ");
                    String nomeUser = parts[0];
                    if(nomeUser != null){
                        nomeUser = " " + nomeUser;
                    }else{
                        nomeUser = "";
                    }
                    txtNomeUser.setText(DateTimeUtils.getTimeFromAndroid(getBaseContext()) + nomeUser);
                    navigationView.getMenu().findItem(R.id.nav_signOut).setVisible(true);

                } else {
                    imageProfile.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_account_circle_black_36dp));
                    nameLogin.setText(R.string.controle_contas);
                    navigationView.getMenu().findItem(R.id.nav_signOut).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
                }

            }
        });
    }
    /**
     * Shows the app's version name and the year from DateTimeUtils; back can close the dialog but
     * a tap outside cannot.
     */
    private void about() {
        premiumDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        premiumDialog.setContentView(R.layout.activity_dialog_about);
        premiumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        premiumDialog.setCancelable(true);
        premiumDialog.setCanceledOnTouchOutside(false);
        Button dialogButton = premiumDialog.findViewById(R.id.btnDialog);
        TextView versao = premiumDialog.findViewById(R.id.txtVersion);
        versao.setText(getString(R.string.versao_do_app) + _versionName);
        TextView year = premiumDialog.findViewById(R.id.txtYear);
        year.setText(DateTimeUtils.getYear());


        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                premiumDialog.dismiss();
            }
        });
        premiumDialog.show();
    }

    /**
     * Asks the camera to write into mFileTemp through a FileProvider URI, so mFileTemp must be set
     * first, as onGetImages does; a missing camera app is caught and nothing happens.
     */
    private void showCameraPreview() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            "br.com.norterex.despesas.provider",
                            mFileTemp));
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Back closes the drawer first, then the open FAB menu, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else{
            if(isFabOpen){
                animateFAB();
            }else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Returns true without inflating a menu, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves the tapped item unselected; the contact item and unknown items return
     * true. Sign-in signs out, clears local rows and finishes; nav_manage shows a toast and keeps
     * the drawer open.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        switch (id) {
            case R.id.nav_transacoes:
                startActivity(new Intent(MainActivity.this, TransacoesActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_categorias:
                startActivity(new Intent(MainActivity.this, CategoriasActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_relatorio:
                startActivity(new Intent(MainActivity.this, RelatorioActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_reset_app:
                resetAppDataQuestion();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_login:
                FirebaseAuth.getInstance().signOut();
                transacaoRepository.deleteAll();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_signOut:
                showConfimationLogof(getString(R.string.deseja_sair_da_conta));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_share:
                share();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_contato:
                contato();
                drawer.closeDrawer(GravityCompat.START);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_avaliar:
                showRating();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_about:
                about();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_manage:
                Util.showToast(this, getString(R.string.em_desenvolvimento));
                break;

            case R.id.nav_premium:
                onRemoveAdsClicked();
                drawer.closeDrawer(GravityCompat.START);
                break;
            default:
                drawer.closeDrawer(GravityCompat.START);
                return true;
        }
        return false;
    }

    /**
     * tipo starts as "despesa"; the receita cases overwrite it and fall through, so both pairs
     * store a type and expand the sheet, whose end triggers onFabAnimationEnd.
     */
    @Override
    public void onClick(View v) {
        String tipo = "despesa";
        switch (v.getId()) {
            case R.id.menuHamburguer:
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.fab:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateFAB();
                    }
                });
                break;

            case R.id.fab_receita:
            case R.id.txt_receita:
                tipo = "receita";
                // falls through

            case R.id.fab_despesa:
            case R.id.txt_despesa:
                tipoTransacao = tipo;
                mSheetLayout.expandFab();
                Log.d("MainActivity", tipo);
                break;

        }
    }

    /**
     * tipoTransacao goes inside a Bundle under "bundle". REQUEST_CODE brings the return to
     * onActivityResult.
     */
    @Override
    public void onFabAnimationEnd() {
        Bundle params = new Bundle();
        params.putString("tipoTransacao", tipoTransacao);
        Intent myIntent = new Intent(MainActivity.this, CadastroTransacaoActivity.class);
        myIntent.putExtra("bundle", params);
        startActivityForResult(myIntent, REQUEST_CODE);

    }

    /**
     * A new temp file is built on every call, even for an unknown or null action; the ACTION extra
     * is removed from the activity's intent before the camera or gallery starts.
     */
    public void onGetImages(String action) {
        if (mContentResolver == null) {
            mContentResolver = getContentResolver();
        }
        createTempFile();
        if (action != null) {
            switch (action) {
                case "action-camera":
                    getIntent().removeExtra("ACTION");
                    takePic();
                    break;
                case "action-gallery":
                    getIntent().removeExtra("ACTION");
                    pickImage();
                    break;
            }
        }
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it only requests the permission and returns; with it, any
     * image type is requested through ACTION_GET_CONTENT and a missing picker app is ignored.
     */
    public void pickImage() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestExternlStoragePermission();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_CODE_PICK_GALLERY);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Without the CAMERA permission it only requests it and returns; with it, the camera opens at
     * once.
     */
    public void takePic() {
        String permission = Manifest.permission.CAMERA;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            showCameraPreview();
        }
    }

    /**
     * Items are matched by title text against two string resources, so the popup menu titles must
     * equal those strings exactly.
     */
    private void showPopupCameraGallery() {
        PopupMenu popupMenu = new PopupMenu(this, imageProfile);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_fotos, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String itemName = item.getTitle().toString();
                String escolherimagem = getString(R.string.item_menu_escolher_img);
                String tirarfoto = getString(R.string.item_menu_camera);
                if (itemName.equals(escolherimagem)) {
                    onGetImages("action-gallery");
                }
                if (itemName.equals(tirarfoto)) {
                    onGetImages("action-camera");
                }

                return true;
            }
        });
        popupMenu.show();
    }


    /**
     * Both branches make the same request with REQUEST_CAMERA, whatever
     * shouldShowRequestPermissionRationale returns.
     */
    private void requestCameraPermission(){
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
        String[] permissions = new String[]{android.Manifest.permission.CAMERA};
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA);
        }

    }

    /**
     * Both branches request WRITE_EXTERNAL_STORAGE with REQUEST_STORAGE, whatever the rationale
     * flag returns.
     */
    private void requestExternlStoragePermission(){
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        }

    }

    /**
     * OK reads the bar directly: 4.0 or more asks for confirmation before opening the store
     * listing, while 3.5 shows a thank-you toast and closes the dialog.
     */
    private void showRating() {
        rankDialog = new Dialog(this, R.style.FullHeightDialog);
        rankDialog.setContentView(R.layout.activity_rating);
        rankDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rankDialog.setCancelable(true);
        rankDialog.setCanceledOnTouchOutside(false);

        ratingBar = rankDialog
                .findViewById(R.id.dialog_ratingbar);
        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rate, boolean fromUser) {
                        rating = rate;
                    }
                });
        Button ok = rankDialog.findViewById(R.id.rank_dialog_button);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ratingBar.getRating() >= 4.0) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(R.string.confirme_sua_nota);
                        builder.setCancelable(true);
                        // Constructing fechaAvaliacao runs its constructor at once, which
                        // dismisses rankDialog, so the rating dialog closes as soon as the
                        // confirmation appears.
                        builder.setPositiveButton(R.string.sim, new avaliar());
                        builder.setNegativeButton(R.string.nao, new fechaAvaliacao());
                        AlertDialog alerta = builder.create();
                        alerta.show();
                    } catch (Exception e) {
                        Util.showToast(MainActivity.this, getString(R.string.dispositivo_sem_suporte));
                    }
                } else {
                    Util.showToast(MainActivity.this, getString(R.string.sua_nota_importante));
                    rankDialog.dismiss();
                }
            }
        });
        rankDialog.show();

    }

    /**
     * Its constructor dismisses rankDialog when the negative button is built; its click only
     * cancels the confirmation dialog.
     */
    class fechaAvaliacao implements DialogInterface.OnClickListener {
        public fechaAvaliacao() {
            rankDialog.dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Opens the store listing, shows two toasts in turn, then closes the confirmation and the
     * rating dialog.
     */
    class avaliar implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=br.com.norterex.despesas")));
            Util.showToast(MainActivity.this, getString(R.string.obrigado_nota_importante));
            Util.showToast(MainActivity.this, getString(R.string.por_favor_confirme_sua_nota));
            dialog.cancel();
            rankDialog.dismiss();

        }

    }

    /**
     * Shares a fixed plain-text message through the system chooser.
     */
    private void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartilhar_app_msg));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.compartilhar_app)));
    }

    /**
     * Asks before starting the ads purchase; back cannot close this dialog, and any exception
     * while building it shows the unsupported-device toast.
     */
    private void removerAds(){
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.remover_ads);
            builder.setMessage(R.string.deseja_remover_ads_sera_cobrado_mensal);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.sim),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onRemoveAdsClicked();
                        }
                    });

            builder.setNegativeButton(getString(R.string.nao),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Util.showToastLong(this, getString(R.string.dispositivo_sem_suporte));
        }
    }

    /**
     * Shows title as the message of a yes/no dialog; the negative button dismisses it.
     */
    private void showConfimation(String title) {
        try {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception e) {
            Util.showToastLong(this, getString(R.string.dispositivo_sem_suporte));
        }
    }

    /**
     * Yes signs out of Firebase, clears local rows and finishes this activity, and only then asks
     * adManager to show an interstitial.
     */
    private void showConfimationLogof(String title) {
        try {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FirebaseAuth.getInstance().signOut();
                    transacaoRepository.deleteAll();
                    finish();
                    showInterstitial();

                }
            });

            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception e) {
            Util.showToastLong(MainActivity.this, getString(R.string.dispositivo_sem_suporte));
        }
    }

    /**
     * Runs on every return, so coming back from the form or another screen re-writes the user
     * record and reloads; without a user it opens login in a cleared task and finishes.
     */
    @Override
    protected void onResume() {
        Log.d("MainActivity", "onResume");
        statusAdsPurchased();
        if(checkLogin()) {
            setUser();
            startSwipeRefreshGetData();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    /**
     * checkPurchasedItems gets two callbacks: the first drops adManager and hides the banner, the
     * second loads an interstitial and shows the banner.
     */
    private void statusAdsPurchased() {
        checkPurchasedItems(() -> {
            adManager = null;
            hideAdmob();
        }, () -> {
            setInterstitialAd();
            showAdmob(MainActivity.this);
        });
    }

    /**
     * A null adManager, as after the first callback in statusAdsPurchased, means nothing is shown.
     */
    private void showInterstitial(){
        if (adManager != null) {
            adManager.showAd(this);
        }
    }

    @Override
    protected void onStart() {
        Log.d("MainActivity", "onStart");

        super.onStart();

    }
    @Override
    public void onPause() {
        Log.d("MainActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The child listener would keep this activity alive and go on copying rows into Room.
        if (childEventListener != null) {
            mFirebaseRef.removeEventListener(childEventListener);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d("MainActivity", "onStop ");
        super.onStop();
    }
    /**
     * Shows the circular progress views and counts loadingProgress up by 1 every 20 ms on a worker
     * thread, posting each step to the main thread; 100 steps take about 2 s.
     */
    private void loadingVersionApp(){
        Drawable drawable = getDrawable(R.drawable.circular);
        circularProgressbar = findViewById(R.id.circularProgressbar);
        circularProgressbar.setVisibility(View.VISIBLE);
        circularProgressbar.setProgress(0);   // Main Progress
        circularProgressbar.setSecondaryProgress(100); // Secondary Progress
        circularProgressbar.setMax(100); // Maximum Progress
        circularProgressbar.setProgressDrawable(drawable);// Drawable

        txtProgressbar = findViewById(R.id.txtProgressbar);
        circularWhitecircle = findViewById(R.id.circularWhitecircle);
        circularWhitecircle.setVisibility(View.VISIBLE);
        txtProgressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // loadingProgress is never reset, so a second call finds it at 100, skips the loop
                // and leaves the bar as the first run left it.
                while (loadingProgress < 100) {
                    loadingProgress += 1;
                    // Update the progress bar and display the
                    //current value in the text view
                    handler.post(new Runnable() {
                        public void run() {
                            circularProgressbar.setProgress(loadingProgress);
                            txtProgressbar.setText(loadingProgress + "%");
                        }
                    });
                    try {
                        // Sleep for 20 milliseconds to animate the progress
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start(); // Start the operation
    }
    /**
     * Shared between the worker and its posted runnables; each runnable reads the value at the
     * moment it runs, not the value when it was posted.
     */
    int loadingProgress = 0;
    /**
     * Created with no looper argument during construction on the main thread, so it binds to the
     * main looper and the worker's posts run there.
     */
    private Handler handler = new Handler();
}
