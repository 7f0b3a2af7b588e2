/*
 * Keeps a persistent call counter in the default SharedPreferences to pace interstitial ads.
 */
package br.com.norterex.despesas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

    private static final String CONTADOR_INTERSTICIAL = "CountIntersticial";

    // Conta as chamadas nas preferências; true a cada limit chamadas.
    public static boolean checkCountIntersticial(Context context, int limit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int contador = prefs.getInt(CONTADOR_INTERSTICIAL, 0) + 1;
        prefs.edit().putInt(CONTADOR_INTERSTICIAL, contador).apply();
        // With limit 3, successive calls return false, false, true, then repeat. A limit of 0
        // throws ArithmeticException.
        return contador % limit == 0;
    }
}
