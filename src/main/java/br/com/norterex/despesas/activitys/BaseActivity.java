package br.com.norterex.despesas.activitys;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.norterex.despesas.R;
import br.com.norterex.despesas.utils.Util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Base de todas as telas: compra que remove os anúncios e o banner do AdMob.
 */
public class BaseActivity extends AppCompatActivity {

    // Produto da compra que remove os anúncios.
    public static final String PRODUTO_REMOVER_ADS = "remover_ads";

    protected Dialog premiumDialog;
    private BillingClient billingClient;

    private BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingClient(this, this::onCompraConcluida);
        }
        return billingClient;
    }

    private static boolean temRemoverAds(List<Purchase> compras) {
        if (compras != null) {
            for (Purchase compra : compras) {
                if (PRODUTO_REMOVER_ADS.equals(compra.getProductId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Consulta as compras e roda, na thread principal, whenPurchased se a remoção dos anúncios
     * foi comprada, senão whenNotPurchased.
     */
    public void checkPurchasedItems(Runnable whenPurchased, Runnable whenNotPurchased) {
        getBillingClient().queryPurchasesAsync((codigo, compras) -> {
            if (codigo == BillingClient.BillingResponseCode.OK && temRemoverAds(compras)) {
                whenPurchased.run();
            } else {
                whenNotPurchased.run();
            }
        });
    }

    /** Item "premium" do menu: inicia a compra da remoção dos anúncios. */
    public void onRemoveAdsClicked() {
        getBillingClient().launchBillingFlow(this, PRODUTO_REMOVER_ADS);
    }

    private void onCompraConcluida(int codigo, List<Purchase> compras) {
        boolean comprado = codigo == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                || (codigo == BillingClient.BillingResponseCode.OK && temRemoverAds(compras));
        if (comprado) {
            hideAdmob();
            Util.showToast(this, getString(R.string.premium_ativo));
        } else {
            Util.showToast(this, getString(R.string.compra_nao_concluida));
        }
    }

    /** Mostra o banner da tela (se o layout tiver um) e pede um anúncio. */
    public void showAdmob(Context context) {
        AdView adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
