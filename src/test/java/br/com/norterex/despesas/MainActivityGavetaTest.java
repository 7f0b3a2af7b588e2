/*
 * Tests MainActivity's drawer actions through abrePainel and gaveta from MainActivityTest:
 * sharing, the contact email, the rating flow, the about dialog, manage, premium purchase, and ads
 * together with the exit counter. escolhido unwraps the intent inside a chooser, and notaDada sets
 * a star rating and submits it. Purchase state is seeded into the shared preferences named by
 * BillingClient.OWNED_PURCHASES_PREFS before a new dashboard is opened, so the ad checks depend on
 * that order.
 */
package br.com.norterex.despesas;

import static br.com.norterex.despesas.MainActivityTest.abrePainel;
import static br.com.norterex.despesas.MainActivityTest.gaveta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.norterex.despesas.activitys.BaseActivity;
import br.com.norterex.despesas.activitys.MainActivity;
import br.com.norterex.despesas.activitys.TransacoesActivity;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

/** MainActivity's drawer extras and ads. */
public class MainActivityGavetaTest extends AppTest {

    private static Intent escolhido(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real intent sits in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Dialog notaDada(MainActivity tela, int estrelas) {
        gaveta(tela, R.id.nav_avaliar);
        Dialog nota = ShadowDialog.getLatestDialog();
        ((RatingBar) nota.findViewById(R.id.dialog_ratingbar)).setRating(estrelas);
        // Submitting the rating dialog decides between the thank-you toast and a confirmation
        // dialog.
        nota.findViewById(R.id.rank_dialog_button).performClick();
        return nota;
    }

    @Test
    public void compartilharContatoAvaliarSobreGerenciarEPremium() {
        entra();
        MainActivity tela = abrePainel();

        gaveta(tela, R.id.nav_share);
        Intent envio = escolhido(shadowOf(tela).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(tela.getString(R.string.compartilhar_app_msg), envio.getStringExtra(Intent.EXTRA_TEXT));

        gaveta(tela, R.id.nav_contato);
        Dialog contato = ShadowDialog.getLatestDialog();
        contato.findViewById(R.id.btnOk).performClick();
        Intent email = escolhido(shadowOf(tela).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("contato@app.example", email.getData().getSchemeSpecificPart());
        assertEquals(tela.getString(R.string.assunto_email), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The contact dialog closes once OK has started the email.
        assertFalse(contato.isShowing());

        // Four stars is enough to be asked to rate in the store.
        Dialog nota = notaDada(tela, 4);
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tela.getString(R.string.confirme_sua_nota), shadowOf(confirma).getMessage().toString());
        // Confirming opens the store page and shows the thank-you toast.
        confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> !confirma.isShowing());
        Intent loja = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=br.com.norterex.despesas", loja.getDataString());
        assertTrue(ShadowToast.showedToast(tela.getString(R.string.obrigado_nota_importante)));
        assertFalse(nota.isShowing());

        gaveta(tela, R.id.nav_about);
        Dialog sobre = ShadowDialog.getLatestDialog();
        assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.txtVersion)).getText().toString());
        // The about dialog's year is the current year, not a fixed one.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) sobre.findViewById(R.id.txtYear)).getText().toString());

        gaveta(tela, R.id.nav_manage);
        assertEquals(tela.getString(R.string.em_desenvolvimento), ShadowToast.getTextOfLatestToast());

        // The billing stand-in answers unpaid.
        gaveta(tela, R.id.nav_premium);
        String naoConcluida = tela.getString(R.string.compra_nao_concluida);
        espera(() -> naoConcluida.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: below four stars, or declining the confirmation, the store is not opened. */
    @Test
    public void notaAbaixoDeQuatroOuRecusadaNaoAbreALoja() {
        entra();
        MainActivity tela = abrePainel();
        // Records the latest alert dialog before rating, so the assertSame below proves no
        // confirmation dialog appeared.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        Dialog nota = notaDada(tela, 3);
        assertEquals(tela.getString(R.string.sua_nota_importante), ShadowToast.getTextOfLatestToast());
        assertFalse(nota.isShowing());
        assertSame(antes, ShadowAlertDialog.getLatestAlertDialog());

        notaDada(tela, 5);
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the confirmation for a 5-star rating starts no activity.
        confirma.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        espera(() -> !confirma.isShowing());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    /** Banner and interstitial without the purchase, none with it; exits are counted for the interstitial. */
    @Test
    public void anunciosSemCompraSomemComACompraESaidasSaoContadas() {
        entra();
        MainActivity tela = abrePainel();
        // Without a purchase the banner is shown.
        espera(() -> tela.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        // The interstitial manager asked for an ad (the ad stand-in has none to give).
        espera(() -> !ShadowLog.getLogsForTag("InterstitialAdManager").isEmpty());

        // Every exit from a screen counts; the interstitial is due on the third.
        for (int saida = 1; saida <= 3; saida++) {
            // Each back press on TransacoesActivity adds one to CountIntersticial in the default
            // shared preferences, so three exits give 3.
            TransacoesActivity transacoes = Robolectric.buildActivity(TransacoesActivity.class).setup().get();
            transacoes.onBackPressed();
            assertTrue(transacoes.isFinishing());
        }
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("CountIntersticial", 0));

        // commit writes synchronously, so the dashboard opened next already sees the ad-removal
        // product.
        app.getSharedPreferences(BillingClient.OWNED_PURCHASES_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(BillingClient.OWNED_PRODUCTS_KEY, Collections.singleton(BaseActivity.PRODUTO_REMOVER_ADS)).commit();
        // Clearing the log makes the later empty check apply only to the paid dashboard.
        ShadowLog.clear();
        MainActivity paga = abrePainel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, paga.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAdManager").isEmpty());

        // With the product owned, premium answers premium_ativo instead of a purchase attempt.
        gaveta(paga, R.id.nav_premium);
        String ativo = paga.getString(R.string.premium_ativo);
        espera(() -> ativo.equals(ShadowToast.getTextOfLatestToast()));
    }
}
