package br.com.norterex.despesas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    // Ex.: "1715351400000" -> "10/05/2024 14:30:00"
    public static String timestampToDateString(String millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(Long.parseLong(millis)));
    }

    // Locale da configuração do contexto, usado em todos os formatos de valor.
    public static Locale getCurrentLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static void showToast(Context context, String mensagem) {
        mostrarToast(context, mensagem, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String mensagem) {
        mostrarToast(context, mensagem, Toast.LENGTH_LONG);
    }

    // Também é chamado de threads em segundo plano: o toast é sempre mostrado na thread principal.
    private static void mostrarToast(final Context context, final String mensagem, final int duracao) {
        Runnable toast = () -> Toast.makeText(context, mensagem, duracao).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    /**
     * Lê o valor de key na query do texto do QR code da nota fiscal (url?chNFe=...&dhEmi=...&vNF=...).
     * dhEmi vem como texto hexadecimal da data-hora ISO ("2023-05-10T14:30:00-03:00") e é
     * devolvido como dd/MM/yy; as demais chaves voltam como estão (vNF "10.00"). null se não houver.
     */
    public static String getStringfromQrCode(String code, String key) {
        String query = code.substring(code.indexOf('?') + 1);
        for (String parametro : query.split("&")) {
            String[] campo = parametro.split("=", 2);
            if (campo.length == 2 && campo[0].equals(key)) {
                if (key.equals("dhEmi")) {
                    StringBuilder dataHora = new StringBuilder();
                    for (int i = 0; i + 1 < campo[1].length(); i += 2) {
                        dataHora.append((char) Integer.parseInt(campo[1].substring(i, i + 2), 16));
                    }
                    return DateTimeUtils.parseDateTime(dataHora.substring(0, 10), "yyyy-MM-dd", "dd/MM/yy");
                }
                return campo[1];
            }
        }
        return null;
    }
}
